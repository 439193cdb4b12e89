package com.evretec.smartposapi.ped;

import static com.evretec.host.K21Replies.cat;
import static com.evretec.host.K21Replies.deviceInfo;
import static com.evretec.host.K21Replies.hex;
import static com.evretec.host.K21Replies.llvar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;

import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;
import com.evretec.host.K21Device;
import com.evretec.host.PinService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * PIN entry through the PIN-pad app and the firmware's K21 PIN pad (PedVeriAuth), on the K21's touch screen (PedTouchPin →
 * TouchPinAsynTask, SafetyPed → TouchPedAsynTask) and on the soft keyboard (PinKeyboardUtil).
 */
@RunWith(RobolectricTestRunner.class)
public class PinEntryTest {

    static final byte[] PIN_BLOCK = {0x1A, 0x1A};
    static final byte[] KEYPAD_LAYOUT = {0x1A, 0x2C};
    static final byte[] TOUCH_STATE = {0x1A, 0x2D};
    static final byte[] TOUCH_SWITCH = {0x1A, 0x2E};
    static final byte[] HARDWARE_INFO = {(byte) 0xFF, 0x0B};
    static final byte[] DEVICE_INFO = {(byte) 0xF1, 0x01};
    static final String PAN = "6225880000000001";
    static final String BLOCK_REPLY = "00" + "0008" + "C0C1C2C3C4C5C6C7" + "FFFF9876543210E00001";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Listener of both touch tasks and the PIN-pad app: records events, counts down on the end. */
    static final class Events implements OperationPinListener, OperationPedListener {
        final List<String> list = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);

        @Override public void onInput(int length, int key) { list.add("input " + length + "/" + Integer.toHexString(key)); }
        @Override public void onConfirm(byte[] pin, boolean isNonePin) { onConfirm(pin, null, isNonePin); }
        @Override public void onConfirm(byte[] pin, String ksn, boolean isNonePin) {
            list.add("confirm " + (pin == null ? null : K21Device.hex(pin)) + (ksn == null ? "" : " " + ksn));
            done.countDown();
        }
        @Override public void onCancel() { list.add("cancel"); done.countDown(); }
        @Override public void onError(int errorCode) { list.add("error " + errorCode); done.countDown(); }

        String await() throws InterruptedException {
            assertTrue("no end of the PIN entry", done.await(10, TimeUnit.SECONDS));
            return list.toString();
        }
    }

    @After
    public void closePinPad() {
        PedVeriAuth.getInstance().close();
    }

    private PedVeriAuth bindPinPadApp(PinService pad) {
        HostStandIns.installServiceApp(app, PinService.PIN_PAD_PACKAGE, 1, PinService.PIN_PAD_ACTION,
                PinService.SERVICE_CLASS, pad);
        PedVeriAuth auth = PedVeriAuth.getInstance();
        auth.close(); // the singleton may still hold an earlier test's pad
        auth.bindPinPad(app);
        HostStandIns.idleLoopers();
        return auth;
    }

    @Test
    public void pinPadAppReturnsThePinBlockThatTheK21Computed() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(app);
        PinService pad = new PinService();
        PedVeriAuth auth = bindPinPadApp(pad);
        pad.queueConfirm("1234");
        host.k21.queueReply(PIN_BLOCK, "00", hex(BLOCK_REPLY));
        Bundle param = new Bundle();
        param.putInt("keyID", 9);
        param.putString("pan", PAN);
        byte[] pinBlock = new byte[8];

        assertEquals(0, auth.waitForPinBlock(param, 30000, false, false, pinBlock));

        assertArrayEquals(hex("C0C1C2C3C4C5C6C7"), pinBlock);
        assertEquals(9, pad.getRequests().get(0).keyIndex);
        assertEquals(30000, pad.getRequests().get(0).param.getInt("timeout"));
        assertTrue(host.k21.getReceived(PIN_BLOCK).get(0).getParamsHex()
                .startsWith("090000" + K21Device.hex(PAN.getBytes()) + "FFFFFFFF" + "0004" + "31323334"));
    }

    @Test
    public void pinPadAppOfflinePinCancelAndErrors() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(app);
        PinService pad = new PinService();
        PedVeriAuth auth = bindPinPadApp(pad);
        pad.queueConfirm("4321");
        pad.queueCancel();
        pad.queueError(0xFF);
        pad.queueError(3);
        Bundle online = new Bundle();
        online.putInt("keyID", 2);

        assertEquals(0, auth.waitForOffPinBlock(1000, false, false));
        assertArrayEquals("4321".getBytes(), auth.getOffPinData());
        assertEquals(-3, auth.waitForPinBlock(online, 1000, false, false, null));
        assertEquals(-5, auth.waitForPinBlock(online, 1000, false, false, null));
        assertEquals(-4, auth.waitForPinBlock(online, 1000, false, false, null));
        try {
            auth.listenForPinBlock(new Bundle(), 1000, false, false, new Events());
            fail("an online PIN without keyID must be refused");
        } catch (SDKException e) {
            assertEquals(SDKException.SDK_CMD_ERROR_PARAM[0], e.getErrCode());
        }
        assertEquals(4, pad.getRequests().size());
        assertTrue(host.k21.getReceived(PIN_BLOCK).isEmpty());
    }

    @Test
    public void pinPadAppWaitEndsAtItsTimeoutWhenThePadNeverAnswers() throws Exception {
        HostStandIns.installAndInit(app);
        final PedVeriAuth auth = bindPinPadApp(new PinService()); // nothing queued: the entry stays open
        final Bundle online = new Bundle();
        online.putInt("keyID", 2);
        final int[] result = {1};
        Thread caller = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    result[0] = auth.waitForPinBlock(online, 300, false, false, null);
                } catch (SDKException e) {
                    result[0] = 2;
                }
            }
        });
        caller.setDaemon(true);
        caller.start();
        caller.join(10000);

        assertEquals(-5, result[0]);
    }

    @Test
    public void openTakesTheFirmwarePinPadWhoseEntryTheK21Encrypts() throws Exception {
        PedVeriAuth auth = PedVeriAuth.getInstance();
        auth.close(); // the singleton may still hold an earlier test's pad
        assertEquals(-2, auth.open(app, 0)); // no firmware service yet
        HostStandIns host = HostStandIns.installAndInit(app);
        assertEquals(-3, auth.open(app, 1));
        assertEquals(0, auth.open(app, 0));
        assertEquals(-1, auth.open(app, 0));
        ((PinService.Pad) host.soSdk.getK21PinpadService()).getService().queueConfirm("1234");
        host.k21.queueReply(PIN_BLOCK, "00", hex(BLOCK_REPLY));
        Bundle param = new Bundle();
        param.putInt("keyID", 4);
        param.putString("pan", PAN);
        byte[] pinBlock = new byte[8];

        auth.waitForPinBlock(param, 30000, false, false, pinBlock);

        assertArrayEquals(hex("C0C1C2C3C4C5C6C7"), pinBlock);
    }

    /** Coordinates of the 15 buttons, 4 big-endian shorts each: button b = (b*10, b*10+1, b*10+2, b*10+3). */
    private static byte[] buttonCoords() {
        byte[] out = new byte[15 * 4 * 2];
        for (int i = 0; i < 60; i++) {
            int v = (i / 4) * 10 + i % 4;
            out[2 * i] = (byte) (v >> 8);
            out[2 * i + 1] = (byte) v;
        }
        return out;
    }

    private static String coord(int button) {
        int v = button * 10;
        return v + "|" + (v + 1) + "|" + (v + 2) + "|" + (v + 3);
    }

    @Test
    public void touchPinLayoutFromTheK21ThenEntryEncryptedOnConfirm() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(app);
        // the K21 puts digits on the ten number buttons (buttons 0,1,2,4,5,6,8,9,10,12) and keeps the others
        int[] numberButtons = {0, 1, 2, 4, 5, 6, 8, 9, 10, 12};
        String digits = "5281903746";
        StringBuilder layout = new StringBuilder();
        for (int i = 0; i < numberButtons.length; i++) {
            layout.append("N|").append(digits.charAt(i)).append('|').append(coord(numberButtons[i])).append('-');
        }
        layout.append("B|Z|").append(coord(7)).append("-E|Z|").append(coord(14)).append("-C|Z|").append(coord(3)).append('-');
        host.k21.queueReply(KEYPAD_LAYOUT, "00", cat(hex("00"), llvar(layout.toString())));
        host.k21.queueReply(TOUCH_STATE, "00", hex("000206"));
        host.k21.queueReply(TOUCH_STATE, "00", hex("000406"));
        host.k21.queueReply(TOUCH_STATE, "00", hex("0204060000" + "31323334"));
        host.k21.queueReply(PIN_BLOCK, "00", hex(BLOCK_REPLY));
        PedTouchPin touch = PedTouchPin.getInstance(app);
        touch.setNeedBeep(false);
        Events events = new Events();

        byte[] keys = touch.setPinPadLayout(buttonCoords());
        touch.startPinInput(5, PAN, new byte[]{6, 4}, events);

        assertEquals("[input 2/2a, input 4/2a, input 4/d, confirm C0C1C2C3C4C5C6C7]", events.await());
        assertEquals("528;190;374;6", new String(keys));
        String sentLayout = new String(host.k21.getReceived(KEYPAD_LAYOUT).get(0).getParams());
        assertTrue(sentLayout, sentLayout.substring(4).startsWith("N|Z|" + coord(0) + "-N|Z|" + coord(1) + "-"));
        assertTrue(sentLayout.endsWith("B|Z|" + coord(7) + "-E|Z|" + coord(14) + "-C|Z|" + coord(3) + "-"));
        // take over with PIN lengths "4|6", 60 s, encrypted; released after the confirm
        assertEquals("00" + "0003" + K21Device.hex("4|6".getBytes()) + "3C" + "FF",
                host.k21.getReceived(TOUCH_SWITCH).get(0).getParamsHex());
        assertTrue(host.k21.getReceived(TOUCH_SWITCH).get(1).getParamsHex().startsWith("01" + "00" + "FF"));
        assertEquals("050403" + K21Device.hex(PAN.getBytes()) + "FFFFFFFF" + "0004" + "31323334" + "0000" + "01",
                host.k21.getReceived(PIN_BLOCK).get(0).getParamsHex());
    }

    private static List<KeyCoorInfo> safetyKeys() {
        List<KeyCoorInfo> keys = new ArrayList<KeyCoorInfo>();
        for (int d = 0; d < 10; d++) {
            keys.add(new KeyCoorInfo("k" + d, KeyCoorInfo.TYPE_NUMBER, d * 10, d * 10 + 1, d * 10 + 2, d * 10 + 3));
        }
        keys.add(new KeyCoorInfo("ok", KeyCoorInfo.TYPE_ENTER, 100, 101, 102, 103));
        keys.add(new KeyCoorInfo("cancel", KeyCoorInfo.TYPE_CANCEL, 110, 111, 112, 113));
        return keys;
    }

    @Test
    public void safetyPedMapsTheK21KeyboardAndEncryptsTheTouchPin() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(app);
        host.k21.queueReply(DEVICE_INFO, "00", deviceInfo("", "I80-V01.06.04", "", ""));
        host.k21.queueReply(DEVICE_INFO, "00", deviceInfo("", "I80-V01.06.04", "", ""));
        // the K21 shows digit 9 on key k0 and digit 0 on key k9
        String layout = "N|9|0|1|2|3-N|0|90|91|92|93-E|13|100|101|102|103-";
        host.k21.queueReply(KEYPAD_LAYOUT, "00", cat(hex("00"), llvar(layout)));
        String hw = "<hardwareinfo>\n<androidinfo>\n<PIN>AND/K21</PIN>\n</androidinfo>\n</hardwareinfo>";
        host.k21.queueReply(HARDWARE_INFO, "00", cat(hex("00"), llvar(hw)));
        host.k21.queueReply(TOUCH_STATE, "00", hex("000206"));
        host.k21.queueReply(TOUCH_STATE, "00", hex("020406"));
        host.k21.queueReply(PIN_BLOCK, "00", hex(BLOCK_REPLY));
        SafetyPed ped = SafetyPed.getInstance(app);
        Bundle init = new Bundle();
        init.putIntArray("lenLimit", new int[]{6, 4});
        init.putInt("timeout", 30);
        Bundle pin = new Bundle();
        pin.putInt("keyIndex", 3);
        pin.putString("pan", PAN);
        Events events = new Events();

        Map<String, String> keyMap = ped.initPed(init, safetyKeys());
        ped.startPinInput(pin, events);

        assertEquals("[input 1/2a, input 2/2a, input 4/d, confirm C0C1C2C3C4C5C6C7 FFFF9876543210E00001]", events.await());
        assertEquals("9", keyMap.get("k0"));
        assertEquals("0", keyMap.get("k9"));
        assertEquals(2, keyMap.size());
        assertEquals("01" + "0C", host.k21.getReceived(KEYPAD_LAYOUT).get(0).getParamsHex().substring(0, 4));
        assertEquals("00" + "0003" + K21Device.hex("4|6".getBytes()) + "1E" + "FF",
                host.k21.getReceived(TOUCH_SWITCH).get(0).getParamsHex());
        assertTrue(host.k21.getReceived(TOUCH_SWITCH).get(1).getParamsHex().startsWith("01" + "00" + "FF"));
        // MK/SK 3DES: key type 4, PIN block format 0 (3), the PIN stays in the K21
        assertEquals("030403" + K21Device.hex(PAN.getBytes()) + "FFFFFFFF" + "0000" + "0000" + "01",
                host.k21.getReceived(PIN_BLOCK).get(0).getParamsHex());
        ped.endInputPin();
    }

    @Test
    public void safetyPedSendsTheSameSm4KeyTypesOnASecondEntryWithTheSameBundle() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(app);
        host.k21.queueReply(DEVICE_INFO, "00", deviceInfo("", "I80-V01.06.04", "", ""));
        host.k21.queueReply(DEVICE_INFO, "00", deviceInfo("", "I80-V01.06.04", "", ""));
        host.k21.queueReply(KEYPAD_LAYOUT, "00", cat(hex("00"), llvar("N|1|0|1|2|3-")));
        String hw = "<hardwareinfo>\n<androidinfo>\n<PIN>AND/K21</PIN>\n</androidinfo>\n</hardwareinfo>";
        host.k21.queueReply(HARDWARE_INFO, "00", cat(hex("00"), llvar(hw)));
        SafetyPed ped = SafetyPed.getInstance(app);
        ped.initPed(null, safetyKeys());
        Bundle pin = new Bundle();
        pin.putInt("keyIndex", 3);
        pin.putString("pan", PAN);
        pin.putInt("algorithmType", SafetyPed.PIN_ALGO_MKSK_SM4);

        for (int entry = 0; entry < 2; entry++) {
            host.k21.queueReply(TOUCH_STATE, "00", hex("000406"));
            host.k21.queueReply(TOUCH_STATE, "00", hex("020406"));
            host.k21.queueReply(PIN_BLOCK, "00", hex(BLOCK_REPLY));
            Events events = new Events();
            ped.startPinInput(pin, events);
            events.await();
        }

        // SM4: key type 5, DES type 2, on both entries
        String sm4 = "030503" + K21Device.hex(PAN.getBytes()) + "FFFFFFFF" + "0000" + "0000" + "02";
        assertEquals(sm4, host.k21.getReceived(PIN_BLOCK).get(0).getParamsHex());
        assertEquals(sm4, host.k21.getReceived(PIN_BLOCK).get(1).getParamsHex());
        ped.endInputPin();
    }

    @Test
    public void safetyPedRefusesEntryBeforeInitAndBadKeyIndexOrPan() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(app);
        SafetyPed ped = SafetyPed.getInstance(app);
        ped.endInputPin(); // a fresh instance: no layout yet
        ped = SafetyPed.getInstance(app);
        Bundle pin = new Bundle();
        pin.putInt("keyIndex", 3);
        pin.putString("pan", PAN);
        expectRefusal(ped, pin, PINPADException.PINPAD_CODE_ERR_PARAM_NO_INIT);
        host.k21.queueReply(DEVICE_INFO, "00", deviceInfo("", "I80-V01.06.04", "", ""));
        host.k21.queueReply(DEVICE_INFO, "00", deviceInfo("", "I80-V01.06.04", "", ""));
        host.k21.queueReply(KEYPAD_LAYOUT, "00", cat(hex("00"), llvar("N|1|0|1|2|3-")));
        ped.initPed(null, safetyKeys());
        String hw = "<hardwareinfo>\n<androidinfo>\n<PIN>AND/K21</PIN>\n</androidinfo>\n</hardwareinfo>";
        host.k21.queueReply(HARDWARE_INFO, "00", cat(hex("00"), llvar(hw)));
        assertTrue(ped.isSupported());
        pin.putInt("keyIndex", 101);
        expectRefusal(ped, pin, PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
        pin.putInt("keyIndex", 3);
        pin.putString("pan", "622588000000");
        expectRefusal(ped, pin, PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
        assertTrue(host.k21.getReceived(TOUCH_STATE).isEmpty());
        ped.endInputPin();
    }

    private static void expectRefusal(SafetyPed ped, Bundle pin, String[] code) {
        try {
            ped.startPinInput(pin, new Events());
            fail("must refuse with " + code[0]);
        } catch (PINPADException e) {
            assertEquals(code[0], e.getErrCode());
        }
    }

    /** The framework's keyboard view; pressing a key calls its action listener as a tap does. */
    static final class Pad extends KeyboardView {
        Pad(Context context) {
            super(context, null);
        }

        void press(int... codes) {
            for (int code : codes) {
                getOnKeyboardActionListener().onKey(code, new int[]{code});
            }
        }
    }

    @Test
    public void softKeyboardPinIsEncryptedOnlyAtAnAllowedLength() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(app);
        host.k21.queueReply(PIN_BLOCK, "00", hex(BLOCK_REPLY));
        int layout = app.getResources().getIdentifier("password_kbd_qwerty", "xml", "android");
        Pad pad = new Pad(app);
        final List<String> events = new ArrayList<String>();
        PinKeyboardUtil keyboard = new PinKeyboardUtil(app, pad, layout, new PinKeyBoardListener() {
            @Override public void onInputResult(PINPADException result, byte[] pin) {
                events.add(result.getErrCode() + " " + (pin == null ? null : K21Device.hex(pin)));
            }
            @Override public void onKeyCodeCallback(int keyCode) { events.add(Integer.toHexString(keyCode)); }
        });
        keyboard.setPinEncryptParams(PAN.getBytes(), 7, 0);
        keyboard.setInputLen(new int[]{6, 4});

        pad.press('1', '2', '3', '4', '5', 13);   // 5 digits: not an allowed length
        pad.press(8, 13);                          // back to 4 digits

        assertEquals("[2a, 2a, 2a, 2a, 2a, d, 8, " + PINPADException.PINPAD_CODE_OK[0] + " C0C1C2C3C4C5C6C7, d]",
                events.toString());
        assertEquals(1, host.k21.getReceived(PIN_BLOCK).size());
        assertTrue(host.k21.getReceived(PIN_BLOCK).get(0).getParamsHex()
                .startsWith("070000" + K21Device.hex(PAN.getBytes()) + "FFFFFFFF" + "0004" + "31323334"));
    }

    @Test
    public void softKeyboardStartsAFreshPinAfterEachResult() throws Exception {
        HostStandIns.installAndInit(app);
        Pad pad = new Pad(app);
        final List<String> pins = new ArrayList<String>();
        new PinKeyboardUtil(app, pad, app.getResources().getIdentifier("password_kbd_qwerty", "xml", "android"),
                new PinKeyBoardListener() {
            @Override public void onInputResult(PINPADException result, byte[] pin) { pins.add(new String(pin)); }
            @Override public void onKeyCodeCallback(int keyCode) { }
        });

        pad.press('1', '2', '3', '4', -3, 13, '5', '6', '7', '8', 13);   // -3: the layout's close key

        assertEquals("[1234, 5678]", pins.toString());
    }
}
