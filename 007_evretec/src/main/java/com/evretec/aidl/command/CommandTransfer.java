/*
 * Defines a Binder interface for sending byte commands to a service and reading results across
 * processes. The service-side Stub unpacks each incoming call in onTransact, and a client-side
 * proxy packs the same arguments into a Parcel and sends them through transact. Each method has a
 * transaction code used by both sides, so the proxy must write fields in exactly the order
 * onTransact reads them. When the remote side does not handle a code, the proxy falls back to a
 * process-wide default implementation that can be set once through setDefaultImpl.
 */
package com.evretec.aidl.command;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface CommandTransfer extends IInterface 
{
	public TransferResult translate(byte[] cmd, byte[] mark, int byteCount, int responseLen) throws RemoteException;
	
	public boolean connectK21(int source) throws RemoteException;
	
	public boolean write(byte[] cmd) throws RemoteException;
	
	public int getApiVersion() throws RemoteException;
	
	public void setCustomBaudrateModel() throws RemoteException;
	
	public void setNormalBaudrateModel() throws RemoteException;

	public TransferResult translateForEcho(byte[] cmd, byte[] mark, int byteCount) throws RemoteException;
	
	public static abstract class Stub extends Binder implements CommandTransfer {
		
		/**
		 * Written first into every request and checked by enforceInterface; queryLocalInterface
		 * also matches on it, so both processes must use the same string.
		 */
		private static final String DESCRIPTOR = "com.evretec.aidl.command.CommandTransfer";
	
		public Stub() {
			// Registering this object under DESCRIPTOR lets asInterface in the same process find
			// it through queryLocalInterface and call it directly.
			attachInterface(this, DESCRIPTOR);
		}
		
		public static CommandTransfer asInterface(IBinder obj)
		{
			// A null binder gives a null interface rather than a proxy.
			if (obj == null)
			{
				return null;
			}

			// A binder owned by this process yields the Stub itself, so calls skip Parcel
			// marshalling; a binder from another process yields null here and is wrapped in a
			// proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof CommandTransfer)
			{
				return ((CommandTransfer) iin);
			}

			return new CommandTransferProxy(obj);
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
			// Answers the framework's descriptor query and, unlike the method cases, does not
			// check the interface token.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_translate:
			{
				// Rejects the call if the first token in the request is not DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);

				// Java evaluates arguments left to right, so the reads happen in the order cmd,
				// mark, byteCount, responseLen, which matches what the proxy writes.
				TransferResult tr = translate(data.createByteArray(), data.createByteArray(), data.readInt(),
						data.readInt());

				// The exception header must come before the result because the proxy calls
				// readException before it reads anything else.
				reply.writeNoException();
				// A leading int flag marks whether a TransferResult follows: 1 followed by the
				// parcelable, or 0 for null; the proxy reads this flag before calling CREATOR.
				if (tr != null)
				{
					reply.writeInt(1);
					tr.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_connectK21:
			{
				data.enforceInterface(DESCRIPTOR);

				boolean ret = connectK21(data.readInt());

				reply.writeNoException();
				// Booleans travel as ints, and the proxy treats any nonzero value as true.
				reply.writeInt(ret ? 1 : 0);
				return true;
			}
			case TRANSACTION_write:
			{
				data.enforceInterface(DESCRIPTOR);

				boolean ret = write(data.createByteArray());

				reply.writeNoException();
				reply.writeInt(ret ? 1 : 0);
				return true;
			}
			case TRANSACTION_getApiVersion:
			{
				data.enforceInterface(DESCRIPTOR);

				int apiVersion = getApiVersion();

				reply.writeNoException();
				reply.writeInt(apiVersion);
				return true;
			}
			case TRANSACTION_setCustomBaudrateModel:
			{
				data.enforceInterface(DESCRIPTOR);
				
				// Nothing follows the exception header because the proxy reads only that header
				// for this call.
				setCustomBaudrateModel();
				
				reply.writeNoException();
				
				return true;
			}
			case TRANSACTION_setNormalBaudrateModel:
			{
				data.enforceInterface(DESCRIPTOR);
				
				setNormalBaudrateModel();
				
				reply.writeNoException();
				
				return true;
			}			
			case TRANSACTION_translateForEcho:
			{
				data.enforceInterface(DESCRIPTOR);

				// Same layout as translate but without responseLen, so only three fields are read.
				TransferResult tr = translateForEcho(data.createByteArray(), data.createByteArray(), data.readInt());

				reply.writeNoException();
				if (tr != null)
				{
					reply.writeInt(1);
					tr.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}
				return true;
				
			}	
			default:
			{
				break;
			}
			}

			// Codes not listed above go to Binder; a false result for an unhandled code is what
			// makes the proxy on the other side try the default implementation.
			return super.onTransact(code, data, reply, flags);
		}	
		
		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION; onTransact and the proxy share
		 * these constants, so changing one value changes the protocol for both sides.
		 */
		static final int TRANSACTION_translate = IBinder.FIRST_CALL_TRANSACTION;

		static final int TRANSACTION_setCustomBaudrateModel = IBinder.FIRST_CALL_TRANSACTION + 1; //2
		
		static final int TRANSACTION_setNormalBaudrateModel = IBinder.FIRST_CALL_TRANSACTION + 2; //3
		
		static final int TRANSACTION_translateForEcho = IBinder.FIRST_CALL_TRANSACTION + 3; //4
		
		static final int TRANSACTION_connectK21 = IBinder.FIRST_CALL_TRANSACTION + 4; //5

		static final int TRANSACTION_write = IBinder.FIRST_CALL_TRANSACTION + 5; //6

		static final int TRANSACTION_getApiVersion = IBinder.FIRST_CALL_TRANSACTION + 6; //7

		private static class CommandTransferProxy implements CommandTransfer
		{
			private IBinder remote;

			/**
			 * Shared by every proxy instance; it is set through Stub.setDefaultImpl and consulted
			 * only when transact returns false.
			 */
			public static CommandTransfer sDefaultImpl;

			CommandTransferProxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				// Returns the remote binder rather than this object, so passing this interface on
				// to another call sends the underlying binder.
				return remote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
		
			@Override
			public TransferResult translate(byte[] cmd, byte[] mark, int byteCount, int responseLen)
					throws RemoteException
			{
				TransferResult ret = null;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(cmd);
					_data.writeByteArray(mark);
					_data.writeInt(byteCount);
					_data.writeInt(responseLen);
					// transact returns false when the remote side did not handle the code; only
					// then, and only if a default is set, is the call served locally with the same
					// arguments. Otherwise the reply is read, and readException rethrows any
					// exception the service reported.
					if (!remote.transact(Stub.TRANSACTION_translate, _data, _reply, 0) && Stub.getDefaultImpl() != null) 
					{
						ret = Stub.getDefaultImpl().translate(cmd, mark, byteCount, responseLen);
					}
					else
					{
						_reply.readException();
						// Reads the presence flag written by onTransact; a 0 leaves ret null.
						if (0 != _reply.readInt())
						{
							ret = TransferResult.CREATOR.createFromParcel(_reply);
						}
					}
				}
				finally
				{
					// Recycling in finally returns both Parcels to the pool on every path,
					// including the fallback and thrown exceptions.
					_reply.recycle();
					_data.recycle();
				}
				return ret;
			}

		

		@Override
			public void setCustomBaudrateModel() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					
					if (!remote.transact(Stub.TRANSACTION_setCustomBaudrateModel, _data, _reply, 0) && getDefaultImpl() != null)
					{
						getDefaultImpl().setCustomBaudrateModel();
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
			public void setNormalBaudrateModel() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					
					if (!remote.transact(Stub.TRANSACTION_setNormalBaudrateModel, _data, _reply, 0) && getDefaultImpl() != null)
					{
						getDefaultImpl().setNormalBaudrateModel();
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
			public TransferResult translateForEcho(byte[] cmd, byte[] mark, int byteCount) throws RemoteException
			{
				TransferResult ret = null;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(cmd);
					_data.writeByteArray(mark);
					_data.writeInt(byteCount);
					
					if (!remote.transact(Stub.TRANSACTION_translateForEcho, _data, _reply, 0) && getDefaultImpl() != null)
					{
						return getDefaultImpl().translateForEcho(cmd, mark, byteCount);
					}
					_reply.readException();

					if (0 != _reply.readInt())
					{
						ret = TransferResult.CREATOR.createFromParcel(_reply);
					}
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return ret;	
			}
			
			@Override
			public boolean connectK21(int source) throws RemoteException
			{
				boolean ret = false;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(source);
					if (!remote.transact(Stub.TRANSACTION_connectK21, _data, _reply, 0) && getDefaultImpl() != null)
					{
						return getDefaultImpl().connectK21(source);
					}
					_reply.readException();
					// Any nonzero value counts as true, mirroring the 1 or 0 that onTransact
					// writes.
					ret = (0 != _reply.readInt());
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return ret;
			}

			@Override
			public boolean write(byte[] cmd) throws RemoteException
			{
				boolean ret = false;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(cmd);
					if (!remote.transact(Stub.TRANSACTION_write, _data, _reply, 0) && getDefaultImpl() != null)
					{
						return getDefaultImpl().write(cmd);
					}
					_reply.readException();
					ret = (0 != _reply.readInt());
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return ret;
			}
			
			@Override
			public int getApiVersion() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (!remote.transact(Stub.TRANSACTION_getApiVersion, _data, _reply, 0) && getDefaultImpl() != null)
					{
						return getDefaultImpl().getApiVersion();
					}
					_reply.readException();
					// The value is returned from inside try, and the finally block still recycles
					// both Parcels before the method returns.
					return _reply.readInt();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		
		/**
		 * Allows one non-null default per process: the first non-null impl is stored and true is
		 * returned; a null impl returns false and stores nothing; any call after a default is
		 * stored throws IllegalStateException.
		 */
		public static boolean setDefaultImpl(CommandTransfer impl)
		{
			// A second call while a default is already set is rejected.
			if (Stub.CommandTransferProxy.sDefaultImpl != null)
			{
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			if (impl != null)
			{
				Stub.CommandTransferProxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static CommandTransfer getDefaultImpl()
		{
			return Stub.CommandTransferProxy.sDefaultImpl;
		}
	}
	
	/**
	 * Default implementation for CommandTransfer.
	 */
	public static class Default implements CommandTransfer {	

		@Override
		public TransferResult translate(byte[] cmd, byte[] mark, int byteCount, int responseLen)
				throws RemoteException
		{
			// Neutral results: null here and from translateForEcho, false from connectK21 and
			// write, and 0 from getApiVersion. If installed through setDefaultImpl, these are what
			// proxy calls return for codes the remote side does not handle.
			return null;
		}

    	
		@Override
		public void setCustomBaudrateModel() throws RemoteException
		{}
		
		@Override
		public void setNormalBaudrateModel() throws RemoteException
		{}
		
		@Override
		public TransferResult translateForEcho(byte[] cmd, byte[] mark, int byteCount) throws RemoteException
		{
			return null;
		}
		
		@Override
		public boolean connectK21(int source) throws RemoteException
		{
			return false;
		}
		
		@Override
		public boolean write(byte[] cmd) throws RemoteException
		{
			return false;
		}
		
        @Override
        public int getApiVersion() throws RemoteException {
			return 0;
		}
		
		@Override
		public IBinder asBinder() {
			return null;
		}		
	}
}
