/*
 * Defines the entry Binder interface of an update service. login sends an optional Bundle and a
 * message and returns an int, and getDriveUpdate hands out a DriveUpdate interface. The Stub
 * decodes both calls on the service side, and the proxy encodes them on the client side, falling
 * back to a once-set default implementation when the remote side does not handle a code. The
 * DriveUpdate is passed as a binder, so a client reaches it through a DriveUpdate proxy, or
 * directly as the local object when both sides share a process.
 */
package com.evretec.aidl.driveupdate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DriveUpdateServiceEngine extends IInterface
{
	public int login(Bundle args, String msg)  throws RemoteException;
	
	public DriveUpdate getDriveUpdate() throws RemoteException;
	
	public static abstract class Stub extends Binder implements DriveUpdateServiceEngine {
		
		private static final String DESCRIPTOR = "com.evretec.aidl.driveupdate.DriveUpdateServiceEngine";
			
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		public static DriveUpdateServiceEngine asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof DriveUpdateServiceEngine)
			{
				return ((DriveUpdateServiceEngine) iin);
			}

			return new DriveUpdateServiceEngineProxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_login:
			{
				data.enforceInterface(DESCRIPTOR);

				Bundle _arg0;
                // A 1 or 0 flag precedes the Bundle so that null can be sent; 1 means a Bundle
                // follows. The Bundle must be read before msg because the proxy writes it first.
                if ((0 != data.readInt())) {
                    _arg0 = Bundle.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }                
                // msg is read only after the Bundle, since it sits after the Bundle in the
                // request.
                int ret = login(_arg0, data.readString());
                         
                reply.writeNoException();
                reply.writeInt(ret);
                
                return true;
			}
			case TRANSACTION_getDriveUpdate: 
			{
				data.enforceInterface(DESCRIPTOR);
				
				DriveUpdate udlService = getDriveUpdate();
				
				reply.writeNoException();
                // Sends the DriveUpdate's binder, or null when the service returned none; the
                // client rebuilds an interface from it.
                reply.writeStrongBinder((udlService != null) ? udlService.asBinder() : null);
                
                return true;
			}
			default:
			{
				break;
			}
			}

			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Both codes are shared by onTransact and the proxy and must keep the same values on both
		 * sides.
		 */
		static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getDriveUpdate = IBinder.FIRST_CALL_TRANSACTION + 1;

		private static class DriveUpdateServiceEngineProxy implements DriveUpdateServiceEngine
		{
			@SuppressWarnings("unused")
			private IBinder remote;

			public static DriveUpdateServiceEngine sDefaultImpl;

			DriveUpdateServiceEngineProxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return remote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public int login(Bundle args, String msg) throws RemoteException
			{
				int ret = -1;
				
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Mirrors the flag that onTransact reads: 1 followed by the Bundle, or 0 alone
					// for a null Bundle.
					if (args != null) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
					_data.writeString(msg);
					// Falls back to the default implementation only when the remote side did not
					// handle the code and a default is set; otherwise readException rethrows any
					// exception the service reported before the int is read.
					if (!remote.transact(Stub.TRANSACTION_login, _data, _reply, 0) && getDefaultImpl() != null)
					{
						return getDefaultImpl().login(args,msg);
					}
					_reply.readException();
					
					ret = _reply.readInt();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return ret;
			}
			
			@Override
			public DriveUpdate getDriveUpdate() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (!remote.transact(Stub.TRANSACTION_getDriveUpdate, _data, _reply, 0) && getDefaultImpl() != null)
					{
						return getDefaultImpl().getDriveUpdate();
					}
					_reply.readException();
					// asInterface returns the local DriveUpdate if its binder lives in this
					// process and a DriveUpdate proxy otherwise; a null binder yields null.
					return DriveUpdate.Stub.asInterface(_reply.readStrongBinder());
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}				
			}
		}
		
		/**
		 * One non-null default per process: a null impl returns false and stores nothing, and any
		 * call after a default is stored throws IllegalStateException.
		 */
		public static boolean setDefaultImpl(DriveUpdateServiceEngine impl)
		{
			// A second call while a default is already set is rejected.
			if (Stub.DriveUpdateServiceEngineProxy.sDefaultImpl != null)
			{
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			if (impl != null)
			{
				Stub.DriveUpdateServiceEngineProxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static DriveUpdateServiceEngine getDefaultImpl()
		{
			return Stub.DriveUpdateServiceEngineProxy.sDefaultImpl;
		}
	}
	
	
	/**
	 * Default implementation for DriveUpdateServiceEngine.
	 */
	public static class Default implements DriveUpdateServiceEngine
	{

		@Override
		public int login(Bundle args, String msg) throws RemoteException
		{
			// login returns 0 and getDriveUpdate returns null, so a caller served by this default
			// gets no DriveUpdate to work with.
			return 0;
		}
			
		@Override
		public DriveUpdate getDriveUpdate() throws RemoteException
		{
			return null;
		}
		
		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
