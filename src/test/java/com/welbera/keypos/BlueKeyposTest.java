package com.welbera.keypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.evretec.host.HostStandIns;
import com.evretec.host.K21Device;
import com.welbera.keypos.Util.Util;
import com.welbera.keypos.exception.ContinueException;
import com.welbera.keypos.exception.MyCommandException;
import com.welbera.middleware.emvl2lib.EmvApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * The key-POS command set (004 com.welbera.keypos): BlueKeypos frames each command and hands it to
 * the welbera EMV kernel (EmvApi.doCommand), and does the K21 work (PN, device info, keys, card
 * search) itself. Kernel replies are given through Kernel, a test-only shadow of the native
 * doCommand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlueKeyposTest.Kernel.class)
public class BlueKeyposTest {

    /** Test helper: the native EmvApi.doCommand records each frame and answers the next queued reply. */
    @Implements(EmvApi.class)
    public static class Kernel {
        static final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
        static final Deque<byte[]> replies = new ArrayDeque<byte[]>();

        @Implementation
        protected byte[] doCommand(byte[] frame) {
            frames.add(Util.BytesToString(frame));
            synchronized (replies) {
                return replies.pollFirst();
            }
        }

        static void reply(String... hex) {
            synchronized (replies) {
                for (String h : hex) {
                    replies.add(Util.StringToBytes(h));
                }
            }
        }

        @Resetter
        public static void reset() {
            frames.clear();
            replies.clear();
        }
    }

    private static final byte[] READ_STRING_PARAM = {(byte) 0xFF, 0x02};
    private static final byte[] WRITE_STRING_PARAM = {(byte) 0xFF, 0x01};
    private static final byte[] DEVICE_INFO = {(byte) 0xF1, 0x01};

    private Application app;
    private HostStandIns host;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        host = HostStandIns.installAndInit(app);
        Kernel.reset();
    }

    /** A BlueKeypos whose default AIDs are marked as loaded, so its start thread sends nothing. */
    private BlueKeypos keypos() throws Exception {
        write(new File(app.getFilesDir(), "defaultAid.txt"), "1");
        return new BlueKeypos(app);
    }

    @Test
    public void getDeviceSnSendsThePnFromTheK21ToTheKernelThenParsesTheSn() throws Exception {
        BlueKeypos keypos = keypos();
        host.k21.queueReply(READ_STRING_PARAM, "00", llvar("A1B2C3"));
        Kernel.reply("9000", "0102039000");

        byte[] sn = keypos.execute(new GetDeviceSN(), 5);

        assertEquals("010203", Util.BytesToString(sn));
        assertEquals("02", host.k21.getReceived(READ_STRING_PARAM).get(0).getParamsHex());
        // AA55, data length (low, high), SetDeviceSN(A1B2C3) then GetDeviceSN, CRC-16 (high, low)
        assertEquals("AA550B007E4402000003A1B2C30000CDC8", Kernel.frames.get(0));
        assertEquals("AA5506007E44020100007B4B", Kernel.frames.get(1));
    }

    @Test
    public void setDeviceSnWritesThePnOnTheK21AndGetDeviceSnThenSkipsIt() throws Exception {
        BlueKeypos keypos = keypos();
        Kernel.reply("9000", "AB9000");

        assertEquals("9000", Util.BytesToString(keypos.execute(new SetDeviceSN(new byte[]{0x12, 0x34}), 5)));
        assertEquals("AB", Util.BytesToString(keypos.execute(new GetDeviceSN(), 5)));

        K21Device.Received written = host.k21.getReceived(WRITE_STRING_PARAM).get(0);
        assertEquals("02" + Util.BytesToString(com.welbera.utils.LengthUtil.len2LLVAR(4))
                + Util.BytesToString("1234".getBytes(StandardCharsets.US_ASCII)), written.getParamsHex());
        assertTrue(host.k21.getReceived(READ_STRING_PARAM).isEmpty());
        assertEquals(2, Kernel.frames.size());
    }

    @Test
    public void firmwareVersionIsReadFromTheK21DeviceInfo() throws Exception {
        BlueKeypos keypos = keypos();
        byte[] info = new byte[12 + 1 + 16 + 10 + 1 + 64 + 12];
        byte[] fw = "K21 V1.03(20240101)".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(fw, 0, info, 40, fw.length);
        host.k21.queueReply(DEVICE_INFO, "00", info);

        byte[] version = keypos.execute(new GetDeviceFirmwareVersion(), 5);

        assertEquals("1.0.3", new String(version, StandardCharsets.US_ASCII));
        assertTrue(Kernel.frames.isEmpty());
    }

    @Test
    public void kernelStatusWordsAreParsed() throws Exception {
        BlueKeypos keypos = keypos();
        Kernel.reply("9200", "611A", "9000", "01029000");

        assertCommandFails(keypos, new ReadMagCard((byte) 0x01), MyCommandException.STA_READCARD_TIMEOUT);
        try {
            keypos.execute(new ReadTouchCard(), 5);
            fail("expected ContinueException");
        } catch (ContinueException e) {
            assertEquals(0x1A, e.getContinueLength());
        }
        assertNull(keypos.execute(new PowerOn(), 5));
        assertCommandFails(keypos, new GetRandomData(8), -1); // 2 bytes where 8 were asked for
        assertEquals("AA5506008021000100003CDB", Kernel.frames.get(0));
    }

    @Test
    public void updateKeyLoadsAPlainMasterKeyAndItsSelfEncryptionThroughThePed() throws Exception {
        BlueKeypos keypos = keypos();
        byte[] key = Util.StringToBytes("0123456789ABCDEFFEDCBA9876543210");

        assertEquals("9000", Util.BytesToString(keypos.execute(new UpdateKey((byte) -16, Util.EncryptedMode.ECB, key), 5)));

        for (K21Device.Received r : host.k21.getReceived()) {
            System.out.println("K21 " + r);
        }
        javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DESede/ECB/NoPadding");
        byte[] k24 = Util.StringToBytes("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
        des.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(k24, "DESede"));
        String selfEncrypted = Util.BytesToString(des.doFinal(key));
        List<K21Device.Received> all = host.k21.getReceived();
        assertTrue(all.get(0).getParamsHex().contains("0123456789ABCDEFFEDCBA9876543210"));
        assertTrue(all.get(1).getParamsHex().contains(selfEncrypted));
        assertTrue(Kernel.frames.isEmpty());
    }

    private static void assertCommandFails(BlueKeypos keypos, Command cmd, int code) throws Exception {
        try {
            keypos.execute(cmd, 5);
            fail("expected MyCommandException " + code);
        } catch (MyCommandException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    private static byte[] llvar(String s) {
        byte[] data = s.getBytes(StandardCharsets.US_ASCII);
        return Util.concat(com.welbera.utils.LengthUtil.len2LLVAR(data.length), data);
    }

    private static void write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f, false);
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.close();
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII);
    }
}
