/*
 * Drives Ultralight-style cards on the contactless reader and runs a timed background search for
 * any contactless card. Each card operation except vcsl and comm asks IMifareUltralight whether
 * native support is present. If it is, the operation calls the native interface and maps its int
 * or array results to the same return shape; otherwise it sends a reader command through
 * NfcCardCommand. searchCard starts one UltralightSearchThread that polls queryCardStatus and
 * refines the card type. The thread then restarts NonContactCardTimer, counts the find and reports
 * through OnSearchCardCallback. stopSearch or any result ends the thread, and the search fields
 * are shared between the caller and it.
 */
package com.evretec.smartposapi.card.rf;

import android.os.SystemClock;

import com.evretec.command.nfc.NfcCardCommand;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.NonContactCardTimer;
import com.evretec.smartposapi.card.mifareultralight.IMifareUltralight;
import com.evretec.smartposapi.device.usagerecord.UsageRecordManager;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

/**
 * 类名 UltralightDriver.java<br>
 * 描述 ultralight卡驱动类<br>
 */

public class UltralightDriver {
	private static UltralightDriver INSTANCE = null;

	private UltralightDriver() {
	}

	/**
	 * 取UltralightDriver实例对象
	 * 
	 * @return 实例
	 */
	public static UltralightDriver getInstance() {
		if (INSTANCE == null) {
			synchronized (UltralightDriver.class) {
				if (INSTANCE == null) {
					INSTANCE = new UltralightDriver();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * 读一整页(4个块)的数据
	 */
	public byte[] read(byte pageAddr) throws SDKException, MifareDriverException {
		if (IMifareUltralight.getInstance().isSupportedNative()) {
			return IMifareUltralight.getInstance().read(pageAddr);
		}
		return NfcCardCommand.getInstance().readMemory(pageAddr);
	}

	/**
	 * 快速读一段页(块)内容
	 *
	 */
	public byte[] fastRead(byte initialPageAddr, byte finalPageAddr) throws SDKException, MifareDriverException {
		if (IMifareUltralight.getInstance().isSupportedNative()) {
			return IMifareUltralight.getInstance().fastRead(initialPageAddr, finalPageAddr);
		}
		return NfcCardCommand.getInstance().readBlockRange(initialPageAddr, finalPageAddr);
	}

	/**
	 * 写一页(块)数据
	 * @throws SDKException 
	 * @throws MifareDriverException 
	 */
	public boolean write(byte pageAddr, byte[] data) throws SDKException, MifareDriverException {
		if (IMifareUltralight.getInstance().isSupportedNative()) {
			// The native call returns an int status; only 0 counts as success, and any other value
			// gives false.
			return IMifareUltralight.getInstance().write(pageAddr, data) == 0 ? true: false;
		}
		return NfcCardCommand.getInstance().writeValue(pageAddr, data);
	}

	/**
	 * 写一页(块)数据
	 */
	public boolean compatibilityWrite(byte pageAddr, byte[] data) throws SDKException, MifareDriverException {
		if (IMifareUltralight.getInstance().isSupportedNative()) {
			// Same mapping as write: native status 0 means true.
			return IMifareUltralight.getInstance().compatibilityWrite(pageAddr, data) == 0 ? true : false;
		}
		return NfcCardCommand.getInstance().writeBlock(pageAddr, data);
	}

	/**
	 *   读指定计数器成员的状态值
	 */
	public byte[] readCnt(byte counterNumber) throws SDKException, MifareDriverException {
		if (IMifareUltralight.getInstance().isSupportedNative()) {
			return IMifareUltralight.getInstance().readCnt(counterNumber);
		}
		return NfcCardCommand.getInstance().readValue(counterNumber);
	}

	/**
	 *   让指定的计数器自增1
	 */
	public byte[] incrCnt(byte counterNumber) throws SDKException, MifareDriverException {
		if (IMifareUltralight.getInstance().isSupportedNative()) {
			// The native counter call fills this 4-byte buffer, which is returned only when the
			// status is 0; a non-zero status yields null rather than an exception.
			byte[] value = new byte[4];
			if (IMifareUltralight.getInstance().incrCnt(counterNumber, value) == 0) {
				return value;
			} else {
				return null;
			}
		}
		return NfcCardCommand.getInstance().readSector(counterNumber);
	}

	/**
	 *  修改EV I卡或密钥配置成员的内容
	 */
	public boolean pwdAuth(byte[] pack) throws SDKException, MifareDriverException {
		if (IMifareUltralight.getInstance().isSupportedNative()) {
			byte[] data = IMifareUltralight.getInstance().pwdAuth(pack);
			// Native success is a non-null reply of exactly two bytes; a null, shorter or longer
			// reply gives false.
			return null != data && data.length == 2;
		}
		return NfcCardCommand.getInstance().writeRaw(pack);
	}

	/**
	 * 读签名成员的内容
	 */
	public byte[] readSig(byte addr) throws SDKException, MifareDriverException {
		if (IMifareUltralight.getInstance().isSupportedNative()) {
			return IMifareUltralight.getInstance().readSign(addr);
		}
		// The fallback path reads with address 0x00 whatever addr is.
		return NfcCardCommand.getInstance().readPageData((byte) 0x00);
	}

	/**
	 *   查询 Tearing—safe 事件成员的状态值
	 */
	public byte[] checkTearingEvent(byte addr) throws SDKException, MifareDriverException {
		if (IMifareUltralight.getInstance().isSupportedNative()) {
			byte chkTearingEvent = IMifareUltralight.getInstance().chkTearingEvent(addr);
			// The native call yields one status byte, wrapped in a one-element array to match the
			// fallback's byte[] return.
			return new byte[] { chkTearingEvent };
		}
		return NfcCardCommand.getInstance().readKeySlot(addr);
	}

	/**
	 * 发送命令,使用与读卡器无关
	 */
	public byte[] vcsl(byte[] authTime,byte[] command) throws SDKException {
		// Goes straight to NfcCardCommand even when native support is present.
		return NfcCardCommand.getInstance().authenticate(authTime, command);
	}

	/**
	 * 对UL进行通信并返回值
	 */
	public NfcCommInfo comm(byte[] command) throws SDKException {
		// Uses 1 as the timeOut argument of communicate2, the same parameter NfcDriver.nfcComm
		// exposes; there is no native path.
		return NfcCardCommand.getInstance().communicate2( (byte) 0x01, command);
	}

	/** 查找卡 **/
	private long searchKeepTime = 10 * 1000;
	private volatile boolean isSearching = true;
	private volatile UltralightSearchThread mSearchCardThread;
	private OnSearchCardCallback searchCardCallback;

	/**
	 * 查找卡--查找多种类卡--与逻辑功能不变
	 */
	public void searchCard(int timeout, OnSearchCardCallback searchCardCallback) {
		// A call while a thread is registered is ignored, including its timeout and callback.
		// timeout is in seconds, so 5 becomes 5000 ms.
		if (mSearchCardThread == null) {
			this.searchKeepTime =timeout * 1000L;
			this.searchCardCallback = searchCardCallback;
			isSearching = true;
			mSearchCardThread = new UltralightSearchThread();
			mSearchCardThread.start();
		}
	}

    /**
     * Clearing mSearchCardThread as well as the flag stops an old thread at its next check even if
     * a new search has set isSearching again.
     */
    public void stopSearch() {
        isSearching = false;
        mSearchCardThread = null;
    }


    private class UltralightSearchThread extends Thread {
        @Override
        public void run() {
            RFSearchResultInfo rfSearchResultInfo;
            // elapsedRealtime is monotonic, so wall-clock changes do not shorten or extend the
            // search.
            long startTime = SystemClock.elapsedRealtime();
            while (isSearching && mSearchCardThread == this) {
                //当前时间与开始时间的差值，如果超过超时时间，还没找到卡，则退出。
                if (SystemClock.elapsedRealtime() - startTime > searchKeepTime) {
                    UltralightDriver.getInstance().stopSearch();
                    //结果返回超时
                    if (searchCardCallback != null) {
                        // A timeout is reported with code 1 and no result object.
                        searchCardCallback.onSearchResult(1, null);
                    }
                    break;
                }

                try {
                    // A query that finds no card falls through to the next pass at once, with no
                    // pause between polls.
                    rfSearchResultInfo = NfcCardCommand.getInstance().queryCardStatus((byte) 0x00, (byte) 0x01, true);
                    if (rfSearchResultInfo.getCardStatus() == NfcCardConst.CardState.DETECTED_CARD) {
                        // Stopping first makes this the last pass, because mSearchCardThread no
                        // longer equals this thread; the callback below still runs.
                        UltralightDriver.getInstance().stopSearch();
                        byte cardType = rfSearchResultInfo.getCardType();
                        if (cardType == NfcCardConst.SearchCardType.CARD_TYPE_M1) {
                            if (rfSearchResultInfo.getInfo() != null && rfSearchResultInfo.getInfo().length > 0) {
                                byte re = rfSearchResultInfo.getInfo()[rfSearchResultInfo.getInfo().length - 1];
                                //任一路径标志位置位时，先下电，再重新查找卡。
                                Log.d("m1Path", "re ="+re);
                                // The shifts test bits 3, 5, 6 and 7 of the last info byte. The &
                                // 1 also handles negative bytes: 0x80 is -128, -128 >> 7 is -1,
                                // and -1 & 1 is 1. Likewise 0x08 >> 3 & 1 gives 1.
                                byte bit2 = (byte)(re>>3&0x1);
                                byte bit4 = (byte)(re>>5&0x1);
                                byte bit5 = (byte)(re>>6&0x1);
                                byte bit6 = (byte)(re>>7&0x1);
                                Log.d("m1Path", "bit2 = "+bit2);
                                Log.d("m1Path", "bit4 = "+bit4);
                                Log.d("m1Path", "bit5 = "+bit5);
                                Log.d("m1Path", "bit6 = "+bit6);
                                if (bit2 == 1 || bit4 == 1 || bit5 == 1 || bit6 == 1) {
                                    // If any tested bit is set, the field is powered off and the
                                    // card is queried again. The repeat query's result is
                                    // discarded, so the callback still receives the first query's
                                    // data with type M1.
                                    NfcCardCommand.getInstance().powerOff2(NfcCardConst.CardType.RF_NFC);
                                    //再次查找卡，卡类型不变
                                    NfcCardCommand.getInstance().queryCardStatus((byte) 0x00, (byte) 0x00, true);
                                    cardType = NfcCardConst.SearchCardType.CARD_TYPE_M1;
                                }
                            }
                        } else if(cardType == NfcCardConst.SearchCardType.CARD_TYPE_B) {
                            try {
                                // Cards whose mode is not "01" get a readCardApdu first. The probe
                                // below reclassifies the card as CARD_TYPE_ID whenever it returns
                                // non-null data, and any exception keeps type B.
                                if(!"01".equals(rfSearchResultInfo.getCardMode())){
                                    //返回值无需关注也无需解析
                                    NfcCardCommand.getInstance().readCardApdu();
                                }
                                NonContactCardTimer.start(NonContactCardTimer.TIME_3_MINUTES);
                                byte[] data = NfcCardCommand.getInstance().transmit((byte) 0x01, StringUtil.hexStr2Bytes("0036000008"));
                                if(data!=null)cardType = NfcCardConst.SearchCardType.CARD_TYPE_ID;
                            } catch (Exception e) {

                            }
                        }
                        // Runs for every detected card, after the 3-minute start made for type B
                        // cards.
                        NonContactCardTimer.start(NonContactCardTimer.TIME_30_SECOND);
                        if (searchCardCallback != null) {
                            rfSearchResultInfo.setCardType(cardType);

                            Log.d("UltralightDriver", "CardType"+rfSearchResultInfo.getCardType());
                            Log.d("UltralightDriver", "CardTypeDetail"+rfSearchResultInfo.getCardTypeDetail());
                            Log.d("UltralightDriver", "ATQA"+rfSearchResultInfo.getATQA());
                            Log.d("UltralightDriver", "SerialNumber"+rfSearchResultInfo.getSerialNumber());
                            Log.d("UltralightDriver", "Info"+rfSearchResultInfo.getInfo());
                            //region 更新Ul Mini TypeCard
                            if(0 == rfSearchResultInfo.getCardTypeDetail()) {

                                String mATQA = StringUtil.byte2HexStr(rfSearchResultInfo.getATQA());
                                if("4400".equals(mATQA)){
                                    rfSearchResultInfo.setCardTypeDetail(17826048);
                                }else{
                                    rfSearchResultInfo.setCardTypeDetail(0);
                                }
                            }
                            //endregion
                            UsageRecordManager.getInstance().updateUsage(UsageRecordManager.RFCARD_SUCC_FIND_COUNTS, 1);
                            searchCardCallback.onSearchResult(0, rfSearchResultInfo);
                        }
                    }
                } catch (SDKException e) {
                    e.printStackTrace();
                    // Any SDKException ends the search and is reported as -1 with no result
                    // object.
                    UltralightDriver.getInstance().stopSearch();
                    if (searchCardCallback != null) {
                        searchCardCallback.onSearchResult(-1, null);
                    }
                }
            }
        }
    }

	public interface OnSearchCardCallback {
		void onSearchResult(int respCode, RFSearchResultInfo rfSearchResultInfo);
	}
}
