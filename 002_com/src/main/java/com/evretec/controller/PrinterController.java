/*
 * Wraps printer commands behind a lazily created singleton. Each public method turns its arguments
 * into bytes and hands them to the object returned by a.a(). Text is encoded as GBK before it is
 * sent. Image widths are padded up to a multiple of 8 and capped at 384. Width, height and depth
 * travel as two-byte LLVAR fields built by LengthUtil. Calls that yield a PrintRespCode are
 * reduced by transformPrintRespCode to one status byte: 0 for success and -1 for any code it does
 * not list.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.f.a;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

public class PrinterController {

    /**
     * Shared instance. Whichever getInstance overload runs first decides whether a Context is
     * stored, and later calls return that same object whatever argument they pass.
     */
    private static PrinterController printerController = null;


    private Context context = null;

    /**
     * Double-checked lazy creation under the class lock. Without the inner null check, two threads
     * that both passed the outer check could each build an instance.
     */
    public static PrinterController getInstance() {
        if (printerController == null) {
            synchronized (PrinterController.class) {
                if (printerController == null) {
                    printerController = new PrinterController();
                }
            }
        }
        return printerController;
    }

    private PrinterController() {
    }

    /**
     * Stores the application Context rather than the caller's, so an Activity passed in is not
     * held by the singleton. context must be non-null when this call creates the instance, and it
     * is ignored once one exists.
     */
    public static PrinterController getInstance(Context context) {

        if (printerController == null) {
            synchronized (PrinterController.class) {
                if (printerController == null) {
                    printerController = new PrinterController(context.getApplicationContext());
                }
            }
        }

        return printerController;
    }

    private PrinterController(Context context) {
        this.context = context;
    }

    public boolean initPrinter() throws SDKException {

        return a.a().a_3();
    }

    public byte getPrinterStatus() throws SDKException {
        return transformPrintRespCode(a.a().a_4());
    }

    /**
     * 'L' and 'B' pick the direction for the same command. n is cast to a byte, so only its low 8
     * bits are sent; for example, 260 goes out as 4.
     */
    public boolean takePaperLine(int n) throws SDKException {

        return a.a().a((byte)'L',(byte)n);
    }

    public boolean takeBackPaperLine(int n) throws SDKException {
        return a.a().a((byte)'B',(byte)n);
    }



    /**
     * font takes one of the FONT_ constants below (1 to 4); only its low byte is sent.
     */
    public boolean setFont(int font) throws SDKException {

        return a.a().a((byte)font);
    }

    public static final int FONT_HZ16ST_ASC8x16E = 1;
    public static final int FONT_HZ16ST_ASC12x24E = 2;
    public static final int FONT_HZ24ST_ASC8x16E = 3;
    public static final int FONT_HZ24ST_ASC12x24E = 4;

    /**
     * align takes ALIGN_TYPE_LEFT, ALIGN_TYPE_CENTER or ALIGN_TYPE_RIGHT (1 to 3), cast to a byte.
     */
    public boolean setAligning(int align) throws SDKException {
        return a.a().b((byte)align);
    }

    public static final int ALIGN_TYPE_LEFT = 1;
    public static final int ALIGN_TYPE_CENTER = 2;
    public static final int ALIGN_TYPE_RIGHT = 3;

    /**
     * The attribute's identifier and the value are each cut to one byte, so a value above 255
     * keeps only its low 8 bits.
     */
    public boolean setPrinterParam(PrinterAttribute attr, int value) throws SDKException {
        return a.a().b((byte)attr.getValue(),(byte)value);
    }

    public static enum PrinterAttribute {
        SCALE_X(0x01),
        SCALE_Y(0x02),
        MAGIN_LEFT(0x03),
        MAGIN_RIGHT(0x04),
        LINE_SPACE(0x05),
        PRN_GRAYSET(0x07);

        private final int value;

        private PrinterAttribute(int Value) {
            this.value = Value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Rejects null text, encodes the rest as GBK and sends it under command byte 'Z' with an
     * 8-byte field of 0xFF. The resulting code is reduced by transformPrintRespCode.
     */
    public int printString(String printData) throws SDKException {

        if (printData == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] gbkBytes = StringUtil.str2bytesGBK(printData);
        byte[] defaultvalue = new byte[8];
        Arrays.fill(defaultvalue, (byte)0xFF);
        PrintRespCode code = a.a().a((byte)'Z',(byte)0xFF,(byte)0x00,null,defaultvalue,gbkBytes);
        return transformPrintRespCode(code);
    }

    /**
     * Follows the same path as printString, but with command byte 'J' in place of 'Z'.
     */
    public int printScript(String printData) throws SDKException {

        if (printData == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] gbkBytes = StringUtil.str2bytesGBK(printData);
        byte[] defaultvalue = new byte[8];
        Arrays.fill(defaultvalue,(byte)0xFF);
        PrintRespCode code = a.a().a((byte)'J',(byte)0xFF,(byte)00,null,defaultvalue,gbkBytes);
        return transformPrintRespCode(code);
    }

    /**
     * Sends command 'O' and uses the same 0xFF-filled array both as the 8-byte field and as the
     * data.
     */
    public int printBlack() throws SDKException {

        byte[] defaultvalue = new byte[8];
        Arrays.fill(defaultvalue, (byte)0xFF);

        PrintRespCode code = a.a().a((byte)'O',(byte)0xFF,(byte)00,null,defaultvalue,defaultvalue);
        return transformPrintRespCode(code);
    }

    public int printImg(int width, int height, int depth) throws SDKException {

        if (width == 0 || height == 0 ) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // pad the width up to a multiple of 8 pixels
        int restNum = 0;
        if (width % 8 != 0) {
            restNum = 8 - (width % 8);
        }
        // Example: a width of 100 gives 100 % 8 = 4, so restNum is 4 and the padded width is 104.
        // A width already divisible by 8 stays unchanged.
        width = width + restNum;

        // The limit is checked after padding, so 380 becomes 384 and passes, while 385 becomes 392
        // and fails.
        if (width > 384) {
            throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_WIDTH);
        }
        byte[] defaultvalue = new byte[8];
        Arrays.fill(defaultvalue,(byte)0xFF);
        byte[] width_bytes = LengthUtil.len2LLVAR(width);
        byte[] height_bytes = LengthUtil.len2LLVAR(height);
        byte[] depth_bytes = LengthUtil.len2LLVAR(depth);

        // Six bytes: two each for width, height and depth, in that order, taken from the first two
        // bytes of each LLVAR result.
        byte[] linebytes = {width_bytes[0], width_bytes[1], height_bytes[0], height_bytes[1], depth_bytes[0],
                depth_bytes[1]};
        PrintRespCode code = a.a().a((byte)0xFF,(byte)0xFF,(byte)0x00,linebytes,defaultvalue,defaultvalue);
        return transformPrintRespCode(code);
    }

    public int printBitmap(int width, int height, int depth, byte[] data) throws SDKException {

        // data must be non-null and shorter than 5000 bytes. A zero width or height is rejected
        // before any padding happens.
        if (width == 0 || height == 0 || data.length >= 5000) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // pad the width up to a multiple of 8 pixels
        int restNum = 0;
        if (width % 8 != 0) {
            restNum = 8 - (width % 8);
        }
        width = width + restNum;

        if (width > 384) {
            throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_WIDTH);
        }

        byte[] defaultvalue = new byte[8];

        Arrays.fill(defaultvalue,(byte)0xFF);

        byte[] width_bytes = LengthUtil.len2LLVAR(width);
        byte[] height_bytes = LengthUtil.len2LLVAR(height);
        byte[] depth_bytes = LengthUtil.len2LLVAR(depth);

        byte[] linebytes = {width_bytes[0], width_bytes[1], height_bytes[0], height_bytes[1], depth_bytes[0],
                depth_bytes[1]};

        // Unlike printImg, this uses command byte 'M' and passes the caller's bitmap bytes as the
        // data.
        PrintRespCode code = a.a().a((byte)'M',(byte)0xFF,(byte)0x00,linebytes,defaultvalue,data);

        return transformPrintRespCode(code);
    }


    public int checkBlackmark() throws SDKException {
        return transformPrintRespCode(a.a().b());
    }

    /**
     * length is encoded to LLVAR on its own and is not compared with datateStr. datateStr is
     * GBK-encoded and must be non-null for StringUtil to produce bytes.
     */
    public int printDimensionalBarCode(int algorithmIdentifier, int correctionLevel, int length, int mask,
                                       String datateStr) throws SDKException {

        byte[] lenByte = LengthUtil.len2LLVAR(length);
        byte[] datates = StringUtil.str2bytesGBK(datateStr);
        PrintRespCode code = a.a().a(algorithmIdentifier,correctionLevel,lenByte,mask,datates);

        return transformPrintRespCode(code);
    }

    public static final int BARCODE_TYPE_ONE = 0x00;
    public static final int BARCODE_TYPE_TWO = 0x01;

    public static final int ALGORITHM_CODE128A = 0x00;
    public static final int ALGORITHM_CODE128B = 0x01;
    public static final int ALGORITHM_CODE128C = 0x02;
    public static final int ALGORITHM_QRCODE   = 0xFF;

    /**
     * Maps each listed PrintRespCode to one status byte: success 0, paper lack 8, paper type error
     * 16, too hot 32, busy 64 and low voltage -128 (0x80 unsigned). Anything else, including null,
     * yields -1. Each non-zero value is a distinct single bit, from 0x08 to 0x80.
     */
    private byte transformPrintRespCode(PrintRespCode code) {
        byte respcode = -1;


        if (PrintRespCode.Print_Success == code) {
            respcode = 0;
        } else if (PrintRespCode.Printer_PaperLack == code) {
            respcode = 8;
        } else if (PrintRespCode.Printer_PaperTypeError == code) {
            respcode = 16;
        } else if (PrintRespCode.Printre_TooHot == code) {
            respcode = 32;
        } else if (PrintRespCode.Printer_Busy == code) {
            respcode = 64;
        } else if (PrintRespCode.Printer_Vol_TooLow == code) {
            respcode = -128;
        }
        return respcode;
    }


}
