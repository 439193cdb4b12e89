package com.evretec.smartposapi.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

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

/** The log collector app through LogServiceClient (009). */
@RunWith(RobolectricTestRunner.class)
public class LogServiceClientTest {
    private final List<String> events = new ArrayList<String>();

    @Test
    public void bindsOnlyToExactlyOneCollectorAppAndSendsTheConfigsSortedWithoutDuplicates() {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        LogConfigList configs = new LogConfigList();
        configs.add(new LogConfig(2, "kernel.log"));
        configs.add(new LogConfig(1, "main.log"));
        assertFalse(configs.add(new LogConfig(2, "other.log")));

        LogServiceClient unbound = bound(app); // no collector app yet
        try {
            unbound.init(new CollectorConfig("/sdcard/logs/"), configs);
            fail("init without a bound service");
        } catch (IllegalStateException expected) {
        }
        HostStandIns.installServiceApp(app, LogCollectorService.PACKAGE, 1, LogCollectorService.ACTION,
                LogCollectorService.SERVICE_CLASS, new LogCollectorService());
        LogServiceClient client = bound(app);
        client.init(new CollectorConfig("/sdcard/logs/"), configs);
        List<LogConfig> sent = client.getLogConfigs();
        assertEquals(2, sent.size());
        assertEquals("1 main.log, 2 kernel.log", sent.get(0).getCollectorType() + " " + sent.get(0).getPath()
                + ", " + sent.get(1).getCollectorType() + " " + sent.get(1).getPath());

        HostStandIns.installServiceApp(app, "com.example.otherlogger", 1, LogCollectorService.ACTION,
                "com.example.otherlogger.LogService", new LogCollectorService());
        bound(app);
        assertEquals("[bound 32, bound 16, bound 32]", events.toString());
    }

    private LogServiceClient bound(Application app) {
        LogServiceClient client = new LogServiceClient(app);
        client.bind(new LogServiceClient.BindCallback() {
            public void onBindResult(int status) { events.add("bound " + status); }
        });
        HostStandIns.idleLoopers();
        return client;
    }
}
