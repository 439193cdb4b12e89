package com.evretec.mtdapos.aidl.card.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of AidlRFCard.checkCard: the search result (0 found, 1 timeout, -1 error), the card type
 * and the card's UUID, ATR and ATQA. Written by hand in the form the aidl tool gives.
 */
public interface AidlCheckRfCardListener extends IInterface {
	void onFindRFCard(int ret, int cardType, byte[] uuid, byte[] atr, byte[] atqA) throws RemoteException;

	abstract class Stub extends Binder implements AidlCheckRfCardListener {
		private static final String DESCRIPTOR = "com.evretec.mtdapos.aidl.card.rfcard.AidlCheckRfCardListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object itself when the binder lives in this process, else a proxy. */
		public static AidlCheckRfCardListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof AidlCheckRfCardListener) {
				return (AidlCheckRfCardListener) iin;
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
			case TRANSACTION_onFindRFCard: {
				data.enforceInterface(DESCRIPTOR);
				int _ret = data.readInt();
				int _cardType = data.readInt();
				byte[] _uuid = data.createByteArray();
				byte[] _atr = data.createByteArray();
				byte[] _atqA = data.createByteArray();
				onFindRFCard(_ret, _cardType, _uuid, _atr, _atqA);
				reply.writeNoException();
				return true;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements AidlCheckRfCardListener {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onFindRFCard(int ret, int cardType, byte[] uuid, byte[] atr, byte[] atqA) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(ret);
					_data.writeInt(cardType);
					_data.writeByteArray(uuid);
					_data.writeByteArray(atr);
					_data.writeByteArray(atqA);
					mRemote.transact(TRANSACTION_onFindRFCard, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_onFindRFCard = IBinder.FIRST_CALL_TRANSACTION + 0;
	}
}
