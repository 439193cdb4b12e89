package com.evretec.smartposapi.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.card.rf.RFSearchResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Card search over mag / IC / RF (007 CardReader, CardReader2) with its timeouts and callbacks, from DeviceMaster.init. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    static final byte[] MAG_OPEN_CLOSE = {(byte) 0xD1, 0x07};
    static final byte[] SWIPE_STATUS = {(byte) 0xD1, 0x08};
    static final byte[] INSERT_STATUS = {(byte) 0xD1, 0x09};
    static final byte[] RF_STATUS = {(byte) 0xD1, 0x0A};
    static final byte[] ICC_POWER_DOWN = {(byte) 0xE1, 0x04};

    @Test
    public void magAndIcSearchReportsTheInsertedCardAndClosesTheMagReader() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(SWIPE_STATUS, "00", new byte[]{1});
        host.k21.queueReply(INSERT_STATUS, "00", new byte[]{2});
        final BlockingQueue<Integer> ic = new ArrayBlockingQueue<Integer>(4);
        CardReader reader = CardReader.getInstance();
        reader.setIcCardSearchCallback(new IcCardSearchCallback() {
            @Override
            public void onSearchResult(int result) {
                ic.add(result);
            }
        });

        reader.searchCard(CardReader.MAGNETIC_AND_IC_CARD, 30, 0);

        assertEquals(Integer.valueOf(CardReader.SUCCESS), ic.poll(5, TimeUnit.SECONDS));
        assertEquals("00", host.k21.getReceived(MAG_OPEN_CLOSE).get(0).getParamsHex());
        assertEquals("01", host.k21.getReceived(MAG_OPEN_CLOSE).get(1).getParamsHex());
        assertFalse(reader.isMagOpen());
    }

    @Test
    public void searchTimesOutThenPowersTheSlotDownAndRfCardComesWithItsSerial() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 50; i++) {
            host.k21.queueReply(INSERT_STATUS, "00", new byte[]{0});
        }
        final BlockingQueue<Integer> ic = new ArrayBlockingQueue<Integer>(4);
        final BlockingQueue<byte[]> rf = new ArrayBlockingQueue<byte[]>(4);
        CardReader reader = CardReader.getInstance();
        reader.setIcCardSearchCallback(new IcCardSearchCallback() {
            @Override
            public void onSearchResult(int result) {
                ic.add(result);
            }
        });
        reader.setRfSearchCallback(new RfSearchCallback() {
            @Override
            public void onSearchResult(int result, int cardType, byte[] snr, byte[] atqa) {
                rf.add(new byte[]{(byte) result, (byte) cardType, snr[0], snr[1], atqa[0]});
            }
        });

        reader.searchCard(CardReader.IC_CARD, 300L);
        assertEquals(Integer.valueOf(CardReader.OVERTIME), ic.poll(5, TimeUnit.SECONDS));
        long deadline = System.currentTimeMillis() + 5000;
        while (host.k21.getReceived(ICC_POWER_DOWN).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals("00", host.k21.getReceived(ICC_POWER_DOWN).get(0).getParamsHex());

        host.k21.queueReply(RF_STATUS, "00", new byte[]{4, 0x14, 0x00, 0x02, 0x11, 0x22, 0x00, 0x01, 0x44});
        reader.searchCard(CardReader.NON_CONTACT_CARD, 30);
        assertArrayEquals(new byte[]{0, 0x14, 0x11, 0x22, 0x44}, rf.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void cardReader2ReadsTheCardTypeDetailFromTheInfoTlv() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        byte[] info = {(byte) 0xDF, 0x01, 0x04, 0x00, 0x00, 0x01, 0x01, (byte) 0xDF, 0x02, 0x01, 0x01,
                (byte) 0xDF, 0x06, 0x02, (byte) 0xAB, (byte) 0xCD};
        byte[] head = {4, 0x14, 0x00, 0x04, 1, 2, 3, 4, 0x00, 0x02, 0x04, 0x00, 0x00, 0x16};
        byte[] reply = new byte[head.length + info.length];
        System.arraycopy(head, 0, reply, 0, head.length);
        System.arraycopy(info, 0, reply, head.length, info.length);
        host.k21.queueReply(RF_STATUS, "00", reply);
        final BlockingQueue<RFSearchResultInfo> found = new ArrayBlockingQueue<RFSearchResultInfo>(4);

        CardReader2.getInstance().searchCard(5, new CardReader2.OnRfCardSearchCallback() {
            @Override
            public void onSearchResult(int result, RFSearchResultInfo r) {
                if (result == CardReader2.SearchResult.RESULT_SUCCESS) {
                    found.add(r);
                }
            }
        });

        RFSearchResultInfo r = found.poll(5, TimeUnit.SECONDS);
        assertEquals(CardReader2.RFCardType.ISO14443_CARD_TYPEA_EMVCO, r.getCardTypeDetail());
        assertEquals(CardReader2.CardMode.ISO_CARD_MODE_14443_4, r.getCardMode());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, r.getSerialNumber());
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0xCD}, r.getInfo());
        assertEquals("000100", host.k21.getReceived(RF_STATUS).get(0).getParamsHex());
    }
}
