/*
 * Turns text, images, one- and two-dimensional barcodes, QR codes and paper feeds into
 * 384-pixel-wide monochrome raster bands for a receipt printer, and sends those bands in order
 * through PrinterCommand. Text added with appendTextEntity2 waits in textEntities. It is
 * rasterised later: parseTextEntities wraps it into TextLine rows measured with Android Paint,
 * getDrawBitmap draws the rows onto a bitmap, and appendImage cuts that bitmap into bands of up to
 * 32 rows, each wrapped in a PrintBuff with a six-byte header. Nearly all append and print methods
 * flush pending text this way first, so queued text keeps its place ahead of later content.
 * startPrint and startPrintBuffer send the queued bands one at a time under the isBusy flag, and
 * startPrint keeps unsent bands after a paper-lack result so that a later empty startPrint can
 * resend them. appendTextEntity is a second text path that renders glyphs through FreeTypeLib
 * straight into row buffers, with no bitmap in between.
 */
package com.evretec.smartposapi.printer;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.command.printer.PrinterCommand;
import com.evretec.exception.SDKException;
import com.evretec.freetype.FreeTypeLib;
import com.evretec.smartposapi.card.CardReader;
import com.welbera.utils.BCDDecode;
import com.evretec.utils.BinaryUtils;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.FileUtils;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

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
 * Each instance holds its own band queue (buffs), pending text (textEntities), busy flag, spacing
 * settings and loaded typefaces. getInstance shares one instance, but the public constructor can
 * still create independent ones.
 */
public class Printer2 {
	private final String TAG = Printer2.class.getSimpleName();

	/** 每行打印最大像素 **/
	private static final int MAX_PX = 384;
	/** 单例对象 **/
	private static Printer2 self = null;

	/**
	 * Ordered bands waiting to be sent. The append methods add to the end; startPrint and
	 * getPrintBuffer take everything and leave it empty.
	 */
	private List<PrintBuff> buffs = new ArrayList<PrintBuff>();
	/**
	 * One native font engine shared by initFontLibrary, appendTextEntity and getBuff. The code
	 * calls deinit before each new init, so only the last font initialised is the one getBuff
	 * reads glyphs from.
	 */
	private FreeTypeLib mFreeTypeLib = new FreeTypeLib();

	/** 宋体路径 **/
	public static final String SYSTEM_FONTS_SIMSUN_TTC = "system/fonts/simsun.ttc";

	/** 华文楷体 **/
	public static final String SYSTEM_FONTS_SIMKAI_TTF = "system/fonts/SIMKAI.TTF";
	/** MSGOTHIC **/
	public static final String SYSTEM_FONTS_MSGOTHIC_TTC = "system/fonts/MSGOTHIC.TTC";

	public static final String SYSTEM_FONTS_MSYH_TTF = "system/fonts/MSYH.TTF";

	/** IMPACT_REGULAR **/
	public static final String SYSTEM_FONTS_IMPACT_REGULAR_TTF = "system/fonts/IMPACT_REGULAR.TTF";

	/** AVENIR_NEXT_CONDENSED_BLOD **/
	public static final String SYSTEM_FONTS_AVENIR_NEXT_CONDENSED_BLOD_TTF = "system/fonts/AVENIR_NEXT_CONDENSED_BLOD.TTF";

	/** 方正中等线路径 **/
	public static final String SYSTEM_FONT_FZZDX_TTF = "system/fonts/fzzdx.ttf";

	/** 加粗中等线字体路径 **/
	public static final String boldTTFPath = "system/fonts/fzzdxct.ttf";

	/**
	 * Extra vertical pixels per text line. getDrawBitmap adds it after every line height.
	 * appendTextEntity adds it as a blank band after each row, but only when it is between 1 and
	 * 98.
	 */
	private int lineSpaceing = 0;
	/**
	 * Extra horizontal pixels counted after every character when both text paths measure line
	 * width for wrapping. setWordSpacing keeps it within 0 to 336.
	 */
	private int wordSpacing = 0;

	/**
	 * Passed to BitmapUtils.drawPxPonit each time a bitmap is rasterised into bands, so it affects
	 * only images appended after it is changed.
	 */
	private boolean reverse = false;// 反向打印，黑白翻转

	/**
	 * Set while startPrint or startPrintBuffer is sending and reset in their finally blocks. While
	 * it is true, initPrinter, getPrinterStatus and both send methods return Printer_Busy without
	 * doing anything.
	 */
	private boolean isBusy = false;

	private boolean isBold = false;

	/** 是否字库初始化成功 **/
	private boolean isExistFontLibrary = false;

	/** 180度反向打印开关 **/
	private boolean isInversion = false;

	/** 每行最大点数 **/
	private final int BITMAP_MAX_WIDTH = 384;

	/**
	 * Text queued by appendTextEntity2 and not yet rasterised. A flush parses, draws and appends
	 * the whole list as one image, then clears it.
	 */
	private List<TextEntity> textEntities = new ArrayList<TextEntity>();
	
	/**
	 * Results of the appendImage family. The direct print methods map 0, -1 and -2 to starting the
	 * print, Print_NO_CONTENT and Printer_Bitmap_TooWide.
	 */
	public static final int APPEND_RESULT_SUCCESS=0;
	public static final int APPEND_RESULT_IMAGE_DATA_NULL=-1;
	public static final int APPEND_RESULT_WIDTH_OVERFLOW=-2;

	/**
	 * One unit sent to the printer. prnMsg is the six-byte header from getPrintTitle, getPrintBuff
	 * or addUnderLined: two bytes from the four-digit width, two from the four-digit height, then
	 * two zero bytes. prn is the raster data for that band.
	 */
	public class PrintBuff {

		byte[] prnMsg = new byte[6];
		byte[] prn = new byte[0];

		int resCode = 0;

		/**
		 * Keeps the arrays passed in, not copies, so changing either array afterwards changes what
		 * gets sent.
		 */
		public PrintBuff(byte[] prnMsg, byte[] prn) {
			this.prn = prn;
			this.prnMsg = prnMsg;
		}
	}

	/**
	 * One wrapped line of text. parseTextEntities fills text, codes, paints, charWidths and
	 * lineThroughs one entry per code point, and getDrawBitmap reads all of them by the same
	 * index. appendTextEntity uses only codes, width and fontPx.
	 */
	private class TextLine {
		/** 存放这一行unicode **/
		List<Integer> codes = new ArrayList<Integer>();
		/**
		 * Line width in appendTextEntity's fixed-advance layout, i.e. the sum of character
		 * advances plus word spacing.
		 */
		int width;
		/**
		 * Pixel size of the line. In parseTextEntities it is the size of the last character added;
		 * in appendTextEntity it is the one height chosen for the whole entity.
		 */
		int fontPx;

		/**
		 * Measured width including word spacing. getDrawBitmap uses it to compute the start x of
		 * CENTER and RIGHT lines.
		 */
		float lineWidth = 0;
		Align align = Align.LEFT;

		float unusedFloat = 0;

		/**
		 * Start x in pixels for left-aligned lines. It is copied from the entity that begins or
		 * continues the line.
		 */
		int offset = 0;

		StringBuffer text = new StringBuffer();
		List<String> unusedStrings = new ArrayList<String>();

		List<Paint> paints = new ArrayList<Paint>();

		/**
		 * Measured advance of each character. For '.' it already includes the compensation from
		 * getCode2Eoffset on both sides.
		 */
		List<Float> charWidths = new ArrayList<Float>();

		/**
		 * Strike style per character. getDrawBitmap draws a line for values above 0, and a dashed
		 * one when the value is 2.
		 */
		List<Integer> lineThroughs = new ArrayList<Integer>();

		/**
		 * When false, getDrawBitmap draws this line on the previous line's baseline and merges the
		 * two heights into the taller, so entities can sit side by side.
		 */
		boolean isLineBreak = true;
	}

	/**
	 * 获取单例对象
	 * 
	 * @return
	 */
	public static Printer2 getInstance() {
		// Creates the shared instance on the first call and returns the same one afterwards.
		if (self == null) {
			self = new Printer2();
		}

		return self;
	}

	/**
	 * Probes the two FreeType fonts, then loads the Android typefaces. A typeface that fails to
	 * load stays null instead of stopping construction.
	 */
	public Printer2() {
		initFontLibrary();
		initTypefaces();
	}

	/**
	 * 检查中等线字库是否存在
	 */
	private void initFontLibrary() {
		// Each font is loaded and released straight away, only to learn whether it opens. A
		// nonzero result from either one leaves isExistFontLibrary false, and the print methods
		// then answer Printer_NO_TTF.
		int initResult1 = mFreeTypeLib.init(boldTTFPath);
		mFreeTypeLib.deinit();
		int initResult2 = mFreeTypeLib.init(SYSTEM_FONT_FZZDX_TTF);
		mFreeTypeLib.deinit();

		if (0 == initResult1 && 0 == initResult2) {
			isExistFontLibrary = true;
		}
	}

	/**
	 * The system grey level is stored in this file as decimal text. Both system grey-level methods
	 * act only when the file already exists.
	 */
	private final String GRAY_LEVEL_PATH = "data/Socsiconfig/print_greyscale.cfg";

	/** 送纸参数(单张) **/
	public static final int FEEDING_PAPER = 0;
	/** 送纸参数（多张） **/
	public static final int FEEDING_PAPER_DOT_MATRIX = 1;

	/**
	 * Same numbering as the hri argument of addHri: 0 no text, 1 above the barcode, 2 below, 3
	 * both.
	 */
	public static final int CONTENT_TYPR_NONE = 0;
	public static final int CONTENT_TYPR_UP = 1;
	public static final int CONTENT_TYPR_DOWN = 2;
	public static final int CONTENT_TYPR_UP_DOWM = 3;

	/**
	 * 获取打印灰度
	 * 
	 * @return
	 */
	public int getSystemPrintGrayLevel() {

		// Returns -1 when the file is missing or reads as null, and -2 when its contents are not a
		// plain decimal integer. For example, a file holding "5" returns 5, while "5" followed by
		// a newline makes Integer.valueOf throw and gives -2.
		if (FileUtils.isFileExists(GRAY_LEVEL_PATH)) {
			byte[] result = FileUtils.readFile2Bytes(GRAY_LEVEL_PATH);

			if (result != null) {
				try {
					return Integer.valueOf(new String(result));
				} catch (Exception e) {
					e.printStackTrace();
					return -2;
				}
			}
		}

		return -1;
	}

	/**
	 * 设置打印灰度
	 * 
	 * @param grayLevel
	 */
	public boolean setSystemPrintGrayLevel(int grayLevel) {

		// Writes the value as decimal text, e.g. 3 becomes "3". A missing file is not created; the
		// method just returns false.
		if (FileUtils.isFileExists(GRAY_LEVEL_PATH)) {
			String prngray = grayLevel + "";
			byte[] result = prngray.getBytes();
			return FileUtils.writeFileFromIS(GRAY_LEVEL_PATH, new ByteArrayInputStream(result), false);
		}

		return false;
	}

	/**
	 * 获取打印灰度
	 * 
	 * @return
	 */
	public int getPrintGrayLevel() {
		// Reads parameter type 0x07, the same type that setPrintGrayLevel and
		// setPrintConcentration write. If the read throws, the exception is only printed and the
		// method returns whatever parameterNumber the new PrinterParameter holds.
		PrinterParameter pp = new PrinterParameter();
		pp.parameterType = 0x07;
		try {
			PrinterCommand.getInstance().readParameter(pp);
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return pp.parameterNumber;
	}

	/**
	 * 设置打印灰度
	 * 
	 * @param grayLevel
	 */
	public void setPrintGrayLevel(int grayLevel) {
		// Saves the value without any range check, under the parameter type that
		// setPrintConcentration saves after clamping. Exceptions are printed, not reported to the
		// caller.
		PrinterParameter pp = new PrinterParameter();
		pp.parameterType = 0x07;
		pp.parameterNumber = grayLevel;
		try {
			PrinterCommand.getInstance().saveParameter(pp);
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化打印机
	 * 
	 * @return
	 * @throws SDKException
	 */
	public PrintRespCode initPrinter() throws SDKException {
		// Busy and missing-font results return before the queues are cleared, so pending bands and
		// text survive those results.
		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		}

		if (!isExistFontLibrary) {
			return PrintRespCode.Printer_NO_TTF;
		}

		// 清理临时缓冲数据
		if (buffs != null)
			buffs.clear();

		// Pending text is dropped together with the bands, so anything appended before initPrinter
		// is discarded.
		if (textEntities != null) {
			textEntities.clear();
		}

		// Success depends only on the printer status check, which runs after the local queues are
		// already empty.
		if (PrinterCommand.getInstance().checkStatus()) {
			return PrintRespCode.Print_Success;
		} else {
			return PrintRespCode.Printer_Fail;
		}
	}

	/**
	 * 获取打印机状态
	 * 
	 * @return
	 * @throws SDKException
	 */
	public PrintRespCode getPrinterStatus() throws SDKException {
		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		}

		// 关闭磁卡读卡器
		CmdMagcard.getInstance().colsedMagCardReader();

		// The status query runs with the magnetic card reader closed. The reader is reopened
		// afterwards only if CardReader reports it as open.
		PrintRespCode code = PrinterCommand.getInstance().getPrintStatus();
		// A busy answer is asked again up to ten more times with a 100 ms pause after each busy
		// reply, so the call can wait about one second and then returns the last code. An
		// interrupt during the pause is printed and the loop goes on.
		if (code == PrintRespCode.Printer_Busy) {
			for (int i = 0; i < 10; i++) {
				code = PrinterCommand.getInstance().getPrintStatus();
				if (code != PrintRespCode.Printer_Busy) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// 磁卡已打开时重新打开磁卡读卡器
		if (CardReader.getInstance().isMagOpen()) {
			CmdMagcard.getInstance().openMagCardReader();
		}
		return code;
	}

	/**
	 * 追加进纸
	 * 
	 * @param feedType
	 *            进纸类型
	 * @param feedPara
	 *            进纸参数
	 *            <li>单张：进纸行数，每行24像素，最大50</li>
	 *            <li>多张：进纸高度</li>
	 * @return PrintRespCode 错误码制.
	 */
	public PrintRespCode appendTakePaper(int feedType, int feedPara) {
		// Pending text is flushed first so the feed band is queued after it and prints below it.
		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap);
		}

		PrintBuff buff = null;
		// A single-sheet feed counts lines of 24 rows, at most 50 lines. For example, feedPara 3
		// queues a band 1 wide and 72 high holding 72 zero bytes; 51 returns Printer_Fail and
		// queues nothing.
		if (feedType == FEEDING_PAPER) {
			int MAX = 50;
			if (feedPara > MAX) {
				return PrintRespCode.Printer_Fail;
			}
			int height = feedPara * 24;
			int width = 1;
			buff = getPrintBuff(width, height, new byte[width * height]);
		} else if (feedType == FEEDING_PAPER_DOT_MATRIX) {
			int width = 8;
			int height = feedPara;
			buff = getPrintBuff(width, height, new byte[feedPara * width]);
		}

		buffs.add(buff);

		return PrintRespCode.Print_Success;
	}

	/**
	 * 进纸
	 * 
	 * @param feedType
	 *            进纸类型
	 * @param feedPara
	 *            进纸参数
	 *            <li>单张：进纸行数，每行24像素，最大50</li>
	 *            <li>多张：进纸高度</li>
	 * @return PrintRespCode 错误码制.
	 */
	public PrintRespCode takePaper(int feedType, int feedPara) {
		// Unlike appendTakePaper, it leaves pending text and the queue alone and sends the feed
		// band at once, using the same fields and 0xFF block as the send loops.
		PrintBuff buff = null;
		if (feedType == FEEDING_PAPER) {
			int MAX = 50;
			if (feedPara > MAX) {
				return PrintRespCode.Printer_Fail;
			}
			int height = feedPara * 24;
			int width = 1;
			buff = getPrintBuff(width, height, new byte[width * height]);
		} else if (feedType == FEEDING_PAPER_DOT_MATRIX) {
			int width = 8;
			int height = feedPara;
			buff = getPrintBuff(width, height, new byte[feedPara * width]);
		}

		byte[] seek = new byte[8];
		Arrays.fill(seek, (byte) 0xFF);
		try {
			return PrinterCommand.getInstance().printFields((byte) 0x4d, (byte) -1, (byte) 0x00, buff.prnMsg, seek, buff.prn);
		} catch (SDKException e) {
			e.printStackTrace();
			return PrintRespCode.print_Unknow;
		}
	}

	/**
	 * 根据送纸参数定位打印Title
	 * 
	 * @param width
	 *            单位为像素，打印宽度
	 * @param height
	 *            单位为像素，打印高度
	 * @param card
	 *            填充数据
	 * 
	 * @return 打印命令头/打印请求命令头
	 */
	private PrintBuff getPrintBuff(int width, int height, byte[] card) {
		// Builds the header from the given width and height. For example, width 1 and height 72
		// are formatted as "0001" and "0072"; the first two bytes of each str2Bcd result are
		// copied in, followed by two zero bytes.
		byte[] msg = new byte[6];
		int offset = 0;
		// 打印宽度
		System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d", width)), 0, msg, offset, 2);
		offset += 2;
		// 进纸高度
		System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d", height)), 0, msg, offset, 2);
		offset += 2;
		// 打印长度
		byte[] noPrint = { 0, 0 };
		System.arraycopy(noPrint, 0, msg, offset, 2);
		offset += 2;

		PrintBuff printBuff = new PrintBuff(msg, card);
		return printBuff;
	}

	/**
	 * 进纸(旧方式进纸)
	 * 
	 * @param lineNo
	 *            进纸行数
	 * @return true：成功 false：失败
	 * @throws SDKException
	 */
	public boolean takePaperLine(int lineNo) throws SDKException {
		// The count is cast to one byte, so only the low eight bits of lineNo reach the printer,
		// e.g. 260 is sent as 4.
		return PrinterCommand.getInstance().setParameter((byte) 0x4c, (byte) lineNo);
	}

	/**
	 * 退纸（旧方式退纸）
	 * 
	 * @param lineNo
	 *            退纸行数
	 * @return true：成功 false：失败
	 * @throws SDKException
	 */
	public boolean takeBackPaperLine(int lineNo) throws SDKException {
		// Same single-byte cast as takePaperLine, with a different parameter code.
		return PrinterCommand.getInstance().setParameter((byte) 0x42, (byte) lineNo);
	}

	/**
	 * 检测黑标
	 * 
	 * @return 打印机当前状态
	 */
	public PrintRespCode checkBlackmark() throws SDKException {
		// Returns the status reported once waitPrintDone finishes.
		return PrinterCommand.getInstance().waitPrintDone();
	}

	/**
	 * 行间距
	 * 
	 * @param lineSpaceing
	 */
	public void setLineSpace(int lineSpaceing) {
		// No range check here. getDrawBitmap uses any value as given, while addLineSpace ignores
		// values outside 1 to 98.
		this.lineSpaceing = lineSpaceing;
	}

	/**
	 * 字间距
	 * 
	 * @param wordSpacing
	 * @return
	 */
	public boolean setWordSpacing(int wordSpacing) {
		// Accepts 0 to 336 inclusive. A rejected value returns false and leaves the previous
		// spacing in place.
		if (wordSpacing >= 0 && wordSpacing <= 336) {
			this.wordSpacing = wordSpacing;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 打印浓度设置
	 * 
	 * @param pixel
	 *            (0~15，大于7时按7处理)
	 * @return
	 * @throws SDKException
	 */
	public boolean setPrintConcentration(int pixel) throws SDKException {
		// 0 to 15 passes the check, and 8 to 15 are then clamped to 7, so 12 is saved as 7. A
		// value outside 0 to 15 throws SDK_CMD_ERROR_PARAM before anything is sent.
		if (pixel < 0 || pixel > 15) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (pixel > 7) {
			pixel = 7;
		}
		PrinterParameter pp = new PrinterParameter();
		pp.parameterType = 0x07;
		pp.parameterNumber = pixel;

		return PrinterCommand.getInstance().saveParameter(pp);
	}

	/**
	 * 打印反向
	 * 
	 * @param reverse
	 */
	public void setReverse(boolean reverse) {
		// Only bitmaps rasterised after this call are affected; bands already queued keep their
		// pixels.
		this.reverse = reverse;
	}

	/**
	 * 设置180度反向打印开关
	 * 
	 * @param isInversion
	 */
	public void setInversion(boolean isInversion) {
		// Read only in getDrawBitmap. It rotates queued text and the side text of
		// appendQrCodeWithText, but not images or barcodes appended directly.
		this.isInversion = isInversion;
	}

	/**
	 * 追加打印图片，宽度超出最大值时按比例计算打印尺寸
	 */
	public int appendImage(Bitmap bitmap) {
		// A null bitmap returns before any flush, so pending text stays queued.
		if (bitmap == null) {
			return APPEND_RESULT_IMAGE_DATA_NULL;
		}

		Bitmap images = null;
		// Images wider than 384 are scaled to 384 wide by BitmapUtils.ratio; narrower ones are
		// used unchanged. The result is placed at x 0 and goes to the four-argument overload,
		// which uses graylevel 200.
		if (bitmap.getWidth() > BITMAP_MAX_WIDTH) {
			images = BitmapUtils.ratio(bitmap, BITMAP_MAX_WIDTH, 0);
		} else {
			images = bitmap;
		}
		return appendImage(0, images.getWidth(), images.getHeight(), images);
	}

	/**
	 * 追加打印图片
	 * 
	 * @param start_drawX
	 *            开始打印的x坐标
	 * @param width
	 *            打印图片的宽度
	 * @param height
	 *            打印高度
	 * @param bitmap
	 *            图片bitmap
	 */
	public int appendImage(int start_drawX, int width, int height, Bitmap bitmap) {
		Log.d(TAG, "width =" + width + " height = " + height);
		// textEntities is cleared before the nested appendImage call. Otherwise that call would
		// find the same entities and flush them again without end. If getDrawBitmap returns null,
		// the nested call returns IMAGE_DATA_NULL and that text is gone, because the list was
		// already cleared.
		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap1 = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap1);
		}

		if (bitmap == null) {
			return APPEND_RESULT_IMAGE_DATA_NULL;
		}

		// The check uses the width argument, not the bitmap's own width. For example, start 100
		// and width 300 give 400 > 384, so the method returns WIDTH_OVERFLOW and queues nothing.
		if ((width + start_drawX) > MAX_PX) {
			return APPEND_RESULT_WIDTH_OVERFLOW;
		}

		// drawPxPonit returns the image as an array of row bands. Each band becomes one PrintBuff,
		// and its header always carries width 384 from getPrintTitle.
		byte[][] data = BitmapUtils.drawPxPonit(bitmap, width, height, start_drawX, reverse, 200);

		// Every band except the last is labelled 32 rows. The last gets height % 32, or 32 when
		// the height divides evenly. For example, if drawPxPonit returns four bands for height
		// 100, the headers read 32, 32, 32 and 4.
		int ivalue = height % 32;

		for (int i = 0; i < data.length; i++) {
			if (i != (data.length - 1)) {// 32px
				buffs.add(new PrintBuff(getPrintTitle(384, 32), data[i]));
			} else {
				if (ivalue > 0) {// 1-31px
					buffs.add(new PrintBuff(getPrintTitle(384, ivalue), data[i]));
				} else {
					buffs.add(new PrintBuff(getPrintTitle(384, 32), data[i]));
				}
			}
		}

		return APPEND_RESULT_SUCCESS;
	}

	/**
	 * 追加打印图片
	 * 
	 * @param start_drawX
	 *            开始打印的x坐标
	 * @param width
	 *            打印图片的宽度
	 * @param height
	 *            打印高度
	 * @param bitmap
	 *            图片bitmap
	 * @param graylevel
	 *            灰度值
	 */
	public int appendImage(int start_drawX, int width, int height, Bitmap bitmap, int graylevel) {

		// Same steps as the four-argument overload, except that the caller's graylevel goes to
		// drawPxPonit instead of 200.
		Log.d(TAG, "width =" + width + " height = " + height);
		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap1 = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap1);
		}

		if (bitmap == null) {
			return APPEND_RESULT_IMAGE_DATA_NULL;
		}

		if ((width + start_drawX) > MAX_PX) {
			return APPEND_RESULT_WIDTH_OVERFLOW;
		}

		byte[][] data = BitmapUtils.drawPxPonit(bitmap, width, height, start_drawX, reverse, graylevel);

		int ivalue = height % 32;

		for (int i = 0; i < data.length; i++) {
			if (i != (data.length - 1)) {// 32px
				buffs.add(new PrintBuff(getPrintTitle(384, 32), data[i]));
			} else {
				if (ivalue > 0) {// 1-31px
					buffs.add(new PrintBuff(getPrintTitle(384, ivalue), data[i]));
				} else {
					buffs.add(new PrintBuff(getPrintTitle(384, 32), data[i]));
				}
			}
		}

		return APPEND_RESULT_SUCCESS;
	}

	/**
	 * 打印Title
	 * 
	 * @param width
	 *            未使用，宽度固定为384像素
	 * @param height
	 *            单位为像素，打印高度
	 */
	private byte[] getPrintTitle(int width, int height) {

		// The width argument is ignored. The header always encodes 384, then the given height,
		// then two zero bytes.
		byte[] msg = new byte[6];
		int offset = 0;
		System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d", 384)), 0, msg, offset, 2);
		offset += 2;
		System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d", height)), 0, msg, offset, 2);
		offset += 2;
		byte[] noPrint = { 0, 0 };
		System.arraycopy(noPrint, 0, msg, offset, 2);
		offset += 2;

		return msg;
	}

	/**
	 * 添加图片
	 * 
	 * @param bitmap
	 * @param align
	 * @return 结果码
	 */
	public int appendImage(Bitmap bitmap, Align align) {
		if (bitmap == null) {
			return APPEND_RESULT_IMAGE_DATA_NULL;
		}

		Bitmap images = null;
		if (bitmap.getWidth() > BITMAP_MAX_WIDTH) {
			images = BitmapUtils.ratio(bitmap, BITMAP_MAX_WIDTH, 0);
		} else {
			images = bitmap;
		}
		// start_drawX starts as the free space to the right of the image, which is the
		// right-aligned position. CENTER halves it and LEFT resets it to 0, so a 200-wide image
		// starts at 184, 92 or 0; TOP, BOTTOM and RIGHT keep the right-aligned value.
		int start_drawX = (BITMAP_MAX_WIDTH - images.getWidth());

		if (align == Align.CENTER) {
			start_drawX = start_drawX / 2;
		} else if (align == Align.LEFT) {
			start_drawX = 0;
		}

		// Uses graylevel 128, while the one-argument appendImage ends up with 200.
		return appendImage(start_drawX, images.getWidth(), images.getHeight(), images, 128);
	}

	/**
	 * 打印二维条码
	 * 
	 * @param modulesize:条码的单个模块大小
	 * @param errorcorrectionlevel:条码的纠错级别
	 * @param infosize
	 *            :二维条码号码长度
	 * @param typecode:二维条码类型
	 * @param numbercode:二维条码的号码
	 * @return 当前打印机状态
	 * @throws SDKException
	 */
	public PrintRespCode printDimensionalBarCode(int modulesize, int errorcorrectionlevel, int infosize, int typecode, String numbercode) throws SDKException {

		// Uses the printer's own raster barcode command instead of building a bitmap. The
		// caller-supplied infosize, not the text length, is turned into LLVAR bytes by LengthUtil,
		// and the text goes through StringUtil.str2bytesGBK.
		byte[] value = LengthUtil.len2LLVAR(infosize);

		return PrinterCommand.getInstance().printRaster(modulesize, errorcorrectionlevel, value, typecode, StringUtil.str2bytesGBK(numbercode));
	}

	/**
	 * 打印条形码
	 * 
	 * @param width
	 *            :单位像素
	 * @param height
	 *            :单位像素
	 * @param setoffset
	 * @param needstart_code
	 * @param numbercode
	 *            :打印文本
	 * 
	 * @return 打印机状态
	 */
	public PrintRespCode printBarCode(int width, int height, int setoffset, int needstart_code, String numbercode) {
		BarcodeFormat format = BarcodeFormat.CODE_128;

		// A first pass at scale 1 gives the natural barcode width. width divided by that width
		// picks a whole-number scale: asking for 300 with a natural width of 134 gives 2, so the
		// code is rebuilt at scale 2, while 200 gives 1 and the first bitmap is kept.
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, width, height, format, 1);
		if (bitmap == null) {
			return PrintRespCode.Printer_Bitmap_TooWide;// 该文本太长，打印机打印不了
		} else {
			int bit = width / bitmap.getWidth();
			if (bit > 1) {
				bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, width, height, format, bit);
			}

			// On success startPrint sends everything queued, including earlier appended content,
			// not just this barcode.
			int result = appendImage(setoffset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
			if (result == 0) {
				return startPrint();
			} else if (result == -2) {
				return PrintRespCode.Printer_Bitmap_TooWide;
			} else if (result == -1) {
				return PrintRespCode.Print_NO_CONTENT;
			}
		}

		return PrintRespCode.print_Unknow;
	}

	/**
	 * 直接打印二维码 无文本
	 * 
	 * @param width
	 *            单位像素
	 * @param height
	 *            单位像素
	 * @param setoffset
	 * @param numbercode
	 * @return 打印机状态
	 */
	public PrintRespCode printQrCode(int width, int height, int setoffset, String numbercode) {
		// Same flow as printBarCode, but a null QR bitmap is reported as Print_NO_CONTENT instead
		// of TooWide.
		Bitmap bitmap = GraphicsCodeUtils.generateQRCode(numbercode, width, height);
		if (bitmap == null) {
			return PrintRespCode.Print_NO_CONTENT;
		}

		int result = appendImage(setoffset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
		if (result == 0) {
			return startPrint();
		} else if (result == -2) {
			return PrintRespCode.Printer_Bitmap_TooWide;
		} else if (result == -1) {
			return PrintRespCode.Print_NO_CONTENT;
		}

		return PrintRespCode.print_Unknow;
	}

	/**
	 * 追加打印一维条码
	 * 
	 * @param width
	 *            :单位像素
	 * @param height
	 *            :单位像素
	 * @param setoffset
	 * @param needstart_code
	 * @param numbercode
	 *            :打印文本
	 * 
	 * @return 错误码：<br>
	 *         -1: 表示生成条码失败<br>
	 *         -2：表示宽度超出标准<br>
	 */
	public int appendBarCode(int width, int height, int setoffset, int needstart_code, String numbercode) {
		// Flushes pending text, then builds and scales the barcode the same way as printBarCode,
		// but only queues it. A null bitmap from either pass returns -2.
		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap1 = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap1);
		}

		BarcodeFormat format = BarcodeFormat.CODE_128;

		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, width, height, format, 1);
		if (bitmap == null) {
			return -2;
		}
		int bit = width / bitmap.getWidth();
		if (bit > 1) {
			bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, width, height, format, bit);
		}

		if (bitmap == null) {
			return -2;
		} else {
			// Uses graylevel 128, while the overload with hri goes through the four-argument
			// appendImage and so uses 200.
			return appendImage(setoffset, bitmap.getWidth(), bitmap.getHeight(), bitmap, 128);
		}
	}

	/**
	 * 打印一维条码 （单位像素）
	 * 
	 * @param width
	 * @param height
	 * @param setoffset
	 * @param needstart_code
	 * @param numbercode
	 * @return
	 */
	public int appendBarCodeByPixel(int width, int height, int setoffset, int needstart_code, String numbercode) {

		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap1 = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap1);
		}

		// width here is the scale factor passed to CreateOneDCodeByPixel, and the space left after
		// setoffset is the width limit. For example, setoffset 40 allows 344 pixels; a null result
		// means the code does not fit and returns -2.
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, MAX_PX - setoffset, height, BarcodeFormat.CODE_128, width);
		if (bitmap == null) {
			Log.e("width out of bounds");
			return -2;
		}
		return appendImage(setoffset, bitmap.getWidth(), bitmap.getHeight(), bitmap, 128);
	}

	/**
	 * 在条形码添加HRI（可读信息）
	 * 
	 * <p>
	 * 适应宽度：考虑到横向位置是否能放下文本，根据HRI数字宽度，调整成合适的大小
	 * </p>
	 * 
	 * @param hri
	 *            :0代表不打印HRI字符，1代表在条形码的上部打印HRI字符，2代表在条形码的下部打印HRI字符(建议使用此选项)，3代表在条形码的上部和下部都打印。
	 * @param numbercode
	 * @param bitmap
	 *            :条形码
	 * @return bitmap:加了HRI的bitmap
	 */
	private Bitmap addHri(int hri, String numbercode, Bitmap bitmap) {
		int textsize = 24;
		int length = numbercode.length();
		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();

		// 考虑到横向位置是否能放下文本，根据HRI宽度，调整成合适的大小
		int width = (imgWidth - 30) / length * 2;
		if (width < textsize) {
			textsize = width;
		}
		// hri values outside 1 to 3 return the barcode bitmap unchanged, so 0 means no readable
		// text.
		if (hri <= 3 && hri >= 1) {
			int bitmapHeight = 0;// 位图高度

			// The new height adds one text row for hri 1 or 2 and two rows for 3, plus a 7-pixel
			// gap per text row. For example, an 80-high barcode with size 24 and hri 2 becomes 111
			// high.
			if (hri == 3) {
				bitmapHeight = imgHeight + 2 * textsize;// 上下都打印
			} else {
				bitmapHeight = imgHeight + textsize;
			}
			bitmapHeight += 7;// 文字与条码之间的间隔
			if (hri == 3) {
				bitmapHeight += 7;
			}

			Bitmap newbitmap = Bitmap.createBitmap(imgWidth, bitmapHeight, Bitmap.Config.RGB_565);
			newbitmap.eraseColor(Color.WHITE);

			Canvas canvas = new Canvas(newbitmap);

			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setTextSize(textsize);
			paint.setStyle(Paint.Style.FILL);

			// Centres the text horizontally by its measured width. Text wider than the barcode
			// gets a negative x and is clipped at both edges.
			float textoffsetX = (imgWidth - paint.measureText(numbercode)) / 2;
			float textoffsetY = 0;

			// drawText takes the baseline as y. hri 1 puts the baseline at textsize and moves the
			// barcode down by textsize + 7. hri 2 keeps the barcode at the top with the baseline
			// at imgHeight + textsize. hri 3 does both, with the lower baseline at imgHeight + 2 *
			// textsize + 7.
			switch (hri) {
			case 1:
				textoffsetY = textsize + 7;
				canvas.drawText(numbercode, textoffsetX, textsize, paint);
				break;
			case 2:
				textoffsetY = 0;
				canvas.drawText(numbercode, textoffsetX, imgHeight + textsize, paint);
				break;
			case 3:
				textoffsetY = textsize + 7;
				canvas.drawText(numbercode, textoffsetX, textsize, paint);
				canvas.drawText(numbercode, textoffsetX, imgHeight + 2 * textsize + 7, paint);
				break;
			}
			Paint paint2 = new Paint();
			paint2.setColor(Color.BLACK);
			canvas.drawBitmap(bitmap, 0, textoffsetY, paint2);

			return newbitmap;
		} else {
			return bitmap;
		}

	}

	/**
	 * 追加打印一维条码，带可读信息
	 * 
	 * @param width
	 *            :单位像素
	 * @param height
	 *            :单位像素
	 * @param setoffset
	 * @param needstart_code
	 * @param hri
	 *            :0代表不打印HRI字符，1代表在条形码的上部打印HRI字符，2代表在条形码的下部打印HRI字符(建议使用此选项)，3代表在条形码的上部和下部都打印。
	 * @param numbercode
	 *            :打印文本
	 * 
	 * @return 错误码：<br>
	 *         -1: 表示生成条码失败<br>
	 *         -2：表示宽度超出标准<br>
	 */
	public int appendBarCode(int width, int height, int setoffset, int needstart_code, int hri, String numbercode) {
		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap1 = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap1);
		}

		BarcodeFormat format = BarcodeFormat.CODE_128;

		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, width, height, format, 1);
		if (bitmap == null) {
			return -2;
		}
		int bit = width / bitmap.getWidth();
		if (bit > 1) {
			bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, width, height, format, bit);
		}
		if (bitmap == null) {
			return -2;
		}
		Bitmap newbitmap = addHri(hri, numbercode, bitmap);
		// Goes through the four-argument appendImage, so this variant uses graylevel 200 and the
		// starting offset given by setoffset.
		return appendImage(setoffset, newbitmap.getWidth(), newbitmap.getHeight(), newbitmap);
	}

	/**
	 * 追加打印指定灰度值的一维条码，带可读信息
	 * 
	 * @param width
	 *            :单位像素
	 * @param height
	 *            :单位像素
	 * @param setoffset
	 * @param needstart_code
	 * @param hri
	 *            :HRI字符位置
	 * @param numbercode
	 *            :打印文本
	 * @param graylevel
	 *            灰度值
	 */
	public int appendBarCode(int width, int height, int setoffset, int needstart_code, int hri, String numbercode, int graylevel) {
		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap1 = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap1);
		}

		BarcodeFormat format = BarcodeFormat.CODE_128;

		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, width, height, format, 1);
		if (bitmap == null) {
			return -2;
		}
		int bit = width / bitmap.getWidth();
		if (bit > 1) {
			bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, width, height, format, bit);
		}
		if (bitmap == null) {
			return -2;
		}
		Bitmap newbitmap = addHri(hri, numbercode, bitmap);
		// Same as the hri overload above, except that the caller's graylevel reaches drawPxPonit.
		return appendImage(setoffset, newbitmap.getWidth(), newbitmap.getHeight(), newbitmap, graylevel);
	}

	/**
	 * 打印一维条码（单位像素）
	 * 
	 * @param width
	 * @param height
	 * @param align
	 * @param needstart_code
	 * @param numbercode
	 * @return
	 */
	public PrintRespCode printBarCodeWithContentByPixel(int width, int height, Align align, int needstart_code, int hri, String numbercode) {
		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap1 = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap1);
		}

		// width is the scale factor and the full 384 pixels is the width limit; a null result
		// means the code cannot fit.
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, MAX_PX, height, BarcodeFormat.CODE_128, width);
		if (bitmap == null) {
			return PrintRespCode.Printer_Bitmap_TooWide;
		}

		Bitmap newbitmap = addHri(hri, numbercode, bitmap);

		// The aligned appendImage scales images wider than 384 down and keeps start plus width
		// within 384. On success startPrint sends everything queued.
		int result = appendImage(newbitmap, align);
		if (result == 0) {
			return startPrint();
		} else if (result == -2) {
			return PrintRespCode.Printer_Bitmap_TooWide;
		} else if (result == -1) {
			return PrintRespCode.Print_NO_CONTENT;
		}

		return PrintRespCode.print_Unknow;
	}

	/**
	 * 直接打印一维条码（CODE_128），带可读信息
	 * 
	 * @param width
	 *            单位像素
	 * @param height
	 *            单位像素
	 * @param align
	 * @param needstart_code
	 * @param hri
	 *            0代表不打印HRI字符，1代表在条形码的上部打印HRI字符，2代表在条形码的下部打印HRI字符(建议使用此选项)，3代表在条形码的上部和下部都打印。
	 * @param numbercode
	 * @return 打印机状态
	 */
	public PrintRespCode printBarCodeWithContent(int width, int height, Align align, int needstart_code, int hri, String numbercode) {
		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap1 = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap1);
		}

		BarcodeFormat format = BarcodeFormat.CODE_128;
		// Builds and scales the barcode as printBarCode does, then adds text with addHri and
		// places it by alignment instead of by a pixel offset.
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, width, height, format, 1);

		if (bitmap == null) {
			return PrintRespCode.Printer_Bitmap_TooWide;// 该文本太长，打印机打印不了
		} else {
			int bit = width / bitmap.getWidth();
			if (bit > 1) {
				bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, width, height, format, bit);
			}
			Bitmap newbitmap = addHri(hri, numbercode, bitmap);

			int result = appendImage(newbitmap, align);
			if (result == 0) {
				return startPrint();
			} else if (result == -2) {
				return PrintRespCode.Printer_Bitmap_TooWide;
			} else if (result == -1) {
				return PrintRespCode.Print_NO_CONTENT;
			}
		}
		return PrintRespCode.print_Unknow;
	}

	/**
	 * 按对齐方式追加打印一维条码
	 * 
	 * @param width
	 *            单位像素
	 * @param height
	 *            单位像素
	 * @param align
	 * @param needstart_code
	 * @param numbercode
	 *            条码内容
	 */
	public int appendBarCode(int width, int height, Align align, int needstart_code, String numbercode) {

		BarcodeFormat format = BarcodeFormat.CODE_128;

		// Builds the code through Create2DCode with the CODE_128 format and a last argument of 3.
		// A whole-number widening factor is applied by BitmapUtils.ratio2 with the height kept: a
		// 100-wide code asked for 250 is stretched to 200 wide.
		Bitmap bitmap = GraphicsCodeUtils.Create2DCode(numbercode, BarcodeFormat.CODE_128, width, height, 3);
		if (bitmap == null) {
			return -2;
		} else {
			int bit = width / bitmap.getWidth();
			if (bit > 1) {
				int w = bitmap.getWidth() * bit;
				int h = bitmap.getHeight();
				Bitmap newbitmap = BitmapUtils.ratio2(bitmap, w, h);
				return appendImage(newbitmap, align);
			} else {
				return appendImage(bitmap, align);
			}

		}
	}

	/** 将bitmap转成PNG格式的byte数组 **/
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public int appendBarCodeByPixel(int width, int height, Align align, int needstart_code, String numbercode) {
		Log.d("tag", "pixelPoint:" + width + "  barcode:" + numbercode);
		// A null bitmap here reaches appendImage, which returns IMAGE_DATA_NULL (-1), while the
		// offset variant of this method returns -2 in that case.
		Bitmap mBitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(numbercode, MAX_PX, height, BarcodeFormat.CODE_128, width);

		return appendImage(mBitmap, align);
	}

	/**
	 * 直接添加二维码，默认容错等级参数为2
	 * 
	 * @param width
	 *            单位像素
	 * @param height
	 *            单位像素
	 * @param setoffset
	 * @param str
	 *            字符串内容
	 */
	public int appendQrCode(int width, int height, int setoffset, String str) {

		// Delegates with error-correction level 2.
		return appendQrCode(width, height, setoffset, str, 2);
	}

	/**
	 * 直接添加二维码
	 * 
	 * @param width
	 *            单位像素
	 * @param height
	 *            单位像素
	 * @param setoffset
	 * @param str
	 *            字符串内容
	 * @param errorCorrectionLevel
	 */
	public int appendQrCode(int width, int height, int setoffset, String str, int errorCorrectionLevel) {
		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap1 = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap1);
		}

		// The requested width and height go to Create2DCode. The bitmap's own size is then used
		// for placement, so setoffset plus that width must not exceed 384.
		Bitmap bitmap = GraphicsCodeUtils.Create2DCode(str, BarcodeFormat.QR_CODE, width, height, errorCorrectionLevel);
		if (bitmap == null) {
			return APPEND_RESULT_IMAGE_DATA_NULL;
		}
		return appendImage(setoffset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
	}

	// 画二维码（含文字、左中右对齐），文字在二维码左右两端
	// 画布宽度固定为384像素
	public int appendQrCodeWithText(QrCodeEntity qrcodebean, TextEntity leftText, int leftSpace, TextEntity rightText, int rightSpace, Align alignment) {
		if (qrcodebean == null) {
			return -1;
		}

		// The QR code takes columns leftOffset to leftOffset + width of a 384-wide strip. The
		// space to its left holds leftText, and rightOffset, the space to its right, holds
		// rightText. For example, leftOffset 120 and width 150 leave 114 on the right.
		if ((qrcodebean.leftOffset + qrcodebean.width) > MAX_PX) {
			return -2;
		}

		int leftOffset = qrcodebean.leftOffset;
		int rightOffset = MAX_PX - leftOffset - qrcodebean.width;
		Bitmap bmDigit = null;
		Bitmap bmLeftText = null;
		Bitmap bmRightText = null;
		List<TextEntity> dataList = new ArrayList<TextEntity>();

		// 1.生成二维码
		bmDigit = GraphicsCodeUtils.Create2DCode(qrcodebean.barcode, BarcodeFormat.QR_CODE, qrcodebean.width, qrcodebean.height, qrcodebean.errorCorrectionLevel);
		// Left text is laid out in a column leftOffset - leftSpace wide, or leftOffset - 2 *
		// leftSpace when centred so that the margin applies on both sides. With leftOffset 120 and
		// leftSpace 10 that is 110 or 100 pixels.
		if (leftText != null && leftOffset > 0)// 需要打印左端
		{
			if (leftSpace > qrcodebean.leftOffset) {
				return -2;
			}
			dataList.add(leftText);

			if (leftText.align == Align.CENTER) {
				if ((leftSpace * 2) > qrcodebean.leftOffset) {
					return -2;
				}

				List<TextLine> allbitmaps = parseTextEntities(dataList, (qrcodebean.leftOffset - leftSpace * 2));
				bmLeftText = getDrawBitmap(allbitmaps, (qrcodebean.leftOffset - leftSpace * 2));
			} else {
				List<TextLine> allbitmaps = parseTextEntities(dataList, (qrcodebean.leftOffset - leftSpace));
				bmLeftText = getDrawBitmap(allbitmaps, (qrcodebean.leftOffset - leftSpace));
			}

			// The same list is filled again for the right-hand text, so it has to be empty before
			// that.
			dataList.clear(); // 使用后必须清除
			// The strip is only as tall as the QR code, so taller text cannot fit and returns -2
			// before anything is queued.
			if (bmLeftText.getHeight() > qrcodebean.height) {
				return -2;// 该段文本太长，打印机打印不了
			}
		}

		// Right text uses a column rightOffset - rightSpace wide, or rightOffset - 2 * rightSpace
		// when centred, under the same checks as the left side.
		if (rightText != null && rightOffset > 0)// 需要打印右端
		{
			if (rightSpace > rightOffset) {
				return -2;
			}

			dataList.add(rightText);

			if (rightText.align == Align.CENTER) {
				if ((rightSpace * 2) > rightOffset) {
					return -2;
				}

				List<TextLine> allbitmaps1 = parseTextEntities(dataList, (rightOffset - rightSpace * 2));
				bmRightText = getDrawBitmap(allbitmaps1, (rightOffset - rightSpace * 2));
			} else {
				List<TextLine> allbitmaps1 = parseTextEntities(dataList, (rightOffset - rightSpace));
				bmRightText = getDrawBitmap(allbitmaps1, (rightOffset - rightSpace));
			}

			dataList.clear();

			if (bmRightText.getHeight() > qrcodebean.height) {
				return -2;
			}
		}

		// The strip is 384 wide and as tall as the QR code, filled white before anything is drawn.
		Bitmap bmPrinter = Bitmap.createBitmap(MAX_PX, qrcodebean.height, Bitmap.Config.ARGB_8888); // 创建位图
		// 生成画布
		Canvas can = new Canvas(bmPrinter);
		can.drawRGB(255, 255, 255);
		if (bmLeftText != null) // 左端文字
		{
			// TOP draws the text at y 0, BOTTOM at the QR height minus the text height, and any
			// other value centres it. LEFT- and CENTER-aligned text is shifted right by the
			// margin. Otherwise the column starts at x 0, so a RIGHT-aligned column ends leftSpace
			// short of the QR code.
			if (alignment == Align.TOP) // 顶部，与二维码上端对齐
			{
				if (leftText.align != Align.LEFT && leftText.align != Align.CENTER) {
					can.drawBitmap(bmLeftText, 0, 0, null);
				} else {
					can.drawBitmap(bmLeftText, leftSpace, 0, null);
				}
			} else if (alignment == Align.BOTTOM) {
				int y = qrcodebean.height - bmLeftText.getHeight();
				if (leftText.align != Align.LEFT && leftText.align != Align.CENTER) {
					can.drawBitmap(bmLeftText, 0, y, null);
				} else {
					can.drawBitmap(bmLeftText, leftSpace, y, null);
				}
			} else // 居中
			{
				int y = (qrcodebean.height - bmLeftText.getHeight()) / 2;
				if (leftText.align != Align.LEFT && leftText.align != Align.CENTER) {
					can.drawBitmap(bmLeftText, 0, y, null);
				} else {
					can.drawBitmap(bmLeftText, leftSpace, y, null);
				}
			}
		}

		if (bmDigit != null) // 二维码
		{
			// A null QR bitmap is skipped, and the strip is still queued with only the text.
			can.drawBitmap(bmDigit, leftOffset, 0, null);
		}

		// Right text starts at the QR code's right edge, plus rightSpace when it is LEFT- or
		// CENTER-aligned. For RIGHT the margin therefore ends up at the strip's right end.
		if (bmRightText != null) // 右端文字
		{
			if (alignment == Align.TOP) // 顶部，与二维码上端对齐
			{
				if (rightText.align != Align.LEFT && rightText.align != Align.CENTER) {
					can.drawBitmap(bmRightText, leftOffset + qrcodebean.width, 0, null);
				} else {
					can.drawBitmap(bmRightText, leftOffset + qrcodebean.width + rightSpace, 0, null);
				}
			} else if (alignment == Align.BOTTOM) {
				int y = qrcodebean.height - bmRightText.getHeight();
				if (rightText.align != Align.LEFT && rightText.align != Align.CENTER) {
					can.drawBitmap(bmRightText, leftOffset + qrcodebean.width, y, null);
				} else {
					can.drawBitmap(bmRightText, leftOffset + qrcodebean.width + rightSpace, y, null);
				}
			} else // 居中
			{
				int y = (qrcodebean.height - bmRightText.getHeight()) / 2;
				if (rightText.align != Align.LEFT && rightText.align != Align.CENTER) {
					can.drawBitmap(bmRightText, leftOffset + qrcodebean.width, y, null);
				} else {
					can.drawBitmap(bmRightText, leftOffset + qrcodebean.width + rightSpace, y, null);
				}
			}
		}

		// The strip is exactly 384 wide, so it is queued unscaled at x 0, after any pending text
		// is flushed.
		return appendImage(bmPrinter);
	}

	// 画二维码（二维码对齐）,支持1-N个二维码打印
	public int appendQrCodes(List<QrCodeEntity> qrcodes, Align alignment) {

		if (qrcodes == null || qrcodes.size() == 0) {
			return -1;
		}

		int width = 0;
		int bmheight = 0;
		List<Bitmap> bmDigits = new ArrayList<Bitmap>();

		// Codes are laid end to end, each taking its own leftOffset followed by its width. Two
		// codes with offsets 20 and 30 and widths 150 each need 350 pixels, which fits. If any
		// code fails to build, the method returns -1 and nothing is queued.
		for (QrCodeEntity qrcodebean : qrcodes) {
			Bitmap bmQrCode = GraphicsCodeUtils.Create2DCode(qrcodebean.barcode, BarcodeFormat.QR_CODE, qrcodebean.width, qrcodebean.height, qrcodebean.errorCorrectionLevel);
			if (bmQrCode == null) {
				return -1;
			}
			bmDigits.add(bmQrCode);
			if (qrcodebean.height > bmheight) {
				bmheight = qrcodebean.height; // 以最高的二维码为准
			}
			width += qrcodebean.leftOffset + qrcodebean.width;
		}

		if (width > MAX_PX) {
			return -2;// 所有二维码宽度之和已经超出打印机宽度
		}

		// The strip is as tall as the tallest code, and shorter codes are placed within that
		// height by alignment.
		Bitmap bmPrinter = Bitmap.createBitmap(MAX_PX, bmheight, Bitmap.Config.ARGB_8888);
		// 生成画布
		Canvas can = new Canvas(bmPrinter);
		can.drawRGB(255, 255, 255);
		// TOP puts every code at y 0, BOTTOM at the tallest height minus its own, and any other
		// value centres it. With heights 150 and 100, the shorter one sits at 50 or 25.
		if (alignment == Align.TOP) // 顶部，与最高二维码上端对齐
		{
			int offset = 0;
			for (int i = 0; i < qrcodes.size(); i++) {
				can.drawBitmap(bmDigits.get(i), offset + qrcodes.get(i).leftOffset, 0, null);
				offset += qrcodes.get(i).leftOffset + qrcodes.get(i).width;
			}
		} else if (alignment == Align.BOTTOM) // 底部，与最高二维码下端对齐
		{
			int offset = 0;
			for (int i = 0; i < qrcodes.size(); i++) {
				can.drawBitmap(bmDigits.get(i), offset + qrcodes.get(i).leftOffset, bmheight - qrcodes.get(i).height, null);
				offset += qrcodes.get(i).leftOffset + qrcodes.get(i).width;
			}
		} else // 居中
		{
			int offset = 0;
			for (int i = 0; i < qrcodes.size(); i++) {
				can.drawBitmap(bmDigits.get(i), offset + qrcodes.get(i).leftOffset, (bmheight - qrcodes.get(i).height) / 2, null);
				offset += qrcodes.get(i).leftOffset + qrcodes.get(i).width;
			}
		}

		return appendImage(bmPrinter);
	}

	/** 打印机缺纸指令(打印缓存，再次打印时作缓存使用) **/
	private boolean printerNoPaper = false;
	/**
	 * After a paper-lack result, startPrint sets printerNoPaper and stores here the bands from
	 * shortly before the failed one onward. A later startPrint with nothing queued resends them; a
	 * startPrint with new content discards them.
	 */
	private List<PrintBuff> nopaperPrintBuffs = null;

	/**
	 * 清除缺纸缓存
	 * 
	 */
	public void clearPaperLackPrintBuffer() {
		// Empties the saved bands but leaves printerNoPaper set. A later empty startPrint then
		// finds an empty list and returns Print_NO_CONTENT.
		if (nopaperPrintBuffs != null)
			nopaperPrintBuffs.clear();
	}

	/**
	 * 取出当前的打印缓冲列表，并清空内部缓冲
	 * 
	 * @return 打印缓冲列表
	 */
	public List<PrintBuff> getPrintBuffer() {
		// Pending text is flushed first so the returned list is complete. The caller gets a new
		// list holding the same PrintBuff objects, and the internal queue is left empty.
		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap1 = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap1);
		}

		List<PrintBuff> tempPrintBuff = new ArrayList<PrintBuff>();
		if ((buffs != null)) {
			tempPrintBuff.addAll(buffs);
			buffs.clear();
		}
		return tempPrintBuff;
	}

	/**
	 * The number limitTimePrint prints above each copy, starting at 1 and going up by one per
	 * successful pass.
	 */
	private int limitPrintNumber = 0;

	/**
	 * 在限定时间内循环打印传入的绘图队列，并在每一张添加一自增顺序号，打印队列打印不了时，直接退出打印，并返回打印错误
	 * 
	 * @param maxTime
	 *            允许最大执行时间
	 * @return 结束打印时的打印状态
	 */
	public PrintRespCode limitTimePrint(long maxTime, List<PrintBuff> data) {
		long startTime = System.currentTimeMillis();
		limitPrintNumber = 1;

		PrintRespCode code = null;
		// Each pass queues the number as centred 16-pixel text, prints it with startPrint and then
		// sends data. Because data is not consumed, the same bands print on every pass. The
		// do-while runs at least one pass even with maxTime 0, and stops at the first non-success
		// from startPrintBuffer or once the elapsed time exceeds maxTime.
		do {
			TextEntity text = new TextEntity(limitPrintNumber + "", FontLattice.SIXTEEN, false, Align.CENTER);
			text.newline = false;
			appendTextEntity2(text);
			startPrint();
			code = startPrintBuffer(data);
			if (code != PrintRespCode.Print_Success)
				break;
			limitPrintNumber++;
		} while ((System.currentTimeMillis() - startTime) <= maxTime); // 打印时间小于等于限定时间

		return code;
	}

	/**
	 * 打印打印缓冲列表，可以跟getPrintBuffer组合使用直接打印本打印库内的绘图列表
	 * 
	 * @param data
	 *            打印数据
	 * @return PrintRespCode的错误码
	 */
	public PrintRespCode startPrintBuffer(List<PrintBuff> data) {

		// Sends the given list without touching buffs, and the list is not emptied. With an empty
		// list nothing is sent, and null is returned because retCode is set only inside the loop.
		if (!isExistFontLibrary) {
			return PrintRespCode.Printer_NO_TTF;
		}

		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		}

		if (data == null) {
			throw new IllegalArgumentException("buffer is not null");
		}

		isBusy = true;

		// Each band is sent with the same fields as in startPrint: 0x4d, -1, 0x00, its header, an
		// eight-byte block of 0xFF and its data. Sending stops at the first non-success code, and
		// that code is returned.
		final byte[] sendbyte = new byte[8];
		Arrays.fill(sendbyte, (byte) 0xFF);

		PrintRespCode retCode = null;
		try {
			for (int i = 0; i < data.size(); i++) {

				retCode = PrinterCommand.getInstance().printFields((byte) 0x4d, (byte) -1, (byte) 0x00, data.get(i).prnMsg, sendbyte, data.get(i).prn);

				if (retCode != PrintRespCode.Print_Success) {
					break;
				}
			}
		} catch (SDKException e) {
			e.printStackTrace();

			return PrintRespCode.print_Unknow;
		} finally {
			// Clears the busy flag even when an SDKException ends the loop early.
			isBusy = false;
		}
		return retCode;
	}

	public static void saveBitmap(Bitmap bitmap, String fileName) throws IOException {
		// Writes a JPEG at quality 90 under the external storage root and deletes any file of that
		// name first. The stream is flushed and closed only when compress reports success, and I/O
		// errors are printed rather than thrown.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName);
		Log.i("123", file.getAbsolutePath());
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动打印
	 * 
	 * @return 错误码制.
	 */
	public PrintRespCode startPrint() {
		// Pending text becomes bands before the font and busy checks, so even a Busy or NO_TTF
		// result leaves it queued as bands in buffs.
		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap);
		}

		if (!isExistFontLibrary) {
			return PrintRespCode.Printer_NO_TTF;
		}

		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		}

		if (!isBusy) {
			isBusy = true;
		}
		// The queue is copied to a local list and emptied before sending. The finally block
		// empties buffs again when sending ends.
		List<PrintBuff> tempPrintBuff = new ArrayList<PrintBuff>();
		tempPrintBuff.addAll(buffs);
		buffs.clear();

		final byte[] sendbyte = new byte[8];
		Arrays.fill(sendbyte, (byte) 0xFF);
		int flag = 0;
		PrintRespCode retCode = null;
		try {
			// With nothing new queued, a saved paper-lack resend replaces the new content; if
			// there is none, the call returns NO_CONTENT. Sending new content discards any saved
			// resend.
			if (tempPrintBuff.size() <= 0) {
				if (printerNoPaper && (nopaperPrintBuffs != null) && (nopaperPrintBuffs.size() > 0)) {
					tempPrintBuff = new ArrayList<PrintBuff>(nopaperPrintBuffs);
				} else
					return PrintRespCode.Print_NO_CONTENT;
			} else {
				printerNoPaper = false;
				if (nopaperPrintBuffs != null) {
					nopaperPrintBuffs.clear();
					nopaperPrintBuffs = null;
				}
			}

			for (int i = 0; i < tempPrintBuff.size(); i++) {
				retCode = PrinterCommand.getInstance().printFields((byte) 0x4d, (byte) -1, (byte) 0x00, tempPrintBuff.get(i).prnMsg, sendbyte, tempPrintBuff.get(i).prn);

				if (retCode != PrintRespCode.Print_Success) {
					flag = i;
					break;
				}
			}

			// Only the resend path can reach this point with printerNoPaper still set, so a
			// complete resend drops the saved bands.
			if ((retCode == PrintRespCode.Print_Success) && (printerNoPaper)) {
				nopaperPrintBuffs.clear(); // 打印成功，必须清理
				nopaperPrintBuffs = null;
				printerNoPaper = false;
			}

			// The resend starts up to two bands before the failed one, never below 0. A failure at
			// band 5 saves from band 3, and a failure at band 1 or 0 saves from band 0. An
			// SDKException returns print_Unknow and saves nothing.
			if (retCode == PrintRespCode.Printer_PaperLack) {
				printerNoPaper = true;
				nopaperPrintBuffs = new ArrayList<Printer2.PrintBuff>();
				if (flag > 1) {
					flag = flag - 1;
				}

				if (flag > 0) {
					flag = flag - 1;
				}

				for (int i = flag; i < tempPrintBuff.size(); i++) {
					nopaperPrintBuffs.add(tempPrintBuff.get(i));
				}
			}
		} catch (SDKException e) {
			e.printStackTrace();

			return PrintRespCode.print_Unknow;
		} finally {
			// nopaperPrintBuffs was filled as its own list, so clearing the local copy here does
			// not empty the saved bands.
			tempPrintBuff.clear();
			buffs.clear();
			isBusy = false;
		}
		return retCode;
	}

	/**
	 * 解析文本，默认行宽为384个像素
	 * 
	 * @param textEntities
	 *            .
	 * 
	 * @return 每行文本数据
	 */
	private List<TextLine> parseTextEntities(List<TextEntity> textEntities) {
		// Lays text out for the full 384-pixel width.
		return parseTextEntities(textEntities, MAX_PX);
	}

	private List<TextLine> parseTextEntities(List<TextEntity> textEntities, int maxWidth) {

		List<TextLine> lineList = new ArrayList<TextLine>();

		int line = 0;
		float linWidth = 0f;

		lineList.add(new TextLine());

		for (int k = 0; k < textEntities.size(); k++) {

			TextEntity textEntity = textEntities.get(k);

			// offset and isLineBreak are written onto whichever line is current when an entity
			// starts. An entity that continues an existing line therefore overrides that line's
			// settings.
			lineList.get(line).offset = textEntity.offset;

			lineList.get(line).isLineBreak = textEntity.isLineBreak;

			boolean newLine = textEntity.newline;
			String text = textEntity.text;

			float multipleHeight = textEntity.multipleHeight;
			float multipleWidth = textEntity.multipleWidth;

			float engMultipeWidth = textEntity.engMultipeWidth;
			float engMultipeHeight = textEntity.engMultipeHeight;

			// 字体大小
			int textSize = parseTextSize(textEntity.fontsize);
			int engTextSize = parseTextSize(textEntity.engfontsize);
			// 缩放（中文）
			int textRealPx = (int) (textSize * multipleHeight);
			float testStretchX = (float) ((1.0 / multipleHeight) * multipleWidth);

			// Steps by code point, so a surrogate pair is one step. iText is only the first UTF-16
			// unit at f, and that unit is what gets measured and stored in text.
			for (int f = 0, codePoint; f < text.length(); f += Character.charCount(codePoint)) {
				// A new Paint for each character carries that character's style through to
				// getDrawBitmap.
				Paint paint = new Paint();
				// 设置加粗字体
				paint.setFakeBoldText(textEntity.isBoldFont);
				paint.setUnderlineText(textEntity.isUnderLined);

				// Italic uses a skew of -0.25; otherwise the Paint's current skew is kept.
				paint.setTextSkewX(textEntity.isItalic ? -0.25f : paint.getTextSkewX());

				codePoint = text.codePointAt(f);
				char iText = text.charAt(f);

				float engOffsetX = 0f;

				// Code points below 255 use the English typeface, size and stretch; all others use
				// the Chinese ones. A Typeface object on the entity takes priority over the
				// font-type enum.
				if (codePoint < 255) { // 英文单作区别设置，可设置英文字体，字体大小缩放
					if (textEntity.engFontTypeface == null) {
						paint.setTypeface(getFontTypeFace(textEntity.engFontType, true));
					} else {
						paint.setTypeface(textEntity.engFontTypeface);
					}

					// '.' (46) is drawn in the default typeface. getCode2Eoffset adds half the
					// width difference from a SimSun '.' on each side, so the period's advance
					// matches SimSun's.
					if (codePoint == 46) {
						paint.setTypeface(Typeface.DEFAULT);
					}
					// 英文缩放
					float testEngStretchX = (float) ((1.0 / engMultipeHeight) * engMultipeWidth);
					// 字体大小
					textRealPx = (int) (engTextSize * engMultipeHeight);
					paint.setTextSize(textRealPx);
					paint.setTextScaleX(testEngStretchX);
				} else {
					if (textEntity.chnFontTypeface == null) {
						paint.setTypeface(getFontTypeFace(textEntity.chnFontType, false));
					} else {
						paint.setTypeface(textEntity.chnFontTypeface);
					}
					textRealPx = (int) (textSize * multipleHeight);
					paint.setTextSize(textRealPx);
					paint.setTextScaleX(testStretchX);
				}

				float charWidth = paint.measureText(String.valueOf(iText));

				if (codePoint == 46) {
					engOffsetX = getCode2Eoffset(paint);
					charWidth = charWidth + engOffsetX + engOffsetX;
				}

				// A line feed starts a new line and is not stored. linWidth restarts at 0 for the
				// new line.
				if (codePoint == 10) { // 换行

					linWidth = 0f;
					lineList.add(new TextLine());
					line++;

				} else {

					// A carriage return is stored as code 20 and measured as a space, while the
					// original character stays in text for drawing.
					if (codePoint == 13) {
						codePoint = 20;
						charWidth = paint.measureText(String.valueOf(" "));
					}

					lineList.get(line).align = textEntity.align;

					lineList.get(line).text.append(iText);
					lineList.get(line).codes.add(codePoint);

					// linWidth carries across entities, so entities without newline continue on
					// the same line.
					linWidth += charWidth + wordSpacing;// 字间距
					lineList.get(line).lineWidth = linWidth;
					lineList.get(line).fontPx = textRealPx;
					lineList.get(line).charWidths.add(charWidth);
					lineList.get(line).paints.add(paint);
					lineList.get(line).lineThroughs.add(textEntity.lineThrough);

					// A character that pushes the line past maxWidth is taken off this line and
					// starts the next. With maxWidth 384, wordSpacing 0 and 24-pixel characters,
					// 16 fill exactly 384 and stay, and the 17th moves down.
					if (linWidth > maxWidth) { // 一行打印满了

						lineList.get(line).text.deleteCharAt(lineList.get(line).text.length() - 1);

						lineList.get(line).paints.remove(lineList.get(line).paints.size() - 1);

						lineList.get(line).codes.remove(lineList.get(line).codes.size() - 1);
						lineList.get(line).charWidths.remove(lineList.get(line).charWidths.size() - 1);

						lineList.get(line).lineWidth = lineList.get(line).lineWidth - charWidth;

						lineList.add(new TextLine());
						line++;

						linWidth = charWidth + wordSpacing;
						lineList.get(line).lineWidth = linWidth;

						lineList.get(line).align = textEntity.align;

						lineList.get(line).text.append(iText);
						lineList.get(line).codes.add(codePoint);

						lineList.get(line).fontPx = textRealPx;

						lineList.get(line).charWidths.add(charWidth);
						lineList.get(line).paints.add(paint);
						lineList.get(line).lineThroughs.add(textEntity.lineThrough);
					}

				}

			}

			// A break is added after an entity only when another entity follows, so the last
			// entity never leaves a trailing empty line.
			if (newLine) { // 新起一行打印
				if (k < (textEntities.size() - 1)) {
					Log.d(TAG, "11111111111");
					linWidth = 0f;
					lineList.add(new TextLine());
					line++;
				}
			}

		}

		return lineList;
	}

	/**
	 * 判断unicode是不是阿拉伯字符
	 * 
	 * @param charValue
	 *            unicode
	 * @return boolean
	 */
	public boolean isArabic(int charValue) {

		// Covers the Arabic, Arabic Supplement and Arabic Extended-A blocks: U+0600 to U+06FF,
		// U+0750 to U+077F and U+08A0 to U+08FF.
		int start00 = new String("\u0600").codePointAt(0);
		int end00 = new String("\u06FF").codePointAt(0);

		int start01 = new String("\u0750").codePointAt(0);
		int end01 = new String("\u077F").codePointAt(0);

		int start02 = new String("\u08A0").codePointAt(0);
		int end02 = new String("\u08FF").codePointAt(0);

		if ((charValue >= start00 && charValue <= end00) || (charValue >= start01 && charValue <= end01) || (charValue >= start02 && charValue <= end02)) {
			return true;
		} else {
			return false;
		}
	}

	private Bitmap getDrawBitmap(List<TextLine> allLine) {
		// Draws onto the full 384-pixel width.
		return getDrawBitmap(allLine, MAX_PX);
	}

	private Bitmap getDrawBitmap(List<TextLine> allLine, int maxWidth) {
		// 生成每行的像素高度
		List<Float> allLinePxHeight = new ArrayList<Float>();
		float height = 0;
		for (int i = 0; i < allLine.size(); i++) {
			// 中间空行（换行）
			TextLine textLine = allLine.get(i);
			// An empty line repeats the height of the line before it, or 24 when no height has
			// been set yet, so blank lines keep a visible gap.
			if (textLine.text.length() == 0) {
				if (height == 0) {
					height = 24; // 为了排除第一行换行的现象，指定高度
				}
				allLinePxHeight.add(height); // 保证一行像素高度
				continue;
			}
			// 有文本　
			height = 0;
			// A line's height is the largest text size among its characters. A line with
			// isLineBreak false starts from the previous entry and overwrites it, so side-by-side
			// lines share the taller height.
			if (!textLine.isLineBreak && allLinePxHeight.size() > 0) {
				height = allLinePxHeight.get(allLinePxHeight.size() - 1);
			}

			for (int k = 0; k < textLine.text.length(); k++) {
				if (height < textLine.paints.get(k).getTextSize()) {
					height = textLine.paints.get(k).getTextSize();
				}
			}

			if (!textLine.isLineBreak && allLinePxHeight.size() > 0) {
				allLinePxHeight.set(allLinePxHeight.size() - 1, height);
			} else {
				allLinePxHeight.add(height);
			}
		}

		// 将像素点分配到每一行上
		int lineCount = 0;
		// The bitmap height is each line height plus lineSpaceing, summed, plus 5. Heights 24 and
		// 48 with spacing 4 give 28 + 52 + 5 = 85. parseTextEntities always returns at least one
		// line, so get(0) below has an entry.
		for (Float px : allLinePxHeight) {
			lineCount += px + lineSpaceing;
		}

		lineCount = lineCount + 5;

		Log.d(TAG, "bitmapHeight =" + lineCount);
		Bitmap bitmap = Bitmap.createBitmap(maxWidth, lineCount, Bitmap.Config.RGB_565); // 创建位图
		bitmap.eraseColor(Color.WHITE);

		Canvas canvas = new Canvas(bitmap); // 生成画布,将画布和位图绑定

		Paint paint = new Paint();

		paint.setTextSize(allLinePxHeight.get(0));
		float y = paint.getTextSize() / 2 + paint.getTextSize() / 2 - paint.getFontMetrics().descent;

		y = 0;
		int k = 0;
		for (int i = 0; i < allLine.size(); i++) {
			TextLine textLine = allLine.get(i);
			// Left-aligned lines start at their offset, while CENTER and RIGHT ignore the offset
			// and use lineWidth. A 200-wide line in 384 starts at 92 when centred and 184 when
			// right-aligned.
			float x = textLine.offset;

			if (textLine.align == Align.CENTER) {
				x = (maxWidth - textLine.lineWidth) / 2;

			}

			if (textLine.align == Align.RIGHT) {
				x = maxWidth - textLine.lineWidth;
			}

			float lineY = 0;

			// y is the baseline. It moves down by the line's height plus spacing before drawing,
			// so the first baseline sits at the first line's height. k advances only on these
			// lines, matching how the heights were merged.
			if (textLine.isLineBreak) {
				y += allLinePxHeight.get(k++) + lineSpaceing;
			}

			Log.d(TAG, "print1 data =" + textLine.text.toString());
			// An empty line draws a single space with the shared paint.
			if (textLine.text.length() == 0) {
				Log.d(TAG, "000000000000000");
				canvas.drawText(" ", x, y, paint);
			} else {
				for (int j = 0; j < textLine.text.length(); j++) {

					int lineThroughStyle = textLine.lineThroughs.get(j);
					Paint paintTemp = textLine.paints.get(j);

					// The shared paint takes on each character's style before drawing it.
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setTypeface(paintTemp.getTypeface());
					paint.setTextSize(paintTemp.getTextSize());
					paint.setTextScaleX(paintTemp.getTextScaleX());
					paint.setFakeBoldText(paintTemp.isFakeBoldText());
					paint.setUnderlineText(paintTemp.isUnderlineText());
					paint.setTextSkewX(paintTemp.getTextSkewX());

					// 遇到阿拉伯字符时整行文本一次绘制
					if (isArabic(textLine.codes.get(j))) {
						x = textLine.offset;
						paint.setTextAlign(Paint.Align.LEFT);

						if (textLine.align == Align.CENTER) {
							x = (MAX_PX - textLine.offset) / 2;
							paint.setTextAlign(Paint.Align.CENTER);
						}

						if (textLine.align == Align.RIGHT) {
							x = MAX_PX - textLine.offset;
							paint.setTextAlign(Paint.Align.RIGHT);
						}

						canvas.drawText(textLine.text.toString(), x, y, paint);
						break;
					}

					// A '.' is shifted right by the compensation so that it sits centred in its
					// widened advance.
					if (textLine.codes.get(j) < 255) {
						if (textLine.codes.get(j) == 46) {
							x = x + getCode2Eoffset(paintTemp);
						}
					}

					canvas.drawText(String.valueOf(textLine.text.charAt(j)), x, y, paint);

					float tempX = x;
					// The strike line runs one third of the text size above the baseline, from the
					// character's start x to its end x.
					lineY = y - paintTemp.getTextSize() / 3;

					// For '.' the compensation added before drawing is taken back out, so the
					// total step equals the stored charWidth.
					if (textLine.codes.get(j) == 46) {
						x += textLine.charWidths.get(j) - getCode2Eoffset(paintTemp);
					} else {
						x += textLine.charWidths.get(j);
					}

					Paint paintLine = null;
					if (lineThroughStyle > 0) {
						paintLine = new Paint();
						paintLine.setStyle(Paint.Style.FILL);
						paintLine.setColor(Color.BLACK);
						paintLine.setStrokeWidth(2);
						// 虚线参数
						if (lineThroughStyle == 2) {
							DashPathEffect effects;
							effects = new DashPathEffect(new float[] { 4, 2, 4, 2 }, 0);
							paintLine.setPathEffect(effects);
						}
						paintLine.setAntiAlias(true);
						canvas.drawLine(tempX, lineY, x, lineY, paintLine);
					}
				}
			}

		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		// With isInversion the whole block is rotated 180 degrees about its centre. The result can
		// be null when memory runs out.
		bitmap = adjustPhotoRotation(bitmap, isInversion ? 180 : 0);

		return bitmap;
	}

	/**
	 * 调整图片朝向
	 * 
	 * @param bm
	 * @param orientationDegree
	 * @return Bitmap，内存不足时为null
	 */
	private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {

		// Rotates about the image centre, so a 180-degree turn keeps the same width and height.
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);

		Bitmap canvasBitmap;
		try {
			canvasBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			return null;
		}

		return canvasBitmap;
	}

	/**
	 * 句点的宽度补偿偏移 (需要宋体的参数)
	 * 
	 */
	private float getCode2Eoffset(Paint paintTemp) {
		// Also changes the passed paint's typeface to the default as a side effect. The result is
		// half the difference between the SimSun '.' width and the default '.' width at the same
		// size and scale: 12 and 6 pixels give 3. If SimSun did not load, both widths come from
		// the default font and the result is 0.
		paintTemp.setTypeface(Typeface.DEFAULT);
		float compensateWidth = paintTemp.measureText(String.valueOf('.'));
		Paint paint1 = new Paint();
		paint1.setTextSize(paintTemp.getTextSize());
		paint1.setTextScaleX(paintTemp.getTextScaleX());
		paint1.setTypeface(getFontTypeFace(FontType.SIMSUM, true));
		float width1 = paint1.measureText(String.valueOf('.'));
		return (width1 - compensateWidth) / 2;
	}

	private int parseTextSize(FontLattice code) {
		// Maps each FontLattice to its pixel height; null and unlisted values give 24.
		int textSize = 24;
		if (code != null) {
			switch (code) {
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
				break;
			}
		}
		return textSize;
	}

	/**
	 * Record which FreeType font appendTextEntity loaded last.
	 */
	private boolean normalInited = false;
	private boolean boldInited = false;

	private Typeface simsunTypeface = null;
	private Typeface simkaiTypeface = null;
	private Typeface fzzdxTypeface = null;
	private Typeface msgothicTypeface = null;
	private Typeface msyhTypeface = null;
	private Typeface impactRegularTypeface = null;
	private Typeface avenirNextCondensedBlodTypeface = null;

	/**
	 * Set by setFontsDefineByApp and returned by getFontTypeFace for APP_SELF_DEFINE.
	 */
	private Typeface appSelfDefineChnTypeface = null;
	private Typeface appSelfDefineEngTypeface = null;

	/**
	 * Each font loads in its own try block, so a file that fails leaves only that typeface null.
	 * getFontTypeFace then returns null for it, and Paint draws with the default typeface.
	 */
	private void initTypefaces() {
		// 初始化typeface
		try {
			simsunTypeface = Typeface.createFromFile(SYSTEM_FONTS_SIMSUN_TTC);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			simkaiTypeface = Typeface.createFromFile(SYSTEM_FONTS_SIMKAI_TTF);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			fzzdxTypeface = Typeface.createFromFile(SYSTEM_FONT_FZZDX_TTF);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			msgothicTypeface = Typeface.createFromFile(SYSTEM_FONTS_MSGOTHIC_TTC);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			msyhTypeface = Typeface.createFromFile(SYSTEM_FONTS_MSYH_TTF);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			impactRegularTypeface = Typeface.createFromFile(SYSTEM_FONTS_IMPACT_REGULAR_TTF);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			avenirNextCondensedBlodTypeface = Typeface.createFromFile(SYSTEM_FONTS_AVENIR_NEXT_CONDENSED_BLOD_TTF);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置APP自定义字体
	 * 
	 * @param assetManager
	 *            APP字体目录下路径 -- 当路径为system/fonts下路径，或者app内非assets目录下字体，需将此参数设置为null
	 * @param chnFontPath
	 *            中文字体路径
	 * @param engFontPath
	 *            英文字体路径
	 */
	public void setFontsDefineByApp(AssetManager assetManager, String chnFontPath, String engFontPath) {
		// Each path is optional. A null path or a failed load keeps the previously set typeface,
		// because the field is assigned only after a successful load.
		android.util.Log.d(TAG, "setFontsDefineByApp: " + chnFontPath + ", " + engFontPath);
		if (chnFontPath != null) {
			try {
				if (assetManager == null) {
					appSelfDefineChnTypeface = Typeface.createFromFile(chnFontPath);
				} else {
					appSelfDefineChnTypeface = Typeface.createFromAsset(assetManager, chnFontPath);
				}
				android.util.Log.d(TAG, "setFontsDefineByApp: chn=" + chnFontPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (engFontPath != null) {
			try {
				if (assetManager == null) {
					appSelfDefineEngTypeface = Typeface.createFromFile(engFontPath);
				} else {
					appSelfDefineEngTypeface = Typeface.createFromAsset(assetManager, engFontPath);
				}
				android.util.Log.d(TAG, "setFontsDefineByApp: eng=" + engFontPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The starting choice is SimSun for English, or FZZDX when SimSun is missing, and
	 * Typeface.DEFAULT for Chinese; the switch then replaces it. MSGOTHIC, IMPACT_REGULAR and
	 * AVENIR_NEXT_CONDENSED_BLOD apply only to English. A null code makes the switch throw
	 * NullPointerException, which the catch swallows, so the starting choice is returned.
	 */
	private Typeface getFontTypeFace(FontType code, boolean iseng) {
		Typeface typeface = null;
		// 英文默认使用宋体（不存在时用中等线），中文默认使用系统默认字体
		typeface = iseng ? ((simsunTypeface != null) ? simsunTypeface : fzzdxTypeface) : Typeface.DEFAULT;
		try {
			switch (code) {
			case SIMKAI:
				typeface = simkaiTypeface;
				break;
			case SIMSUM:
				typeface = simsunTypeface;
				break;
			case FZZDX:
				typeface = fzzdxTypeface;
				break;
			case DEFAULT:
				typeface = Typeface.DEFAULT;
				break;
			case MSYH:
				typeface = msyhTypeface;
				break;
			case MSGOTHIC:
				if (iseng) {
					typeface = msgothicTypeface;
				}
				break;
			case IMPACT_REGULAR:
				if (iseng) {
					typeface = impactRegularTypeface;
				}
				break;
			case AVENIR_NEXT_CONDENSED_BLOD:
				if (iseng) {
					typeface = avenirNextCondensedBlodTypeface;
				}
				break;
			case APP_SELF_DEFINE:
				if (iseng == false) {
					if (appSelfDefineChnTypeface != null) {
						typeface = appSelfDefineChnTypeface;
					}
				} else {
					if (appSelfDefineEngTypeface != null) {
						typeface = appSelfDefineEngTypeface;
					}
				}

				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return typeface;
	}

	public int appendTextEntity2(TextEntity textEntity) {
		// Copies the entity field by field, so later changes the caller makes to its object do not
		// reach the queued text. The fontsize and engfontsize defaults are written into the
		// caller's object too.
		TextEntity textEntity2 = new TextEntity();
		textEntity2.chnFontType = textEntity.chnFontType;
		textEntity2.engFontType = textEntity.engFontType;
		textEntity2.align = textEntity.align;

		if (textEntity.fontsize == null) {
			textEntity.fontsize = FontLattice.TWENTY_FOUR;
		}

		textEntity2.fontsize = textEntity.fontsize;

		if (textEntity.engfontsize == null) {
			textEntity.engfontsize = textEntity.fontsize;
		}

		textEntity2.engfontsize = textEntity.engfontsize;

		textEntity2.isBoldFont = textEntity.isBoldFont;
		textEntity2.isUnderLined = textEntity.isUnderLined;
		textEntity2.newline = textEntity.newline;
		textEntity2.text = textEntity.text;

		textEntity2.multipleWidth = textEntity.multipleWidth;
		textEntity2.multipleHeight = textEntity.multipleHeight;

		textEntity2.engMultipeWidth = textEntity.engMultipeWidth;
		textEntity2.engMultipeHeight = textEntity.engMultipeHeight;
		// An English multiplier of -1 means "follow the Chinese one": multipleWidth 2 with
		// engMultipeWidth -1 is stored as 2.
		if (textEntity.engMultipeWidth == -1) {
			textEntity2.engMultipeWidth = textEntity.multipleWidth;
		}

		if (textEntity.engMultipeHeight == -1) {
			textEntity2.engMultipeHeight = textEntity.multipleHeight;
		}

		textEntity2.offset = textEntity.offset;

		textEntity2.isItalic = textEntity.isItalic;

		textEntity2.lineThrough = textEntity.lineThrough;

		textEntity2.chnFontTypeface = textEntity.chnFontTypeface;
		textEntity2.engFontTypeface = textEntity.engFontTypeface;

		textEntity2.isLineBreak = textEntity.isLineBreak;

		// Queues the copy and returns -1 only if the list is missing.
		if (textEntities == null) {
			return -1;
		} else {
			textEntities.add(textEntity2);
			return APPEND_RESULT_SUCCESS;
		}
	}

	/**
	 * TTF 字体，加粗黑体追加打印
	 * 
	 * @param textEntity
	 *            打印内容
	 */
	public int appendTextEntity(TextEntity textEntity) {
		if (textEntity == null) {
			// Error codes: -9999 for a null entity, -9998 when the bold font fails to load, -9997
			// when the regular font fails.
			return -9999;
		}
		String value = textEntity.text;
		boolean isBold = textEntity.isBoldFont;
		FontLattice code = textEntity.fontsize;
		Align align = textEntity.align;
		/* 设置字体，先反初始化 */
		if ((normalInited == true) || (boldInited == true)) {
			Log.d(TAG, "mFreeTypeLib deinit");
			mFreeTypeLib.deinit();
			normalInited = false;
			boldInited = false;
		}

		if (isBold == true) {
			if (boldInited == false) {
				int ret = mFreeTypeLib.init(boldTTFPath);
				Log.d(TAG, "mFreeTypeLib init");
				if (0 != ret) {
					return -9998;
				} else {
					normalInited = false;
					boldInited = true;
				}
			}
		} else {
			if (normalInited == false) {
				int ret = mFreeTypeLib.init(SYSTEM_FONT_FZZDX_TTF);
				if (0 != ret) {
					return -9997;
				} else {
					normalInited = true;
					boldInited = false;
				}
			}
		}

		/* 设置字体大小 */
		int height = 16;
		// Only 48, 32 and 24 change the height; SIXTEEN, EIGHT and anything else render at 16. A
		// null fontsize, as appendPrnStr can pass, throws NullPointerException at this switch.
		switch (code) {
		case FORTY_EIGHT:
			height = 48;
			break;
		case THIRTY_TWO:
			height = 32;
			break;
		case TWENTY_FOUR:
			height = 24;
			break;
		default:
			break;
		}
		// Each character gets a fixed advance: height / 8 times 4 for code points below 255, times
		// 8 for others, i.e. half or full height. At 24 pixels that is 12 and 24; at 16 it is 8
		// and 16.
		int offsetEnglish = height / 8;
		int offsetChinese = offsetEnglish;

		/* 字符转换成标准unicode，并计算格式化转换 */
		int lineSum = 0;
		int lineWidth = 0;
		int codePoint = 0;
		List<TextLine> printList = new ArrayList<TextLine>();

		printList.add(new TextLine());
		// Walks by code point. A line feed starts a new line and is not stored, and a carriage
		// return is stored as code 20.
		for (int f = 0; f < value.length(); f += Character.charCount(codePoint)) {
			codePoint = value.codePointAt(f);

			int offset = 0;
			if (codePoint < 255) {// 英
				offset = offsetEnglish * 4;
			} else {// 中
				offset = offsetChinese * 8;
			}

			if (codePoint == 10) {// 换行
				printList.add(new TextLine());
				lineSum++;
				lineWidth = 0;
			} else {
				if (codePoint == 13) {
					codePoint = 20;
				}
				printList.get(lineSum).codes.add(codePoint);
				lineWidth += (offset + wordSpacing);
				printList.get(lineSum).width = lineWidth;
				printList.get(lineSum).fontPx = height;
				// A character that would push the line past 384 moves to a new line, and the new
				// line's width restarts at that character.
				if (lineWidth > MAX_PX) {
					printList.get(lineSum).codes.remove(printList.get(lineSum).codes.size() - 1);
					printList.get(lineSum).width = printList.get(lineSum).width - offset - wordSpacing;
					printList.add(new TextLine());
					lineSum++;
					lineWidth = offset + wordSpacing;
					printList.get(lineSum).width = lineWidth;
					printList.get(lineSum).codes.add(codePoint);
					printList.get(lineSum).fontPx = height;
				}

			}
		}

		// Pending text is flushed only after this layout and before the rows below are queued, so
		// it prints ahead of this text.
		if (textEntities != null && textEntities.size() > 0) {
			List<TextLine> lines = parseTextEntities(textEntities);
			Bitmap bitmap1 = getDrawBitmap(lines);
			textEntities.clear();
			appendImage(bitmap1);
		}

		/* 填充字库数据 */
		for (int i = 0; i < printList.size(); i++) {
			TextLine list = printList.get(i);
			int start_drawX = 0;
			if (align == Align.CENTER) {
				start_drawX = (MAX_PX - list.width) / 2;
			}
			if (align == Align.RIGHT) {
				start_drawX = MAX_PX - list.width;
			}
			/* 生成每行缓存 */
			PrintBuff buff = getBuff(start_drawX, list);
			buffs.add(buff);

			/* 加下划线 */
			if (textEntity.isUnderLined == true) {
				addUnderLined(start_drawX, list.width);
			}
			addLineSpace();
		}

		return 0;
	}

	/**
	 * 增加下划线
	 */
	private void addUnderLined(int start, int width) {
		// Builds a single 384-pixel row with pixels from start to start + width set, cut off at
		// 384. The row is written as a string of '0' and '1', converted with
		// BinaryUtils.byte2String, and queued as a one-row band with a 384-wide header.
		boolean[][] data = new boolean[1][MAX_PX];
		for (int i = 0; i < data[0].length; i++) {
			data[0][i] = false;
		}
		for (int i = start; i < start + width && i < data[0].length; i++) {
			data[0][i] = true;
		}

		byte[] printData = new byte[0];
		for (int i = 0; i < data.length; i++) {
			StringBuffer cell = new StringBuffer();
			for (int j = 0; j < data[i].length; j++) {
				if (data[i][j] == false) {
					cell.append(0);
				} else {
					cell.append(1);
				}
			}
			printData = ByteUtil.append(printData, BinaryUtils.byte2String(cell.toString()));
		}

		byte[] msg = new byte[6];
		int offset = 0;
		System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d", MAX_PX)), 0, msg, offset, 2);
		offset += 2;
		System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d", 1)), 0, msg, offset, 2);
		offset += 2;
		byte[] noPrint = { 0, 0 };
		System.arraycopy(noPrint, 0, msg, offset, 2);
		offset += 2;

		PrintBuff printBuff = new PrintBuff(msg, printData);
		buffs.add(printBuff);
	}

	/**
	 * TTF 字体，加粗黑体追加打印
	 * 
	 * @param value
	 *            追加内容
	 * @param code
	 *            字体大小
	 * @param isBold
	 *            是否加粗
	 */
	public int appendPrnStr(String value, FontLattice code, boolean isBold) {
		// Wraps the arguments in a new TextEntity and renders it through the FreeType path of
		// appendTextEntity.
		TextEntity textEntity = new TextEntity();
		textEntity.fontsize = code;
		textEntity.isBoldFont = isBold;
		textEntity.text = value;
		return appendTextEntity(textEntity);
	}

	/**
	 * 添加行间距
	 */
	private void addLineSpace() {
		// Queues a blank band lineSpaceing rows high and 1 wide, with one zero byte per row.
		// Values of 0 or less, or 99 or more, add nothing.
		if (lineSpaceing > 0 && lineSpaceing < 99) {
			byte[] buff = new byte[1 * lineSpaceing];
			PrintBuff printBuff = getPrintBuff(1, lineSpaceing, buff);
			buffs.add(printBuff);
		}
	}

	/**
	 * 生成打印缓存数据
	 * 
	 * @param list
	 *            TextLine（每行文本数据）
	 * @param start_drawX
	 *            横坐标起始位置
	 * @return PrintBuff 打印缓存数据
	 */
	private PrintBuff getBuff(int start_drawX, TextLine list) {
		int unit = 8;
		int width = 384;
		int offset = start_drawX;
		// Rounds the width up to a multiple of 8. 384 already is one, so each row takes 48 bytes,
		// and fontPx 24 gives a 1152-byte band.
		width = width / unit * unit + (width % unit == 0 ? 0 : unit);// 转换像素点为8的倍数
		byte[] data = new byte[(width * list.fontPx) / 8];
		for (int i = 0; i < data.length; i++) {
			data[i] = 0;
		}
		/* 填充数据 */
		for (int j = 0; j < list.codes.size(); j++) {
			int code = list.codes.get(j);
			byte[] pic = null;
			// Glyphs come from FreeTypeLib and are read with getPointData at y * fontPx + x. Only
			// the left fontPx / 2 columns are copied for code points below 255.
			pic = mFreeTypeLib.getCharMonoBitmap(code, list.fontPx);
			int fontW = (code < 255) ? list.fontPx / 2 : list.fontPx;
			// Stops at the first glyph that would cross the right edge, which drops the rest of
			// the row. With 24-pixel glyphs, one at offset 370 ends the row.
			if (fontW + offset > width) {
				break;
			}
			if (null != pic) {
				for (int x = 0; x < fontW; x++) {
					for (int y = 0; y < list.fontPx; y++) {
						// Target bit index in the band: row y times the 384-pixel width, plus the
						// column, plus the current x offset.
						int xx = y * width + x + offset;
						if (getPointData(pic, y * list.fontPx + x) != 0) {
							setPointData(data, xx);
						}
					}
				}
			}
			offset += fontW;
		}

		// The header carries the rounded width and the row height of this line.
		PrintBuff printBuff = getPrintBuff(width, list.fontPx, data);

		return printBuff;
	}

	/**
	 * 获取点阵信息
	 * 
	 * @param data
	 *            数据
	 * @param position
	 *            点阵位置索引
	 * @return byte 点阵数据，0，1
	 */
	private byte getPointData(byte[] data, int position) {
		// Bits are read most significant first within each byte, so position 10 is byte 1 under
		// mask 0x20.
		int index = (position / 8);
		byte mask = (byte) (1 << (7 - position % 8));
		return ((data[index] & mask) == 0) ? (byte) 0 : (byte) 1;
	}

	/**
	 * 设置点阵黑
	 * 
	 * @param data
	 *            数据
	 * @param position
	 *            点阵位置索引
	 */
	private void setPointData(byte[] data, int position) {
		// Positions past the end of data are ignored.
		if ((position / 8) >= data.length) {
			return;
		}
		data[(position / 8)] |= (byte) (1 << (7 - position % 8));
	}

	/**
	 * 打印黑块测试
	 */
	public PrintRespCode printBlack() throws SDKException {
		// Sends 1824 bytes of 0xFF at once, which is 38 rows at 48 bytes per 384-pixel row. It
		// does not use buffs or the busy flag.
		byte[] sendbyte = new byte[8];
		Arrays.fill(sendbyte, (byte) 0xff);

		byte[] senddata = new byte[1824];
		Arrays.fill(senddata, (byte) 0xff);

		byte[] cn = StringUtil.hexStr2Bytes("038400380000");

		return PrinterCommand.getInstance().printFields((byte) 0x4d, (byte) -1, (byte) 0x00, cn, sendbyte, senddata);
	}

	/**
	 * 设置点阵字库（打印机内置字库）
	 * 
	 * @param type
	 *            点阵字库类型
	 * @return true：成功 false：失败
	 * @throws SDKException
	 */
	public boolean setFont(int type) throws SDKException {
		// The type is cast to one byte before it is sent, so only its low eight bits reach the
		// printer.
		return PrinterCommand.getInstance().setMode((byte) type);
	}

	/**
	 * 获取横线对象(分隔线宽度384)
	 * 
	 * @return TextEntity 获取横线对象(分隔线宽度384)
	 */
	public TextEntity getSeparatorLinetEntity() {
		// On the appendTextEntity path each dash advances 12 pixels at size 24, so 32 dashes fill
		// exactly 384. On the Paint path the width depends on the measured dash.
		return new TextEntity("--------------------------------", FontLattice.TWENTY_FOUR, false, Align.CENTER);
	}
}
