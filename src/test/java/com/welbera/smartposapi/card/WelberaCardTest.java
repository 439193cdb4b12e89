package com.welbera.smartposapi.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evretec.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The 004 welbera card classes from DeviceMaster.init: CardReader's search (its swipe path runs in
 * BlueKeyposTest) and the NFC tag info that the MifareDriver facade works out from Mifare Classic reads.
 */
@RunWith(RobolectricTestRunner.class)
public class WelberaCardTest {

    static final byte[] MAG_OPEN_CLOSE = {(byte) 0xD1, 0x07};
    static final byte[] INSERT_STATUS = {(byte) 0xD1, 0x09};
    static final byte[] RF_STATUS = {(byte) 0xD1, 0x0A};
    static final byte[] M1_AUTH_KEY = {(byte) 0xE2, 0x04};
    static final byte[] M1_READ = {(byte) 0xE2, 0x05};
    static final byte[] ICC_POWER_UP = {(byte) 0xE1, 0x03};
    static final byte[] ICC_POWER_DOWN = {(byte) 0xE1, 0x04};

    @Test
    public void searchReportsTheRfCardWithItsSerialThenTheInsertedCardAsToken2() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(RF_STATUS, "00", new byte[]{4, 0x44, 0x00, 0x04, 1, 2, 3, 4, 0x00, 0x02, 0x04, 0x00});
        host.k21.queueReply(INSERT_STATUS, "00", new byte[]{0});
        host.k21.queueReply(INSERT_STATUS, "00", new byte[]{4});
        final BlockingQueue<String> results = new ArrayBlockingQueue<String>(4);
        CardReader reader = CardReader.getInstance();
        reader.setRfSearchCallback(new RfSearchCallback() {
            @Override
            public void onSearchResult(int result, int cardType, byte[] snr, byte[] atqa) {
                results.add("rf " + result + " " + cardType + " " + snr[3] + " " + atqa[0]);
            }
        });
        reader.setIcCardSearchCallback(new IcCardSearchCallback() {
            @Override
            public void onSearchResult(int result) {
                results.add("ic " + result);
            }
        });

        reader.searchCard(CardReader.NON_CONTACT_CARD, 5);
        assertEquals("rf 0 68 4 4", results.poll(5, TimeUnit.SECONDS));
        reader.searchCard(CardReader.IC_CARD, 5); // seconds: a card inserted on the second poll is in time

        assertEquals("ic 2", results.poll(5, TimeUnit.SECONDS));
        assertEquals(2, host.k21.getReceived(INSERT_STATUS).size());
        assertEquals(2, host.k21.getReceived(MAG_OPEN_CLOSE).size());
        assertEquals("01", host.k21.getReceived(MAG_OPEN_CLOSE).get(1).getParamsHex());
    }

    @Test
    public void tagInfoOfAnNdefFormattedMifareClassicComesFromItsSectorTrailer() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        byte[] uid = {1, 2, 3, 4};
        byte[] atqa = {0x04, 0x00};
        byte[] trailer = {0, 0, 0, 0, 0, 0, 0, 0x78, 0x77, (byte) 0x88, 0x40, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 7; i++) {
            host.k21.queueReply(M1_AUTH_KEY, "00", new byte[]{0});
        }
        host.k21.queueReply(M1_READ, "00", trailer);
        host.k21.queueReply(M1_READ, "00", trailer);
        host.k21.queueReply(M1_READ, "00", new byte[]{0, 0, 0x01, 0x03, (byte) 0xE1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        host.k21.queueReply(M1_READ, "00", trailer);
        host.k21.queueReply(M1_READ, "00", new byte[]{0, 0x03, 0x05, (byte) 0xD1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        host.k21.queueReply(M1_AUTH_KEY, "00", new byte[]{2});
        MifareDriver driver = MifareDriver.getInstance();

        assertArrayEquals(new byte[]{2, 0x10, 65, 1, 2, 0, 0, 0, 0, 1}, driver.getTagInfo(68, uid, atqa));
        assertEquals("60" + "01020304" + "00" + "A0A1A2A3A4A5", host.k21.getReceived(M1_AUTH_KEY).get(0).getParamsHex());
        assertEquals("60" + "01020304" + "04" + "D3F7D3F7D3F7", host.k21.getReceived(M1_AUTH_KEY).get(1).getParamsHex());
        assertEquals("03", host.k21.getReceived(M1_READ).get(0).getParamsHex());
        assertEquals("01", host.k21.getReceived(M1_READ).get(2).getParamsHex());

        // a card that refuses the MAD key is no NDEF card: the RF slot is reset
        assertArrayEquals(new byte[]{2, 0, 65, 0, 0, 0, 0, 0, 0, 1}, driver.getTagInfo(68, uid, atqa));
        assertEquals(8, host.k21.getReceived(M1_AUTH_KEY).size());
        assertEquals("04", host.k21.getReceived(ICC_POWER_DOWN).get(0).getParamsHex());
        assertEquals("04", host.k21.getReceived(ICC_POWER_UP).get(0).getParamsHex());
        assertArrayEquals(new byte[10], driver.getTagInfo(0x14, uid, atqa));
    }

    @Test
    public void tagInfoOfAMifareClassicWhoseTrailerCannotBeReadLeavesVersionAndStateUnknown() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 4; i++) {
            host.k21.queueReply(M1_AUTH_KEY, "00", new byte[]{0});
        }
        for (int i = 0; i < 3; i++) {
            host.k21.queueReply(M1_READ, "00", new byte[]{0x01});
        }

        assertArrayEquals(new byte[]{2, 0, 65, 0, 0, 0, 0, 0, 0, 1},
                MifareDriver.getInstance().getTagInfo(68, new byte[]{1, 2, 3, 4}, new byte[]{0x04, 0x00}));
    }
}
