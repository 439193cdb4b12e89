/*
 * Single shared reader that polls magnetic stripe, contact IC and contactless cards on a
 * background thread and reports through one callback per card type. searchCard sets an open flag,
 * timeout and start time for each type bit in the mask, and starts SearchCardThread if none is
 * running. Every 100 ms the thread checks each open type in the order RF, magnetic, IC. A found
 * card closes the reader and calls endSearch, which clears every flag so the other types stop too.
 * A timeout or an exception clears only that type's flag, and the thread exits once all flags are
 * clear.
 */
package com.welbera.smartposapi.card;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;

public class CardReader {
	/**
	 * 是否打开磁卡模块
	 */
	private boolean magcOpen = false;
	/**
	 * 是否打开IC卡模块
	 */
	private boolean icOpen = false;
	/**
	 * 是否打开RF卡模块
	 */
	private boolean rfOpen = false;

	/**
	 * 是否开始读卡
	 */
	private boolean isStartSearch = false;
	/**
	 * 磁卡超时时间，单位毫秒
	 */
	private long magTimeout = 0;
	/**
	 * IC卡超时时间，单位毫秒
	 */
	private long icTimeout = 0;
	/**
	 * RF卡超时时间，单位毫秒
	 */
	private long rfTimeout = 0;

	/**
	 * 开始刷磁卡的时间
	 */
	private long magStartTime = 0;
	/**
	 * 开始检测IC卡的时间
	 */
	private long icStartTime = 0;
	/**
	 * 开始检测RF卡的时间
	 */
	private long rfStartTime = 0;

	/**
	 * 读卡线程
	 */
	private SearchCardThread searchCardThread = null;

	/**
	 * 最大超时时间
	 */
	private final long MAX_TIMEOUT = 9999999l;
	/**
	 * 读卡对象
	 */
	private static CardReader self = null;
	/**
	 * These callbacks are invoked from the search thread, not from the thread that called
	 * searchCard.
	 */
	private MagCardSearchCallback magCardSearchCallback = null;
	private IcCardSearchCallback icCardSearchCallback = null;
	private RfSearchCallback rfSearchCallback = null;

	/*
	 * 磁条卡
	 */
	public final int MAGNETIC_CARD = 0x01;
	// IC卡
	public static final int IC_CARD = 0x02;
	// 磁卡和IC卡
	public static final int MAGNETIC_AND_IC_CARD = 0x03;
	// 非接卡
	public static final int NON_CONTACT_CARD = 0x04;
	// 非接卡和磁卡
	public static final int NON_CONTACT_AND_MAGNETIC_CARD = 0x05;
	// 非接卡和插卡
	public static final int NON_CONTACT_AND_IC_CARD = NON_CONTACT_CARD | IC_CARD;
	// 3种卡同时查询
	public static final int NON_CONTACT_AND_MAGNETIC_AND_IC_CARD = 0x07;

	// 操作成功
	public static final int SUCCESS = 0;
	// 操作失败
	public static final int FAIL = -1;
	// 超时
	public static final int OVERTIME = 1;
	/**
	 * Set to true when a thread is created and to false after its first full pass; during that
	 * pass RF is polled again before the magnetic and IC checks.
	 */
	private boolean firstSearch = false;

	private CardReader() {

	}

	public boolean isMagOpen() {
		return magcOpen;
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static CardReader getInstance() {
		if (self == null) {
			self = new CardReader();
		}
		return self;
	}

	/**
	 * 查找磁卡、IC卡、非接卡(超时:0-9999999秒，0为最大超时时间)
	 * 
	 * @param type
	 *            磁条卡、线接触IC卡、非接触IC卡、组合方式
	 * 
	 * @param timeout
	 *            等待时间 单位：s
	 */
	public synchronized void searchCard(int type, int timeout) {
		// The int overload takes seconds: 30 becomes 30000 ms, and 0 becomes MAX_TIMEOUT times
		// 1000 ms. Calling it while a search runs only resets the flags and timers that the
		// running thread reads.
		if ((type & NON_CONTACT_CARD) == NON_CONTACT_CARD) {
			rfOpen = true;
			rfTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			rfTimeout = rfTimeout * 1000;
			rfStartTime = System.currentTimeMillis();
		}

		if ((type & MAGNETIC_CARD) == MAGNETIC_CARD) {
			try {
				// A failure to open the reader is only printed, and the magnetic search is still
				// marked open.
				CmdMagcard.getInstance().openMagCardReader();
			} catch (SDKException e) {
				e.printStackTrace();
			}
			magcOpen = true;
			magTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			magTimeout = magTimeout * 1000;
			magStartTime = System.currentTimeMillis();
		}

		if ((type & IC_CARD) == IC_CARD) {
			icOpen = true;
			icTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			icTimeout = icTimeout * 1000;
			icStartTime = System.currentTimeMillis();
		}

		if (searchCardThread == null) {
			isStartSearch = true;
			searchCardThread = new SearchCardThread();
			searchCardThread.start();
		}

	}

	/**
	 * 查找磁卡、IC卡、非接卡(0为最大超时时间)
	 * 
	 * @param type
	 *            磁条卡、线接触IC卡、非接触IC卡、组合方式
	 * 
	 * @param timeout
	 *            等待时间
	 *            单位毫秒
	 */

	public synchronized void searchCard(int type, long timeout) {
		// The long overload takes milliseconds as given, so 0 becomes 9999999 ms; a plain int
		// argument selects the seconds overload instead.
		if ((type & NON_CONTACT_CARD) == NON_CONTACT_CARD) {
			rfOpen = true;
			rfTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			rfStartTime = System.currentTimeMillis();
		}

		if ((type & MAGNETIC_CARD) == MAGNETIC_CARD) {
			try {
				CmdMagcard.getInstance().openMagCardReader();
			} catch (SDKException e) {
				e.printStackTrace();
			}
			magcOpen = true;
			magTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			magStartTime = System.currentTimeMillis();
		}

		if ((type & IC_CARD) == IC_CARD) {
			icOpen = true;
			icTimeout = timeout == 0 ? MAX_TIMEOUT : timeout;
			icStartTime = System.currentTimeMillis();
		}

		if (searchCardThread == null) {
			isStartSearch = true;
			searchCardThread = new SearchCardThread();
			searchCardThread.start();
		}

	}

	private boolean searchMagCard(long nowTime) {
		boolean isSearced = false;

		// Elapsed time since this type's start is compared with its own timeout, and equality
		// still counts as in time.
		if (nowTime - magStartTime <= magTimeout) {
			try {
				int swipeType = CmdMagcard.getInstance().getSwipingCardStatus();
				// Status 0 or 0x12 ends the search and is passed to the callback unchanged; any
				// other status keeps polling.
				if (swipeType == 0 || swipeType == 0x12) {
					CmdMagcard.getInstance().colsedMagCardReader();
					endSearch();

					if (magCardSearchCallback != null) {
						magCardSearchCallback.onSearchResult(swipeType);
					}
					isSearced = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				magcOpen = false;
				if (magCardSearchCallback != null) {
					magCardSearchCallback.onSearchResult(-1);
				}
			}
		} else {
			// 磁卡超时
			isSearced = false;
			// On timeout the reader is closed, the magnetic flag is cleared and OVERTIME (1) is
			// reported.
			try {
				CmdMagcard.getInstance().colsedMagCardReader();
			} catch (Exception e) {
				e.printStackTrace();
			}
			magcOpen = false;
			if (magCardSearchCallback != null) {
				magCardSearchCallback.onSearchResult(OVERTIME);
			}

		}

		return isSearced;
	}

	private boolean searchRFCard(long nowTime) {
		boolean isSearced = false;

		if (nowTime - rfStartTime <= rfTimeout) {
			try {
				RFSearchResult searchResult = CmdMagcard.getInstance().getRFCardStatus();
				// A non-null result counts as a card found; the callback gets SUCCESS with the
				// card type, SNR and ATQA.
				if (searchResult != null) {
					CmdMagcard.getInstance().colsedMagCardReader();
					byte caryType = searchResult.getCaryType();
					endSearch();
					if (rfSearchCallback != null) {
						rfSearchCallback.onSearchResult(SUCCESS, caryType, searchResult.getSNR(),
								searchResult.getATQA());
					}
					isSearced = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rfOpen = false;
				if (rfSearchCallback != null) {
					rfSearchCallback.onSearchResult(FAIL, 0, null, null);
				}
			}
		} else {
			// RF卡超时
			rfOpen = false;
			if (rfSearchCallback != null) {
				rfSearchCallback.onSearchResult(OVERTIME, 0, null, null);
			}
		}

		return isSearced;
	}

	private boolean searchInsertCard(long nowTime) {
		boolean isSearced = false;

		if (nowTime - icStartTime <= icTimeout) {
			try {
				int token = 0;
				int status = CmdMagcard.getInstance().getInsertCardStatus();
				// Status 2 is reported as token 0 and status 4 as token 2; any other status keeps
				// polling.
				switch (status) {
				case 2:
					token = 0;
					CmdMagcard.getInstance().colsedMagCardReader();
					endSearch();
					if (icCardSearchCallback != null) {
						icCardSearchCallback.onSearchResult(token);
					}
					isSearced = true;
					break;
				case 4:
					token = 2;
					CmdMagcard.getInstance().colsedMagCardReader();
					endSearch();
					if (icCardSearchCallback != null) {
						icCardSearchCallback.onSearchResult(token);
					}
					isSearced = true;
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				icOpen = false;
				if (icCardSearchCallback != null) {
					icCardSearchCallback.onSearchResult(-1);
				}
			}
		} else {
			// IC卡超时
			icOpen = false;
			if (icCardSearchCallback != null) {
				icCardSearchCallback.onSearchResult(OVERTIME);
			}

		}

		return isSearced;
	}

	private class SearchCardThread extends Thread {

		public SearchCardThread() {
			firstSearch = true;
		}

		/**
		 * isStartSearch is cleared here once nothing is open, and the thread then exits at once.
		 */
		public void run() {
			while (isStartSearch) {
				// The exit check runs under the reader lock, so it cannot interleave with a
				// synchronized searchCard; clearing searchCardThread lets the next searchCard
				// start a fresh thread.
				synchronized (CardReader.this) {
					if (magcOpen == false && icOpen == false && rfOpen == false) {
						isStartSearch = false;
						searchCardThread = null;
						return;
					}
				}

				// One timestamp serves the whole pass, so every type measures its timeout against
				// the same moment.
				long nowTime = System.currentTimeMillis();

				boolean SearchRfCardFlag1 = false;
				boolean SearchRfCardFlag2 = false;
				boolean SearchRfCardFlag3 = false;
				boolean SearchMagcFlag = false;
				boolean SearchIcFlag = false;
				// 超时结束后不读卡
				if (rfOpen) {
					// On a find, endSearch has already cleared all state, so the thread simply
					// returns.
					SearchRfCardFlag1 = searchRFCard(nowTime);
					if (SearchRfCardFlag1) {
						return;
					}
				}
				if (magcOpen) {
					if (firstSearch) {
						SearchRfCardFlag2 = rfOpen;
						if (SearchRfCardFlag2) {
							SearchRfCardFlag3 = searchRFCard(nowTime);
							if (SearchRfCardFlag3) {
								return;
							}
						}
					}
					SearchMagcFlag = searchMagCard(nowTime);
					if (SearchMagcFlag) {
						return;
					}
				}
				if (icOpen) {
					if (firstSearch) {
						SearchRfCardFlag2 = rfOpen;
						if (SearchRfCardFlag2) {
							SearchRfCardFlag3 = searchRFCard(nowTime);
							if (SearchRfCardFlag3) {
								return;
							}
						}
					}
					SearchIcFlag = searchInsertCard(nowTime);
					if (SearchIcFlag) {
						return;
					}
				}
				firstSearch = false;
				try {
					// An interrupt is only printed and polling continues.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clears the flags of all types, not only the one that found a card, along with the thread
	 * reference; the callers close the reader before calling it.
	 */
	private void endSearch() {
		icOpen = false;
		rfOpen = false;
		magcOpen = false;
		isStartSearch = false;
		searchCardThread = null;
	}

	/**
	 * 
	 * 停止读卡
	 * 
	 * @param type
	 *            磁条卡、线接触IC卡、非接触IC卡、组合方式
	 * 
	 */

	public void stopSearch(int type) {
		// Only the magnetic part closes hardware here; the thread notices the cleared flags on its
		// next pass and exits when none remain open.
		if ((type & MAGNETIC_CARD) == MAGNETIC_CARD) {
			magcOpen = false;
			try {
				CmdMagcard.getInstance().colsedMagCardReader();
			} catch (SDKException e) {
				e.printStackTrace();
			}
		}
		if ((type & IC_CARD) == IC_CARD) {
			icOpen = false;
		}
		if ((type & NON_CONTACT_CARD) == NON_CONTACT_CARD) {
			rfOpen = false;
		}
	}

	/**
	 * 关闭读卡
	 */
	public void closeCardReader() {
		// Delegates to CmdMagcard only and leaves this object's flags and thread unchanged.
		try {
			CmdMagcard.getInstance().stopSearch();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用于设置磁卡搜索的状态监听
	 */
	public void setMagCardSearchCallback(MagCardSearchCallback mCardSearchCallback) {
		this.magCardSearchCallback = mCardSearchCallback;
	}

	/**
	 * 用于设置IC卡搜索的状态监听
	 */
	public void setIcCardSearchCallback(IcCardSearchCallback iCardSearchCallback) {
		this.icCardSearchCallback = iCardSearchCallback;
	}

	/**
	 * 用于设置RF卡搜索的状态监听
	 */
	public void setRfSearchCallback(RfSearchCallback rfSearchCallback) {
		this.rfSearchCallback = rfSearchCallback;
	}
}
