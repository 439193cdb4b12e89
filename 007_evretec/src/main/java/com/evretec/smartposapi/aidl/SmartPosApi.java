/*
 * Defines the Binder interface the service exposes, together with both ends of its transport: Stub
 * receives transactions in the service process and Proxy sends them from the client. Each getter
 * returns either the service's version string or an IBinder for one helper object. Proxy writes
 * the interface token and any argument into a Parcel, transacts with the method's code, then reads
 * an exception marker and the result. Stub.onTransact checks the token, calls the matching method
 * and writes the same two items. The TRANSACTION constants are the wire contract, so client and
 * service must number the methods identically.
 */
package com.evretec.smartposapi.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SmartPosApi extends IInterface {
    /**
     * This is code FIRST_CALL_TRANSACTION + 0, and the only method that returns a value rather
     * than a binder.
     */
    String getSmartPosApiVersion() throws RemoteException;

    /**
     * Each IBinder getter returns a raw handle to a helper object in the service; the caller
     * chooses the interface it wraps that handle in.
     */
    IBinder getAraEmHelper() throws RemoteException;

    IBinder getFingerHelper() throws RemoteException;

    IBinder getAraEmFpiHelper() throws RemoteException;

    IBinder getPrivdataHelper() throws RemoteException;

    IBinder getScannerManager() throws RemoteException;

    /**
     * This is the only method that takes an argument: the proxy writes devSerial right after the
     * interface token, and onTransact reads it back from the same position.
     */
    IBinder getSerialPort(String devSerial) throws RemoteException;

    IBinder getAppHelper() throws RemoteException;

    IBinder getGpio() throws RemoteException;

    IBinder getMifareDesfire() throws RemoteException;

    IBinder getMifareNative() throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public abstract class Stub extends android.os.Binder implements SmartPosApi {
        /**
         * Every proxy call sends this as its interface token, enforceInterface checks it, and
         * queryLocalInterface uses it to find a same-process Stub; changing it breaks calls
         * against a service that still uses the old string.
         */
        private static final String DESCRIPTOR = "com.evretec.smartposapi.aidl.SmartPosApi";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface return it directly to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.evretec.smartposapi.aidl.SmartPosApi interface,
         * generating a proxy if needed.
         */
        public static SmartPosApi asInterface(android.os.IBinder obj) {
            // A null binder gives null. A local Stub is returned as it is, so same-process calls
            // skip parceling, while any other binder is wrapped in a new Proxy on every call.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof SmartPosApi))) {
                return ((SmartPosApi) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // A descriptor query is answered without a token check, writing DESCRIPTOR so the
                // client can confirm which interface the binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getSmartPosApiVersion:
                    // enforceInterface throws a SecurityException when the caller's token differs
                    // from DESCRIPTOR, before the implementation runs.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getSmartPosApiVersion();
                    // The exception marker has to come before the result, because the proxy calls
                    // readException before reading the value; a RemoteException from the
                    // implementation leaves this method before anything is written.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_getAraEmHelper:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = getAraEmHelper();
                    reply.writeNoException();
                    // writeStrongBinder passes a null helper through as null, and the proxy's
                    // readStrongBinder reads it back as null.
                    reply.writeStrongBinder(binder);
                    return true;
                case TRANSACTION_getFingerHelper:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder finger = getFingerHelper();
                    reply.writeNoException();
                    reply.writeStrongBinder(finger);
                    return true;
                case TRANSACTION_getAraEmFpiHelper:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder araemfpi = getAraEmFpiHelper();
                    reply.writeNoException();
                    reply.writeStrongBinder(araemfpi);
                    return true;
                case TRANSACTION_getPrivdataHelper:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder privdata = getPrivdataHelper();
                    reply.writeNoException();
                    reply.writeStrongBinder(privdata);
                    return true;
                case TRANSACTION_getScannerManager:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder i50scanner = getScannerManager();
                    reply.writeNoException();
                    reply.writeStrongBinder(i50scanner);
                    return true;
                case TRANSACTION_getSerialPort:
                    data.enforceInterface(DESCRIPTOR);
                    // The argument is read in the order the proxy wrote it, right after the token.
                    String _arg0;
                    _arg0 = data.readString();
                    IBinder linux = getSerialPort(_arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(linux);
                    return true;
                case TRANSACTION_getAppHelper:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder app = getAppHelper();
                    reply.writeNoException();
                    reply.writeStrongBinder(app);
                    return true;
                case TRANSACTION_getGpio:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder gpio = getGpio();
                    reply.writeNoException();
                    reply.writeStrongBinder(gpio);
                    return true;
                case TRANSACTION_getMifareDesfire:
                	data.enforceInterface(DESCRIPTOR);
                	IBinder mifareDesfire = getMifareDesfire();
                	reply.writeNoException();
                	reply.writeStrongBinder(mifareDesfire);
                	return true;
                case TRANSACTION_getMifareNative:
                	data.enforceInterface(DESCRIPTOR);
                	IBinder mifareNative = getMifareNative();
                	reply.writeNoException();
                	reply.writeStrongBinder(mifareNative);
                	return true;
            }
            // Unknown codes go to Binder.onTransact, which handles the platform's own codes and
            // returns false for the rest, so the caller's transact reports the call as unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side object that marshals each call into Parcels over the remote binder; it holds
         * no state beyond that binder.
         */
        private static class Proxy implements SmartPosApi {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getSmartPosApiVersion() throws android.os.RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so they go
                // back even when transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the other side did not handle the code, for
                    // example a service whose Stub lacks it. Only then, and only if setDefaultImpl
                    // installed an implementation, is the call served locally.
                    boolean _status = remote.transact(TRANSACTION_getSmartPosApiVersion, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                       return getDefaultImpl().getSmartPosApiVersion();
                    }
                    // readException rethrows an exception the service reported in the reply. With
                    // no default installed, a false status still falls through to these reads.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public IBinder getAraEmHelper() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_getAraEmHelper, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                       return getDefaultImpl().getAraEmHelper();
                    }
                    reply.readException();
                    // readStrongBinder returns the helper itself when the service runs in this
                    // process, and otherwise a proxy for it.
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }

            @Override
            public IBinder getFingerHelper() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_getFingerHelper, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                       return getDefaultImpl().getFingerHelper();
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }

            @Override
            public IBinder getAraEmFpiHelper() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_getAraEmFpiHelper, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                       return getDefaultImpl().getAraEmFpiHelper();
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }
            
            @Override
            public IBinder getPrivdataHelper() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_getPrivdataHelper, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                       return getDefaultImpl().getPrivdataHelper();
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }
            
            @Override
            public IBinder getScannerManager() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_getScannerManager, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                       return getDefaultImpl().getScannerManager();
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }

            @Override
            public IBinder getSerialPort(String devSerial) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument goes after the token, in the order onTransact reads it.
                    data.writeString(devSerial);
                    boolean _status = remote.transact(TRANSACTION_getSerialPort, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                       return getDefaultImpl().getSerialPort(devSerial);
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }

            @Override
            public IBinder getAppHelper() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_getAppHelper, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                       return getDefaultImpl().getAppHelper();
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }
            @Override
            public IBinder getGpio() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_getGpio, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                       return getDefaultImpl().getGpio();
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }
            @Override
    		public IBinder getMifareDesfire() throws RemoteException{
            	android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_getMifareDesfire, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                       return getDefaultImpl().getMifareDesfire();
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
    		}
            @Override
            public IBinder getMifareNative() throws RemoteException {
            	android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(TRANSACTION_getMifareNative, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                       return getDefaultImpl().getMifareNative();
                    }
                    reply.readException();
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }
            /**
             * Process-wide fallback shared by every Proxy, and set once through setDefaultImpl.
             */
            public static SmartPosApi sDefaultImpl;
        }
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order, so getSerialPort, for
         * example, is FIRST_CALL_TRANSACTION + 6. Inserting or renumbering a method shifts every
         * later code and breaks calls between a client and a service that disagree.
         */
        static final int TRANSACTION_getSmartPosApiVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getAraEmHelper = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getFingerHelper = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getAraEmFpiHelper = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getPrivdataHelper = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getScannerManager = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getSerialPort = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getAppHelper  = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getGpio       = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        /**
         * The last two codes continue the sequence at +9 and +10, so a new method would take +11.
         */
        static final int TRANSACTION_getMifareDesfire = android.os.IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getMifareNative = android.os.IBinder.FIRST_CALL_TRANSACTION + 10;

        /**
         * Accepts one non-null default. A second call after a successful one throws
         * IllegalStateException, while a null argument returns false and leaves a later call free
         * to succeed.
         */
        public static boolean setDefaultImpl(SmartPosApi impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Every proxy method reads this when transact reports an unhandled code.
         */
        public static com.evretec.smartposapi.aidl.SmartPosApi getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Implementation whose methods all return null, asBinder included. Installed through
     * setDefaultImpl, it makes calls the service does not handle yield null.
     */
    public class Default implements SmartPosApi {
        @Override
        public String getSmartPosApiVersion() throws android.os.RemoteException {
            return null;
        }

        @Override
        public IBinder getAraEmHelper() throws android.os.RemoteException {
            return null;
        }

        @Override
        public IBinder getFingerHelper() throws android.os.RemoteException {
            return null;
        }

        @Override
        public IBinder getAraEmFpiHelper() throws android.os.RemoteException {
            return null;
        }

        @Override
        public IBinder getPrivdataHelper() throws android.os.RemoteException {
            return null;
        }

        @Override
        public IBinder getScannerManager() throws android.os.RemoteException {
            return null;
        }

        @Override
        public IBinder getSerialPort(String devSerial) throws android.os.RemoteException {
            return null;
        }

        @Override
        public IBinder getAppHelper() throws RemoteException {
            return null;
        }
        @Override
        public IBinder getGpio() throws RemoteException {
            return null;
        }
        @Override
        public IBinder getMifareDesfire() throws RemoteException{
        	return null;
        }
        @Override
        public IBinder getMifareNative() throws RemoteException {
        	return null;
        }
        /**
         * It has no binder of its own, so it serves only as a local fallback and is never sent
         * across processes.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
