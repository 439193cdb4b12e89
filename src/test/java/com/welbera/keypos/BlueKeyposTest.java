package com.welbera.keypos;

import static com.evretec.host.K21Replies.deviceInfo;
import static com.evretec.host.K21Replies.hex;
import static com.evretec.host.K21Replies.llvar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.evretec.host.HostStandIns;
import com.evretec.host.K21Device;
import com.evretec.host.PinService;
import com.welbera.keypos.Util.Util;
import com.welbera.keypos.exception.ContinueException;
import com.welbera.keypos.exception.MyCommandException;
import com.welbera.middleware.emvl2lib.EmvApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The key-POS command set (004 com.welbera.keypos): BlueKeypos frames each command and hands it to
 * the welbera EMV kernel (EmvApi.doCommand), and does the K21 work (PN, device info, keys, card
 * search) itself. Kernel replies are given through Kernel, below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlueKeyposTest.Kernel.class)
public class BlueKeyposTest {

    /**
     * Test-only stand-in for the native EMV kernel's EmvApi.doCommand (a Robolectric shadow): it records
     * each frame sent and answers the next queued reply (null when none is queued).
     */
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
    private static final byte[] LOAD_MASTER_KEY = {0x1A, 0x02};
    private static final byte[] LOAD_WORK_KEY = {0x1A, 0x05};
    private static final byte[] KEY_KCV = {0x1A, 0x1C};
    private static final byte[] MAG_READER = {(byte) 0xD1, 0x07};
    private static final byte[] SWIPE_STATUS = {(byte) 0xD1, 0x08};
    private static final byte[] INSERT_STATUS = {(byte) 0xD1, 0x09};
    private static final byte[] RF_STATUS = {(byte) 0xD1, 0x0A};
    private static final byte[] PIN_BLOCK = {0x1A, 0x1A};

    /** Written by UpdateKey for a PIN key (p2 0x03) where /mnt/sdcard exists; EmvL2.getPin reads it. */
    private static final File PIN_INFO = new File("/mnt/sdcard/pinInfo.txt");

    private Application app;
    private HostStandIns host;
    private boolean pinInfoExisted;
    /** The threads a test starts through keypos calls (BlueKeypos start thread, card search thread). */
    private final ThreadGroup work = new ThreadGroup("keypos");

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        host = HostStandIns.installAndInit(app);
        Kernel.reset();
        pinInfoExisted = PIN_INFO.exists();
    }

    @After
    public void removePinInfo() {
        if (!pinInfoExisted) {
            PIN_INFO.delete();
        }
    }

    /** A BlueKeypos whose default AIDs are marked as loaded, so its start thread sends nothing. */
    private BlueKeypos keypos() throws Exception {
        write(new File(app.getFilesDir(), "defaultAid.txt"), "1");
        return newKeypos();
    }

    /** A BlueKeypos whose start thread (AID and CAPK loading) has finished. */
    private BlueKeypos newKeypos() throws Exception {
        BlueKeypos keypos = inWork(new Callable<BlueKeypos>() {
            @Override
            public BlueKeypos call() {
                return new BlueKeypos(app);
            }
        });
        awaitWorkDone();
        return keypos;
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
        host.k21.queueReply(DEVICE_INFO, "00", deviceInfo("", "", "K21 V1.03(20240101)", ""));

        byte[] version = keypos.execute(new GetDeviceFirmwareVersion(), 5);

        assertEquals("1.0.3", new String(version, StandardCharsets.US_ASCII));
        assertTrue(Kernel.frames.isEmpty());
    }

    @Test
    public void kernelStatusWordsAreParsed() throws Exception {
        final BlueKeypos keypos = keypos();
        Kernel.reply("9200", "611A", "9000", "01029000");

        assertCommandFails(keypos, new ReadMagCard((byte) 0x01), MyCommandException.STA_READCARD_TIMEOUT);
        try {
            keypos.execute(new ReadTouchCard(), 5);
            fail("expected ContinueException");
        } catch (ContinueException e) {
            assertEquals(0x1A, e.getContinueLength());
        }
        // the ContinueException released the command lock, so the next command does not block
        assertNull(inWork(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                return keypos.execute(new PowerOn(), 5);
            }
        }));
        assertCommandFails(keypos, new GetRandomData(8), -1); // 2 bytes where 8 were asked for
        assertEquals("AA5506008021000100003CDB", Kernel.frames.get(0));
    }

    @Test
    public void updateKeyLoadsAPlainMasterKeyAndItsSelfEncryptionThroughThePed() throws Exception {
        BlueKeypos keypos = keypos();
        host.k21.queueReply(LOAD_MASTER_KEY, "00", new byte[9]);
        host.k21.queueReply(LOAD_WORK_KEY, "00", new byte[9]);
        byte[] key = Util.StringToBytes("0123456789ABCDEFFEDCBA9876543210");

        assertEquals("9000", Util.BytesToString(keypos.execute(new UpdateKey((byte) -16, Util.EncryptedMode.ECB, key), 5)));

        Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Util.concat(key, Arrays.copyOf(key, 8)), "DESede"));
        assertTrue(host.k21.getReceived(LOAD_MASTER_KEY).get(0).getParamsHex().endsWith(Util.BytesToString(key) + "0000"));
        // work key 9 under master key 1: the master key encrypted with itself
        assertTrue(host.k21.getReceived(LOAD_WORK_KEY).get(0).getParamsHex()
                .startsWith("010109" + "0016" + Util.BytesToString(des.doFinal(key))));
        assertTrue(Kernel.frames.isEmpty());
    }

    @Test
    public void updateKeyLoadsAWorkKeyOnlyUnderAnExistingMasterKey() throws Exception {
        BlueKeypos keypos = keypos();
        String pinKey = "00112233445566778899AABBCCDDEEFF";
        byte[] data = Util.StringToBytes(pinKey + "0102030405060708090A0B0C"); // key, then 12 check bytes
        host.k21.queueReply(KEY_KCV, "00", new byte[9]);
        host.k21.queueReply(LOAD_WORK_KEY, "00", new byte[9]);
        host.k21.queueReply(KEY_KCV, "00", new byte[]{0x01});

        keypos.execute(new UpdateKey((byte) 0x03, Util.EncryptedMode.ECB, data), 5);
        assertTrue(host.k21.getReceived(LOAD_WORK_KEY).get(0).getParamsHex().startsWith("020103" + "0016" + pinKey));

        assertCommandFails(keypos, new UpdateKey((byte) 0x03, Util.EncryptedMode.ECB, data), MyCommandException.STA_KEY_UNAVAILABLE);
        assertEquals(1, host.k21.getReceived(LOAD_WORK_KEY).size());
    }

    @Test
    public void debitForPurchaseSearchesTheCardOnTheK21ThenRunsTheKernel() throws Exception {
        BlueKeypos keypos = keypos();
        host.k21.queueReply(RF_STATUS, "00", new byte[]{0x00});
        host.k21.queueReply(RF_STATUS, "00", new byte[]{0x00});
        host.k21.queueReply(SWIPE_STATUS, "00", new byte[]{0x00});
        Kernel.reply("AABB9000");

        byte[] result = keypos.execute(new DebitForPurchase((byte) 0x01, (byte) 0x00, new byte[]{0x55}), 5);

        assertEquals("AABB", Util.BytesToString(result));
        assertEquals("00", host.k21.getReceived(MAG_READER).get(0).getParamsHex()); // opened
        // a swiped card sets bits 0x06 of p1
        assertEquals("7E41070000015500", Util.BytesToString(BluetoothSend.parseData(Util.StringToBytes(Kernel.frames.get(0)))).substring(0, 16));
    }

    @Test
    public void debitForPurchaseTimesOutAfterItsSecondsWithoutACard() throws Exception {
        final BlueKeypos keypos = keypos();
        for (int i = 0; i < 60; i++) {
            host.k21.queueReply(RF_STATUS, "00", new byte[]{0x00});
            host.k21.queueReply(SWIPE_STATUS, "00", new byte[]{0x01});
            host.k21.queueReply(INSERT_STATUS, "00", new byte[]{0x00});
        }

        // 1 s, not 1000 s: it fails within inWork's 30 s
        inWork(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                assertCommandFails(keypos, new DebitForPurchase((byte) 0x01, (byte) 0x00, null), MyCommandException.STA_READCARD_TIMEOUT);
                return null;
            }
        });

        awaitWorkDone(); // the search thread ends
        List<K21Device.Received> reader = host.k21.getReceived(MAG_READER);
        assertEquals("01", reader.get(reader.size() - 1).getParamsHex()); // closed again
        assertTrue(Kernel.frames.isEmpty());
    }

    @Test
    public void getPinWaitsForThePinServiceBlockInsteadOfTheLastAnswer() throws Exception {
        BlueKeypos keypos = keypos();
        PinService pinService = new PinService();
        HostStandIns.installServiceApp(app, PinService.PIN_SERVICE_PACKAGE, 1, PinService.PIN_SERVICE_ACTION,
                PinService.SERVICE_CLASS, pinService);
        pinService.queueConfirm("1234");
        pinService.queueConfirm("5678");
        host.k21.queueReply(PIN_BLOCK, "00", hex("00" + "0008" + "C0C1C2C3C4C5C6C7" + "00000000000000000000"));
        host.k21.queueReply(PIN_BLOCK, "00", hex("00" + "0008" + "D0D1D2D3D4D5D6D7" + "00000000000000000000"));
        host.k21.queueReply(READ_STRING_PARAM, "00", llvar("A1B2C3"));
        Kernel.reply("9000", Util.BytesToString("SN-998877".getBytes(StandardCharsets.US_ASCII)) + "9000");
        assertEquals("SN-998877", new String(keypos.execute(new GetDeviceSN(), 5), StandardCharsets.US_ASCII));

        assertEquals("C0C1C2C3C4C5C6C7", getPin(keypos));
        assertEquals("D0D1D2D3D4D5D6D7", getPin(keypos));
        assertEquals(5, pinService.getRequests().get(1).keyIndex);
        assertTrue(host.k21.getReceived(PIN_BLOCK).get(1).getParamsHex().contains(K21Device.hex("5678".getBytes())));
    }

    @Test
    public void aCancelledGetPinLeavesTheKeyposFreeForTheNextCommand() throws Exception {
        final BlueKeypos keypos = keypos();
        PinService pinService = new PinService();
        HostStandIns.installServiceApp(app, PinService.PIN_SERVICE_PACKAGE, 1, PinService.PIN_SERVICE_ACTION,
                PinService.SERVICE_CLASS, pinService);
        pinService.queueCancel();
        try {
            getPin(keypos);
            fail("expected the cancelled PIN entry to fail");
        } catch (ExecutionException e) {
            assertEquals(0x9200, ((MyCommandException) e.getCause()).getErrorCode());
        }

        host.k21.queueReply(READ_STRING_PARAM, "00", llvar("A1B2C3"));
        Kernel.reply("9000", Util.BytesToString("SN-998877".getBytes(StandardCharsets.US_ASCII)) + "9000");
        assertEquals("SN-998877", inWork(new Callable<String>() { // a hang fails after 30 s
            @Override
            public String call() throws Exception {
                return new String(keypos.execute(new GetDeviceSN(), 5), StandardCharsets.US_ASCII);
            }
        }));
    }

    /** GetPin run off the main thread, idling the loopers (the PIN service bind) until it returns. */
    private String getPin(final BlueKeypos keypos) throws Exception {
        FutureTask<byte[]> task = new FutureTask<byte[]>(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                return keypos.execute(new GetPin((byte) 0x10), 5);
            }
        });
        new Thread(work, task).start();
        for (int i = 0; i < 1500 && !task.isDone(); i++) {
            HostStandIns.idleLoopers();
            Thread.sleep(20);
        }
        return Util.BytesToString(task.get(1, TimeUnit.SECONDS));
    }

    @Test
    public void aidAndCapkFilesAreLoadedByTheNextKeypos() throws Exception {
        File filesDir = app.getFilesDir();
        Kernel.reply("9000", "9000", "9000", "9000", "9000", "9000", "9000", "9000",
                "9000", "9000", "9000", "9000", "9000", "9000", "9000", "9000");
        BlueKeypos first = newKeypos();
        assertEquals("1", read(new File(filesDir, "defaultAid.txt")));
        assertEquals(16, Kernel.frames.size()); // clear, then the 15 default AIDs
        assertEquals("7E44002200", Kernel.frames.get(0).substring(8, 18));

        Kernel.reset();
        Kernel.reply("9000");
        first.execute(new UpdateAppID((byte) 0, (byte) 0x11, new byte[]{(byte) 0x9F, 0x06}), 5);
        assertEquals("9F06\r\n", read(new File(filesDir, "aid.txt")));

        Kernel.reset();
        newKeypos();
        assertEquals("0", read(new File(filesDir, "aidUpdate.txt")));
        assertEquals(Collections.singletonList(Kernel.frames.get(0)), Kernel.frames);
        assertEquals("7E44001100029F060000", Kernel.frames.get(0).substring(8, 28));
    }

    @Test
    public void defaultAidsRefusedTwiceAreLoadedAgainByTheNextKeypos() throws Exception {
        File flag = new File(app.getFilesDir(), "defaultAid.txt");
        for (int i = 0; i < 18; i++) { // clear, the first AID, clear, then the 15 AIDs
            Kernel.reply("6A80");
        }
        newKeypos();
        assertEquals("0", read(flag));

        Kernel.reset();
        for (int i = 0; i < 16; i++) {
            Kernel.reply("9000");
        }
        newKeypos();
        assertEquals("1", read(flag));
        assertEquals(16, Kernel.frames.size());
    }

    @Test
    public void tmsSendSendsTheHexFileInPackages() throws Exception {
        BlueKeypos keypos = keypos();
        File dir = new File(app.getFilesDir(), "tms");
        dir.mkdirs();
        byte[] firmware = new byte[2500];
        firmware[2499] = 0x7F;
        Files.write(new File(dir, "fw.hex").toPath(), firmware);
        Kernel.reply("9000", "9000", "9000", "9000", "9000");

        TmsSend send = new TmsSend(keypos, dir.getPath());

        assertEquals(0, send.errCode);
        List<String> sent = new ArrayList<String>();
        for (String frame : Kernel.frames) {
            sent.add(Util.BytesToString(BluetoothSend.parseData(Util.StringToBytes(frame))));
        }
        assertEquals(5, sent.size());
        assertEquals("708801000004000009C40000", sent.get(0)); // first: the file length
        assertEquals("708802000" + "3E8", sent.get(1).substring(0, 12));
        assertEquals("70880200" + "01F4", sent.get(3).substring(0, 12));
        assertTrue(sent.get(3).endsWith("7F0000"));
        assertEquals("7088030000000000", sent.get(4)); // last: empty

        Kernel.reset();
        Kernel.reply("6A80");
        send = new TmsSend(keypos, dir.getPath());
        assertEquals(1, send.errCode);
        assertEquals(1, Kernel.frames.size());
    }

    /**
     * Runs the call on a thread of this test's work group, so the threads it starts can be awaited,
     * and fails it after 30 s instead of hanging.
     */
    private <T> T inWork(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        Thread thread = new Thread(work, task);
        thread.setDaemon(true);
        thread.start();
        try {
            return task.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    /** Waits until every thread of the work group has ended. */
    private void awaitWorkDone() throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (work.activeCount() > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("keypos threads still running", 0, work.activeCount());
    }

    private static void assertCommandFails(BlueKeypos keypos, Command cmd, int code) throws Exception {
        try {
            keypos.execute(cmd, 1);
            fail("expected MyCommandException " + code);
        } catch (MyCommandException e) {
            assertEquals(code, e.getErrorCode());
        }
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
