/*
 * Defines a two-method Binder interface and the code that carries its calls between processes. A
 * caller gets an instance from Stub.asInterface, which returns the local object when the binder is
 * in the same process and otherwise wraps it in a proxy. The proxy writes the arguments into a
 * Parcel and calls transact, and the service's Stub subclass reads them back in onTransact in the
 * same order. getPinPad answers with a second binder, so a caller reaches the PinPad interface
 * only through this engine.
 */
package com.evretec.aidl.pinservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceServiceEngine extends IInterface
{
	int login(Bundle args, String msg) throws RemoteException;

	PinPad getPinPad() throws RemoteException;

	public static abstract class Stub extends Binder implements DeviceServiceEngine
	{
		private static final String DESCRIPTOR = "com.evretec.aidl.pinservice.DeviceServiceEngine";
		/**
		 * The proxy and onTransact use the literal codes 1 and 2 rather than these constants, so
		 * both sides have to be kept in step by hand.
		 */
		static final int TRANSACTION_login = 1;
		static final int TRANSACTION_getPinPad = 2;

		public Stub()
		{
			attachInterface(this, "com.evretec.aidl.pinservice.DeviceServiceEngine");
		}

		/**
		 * A null binder gives null, and a same-process binder gives the Stub object itself, so its
		 * calls skip marshalling; a remote binder is wrapped in a new proxy on each call.
		 */
		public static DeviceServiceEngine asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.evretec.aidl.pinservice.DeviceServiceEngine");
			if ((iin != null) && ((iin instanceof DeviceServiceEngine))) {
				return (DeviceServiceEngine)iin;
			}
			return new DeviceServiceEngineProxy(obj);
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
				// IBinder.INTERFACE_TRANSACTION: answers a descriptor query with the interface
				// name without calling into the service.
				case 1598968902:
					reply.writeString("com.evretec.aidl.pinservice.DeviceServiceEngine");
					return true;
				case 1:
					data.enforceInterface("com.evretec.aidl.pinservice.DeviceServiceEngine");
					Bundle args;
					// A leading int says whether a Bundle follows: 0 means null, and any other
					// value means the Bundle is read from the parcel. The proxy writes 1 or 0 to
					// match.
					if (0 != data.readInt())
						args = Bundle.CREATOR.createFromParcel(data);
					else
						args = null;
					// msg is read after the Bundle because the proxy writes it last.
					int ret = login(args, data.readString());
					reply.writeNoException();
					reply.writeInt(ret);
					return true;
				// Code 2 leaves the switch here and is handled by the getPinPad code below,
				// because every other code returns inside the switch.
				case 2:
			}
			data.enforceInterface("com.evretec.aidl.pinservice.DeviceServiceEngine");
			PinPad pinPad = getPinPad();
			reply.writeNoException();
			// A null PinPad is sent as a null binder, which PinPad.Stub.asInterface on the
			// caller's side turns back into null.
			IBinder binder = null;
			if (pinPad != null)
				binder = pinPad.asBinder();
			reply.writeStrongBinder(binder);
			return true;
		}

		private static class DeviceServiceEngineProxy
				implements DeviceServiceEngine
		{
			private IBinder remote;

			DeviceServiceEngineProxy(IBinder remote)
			{
				this.remote = remote;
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
			 * The finally block recycles both parcels even when transact throws or readException
			 * rethrows an exception that the service wrote in place of writeNoException.
			 */
			public int login(Bundle args, String msg) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.evretec.aidl.pinservice.DeviceServiceEngine");
					if (args != null)
					{
						_data.writeInt(1);
						args.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					_data.writeString(msg);
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public PinPad getPinPad() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.evretec.aidl.pinservice.DeviceServiceEngine");
					this.remote.transact(2, _data, _reply, 0);
					_reply.readException();
					// The returned binder is wrapped by PinPad.Stub.asInterface, which gives a
					// proxy for a remote pad or null for a null binder.
					PinPad _result = PinPad.Stub.asInterface(_reply.readStrongBinder());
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
