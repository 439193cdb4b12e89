/*
 * Drives memory cards through SystemSetting commands, as a lazily created singleton. A one-off
 * searchCard reads the detected card type, and powerUp and powerDown return status codes.
 * communicate packs the address and length into two bytes each and parses a status byte plus a
 * length-prefixed payload. read, write, certification and deleteCertification wrap communicate and
 * turn a nonzero code or an SDKException into null or false. The asynchronous search starts one
 * SearchThread that polls every 100 ms. Each outcome passes through endSearch(thread), so only the
 * current thread reports, and it reports once.
 */
package com.evretec.smartposapi.card.logical;

import com.evretec.command.BaseCommand;
import com.evretec.command.system.SystemSetting;
import com.evretec.exception.SDKException;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

public class LogicalCardDriver extends BaseCommand {

    // 成功
    public static final int SUCCESS = 0;
    // 失败
    public static final int FAILED = -1;
    // 超时
    public static final int OVERTIME = 1;

    public static final byte LOGICAL_CARD_TYPE_AT24 = (byte) 0x01;
    public static final byte LOGICAL_CARD_TYPE_SLE44X2 = (byte) 0x02;
    public static final byte LOGICAL_CARD_TYPE_SLE44X8 = (byte) 0x03;
    public static final byte LOGICAL_CARD_TYPE_AT88SC102 = (byte) 0x04;
    public static final byte LOGICAL_CARD_TYPE_AT88SC1604 = (byte) 0x05;
    public static final byte LOGICAL_CARD_TYPE_AT88SC1608 = (byte) 0x06;
    // 数据错误
    public static final byte LOGICAL_CARD_DATA_ERROR = (byte) 0xFE;
    // 识别到存储卡的卡种
    public static final byte LOGICAL_CARD_FIND_442 = (byte) 0x02;
    public static final byte LOGICAL_CARD_FIND_102 = (byte) 0x04;
    public static final byte LOGICAL_CARD_FIND_1608 = (byte) 0x06;
    public static final byte LOGICAL_CARD_NOT_SUPPORT = (byte) 0x0F;
    // 未找到卡
    public static final byte LOGICAL_CARD_NO_CARD = (byte) 0xFF;


    /**
     * Both fields are volatile so the search thread sees stopSearch or a new search made from
     * another thread.
     */
    private volatile boolean isSearching = false;
    private volatile LogicalCardDriver.SearchThread innerSearchThread;

    private static LogicalCardDriver logicCard = null;

    /**
     * Synchronized on the class so concurrent first calls create only one instance.
     */
    public synchronized static LogicalCardDriver getInstance() {
        if (logicCard == null) {
            logicCard = new LogicalCardDriver();
        }
        return logicCard;
    }

    /**
     * Despite its name, the first parameter carries SUCCESS, FAILED or OVERTIME; the second is the
     * raw card byte, or -1 on exception or timeout.
     */
    public interface SearchCardCallback {
        void onSearchResult(int timeout, byte result);
    }

    /**
     * If a search thread is already set, the request is dropped and its callback is never called.
     * timeout is in milliseconds, because it is compared with currentTimeMillis differences.
     */
    public synchronized void searchCard(SearchCardCallback callback, long timeout) {

        if (innerSearchThread != null) {
            return;
        }
        isSearching = true;
        innerSearchThread = new SearchThread(callback, timeout);
        innerSearchThread.start();
    }

    /**
     * Clearing the fields makes the running thread leave its loop at the next check without
     * calling back. A new search can start at once, because the old thread no longer counts as
     * current.
     */
    public synchronized void stopSearch() {
        endSearch();
    }

    /**
     * A single synchronous poll on the calling thread, with no timeout of its own.
     */
    public byte searchCard() throws SDKException {
        return SystemSetting.getInstance().getSetting((byte) 0x02);
    }


    public static final int LOGICAL_CARD_POWER_SUCCESS = 0;
    public static final int LOGICAL_CARD_POWER_UP_FAILED = 1;
    public static final int LOGICAL_CARD_POWER_DOWN_FAILED = 2;
    public static final int LOGICAL_CARD_POWER_NOT_SUPPORTED_CARD = 15;
    public static final int LOGICAL_CARD_POWER_FAILED = 255;
    public static final int LOGICAL_CARD_POWER_DATA_ERROR = 254;

    /**
     * The result is meant to be compared with the LOGICAL_CARD_POWER_* constants above.
     */
    public int powerUp() throws SDKException {
        return SystemSetting.getInstance().getStatusCode((byte) 0x02, (byte) 0x01);
    }

    public int powerDown(byte cardType) throws SDKException {
        return SystemSetting.getInstance().getStatusCode(cardType, (byte) 0x02);
    }

    public static final byte LOGICAL_CARD_COMMUNICATE_READ = (byte) 0x01;
    public static final byte LOGICAL_CARD_COMMUNICATE_WRITE = (byte) 0x02;
    public static final byte LOGICAL_CARD_COMMUNICATE_PASSWORD_AUTHENTICATE = (byte) 0x04;
    public static final byte LOGICAL_CARD_COMMUNICATE_PASSWORD_MODIFIED = (byte) 0x08;
    public static final byte LOGICAL_CARD_COMMUNICATE_ERASE_CARD_102_FLASH = (byte) 0x10;
    public static final byte LOGICAL_CARD_COMMUNICATE_READ_AUTHENTICATE_1608 = (byte) 0x14;
    public static final byte LOGICAL_CARD_COMMUNICATE_WRITE_AUTHENTICATE_1608 = (byte) 0x24;

    public static final byte LOGICAL_CARD_AREA_TYPE_PRIMAERY = (byte) 0x01;
    public static final byte LOGICAL_CARD_AREA_TYPE_PROTECTED = (byte) 0x02;
    public static final byte LOGICAL_CARD_AREA_TYPE_SAFE = (byte) 0x03;
    public static final byte LOGICAL_CARD_AREA_TYPE_VENDOR_CODE = (byte) 0x04;
    public static final byte LOGICAL_CARD_AREA_TYPE_MERCHANT_CODE = (byte) 0x05;
    public static final byte LOGICAL_CARD_AREA_TYPE_PASSWORD_CHECK_COUNTING = (byte) 0x06;
    public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_1 = (byte) 0x07;
    public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_2 = (byte) 0x08;
    public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_ANY = (byte) 0x09;

    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_0 = (byte) 0x10;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_1 = (byte) 0x11;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_2 = (byte) 0x12;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_3 = (byte) 0x13;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_4 = (byte) 0x14;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_5 = (byte) 0x15;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_6 = (byte) 0x16;
    public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_7 = (byte) 0x17;

    public CommunicateResult communicate(byte cardType, byte choiceFunc, byte areaChoice, int address, int dataLength, byte[] password) throws SDKException {
        // The short cast keeps only the low 16 bits, so an address of 70000 is sent as 4464.
        byte[] addr = StringUtil.shortToByteArrayTwo((short) address);
        byte[] lenth = StringUtil.shortToByteArrayTwo((short) dataLength);
        byte[] data = SystemSetting.getInstance().sendData(cardType, choiceFunc, areaChoice, addr, lenth, password);
        CommunicateResult result = new CommunicateResult();
        // A null or empty response returns a CommunicateResult on which neither setter was called.
        if (data != null && data.length > 0) {
            result.setCode(data[0]);
            // Byte 0 is the status code; the payload is read as a length-prefixed field starting
            // at index 1.
            result.setResult(getLLVARBuffer(data, 1).value);
        }
        return result;
    }

    public boolean write(byte cardType, byte areaType, int address, byte[] password) {
        try {
            // Sends length 0; the only bytes passed besides the address are the password.
            CommunicateResult result = communicate(cardType, LOGICAL_CARD_COMMUNICATE_WRITE, areaType, address, 0, password);
            if (result.getCode() != 0) {
                return false;
            }
        } catch (SDKException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public byte[] read(byte cardType, byte areaType, int address, int dataLength) {
        byte[] result = null;
        try {
            // The password is null for reads. A null return covers both a nonzero status and an
            // exception.
            CommunicateResult readResult = communicate(cardType, LOGICAL_CARD_COMMUNICATE_READ, areaType, address, dataLength, null);
            if (readResult.getCode() != 0) {
                return null;
            }
            result = readResult.getResult();
            return result;
        } catch (SDKException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean certification(byte cardType, byte areaType, byte[] password) {
        try {
            // Address and length are 0, because only the password and area matter here.
            CommunicateResult result = communicate(cardType, LOGICAL_CARD_COMMUNICATE_PASSWORD_AUTHENTICATE, areaType, 0, 0, password);
            if (result.getCode() != 0) {
                return false;
            }
        } catch (SDKException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean deleteCertification(byte cardType, byte areaType, byte[] password) {
        try {
            // Uses the function code ERASE_CARD_102_FLASH with the given area and password.
            CommunicateResult result = communicate(cardType, LOGICAL_CARD_COMMUNICATE_ERASE_CARD_102_FLASH, areaType, 0, 0, password);
            if (result.getCode() != 0) {
                return false;
            }
        } catch (SDKException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean changePassword(byte[] oldPassword, byte[] newPassword) {
        return false;
    }

    private class SearchThread extends Thread {
        private SearchCardCallback callback;
        private long startTime;
        private long timeout;

        private SearchThread(SearchCardCallback callback, long timeout) {
            this.callback = callback;
            this.timeout = timeout;
            // The start time is taken on the caller's thread when searchCard creates the thread,
            // not when run begins.
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            int searchResult = -1;
            // The loop ends once stopSearch runs, another search replaces this thread, or this
            // thread wins endSearch after reporting.
            while (isSearching && innerSearchThread == this) {
                //当前时间与开始时间差>timeout 则返回超时
                if ((System.currentTimeMillis() - startTime) <= timeout) {
                    try {
                        searchResult = searchCard();
                        if (searchResult != LOGICAL_CARD_DATA_ERROR && searchResult != LOGICAL_CARD_NOT_SUPPORT) {
                            // No card: no callback; the thread sleeps and polls again.
                            if (searchResult != LOGICAL_CARD_NO_CARD) {
                                // Only the thread that wins endSearch calls back, so the callback
                                // runs at most once, on this search thread and outside the lock.
                                if (endSearch(this) && callback != null) {
                                    callback.onSearchResult(SUCCESS, (byte) searchResult);
                                }
                            }
                        } else {
                            Log.e("searchResult:" + searchResult);
                            if (endSearch(this) && callback != null) {
                                callback.onSearchResult(FAILED, (byte) searchResult);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception from the poll is reported as FAILED with byte -1.
                        if (endSearch(this) && callback != null) {
                            callback.onSearchResult(FAILED, (byte) -1);
                        }
                    }
                    try {
                        // The sleep also follows a report, and then the loop condition ends the
                        // thread.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For example, with timeout 5000 a check at 5001 ms lands here; OVERTIME is
                    // reported only if no other outcome already ended the search.
                    if (endSearch(this) && callback != null) {
                        callback.onSearchResult(OVERTIME, (byte) -1);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Unsynchronized; its callers stopSearch and endSearch(thread) hold the instance lock.
     */
    private void endSearch() {
        isSearching = false;
        innerSearchThread = null;
    }

    /**
     * Ends the search only if the given thread is still the current one.
     */
    private synchronized boolean endSearch(SearchThread thread) {
        // The check and the clear share the instance lock, so of two threads racing to end the
        // same search, only one gets true.
        if (innerSearchThread != thread)
            return false;
        endSearch();
        return true;
    }

}
