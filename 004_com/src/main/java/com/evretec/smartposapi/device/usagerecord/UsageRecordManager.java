/*
 * Keeps named integer counters in a database through UsageDao, behind a single shared instance.
 * The counters are per-app print lengths keyed by package name, plus card read, boot and shutdown
 * counts under the fixed keys below. Each read opens a fresh DAO from the context held by
 * Transfer, queries, and closes it. A missing context or row yields 0, and a failed list read
 * yields the rows gathered so far. Writes go through updateUsage, which adds a delta on a
 * background thread, so a read made just after a write may not see it yet.
 */
package com.evretec.smartposapi.device.usagerecord;

import com.evretec.command.Transfer;
import com.evretec.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class UsageRecordManager {

	public final static String ALL_PRINT_LEN = "allPrintLen";
	public static final String IC_CARD_FIND_COUNTS = "IcCardSuccCounts";
	public static final String IC_CARD_POT_COUNTS = "IcCardOptCounts";
	public static final String RFCARD_FIND_COUNTS = "RfCardFindCounts";
	public static final String RFCARD_SUCC_FIND_COUNTS = "RfCardSuccFindCounts";
	public static final String RFCARD_FAIL_FIND_COUNTS = "RfCardFailCounts";
	public static final String MAG_CARD_FIND_COUNTS = "MagCardFindCounts";
	public static final String MAG_CARD_SUCC_FIND_COUNTS = "MagCardSuccFindCounts";
	public static final String BOOT_ENTRY = "bootEntry";
	public static final String NORMAL_SHUNTDOWN_COUNTS = "normal_shuntdown_counts";

	private static UsageRecordManager instance;

	private UsageRecordManager() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static UsageRecordManager getInstance() {
		if (instance == null) {
			instance = new UsageRecordManager();
		}
		return instance;
	}

	public int getIcCardFindCounts() {
		return getAppPrinterLength(IC_CARD_FIND_COUNTS);
	}

	public int getIcCardOptCounts() {
		return getAppPrinterLength(IC_CARD_POT_COUNTS);
	}

	public int getIcCardFailCounts() {
		// Failures are derived as found count minus operation count, clamped at 0: 10 and 7 give
		// 3, while 5 and 7 give 0 rather than -2.
		return getIcCardFindCounts() - getIcCardOptCounts() < 0 ? 0 : getIcCardFindCounts() - getIcCardOptCounts();
	}

	public int getMagCardOptCounts() {
		return getAppPrinterLength(MAG_CARD_FIND_COUNTS);
	}
	
	public int getMagCardSuccFindCounts() {
		return getAppPrinterLength(MAG_CARD_SUCC_FIND_COUNTS);
	}
	
	public int getMagCardFailFindCounts() {
		// Failures are the stored find count minus the success count, clamped at 0 in the same
		// way.
		return getAppPrinterLength(MAG_CARD_FIND_COUNTS) - getMagCardSuccFindCounts() < 0 
				? 0 : getAppPrinterLength(MAG_CARD_FIND_COUNTS) - getMagCardSuccFindCounts();
	}

	public int getRfCardFindCounts() {
		return getAppPrinterLength(RFCARD_FIND_COUNTS);
	}

	public int getRfCardSuccFindCounts() {
		return getAppPrinterLength(RFCARD_SUCC_FIND_COUNTS);
	}

	/**
	 * Unlike the IC and magnetic cases, RF failures are read from their own stored key instead of
	 * being derived.
	 */
	public int getRfCardFailCounts() {
		return getAppPrinterLength(RFCARD_FAIL_FIND_COUNTS);
	}

	public int getPrinterLength() {
		return getAppPrinterLength(ALL_PRINT_LEN);
	}

	public int getBootEntry() {
		return getAppPrinterLength(BOOT_ENTRY);
	}

	public int getNormalShuntdownCounts() {
		return getAppPrinterLength(NORMAL_SHUNTDOWN_COUNTS);
	}

	// 获取每个应用的打印长度
	public int getAppPrinterLength(String packageName) {
		// The result stays 0 when there is no DAO, no row, or an exception, and the DAO is closed
		// in finally whenever one was created.
		UsageDao dao = newUsageDao();
		int length = 0;
		try {
			if (dao != null) {
				Usage usage = dao.getUsage(packageName);
				if (usage != null) {
					Log.d("UsageRecordManager", "usage =" + usage.toString());
					length = usage.getNumber();
				} else {
					Log.d("UsageRecordManager", "usage =" + usage);
				}
			} else {
				Log.d("UsageRecordManager", "dao =" + dao);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dao != null) {
				dao.close();
			}
		}
		return length;
	}

	// 获取所有应用的打印长度
	public List<Usage> getAllAppPrinterLength() {
		UsageDao dao = newUsageDao();
		List<Usage> usageList = new ArrayList<Usage>();
		try {
			if (dao != null) {
				List<Usage> dbUsageList = dao.getAllUsages();
				// Keeps only rows whose key is absent from the isCustomUsage list, so those
				// counter rows are not reported as app print lengths.
				for (Usage usage : dbUsageList) {
					if (!isCustomUsage(usage))
						usageList.add(usage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dao != null) {
				dao.close();
			}
		}
		return usageList;
	}

	private boolean isCustomUsage(Usage usage) {
		boolean hasUsage = false;
		switch (usage.getPackageName()) {
		case IC_CARD_POT_COUNTS:
		case RFCARD_SUCC_FIND_COUNTS:
		case RFCARD_FAIL_FIND_COUNTS:
		case MAG_CARD_FIND_COUNTS:
		case RFCARD_FIND_COUNTS:
		case ALL_PRINT_LEN:
		case BOOT_ENTRY:
		case NORMAL_SHUNTDOWN_COUNTS:
			hasUsage = true;
			break;

		default:
			break;
		}
		return hasUsage;
	}

	/**
	 * Returns null until Transfer holds a context, and every call returns a new DAO that the
	 * caller must close.
	 */
	private UsageDao newUsageDao() {
		if (Transfer.getInstance().getmContext() != null)
			return new UsageDao(Transfer.getInstance().getmContext());
		return null;
	}

	// 更新打印长度
	public synchronized void updateUsage(final String packageName, final int number) {
		// The lock covers only starting the thread, because the read, add and write below run on
		// that thread after this method returns.
		new Thread() {
			public void run() {
				super.run();
				UsageDao dao = newUsageDao();
				try {
					if (dao != null) {
						Usage usage = dao.getUsage(packageName);
						if (usage != null) {
							// Adds the delta to the stored value, for example 120 plus 30 stores
							// 150, while an absent key is inserted with the delta as its start
							// value.
							usage.setNumber(usage.getNumber() + number);
							dao.updateUsage(usage);
						} else {
							dao.insertUsage(new Usage(packageName, number));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dao != null) {
						dao.close();
					}
				}
			};
		}.start();
	}

}
