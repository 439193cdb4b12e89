package com.evretec.aidl.pinservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the PIN service reports the progress and end of one PIN entry:
 * a key pressed, the PIN block confirmed, the entry cancelled, or an error.
 */
public interface PinPadInputListener extends IInterface
{
	void onInput(int len, int key) throws RemoteException;

	void onConfirm(byte[] data, boolean isNonePin) throws RemoteException;

	void onCancel() throws RemoteException;

	void onError(int errorCode) throws RemoteException;

	public static abstract class Stub extends Binder implements PinPadInputListener
	{
		private static final String DESCRIPTOR = "com.evretec.aidl.pinservice.PinPadInputListener";
		static final int TRANSACTION_onInput = 1;
		static final int TRANSACTION_onConfirm = 2;
		static final int TRANSACTION_onCancel = 3;
		static final int TRANSACTION_onError = 4;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static PinPadInputListener asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof PinPadInputListener) {
				return (PinPadInputListener) iin;
			}
			return new Proxy(obj);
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
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onInput:
			{
				data.enforceInterface(DESCRIPTOR);
				int len = data.readInt();
				int key = data.readInt();
				onInput(len, key);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onConfirm:
			{
				data.enforceInterface(DESCRIPTOR);
				byte[] pin = data.createByteArray();
				boolean isNonePin = data.readInt() != 0;
				onConfirm(pin, isNonePin);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onCancel:
				data.enforceInterface(DESCRIPTOR);
				onCancel();
				reply.writeNoException();
				return true;
			case TRANSACTION_onError:
				data.enforceInterface(DESCRIPTOR);
				onError(data.readInt());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements PinPadInputListener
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

			private void call(int code, Parcel data) throws RemoteException
			{
				Parcel reply = Parcel.obtain();
				try {
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			private Parcel start()
			{
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void onInput(int len, int key) throws RemoteException
			{
				Parcel data = start();
				data.writeInt(len);
				data.writeInt(key);
				call(TRANSACTION_onInput, data);
			}

			@Override
			public void onConfirm(byte[] pin, boolean isNonePin) throws RemoteException
			{
				Parcel data = start();
				data.writeByteArray(pin);
				data.writeInt(isNonePin ? 1 : 0);
				call(TRANSACTION_onConfirm, data);
			}

			@Override
			public void onCancel() throws RemoteException
			{
				call(TRANSACTION_onCancel, start());
			}

			@Override
			public void onError(int errorCode) throws RemoteException
			{
				Parcel data = start();
				data.writeInt(errorCode);
				call(TRANSACTION_onError, data);
			}
		}
	}
}
