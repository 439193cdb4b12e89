/*
 * Runs one background poller that watches the magnetic reader, the contact slot and the
 * contactless field together and reports results through per-type callbacks. searchCard turns on a
 * flag for each requested type, each with its own start time and timeout, and starts a
 * SearchThread only if none is running. The thread polls each open type every 20 ms. The first
 * success clears every flag and closes the other readers. A timeout or error turns off only its
 * own type, so the remaining types keep polling until all flags are off.
 */
package com.evretec.smartposapi.card;

import com.evretec.command.idcard.IdCardCommand;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.device.usagerecord.UsageRecordManager;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.Log;

public class CardReader {

	/**
	 * One flag per card type. The poller checks them on each pass and exits once all three are
	 * false, so clearing a flag is how a type is switched off.
	 */
	private boolean magcOpen = false;
	private boolean icOpen = false;
	private boolean rfOpen = false;
	private boolean isStartSearch = false;

	/**
	 * Per-type timeouts in milliseconds. A requested timeout of 0 is stored as MAX_TIMEOUT,
	 * 9999999 ms, about 2.8 hours.
	 */
	private long magTimeout = 0;
	private long icTimeout = 0;
	private long rfTimeout = 0;

	/**
	 * Set when a type is enabled. The type times out once now minus this value exceeds its
	 * timeout.
	 */
	private long magStartTime = 0;
	private long icStartTime = 0;
	private long rfStartTime = 0;

	/**
	 * Non-null while a poller is registered. searchCard starts a thread only when this is null,
	 * and both the poller's exit check and endSearch reset it.
	 */
	private SearchThread searchCardThread = null;
	private final long MAX_TIMEOUT = 9999999;

	private static CardReader self = null;
	private CardReader() {}

	private MagCardSearchCallback magCardSearchCallback = null;
	private IcCardSearchCallback icCardSearchCallback = null;
	private RfSearchCallback rfSearchCallback = null;

	/**
	 * Codes passed to callbacks. On success the magnetic callback receives the raw reader status
	 * rather than SUCCESS, and the IC callback can also receive 2.
	 */
	public static final int FAIL = -1;
	public static final int SUCCESS = 0;
	public static final int OVERTIME = 1;

	/** 磁条卡,响应 /打开刷卡 */
	public static final int MAGNETIC_CARD = 1;
	/** IC卡,响应 /打开插卡 */
	public static final int IC_CARD = 1 << 1;
	/** 磁条卡,IC卡,响应 /同时打开刷卡和插卡 */
	public static final int MAGNETIC_AND_IC_CARD = 1 | (1 << 1);
	/** 非接卡,响应 /打开非接 */
	public static final int NON_CONTACT_CARD = 1 << 2;
	/** 磁条卡,非接卡,响应 /同时打开非接和刷卡 */
	public static final int NON_CONTACT_AND_MAGNETIC_CARD = 1 | (1 << 2);
	/** IC卡,非接卡,响应 /同时打开非接和插卡 */
	public static final int NON_CONTACT_AND_IC_CARD = (1 << 1) | (1 << 2);
	/** 磁条卡,IC卡,非接卡,响应 /同时打开非接,插卡和刷卡 */
	public static final int NON_CONTACT_AND_MAGNETIC_AND_IC_CARD = 1 | (1 << 1) | (1 << 2);

	public boolean isMagOpen(){
		return magcOpen;
	}

	/**
	 * Created on the first call and shared afterwards, so every caller shares the same flags,
	 * callbacks and poller.
	 */
	public static CardReader getInstance() {
		if (self == null) {
			self = new CardReader();
		}
		return self;
	}

	/**
	 * @title 开始搜索卡
	 * @param cardType:
	 *            搜卡类型磁条卡:MAGNETIC_CARD 非接:NON_CONTACT_CARD
	 *            磁条卡和非接:NON_CONTACT_AND_MAGNETIC_CARD
	 * @param timeout:超时时间（秒）
	 */
	public synchronized void searchCard(int cardType, int timeout) {
		 // Multiplying by 1000L makes the product a long, so 30 seconds becomes 30000 ms without
		 // int overflow.
		 searchCard(cardType, timeout * 1000L);
	}
	/**
	 * @title 开始搜索卡
	 * @param cardType:
	 *            搜卡类型磁条卡:MAGNETIC_CARD 非接:NON_CONTACT_CARD
	 *            磁条卡和非接:NON_CONTACT_AND_MAGNETIC_CARD
	 * @param timeout:超时时间（毫秒）
	 */
	public synchronized void searchCard(int cardType,long timeout) {
		Log.d("CardReader", "searchCard  type ="+cardType);
		// 检查是否打开了非接
		if ((cardType & NON_CONTACT_CARD) == NON_CONTACT_CARD) {
			rfOpen = true;
			rfTimeout = (timeout == 0 ? MAX_TIMEOUT : timeout);
			rfStartTime = System.currentTimeMillis();

			//UsageRecordManager 记录增加寻卡次数
			UsageRecordManager.getInstance().increaseCount("RfCardFindCounts", 1);
		}
		// 检查是否要求找磁卡
		if ((cardType & MAGNETIC_CARD) == MAGNETIC_CARD) {
			// If opening the magnetic reader throws, the error is only printed and the type is
			// still marked open, so the poller's status query decides what happens next.
			try {
				// 打开磁卡寻卡
				CmdMagcard.getInstance().openMagCardReader();
			} catch (SDKException e) {
				e.printStackTrace();
			}
			magcOpen = true;
			magTimeout = (timeout == 0 ? MAX_TIMEOUT : timeout);
			magStartTime = System.currentTimeMillis();

			//UsageRecordManager 记录增加寻卡次数
			UsageRecordManager.getInstance().increaseCount("MagCardFindCounts", 1);
		}

		if ((cardType & IC_CARD) == IC_CARD) {
			icOpen = true;
			icTimeout = (timeout == 0 ? MAX_TIMEOUT : timeout);
			icStartTime = System.currentTimeMillis();

			//UsageRecordManager 记录增加寻卡次数
			UsageRecordManager.getInstance().increaseCount("IcCardSuccCounts", 1);
		}
		// A running poller picks up newly set flags on its next pass, so repeated calls never
		// start a second thread.
		if (searchCardThread == null) {
			isStartSearch = true;
			searchCardThread = new SearchThread();
			searchCardThread.start();
		}
	}

	/**
	 * True only for a new poller's first pass. On that pass, when contactless is open, the field
	 * is polled again before the magnetic and IC checks.
	 */
	private boolean firstSearch = false;
	private class SearchThread extends Thread {
		public SearchThread(){
			firstSearch = true;
		}
		@Override
		public void run() {
			// Each pass polls contactless, then magnetic, then IC, and leaves the loop on the
			// first true. Timeouts and errors return false, so polling continues for the types
			// still open.
			while (isStartSearch) {
				// 所有卡类型都已关闭时，结束找卡线程
				synchronized (CardReader.this) {
					if (!magcOpen && !icOpen && !rfOpen) {
						isStartSearch = false;
						searchCardThread = null;
						break;
					}
				}
				long now = System.currentTimeMillis();

				if (rfOpen) {
					// 搜非接卡
					boolean isSuccess = searchRFCard(now);
					if(isSuccess) {
						break;
					}
				}

				if (magcOpen) {
					// 搜索磁条卡
					if(firstSearch&&rfOpen){
						// 首次寻卡时先搜非接卡
						boolean isSuccess = searchRFCard(now);
						if(isSuccess) {
							break;
						}
					}
					boolean isSuccess = searchMagCard(now);
					if(isSuccess) {
						break;
					}
				}

				if (icOpen) {
					// 搜索插入卡
					if(firstSearch&&rfOpen){
						// 首次寻卡时先搜非接卡
						boolean isSuccess = searchRFCard(now);
						if(isSuccess) {
							break;
						}
					}
					boolean isSuccess = searchInsertCard(now);
					if(isSuccess) {
						break;
					}
				}
				// Cleared after the first full pass, so from then on contactless is polled once
				// per pass.
				firstSearch = false;
				try {
					sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 找磁条卡
	 *
	 * @param now
	 * @return
	 */
	private boolean searchMagCard(long now) {
		// The comparison is strict. With a start of 1000 and a timeout of 30000, a poll at 31000
		// still queries the reader, and a poll at 31001 times out.
		if (now - magStartTime > magTimeout) {
			try {
				CmdMagcard.getInstance().colsedMagCardReader();
			} catch (Exception e) {
				e.printStackTrace();
			}
			magcOpen = false;
			if (magCardSearchCallback != null) {
				magCardSearchCallback.onSearchResult(OVERTIME);
			}
			return false;
		} else {
			try {
				// 获取刷磁条卡状态
				int state = CmdMagcard.getInstance().getSwipingCardStatus();
				// Status 0 and status 0x12 both end the search as a swipe. Any other value means
				// keep waiting.
				if (state == 0 || state == 0x12) {
					// 刷卡成功，停止找卡,此处用于强制关闭其他正在寻卡的进程

						CmdMagcard.getInstance().colsedMagCardReader();

					// The other readers are closed while their flags still show which ones were
					// open, because endSearch clears those flags.
					if (icOpen) {
						Icc.getInstance().close((byte) 0);
					}
					if (rfOpen) {
						Icc.getInstance().close((byte) 4);
					}

					endSearch();

					if (magCardSearchCallback != null) {
						//UsageRecordManager 记录增加寻磁卡成功次数
						UsageRecordManager.getInstance().increaseCount("MagCardSuccFindCounts", 1);

						// The callback receives the status as read, either 0 or 0x12.
						magCardSearchCallback.onSearchResult(state);
					}
					return true;
				} else {// 刷卡未成功，继续寻卡
					return false;
				}
			} catch (Exception e) {
				// A query error turns off only the magnetic type and reports FAIL. The reader is
				// not closed here.
				e.printStackTrace();
				magcOpen = false;
				if (magCardSearchCallback != null) {
					magCardSearchCallback.onSearchResult(FAIL);
				}
				return false;
			}
		}
	}
	
	/**
	 * 找非接卡(CPU/M1)
	 *
	 * @param now
	 */
	private boolean searchRFCard(long now) {
		boolean isSuccess = false;
		// On timeout only the contactless type is turned off. OVERTIME is reported with no card
		// data, and then slot 4 is closed.
		if (now - rfStartTime > rfTimeout) {
			rfOpen = false;
			if (rfSearchCallback != null) {
				//UsageRecordManager 记录增加寻非接卡失败次数
				UsageRecordManager.getInstance().increaseCount("RfCardFailCounts", 1);

				rfSearchCallback.onSearchResult(OVERTIME, 0, null, null);
			}
			try {
				Icc.getInstance().close((byte) 4);
			} catch (SDKException e) {
				e.printStackTrace();
			}
			return isSuccess;
		} else {
			try {
				// 获取搜索非接卡状态
				RFSearchResult rfSearchResult = CmdMagcard.getInstance().getRFCardStatus();
				// A non-null result means a card answered. The magnetic reader and, if open, the
				// contact slot are closed so that only this card stays active.
				if (rfSearchResult != null) {
					CmdMagcard.getInstance().colsedMagCardReader();
					if(icOpen){
						// 下电接触ic卡
						Icc.getInstance().close((byte) 0);
					}
					// The type is read before endSearch. The serial number and ATQA come from the
					// same result object when the callback runs.
					byte callBackCardType = (byte) rfSearchResult.getCaryType();
					
					// The removal timer is started after the flags are cleared and before the
					// callback runs.
					endSearch();
					// 非接感应卡成功，等待用户取卡定时器
					NonContactCardTimer.start(NonContactCardTimer.TIME_30_SECOND);
					// 寻卡成功，回调并携带非接类型
					if(rfSearchCallback!= null){
						//UsageRecordManager 记录增加寻非接卡成功次数
						UsageRecordManager.getInstance().increaseCount("RfCardSuccFindCounts", 1);

						rfSearchCallback.onSearchResult(SUCCESS,
								callBackCardType, rfSearchResult.getSNR(), rfSearchResult.getATQA());
					}
				} else {// 找卡未成功，继续寻卡
					return isSuccess;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rfOpen = false;
				if (rfSearchCallback != null) {
					//UsageRecordManager 记录增加寻非接卡失败
					UsageRecordManager.getInstance().increaseCount("RfCardFailCounts", 1);

					rfSearchCallback.onSearchResult(FAIL, 0, null,
							null);
				}
				return isSuccess;
			}
		}
		// Reached only when a card was found. Null results, timeouts and errors return false
		// inside the branches.
		return true;
	}

	/**
	 * 找插入卡
	 *
	 * @param now
	 * @return
	 */
	private boolean searchInsertCard(long now) {
		// An IC timeout closes slot 0 and reports OVERTIME, while the other types keep polling.
		if (now - icStartTime > icTimeout) {
			icOpen = false;
			if (icCardSearchCallback != null) {
				icCardSearchCallback.onSearchResult(OVERTIME);
			}
			try {
				Icc.getInstance().close((byte) 0);
			} catch (SDKException e) {
				e.printStackTrace();
			}
			return false;
		}
		try {

			int insertCardStatus = CmdMagcard.getInstance()
					.getInsertCardStatus();
			// Status 0x02 ends the whole search. The magnetic reader and, if open, slot 4 are
			// closed, and a removal timer starts before SUCCESS is reported.
			if (insertCardStatus == 0x02) {// 检测到卡,停止找卡,此处用于强制关闭其他正在寻卡的进程
				CmdMagcard.getInstance().colsedMagCardReader();
				if(rfOpen){
					// 下电非接卡
					Icc.getInstance().close((byte) 4);
				}
				endSearch();
				// 有卡插入成功，等待用户取卡定时器
				InsertCardTimer.start(NonContactCardTimer.TIME_30_SECOND);
				if (icCardSearchCallback != null) {

					//UsageRecordManager 记录增加插接触式IC卡成功次数
					UsageRecordManager.getInstance().increaseCount("IcCardOptCounts", 1);

					icCardSearchCallback.onSearchResult(SUCCESS);
				}
				return true;
			} else if (insertCardStatus == 0x04) {
				// Status 0x04 also ends the search and starts the removal timer, but it reports 2
				// and does not close slot 4.
				CmdMagcard.getInstance().colsedMagCardReader();
				endSearch();
				// 有卡插入失败，等待用户取卡定时器
				InsertCardTimer.start(NonContactCardTimer.TIME_30_SECOND);
				if (icCardSearchCallback != null) {
					icCardSearchCallback.onSearchResult(2);
				}
				return true;
			} else {// 插入卡未成功，继续找卡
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
	 * Turns off every type and detaches the poller. It closes no hardware, so callers close the
	 * readers first.
	 */
	private void endSearch() {
		icOpen = false;
		rfOpen = false;
		magcOpen = false;
		isStartSearch = false;
		searchCardThread = null;
	}

	/**
	 * @title 停止卡搜索
	 */
	public void stopSearch(int cardType) {

		// Only clears flags, and closes the magnetic reader when the magnetic bit is set. The
		// poller notices on its next pass and exits once every type is off; a mask with none of
		// the three bits changes nothing.
		if ((cardType & MAGNETIC_CARD) == MAGNETIC_CARD) {
			magcOpen = false;
			try {
				CmdMagcard.getInstance().colsedMagCardReader();

			} catch (SDKException e) {
				e.printStackTrace();
			}
		}
		if ((cardType & IC_CARD) == IC_CARD) {
			icOpen = false;
		}
		if ((cardType & NON_CONTACT_CARD) == NON_CONTACT_CARD) {
			rfOpen = false;
		}
	}

	/**
	 * Sends the reader's stop command without touching the flags, so a running poller keeps
	 * polling.
	 */
	public void closeCardReader() {
		try {
			CmdMagcard.getInstance().stopSearch();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @title 找磁条卡回调
	 * @param callback
	 */

	public void setMagCardSearchCallback(MagCardSearchCallback callback) {
		this.magCardSearchCallback = callback;
	}

	/**
	 * @title 找IC卡回调
	 * @param callback
	 */
	public void setIcCardSearchCallback(IcCardSearchCallback callback) {
		this.icCardSearchCallback = callback;
	}

	/**
	 * @title {@link IdCardCommand#setMode(byte)} 设置预寻卡类型，可预先将那种非接卡放在第一个寻卡
	 * @param cardType
	 * @return
	 */
	public boolean setPreSearchRfCardType(byte cardType){
		try {
			// Returns the reader's answer to setMode, or false if the command throws.
			return IdCardCommand.getInstance().setMode(cardType);
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * @title 找射频卡回调
	 * @param callback
	 */
	public void setRfSearchCallback(RfSearchCallback callback) {
		this.rfSearchCallback = callback;
	}

	public static final byte CARD_TYPE_CPU = 0x01;
	public static final byte CARD_TYPE_M1 = 0x02;
}
