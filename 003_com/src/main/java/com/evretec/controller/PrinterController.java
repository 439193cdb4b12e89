/*
 * Turns high-level print requests into calls on the shared PrinterCommand instance and reports
 * results as status bytes. Each request takes one route: it checks its arguments, converts text to
 * GBK bytes or packs image dimensions, then makes one PrinterCommand call. Calls that return a
 * PrintRespCode pass it through transformPrintRespCode, so every print method returns the same
 * status values as getPrinterStatus. Setup calls such as setFont, setAligning and setPrinterParam
 * forward a single byte and return PrinterCommand's boolean. One shared instance is created on
 * first use by either getInstance overload.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.printer.PrinterCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

/**
 * Holds no printer state of its own; every operation fetches PrinterCommand.getInstance() afresh,
 * so calls depend only on the state that object keeps between them.
 */
public class PrinterController {

    /**
     * Font codes are passed unchanged to setFont, which casts them to a byte for
     * PrinterCommand.setMode.
     */
    public static final int FONT_HZ16ST_ASC8x16E = 1;
    public static final int FONT_HZ16ST_ASC12x24E = 2;
    public static final int FONT_HZ24ST_ASC8x16E = 3;
    public static final int FONT_HZ24ST_ASC12x24E = 4;

    /**
     * Each constant's value is the parameter ID byte that setPrinterParam hands to
     * PrinterCommand.writeParameter.
     */
    public enum PrinterAttribute {
        SCALE_X(0x01), SCALE_Y(0x02), MAGIN_LEFT(0x03), MAGIN_RIGHT(0x04), LINE_SPACE(0x05), PRN_GRAYSET(0x07);
        private final int value;

        PrinterAttribute(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Alignment codes are cast to a byte by setAligning and sent through PrinterCommand.setTone.
     */
    public static final int ALIGN_TYPE_LEFT = 1;
    public static final int ALIGN_TYPE_CENTER = 2;
    public static final int ALIGN_TYPE_RIGHT = 3;

    /**
     * Barcode type and algorithm codes are passed as ints to PrinterCommand.printRaster by
     * printDimensionalBarCode.
     */
    public static final int BARCODE_TYPE_ONE = 0x00;
    public static final int BARCODE_TYPE_TWO = 0x01;
    public static final int ALGORITHM_CODE128A = 0x00;
    public static final int ALGORITHM_CODE128B = 0x01;
    public static final int ALGORITHM_CODE128C = 0x02;
    public static final int ALGORITHM_QRCODE = 0xFF;

    /**
     * Set only by the Context constructor, which stores the application context; an instance made
     * through the no-argument getInstance keeps null here.
     */
    private Context context = null;
    /**
     * Both getInstance overloads share this field, so whichever runs first decides how the single
     * instance is built, and later calls ignore any Context they are given.
     */
    private static PrinterController printerController = null;

    /**
     * Double-checked creation: the check outside the lock skips synchronization once the instance
     * exists, and the check inside stops two threads that both saw null from each creating one.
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
        // 空实现，防止其它地方通过new的方式初始化对象
    }

    /**
     * context must be non-null on the first call, since getApplicationContext is called on it;
     * once an instance exists the argument is not touched.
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

    /**
     * 初始化打印机芯
     *
     * @return true：成功
     * @throws SDKException sdk异常
     */
    public boolean initPrinter() throws SDKException {
        // No separate setup command is sent; initialising means asking PrinterCommand to check
        // status and returning its boolean.
        return PrinterCommand.getInstance().checkStatus();
    }

    /**
     * 获取打印机当前状态
     *
     * @return 0x00:打印机正常 0x08:打印缺纸 0x10:纸张类型错误 0x20:打印头过热 0x40:打印机忙 0x80:低压报警 0xFF:其它状态
     * @throws SDKException sdk异常
     */
    public byte getPrinterStatus() throws SDKException {
        PrintRespCode printRespCode = PrinterCommand.getInstance().getPrintStatus();
        byte printStatus = transformPrintRespCode(printRespCode);
        return printStatus;
    }

    /**
     * 走纸
     *
     * @param lineSum 走纸行数
     * @return true:成功
     * @throws SDKException sdk异常
     */
    public boolean takePaperLine(int lineSum) throws SDKException {
        // Only the low 8 bits of lineSum are sent, so 300 becomes 44 and 200 becomes the signed
        // byte -56; the byte 'L' selects forward feed.
        return PrinterCommand.getInstance().setParameter((byte) 'L', (byte) lineSum);
    }

    /**
     * 退纸
     *
     * @param lineSum 退纸行数
     * @return true:成功
     * @throws SDKException sdk异常
     */
    public boolean takeBackPaperLine(int lineSum) throws SDKException {
        // Same single-parameter call as takePaperLine, but with 'B' selecting reverse feed;
        // lineSum is truncated to a byte in the same way.
        return PrinterCommand.getInstance().setParameter((byte) 'B', (byte) lineSum);
    }

    /**
     * 设置打印字体
     *
     * @param fontValue <pre>
     *                  FONT_HZ16ST_ASC8x16E    -   1:16*16汉字，(8*16)ASC字符
     *                  FONT_HZ16ST_ASC12x24E   -   2:(16*16)汉字，12*24字符
     *                  FONT_HZ24ST_ASC8x16E    -   3:(24*24)汉字，(8*16)ASC字符
     *                  FONT_HZ24ST_ASC12x24E   -   4:24*24汉字，12*24字符
     *                  </pre>
     * @return true:成功
     * @throws SDKException sdk异常
     */

    public boolean setFont(int fontValue) throws SDKException {
        return PrinterCommand.getInstance().setMode((byte) fontValue);
    }

    /**
     * 设置打印对齐方式
     *
     * @param algingWay <pre>
     *                  ALIGN_TYPE_LEFT------左对齐
     *                  ALIGN_TYPE_CENTER----居中对齐
     *                  ALIGN_TYPE_RIGHT-----右对齐
     *                  </pre>
     * @return true:成功
     * @throws SDKException sdk异常
     */
    public boolean setAligning(int algingWay) throws SDKException {
        return PrinterCommand.getInstance().setTone((byte) algingWay);
    }


    /**
     * 设置打印机参数
     *
     * @param attribute 参数ID
     * @param value     设定值
     * @return true:成功
     * @throws SDKException sdk异常
     */
    public boolean setPrinterParam(PrinterAttribute attribute, int value) throws SDKException {
        // Both the attribute ID and the value are cut to one byte, so values outside 0 to 255 lose
        // their high bits.
        return PrinterCommand.getInstance().writeParameter((byte) attribute.getValue(), (byte) value);
    }

    /**
     * 实现字符串打印
     *
     * @param str 要打印的字符串
     * @return 打印状态，取值同 {@link #getPrinterStatus()}
     */
    public int printString(String str) throws SDKException {

        // A null string is rejected with SDK_CMD_ERROR_PARAM before any conversion or command is
        // sent.
        if (str == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] gbkStrBytes = StringUtil.str2bytesGBK(str);

        // Eight 0xFF bytes fill the length block, and para is null, so the GBK bytes are the only
        // payload.
        byte[] dataLengths = new byte[8];
        Arrays.fill(dataLengths, (byte) 0xFF);
        byte[] para = null;

        // The first byte 0x5A is the only argument that differs from printScript's call.
        PrintRespCode printRespCode = PrinterCommand.getInstance().printFields((byte) 0x5A, (byte) 0xFF, (byte) 0x00, para,
                dataLengths, gbkStrBytes);

        byte printStatus = transformPrintRespCode(printRespCode);
        return printStatus;
    }

    /**
     * 实现脚本打印功能
     *
     * @param str 打印脚本字符串
     * @return 打印状态，取值同 {@link #getPrinterStatus()}
     */
    public int printScript(String str) throws SDKException {
        if (str == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] gbkStrBytes = StringUtil.str2bytesGBK(str);

        byte[] dataLengths = new byte[8];
        Arrays.fill(dataLengths, (byte) 0xFF);
        byte[] para = null;

        // Identical in packing to printString except that 0x4A leads the call.
        PrintRespCode printRespCode = PrinterCommand.getInstance().printFields((byte) 0x4A, (byte) 0xFF, (byte) 0x00, para,
                dataLengths, gbkStrBytes);
        byte printStatus = transformPrintRespCode(printRespCode);
        return printStatus;
    }

    /**
     * 打印黑块
     *
     * @return 打印状态，取值同 {@link #getPrinterStatus()}
     */
    public int printBlack() throws SDKException {
        // The same eight 0xFF bytes are passed as both the length block and the data, and no
        // description block is sent.
        byte[] dataNothing = new byte[8];
        Arrays.fill(dataNothing, (byte) 0xFF);

        PrintRespCode printRespCode = PrinterCommand.getInstance().printFields((byte) 0x4F, (byte) 0xFF, (byte) 0x00, null,
                dataNothing, dataNothing);

        byte printStatus = transformPrintRespCode(printRespCode);

        return printStatus;
    }

    /**
     * 打印图片
     *
     * @param imgWsize 图片宽(总宽度)
     * @param imgHsize 图片高(总高度)
     * @param addLlvar 图片Offset地址低两字节高字节在前
     * @return 打印状态，取值同 {@link #getPrinterStatus()}
     */
    public int printImg(int imgWsize, int imgHsize, int addLlvar) throws SDKException {
        // Zero width or height is rejected; negative values are not checked here.
        if (imgWsize == 0 || imgHsize == 0) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Width is padded up to a multiple of 8: 100 leaves remainder 4, so 4 is added to give
        // 104, while 96 stays 96.
        int imgWsizeByte = 0;
        if (imgWsize % 8 != 0) {
            imgWsizeByte = 8 - imgWsize % 8;
        }
        imgWsizeByte = imgWsizeByte + imgWsize;
        // The limit applies to the padded width, so 384 passes and 381 fails because it pads to
        // 384 and 385 pads to 392.
        if (imgWsizeByte > 384) {
            throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_WIDTH);
        }
        byte[] dataLengths = new byte[8];
        Arrays.fill(dataLengths, (byte) 0xFF);
        // Only the first two bytes of each LengthUtil.len2LLVAR result go into the six-byte
        // description: width, then height, then offset.
        byte[] imgWidth = LengthUtil.len2LLVAR(imgWsizeByte);
        byte[] imgHight = LengthUtil.len2LLVAR(imgHsize);
        byte[] addoffsetLLVAR = LengthUtil.len2LLVAR(addLlvar);

        byte[] imgDescription = new byte[]{imgWidth[0], imgWidth[1], imgHight[0], imgHight[1], addoffsetLLVAR[0],
                addoffsetLLVAR[1]};
        // The image is described only by imgDescription; the 0xFF-filled array fills both the
        // length and data slots, so no pixel bytes are sent with this call.
        PrintRespCode printRespCode = PrinterCommand.getInstance().printFields((byte) 0xFF, (byte) 0xFF, (byte) 0x00,
                imgDescription, dataLengths, dataLengths);
        byte printStatus = transformPrintRespCode(printRespCode);
        return printStatus;
    }

    /**
     * 打印位图
     * <p>
     * 位图数据包为(imgWsize)*(imgHsize)规格的数据
     *
     * @param imgWsize   位图宽度
     * @param imgHsize   图片高度
     * @param addLlvar   位图addLlvar偏移
     * @param bitmapData 位图数据长度小于5000byte
     * @return 打印状态，取值同 {@link #getPrinterStatus()}
     */
    public int printBitmap(int imgWsize, int imgHsize, int addLlvar, byte bitmapData[]) throws SDKException {
        // Besides zero sizes, a bitmap of 5000 bytes or more is rejected; 4999 passes.
        if (imgWsize == 0 || imgHsize == 0 || bitmapData.length >= 5000) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int imgWsizeByte = 0;
        if (imgWsize % 8 != 0) {
            imgWsizeByte = 8 - imgWsize % 8;
        }
        imgWsizeByte = imgWsizeByte + imgWsize;
        if (imgWsizeByte > 384) {
            throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_WIDTH);
        }
        byte[] dataLengths = new byte[8];
        Arrays.fill(dataLengths, (byte) 0xFF);
        byte[] imgWidth = LengthUtil.len2LLVAR(imgWsizeByte);
        byte[] imgHight = LengthUtil.len2LLVAR(imgHsize);
        byte[] addoffsetLLVAR = LengthUtil.len2LLVAR(addLlvar);

        byte[] imgDescription = new byte[]{imgWidth[0], imgWidth[1], imgHight[0], imgHight[1], addoffsetLLVAR[0],
                addoffsetLLVAR[1]};
        // Same description packing and width padding as printImg, but led by 0x4D and carrying
        // bitmapData as the payload.
        PrintRespCode printRespCode = PrinterCommand.getInstance().printFields((byte) 0x4D, (byte) 0xFF, (byte) 0x00,
                imgDescription, dataLengths, bitmapData);
        byte printStatus = transformPrintRespCode(printRespCode);
        return printStatus;
    }

    /**
     * 获取黑标
     *
     * @return 打印状态，取值同 {@link #getPrinterStatus()}
     */
    public int checkBlackmark() throws SDKException {
        // The result comes from PrinterCommand.waitPrintDone, mapped to the same status bytes as
        // the print calls.
        PrintRespCode printRespCode = PrinterCommand.getInstance().waitPrintDone();
        byte printStatus = transformPrintRespCode(printRespCode);
        return printStatus;
    }

    /**
     * 二维码打印
     *
     * @param barCodeType:条码类型
     *                      <pre>
     *                BARCODE_TYPE_ONE      实现一维码打印
     *                BARCODE_TYPE_TWO      实现二维码打印
     *                </pre>
     * @param widthStyle    一维码条码宽
     * @param codeLength    数据长度
     * @param addArithmetic ：编码格式
     *                      <pre>
     *                      Code128A       -    0
     *                      Code128B       -    1
     *                      Code128C       -    2
     *                      </pre>
     * @param codeData      二维矩阵数据
     * @return 打印状态，取值同 {@link #getPrinterStatus()}
     */

    public int printDimensionalBarCode(int barCodeType, int widthStyle, int codeLength, int addArithmetic,
                                       String codeData) throws SDKException {
        // Unlike the image methods, the full len2LLVAR array for codeLength is passed on, and
        // codeData's GBK bytes follow it.
        byte[] dimensionalBarCode = LengthUtil.len2LLVAR(codeLength);
        byte[] codeDatas = StringUtil.str2bytesGBK(codeData);

        PrintRespCode printRespCode = PrinterCommand.getInstance().printRaster(barCodeType, widthStyle,
                dimensionalBarCode, addArithmetic, codeDatas);
        byte printStatus = transformPrintRespCode(printRespCode);
        return printStatus;
    }

    /**
     * Maps six known response codes to status flags; every other value, null included, becomes
     * 0xFF.
     */
    private byte transformPrintRespCode(PrintRespCode respCode) {
        byte printStatus = 0x00;
        if (PrintRespCode.Print_Success == respCode) {
            printStatus = 0x00;
        } else if (PrintRespCode.Printer_PaperLack == respCode) {
            printStatus = 0x08;
        } else if (PrintRespCode.Printer_PaperTypeError == respCode) {
            printStatus = 0x10;
        } else if (PrintRespCode.Printre_TooHot == respCode) {
            printStatus = 0x20;
        } else if (PrintRespCode.Printer_Busy == respCode) {
            printStatus = 0x40;
        } else if (PrintRespCode.Printer_Vol_TooLow == respCode) {
            printStatus = (byte) 0x80;
        } else {
            // When returned from the int-typed print methods, 0x80 and 0xFF widen with sign to
            // -128 and -1, so callers comparing against 0x80 or 0xFF must mask with 0xFF first.
            printStatus = (byte) 0xFF;
        }
        return printStatus;
    }
}
