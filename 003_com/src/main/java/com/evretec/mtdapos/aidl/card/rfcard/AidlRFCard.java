package com.evretec.mtdapos.aidl.card.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the RF card service (checkCard with a listener, power, APDU exchange), the
 * contactless reader that the ID-card reader library reads through. Written by hand in the form the
 * aidl tool gives; arrays are in-parameters.
 */
public interface AidlRFCard extends IInterface {
	void checkCard(int cycle, AidlCheckRfCardListener listener) throws RemoteException;
	void stopCheckCard() throws RemoteException;
	boolean powerOn(int slot) throws RemoteException;
	boolean powerOff(int slot) throws RemoteException;
	boolean isExist(int slot) throws RemoteException;
	byte[] apduComm(int slot, byte[] data) throws RemoteException;
	byte[] reset(int slot) throws RemoteException;
	int halt() throws RemoteException;
	boolean getNfcTechInfo(int[] ati) throws RemoteException;
	boolean writeData(byte[] data) throws RemoteException;
	byte[] readData() throws RemoteException;
	void notifyServiceCheckCard() throws RemoteException;
	byte[] getNfcVersionInfo() throws RemoteException;

	abstract class Stub extends Binder implements AidlRFCard {
		private static final String DESCRIPTOR = "com.evretec.mtdapos.aidl.card.rfcard.AidlRFCard";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object itself when the binder lives in this process, else a proxy. */
		public static AidlRFCard asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof AidlRFCard) {
				return (AidlRFCard) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_checkCard: {
				data.enforceInterface(DESCRIPTOR);
				int _cycle = data.readInt();
				AidlCheckRfCardListener _listener = AidlCheckRfCardListener.Stub.asInterface(data.readStrongBinder());
				checkCard(_cycle, _listener);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopCheckCard: {
				data.enforceInterface(DESCRIPTOR);
				stopCheckCard();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_powerOn: {
				data.enforceInterface(DESCRIPTOR);
				int _slot = data.readInt();
				boolean _result = powerOn(_slot);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_powerOff: {
				data.enforceInterface(DESCRIPTOR);
				int _slot = data.readInt();
				boolean _result = powerOff(_slot);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isExist: {
				data.enforceInterface(DESCRIPTOR);
				int _slot = data.readInt();
				boolean _result = isExist(_slot);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_apduComm: {
				data.enforceInterface(DESCRIPTOR);
				int _slot = data.readInt();
				byte[] _data = data.createByteArray();
				byte[] _result = apduComm(_slot, _data);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_reset: {
				data.enforceInterface(DESCRIPTOR);
				int _slot = data.readInt();
				byte[] _result = reset(_slot);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_halt: {
				data.enforceInterface(DESCRIPTOR);
				int _result = halt();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getNfcTechInfo: {
				data.enforceInterface(DESCRIPTOR);
				int[] _ati = data.createIntArray();
				boolean _result = getNfcTechInfo(_ati);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_writeData: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _data = data.createByteArray();
				boolean _result = writeData(_data);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_readData: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = readData();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_notifyServiceCheckCard: {
				data.enforceInterface(DESCRIPTOR);
				notifyServiceCheckCard();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getNfcVersionInfo: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = getNfcVersionInfo();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements AidlRFCard {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void checkCard(int cycle, AidlCheckRfCardListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(cycle);
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					mRemote.transact(TRANSACTION_checkCard, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stopCheckCard() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stopCheckCard, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean powerOn(int slot) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(slot);
					mRemote.transact(TRANSACTION_powerOn, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean powerOff(int slot) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(slot);
					mRemote.transact(TRANSACTION_powerOff, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isExist(int slot) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(slot);
					mRemote.transact(TRANSACTION_isExist, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] apduComm(int slot, byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(slot);
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_apduComm, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] reset(int slot) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(slot);
					mRemote.transact(TRANSACTION_reset, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int halt() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_halt, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getNfcTechInfo(int[] ati) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeIntArray(ati);
					mRemote.transact(TRANSACTION_getNfcTechInfo, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean writeData(byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_writeData, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] readData() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_readData, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void notifyServiceCheckCard() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_notifyServiceCheckCard, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getNfcVersionInfo() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getNfcVersionInfo, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_checkCard = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_stopCheckCard = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_powerOn = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_powerOff = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_isExist = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_apduComm = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_halt = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getNfcTechInfo = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_writeData = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_readData = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_notifyServiceCheckCard = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getNfcVersionInfo = IBinder.FIRST_CALL_TRANSACTION + 12;
	}
}
