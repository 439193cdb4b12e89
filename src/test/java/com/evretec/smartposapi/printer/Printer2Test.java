package com.evretec.smartposapi.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;
import com.evretec.host.K21Device;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Printer2 from DeviceMaster.init: status, text, bitmaps, codes, feed and grey level, as sent to the K21. */
@RunWith(RobolectricTestRunner.class)
public class Printer2Test {

    static final byte[] INIT = {0x1B, 0x49};
    static final byte[] STATUS = {0x1B, 0x47};
    static final byte[] PRINT = {0x1B, 0x50};
    static final byte[] FEED = {0x1B, 0x46};
    static final byte[] SAVE_PARAM = {0x1B, 0x51};
    static final byte[] READ_PARAM = {0x1B, 0x52};
    static final byte[] BLACK_MARK = {0x1B, 0x55};
    static final byte[] RASTER = {0x1B, 0x57};
    /** 4D FF 00, a 6-byte band header follows (LLVAR 0006), then 8 x FF. */
    static final String BAND = "4DFF000006";
    static final String FILL = "FFFFFFFFFFFFFFFF";

    private HostStandIns host;
    private Printer2 printer;

    @Before
    public void start() {
        host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        printer = Printer2.getInstance();
    }

    @Test
    public void statusBitsBusyPollingAndRefusal() throws Exception {
        host.k21.queueReply(STATUS, "00", new byte[]{0x28});
        host.k21.queueReply(STATUS, "00", new byte[]{0x20});
        host.k21.queueReply(STATUS, "00", new byte[]{(byte) 0x80});
        host.k21.queueReply(STATUS, "00", new byte[]{0x40});
        host.k21.queueReply(STATUS, "00", new byte[]{0x40});
        host.k21.queueReply(STATUS, "00", new byte[]{0x00});
        host.k21.queueReply(STATUS, "06", null);

        assertEquals(PrintRespCode.Print_Success, printer.initPrinter());
        assertEquals(1, host.k21.getReceived(INIT).size());
        assertEquals(PrintRespCode.Printer_PaperLack, printer.getPrinterStatus());
        assertEquals("53", host.k21.getReceived(STATUS).get(0).getParamsHex());
        assertEquals(PrintRespCode.Printre_TooHot, printer.getPrinterStatus());
        assertEquals(PrintRespCode.Printer_Vol_TooLow, printer.getPrinterStatus());
        assertEquals(PrintRespCode.Print_Success, printer.getPrinterStatus());
        assertEquals(6, host.k21.getReceived(STATUS).size());
        try {
            printer.getPrinterStatus();
            fail("refused status read must throw");
        } catch (SDKException e) {
            assertEquals("06", e.getErrCode());
        }
    }

    @Test
    public void printsTextEntitiesAndPlainStrings() throws Exception {
        queuePrintOk(10);
        printer.appendTextEntity2(new TextEntity("TOTAL RMB 12.50", FontLattice.TWENTY_FOUR, false, Align.LEFT));
        printer.appendTextEntity2(new TextEntity("Thanks", FontLattice.FORTY_EIGHT, true, Align.RIGHT));
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());

        // Lines of 24 and 48 dots plus 5 make a 77-row image, sent as bands of 32, 32 and 13 rows.
        List<K21Device.Received> sent = host.k21.getReceived(PRINT);
        assertEquals(3, sent.size());
        assertBand(sent.get(0), "0032", 32 * 48);
        assertBand(sent.get(2), "0013", 13 * 48);
        // The rendered lines: the left one starts at dot 0 and stays left, the right one ends at 383.
        boolean[][] dots = dots(sent);
        int[] left = box(dots, 0, 30);
        int[] right = box(dots, 30, 77);
        assertTrue(Arrays.toString(left), left[0] <= 4 && left[1] > 96 && left[1] < 288);
        assertTrue(Arrays.toString(right), right[0] > 192 && right[1] >= 378);

        // Inverted, the text is turned 180 degrees: the same left line lands mirrored on the right.
        host.k21.clearReceived();
        printer.setInversion(true);
        printer.appendTextEntity2(new TextEntity("TOTAL RMB 12.50", FontLattice.TWENTY_FOUR, false, Align.LEFT));
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());
        printer.setInversion(false);
        dots = dots(host.k21.getReceived(PRINT));
        int[] turned = box(dots, 0, dots.length);
        assertEquals(383 - left[1], turned[0], 1);
        assertEquals(383 - left[0], turned[1], 1);

        // The FreeType path: "AB" at 24 dots is 24 dots wide, centred from dot 180, underlined.
        host.k21.clearReceived();
        TextEntity plain = new TextEntity("AB", FontLattice.TWENTY_FOUR, false, Align.CENTER);
        plain.setUnderLined(true);
        assertEquals(0, printer.appendTextEntity(plain));
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());

        sent = host.k21.getReceived(PRINT);
        assertEquals(2, sent.size());
        assertBand(sent.get(0), "0024", 24 * 48);
        byte[] underline = bandData(sent.get(1));
        assertEquals(48, underline.length);
        assertEquals("00" + "0FFFFFF0" + "00", K21Device.hex(new byte[]{underline[21], underline[22],
                underline[23], underline[24], underline[25], underline[26]}));
    }

    @Test
    public void paperLackKeepsTheUnsentTailForTheNextStart() {
        for (int lines = 1; lines <= 5; lines++) {
            printer.appendTakePaper(Printer2.FEEDING_PAPER, lines);
        }
        queuePrintOk(3);
        host.k21.queueReply(PRINT, "00", new byte[]{0x08});

        assertEquals(PrintRespCode.Printer_PaperLack, printer.startPrint());
        assertEquals(4, host.k21.getReceived(PRINT).size());

        // Failed at the fourth band: the resend starts one band earlier and runs to the end.
        host.k21.clearReceived();
        queuePrintOk(4);
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());
        List<K21Device.Received> resent = host.k21.getReceived(PRINT);
        assertEquals(4, resent.size());
        assertTrue(resent.get(0).getParamsHex().startsWith(BAND + "000100480000"));
        assertTrue(resent.get(3).getParamsHex().startsWith(BAND + "000101200000"));

        assertEquals(PrintRespCode.Print_NO_CONTENT, printer.startPrint());
    }

    @Test
    public void glyphTextPrintsAfterTheTextQueuedBeforeIt() {
        queuePrintOk(2);
        printer.appendTextEntity2(new TextEntity("TOTAL", FontLattice.TWENTY_FOUR, false, Align.LEFT));
        assertEquals(0, printer.appendTextEntity(new TextEntity("AB", FontLattice.TWENTY_FOUR, false, Align.LEFT)));
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());

        // The queued line is drawn first (24 + 5 rows), then the 24-row glyph line.
        List<K21Device.Received> sent = host.k21.getReceived(PRINT);
        assertEquals(2, sent.size());
        assertBand(sent.get(0), "0029", 29 * 48);
        assertBand(sent.get(1), "0024", 24 * 48);
    }

    @Test
    public void aWrappedLastGlyphKeepsItsWidth() {
        queuePrintOk(4);
        // 33 glyphs of 12 dots: 32 fill the first line, the last one wraps and is right-aligned.
        TextEntity text = new TextEntity("888888888888888888888888888888888", FontLattice.TWENTY_FOUR, false, Align.RIGHT);
        text.setUnderLined(true);
        assertEquals(0, printer.appendTextEntity(text));
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());

        List<K21Device.Received> sent = host.k21.getReceived(PRINT);
        assertEquals(4, sent.size());
        byte[] underline = bandData(sent.get(3));
        assertEquals("0FFF", K21Device.hex(new byte[]{underline[46], underline[47]}));
    }

    @Test
    public void aFailedResendKeepsThePaperLackTail() {
        for (int lines = 1; lines <= 5; lines++) {
            printer.appendTakePaper(Printer2.FEEDING_PAPER, lines);
        }
        queuePrintOk(3);
        host.k21.queueReply(PRINT, "00", new byte[]{0x08});
        assertEquals(PrintRespCode.Printer_PaperLack, printer.startPrint());
        host.k21.queueReply(PRINT, "00", new byte[]{0x20});
        assertEquals(PrintRespCode.Printre_TooHot, printer.startPrint());

        host.k21.clearReceived();
        queuePrintOk(4);
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());
        assertEquals(4, host.k21.getReceived(PRINT).size());
    }

    @Test
    public void printsABitmapAsRaster() {
        Bitmap image = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int x = 0; x < 8; x++) {
            image.setPixel(x, 0, Color.BLACK);
            image.setPixel(15 - x / 2, 1, Color.DKGRAY);
        }
        queuePrintOk(3);

        assertEquals(Printer2.APPEND_RESULT_WIDTH_OVERFLOW, printer.appendImage(370, 16, 2, image));
        assertEquals(Printer2.APPEND_RESULT_IMAGE_DATA_NULL, printer.appendImage(null, Align.LEFT));
        assertEquals(Printer2.APPEND_RESULT_SUCCESS, printer.appendImage(image, Align.CENTER));
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());

        // Centred: (384 - 16) / 2 = 184, so row 0 is black on dots 184..191, row 1 on 196..199.
        List<K21Device.Received> sent = host.k21.getReceived(PRINT);
        assertEquals(1, sent.size());
        byte[] raster = assertBand(sent.get(0), "0002", 2 * 48);
        assertEquals((byte) 0xFF, raster[23]);
        assertEquals(0x0F, raster[48 + 24]);
        assertEquals(2, nonZero(raster));

        // Wider than 384, scaled by half: the black lower-right quarter of 768 x 96 prints on
        // dots 192..383 of rows 24..47, and nothing else.
        host.k21.clearReceived();
        Bitmap wide = Bitmap.createBitmap(768, 96, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.WHITE);
        int[] black = new int[384 * 48];
        Arrays.fill(black, Color.BLACK);
        wide.setPixels(black, 0, 384, 384, 48, 384, 48);
        assertEquals(Printer2.APPEND_RESULT_SUCCESS, printer.appendImage(wide, Align.LEFT));
        assertEquals(PrintRespCode.Print_Success, printer.startPrint());
        boolean[][] dots = dots(host.k21.getReceived(PRINT));
        assertEquals(48, dots.length);
        int[] box = box(dots, 0, 48);
        assertEquals(Arrays.toString(box), 192, box[0], 1);
        assertEquals(383, box[1]);
        assertEquals(Arrays.toString(box), 24, box[2], 1);
        assertEquals(47, box[3]);
        assertTrue(dots[36][288]);
    }

    @Test
    public void printsBarcodeAndQrCode() throws Exception {
        queuePrintOk(10);
        assertEquals(PrintRespCode.Print_Success, printer.printBarCode(300, 60, 0, 0, "12345678"));
        List<K21Device.Received> sent = host.k21.getReceived(PRINT);
        assertEquals(2, sent.size());
        assertEquals("12345678", decode(sent));

        host.k21.clearReceived();
        assertEquals(PrintRespCode.Print_Success, printer.printQrCode(100, 100, 0, "hello printer"));
        sent = host.k21.getReceived(PRINT);
        assertEquals(4, sent.size());
        assertEquals("hello printer", decode(sent));

        // A code the K21 draws itself: module size, level, LLVAR length, type, LLVAR data.
        host.k21.queueReply(RASTER, "00", new byte[]{0x00});
        assertEquals(PrintRespCode.Print_Success, printer.printDimensionalBarCode(4, 2, 3, 1, "ABC"));
        assertEquals("04020003010003414243", host.k21.getReceived(RASTER).get(0).getParamsHex());

        // A code too long for any QR version fails a row of codes as it fails a single code; no content prints nothing.
        QrCodeEntity tooLong = new QrCodeEntity();
        tooLong.barcode = new String(new char[3000]).replace('\0', 'x');
        tooLong.width = tooLong.height = 100;
        assertEquals(Printer2.APPEND_RESULT_IMAGE_DATA_NULL, printer.appendQrCodes(Arrays.asList(tooLong), Align.TOP));
        assertEquals(PrintRespCode.Print_NO_CONTENT, printer.printQrCode(100, 100, 0, ""));
    }

    @Test
    public void feedBlackMarkAndGreyLevel() throws Exception {
        host.k21.queueReply(BLACK_MARK, "00", new byte[]{0x08});
        host.k21.queueReply(READ_PARAM, "00", new byte[]{0x05});
        queuePrintOk(1);

        assertTrue(printer.takePaperLine(3));
        assertTrue(printer.takeBackPaperLine(2));
        assertEquals(PrintRespCode.Printer_PaperLack, printer.checkBlackmark());
        assertTrue(printer.setPrintConcentration(12));
        assertEquals(5, printer.getPrintGrayLevel());
        assertEquals(PrintRespCode.Print_Success, printer.takePaper(Printer2.FEEDING_PAPER, 3));
        assertEquals(PrintRespCode.Printer_Fail, printer.takePaper(Printer2.FEEDING_PAPER, 51));
        try {
            printer.setPrintConcentration(16);
            fail("concentration above 15 must be refused");
        } catch (SDKException e) {
            assertEquals(SDKException.SDK_CMD_ERROR_PARAM[0], e.getErrCode());
        }

        List<K21Device.Received> feeds = host.k21.getReceived(FEED);
        assertEquals("4C03", feeds.get(0).getParamsHex());
        assertEquals("4202", feeds.get(1).getParamsHex());
        assertEquals(1, host.k21.getReceived(SAVE_PARAM).size());
        assertEquals("0707", host.k21.getReceived(SAVE_PARAM).get(0).getParamsHex());
        assertEquals("07", host.k21.getReceived(READ_PARAM).get(0).getParamsHex());
        // Three lines of 24 dots, one dot wide: a blank 72-byte band.
        List<K21Device.Received> printed = host.k21.getReceived(PRINT);
        assertEquals(1, printed.size());
        assertEquals(BAND + "000100720000" + FILL + "0072", printed.get(0).getParamsHex().substring(0, 42));
    }

    private void queuePrintOk(int count) {
        for (int i = 0; i < count; i++) {
            host.k21.queueReply(PRINT, "00", new byte[]{0x00});
        }
    }

    /** Checks a full-width band of the given height (BCD) and data length; returns its data. */
    private static byte[] assertBand(K21Device.Received band, String rows, int length) {
        assertTrue(band.getParamsHex(), band.getParamsHex().startsWith(BAND + "0384" + rows + "0000" + FILL));
        byte[] data = bandData(band);
        assertEquals(length, data.length);
        return data;
    }

    private static byte[] bandData(K21Device.Received band) {
        byte[] p = band.getParams();
        int start = 3 + 2 + 6 + 8 + 2;
        byte[] data = new byte[p.length - start];
        System.arraycopy(p, start, data, 0, data.length);
        return data;
    }

    private static int nonZero(byte[] data) {
        int n = 0;
        for (byte b : data) {
            n += b != 0 ? 1 : 0;
        }
        return n;
    }

    /** Joins the bands into one 384-dot image, [row][dot], true where a dot is black. */
    private static boolean[][] dots(List<K21Device.Received> bands) {
        List<boolean[]> rows = new ArrayList<boolean[]>();
        for (K21Device.Received band : bands) {
            byte[] data = bandData(band);
            for (int i = 0; i < data.length * 8; i++) {
                if (i % 384 == 0) {
                    rows.add(new boolean[384]);
                }
                rows.get(rows.size() - 1)[i % 384] = (data[i / 8] & (0x80 >> (i % 8))) != 0;
            }
        }
        return rows.toArray(new boolean[0][]);
    }

    /** The first and last black dot and row within rows [from, to): {left, right, top, bottom}. */
    private static int[] box(boolean[][] dots, int from, int to) {
        int[] box = {384, -1, to, -1};
        for (int row = from; row < to; row++) {
            for (int dot = 0; dot < 384; dot++) {
                if (dots[row][dot]) {
                    box = new int[]{Math.min(box[0], dot), Math.max(box[1], dot), Math.min(box[2], row), row};
                }
            }
        }
        return box;
    }

    /** Reads the joined bands back with zxing, on a white margin of 10 rows above and below. */
    private static String decode(List<K21Device.Received> bands) throws Exception {
        boolean[][] dots = dots(bands);
        int[] pixels = new int[384 * (dots.length + 20)];
        for (int i = 0; i < pixels.length; i++) {
            int row = i / 384 - 10;
            pixels[i] = row >= 0 && row < dots.length && dots[row][i % 384] ? Color.BLACK : Color.WHITE;
        }
        RGBLuminanceSource source = new RGBLuminanceSource(384, dots.length + 20, pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
