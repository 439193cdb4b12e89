package com.evretec.smartposapi.terminal;

import static com.evretec.host.K21Replies.deviceInfo;
import static com.evretec.host.K21Replies.llvar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evretec.host.HostStandIns;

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

/** 007 TerminalManager → TerminalCommand: what it reads from and sends to the K21. */
@RunWith(RobolectricTestRunner.class)
public class TerminalManagerTest {

    private static final byte[] ECHO = {(byte) 0xF1, 0x01};

    @Test
    public void readsTerminalInformationFromTheK21Replies() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(new byte[]{(byte) 0xFF, 0x02}, "00", llvar("N6123456789A"));
        host.k21.queueReply(ECHO, "00", deviceInfo("N6123456789A", "V1.2.3", "S.01.02", ""));
        host.k21.queueReply(new byte[]{0x1D, 0x0F}, "00", "512\0".getBytes());
        host.k21.queueReply(new byte[]{0x1D, 0x05}, "00", "20240102030405".getBytes());
        host.k21.queueReply(new byte[]{(byte) 0xF1, 0x05}, "00", new byte[]{0x02});
        host.k21.queueReply(new byte[]{(byte) 0xF1, 0x06}, "00", new byte[]{0x0A, 0x0B, 0x0C, 0x0D});
        host.k21.queueReply(new byte[]{0x7F, 0x01}, "00", new byte[]{0x00, 0x00, 0x03, 0x11, 0x22, 0x33});
        host.k21.queueReply(new byte[]{(byte) 0xFF, 0x0B}, "00", new byte[]{0x00, 0x00, 0x02, 0x55, 0x66});
        TerminalManager tm = TerminalManager.getInstance();

        assertEquals("N6123456789A", tm.getSN());
        assertEquals("01", host.k21.getReceived(new byte[]{(byte) 0xFF, 0x02}).get(0).getParamsHex());
        DeviceInfo info = tm.getDeviceInfo();
        assertEquals("V1.2.3", info.getAppVersion());
        assertEquals("S.01.02", info.getFirmwareVersion());
        assertEquals("1.65", tm.buttonBatteryVoltage());
        assertEquals("00", host.k21.getReceived(new byte[]{0x1D, 0x0F}).get(0).getParamsHex());
        assertEquals("20240102030405", tm.getSystemTime());
        assertEquals(TerminalManager.SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK, tm.getSafeMode());
        assertEquals("0A0B0C0D", tm.getSafeGpioValue());
        CertificateHashResult hash = tm.getAgencyCertificateHashValue();
        assertEquals(0, hash.getStatus());
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33}, hash.getHashValue());
        assertArrayEquals(new byte[]{0x55, 0x66}, tm.getHardwareInfo());
    }

    @Test
    public void sendsSettingsAndControlsToTheK21() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(new byte[]{(byte) 0xFC, 0x03}, "E9", null);
        host.k21.queueReply(new byte[]{(byte) 0xFC, 0x06}, "00", null);
        TerminalManager tm = TerminalManager.getInstance();

        tm.beep(TerminalManager.BEEP_MODE_FAILURE);
        assertEquals("00030AAA00C800C8", host.k21.getLastReceived().getParamsHex());
        assertTrue(tm.indicatorLight(TerminalManager.INDICATOR_LIGHT_COLOR_RED, TerminalManager.INDICATOR_LIGHT_OPERATION_TWINKLE));
        assertEquals("1D02 0802", lastSent(host));
        assertFalse(tm.setProductCmd(TerminalManager.PRODUCT_SN, "X"));
        assertEquals("1D02 0802", lastSent(host));
        assertTrue(tm.setProductCmd(TerminalManager.PRODUCT_PN, "PN"));
        assertEquals("FF01 020002504E", lastSent(host));
        assertFalse(tm.setSystemTime("2024"));
        assertTrue(tm.setSystemTime("20240102030405"));
        assertEquals("1D04 3230323430313032303330343035", lastSent(host));
        assertFalse(tm.setHardwareInfo(new byte[]{0x55}));
        assertEquals("FF0A 000155", lastSent(host));
        assertTrue(tm.reset());
        assertEquals("1D08 ", lastSent(host));
        assertEquals("", tm.lockOnline(new byte[]{0x01}));
        assertEquals("FC03 01", lastSent(host));
        assertEquals("00", tm.veriyUnLock(new byte[]{0x0A}, new byte[]{0x0B, 0x0C}));
        assertEquals("FC06 00010A00020B0C", lastSent(host));
    }

    @Test
    public void updateAppSendsTheFileInBlocksAndReportsProgress() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        byte[] update = {0x1D, 0x09};
        host.k21.queueReply(update, "00", new byte[]{0x01, '0', '0'});
        host.k21.queueReply(update, "00", new byte[]{0x02, '0', '0'});
        host.k21.queueReply(update, "00", new byte[]{0x02, '0', '0'});
        host.k21.queueReply(update, "00", new byte[]{0x03, '0', '0'});
        Recorder rec = new Recorder();

        TerminalManager.getInstance().updateApp(new ByteArrayInputStream(new byte[3000]), rec);

        assertTrue(rec.done.await(10, TimeUnit.SECONDS));
        assertEquals("[66, 100, end:true]", rec.events.toString());
        List<String> sent = new ArrayList<String>();
        for (com.evretec.host.K21Device.Received r : host.k21.getReceived(update)) {
            sent.add(r.getParamsHex().substring(0, 6) + "/" + r.getParams().length + "/" + r.getMode());
        }
        // step 1, two blocks (2000 + 1000 bytes), then the 16-byte MD5
        assertEquals("[010000/3/3, 022000/2003/3, 021000/1003/3, 030016/19/3]", sent.toString());
    }

    @Test
    public void updateAppSendsAFileLargerThanTheOneMegabyteReadBuffer() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        byte[] update = {0x1D, 0x09};
        host.k21.queueReply(update, "00", new byte[]{0x01, '0', '0'});
        for (int i = 0; i < 513; i++) {
            host.k21.queueReply(update, "00", new byte[]{0x02, '0', '0'});
        }
        host.k21.queueReply(update, "00", new byte[]{0x03, '0', '0'});
        Recorder rec = new Recorder();

        TerminalManager.getInstance().updateApp(new ByteArrayInputStream(new byte[1026000]), rec);

        assertTrue(rec.done.await(30, TimeUnit.SECONDS));
        assertEquals("end:true", rec.events.get(rec.events.size() - 1));
        assertEquals(515, host.k21.getReceived(update).size());   // start, 513 blocks of 2000, MD5
    }


    /**
     * The first try does not reach the boot loader; the link is read again, and the second try, with
     * the K21 in its boot loader ("Boot."), sends the whole program in mode 3 and succeeds.
     */
    @Test
    public void oneStepUpdateK21RetriesAndSendsTheProgramInBootMode() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            host.k21.queueReply(ECHO, "00", deviceInfo("N6123456789A", "V1.2.3", "S.01.02", ""));
        }
        host.k21.queueReply(ECHO, "00", deviceInfo("N6123456789A", "", "Boot.01.07", ""));
        byte[] update = {0x1D, 0x09};
        host.k21.queueReply(update, "00", new byte[]{0x01, '0', '0'});
        host.k21.queueReply(update, "00", new byte[]{0x02, '0', '0'});
        host.k21.queueReply(update, "00", new byte[]{0x03, '0', '0'});

        assertTrue(TerminalManager.getInstance().oneStepUpdateK21(new ByteArrayInputStream(new byte[1500])));

        assertFalse(TerminalManager.getInstance().isOnUpdateK21());
        List<String> sent = new ArrayList<String>();
        for (com.evretec.host.K21Device.Received r : host.k21.getReceived(update)) {
            sent.add(r.getParamsHex().substring(0, 6) + "/" + r.getMode());
        }
        assertEquals("[010000/3, 021500/3, 030016/3]", sent.toString());
        assertEquals(4, host.k21.getReceived(ECHO).size());
        assertEquals(20, host.k21.getWritten().size());   // 10 boot-loader writes a try
        assertFalse(host.k21.isCustomBaudrate());
    }

    @Test
    public void downloadFileReportsTheK21RefusalAsAnError() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(new byte[]{0x1D, 0x0D}, "E1", null);
        Recorder rec = new Recorder();

        TerminalManager.getInstance().downloadFile("a.bin", new ByteArrayInputStream(new byte[10]), rec);

        assertTrue(rec.done.await(10, TimeUnit.SECONDS));
        assertEquals("[error:E1]", rec.events.toString());
        assertEquals("0005612E62696E010000", host.k21.getLastReceived().getParamsHex());
    }

    private static String lastSent(HostStandIns host) {
        return host.k21.getLastReceived().getCommandHex() + " " + host.k21.getLastReceived().getParamsHex();
    }

    /** Records the update callbacks in order. */
    static class Recorder implements OnUpdateCallback {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onProgress(int progress) {
            events.add(String.valueOf(progress));
        }

        @Override
        public void onError(String errCode, String errMsg) {
            events.add("error:" + errCode);
            done.countDown();
        }

        @Override
        public void onEndUpdate(boolean isSuccess) {
            events.add("end:" + isSuccess);
            done.countDown();
        }
    }
}
