/*
 * Binder interface for driving a PIN pad: starting and cancelling online PIN entry, showing and
 * clearing text, and setting or reading the allowed PIN lengths. inputOnlinePin hands the service
 * two callback binders, an input listener and a PinServiceListener, which it can call while entry
 * runs. The proxy's first two methods marshal inline, while the later four use the start and call
 * helpers. start opens the request with the interface token, and call sends it and returns the
 * checked reply. Codes 1 to 6 must agree between the proxy's transact calls and the stub's switch.
 */
package com.evretec.aidl.pinservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PinPad extends IInterface
{
	void inputOnlinePin(int keyIndex, Bundle pinbuffer,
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
		/**
		 * Codes 3 to 6 are used by name on both sides, while codes 1 and 2 appear as literals in
		 * the switch and in the proxy.
		 */
		static final int TRANSACTION_getMaxPINLength = 6;

		public Stub()
		{
			attachInterface(this, "com.evretec.aidl.pinservice.PinPad");
		}

		/**
		 * Same lookup as the other Stub classes: null for null, the local object when in-process,
		 * and otherwise a new PinPadProxy.
		 */
		public static PinPad asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.evretec.aidl.pinservice.PinPad");
			if ((iin != null) && ((iin instanceof PinPad))) {
				return (PinPad)iin;
			}
			return new PinPadProxy(obj);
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
					reply.writeString("com.evretec.aidl.pinservice.PinPad");
					return true;
				case 1:
					data.enforceInterface("com.evretec.aidl.pinservice.PinPad");
					int keyIndex = data.readInt();
					Bundle pinbuffer;
					if (0 != data.readInt())
						pinbuffer = Bundle.CREATOR.createFromParcel(data);
					else
						pinbuffer = null;
					// Each listener binder is turned back into an interface by its own
					// Stub.asInterface, so a null binder written by the proxy arrives as a null
					// listener.
					inputOnlinePin(keyIndex, pinbuffer, PinPadInputListener.Stub.asInterface(data.readStrongBinder()), PinServiceListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case TRANSACTION_showText:
					data.enforceInterface("com.evretec.aidl.pinservice.PinPad");
					int line = data.readInt();
					String text = data.readString();
					// clearFirst travels as an int, where any nonzero value means true. It is read
					// last because the proxy writes it after the text.
					int shown = showText(line, text, data.readInt() != 0);
					reply.writeNoException();
					reply.writeInt(shown);
					return true;
				case TRANSACTION_clearText:
					data.enforceInterface("com.evretec.aidl.pinservice.PinPad");
					clearText();
					reply.writeNoException();
					return true;
				case TRANSACTION_setPINLength:
					data.enforceInterface("com.evretec.aidl.pinservice.PinPad");
					// createIntArray returns null if the proxy wrote a null array, and that null
					// is passed on to setPINLength.
					setPINLength(data.createIntArray());
					reply.writeNoException();
					return true;
				case TRANSACTION_getMaxPINLength:
					data.enforceInterface("com.evretec.aidl.pinservice.PinPad");
					int max = getMaxPINLength();
					reply.writeNoException();
					reply.writeInt(max);
					return true;
				// Code 2 leaves the switch and is handled by the cancelPinRequest code below.
				case 2:
			}
			data.enforceInterface("com.evretec.aidl.pinservice.PinPad");
			boolean cancelled = cancelPinRequest();
			reply.writeNoException();
			// The boolean goes back as 1 or 0, and the proxy treats any nonzero value as true.
			reply.writeInt(cancelled ? 1 : 0);
			return true;
		}

		private static class PinPadProxy
				implements PinPad
		{
			private IBinder remote;

			PinPadProxy(IBinder remote)
			{
				this.remote = remote;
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
			 * Write order is key index, Bundle flag, optional Bundle, input listener, service
			 * listener; the stub reads in that same order.
			 */
			public void inputOnlinePin(int keyIndex, Bundle pinbuffer, PinPadInputListener listener, PinServiceListener serviceListener)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.evretec.aidl.pinservice.PinPad");
					_data.writeInt(keyIndex);
					if (pinbuffer != null)
					{
						_data.writeInt(1);
						pinbuffer.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					IBinder listenerBinder = null; if (listener != null) listenerBinder = listener.asBinder(); _data.writeStrongBinder(listenerBinder);
					IBinder serviceListenerBinder = null; if (serviceListener != null) serviceListenerBinder = serviceListener.asBinder(); _data.writeStrongBinder(serviceListenerBinder);
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean cancelPinRequest()
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.evretec.aidl.pinservice.PinPad");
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

			/**
			 * Takes ownership of data and recycles it in every case. On success the caller owns
			 * the returned reply and must recycle it after reading. On a RemoteException or
			 * RuntimeException, the reply is recycled here before the exception is rethrown.
			 */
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

			/**
			 * Every request must begin with the interface token, because the stub's
			 * enforceInterface checks it before reading any argument.
			 */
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
				// call has already consumed the exception header with readException, so the next
				// value in the reply is the int result.
				int r = reply.readInt();
				reply.recycle();
				return r;
			}

			public void clearText() throws RemoteException
			{
				// The reply carries no result, so it is recycled as soon as call returns.
				call(TRANSACTION_clearText, start()).recycle();
			}

			public void setPINLength(int[] lengths) throws RemoteException
			{
				Parcel data = start();
				// writeIntArray writes the length and then each element, and a null array is sent
				// as null.
				data.writeIntArray(lengths);
				call(TRANSACTION_setPINLength, data).recycle();
			}

			public int getMaxPINLength() throws RemoteException
			{
				// The reply holds only the int written by the stub, which is read and then
				// recycled.
				Parcel reply = call(TRANSACTION_getMaxPINLength, start());
				int r = reply.readInt();
				reply.recycle();
				return r;
			}
		}
	}
}
