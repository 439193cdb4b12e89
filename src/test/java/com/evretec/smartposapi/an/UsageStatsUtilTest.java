package com.evretec.smartposapi.an;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.evretec.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.text.SimpleDateFormat;
import java.util.List;

/** App usage of one day, from the system's usage stats. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsUtilTest {
    private static final long HOUR = 60L * 60 * 1000;

    @Test
    public void reportsTheAppsUsedOnTheDayWithSecondsAndLaunches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        long day = new SimpleDateFormat("yyyyMMdd").parse("20240115").getTime();
        UsageStatsManager manager = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageStats shop = UsageStatsBuilder.newBuilder().setPackageName("com.example.shop")
                .setFirstTimeStamp(day + HOUR).setLastTimeStamp(day + 5 * HOUR)
                .setTotalTimeInForeground(90500).build();
        shop.mLaunchCount = 7;
        shadowOf(manager).addUsageStats(UsageStatsManager.INTERVAL_YEARLY, shop);
        shadowOf(manager).addUsageStats(UsageStatsManager.INTERVAL_YEARLY, UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.later").setFirstTimeStamp(day + 50 * HOUR)
                .setLastTimeStamp(day + 51 * HOUR).setTotalTimeInForeground(1000).build());

        List<UsageStatsExtend> stats = UsageStatsUtil.getAllUsageStats(app, "20240115");

        assertEquals(1, stats.size());
        UsageStatsExtend s = stats.get(0);
        assertEquals("com.example.shop 90 7 20240115 " + (day + HOUR) + " " + (day + 5 * HOUR),
                s.getPackName() + " " + s.getTotalTime() + " " + s.getLaunchCount() + " "
                        + s.getCollectDate() + " " + s.getmBeginTimeStamp() + " " + s.getmEndTimeStamp());
    }
}
