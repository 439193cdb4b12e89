package com.evretec.smartposapi.magcard;

import static com.evretec.host.K21Replies.cat;
import static com.evretec.host.K21Replies.llvar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evretec.controller.MagCardController;
import com.evretec.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Magnetic card (005 Magcard over 007 CmdMagcard, and the mag card controller) from DeviceMaster.init. */
@RunWith(RobolectricTestRunner.class)
public class MagcardTest {

    static final byte[] SEARCH = {(byte) 0xD1, 0x01};
    static final byte[] READ_PLAIN = {(byte) 0xD1, 0x04};
    static final byte[] READ_ENCRYPTED = {(byte) 0xD1, 0x05};

    @Test
    public void searchThenReadJoinsPlainTracksToTheEncryptedRead() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(SEARCH, "00", new byte[]{1, 1});
        host.k21.queueReply(READ_PLAIN, "00", trackReply(llvar(""),
                llvar("6222334455667788=2512"), llvar(""), (byte) 0x02));
        host.k21.queueReply(READ_ENCRYPTED, "00", cat(trackReply(llvar("A1B2"),
                llvar(""), llvar("")), "25121010".getBytes("US-ASCII"), new byte[10], llvar("")));

        assertEquals(1, Magcard.getInstance().search(30000));
        CardInfo info = Magcard.getInstance().read((byte) 3);

        assertEquals("6222334455667788", info.getCardNo());
        assertEquals("6222334455667788=2512", info.getTk2());
        assertEquals("A1B2", info.getEncryptedTk1());
        assertEquals("2512", info.getValidDate());
        assertEquals("101", info.getServiceCode());
        assertEquals("01" + "00007530" + "00", host.k21.getReceived(SEARCH).get(0).getParamsHex().substring(0, 12));
        assertEquals("0700", host.k21.getReceived(READ_PLAIN).get(0).getParamsHex());
        String sent = host.k21.getReceived(READ_ENCRYPTED).get(0).getParamsHex();
        assertEquals(38 * 2, sent.length());
        assertEquals("FF07", sent.substring(0, 4));
        assertEquals("0103", sent.substring(24, 28));
    }

    @Test
    public void searchMapsReadResultsAndTrackFlags() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(SEARCH, "00", new byte[]{4, 0x44});
        host.k21.queueReply(SEARCH, "00", new byte[]{4, 0x33});
        host.k21.queueReply(SEARCH, "00", new byte[]{1, 0});
        host.k21.queueReply(SEARCH, "00", new byte[]{4, 0x44, 0x00, 0x04, 0x01, 0x02, 0x0A, (byte) 0xBC});
        host.k21.queueReply(READ_PLAIN, "00", trackReply(llvar("%B1^"), llvar("1=2"), llvar("99"), (byte) 0x05));

        assertEquals(8, Magcard.getInstance().search(1000));
        assertEquals(-1, Magcard.getInstance().search(1000));
        assertEquals(-1, Magcard.getInstance().search(1000));
        assertEquals("01020ABC", Magcard.getInstance().readM1Card(1000));
        CardInfo info = MagCardController.getInstance().read();
        assertEquals("%B1^", info.getTk1());
        assertEquals("99", info.getTk3());
        assertEquals(1, info.getTk1ValidResult());
        assertEquals(0, info.getTk2ValidResult());
        assertEquals(1, info.getTk3ValidResult());
        assertNull(Magcard.getInstance().searchCard((byte) 1, 1000));
    }

    @Test
    public void magResetLeavesTheReaderOpen() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());

        Magcard.getInstance().Mag_Reset();

        assertEquals("00", host.k21.getLastReceived().getParamsHex());
        assertEquals("D107", host.k21.getLastReceived().getCommandHex());
    }

    /** The plain/encrypted read reply: skipped byte, card number, 20-byte field, mode, three tracks, then tail. */
    static byte[] trackReply(byte[] tk1, byte[] tk2, byte[] tk3, byte... tail) {
        byte[] cardNo = {0x62, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0xFF, (byte) 0xFF};
        return cat(new byte[]{0}, cardNo, new byte[20], new byte[]{1}, tk1, tk2, tk3, tail);
    }
}
