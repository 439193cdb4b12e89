package com.evretec.smartposapi.emv2;

import static com.evretec.host.K21Replies.deviceInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.utils.StringUtil;
import com.lordador.PlayedClssKernel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvCallback;
import evretec.middleware.emvl2lib.EmvCallbackGetPinResult;
import evretec.middleware.emvl2lib.EmvRsaPubkey;
import evretec.middleware.emvl2lib.EmvStartProcessParam;
import evretec.middleware.emvl2lib.emvl2convert.AidParamConvert;
import evretec.middleware.emvl2lib.emvl2convert.AidParamPacket;
import evretec.middleware.emvl2lib.emvl2convert.CapkConvert;
import evretec.middleware.emvl2lib.emvl2convert.CapkPacket;

/** EMV parameters (AID/CAPK TLV) and the Android-side EmvL2 (004) on the host. */
@RunWith(RobolectricTestRunner.class)
public class EmvL2Test {

    static final String AID_TLV = "9F0608A000000333010101DF0101009F09020030DF1105D84000A800DF1205D84004F800"
            + "DF130500100000009F1B0400000000DF150400000000DF160199DF170120DF14039F3704DF180101";
    static final String CAPK_TLV = "9F0605A0000003339F220108DF050420301231DF0314"
            + "00112233445566778899AABBCCDDEEFF00112233DF070101DF060101DF0210C1C2C3C4C5C6C7C8C9CACBCCCDCECFD0DF040103";

    @After
    public void tearDown() {
        PlayedClssKernel.uninstall();
    }

    @Test
    public void aidAndCapkParamsGoFromTlvToObjectsAndBack() {
        HostStandIns.installAndInit(RuntimeEnvironment.getApplication());

        EmvAid aid = new AidParamConvert(AID_TLV).getData();
        assertEquals("A000000333010101", StringUtil.byte2HexStr(aid.getAid()));
        assertEquals(99, aid.getMaxTargetPercent());
        assertEquals(20, aid.getTargetPerent());
        String packed = StringUtil.byte2HexStr(new AidParamPacket(aid).packet());
        assertEquals(packed, StringUtil.byte2HexStr(new AidParamPacket(new AidParamConvert(packed).getData()).packet()));
        assertTrue(packed.contains("DF160199DF170120"));

        assertEquals(CAPK_TLV, StringUtil.byte2HexStr(new CapkPacket(new CapkConvert(CAPK_TLV).getCapk()).packet()));
        assertEquals(CAPK_TLV, StringUtil.byte2HexStr(new com.lordador.clssConvert.CapkPacket(
                new com.lordador.clssConvert.CapkConvert(CAPK_TLV).getCapk()).packet()));
        assertNull(new CapkConvert(CAPK_TLV.replace("DF070101", "")).getCapk());
    }

    @Test
    public void contactTransactionPowersTheCardThroughTheK21() {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        EmvL2 emv = EmvL2.getInstance(app, app.getPackageName());
        assertEquals(0, emv.init());
        assertEquals(0, emv.addAids(new String[]{AID_TLV}));
        byte[] iccDetect = {(byte) 0xE1, 0x01};
        byte[] rfStatus = {(byte) 0xD1, 0x0A};
        byte[] iccInit = {(byte) 0xE1, 0x03};
        for (int i = 0; i < 2; i++) {
            host.k21.queueReply(iccDetect, "00", new byte[]{0x01});
            host.k21.queueReply(rfStatus, "00", new byte[]{0x00});
        }
        host.k21.queueReply(iccInit, "0F", new byte[0]);
        EmvStartProcessParam param = new EmvStartProcessParam();
        param.mChannelType = 1;
        Results results = new Results();

        emv.startProcess(param, results);
        emv.startProcess(param, results);

        assertEquals("[-7788, 0]", results.list.toString());
        assertEquals("04", host.k21.getReceived(iccInit).get(1).getParamsHex());
    }

    @Test
    public void contactlessCardLogIsReadThroughTheReaderAndParsed() {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        queueCardWithLog(host, "9A032401029F21031030009F02060000000012349F03060000000000009F1A0201565F2A020156"
                + "9C01009F3602001A9F4E0A414243000000000000009000");
        EmvL2 emv = EmvL2.getInstance(app, app.getPackageName());

        assertEquals(1, emv.getIccLogNumber(0));
        ICCardLog log = emv.getICCardMedelWithIndex(0, 0);

        assertEquals("240102", log.getTransDate());
        assertEquals("0156", log.getTransCurrencyCode());
        assertEquals("ABC", log.getMerchantName());
        assertEquals("04000500B2015C00", host.k21.getReceived(new byte[]{(byte) 0xE1, 0x05}).get(0).getParamsHex());
        assertNull(emv.getIccLogWithIndex(1, 0));
    }

    @Test
    public void cardLogWithoutMerchantNameIsParsed() {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        queueCardWithLog(host, "9A032401029F02060000000012349000");
        EmvL2 emv = EmvL2.getInstance(app, app.getPackageName());

        assertEquals(1, emv.getIccLogNumber(0));
        ICCardLog log = emv.getICCardMedelWithIndex(0, 0);

        assertEquals("240102", log.getTransDate());
        assertEquals("", log.getMerchantName());
    }

    @Test
    public void syncContactOfflinePinAsksTheSyncCallbackAndVerifiesOnTheK21() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        EmvL2 emv = EmvL2.getInstance(app, app.getPackageName());
        assertEquals(0, emv.init());
        host.k21.queueReply(new byte[]{(byte) 0xE1, 0x01}, "00", new byte[]{0x01});
        host.k21.queueReply(new byte[]{(byte) 0xD1, 0x0A}, "00", new byte[]{0x00});
        byte[] verify = {(byte) 0x8F, 0x01};
        host.k21.queueReply(verify, "00", new byte[]{0x01});
        host.k21.queueReply(verify, "00", new byte[]{0x00, (byte) 0x90, 0x00});
        final List<String> asked = new ArrayList<String>();
        emv.startProcess(new EmvStartProcessParam(), new Results() {
            @Override
            public EmvCallbackGetPinResult getPin(int cardType, int firstPin) {
                asked.add(cardType + "/" + firstPin);
                return new EmvCallbackGetPinResult(0, null);
            }
        });
        java.lang.reflect.Field cb = emv.getEmvApi().getClass().getDeclaredField("mCallBack");
        cb.setAccessible(true);
        EmvCallback kernelCallback = (EmvCallback) cb.get(emv.getEmvApi());
        EmvRsaPubkey pubkey = new EmvRsaPubkey(new byte[]{(byte) 0xC1, (byte) 0xC2}, new byte[]{0x03});

        assertEquals(-4, kernelCallback.VerifyOfflinePin(0x80, pubkey, 3));
        assertEquals(0x9000, kernelCallback.VerifyOfflinePin(0x80, pubkey, 2));
        assertEquals("[5/3, 5/2]", asked.toString());
        assertEquals(2, host.k21.getReceived(verify).size());
    }

    @Test
    public void dukptTrack2IsNotLoggedInPlain() {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        PlayedClssKernel kernel = PlayedClssKernel.install();
        host.k21.queueReply(new byte[]{(byte) 0xE1, 0x01}, "00", new byte[]{0x00});
        host.k21.queueReply(new byte[]{(byte) 0xD1, 0x0A}, "00", new byte[]{0x04, 0x01, 0x00, 0x04, 1, 2, 3, 4});
        host.k21.queueReply(new byte[]{0x1A, 0x2A}, "00", StringUtil.hexStr2Bytes("0016" + "00112233445566778899AABBCCDDEEFF"));
        EmvL2 emv = EmvL2.getInstance(app, app.getPackageName());
        emv.startProcess(new EmvStartProcessParam(), new Results());
        kernel.kernelData.put(0x57, StringUtil.hexStr2Bytes("57104761739001010119D221220111438044"));
        String cipher = "A1A2A3A4A5A6A7A8B1B2B3B4B5B6B7B8C1C2C3C4C5C6C7C8";
        host.k21.queueReply(new byte[]{(byte) 0xF1, 0x01}, "00", deviceInfo("", "I80-V01.02.03", "", ""));
        host.k21.queueReply(new byte[]{0x1A, 0x34}, "00", StringUtil.hexStr2Bytes("00" + "00000000000000000000" + "0024" + cipher));
        host.k21.queueReply(new byte[]{0x1A, 0x31}, "00", StringUtil.hexStr2Bytes("00" + "0010" + "FFFF9876543210E00001"));
        emv.setDukptParam((byte) 1, (byte) 0, (byte) 0, new byte[8]);

        assertEquals("5718" + cipher, StringUtil.byte2HexStr(emv.getTag(new byte[]{0x57}, 1)));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("4761739001010119"));
        }
    }

    /** A contactless card in the field whose log read answers with the one record given in hex. */
    private static void queueCardWithLog(HostStandIns host, String record) {
        PlayedClssKernel.install();
        host.k21.queueReply(new byte[]{(byte) 0xE1, 0x01}, "00", new byte[]{0x00});
        host.k21.queueReply(new byte[]{(byte) 0xD1, 0x0A}, "00", new byte[]{0x04, 0x01, 0x00, 0x04, 1, 2, 3, 4});
        host.k21.queueReply(new byte[]{(byte) 0xE1, 0x05}, "00",
                StringUtil.hexStr2Bytes(String.format("%04d", record.length() / 2) + record));
    }

    static class Results implements SyncEmvCallback {
        final List<Integer> list = new ArrayList<Integer>();
        public int panCofirm(byte[] panBuf) { return 0; }
        public EmvCallbackGetPinResult getPin(int cardType, int firstPin) { return null; }
        public int aidSelect(EmvAidCandidate[] candidates, int canCount) { return 0; }
        public com.welbera.middleware.emvl2lib.EmvRiskManageResult termRiskManager(byte[] pan, int panLen) { return null; }
        public int issuerReference(byte[] refDataIndex) { return 0; }
        public int accountTypeSelect() { return 0; }
        public int certConfirm(int type, byte[] certData) { return 0; }
        public int lcdMsg(byte[] msg, byte[] language, boolean showManual, int timeout) { return 0; }
        public int confirmEC() { return 0; }
        public EmvOnlineResult onOnlineProc() { return null; }
        public void processResult(int result) { list.add(result); }
    }
}
