package com.evretec.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evretec.command.icc.IDCardInfo;
import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;
import com.evretec.host.K21Device;
import com.evretec.host.K21Replies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The K21's ID-card read (003 IDCardController over IdCardCommand) from DeviceMaster.init. The card's
 * record goes to the photo decoder, whose stand-in writes a plain 102x126 photo; the text is parsed here.
 */
@RunWith(RobolectricTestRunner.class)
public class IDCardControllerTest {

    static final byte[] READY = {(byte) 0xE1, 0x0A};
    static final byte[] READ = {(byte) 0xE1, 0x0B};
    static final byte[] POWER_ON = {(byte) 0xE1, 0x0D};
    static final byte[] POWER_OFF = {(byte) 0xE1, 0x0F};
    static final byte[] READ_BLOCKING = {(byte) 0xE1, 0x06};

    /** The card's 1285-byte record: 4-byte header, then UCS-2 (UTF-16LE) text at name@0, address@52, number@122. */
    static byte[] record(String name, String address, String number) throws Exception {
        byte[] record = new byte[1285];
        String[] texts = {name, address, number};
        int[] at = {0, 52, 122};
        for (int i = 0; i < texts.length; i++) {
            byte[] b = texts[i].getBytes("UTF-16LE");
            System.arraycopy(b, 0, record, 4 + at[i], b.length);
        }
        return record;
    }

    static void assertParsed(IDCardInfo info) {
        assertEquals("张三", info.getName());
        assertEquals("北京市东城区1号", info.getAddress());
        assertEquals("11010119900307001X", info.getCardNum());
        Bitmap photo = BitmapFactory.decodeByteArray(info.getPhoto(), 0, info.getPhoto().length);
        assertEquals(102, photo.getWidth());
        assertEquals(126, photo.getHeight());
    }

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

        // Status 00, BCD length 1285, the record.
        byte[] reply = K21Replies.cat(K21Replies.hex("001285"), record("张三", "北京市东城区1号", "11010119900307001X"));
        host.k21.queueReply(READY, "00", new byte[]{0});
        host.k21.queueReply(READ, "00", reply);
        host.k21.queueReply(POWER_OFF, "00", new byte[]{0});
        assertParsed(IDCardController.getInstance().readIDCard2(5));
        assertEquals(2, host.k21.getReceived(POWER_OFF).size());
    }

    @Test
    public void readIdCardSendsTheTimeoutAndParsesTheRecord() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(READ_BLOCKING, "00",
                K21Replies.cat(K21Replies.hex("1285"), record("张三", "北京市东城区1号", "11010119900307001X")));
        host.k21.clearReceived();

        assertParsed(IDCardController.getInstance().readIDCard(8));

        K21Device.Received sent = host.k21.getLastReceived();
        assertEquals("E106", sent.getCommandHex());
        assertEquals("08", sent.getParamsHex());
        assertEquals(8000, sent.getTimeout());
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
