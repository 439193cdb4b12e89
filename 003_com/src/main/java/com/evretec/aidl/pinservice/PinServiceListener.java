package com.evretec.aidl.pinservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks the PIN service makes into the client to control the touch screen and to encrypt the
 * entered PIN.
 */
public interface PinServiceListener extends IInterface
{
	boolean releaseTouchScreen() throws RemoteException;

	boolean takeoverTouchScreen(byte[] paramArrayOfByte, int paramInt, byte paramByte) throws RemoteException;

	byte[] getTouchScreenState() throws RemoteException;

	String encryptPIN(int paramInt1, int paramInt2, int paramInt3, byte[] paramArrayOfByte, String paramString) throws RemoteException;

	public static abstract class Stub extends Binder implements PinServiceListener
	{
		private static final String DESCRIPTOR = "com.evretec.aidl.pinservice.PinServiceListener";
		/**
		 * Codes 1 to 4 follow the method order; renumbering breaks existing peers on the other
		 * side of the binder.
		 */
		static final int TRANSACTION_releaseTouchScreen = 1;
		static final int TRANSACTION_takeoverTouchScreen = 2;
		static final int TRANSACTION_getTouchScreenState = 3;
		static final int TRANSACTION_encryptPIN = 4;

		public Stub()
		{
			attachInterface(this, "com.evretec.aidl.pinservice.PinServiceListener");
		}

		public static PinServiceListener asInterface(IBinder paramIBinder)
		{
			if (paramIBinder == null) {
				return null;
			}
			IInterface localIInterface = paramIBinder.queryLocalInterface("com.evretec.aidl.pinservice.PinServiceListener");
			if ((localIInterface != null) && ((localIInterface instanceof PinServiceListener))) {
				return (PinServiceListener)localIInterface;
			}
			return new PinServiceListenerProxy(paramIBinder);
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
					paramParcel2.writeString("com.evretec.aidl.pinservice.PinServiceListener");
					return true;
				case 1:
					paramParcel1.enforceInterface("com.evretec.aidl.pinservice.PinServiceListener");
					boolean bool4 = releaseTouchScreen();
					paramParcel2.writeNoException();
					paramParcel2.writeInt(bool4 ? 1 : 0);
					return true;
				case 2:
					paramParcel1.enforceInterface("com.evretec.aidl.pinservice.PinServiceListener");
					// Arguments are read as array, int, byte, matching the proxy's write order;
					// Java evaluates them left to right, so that order holds.
					boolean bool3 = takeoverTouchScreen(paramParcel1.createByteArray(), paramParcel1.readInt(), paramParcel1.readByte());
					paramParcel2.writeNoException();
					paramParcel2.writeInt(bool3 ? 1 : 0);
					return true;
				case 3:
					paramParcel1.enforceInterface("com.evretec.aidl.pinservice.PinServiceListener");
					byte[] arrayOfByte = getTouchScreenState();
					paramParcel2.writeNoException();
					paramParcel2.writeByteArray(arrayOfByte);
					return true;
				// Case 4 falls out of the switch, and the encryptPIN handling below it runs.
				case 4:
			}
			paramParcel1.enforceInterface("com.evretec.aidl.pinservice.PinServiceListener");
			// Three ints, then the byte array, then the string are read in the exact order the
			// proxy writes them.
			String str = encryptPIN(paramParcel1.readInt(), paramParcel1.readInt(), paramParcel1.readInt(), paramParcel1.createByteArray(), paramParcel1.readString());
			paramParcel2.writeNoException();
			// A null result is written as a null string and read back as null by the proxy.
			paramParcel2.writeString(str);
			return true;
		}

		private static class PinServiceListenerProxy
				implements PinServiceListener
		{
			private IBinder remote;

			PinServiceListenerProxy(IBinder paramIBinder)
			{
				this.remote = paramIBinder;
			}

			public IBinder asBinder()
			{
				return this.remote;
			}

			public String getInterfaceDescriptor()
			{
				return "com.evretec.aidl.pinservice.PinServiceListener";
			}

			public boolean releaseTouchScreen()
					throws RemoteException
			{
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try
				{
					localParcel1.writeInterfaceToken("com.evretec.aidl.pinservice.PinServiceListener");
					this.remote.transact(1, localParcel1, localParcel2, 0);
					localParcel2.readException();
					// Non-zero means true, mirroring the stub's 1 or 0.
					boolean bool = 0 != localParcel2.readInt();
					return bool;
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			public boolean takeoverTouchScreen(byte[] paramArrayOfByte, int paramInt, byte paramByte)
					throws RemoteException
			{
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try
				{
					localParcel1.writeInterfaceToken("com.evretec.aidl.pinservice.PinServiceListener");
					localParcel1.writeByteArray(paramArrayOfByte);
					localParcel1.writeInt(paramInt);
					localParcel1.writeByte(paramByte);
					this.remote.transact(2, localParcel1, localParcel2, 0);
					localParcel2.readException();
					boolean bool = 0 != localParcel2.readInt();
					return bool;
				}
				finally
				{
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			public byte[] getTouchScreenState()
					throws RemoteException
			{
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try
				{
					localParcel1.writeInterfaceToken("com.evretec.aidl.pinservice.PinServiceListener");
					this.remote.transact(3, localParcel1, localParcel2, 0);
					localParcel2.readException();
					// The array may come back null if the implementation returned null.
					byte[] arrayOfByte = localParcel2.createByteArray();
					return arrayOfByte;
				}
				finally
				{
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			/**
			 * Parameters go out in declaration order: three ints, the byte array, then the string.
			 */
			public String encryptPIN(int paramInt1, int paramInt2, int paramInt3, byte[] paramArrayOfByte, String paramString)
					throws RemoteException
			{
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try
				{
					localParcel1.writeInterfaceToken("com.evretec.aidl.pinservice.PinServiceListener");
					localParcel1.writeInt(paramInt1);
					localParcel1.writeInt(paramInt2);
					localParcel1.writeInt(paramInt3);
					localParcel1.writeByteArray(paramArrayOfByte);
					localParcel1.writeString(paramString);
					this.remote.transact(4, localParcel1, localParcel2, 0);
					localParcel2.readException();
					String str = localParcel2.readString();
					return str;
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
