/*
 * Defines a binder interface that sets and reads GPIO lines by index, with hand-written
 * marshalling on both sides. Callers get an IGpio from Stub.asInterface: the local Stub when the
 * binder is in the same process, otherwise a Proxy that packs the arguments into a Parcel and
 * sends them by transaction code. A service subclasses Stub; onTransact unpacks the same values in
 * the same order and writes back an exception marker and the int result. An optional default
 * implementation, shared by the whole process, can answer codes the remote side does not handle.
 */
package com.evretec.smartposapi.apiservice.terminal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGpio extends IInterface {
    int setGpioValue(int index, int bool) throws RemoteException;

    int getGpioValue(int index) throws RemoteException;

    public static abstract class Stub extends Binder implements com.evretec.smartposapi.apiservice.terminal.IGpio {
        /**
         * The proxy sends this as the interface token and enforceInterface checks it on the
         * service side, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.evretec.smartposapi.apiservice.terminal.IGpio";

        /**
         * Proxy and onTransact share these codes; renumbering only one side would route calls to
         * the wrong method.
         */
        static final int TRANSACTION_setGpioValue = 1;
        static final int TRANSACTION_getGpioValue = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local match skips marshalling, and any other binder is
         * wrapped in a new Proxy on each call.
         */
        public static com.evretec.smartposapi.apiservice.terminal.IGpio asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.evretec.smartposapi.apiservice.terminal.IGpio))) {
                return ((com.evretec.smartposapi.apiservice.terminal.IGpio) iin);
            }
            return new com.evretec.smartposapi.apiservice.terminal.IGpio.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setGpioValue: {
                    // Throws before any argument is read if the parcel's token does not match
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    int bool = data.readInt();
                    int result = this.setGpioValue(index, bool);
                    // The exception marker must come before the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getGpioValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    int result = this.getGpioValue(index);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Binder returns false for codes it does not know, and that false is what lets the
            // proxy fall back to the default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.evretec.smartposapi.apiservice.terminal.IGpio {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int setGpioValue(int index, int bool) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    // The write order must mirror the reads in onTransact: token, index, then
                    // level.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeInt(bool);
                    boolean _status = remote.transact(TRANSACTION_setGpioValue, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default is installed, is the call answered locally.
                    if (!_status && IGpio.Stub.getDefaultImpl() != null) {
                        return IGpio.Stub.getDefaultImpl().setGpioValue(index, bool);
                    }
                    // Rethrows any exception that the service wrote in place of writeNoException.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels come from a shared pool and go back to it here, also on the
                    // early return through the default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getGpioValue(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    boolean _status = remote.transact(TRANSACTION_getGpioValue, _data, _reply, 0);
                    if (!_status && IGpio.Stub.getDefaultImpl() != null) {
                        return IGpio.Stub.getDefaultImpl().getGpioValue(index);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public static com.evretec.smartposapi.apiservice.terminal.IGpio defaultImpl;
        }

        /**
         * Throws if a default is already installed. A null argument leaves it unset and returns
         * false.
         */
        public static boolean setDefaultImpl(com.evretec.smartposapi.apiservice.terminal.IGpio impl) {
            if (com.evretec.smartposapi.apiservice.terminal.IGpio.Stub.Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if ((impl != null)) {
                com.evretec.smartposapi.apiservice.terminal.IGpio.Stub.Proxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.evretec.smartposapi.apiservice.terminal.IGpio getDefaultImpl() {
            return com.evretec.smartposapi.apiservice.terminal.IGpio.Stub.Proxy.defaultImpl;
        }
    }


    /**
     * Every call returns 0 and there is no binder, so this can serve as an inert default. As a
     * member of an interface it is implicitly public and static.
     */
    class Default implements IGpio {
        @Override
        public int setGpioValue(int index, int bool) throws RemoteException {
            return 0;
        }

        @Override
        public int getGpioValue(int index) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
