package com.evretec.smartposapi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.evretec.VfSDKManager;
import com.evretec.controller.TerminalController;
import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.SoSDKManager;
import com.evretec.smartposapi.system.SystemSettings;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.smartposapi.terminal.TerminalManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** 007 firmware settings, beeper and K21 GPIO; 004 SystemSettings; 003 TerminalController. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagementTest {

    @Test
    public void firmwareWrapperPrefersVfSdkServiceOverSoSdkService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        new SoSDKManager(app).setStatusbarState(false);
        new SoSDKManager(app).setKeyHomeState(false);
        assertFalse(host.soSdk.getStatusbarState());
        assertEquals(0, SystemSettings.getInstance().getKeyHomeState());

        VfSDKManager vf = HostStandIns.installVfSdkService(app);
        SoSDKManager wrapper = new SoSDKManager(app);
        wrapper.setStatusbarState(true);
        assertTrue(vf.getStatusbarState());
        assertFalse(host.soSdk.getStatusbarState());
    }

    /** Firmware API 1.x resets / wakes the K21 through the service; older firmware pulses the K21 GPIO itself. */
    @Test
    public void secureIcResetFollowsTheFirmwareApiVersion() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        SystemSettings settings = SystemSettings.getInstance();

        assertTrue(settings.resetSecIC());
        assertTrue(settings.wakeUpK21());
        assertEquals(1, host.soSdk.getSecICResetCount());
        assertEquals(1, host.soSdk.getK21WakeUpCount());

        host.soSdk.setSoSDKApiVersion("0.9.8");
        assertTrue(settings.resetSecIC());
        assertTrue(settings.wakeUpK21());
        assertEquals(1, host.soSdk.getSecICResetCount());
        assertEquals(1, host.soSdk.getK21WakeUpCount());
    }

    @Test
    public void phoneSideBeepRestoresTheNotificationVolumeAndCanRunAgainAfterStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);

        TerminalManager.getInstance().beep(app, TerminalManager.BEEP_MODE_SUCCESS);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        awaitVolume(audio, 5);
        TerminalManager.getInstance().stopBeep();
        // a second beep after stopBeep only runs if stopBeep recreated the beep executor
        TerminalManager.getInstance().beep(app, TerminalManager.BEEP_MODE_NORMAL);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        awaitVolume(audio, 5);
    }

    @Test
    public void overlappingBeepsRestoreTheUsersNotificationVolume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);

        TerminalManager.getInstance().beepCustom(app, 1, 3000, 100, 0);
        TerminalManager.getInstance().beepCustom(app, 1, 3000, 100, 0);
        Thread.sleep(1500);

        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    private static void awaitVolume(AudioManager audio, int volume) throws InterruptedException {
        for (int i = 0; i < 100 && audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != volume; i++) {
            Thread.sleep(20);
        }
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void terminalControllerReadsAndSetsThroughTheSameK21() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(new byte[]{0x1D, 0x0F}, "00", "512".getBytes());
        TerminalController controller = TerminalController.getInstance();

        assertEquals("1.65", controller.getVolt(1));
        assertTrue(controller.indicatorLight((byte) 0x02, (byte) 0x01));
        assertEquals("0201", host.k21.getLastReceived().getParamsHex());
    }

    @Test
    public void terminalControllerUpdateFileTakesAFileOfOverAMegabyte() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(new byte[]{0x1D, 0x0D}, "E1", null);
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);

        TerminalController.getInstance().updateFile("a.bin", new ByteArrayInputStream(new byte[1100000]),
                new OnUpdateCallback() {
                    public void onProgress(int progress) {
                    }

                    public void onError(String errCode, String errMsg) {
                        events.add("error:" + errCode);
                        done.countDown();
                    }

                    public void onEndUpdate(boolean isSuccess) {
                        events.add("end:" + isSuccess);
                        done.countDown();
                    }
                });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("[error:E1]", events.toString());
    }
}
