/*
 * Declares a Binder IPC contract of nine calls that take string arguments and return a boolean or
 * a string, together with both sides of its transport. A client passes the service's IBinder to
 * Stub.asInterface. Inside the same process it gets the service object back directly. Otherwise it
 * gets a Proxy that writes the arguments into a Parcel, sends them under a numeric method code and
 * reads the reply. On the service side, onTransact checks the interface token, reads the arguments
 * in the order the Proxy wrote them, calls the concrete implementation and writes back a
 * no-exception header and the result. Booleans travel as an int, 1 or 0, and strings as Parcel
 * strings, so the codes and the argument order must match on both ends.
 */
package com.evretec.aidl.ParameterService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ParameterManager extends IInterface {

    /**
     * Each method here is one blocking transaction. Its string arguments cross the process
     * boundary in the order declared, and a RemoteException signals that the call failed in
     * transport or was reported by the service.
     */
    boolean isExist(String name) throws RemoteException;

    boolean isExistTag(String name, String tag) throws RemoteException;

    boolean create(String name) throws RemoteException;

    boolean delete(String name) throws RemoteException;

    boolean deleteTag(String name, String tag) throws RemoteException;

    /**
     * The four strings are sent and received strictly by position, so position alone links the
     * caller's arguments to the implementation's parameters.
     */
    boolean updateTag(String name, String tag, String value, String desc) throws RemoteException;

    boolean updateValue(String name, String tag, String value) throws RemoteException;

    /**
     * A null string written by the service is read back as null, so callers should expect null
     * here as well as from getName.
     */
    String getValue(String name, String tag) throws RemoteException;

    String getName(String name, String value) throws RemoteException;

    /**
     * Base class for the service side: a subclass implements the nine methods and returns this
     * object from its service binding. The constructor attaches the object under DESCRIPTOR so
     * that queryLocalInterface finds it for callers in the same process.
     */
    abstract class Stub extends Binder implements ParameterManager {
        /**
         * Written as the interface token at the start of every Proxy request and checked by
         * enforceInterface in onTransact. If the strings differ between the two processes,
         * enforceInterface throws SecurityException.
         */
        private static final String DESCRIPTOR = "com.evretec.aidl.ParameterService.ParameterManager";

        /**
         * The codes run from FIRST_CALL_TRANSACTION + 0 to + 8, one per method. If the order
         * changes on only one side, a call is dispatched to the wrong method and its arguments are
         * read with the wrong layout.
         */
        static final int TRANSACTION_isExist = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isExistTag = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_create = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_delete = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_deleteTag = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_updateTag = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_updateValue = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getValue = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getName = (IBinder.FIRST_CALL_TRANSACTION + 8);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder that lives in this process gives back the service
         * object itself with no marshalling. Any other binder is wrapped in a new Proxy on every
         * call.
         */
        public static ParameterManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ParameterManager)
                return (ParameterManager) iin;

            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Called for each incoming transaction, on a binder thread when the call comes from
         * another process. For each known code it returns true once the reply is written.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the system's descriptor query without checking a token, because that
                // request carries none.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isExist: {
                    // The token comes first in the request Parcel, so it must be checked and
                    // consumed before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    boolean bRet = isExist(name);
                    // The Proxy calls readException before reading the result, so this header must
                    // come before the value; if it were left out, the int would be read as the
                    // header.
                    reply.writeNoException();
                    reply.writeInt(bRet ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isExistTag: {
                    data.enforceInterface(DESCRIPTOR);

                    String name = data.readString();
                    String tag = data.readString();

                    boolean bRet = isExistTag(name, tag);
                    reply.writeNoException();
                    reply.writeInt(bRet ? 1 : 0);
                    return true;
                }
                case TRANSACTION_create: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    boolean bRet = create(name);
                    reply.writeNoException();
                    reply.writeInt(bRet ? 1 : 0);
                    return true;
                }
                case TRANSACTION_delete: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    boolean bRet = delete(name);
                    reply.writeNoException();
                    reply.writeInt(bRet ? 1 : 0);
                    return true;
                }
                case TRANSACTION_deleteTag: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    String tag = data.readString();
                    boolean bRet = deleteTag(name, tag);
                    reply.writeNoException();
                    reply.writeInt(bRet ? 1 : 0);
                    return true;
                }
                // Reads four strings and passes them to updateTag in the order the Proxy wrote
                // name, tag, value and desc.
                case TRANSACTION_updateTag: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    String oldTag = data.readString();
                    String newTag = data.readString();
                    String desc = data.readString();
                    boolean bRet = updateTag(name, oldTag, newTag, desc);
                    reply.writeNoException();
                    reply.writeInt(bRet ? 1 : 0);
                    return true;
                }
                case TRANSACTION_updateValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    String tag = data.readString();
                    String value = data.readString();
                    boolean bRet = updateValue(name, tag, value);
                    reply.writeNoException();
                    reply.writeInt(bRet ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    String tag = data.readString();
                    // A null value is written as a null Parcel string, and the Proxy's readString
                    // returns it unchanged.
                    String value = getValue(name, tag);
                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
                }
                case TRANSACTION_getName: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    String value = data.readString();
                    String retName = getName(name, value);
                    reply.writeNoException();
                    reply.writeString(retName);
                    return true;
                }
            }
            // Codes not handled above, including system codes, go to Binder's default handling,
            // which returns false for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ParameterManager {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Not part of the interface; it gives the same token each request is written with.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isExist(String name) throws RemoteException {
                // Both Parcels come from the platform pool, and the finally block recycles them
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);

                    // Flags 0 make this a two-way call: the thread blocks until the service writes
                    // its reply. If the service process has died, transact throws a
                    // RemoteException.
                    this.remote.transact(TRANSACTION_isExist, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply; otherwise it
                    // consumes the no-exception header so that the next read gets the result.
                    _reply.readException();
                    // Any nonzero int counts as true, matching the 1 or 0 that onTransact writes.
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isExistTag(String name, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(tag);

                    // Sends name and then tag, the order in which the isExistTag case reads them.
                    this.remote.transact(TRANSACTION_isExistTag, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean create(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);

                    // Each of the remaining methods follows the same pattern: token, arguments in
                    // order, transact, readException, result, recycle.
                    this.remote.transact(TRANSACTION_create, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean delete(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);

                    this.remote.transact(TRANSACTION_delete, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean deleteTag(String name, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(tag);

                    this.remote.transact(TRANSACTION_deleteTag, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean updateTag(String name, String oldTag, String newTag, String desc) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(oldTag);
                    _data.writeString(newTag);
                    // desc goes last, so the service receives it as the fourth string.
                    _data.writeString(desc);

                    this.remote.transact(TRANSACTION_updateTag, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean updateValue(String name, String tag, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(tag);
                    _data.writeString(value);

                    // Three strings under code +6; the service reads exactly three before it calls
                    // updateValue.
                    this.remote.transact(TRANSACTION_updateValue, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getValue(String name, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(tag);

                    this.remote.transact(TRANSACTION_getValue, _data, _reply, 0);
                    _reply.readException();
                    // Returns the string as written by the service, which may be null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public String getName(String name, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(value);

                    // Sends name and value under code +8, and the reply carries the single string
                    // that the service's getName returned.
                    this.remote.transact(TRANSACTION_getName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

}
