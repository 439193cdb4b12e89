/*
 * Drives the contactless card slot through one lazily created instance that queries card status,
 * exchanges TLV-wrapped commands and powers the card off. searchCard(type, timer, callback) starts
 * an NfcSearchThread, which calls the synchronous searchCard(byte) about every 100 ms. Polling
 * stops when a card status of 0x04 appears, an exception occurs, the timer runs out, or stopSearch
 * clears the thread's flag. For a found card the thread may refine the reported card type by
 * probing the card. It then restarts NonContactCardTimer and passes the result to the callback on
 * the search thread.
 */
package com.evretec.smartposapi.card.nfc;

import com.evretec.command.device.DeviceModel;
import com.evretec.command.nfc.NfcCardCommand;
import com.evretec.command.nfc.TlvCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.CardReader2;
import com.evretec.smartposapi.card.NonContactCardTimer;
import com.evretec.smartposapi.card.rf.RFSearchResultInfo;
import com.evretec.smartposapi.device.usagerecord.UsageRecordManager;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

public class INfcCard {
    private static INfcCard INSTANCE = null;

    public static INfcCard getInstance() {
        if (INSTANCE == null) {
            synchronized (INfcCard.class) {
                if (INSTANCE == null)
                    INSTANCE = new INfcCard();
            }
        }

        return INSTANCE;
    }

    private INfcCard() {
    }

    /**
     * 判断设备是否支持NFC功能
     */
    public boolean isSupportedNative() {
        try {
            // Any exception from the model check is printed and treated as no NFC support.
            return DeviceModel.isSecurityModel("MH1902T");
        }catch (Exception e){

            e.printStackTrace();
        }
        return false;
    }

    /**
     * NFC卡初始，加电
     *
     * @throws SDKException
     */
    public boolean init(byte bCardType) throws SDKException {
        // Always queries type 0x01 on slot 0x01 and returns true whenever the query does not
        // throw; the returned status is discarded.
        byte bSlotNo = 0x01;

        NfcCardCommand.getInstance().queryCardStatus((byte) 0x01, bSlotNo, true);
        return true;
    }

    /**
     * CPU卡通讯指令发送，接收
     *
     * @param sendApduBuffer 需要发送的指令数据包
     * @return 收到的数据包
     */
    public byte[] communicate(byte bCardType, byte[] sendApduBuffer) throws SDKException {
        byte bService = 0x00;
        byte bCmd = 0x00;

        // Sends the APDU with service and command codes both 0x00 and returns the response bytes
        // from TlvCommand.
        return TlvCommand.getInstance().sendTlvCommandWithCodes(sendApduBuffer, bService, bCmd);
    }

    /**
     * NFC卡断电
     *
     * @throws SDKException
     */
    public boolean powerOff(byte cardType) throws SDKException {
        return Icc.getInstance().close((byte) 0x04);
    }

    /**
     * 判断NFC卡是否存在
     *
     * @throws SDKException
     */
    public boolean isCardExist(byte cardType) throws SDKException {
        byte bSlotNo = 0x01;

        // Status 0x04 is the same value the search thread treats as a card found.
        return NfcCardCommand.getInstance().queryCardStatus((byte) 0x01, bSlotNo, true).getCardStatus() == 0x04;
    }

    /**
     * 搜索IC卡，包含CPU卡
     *
     * @param timer                 搜卡超时时间，单位毫秒(ms)
     * @param searchCardCallback    寻卡回调接口
     */
    public void searchCard(byte bCardType, long timer, final CardReader2.OnRfCardSearchCallback searchCardCallback) {
        // Only one search runs at a time. While the previous thread is alive, a new request is
        // ignored and its callback never fires; a finished or stopped thread is replaced.
        if (mSearchThread != null) {
            if (!mSearchThread.isAlive()) {
                mSearchThread = new NfcSearchThread(bCardType, timer, searchCardCallback);
                mSearchThread.start();
            }
        } else {
            mSearchThread = new NfcSearchThread(bCardType, timer, searchCardCallback);
            mSearchThread.start();
        }
    }

    /**
     * 搜索NFC卡
     *
     * @return 返回的搜索到卡的信息
     */
    public RFSearchResultInfo searchCard(byte bCardSearchType) throws SDKException {
        // Always polls card type 0x00 on slot 0x01; this is the query the search thread repeats.
        byte bCardType = 0x00;
        byte bSlotNo = 0x01;

        return NfcCardCommand.getInstance().queryCardStatus(bCardType, bSlotNo, true);
    }

    /**
     * 停止搜索NFC卡
     */
    public void stopSearch() {
        // Only clears the thread's flag, so the thread exits after its current query and 100 ms
        // sleep. Because the reference is dropped at once, a following searchCard can start a
        // second thread while the old one is still finishing.
        if (mSearchThread != null) {
            mSearchThread.endSearch();
            mSearchThread = null;
        }
    }

    /**
     * Set by searchCard and cleared by stopSearch. The thread never clears it itself, so a
     * finished thread stays referenced until the next search replaces it.
     */
    private NfcSearchThread mSearchThread = null;

    /**
     * 搜索卡，NFC卡
     */
    public class NfcSearchThread extends Thread {
        private CardReader2.OnRfCardSearchCallback searchCardCallback;
        private long timeOut;
        private long startTime;
        /**
         * Used when the caller passes a timer of 0, which gives a limit of 9999999 ms, about 2.8
         * hours.
         */
        public static final long MAX_TIMEOUT = 9999999;
        /**
         * volatile so that endSearch called from another thread is seen by the run loop.
         */
        private volatile boolean isSearching = false;
        private byte cardType;

        public NfcSearchThread(byte bCardType, long timer, final CardReader2.OnRfCardSearchCallback cardCallback) {
            this.timeOut = timer == 0 ? MAX_TIMEOUT : timer;
            this.startTime = System.currentTimeMillis();
            this.searchCardCallback = cardCallback;
            this.cardType = bCardType;
            isSearching = true;
        }

        @Override
        public void run() {
            // Counts every search attempt once, before polling starts, whatever the outcome.
            UsageRecordManager.getInstance().updateUsage(UsageRecordManager.RFCARD_FIND_COUNTS, 1);

            while (isSearching) {
                // Elapsed time is measured from construction, so query time and sleeps count
                // toward the limit; e.g. a 5000 ms timer allows polls until 5000 ms after the
                // thread object was created.
                if ((System.currentTimeMillis() - startTime) <= timeOut) {
                    try {
                        RFSearchResultInfo info = INfcCard.getInstance().searchCard(cardType);

                        if (info.getCardStatus() == 0x04) {
                            // Clearing the flag first makes the loop stop after this pass; the
                            // type checks and callback below still run.
                            endSearch();
                            // This local shadows the thread's cardType field, so refining the
                            // reported type never changes what is polled.
                            byte cardType = info.getCardType();
                            if (cardType == 0x44) {
                                if (info.getInfo() != null && info.getInfo().length > 0) {
                                    int length = info.getInfo().length - 1;

                                    byte re = info.getInfo()[length];

                                    Log.d("m1Path", "re =" + re);
                                    // Tests bits 3, 5, 6 and 7 of the last info byte; e.g. re =
                                    // 0x08 gives bit2 = 1, while re = 0x07 leaves all four at 0.
                                    byte bit2 = (byte) ((re >> 3) & 0x01);
                                    byte bit4 = (byte) ((re >> 5) & 0x01);
                                    byte bit5 = (byte) ((re >> 6) & 0x01);
                                    byte bit6 = (byte) ((re >> 7) & 0x01);
                                    Log.d("m1Path", "bit2 = " + bit2);
                                    Log.d("m1Path", "bit4 = " + bit4);
                                    Log.d("m1Path", "bit5 = " + bit5);
                                    Log.d("m1Path", "bit6 = " + bit6);

                                    if (bit2 == 1 || bit4 == 1 || bit5 == 1 || bit6 == 1) {
                                        // When any tested bit is set, the card is powered off and
                                        // the status queried again with type and slot 0x00 before
                                        // reporting. The reported type stays 0x44.
                                        INfcCard.getInstance().powerOff((byte) 0x01);
                                        NfcCardCommand.getInstance().queryCardStatus((byte) 0x00, (byte) 0x00, true);
                                        cardType = 0x44;
                                    }
                                }
                            } else if (cardType == 0x24) {
                                try {
                                    // Fetches pending TLV data first unless the card is already in
                                    // ISO 14443-4 mode, then sends the fixed probe command. A
                                    // non-null reply changes the reported type to 0x11; any
                                    // exception leaves it at 0x24.
                                    if (!CardReader2.CardMode.ISO_CARD_MODE_14443_4.equals(info.getCardMode())) {
                                        TlvCommand.getInstance().fetchTlvData();
                                    }

                                    byte[] temp = INfcCard.getInstance().communicate((byte) 0x01, StringUtil.hexStr2Bytes("0036000008"));

                                    if (temp != null) {
                                        cardType = 0x11;
                                    }
                                } catch (Exception e) {

                                }
                            }
                            // Started for every found card, even when no callback is registered.
                            NonContactCardTimer.start(NonContactCardTimer.TIME_30_SECOND);

                            // The refined type is written into info, and the success counter
                            // updated, only when a callback exists.
                            if (searchCardCallback != null) {
                                info.setCardType(cardType);
                                UsageRecordManager.getInstance().updateUsage(UsageRecordManager.RFCARD_SUCC_FIND_COUNTS, 1);
                                searchCardCallback.onSearchResult(CardReader2.SearchResult.RESULT_SUCCESS, info);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from the query or probe ends the search and reports
                        // RESULT_FAIL with null info.
                        endSearch();
                        if (searchCardCallback != null) {
                            searchCardCallback.onSearchResult(CardReader2.SearchResult.RESULT_FAIL, null);
                        }

                    }

                    try {
                        // Pause between polls. An interrupt is printed, and the loop continues
                        // unless the flag has been cleared.
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                } else {
                    // On timeout the thread reports RESULT_TIMEOUT with null info and leaves the
                    // loop directly.
                    endSearch();
                    if (searchCardCallback != null) {
                        searchCardCallback.onSearchResult(CardReader2.SearchResult.RESULT_TIMEOUT, null);
                    }
                    break;
                }
            }

        }

        public void endSearch() {
            isSearching = false;
        }
    }
}
