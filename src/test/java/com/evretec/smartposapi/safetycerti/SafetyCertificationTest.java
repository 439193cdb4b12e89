package com.evretec.smartposapi.safetycerti;

import static com.evretec.host.K21Replies.cat;
import static com.evretec.host.K21Replies.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evretec.command.protocol.SerialTransfer;
import com.evretec.host.HostStandIns;
import com.evretec.host.K21Device;
import com.evretec.host.SmartPosService;
import com.evretec.smartposapi.terminal.AccessResult;
import com.evretec.smartposapi.terminal.PbpvKeyPair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import evretec.middleware.ssl.HSM;

/** K21 key pairs (SafetyCertification → SafetyCommand, F1 xx) and the HSM's K21 jobs. */
@RunWith(RobolectricTestRunner.class)
public class SafetyCertificationTest {

    @After
    public void closeSerialLine() {
        SerialTransfer.getInstance().closeSerialPort(); // the next test opens its own host's line
    }

    static final byte[] CREATE_KEY_PAIR = {(byte) 0xF1, 0x08};
    static final byte[] GET_KEY_PAIR = {(byte) 0xF1, 0x0C};
    static final byte[] PED_RANDOM = {0x1A, 0x2A};

    @Test
    public void createThenReadAnRsaKeyPairHeldInTheK21() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(CREATE_KEY_PAIR, "00", hex("00"));
        host.k21.queueReply(CREATE_KEY_PAIR, "00", hex("05"));
        host.k21.queueReply(GET_KEY_PAIR, "00", hex("00" + "010001" + "0004" + "32303438" + "0003" + "C1C2C3"));
        host.k21.queueReply(GET_KEY_PAIR, "00", hex("41" + "000000"));
        SafetyCertification sc = SafetyCertification.getInstance();
        byte[] keyId = "K_01".getBytes();

        assertTrue(sc.createKeyPair(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, 2048, keyId));
        assertFalse(sc.createKeyPair(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, 2048, keyId));
        PbpvKeyPair pair = sc.getKeyPair(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, keyId);
        PbpvKeyPair refused = sc.getKeyPair(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, keyId);

        assertArrayEquals(hex("010001"), pair.getPublicKeyExponent());
        assertEquals(2048, pair.getPublicKeyModelLength());
        assertArrayEquals(hex("C1C2C3"), pair.getPublicKey());
        assertEquals(0x41, refused.getStatus());
        assertNull(refused.getPublicKey());
        assertEquals("02" + "0800" + "0004" + "4B5F3031", host.k21.getReceived(CREATE_KEY_PAIR).get(0).getParamsHex());
        assertEquals("02" + "0004" + "4B5F3031", host.k21.getReceived(GET_KEY_PAIR).get(0).getParamsHex());
    }

    @Test
    public void hsmRandomComesFromThePedAndTamperFlagFromTheFirmware() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        StringBuilder block = new StringBuilder("0064");
        for (int i = 0; i < 64; i++) {
            block.append(String.format("%02X", i));
        }
        host.k21.queueReply(PED_RANDOM, "00", hex(block.toString()));
        host.k21.queueReply(PED_RANDOM, "00", hex(block.toString()));
        HSM hsm = HSM.getInstance(app);

        assertArrayEquals(hex("0001020304050607"), hsm.generateRandom(8));
        assertNull(hsm.generateRandom(65));
        host.soSdk.setK21SecurityStatus(false);
        assertFalse(hsm.isTampered());
        host.soSdk.setK21SecurityStatus(true);
        assertTrue(hsm.isTampered());
        assertEquals("40", host.k21.getReceived(PED_RANDOM).get(0).getParamsHex());
    }

    static final byte[] CERT_ACCESS = {(byte) 0xF1, 0x0A};
    static final byte[] KEY_MODULUS_LENGTH = {(byte) 0xF1, 0x0B};

    @Test
    public void certificateSlotIsWrittenThenReadBackFromTheK21() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(CERT_ACCESS, "00", hex("00" + "0000"));
        host.k21.queueReply(CERT_ACCESS, "00", hex("00" + "0004" + "3082ABCD"));
        host.k21.queueReply(KEY_MODULUS_LENGTH, "00", hex("00" + "0004" + "32303438"));
        host.k21.queueReply(KEY_MODULUS_LENGTH, "00", hex("F3"));
        SafetyCertification sc = SafetyCertification.getInstance();
        byte[] slot = "CERT01".getBytes();

        AccessResult set = sc.certificateAccess(SafetyCertification.ACCESSMODE_SET, slot, hex("3082ABCD"));
        AccessResult get = sc.certificateAccess(SafetyCertification.ACCESSMODE_GET, slot, null);

        assertEquals(0, set.getStatus());
        assertEquals(0, get.getStatus());
        assertArrayEquals(hex("3082ABCD"), get.getData());
        assertEquals(2048, sc.getPrivateKeyModelLength("K_01".getBytes()));
        assertEquals(-3, sc.getPrivateKeyModelLength("K_01".getBytes()));   // waiting for unlock
        // mode, LLVAR slot name, LLVAR user data (the certificate)
        assertEquals("00" + "0006" + K21Device.hex(slot) + "0004" + "3082ABCD",
                host.k21.getReceived(CERT_ACCESS).get(0).getParamsHex());
        assertEquals("01" + "0006" + K21Device.hex(slot) + "0000",
                host.k21.getReceived(CERT_ACCESS).get(1).getParamsHex());
    }

    /** A main-mode frame: STX, binary length, body, LRC (XOR of the body), ETX. */
    static byte[] serialFrame(String bodyHex) {
        byte[] body = hex(bodyHex);
        byte lrc = 0;
        for (byte b : body) {
            lrc ^= b;
        }
        byte[] out = new byte[body.length + 5];
        out[0] = 0x02;
        out[1] = (byte) (body.length >> 8);
        out[2] = (byte) body.length;
        System.arraycopy(body, 0, out, 3, body.length);
        out[out.length - 2] = lrc;
        out[out.length - 1] = 0x03;
        return out;
    }

    @Test
    public void scsslSignOverTheK21SerialLineHandsTheMainModeResultToTheCallback() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        // native open fails on the host: the port is the smartpos service's serial port
        final SmartPosService.SerialPort line = host.smartPos.serialPort("/dev/ttyHSL1");
        final byte[] request = serialFrame("1014");
        // the K21 acknowledges the request, then sends a main-mode frame with the result (CM 10 10)
        final byte[] answer = cat(serialFrame("1014"), serialFrame("1010" + "AABBCCDD"));
        Thread k21 = new Thread(new Runnable() {
            @Override public void run() {
                long end = System.currentTimeMillis() + 10000;
                while (line.getWritten().length < request.length && System.currentTimeMillis() < end) {
                    try { Thread.sleep(5); } catch (InterruptedException e) { return; }
                }
                line.feed(answer);
            }
        });
        k21.start();
        final List<String> results = new ArrayList<String>();
        SCSSL ssl = SCSSL.getInstance();
        ssl.setCallback(new SCSSLK21MainModeCallback() {
            @Override public void onPassthroughCallback(byte[] full) { results.add("passthrough"); }
            @Override public void onTransResultCallback(byte[] data) { results.add("result " + K21Device.hex(data)); }
            @Override public void onReqPwdCallback(byte[] data) { results.add("pwd"); }
            @Override public boolean onSendCallback(byte[] byteSend) { return false; }
            @Override public void onReceiveCallback(int length, byte[] data) { }
        });

        boolean signed = ssl.sign();
        k21.join();

        assertTrue(signed);
        assertEquals("[result AABBCCDD]", results.toString());
        assertArrayEquals(request, line.getWritten());
        assertEquals(1500000, line.getOpenedWith());
    }

    /** Answers the first request at once and the second one only after 3.5 s. */
    static void answerSecondLate(final SmartPosService.SerialPort line, final int firstLength,
                                 final byte[] first, final byte[] second) {
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    while (line.getWritten().length < firstLength) Thread.sleep(5);
                    line.feed(first);
                    while (line.getWritten().length == firstLength) Thread.sleep(5);
                    Thread.sleep(3500);
                    line.feed(second);
                } catch (InterruptedException e) { }
            }
        }).start();
    }

    /** Installs the host; the K21 answers the long data "AB" at once and the next request after 3.5 s. */
    static void answerLongDataThenLate(String lateBodyHex) throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        answerSecondLate(host.smartPos.serialPort("/dev/ttyHSL1"), serialFrame("1023" + "02" + "4142").length,
                serialFrame("1023" + "4142"), serialFrame(lateBodyHex));
    }

    @Test
    public void aCommandAfterLongDataStillWaitsItsFullTime() throws Exception {
        answerLongDataThenLate("1007" + "0102");
        SCSSL ssl = SCSSL.getInstance();

        ssl.testK21SPOOM("AB");

        assertArrayEquals(hex("1007" + "0102"), ssl.getRandom((byte) 0));
    }

    @Test
    public void aMainModeCommandAfterTransmitDataStillWaitsItsFullTime() throws Exception {
        answerLongDataThenLate("1008" + "0102");
        assertTrue(SerialTransfer.getInstance().open2());
        com.evretec.command.mainmode2.MainModeCommand main = com.evretec.command.mainmode2.MainModeCommand.getInstance();

        main.transmitData(hex("4142"));

        assertArrayEquals(hex("1008" + "0102"), main.readInfo());
    }

    @Test
    public void displayTextIsSentWholeWithItsByteLength() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        SmartPosService.SerialPort line = host.smartPos.serialPort("/dev/ttyHSL1");
        SCSSL ssl = SCSSL.getInstance();
        byte[] text = "中文".getBytes();
        String body = "1021" + String.format("%02X", text.length) + K21Device.hex(text);
        answerSecondLate(line, serialFrame(body).length, cat(serialFrame("1021"), serialFrame("1010" + "00")), serialFrame("1021"));

        assertTrue(ssl.pinTest("中文"));
        assertTrue(com.evretec.command.mainmode2.MainModeCommand.getInstance().showText("中文"));

        assertArrayEquals(cat(serialFrame(body), serialFrame(body)), line.getWritten());
    }

    @Test
    public void passthroughHandsTheK21ReplyFrameToTheCallback() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        final SmartPosService.SerialPort line = host.smartPos.serialPort("/dev/ttyHSL1");
        SCSSL ssl = SCSSL.getInstance();
        final List<byte[]> got = new ArrayList<byte[]>();
        ssl.setCallback(new SCSSLK21MainModeCallback() {
            @Override public void onPassthroughCallback(byte[] full) { got.add(full); }
            @Override public void onTransResultCallback(byte[] data) { }
            @Override public void onReqPwdCallback(byte[] data) { }
            @Override public boolean onSendCallback(byte[] byteSend) { return false; }
            @Override public void onReceiveCallback(int length, byte[] data) { }
        });
        new Thread(new Runnable() {   // once the request is out, the K21 answers with event 0x16
            @Override public void run() {
                while (line.getWritten().length == 0) {
                    try { Thread.sleep(5); } catch (InterruptedException e) { return; }
                }
                line.feed(serialFrame("1016" + "C0FFEE"));
            }
        }).start();

        assertTrue(ssl.passthroughToK21("3041", hex("AB")));

        assertArrayEquals(serialFrame("1016" + "C0FFEE"), got.get(0));
        assertArrayEquals(serialFrame("3041AB"), line.getWritten());
    }
}
