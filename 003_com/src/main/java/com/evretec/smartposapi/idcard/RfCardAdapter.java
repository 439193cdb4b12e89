/*
 * Implements AidlRFCard in-process on top of the NfcDriver singleton, so IdCardManager can use the
 * same interface without a bound service. checkCard adapts the driver's search callback to
 * AidlCheckRfCardListener. powerOff, isExist and apduComm pass the slot to the driver as a byte.
 * The remaining methods, including the deprecated ones, return fixed values without touching
 * hardware, and asBinder gives no binder.
 */
package com.evretec.smartposapi.idcard;

import android.os.IBinder;
import android.os.RemoteException;

import com.evretec.exception.SDKException;
import com.evretec.mtdapos.aidl.card.rfcard.AidlCheckRfCardListener;
import com.evretec.mtdapos.aidl.card.rfcard.AidlRFCard;
import com.evretec.smartposapi.card.rf.NfcCommInfo;
import com.evretec.smartposapi.card.rf.NfcDriver;
import com.evretec.smartposapi.card.rf.NfcSearchCallback;

public class RfCardAdapter implements AidlRFCard {
    @Override
    public void checkCard(int cycle, final AidlCheckRfCardListener listener) throws RemoteException {
        NfcDriver.getInstance().checkCard(cycle, new NfcSearchCallback() {
            @Override
            public void onSearchResult(int result, int cardType, byte[] uuid, byte[] atr, byte[] atqA) {
                try {
                    // The driver's type 17 is reported as 36, the one type IdCardManager reads;
                    // every other type passes through unchanged.
                    if (cardType == 17) {
                        cardType = 36;
                    }
                    // A RemoteException thrown by the listener is only printed, so the search
                    // result is dropped without a retry.
                    listener.onFindRFCard(result, cardType, uuid, atr, atqA);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void stopCheckCard() throws RemoteException {
        // Stops the driver search with a fixed argument of 1, whatever slot the caller has in
        // mind.
        NfcDriver.getInstance().stopSearch(1);
    }

    @Override
    public boolean powerOn(int slot) throws RemoteException {
        // Always reports success without powering anything on.
        return true;
    }

    @Override
    public boolean powerOff(int slot) throws RemoteException {
        try {
            return NfcDriver.getInstance().nfcPowerOff((byte) slot);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        // Driver errors are printed and reported as false.
        return false;
    }

    @Override
    public boolean isExist(int slot) throws RemoteException {
        try {
            return NfcDriver.getInstance().nfcCardexist((byte) slot);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public byte[] apduComm(int slot, byte[] data) throws RemoteException {
        try {
            NfcCommInfo commInfo = NfcDriver.getInstance().nfcComm((byte) slot, data);
            // Only a driver code of 0 returns response data. Any other code or an SDKException
            // gives an empty array, which callers must treat as failure.
            if (commInfo.getCode() == 0) {
                return commInfo.getData();
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    @Override
    public byte[] reset(int slot) throws RemoteException {
        // Reset is not supported here and returns an empty array.
        return new byte[0];
    }

    @Override
    public int halt() throws RemoteException {
        return 0;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Deprecated
    @Override
    public boolean getNfcTechInfo(int[] ati) throws RemoteException {
        return true;
    }

    @Deprecated
    @Override
    public boolean writeData(byte[] data) throws RemoteException {
        return true;
    }

    @Deprecated
    @Override
    public byte[] readData() throws RemoteException {
        return null;
    }

    @Deprecated
    @Override
    public void notifyServiceCheckCard() throws RemoteException {

    }

    @Deprecated
    @Override
    public byte[] getNfcVersionInfo() throws RemoteException {
        return null;
    }
}
