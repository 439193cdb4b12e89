package com.evretec.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;
import com.evretec.host.K21Device;
import com.evretec.smartposapi.printer.PrintRespCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The printer controllers from DeviceMaster.init: what they send to the K21 and read from its replies. */
@RunWith(RobolectricTestRunner.class)
public class PrinterControllersTest {

    static final byte[] INIT = {0x1B, 0x49};
    static final byte[] STATUS = {0x1B, 0x47};
    static final byte[] PRINT = {0x1B, 0x50};
    static final byte[] SAVE_PARAM = {0x1B, 0x51};
    static final byte[] ALIGN = {0x1B, 0x54};
    static final String FILL = "FFFFFFFFFFFFFFFF";

    @Test
    public void printerControllerPrintsStringAndBitmap() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        PrinterController printer = PrinterController.getInstance(RuntimeEnvironment.getApplication());
        host.k21.queueReply(STATUS, "00", new byte[]{(byte) 0x80});
        host.k21.queueReply(PRINT, "00", new byte[]{0x00});
        host.k21.queueReply(PRINT, "00", new byte[]{0x10});

        assertTrue(printer.initPrinter());
        assertEquals((byte) 0x80, printer.getPrinterStatus());
        assertTrue(printer.setAligning(PrinterController.ALIGN_TYPE_CENTER));
        assertEquals(0x00, printer.printString("AB"));
        // Width 100 goes out rounded up to 104 (LLVAR 01 04); height 2, offset 0.
        assertEquals(0x10, printer.printBitmap(100, 2, 0, new byte[]{1, 2, 3}));
        try {
            printer.printImg(385, 10, 0);
            fail("an image wider than 384 dots must be refused");
        } catch (SDKException e) {
            assertEquals(SDKException.COMMUNICATE_ERR_IMG_WIDTH[0], e.getErrCode());
        }

        assertEquals(1, host.k21.getReceived(INIT).size());
        assertEquals("02", host.k21.getReceived(ALIGN).get(0).getParamsHex());
        List<K21Device.Received> printed = host.k21.getReceived(PRINT);
        assertEquals(2, printed.size());
        assertEquals("5AFF000000" + FILL + "00024142", printed.get(0).getParamsHex());
        assertEquals("4DFF000006" + "010400020000" + FILL + "0003010203", printed.get(1).getParamsHex());
    }

    @Test
    public void printer2ControllerPrintsTextThroughTheGlyphPath() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        Printer2Controller printer = Printer2Controller.getInstance(RuntimeEnvironment.getApplication());
        host.k21.queueReply(PRINT, "00", new byte[]{0x00});
        host.k21.queueReply(PRINT, "00", new byte[]{0x00});

        assertTrue(printer.initPrinter());
        assertTrue(printer.setPrinterParam(Printer2Controller.Printer2Attribute.PRN_GRAYSET, 5));
        assertEquals(false, printer.setPrinterParam(Printer2Controller.Printer2Attribute.PRN_GRAYSET, 9));
        assertEquals(0, printer.appendPrintString("AB\n\u4f60\n"));
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());
        assertEquals(PrintRespCode.Print_NO_CONTENT, printer.startPrint());

        assertEquals(1, host.k21.getReceived(INIT).size());
        assertEquals(1, host.k21.getReceived(SAVE_PARAM).size());
        assertEquals("0705", host.k21.getReceived(SAVE_PARAM).get(0).getParamsHex());
        // Each line: 24 glyph rows plus 3 rows of line space, 384 dots wide = 27 x 48 bytes.
        List<K21Device.Received> printed = host.k21.getReceived(PRINT);
        assertEquals(2, printed.size());
        for (K21Device.Received line : printed) {
            assertTrue(line.getParamsHex().startsWith("4DFF000006" + "038400270000" + FILL + "1296"));
            assertEquals(3 + 2 + 6 + 8 + 2 + 27 * 48, line.getParams().length);
        }
    }

    @Test
    public void printer2ControllerPrintsTextAfterASurrogatePair() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        Printer2Controller printer = Printer2Controller.getInstance(RuntimeEnvironment.getApplication());
        host.k21.queueReply(PRINT, "00", new byte[]{0x00});

        assertTrue(printer.initPrinter());
        assertEquals(0, printer.appendPrintString("A\uD83D\uDE00B\n"));
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());
        assertEquals(1, host.k21.getReceived(PRINT).size());
    }
}
