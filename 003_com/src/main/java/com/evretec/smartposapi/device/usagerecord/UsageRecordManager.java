/*
 * Keeps device usage counters as rows in the usage table, each under a fixed key string in the
 * packageName column, next to per-application rows under package names. Every read or write opens
 * a fresh UsageDao using the context held by Transfer and closes it in finally. When that context
 * is null, no DAO is made, reads return 0 or an empty list, and increases are dropped.
 * increaseCount does its read and then its insert or update on a new thread, so the caller returns
 * before the value is stored. getAppUsages tells application rows from counter rows with
 * isCounterKey.
 */
package com.evretec.smartposapi.device.usagerecord;

import com.evretec.command.Transfer;
import com.evretec.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用类管理类
 */
public class UsageRecordManager {
    /**
     * Created lazily in getInstance without locking; the object holds no instance state, so any
     * copy behaves the same.
     */
    private static UsageRecordManager instance;
    /**
     * 打印总长度键值
     */
    public static final String PRINT_LEN_KEY = "allPrintLen";

    /**
     * ic卡寻卡成功次数键值
     */
    public static final String IC_CARD_SUCC_KEY = "IcCardSuccCounts";

    /**
     * ic卡操作键值
     */
    public static final String IC_CARD_OPT_KEY = "IcCardOptCounts";

    /**
     * 射频卡操作键值
     **/
    public static final String RF_CARD_FIND_KEY = "RfCardFindCounts";

    /**
     * 射频卡寻卡成功次数
     */
    public static final String RF_CARD_SUCC_FIND_KEY = "RfCardSuccFindCounts";

    /**
     * 射频卡寻卡失败次数
     */
    public static final String RF_CARD_FAIL_KEY = "RfCardFailCounts";

    /**
     * 磁条卡寻卡总次数
     */
    public static final String MAG_CARD_FIND_KEY = "MagCardFindCounts";

    /**
     * 磁条卡寻卡成功次数
     */
    public static final String MAG_CARD_SUCC_FIND_KEY = "MagCardSuccFindCounts";

    /**
     * 开机次数
     */
    public static final String BOOT_ENTRY_KEY = "bootEntry";

    /**
     * 正常关机的次数
     * **/
    public static final String NORMAL_SHUTDOWN_KEY = "normal_shuntdown_counts";

    /**
     * 私有化构造
     */
    private UsageRecordManager() {

    }

    /**
     * 获取单例
     */
    public static UsageRecordManager getInstance() {
        if (instance == null) {
            instance = new UsageRecordManager();
        }
        return instance;
    }

    /**
     * IC卡寻卡成功次数
     */
    public int getIcCardSuccCounts() {
        return queryCount(IC_CARD_SUCC_KEY);
    }

    /**
     * IC卡使用次数
     */
    public int getIcCardOptCounts() {
        return queryCount(IC_CARD_OPT_KEY);
    }

    /**
     * IC卡寻卡失败次数
     */
    public int getIcCardFailCounts() {
        // Same clamped subtraction as UsageRecord: 4 successes and 6 operations give 0.
        return getIcCardSuccCounts() - getIcCardOptCounts() < 0 ? 0 : getIcCardSuccCounts() - getIcCardOptCounts();
    }

    /**
     * 获得磁条卡使用次数
     */
    public int getMagCardOptCounts() {
        // Magnetic card use is read from the total-find key, MAG_CARD_FIND_KEY.
        return queryCount(MAG_CARD_FIND_KEY);
    }

    /**
     * 获得磁条卡寻卡成功次数
     */
    public int getMagCardSuccFindCounts() {
        return queryCount(MAG_CARD_SUCC_FIND_KEY);
    }

    /**
     * 获得磁条卡寻卡失败次数
     */
    public int getMagCardFailCounts() {
        // Total finds minus successful finds, floored at zero; the total row is queried twice when
        // the result is non-negative.
        return queryCount(MAG_CARD_FIND_KEY) - getMagCardSuccFindCounts() < 0 ? 0 : queryCount(MAG_CARD_FIND_KEY) - getMagCardSuccFindCounts();
    }

    /**
     * 寻射频卡次数
     */
    public int getRfCardFindCounts() {
        return queryCount(RF_CARD_FIND_KEY);
    }

    /**
     * 射频卡寻卡成功次数
     */
    public int getRfCardSuccFindCounts() {
        return queryCount(RF_CARD_SUCC_FIND_KEY);
    }

    /**
     * 射频卡寻卡失败次数
     */
    public int getRfCardFailCounts() {
        return queryCount(RF_CARD_FAIL_KEY);
    }

    /**
     * 打印长度
     */
    public int getPrintLength() {
        return queryCount(PRINT_LEN_KEY);
    }

    /**
     * 获得开机次数
     */
    public int getBootEntry(){
        return queryCount(BOOT_ENTRY_KEY);
    }

    /**
     * 获取正常关机次数
     */
    public int getNormalShutdownCounts(){
        return queryCount(NORMAL_SHUTDOWN_KEY);
    }

    /**
     * 查询某一个键值
     */
    public int queryCount(String key) {
        // A missing row, a null context and an exception all give 0, so 0 alone does not show
        // which happened.
        UsageDao dao = null;
        int result = 0;
        try {
            dao = openDao();
            if (dao != null) {
                Usage usage = dao.getUsage(key);
                if (usage != null) {
                    Log.d("UsageRecordManager", "usage =" + usage.toString());
                    result = usage.getNumber();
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
        return result;
    }

    /**
     * 获得app应用使用次数
     */
    public List<Usage> getAppUsages() {
        UsageDao dao = null;
        List<Usage> Usages = null;
        List<Usage> results = new ArrayList<>();
        try {
            dao = openDao();
            if (dao != null) {
                // If the query failed and null came back, the loop throws, the catch prints it,
                // and an empty list is returned.
                Usages = dao.getAllUsages();
                for (Usage usage : Usages
                        ) {
                    if (!isCounterKey(usage)) {
                        results.add(usage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dao != null) {
                dao.close();
            }
        }
        return results;
    }

    /**
     * Only eight of the ten key constants are listed; rows under IC_CARD_SUCC_KEY or
     * MAG_CARD_SUCC_FIND_KEY are returned by getAppUsages as application rows.
     */
    private boolean isCounterKey(Usage usage) {
        boolean result = false;
        switch (usage.getPackageName()){
            case PRINT_LEN_KEY:
                result = true;
                break;
            case IC_CARD_OPT_KEY:
                result = true;
                break;
            case RF_CARD_FIND_KEY:
                result = true;
                break;
            case RF_CARD_SUCC_FIND_KEY:
                result = true;
                break;
            case RF_CARD_FAIL_KEY:
                result = true;
                break;
            case MAG_CARD_FIND_KEY:
                result = true;
                break;
            case BOOT_ENTRY_KEY:
                result =true;
                break;
            case NORMAL_SHUTDOWN_KEY:
                result =true;
                break;
        }
        return result;
    }

    /**
     * 打开数据库
     */
    private UsageDao openDao() {
        UsageDao dao = null;
        // A null context from Transfer gives a null DAO, which every caller checks before use.
        if (Transfer.getInstance().getmContext() != null) {
            dao = new UsageDao(Transfer.getInstance().getmContext());
        }
        return dao;
    }

    /**
     * 计数
     */
    public synchronized void increaseCount(final String key, final int count) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                UsageDao dao = null;
                try {
                    dao = openDao();
                    if (dao != null) {
                        Usage usage = dao.getUsage(key);
                        if (usage != null) {
                            usage.setNumber(usage.getNumber() + count);
                            dao.updateUsage(usage);
                        } else {
                            dao.insertUsage(new Usage(key, count));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (dao != null) {
                        dao.close();
                    }
                }
            }
        }.start();
    }
}
