/*
 * Turns text, images, one-dimensional barcodes and QR codes into raster chunks 384 dots wide,
 * queues them, and sends them to the printer through PrinterCommand. It also provides helpers for
 * print density, paper feed and black-mark detection. Text added with appendTextEntity2 waits in
 * textEntities until an append or print call runs parstTextToBitmap, which lays it out with
 * parseTextEntities, draws it with getDrawBitmap and passes the bitmap to appendImage. appendImage
 * splits each bitmap into chunks and stores each one with a six-byte BCD header as a PrintBuff in
 * buffs. startPrint drains buffs and sends the chunks in order; when paper runs out it saves a
 * tail of them in nopaperPrintBuffs so a later call with nothing queued can resend them. The
 * isBusy flag makes a print call return Printer_Busy while another run is sending.
 */
package com.evretec.smartposapi.printer;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;

import com.evretec.command.device.DeviceCommand;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.command.printer.PrinterCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.CardReader;
import com.evretec.smartposapi.device.usagerecord.UsageRecordManager;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.welbera.utils.BCDDecode;
import com.evretec.utils.FileUtils;
import com.evretec.utils.HardWareInfoUtil;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.solralio.zxing.BarcodeFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 打印数据缓存类
 */
public class Printer2 {
    private final String TAG = Printer2.class.getSimpleName();

    /**
     * Printable width in dots. Every header built by getPrintTitle declares this width, appended
     * images wider than it are scaled or rejected, and text lines wrap at it by default.
     */
    private static final int MAX_PX = 384;//最大像素点

    /**
     * Shared instance that getInstance creates lazily and returns.
     */
    private static Printer2 self = null;


    // 打印数据存储类
    private  List<PrintBuff> buffs = new ArrayList<>();

    /**
     * Font file paths that getFontTypeFace loads on first use; a path that fails to load leaves
     * its cached Typeface null and only logs the exception.
     */
    public static final String SYSTEM_FONTS_SIMSUN_TTC = "system/fonts/simsun.ttc";
    public static final String SYSTEM_FONTS_SIMKAI_TTF = "system/fonts/SIMKAI.TTF";
    public static final String SYSTEM_FONTS_MSGOTHIC_TTC = "system/fonts/MSGOTHIC.TTC";
    public static final String SYSTEM_FONTS_MSYH_TTF = "system/fonts/MSYH.TTF";
    public static final String SYSTEM_FONTS_IMPACT_REGULAR_TTF = "system/fonts/IMPACT_REGULAR.TTF";
    public static final String SYSTEM_FONTS_AVENIR_NEXT_CONDENSED_BLOD_TTF = "system/fonts/AVENIR_NEXT_CONDENSED_BLOD.TTF";
    public static final String SYSTEM_FONT_FZZDX_TTF = "system/fonts/fzzdx.ttf";
    public static final String boldTTFPath = "system/fonts/fzzdxct.ttf";// 粗体中文字体-自定义

    /**
     * Added below every text line in getDrawBitmap and added to the height of getDrawBitmapInLine
     * bitmaps.
     */
    private int lineSpaceing = 0;//行间距，默认为0

    /**
     * 字间距，默认0
     */
    private int wordSpacing = 0;

    /**
     * Passed to BitmapUtils.drawPxPonit for every appended image; text, barcodes and QR codes all
     * reach the printer through that path, so the setting applies to all of them.
     */
    private boolean reverse = false;//是否反白，默认false

    /**
     * Set while startPrint or startPrintBuffer runs and cleared in their finally blocks; while it
     * is set, initPrinter, getPrinterStatus and the print calls return Printer_Busy without
     * touching the printer.
     */
    private boolean isBusy = false; // 打印机是否忙碌状态

    /**
     * Read only by getDrawBitmap, so it rotates queued text by 180 degrees but not images,
     * barcodes or addTextInLine output.
     */
    private boolean isInversion = false;// 是否反转180°( 默认false)

    private final int BITMAP_MAX_WIDTH = 384;

    /**
     * One raster chunk ready to send: prnMsg is the six-byte header from getPrintTitle or
     * getPrintBuff (two BCD fields, then two zero bytes), and prn is the dot data passed to
     * printData together with it.
     */
    public class PrintBuff
    {
        byte[] prnMsg = new byte[3 * 2];
        byte[] prn = new byte[0];
        int resCode = 0;

        public PrintBuff(byte[] prnMsg, byte[] prn)
        {
            this.prn = prn;
            this.prnMsg = prnMsg;
        }
    }

    /**
     * One laid-out line from parseTextEntities. chars, codePoints, paints and charWidths hold one
     * entry per character, and getDrawBitmap walks them by a shared index. lineWidth is the
     * running sum of character widths plus wordSpacing. With lineBreak false, getDrawBitmap draws
     * the line on the previous line's baseline.
     */
    private class TextLine
    {
        int lineIndex;
        float lineWidth = 0;
        Align align = Align.LEFT;
        float ascent = 0;
        int offset = 0;
        StringBuffer chars = new StringBuffer();
        List<String> words = new ArrayList<>();
        List<Integer> codePoints = new ArrayList<>();
        List<Paint> paints = new ArrayList<>();
        List<Float> charWidths = new ArrayList<>();
        List<Integer> lineThroughs = new ArrayList<>();
        int textSize;
        boolean lineBreak = true;
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards. Its
     * buffers, spacing, font caches and paper-lack state are shared by every caller that goes
     * through this method.
     */
    public static Printer2 getInstance()
    {
        if (self == null) {
            self = new Printer2();
        }
        return self;
    }

    //IO 读取打印浓度路径
    private final String GRAY_LEVEL_PATH = "data/Socsiconfig/print_greyscale.cfg";

    /**
     * return:-1 设备目录nosuchfile ,-2 异常
     * 获取当前打印浓度
     * @return
     */
    public int getSystemPrintGrayLevel() {
       // Returns -1 when the file is missing or reads back as null, and -2 when its contents don't
       // parse as an int. Integer.valueOf rejects surrounding whitespace, so a file holding "5"
       // followed by a newline yields -2.
       if (FileUtils.isFileExists(GRAY_LEVEL_PATH)) {
           //存在
            byte[] readbuff = FileUtils.readFile2Bytes(GRAY_LEVEL_PATH);
            if (readbuff != null) {
                try {
                    return Integer.valueOf(new String(readbuff));
                } catch (Exception e) {
                    e.printStackTrace();
                    return -2;
                }
            }
        }
        return -1;
    }

    /**
     * 设置打印浓度
     *
     *@param  gray 打印深度
     *@return ture:成功;false:失败
     */
    public boolean setSystemPrintGrayLevel(int gray) {
        // Writes the decimal text of gray only when the config file already exists; otherwise
        // nothing is written and false is returned.
        if (FileUtils.isFileExists(GRAY_LEVEL_PATH)) {
            byte[] writebuff = (gray + "").getBytes();
            return FileUtils.writeFileFromIS(GRAY_LEVEL_PATH, new ByteArrayInputStream(writebuff), false);
        }

        return false;
    }

    public int getPrintGrayLevel() {
        // Asks the printer for parameter type 7, the same type setPrintConcentration writes. If
        // the read throws, the exception is logged and whatever parameterNumber then holds is
        // returned.
        PrinterParameter printerParameter = new PrinterParameter();
        printerParameter.parameterType = 7;
        try {
            PrinterCommand.getInstance().readParameter(printerParameter);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return printerParameter.parameterNumber;
    }

    /**
     * 设置打印机浓度
     * @param printGrayLevel 浓度 0~7 越大浓度越高
     */
    public void setPrintGrayLevel(int printGrayLevel) {
        // Delegates to setPrintConcentration, so values above 7 are lowered in the same way.
        // Out-of-range values throw there and are only logged here, and the boolean result is
        // discarded.
        try {
            setPrintConcentration(printGrayLevel);
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached once isHighVol reads it from the hardware info; while it is empty, each isHighVol
     * call queries the terminal again.
     */
    private String mb = null;
    /**
     * Values for the type argument of takePaper and appendTakePaper: 0 feeds in 24-row steps, 1
     * feeds single rows 8 bytes wide.
     */
    public static final int FEEDING_PAPER = 0;
    public static final int FEEDING_PAPER_DOT_MATRIX = 1;
    /**
     * Values for contentLoc in addHri: 1 puts the text above, 2 below, 3 both. 0, like any value
     * outside 1..3, leaves the barcode without text.
     */
    public static final int CONTENT_TYPR_NONE = 0;
    public static final int CONTENT_TYPR_UP = 1;
    public static final int CONTENT_TYPR_DOWN = 2;
    public static final int CONTENT_TYPR_UP_DOWM = 3;

    /**
     * Returns true only when the cached hardware field contains "GY". Any exception while fetching
     * or parsing the hardware info is logged and yields false, so setPrintConcentration then skips
     * its battery cap.
     */
    private boolean isHighVol()
    {
        boolean result = false;
        try {
            if(StringUtil.isEmpty(mb)){
                byte[] b = TerminalManager.getInstance().getHardwareInfo();
                if(HardWareInfoUtil.getInstance().init(b)){
                    mb =  (String) HardWareInfoUtil.getInstance().parse().get("M_B");
                }
            }
            if(!StringUtil.isEmpty(mb)&&mb.contains("GY")) {
                result = true;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 初始化打印机
     *
     */
    public PrintRespCode initPrinter() throws SDKException {
        // When the printer is busy, both queues are left untouched. Otherwise queued chunks and
        // pending text are dropped before PrinterCommand.init runs; nopaperPrintBuffs and
        // printerNoPaper are not reset here.
        if (isBusy)
        {
            return PrintRespCode.Printer_Busy;
        }
        if(buffs!=null) {
            buffs.clear();
        }
        if(textEntities!=null) {
            textEntities.clear();
        }

        if(PrinterCommand.getInstance().init()) {
            return PrintRespCode.Print_Success;
        }else{
            return PrintRespCode.Printer_Fail;
        }
    }

    /**
     *  是否有打印机
     *  @return true:是
     * */
    public boolean havePrinter() throws SDKException {
        // Any model type other than 6 counts as having a printer.
        return 6 != DeviceCommand.getInstance().getModelInfo().getType();
    }

    /*
     * 获取打印机状态
     *@return PrintRespCode
     */
    public PrintRespCode getPrinterStatus() throws SDKException{

        PrintRespCode respCode;

        if (isBusy) {
            return PrintRespCode.Printer_Busy;
        }

        // The magnetic card reader is closed while the status is polled, and reopened afterwards
        // only if CardReader reports that it was open.
        CmdMagcard.getInstance().colsedMagCardReader();

        respCode =  PrinterCommand.getInstance().getPrintStatus();

        // A busy reply triggers up to ten more queries, 100 ms apart. A printer that stays busy is
        // therefore reported as busy after about one second.
        if (respCode == PrintRespCode.Printer_Busy) {

            // 如果是忙碌状态，则需要重复10次打印机状态判断
            for (int i =0;i < 10;i++) {
                respCode = PrinterCommand.getInstance().getPrintStatus();
                if (respCode != PrintRespCode.Printer_Busy) {
                    break;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }


        if (CardReader.getInstance().isMagOpen()) { // 如果磁卡之前是打开的
            CmdMagcard.getInstance().openMagCardReader();
        }

        return respCode;
    }

    /**
     * 追加走纸指定行数(手动调纸),cmd,无打印步骤
     */
    public PrintRespCode appendTakePaper(int type, int val) {

        // Pending text is flushed first so the blank feed lands after it. Type 0 queues val*24
        // all-zero rows one byte wide; val is capped at 50, so at most 1200 rows. Type 1 queues
        // val rows of 8 zero bytes. The chunk only reaches the printer on the next startPrint.
        parstTextToBitmap();
        PrintBuff buff = null;

        if (type == 0) {
            if (val > 50) {
                return PrintRespCode.Printer_Fail;
            }

            buff = getPrintBuff(1, val*24, new byte[1*(val*24)]);
        } else if (type == 1) {
            buff = getPrintBuff(8, val, new byte[8*val]);
        }
        
        buffs.add(buff);

        return PrintRespCode.Print_Success;
    }
    /**
     * 走纸指定行数(手动调纸),cmd
     */
    public PrintRespCode takePaper(int type, int val) {

        // Builds the same chunk as appendTakePaper but sends it at once, without going through
        // buffs or the isBusy check. printLen counts rows: val*24 for type 0 (val 3 gives 72) and
        // val for type 1. It is recorded under "takePaper" once printData returns, whatever the
        // result.
        int printLen = 0;
        PrintBuff buff = null;

        if (type == 0) {
            if (val > 50) {
                return PrintRespCode.Printer_Fail;
            }

            buff = getPrintBuff(1, val*24, new byte[1*(val*24)]);
            printLen = val*24;
        } else if (type == 1) {
            buff = getPrintBuff(8, val, new byte[8*val]);
            printLen = val;
        }

        // Eight 0xff bytes, passed with every printData call in this class.
        byte[] contion = new byte[8];
        Arrays.fill(contion, (byte) 255);
        try {
            PrintRespCode retCode = PrinterCommand.getInstance().printData((byte)0x4d, (byte)255, (byte)0x00, buff.prnMsg, contion, buff.prn);

            recordPrintLen("takePaper", printLen);

            return retCode;
        } catch(SDKException e) {
            e.printStackTrace();
        }

        return PrintRespCode.print_Unknow;

    }

    /**
     * 填充打印协议头
     * @param lineAmount    打印行数
     * @param lineByte      打印点数
     * @param prn           打印数据
     * @return
     */
    private PrintBuff getPrintBuff(int lineByte, int lineAmount, byte[] prn) {
        // Same header layout as getPrintTitle, except that the first field is the caller's
        // lineByte instead of MAX_PX. Each value is formatted as four decimal digits and packed by
        // str2Bcd into two bytes, so a lineAmount of 72 becomes the digits 0072.
        byte[] prnMsg = new byte[3 * 2];
        int index = 0;
        byte[] bcd = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", lineByte));
        System.arraycopy(bcd, 0, prnMsg, index, 2);
        index += 2;

        byte[] bcd1 = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", lineAmount));
        System.arraycopy(bcd1, 0, prnMsg, index, 2);
        index += 2;

        byte[] bcd2 = {0x00,0x00};
        System.arraycopy(bcd2, 0, prnMsg, index, 2);
        index += 2;

        return new PrintBuff(prnMsg, prn);
    }

    /**
     * The line count is cast to a byte, so only its low eight bits reach the printer: 300 is sent
     * as 44.
     */
    public boolean takePaperLine(int line) throws SDKException {
        return PrinterCommand.getInstance().setParameterRaw((byte)0x4c, (byte)line);
    }

    /**
     * 回纸
     * @param line 回纸行数
     * @return
     */
    public boolean takeBackPaperLine(int line) throws SDKException {
        // The same byte cast as in takePaperLine applies to line here.
        return PrinterCommand.getInstance().setParameterRaw((byte)0x42, (byte)line);
    }

    /**
     * 设置文字行间距
     *
     * @param lineSpaceing 间距，默认0像素
     */
    public void setLineSpace(int lineSpaceing)
    {
        this.lineSpaceing = lineSpaceing;
    }

    /**
     * 设置打印字间距
     *
     * @param spacing 0~336 ,超出范围时返回false,默认0
     */
    public boolean setWordSpacing(int spacing) {

        // Accepted range is 0 to 336 inclusive. parseTextEntities adds this value after every
        // character: with characters 24 dots wide, 16 fit on a 384-dot line at spacing 0, but only
        // 11 at spacing 10 (11 × 34 = 374).
        if (spacing < 0 || spacing > 336) {
            return false;
        }

        this.wordSpacing = spacing;
        return true;
    }

    /**
     * 设置打印机浓度
     *
     * @param concentration 0~15，数值越大，浓度越大,超过7按7处理
     */
    public boolean setPrintConcentration(int concentration) throws SDKException {

        // Values outside 0..15 throw; 8 through 15 are then treated as 7.
        if (concentration < 0 || concentration > 15) {
            throw  new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        if (concentration > 7) {
            concentration = 7;
        }

        PrinterParameter printerParameter = new PrinterParameter();
        printerParameter.parameterType = 7;
        printerParameter.parameterNumber = concentration;

        // 高压机型电量80%以上时,最大浓度设为2
        if(isHighVol())
        {
            // Battery capacity is read as text. With a reading of 85, a requested 10 goes from 10
            // to 7 to 2. A reading that fails to parse is logged and no cap is applied.
            String volStr = FileUtils.readFile2String("/sys/class/power_supply/battery/capacity","UTF-8");
            int vol = 0;
            try {
                if (!StringUtil.isEmpty(volStr)) {
                    vol = Integer.valueOf(volStr);
                    if (vol >= 80) {
                        if (printerParameter.parameterNumber > 2) {
                            printerParameter.parameterNumber = 2;//降低浓度
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        try {
            PrinterCommand.getInstance().setParameter(printerParameter);
        } catch (SDKException e) {
            e.printStackTrace();
        }

        return PrinterCommand.getInstance().setParameter(printerParameter);
    }

    /**
     * 反白（黑底白字）
     * @param reverse false关闭反白
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * 是否翻转180°(倒立)
     * @param isInversion
     */
    public void setInversion(boolean isInversion) {
        this.isInversion = isInversion;
    }


    /**
     * Return codes of the append methods; printBarCode, printQrCode and the other print helpers
     * map them onto PrintRespCode values.
     */
    public static final int APPEND_RESULT_SUCCESS = 0;
    public static final int APPEND_RESULT_IMAGE_DATA_NULL = -1;
    public static final int APPEND_RESULT_WIDTH_OVERFLOW = -2;

    /**
     * 追加打印图片
     * 边框偏移为0,不考虑边框偏移,从左至右摆放打印
     *
     * @param imageBitmap 图片
     */
    public int appendImage(Bitmap imageBitmap) {
        // A bitmap wider than MAX_PX goes through BitmapUtils.ratio with MAX_PX as the target. The
        // result is placed at offset 0 and converted with the fixed grey value of the
        // four-argument overload.
        if (imageBitmap == null) {
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }

        Bitmap bm = null;
        if (imageBitmap.getWidth() > MAX_PX) {
            bm = BitmapUtils.ratio(imageBitmap, MAX_PX, 0);
        } else {
            bm = imageBitmap;
        }

        return appendImage(0, bm.getWidth(), bm.getHeight(), bm);
    }

    /**
     * 追加打印图片
     * 边框偏移为0,不考虑边框偏移,从左至右摆放打印
     *
     * @param widthOffset 宽度偏移
     * @param imageWidth  图片宽度
     * @param imageHeigth 图片高度
     * @param imageBitmap 图片
     */
    public int appendImage(int widthOffset, int imageWidth, int imageHeigth, Bitmap imageBitmap) {
        // Pending text is flushed into buffs first, so earlier text prints above this image. An
        // offset plus width beyond 384 is rejected before any conversion; for example, offset 100
        // with a 300-wide image gives 400.
        parstTextToBitmap();
        if (imageBitmap == null) {
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }

        if (widthOffset + imageWidth > MAX_PX) {
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        // drawPxPonit receives 200 as its grey value here; the overload that takes greyVal lets
        // callers choose it. The listener is empty, so only the returned chunks are used.
        byte[][] temArry = BitmapUtils.drawPxPonit(imageBitmap, imageWidth, imageHeigth, widthOffset, reverse,
                200, new BitmapUtils.DrawPxListener() {
                    public void getPxData(byte[] px, int PxWidth) {

                    }
                });

        // Each chunk's header declares 32 rows, except the last, which declares the leftover
        // height when the height is not a multiple of 32. For a 100-row image returned as four
        // chunks, the headers read 32, 32, 32 and 4; for a 96-row image, all of them read 32.
        int lastLine = imageHeigth % 32;

        for (int i = 0; i < temArry.length; i++) {


            // 最后一幅图片做特殊处理
            if (i == temArry.length-1){
                if (lastLine > 0) {
                    buffs.add(new PrintBuff(getPrintTitle(384,lastLine), temArry[i]));
                } else  {
                    buffs.add(new PrintBuff(getPrintTitle(384,32), temArry[i]));
                }
            } else {
                buffs.add(new PrintBuff(getPrintTitle(384,32), temArry[i]));
            }
        }
        return APPEND_RESULT_SUCCESS;
    }

    /**
     * The append, getPrintBuffer and startPrint paths call this so queued text reaches buffs
     * before whatever comes next, keeping output in call order. textEntities must be cleared
     * before appendImage runs, because appendImage calls back into this method. If rotation in
     * getDrawBitmap runs out of memory, the bitmap is null, appendImage returns
     * APPEND_RESULT_IMAGE_DATA_NULL, and the cleared text is not printed.
     */
    private void parstTextToBitmap(){
        if(textEntities!=null && textEntities.size()>0){
            List<TextLine> lines = parseTextEntities(textEntities);

            Bitmap bitmap = getDrawBitmap(lines);

            //清空文字内容
            textEntities.clear();

            appendImage(bitmap);
        }
    }
    /**
     * Same as the four-argument overload, except that greyVal is passed to drawPxPonit in place of
     * 200.
     */
    public int appendImage(int widthOffset, int imageWidth, int imageHeigth, Bitmap imageBitmap, int greyVal) {
        Log.d(TAG, "width =" + imageWidth + " height = " + imageHeigth);
        parstTextToBitmap();
        if (imageBitmap == null) {
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }

        if (widthOffset + imageWidth > MAX_PX) {
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        byte[][] temArry = BitmapUtils.drawPxPonit(imageBitmap, imageWidth, imageHeigth, widthOffset, reverse,
                greyVal, new BitmapUtils.DrawPxListener() {
                    public void getPxData(byte[] px, int PxWidth) {

                    }
                });

        int lastLine = imageHeigth % 32;

        for (int i = 0; i < temArry.length; i++) {


            // 最后一幅图片做特殊处理
            if (i == temArry.length-1){
                if (lastLine > 0) {
                    buffs.add(new PrintBuff(getPrintTitle(384,lastLine), temArry[i]));
                } else  {
                    buffs.add(new PrintBuff(getPrintTitle(384,32), temArry[i]));
                }
            } else {
                buffs.add(new PrintBuff(getPrintTitle(384,32), temArry[i]));
            }
        }
        return APPEND_RESULT_SUCCESS;
    }

    /**
     * 可以打印的幅宽度是固定的384
     * 第0-2B為幅宽，第2-4B為幅高，均为BCD码，第4-6B为0
     *
     * @param imageWidth  图片幅的宽度
     * @param imageHeigth 图片幅的高度
     * @return
     */
    private byte[] getPrintTitle(int imageWidth, int imageHeigth) {
        // The width field is always MAX_PX, written as the digits 0384, followed by the height; a
        // 32-row chunk gets the digits 0384 0032 and then two zero bytes.
        byte[] tmp = new byte[2 * 3];
        int postion = 0;
        byte[] bcd = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", MAX_PX));

        System.arraycopy(bcd, 0, tmp, postion, 2);
        postion += 2;
        bcd = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", imageHeigth));
        System.arraycopy(bcd, 0, tmp, postion, 2);
        postion += 2;
        bcd = new byte[]{0x00, 0x00};
        System.arraycopy(bcd, 0, tmp, postion, 2);

        return tmp;
    }

    /**
     * 追加打印图片
     * 按对齐方式摆放打印
     *
     * @param imapeBitmapManage
     * @param align
     */
    public int appendImage(Bitmap imapeBitmapManage, Align align) {
        // The left offset is the free space beside the image. CENTER halves it, LEFT sets it to
        // zero, and any other Align, RIGHT included, keeps it whole, which pushes the image to the
        // right edge. A 200-wide image gets 92, 0 or 184. Conversion uses imageGreyVal rather than
        // the fixed 200.
        if (imapeBitmapManage == null) {
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }

        Bitmap rebmp = null;
        if (imapeBitmapManage.getWidth() > MAX_PX) {
            rebmp = BitmapUtils.ratio(imapeBitmapManage, MAX_PX, 0);
        } else {
            rebmp = imapeBitmapManage;
        }

        int spacing = Printer2.MAX_PX - rebmp.getWidth();
        if (align == Align.CENTER) {
            spacing = spacing / 2;
        } else if (align == Align.LEFT) {
            spacing = 0;
        }
        return appendImage(spacing, rebmp.getWidth(), rebmp.getHeight(), rebmp, imageGreyVal);
    }

    /**
     * 打印二维条码
     *
     * @param width         条码宽度
     * @param errorLevel    纠错等级
     * @param contentLength 内容长度
     * @param margin        边界
     * @param content       二维码实际内容
     * @throws SDKException
     */
    public PrintRespCode printDimensionalBarCode(int width, int errorLevel, int contentLength, int margin, String content) throws SDKException {
        // Sent straight to the printer with printRaster, without going through buffs or isBusy.
        // The content is encoded as GBK bytes, and contentLength is taken from the caller as given
        // and encoded with len2LLVAR rather than derived from content.
        return PrinterCommand.getInstance().printRaster(width, errorLevel, LengthUtil.len2LLVAR(contentLength), margin, StringUtil.str2bytesGBK(content));
    }

    /**
     * 打印一维条码
     *
     * @param width     打印条码宽度，最大384
     * @param height    打印条码高度
     * @param widthLeft 条码左边留白区，
     * @param heigthTop 条码顶部留白区，
     * @param barCode   内容
     * @return
     */
    public PrintRespCode printBarCode(int width, int height, int widthLeft, int heigthTop, String barCode) {

        // Appends the barcode and then calls startPrint, so anything already in buffs is printed
        // ahead of it.
        BarcodeFormat format = BarcodeFormat.CODE_128;
        Bitmap mbitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, width, height, format, 1);
        if(mbitmap == null){
            return PrintRespCode.Printer_Bitmap_TooWide;
        }

        // A first pass with multiplier 1 gives the barcode's natural width, and integer division
        // tells how many times that fits into width. A second pass uses that count as the
        // multiplier: with width 384 and a natural width of 150, bit is 2 and the barcode is
        // generated again with 2.
        int bit = width / mbitmap.getWidth();

        if (bit > 1) {
            mbitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, width, height, format, bit);
        }

        int error = appendImage(widthLeft, mbitmap.getWidth(), mbitmap.getHeight(), mbitmap);
        if(error == APPEND_RESULT_SUCCESS) {
            return startPrint();
        } else if (error == APPEND_RESULT_WIDTH_OVERFLOW) {
            return PrintRespCode.Printer_Bitmap_TooWide;
        }else if (error == APPEND_RESULT_IMAGE_DATA_NULL) {
            return PrintRespCode.Print_NO_CONTENT;
        }else{
            return PrintRespCode.print_Unknow;
        }
    }

    /**
     * 打印二维码
     *
     * @param width
     * @param height
     * @param widthLeft
     * @param barCode
     * @return
     */
    public PrintRespCode printQrCode(int width, int height, int widthLeft, String barCode) {

        // A null QR bitmap maps to Print_NO_CONTENT; after a successful append, startPrint prints
        // everything queued, including this code.
        Bitmap mbitmap = GraphicsCodeUtils.generateQRCode(barCode, width, height);
        if(mbitmap == null){
            return PrintRespCode.Print_NO_CONTENT;
        }

        int error = appendImage(widthLeft, mbitmap.getWidth(), mbitmap.getHeight(), mbitmap);
        if(error == APPEND_RESULT_SUCCESS) {
            return startPrint();
        } else if (error == APPEND_RESULT_WIDTH_OVERFLOW) {
            return PrintRespCode.Printer_Bitmap_TooWide;
        }else if (error == APPEND_RESULT_IMAGE_DATA_NULL) {
            return PrintRespCode.Print_NO_CONTENT;
        }else{
            return PrintRespCode.print_Unknow;
        }
    }

    /**
     * 追加打印条码
     *
     * @param width     条码bitmap宽度
     * @param height    条码bitmap高度
     * @param widthLeft 条码左边留白区，打开反白时不能为0
     * @param widthSpac 已废弃
     * @param barCode   条码信息
     */
    public int appendBarCode(int width, int height, int widthLeft, int widthSpac, String barCode) {
        // A null bitmap from either pass is reported as APPEND_RESULT_WIDTH_OVERFLOW. The result
        // is only queued, and its chunks are converted with grey value 128.
        parstTextToBitmap();
        Bitmap bitmap = null;
        BarcodeFormat format = BarcodeFormat.CODE_128;

        bitmap =  GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, width, height, format, 1);

        if(bitmap == null){
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        int bit = width / bitmap.getWidth();

        if (bit > 1) {
            bitmap =  GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, width, height, format, bit);
        }


        if(bitmap == null){
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }
        return appendImage(widthLeft, bitmap.getWidth(), bitmap.getHeight(), bitmap, 128);
    }


    /**
     * 以像素点追加打印条码
     *
     * @param pixelPoint 单个像素边线长度 取值1-5
     * @param height     条码高度 （0-MAX)
     * @param widthLeft  左边留白（0-MAX)
     * @param widthSpac  已弃用为了兼容旧版可传0
     * @param barCode    要打印的条码内容
     */
    public int appendBarCodeByPixel(int pixelPoint, int height, int widthLeft, int widthSpac, String barCode) {
        // Delegates with CODE_128 as the format.
        return appendBarCodeByPixel(pixelPoint, height, widthLeft, BarcodeFormat.CODE_128, barCode);
    }

    /**
     * 以像素点追加打印条码
     *
     * @param pixelPoint       单个像素边线长度 取值1-5
     * @param height           条码高度 （0-MAX)
     * @param widthLeft        左边留白（0-MAX)
     * @param barcodeEncodeing 条码类型(见BarcodeFormat)
     * @param barCode          要打印的条码内容
     */
    public int appendBarCodeByPixel(int pixelPoint, int height, int widthLeft, BarcodeFormat barcodeEncodeing, String barCode) {
        // The generator is given MAX_PX - widthLeft as the width, so the margin reduces the space
        // available to the barcode. A null result is reported as APPEND_RESULT_WIDTH_OVERFLOW.
        parstTextToBitmap();
        Bitmap bitmapManage = null;
        bitmapManage = GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, MAX_PX-widthLeft, height, barcodeEncodeing, pixelPoint);

        if(bitmapManage == null){
            Log.e("width out of bounds");
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        return appendImage(widthLeft, bitmapManage.getWidth(), bitmapManage.getHeight(), bitmapManage, 128);
    }

    /**
     * 以边线(既约定单个像素的长度) 追加打印一维条码（内容查询）
     *
     * @param pixelPoint 单个像素边线长度 取值1-5
     * @param height     条码高度 （0-MAX)
     * @param widthLeft  对齐方式
     * @param heightTop  页首留白 （0-MAX)
     * @param barCode    要打印的条码内容
     * @param contentLoc 内容在条码上(contentLoc:1) 下(contentLoc:2) 上下(contentLoc:3)
     */

    public PrintRespCode printBarCodeWithContentByPixel(int pixelPoint, int height, Align widthLeft,
                                                        int heightTop, int contentLoc, String barCode)
    {
        // Generates the barcode with the full 384 dots available, adds the text with addHri,
        // places it by Align through appendImage(Bitmap, Align), and then prints the whole queue.
        parstTextToBitmap();
        Bitmap image =  null;

        image =  GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, MAX_PX, height,
                BarcodeFormat.CODE_128, pixelPoint);

        if(image == null){
            return PrintRespCode.Printer_Bitmap_TooWide;
        }

        image = addHri(contentLoc, barCode,image);

        int error = appendImage(image, widthLeft);
        if(error == APPEND_RESULT_SUCCESS) {
            return startPrint();
        } else if (error == APPEND_RESULT_WIDTH_OVERFLOW) {
            return PrintRespCode.Printer_Bitmap_TooWide;
        }else if (error == APPEND_RESULT_IMAGE_DATA_NULL) {
            return PrintRespCode.Print_NO_CONTENT;
        }else{
            return PrintRespCode.print_Unknow;
        }
    }


    /**
     * 打印条码（内容查询）
     *
     * @param width      打印条码宽度，最大384
     * @param height     打印条码高度
     * @param widthLeft  对齐方式
     * @param heightTop  条码顶部留白区
     * @param contentLoc 内容在条码上(contentLoc:1) 下(contentLoc:2) 上下(contentLoc:3)
     * @param barCode    内容
     * @return
     */
    public PrintRespCode printBarCodeWithContent(int width, int height, Align widthLeft,
                                                 int heightTop, int contentLoc, String barCode) {
        // Uses the same two-pass sizing as printBarCode, then addHri and placement by Align, and
        // finally prints everything queued.
        parstTextToBitmap();
        Bitmap bitmap = null;
        BarcodeFormat format = BarcodeFormat.CODE_128;
        bitmap =  GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, width, height, format, 1);

        if(bitmap == null){
            return PrintRespCode.Printer_Bitmap_TooWide;
        }

        int bit = width / bitmap.getWidth();

        if (bit > 1) {
            bitmap =  GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, width, height, format, bit);
        }


        Bitmap tmp = addHri(contentLoc, barCode , bitmap);
        int error = appendImage(tmp, widthLeft);
        if(error == APPEND_RESULT_SUCCESS) {
            return startPrint();
        } else if (error == APPEND_RESULT_WIDTH_OVERFLOW) {
            return PrintRespCode.Printer_Bitmap_TooWide;
        }else if (error == APPEND_RESULT_IMAGE_DATA_NULL) {
            return PrintRespCode.Print_NO_CONTENT;
        }else{
            return PrintRespCode.print_Unknow;
        }
    }


    /**
     * 追加打印条码
     *
     * @param width            条码bitmap宽度
     * @param height           条码bitmap高度
     * @param widthLeft        对齐方式
     * @param barcodeEncodeing 条码类型(见BarcodeFormat)
     * @param contentLoc       内容在条码上(contentLoc:1) 下(contentLoc:2) 上下(contentLoc:3)
     * @param barCode   条码信息
     */
    public int appendBarCodeWithContent(int width, int height, Align widthLeft,
                                        BarcodeFormat barcodeEncodeing, int contentLoc, String barCode)
    {
        // Unlike the other barcode appends, a null first pass returns
        // APPEND_RESULT_IMAGE_DATA_NULL here. The result is only queued, not printed.
        parstTextToBitmap();
        Bitmap bitmap = null;
        bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, width, height, barcodeEncodeing, 1);

        if(bitmap == null){
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }

        int bit = width / bitmap.getWidth();
        if (bit > 1) {
            bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, width, height, barcodeEncodeing, bit);
        }


        Bitmap tmp = addHri(contentLoc, barCode , bitmap);
        return appendImage(tmp, widthLeft);


    }

    /**
     * 追加打印一维码
     *
     * @param width      条码宽度,最大384
     * @param height     条码高度
     * @param widthLeft  条码左边留白区，，打开反白时不能为0，
     * @param widthSpac  已废弃
     * @param contentLoc 1 表示内容在码上面， 2表示内容在码下面， 3表示上下都有
     * @param barCode    条码内容
     */
    public int appendBarCode(int width, int height, int widthLeft, int widthSpac, int contentLoc, String barCode) {
        // The text added by addHri makes the bitmap taller, not wider, so the width check in
        // appendImage sees the barcode's own width.
        parstTextToBitmap();
        BarcodeFormat format = BarcodeFormat.CODE_128;
        Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, width, height, format, 1);
        if(bitmap == null){
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        int bit = width / bitmap.getWidth();

        if (bit > 1) {
            bitmap =  GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, width, height, format, bit);
        }
        if(bitmap == null){
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        Bitmap tmp = addHri(contentLoc, barCode , bitmap);

        return appendImage(widthLeft, tmp.getWidth(), tmp.getHeight(), tmp);

    }

    /**
     * 追加打印一维码
     *
     * @param width      条码宽度,最大384
     * @param height     条码高度
     * @param widthLeft  条码左边留白区，打开反白时不能为0，
     * @param widthSpac  已废弃
     * @param contentLoc 1: 内容在条码上面 2：内容在条码下面 3：上下都有
     * @param barCode    条码内容
     */
    public int appendBarCode(int width, int height, int widthLeft, int widthSpac, int contentLoc, String barCode , int greyVal) {
        // Same as the six-argument version, but passes greyVal on to drawPxPonit.
        parstTextToBitmap();
        BarcodeFormat format = BarcodeFormat.CODE_128;
        Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, width, height, format, 1);
        if(bitmap == null){
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        int bit = width / bitmap.getWidth();

        if (bit > 1) {
            bitmap =  GraphicsCodeUtils.CreateOneDCodeByPixel(barCode, width, height, format, bit);
        }
        if(bitmap == null){
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        // 增加内容数字在条码上下的功能
        Bitmap tmp = addHri(contentLoc, barCode , bitmap);

        return appendImage(widthLeft, tmp.getWidth(), tmp.getHeight(), tmp, greyVal);
    }

    /*
    *
    *  gapLoc:1 上 2：下 3； 上下
     */
    private Bitmap addHri(int contentLoc , String barCode , Bitmap bitmap){
        // Text size starts at 24 and drops to (w - 30) / length * 2 when that is smaller, with
        // integer division before the doubling. A 200-wide code for 20 characters gets 170 / 20 =
        // 8, doubled to 16.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int defaultLen = 24;//默认字体 ，文字对应点数的情况

        int newSize = (w - 30)/barCode.length()*2;

        if(newSize < defaultLen)
            defaultLen = newSize;

        // barCode must be non-empty even for contentLoc values that skip the text, because the
        // text size is computed before this check.
        if(contentLoc>3 || contentLoc < 1){//参数错误，不需要添加
            return bitmap;
        }

        // The bitmap grows by one text row plus 7 dots, or by two rows plus 14 dots for contentLoc
        // 3. With h 80 and size 24, that gives 111 or 142.
        int newH = h;

        if( contentLoc == 3)//上下显示 加长2倍
            newH = h + defaultLen * 2 ;
        else
            newH = h + defaultLen ;

        //上下文字底边预留空间 按照baselineY计算
        newH = newH + 7;
        if(contentLoc == 3)
            newH = newH + 7;

        Bitmap m = Bitmap.createBitmap(w, newH , Bitmap.Config.RGB_565);
        m.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(m);

        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(defaultLen);
        textPaint.setStyle(Paint.Style.FILL);
        // The text is centred horizontally over the barcode by subtracting its measured width from
        // w and halving.
        float textx = (w - textPaint.measureText(barCode))/2;
        // baselineY is the top edge of the barcode, not a text baseline: 0 when the text is below,
        // and size + 7 when text is above.
        float baselineY = 0;
        if (contentLoc == 1) { //above
            baselineY = defaultLen + 7; //7像素的起步预留
            canvas.drawText(barCode, textx, defaultLen, textPaint);
        } else if (contentLoc == 2) {// under
            baselineY = 0;
            // The lower text's baseline sits one text size below the barcode's bottom edge,
            // whether contentLoc is 2 or 3.
            canvas.drawText(barCode, textx, defaultLen + h , textPaint);
        } else { //都显示
            baselineY = defaultLen + 7;
            canvas.drawText(barCode, textx, defaultLen, textPaint);
            canvas.drawText(barCode, textx, defaultLen *2 + 7 + h , textPaint);
        }

        Paint p  = new Paint();
        p.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, baselineY, p);
        return m;
    }

    /**
     * Builds the CODE_128 image through Create2DCode. When it fits into width two or more times,
     * ratio2 stretches it horizontally by that factor while keeping its height. Placement then
     * follows the Align rules of appendImage(Bitmap, Align).
     */
    public int appendBarCode(int width, int height, Align widthLeft,
                             int heightTop, int contentLoc, String barCode) {
        BarcodeFormat format = BarcodeFormat.CODE_128;
        Bitmap bitmap = GraphicsCodeUtils.Create2DCode(barCode, BarcodeFormat.CODE_128,
                width, height, 3);

        if(bitmap == null){
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        int bit = width / bitmap.getWidth();

        if (bit > 1) {
            bitmap =  BitmapUtils.ratio2(bitmap, bitmap.getWidth() * bit, bitmap.getHeight());
        }

        return appendImage(bitmap, widthLeft);
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect on the output.
     */
    private static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 以像素点追加打印条码
     *
     * @param pixelPoint 单个像素边线长度 取值1-5
     * @param height     条码高度 （0-MAX)
     * @param widthLeft  对齐方式
     * @param heightTop  页首留白 ，
     * @param content    要打印的条码内容
     */
    public int appendBarCodeByPixel(int pixelPoint, int height, Align widthLeft, int heightTop, String content) {
        return appendBarCodeByPixel(pixelPoint, height, widthLeft,BarcodeFormat.CODE_128, content);

    }

    /**
     * 以像素点追加打印条码
     *
     * @param pixelPoint       单个像素边线长度
     * @param height           条码高度 （0-MAX)
     * @param widthLeft        对齐方式
     * @param barcodeEncodeing 条码类型(见BarcodeFormat)
     * @param content          要打印的条码内容
     */
    public int appendBarCodeByPixel(int pixelPoint, int height, Align widthLeft,
                                    BarcodeFormat barcodeEncodeing, String content) {
        // A null barcode bitmap becomes APPEND_RESULT_IMAGE_DATA_NULL in appendImage(Bitmap,
        // Align). The barcode may use the full 384 dots before alignment is applied.
        Log.d("tag","pixelPoint:" + pixelPoint + "  barcode:" + content);

        int error = appendImage(GraphicsCodeUtils.CreateOneDCodeByPixel(content, MAX_PX, height, barcodeEncodeing, pixelPoint), widthLeft);

        return error;
    }

    /**
     * 打印二维码
     *
     * @param width        二维码宽度
     * @param height       二维码高度
     * @param widthLeft    二维码距离左边距
     * @param qrCodeString 二维码信息内容
     */
    public int appendQrCode(int width, int height, int widthLeft, String qrCodeString) {
        // Uses 2 as the error-correction argument.
        return appendQrCode(width, height, widthLeft, qrCodeString, 2);
    }

    /**
     * 打印二维码
     *
     * @param width             二维码宽度
     * @param height            二维码高度
     * @param widthLeft         二维码距离左边距
     * @param qrCodeString      二维码信息内容
     * @param approximationCode 纠错等级
     */
    public int appendQrCode(int width, int height, int widthLeft, String qrCodeString, int approximationCode) {
        // The QR bitmap is placed at widthLeft; a null bitmap returns
        // APPEND_RESULT_IMAGE_DATA_NULL before any width check.
        parstTextToBitmap();
        Bitmap bitmap = GraphicsCodeUtils.Create2DCode(qrCodeString, BarcodeFormat.QR_CODE,
                width, height, approximationCode);
        if(bitmap == null){
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }

        return appendImage(widthLeft,bitmap.getWidth(),bitmap.getHeight(),bitmap);

    }

    /**
     * 追加二维码与文字排版,左右侧均包含文字与二维码
     *
     * @param qrCodeEntity 二维码
     * @param leftText     左边文字TextEntity,为null或leftOffset=0时不输出文字
     * @param leftIndent   与二维码的左边间距，以最靠二维码的点计算
     * @param rightText    右边文字TextEntity,为null或leftOffset=0时不输出文字
     * @param rightIndent  与二维码的右边间距，以最靠二维码的点计算
     * @param align        对齐方式
     * @return 是否成功(参考APPEND_RESULT_常量)
     */
    public int appendQrCodeWithText(QrCodeEntity qrCodeEntity, TextEntity leftText, int leftIndent, TextEntity rightText,
                                    int rightIndent, Align align) {
        if (qrCodeEntity == null) {
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }

        // The line is split into three columns: leftOffset dots of left text, the QR code, and
        // whatever remains on the right. With leftOffset 100 and width 150, the right column is
        // 134 dots.
        if (qrCodeEntity.leftOffset + qrCodeEntity.width > MAX_PX) {
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }

        int leftWidth = qrCodeEntity.leftOffset;
        int rightWidth = MAX_PX - leftWidth - qrCodeEntity.width;
        List<TextEntity> entities = new ArrayList<>();
        Bitmap leftBitmap = null;
        Bitmap rightBitmap = null;
        Bitmap qrBitmap = GraphicsCodeUtils.Create2DCode(qrCodeEntity.barcode, BarcodeFormat.QR_CODE,
                qrCodeEntity.width, qrCodeEntity.height, qrCodeEntity.errorCorrectionLevel);

        // Left text is laid out narrower by the indent, and by twice the indent for CENTER, so it
        // keeps clear of both edges. A laid-out block taller than the QR code is rejected with
        // APPEND_RESULT_WIDTH_OVERFLOW.
        if (leftText != null && leftWidth > 0) {
            if (leftIndent > leftWidth) {
                return APPEND_RESULT_WIDTH_OVERFLOW;
            }
            entities.add(leftText);
            if (leftText.getAlign() == Align.CENTER) {
                if (leftIndent * 2 > leftWidth) {
                    return APPEND_RESULT_WIDTH_OVERFLOW;
                }
                List<TextLine> lines = parseTextEntities(entities, leftWidth - 2 * leftIndent);
                leftBitmap = getDrawBitmap(lines, leftWidth - 2 * leftIndent);
            } else {// 右对齐与左对齐方式相同
                List<TextLine> lines = parseTextEntities(entities, leftWidth - leftIndent);
                leftBitmap = getDrawBitmap(lines, leftWidth - leftIndent);
            }
            entities.clear();

            if (leftBitmap.getHeight() > qrCodeEntity.height) {
                return APPEND_RESULT_WIDTH_OVERFLOW;
            }
        }

        // Right text follows the same indent and height rules as the left text.
        if (rightText != null && rightWidth > 0) {
            if (rightIndent > rightWidth) {
                return APPEND_RESULT_WIDTH_OVERFLOW;
            }
            entities.add(rightText);
            if (rightText.getAlign() == Align.CENTER) {
                if (rightIndent * 2 > rightWidth) {
                    return APPEND_RESULT_WIDTH_OVERFLOW;
                }
                List<TextLine> lines = parseTextEntities(entities, rightWidth - 2 * rightIndent);
                rightBitmap = getDrawBitmap(lines, rightWidth - 2 * rightIndent);
            } else {// 右对齐与左对齐方式相同
                List<TextLine> lines = parseTextEntities(entities, rightWidth - rightIndent);
                rightBitmap = getDrawBitmap(lines, rightWidth - rightIndent);
            }
            entities.clear();

            if (rightBitmap.getHeight() > qrCodeEntity.height) {
                return APPEND_RESULT_WIDTH_OVERFLOW;
            }
        }

        // The canvas is exactly as tall as the QR code, which is why taller text blocks were
        // rejected above.
        Bitmap bitmap = Bitmap.createBitmap(MAX_PX, qrCodeEntity.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRGB(255, 255, 255);

        // Vertical placement is at 0 for TOP, flush with the QR code's bottom for BOTTOM, and
        // centred for anything else. LEFT and CENTER text is shifted right by leftIndent; RIGHT
        // text starts at 0, so its indent is left as the gap next to the QR code.
        if (leftBitmap != null) {
            if (align==Align.TOP) {
                if (leftText.getAlign() == Align.LEFT || leftText.getAlign() == Align.CENTER) {
                    canvas.drawBitmap(leftBitmap, leftIndent, 0, null);
                } else {
                    canvas.drawBitmap(leftBitmap, 0, 0, null);
                }
            } else if (align==Align.BOTTOM) {
                int marginTop = qrCodeEntity.height - leftBitmap.getHeight();
                if (leftText.getAlign() == Align.LEFT || leftText.getAlign() == Align.CENTER) {
                    canvas.drawBitmap(leftBitmap, leftIndent, marginTop, null);
                } else {
                    canvas.drawBitmap(leftBitmap, 0, marginTop, null);
                }
            } else {
                int margin0 = (qrCodeEntity.height - leftBitmap.getHeight()) / 2;
                if (leftText.getAlign() == Align.LEFT || leftText.getAlign() == Align.CENTER) {
                    canvas.drawBitmap(leftBitmap, leftIndent, margin0, null);
                } else {
                    canvas.drawBitmap(leftBitmap, 0, margin0, null);
                }
            }
        }

        // A null QR bitmap is skipped, leaving the middle column blank while any text is still
        // drawn and appended.
        if (qrBitmap != null) {
            canvas.drawBitmap(qrBitmap, leftWidth, 0, null);
        }
        // Right text starts right after the QR code, plus rightIndent for LEFT and CENTER text.
        if (rightBitmap != null) {
            if (align == Align.TOP) {
                if (rightText.getAlign() == Align.LEFT || rightText.getAlign() == Align.CENTER) {
                    canvas.drawBitmap(rightBitmap, leftWidth + qrCodeEntity.width + rightIndent, 0, null);

                } else {
                    canvas.drawBitmap(rightBitmap, leftWidth + qrCodeEntity.width, 0, null);
                }
            } else if (align == Align.BOTTOM) {
                int marginTop = qrCodeEntity.height - rightBitmap.getHeight();
                if (rightText.getAlign() == Align.LEFT || rightText.getAlign() == Align.CENTER) {
                    canvas.drawBitmap(rightBitmap, leftWidth + qrCodeEntity.width + rightIndent, marginTop, null);
                } else {
                    canvas.drawBitmap(rightBitmap, leftWidth + qrCodeEntity.width, marginTop, null);
                }
            } else {
                int margin0 = (qrCodeEntity.height - rightBitmap.getHeight()) / 2;
                if (rightText.getAlign() == Align.LEFT || rightText.getAlign() == Align.CENTER) {
                    canvas.drawBitmap(rightBitmap, leftWidth + qrCodeEntity.width + rightIndent, margin0, null);
                } else {
                    canvas.drawBitmap(rightBitmap, leftWidth + qrCodeEntity.width, margin0, null);
                }
            }
        }

        return appendImage(bitmap);
    }


    /**
     * 追加多个二维码
     *
     * @param qrCodeEntity  二维码参数QrCodeEntity
     * @param align         二维码上下对齐方式
     * @return
     */
    public int appendQrCodes(List<QrCodeEntity> qrCodeEntity, Align align) {
        // Each code is placed at a running x plus its own leftOffset, and x then advances by
        // leftOffset plus width. Offsets are therefore gaps after the previous code, not absolute
        // positions, and their sum with the widths must stay within 384. Two codes with offset 10
        // and width 150 land at x 10 and 170, using 320 dots. Any null code aborts before drawing.
        if(qrCodeEntity == null || qrCodeEntity.size() == 0){
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }

        int maxHigh = 0;
        int sumWidth = 0;
        List<Bitmap> list_barcode_map = new ArrayList<>();
        for (QrCodeEntity ec : qrCodeEntity) {
            Bitmap barcode_map = GraphicsCodeUtils.Create2DCode(ec.barcode, BarcodeFormat.QR_CODE, ec.width, ec.height, ec.errorCorrectionLevel);
            if(barcode_map == null){
                return APPEND_RESULT_IMAGE_DATA_NULL;
            }
            list_barcode_map.add(barcode_map);
            if (ec.height > maxHigh) {
                maxHigh = ec.height;
            }
            sumWidth += (ec.leftOffset + ec.width);

        }
        if (sumWidth > MAX_PX) {
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }
        // The canvas height is that of the tallest code; shorter codes are aligned to the top for
        // TOP, to the bottom for BOTTOM, and centred for any other Align.
        Bitmap bitmap = Bitmap.createBitmap(MAX_PX, maxHigh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRGB(255, 255, 255);

        if (align == Align.TOP) {
            int leftOffset = 0;
            for (int i = 0; i < qrCodeEntity.size(); i++) {
                canvas.drawBitmap(list_barcode_map.get(i), leftOffset + qrCodeEntity.get(i).leftOffset, 0, null);
                leftOffset += (qrCodeEntity.get(i).leftOffset + qrCodeEntity.get(i).width);
            }
        } else if (align == Align.BOTTOM) {
            int leftOffset = 0;
            for (int i = 0; i < qrCodeEntity.size(); i++) {
                canvas.drawBitmap(list_barcode_map.get(i), leftOffset + qrCodeEntity.get(i).leftOffset,
                        maxHigh - qrCodeEntity.get(i).height, null);
                leftOffset += (qrCodeEntity.get(i).leftOffset + qrCodeEntity.get(i).width);
            }
        } else {
            int leftOffset = 0;
            for (int i = 0; i < qrCodeEntity.size(); i++) {
                canvas.drawBitmap(list_barcode_map.get(i), leftOffset + qrCodeEntity.get(i).leftOffset, (maxHigh - qrCodeEntity.get(i).height) / 2, null);
                leftOffset += (qrCodeEntity.get(i).leftOffset + qrCodeEntity.get(i).width);
            }
        }

        return appendImage(bitmap);
    }


    /**
     * Set when a print run stops with Printer_PaperLack. Together with nopaperPrintBuffs, it lets
     * the next startPrint with nothing queued resend the unfinished run.
     */
    private boolean printerNoPaper = false;
    /**
     * Chunks waiting to be resent after paper ran out; null when none are pending.
     */
    private List<PrintBuff> nopaperPrintBuffs = null;

    /**
     * 在缺纸的情况下，又有新的数据加入队列，出现这种情况是增加解出缓存的方法
     */
    public void clearPaperLackPrintBuffer() {
        // Empties the saved chunks but leaves printerNoPaper set, so a following startPrint with
        // nothing queued returns Print_NO_CONTENT instead of resending.
        if(nopaperPrintBuffs!=null) {
            nopaperPrintBuffs.clear();
        }

    }

    /**
     * Flushes pending text, then moves every queued chunk into a new list and empties buffs. The
     * list can be replayed with startPrintBuffer as often as needed, as limitTimePrint does.
     */
    public List<PrintBuff> getPrintBuffer() {
        parstTextToBitmap();

        List<PrintBuff> printBuffs = new ArrayList<>();

        if(buffs!=null){
            printBuffs.addAll(buffs);
            buffs.clear();
        }

        return printBuffs;
    }

    /**
     * Counter printed before each pass of limitTimePrint, starting at 1.
     */
    private int limitPrintNumber = 0;
    /**
     * 支持限时打印
     * @param time
     * @param printBuffs
     */
    public PrintRespCode limitTimePrint(long time, List<PrintBuff> printBuffs) {
        // Repeats until time milliseconds have passed since the start, checked after each pass, so
        // at least one pass always runs. Each pass prints the pass number centred and then the
        // whole of printBuffs. A non-success result from startPrintBuffer ends the loop and is
        // returned.
        long start = System.currentTimeMillis();

        PrintRespCode printRespCode = null;

        limitPrintNumber = 1;

        do {

            //添加测试数据
            TextEntity textEntity = new TextEntity(limitPrintNumber + "", FontLattice.SIXTEEN, false, Align.CENTER);
            textEntity.setNewline(false);
            appendTextEntity2(textEntity);
            startPrint();


            printRespCode = startPrintBuffer(printBuffs);
            if(printRespCode != PrintRespCode.Print_Success) {
                break;
            }
            limitPrintNumber ++;

        } while (System.currentTimeMillis() - start <= time);

        return printRespCode;
    }

    /**
     * 执行打印(打印已缓存的打印内容，打印状态进行防呆 ->  忙碌、缺纸、无打印内容)
     */
    public PrintRespCode startPrintBuffer(List<PrintBuff> printBuffs) {

        // Sends the given chunks in order and stops at the first non-success reply, which it
        // returns. Unlike startPrint, it does not flush pending text or save anything for a
        // paper-lack resend. An empty list returns null.
        if (isBusy)
        { //请求打印时，若正忙，则直接返回
            return PrintRespCode.Printer_Busy;
        }

        isBusy = true;



        // isBusy is already set at this point and the finally block below is not reached, so it
        // is cleared here before this exception is thrown.
        if (printBuffs == null) {
            isBusy = false;
            throw new IllegalArgumentException("buffer is not null");
        }

        byte[] contion = new byte[8];
        Arrays.fill(contion, (byte) 255);

        PrintRespCode respCode = null;

        try {
            for (int i = 0; i < printBuffs.size(); i++)
            {

                respCode = PrinterCommand.getInstance().printData((byte) 0x4d, (byte) 0xff, (byte) 0x00,
                        printBuffs.get(i).prnMsg, contion, printBuffs.get(i).prn);
                if(respCode != PrintRespCode.Print_Success){
                    break;
                }
            }
            return respCode;
        } catch (SDKException e) {
            e.printStackTrace();

            return PrintRespCode.print_Unknow;
        } finally {

            isBusy = false;
        }

    }

    /**
     * Writes the bitmap as JPEG at quality 90 to path under external storage, deleting any
     * existing file first. Failures to open or write the file are logged, not thrown.
     */
    public static void saveBitmap(Bitmap b,String path) throws IOException {

        File file  = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+path);
        Log.i("123",file.getAbsolutePath());
        if(file.exists()) {
            file.delete();
        }
        FileOutputStream fout;

        try {
            fout = new FileOutputStream(file);
            if (b.compress(Bitmap.CompressFormat.JPEG, 90, fout)) {
                fout.flush();
                fout.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * 执行打印(打印已缓存的打印内容，打印状态进行防呆 ->  忙碌、缺纸、无打印内容)
     */
    public PrintRespCode startPrint() {
        // Pending text is flushed before the busy check, so it is queued even when the call
        // returns Printer_Busy. The queue is copied to tmp and emptied before anything is sent.
        parstTextToBitmap();
        if (isBusy)
        { //请求打印时，若正忙，则直接返回
            return PrintRespCode.Printer_Busy;
        }

        if(!isBusy) {
            isBusy = true;
        }

        List<PrintBuff> tmp = new ArrayList<PrintBuff>();

        tmp.addAll(buffs);
        buffs.clear();


        byte[] contion = new byte[8];
        Arrays.fill(contion, (byte) 255);


        PrintRespCode respCode = null;

        try {

            // With nothing queued, a saved paper-lack run is resent instead. New content discards
            // any saved run, so appending anything after running out of paper abandons the
            // unfinished output.
            if (tmp.size() <= 0) { // 没得打印数据
                if (printerNoPaper == false) {
                    return PrintRespCode.Print_NO_CONTENT;
                }
                else {
                    if (nopaperPrintBuffs != null && nopaperPrintBuffs.size() > 0) {
                        tmp = new ArrayList<>(nopaperPrintBuffs);
                    } else  {
                        return PrintRespCode.Print_NO_CONTENT;
                    }
                }
            } else {
                printerNoPaper = false;
                if (nopaperPrintBuffs != null) {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                }
            }

            int index = 0;

            // Chunks are sent one at a time, and the loop stops at the first failure; only
            // Printer_PaperLack records where it stopped.
            for (int i = 0; i < tmp.size(); i++) {

                respCode = PrinterCommand.getInstance().printData((byte) 0x4d, (byte) 0xff, (byte) 0x00,
                        tmp.get(i).prnMsg, contion, tmp.get(i).prn);
                if(respCode == PrintRespCode.Print_Success){

                } else {
                    if (respCode == PrintRespCode.Printer_PaperLack) {
                        index = i;
                    }
                    break;
                }
            }

            // Success with printerNoPaper still set can only follow a resend, since new content
            // cleared the flag above; the saved run is dropped here.
            if(respCode == PrintRespCode.Print_Success)
            {
                if (printerNoPaper)
                {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                    printerNoPaper = false;
                }
            }
            // Resending starts up to two chunks before the one that failed, so output near the end
            // of the paper prints again. A failure at chunk 5 saves chunks 3 onward; a failure at
            // chunk 1 saves from chunk 0.
            if(respCode == PrintRespCode.Printer_PaperLack) {

                //如果是有待打印的，才支持缺纸后重新打印
                printerNoPaper = true;
                nopaperPrintBuffs = new ArrayList<>();
                //从缺纸位置往前最多回退两幅，重新打印
                if(index > 1)
                    index -= 1;
                if(index > 0)
                    index -=1;
                for(int i = index; i < tmp.size(); i++)
                {
                    nopaperPrintBuffs.add(tmp.get(i));
                }
            }
            return respCode;
        } catch (SDKException e) {
            e.printStackTrace();

            return PrintRespCode.print_Unknow;
        }
        finally {
            // buffs is cleared again here, so anything appended while the run was in progress is
            // discarded together with the run.
            tmp.clear();
            buffs.clear();
            isBusy = false;
        }
    }

    /**
     * 执行打印，并按标识记录打印长度
     */
    public PrintRespCode startPrint(String systemMark) {
        // Follows the same flow as startPrint(), plus length accounting. Each successful chunk
        // adds the height from header bytes 2 and 3, and the total is recorded under systemMark
        // after the loop, including for partial runs.
        parstTextToBitmap();
        if (isBusy)
        { //请求打印时，若正忙，则直接返回
            return PrintRespCode.Printer_Busy;
        }

        if(!isBusy) {
            isBusy = true;
        }

        List<PrintBuff> tmp = new ArrayList<PrintBuff>();

        tmp.addAll(buffs);
        buffs.clear();


        byte[] contion = new byte[8];
        Arrays.fill(contion, (byte) 255);


        PrintRespCode respCode = null;

        try {

            if (tmp.size() <= 0) { // 没得打印数据
                if (printerNoPaper == false) {
                    return PrintRespCode.Print_NO_CONTENT;
                }
                else {
                    if (nopaperPrintBuffs != null && nopaperPrintBuffs.size() > 0) {
                        tmp = new ArrayList<>(nopaperPrintBuffs);
                    } else {
                        return PrintRespCode.Print_NO_CONTENT;
                    }
                }
            } else {
                printerNoPaper = false;
                if (nopaperPrintBuffs != null) {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                }
            }

            int index = 0;
            int printLen = 0;

            for (int i = 0; i < tmp.size(); i++) {

                respCode = PrinterCommand.getInstance().printData((byte) 0x4d, (byte) 0xff, (byte) 0x00,
                        tmp.get(i).prnMsg, contion, tmp.get(i).prn);
                if(respCode == PrintRespCode.Print_Success){
                    // The BCD height bytes, read as hex text, give back the decimal digits: header
                    // bytes 00 32 become "0032" and count as 32 rows.
                    Log.e("prnMsg =" + StringUtil.byte2HexStr(tmp.get(i).prnMsg));
                    //prnMsg[2,3] 为幅高
                    printLen += Integer.valueOf(StringUtil.byte2HexStr(new byte[]{tmp.get(i).prnMsg[2],
                            tmp.get(i).prnMsg[3]}));
                } else {
                    if (respCode == PrintRespCode.Printer_PaperLack) {
                        index = i;
                    }
                    break;
                }
            }
            Log.e("printLen =" + printLen);
            recordPrintLen(systemMark, printLen);

            if(respCode == PrintRespCode.Print_Success)
            {
                if (printerNoPaper)
                {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                    printerNoPaper = false;
                }
            }
            if(respCode == PrintRespCode.Printer_PaperLack) {

                //如果是有待打印的，才支持缺纸后重新打印
                printerNoPaper = true;
                nopaperPrintBuffs = new ArrayList<>();
                //从缺纸位置往前最多回退两幅，重新打印
                if(index > 1)
                    index -= 1;
                if(index > 0)
                    index -=1;
                for(int i = index; i < tmp.size(); i++)
                {
                    nopaperPrintBuffs.add(tmp.get(i));
                }
            }
            return respCode;
        } catch (SDKException e) {
            e.printStackTrace();

            return PrintRespCode.print_Unknow;
        }
        finally {
            tmp.clear();
            buffs.clear();

            isBusy = false;
        }
    }

    /**
     * Empty marks and non-positive lengths are ignored; otherwise the same length is added both to
     * the mark's counter and to "allPrintLen".
     */
    private void recordPrintLen(String systemMark, int len) {
        if (!TextUtils.isEmpty(systemMark) && len > 0) {
            UsageRecordManager.getInstance().increaseCount(systemMark, len);
            UsageRecordManager.getInstance().increaseCount("allPrintLen", len);
        }
    }


    /**
     * Text queued by appendTextEntity2; parstTextToBitmap lays it out and clears it, and
     * initPrinter drops it.
     */
    private List<TextEntity> textEntities = new ArrayList<>();// 用于缓存文本打印信息

    private List<TextLine> parseTextEntities(List<TextEntity> textEntities) {
        return parseTextEntities(textEntities, MAX_PX);
    }

    /**
     * Walks each entity code point by code point, measuring each with its own Paint and adding it
     * to the current TextLine. A line is closed by a newline character, by a width overflow, or by
     * an entity with newline set. The result always starts with one line, which may stay empty.
     */
    private List<TextLine> parseTextEntities(List<TextEntity> textEntities, int max) {
        List<TextLine> lines = new ArrayList<>();
        int lineIndex = 0;
        float lineWidth = 0;
        lines.add(new TextLine());

        for ( int i = 0; i< textEntities.size(); i++) {
            TextEntity entity = textEntities.get(i);
            boolean newLine = false;
            String text = entity.getText();

            // offset and lineBreak are set on whichever line is current when an entity starts, so
            // when several entities share one line, the last entity's values win.
            lines.get(lineIndex).offset = entity.getOffset();
            lines.get(lineIndex).lineBreak = entity.isLineBreak();

            newLine = entity.isNewline();

            float mulitpleHeight = entity.getMultipleHeight();
            float mulitpleWidth = entity.getMultipleWidth();
            float engmulitipeWidth = entity.getEngMultipeWidth();
            float engMulitipeHeight = entity.getEngMultipeHeight();

            int textSize = parseTextSize(entity.getFontsize());
            int engTextSize = parseTextSize(entity.getEngfontsize());

            int afterMarginTextSize = (int)(textSize * mulitpleHeight);
            float textScaleX = 0;
            // Glyphs are sized by the height multiple and narrowed by a scale of width divided by
            // height. A 24-dot font with height 2 and width 1 is drawn at size 48 with scale 0.5,
            // which makes it twice as tall at the normal width.
            textScaleX = (float) (1 / mulitpleHeight * mulitpleWidth);

            int codePoint;

            int len = text.length();

            for (int j = 0; j < len; j = j + Character.charCount(codePoint))
            {
                Paint paint = new Paint();

                int offset = 0;
                paint.setFakeBoldText(entity.isBoldFont());
                paint.setUnderlineText(entity.isUnderLined());

                paint.setTextSkewX(entity.isItalic() ? -0.25f :paint.getTextSkewX());

                codePoint = text.codePointAt(j);

                char character = text.charAt(j);

                float charWidth = 0f;

                // Code points below 255 use the English font, size and multiples; all others use
                // the Chinese ones. Width is measured after size and scale are set, so it already
                // includes the multiples.
                if (codePoint < 255) {


                    if(entity.getEngFontTypeface() == null) {
                        paint.setTypeface(getFontTypeFace(entity.getEngFontType(), true));
                        paint.setTextScaleX((float) (1 / engMulitipeHeight * engmulitipeWidth));
                    }else{
                        paint.setTypeface(entity.getEngFontTypeface());
                        paint.setTextScaleX((float) (1 / engMulitipeHeight * engmulitipeWidth));
                    }



                       /*
                       中英混排，英文最后又紧靠小数点时，靠默认字符来算位移
                        */
                    if(codePoint == '.'){
                        paint.setTypeface(Typeface.DEFAULT);
                    }

                    afterMarginTextSize = (int)(engTextSize * engMulitipeHeight);

                    paint.setTextSize(afterMarginTextSize);

                    charWidth = (paint.measureText(String.valueOf(character)));

                } else {

                    if(entity.getChnFontTypeface() == null) {
                        paint.setTypeface(getFontTypeFace(entity.getChnFontType(), false));
                    }else{
                        paint.setTypeface(entity.getChnFontTypeface());
                    }
                    paint.setTextScaleX((float) (1 / mulitpleHeight * mulitpleWidth));

                    afterMarginTextSize = (int)(textSize * mulitpleHeight);
                    paint.setTextSize(afterMarginTextSize);
                    charWidth = (paint.measureText(String.valueOf(character)));// 根据mulitpleWidth按整行的系数缩放，故不乘系数
                }
                // "." 英文
                if(codePoint == '.'){
                    // 修改偏移量
                    //计算"."单独处理后的误差
                    charWidth = charWidth + getCode2Eoffset(paint) + getCode2Eoffset(paint);
                }

                // A newline starts a new line without storing the character or its width.
                if (codePoint == '\n') {
                    // 如果换行符存在，则换行
                    lineWidth = 0;
                    lines.add(new TextLine());
                    lineIndex++;
                    continue;
                }


                // 回车按空格宽度处理
                if(codePoint == '\r')
                {
                    // A carriage return is stored with code point 20 and given a space's width;
                    // the character itself stays in chars.
                    codePoint = 20;
                    charWidth = paint.measureText(String.valueOf(' '));
                }


                lines.get(lineIndex).align = entity.getAlign();
                lines.get(lineIndex).chars.append(character);
                lines.get(lineIndex).codePoints.add(codePoint);
                // Width is added before the overflow check, so a character ending exactly at max
                // still fits: sixteen 24-dot characters fill 384 dots, and the seventeenth wraps.
                lineWidth = lineWidth + charWidth + wordSpacing;
                lines.get(lineIndex).lineWidth = lineWidth;
                lines.get(lineIndex).textSize = afterMarginTextSize;
                lines.get(lineIndex).charWidths.add(charWidth);
                lines.get(lineIndex).paints.add(paint);
                lines.get(lineIndex).lineThroughs.add(entity.getLineThrough());

                // The overflowing character is taken back off the line. With autoTrunc, the rest
                // of this entity is dropped; otherwise the character opens the next line, and its
                // width becomes the new running width.
                if (lineWidth > max) {
                    lines.get(lineIndex).chars.deleteCharAt(lines.get(lineIndex).chars.length() - 1);
                    lines.get(lineIndex).paints.remove(lines.get(lineIndex).paints.size() - 1);
                    lines.get(lineIndex).codePoints.remove(lines.get(lineIndex).codePoints.size() - 1);
                    lines.get(lineIndex).charWidths.remove(lines.get(lineIndex).charWidths.size() - 1);
                    lines.get(lineIndex).lineWidth = lines.get(lineIndex).lineWidth - charWidth;
                    if (entity.isAutoTrunc()) {//截断
                        break;
                    } else {
                        lines.add(new TextLine());
                        lineIndex++;
                        lineWidth = charWidth + wordSpacing;
                        lines.get(lineIndex).lineWidth = lineWidth;

                        lines.get(lineIndex).align = entity.getAlign();
                        lines.get(lineIndex).chars.append(character);
                        lines.get(lineIndex).codePoints.add(codePoint);
                        lines.get(lineIndex).textSize = afterMarginTextSize;
                        lines.get(lineIndex).charWidths.add(charWidth);
                        lines.get(lineIndex).paints.add(paint);
                        lines.get(lineIndex).lineThroughs.add(entity.getLineThrough());
                    }

                }
            }

            // newline on the last entity opens no extra line, so that flag never leaves an empty
            // line at the end.
            if (newLine && i < textEntities.size() - 1) {
                lineWidth = 0;
                lines.add(new TextLine());
                lineIndex++;
            }

        }
        return lines;
    }

    /**
     * Returns true for code points in U+0600 to U+06FF, U+0750 to U+077F and U+08A0 to U+08FF;
     * each bound is built from a one-character string and read back with codePointAt.
     */
    private boolean isArabic(int codePoint){
        String mixStart = new String("\u0600");
        int start1 = mixStart.codePointAt(0);
        String mixEnd = new String("\u06ff");

        int end1 = mixEnd.codePointAt(0);

        String mixStart2 = new String("\u0750");
        int start2 = mixStart2.codePointAt(0);

        String mixEnd2 = new String("\u077f");
        int end2 = mixEnd2.codePointAt(0);


        String mixStart3 = new String("\u08a0");
        int start3 = mixStart3.codePointAt(0);

        String mixEnd3 = new String("\u08ff");
        int end3 = mixEnd3.codePointAt(0);

        if( (codePoint >= start1 && codePoint <= end1) || (codePoint >= start2 && codePoint <= end2) ||
                (codePoint >= start3 && codePoint <= end3)){
            return true;
        }

        return false;
    }



    private Bitmap getDrawBitmap(List<TextLine> lines) {
       return getDrawBitmap(lines, MAX_PX);
    }

    /**
     * Makes two passes over the lines. The first works out each line's height and the bitmap size;
     * the second draws character by character, or the whole line at once when it contains Arabic.
     * The result is rotated 180 degrees when isInversion is set, and is null if that rotation runs
     * out of memory.
     */
    private Bitmap getDrawBitmap(List<TextLine> lines, int width) {
        List<Float> floatList = new ArrayList<>();

        float maxHeight  = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            TextLine line = lines.get(i);

            // A line's height is its largest text size. A line with lineBreak false merges into
            // the previous height, keeping the larger, so text placed on the same row makes that
            // row taller instead of adding a new one.
            if(line.chars.length() != 0){
                maxHeight = 0;
                if(line.lineBreak) {
                    maxHeight = 0;
                } else {
                    maxHeight = floatList.get(floatList.size() - 1);
                }

                for (int j = 0; j < line.chars.length(); j++)
                {
                    if(maxHeight < line.paints.get(j).getTextSize()) {
                        maxHeight  = line.paints.get(j).getTextSize();
                    }
                }

                if(line.lineBreak)
                    floatList.add(maxHeight);
                else
                    floatList.set(floatList.size() - 1, maxHeight);
            } else {
                // An empty line reuses the height of the last non-empty line, or 24 when none came
                // before it.
                if (maxHeight == 0)
                    maxHeight  = 24;
                floatList.add(maxHeight);
            }
        }
        int imageHeight = 0;
        for (float lineHeight :
            floatList) {
            imageHeight += (lineHeight + lineSpaceing);
        }

        // The total height is the sum of each line height plus lineSpaceing, plus 5 spare dots:
        // two 24-dot lines with spacing 4 give 24+4+24+4+5 = 61.
        imageHeight += 5;

        Bitmap retBreap = Bitmap.createBitmap(width,imageHeight,Bitmap.Config.RGB_565);
        //文字背景填充白色
        retBreap.eraseColor(Color.WHITE);

        Canvas canvas = new Canvas(retBreap);

        Paint pe = new Paint();

        pe.setTextSize(floatList.get(0));

        int index = 0;
        float imageWidth = 0;
        float baselineY = 0;

        for (int i = 0; i < lines.size(); i++)
        {
            TextLine line = lines.get(i);
            Align align = line.align;
            // The start x is the line's offset, replaced by the centring or right-flush position
            // for CENTER and RIGHT; a 300-dot line in a width of 384 starts at 42 or 84.
            imageWidth = line.offset;

            if(align == Align.CENTER) {
                imageWidth = (width - line.lineWidth) / 2;
            }

            if(align == Align.RIGHT)
                imageWidth = width - line.lineWidth;

            float size = floatList.get(index ++);

            // The baseline moves down by the line's height plus spacing only for lines that break.
            // A line with lineBreak false is drawn on the previous baseline, starting again from
            // its own offset.
            if(line.lineBreak)
                baselineY += (size + lineSpaceing); //换行后重新计算

            if(line.chars.length() != 0){

                boolean hasArabic = false;

                for(Integer c : line.codePoints){
                    if (isArabic(c)) {
                        hasArabic = true;
                        break;
                    }
                }

                // 阿拉伯语使用连续绘制,其它使用单个绘制
                if (hasArabic) {
                    // Arabic lines are drawn in a single drawText call with pe's current size and
                    // typeface. x comes from MAX_PX and the offset, with the matching Paint
                    // alignment, rather than from the measured line width.
                    imageWidth = line.offset;// 开始绘制位置
                    pe.setTextAlign(Paint.Align.LEFT);// 默认居左对齐

                    if(align == Align.CENTER) {
                        imageWidth = (MAX_PX - line.offset)/2;
                        pe.setTextAlign(Paint.Align.CENTER);
                    }

                    if(align == Align.RIGHT) {
                        imageWidth = MAX_PX - line.offset;
                        pe.setTextAlign(Paint.Align.RIGHT);
                    }

                    canvas.drawText(line.chars.toString(), imageWidth, baselineY, pe);
                } else {
                    for (int j = 0; j < line.chars.length(); j++)
                    {

                        int strikeThrough = line.lineThroughs.get(j);

                        Paint paint = line.paints.get(j);

                        // Each character's stored Paint settings are copied onto the shared pe
                        // before drawing, so per-character font, size, scale, bold, underline and
                        // skew all apply.
                        pe.setTextAlign(Paint.Align.LEFT);
                        // 默认居左对齐
                        pe.setTypeface(paint.getTypeface());
                        pe.setTextSize(paint.getTextSize());
                        pe.setTextScaleX(paint.getTextScaleX());
                        pe.setFakeBoldText(paint.isFakeBoldText());
                        pe.setUnderlineText(paint.isUnderlineText());


                        pe.setTextSkewX(paint.getTextSkewX());

                        // "." 按宋体宽度补偿偏移
                        if(line.codePoints.get(j) < 255) {
                            // A dot is shifted right by o before drawing and advances by its
                            // stored width minus o. Here o is half the difference between the dot
                            // widths of the SIMSUM font type and the default face, and
                            // parseTextEntities already widened the dot by 2o. The dot therefore
                            // ends up centred in a slot as wide as the SIMSUM dot.
                            if(line.codePoints.get(j) == '.'){
                                imageWidth +=  getCode2Eoffset(paint);
                            }
                        }

                        canvas.drawText(String.valueOf(line.chars.charAt(j)), imageWidth,
                        baselineY, pe);

                        // 划线起点，位于文字高度约三分之一处
                        float startX = imageWidth;
                        float startY = baselineY - paint.getTextSize() / 3;

                        if(line.codePoints.get(j) == '.'){
                            imageWidth += line.charWidths.get(j) - getCode2Eoffset(paint);
                        } else {
                            imageWidth += line.charWidths.get(j);
                        }

                        float stopX = imageWidth;
                        float stopY = startY;

                        Paint pline = null;
                        // strikeThrough 1 draws a solid 2-dot line through the character, and 2
                        // draws a dashed one (4 on, 2 off), a third of the text size above the
                        // baseline; 0 draws nothing.
                        if(strikeThrough > 0){
                            pline = new Paint();
                            pline.setStyle(Paint.Style.FILL);
                            pline.setColor(Color.BLACK);
                            pline.setStrokeWidth(2);
                            if(strikeThrough == 2){
                                PathEffect effects = new DashPathEffect(new float[]{4, 2, 4, 2}, 0);
                                pline.setPathEffect(effects);
                            }
                            pline.setAntiAlias(true);//抗锯齿

                            canvas.drawLine(startX, startY, stopX, stopY, pline);
                        }

                    }
                }

            }else{
                Log.d(TAG, "000000000000000");
                // An empty line draws a single space, so the row stays blank but is still counted
                // in the height.
                canvas.drawText(" ", imageWidth, baselineY, pe);
            }
        }

        //保存画布状态后再恢复
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        //判断是否反转180'
        return adjustPhotoRotation(retBreap, isInversion? 180:0);
    }

    /**
     * 旋转bitmap图片
     *
     * @param bm
     *            *回转的Bitmap
     * @param degrees
     * @return target 是新图，内存不足时返回null
     */
    private Bitmap adjustPhotoRotation(Bitmap bm, final int degrees)
    {

        // Rotates about the centre; with 0 degrees, createBitmap may return the source bitmap
        // itself. Out-of-memory is caught and reported as null.
        Matrix m = new Matrix();
        m.setRotate(degrees, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);

        try {

            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            return bm;

        } catch (OutOfMemoryError e) {
            return null;
        }

    }

    /**
     * 获取宋体 "." 的距离（相对于标准符号的间隙）
     * @param paint
     * @return
     */
    private float getCode2Eoffset(Paint paint){
        // Returns half the difference between the width of a dot in the SIMSUM font type and in
        // the default face at the same size and scale. As a side effect, it sets the passed
        // paint's typeface to the default face.
        paint.setTypeface(Typeface.DEFAULT);
        float codeW = paint.measureText(String.valueOf('.'));
        //获取宋体 '.'的大小
        Paint pe = new Paint();
        pe.setTextSize(paint.getTextSize());
        pe.setTextScaleX(paint.getTextScaleX());
        pe.setTypeface(getFontTypeFace(FontType.SIMSUM , true));
        float simsunCode2EW = pe.measureText(String.valueOf('.'));

        return (simsunCode2EW - codeW)/2f;
    }

    /**
     * With assets, the paths are asset names; without them, they are file paths. A null path keeps
     * the current face, and a load failure is logged and also keeps it. The faces are used for
     * entities whose font type is APP_SELF_DEFINE.
     */
    public void setFontsDefineByApp(AssetManager assets, String fontPathChn, String fontPathEng) {
        Log.d(TAG, "setFontsDefineByApp: " + fontPathChn + ", " + fontPathEng);
        if (fontPathChn != null) {
            try {
                appSelfDefineChnTypeface = (assets == null ? Typeface.createFromFile(fontPathChn) : Typeface.createFromAsset(assets, fontPathChn));
                Log.d(TAG, "setFontsDefineByApp: chn=" + fontPathChn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fontPathEng != null) {
            try {
                appSelfDefineEngTypeface = (assets == null ? Typeface.createFromFile(fontPathEng) : Typeface.createFromAsset(assets, fontPathEng));
                Log.d(TAG, "setFontsDefineByApp: eng=" + fontPathEng);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the lattice to a size in dots; null and unlisted values give 24.
     */
    private int parseTextSize(FontLattice fontlattice) {
        int textSize = 24;

        if (fontlattice != null) {

            switch (fontlattice) {
                case FORTY_EIGHT:
                    textSize = 48;
                    break;
                case THIRTY_TWO:
                    textSize = 32;
                    break;
                case TWENTY_FOUR:
                    textSize = 24;
                    break;
                case SIXTEEN:
                    textSize = 16;
                    break;
                case EIGHT:
                    textSize = 8;
                    break;
                default:
                    textSize = 24;
            }
        }
        return textSize;
    }

    /**
     * Loaded on first use by getFontTypeFace and reused for all later text; a failed load leaves
     * the field null, and the load is tried again on the next lookup.
     */
    private Typeface simsunTypeface = null;// 宋体字体
    private Typeface simkaiTypeface = null;// 楷体
    private Typeface fzzdxTypeface = null;// 方正准大黑字体
    private Typeface msgothicTypeface = null;// MS Gothic字体
    private Typeface msyhTypeface = null;// 微软雅黑
    private Typeface impactRegularTypeface = null;// Impact字体
    private Typeface avenirNextCondensedBlodTypeface = null;// Avenir Next Condensed字体
    private Typeface appSelfDefineChnTypeface = null;// 自定义字体
    private Typeface appSelfDefineEngTypeface = null;// 自定义字体
    /**
     * Result that checkBlackmark returns when it completes, whether or not a mark was seen.
     */
    public static final int DETECT_BLACK_MARK = 0x00; // 0

    /**
     * English lookups start from the cached SIMSUM face, else the FZZDX one, else null; Chinese
     * lookups start from the default face. MSGOTHIC, IMPACT_REGULAR and AVENIR_NEXT_CONDENSED_BLOD
     * replace that starting value only for English, and APP_SELF_DEFINE only when the matching
     * custom face is loaded. A null fontType makes the switch throw; the exception is caught and
     * the starting value is returned.
     */
    private Typeface getFontTypeFace(FontType fontType, boolean isEng) {
        Typeface typeface = Typeface.DEFAULT;

        if (isEng) {
            typeface = simsunTypeface != null ? simsunTypeface : fzzdxTypeface;
        }
        try {
            switch (fontType) {
                case DEFAULT:// 系统字体
                    typeface = Typeface.DEFAULT;
                    break;
                case SIMSUM:// 宋体
                    if (simsunTypeface == null) {
                        simsunTypeface = Typeface.createFromFile(SYSTEM_FONTS_SIMSUN_TTC);
                    }
                    typeface = simsunTypeface;
                    break;
                case SIMKAI:// 楷体
                    if (simkaiTypeface == null) {
                        simkaiTypeface = Typeface.createFromFile(SYSTEM_FONTS_SIMKAI_TTF);
                    }
                    typeface = simkaiTypeface;
                    break;
                case MSGOTHIC:// 日文字体
                    if (msgothicTypeface == null) {
                        msgothicTypeface = Typeface.createFromFile(SYSTEM_FONTS_MSGOTHIC_TTC);
                    }
                    if (isEng) {
                        typeface = msgothicTypeface;
                    }
                    break;
                case MSYH:// 微软雅黑
                    if (msyhTypeface == null) {
                        msyhTypeface = Typeface.createFromFile(SYSTEM_FONTS_MSYH_TTF);
                    }
                    typeface = msyhTypeface;
                    break;
                case FZZDX:// 方正准大黑字体
                    if (fzzdxTypeface == null) {
                        fzzdxTypeface = Typeface.createFromFile(SYSTEM_FONT_FZZDX_TTF);
                    }
                    typeface = fzzdxTypeface;
                    break;
                case IMPACT_REGULAR:// Impact字体
                    if (impactRegularTypeface == null) {
                        impactRegularTypeface = Typeface.createFromFile(SYSTEM_FONTS_IMPACT_REGULAR_TTF);
                    }
                    if (isEng) {
                        typeface = impactRegularTypeface;
                    }
                    break;
                case AVENIR_NEXT_CONDENSED_BLOD:// Avenir Next Condensed字体
                    if (avenirNextCondensedBlodTypeface == null) {
                        avenirNextCondensedBlodTypeface = Typeface.createFromFile(SYSTEM_FONTS_AVENIR_NEXT_CONDENSED_BLOD_TTF);
                    }
                    if (isEng) {
                        typeface = avenirNextCondensedBlodTypeface;
                    }
                    break;
                case APP_SELF_DEFINE:// 自定义字体
                    if (isEng) {
                        if (appSelfDefineEngTypeface != null) {
                            typeface = appSelfDefineEngTypeface;
                        }
                    } else {
                        if (appSelfDefineChnTypeface != null) {
                            typeface = appSelfDefineChnTypeface;
                        }
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return typeface;
    }
    /**
     * 填充文字打印内容
     */
    public int appendTextEntity2(TextEntity textEntity){
        // Stores a clone, so changing the entity after this call does not affect the queued text.
        // Nothing is drawn yet; layout happens at the next flush by an append or print call.
        TextEntity tem = (TextEntity) textEntity.clone();
        if(this.textEntities == null) {
            return -1;
        }
        this.textEntities.add(tem);
        return APPEND_RESULT_SUCCESS;
    }

    /**
     * 打印黑标（添加方式与之前的打印一致）测试使用
     * 注:固定发送 03 8400 38 0000
     */
    public PrintRespCode printBlack() throws SDKException {

        // Sends 1824 bytes of 0xff under a fixed header immediately, without going through buffs
        // or isBusy.
        byte[] contion = new byte[8];

        Arrays.fill(contion, (byte) 0xff);

        byte[] printData = new byte[1824];
        byte[] b = StringUtil.hexStr2Bytes("038400380000");

        Arrays.fill(printData, (byte) 0xff);


        PrintRespCode printRespCode = PrinterCommand.getInstance().printData((byte) 0x4d, (byte) 0xFF, (byte) 0x00,
                b, contion, printData);
        return printRespCode;
    }

    /**
     * 设置打印模式
     * @param isFont 字体模式
     * @throws SDKException
     */
    public boolean setFont(int isFont)
            throws SDKException
    {
        // isFont is cast to a byte, so only its low eight bits are sent.
        return PrinterCommand.getInstance().setFlag((byte) isFont);
    }

    //获取分隔线
    public TextEntity getSeparatorLinetEntity() {
        // Thirty-two dashes at the 24-dot size, centred; the resulting width depends on the font,
        // and parseTextEntities wraps the line if it exceeds 384.
        TextEntity textEntity = new TextEntity("--------------------------------", FontLattice.TWENTY_FOUR, false, Align.CENTER);
        return textEntity;
    }


    public void addTextInLine(TextEntity entity) {
        // Renders a clone of the entity as a single line and appends it at once, after appendImage
        // flushes any text already queued. It does not apply wordSpacing, isInversion or the
        // English font settings.
        appendImage(getDrawBitmapInLine((TextEntity) entity.clone()));
    }

    private Bitmap getDrawBitmapInLine(TextEntity simpleTextEntity) {

        int imageHeight = 0;

        // Draws the whole text in one call with one paint, so no wrapping happens. Text wider than
        // 384 dots is clipped at the bitmap edge, and RIGHT alignment then gives a negative x.
        float mulitpleHeight = simpleTextEntity.getMultipleHeight();
        float mulitpleWidth =  simpleTextEntity.getMultipleWidth();

        int textSize = parseTextSize(simpleTextEntity.getFontsize());

        float afterMarginTextSize = 0;// 实际字体大小

        float textScaleX = 0;
        textScaleX = (float) (1 / mulitpleHeight * mulitpleWidth);
        afterMarginTextSize = textSize * mulitpleHeight;


        Paint paint = new Paint();
        paint.setTypeface(simpleTextEntity.getChnFontTypeface());
        paint.setTextSize(afterMarginTextSize);// 字体大小
        paint.setTextScaleX(textScaleX);// 横向缩放
        paint.setFakeBoldText(simpleTextEntity.isBoldFont());// false为不加粗，true为加粗

        // The bitmap height is the scaled size plus lineSpaceing, truncated: size 24 with height
        // multiple 1.5 and spacing 0 gives 36.
        imageHeight = (int) (imageHeight + (afterMarginTextSize + lineSpaceing));
        paint.setUnderlineText(simpleTextEntity.isUnderLined());


        Bitmap retBreap = Bitmap.createBitmap(MAX_PX, (int)imageHeight,Bitmap.Config.RGB_565);
        retBreap.eraseColor(Color.WHITE);// 文字背景填充白色
        Paint bgPaint = new Paint();
        // Colour inversion fills only the rectangle behind the text with black and draws the text
        // in white; the rest of the line stays white.
        if(simpleTextEntity.isColorInvert()){
            paint.setColor(Color.WHITE);
            bgPaint.setColor(Color.BLACK);
        }else{
            paint.setColor(Color.BLACK);
            bgPaint.setColor(Color.WHITE);
        }

        Canvas canvas = new Canvas(retBreap);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Ascent is negative, so this centres the glyph box vertically: height 24, ascent -22 and
        // descent 6 give a baseline at 20.
        int baseline = (int)(imageHeight - fontMetricsInt.ascent - fontMetricsInt.descent) / 2;
        float x = 0;
        float lineWidth = paint.measureText(simpleTextEntity.getText());// 计算字符所占字符串（行）的真正长度
        if(simpleTextEntity.getAlign() == Align.CENTER) {
            x = (MAX_PX - lineWidth) / 2;
        }

        if(simpleTextEntity.getAlign() == Align.RIGHT) {
            x = MAX_PX - lineWidth;
        }

        canvas.drawRect(x, 0 , x + paint.measureText(simpleTextEntity.getText()), imageHeight, bgPaint);// 绘制文字时，先刷新背景
        canvas.drawText(simpleTextEntity.getText(), x, baseline, paint);


        //保存画布状态后再恢复
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // 上下翻转
        if (simpleTextEntity.isShapeInvert()) {
            return createBitmapForWatermark(retBreap);
        } else {
            return retBreap;
        }
    }

    // 上下翻转
    public Bitmap createBitmapForWatermark(Bitmap source) {
        // Mirrors the image top to bottom using a scale of -1 on the y axis; a null source returns
        // null.
        if(source == null) {
            return null;
        }
        Bitmap temp = null;
        int width = source.getWidth();
        int height = source.getHeight();

        temp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);// 图片背景不是透明的

        Matrix matrix = new Matrix();
        //scale (sx,sy) 表示x、y轴上的缩放比例
        //如果需要镜像过来，则sx，或者sy对应地为负数即可，即sx，sy分别为-1/1

        matrix.postScale(1, -1);

        return Bitmap.createBitmap(source,0,0,width,height,matrix,true);
    }

    /**
     * 检测黑标
     * 1、逐行走纸 2、最多走100行，防止长时间不返回 3、检测时黑标位置移到能检测到黑标位置 4、走纸后再用readStatusByte 再次检测缺纸
     *
     * @return 检测结果：
     * 0:检测完成（含未检测到黑标）
     * -2:缺纸
     * -1:指令异常
     */
    public int checkBlackmark() {

        // Polls queryStatusByte up to 100 times, stopping at the first reply of 8. After a 500 ms
        // pause it feeds 8 lines with takePaperLine, then pauses 100 ms. If 8 was seen, it
        // confirms with readStatusByte.
        int rePaperStatus = 1;
        int heightNum = 100;
        int detectResult = -1;

        try {
            for (; rePaperStatus <= heightNum; rePaperStatus++) {
                detectResult = PrinterCommand.getInstance().queryStatusByte();
                if (detectResult == 8) {
                    break;
                }
            }
            Log.d(TAG, "第" + rePaperStatus + "行检测缺纸，返回值:" + detectResult);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //复位
            takePaperLine(8);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Never seeing 8 also returns DETECT_BLACK_MARK, so a result of 0 does not tell
            // whether a mark was found.
            if (rePaperStatus > heightNum) {
                Log.d(TAG, "----------未检测到黑标");
                return DETECT_BLACK_MARK;//DETECT_BLACK_MARK
            }

            // A second reading of 8 here returns -2, and any other value returns
            // DETECT_BLACK_MARK; an SDKException anywhere in the sequence returns -1.
            byte readStatus = PrinterCommand.getInstance().readStatusByte();

            if (readStatus == 8) { //确实没纸
                Log.d(TAG, "确实没纸返回值:" + readStatus);
                return -2;
            } else if (readStatus == 0) { //刚才为黑标返回值
                Log.d(TAG, "刚才为黑标返回值:" + readStatus);
                return DETECT_BLACK_MARK;
            } else {
                Log.d(TAG, "刚才为黑标返回值:" + readStatus);
                return DETECT_BLACK_MARK;
            }

        } catch (SDKException e) {
            e.printStackTrace();
            Log.d(TAG, "打印失败: " + e.getMessage());
        }
        return -1;
    }

    /**
     * Grey value used only by appendImage(Bitmap, Align) and therefore by its callers; the other
     * image paths pass 200, 128 or their own greyVal.
     */
    private int imageGreyVal = 128;
    public void setImageGreyVal(int val) {
        this.imageGreyVal = val;
    }
}
