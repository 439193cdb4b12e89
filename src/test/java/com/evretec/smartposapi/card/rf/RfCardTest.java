package com.evretec.smartposapi.card.rf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evretec.exception.MifareDriverException;
import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.card.logical.LogicalCardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Contactless CPU card APDU (007 NfcDriver), Mifare Classic (007 MifareDriver over nfc.MifareCommand),
 * FeliCa, Mifare Plus and the logical memory card on the K21.
 */
@RunWith(RobolectricTestRunner.class)
public class RfCardTest {

    static final byte[] RF_INIT = {0x2E, 0x01};
    static final byte[] RF_APDU = {0x2E, 0x02};
    static final byte[] RF_OFF = {0x2E, 0x03};
    static final byte[] RF_SEARCH = {0x2E, 0x04};
    static final byte[] M1_LOAD_KEY = {(byte) 0xE2, 0x01};
    static final byte[] M1_AUTH_KEY = {(byte) 0xE2, 0x04};
    static final byte[] M1_READ = {(byte) 0xE2, 0x05};
    static final byte[] M1_WRITE = {(byte) 0xE2, 0x06};
    static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x00};

    @Test
    public void nfcCheckCardThenApduThenPowerOff() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(RF_INIT, "00", new byte[]{0});
        host.k21.queueReply(RF_SEARCH, "00", new byte[]{4, 0x14, 0x00, 0x04, 1, 2, 3, 4, 0x00, 0x02, 0x04, 0x00});
        host.k21.queueReply(RF_APDU, "00", new byte[]{0, 0x00, 0x03, 0x6F, (byte) 0x90, 0x00});
        host.k21.queueReply(RF_OFF, "00", new byte[]{0});
        final BlockingQueue<byte[]> found = new ArrayBlockingQueue<byte[]>(2);

        NfcDriver.getInstance().checkCard(10, new NfcSearchCallback() {
            @Override
            public void onSearchResult(int state, int cardType, byte[] snr, byte[] atqa, byte[] info) {
                found.add(new byte[]{(byte) state, (byte) cardType, snr[3], atqa[0]});
            }
        });
        assertArrayEquals(new byte[]{0, 0x14, 4, 4}, found.poll(5, TimeUnit.SECONDS));
        NfcCommInfo answer = NfcDriver.getInstance().nfcComm((byte) 1, SELECT);
        assertTrue(NfcDriver.getInstance().nfcPowerOff((byte) 1));

        assertEquals(0, answer.getCode());
        assertArrayEquals(new byte[]{0x6F, (byte) 0x90, 0x00}, answer.getData());
        assertEquals("01", host.k21.getReceived(RF_INIT).get(0).getParamsHex());
        assertEquals("01" + "0005" + "00A4040000", host.k21.getReceived(RF_APDU).get(0).getParamsHex());
    }

    @Test
    public void nfcCardErrorsKeepTheirCodeAndNoCardLeavesNoData() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(RF_APDU, "00", new byte[]{0x05});
        host.k21.queueReply(RF_INIT, "00", new byte[]{1});

        NfcCommInfo answer = NfcDriver.getInstance().nfcComm((byte) 1, null);

        assertEquals(5, answer.getCode());
        assertNull(answer.getData());
        assertEquals("010000", host.k21.getReceived(RF_APDU).get(0).getParamsHex());
        assertFalse(NfcDriver.getInstance().nfcPowerOn((byte) 1));
    }

    @Test
    public void mifareClassicKeyAuthReadWrite() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        byte[] block = new byte[16];
        block[0] = 0x55;
        byte[] readReply = new byte[17];
        System.arraycopy(block, 0, readReply, 1, 16);
        host.k21.queueReply(M1_AUTH_KEY, "00", new byte[]{0});
        host.k21.queueReply(M1_READ, "00", readReply);
        host.k21.queueReply(M1_READ, "00", new byte[]{0x01});
        host.k21.queueReply(M1_WRITE, "00", new byte[]{0});
        byte[] uid = {1, 2, 3, 4};
        byte[] key = {-1, -1, -1, -1, -1, -1};
        MifareDriver m1 = MifareDriver.getInstance();

        assertTrue(m1.init());
        assertTrue(m1.saveKey((byte) 0, (byte) 2, key));
        assertEquals(0, m1.authWithExternalKey((byte) 0x60, uid, (byte) 8, key));
        assertArrayEquals(block, m1.read((byte) 8));
        try {
            m1.read((byte) 8);
            fail("expected the card's block error");
        } catch (MifareDriverException e) {
            assertEquals(MifareDriverException.BLOCK_ERROR[0], e.getErrCode());
        }
        assertEquals(0, m1.writeData((byte) 8, block));

        assertEquals("0002FFFFFFFFFFFF", host.k21.getReceived(M1_LOAD_KEY).get(0).getParamsHex());
        assertEquals("60010203" + "04" + "08FFFFFFFFFFFF", host.k21.getReceived(M1_AUTH_KEY).get(0).getParamsHex());
        assertEquals("08", host.k21.getReceived(M1_READ).get(0).getParamsHex());
        assertEquals("0855" + "000000000000000000000000000000", host.k21.getReceived(M1_WRITE).get(0).getParamsHex());
    }

    @Test
    public void felicaPollingListsTheCardsThenExchanges() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        byte[] card = new byte[20];
        card[2] = 0x01;
        card[9] = 0x08;
        card[10] = 0x10;
        card[19] = 0x3F;
        byte[] poll = new byte[3 + 2 + 20];
        poll[0] = 0x02;
        poll[4] = 0x20;
        System.arraycopy(card, 0, poll, 5, 20);
        host.k21.queueReply(new byte[]{0x4F, 0x02}, "00", poll);
        host.k21.queueReply(new byte[]{0x4F, 0x03}, "00", new byte[]{0, 0x00, 0x02, 0x07, 0x01});
        final BlockingQueue<List<FelicaInfo>> found = new ArrayBlockingQueue<List<FelicaInfo>>(2);

        assertTrue(FelicaDriver.getInstance().init());
        FelicaDriver.getInstance().searchCard(FelicaDriver.FELICA_1_SLOT, FelicaDriver.FELICA_REQ_SYSTEM_CODE,
                (byte) 0xFF, (byte) 0, new FelicaDriver.SearchCardCallback() {
                    @Override
                    public void onSearchResult(int retCode, List<FelicaInfo> infos) {
                        if (retCode == FelicaDriver.SUCCESS) {
                            found.add(infos);
                        }
                    }
                }, 5000);
        List<FelicaInfo> infos = found.poll(5, TimeUnit.SECONDS);

        assertEquals(1, infos.size());
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 0, 0, 8}, infos.get(0).getIdm());
        assertEquals(0x10, infos.get(0).getpMm()[0]);
        assertArrayEquals(new byte[]{0, 0x3F}, infos.get(0).getResponseData());
        assertArrayEquals(new byte[]{0x07, 0x01}, FelicaDriver.getInstance().communicate(new byte[]{0x06}));
        assertEquals("0101FF00", host.k21.getReceived(new byte[]{0x4F, 0x02}).get(0).getParamsHex());
        assertEquals("000106", host.k21.getReceived(new byte[]{0x4F, 0x03}).get(0).getParamsHex());
    }

    @Test
    public void mifarePlusActivationReturnsTheAtsOrTheCardStatus() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(new byte[]{0x5F, 0x01}, "00", new byte[]{0});
        host.k21.queueReply(new byte[]{0x5F, 0x03}, "00", new byte[]{0, 0x00, 0x03, 0x0C, 0x75, 0x77});
        host.k21.queueReply(new byte[]{0x5F, 0x03}, "00", new byte[]{0x06});

        assertEquals(0, MifarePlusDriver.getInstance().init());
        MifarePlusCommInfo ok = MifarePlusDriver.getInstance().activeCard();
        MifarePlusCommInfo refused = MifarePlusDriver.getInstance().activeCard();

        assertEquals(0, ok.getRespCode());
        assertArrayEquals(new byte[]{0x0C, 0x75, 0x77}, ok.getAts());
        assertEquals(0x06, refused.getRespCode());
        assertNull(refused.getAts());
    }

    @Test
    public void logicalCardWriteThenRead() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        byte[] frame = {0x3F, 0x03};
        host.k21.queueReply(new byte[]{0x3F, 0x01}, "00", new byte[]{0x02, 0x04});
        host.k21.queueReply(frame, "00", new byte[]{0, 0, 0});
        host.k21.queueReply(frame, "00", new byte[]{0, 0x00, 0x02, (byte) 0xAA, (byte) 0xBB});
        host.k21.queueReply(frame, "00", new byte[]{(byte) 0xFE, 0, 0});
        LogicalCardDriver card = LogicalCardDriver.getInstance();

        assertEquals(LogicalCardDriver.LOGICAL_CARD_TYPE_AT88SC102, card.searchCard((byte) 0x02));
        assertTrue(card.write(LogicalCardDriver.LOGICAL_CARD_TYPE_AT88SC102, (byte) 0, 0x10, new byte[]{1, 2}));
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB}, card.read(LogicalCardDriver.LOGICAL_CARD_TYPE_AT88SC102, (byte) 0, 0x10, 2));
        assertNull(card.read(LogicalCardDriver.LOGICAL_CARD_TYPE_AT88SC102, (byte) 0, 0x10, 2));

        assertEquals("04" + "02" + "00" + "0010" + "0000" + "0002" + "0102", host.k21.getReceived(frame).get(0).getParamsHex());
        assertEquals("04" + "01" + "00" + "0010" + "0002" + "0000", host.k21.getReceived(frame).get(1).getParamsHex());
    }
}
