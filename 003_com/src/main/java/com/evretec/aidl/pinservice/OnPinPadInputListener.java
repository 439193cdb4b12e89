/*
 * Callback interface for PIN pad input, carried over Binder in the same pattern as the engine. The
 * receiving side subclasses Stub, whose onTransact calls onInputResult or onSendKey, and the
 * reporting side holds a proxy from asInterface. onInputResult carries a result code and a PIN
 * byte array, and onSendKey carries one key byte. Both calls wait for the reply, so an exception
 * thrown by the receiver reaches the sender through readException.
 */
package com.evretec.aidl.pinservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnPinPadInputListener extends IInterface
{
	void onInputResult(int result, byte[] pin)
			throws RemoteException;

	void onSendKey(byte key) throws RemoteException;

	public static abstract class Stub extends Binder
			implements OnPinPadInputListener
	{
		private static final String DESCRIPTOR = "com.evretec.aidl.pinservice.OnPinPadInputListener";
		static final int TRANSACTION_onInputResult = 1;
		static final int TRANSACTION_onSendKey = 2;

		public Stub()
		{
			attachInterface(this, "com.evretec.aidl.pinservice.OnPinPadInputListener");
		}

		/**
		 * A null binder gives null; otherwise the same-process object is returned directly, or the
		 * binder is wrapped in a new proxy.
		 */
		public static OnPinPadInputListener asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.evretec.aidl.pinservice.OnPinPadInputListener");
			if ((iin != null) && ((iin instanceof OnPinPadInputListener))) {
				return (OnPinPadInputListener)iin;
			}
			return new OnPinPadInputListenerProxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
				default:
					return super.onTransact(code, data, reply, flags);
				case 1598968902:
					reply.writeString("com.evretec.aidl.pinservice.OnPinPadInputListener");
					return true;
				case 1:
					data.enforceInterface("com.evretec.aidl.pinservice.OnPinPadInputListener");
					// Arguments are read in the order the proxy writes them: the result int first,
					// then the array. If the proxy wrote a null array, createByteArray returns
					// null.
					onInputResult(data.readInt(), data.createByteArray());
					reply.writeNoException();
					return true;
				// Code 2 falls out of the switch to the onSendKey handling below.
				case 2:
			}
			data.enforceInterface("com.evretec.aidl.pinservice.OnPinPadInputListener");
			onSendKey(data.readByte());
			reply.writeNoException();
			return true;
		}

		private static class OnPinPadInputListenerProxy
				implements OnPinPadInputListener
		{
			private IBinder remote;

			OnPinPadInputListenerProxy(IBinder remote)
			{
				this.remote = remote;
			}

			public IBinder asBinder()
			{
				return this.remote;
			}

			public String getInterfaceDescriptor()
			{
				return "com.evretec.aidl.pinservice.OnPinPadInputListener";
			}

			public void onInputResult(int result, byte[] pin)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.evretec.aidl.pinservice.OnPinPadInputListener");
					_data.writeInt(result);
					// writeByteArray records the length before the bytes, so the stub rebuilds an
					// array of the same length.
					_data.writeByteArray(pin);
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Flag 0 on transact makes the call synchronous, so this returns only after the stub
			 * has written its reply.
			 */
			public void onSendKey(byte key)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.evretec.aidl.pinservice.OnPinPadInputListener");
					_data.writeByte(key);
					this.remote.transact(2, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
