/*
 * Searches for a magnetic, contact or contactless card on one background thread and reports the
 * first one found through per-type callbacks. searchCard and stopSearch accept masks 1 to 7 and
 * return 0, and reject any other mask with -1. The poller checks each open type every 20 ms, and a
 * success ends the search for every type. When the NFC driver reports support, the contactless
 * field is reset before the search, and a found card may be re-typed from its info bytes or a
 * probe command. stopSearch also stops the reader when no removal timer is running.
 */
package com.evretec.smartposapi.card;

import com.evretec.command.idcard.IdCardCommand;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.command.rf.RfDriver;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.rf.NfcDriver;
import com.evretec.smartposapi.device.usagerecord.UsageRecordManager;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

public class CardReader2 {

	/**
	 * Per-type flags. The poller exits once all three are false, so clearing a flag switches that
	 * type off.
	 */
	private boolean magcOpen = false;
	private boolean icOpen = false;
	private boolean rfOpen = false;
	private boolean isStartSearch = false;

	/**
	 * Timeouts in milliseconds. A requested 0 becomes MAX_TIMEOUT, 9999999 ms.
	 */
	private long magTimeout = 0;
	private long icTimeout = 0;
	private long rfTimeout = 0;

	private long magStartTime = 0;
	private long icStartTime = 0;
	private long rfStartTime = 0;

	/**
	 * Non-null while a poller is registered. It is reset by endSearch and by the poller's exit
	 * check, which lets a later searchCard start a fresh thread.
	 */
	private SearchThread searchCardThread = null;
	private final long MAX_TIMEOUT = 9999999;

	private static CardReader2 self = null;

	private CardReader2() {
	}

	private MagCardSearchCallback magCardSearchCallback = null;
	private IcCardSearchCallback icCardSearchCallback = null;
	private RfSearchCallback rfSearchCallback = null;

	/**
	 * The magnetic callback receives the raw status on success, and the IC callback can also
	 * receive 2.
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
	public static final int NON_CONTACT_AND_MAGNETIC_AND_IC_CARD = 1
			| (1 << 1) | (1 << 2);

	public boolean isMagOpen() {
		return magcOpen;
	}

	/**
	 * Created on first use and shared afterwards, so all callers share the same flags and
	 * callbacks.
	 */
	public static CardReader2 getInstance() {
		if (self == null) {
			self = new CardReader2();
		}
		return self;
	}

	/**
	 * @title 开始搜索卡
	 * @param cardType
	 *            : 搜卡类型磁条卡:MAGNETIC_CARD 非接:NON_CONTACT_CARD
	 *            磁条卡和非接:NON_CONTACT_AND_MAGNETIC_CARD
	 * @param timeout
	 *            :超时时间（秒）
	 * @return 0:开始搜索 -1:搜卡类型无效
	 */
	public int searchCard(int cardType, int timeout) {
		// This overload holds no lock itself; it converts seconds to milliseconds as a long, so 15
		// becomes 15000, and the synchronized overload does the work.
		return searchCard(cardType, timeout * 1000L);
	}

	/**
	 * @title 开始搜索卡
	 * @param cardType
	 *            : 搜卡类型磁条卡:MAGNETIC_CARD 非接:NON_CONTACT_CARD
	 *            磁条卡和非接:NON_CONTACT_AND_MAGNETIC_CARD
	 * @param timeout
	 *            :超时时间（毫秒）
	 * @return 0:开始搜索 -1:搜卡类型无效
	 */
	public synchronized int searchCard(int cardType, long timeout) {
		Log.d("CardReader", "searchCard  type =" + cardType);
		// Masks outside 1 to 7 return -1 before any state changes. Every mask inside the range has
		// at least one of the three bits set, so it enables at least one type.
		if (cardType >= 1 && cardType <= 7) {
			// 检查是否打开了非接
			if ((cardType & NON_CONTACT_CARD) == NON_CONTACT_CARD) {

				// With NFC support, slot 4 is powered off and the driver is initialised with 1
				// before the flag is set, so each search starts from a reset field. Errors here
				// are only printed and the search still proceeds.
				if (NfcDriver.getInstance().isSupport()) {
					try {
						// 寻卡之前，下电非接卡
						Icc.getInstance().close((byte) 4);

						NfcDriver.getInstance().nfcInit((byte) 1);
					} catch (SDKException e) {
						e.printStackTrace();
					}

				}
				rfOpen = true;
				rfTimeout = (timeout == 0 ? MAX_TIMEOUT : timeout);
				rfStartTime = System.currentTimeMillis();

				// UsageRecordManager 记录增加寻卡次数
				UsageRecordManager.getInstance().increaseCount(
						"RfCardFindCounts", 1);
			}
			// 检查是否要求找磁卡
			if ((cardType & MAGNETIC_CARD) == MAGNETIC_CARD) {
				// A failure to open the magnetic reader is printed, and the type is still marked
				// open.
				try {
					// 打开磁卡寻卡
					CmdMagcard.getInstance().openMagCardReader();
				} catch (SDKException e) {
					e.printStackTrace();
				}
				magcOpen = true;
				magTimeout = (timeout == 0 ? MAX_TIMEOUT : timeout);
				magStartTime = System.currentTimeMillis();

				// UsageRecordManager 记录增加寻卡次数
				UsageRecordManager.getInstance().increaseCount(
						"MagCardFindCounts", 1);
			}

			if ((cardType & IC_CARD) == IC_CARD) {
				icOpen = true;
				icTimeout = (timeout == 0 ? MAX_TIMEOUT : timeout);
				icStartTime = System.currentTimeMillis();

				// UsageRecordManager 记录增加寻卡次数
				UsageRecordManager.getInstance().increaseCount(
						"IcCardSuccCounts", 1);
			}
			// If a poller is already running, it picks up the new flags on its next pass, so no
			// second thread is started.
			if (searchCardThread == null) {
				isStartSearch = true;
				searchCardThread = new SearchThread();
				searchCardThread.start();
			}

			return 0;

		} else {

			return -1;
		}
	}

	/**
	 * True only for the first pass of a new poller. On that pass contactless, if open, is polled
	 * again before the magnetic and IC checks.
	 */
	private boolean firstSearch = false;

	private class SearchThread extends Thread {
		public SearchThread() {
			firstSearch = true;
		}

		@Override
		public void run() {
			// Order per pass is contactless, magnetic, then IC, and the loop exits on the first
			// true. A timeout or error returns false and polling continues for the types still
			// open.
			while (isStartSearch) {
				// 所有卡类型都已关闭时，结束找卡线程
				synchronized (CardReader2.this) {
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
					if (isSuccess) {
						break;
					}
				}

				if (magcOpen) {
					// 搜索磁条卡
					if (firstSearch && rfOpen) {
						// 首次寻卡时先搜非接卡
						boolean isSuccess = searchRFCard(now);
						if (isSuccess) {
							break;
						}
					}
					boolean isSuccess = searchMagCard(now);
					if (isSuccess) {
						break;
					}
				}

				if (icOpen) {
					// 搜索插入卡
					if (firstSearch && rfOpen) {
						// 首次寻卡时先搜非接卡
						boolean isSuccess = searchRFCard(now);
						if (isSuccess) {
							break;
						}
					}
					boolean isSuccess = searchInsertCard(now);
					if (isSuccess) {
						break;
					}
				}
				// After the first pass, contactless is polled once per pass, followed by a 20 ms
				// pause.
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
		// The comparison is strict. With a start of 0 and a timeout of 5000, the reader is still
		// queried at 5000 and the type times out at 5001.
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
				// Status 0 or 0x12 ends the search. The other readers are closed while their flags
				// still show which ones are open.
				if (state == 0 || state == 0x12) {
					// 刷卡成功，停止找卡,此处用于强制关闭其他正在寻卡的进程

					CmdMagcard.getInstance().colsedMagCardReader();

					if (icOpen) {
						Icc.getInstance().close((byte) 0);
					}
					if (rfOpen) {
						Icc.getInstance().close((byte) 4);
					}

					endSearch();

					if (magCardSearchCallback != null) {
						// UsageRecordManager 记录增加寻磁卡成功次数
						UsageRecordManager.getInstance().increaseCount(
								"MagCardSuccFindCounts",
								1);

						magCardSearchCallback.onSearchResult(state);
					}
					return true;
				} else {// 刷卡未成功，继续寻卡
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An error turns off only the magnetic type and reports FAIL.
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
	 * @return
	 */
	private boolean searchRFCard(long now) {
		boolean isSuccess = false;
		// On timeout only contactless is turned off. OVERTIME is reported with no card data, and
		// slot 4 is closed.
		if (now - rfStartTime > rfTimeout) {
			rfOpen = false;
			if (rfSearchCallback != null) {
				// UsageRecordManager 记录增加寻非接卡失败次数
				UsageRecordManager.getInstance().increaseCount(
						"RfCardFailCounts", 1);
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

				// With NFC support, the NFC search result is used and may be re-typed. Otherwise
				// the contactless status query is used unchanged.
				if (NfcDriver.getInstance().isSupport()) {
					RFSearchResult rfSearchResult = null;
					Log.d(CardReader2.class.getName(), "searchRFCard--");
					rfSearchResult = RfDriver.getInstance().search(
							(byte) 1
							);
					// No card answered yet, so the method returns false and the poller tries
					// again.
					if (rfSearchResult == null) {
						return isSuccess;
					}

					byte caryType = rfSearchResult.getCaryType();
					// For type 0x14, the reported type becomes 'D' when info is non-empty and its
					// first byte has bit 0x20 clear. Otherwise the field is powered off and the
					// type stays 0x14.
					if (caryType == 0x14) {
						if (rfSearchResult.getInfo() != null
								&& rfSearchResult.getInfo().length > 0
								&& ((rfSearchResult.getInfo()[0] & 0x20) != 0x20)) {
							byte re;
							if (rfSearchResult.getInfo() != null
									&& rfSearchResult.getInfo().length > 0) {
								// Bits 3, 5, 6 and 7 of the last info byte are tested, stored as
								// bit2, bit4, bit5 and bit6. A last byte of 0x08 sets bit2 and
								// powers the field off, while 0x01 sets none. Shifting the signed
								// byte sign-extends, but masking with 1 still isolates the bit, so
								// 0x80 gives bit6 = 1.
								re = rfSearchResult.getInfo()[rfSearchResult
										.getInfo().length - 1];
								Log.d("m1Path", "re =" + re);
								byte bit2 = (byte) ((re >> 3) & 1);
								byte bit4 = (byte) ((re >> 5) & 1);
								byte bit5 = (byte) ((re >> 6) & 1);
								byte bit6 = (byte) ((re >> 7) & 1);
								Log.d("m1Path", "bit2 = " + bit2);
								Log.d("m1Path", "bit4 = " + bit4);
								Log.d("m1Path", "bit5 = " + bit5);
								Log.d("m1Path", "bit6 = " + bit6);
								if (bit2 == 1 || bit4 == 1 || bit5 == 1
										|| bit6 == 1) {
									// 下电非接卡
									NfcDriver.getInstance().nfcPowerOff(
											(byte) 1);
									// After the power-off, the contactless status is queried once
									// more and the result is discarded.
									CmdMagcard.getInstance().getRFCardStatus();

								}
							}
							caryType = (byte) 'D';
						} else {
							// 下电非接卡
							NfcDriver.getInstance().nfcPowerOff((byte) 1);
							CmdMagcard.getInstance().getRFCardStatus();
						}
					} else if (caryType == 0x24) {
						// For type 0x24, a fixed command is sent to the card. A response code of 0
						// changes the reported type to 0x11; otherwise 0x24 is kept.
						if (NfcDriver
								.getInstance()
								.nfcComm(
										(byte) 1,
										StringUtil.hexStr2Bytes("0036000008"))
								.getCode() == 0) {
							caryType = 0x11;

						}
					}

					// Every non-null NFC result ends the search as a success, whatever re-typing
					// took place. Unlike the other branch, this one closes neither the magnetic
					// reader nor the contact slot.
					endSearch();
					// 非接感应卡成功，等待用户取卡定时器
					NonContactCardTimer.start(NonContactCardTimer.TIME_30_SECOND);
					// 寻卡成功，回调并携带非接类型

					// 寻卡成功不下电
					if (rfSearchCallback != null) {
						// UsageRecordManager 记录增加寻非接卡成功次数
						UsageRecordManager.getInstance().increaseCount(
								"RfCardSuccFindCounts", 1);

						rfSearchCallback.onSearchResult(SUCCESS, caryType,
								rfSearchResult.getSNR(),
								rfSearchResult.getATQA());
					}
					return true;

				} else {
					RFSearchResult rfSearchResult = CmdMagcard.getInstance()
							.getRFCardStatus();
					// A non-null result closes the magnetic reader and, if open, slot 0 before
					// ending the search.
					if (rfSearchResult != null) {
						CmdMagcard.getInstance().colsedMagCardReader();
						if (icOpen) {
							// 下电接触ic卡
							Icc.getInstance().close((byte) 0);
						}

						byte callBackCardType = (byte) rfSearchResult
								.getCaryType();
						endSearch();

						NonContactCardTimer.start(NonContactCardTimer.TIME_30_SECOND);
						if (rfSearchCallback != null) {
							// UsageRecordManager
							// 记录增加寻非接卡成功次数
							UsageRecordManager.getInstance().increaseCount(
									"RfCardSuccFindCounts",
									1);

							rfSearchCallback.onSearchResult(SUCCESS,
									callBackCardType, rfSearchResult.getSNR(),
									rfSearchResult.getATQA());
						}
						return true;
					}
				}
				// Reached when the non-NFC query returns null, so polling continues.
				return isSuccess;
			} catch (Exception e) {
				// Any exception, including one from the NFC calls, turns off only contactless and
				// reports FAIL with no card data.
				e.printStackTrace();
				rfOpen = false;
				if (rfSearchCallback != null) {
					// UsageRecordManager 记录增加寻非接卡失败
					UsageRecordManager.getInstance().increaseCount(
							"RfCardFailCounts", 1);

					rfSearchCallback.onSearchResult(FAIL, 0, null, null);
				}
				return isSuccess;
			}

		}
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
			// Status 0x02 closes the magnetic reader and, if open, slot 4. It ends the search and
			// starts the removal timer before reporting SUCCESS.
			if (insertCardStatus == 0x02) {// 检测到卡,停止找卡,此处用于强制关闭其他正在寻卡的进程
				CmdMagcard.getInstance().colsedMagCardReader();
				if (rfOpen) {
					// 下电非接卡
					Icc.getInstance().close((byte) 4);
				}
				endSearch();
				// 有卡插入成功，等待用户取卡定时器
				InsertCardTimer.start(NonContactCardTimer.TIME_30_SECOND);
				if (icCardSearchCallback != null) {

					// UsageRecordManager 记录增加插接触式IC卡成功次数
					UsageRecordManager.getInstance().increaseCount(
							"IcCardOptCounts", 1);

					icCardSearchCallback.onSearchResult(SUCCESS);
				}
				return true;
			} else if (insertCardStatus == 0x04) {
				// Status 0x04 ends the search and starts the removal timer too, but reports 2 and
				// leaves slot 4 alone.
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
	 * Clears every flag and the thread reference without closing any hardware. The poller then
	 * exits when its caller returns true.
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
	 * @return 0:成功 -1:卡类型无效
	 */

	public int stopSearch(int cardType) {

		// Valid masks clear the chosen flags, and the magnetic bit also closes the magnetic
		// reader. The poller exits on its next pass once all flags are off.
		if (cardType >= 1 && cardType <= 7) {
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

			// 没有等待取卡的定时器时关闭读卡器
			if (!NonContactCardTimer.isStart() && !InsertCardTimer.isStart()) {
				// The reader is stopped only when neither removal timer reports it has started, so
				// a card found earlier keeps the reader running.
				closeCardReader();
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 关闭停止寻卡
	 */
	public void closeCardReader() {
		// Sends the reader's stop command and leaves the flags as they are.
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
	 * @title 找射频卡回调
	 * @param callback
	 */
	public void setRfSearchCallback(RfSearchCallback callback) {
		this.rfSearchCallback = callback;
	}

	/**
	 * @title {@link IdCardCommand#setMode(byte)} 设置预寻卡类型，可预先将那种非接卡放在第一个寻卡
	 * @param cardType
	 * @return
	 */
	public boolean setPreSearchRfCardType(byte cardType) {
		try {
			// Returns the reader's answer to setMode, or false when the command throws.
			return IdCardCommand.getInstance().setMode(cardType);
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static final byte CARD_TYPE_CPU = 0x01;
	public static final byte CARD_TYPE_M1 = 0x02;


}
