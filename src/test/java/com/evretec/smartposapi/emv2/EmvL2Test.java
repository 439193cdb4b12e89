package com.evretec.smartposapi.emv2;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.List;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvCallbackGetPinResult;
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
