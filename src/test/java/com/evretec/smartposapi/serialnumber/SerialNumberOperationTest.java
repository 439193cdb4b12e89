package com.evretec.smartposapi.serialnumber;

import static com.evretec.host.K21Replies.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evretec.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Terminal serial-number certification: SerialNumberOperation → SerialNumberCommand → K21 (2D xx). */
@RunWith(RobolectricTestRunner.class)
public class SerialNumberOperationTest {

    static final byte[] QUERY = {0x2D, 0x01};
    static final byte[] CERTIFY = {0x2D, 0x02};

    @Test
    public void queryThenCertifyTheTerminalSn() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(QUERY, "00", hex("00" + "0004" + "534E3031" + "0003" + "493830" + "0004" + "01020304"));
        host.k21.queueReply(CERTIFY, "00", hex("00"));
        host.k21.queueReply(CERTIFY, "00", hex("07"));
        SerialNumberOperation op = SerialNumberOperation.getInstance();

        TerminalSerialNumberInfo info = op.queryTerminalSn(SerialNumberOperation.ALGORITHM_IDENTIFIES_SM4, (byte) 0);
        boolean accepted = op.externalCertification(SerialNumberOperation.TERMINAL_MODEL_I80, (byte) 1, hex("CAFE"));
        boolean refused = op.externalCertification(SerialNumberOperation.TERMINAL_MODEL_I80, (byte) 1, hex("CAFE"));

        assertEquals(0, info.getRet());
        assertEquals("SN01", info.getSN());
        assertEquals("I80", info.getTerminalModel());
        assertArrayEquals(hex("01020304"), info.getRandom());
        assertTrue(accepted);
        assertFalse(refused);
        assertEquals("0100", host.k21.getReceived(QUERY).get(0).getParamsHex());
        assertEquals("0201" + "0002" + "CAFE", host.k21.getReceived(CERTIFY).get(0).getParamsHex());
    }
}
