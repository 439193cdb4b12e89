/*
 * Defines a Binder entry point with two calls: a login that takes an optional Bundle and a string
 * and returns an int, and a call that hands out the DriveUpdate interface. Stub.asInterface
 * returns the local object or a proxy. getDriveUpdate sends back a DriveUpdate binder, which the
 * proxy turns into a usable DriveUpdate with DriveUpdate.Stub.asInterface.
 */
package com.evretec.aidl.driveupdate;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DriveUpdateServiceEngine extends IInterface {
	
	public static abstract class Stub extends Binder implements DriveUpdateServiceEngine{
		
		private static final String DESCRIPTOR = "com.evretec.aidl.driveupdate.DriveUpdateServiceEngine";
		
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into a DriveUpdateServiceEngine interface,
		 * generating a proxy if needed.
		 */
		public static DriveUpdateServiceEngine asInterface(IBinder obj) {
			if((obj == null)){
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if((iin != null) && (iin instanceof DriveUpdateServiceEngine)){
				return ((DriveUpdateServiceEngine)iin);
			}
			return (new DriveUpdateServiceEngineProxy(obj));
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
			case TRANSACTION_login:{
				data.enforceInterface(DESCRIPTOR);
				Bundle arg0;
				// Nullable Bundle marker: 1 means a Bundle follows and 0 means null. This must
				// mirror what the proxy writes at the same position.
				if(0 != data.readInt()){
					arg0 = (Bundle) Bundle.CREATOR.createFromParcel(data);
				}else{
					arg0 = null;
				}
				String arg1 = data.readString();
				int _result = this.login(arg0, arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getDriveUpdate:{
				data.enforceInterface(DESCRIPTOR);
				DriveUpdate _result = this.getDriveUpdate();
				reply.writeNoException();
				// Only the binder crosses the process boundary, not the object, and a null service
				// result is sent as a null binder.
				reply.writeStrongBinder((_result != null) ? _result.asBinder() : null);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		static final int TRANSACTION_login = (IBinder.FIRST_CALL_TRANSACTION) + 0;
		static final int TRANSACTION_getDriveUpdate = (IBinder.FIRST_CALL_TRANSACTION) + 1;
		
		private static class DriveUpdateServiceEngineProxy implements DriveUpdateServiceEngine{

			private IBinder remote;

			DriveUpdateServiceEngineProxy(IBinder remote) {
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
			 * Check login for the caller.
			 */
			@Override
			public int login(Bundle env, String others)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result = 0;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// Writes the presence marker before the Bundle so the stub can tell null apart
					// from an empty Bundle.
					if(env != null){
						data.writeInt(1);
						env.writeToParcel(data, 0);
					}else{
						data.writeInt(0);
					}
					data.writeString(others);
					remote.transact(Stub.TRANSACTION_login, data, reply, 0);
					reply.readException();
					// The int is returned exactly as the service produced it; this side gives its
					// values no meaning.
					_result = reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public DriveUpdate getDriveUpdate() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				DriveUpdate _result = null;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_getDriveUpdate, data, reply, 0);
					reply.readException();
					// Gives the same object when the service lives in this process, a
					// DriveUpdateProxy otherwise, and null when the service returned null.
					_result = DriveUpdate.Stub.asInterface(reply.readStrongBinder());
				}finally{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			
		}
	}

	public int login(Bundle env, String others) throws RemoteException;
	
	public DriveUpdate getDriveUpdate() throws RemoteException;
	
}
