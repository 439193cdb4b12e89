/*
 * Implements AidlRFCard inside the process by calling NfcDriver directly, so callers in the same
 * process can use it as that interface. Driver SDKExceptions are not thrown on; they become false
 * or an empty array.
 */
package com.evretec.smartposapi.idcard;

import android.os.IBinder;
import android.os.RemoteException;

import com.evretec.mtdapos.aidl.card.rfcard.AidlCheckRfCardListener;
import com.evretec.mtdapos.aidl.card.rfcard.AidlRFCard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.rf.NfcCommInfo;
import com.evretec.smartposapi.card.rf.NfcDriver;
import com.evretec.smartposapi.card.rf.NfcSearchCallback;

public class IdCardHanlder implements AidlRFCard {

	@Override
	public void checkCard(int timeout, final AidlCheckRfCardListener listener)
			throws RemoteException {
		// Each search result from the driver goes to the listener with its arguments in the same
		// order; a RemoteException from the listener is only printed.
		NfcDriver.getInstance().checkCard(timeout, new NfcSearchCallback() {

			@Override
			public void onSearchResult(int state, int type, byte[] atr,
					byte[] uid, byte[] cardnocw) {
				try {
					listener.onCheckResult(state, type, atr, uid, cardnocw);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void stopCheckCard() throws RemoteException {
		NfcDriver.getInstance().stopSearch(1);

	}

	@Override
	public boolean powerOn(int type) throws RemoteException {
		try {
			return NfcDriver.getInstance().nfcPowerOn((byte) type);
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean powerOff(int type) throws RemoteException {
		try {
			return NfcDriver.getInstance().nfcPowerOff((byte) type);
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public byte[] reset(int type) throws RemoteException {
		// Always returns an empty array without touching the card.
		return new byte[0];
	}

	@Override
	public boolean isExist(int type) throws RemoteException {
		try {
			return NfcDriver.getInstance().nfcCardexist((byte) type);
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public byte[] apduComm(int type, byte[] apdu) throws RemoteException {
		try {
			NfcCommInfo info = NfcDriver.getInstance().nfcComm((byte) type,
					apdu);
			// Only code 0 yields the response data. A non-zero code and a driver exception both
			// give an empty array, so callers cannot tell them apart from an empty reply.
			if(info.getCode() == 0) {
				return info.getData();
			}
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

	@Override
	public int halt() throws RemoteException {
		return 0;
	}

	@Override
	public IBinder asBinder() {
		// Returns null, so this object cannot be handed across processes as a binder.
		return null;
	}

}
