package com.evretec.smartposapi.icc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.evretec.command.TransferResponse;
import com.evretec.controller.ICCardController;
import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** IC and PSAM APDU exchange (009 Icc over 005 CmdIcc) and the IC card controller, from DeviceMaster.init. */
@RunWith(RobolectricTestRunner.class)
public class IccTest {

    static final byte[] DETECT = {(byte) 0xE1, 0x01};
    static final byte[] POWER_UP = {(byte) 0xE1, 0x03};
    static final byte[] POWER_DOWN = {(byte) 0xE1, 0x04};
    static final byte[] APDU = {(byte) 0xE1, 0x05};
    static final byte[] SAM = {(byte) 0xE1, 0x07};
    static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00};

    @Test
    public void icCardPowerUpApduAndPowerDown() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(DETECT, "00", new byte[]{1});
        host.k21.queueReply(POWER_UP, "00", new byte[]{0x00, 0x03, 0x3B, 0x65, 0x00});
        host.k21.queueReply(APDU, "00", new byte[]{0x00, 0x04, 0x6F, 0x01, (byte) 0x90, 0x00});
        host.k21.queueReply(SAM, "00", new byte[]{0x00, 0x02, (byte) 0x90, 0x00});

        Icc icc = Icc.getInstance();
        assertEquals(Icc.IC_CARD_ON, icc.checkCardOn(Icc.IC_CARD));
        assertArrayEquals(new byte[]{0x3B, 0x65, 0x00}, icc.init(Icc.ICC_CARD_0));
        assertArrayEquals(new byte[]{0x6F, 0x01, (byte) 0x90, 0x00}, icc.IsoCommand(Icc.ICC_CARD_0, SELECT));
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, icc.SAMCommond(Icc.INIT_TYEP_PSAM1, (byte) 5, SELECT));
        icc.close(Icc.ICC_CARD_0);

        assertEquals("00", host.k21.getReceived(DETECT).get(0).getParamsHex());
        assertEquals("00" + "0007" + "00A40400023F00", host.k21.getReceived(APDU).get(0).getParamsHex());
        assertEquals("0105" + "0007" + "00A40400023F00", host.k21.getReceived(SAM).get(0).getParamsHex());
        assertEquals("00", host.k21.getReceived(POWER_DOWN).get(0).getParamsHex());
    }

    @Test
    public void iccInitSwallowsOnlyTheOtherErrorAndRfStateComesFromTheReader() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(POWER_UP, SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER[0], null);
        host.k21.queueReply(POWER_UP, "06", null);
        host.k21.queueReply(new byte[]{(byte) 0xD1, 0x0A}, "00", new byte[]{4, 0x01, 0x00, 0x04, 1, 2, 3, 4});
        host.k21.queueReply(new byte[]{(byte) 0xD1, 0x0A}, "00", new byte[]{0});

        assertNull(Icc.getInstance().iccInit(Icc.ICC_CARD_0));
        try {
            Icc.getInstance().iccInit(Icc.ICC_CARD_0);
            fail("expected SDKException 06");
        } catch (SDKException e) {
            assertEquals("06", e.getErrCode());
        }
        assertEquals(Icc.RFID_CARD_ON, Icc.getInstance().checkCardOn(Icc.RFID_CARD));
        assertEquals(Icc.RFID_CARD_OFF, Icc.getInstance().checkCardOn(Icc.RFID_CARD));
    }

    @Test
    public void controllerSplitsTheStatusWordFromTheAnswer() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(APDU, "00", new byte[]{0x00, 0x03, 0x01, 0x6A, (byte) 0x82});

        TransferResponse r = ICCardController.getInstance().isoCommand(ICCardController.CardType.ICC_CARD_1, SELECT);

        assertEquals("6A82", r.getRespCode());
        assertArrayEquals(new byte[]{0x01}, r.getParams());
        assertEquals("01" + "0007" + "00A40400023F00", host.k21.getReceived(APDU).get(0).getParamsHex());
    }
}
