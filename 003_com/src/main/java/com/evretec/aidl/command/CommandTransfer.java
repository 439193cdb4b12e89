/*
 * Defines a Binder IPC contract for sending byte commands and getting TransferResult replies,
 * switching a baud-rate mode, writing raw bytes, connecting and reading an API version. A caller
 * gets an instance from Stub.asInterface. That returns either the in-process Stub implementation
 * or a CommandTransferProxy, which packs each call into a Parcel, sends it under a transaction
 * code and unpacks the reply. The service subclasses Stub, whose onTransact reads the same fields
 * in the same order and calls the matching abstract method.
 */
package com.evretec.aidl.command;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CommandTransfer extends IInterface {
 
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements CommandTransfer {
		
		/**
		 * Interface token written at the start of every request and checked by enforceInterface on
		 * receipt. A proxy and a stub with different strings reject each other's calls.
		 */
		private static final String DESCRIPTOR = "com.evretec.aidl.command.CommandTransfer";
		
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object under DESCRIPTOR makes queryLocalInterface on this binder
			// return it, which lets asInterface skip the proxy for same-process callers.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into a CommandTransfer interface,
		 * generating a proxy if needed.
		 */
		public static CommandTransfer asInterface(IBinder obj) {
			// A null binder, such as one from a failed or dropped service connection, yields null
			// rather than a proxy.
			if((obj == null)){
				return null;
			}
			// Non-null only when the binder lives in this process and was attached under the same
			// descriptor. Calls then go straight to the implementation with no parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if((iin != null) && (iin instanceof CommandTransfer)){
				return ((CommandTransfer)iin);
			}
			return (new CommandTransferProxy(obj));
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Dispatches on the transaction code. Each case must read arguments in exactly the
			// order the proxy wrote them, because Parcel fields carry no names.
			switch(code) {
			case INTERFACE_TRANSACTION:{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_translate:{
				data.enforceInterface(DESCRIPTOR);
				// Two byte arrays then two ints, mirroring CommandTransferProxy.translate. A null
				// array written by the proxy is read back as null.
				byte []arg0_0 = data.createByteArray();
				byte []arg0_1 = data.createByteArray();
				int arg1_0 = data.readInt();
				int arg1_1 = data.readInt();
				TransferResult _result = this.translate(arg0_0, arg0_1, arg1_0, arg1_1);
				// Writes the no-exception header that the proxy's readException consumes before
				// the payload. An exception thrown by translate skips this and propagates out of
				// onTransact.
				reply.writeNoException();
				// Nullable result marker: 1 followed by the parcelable, or 0 alone, so the proxy
				// knows whether to call CREATOR.
				if(_result != null){
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcel.PARCELABLE_WRITE_RETURN_VALUE);
				}else{
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_setCustomBaudrateModel:{
				data.enforceInterface(DESCRIPTOR);
				this.setCustomBaudrateModel();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setNormalBaudrateModel:{
				data.enforceInterface(DESCRIPTOR);
				this.setNormalBaudrateModel();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_translateForEcho:{
				data.enforceInterface(DESCRIPTOR);
				byte []arg0_0 = data.createByteArray();
				byte []arg0_1 = data.createByteArray();
				int arg1_0 = data.readInt();
				TransferResult _result = this.translateForEcho(arg0_0, arg0_1, arg1_0);
				reply.writeNoException();
				if(_result != null){
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcel.PARCELABLE_WRITE_RETURN_VALUE);
				}else{
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_connectK21:{
				data.enforceInterface(DESCRIPTOR);
				int arg0 = data.readInt();
				boolean _result = this.connectK21(arg0);
				reply.writeNoException();
				// Booleans travel as ints, with true as 1 and false as 0.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_write:{
				data.enforceInterface(DESCRIPTOR);
				byte []arg0 = data.createByteArray();
				boolean _result = this.write(arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getApiVersion:{
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getApiVersion();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			// Codes not listed here, including ones sent by a peer with more methods, fall through
			// to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and must be identical on both sides. Add
		 * new methods at the next offset instead of renumbering, or older peers will dispatch to
		 * the wrong method.
		 */
		static final int TRANSACTION_translate = (IBinder.FIRST_CALL_TRANSACTION) + 0;
		static final int TRANSACTION_setCustomBaudrateModel = (IBinder.FIRST_CALL_TRANSACTION) + 1;
		static final int TRANSACTION_setNormalBaudrateModel = (IBinder.FIRST_CALL_TRANSACTION) + 2;
		static final int TRANSACTION_translateForEcho = (IBinder.FIRST_CALL_TRANSACTION) + 3;
		static final int TRANSACTION_connectK21 = (IBinder.FIRST_CALL_TRANSACTION) + 4;
		static final int TRANSACTION_write = (IBinder.FIRST_CALL_TRANSACTION) + 5;
		static final int TRANSACTION_getApiVersion = (IBinder.FIRST_CALL_TRANSACTION) + 6;
		
		/**
		 * Class implementing the proxy of the interface 
		 * @see CommandTransfer
		 */
		private static class CommandTransferProxy implements CommandTransfer{
			
			private IBinder remote;
			
			CommandTransferProxy(IBinder remote) {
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
			public TransferResult translate(byte[] command, byte[] response,
					int readTimeout, int overTime) throws RemoteException {
				// Parcels come from a shared pool. They are returned by recycle in the finally
				// block even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				TransferResult _result = null;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(command);
					data.writeByteArray(response);
					data.writeInt(readTimeout);
					data.writeInt(overTime);
					// Flags 0 make this a blocking two-way call: the thread waits until the
					// service's onTransact has filled the reply.
					remote.transact(Stub.TRANSACTION_translate, data, reply, 0);
					// Rethrows an exception the service wrote into the reply. It must come before
					// reading the result because that header precedes the payload.
					reply.readException();
					if(0 != reply.readInt()){
						_result = TransferResult.CREATOR.createFromParcel(reply);
					}
				}finally{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public void setCustomBaudrateModel() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_setCustomBaudrateModel, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setNormalBaudrateModel() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_setNormalBaudrateModel, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public TransferResult translateForEcho(byte[] command,
					byte[] response, int readTimeout) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				TransferResult _result = null;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(command);
					data.writeByteArray(response);
					data.writeInt(readTimeout);
					remote.transact(Stub.TRANSACTION_translateForEcho, data, reply, 0);
					reply.readException();
					if(0 != reply.readInt()){
						_result = TransferResult.CREATOR.createFromParcel(reply);
					}
				}finally{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public boolean connectK21(int readTimeout) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result = false;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(readTimeout);
					remote.transact(Stub.TRANSACTION_connectK21, data, reply, 0);
					reply.readException();
					// Any nonzero int reads as true, so the check does not depend on the exact
					// value the stub wrote.
					if(0 != reply.readInt()){
						_result = true;
					}
				}finally{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public boolean write(byte[] bytes) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result = false;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(bytes);
					remote.transact(Stub.TRANSACTION_write, data, reply, 0);
					reply.readException();
					if(0 != reply.readInt()){
						_result = true;
					}
				}finally{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public int getApiVersion() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result = 0;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_getApiVersion, data, reply, 0);
					reply.readException();
					// There is no presence marker here, because the stub's case always writes the
					// int right after the no-exception header.
					_result = reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			
		}
		
	}
	
	public TransferResult translate(byte[] command, byte[] response, int uThreeOutTime, int uTwoOutTime) throws RemoteException;
	
	public void setCustomBaudrateModel() throws RemoteException;

	public void setNormalBaudrateModel() throws RemoteException;

	public TransferResult translateForEcho(byte[] command, byte[] echoBack,	int nWriteTimeOut) throws RemoteException;
	
	public boolean connectK21(int maxReadTimeOut) throws RemoteException;
	
	public boolean write(byte[] bytes) throws RemoteException;

	public int getApiVersion() throws RemoteException;

}
