package com.evretec.smartposapi.card.rf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evretec.exception.MifareDriverException;
import com.evretec.host.HostStandIns;
import com.evretec.host.MifareDesfireService;
import com.evretec.host.MifareNativeService;
import com.evretec.smartposapi.card.icode.IIcode;
import com.evretec.smartposapi.card.ntag.INtag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Ultralight, NTAG, ICODE, Mifare Classic values and DESFire through the smartpos service's card
 * engines (AbsMifareNative / IMifareNative, IMifareDesfire), on an MH1902T security model; and the
 * K21 paths of Ultralight and NTAG on the others.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCardTest {

    static final byte[] UID = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    static final byte[] RF_APDU = {0x2E, 0x02};

    private static MifareNativeService nativeCard(HostStandIns host) {
        MifareNativeService card = MifareNativeService.of(host.smartPos);
        card.putCard(UID);
        return card;
    }

    @Test
    public void ultralightNtagAndIcodeReadWriteTheCardOnTheServiceEngine() throws Exception {
        ShadowSystemProperties.override("persist.sys.evretec.secmodel", "MH1902T");
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        MifareNativeService card = nativeCard(host);
        card.setMemory(4 * 4, new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        card.setPassword(new byte[]{9, 9, 9, 9}, new byte[]{(byte) 0xAB, (byte) 0xCD});
        UltralightDriver ul = UltralightDriver.getInstance();

        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 0, 0, 0, 0, 0, 0}, ul.read((byte) 4));
        assertTrue(ul.write((byte) 6, new byte[]{0x0A, 0x0B, 0x0C, 0x0D}));
        assertArrayEquals(new byte[]{5, 6, 7, 8, 0x0A, 0x0B, 0x0C, 0x0D}, ul.fastRead((byte) 5, (byte) 6));
        assertTrue(ul.pwdAuth(new byte[]{9, 9, 9, 9}));
        assertTrue(!ul.pwdAuth(new byte[]{1, 1, 1, 1}));
        assertArrayEquals(new byte[]{1, 0, 0, 0}, ul.incrCnt((byte) 1));
        assertArrayEquals(new byte[]{0x0A, 0x0B, 0x0C, 0x0D}, INtag.getInstance().fastRead((byte) 6, (byte) 6));
        assertEquals(0, IIcode.getInstance().writeSingleBlock(UID, (byte) 8, new byte[]{7, 7, 7, 7}));
        assertArrayEquals(UID, IIcode.getInstance().inventory((byte) 0, (byte) 0, null, (byte) 0));
        assertArrayEquals(new byte[]{7, 7, 7, 7}, IIcode.getInstance().readMultipleBlocks(UID, (byte) 8, (byte) 1));
        assertArrayEquals(new byte[]{0x0A, 0x0B, 0x0C, 0x0D}, card.getMemory(6 * 4, 4));
        assertTrue(host.k21.getReceived(RF_APDU).isEmpty());
    }

    @Test
    public void nativeClassicNeedsTheTrailerKeyAndStepsValues() throws Exception {
        ShadowSystemProperties.override("persist.sys.evretec.secmodel", "MH1902T");
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        nativeCard(host);
        byte[] key = {-1, -1, -1, -1, -1, -1};
        byte[] uid = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        MifareDriver m1 = MifareDriver.getInstance();

        assertTrue(m1.init());
        try {
            m1.authWithExternalKey((byte) 0, uid, (byte) 8, new byte[6]);
            fail("expected the engine to refuse a wrong key");
        } catch (MifareDriverException e) {
            assertEquals("2", e.getErrCode());
        }
        assertNull(m1.read((byte) 8));
        m1.certificationWithExternalKey((byte) 0, uid, (byte) 8, key);
        m1.write((byte) 8, new byte[]{100, 0, 0, 0, -101, -1, -1, -1, 100, 0, 0, 0, 8, -9, 8, -9});
        m1.appand((byte) 8, new byte[]{20, 0, 0, 0});
        m1.reduction((byte) 8, new byte[]{5, 0, 0, 0});
        assertEquals(115, m1.read((byte) 8)[0]);
    }

    @Test
    public void ultralightAndNtagGoToTheK21OnOtherModels() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(RF_APDU, "00", new byte[]{0, 0x00, 0x04, 1, 2, 3, 4});
        host.k21.queueReply(RF_APDU, "00", new byte[]{0x07});

        assertArrayEquals(new byte[]{1, 2, 3, 4}, UltralightDriver.getInstance().read((byte) 4));
        NtagInfo failed = NtagManager.getIntance().read((byte) 5);

        assertEquals(0x0D, failed.getTag());
        assertArrayEquals(new byte[]{7}, failed.getData());
        assertEquals("01" + "0002" + "3004", host.k21.getReceived(RF_APDU).get(0).getParamsHex());
        assertEquals("01" + "0002" + "3005", host.k21.getReceived(RF_APDU).get(1).getParamsHex());
    }

    @Test
    public void desfireApplicationFileWriteRead() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        MifareDesfireService card = MifareDesfireService.of(host.smartPos);
        card.putCard(UID);
        MifareDesfire df = MifareDesfire.getInstance();
        byte[] aid = {0x12, 0, 0};

        assertTrue(df.init());
        assertEquals(0, df.createApplication((byte) 0x12, new byte[]{0x0F}, (byte) 1, (byte) 0, null, null, (byte) 0));
        assertEquals(MifareDesfireService.APPLICATION_NOT_FOUND, df.selectApplication(new byte[]{0x34, 0, 0}));
        assertEquals(0, df.selectApplication(aid));
        assertEquals(0, df.createStdDataFile((byte) 1, (byte) 0, new byte[]{(byte) 0xEE, (byte) 0xEE}, (byte) 0, new byte[]{8, 0, 0}, null));
        assertEquals(0, df.writeData((byte) 1, (byte) 0, 2, new byte[]{0x5A, 0x5B}, 2));
        assertArrayEquals(new byte[]{0, 0, 0x5A, 0x5B}, df.readData((byte) 1, (byte) 0, 0, 4));
        assertArrayEquals(aid, df.getApplicationIDs());
        assertNull(df.readData((byte) 2, (byte) 0, 0, 4));
    }
}
