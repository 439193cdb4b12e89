/*
 * Polls a terminal's card readers for a magnetic swipe, a contact IC insertion or a contactless
 * (RF or M1) card, and reports the first outcome through per-type callbacks. The searchCard and
 * searchM1Card overloads set an open flag, a timeout and a start time for each requested type,
 * then start the single shared SearchThread if none is running. That thread polls every 100 ms
 * through the private search methods. Each search method either times out, fails, or on detection
 * calls endSearch to clear every flag and stop the loop. Callbacks should be registered before a
 * search starts, and stopSearch ends a search early.
 */
package com.evretec.smartposapi.card;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.command.idcard.IdCardCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.ByteUtil;

public class CardReader {

	/**
	 * Result codes handed to the callbacks; the magnetic and IC paths can also pass raw reader
	 * statuses such as 18 or 2.
	 */
	public static final int SUCCESS = 0;
	public static final int OVERTIME = 1;
	public static final int FAIL = -1;

	/**
	 * Per-type "search active" flags, read by the search thread on each pass; a type drops out of
	 * polling once its flag is false.
	 */
	private boolean m1Open = false;
	private boolean magcOpen = false;
	private boolean icOpen = false;
	private boolean rfOpen = false;
	private boolean isStartSearch = false;

	/**
	 * Timeouts in milliseconds, compared against the current time minus the matching start time.
	 */
	private long magTimeout = 0;
	private long icTimeout = 0;
	private long rfTimeout = 0;
	private long m1Timeout = 0;

	private long magStartTime = 0;
	private long icStartTime = 0;
	private long rfStartTime = 0;
	private long m1StartTime = 0;

	/**
	 * The running poll thread, or null; while it is non-null, new search calls only update flags
	 * and timers instead of starting a second thread.
	 */
	private SearchThread searchCardThread = null;

	/**
	 * Used when a caller passes a timeout of 0; the seconds overloads multiply it by 1000, so 0
	 * means 9,999,999 s there but 9,999,999 ms in the millisecond overload.
	 */
	private final long MAX_TIMEOUT = 9999999L;

	private static CardReader self = null;

	private CardReader() {
	}

	public boolean isMagOpen() {
		return magcOpen;
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static CardReader getInstance() {
		if (self == null)
			self = new CardReader();
		return self;
	}

	/**
	 * cardType is a bitmask of MAGNETIC_CARD, IC_CARD and NON_CONTACT_CARD, timeout is in seconds
	 * (5 becomes 5000 ms), and CPUCardTimeout in seconds sets the CardTimerTask length once a
	 * contactless or IC card is found.
	 */
	public synchronized void searchCard(int cardType, int timeout,
			int CPUCardTimeout) {
		if ((cardType & NON_CONTACT_CARD) == NON_CONTACT_CARD) {
			rfOpen = true;
			rfTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			rfTimeout = rfTimeout * 1000;
			rfStartTime = System.currentTimeMillis();
		}
		if ((cardType & MAGNETIC_CARD) == MAGNETIC_CARD) {
			try {
				// An open failure is only printed; magcOpen is still set, so polling goes on and a
				// later status error reports FAIL.
				CmdMagcard.getInstance().openMagCardReader();
			} catch (SDKException e) {
				e.printStackTrace();
			}
			magcOpen = true;
			magTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			magTimeout = magTimeout * 1000;
			magStartTime = System.currentTimeMillis();
		}
		if ((cardType & IC_CARD) == IC_CARD) {
			icOpen = true;
			icTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			icTimeout = icTimeout * 1000;
			icStartTime = System.currentTimeMillis();
		}
		// When a thread is already running, this call's CPUCardTimeout is ignored and the thread
		// keeps the value it was built with.
		if (searchCardThread == null) {
			isStartSearch = true;
			searchCardThread = new SearchThread(CPUCardTimeout);
			searchCardThread.start();
		}
	}

	/**
	 * Same as the overload above, but a newly started thread uses the default 30 s post-detection
	 * timer.
	 */
	public synchronized void searchCard(int cardType, int timeout) {
		if ((cardType & NON_CONTACT_CARD) == NON_CONTACT_CARD) {
			rfOpen = true;
			rfTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			rfTimeout = rfTimeout * 1000;
			rfStartTime = System.currentTimeMillis();
		}
		if ((cardType & MAGNETIC_CARD) == MAGNETIC_CARD) {
			try {
				CmdMagcard.getInstance().openMagCardReader();
			} catch (SDKException e) {
				e.printStackTrace();
			}
			magcOpen = true;
			magTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			magTimeout = magTimeout * 1000;
			magStartTime = System.currentTimeMillis();
		}
		if ((cardType & IC_CARD) == IC_CARD) {
			icOpen = true;
			icTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			icTimeout = icTimeout * 1000;
			icStartTime = System.currentTimeMillis();
		}
		if (searchCardThread == null) {
			isStartSearch = true;
			searchCardThread = new SearchThread();
			searchCardThread.start();
		}
	}

	/**
	 * M1 search sets only m1Open; its result and timeout are reported through rfSearchCallback.
	 */
	public synchronized void searchM1Card(int timeout, int CPUCardTimeout) {
		m1Open = true;
		m1Timeout = timeout == 0 ? MAX_TIMEOUT : timeout;
		m1Timeout = m1Timeout * 1000;
		m1StartTime = System.currentTimeMillis();
		if (searchCardThread == null) {
			isStartSearch = true;
			searchCardThread = new SearchThread(CPUCardTimeout);
			searchCardThread.start();
		}
	}

	public synchronized void searchM1Card(int timeout) {
		m1Open = true;
		m1Timeout = timeout == 0 ? MAX_TIMEOUT : timeout;
		m1Timeout = m1Timeout * 1000;
		m1StartTime = System.currentTimeMillis();
		if (searchCardThread == null) {
			isStartSearch = true;
			searchCardThread = new SearchThread();
			searchCardThread.start();
		}
	}

	// timeout is given in milliseconds here
	public synchronized void searchCard(int cardType, long timeout) {
		if ((cardType & NON_CONTACT_CARD) == NON_CONTACT_CARD) {
			rfOpen = true;
			rfTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			rfStartTime = System.currentTimeMillis();
		}
		if ((cardType & MAGNETIC_CARD) == MAGNETIC_CARD) {
			// 开磁卡读卡
			try {
				CmdMagcard.getInstance().openMagCardReader();
			} catch (SDKException e) {
				e.printStackTrace();
			}
			magcOpen = true;
			magTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			magStartTime = System.currentTimeMillis();
		}
		if ((cardType & IC_CARD) == IC_CARD) {
			icOpen = true;

			icTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			icStartTime = System.currentTimeMillis();
		}

		if (searchCardThread == null) {
			isStartSearch = true;
			searchCardThread = new SearchThread();
			searchCardThread.start();
		}
	}

	/**
	 * True only for the first loop pass of a new thread, which lets the magnetic and IC branches
	 * try RF first on that pass.
	 */
	private boolean firstSearch = false;

	/**
	 * Poll loop shared by all card types; timeoutMillis is forwarded to CardTimerTask.start after
	 * a contactless or IC detection.
	 */
	private class SearchThread extends Thread {
		private int timeoutMillis = 0;

		public SearchThread() {
			firstSearch = true;
			// Default post-detection timer of 30 s.
			timeoutMillis = 30000;
		}

		public SearchThread(int CPUCardTimeout) {
			firstSearch = true;
			timeoutMillis = CPUCardTimeout * 1000;
		}

		@Override
		public void run() {
			while (isStartSearch) {
				synchronized (CardReader.this) {
					// Checked under the reader's lock so the exit clears searchCardThread
					// atomically with respect to the synchronized search calls.
					if (!magcOpen && !icOpen && !rfOpen && !m1Open) {
						isStartSearch = false;
						searchCardThread = null;
						break;
					}
				}

				long currentTime = System.currentTimeMillis();

				// Short-circuit order gives M1 priority, then RF, then magnetic, then IC; any
				// search method returning true ends the loop. A timed-out or failed type returns
				// false and clears its flag, so once all flags are false the check above ends the
				// thread.
				if (m1Open
						&& searchM1Card(currentTime, timeoutMillis)
						|| rfOpen
						&& searchRFCard(currentTime, timeoutMillis)
						|| magcOpen
						&& ((firstSearch && rfOpen && searchRFCard(
								currentTime, timeoutMillis)) || searchMagCard(currentTime))
						|| icOpen
						&& ((firstSearch && rfOpen && searchRFCard(
								currentTime, timeoutMillis)) || searchInsertCard(
								currentTime, timeoutMillis))) {
					break;
				}
				// From the second pass on, the magnetic and IC branches no longer re-query RF.
				firstSearch = false;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns true only when a swipe finished and the search was ended; on timeout it closes the
	 * magnetic reader and reports OVERTIME.
	 */
	private boolean searchMagCard(long currentTime) {
		if (currentTime - magStartTime > magTimeout) {
			try {
				CmdMagcard.getInstance().colsedMagCardReader();
			} catch (Exception e) {
				e.printStackTrace();
			}
			magcOpen = false;
			if (magCardSearchCallback != null)
				magCardSearchCallback.onSearchResult(OVERTIME);
			return false;
		} else {
			try {
				int ret = CmdMagcard.getInstance().getSwipingCardStatus();
				// Statuses 0 and 18 count as a finished swipe and are passed to the callback
				// unchanged; any other status keeps polling.
				if (ret == 0 || ret == 18) {
					endSearch();
					// 回调处理结果
					if (magCardSearchCallback != null)
						magCardSearchCallback.onSearchResult(ret);
					if (icOpen)
						Icc.getInstance().close((byte) 0);
					if (rfOpen)
						Icc.getInstance().close((byte) 4);
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				magcOpen = false;
				if (magCardSearchCallback != null)
					magCardSearchCallback.onSearchResult(FAIL);
				return false;
			}
		}
	}

	/**
	 * Returns true when a contactless card answers; the callback gets 0, the card type byte as an
	 * int, the SNR and the ATQA.
	 */
	private boolean searchRFCard(long currentTime, int timeoutMillis) {
		if (currentTime - rfStartTime > rfTimeout) {
			rfOpen = false;
			// 定时器超时通知
			if (rfSearchCallback != null) {
				rfSearchCallback.onSearchResult(OVERTIME, 0, null, null);
			}
			try {
				Icc.getInstance().close((byte) 4);
			} catch (SDKException e) {
				e.printStackTrace();
			}
			return false;
		}

		try {
			RFSearchResult searchResult = CmdMagcard.getInstance()
					.getRFCardStatus();
			// A null result means no card yet, so polling continues.
			if (searchResult != null) {
				CmdMagcard.getInstance().colsedMagCardReader();
				if (icOpen)
					Icc.getInstance().close((byte) 0);// 关闭接触式IC卡

				byte type = searchResult.getCaryType();
				// Because endSearch clears searchCardThread before the callback runs, a search
				// call made from inside the callback starts a new thread.
				endSearch();
				// 开启定时器
				if (timeoutMillis != 0)
					CardTimerTask.start(timeoutMillis, 4);
				if (rfSearchCallback != null) {
					rfSearchCallback.onSearchResult(0,
							ByteUtil.byteToInt(type), searchResult.getSNR(),
							searchResult.getATQA());
				}

				return true;
			}
			return false;
		} catch (Exception e) {
			// 寻卡失败
			e.printStackTrace();
			rfOpen = false;
			if (rfSearchCallback != null) {
				rfSearchCallback.onSearchResult(FAIL, 0, null, null);
			}
			return false;
		}
	}

	/**
	 * Mirrors searchRFCard but queries M1 status and clears only m1Open on timeout or failure.
	 */
	private boolean searchM1Card(long currentTime, int timeoutMillis) {
		if (currentTime - m1StartTime > m1Timeout) {
			m1Open = false;
			// 定时器超时通知
			if (rfSearchCallback != null) {
				rfSearchCallback.onSearchResult(OVERTIME, 0, null, null);
			}
			try {
				Icc.getInstance().close((byte) 4);
			} catch (SDKException e) {
				e.printStackTrace();
			}
			return false;
		}

		try {
			RFSearchResult searchResult = CmdMagcard.getInstance()
					.getM1CardStatus();
			if (searchResult != null) {
				CmdMagcard.getInstance().colsedMagCardReader();
				if (icOpen)
					Icc.getInstance().close((byte) 0);// 关闭接触式IC卡
				byte type = searchResult.getCaryType();
				endSearch();

				// 开启定时器
				if (timeoutMillis != 0)
					CardTimerTask.start(timeoutMillis, 4);
				if (rfSearchCallback != null) {
					rfSearchCallback.onSearchResult(0,
							ByteUtil.byteToInt(type), searchResult.getSNR(),
							searchResult.getATQA());
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			// 寻卡失败
			e.printStackTrace();
			m1Open = false;
			if (rfSearchCallback != null) {
				rfSearchCallback.onSearchResult(FAIL, 0, null, null);
			}
			return false;
		}
	}

	/**
	 * Returns true on two insert statuses; on timeout it reports OVERTIME and closes the contact
	 * reader.
	 */
	private boolean searchInsertCard(long currentTime, int timeoutMillis) {
		if (currentTime - icStartTime > icTimeout) {
			icOpen = false;
			// 定时器超时通知
			if (icCardSearchCallback != null)
				icCardSearchCallback.onSearchResult(OVERTIME);
			try {
				Icc.getInstance().close((byte) 0);
			} catch (SDKException e) {
				e.printStackTrace();
			}
			return false;
		}
		try {
			int result = CmdMagcard.getInstance().getInsertCardStatus();
			// Status 2 reports SUCCESS and uses the thread's timer length, while status 4 reports
			// 2 and always starts a fixed 30 s timer.
			if (result == 2) {
				CmdMagcard.getInstance().colsedMagCardReader();
				if (rfOpen)
					Icc.getInstance().close((byte) 4);// 关闭RF
				endSearch();
				// 开启定时器
				if (timeoutMillis != 0)
					CardTimerTask.start(timeoutMillis, 0);
				// 回调处理结果
				if (icCardSearchCallback != null)
					icCardSearchCallback.onSearchResult(SUCCESS);
				return true;
			} else if (result == 4) {
				CmdMagcard.getInstance().colsedMagCardReader();
				endSearch();
				CardTimerTask.start(30 * 1000, 0);
				// 回调处理结果
				if (icCardSearchCallback != null)
					icCardSearchCallback.onSearchResult(2);
				return true;
			} else {// 没有插卡
				return false;
			}
		} catch (Exception e) {
			// 寻卡失败
			e.printStackTrace();
			icOpen = false;
			if (icCardSearchCallback != null)
				icCardSearchCallback.onSearchResult(FAIL);
			return false;
		}
	}

	/**
	 * Clears every type flag and detaches the thread, so the loop stops after the current pass and
	 * the next search starts a fresh thread.
	 */
	private void endSearch() {
		icOpen = false;
		m1Open = false;
		rfOpen = false;
		magcOpen = false;
		isStartSearch = false;
		searchCardThread = null;
	}

	/**
	 * Clears only the flags for the bits given; no bit clears m1Open. The thread exits on its next
	 * pass once all four flags are false.
	 */
	public void stopSearch(int cardType) {
		// 关闭相应方式寻卡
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
		// The hardware search is stopped only when no card timer is running.
		if (!CardTimerTask.isStart()) {
			closeCardReader();
		}
	}

	public void closeCardReader() {
		try {
			CmdMagcard.getInstance().stopSearch();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}

	private MagCardSearchCallback magCardSearchCallback = null;
	private IcCardSearchCallback icCardSearchCallback = null;
	private RfSearchCallback rfSearchCallback = null;

	public void setMagCardSearchCallback(MagCardSearchCallback magCardSearchCallback) {
		this.magCardSearchCallback = magCardSearchCallback;
	}

	public void setIcCardSearchCallback(IcCardSearchCallback icCardSearchCallback) {
		this.icCardSearchCallback = icCardSearchCallback;
	}

	public void setRfSearchCallback(RfSearchCallback rfSearchCallback) {
		this.rfSearchCallback = rfSearchCallback;
	}

	/**
	 * Bit values: 1, 2 and 4 combine by OR, so 3 is 1|2, 5 is 1|4, 6 is 2|4 and 7 is all three.
	 */
	public static final int MAGNETIC_CARD = 1;
	public static final int IC_CARD = 2;
	public static final int MAGNETIC_AND_IC_CARD = 3;
	public static final int NON_CONTACT_CARD = 4;
	public static final int NON_CONTACT_AND_MAGNETIC_CARD = 5;
	public static final int NON_CONTACT_AND_IC_CARD = 6;
	public static final int NON_CONTACT_AND_MAGNETIC_AND_IC_CARD = 7;

	/**
	 * CPU卡类型
	 */
	public static final byte CARD_TYPE_CPU = (byte) 0x01;
	/**
	 * M1卡类型
	 */
	public static final byte CARD_TYPE_M1 = (byte) 0x02;

	/**
	 * Returns the result of setMode, or false if the command throws.
	 */
	public boolean setPreSearchRfCardType(byte type) {
		try {
			return IdCardCommand.getInstance().setMode(type);
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return false;
	}

}
