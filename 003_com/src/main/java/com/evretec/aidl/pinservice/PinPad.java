package com.evretec.aidl.pinservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for starting and cancelling an online PIN entry.
 */
public interface PinPad extends IInterface
{
	/**
	 * pinbuffer may be null; both listeners may be null and travel as null binders.
	 */
	void inputOnlinePin(int pinLen, Bundle pinbuffer,
			PinPadInputListener listener,
			PinServiceListener serviceListener) throws RemoteException;

	boolean cancelPinRequest() throws RemoteException;

	/** Shows text on line nline (1 to 3) of the PIN pad screen; returns the service's result. */
	int showText(int nline, String text, boolean clearFirst) throws RemoteException;

	void clearText() throws RemoteException;

	/** Sets the PIN lengths that the pad accepts. */
	void setPINLength(int[] lengths) throws RemoteException;

	int getMaxPINLength() throws RemoteException;

	public static abstract class Stub extends Binder implements PinPad
	{
		private static final String DESCRIPTOR = "com.evretec.aidl.pinservice.PinPad";
		static final int TRANSACTION_inputOnlinePin = 1;
		static final int TRANSACTION_cancelPinRequest = 2;
		static final int TRANSACTION_showText = 3;
		static final int TRANSACTION_clearText = 4;
		static final int TRANSACTION_setPINLength = 5;
		static final int TRANSACTION_getMaxPINLength = 6;

		public Stub()
		{
			attachInterface(this, "com.evretec.aidl.pinservice.PinPad");
		}

		public static PinPad asInterface(IBinder paramIBinder)
		{
			if (paramIBinder == null) {
				return null;
			}
			IInterface localIInterface = paramIBinder.queryLocalInterface("com.evretec.aidl.pinservice.PinPad");
			if ((localIInterface != null) && ((localIInterface instanceof PinPad))) {
				return (PinPad)localIInterface;
			}
			return new PinPadProxy(paramIBinder);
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
					paramParcel2.writeString("com.evretec.aidl.pinservice.PinPad");
					return true;
				case 1:
					paramParcel1.enforceInterface("com.evretec.aidl.pinservice.PinPad");
					int i = paramParcel1.readInt();
					Bundle localBundle;
					// Zero means no Bundle was sent, matching the flag the proxy writes before the
					// Bundle.
					if (0 != paramParcel1.readInt())
						localBundle = Bundle.CREATOR.createFromParcel(paramParcel1);
					else
						localBundle = null;
					// Reads the input listener binder before the service listener binder; swapping
					// the writes in the proxy would bind each to the wrong interface.
					inputOnlinePin(i, localBundle, PinPadInputListener.Stub.asInterface(paramParcel1.readStrongBinder()), PinServiceListener.Stub.asInterface(paramParcel1.readStrongBinder()));
					paramParcel2.writeNoException();
					return true;
				case TRANSACTION_showText:
					paramParcel1.enforceInterface("com.evretec.aidl.pinservice.PinPad");
					int line = paramParcel1.readInt();
					String text = paramParcel1.readString();
					int shown = showText(line, text, paramParcel1.readInt() != 0);
					paramParcel2.writeNoException();
					paramParcel2.writeInt(shown);
					return true;
				case TRANSACTION_clearText:
					paramParcel1.enforceInterface("com.evretec.aidl.pinservice.PinPad");
					clearText();
					paramParcel2.writeNoException();
					return true;
				case TRANSACTION_setPINLength:
					paramParcel1.enforceInterface("com.evretec.aidl.pinservice.PinPad");
					setPINLength(paramParcel1.createIntArray());
					paramParcel2.writeNoException();
					return true;
				case TRANSACTION_getMaxPINLength:
					paramParcel1.enforceInterface("com.evretec.aidl.pinservice.PinPad");
					int max = getMaxPINLength();
					paramParcel2.writeNoException();
					paramParcel2.writeInt(max);
					return true;
				// Case 2 drops to the code after the switch, which runs cancelPinRequest.
				case 2:
			}
			paramParcel1.enforceInterface("com.evretec.aidl.pinservice.PinPad");
			boolean j = cancelPinRequest();
			paramParcel2.writeNoException();
			// The boolean crosses the wire as an int, 1 for true and 0 for false.
			paramParcel2.writeInt(j ? 1 : 0);
			return true;
		}

		private static class PinPadProxy
				implements PinPad
		{
			private IBinder remote;

			PinPadProxy(IBinder paramIBinder)
			{
				this.remote = paramIBinder;
			}

			public IBinder asBinder()
			{
				return this.remote;
			}

			public String getInterfaceDescriptor()
			{
				return "com.evretec.aidl.pinservice.PinPad";
			}

			/**
			 * Write order is length, Bundle flag, optional Bundle, input listener, service
			 * listener; the stub reads in that same order.
			 */
			public void inputOnlinePin(int paramInt, Bundle paramBundle, PinPadInputListener paramPinParadInputListener, PinServiceListener paramPinServiceListener)
					throws RemoteException
			{
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try
				{
					localParcel1.writeInterfaceToken("com.evretec.aidl.pinservice.PinPad");
					localParcel1.writeInt(paramInt);
					if (paramBundle != null)
					{
						localParcel1.writeInt(1);
						paramBundle.writeToParcel(localParcel1, 0);
					}
					else
					{
						localParcel1.writeInt(0);
					}
					IBinder localIBinder1 = null; if (paramPinParadInputListener != null) localIBinder1 = paramPinParadInputListener.asBinder(); localParcel1.writeStrongBinder(localIBinder1);
					IBinder localIBinder2 = null; if (paramPinServiceListener != null) localIBinder2 = paramPinServiceListener.asBinder(); localParcel1.writeStrongBinder(localIBinder2);
					this.remote.transact(1, localParcel1, localParcel2, 0);
					localParcel2.readException();
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			public boolean cancelPinRequest()
					throws RemoteException
			{
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try
				{
					localParcel1.writeInterfaceToken("com.evretec.aidl.pinservice.PinPad");
					this.remote.transact(2, localParcel1, localParcel2, 0);
					localParcel2.readException();
					// Any non-zero reply int counts as true.
					boolean bool = 0 != localParcel2.readInt();
					return bool;
				}
				finally
				{
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			private Parcel call(int code, Parcel data) throws RemoteException
			{
				Parcel reply = Parcel.obtain();
				try {
					this.remote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			private Parcel start()
			{
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken("com.evretec.aidl.pinservice.PinPad");
				return data;
			}

			public int showText(int nline, String text, boolean clearFirst) throws RemoteException
			{
				Parcel data = start();
				data.writeInt(nline);
				data.writeString(text);
				data.writeInt(clearFirst ? 1 : 0);
				Parcel reply = call(TRANSACTION_showText, data);
				int r = reply.readInt();
				reply.recycle();
				return r;
			}

			public void clearText() throws RemoteException
			{
				call(TRANSACTION_clearText, start()).recycle();
			}

			public void setPINLength(int[] lengths) throws RemoteException
			{
				Parcel data = start();
				data.writeIntArray(lengths);
				call(TRANSACTION_setPINLength, data).recycle();
			}

			public int getMaxPINLength() throws RemoteException
			{
				Parcel reply = call(TRANSACTION_getMaxPINLength, start());
				int r = reply.readInt();
				reply.recycle();
				return r;
			}
		}
	}
}
