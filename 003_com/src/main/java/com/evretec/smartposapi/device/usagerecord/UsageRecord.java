/*
 * Static facade that forwards each query to the UsageRecordManager singleton, which opens and
 * closes the database on every call. Two failure counts are not stored but derived here by
 * subtraction and clamped at zero.
 */
package com.evretec.smartposapi.device.usagerecord;

import java.util.List;

/**
 * 使用类
 */
public class UsageRecord {
    /**
     * 寻卡成功次数
     */
    public static int getIcCardFindCounts() {
        return UsageRecordManager.getInstance().getIcCardFindCounts();
    }

    /**
     * IC卡使用次数
     */
    public static int getIcCardOptCounts() {
        return UsageRecordManager.getInstance().getIcCardOptCounts();
    }

    /**
     * IC卡寻卡失败次数
     */
    public static int getIcCardFailCounts() {
        // Find count minus operation count, floored at zero: 10 found and 7 operated gives 3,
        // while 5 found and 8 operated gives 0. A non-negative result reads each counter twice,
        // and a background increase between reads can shift the value.
        return getIcCardFindCounts() - getIcCardOptCounts() < 0 ? 0 : getIcCardFindCounts() - getIcCardOptCounts();
    }

    /**
     * 磁条卡使用次数
     */
    public static int getMagCardOptCounts() {
        return UsageRecordManager.getInstance().getMagCardOptCounts();
    }

    /**
     * 磁条卡寻卡成功次数
     */
    public static int getMagCardSuccFindCounts() {
        return UsageRecordManager.getInstance().getMagCardSuccFindCounts();
    }

    /**
     * 磁条卡寻卡失败次数
     */
    public static int getMagCardFailFindCounts() {
        // Total magnetic finds minus successful finds, floored at zero: 12 and 9 give 3.
        return getMagCardOptCounts() - getMagCardSuccFindCounts() < 0 ? 0 : getMagCardOptCounts() - getMagCardSuccFindCounts();
    }

    /**
     * 寻射频卡次数
     */
    public static int getRfCardFindCounts() {
        return UsageRecordManager.getInstance().getRfCardFindCounts();
    }

    /**
     * 射频卡寻卡成功次数
     */
    public static int getRfCardSuccFindCounts() {
        return UsageRecordManager.getInstance().getRfCardSuccFindCounts();
    }

    /**
     * 射频卡寻卡失败次数
     */
    public static int getRfCardFailCounts() {
        // Unlike the IC and magnetic cases, this failure count is read from its own stored row.
        return UsageRecordManager.getInstance().getRfCardFailCounts();
    }

    /**
     * 打印长度
     */
    public static int getPrinterLength() {
        return UsageRecordManager.getInstance().getPrinterLength();
    }

    /**
     * 某个应用的打印机使用数值
     */
    public static int getAppPrinterLength(String packageName) {
        return UsageRecordManager.getInstance().getAppPrinterLength(packageName);
    }

    /**
     * 获得所有打印机使用数据
     */
    public static List<Usage> getAllAppPrinterLength() {
        return UsageRecordManager.getInstance().getAllAppPrinterLength();
    }
}
