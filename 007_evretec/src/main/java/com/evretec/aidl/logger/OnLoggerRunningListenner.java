package com.evretec.aidl.logger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Callback that the log collector app calls with the result code of each asynchronous step. The
 * Stub serves it in the SDK's process; the proxy is what the service holds.
 */
public interface OnLoggerRunningListenner extends IInterface {

    void onSetup(int result) throws RemoteException;

    void onStarted(int result) throws RemoteException;

    void onStoped(int result) throws RemoteException;

    void onClear(int result, CollectorConfig collectorConfig, List<LogConfig> logConfigs) throws RemoteException;

    abstract class Stub extends Binder implements OnLoggerRunningListenner {
        private static final String DESCRIPTOR = "com.evretec.aidl.logger.OnLoggerRunningListenner";
        static final int TRANSACTION_onSetup = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onStarted = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onStoped = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onClear = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OnLoggerRunningListenner asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OnLoggerRunningListenner) {
                return (OnLoggerRunningListenner) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSetup:
                    data.enforceInterface(DESCRIPTOR);
                    onSetup(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStarted:
                    data.enforceInterface(DESCRIPTOR);
                    onStarted(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStoped:
                    data.enforceInterface(DESCRIPTOR);
                    onStoped(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onClear: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = data.readInt();
                    CollectorConfig collectorConfig = data.readInt() != 0
                            ? CollectorConfig.CREATOR.createFromParcel(data) : null;
                    List<LogConfig> logConfigs = data.createTypedArrayList(LogConfig.CREATOR);
                    onClear(result, collectorConfig, logConfigs);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements OnLoggerRunningListenner {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void callInt(int code, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSetup(int result) throws RemoteException {
                callInt(TRANSACTION_onSetup, result);
            }

            @Override
            public void onStarted(int result) throws RemoteException {
                callInt(TRANSACTION_onStarted, result);
            }

            @Override
            public void onStoped(int result) throws RemoteException {
                callInt(TRANSACTION_onStoped, result);
            }

            @Override
            public void onClear(int result, CollectorConfig collectorConfig, List<LogConfig> logConfigs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    if (collectorConfig != null) {
                        data.writeInt(1);
                        collectorConfig.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeTypedList(logConfigs);
                    remote.transact(TRANSACTION_onClear, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
