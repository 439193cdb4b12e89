/*
 * Defines a Binder remote interface for querying and setting values on a K21 subsystem: clock,
 * version strings, print gray level, hardware info, a key check and a safe-mode flag. Callers get
 * an implementation through Stub.asInterface, which returns the local object when the service
 * lives in the same process and otherwise wraps the binder in Proxy. Each Proxy method packs the
 * interface token and its arguments into a Parcel and sends them under a fixed transaction code.
 * On the service side, Stub.onTransact unpacks them in the same order, calls the concrete subclass
 * and writes the result back. Proxy and Stub must keep codes, argument order and value types in
 * step, or replies will be misread.
 */
package com.evretec.mtdapos.aidl.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface K21Operator extends IInterface{

    /**
     * Booleans travel as an int, 1 or 0, so the proxy decodes the results of setRTC, setPrintGray
     * and isSafeModeTrigger with any non-zero value meaning true.
     */
    public boolean setRTC(String timeStr) throws RemoteException;
    public String getRTC() throws RemoteException;

    public String getK21AppVersion() throws RemoteException;
    public String getK21AppBuildTime()  throws RemoteException;
    public String getK21FirmwareVersion()  throws RemoteException;

    public boolean setPrintGray(int grayNum)  throws RemoteException;

    public String getK21SpliceVersion() throws RemoteException;
    /**
     * The byte argument is written as a single byte by Proxy and read back with readByte by Stub,
     * and the result comes back as a string.
     */
    public String getProcudeCode(byte type)  throws RemoteException;
    /**
     * The array is sent whole in the reply, and a null result is carried across and comes back as
     * null from createByteArray.
     */
    public byte[] getHardwareInfo() throws RemoteException;
    /**
     * Unlike the boolean queries, this result is an int passed through unchanged, so callers see
     * whatever code the implementation returns.
     */
    public int isSnEncryptKeyExist() throws RemoteException;
    public boolean isSafeModeTrigger() throws RemoteException;

    /**
     * Server-side base class: a service subclasses Stub, implements the K21Operator methods and
     * returns the Stub as its binder, and onTransact routes incoming calls to those methods.
     */
    public static abstract class Stub extends Binder implements K21Operator {

        /**
         * Sent as the interface token on every call and checked by enforceInterface, so both ends
         * must use the identical string.
         */
        private static final String DESCRIPTOR = "com.evretec.mtdapos.aidl.system.K21Operator";
        /**
         * Codes are numbered consecutively from FIRST_CALL_TRANSACTION in declaration order,
         * offsets 0 through 10. Inserting or reordering one shifts the others and breaks any
         * client built with a different numbering.
         */
        static final int TRANSACTION_setRTC = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getRTC = IBinder.FIRST_CALL_TRANSACTION+1;
        static final int TRANSACTION_getK21AppVersion = IBinder.FIRST_CALL_TRANSACTION+2;
        static final int TRANSACTION_getK21AppBuildTime = IBinder.FIRST_CALL_TRANSACTION+3;
        static final int TRANSACTION_getK21FirmwareVersion = IBinder.FIRST_CALL_TRANSACTION+4;
        static final int TRANSACTION_setPrintGray = IBinder.FIRST_CALL_TRANSACTION+5;
        static final int TRANSACTION_getK21SpliceVersion = IBinder.FIRST_CALL_TRANSACTION+6;
        static final int TRANSACTION_getProcudeCode = IBinder.FIRST_CALL_TRANSACTION+7;
        static final int TRANSACTION_getHardwareInfo = IBinder.FIRST_CALL_TRANSACTION+8;
        static final int TRANSACTION_isSnEncryptKeyExist = IBinder.FIRST_CALL_TRANSACTION+9;
        static final int TRANSACTION_isSafeModeTrigger = IBinder.FIRST_CALL_TRANSACTION+10;
        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface can find it and skip Parcel marshalling for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when queryLocalInterface finds
         * one of the right type, and a new Proxy otherwise, so each remote lookup creates a fresh
         * Proxy.
         */
        public static K21Operator asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof K21Operator))) {
                return ((K21Operator) iin);
            }
            return new Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming transaction by code. Each case checks the interface token, reads
         * arguments in the order Proxy wrote them, calls the subclass method, then writes a
         * no-exception marker followed by the result. Returning true tells the binder that the
         * code was handled.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException{
            String descriptor = DESCRIPTOR;
            switch (code) {
                // The framework's descriptor query needs no token check; it just gets the
                // descriptor string back.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_setRTC: {
                    // enforceInterface throws if the caller's token differs from the descriptor,
                    // so a mismatched client fails before setRTC runs.
                    data.enforceInterface(descriptor);
                    boolean _result = this.setRTC(data.readString());
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    // True is sent as 1 and false as 0, and Proxy maps any non-zero value back to
                    // true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getRTC: {
                    data.enforceInterface(descriptor);
                    String _result = this.getRTC();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getK21AppVersion: {
                    data.enforceInterface(descriptor);
                    String _result = this.getK21AppVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                    }
                case TRANSACTION_getK21AppBuildTime: {
                    data.enforceInterface(descriptor);
                    String _result = this.getK21AppBuildTime();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                    }
                case TRANSACTION_getK21FirmwareVersion: {
                    data.enforceInterface(descriptor);
                    String _result = this.getK21FirmwareVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                    }
                case TRANSACTION_setPrintGray: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.setPrintGray(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result?1:0);
                    return true;
                    }
                case TRANSACTION_getK21SpliceVersion: {
                    data.enforceInterface(descriptor);
                    String _result = this.getK21SpliceVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getProcudeCode: {
                    data.enforceInterface(descriptor);
                    // Reads exactly one byte, matching the writeByte in Proxy.getProcudeCode.
                    String _result = this.getProcudeCode(data.readByte());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getHardwareInfo: {
                    data.enforceInterface(descriptor);
                    byte[] _result = this.getHardwareInfo();
                    reply.writeNoException();
                    // writeByteArray records the length before the contents, which lets
                    // createByteArray on the proxy side rebuild the array or a null.
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_isSnEncryptKeyExist: {
                    data.enforceInterface(descriptor);
                    int _result = this.isSnEncryptKeyExist();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isSafeModeTrigger: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isSafeModeTrigger();
                    reply.writeNoException();
                    reply.writeInt(_result?1:0);
                    return true;
                }
            }
            // Codes not matched above, including unknown ones, go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static private class Proxy implements K21Operator {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            /**
             * Returns the same descriptor that the proxy writes as its token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Every Proxy method follows the same pattern. It obtains two pooled Parcels, writes
             * the token and then the arguments, and transacts with flags 0 so the call blocks for
             * the reply. It then rethrows any exception the service reported, reads the result,
             * and recycles both Parcels in finally, even when transact or readException throws.
             */
            public boolean setRTC(String timeStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(timeStr);
                    remote.transact(Stub.TRANSACTION_setRTC, _data, _reply, 0);
                    _reply.readException();
                    // For example, the service writes 1 for true, so 0 != 1 yields true, while a 0
                    // yields false.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            public String getRTC() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getRTC, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            public String getK21AppVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getK21AppVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getK21AppBuildTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getK21AppBuildTime, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getK21FirmwareVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getK21FirmwareVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean setPrintGray(int grayNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The gray level is sent as a plain int with no range check on this side.
                    _data.writeInt(grayNum);
                    remote.transact(Stub.TRANSACTION_setPrintGray, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getK21SpliceVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getK21SpliceVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getProcudeCode(byte grayNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Although the parameter is named grayNum, it carries the type byte of
                    // getProcudeCode, and Stub reads it with readByte.
                    _data.writeByte(grayNum);
                    remote.transact(Stub.TRANSACTION_getProcudeCode, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] getHardwareInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getHardwareInfo, _data, _reply, 0);
                    _reply.readException();
                    // createByteArray allocates a fresh array from the reply, so the caller gets
                    // its own copy.
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int isSnEncryptKeyExist() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isSnEncryptKeyExist, _data, _reply, 0);
                    _reply.readException();
                    // The int is returned as read, with no conversion to boolean.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isSafeModeTrigger() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isSafeModeTrigger, _data, _reply, 0);
                    _reply.readException();
                    // Uses the same 1/0 decoding as setRTC.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }
}
