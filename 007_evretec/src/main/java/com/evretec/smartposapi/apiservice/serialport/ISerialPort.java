/*
 * Defines a Binder contract for a serial port that is reached through another process. Proxy turns
 * each call into a Parcel holding the interface token and the arguments, and sends it with a
 * numbered transaction. The remote Stub's onTransact checks the token, unpacks the arguments,
 * calls the real implementation, and writes a no-exception marker followed by the result. Read
 * buffers travel out only as a size and return filled in the reply. asInterface uses the local
 * object in-process and otherwise wraps the binder in a Proxy. A process-wide fallback, set once,
 * answers calls the remote side does not handle.
 */
package com.evretec.smartposapi.apiservice.serialport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISerialPort extends IInterface {
    /**
     * Server-side base: a service extends Stub and implements the interface methods, and the
     * Binder framework delivers incoming calls to onTransact.
     */
    abstract class Stub extends Binder implements ISerialPort {
        /**
         * Interface token written first by every proxy call and checked by enforceInterface on the
         * server, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.evretec.smartposapi.apiservice.serialport.ISerialPort";
        /**
         * Transaction codes form the wire contract between proxy and server; changing a number on
         * one side only routes calls to the wrong method or to the default branch.
         */
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_isOpened = 2;
        static final int TRANSACTION_write = 3;
        static final int TRANSACTION_available = 4;
        static final int TRANSACTION_flushOut = 5;
        static final int TRANSACTION_readByte = 6;
        static final int TRANSACTION_readBytes = 7;
        static final int TRANSACTION_readBytesWithOffset = 8;
        static final int TRANSACTION_clearBuffer = 9;
        static final int TRANSACTION_close = 10;

        private static class Proxy implements ISerialPort {
            private IBinder remote;

            /**
             * Fallback shared by all proxies in the process. It is assigned only through
             * Stub.setDefaultImpl and used only when transact returns false.
             */
            public static ISerialPort defaultImpl;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public boolean open(int type) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they go back
                // even when the call throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // transact returns false when the remote onTransact does not handle the code;
                    // in that case a set default serves the call instead of an empty reply being
                    // read.
                    if (!remote.transact(Stub.TRANSACTION_open, _data, _reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().open(type);
                    }
                    // Rethrows an exception recorded by the remote side; on success it consumes
                    // the no-exception marker that precedes the result.
                    _reply.readException();
                    // Booleans travel as ints: the server writes 1 or 0, and any non-zero value
                    // reads as true.
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isOpened() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!remote.transact(Stub.TRANSACTION_isOpened, _data, _reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isOpened();
                    }
                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean write(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeByteArray sends the length and then the bytes; a null array goes as
                    // length -1 and arrives as null through createByteArray on the server.
                    _data.writeByteArray(data);
                    if (!remote.transact(Stub.TRANSACTION_write, _data, _reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().write(data);
                    }
                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int available() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!remote.transact(Stub.TRANSACTION_available, _data, _reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().available();
                    }
                    _reply.readException();
                    // The int is returned as the server wrote it; no status values are interpreted
                    // at this layer.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void flushOut() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!remote.transact(Stub.TRANSACTION_flushOut, _data, _reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().flushOut();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int readByte() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!remote.transact(Stub.TRANSACTION_readByte, _data, _reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readByte();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int readBytes(byte[] buffer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the buffer's size is sent, not its contents; -1 stands for a null
                    // buffer, and the server allocates a fresh zero-filled array of that size.
                    if (buffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(buffer.length);
                    }
                    if (!remote.transact(Stub.TRANSACTION_readBytes, _data, _reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readBytes(buffer);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    // After the result int, the server's filled array is read back into the
                    // caller's buffer, so the count and the data arrive in one reply.
                    _reply.readByteArray(buffer);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int readBytesWithOffset(byte[] buffer, int offset, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (buffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(buffer.length);
                    }
                    // Offset and length follow the buffer size as plain ints. The server's array
                    // has the full buffer size, so the offset indexes into it, and the whole array
                    // is copied back.
                    _data.writeInt(offset);
                    _data.writeInt(length);
                    if (!remote.transact(Stub.TRANSACTION_readBytesWithOffset, _data, _reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readBytesWithOffset(
                                buffer, offset, length);
                    }
                    _reply.readException();
                    // Same reply order as readBytes: result first, then the buffer contents.
                    int _result = _reply.readInt();
                    _reply.readByteArray(buffer);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearBuffer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!remote.transact(Stub.TRANSACTION_clearBuffer, _data, _reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().clearBuffer();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!remote.transact(Stub.TRANSACTION_close, _data, _reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().close();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface finds it for callers
         * in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISerialPort asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the binder is this Stub itself, so calls run directly with no
            // parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISerialPort) {
                return (ISerialPort) iin;
            }
            // A binder from another process has no local interface and is wrapped in a Proxy that
            // marshals every call.
            return new ISerialPort.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Framework query for the interface name, answered with the descriptor and no
                // token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_open: {
                    // enforceInterface throws SecurityException if the token is not DESCRIPTOR, so
                    // a call from a mismatched interface is rejected before its arguments are
                    // read.
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    boolean _result = this.open(_arg0);
                    // The marker must come before the result, because the proxy's readException
                    // reads it first.
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isOpened: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isOpened();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_write: {
                    data.enforceInterface(descriptor);
                    // The array arrives as sent; a -1 length from the client becomes null here.
                    byte[] _arg0 = data.createByteArray();
                    boolean _result = this.write(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_available: {
                    data.enforceInterface(descriptor);
                    int _result = this.available();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_flushOut: {
                    data.enforceInterface(descriptor);
                    this.flushOut();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_readByte: {
                    data.enforceInterface(descriptor);
                    int _result = this.readByte();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_readBytes: {
                    data.enforceInterface(descriptor);
                    // A negative size means the client passed null. Otherwise a zero-filled array
                    // of that size is handed to the implementation to fill.
                    int _arg0_length = data.readInt();
                    byte[] _arg0;
                    if (_arg0_length < 0) {
                        _arg0 = null;
                    } else {
                        _arg0 = new byte[_arg0_length];
                    }
                    int _result = this.readBytes(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The array is written after the result to match the proxy's read order; a
                    // null array is written as -1.
                    reply.writeByteArray(_arg0);
                    return true;
                }
                case TRANSACTION_readBytesWithOffset: {
                    data.enforceInterface(descriptor);
                    int _arg0_length = data.readInt();
                    byte[] _arg0;
                    if (_arg0_length < 0) {
                        _arg0 = null;
                    } else {
                        _arg0 = new byte[_arg0_length];
                    }
                    // Arguments are read in the proxy's write order: buffer size, then offset,
                    // then length.
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _result = this.readBytesWithOffset(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(_arg0);
                    return true;
                }
                case TRANSACTION_clearBuffer: {
                    data.enforceInterface(descriptor);
                    this.clearBuffer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface(descriptor);
                    this.close();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder, which returns false for unknown ones, so
                    // the proxy can fall back to its default.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Throws if a default is already set, even when impl is null. A null impl leaves the slot
         * empty and returns false.
         */
        public static boolean setDefaultImpl(ISerialPort impl) {
            if (ISerialPort.Stub.Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                ISerialPort.Stub.Proxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl succeeds.
         */
        public static ISerialPort getDefaultImpl() {
            return Stub.Proxy.defaultImpl;
        }
    }

    public boolean open(int type) throws RemoteException;

    public boolean isOpened() throws RemoteException;

    public boolean write(byte[] data) throws RemoteException;

    public int available() throws RemoteException;

    public void flushOut() throws RemoteException;

    public int readByte() throws RemoteException;

    /**
     * Across processes buffer acts only as an output: its size is sent, and its contents are
     * overwritten from the reply.
     */
    public int readBytes(byte[] buffer) throws RemoteException;

    /**
     * Across processes the whole buffer is sent back and copied over, not just the range from
     * offset.
     */
    public int readBytesWithOffset(byte[] buffer, int offset, int length)
            throws RemoteException;

    void clearBuffer() throws RemoteException;

    public void close() throws RemoteException;

    /**
     * No-op implementation: queries return false or 0, void methods do nothing, and asBinder
     * returns null, so it can serve as the fallback passed to setDefaultImpl.
     */
    public static class Default implements ISerialPort {
        @Override
        public boolean open(int type) throws RemoteException {
            return false;
        }

        @Override
        public boolean isOpened() throws RemoteException {
            return false;
        }

        @Override
        public boolean write(byte[] data) throws RemoteException {
            return false;
        }

        @Override
        public int available() throws RemoteException {
            return 0;
        }

        @Override
        public void flushOut() throws RemoteException {

        }

        @Override
        public int readByte() throws RemoteException {
            return 0;
        }

        @Override
        public int readBytes(byte[] buffer) throws RemoteException {
            return 0;
        }

        @Override
        public int readBytesWithOffset(byte[] buffer, int offset, int length) throws RemoteException {
            return 0;
        }

        @Override
        public void clearBuffer() throws RemoteException {

        }

        @Override
        public void close() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // Not backed by any binder.
            return null;
        }
    }


}
