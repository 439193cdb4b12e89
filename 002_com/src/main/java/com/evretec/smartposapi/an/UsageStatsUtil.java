package com.evretec.smartposapi.an;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取应用统计工具
 *
 */

public class UsageStatsUtil {
    private final String TAG = UsageStatsUtil.class.getSimpleName();

    /**
     * 获得app运用数据
     *
     * @param context
     * @param collectDate 需要采集日期，格式:yyyyMMdd
     * @return 返回App运用数据 的列表
     */
    public static List<UsageStatsExtend> getAllUsageStats(Context context, String collectDate) {
        UsageStats usageStats;
        // Only the length is checked; an eight-character string that is not a date still gets
        // through to parsing.
        if (null == collectDate || collectDate.length() != 8) {
            throw new IllegalArgumentException("collectDate 统计日期入参有误");
        }

        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context
                .getSystemService(Context.USAGE_STATS_SERVICE);

        // Parses in the device default time zone, so startTime is local midnight of the collect
        // date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        long startTime = 0;
        try {
            // 需要查询的日期的起始时间(时间戳)
            startTime = sdf.parse(collectDate).getTime();
        } catch (ParseException e) {
            // On a parse failure startTime stays 0 and the query covers the first day after the
            // epoch.
            e.printStackTrace();
        }
        System.out.println("startTime:" + startTime);

        // Window is 86400000 ms, one day; yearly buckets overlapping that day are returned, so
        // totals can cover more than the day.
        List<UsageStats> statsList = mUsageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_YEARLY, startTime, startTime + 1 * 24 * 60 * 60 * 1000);

        List<UsageStatsExtend> lists = new ArrayList<>();

        // A null result gives an empty list rather than null.
        if (null == statsList) {
            return lists;
        }

        for (int i = 0; i < statsList.size(); i++) {
            usageStats = statsList.get(i);
            UsageStatsExtend usageStatsExtend = new UsageStatsExtend();
            long beginTimeStamp = usageStats.getFirstTimeStamp();
            long endTimeStamp = usageStats.getLastTimeStamp();

            // 包名
            usageStatsExtend.setPackName(usageStats.getPackageName());

            // 开始时间(时间戳)
            usageStatsExtend.setmBeginTimeStamp(beginTimeStamp);
            // 结束时间(时间戳)
            usageStatsExtend.setmEndTimeStamp(endTimeStamp);

            // Milliseconds to whole seconds, rounded down, e.g. 90500 ms gives "90".
            int timeInt = (int) (usageStats.getTotalTimeInForeground() / 1000);
            // 单位为秒(s)
            usageStatsExtend.setTotalTime("" + timeInt);

            // 采集日期(格式:yyyyMMdd->"20180118")
            usageStatsExtend.setCollectDate(collectDate);

            // 启动次数
            try {
                // The launch count has no public getter, so the private field is read
                // reflectively; any failure is logged and launchCount is left null.
                Field field = usageStats.getClass().getDeclaredField("mLaunchCount");
                try {
                    usageStatsExtend.setLaunchCount("" + field.getInt(usageStats));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            // Every bucket is added, including ones whose launch count could not be read.
            lists.add(usageStatsExtend);
        }

        return lists;
    }

}
