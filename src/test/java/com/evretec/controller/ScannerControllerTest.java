package com.evretec.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The K21's own scan module (009 Icc.QRCode, 002 ScannerController) from DeviceMaster.init. */
@RunWith(RobolectricTestRunner.class)
public class ScannerControllerTest {

    static final byte[] SCAN = {(byte) 0xE1, 0x08};
    static final byte[] SCAN_POLL = {(byte) 0xE1, 0x0C};
    static final byte[] SCAN_CLOSE = {(byte) 0xE1, 0x0D};

    @Test
    public void iccQrCodeReturnsTheScannedCodeOfTheK21Reply() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(SCAN, "00", new byte[]{0x00, 0x06, 'P', 'A', 'Y', '-', '4', '2', 0x7F});

        byte[] code = Icc.getInstance().QRCode((byte) 30);

        assertEquals("PAY-42", new String(code, "US-ASCII"));
        assertEquals("1E", host.k21.getReceived(SCAN).get(0).getParamsHex());
    }

    @Test
    public void qrCode2PollsUntilACodeIsReadThenClosesTheScanner() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(SCAN_POLL, "00", new byte[]{0x01});
        host.k21.queueReply(SCAN_POLL, "00", new byte[]{0x01, 0x00, 0x03, 'A', 'B', 'C'});
        host.k21.queueReply(SCAN_POLL, "00", new byte[]{0x00, 0x00, 0x05, 'H', 'E', 'L', 'L', 'O', 0x00});

        byte[] code = ScannerController.getInstance().QRCode2((byte) 5);

        assertEquals("0005" + StringUtil.byte2HexStr("HELLO".getBytes("US-ASCII")), StringUtil.byte2HexStr(code));
        assertEquals(3, host.k21.getReceived(SCAN_POLL).size());
        assertEquals(1, host.k21.getReceived(SCAN_CLOSE).size());
    }

    @Test
    public void scanFailuresComeBackAsTheirCodes() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueReply(SCAN, "E3", new byte[0]);
        host.k21.queueReply(SCAN_POLL, "E5", new byte[0]);

        assertFails("E3", new Scan() {
            public void run() throws SDKException {
                Icc.getInstance().QRCode((byte) 5);
            }
        });
        // A poll the K21 refuses ends the wait and leaves the scanner open.
        assertFails("E5", new Scan() {
            public void run() throws SDKException {
                ScannerController.getInstance().QRCode2((byte) 5);
            }
        });
        assertEquals(0, host.k21.getReceived(SCAN_CLOSE).size());
        // No time left: the scanner is closed without a poll.
        host.k21.clearReceived();
        assertFails(SDKException.COMMUNICATE_ERROR_TIMEOUT[0], new Scan() {
            public void run() throws SDKException {
                ScannerController.getInstance().QRCode2((byte) 0);
            }
        });
        assertEquals(0, host.k21.getReceived(SCAN_POLL).size());
        assertEquals(1, host.k21.getReceived(SCAN_CLOSE).size());
    }

    interface Scan {
        void run() throws SDKException;
    }

    private static void assertFails(String code, Scan scan) {
        try {
            scan.run();
            fail("expected SDKException " + code);
        } catch (SDKException e) {
            assertEquals(code, e.getErrCode());
        }
    }
}
