package com.evretec.aidl.pinservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to the device service; callers obtain a PinPad through it after a login call.
 */
public interface DeviceServiceEngine extends IInterface
{
	int login(Bundle paramBundle, String paramString) throws RemoteException;

	PinPad getPinPad() throws RemoteException;

	/**
	 * Server-side base: subclasses implement login and getPinPad, and this class unpacks incoming
	 * transactions into those calls.
	 */
	public static abstract class Stub extends Binder implements DeviceServiceEngine
	{
		private static final String DESCRIPTOR = "com.evretec.aidl.pinservice.DeviceServiceEngine";
		/**
		 * Transaction codes are the wire contract with the proxy below; both sides must agree on
		 * them and on argument order.
		 */
		static final int TRANSACTION_login = 1;
		static final int TRANSACTION_getPinPad = 2;

		public Stub()
		{
			attachInterface(this, "com.evretec.aidl.pinservice.DeviceServiceEngine");
		}

		/**
		 * Returns the local object itself when the binder lives in this process, otherwise wraps
		 * it in a proxy that marshals each call; a null binder gives null.
		 */
		public static DeviceServiceEngine asInterface(IBinder paramIBinder)
		{
			if (paramIBinder == null) {
				return null;
			}
			IInterface localIInterface = paramIBinder.queryLocalInterface("com.evretec.aidl.pinservice.DeviceServiceEngine");
			if ((localIInterface != null) && ((localIInterface instanceof DeviceServiceEngine))) {
				return (DeviceServiceEngine)localIInterface;
			}
			return new DeviceServiceEngineProxy(paramIBinder);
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
				// Code 1598968902 is Binder's interface-descriptor query; the reply carries only
				// the descriptor string.
				case 1598968902:
					paramParcel2.writeString("com.evretec.aidl.pinservice.DeviceServiceEngine");
					return true;
				case 1:
					// Rejects a parcel whose interface token does not match this descriptor before
					// any argument is read.
					paramParcel1.enforceInterface("com.evretec.aidl.pinservice.DeviceServiceEngine");
					Bundle localBundle;
					// A leading int of 0 marks a null Bundle, any other value means a Bundle
					// follows; this must mirror the proxy's writeInt(1)/writeInt(0).
					if (0 != paramParcel1.readInt())
						localBundle = Bundle.CREATOR.createFromParcel(paramParcel1);
					else
						localBundle = null;
					int i2 = login(localBundle, paramParcel1.readString());
					paramParcel2.writeNoException();
					paramParcel2.writeInt(i2);
					return true;
				// Case 2 falls out of the switch and is handled after it, so any new case must be
				// added above this label.
				case 2:
			}
			paramParcel1.enforceInterface("com.evretec.aidl.pinservice.DeviceServiceEngine");
			PinPad localPinPad = getPinPad();
			paramParcel2.writeNoException();
			IBinder localIBinder = null;
			// A null PinPad is sent as a null binder, which the proxy's asInterface turns back
			// into null.
			if (localPinPad != null)
				localIBinder = localPinPad.asBinder();
			paramParcel2.writeStrongBinder(localIBinder);
			return true;
		}

		private static class DeviceServiceEngineProxy
				implements DeviceServiceEngine
		{
			private IBinder remote;

			DeviceServiceEngineProxy(IBinder paramIBinder)
			{
				this.remote = paramIBinder;
			}

			public IBinder asBinder()
			{
				return this.remote;
			}

			public String getInterfaceDescriptor()
			{
				return "com.evretec.aidl.pinservice.DeviceServiceEngine";
			}

			/**
			 * Writes the token, the Bundle presence flag, the Bundle and then the string, in the
			 * same order the stub reads them.
			 */
			public int login(Bundle paramBundle, String paramString) throws RemoteException
			{
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try
				{
					localParcel1.writeInterfaceToken("com.evretec.aidl.pinservice.DeviceServiceEngine");
					if (paramBundle != null)
					{
						localParcel1.writeInt(1);
						paramBundle.writeToParcel(localParcel1, 0);
					}
					else {
						localParcel1.writeInt(0);
					}
					localParcel1.writeString(paramString);
					this.remote.transact(1, localParcel1, localParcel2, 0);
					// Rethrows any exception the remote side wrote before the result int is read.
					localParcel2.readException();
					int i = localParcel2.readInt();
					return i;
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			public PinPad getPinPad() throws RemoteException
			{
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try
				{
					localParcel1.writeInterfaceToken("com.evretec.aidl.pinservice.DeviceServiceEngine");
					this.remote.transact(2, localParcel1, localParcel2, 0);
					localParcel2.readException();
					PinPad localPinPad = PinPad.Stub.asInterface(localParcel2.readStrongBinder());
					return localPinPad;
				}
				finally
				{
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}
		}
	}
}
