package com.evretec.smartposapi.device.usagerecord;

import static org.junit.Assert.assertEquals;

import com.evretec.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Usage records in the SQLite usage database. */
@RunWith(RobolectricTestRunner.class)
public class UsageRecordManagerTest {

    @Test
    public void updatesAddUpPerKeyAndFailCountsAreClamped() throws Exception {
        HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        UsageRecordManager usage = UsageRecordManager.getInstance();

        usage.updateUsage(UsageRecordManager.MAG_CARD_FIND_COUNTS, 3);
        waitFor(usage, UsageRecordManager.MAG_CARD_FIND_COUNTS, 3);
        usage.updateUsage(UsageRecordManager.MAG_CARD_FIND_COUNTS, 2);
        waitFor(usage, UsageRecordManager.MAG_CARD_FIND_COUNTS, 5);
        usage.updateUsage(UsageRecordManager.MAG_CARD_SUCC_FIND_COUNTS, 4);
        waitFor(usage, UsageRecordManager.MAG_CARD_SUCC_FIND_COUNTS, 4);
        usage.updateUsage("com.example.shop", 120);
        waitFor(usage, "com.example.shop", 120);
        usage.updateUsage(UsageRecordManager.IC_CARD_POT_COUNTS, 7);
        waitFor(usage, UsageRecordManager.IC_CARD_POT_COUNTS, 7);

        assertEquals(5, usage.getMagCardOptCounts());
        assertEquals(1, usage.getMagCardFailFindCounts());
        assertEquals(0, usage.getIcCardFailCounts());
        // Device counters stay out of the per-app list; the success count is not one of them.
        StringBuilder apps = new StringBuilder();
        for (Usage u : usage.getAllAppPrinterLength()) {
            apps.append(u.getPackageName()).append('=').append(u.getNumber()).append(' ');
        }
        assertEquals("MagCardSuccFindCounts=4 com.example.shop=120 ", apps.toString());
    }

    private static void waitFor(UsageRecordManager usage, String key, int expected) throws InterruptedException {
        for (int i = 0; i < 200 && usage.getAppPrinterLength(key) != expected; i++) {
            Thread.sleep(20);
        }
        assertEquals(key, expected, usage.getAppPrinterLength(key));
    }
}
