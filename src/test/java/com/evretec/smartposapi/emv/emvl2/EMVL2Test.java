package com.evretec.smartposapi.emv.emvl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.evretec.host.HostStandIns;
import com.evretec.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** EMV L2 on the K21 (005 emv.emvl2.EMVL2 over 007 CmdEMVL2), driven by queued K21 replies. */
@RunWith(RobolectricTestRunner.class)
public class EMVL2Test {

    static final byte[] SEARCH = {(byte) 0xD1, 0x01};
    static final byte[] PBOC = {0x1C, 0x05};
    static final byte[] END = {0x1C, 0x28};
    static final byte[] AID = {0x1C, 0x12};
    static final byte[] BALANCE = {0x1C, 0x23};

    @Test
    public void insertedCardRunsPbocAndReadsTheOnlineData() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(SEARCH, "00", new byte[]{0x02, 0x00});
        String inner = "570C6225881234567890D2512201" + "5A086225881234567890" + "5F340101" + "9F26081122334455667788";
        host.k21.queueReply(PBOC, "00", StringUtil.hexStr2Bytes("0046" + "DF750103" + "DF3527" + inner));

        CardReadInfo info = EMVL2.getInstance().searchAndReadCardInfo((byte) 0x07, 1234, (byte) 1);

        PBOCResult result = info.getPbocResult();
        assertEquals("03", result.getExecuteResult());
        assertEquals("6225881234567890", result.getCardNo());
        assertEquals("2512", result.getValidDate());
        assertTrue(result.getIcParams().contains("9F26081122334455667788"));
        String sent = host.k21.getReceived(PBOC).get(0).getParamsHex();
        assertTrue(sent, sent.contains("9F0206000000001234") && sent.contains("DF720101"));
        assertEquals(1, host.k21.getReceived(END).size());
    }

    @Test
    public void aidOperationsListingAndBalanceFollowTheK21Answers() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        EMVL2 emv = EMVL2.getInstance();
        host.k21.queueReply(AID, "00", new byte[]{0x00});
        host.k21.queueReply(AID, "00", new byte[]{(byte) 0xFF});
        host.k21.queueReply(AID, "00", StringUtil.hexStr2Bytes("000005A000000333"));
        host.k21.queueReply(AID, "00", StringUtil.hexStr2Bytes("010005A000000004"));
        host.k21.queueReply(BALANCE, "00", StringUtil.hexStr2Bytes("0019DF75010C9F51060000000100009F7903000500"));
        host.k21.queueReply(BALANCE, "00", StringUtil.hexStr2Bytes("0004DF750111"));

        assertTrue(emv.operateAID((byte) 2, "9F0607A0000003330101"));
        assertFalse(emv.operateAID((byte) 3, "9F0607A0000003330101"));
        assertEquals("02" + "0010" + "9F0607A0000003330101", host.k21.getReceived(AID).get(0).getParamsHex());
        assertEquals("[A000000333, A000000004]", java.util.Arrays.toString(emv.getAID()));
        assertEquals("04", host.k21.getReceived(AID).get(2).getParamsHex());
        assertEquals("000500", emv.getECBalance((byte) 0).get("9F79"));
        assertNull(emv.getECBalance((byte) 0));
    }

    @Test
    public void aidChoiceListsEveryApplicationLabel() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        // "Discover" is 8 bytes: its length byte and first letter read "0844" in hex
        String list = "8408" + StringUtil.byte2HexStr("Discover".getBytes()) + "8404" + StringUtil.byte2HexStr("VISA".getBytes());
        host.k21.queueReply(new byte[0], "00", StringUtil.hexStr2Bytes("0016" + list), (byte) 0x15);
        host.k21.queueReply(new byte[0], "00", new byte[]{0x00, 0x00}, (byte) 0x15);
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        EMVL2Callback callback = new EMVL2Callback() {
            @Override
            public void callback(int event, Bundle bundle) {
                events.add(event + " " + bundle.getString(EMVL2.KEY_CHOOSE_APP));
            }
        };

        EMVL2.getInstance().beginExecuteProcess(new PBOCData(), callback);
        assertEquals("1 Discover|VISA", events.poll(5, TimeUnit.SECONDS));
        // an empty list still reaches the caller
        EMVL2.getInstance().beginExecuteProcess(new PBOCData(), callback);
        assertEquals("1 ", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void simplifiedFlowHandsAnOnlinePinRequestToTheCaller() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        // PIN step: type 03 (online), 3 tries left, 60 s
        host.k21.queueReply(new byte[0], "00", new byte[]{0x03, 0x03, 0x3C}, (byte) 0x17);
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        EMVL2.getInstance().simplifyExecuteProcess(new PBOCData(), new EMVL2Callback() {
            @Override
            public void callback(int event, Bundle bundle) {
                events.add(event + " " + (bundle == null ? null : bundle.getString(EMVL2.KEY_PIN_TYPE)));
            }
        });

        assertEquals("3 03", events.poll(5, TimeUnit.SECONDS));
        assertTrue(host.k21.getReceived(new byte[]{0x1C, 0x17}).isEmpty());
        // the caller answers without a card number
        assertTrue(EMVL2.getInstance().inputPin((byte) 1, (byte) 0, (byte) 0, null, null, (byte) 1));
        assertEquals(1, host.k21.getReceived(new byte[]{0x1C, 0x17}).size());
    }
}
