package com.evretec.aidl.pinservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface for PIN pad input, with a result call and a per-key call.
 */
public interface OnPinPadInputListener extends IInterface
{
	void onInputResult(int paramInt, byte[] paramArrayOfByte)
			throws RemoteException;

	void onSendKey(byte paramByte) throws RemoteException;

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

		public static OnPinPadInputListener asInterface(IBinder paramIBinder)
		{
			if (paramIBinder == null) {
				return null;
			}
			IInterface localIInterface = paramIBinder.queryLocalInterface("com.evretec.aidl.pinservice.OnPinPadInputListener");
			if ((localIInterface != null) && ((localIInterface instanceof OnPinPadInputListener))) {
				return (OnPinPadInputListener)localIInterface;
			}
			return new OnPinPadInputListenerProxy(paramIBinder);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
				throws RemoteException
		{
			switch (paramInt1)
			{
				default:
					return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
				case 1598968902:
					paramParcel2.writeString("com.evretec.aidl.pinservice.OnPinPadInputListener");
					return true;
				case 1:
					paramParcel1.enforceInterface("com.evretec.aidl.pinservice.OnPinPadInputListener");
					// The byte array may arrive as null if the sender wrote a null array.
					onInputResult(paramParcel1.readInt(), paramParcel1.createByteArray());
					paramParcel2.writeNoException();
					return true;
				// Case 2 falls through to the code after the switch, which handles onSendKey.
				case 2:
			}
			paramParcel1.enforceInterface("com.evretec.aidl.pinservice.OnPinPadInputListener");
			onSendKey(paramParcel1.readByte());
			paramParcel2.writeNoException();
			return true;
		}

		private static class OnPinPadInputListenerProxy
				implements OnPinPadInputListener
		{
			private IBinder remote;

			OnPinPadInputListenerProxy(IBinder paramIBinder)
			{
				this.remote = paramIBinder;
			}

			public IBinder asBinder()
			{
				return this.remote;
			}

			public String getInterfaceDescriptor()
			{
				return "com.evretec.aidl.pinservice.OnPinPadInputListener";
			}

			/**
			 * Waits for the reply and rethrows remote exceptions, since transact is called with
			 * flags 0 rather than one-way.
			 */
			public void onInputResult(int paramInt, byte[] paramArrayOfByte)
					throws RemoteException
			{
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try
				{
					localParcel1.writeInterfaceToken("com.evretec.aidl.pinservice.OnPinPadInputListener");
					localParcel1.writeInt(paramInt);
					localParcel1.writeByteArray(paramArrayOfByte);
					this.remote.transact(1, localParcel1, localParcel2, 0);
					localParcel2.readException();
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			public void onSendKey(byte paramByte)
					throws RemoteException
			{
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try
				{
					localParcel1.writeInterfaceToken("com.evretec.aidl.pinservice.OnPinPadInputListener");
					localParcel1.writeByte(paramByte);
					this.remote.transact(2, localParcel1, localParcel2, 0);
					localParcel2.readException();
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}
		}
	}
}
