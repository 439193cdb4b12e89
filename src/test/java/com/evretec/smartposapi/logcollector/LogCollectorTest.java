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

/** Log collection through the log collector app. */
@RunWith(RobolectricTestRunner.class)
public class LogCollectorTest {

    @Test
    public void bindSetupStartStopClearThroughTheCollectorApp() {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        LogCollectorService service = new LogCollectorService();
        HostStandIns.installServiceApp(app, LogCollectorService.PACKAGE, 1, LogCollectorService.ACTION,
                LogCollectorService.SERVICE_CLASS, service);
        final List<String> events = new ArrayList<String>();

        LogCollector collector = new LogCollector(app);
        assertEquals(LogCollector.LogRecorder_Open_Fail, collector.openRecorder());
        collector.bind(new LogCollector.OnBindedCallback() {
            @Override
            public void onBinded(int result) {
                events.add("bound " + result);
            }
        });
        HostStandIns.idleLoopers();
        collector.setCallback(new LogCollector.OnLoggerCallback() {
            public void onSetuped(int result) { events.add("setup " + result); }
            public void onStarted(int result) { events.add("started " + result); }
            public void onStoped(int result) { events.add("stopped " + result); }
            public void onCleared(int result, CollectorConfig c, List<LogConfig> list) {
                events.add("cleared " + result + " " + list.size());
            }
        });
        LogConfigList configs = new LogConfigList();
        configs.add(new LogConfig(2, "kernel.log"));
        configs.add(new LogConfig(1, "main.log"));
        collector.setup(new CollectorConfig("/sdcard/logs/"), configs);
        collector.start();
        boolean running = collector.getStatus();
        String path = collector.getLogFilePath();
        collector.stop();
        collector.clear();

        assertTrue(running);
        assertEquals("/sdcard/logs/main.log", path);
        assertEquals(0, collector.closeRecorder());
        assertEquals(0, collector.openRecorder());
        assertEquals("[bound 16, setup 0, started 0, stopped 256, cleared 0 2]", events.toString());
    }

    @Test
    public void arrangeLogRefusesDatesNotOfEightDigits() throws Exception {
        HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        final CountDownLatch done = new CountDownLatch(1);
        final StringBuilder result = new StringBuilder();
        assertFalse(ArrangeLog.getInstance().getLogsByDate("20240101", "20240131", null));
        assertTrue(ArrangeLog.getInstance().getLogsByDate("2024011", "20240131", new ArrangeLog.ArrangeLogCallback() {
            @Override
            public void arrangeResult(boolean success, String path) {
                result.append(success).append(" '").append(path).append("'");
                done.countDown();
            }
        }));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("false ''", result.toString());
    }
}
