/*
 * Polls the magnetic stripe, contact IC and contactless readers on one background thread until a
 * card shows up, each source times out, or the caller stops it. searchCard sets per-source open
 * flags, timeouts and start times, and starts SearchCardThread only if none is running; the thread
 * checks the sources every 200 ms in the order magnetic, IC, RF. A source that times out or throws
 * clears only its own flag and reports through its callback, while a detected card clears every
 * flag via endSearch and ends the thread. Callbacks run on the polling thread, so they should be
 * set before searchCard is called.
 */
package com.evretec.smartposapi.card;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;

/**
 * 常用卡（IC、MAGC、RFCARD）读卡器
 */
public class CardReader {
    /**
     * Result codes handed to callbacks; the magnetic callback may also receive the raw swipe
     * status, and the IC callback 2 for one of its card states.
     */
    public final static int SUCCESS = 0;
    public final static int OVERTIME = 1;
    public final static int FAIL = -1;

    //卡操作控制
    private boolean magcOpen = false;
    private boolean icOpen = false;
    private boolean rfOpen = false;
    /**
     * Keeps the polling loop running; cleared by the loop itself when no source is open, or by
     * endSearch when a card is found.
     */
    private boolean isStartSearch = false;
    private long magTimeout = 0;
    private long icTimeout = 0;
    private long rfTimeout = 0;
    private long magStartTime = 0;
    private long icStartTime = 0;
    private long rfStartTime = 0;
    /**
     * Non-null while a polling thread runs; set back to null when the loop ends on a timeout or a
     * found card, so the next searchCard starts a fresh thread.
     */
    private SearchCardThread searchCardThread = null;
    /**
     * Substituted when timeout is 0; in seconds mode it becomes 9,999,999,000 ms (about 116 days),
     * in milliseconds mode 9,999,999 ms (about 2.8 hours).
     */
    private final long MAX_TIMEOUT = 9999999;

    private static CardReader self = null;

    private CardReader() {

    }

    /**
     * 获取实例
     */
    public static CardReader getInstance() {
        if (self == null) {
            self = new CardReader();
        }
        return self;
    }

    /**
     * 搜索卡
     *
     * @param cardType 卡类型（1：磁条卡，2：IC卡，4：射频卡，可组合）
     * @param timeout  超时时间，单位秒：s
     */
    public synchronized void searchCard(int cardType, int timeout) {
        // cardType is a bit mask: 1 magnetic, 2 IC, 4 RF, so 7 searches all three and 5 searches
        // magnetic and RF.
        if ((cardType & 1) == 1) {
            try {
                CmdMagcard.getInstance().openMagCardReader();
            } catch (SDKException e) {
                e.printStackTrace();
            }
            magcOpen = true;
            // Seconds become milliseconds, e.g. timeout 30 gives 30000 ms; the multiplication is
            // done in long, so large values do not overflow.
            magTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
            magTimeout = magTimeout * 1000;
            // Calling again for a source already being searched restarts its clock.
            magStartTime = System.currentTimeMillis();
        }
        if ((cardType & 2) == 2) {
            icOpen = true;
            icTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
            icTimeout = icTimeout * 1000;
            icStartTime = System.currentTimeMillis();
        }
        if ((cardType & 4) == 4) {
            rfOpen = true;
            rfTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
            rfTimeout = rfTimeout * 1000;
            rfStartTime = System.currentTimeMillis();
        }

        // If a thread is already polling, only the flags and timers above change and the running
        // loop picks them up on its next pass.
        if (searchCardThread == null) {
            isStartSearch = true;
            searchCardThread = new SearchCardThread();
            searchCardThread.start();
        }
    }

    /**
     * 搜索卡
     *
     * @param cardType 卡类型（1：磁条卡，2：IC卡，4：射频卡，可组合）
     * @param timeout  超时时间，单位毫秒：ms
     */
    public synchronized void searchCard(int cardType, long timeout) {
        if ((cardType & 1) == 1) {
            try {
                CmdMagcard.getInstance().openMagCardReader();
            } catch (SDKException e) {
                e.printStackTrace();
            }
            magcOpen = true;
            // Unlike the int overload, the value is used as milliseconds unchanged.
            magTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
            magStartTime = System.currentTimeMillis();
        }
        if ((cardType & 2) == 2) {
            icOpen = true;
            icTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
            icStartTime = System.currentTimeMillis();
        }
        if ((cardType & 4) == 4) {
            rfOpen = true;
            rfTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
            rfStartTime = System.currentTimeMillis();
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
            while (isStartSearch) {
                // Once every source has timed out or been stopped, the loop ends at once
                // and a new search may start a thread.
                synchronized (CardReader.this) {
                    // Checked under the same lock as searchCard, so a searchCard that reopens a
                    // source either finds this thread still looping or finds the reference cleared
                    // and starts a new one.
                    if (!magcOpen && !icOpen && !rfOpen) {
                        isStartSearch = false;
                        searchCardThread = null;
                        break;
                    }
                }
                long curTime = System.currentTimeMillis();
                // The || short-circuits, so once magnetic reports a card, IC and RF are not polled
                // that pass; a true result means a card was found and the thread exits.
                if ((magcOpen && searchMagCard(curTime)) || (icOpen && searchInsertCard(curTime)) || (rfOpen && searchRFCard(curTime))) {
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean searchMagCard(long curTime) {
        // Elapsed milliseconds are compared against the deadline; past it, the reader is closed
        // and OVERTIME reported, while IC and RF may keep polling.
        if (curTime - magStartTime > magTimeout) {
            try {
                CmdMagcard.getInstance().colsedMagCardReader();
            } catch (Exception e) {
                e.printStackTrace();
            }
            magcOpen = false;
            if (magCardSearchCallback != null) { // 卡片搜索超时
                magCardSearchCallback.onSearchResult(OVERTIME);
            }
            return false;
        } else {
            try {
                int swipeCardInfo = CmdMagcard.getInstance().getSwipingCardStatus();
                // Status 0 or 18 ends the whole search and is forwarded as is to the callback; any
                // other status means keep polling.
                if (swipeCardInfo == 0 || swipeCardInfo == 18) {
                    CmdMagcard.getInstance().colsedMagCardReader();
                    this.endSearch();

                    if (magCardSearchCallback != null) {
                        magCardSearchCallback.onSearchResult(swipeCardInfo);
                    }
                    return true;
                }
            } catch (Exception e) {
                // An error drops only the magnetic source and reports FAIL; the loop ends once the
                // other sources are also closed.
                e.printStackTrace();
                magcOpen = false;
                if (magCardSearchCallback != null) {
                    magCardSearchCallback.onSearchResult(FAIL);
                }
                return false;
            }
        }
        return false;
    }


    private boolean searchRFCard(long curTime) {
        if (curTime - rfStartTime > rfTimeout) {  //读取射频卡 超时
            rfOpen = false;
            if (rfSearchCallback != null) {
                rfSearchCallback.onSearchResult(OVERTIME, 0, null, null);
            }
            return false;
        }

        try {
            RFSearchResult rfInfo = CmdMagcard.getInstance().getRFCardStatus();
            // null means no RF card yet, so polling continues.
            if (rfInfo == null) return false;

            // The same reader close call used for the other sources is made before the card type,
            // SNR and ATQA from the result are reported.
            CmdMagcard.getInstance().colsedMagCardReader();
            byte cartType = rfInfo.getCaryType();
            this.endSearch();
            if (rfSearchCallback != null) {
                rfSearchCallback.onSearchResult(SUCCESS, cartType, rfInfo.getSNR(), rfInfo.getATQA());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            rfOpen = false;
            if (rfSearchCallback != null) {
                rfSearchCallback.onSearchResult(FAIL, 0, null, null);
            }
            return false;
        }
    }

    private boolean searchInsertCard(long curTime) {
        if (curTime - icStartTime > icTimeout) {  //读取IC卡 超时
            icOpen = false;
            if (icCardSearchCallback != null) {
                icCardSearchCallback.onSearchResult(OVERTIME);
            }
            return false;
        }

        try {
            int icInfo = CmdMagcard.getInstance().getInsertCardStatus();
            // Status 2 is reported as SUCCESS and status 4 as 2; every other status keeps polling.
            if (icInfo == 2) {
                CmdMagcard.getInstance().colsedMagCardReader();
                this.endSearch();
                if (icCardSearchCallback != null) {
                    icCardSearchCallback.onSearchResult(SUCCESS);
                }
                return true;
            } else if (icInfo == 4) {
                CmdMagcard.getInstance().colsedMagCardReader();
                this.endSearch();
                if (icCardSearchCallback != null) {
                    icCardSearchCallback.onSearchResult(2);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            icOpen = false;
            if (icCardSearchCallback != null) {
                icCardSearchCallback.onSearchResult(FAIL);
            }
            return false;
        }
    }

    /**
     * Clears every source so the polling loop stops; called from the polling thread once a card is
     * found.
     */
    private void endSearch() {
        icOpen = false;
        rfOpen = false;
        magcOpen = false;
        isStartSearch = false;
        searchCardThread = null;
    }

    /**
     * 终止搜索
     *
     * @param cardType 卡类型
     */
    public void stopSearch(int cardType) {
        // Only the magnetic source has a reader to close here; IC and RF just stop being polled,
        // and when every flag is false the polling thread ends on its next pass.
        if ((cardType & 1) == 1) {
            magcOpen = false;
            try {
                CmdMagcard.getInstance().colsedMagCardReader();
            } catch (SDKException e) {
                e.printStackTrace();
            }
        }
        if ((cardType & 2) == 2) {
            icOpen = false;
        }
        if ((cardType & 4) == 4) {
            rfOpen = false;
        }
    }

    /**
     * 关闭卡片阅读器
     */
    public void closeCardReader() {
        try {
            // Leaves the search flags untouched; stopSearch is what makes the polling loop end.
            CmdMagcard.getInstance().stopSearch();
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }


    /**
     * Read by the polling thread at each report, so replacing it mid-search changes who gets the
     * next result.
     */
    private MagCardSearchCallback magCardSearchCallback = null;

    /**
     * 刷卡结果回调
     *
     * @param mCardSearchCallback 回调实例
     */
    public void setMagCardSearchCallback(MagCardSearchCallback mCardSearchCallback) {
        this.magCardSearchCallback = mCardSearchCallback;
    }


    private IcCardSearchCallback icCardSearchCallback = null;

    /**
     * 接触式IC卡搜索结果回调
     *
     * @param iCardSearchCallback 回调实例
     */
    public void setIcCardSearchCallback(IcCardSearchCallback iCardSearchCallback) {
        this.icCardSearchCallback = iCardSearchCallback;
    }


    private RfSearchCallback rfSearchCallback = null;

    /**
     * 射频卡搜索结果回调
     *
     * @param rfSearchCallback 回调实例
     */
    public void setRfSearchCallback(RfSearchCallback rfSearchCallback) {
        this.rfSearchCallback = rfSearchCallback;
    }
}
