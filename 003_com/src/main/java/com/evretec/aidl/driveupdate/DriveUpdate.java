/*
 * Defines a Binder contract for installing a package from a file path while sending progress to an
 * UpdateListener callback, and for reading back lists of UpdateInfo and a version string.
 * Stub.asInterface hands out the local implementation or a DriveUpdateProxy. The proxy sends each
 * call under a transaction code, and the Stub's onTransact unpacks it in the same order and calls
 * the service's implementation.
 */
package com.evretec.aidl.driveupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface DriveUpdate extends IInterface {

	public static abstract class Stub extends Binder implements DriveUpdate {

		private static final String DESCRIPTOR = "com.evretec.aidl.driveupdate.DriveUpdate";
		
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into a DriveUpdate interface,
		 * generating a proxy if needed.
		 */
		public static DriveUpdate asInterface(IBinder obj) {
			if((obj == null)){
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if((iin != null) && (iin instanceof DriveUpdate)){
				return ((DriveUpdate)iin);
			}
			return (new DriveUpdateProxy(obj));
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch(code) {
			case INTERFACE_TRANSACTION:{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_updatePackage:{
				data.enforceInterface(DESCRIPTOR);
				String arg0 = data.readString();
				// The listener arrives as a raw binder. For a caller in another process,
				// asInterface turns it into an UpdateListenerProxy so the service's callbacks
				// travel back over IPC; a null binder gives a null listener.
				UpdateListener arg1 = UpdateListener.Stub.asInterface(data.readStrongBinder());
				this.updatePackage(arg0, arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_checkUpdateResult:{
				data.enforceInterface(DESCRIPTOR);
				List<UpdateInfo> _result = this.checkUpdateResult();
				reply.writeNoException();
				// writeTypedList records a null list as a length of -1, which createTypedArrayList
				// on the proxy reads back as null rather than as an empty list.
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_getTmDriveVerOri:{
				data.enforceInterface(DESCRIPTOR);
				List<UpdateInfo> _result = this.getTmDriveVerOri();
				reply.writeNoException();
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_getTmDriveVer:{
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getTmDriveVer();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * These must match the codes the proxy sends; a new call takes the next offset.
		 */
		static final int TRANSACTION_updatePackage = (IBinder.FIRST_CALL_TRANSACTION) + 0;
		static final int TRANSACTION_checkUpdateResult = (IBinder.FIRST_CALL_TRANSACTION) + 1;
		static final int TRANSACTION_getTmDriveVerOri = (IBinder.FIRST_CALL_TRANSACTION) + 2;
		static final int TRANSACTION_getTmDriveVer = (IBinder.FIRST_CALL_TRANSACTION) + 3;
		
		private static class DriveUpdateProxy implements DriveUpdate{

			private IBinder remote;

			DriveUpdateProxy(IBinder remote) {
				super();
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}
			
			@SuppressWarnings("unused")
			public String getInterfaceDescriptor(){
				return DESCRIPTOR;
			}
			
			/**
			 * Returns only when function is done.
			 * @param filePath package to install.
			 * @param listener
			 */
			@Override
			public void updatePackage(String filePath, UpdateListener listener)
					throws RemoteException {
				// When the service is in another process, listener callbacks made during this
				// blocking call reach the caller on its binder threads, not on the thread waiting
				// here.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(filePath);
					// A null listener is sent as a null binder; otherwise its binder is sent so
					// the service can call it back.
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					remote.transact(Stub.TRANSACTION_updatePackage, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public List<UpdateInfo> checkUpdateResult()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List<UpdateInfo> _result = null;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_checkUpdateResult, data, reply, 0);
					reply.readException();
					// Rebuilds each UpdateInfo through its CREATOR, and gives null when the
					// service returned a null list.
					_result = reply.createTypedArrayList(UpdateInfo.CREATOR);
				}finally{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public List<UpdateInfo> getTmDriveVerOri() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List<UpdateInfo> _result = null;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_getTmDriveVerOri, data, reply, 0);
					reply.readException();
					_result = reply.createTypedArrayList(UpdateInfo.CREATOR);
				}finally{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public String getTmDriveVer() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String _result = null;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_getTmDriveVer, data, reply, 0);
					reply.readException();
					// readString gives null when the service wrote null.
					_result = reply.readString();
				}finally{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			
		}
		
	}

	public void updatePackage(String filePath, UpdateListener listener) throws RemoteException;
	
	public List<UpdateInfo> checkUpdateResult() throws RemoteException;
	
	public List<UpdateInfo> getTmDriveVerOri() throws RemoteException;
	
	public String getTmDriveVer() throws RemoteException;
	
}
