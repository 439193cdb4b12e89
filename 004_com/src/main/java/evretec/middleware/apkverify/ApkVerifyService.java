/*
 * Defines a Binder interface for verifying an APK and querying a version and a signature string,
 * with the stub and proxy pair that carries these calls between processes. On the client side
 * asInterface returns the local object when the binder is in the same process, and otherwise wraps
 * it in a proxy that writes the interface token and arguments into a Parcel and sends a numbered
 * transaction. On the service side the stub's onTransact checks the token, reads the arguments in
 * the same order, calls the subclass's implementation and writes the reply. A fallback set once
 * through setDefaultImpl2 answers calls when transact returns false.
 */
package evretec.middleware.apkverify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ApkVerifyService extends IInterface {
    boolean verifyApk(String apkpath, String apkName) throws RemoteException;

    String getVersion() throws RemoteException;

    String getSignature() throws RemoteException;


    public static abstract class ApkVerifyServiceStub extends Binder implements ApkVerifyService{
        /**
         * Both ends must agree: the proxy writes this as the interface token and enforceInterface
         * rejects parcels carrying a different one.
         */
        private static final String DESCRIPTOR = "evretec.middleware.apkverifyservice.IApkVerifyService";
        /**
         * These codes equal the literals 1, 2 and 3 that onTransact switches on and the proxy
         * passes to transact.
         */
        static final int TRANSACTION_verifyApk = 1;
        static final int TRANSACTION_getVersion = 2;
        static final int TRANSACTION_getSignature = 3;

        public ApkVerifyServiceStub(){
            // Registering under the descriptor is what lets queryLocalInterface find this object
            // in asInterface when caller and service share a process.
            this.attachInterface(this,DESCRIPTOR);
        }

        public static ApkVerifyService asInterface(IBinder obj){
            if(obj == null){
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match is returned directly, so calls skip parceling; any other binder gets a
            // new proxy on each call.
            if(iin != null && iin instanceof ApkVerifyService){
                return (ApkVerifyService)iin;
            }
            return new ApkVerifyServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case 1:
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so apkpath is read before apkName,
                    // matching the order the proxy writes them.
                    boolean verified = verifyApk(data.readString(), data.readString());
                    reply.writeNoException();
                    // The boolean travels as the int 1 or 0, and the proxy treats any nonzero
                    // value as true.
                    reply.writeInt(verified ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface(descriptor);
                    String _result = getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 3:
                    data.enforceInterface(descriptor);
                    String result = getSignature();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                // Replies with only the descriptor string, without enforcing the token or writing
                // an exception header.
                case 1598968902:
                    reply.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class ApkVerifyServiceProxy implements ApkVerifyService{
            private IBinder mRemote;
            /**
             * Shared by all proxies; written only through setDefaultImpl2 and read through
             * getDefaultImpl.
             */
            public static ApkVerifyService sDefaultImpl;

            ApkVerifyServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ApkVerifyServiceStub.DESCRIPTOR;
            }

            @Override
            public boolean verifyApk(String apkpath, String apkName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ApkVerifyServiceStub.DESCRIPTOR);
                    _data.writeString(apkpath);
                    _data.writeString(apkName);
                    // The fallback answers only when transact returns false and a default is set;
                    // otherwise the reply is read.
                    if (!this.mRemote.transact(1, _data, _reply, 0) && ApkVerifyServiceStub.getDefaultImpl() != null) {
                        boolean verifyApk = ApkVerifyServiceStub.getDefaultImpl().verifyApk(apkpath, apkName);
                        return verifyApk;
                    }
                    // readException rethrows an exception the service side wrote, so the reads
                    // mirror writeNoException followed by writeInt.
                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    // Both parcels are recycled on every path, including when the fallback answers
                    // or an exception propagates.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ApkVerifyServiceStub.DESCRIPTOR);
                    // The same rule as verifyApk, written the other way round: the reply is read
                    // when transact succeeds or no fallback is set.
                    if (this.mRemote.transact(2, _data, _reply, 0) || ApkVerifyServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }
                    _result = ApkVerifyServiceStub.getDefaultImpl().getVersion();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSignature() throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ApkVerifyServiceStub.DESCRIPTOR);
                    if (this.mRemote.transact(3, _data, _reply, 0) || ApkVerifyServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }
                    _result = ApkVerifyServiceStub.getDefaultImpl().getSignature();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl2(ApkVerifyService impl) {
            // The fallback can be set only once: any call after it is set throws, while a null
            // impl before that returns false and leaves it unset.
            if (ApkVerifyServiceStub.ApkVerifyServiceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                ApkVerifyServiceStub.ApkVerifyServiceProxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static ApkVerifyService getDefaultImpl() {
            return ApkVerifyServiceStub.ApkVerifyServiceProxy.sDefaultImpl;
        }
    }


    /**
     * No-op implementation that answers every call with false or null and returns no binder.
     */
    class DefaultApkVerifyService implements ApkVerifyService {
        @Override
        public boolean verifyApk(String apkpath, String apkName) throws RemoteException {
            return false;
        }

        @Override
        public String getVersion() throws RemoteException {
            return null;
        }

        @Override
        public String getSignature() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
