/*
 * Wraps the NfcCardCommand singleton for the contactless reader. Power on and off, APDU exchange
 * and presence checks pass straight through. A background thread calls searchCard2 once a second
 * and reports a found card to the callback set with setRfSearchCallback. The thread,
 * startSearchCard, stopSearch and nfcPowerOff coordinate through rfOpen, isStartSearch,
 * searchCardThread and nfcSearchCallback. The callback must be set before polling starts, because
 * a hit with no callback is dropped and polling continues. The test helpers at the end follow that
 * order: power on, set the callback, then startSearchCard(4).
 */
package com.evretec.smartposapi.card.rf;

import com.evretec.command.nfc.NfcCardCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

/** 整个系统统一的nfc（main card） **/
public class NfcDriver {
	private static NfcDriver self = null;
	private static final String TAG = "NfcDriver.class";

	public static final byte CARD_TYPE_RF_NFC = 1;
	public static final int SUCCESS = 0; // 成功
	public static final int FAIL = -1; // 失败

	private NfcDriver() {
	}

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
     * nfc 非接 快速寻卡。注意：本方法适用于单一寻卡接口，新接口请用原来封装好的可以多类型查找的接口searchRFCard
     * @param cardType  默认为 1
     * @return
     * @throws SDKException 包含rsp，以及命令异常
     */
	public boolean nfcPowerOn(byte cardType) throws SDKException{
        return NfcCardCommand.getInstance().initCard(cardType);
	}

	/**
	 * NFC 通讯功能
	 * 
	 * @param timeOut
	 * @param sendBuffer
	 *            发送buffer
	 * @return 返回接受命令的返回结果
     * @throws SDKException 包含rsp，以及命令异常
	 */
	public NfcCommInfo nfcComm(byte timeOut, byte[] sendBuffer)
			throws SDKException {
		return NfcCardCommand.getInstance().communicate2(timeOut, sendBuffer);
	}

    /**
     * 断电
     * @param cardType [in] CARD TYPE
     * @return
     * @throws SDKException 包含rsp，以及命令异常
     */
	public boolean nfcPowerOff(byte cardType) throws SDKException{
        // Clearing rfOpen makes a running search thread exit at its next pass, and clearing the
        // callback keeps later results from reaching the old callback.
        rfOpen = false;
        nfcSearchCallback = null;
		return NfcCardCommand.getInstance().powerOff2(cardType);

	}

	/*************************** nfc 支持低频卡与高频卡 *************************************************************/

    private boolean rfOpen = false;
	private boolean isStartSearch = false;
	private NfcSearchThread searchCardThread = null;
	private NfcSearchCallback nfcSearchCallback = null;

	/**
	 * 查找多类型卡
     * @param cardTypes 与逻辑不变
	 */
	public synchronized void startSearchCard(int cardTypes) {
        // Only the bit with value 4 turns on RF polling. For example, cardTypes 6 gives 6 & 4 = 4
        // and sets rfOpen, while 3 gives 0 and leaves rfOpen as it was, so a thread started then
        // exits on its first pass unless rfOpen was already true.
        if ((cardTypes & 4) == 4) {
            rfOpen = true;
        }
		// At most one thread is started; while one is registered, a further call only updates
		// rfOpen.
		if (searchCardThread == null) {
			isStartSearch = true;
			searchCardThread = new NfcSearchThread();
			searchCardThread.start();
		}
	}

	/**
	 * searchType is not used; clearing isStartSearch and searchCardThread makes the thread leave
	 * at its next check, but the callback stays set.
	 */
	public void stopSearch(int searchType) {
		Log.e(TAG, "NfcDriver.class stopSearch excute");
        rfOpen = false;
        isStartSearch = false;
        searchCardThread = null;
	}

	/** 搜索卡线程 **/
	private class NfcSearchThread extends Thread {
		@Override
		public void run() {
			while (true) {
				// Exits when searching was stopped or when stopSearch followed by startSearchCard
				// registered a newer thread.
				if (!isStartSearch || searchCardThread != this) {
					break;
				}
                Log.d(TAG, "SearchCardThread  rfOpen:" + rfOpen);
                // With polling off, the registration is cleared before breaking so the next
                // startSearchCard creates a fresh thread.
                if (!rfOpen) {
                    isStartSearch = false;
                    searchCardThread = null;
                }
                if (rfOpen) {
                    searchRFCard();
                } else {
                    break;
                }
				try {
					// After a hit or a hard failure searchRFCard clears rfOpen, so the thread ends
					// on the pass after this pause.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs one poll. A null result changes nothing and the loop retries. A found card is reported
	 * with SUCCESS and the callback is cleared so it fires only once. Timeout or empty-result
	 * errors keep rfOpen true for another try. Any other failure stops polling and reports FAIL
	 * with card type 0 and null arrays, leaving the callback set.
	 */
	private void searchRFCard() {
		try {
			Log.d(TAG, "searchRFCard--");
			RFSearchResult rfSearchResult = NfcCardCommand
					.getInstance().searchCard2((byte) 0x01);

			if (rfSearchResult != null) {
                if (nfcSearchCallback != null) {
                    nfcSearchCallback.onSearchResult(SUCCESS, rfSearchResult.getCaryType(),
                            rfSearchResult.getSNR(),
                            rfSearchResult.getATQA(),
                            rfSearchResult.getInfo());
                	//回调查找到卡后，要置为非循环查劢状态。
                    rfOpen = false;
                    //全部发完后，要置零，以防后面误触发。
                    nfcSearchCallback = null;
                }
            }
		} catch (SDKException e) {
			Log.e(TAG, "searchRFCard error:" + e.toString());
			e.printStackTrace();
			if (SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0].equals(e.getErrCode())
                    || SDKException.COMMUNICATE_ERR_RESULT_NULL[0].equals(e.getErrCode())) {//超时或无结果时继续查找
                rfOpen = true;
            } else {
                rfOpen = false;
                if (nfcSearchCallback != null) {
                    nfcSearchCallback.onSearchResult(FAIL, 0, null, null, null);
                }
            }
		} catch (Exception e) {
            rfOpen = false;
            if (nfcSearchCallback != null) {
                nfcSearchCallback.onSearchResult(FAIL, 0, null, null, null);
            }
		}
	}

	private void endSearch() {
		rfOpen = false;
		isStartSearch = false;
		searchCardThread = null;
	}

	public void closeCardReader() {
	}

	/** 设置回调 **/
	public void setRfSearchCallback(NfcSearchCallback callback) {
        nfcSearchCallback = callback;
	}

    /**
     * 检查本区域卡是否在感应区内
     * @param cardState [in]
     * @return TRUE存在，FALSE不存在
     * @throws SDKException
     */

    public boolean nfcCardexist(byte cardState) throws SDKException{
        return NfcCardCommand.getInstance().isCardExist2(cardState);
    }

    //-----------------Test start---------------------//
    private NfcSearchCallback listener = null;

    /**
     * timeOut is only logged; the search runs until a card is found, a non-timeout error ends it,
     * or stopSearch is called.
     */
    public void checkCard(int timeOut, NfcSearchCallback searchCallback) {
        Log.d(TAG, "checkCard---------------------timeout:" + timeOut);
        listener = searchCallback;
        searchCard();
    }

    /**
     * 上电并开始查找卡，结果回调给listener
     *
     */
    private void searchCard() {
        try {
            // A power-on failure is only printed and the search still starts.
            getInstance().nfcPowerOn(NfcDriver.CARD_TYPE_RF_NFC);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        getInstance().setRfSearchCallback(new NfcSearchCallback() {
            @Override
            public void onSearchResult(int respCode, int cardType, byte[] serialNumber, byte[] ATQA, byte[] info) {
                try {
                    if (serialNumber != null) {
                        Log.d("serialNumber:" + StringUtil.byte2HexStr(serialNumber));
                    }
                    if (ATQA != null) {
                        Log.d("ATQA:" + StringUtil.byte2HexStr(ATQA));
                    }
                    if (info != null) {
                        Log.d("info:" + StringUtil.byte2HexStr(info));
                    }
                    Log.d("----------inner___stopCheckCard");
                    // The search is stopped before the listener runs, and an exception from
                    // logging, stopping or the listener leads to a second listener call with FAIL.
                    stopCheckCard();
                    listener.onSearchResult(respCode, cardType, serialNumber, ATQA, info);
                } catch (Exception ex) {
                    listener.onSearchResult(FAIL, cardType, serialNumber, ATQA, info);
                    ex.printStackTrace();
                }
            }
        });
        // Passing 4 sets the bit that startSearchCard needs to turn rfOpen on.
        getInstance().startSearchCard(4);
    }

    private void stopCheckCard() {
        Log.d("TAG", "stopCheckCard()-------------------------");
        getInstance().stopSearch(4);
    }
    //-----------------Test end------------------------//

}
