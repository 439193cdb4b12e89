/*
 * Defines a Binder interface for starting a package update with a callback and for querying update
 * results and version data. A Stub decodes the calls on the service side, and a proxy encodes them
 * on the client side. updatePackage carries an UpdateListener as a binder so that the service can
 * call back into the caller. Both sides share the transaction codes and field order, and the
 * proxies fall back to a once-set default implementation when the remote side does not handle a
 * code.
 */
package com.evretec.aidl.driveupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface DriveUpdate extends IInterface
{
	public void updatePackage(String updatePath, UpdateListener udl) throws RemoteException;
	
	public List<UpdateInfo> checkUpdateResult() throws RemoteException;
	
	public List<UpdateInfo> getTmDriveVerOri() throws RemoteException;	
	
	public String getTmDriveVer() throws RemoteException;
	
	public static abstract class Stub extends Binder implements DriveUpdate {
		
		private static final String DESCRIPTOR = "com.evretec.aidl.driveupdate.DriveUpdate";
	
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		public static DriveUpdate asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof DriveUpdate)
			{
				return ((DriveUpdate) iin);
			}

			return new DriveUpdateProxy(obj);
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
			case TRANSACTION_updatePackage:
			{
				data.enforceInterface(DESCRIPTOR);

				// The path is read first because the proxy writes it first. The listener arrives
				// as a binder and is rewrapped by UpdateListener.Stub.asInterface, so the service
				// gets a handle on the caller's listener, or null if none was sent.
				updatePackage(data.readString(), UpdateListener.Stub.asInterface(data.readStrongBinder()));

				reply.writeNoException();
				return true;
			}
			case TRANSACTION_checkUpdateResult:
			{
				data.enforceInterface(DESCRIPTOR);

				List<UpdateInfo> udlService = checkUpdateResult();
				
				reply.writeNoException();
                // writeTypedList writes a count followed by each element, or -1 for a null list;
                // createTypedArrayList on the proxy turns -1 back into null.
                reply.writeTypedList(udlService);
                
                return true;
			}
			case TRANSACTION_getTmDriveVerOri:
			{
				data.enforceInterface(DESCRIPTOR);

				List<UpdateInfo> udlService = getTmDriveVerOri();
				
				reply.writeNoException();
                reply.writeTypedList(udlService);
                
                return true;
			}
			
			case TRANSACTION_getTmDriveVer:
			{
				data.enforceInterface(DESCRIPTOR);

				String udlService = getTmDriveVer();
				
				reply.writeNoException();
                // The string may be null; the proxy returns whatever readString yields.
                reply.writeString(udlService);
                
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
		 * Codes shared by onTransact and the proxy, counted from FIRST_CALL_TRANSACTION; both
		 * sides must agree on each value.
		 */
		static final int TRANSACTION_updatePackage = IBinder.FIRST_CALL_TRANSACTION;
		
		static final int TRANSACTION_checkUpdateResult = IBinder.FIRST_CALL_TRANSACTION + 1;
		
		static final int TRANSACTION_getTmDriveVerOri = IBinder.FIRST_CALL_TRANSACTION + 2;
		
		static final int TRANSACTION_getTmDriveVer = IBinder.FIRST_CALL_TRANSACTION + 3;
		
		/**
		 * Client-side encoder for a remote DriveUpdate; every method recycles both Parcels in
		 * finally, including on the fallback path.
		 */
		private static class DriveUpdateProxy implements DriveUpdate
		{
			@SuppressWarnings("unused")
			private IBinder remote;

			public static DriveUpdate sDefaultImpl;

			DriveUpdateProxy(IBinder remote)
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
			public void updatePackage(String updatePath, UpdateListener udl) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(updatePath);
					// A null listener is sent as a null binder; otherwise its binder is sent so
					// the service can call it across processes.
					_data.writeStrongBinder((udl != null) ? udl.asBinder() : null);
					// When the remote side leaves the code unhandled and a default is set, the
					// default gets the same path and listener; otherwise readException rethrows
					// any exception the service reported.
					if (!remote.transact(Stub.TRANSACTION_updatePackage, _data, _reply, 0) && getDefaultImpl() != null)
					{
						getDefaultImpl().updatePackage(updatePath,udl);
						return;
					}
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}				
			}
			
			@Override
			public List<UpdateInfo> checkUpdateResult() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (!remote.transact(Stub.TRANSACTION_checkUpdateResult, _data, _reply, 0) && getDefaultImpl() != null)
					{
						return getDefaultImpl().checkUpdateResult();
					}
					_reply.readException();
					// Builds a new list of UpdateInfo from the count and elements that
					// writeTypedList produced.
					return _reply.createTypedArrayList(UpdateInfo.CREATOR);

				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			
			@Override
			public List<UpdateInfo> getTmDriveVerOri() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (!remote.transact(Stub.TRANSACTION_getTmDriveVerOri, _data, _reply, 0) && getDefaultImpl() != null)
					{
						return getDefaultImpl().getTmDriveVerOri();
					}
					_reply.readException();
					return _reply.createTypedArrayList(UpdateInfo.CREATOR);
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
						
			@Override
			public String getTmDriveVer() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (!remote.transact(Stub.TRANSACTION_getTmDriveVer, _data, _reply, 0) && getDefaultImpl() != null)
					{
						return getDefaultImpl().getTmDriveVer();
					}
					_reply.readException();
					return _reply.readString();					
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
		public static boolean setDefaultImpl(DriveUpdate impl)
		{
			// A second call while a default is already set is rejected.
			if (Stub.DriveUpdateProxy.sDefaultImpl != null)
			{
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			if (impl != null)
			{
				Stub.DriveUpdateProxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static DriveUpdate getDefaultImpl()
		{
			return Stub.DriveUpdateProxy.sDefaultImpl;
		}
	}
	
	/**
	 * Default implementation for DriveUpdate.
	 */
	public static class Default implements DriveUpdate
	{

		@Override
		public void updatePackage(String updatePath, UpdateListener udl) throws RemoteException
		{}
		
		@Override
		public List<UpdateInfo> checkUpdateResult() throws RemoteException
		{
			// Each query here returns null, which a caller must handle in the same way as a null
			// list from the service.
			return null;
		}	
		
		@Override
		public List<UpdateInfo> getTmDriveVerOri() throws RemoteException
		{
			return null;
		}
		
		@Override
		public String getTmDriveVer() throws RemoteException
		{
			return null;
		}		
		
		@Override
		public IBinder asBinder() {
			return null;
		}		
	}
}
