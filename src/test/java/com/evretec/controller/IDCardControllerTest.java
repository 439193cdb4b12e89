package com.evretec.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evretec.command.icc.IDCardInfo;
import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;
import com.evretec.host.K21Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The K21's ID-card read (003 IDCardController over IdCardCommand) from DeviceMaster.init. The card's
 * record goes to the photo decoder, whose stand-in decodes nothing, so a full read ends in its refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class IDCardControllerTest {

    static final byte[] READY = {(byte) 0xE1, 0x0A};
    static final byte[] READ = {(byte) 0xE1, 0x0B};
    static final byte[] POWER_ON = {(byte) 0xE1, 0x0D};
    static final byte[] POWER_OFF = {(byte) 0xE1, 0x0F};

    @Test
    public void readIdCard2WaitsForTheCardPollsTheReadAndPowersOff() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(READY, "00", new byte[]{1});
        host.k21.queueReply(READY, "00", new byte[]{0});
        host.k21.queueReply(READ, "00", new byte[]{0x00, 0x00, 0x00});
        host.k21.queueReply(READ, "00", new byte[]{0x0F, 0x00, 0x00});
        host.k21.queueReply(POWER_OFF, "00", new byte[]{0});
        host.k21.clearReceived();

        IDCardInfo info = IDCardController.getInstance().readIDCard2(5);

        assertEquals(1, info.getReadFalg());
        StringBuilder sent = new StringBuilder();
        for (K21Device.Received r : host.k21.getReceived()) {
            sent.append(r.getCommandHex()).append(' ');
        }
        assertEquals("E10D E10A E10A E10B E10B E10F ", sent.toString());

        byte[] reply = new byte[3 + 1285];
        reply[1] = 0x12; // BCD length 1285
        reply[2] = (byte) 0x85;
        byte[] name = "张三".getBytes("UTF-16LE");
        System.arraycopy(name, 0, reply, 3 + 4, name.length);
        host.k21.queueReply(READY, "00", new byte[]{0});
        host.k21.queueReply(READ, "00", reply);
        host.k21.queueReply(POWER_OFF, "00", new byte[]{0});
        try {
            IDCardController.getInstance().readIDCard2(5);
            fail("the photo decoder stand-in decodes nothing");
        } catch (SDKException e) {
            assertEquals(SDKException.COMMUNICATE_ERR_IMG_DECODE[1], e.getErrCode());
        }
        assertEquals(2, host.k21.getReceived(POWER_OFF).size());
    }

    @Test
    public void noCardWithinTheSecondsIsATimeoutAndStillPowersOff() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 40; i++) {
            host.k21.queueReply(READY, "00", new byte[]{1});
        }
        host.k21.queueReply(POWER_OFF, "00", new byte[]{0});

        try {
            IDCardController.getInstance().readIDCard2(1);
            fail("expected the timeout");
        } catch (SDKException e) {
            assertEquals(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0], e.getErrCode());
        }
        assertEquals(1, host.k21.getReceived(POWER_ON).size());
        assertEquals(1, host.k21.getReceived(POWER_OFF).size());
        assertEquals(0, host.k21.getReceived(READ).size());
    }
}
