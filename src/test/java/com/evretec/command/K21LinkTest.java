package com.evretec.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.SystemProperties;

import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.host.K21Device;
import com.evretec.smartposapi.terminal.TerminalManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.util.List;

/** 007 K21 link: TransferManager over the link that DeviceMaster.init binds. */
@RunWith(RobolectricTestRunner.class)
public class K21LinkTest {

    private static final byte[] ECHO = {(byte) 0xF1, 0x01};
    private static final byte[] PRINTER_STATUS = {0x1B, 0x47};

    @Test
    public void transceiveEchoConnectWriteAndBaudRatesReachTheK21() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(PRINTER_STATUS, "00", new byte[]{0x08}, (byte) 0x47);
        TransferManager link = TransferManager.getInstance();

        CommandResponse rsp = link.transceive(PRINTER_STATUS, new byte[]{0x53}, 0, 0);
        assertEquals("00", rsp.getRespCode());
        assertArrayEquals(new byte[]{0x08}, rsp.getData());
        assertEquals(0x47, rsp.getCommand());
        K21Device.Received sent = host.k21.getLastReceived();
        assertEquals("53", sent.getParamsHex());
        assertEquals(5000, sent.getTimeout());
        assertFalse(sent.isEcho());

        assertTrue(link.verifyLink());
        assertTrue(host.k21.getLastReceived().isEcho());
        assertEquals(200, host.k21.getLastReceived().getTimeout());
        host.k21.queueLinkError(ECHO, -6);
        assertFalse(link.verifyLink());

        assertTrue(link.connect2(1500000));
        assertEquals(1500000, host.k21.getConnectedBaudrate());
        link.write2("SUDO".getBytes());
        assertArrayEquals("SUDO".getBytes(), host.k21.getWritten().get(0));
        link.enableCustomBaudrate();
        assertTrue(host.k21.isCustomBaudrate());
        link.enableNormalBaudrate();
        assertFalse(host.k21.isCustomBaudrate());
    }

    /**
     * A K21 update that cannot enter the boot loader: only mode-3 commands reach the K21 while it
     * runs; the device-info read after the failed try gets an empty reply, which ends the retries.
     */
    @Test
    public void whileTheK21UpdateRunsOnlyMode3CommandsAreSent() {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());

        boolean updated = TerminalManager.getInstance().oneStepUpdateK21(new ByteArrayInputStream(new byte[]{1, 2, 3}));

        assertFalse(updated);
        assertFalse(TerminalManager.getInstance().isOnUpdateK21());
        List<K21Device.Received> infoReads = host.k21.getReceived(ECHO);
        assertEquals(3, infoReads.size());
        for (K21Device.Received r : infoReads) {
            assertEquals(3, r.getMode());
        }
        assertEquals(10, host.k21.getWritten().size());
        assertEquals(1500000, host.k21.getConnectedBaudrate());
        assertFalse(host.k21.isCustomBaudrate());
        assertEquals(2, host.soSdk.getSecICResetCount());
    }

    /**
     * Firmware API 0.9.5 is too old for the service link, so the serial path takes the command; a
     * print command (1B 50) opens a 10 s window with the battery temperature check on, which the
     * alarm closes.
     */
    @Test
    public void printCommandOnTheSerialPathOpensTheBatteryTemperatureWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.install(app);
        host.soSdk.setSoSDKApiVersion("0.9.5");
        DeviceMaster.getInstance().init(app);
        HostStandIns.idleLoopers();

        try {
            TransferManager.getInstance().transceive(new byte[]{0x1B, 0x50}, new byte[]{0x00}, 100, 3);
        } catch (SDKException e) {
            // no K21 behind the serial port on this host
        }

        assertTrue(host.k21.getReceived().isEmpty());
        assertEquals("1", SystemProperties.get("sys.discheck_battery_temp"));
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(10000, alarm.triggerAtTime - android.os.SystemClock.elapsedRealtime(), 1000);
        alarms.fireAlarm(alarm);
        HostStandIns.idleLoopers();
        assertEquals("0", SystemProperties.get("sys.discheck_battery_temp"));
    }
}
