package com.evretec.smartposapi.device.traffic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.device.TerminalMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;

/** Network traffic: the terminal report's total and the per-second monitor. */
@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorTest {

    @Test
    public void reportsTheTotalAndTicksTheKilobytesReceivedEachSecond() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        ShadowTrafficStats.setTotalRxBytes(10000);
        ShadowTrafficStats.setTotalTxBytes(500);
        assertEquals("10500", TerminalMessage.getInstance().getMobilenetwork_flow());

        final List<String> ticks = new ArrayList<String>();
        TrafficMonitor monitor = new TrafficMonitor(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ticks.add(msg.what + " " + msg.obj);
            }
        });
        monitor.start();
        ShadowTrafficStats.setTotalRxBytes(10000 + 1587);
        try {
            for (int i = 0; i < 300 && ticks.isEmpty(); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            monitor.stop();
        }
        assertEquals("1 1.5", ticks.get(0));
    }
}
