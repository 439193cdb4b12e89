/*
 * Maps the AidlRFCard calls onto the NfcDriver singleton for contactless cards. Card search runs
 * asynchronously: checkRfCard gives the driver a callback that forwards each search result to the
 * caller's listener. The other driver-backed calls narrow the card type to a byte, call one driver
 * method, and turn an SDKException into false or an empty array. The deprecated calls and several
 * others return fixed values without touching the driver.
 */
package com.evretec.smartposapi.reader;

import android.os.IBinder;
import android.os.RemoteException;

import com.evretec.exception.SDKException;
import com.evretec.mtdapos.aidl.card.rfcard.AidlCheckRfCardListener;
import com.evretec.mtdapos.aidl.card.rfcard.AidlRFCard;
import com.evretec.smartposapi.card.rf.NfcCommInfo;
import com.evretec.smartposapi.card.rf.NfcDriver;
import com.evretec.smartposapi.card.rf.NfcSearchCallback;

public class NfcCardService implements AidlRFCard {
    @Deprecated
    @Override
    public void resetRfCard() throws RemoteException {

    }

    @Deprecated
    @Override
    public boolean getCardStatus(int[] nCardType) throws RemoteException {
        return true;
    }

    @Deprecated
    @Override
    public byte[] getAtr() throws RemoteException {
        return null;
    }

    @Deprecated
    @Override
    public byte[] getUid() throws RemoteException {
        return null;
    }

    @Deprecated
    @Override
    public boolean verifyResponse(byte[] bytes) throws RemoteException {
        return true;
    }

    @Override
    public void checkRfCard(int timeout, final AidlCheckRfCardListener mCallback) throws RemoteException {
        NfcDriver.getInstance().checkCard(timeout, new NfcSearchCallback() {
            @Override
            public void onSearchResult(int code, int timeout, byte[] atr, byte[] cserial, byte[] snr) {
                try {
                    mCallback.onCheckRfCard(code, timeout, atr, cserial, snr);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void cancelCheckRfCard() throws RemoteException {
        NfcDriver.getInstance().stopSearch(1);
    }

    @Override
    public boolean isCardPresent(int cardType) throws RemoteException {
        // Returns the result of nfcPowerOn. The int is cast to a byte, so only its low 8 bits
        // reach the driver: 256 becomes 0.
        try {
            return NfcDriver.getInstance().nfcPowerOn((byte) cardType);
        } catch (SDKException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isRfCardEnabled(int cardType) throws RemoteException {
        // Returns the result of nfcPowerOff, with the same byte narrowing.
        try {
            return NfcDriver.getInstance().nfcPowerOff((byte) cardType);
        } catch (SDKException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public byte[] readBlock(int blockNum) throws RemoteException {
        return new byte[0];
    }

    @Override
    public boolean authenticateBlock(int cardType) throws RemoteException {
        try {
            // Returns the result of nfcCardexist for the card type; a driver error reads as false.
            return NfcDriver.getInstance().nfcCardexist((byte) cardType);
        } catch (SDKException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public byte[] transceiveApdu(int cardType, byte[] b) throws RemoteException {
        // The driver's data is returned only for response code 0. Any other code, or an
        // SDKException, gives an empty array, so one empty result covers both cases.
        try {
            NfcCommInfo nfcCommInfo = NfcDriver.getInstance().nfcComm((byte) cardType, b);
            if (nfcCommInfo.getCode() == 0) {
                return nfcCommInfo.getData();
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    @Override
    public int getCardType() throws RemoteException {
        return 0;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
