package com.evretec.aidl.logger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The log collector app's service (action "com.evretec.logcollector"): set it up with a collector
 * config and one LogConfig per collector type, start and stop collecting (asynchronously, with the
 * result through the callback, or synchronously), clear the logs, and read the settings back.
 */
public interface ILogAidlInterface extends IInterface {

    void setCallback(OnLoggerRunningListenner listener) throws RemoteException;

    void setup(CollectorConfig collectorConfig, List<LogConfig> logConfigs) throws RemoteException;

    void start() throws RemoteException;

    int startSync() throws RemoteException;

    void stop() throws RemoteException;

    int stopSync() throws RemoteException;

    boolean getStatus() throws RemoteException;

    void clear() throws RemoteException;

    CollectorConfig getCollectorConfig() throws RemoteException;

    List<LogConfig> getLogConfigs() throws RemoteException;

    abstract class Stub extends Binder implements ILogAidlInterface {
        private static final String DESCRIPTOR = "com.evretec.aidl.logger.ILogAidlInterface";
        static final int TRANSACTION_setCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setup = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startSync = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_stopSync = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_clear = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getCollectorConfig = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getLogConfigs = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILogAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILogAidlInterface) {
                return (ILogAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_setCallback || code > TRANSACTION_getLogConfigs) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setCallback:
                    setCallback(OnLoggerRunningListenner.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setup: {
                    CollectorConfig collectorConfig = data.readInt() != 0
                            ? CollectorConfig.CREATOR.createFromParcel(data) : null;
                    setup(collectorConfig, data.createTypedArrayList(LogConfig.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_start:
                    start();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startSync: {
                    int result = startSync();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_stop:
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopSync: {
                    int result = stopSync();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    boolean status = getStatus();
                    reply.writeNoException();
                    reply.writeInt(status ? 1 : 0);
                    return true;
                }
                case TRANSACTION_clear:
                    clear();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getCollectorConfig: {
                    CollectorConfig config = getCollectorConfig();
                    reply.writeNoException();
                    if (config != null) {
                        reply.writeInt(1);
                        config.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    List<LogConfig> configs = getLogConfigs();
                    reply.writeNoException();
                    reply.writeTypedList(configs);
                    return true;
                }
            }
        }

        private static class Proxy implements ILogAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends a call without arguments and returns the reply, read past the exception. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void setCallback(OnLoggerRunningListenner listener) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_setCallback, data).recycle();
            }

            @Override
            public void setup(CollectorConfig collectorConfig, List<LogConfig> logConfigs) throws RemoteException {
                Parcel data = begin();
                if (collectorConfig != null) {
                    data.writeInt(1);
                    collectorConfig.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeTypedList(logConfigs);
                call(TRANSACTION_setup, data).recycle();
            }

            @Override
            public void start() throws RemoteException {
                call(TRANSACTION_start, begin()).recycle();
            }

            private int callInt(int code) throws RemoteException {
                Parcel reply = call(code, begin());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int startSync() throws RemoteException {
                return callInt(TRANSACTION_startSync);
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop, begin()).recycle();
            }

            @Override
            public int stopSync() throws RemoteException {
                return callInt(TRANSACTION_stopSync);
            }

            @Override
            public boolean getStatus() throws RemoteException {
                return callInt(TRANSACTION_getStatus) != 0;
            }

            @Override
            public void clear() throws RemoteException {
                call(TRANSACTION_clear, begin()).recycle();
            }

            @Override
            public CollectorConfig getCollectorConfig() throws RemoteException {
                Parcel reply = call(TRANSACTION_getCollectorConfig, begin());
                try {
                    return reply.readInt() != 0 ? CollectorConfig.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<LogConfig> getLogConfigs() throws RemoteException {
                Parcel reply = call(TRANSACTION_getLogConfigs, begin());
                try {
                    return reply.createTypedArrayList(LogConfig.CREATOR);
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
