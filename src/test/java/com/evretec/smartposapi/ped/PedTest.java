package com.evretec.smartposapi.ped;

import static com.evretec.host.K21Replies.deviceInfo;
import static com.evretec.host.K21Replies.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;

import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;
import com.evretec.host.K21Device;
import com.evretec.host.PinService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Keys and crypto on the PIN pad (Ped → CmdPed → K21) and PIN entry through the PIN service app. */
@RunWith(RobolectricTestRunner.class)
public class PedTest {

    static final byte[] LOAD_MASTER = {0x1A, 0x02};
    static final byte[] LOAD_WORK = {0x1A, 0x05};
    static final byte[] MAC = {0x1A, 0x04};
    static final byte[] PIN_BLOCK = {0x1A, 0x1A};
    static final byte[] RANDOM = {0x1A, 0x2A};
    static final byte[] KCV = {0x1A, 0x1C};
    static final byte[] DEVICE_INFO = {(byte) 0xF1, 0x01};

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadKeysThenMacPinBlockAndRandomFromTheK21() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(app);
        host.k21.queueReply(LOAD_MASTER, "00", hex("00" + "1122334455667788"));
        host.k21.queueReply(LOAD_WORK, "00", hex("00" + "A1A2A3A4A5A6A7A8"));
        host.k21.queueReply(DEVICE_INFO, "00", deviceInfo("", "I80-V01.02.03", "", ""));
        host.k21.queueReply(MAC, "00", hex("00" + "0102030405060708"));
        host.k21.queueReply(PIN_BLOCK, "00", hex("00" + "0008" + "C0C1C2C3C4C5C6C7" + "00000000000000000000"));
        host.k21.queueReply(RANDOM, "00", hex("0004" + "DEADBEEF"));
        Ped ped = Ped.getInstance();

        assertTrue(ped.loadMKey((byte) 0x01, (byte) 5, "00112233445566778899AABBCCDDEEFF", 1, 1, "11223344", false));
        assertTrue(ped.loadWorkKeyByIdx((byte) 5, Ped.WORK_KEY_TYPE_MAC_KEY, (byte) 7,
                "0123456789ABCDEF0123456789ABCDEF", "A1A2A3A4"));
        MACResult mac = ped.calculateMAC((byte) 7, Ped.DES_TYPE_3DES, "0102030405", null, Ped.MAC_CALCULATION_MODE_MAC_X919);
        String pinBlock = ped.encryptPIN(7, Ped.KEYS_TYPE_MK_SK, Ped.PAN_FLAG_PAN, "6225880000000001".getBytes(), "1234");
        byte[] random = ped.getRandom(4);

        assertEquals("0102030405060708", mac.getMAC());
        assertEquals("C0C1C2C3C4C5C6C7", pinBlock);
        assertArrayEquals(hex("DEADBEEF"), random);
        // type, index, KEK index, TMS flag, key type, LLVAR key, LLVAR kcv
        assertEquals("0105010001" + "0016" + "00112233445566778899AABBCCDDEEFF" + "0004" + "11223344",
                host.k21.getReceived(LOAD_MASTER).get(0).getParamsHex());
        // type, group, index, LLVAR key, usage (mode), LLVAR kcv
        assertEquals("030507" + "0016" + "0123456789ABCDEF0123456789ABCDEF" + "00" + "0004" + "A1A2A3A4",
                host.k21.getReceived(LOAD_WORK).get(0).getParamsHex());
        // the I80 takes a 16-byte IV; data zero-padded to 8 bytes
        assertEquals("07000103" + "0008" + "0102030405000000" + "00000000000000000000000000000000" + "01" + "0000" + "01",
                host.k21.getReceived(MAC).get(0).getParamsHex());
        String pin = host.k21.getReceived(PIN_BLOCK).get(0).getParamsHex();
        assertTrue(pin, pin.startsWith("070000" + K21Device.hex("6225880000000001".getBytes()) + "FFFFFFFF" + "0004" + "31323334" + "0000" + "01"));
        assertEquals("04", host.k21.getReceived(RANDOM).get(0).getParamsHex());
    }

    @Test
    public void pinPadStatusResponseCodeAndKcvMismatchEachFail() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(app);
        host.k21.queueReply(LOAD_MASTER, "00", hex("48"));
        host.k21.queueReply(LOAD_MASTER, "A3", null);
        host.k21.queueReply(LOAD_WORK, "00", hex("00" + "0000000000000000"));
        Ped ped = Ped.getInstance();

        try {
            ped.loadMKey((byte) 0x01, (byte) 5, "0011223344556677", 1, 1, null, false);
            fail("PIN pad status 48 must throw");
        } catch (PINPADException e) {
            assertEquals(PINPADException.PINPAD_CODE_ERR_ORIGIN_KEY_EXIST[0], e.getErrCode());
        }
        try {
            ped.loadMKey((byte) 0x01, (byte) 5, "0011223344556677", 1, 1, null, false);
            fail("response code A3 must throw");
        } catch (SDKException e) {
            assertEquals("A3", e.getErrCode());
        }
        assertFalse(ped.loadWorkKeyByIdx((byte) 5, Ped.WORK_KEY_TYPE_PIN_KEY, (byte) 7, "0011223344556677", "A1A2A3A4"));
        try {
            ped.loadMKey((byte) 0x01, (byte) 101, "0011223344556677", 1, 1, null, false);
            fail("index 101 must be refused");
        } catch (SDKException e) {
            assertEquals(SDKException.SDK_CMD_ERROR_PARAM[0], e.getErrCode());
        }
        assertEquals(2, host.k21.getReceived(LOAD_MASTER).size());
    }

    @Test
    public void updateMasterKeyChecksTheOldKeyAgainstTheStoredKcv() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(app);
        byte[] oldKey = hex("0123456789ABCDEFFEDCBA9876543210");
        byte[] newKey = hex("00112233445566778899AABBCCDDEEFF");
        Ped ped = Ped.getInstance();
        String oldKcv = K21Device.hex(ped.calculateKeyCheckValue(K21Device.hex(oldKey)));
        String newKcv = K21Device.hex(ped.calculateKeyCheckValue(K21Device.hex(newKey)));
        host.k21.queueReply(KCV, "00", hex("00" + "0000000000000000"));
        host.k21.queueReply(KCV, "00", hex("00" + oldKcv));
        host.k21.queueReply(LOAD_MASTER, "00", hex("00" + newKcv));

        assertFalse(ped.updateMasterKey(3, oldKey, newKey));
        assertTrue(ped.updateMasterKey(3, oldKey, newKey));

        assertEquals("0305", host.k21.getReceived(KCV).get(0).getParamsHex());
        assertEquals(1, host.k21.getReceived(LOAD_MASTER).size());
        assertTrue(host.k21.getReceived(LOAD_MASTER).get(0).getParamsHex()
                .startsWith("0103010002" + "0016" + K21Device.hex(newKey)));
    }

    @Test
    public void startPinInputGetsThePinBlockThroughThePinServiceApp() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(app);
        PinService pinService = new PinService();
        HostStandIns.installServiceApp(app, PinService.PIN_SERVICE_PACKAGE, 1, PinService.PIN_SERVICE_ACTION,
                PinService.SERVICE_CLASS, pinService);
        pinService.queueConfirm("1234");
        host.k21.queueReply(PIN_BLOCK, "00", hex("00" + "0008" + "C0C1C2C3C4C5C6C7" + "00000000000000000000"));
        final List<String> events = new ArrayList<String>();
        Bundle param = new Bundle();
        param.putString("pan", "6225880000000001");

        Ped.getInstance().startPinInput(app, 9, param, new OperationPinListener() {
            @Override public void onInput(int length, int key) { events.add("input " + length); }
            @Override public void onConfirm(byte[] pinBlock, boolean isNonePin) { events.add("confirm " + K21Device.hex(pinBlock)); }
            @Override public void onCancel() { events.add("cancel"); }
            @Override public void onError(int errorCode) { events.add("error " + errorCode); }
        });
        HostStandIns.idleLoopers();

        assertEquals("[input 1, input 2, input 3, input 4, confirm C0C1C2C3C4C5C6C7]", events.toString());
        assertEquals(9, pinService.getRequests().get(0).keyIndex);
        assertTrue(pinService.getRequests().get(0).param.getBoolean("encrypted"));
        assertTrue(host.k21.getReceived(PIN_BLOCK).get(0).getParamsHex()
                .startsWith("090000" + K21Device.hex("6225880000000001".getBytes())));
    }

    static final byte[] LOAD_KEK = {0x1A, 0x19};
    static final byte[] DELETE_KEY = {0x1A, 0x1E};
    static final byte[] FORMAT_KEYS = {0x1A, 0x1F};

    @Test
    public void kekAndPlainKekLoadThenDeleteAndFormatTheKeyArea() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(app);
        host.k21.queueReply(LOAD_KEK, "00", hex("00"));
        host.k21.queueReply(LOAD_MASTER, "00", hex("00" + "1122334455667788"));
        host.k21.queueReply(LOAD_MASTER, "00", hex("00" + "1122334455667788"));
        host.k21.queueReply(DELETE_KEY, "00", hex("00"));
        host.k21.queueReply(FORMAT_KEYS, "A3", null);
        Ped ped = Ped.getInstance();
        byte[] kek = hex("00112233445566778899AABBCCDDEEFF");

        assertTrue(ped.loadKEK((byte) 0x01, (byte) 4, kek, hex("010001")));   // cipher, then its 3-byte kcv
        assertTrue(ped.loadPlainKEK((byte) 4, kek, hex("11223344")));
        assertFalse(ped.loadPlainKEK((byte) 4, kek, hex("55667788")));   // the K21's KCV differs
        assertTrue(ped.deleteMasterKey((byte) 4));
        try {
            ped.formatKeyArea();
            fail("response code A3 must throw");
        } catch (SDKException e) {
            assertEquals("A3", e.getErrCode());
        }

        // group, index, kcv (fixed), LLVAR cipher
        assertEquals("0104" + "010001" + "0016" + K21Device.hex(kek), host.k21.getReceived(LOAD_KEK).get(0).getParamsHex());
        // plain KEK: type 3, index, KEK index 1, not TMS, key type 2 (plain), LLVAR key, LLVAR kcv
        assertEquals("0304010002" + "0016" + K21Device.hex(kek) + "0004" + "11223344",
                host.k21.getReceived(LOAD_MASTER).get(0).getParamsHex());
        assertEquals("0400", host.k21.getReceived(DELETE_KEY).get(0).getParamsHex());
        assertEquals("", host.k21.getReceived(FORMAT_KEYS).get(0).getParamsHex());
    }
}
