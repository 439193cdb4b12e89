/*
 * Defines a Binder contract with two int calls, one that reads a value and one that sets it and
 * returns an int, carried between a proxy and the service's Stub. Stub.asInterface returns the
 * in-process implementation directly or wraps a remote binder in MtmsInterfaceProxy.
 */
package com.evretec.aidl.driveupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MtmsInterface extends IInterface {
	public static abstract class Stub extends Binder implements MtmsInterface {
		
		private static final String DESCRIPTOR = "com.evretec.aidl.driveupdate.MtmsInterface";
		
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * A null binder yields null. A binder attached in this process under DESCRIPTOR is
		 * returned as is, so no parceling happens.
		 */
		public static MtmsInterface asInterface(IBinder obj) {
			if((obj == null)){
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if((iin != null) && (iin instanceof MtmsInterface)){
				return ((MtmsInterface)iin);
			}
			return (new MtmsInterfaceProxy(obj));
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
			case TRANSACTION_getMTMSEnableVal:{
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getMTMSEnableVal();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setMTMSEnableVal:{
				data.enforceInterface(DESCRIPTOR);
				int arg0 = data.readInt();
				// The argument is passed through unchecked; the stub itself sets no range on it.
				int _result = this.setMTMSEnableVal(arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Codes must stay equal on the proxy and stub sides; new calls take the next offset.
		 */
		static final int TRANSACTION_getMTMSEnableVal = (IBinder.FIRST_CALL_TRANSACTION) + 0;
		static final int TRANSACTION_setMTMSEnableVal = (IBinder.FIRST_CALL_TRANSACTION) + 1;
		
		private static class MtmsInterfaceProxy implements MtmsInterface{
			
			private IBinder remote;
			
			MtmsInterfaceProxy(IBinder remote) {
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
			
			@Override
			public int getMTMSEnableVal() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result = 0;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_getMTMSEnableVal, data, reply, 0);
					reply.readException();
					// Read only after readException, so a service-side exception surfaces instead
					// of being read as an int.
					_result = reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public int setMTMSEnableVal(int arg) throws RemoteException {
				// Pooled parcels are released in the finally block on both success and failure.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result = 0;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// Single int argument, read by the stub's readInt in the matching case.
					data.writeInt(arg);
					remote.transact(Stub.TRANSACTION_setMTMSEnableVal, data, reply, 0);
					reply.readException();
					_result = reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			
		}
		
	}
	
	public int getMTMSEnableVal() throws RemoteException;
	
	public int setMTMSEnableVal(int arg) throws RemoteException;
}
