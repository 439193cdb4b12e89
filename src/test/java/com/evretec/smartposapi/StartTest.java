package com.evretec.smartposapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evretec.command.TransferManager;
import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The start: DeviceMaster.init binds the K21 link, and the device states come from the K21's replies. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final byte[] PRINTER_STATUS = {0x1B, 0x47};

    @Test
    public void initThenAllDeviceStatesReadsPrinterPaperOut() {
        HostStandIns host = HostStandIns.install(RuntimeEnvironment.getApplication());
        host.k21.queueReply(PRINTER_STATUS, "00", new byte[]{0x08});
        DeviceMaster.getInstance().init(RuntimeEnvironment.getApplication());
        HostStandIns.idleLoopers();

        List<DeviceState> states = DeviceMaster.getInstance().getAllDeviceStates();

        assertEquals(10, states.size());
        DeviceState printer = states.get(4);
        assertEquals(DeviceMaster.PRINTER, printer.getStateType());
        assertEquals(DeviceState.CODE_PRINTER_PAPER_OUT, printer.getStateCode());
        assertEquals("53", host.k21.getReceived(PRINTER_STATUS).get(0).getParamsHex());
    }

    @Test
    public void transceiveMapsAFailedExchangeToItsCode() {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.k21.queueLinkError(PRINTER_STATUS, -6);
        host.k21.queueLinkError(PRINTER_STATUS, -2);

        assertTransceiveFails(SDKException.COMMUNICATE_ERROR_TIMEOUT[0]);
        assertTransceiveFails(SDKException.COMMUNICATE_ERROR_LRC_ERROR[0]);
    }

    private static void assertTransceiveFails(String code) {
        try {
            TransferManager.getInstance().transceive(PRINTER_STATUS, new byte[]{0x53}, 1000, 0);
            fail("expected SDKException " + code);
        } catch (SDKException e) {
            assertEquals(code, e.getErrCode());
        }
    }
}
