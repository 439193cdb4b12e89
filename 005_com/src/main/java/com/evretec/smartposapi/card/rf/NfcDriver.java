package com.evretec.smartposapi.card.rf;

import com.evretec.command.rf.CmdNfcDriver;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;

/**
 * Wraps CmdNfcDriver calls and runs a background polling thread that reports NFC cards through a
 * callback.
 */
public class NfcDriver {

    /**
     *key: show if method execute success.
     */
    public static final int SUCCESS  = 0;
    /**
     *key: parameter show that the type of RF card is NFC type.
     */
    public static final byte CARD_TYPE_RF_NFC = 1;
    /**
     *key: show if method execute fail.
     */
    public static final int FAIL  = -1;

    private static NfcDriver self = null;

    private NfcDriver() {
    }

    /**
     * Double-checked lazy singleton; the field is not volatile, so the check relies on the
     * synchronized block for correctness.
     */
    public static NfcDriver getInstance() {
        if (self == null) {
            synchronized (NfcDriver.class) {
                if (self == null) {
                    self = new NfcDriver();
                }
            }
        }
        return self;
    }

    /**
     * Nfc card power on.
     * @param cardType
     *        Nfc card type
     * @return boolean
     *        True represent success, fail for false.
     * @throws SDKException
     * */
    public boolean nfcPowerOn(byte cardType)throws SDKException {
        return CmdNfcDriver.getInstance().nfcPowerOn(cardType);
    }

    /**
     *
     * NFCCommunication
     *
     * @param commData Nfc card communication data(send data)
     * @return NfcCommInfo The return information(recv data)
     * @throws SDKException
     */
    public NfcCommInfo nfcComm(byte cardType, byte[] commData)throws SDKException {
        return CmdNfcDriver.getInstance().nfcComm(cardType,commData);
    }

    /**
     * Nfc card power off.
     * @param cardType
     *         Nfc card type
     * @return boolean
     *         True represent success, fail for false.
     * @throws SDKException
     * */
    public boolean nfcPowerOff(byte cardType)throws SDKException {
        return CmdNfcDriver.getInstance().nfcPowerOff(cardType);
    }

    private boolean rfOpen = false;
    private boolean isStartSearch = false;
    private SearchCardThread searchCardThread = null;
    /**
     * Only one polling thread runs at a time; calling again while it runs only updates rfOpen.
     */
    public synchronized void startSearchCard(int type) {
        // bit 4 selects the contactless reader
        if ((type & 4) == 4) {
            rfOpen = true;
        }
        if (searchCardThread == null) {
            isStartSearch = true;
            searchCardThread = new SearchCardThread();
            searchCardThread.start();
        }
    }

    private class SearchCardThread extends Thread {
        @Override
        public void run() {
            // Polls about every 200 ms until rfOpen is cleared by stopSearch, endSearch or a
            // search exception.
            while (isStartSearch && searchCardThread == this) {
                if (!rfOpen) {
                    // Clearing searchCardThread lets a later startSearchCard launch a fresh
                    // thread.
                    isStartSearch = false;
                    searchCardThread = null;
                }
                if (!rfOpen) {
                    // search was stopped, leave the loop
                    break;
                }
                searchRFCard();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private void searchRFCard() {
        try {
            // A null result means no card was found this round and nothing is reported.
            RFSearchResult result = CmdNfcDriver.getInstance().searchCard(CARD_TYPE_RF_NFC);
            if (result != null && nfcSearchCallback != null) {
                nfcSearchCallback.onSearchResult(SUCCESS,result.getCaryType(),result.getSNR(),
                        result.getATQA(),result.getInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any error ends polling after the callback reports FAIL with a zero card type and
            // null data.
            rfOpen = false;
            if (nfcSearchCallback != null) {
                nfcSearchCallback.onSearchResult(FAIL,0,null,null,null);
            }
        }
    }

    private void endSearch() {
        rfOpen = false;
        isStartSearch = false;
        searchCardThread = null;
    }

    /**
     * Stop searching card.
     * @param type
     *        Reader selection; bit 4 stops the contactless search.
     */
    public void stopSearch(int type) {
        // Only clears rfOpen; the thread notices on its next loop pass, so one more search may
        // still run.
        if ((type & 4) == 4) {
            rfOpen = false;
        }
    }

    /**
     * Close reader
     */
    public void closeCardReader() {
    }

    private NfcSearchCallback nfcSearchCallback = null;

    /**
     * When find card, set callback.
     * @param nfcSearchCallback
     *        Callback listener for find the card.
     */
    public void setRfSearchCallback(NfcSearchCallback nfcSearchCallback) {
        this.nfcSearchCallback = nfcSearchCallback;
    }


}
