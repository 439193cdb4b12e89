package com.evretec.smartposapi.logcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evretec.aidl.logger.CollectorConfig;
import com.evretec.aidl.logger.LogConfig;
import com.evretec.host.HostStandIns;
import com.evretec.host.LogCollectorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Log collection through the log collector app (003 LogCollector), and ArrangeLog's date rule. */
@RunWith(RobolectricTestRunner.class)
public class LogCollectorTest {

    @Test
    public void bindCodesRecorderResultsConfigOrderAndArrangeLogDates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        final List<String> events = new ArrayList<String>();
        LogCollector.OnBindedCallback onBind = new LogCollector.OnBindedCallback() {
            @Override
            public void onBinded(int result) {
                events.add("bound " + result);
            }
        };
        new LogCollector(app).bind(onBind); // no collector app yet
        HostStandIns.installServiceApp(app, LogCollectorService.PACKAGE, 1, LogCollectorService.ACTION,
                LogCollectorService.SERVICE_CLASS, new LogCollectorService());
        LogCollector collector = new LogCollector(app);
        assertEquals(LogCollector.LogRecorder_Open_Fail, collector.openRecorder());
        collector.bind(onBind);
        HostStandIns.idleLoopers();
        assertEquals("[bound 64, bound 16]", events.toString());

        LogConfigList configs = new LogConfigList();
        configs.add(new LogConfig(2, "kernel.log"));
        configs.add(new LogConfig(1, "main.log"));
        assertFalse(configs.add(new LogConfig(1, "other.log")));
        collector.setup(new CollectorConfig("/sdcard/logs/"), configs);
        assertEquals("/sdcard/logs/main.log", collector.getLogFilePath());
        assertEquals(0, collector.openRecorder());
        assertEquals(0, collector.closeRecorder());

        final CountDownLatch done = new CountDownLatch(1);
        final StringBuilder arranged = new StringBuilder();
        assertTrue(ArrangeLog.getInstance().getLogsByDate("2024011", "20240131", new ArrangeLog.ArrangeLogCallback() {
            @Override
            public void arrangeResult(boolean success, String path) {
                arranged.append(success).append(" '").append(path).append("'");
                done.countDown();
            }
        }));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("false ''", arranged.toString());
    }
}
