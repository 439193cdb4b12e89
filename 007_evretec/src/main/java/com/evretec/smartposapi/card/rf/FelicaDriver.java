/*
 * Controls FeliCa cards through FelicaCommand: init enables the RF field, communicate passes raw
 * frames through, powerOff disables the field, and searchCard polls for cards on a background
 * thread. The driver is a synchronized lazy singleton. isSearching and innerSearchThread together
 * form the shared search state: searchCard sets both, endSearch clears both, and the thread keeps
 * polling only while the flag is set and it is still the current thread. Results reach the caller
 * through SearchCardCallback on the search thread.
 */
package com.evretec.smartposapi.card.rf;

import com.evretec.command.nfc.FelicaCommand;
import com.evretec.exception.SDKException;
import com.evretec.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * felica卡驱动
 */

public class FelicaDriver {
    /**
     * Return codes passed to SearchCardCallback: SUCCESS when polling finds a card, FAILED when
     * polling throws, OVERTIME when the timeout passes.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = -1;
    public static final int OVERTIME = 1;
    /**
     * Option bytes for callers; searchCard forwards the bytes it receives to polling unchanged.
     */
    public static final byte FELICA_1_SLOT = 0x01;
    public static final byte FELICA_2_SLOTS = 0x02;
    public static final byte FELICA_4_SLOTS = 0x04;
    public static final byte FELICA_8_SLOTS = 0x08;
    public static final byte FELICA_16_SLOTS = 0x10;
    public static final byte FELICA_REQ_NO_REQUEST = 0x00;
    public static final byte FELICA_REQ_SYSTEM_CODE = 0x01;
    public static final byte FELICA_REQ_COM_PERFORMANCE = 0x02;


    private volatile boolean isSearching = false;
    private static FelicaDriver self = null;

    /**
     * The whole method is synchronized on the class, so concurrent first calls cannot create two
     * instances.
     */
    public synchronized static FelicaDriver getInstance() {
        if (self == null) {
            self = new FelicaDriver();
        }
        return self;
    }

    /**
     * Felica驱动的初始化
     *
     * @return true:上电成功 false:上电失败
     * @throws SDKException
     */
    public boolean init() throws SDKException {
        Log.d("tag", "FelicaDriver init()");
        return FelicaCommand.getInstance().enableRf();
    }

    /**
     * 卡搜寻
     *
     * @param searchCardCallback 搜寻接口
     * @param timeout            超时时间
     */
    public synchronized void searchCard(byte slot, byte systemCodeRequest, byte systemCode, byte timeslot, SearchCardCallback searchCardCallback, long timeout) {
        // A call while a search is active is ignored and its callback never runs. Because
        // endSearch clears the reference, a new search can start as soon as the previous one ends
        // or is stopped.
        if (innerSearchThread == null) {
            isSearching = true;
            innerSearchThread = new FelicaSearchThread(slot, systemCodeRequest, systemCode, timeslot, searchCardCallback, timeout);
            innerSearchThread.start();
        }
    }

    /**
     * 接口访问（透传接口）
     *
     * @param pSendData 消息帧数据包
     * @return 卡的返回数据
     * @throws SDKException
     */
    public byte[] communicate(byte[] pSendData) throws SDKException {
        return FelicaCommand.getInstance().transceive(pSendData);
    }

    /**
     * 关闭上电
     *
     * @return true:关闭成功 false:关闭失败
     * @throws SDKException
     */
    public boolean powerOff() throws SDKException {
        return FelicaCommand.getInstance().disableRf();
    }


    /**
     * volatile so the run loop sees endSearch clearing it from another thread.
     */
    private volatile FelicaSearchThread innerSearchThread;

    private List<FelicaInfo> search(byte slot, byte systemCodeRequest, byte systemCode, byte timeslot) throws SDKException {
        return FelicaCommand.getInstance().polling(slot, systemCodeRequest, systemCode, timeslot);
    }

    private class FelicaSearchThread extends Thread {
        private byte slot;
        private byte systemCodeRequest;
        private byte systemCode;
        private byte timeslot;
        private SearchCardCallback searchCardCallback;
        private long timeOut;
        private long startTime;

        private FelicaSearchThread(byte slot, byte systemCodeRequest, byte systemCode, byte timeslot, SearchCardCallback cb, long timeOut) {
            this.slot = slot;
            this.systemCodeRequest = systemCodeRequest;
            this.systemCode = systemCode;
            this.timeslot = timeslot;
            this.searchCardCallback = cb;
            // The timeout is used as given, in milliseconds from construction; unlike the NFC
            // search, 0 is not mapped to a longer limit.
            this.timeOut = timeOut;
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            List<FelicaInfo> result = new ArrayList<FelicaInfo>();
            // The identity check makes a stopped thread leave the loop at its next check, even if
            // a new search has since set isSearching true again.
            while (isSearching && innerSearchThread == this) {
                if ((System.currentTimeMillis() - startTime) <= timeOut) {
                    try {
                        result = FelicaDriver.this.search(slot, systemCodeRequest, systemCode, timeslot);
                        Log.e("", "size-----" + result.size());
                        // An empty list means no card yet, so polling continues; a non-empty list
                        // ends the search and is passed to the callback.
                        if (result != null && result.size() > 0) {
                            FelicaDriver.this.endSearch();
                            if (searchCardCallback != null) {
                                searchCardCallback.onSearchResult(SUCCESS, result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On an exception the callback gets FAILED with the list from the previous
                        // successful poll, or the initial empty list.
                        FelicaDriver.this.endSearch();
                        if (searchCardCallback != null) {
                            searchCardCallback.onSearchResult(FAILED, result);
                        }
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                } else {
                    // On timeout the callback gets OVERTIME with the last list polled, which is
                    // empty because a non-empty one would already have ended the search.
                    FelicaDriver.this.endSearch();
                    if (searchCardCallback != null) {
                        searchCardCallback.onSearchResult(OVERTIME, result);
                    }
                    break;
                }

            }
        }
    }

    /**
     * 结束寻卡
     */
    private void endSearch() {
        // Clearing the thread reference as well lets the next searchCard call start a fresh
        // thread.
        isSearching = false;
        innerSearchThread = null;
    }

    /**
     * 停止寻卡
     */
    public synchronized void stopSearch() {
        // Synchronized with searchCard, so a stop cannot interleave with a start. The running
        // thread exits at its next loop check after the current poll and sleep.
        this.endSearch();
    }

    /**
     * 搜寻卡接口类
     */
    public interface SearchCardCallback {
        public void onSearchResult(final int retCode, List<FelicaInfo> felicaInfos);
    }

}
