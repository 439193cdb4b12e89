package com.evretec.smartposapi.card.rf;

import android.os.SystemClock;

import com.evretec.command.rf.RfDriver;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.NonContactCardTimer;
import com.evretec.smartposapi.device.usagerecord.UsageRecordManager;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

/**
 * MifareUL card drivers.<br>
 */
public class UltralightDriver {

    private static UltralightDriver INSTANCE = null;

    //singleton
    public static UltralightDriver getInstance() {
        // Double-checked locking without volatile on INSTANCE; creation is serialized by the class
        // lock.
        if (null == INSTANCE) {
            synchronized (UltralightDriver.class) {
                if (null == INSTANCE) {
                    INSTANCE = new UltralightDriver();
                }
            }
        }
        return INSTANCE;
    }

    private UltralightDriver() {
    }

    /**
     * read(readBlockCmd); Read directive.
     *
     * @param page    Page number:Mifare Ultralight：0~15 ,MifareUL-EV1：0~47
     * @return data_buffer
     * @throws SDKException
     */
    public byte[] read(byte page) throws SDKException {
        return RfDriver.getInstance().readBlock(page);
    }

    /**
     * Fast reading instructions for achieving continuous reading.
     *
     * @param startPage Start reading the page
     * @param endPage   End read page
     * @return data_buffer
     * @throws SDKException
     */
    public byte[] fastRead(byte startPage, byte endPage) throws SDKException {
        return RfDriver.getInstance().readBlockRange(startPage, endPage);
    }

    /**
     * A 4 byte instruction to write data.
     *
     * @param cnt  Page number:Mifare Ultralight：0~15 ,MifareUL-EV1：0~47
     * @param data dataContent
     * @return Whether the operation was successful
     * @throws SDKException
     */
    public boolean write(byte cnt, byte[] data) throws SDKException {
        return RfDriver.getInstance().writePage(cnt, data);
    }

    /**
     * The compatibility of m1 instructions is 16 bytes of data.
     *
     * @param block block id(Mifare Ultralight：0~15 ,MifareUL-EV1：0~47)
     * @param data  data Content
     * @return Whether the operation was successful
     * @throws SDKException
     */
    public boolean compatibilityWrite(byte block, byte[] data) throws SDKException {
        return RfDriver.getInstance().writeBlock(block, data);
    }

    /**
     * Read Value.
     *
     * @param cntNum Value segment：0~2(equals to 0x02~0x04)
     * @return data buffer from 0x02~0x04
     * @throws SDKException
     */
    public byte[] readCnt(byte cntNum) throws SDKException {
        return RfDriver.getInstance().readValue(cntNum);
    }

    /**
     * Increase the value and do not percolate.
     *
     * @param cnt CTR：0~2(equals to 0x02~0x04)
     * @return pageExtinfo
     * @throws SDKException
     */
    public byte[] incrCnt(byte cnt) throws SDKException {
        // Despite its name, incrCnt forwards to readPageExt.
        return RfDriver.getInstance().readPageExt(cnt);
    }

    /**
     * Card certification.
     *
     * @param pwd PASSWORD
     * @return Whether the operation was successful
     * @throws SDKException
     */
    public boolean pwdAuth(byte[] pwd) throws SDKException {
        return RfDriver.getInstance().authPassword(pwd);
    }

    /**
     * More than 16 bytes of data can be read.
     *
     * @param type For newer card types: 00 represents the original signature
     *             01 represents the NFC dynamic signature
     * @return signature info
     * @throws SDKException
     */
    public byte[] readSig(byte type) throws SDKException {
        // The type argument is ignored; 0x00 is always sent.
        return RfDriver.getInstance().readSignature((byte) 0x00);
    }

    /**
     * Read more than 16 bytes of data.
     *
     * @param ctr CTR
     * @return Data
     * @throws SDKException
     */
    public byte[] checkTearingEvent(byte ctr) throws SDKException {
        return RfDriver.getInstance().readCounter(ctr);
    }

    /**
     * 3DES certification.
     *
     * @param rndName 8byte Arguments1
     * @param key     16byte KEY DATA
     * @return data_buffer
     * @throws SDKException
     */
    public byte[] vcsl(byte[] rndName, byte[] key) throws SDKException {
        return RfDriver.getInstance().authWithKey(rndName, key);
    }

    /**
     * Communication instructions.
     *
     * @param data Command
     * @return Result
     * @throws SDKException
     */
    public NfcCommInfo comm(byte[] data) throws SDKException {
        return RfDriver.getInstance().sendNfcCommand((byte) 0x01, data);
    }

    /**
     * Search state shared between the caller's thread and SearchThread; the flag and the thread
     * reference are volatile.
     */
    private long searchKeepTime = 10000;
    private volatile boolean isSearching = true;
    private OnSearchCardCallback searchCardCallback;
    private volatile SearchThread mSearchCardThread;

    /**
     * Search for non-contact IC cards.<br>
     * For the results, the user passes in an <tt>onSearchCardCallback</tt>'s object,
     * When the search succeeds or the search times out,
     * The callback function will be invoked to inform the user of the search results.
     * <p>
     *
     * @param times             search time，unit:second.
     * @param searchCardCallback Callback
     */
    public void searchCard(int times, OnSearchCardCallback searchCardCallback) {
        // A second call while a search runs is ignored, keeping its original timeout and callback.
        if (mSearchCardThread == null) {
            // Seconds to milliseconds with a long multiply, so large counts do not overflow int:
            // 10 becomes 10000.
            searchKeepTime = times * 1000L;
            this.searchCardCallback = searchCardCallback;
            isSearching = true;
            mSearchCardThread = new SearchThread();
            mSearchCardThread.start();
        }
    }


    /**
     * stop searching
     */
    public void stopSearch() {
        // Clearing the thread reference lets a new searchCard call start another thread, even
        // before the old loop notices the flag.
        isSearching = false;
        mSearchCardThread = null;
    }


    private class SearchThread extends Thread {
        @Override
        public void run() {
            long startTime = SystemClock.elapsedRealtime();
            while (isSearching && mSearchCardThread == this) {
                // Elapsed realtime is used, so the timeout is not affected by changes to the wall
                // clock.
                if (SystemClock.elapsedRealtime() - startTime > searchKeepTime) {
                    // stopSearch runs before the callback, so the callback may start a fresh
                    // search.
                    stopSearch();
                    if (searchCardCallback != null) {
                        searchCardCallback.onSearchResult(1, null);
                    }
                    break;
                }

                try {
                    RFSearchResultInfo searchResultInfo = RfDriver.getInstance().getCardInfo(
                            (byte) 0x00,
                            (byte) 0x01,
                            true
                    );
                    if (mSearchCardThread != this) {
                        break;
                    }
                    // Only status 0x04 ends the loop with a result; any other status polls again
                    // until timeout.
                    if (searchResultInfo.getCardStatus() == 0x04) {
                        stopSearch();
                        byte cardType = searchResultInfo.getCardType();

                        if (cardType == 0x44) {
                            if (searchResultInfo.getInfo() != null && searchResultInfo.getInfo().length > 0) {
                                // Only the last byte of the info is examined.
                                int temp = searchResultInfo.getInfo().length - 1;
                                byte b = searchResultInfo.getInfo()[temp];

                                Log.d("m1Path", "re =" + b);
                                byte bit2 = (byte) (b >> 3 & 0x01);
                                byte bit4 = (byte) (b >> 5 & 0x01);
                                byte bit5 = (byte) (b >> 6 & 0x01);
                                byte bit6 = (byte) (b >> 7 & 0x01);
                                Log.d("m1Path", "bit2 = " + bit2);
                                Log.d("m1Path", "bit4 = " + bit4);
                                Log.d("m1Path", "bit5 = " + bit5);
                                Log.d("m1Path", "bit6 = " + bit6);
                                // If any checked bit is set, the card is halted and polled again
                                // with a different second argument; the reported type stays 0x44.
                                if (bit2 == 1 || bit4 == 1 || bit5 == 1 || bit6 == 1) {
                                    RfDriver.getInstance().haltCard((byte) 0x01);
                                    RfDriver.getInstance().getCardInfo(
                                            (byte) 0x00,
                                            (byte) 0x00,
                                            true
                                    );
                                    cardType = 0x44;
                                }
                            }
                        } else if (cardType == 0x24) {
//                                  认证成功才改变卡类型
                            try {
                                // getApdu is called unless the card mode is "01"; failures jump to
                                // the catch and keep type 0x24.
                                if (!"01".equals(searchResultInfo.getCardMode())) {
                                    RfDriver.getInstance().getApdu();
                                }
                                //打开三分钟定时
                                NonContactCardTimer.start(NonContactCardTimer.TIME_3_MINUTES);
                                if (RfDriver.getInstance().transceive(
                                        (byte) 0x01, StringUtil.hexStr2Bytes("0036000008")
                                ) != null) {
                                    // The type becomes 0x11 only if the transceive returns a
                                    // response.
                                    cardType = 0x11;
                                }
                            } catch (Exception e) {
                                // keep the detected card type
                            }
                        }

                        //打开三十秒定时
                        NonContactCardTimer.start(NonContactCardTimer.TIME_30_SECOND);
                        if (searchCardCallback != null) {
                            searchResultInfo.setCardType(cardType);
                            Log.d("UltralightDriver", "CardType" +
                                    searchResultInfo.getCardType());
                            Log.d("UltralightDriver", "CardTypeDetail" +
                                    searchResultInfo.getCardTypeDetail());
                            Log.d("UltralightDriver", "ATQA" +
                                    searchResultInfo.getATQA());
                            Log.d("UltralightDriver", "SerialNumber" +
                                    searchResultInfo.getSerialNumber());
                            Log.d("UltralightDriver", "Info" +
                                    searchResultInfo.getInfo());
                            // An unset detail is filled from the ATQA: "4400" gives 0x1100100,
                            // anything else stays 0x00.
                            if (searchResultInfo.getCardTypeDetail() == 0x00) {
                                if ("4400".equals(StringUtil.byte2HexStr(searchResultInfo.getATQA()))) {
                                    searchResultInfo.setCardTypeDetail(0x1100100);
                                } else {
                                    searchResultInfo.setCardTypeDetail(0x00);
                                }
                            }
                            UsageRecordManager.getInstance().updateUsage("RfCardSuccFindCounts", 1);
                            searchCardCallback.onSearchResult(0, searchResultInfo);
                        }
                    }
                } catch (SDKException e) {
                    if (mSearchCardThread != this) {
                        break;
                    }
                    // Any SDKException ends the search and reports -1 with no card.
                    e.printStackTrace();
                    stopSearch();
                    if (searchCardCallback != null) {
                        searchCardCallback.onSearchResult(-1, null);
                    }
                }
            }
        }
    }

    /**
     * OnSearchCardCallback for non-contact IC cards.
     */
    public interface OnSearchCardCallback {
        /**
         * int resultcode 0：Search ,-1: error , 1: time out<br>
         * CardMsg if retrun 0,it will contains the details of card info, else is null.
         *
         * @param resultCode result code
         * @param card       card
         */
        void onSearchResult(int resultCode, RFSearchResultInfo card);
    }
}
