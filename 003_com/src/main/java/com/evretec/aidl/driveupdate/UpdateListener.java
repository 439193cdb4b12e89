/*
 * Defines a callback contract through which an update service reports progress text and a final
 * success flag with a message. The party receiving callbacks subclasses Stub and passes it across
 * IPC. The sender reaches it through UpdateListener.Stub.asInterface, which gives the Stub itself
 * in-process or an UpdateListenerProxy otherwise.
 */
package com.evretec.aidl.driveupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UpdateListener extends IInterface {

	public static abstract class Stub extends Binder implements UpdateListener {
		
		private static final String DESCRIPTOR = "com.evretec.aidl.driveupdate.UpdateListener";
		
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into an UpdateListener interface,
		 * generating a proxy if needed.
		 */
		public static UpdateListener asInterface(IBinder obj) {
			if((obj == null)){
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if((iin != null) && (iin instanceof UpdateListener)){
				return ((UpdateListener)iin);
			}
			return (new UpdateListenerProxy(obj));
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
			case TRANSACTION_onProgressMessage:{
				data.enforceInterface(DESCRIPTOR);
				String message = data.readString();
				this.onProgressMessage(message);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onEndUpdate:{
				data.enforceInterface(DESCRIPTOR);
				boolean result;
				// The boolean arrives as an int, and any nonzero value means true.
				if(0 != data.readInt()){
					result = true;
				}else{
					result = false;
				}
				// Read after the flag because the proxy writes the flag first.
				String info = data.readString();
				this.onEndUpdate(result, info);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Codes are shared with the proxy; renumbering breaks peers built with the old numbering.
		 */
		static final int TRANSACTION_onProgressMessage = (IBinder.FIRST_CALL_TRANSACTION) + 0;
		static final int TRANSACTION_onEndUpdate = (IBinder.FIRST_CALL_TRANSACTION) + 1;
		
		
		private static class UpdateListenerProxy implements UpdateListener {
			
			private IBinder remote;
			
			UpdateListenerProxy(IBinder remote) {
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
			public void onProgressMessage(String message)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(message);
					// Flags 0 make this a two-way call, so the sender's thread waits until the
					// listener's method returns.
					remote.transact(Stub.TRANSACTION_onProgressMessage, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onEndUpdate(boolean result, String info)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// Encoded as 1 or 0 for the stub's nonzero check.
					data.writeInt(result ? 1 : 0);
					data.writeString(info);
					remote.transact(Stub.TRANSACTION_onEndUpdate, data, reply, 0);
					// Rethrows an exception reported by the listener's side to the sender.
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
		}
		
	}

	public void onProgressMessage(String message) throws RemoteException;
	
	public void onEndUpdate(boolean result, String info) throws RemoteException;
	
}
