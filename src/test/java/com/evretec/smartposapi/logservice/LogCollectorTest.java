package com.evretec.smartposapi.logservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evretec.aidl.logger.CollectorConfig;
import com.evretec.aidl.logger.LogConfig;
import com.evretec.host.HostStandIns;
import com.evretec.host.LogCollectorService;
import com.evretec.smartposapi.logcollector.LogConfigList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The log collector app through logservice.LogCollector (004). */
@RunWith(RobolectricTestRunner.class)
public class LogCollectorTest {

    @Test
    public void bindSetupAndTheSyncResultsMappedToZero() {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        final List<String> events = new ArrayList<String>();
        LogCollector.BindCallback onBind = new LogCollector.BindCallback() {
            public void onBindResult(int code) { events.add("bound " + code); }
        };
        new LogCollector(app).bind2(onBind); // no collector app yet
        LogCollectorService service = new LogCollectorService();
        HostStandIns.installServiceApp(app, LogCollectorService.PACKAGE, 1, LogCollectorService.ACTION,
                LogCollectorService.SERVICE_CLASS, service);
        LogCollector collector = new LogCollector(app);
        collector.bind2(onBind);
        HostStandIns.idleLoopers();
        collector.setStateListener(new LogCollector.LogStateListener() {
            public void onSetup2(int r) { events.add("setup " + r); }
            public void onStarted2(int r) { events.add("started " + r); }
            public void onStopped(int r) { events.add("stopped " + r); }
            public void onClear2(int r, CollectorConfig c, List<LogConfig> l) { events.add("cleared " + r); }
        });
        LogConfigList configs = new LogConfigList();
        configs.add(new LogConfig(3, "radio.log"));
        configs.add(new LogConfig(1, "main.log"));
        collector.setup2(new CollectorConfig("/sdcard/logs/"), configs);

        assertEquals(0, collector.getStartSyncResult());
        assertTrue(collector.getStatus());
        assertEquals("/sdcard/logs/main.log", collector.getLogPath());
        assertEquals(0, collector.getStopSyncResult());
        collector.clear();
        collector.unbind();
        collector.start();
        assertEquals("[bound 64, bound 16, setup 0, cleared 0, started 48]", events.toString());
        assertEquals("", collector.getLogPath());
        assertEquals(LogCollector.ERROR_STOP_FAILED, collector.getStopSyncResult());
    }
}
