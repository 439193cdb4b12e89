/*
 * Defines a Binder IPC contract with four calls: releasing or taking over the touch screen,
 * reading its state as bytes, and encrypting a PIN into a string. On the serving side,
 * Stub.onTransact matches each transaction code to the implementer's method. On the calling side,
 * Proxy writes the arguments into a Parcel and sends it through remote.transact. Each call's write
 * order in Proxy must match the read order in Stub, and both sides must agree on DESCRIPTOR and
 * the transaction codes. A static defaultImpl, set at most once, answers a call when transact
 * reports that the code was not handled.
 */
package com.evretec.aidl.pinservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PinServiceListener extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements PinServiceListener
	{
		/**
		 * The Proxy writes this token with writeInterfaceToken and the Stub checks it with
		 * enforceInterface, so both processes must use the identical string.
		 */
		private static final String DESCRIPTOR = "com.evretec.aidl.pinservice.PinServiceListener";

		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			// Registering the descriptor lets queryLocalInterface in the same process return this
			// object directly, so no Parcel is marshalled.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into a PinServiceListener interface, generating a
		 * proxy if needed.
		 */
		public static PinServiceListener asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// A non-null local match means caller and service share a process, so the object is
			// returned as is; otherwise every call goes through a Proxy over the IBinder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof PinServiceListener)))
			{
				return ((PinServiceListener) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException
		{
			switch (code)
			{
			// Answers the standard descriptor query so a client can check which interface the
			// binder implements.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_releaseTouchScreen:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.releaseTouchScreen();
				reply.writeNoException();
				// The boolean travels as an int; the Proxy reads any non-zero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_takeoverTouchScreen:
			{
				data.enforceInterface(DESCRIPTOR);
				byte[] _arg0;
				// Reads must follow the Proxy's write order (byte array, int, byte); swapping them
				// would misread the Parcel.
				_arg0 = data.createByteArray();
				int _arg1;
				_arg1 = data.readInt();
				byte _arg2;
				_arg2 = data.readByte();
				boolean _result = this.takeoverTouchScreen(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getTouchScreenState:
			{
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = this.getTouchScreenState();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_encryptPIN:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				int _arg2;
				_arg2 = data.readInt();
				byte[] _arg3;
				// Fields arrive as three ints, a byte array and a string, in exactly the order
				// encryptPIN's Proxy writes them.
				_arg3 = data.createByteArray();
				String _arg4;
				_arg4 = data.readString();
				String _result = this.encryptPIN(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements PinServiceListener
		{
			private IBinder remote;

			Proxy(IBinder remote)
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
			public boolean releaseTouchScreen() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = remote.transact(Stub.TRANSACTION_releaseTouchScreen, _data, _reply, 0);
					// transact returns false when the remote did not handle the code; only then,
					// and only if a default was registered, the call is answered locally instead
					// of reading the reply.
					if (!_status && getDefaultImpl() != null)
					{
						return getDefaultImpl().releaseTouchScreen();
					}
					// Rethrows any exception the remote side wrote instead of writeNoException,
					// before the result is read.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally
				{
					// Recycling in finally returns both Parcels to the pool even when
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean takeoverTouchScreen(byte[] buf, int deviation,
					byte pengingMode) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(buf);
					_data.writeInt(deviation);
					_data.writeByte(pengingMode);
					boolean _status = remote.transact(Stub.TRANSACTION_takeoverTouchScreen, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null)
					{
						return getDefaultImpl().takeoverTouchScreen(buf,
								deviation, pengingMode);
					}
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public byte[] getTouchScreenState() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				byte[] _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = remote.transact(Stub.TRANSACTION_getTouchScreenState, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null)
					{
						return getDefaultImpl().getTouchScreenState();
					}
					_reply.readException();
					_result = _reply.createByteArray();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String encryptPIN(int index, int length, int mode,
					byte[] context, String cardNumber) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(index);
					_data.writeInt(length);
					_data.writeInt(mode);
					_data.writeByteArray(context);
					_data.writeString(cardNumber);
					boolean _status = remote.transact(Stub.TRANSACTION_encryptPIN, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null)
					{
						return getDefaultImpl().encryptPIN(index, length, mode,
								context, cardNumber);
					}
					_reply.readException();
					_result = _reply.readString();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Shared by every Proxy; read only through Stub.getDefaultImpl.
			 */
			public static PinServiceListener defaultImpl;
		}

		public static boolean setDefaultImpl(PinServiceListener impl)
		{
			// Only the first non-null impl is stored. A later call throws once one is set, and
			// passing null while none is set returns false.
			if((Proxy.defaultImpl == null) && impl != null)
			{
				Proxy.defaultImpl = impl;
				return true;
			} else if(Proxy.defaultImpl != null)
			{
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			
			return false;
		}
		
		public static PinServiceListener getDefaultImpl()
		{
			return Proxy.defaultImpl;
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, so client and service must number these
		 * four calls identically.
		 */
		static final int TRANSACTION_releaseTouchScreen = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_takeoverTouchScreen = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getTouchScreenState = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_encryptPIN = (IBinder.FIRST_CALL_TRANSACTION + 3);
	}

	public boolean releaseTouchScreen() throws RemoteException;

	public boolean takeoverTouchScreen(byte[] buf, int deviation,
			byte pengingMode) throws RemoteException;

	public byte[] getTouchScreenState() throws RemoteException;

	public String encryptPIN(int index, int length, int mode, byte[] context,
			String cardNumber) throws RemoteException;
	
	/**
	 * Stub-free fallback that answers false or null for every call and has no binder; it suits
	 * setDefaultImpl.
	 */
	class Default implements PinServiceListener
	{

		@Override
		public boolean releaseTouchScreen() throws RemoteException
		{
			return false;
		}

		@Override
		public boolean takeoverTouchScreen(byte[] buf, int deviation,
				byte pengingMode) throws RemoteException
		{
			return false;
		}

		@Override
		public byte[] getTouchScreenState() throws RemoteException
		{
			return null;
		}

		@Override
		public String encryptPIN(int index, int length, int mode,
				byte[] context, String cardNumber) throws RemoteException
		{
			return null;
		}

		@Override
		public IBinder asBinder()
		{
			return null;
		}
		
	}
}
