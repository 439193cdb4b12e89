package com.evretec.smartposapi.card.rf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Binder;
import android.os.Parcel;

import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;
import com.evretec.host.MifareDesfireService;
import com.evretec.host.MifareNativeService;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.apiservice.card.mifare.IMifareNative;
import com.evretec.smartposapi.card.mifareultralight.IMifareUltralight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * Ultralight, Mifare Classic and DESFire through the smartpos service's card engines
 * (AbsMifareNative / IMifareNative, IMifareDesfire), Ultralight and Classic on an MH1902T security
 * model; and the K21 paths of Ultralight and NTAG on the others.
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
    public void ultralightReadAndCounterGoToTheServiceEngineOnMH1902T() throws Exception {
        ShadowSystemProperties.override("persist.sys.evretec.secmodel", "MH1902T");
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        nativeCard(host).setMemory(4 * 4, new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        UltralightDriver ul = UltralightDriver.getInstance();

        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 0, 0, 0, 0, 0, 0}, ul.read((byte) 4));
        assertArrayEquals(new byte[]{1, 0, 0, 0}, ul.incrCnt((byte) 1)); // the SDK's buffer, filled by the engine
        assertTrue(host.k21.getReceived(RF_APDU).isEmpty());
    }

    @Test
    public void ultralightCounterComesBackThroughTheBinderProxy() throws Exception {
        ShadowSystemProperties.override("persist.sys.evretec.secmodel", "MH1902T");
        final MifareNativeService card = nativeCard(HostStandIns.installAndInit(RuntimeEnvironment.getApplication()));
        // the engine as another process's binder: no local interface, so the SDK goes through the Proxy
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return card.transact(code, data, reply, flags);
            }
        };
        ReflectionHelpers.setField(IMifareUltralight.getInstance(), "mMifareNative", IMifareNative.Stub.asInterface(remote));
        try {
            assertArrayEquals(new byte[]{1, 0, 0, 0}, UltralightDriver.getInstance().incrCnt((byte) 0));
        } finally {
            ReflectionHelpers.setField(IMifareUltralight.getInstance(), "mMifareNative", null);
        }
    }

    @Test
    public void nativeClassicAuthenticatesWithKeyTypeAndBlockInTheirPlaces() throws Exception {
        ShadowSystemProperties.override("persist.sys.evretec.secmodel", "MH1902T");
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        byte[] block = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        nativeCard(host).setMemory(8 * 16, block);
        MifareDriver m1 = MifareDriver.getInstance();

        // key A (0 -> 0x60) for block 8: the engine reads the block only once the sector is authenticated
        m1.certificationWithExternalKey((byte) 0, UID, (byte) 8, new byte[]{-1, -1, -1, -1, -1, -1});
        assertArrayEquals(block, m1.read((byte) 8));

        // sector 3 starts at block 12
        nativeCard(host).setMemory(12 * 16, block);
        m1.certificationSector((byte) 0, UID, (byte) 3, new byte[]{-1, -1, -1, -1, -1, -1});
        assertArrayEquals(block, m1.read((byte) 12));
    }

    @Test
    public void ultralightFastReadAcrossPage0x80GoesToTheK21() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(RF_APDU, "00", new byte[]{0, 0x00, 0x04, 1, 2, 3, 4});

        assertArrayEquals(new byte[]{1, 2, 3, 4}, UltralightDriver.getInstance().fastRead((byte) 0x7F, (byte) 0x80));
        assertEquals("01" + "0003" + "3A7F80", host.k21.getReceived(RF_APDU).get(0).getParamsHex());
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
    public void desfireCallsTheServiceAndTurnsItsFailureIntoAnSdkException() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.install(app);
        MifareDesfireService.of(host.smartPos).putCard(UID);
        DeviceMaster.getInstance().init(app);
        MifareDesfire df = MifareDesfire.getInstance();
        try {
            df.getApplicationIDs(); // the service is not bound yet
            fail("expected the disconnected service as an SDKException");
        } catch (SDKException e) {
            assertEquals(SDKException.API_SERVICE_DISCONNECTED[0], e.getErrCode());
        }
        HostStandIns.idleLoopers();

        assertEquals(0, df.createApplication((byte) 0x12, new byte[]{0x0F}, (byte) 1, (byte) 0, null, null, (byte) 0));
        assertArrayEquals(new byte[]{0x12, 0, 0}, df.getApplicationIDs());
    }
}
