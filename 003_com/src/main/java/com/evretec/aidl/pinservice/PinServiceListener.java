/*
 * Binder interface passed as the service listener to PinPad.inputOnlinePin, through which the
 * other side can release or take over the touch screen, read its state and ask for an encrypted
 * PIN. Its Stub and proxy follow the same pattern as the other interfaces in this package.
 * Booleans travel as ints, with 1 or 0 written and any nonzero value read as true. Arrays travel
 * with a length prefix, so null arrays survive the trip as null.
 */
package com.evretec.aidl.pinservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PinServiceListener extends IInterface
{
	boolean releaseTouchScreen() throws RemoteException;

	boolean takeoverTouchScreen(byte[] buf, int deviation, byte pengingMode) throws RemoteException;

	byte[] getTouchScreenState() throws RemoteException;

	String encryptPIN(int index, int length, int mode, byte[] context, String cardNumber) throws RemoteException;

	public static abstract class Stub extends Binder implements PinServiceListener
	{
		private static final String DESCRIPTOR = "com.evretec.aidl.pinservice.PinServiceListener";
		static final int TRANSACTION_releaseTouchScreen = 1;
		static final int TRANSACTION_takeoverTouchScreen = 2;
		static final int TRANSACTION_getTouchScreenState = 3;
		static final int TRANSACTION_encryptPIN = 4;

		public Stub()
		{
			attachInterface(this, "com.evretec.aidl.pinservice.PinServiceListener");
		}

		public static PinServiceListener asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.evretec.aidl.pinservice.PinServiceListener");
			if ((iin != null) && ((iin instanceof PinServiceListener))) {
				return (PinServiceListener)iin;
			}
			return new PinServiceListenerProxy(obj);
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
					reply.writeString("com.evretec.aidl.pinservice.PinServiceListener");
					return true;
				case 1:
					data.enforceInterface("com.evretec.aidl.pinservice.PinServiceListener");
					boolean released = releaseTouchScreen();
					reply.writeNoException();
					reply.writeInt(released ? 1 : 0);
					return true;
				case 2:
					data.enforceInterface("com.evretec.aidl.pinservice.PinServiceListener");
					// Java evaluates arguments left to right, so the array, the int and the byte
					// are read in the order the proxy writes them. Reordering parameters on one
					// side only would misread the parcel.
					boolean takenOver = takeoverTouchScreen(data.createByteArray(), data.readInt(), data.readByte());
					reply.writeNoException();
					reply.writeInt(takenOver ? 1 : 0);
					return true;
				case 3:
					data.enforceInterface("com.evretec.aidl.pinservice.PinServiceListener");
					// A null state array is written as null and read back as null by the proxy's
					// createByteArray.
					byte[] state = getTouchScreenState();
					reply.writeNoException();
					reply.writeByteArray(state);
					return true;
				// Code 4 falls out of the switch to the encryptPIN handling below.
				case 4:
			}
			data.enforceInterface("com.evretec.aidl.pinservice.PinServiceListener");
			// Left-to-right evaluation reads the three ints as index, length and mode, matching
			// the proxy, and then reads the byte array and the card number string.
			String pinBlock = encryptPIN(data.readInt(), data.readInt(), data.readInt(), data.createByteArray(), data.readString());
			reply.writeNoException();
			// The result goes back as a string, and a null return from encryptPIN arrives at the
			// proxy as null.
			reply.writeString(pinBlock);
			return true;
		}

		private static class PinServiceListenerProxy
				implements PinServiceListener
		{
			private IBinder remote;

			PinServiceListenerProxy(IBinder remote)
			{
				this.remote = remote;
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
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.evretec.aidl.pinservice.PinServiceListener");
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
					// The stub writes 1 or 0, and any nonzero int counts as true here.
					boolean _result = 0 != _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean takeoverTouchScreen(byte[] buf, int deviation, byte pengingMode)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.evretec.aidl.pinservice.PinServiceListener");
					_data.writeByteArray(buf);
					_data.writeInt(deviation);
					// pengingMode is sent as a single byte after the int, matching the stub's
					// readByte.
					_data.writeByte(pengingMode);
					this.remote.transact(2, _data, _reply, 0);
					_reply.readException();
					boolean _result = 0 != _reply.readInt();
					return _result;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			public byte[] getTouchScreenState()
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.evretec.aidl.pinservice.PinServiceListener");
					this.remote.transact(3, _data, _reply, 0);
					_reply.readException();
					// createByteArray gives a new array of the length the stub wrote, or null when
					// the stub wrote a null array.
					byte[] _result = _reply.createByteArray();
					return _result;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			public String encryptPIN(int index, int length, int mode, byte[] context, String cardNumber)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.evretec.aidl.pinservice.PinServiceListener");
					_data.writeInt(index);
					_data.writeInt(length);
					_data.writeInt(mode);
					_data.writeByteArray(context);
					// cardNumber goes last, matching the stub, and a null string is carried
					// through as null.
					_data.writeString(cardNumber);
					this.remote.transact(4, _data, _reply, 0);
					_reply.readException();
					String _result = _reply.readString();
					return _result;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
