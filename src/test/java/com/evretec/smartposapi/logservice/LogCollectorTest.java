package com.evretec.smartposapi.logservice;

import static org.junit.Assert.assertEquals;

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
    public void bindCodesAndTheSyncResultsMappedToZeroWhileBound() {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        final List<String> events = new ArrayList<String>();
        LogCollector.BindCallback onBind = new LogCollector.BindCallback() {
            public void onBindResult(int code) { events.add("bound " + code); }
        };
        new LogCollector(app).bind2(onBind); // no collector app yet
        HostStandIns.installServiceApp(app, LogCollectorService.PACKAGE, 1, LogCollectorService.ACTION,
                LogCollectorService.SERVICE_CLASS, new LogCollectorService());
        LogCollector collector = new LogCollector(app);
        collector.bind2(onBind);
        HostStandIns.idleLoopers();
        assertEquals("[bound 64, bound 16]", events.toString());

        LogConfigList configs = new LogConfigList();
        configs.add(new LogConfig(3, "radio.log"));
        configs.add(new LogConfig(1, "main.log"));
        collector.setup2(new CollectorConfig("/sdcard/logs/"), configs);
        assertEquals("/sdcard/logs/main.log", collector.getLogPath());
        assertEquals(0, collector.getStartSyncResult());
        assertEquals(0, collector.getStopSyncResult());
        collector.unbind();
        assertEquals(LogCollector.ERROR_STOP_FAILED, collector.getStopSyncResult());
    }
}
