/*
 * Declares a four-call remote interface (support check, power on, power off, read a byte array)
 * and the Binder plumbing that carries it between processes. A caller turns an IBinder into an
 * IScannerManager through Stub.asInterface, which returns the local object when the binder lives
 * in the same process and otherwise wraps it in a Proxy. Proxy writes the interface token into a
 * Parcel, sends a numbered transaction, then reads the status and result back in a fixed order.
 * Stub.onTransact on the service side checks the token, runs the matching method and writes the
 * reply in that same order. A process-wide fallback, set once through setDefaultImpl, answers
 * calls that the remote side reports as unhandled.
 */
package com.evretec.smartposapi.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScannerManager extends IInterface {
    boolean isSupported() throws RemoteException;

    void powerOn() throws RemoteException;

    void powerOff() throws RemoteException;

    /**
     * Through Proxy, a null array returned by the service arrives as null, so callers must handle
     * both null and empty results.
     */
    byte[] read() throws RemoteException;

    /**
     * Does nothing: it reports unsupported, ignores the power calls, reads null and has no binder,
     * so it can serve as the fallback given to setDefaultImpl.
     */
    class Default implements IScannerManager {
        @Override
        public boolean isSupported() throws RemoteException {
            return false;
        }

        @Override
        public void powerOn() throws RemoteException {
        }

        @Override
        public void powerOff() throws RemoteException {
        }

        @Override
        public byte[] read() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IScannerManager {
        /**
         * The same descriptor literal is repeated in the constructor, asInterface, onTransact and
         * Proxy, so a change must reach every copy or the token checks will no longer match.
         */
        private static final String DESCRIPTOR = "com.evretec.smartposapi.scanner.IScannerManager";
        /**
         * Proxy sends the bare numbers 1 to 4 rather than these constants, so these values must
         * stay in step with those literals.
         */
        static final int TRANSACTION_isSupported = 1;
        static final int TRANSACTION_powerOn = 2;
        static final int TRANSACTION_powerOff = 3;
        static final int TRANSACTION_read = 4;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in the same process find
            // this object directly instead of building a Proxy.
            this.attachInterface(this, "com.evretec.smartposapi.scanner.IScannerManager");
        }

        public static IScannerManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.evretec.smartposapi.scanner.IScannerManager");
                // An in-process binder yields the local object with no parceling; a remote binder
                // gets a new Proxy on each call.
                return (iin != null && iin instanceof IScannerManager ? (IScannerManager) iin : new Stub.Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.evretec.smartposapi.scanner.IScannerManager";
            boolean _result;
            switch (code) {
                case TRANSACTION_isSupported:
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from the descriptor, so a mismatched client never reaches the method.
                    data.enforceInterface(descriptor);
                    _result = this.isSupported();
                    // writeNoException must precede the result because Proxy calls readException
                    // before it reads the value.
                    reply.writeNoException();
                    // Booleans travel as an int; Proxy treats any nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_powerOn:
                    data.enforceInterface(descriptor);
                    this.powerOn();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_powerOff:
                    data.enforceInterface(descriptor);
                    this.powerOff();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_read:
                    data.enforceInterface(descriptor);
                    byte[] _result2 = this.read();
                    reply.writeNoException();
                    // writeByteArray accepts null, so a null read reaches the client as null
                    // rather than failing.
                    reply.writeByteArray(_result2);
                    return true;
                // Binder's standard interface-query code; it replies with the descriptor without
                // any token check.
                case 1598968902:
                    reply.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A second call throws whenever a fallback is already set, even if impl is null; a null
         * impl on the first call is ignored and returns false.
         */
        public static boolean setDefaultImpl(IScannerManager impl) {
            if (Stub.Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.defaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IScannerManager getDefaultImpl() {
            return Stub.Proxy.defaultImpl;
        }

        private static class Proxy implements IScannerManager {
            private IBinder binder;
            /**
             * Shared fallback for every Proxy in the process; it is public static so Stub can set
             * and read it.
             */
            public static IScannerManager defaultImpl;

            Proxy(IBinder remote) {
                this.binder = remote;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            public String getInterfaceDescriptor() {
                return "com.evretec.smartposapi.scanner.IScannerManager";
            }

            public boolean isSupported() throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block on every
                // path, including the early fallback return.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;

                boolean _status;
                try {
                    data.writeInterfaceToken("com.evretec.smartposapi.scanner.IScannerManager");
                    _status = this.binder.transact(1, data, reply, 0);
                    // A false status means the remote side did not handle the code; the call is
                    // then answered by the default implementation when one is set.
                    if (!_status && IScannerManager.Stub.getDefaultImpl() != null) {
                        return IScannerManager.Stub.getDefaultImpl().isSupported();
                    }

                    // Rethrows, in this process, an exception that the service side reported in
                    // the reply, before any value is read.
                    reply.readException();
                    // For example, a reply int of 1 gives true and 0 gives false.
                    _result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            public void powerOn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _status;
                try {
                    data.writeInterfaceToken("com.evretec.smartposapi.scanner.IScannerManager");
                    _status = this.binder.transact(2, data, reply, 0);
                    if (!_status && IScannerManager.Stub.getDefaultImpl() != null) {
                        IScannerManager.Stub.getDefaultImpl().powerOn();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void powerOff() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _status;
                try {
                    data.writeInterfaceToken("com.evretec.smartposapi.scanner.IScannerManager");
                    _status = this.binder.transact(3, data, reply, 0);
                    if (!_status && IScannerManager.Stub.getDefaultImpl() != null) {
                        IScannerManager.Stub.getDefaultImpl().powerOff();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public byte[] read() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] _result;
                boolean _status;
                try {
                    data.writeInterfaceToken("com.evretec.smartposapi.scanner.IScannerManager");
                    _status = this.binder.transact(4, data, reply, 0);
                    // The test is inverted compared with the other methods: a handled transaction,
                    // or no fallback, reads the reply, and only an unhandled call with a fallback
                    // set goes to defaultImpl.
                    if (_status || IScannerManager.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // createByteArray reads the length-prefixed array written by
                        // writeByteArray and returns null for a null array.
                        _result = reply.createByteArray();
                        return _result;
                    }

                    _result = IScannerManager.Stub.getDefaultImpl().read();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }
        }
    }
}
