/*
 * Drives a 384-dot-wide thermal printer by turning text, images, 1D barcodes, QR codes and paper
 * feeds into PrintBuff chunks and sending each chunk to CmdPrinter.sendPrintData. Each chunk has a
 * 6-byte header (two BCD bytes for width, two BCD bytes for height, two zero bytes) followed by
 * dot data. Text entities wait in textEntities. They are rendered by TextConvertor into one bitmap
 * and flushed into the buffs queue before any image, barcode or print call, so the order of calls
 * sets the order on paper. startPrint and its variants drain the queue under an isBusy flag and
 * keep unprinted chunks when the paper runs out, so a later call can resume. A shared instance
 * also keeps a running count of printed dot rows, saved in SharedPreferences.
 */
package com.evretec.smartposapi.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.BatteryManager;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.evretec.command.config.ConfigManager;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.command.printer.CmdPrinter;
import com.evretec.exception.SDKException;
import com.evretec.freetype.FreeTypeLib;
import com.evretec.smartposapi.card.CardReader;
import com.evretec.smartposapi.printer.TextConvertor.LinesAttr;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.welbera.utils.BCDDecode;
import com.evretec.utils.BinaryUtils;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.FileUtils;
import com.evretec.utils.HardWareInfoUtil;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Printer2 {

	/**
	 * Lays out and draws TextEntity lists; parseTextEntities and getDrawBitmap pass it the current
	 * wordSpacing, lineSpaceing and isInversion on every call.
	 */
	private TextConvertor mTextConvertor = new TextConvertor();
	
	private final String TAG = Printer2.class.getSimpleName();
	
	/**
	 * Printable width in dots. It is also the width of every rendered text bitmap and the limit
	 * that image offset plus width is checked against.
	 */
	private static final int MAX_PX = 384;

	/**
	 * Created by whichever getInstance overload runs first; later calls return this same object
	 * and ignore their own argument.
	 */
	private static Printer2 self = null;

	/**
	 * Chunks waiting for the next print. startPrint and startPrintWithTextInLine drain it,
	 * getPrintBuffer hands it to the caller and initPrinter empties it.
	 */
	private List<PrintBuff> buffs = new ArrayList<PrintBuff>();


	
	/**
	 * Used only by startSaveCachePrint. It is filled from buffs when empty and then resent on
	 * every call until clearPrintBuffer empties it.
	 */
	private List<PrintBuff> buffsSave = new ArrayList<PrintBuff>();

	/**
	 * Set only by the Context constructor; the battery helpers report "ok" while it is null.
	 */
	private BatteryManager mBatManger = null;
	
	/**
	 * Native glyph renderer. appendTextEntity loads the normal or the bold face into it as needed,
	 * and normalInited and boldInited record which face is loaded.
	 */
	private FreeTypeLib mFreeTypeLib = new FreeTypeLib();
	
	public static final String SYSTEM_FONTS_SIMSUN_TTC = "system/fonts/simsun.ttc";
	
	public static final String SYSTEM_FONTS_SIMKAI_TTF = "system/fonts/SIMKAI.TTF";
	
	public static final String SYSTEM_FONTS_MSGOTHIC_TTC = "system/fonts/MSGOTHIC.TTC";
	
	public static final String SYSTEM_FONTS_MSYH_TTF = "system/fonts/MSYH.TTF";
	
	public static final String SYSTEM_FONTS_IMPACT_REGULAR_TTF = "system/fonts/IMPACT_REGULAR.TTF";
	
	public static final String SYSTEM_FONTS_AVENIR_NEXT_CONDENSED_BLOD_TTF = "system/fonts/AVENIR_NEXT_CONDENSED_BLOD.TTF";
	
	public static final String SYSTEM_FONT_FZZDX_TTF = "system/fonts/fzzdx.ttf";
	/**
	 * Both this face and SYSTEM_FONT_FZZDX_TTF must load for isExistFontLibrary to become true.
	 */
	public final static String boldTTFPath = "system/fonts/fzzdxct.ttf";
	
	
	
	/**
	 * Extra dots between text lines. The text bitmaps use any value, while addLineSpace only acts
	 * on values from 1 to 98.
	 */
	private int lineSpaceing = 0;

	/**
	 * Dots added after each character when measuring text; setWordSpacing keeps it between 0 and
	 * 336.
	 */
	private int wordSpacing = 0;

	/**
	 * Passed to BitmapUtils.drawPxPonit for every image appended after it is set.
	 */
	private boolean reverse = false;


	/**
	 * Set by the start-print methods and cleared in their finally blocks. While it is true,
	 * initPrinter, getPrinterStatus and those methods return Printer_Busy.
	 */
	private boolean isBusy = false;

	private boolean isBold = false;

	/**
	 * Computed once by initFontLibrary. While false, initPrinter and each start-print method
	 * return Printer_NO_TTF before doing anything else.
	 */
	private boolean isExistFontLibrary = false;
	
	/**
	 * Passed to TextConvertor.drawBitmap, and it turns in-line text bitmaps by 180 degrees in
	 * getDrawBitmapInLine.
	 */
	private boolean isInversion = false;
	
	private final int BITMAP_MAX_WIDTH = 384;
	
	/**
	 * Text queued by appendTextEntity2. It is turned into one bitmap and moved into buffs by the
	 * next append or print call, then cleared.
	 */
	private List<TextEntity> textEntities = new ArrayList<TextEntity>();

	/**
	 * Running total of dot rows fed or printed. It starts from the stored value and is written
	 * back through savePrintHeightPiex after every change.
	 */
	private long printHeightPiex = 0L;
	
	/**
	 * One unit sent per sendPrintData call. prnMsg is the 6-byte header with width and height in
	 * BCD, and prn is the dot data described by that header.
	 */
	public class PrintBuff {
		byte[] prnMsg = new byte[6];
		byte[] prn = new byte[0];
		int resCode = 0;

		/**
		 * Keeps both arrays as given, with no copy, so changing an array after queuing changes the
		 * queued chunk.
		 */
		public PrintBuff(byte[] prnMsg, byte[] prn) {
			super();
			this.prn = prn;
			this.prnMsg = prnMsg;
		}

	}

	/**
	 * Without a Context, mBatManger and mSpPrinter stay null, so the height counter is neither
	 * loaded nor saved and the battery checks always pass.
	 */
	@Deprecated
	public static Printer2 getInstance() {
		if(self == null)self = new Printer2();
		return self;
	}
	
	
	/**
	 * Only the Context from the first call is used; if the no-argument overload ran first, this
	 * returns that context-less instance.
	 */
	public static Printer2 getInstance(Context context){
		if(self == null)self = new Printer2(context);
		return self;
	}

	/**
	 * Checks the fonts and loads typefaces only; no battery manager and no preference store.
	 */
	public Printer2(){
		initFontLibrary();
		initTypefaces();
	}
	
	/**
	 * The battery service and preference store are set up before the font check, so the stored
	 * height counter is in place from the start.
	 */
	public Printer2(Context context) {
		mBatManger = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
		initDbLibrary(context);
		initFontLibrary();
		initTypefaces();
	}

	private SharedPreferences mSpPrinter = null;

	/**
	 * The preference directory is redirected before the "Printer" store is opened, so when the
	 * redirect worked the store lives in that directory. A stored value of -1, or no value, leaves
	 * printHeightPiex at 0.
	 */
	private void initDbLibrary(Context context) {
		createSharePreference(context, "printer");
		mSpPrinter = context.getSharedPreferences("Printer", Context.MODE_PRIVATE);
		if(mSpPrinter != null) {
			long height_piex = mSpPrinter.getLong(PRINT_HEIGHT_PIEX, -1);
			if(height_piex != -1) printHeightPiex = height_piex;
		}
	}

	// Points the context's SharedPreferences directory at external storage via reflection.
	private void createSharePreference(Context mContext, String path) {
		// Reads the hidden ContextImpl instance and its mPreferencesDir field by reflection. The
		// field is changed only when external storage is mounted, and any reflection failure is
		// printed and leaves the default directory.
		try {
			Class mClass = Class.forName("android.app.ContextImpl");
			Method method = mClass.getDeclaredMethod("getImpl", Context.class);
			method.setAccessible(true);
			Object mContextImpl = method.invoke(null, mContext);
			Log.d("csdn", "mContextImpl=" + mContextImpl);

			Field field = mClass.getDeclaredField("mPreferencesDir");
			field.setAccessible(true);

			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File file = new File("/mnt/sdcard/" + path, "new_shared_pres");
				if (!file.exists()) {
					file.mkdirs();
				}
				field.set(mContextImpl, file);
				Log.d("csdn", "修改sp路径成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Each font is loaded once only to test that it opens and is then released, so no face stays
	 * loaded and normalInited and boldInited stay false. A return of 0 from init counts as
	 * success.
	 */
	private void initFontLibrary() {
		
		
		int boldTtfRet = mFreeTypeLib.init(boldTTFPath);
		
		
		mFreeTypeLib.deinit();
		
		int normalTtfRet = mFreeTypeLib.init(SYSTEM_FONT_FZZDX_TTF);
		
		mFreeTypeLib.deinit();
		
		if(boldTtfRet == 0 && normalTtfRet == 0){
			isExistFontLibrary = true;
		}
	}
	
	/**
	 * A plain text file holding one decimal gray level.
	 */
	private final String GRAY_LEVEL_PATH = "data/Socsiconfig/print_greyscale.cfg";
	
	/**
	 * Returns the parsed level, -1 when the file is missing or reads as null, and -2 when parsing
	 * fails. Any extra byte, such as a trailing newline, makes valueOf throw and gives -2.
	 */
	@SuppressWarnings("unused")
	private int getSystemPrintGrayLevel(){
		if(FileUtils.isFileExists(GRAY_LEVEL_PATH)){
			byte[] levelBy = FileUtils.readFile2Bytes(GRAY_LEVEL_PATH);
			if(levelBy != null) {
				try {
					int grayLevel = Integer.valueOf(new String(levelBy));
					return grayLevel;
				} catch (Exception e) {
					e.printStackTrace();
					return -2;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Writes the level as decimal text over the file's contents, but only when the file already
	 * exists; otherwise returns false without creating it.
	 */
	@SuppressWarnings("unused")
	private boolean setSystemPrintGrayLevel(int grayLevel){
		if(FileUtils.isFileExists(GRAY_LEVEL_PATH)){
			String levelStr = grayLevel + "";
			byte[] levelBy = levelStr.getBytes();
			return FileUtils.writeFileFromIS(GRAY_LEVEL_PATH,
					new ByteArrayInputStream(levelBy), false);
		}
		return false;
	}
	
    /**
     * Reads parameter type 7, the same type setPrintConcentration writes. On SDKException the
     * error is printed and whatever parameterNumber holds in the new PrinterParameter is returned.
     */
    public int getPrintGrayLevel(){
        PrinterParameter pp = new PrinterParameter();
        pp.parameterType = 7;
        try {
            CmdPrinter.getInstance().getPrinterParameter(pp);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return pp.parameterNumber;
    }
    
    /**
     * Sends grayLevel as given, without the 0..15 check and the cap at 7 that
     * setPrintConcentration applies. An SDKException is printed and not reported to the caller.
     */
    public void setPrintGrayLevel(int grayLevel){
        PrinterParameter pp = new PrinterParameter();
        pp.parameterType = 7;
        pp.parameterNumber = grayLevel;
        try {
            CmdPrinter.getInstance().setPrinterParameter(pp);
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Board string from the hardware info, cached once read; while empty, isHighVol fetches it
	 * again on each call.
	 */
	private String mb = null;
	/**
	 * FEEDING_PAPER feeds in blocks of 24 dot rows and FEEDING_PAPER_DOT_MATRIX in single dot
	 * rows, in appendTakePaper and takePaper.
	 */
	public static final int FEEDING_PAPER = 0;
	public static final int FEEDING_PAPER_DOT_MATRIX = 1;
	/**
	 * Numerically these match the hriPostion values addHri handles: 1 puts text above, 2 below, 3
	 * both, and any other value adds none.
	 */
	public static final int CONTENT_TYPR_NONE = 0;
	public static final int CONTENT_TYPR_UP = 1;
	public static final int CONTENT_TYPR_DOWN = 2;
	public static final int CONTENT_TYPR_UP_DOWM = 3;

	/**
	 * True only when the "M_B" entry of the parsed hardware info contains "GY". Any exception
	 * during lookup is printed and gives false.
	 */
	private boolean isHighVol() {
		boolean ret = false;
		try {
			if (StringUtil.isEmpty(mb)) {
				byte[] hwinfoBytes = TerminalManager.getInstance().getHardwareInfo();
				if (HardWareInfoUtil.getInstance().init(hwinfoBytes)) {
					mb = (String) HardWareInfoUtil.getInstance().parse().get("M_B");
				}
			}
			if (!StringUtil.isEmpty(mb) && mb.contains("GY")) ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Checks run in order: busy, then fonts. Both queues are cleared before the hardware init, so
	 * pending content is dropped even when the init fails. textInLineEntitys, buffsSave and the
	 * paper-lack list are left as they are.
	 */
	public PrintRespCode initPrinter() throws SDKException {
		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		}
		if (!isExistFontLibrary) {
			return PrintRespCode.Printer_NO_TTF;
		}
		if(buffs != null){
			buffs.clear();
		}
		if(textEntities != null){
			textEntities.clear();
		}

		if (CmdPrinter.getInstance().initPrinter()) {
			return PrintRespCode.Print_Success;
		} else {
			return PrintRespCode.Printer_Fail;
		}

	}

	/**
	 * Device types 6 and 7 report no printer; every other type reports one.
	 */
	public boolean havePrinter() throws SDKException {
		boolean flag = true;
		int Device = ConfigManager.getInstance().getDeviceInfo().getDeviceType();
		switch (Device) {
		case 6:
			flag = false;
			break;
		case 7:
			flag = false;
			break;
		}
		return flag;
	}

	
	/**
	 * The magnetic card reader is closed around the query and reopened only when CardReader says
	 * it was open. A busy answer is retried up to ten more times with 100 ms pauses, and the last
	 * answer is returned even if it is still busy.
	 */
	public PrintRespCode getPrinterStatus() throws SDKException {

		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		}
	
		CmdMagcard.getInstance().colsedMagCardReader();
		PrintRespCode returnCode = CmdPrinter.getInstance().getPrinterStatus();
		if(returnCode == PrintRespCode.Printer_Busy) {
			for(int i = 0; i < 10; i++) {
				returnCode = CmdPrinter.getInstance().getPrinterStatus();
				if(returnCode != PrintRespCode.Printer_Busy) break;
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} 
		
		if(CardReader.getInstance().isMagOpen()){
			CmdMagcard.getInstance().openMagCardReader();
		}
		return returnCode;
	}
	
	/**
	 * Both text queues are flushed first, so the feed lands after the text. For FEEDING_PAPER,
	 * rowCount 2 gives a header of width 1 and height 48 with 48 zero bytes. For
	 * FEEDING_PAPER_DOT_MATRIX, rowCount 5 gives width 8, height 5 and 40 zero bytes. A negative
	 * rowCount makes the array allocation throw.
	 */
	public PrintRespCode appendTakePaper(int printType, int rowCount){

		if(textInLineEntitys != null && textInLineEntitys.size() > 0){
			Bitmap bitmap = getDrawBitmapInLine(textInLineEntitys);
			textInLineEntitys.clear();
			appendImage(bitmap);
		}
		
		if(textEntities != null && textEntities.size() > 0){
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		PrintBuff buff = null;
		if (printType == FEEDING_PAPER) {


			// Caps a feed at 50 blocks, which is 1200 dot rows.
			if (rowCount > 50) {
				return PrintRespCode.Printer_Fail;
			}

			int len = 1;
			int h = 24;
			buff = getPrintBuff(len, len * rowCount * h, new byte[len * rowCount
					* h]);
			
		} else if (printType == FEEDING_PAPER_DOT_MATRIX) {

			int len = 8;
			buff = getPrintBuff(len, rowCount, new byte[len * rowCount]);
		} 
		buffs.add(buff);
		
		return PrintRespCode.Print_Success;
	}
	/**
	 * Builds the same feed chunk as appendTakePaper but sends it at once, without touching buffs
	 * or isBusy.
	 */
	public PrintRespCode takePaper(int printType, int rowCount) {

		PrintBuff buff = null;
		if (printType == FEEDING_PAPER) {


			if (rowCount > 50) {
				return PrintRespCode.Printer_Fail;
			}

			int len = 1;
			int h = 24;
			buff = getPrintBuff(len, len * rowCount * h, new byte[len * rowCount
					* h]);
			
		} else if (printType == FEEDING_PAPER_DOT_MATRIX) {

			int len = 8;
			buff = getPrintBuff(len, rowCount, new byte[len * rowCount]);
		} 

		byte[] resp = new byte[8];
		Arrays.fill(resp, (byte) 0XFF);

		try {
			PrintRespCode ret = CmdPrinter.getInstance().sendPrintData((byte) 0X4D,
					(byte) 0XFF, (byte) 0X00, buff.prnMsg, resp, buff.prn);
			// The counter grows by rowCount*24 once sendPrintData returns, whatever code it
			// returned. An SDKException skips the update and gives print_Unknow.
			printHeightPiex += (rowCount * 24);
			savePrintHeightPiex(printHeightPiex);
			return ret;
		} catch (SDKException e) {
			e.printStackTrace();
			return PrintRespCode.print_Unknow;
		}

	}

	/**
	 * Pads each value to four digits before BCD packing: lenGth 1 and hight 48 become "0001" and
	 * "0048", then header bytes 00 01 00 48 00 00.
	 */
	private PrintBuff getPrintBuff(int lenGth, int hight, byte[] imgBuff) {
		int index = 0;
		byte[] prnMsgBuff = new byte[6];

		byte[] len = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", lenGth));
		System.arraycopy(len, 0, prnMsgBuff, index, 2);
		index += 2;

		byte[] Hight = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", hight));
		System.arraycopy(Hight, 0, prnMsgBuff, index, 2);
		index += 2;

		byte[] pianYi = { 0x00, 0x00 };
		System.arraycopy(pianYi, 0, prnMsgBuff, index, pianYi.length);

		return new PrintBuff(prnMsgBuff, imgBuff);
		
		
	}

	/**
	 * The counter is raised before the command is sent, so it counts even if movePaper fails or
	 * throws. Only the low 8 bits of rowCount reach the command.
	 */
	public boolean takePaperLine(int rowCount) throws SDKException {
		printHeightPiex += (rowCount * 24);
		savePrintHeightPiex(printHeightPiex);
		return CmdPrinter.getInstance().movePaper((byte)0x4C,(byte)rowCount);
	}
	/**
	 * Subtracts from the counter, which can make it negative; getHistoryPrintLength then reports
	 * -1.
	 */
	public boolean takeBackPaperLine(int rowCount) throws SDKException {
		printHeightPiex -= (rowCount * 24);
		savePrintHeightPiex(printHeightPiex);
		return CmdPrinter.getInstance().movePaper((byte)0x42,(byte)rowCount);
	
	}
	private PrintRespCode checkBlackmark() throws SDKException {

		return CmdPrinter.getInstance().checkBlackmark();
	}


	/**
	 * No range check here; values outside 1..98 still change text bitmap spacing but produce no
	 * extra chunk in addLineSpace.
	 */
	public void setLineSpace(int space) {
		this.lineSpaceing = space;
	}
	
	/**
	 * 336 is 384 minus 48, which leaves room for one 48-dot glyph on a line.
	 */
	public boolean setWordSpacing(int space) {
		if (space >= 0 && space <=384 - 48) {
			wordSpacing = space;
			return true;
		}
		return false;
	}

	/**
	 * Values from 8 to 15 are sent as 7, so 12 becomes 7. Values below 0 or above 15 throw
	 * SDK_CMD_ERROR_PARAM. It writes the same parameter type 7 as setPrintGrayLevel.
	 */
	public boolean setPrintConcentration(int concentration) throws SDKException {
		if (concentration >=0 && concentration <= 15) {
			if (concentration > 7) {
				concentration = 7;
			}
			PrinterParameter pp = new PrinterParameter();
			pp.parameterType = 7;
			pp.parameterNumber = concentration;
			return CmdPrinter.getInstance().setPrinterParameter(pp);

		}
		throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
	}
	public void setReverse(boolean enble){
		reverse = enble;
	}

	public void setInversion(boolean isInversion) {
		this.isInversion = isInversion;
	}

	/**
	 * A null bitmap returns APPEND_RESULT_IMAGE_DATA_NULL. A bitmap wider than 384 is scaled to
	 * 384 wide by BitmapUtils.ratio, then placed at offset 0 with the default threshold 200.
	 */
	public int appendImage(Bitmap bitmap) {
		if (bitmap == null) {
			return APPEND_RESULT_IMAGE_DATA_NULL;
		}
		
		Bitmap tmpBitmap = null;
		if(bitmap.getWidth() > BITMAP_MAX_WIDTH){
			tmpBitmap = BitmapUtils.ratio(bitmap, (float)BITMAP_MAX_WIDTH, 0);
		}else{
			tmpBitmap = bitmap;
		}
		
		// The width and height are from the scaled bitmap, and that bitmap is passed, so
		// drawPxPonit gets sizes that match its source.
		return appendImage(0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), 
				tmpBitmap);
		
	}
	
	/**
	 * Return codes for the append methods; the print methods map them to PrintRespCode values.
	 */
	public static final int APPEND_RESULT_SUCCESS = 0;
	public static final int APPEND_RESULT_IMAGE_DATA_NULL = -1;
	public static final int APPEND_RESULT_WIDTH_OVERFLOW = -2;
	/**
	 * Queued text is flushed first. textEntities is cleared before the nested appendImage, so that
	 * nested call finds the list empty and does not flush again.
	 */
	public int appendImage(int imageOffset, int width, int height,
			Bitmap imageData) {
		Log.d(TAG, "width =" + width + " height = " + height);
		if(textEntities != null && textEntities.size() > 0){
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		if (imageData == null) {
			return APPEND_RESULT_IMAGE_DATA_NULL;
		}
		// Offset plus width may not pass 384, so width 300 at offset 100 returns
		// APPEND_RESULT_WIDTH_OVERFLOW before any drawing.
		if(width + imageOffset > 384)
			return APPEND_RESULT_WIDTH_OVERFLOW;
		// Threshold 200 is fixed for this overload; the next overload takes it as an argument.
		byte[][] img = BitmapUtils.drawPxPonit(imageData,
				width, height, imageOffset, this.reverse, 200);
		// Rows left over after whole 32-row bands; only the last chunk uses this height.
		int yu = height % 32;

		// Every header gives the full 384-dot width. For height 70, if drawPxPonit returns three
		// bands, the headers give 32, 32 and 6 rows. For height 64, yu is 0, so the last band also
		// gets 32.
		for (int i = 0; i < img.length; i++) {

			if (i == img.length - 1) {

				if (yu > 0) {
					PrintBuff buff = new PrintBuff(getPrintTitle(BITMAP_MAX_WIDTH,
							yu), img[i]);
					buffs.add(buff);
				} else {

					PrintBuff buff = new PrintBuff(getPrintTitle(BITMAP_MAX_WIDTH,32),
							img[i]);
					buffs.add(buff);
				}
			} else {
				PrintBuff buff = new PrintBuff(getPrintTitle(BITMAP_MAX_WIDTH,32), img[i]);
				buffs.add(buff);
			}
		}
		return APPEND_RESULT_SUCCESS;
	}
	/**
	 * Same as the overload above except that threshold is passed through to drawPxPonit.
	 */
	public int appendImage(int imageOffset, int width, int height,
			Bitmap imageData,int threshold) {
		Log.d(TAG, "width =" + width + " height = " + height);
		if(textEntities != null && textEntities.size() > 0){
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		if (imageData == null) {
			return APPEND_RESULT_IMAGE_DATA_NULL;
		}
		if(width + imageOffset > 384)
			return APPEND_RESULT_WIDTH_OVERFLOW;
		byte[][] img = BitmapUtils.drawPxPonit(imageData,
				width, height, imageOffset, this.reverse, threshold);
		int yu = height % 32;

		for (int i = 0; i < img.length; i++) {

			if (i == img.length - 1) {

				if (yu > 0) {
					PrintBuff buff = new PrintBuff(getPrintTitle(BITMAP_MAX_WIDTH,
							yu), img[i]);
					buffs.add(buff);
				} else {

					PrintBuff buff = new PrintBuff(getPrintTitle(BITMAP_MAX_WIDTH,32),
							img[i]);
					buffs.add(buff);
				}
			} else {
				PrintBuff buff = new PrintBuff(getPrintTitle(BITMAP_MAX_WIDTH,32), img[i]);
				buffs.add(buff);
			}
		}
		return APPEND_RESULT_SUCCESS;
	}

	/**
	 * Same header layout as getPrintBuff, but it copies as many bytes as str2Bcd returns. For 384
	 * and 32 it gives 03 84 00 32 00 00.
	 */
	private byte[] getPrintTitle(int lenGth, int hight) {
		int index = 0;
		byte[] prnMsgBuff = new byte[6];

		byte[] len = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", lenGth));
		System.arraycopy(len, 0, prnMsgBuff, index, len.length);
		index += len.length;

		byte[] Hight = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", hight));
		System.arraycopy(Hight, 0, prnMsgBuff, index, Hight.length);
		index += Hight.length;

		byte[] pianYi = { 0x00, 0x00 };
		System.arraycopy(pianYi, 0, prnMsgBuff, index, pianYi.length);
		
		return prnMsgBuff;
		
		
	}


	/**
	 * The left offset starts as the spare width. CENTER halves it, LEFT makes it 0, and any other
	 * value, null included, keeps it, which right-aligns the image. For example, a 200-wide image
	 * centers at 92. The threshold here is 128.
	 */
	public int appendImage(Bitmap image, Align type) {
		if (image == null) {
			return -1;
		}
		
		Bitmap tmpBitmap = null;
		if(image.getWidth() > BITMAP_MAX_WIDTH){
			tmpBitmap = BitmapUtils.ratio(image, (float)BITMAP_MAX_WIDTH, 0);
		}else{
			tmpBitmap = image;
		}
		
		int left = BITMAP_MAX_WIDTH - tmpBitmap.getWidth();

		if(type == Align.CENTER){
			left = left / 2;
		}else if(type == Align.LEFT){
			left = 0;
		}
		int threshold = 128;
		return appendImage(left, tmpBitmap.getWidth(), tmpBitmap.getHeight(), tmpBitmap, threshold);
	}

	/**
	 * The counter grows by contentLength before sending. The content is sent as GBK bytes and its
	 * length as LLVAR. Queued text is not flushed and isBusy is not checked.
	 */
	public PrintRespCode printDimensionalBarCode(int codeType, int pixelPoint,
			int contentLength, int errorCorrectionLevel, String barcode)
			throws SDKException {
		if (!checkVolTooLow()) {
			return PrintRespCode.Printer_Vol_TooLow;
		}else{
			printHeightPiex += contentLength;
			savePrintHeightPiex(printHeightPiex);
		}

		return CmdPrinter.getInstance().printDimensionalBarCode(codeType, pixelPoint, LengthUtil.len2LLVAR(contentLength), errorCorrectionLevel, StringUtil.str2bytesGBK(barcode));

	}

	/**
	 * The first CODE_128 render at scale 1 gives the narrowest width. If the requested width is at
	 * least twice that, the code is rendered again with the integer factor: width 300 over a
	 * 140-dot render gives factor 2. After appending, startPrint sends everything queued, earlier
	 * content included.
	 */
	public PrintRespCode printBarCode(int width, int height, int imageOffset,
			int waitTimes, String barcodeContent) {
		if (!checkVolTooLow()) {
			return PrintRespCode.Printer_Vol_TooLow;
		}
		BarcodeFormat mBarcodeFormat =BarcodeFormat.CODE_128;
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeContent, width, height, mBarcodeFormat,1);
		if(bitmap == null){
			return PrintRespCode.Printer_Bitmap_TooWide;
		}
		int zoomratio = width / bitmap.getWidth();
		if(zoomratio > 1){
			bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeContent, width, height, mBarcodeFormat,zoomratio);
		}
		
		int ret = appendImage(imageOffset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
		if (ret == APPEND_RESULT_SUCCESS) {
			return startPrint();
		} else if (ret == APPEND_RESULT_WIDTH_OVERFLOW) {
			return PrintRespCode.Printer_Bitmap_TooWide;
		} else if(ret == APPEND_RESULT_IMAGE_DATA_NULL){
			return PrintRespCode.Print_NO_CONTENT;
		} else {
			return PrintRespCode.print_Unknow;
		}

	}

	/**
	 * A null QR bitmap maps to Print_NO_CONTENT. Otherwise the append result maps as in
	 * printBarCode, and on success everything queued is printed.
	 */
	public PrintRespCode printQrCode(int err, int pixPoint, int imageOffset,
			String textContent) {
		if (!checkVolTooLow()) {
			return PrintRespCode.Printer_Vol_TooLow;
		}

		Bitmap bitmap = GraphicsCodeUtils.generateQRCode(textContent, err, pixPoint);
		if(bitmap == null) return PrintRespCode.Print_NO_CONTENT;
		int ret  = appendImage(imageOffset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
		if (ret == APPEND_RESULT_SUCCESS) {
			return startPrint();
		} else if (ret == APPEND_RESULT_WIDTH_OVERFLOW) {
			return PrintRespCode.Printer_Bitmap_TooWide;
		} else if(ret == APPEND_RESULT_IMAGE_DATA_NULL){
			return PrintRespCode.Print_NO_CONTENT;
		} else {
			return PrintRespCode.print_Unknow;
		}
	
	}
	
	/**
	 * A null first render is reported as width overflow. The check after the rescale covers the
	 * second render. Threshold 128 is used instead of the 200 of the 4-argument appendImage.
	 */
	public int appendBarCode(int width, int height, int imageOffset,
			int waitTimes, String barcodeContent) {
		
		if(textEntities != null && textEntities.size() > 0){
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		BarcodeFormat mBarcodeFormat =BarcodeFormat.CODE_128;
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeContent, width, height, mBarcodeFormat,1);
		// As in printBarCode, a null bitmap is checked before getWidth.
		if(bitmap == null) return APPEND_RESULT_WIDTH_OVERFLOW;
		int zoomratio = width / bitmap.getWidth();
		if(zoomratio > 1){
			bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeContent, width, height, mBarcodeFormat,zoomratio);
		}
		
	    if(bitmap == null) return APPEND_RESULT_WIDTH_OVERFLOW;
	    
	    int threshold = 128;
	    
		int ret = appendImage(imageOffset, bitmap.getWidth(), bitmap.getHeight(), bitmap, threshold);
		
		return ret;
	}
	
	/**
	 * widthPixelPoint is passed as the scale factor, and the space right of imageOffset is the
	 * width limit. For example, offset 84 leaves 300 dots; a null render, logged as out of bounds,
	 * returns overflow.
	 */
	public int appendBarCodeByPixel(int widthPixelPoint, int height, 
			int imageOffset, int waitTimes,String barcodeContent) {
		
		if(textEntities != null && textEntities.size() > 0){
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		BarcodeFormat mBarcodeFormat =BarcodeFormat.CODE_128;
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeContent,  384 - imageOffset,height, mBarcodeFormat,widthPixelPoint);
		
		if(bitmap == null){
			Log.e("width out of bounds");
			return APPEND_RESULT_WIDTH_OVERFLOW;
		}
		
		int threshold = 128;
		
		int ret = appendImage(imageOffset, bitmap.getWidth(), bitmap.getHeight(), bitmap, threshold);
		
		return ret;
	}
	
	
	// Draws the human-readable barcode text above (1), below (2) or on both sides (3) of the barcode.
	private Bitmap addHri(int hriPostion, String content, Bitmap codeBitmap) {
		// Font size comes from integer division before doubling. A 200-dot code with 10 characters
		// gives (170/10)*2 = 34, capped to 24. It is computed before the position check, so an
		// invalid position still evaluates it.
		final int TXT_SIZE = 24;
		int codeWidth = codeBitmap.getWidth();
		int codeHeight = codeBitmap.getHeight();
		int fontSize = (codeWidth - 30) / content.length() * 2;
		if (fontSize >= 24)
			fontSize = TXT_SIZE;
		if (hriPostion > 3 || hriPostion < 1)
			return codeBitmap;
		final int HRI_INTERVAL = 7;
		// Position 3 needs two text rows and two gaps. A 100-row code with font 24 becomes 100 +
		// 48 + 14 = 162 rows; positions 1 and 2 add 31.
		int textHeight = hriPostion == 3 ? fontSize * 2:fontSize;
		int hriHeight = textHeight + HRI_INTERVAL;
		if (hriPostion == 3)
			hriHeight += HRI_INTERVAL;
		int bitmapHeight = codeHeight + hriHeight;

		Bitmap tmpBitmap = Bitmap.createBitmap(codeWidth, bitmapHeight,
				Config.RGB_565);
		tmpBitmap.eraseColor(Color.WHITE);
		Canvas mCanvas = new Canvas(tmpBitmap);

		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(fontSize);
		mPaint.setStyle(Style.FILL);
		float txtWidth = mPaint.measureText(content);
		// The text is centered on the code's width; text wider than the code gets a negative x and
		// is clipped on both sides.
		float barOffset = (codeWidth - txtWidth) / 2;
		float yBarcodeOffset = 0;

		switch (hriPostion) {
		case 1:
			mCanvas.drawText(content, barOffset, fontSize, mPaint);
			yBarcodeOffset = fontSize + HRI_INTERVAL;
			break;
		case 2:
			mCanvas.drawText(content, barOffset, codeHeight + fontSize, mPaint);
			break;
		case 3:
			mCanvas.drawText(content, barOffset, fontSize, mPaint);
			yBarcodeOffset = fontSize + HRI_INTERVAL;
			mCanvas.drawText(content, barOffset, codeHeight + fontSize * 2
					+ HRI_INTERVAL, mPaint);
			break;
		default:
			break;
		}

		Paint barCodePaint = new Paint();
		barCodePaint.setColor(Color.BLACK);
		mCanvas.drawBitmap(codeBitmap, 0, yBarcodeOffset, barCodePaint);
		return tmpBitmap;
	
	}
	
	/**
	 * Same scaling as the 5-argument appendBarCode. addHri then adds the readable text, and the
	 * result is appended with the caller's threshold.
	 */
	public int appendBarCode(int widthPixelPoint,int height, int imageOffset,
			int waitTimes, int hriPostion,String barcodeContent, int threshold) {
		if (textEntities != null && textEntities.size() > 0) {
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		BarcodeFormat mBarcodeFormat = BarcodeFormat.CODE_128;
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeContent,
				widthPixelPoint, height, mBarcodeFormat, 1);
		if (bitmap == null) return APPEND_RESULT_WIDTH_OVERFLOW;

		int zoomratio = widthPixelPoint / bitmap.getWidth();
		if (zoomratio > 1) {
			bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeContent,
					widthPixelPoint, height, mBarcodeFormat, zoomratio);
		}
		Bitmap tmpBitmap = addHri(hriPostion, barcodeContent, bitmap);
		int ret = appendImage(imageOffset, tmpBitmap.getWidth(),
				tmpBitmap.getHeight(), tmpBitmap, threshold);
		return ret;
	}

/**
 * Same as the overload above but appended through the 4-argument appendImage, so the threshold is
 * 200.
 */
public int appendBarCode(int widthPixelPoint,int height, int imageOffset,
			int waitTimes, int hriPostion,String barcodeContent) {
	
		if(textEntities != null && textEntities.size() > 0){
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		BarcodeFormat mBarcodeFormat =BarcodeFormat.CODE_128;
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeContent, widthPixelPoint, height, mBarcodeFormat, 1);
		if(bitmap == null) return APPEND_RESULT_WIDTH_OVERFLOW;
		int zoomratio = widthPixelPoint / bitmap.getWidth();	
		if(zoomratio > 1){
			bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeContent, widthPixelPoint, height, mBarcodeFormat,zoomratio);
		}
		
		Bitmap tmpBitmap = addHri(hriPostion, barcodeContent,bitmap);
		int ret = appendImage(imageOffset, tmpBitmap.getWidth(),tmpBitmap.getHeight(),tmpBitmap);
		return ret;
	}
	
	/**
	 * The code is rendered against the full 384-dot width with widthPixelPoint as the scale
	 * factor. It is then placed by appendImage(Bitmap, Align), which shrinks anything wider than
	 * 384. Success prints the whole queue.
	 */
	public PrintRespCode printBarCodeWithContentByPixel(int widthPixelPoint,int height, Align align, 
			int waitTimes, int hriPostion,String barcodeContent){
		
		if (!checkVolTooLow()) {
			return PrintRespCode.Printer_Vol_TooLow;
		}
		
		if(textEntities != null && textEntities.size() > 0){
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		BarcodeFormat mBarcodeFormat =BarcodeFormat.CODE_128;
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeContent, MAX_PX, height, mBarcodeFormat, widthPixelPoint);
	
		if(bitmap == null)return PrintRespCode.Printer_Bitmap_TooWide;
		
		Bitmap tmpBitmap = addHri(hriPostion, barcodeContent,bitmap);
		int ret = appendImage(tmpBitmap, align);
		if (ret == APPEND_RESULT_SUCCESS) {
			return startPrint();
		} else if (ret == APPEND_RESULT_WIDTH_OVERFLOW) {
			return PrintRespCode.Printer_Bitmap_TooWide;
		} else if(ret == APPEND_RESULT_IMAGE_DATA_NULL){
			return PrintRespCode.Print_NO_CONTENT;
		} else {
			return PrintRespCode.print_Unknow;
		}
		
	}
	
	/**
	 * Scales like printBarCode, adds the readable text, places the result by align and prints the
	 * whole queue on success.
	 */
	public PrintRespCode printBarCodeWithContent(int width, int height, Align align,
			int imageOffset, int hriPostion, String barcodeContent) {

		if (!checkVolTooLow()) {
			return PrintRespCode.Printer_Vol_TooLow;
		}

		if(textEntities != null && textEntities.size() > 0){
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		BarcodeFormat mBarcodeFormat =BarcodeFormat.CODE_128;
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeContent, width, height, mBarcodeFormat, 1);
		if(bitmap == null)return PrintRespCode.Printer_Bitmap_TooWide;
		
		int zoomratio = width / bitmap.getWidth();
		if(zoomratio > 1){
			bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeContent, width, height, mBarcodeFormat, zoomratio);
		}
					
		Bitmap tmpBitmap = addHri(hriPostion, barcodeContent,bitmap);
		
		int ret = appendImage(tmpBitmap, align);
		if (ret == APPEND_RESULT_SUCCESS) {
			return startPrint();
		} else if (ret == APPEND_RESULT_WIDTH_OVERFLOW) {
			return PrintRespCode.Printer_Bitmap_TooWide;
		} else if(ret == APPEND_RESULT_IMAGE_DATA_NULL){
			return PrintRespCode.Print_NO_CONTENT;
		} else {
			return PrintRespCode.print_Unknow;
		}
	}
	
	/**
	 * Sends one raw image chunk at once, outside the queue and the busy flag. Zero width or
	 * height, or data of 10000 bytes or more, throws TERMINAL_CMD_RSP_CODE_ERR_PARAM.
	 */
	@Deprecated
	public PrintRespCode printBitmap(int width, int height,int imageOffset,
			byte[] imgData) throws SDKException {
		android.util.Log.d(TAG, "printBitmap: width="+width+", height="+height
				+", offset="+imageOffset+", data.length="+imgData.length);
		if (!checkVolTooLow()) {
			return PrintRespCode.Printer_Vol_TooLow;
		}

		if (width != 0 && height != 0 && imgData.length < 10000) {
			// Width is padded up to a whole number of bytes.
			int yuShu = 0;
			// Width 100 leaves 4 after dividing by 8, so 4 dots of padding give 104. A padded
			// width over 384 throws COMMUNICATE_ERR_IMG_WIDTH.
			if (width % 8 != 0) {
				yuShu = 8 - width % 8;
			}
			int acutalWidth = yuShu + width;
			if(acutalWidth > 384){
				throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_WIDTH);
			}
			if(width + imageOffset > 384){
				throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM);
			}

			byte[] resp = new byte[8];
			Arrays.fill(resp, (byte) 0XFF);

			byte[] ward = LengthUtil.len2LLVAR(acutalWidth);
			byte[] Hight = LengthUtil.len2LLVAR(height);
			byte[] offset = LengthUtil.len2LLVAR(imageOffset);

			int index = 0;

			byte[] message = new byte[6];
			System.arraycopy(ward, 0, message, index, ward.length);
			index += ward.length;

			System.arraycopy(Hight, 0, message, index, Hight.length);
			index += Hight.length;

			System.arraycopy(offset, 0, message, index, offset.length);

			// The counter is raised before sending, so it counts even when the send fails or
			// throws.
			printHeightPiex += height;
			savePrintHeightPiex(printHeightPiex);
			return CmdPrinter.getInstance().sendPrintData((byte) 0X4D,
					(byte) 0XFF, (byte) 0X00, message, resp, imgData);
		}
		throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM);
	}

	/**
	 * Rendered through Create2DCode with format CODE_128 and a fixed last argument of 3. A render
	 * narrower than half of width is stretched sideways by an integer factor: width 384 over a
	 * 150-dot render gives 300 dots, with height kept. Placement and the text flush happen in
	 * appendImage(Bitmap, Align).
	 */
	public int appendBarCode(int width, int height, Align imageOffset, int level,
			String textContent) {
		BarcodeFormat mBarcodeFormat =BarcodeFormat.CODE_128;
		
		Bitmap bitmap = GraphicsCodeUtils.Create2DCode(textContent, BarcodeFormat.CODE_128,
				width, height, 3);
		if(bitmap == null) return APPEND_RESULT_WIDTH_OVERFLOW;
		
		int zoomratio = width / bitmap.getWidth();
		Bitmap zoomBitmap = null;
		if(zoomratio > 1){
			zoomBitmap = BitmapUtils.ratio2(bitmap, zoomratio * bitmap.getWidth(), bitmap.getHeight());
		}else{
			zoomBitmap = bitmap;
		}
		
		return appendImage(zoomBitmap, imageOffset);
	}
	
	/**
	 * Encodes as PNG; PNG is lossless, so the quality value 100 has no effect on the output.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	/**
	 * A null render is passed on, and appendImage(Bitmap, Align) returns -1 for it.
	 */
	public int appendBarCodeByPixel(int widthPixelPoint, int height,
			Align imageOffset, int level, String textContent) {
		Log.d("tag", "pixelPoint:" + widthPixelPoint + "  barcode:" + textContent);

		BarcodeFormat mBarcodeFormat =BarcodeFormat.CODE_128;
		
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(textContent, MAX_PX, height, mBarcodeFormat, widthPixelPoint);
		
		
		return appendImage(bitmap,imageOffset);
	}

	/**
	 * Uses error-correction level 2.
	 */
	public int appendQrCode(int pixPoint, int height, int imageOffset,
			String contentText) {
		return appendQrCode(pixPoint,height,imageOffset,contentText,2);
	}

	/**
	 * Queued text goes first. A null QR bitmap returns APPEND_RESULT_IMAGE_DATA_NULL. Otherwise
	 * the code is appended at imageOffset with the default threshold 200.
	 */
	public int appendQrCode(int pixPoint, int height, int imageOffset,
			String contentText, int errorCorrectionLevel) {
		if(textEntities != null && textEntities.size() > 0){
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		
		Bitmap bitmap = GraphicsCodeUtils.Create2DCode(contentText, BarcodeFormat.QR_CODE,
				pixPoint, height, errorCorrectionLevel);
		
		if(bitmap == null) return APPEND_RESULT_IMAGE_DATA_NULL;
		return appendImage(imageOffset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
		
	}

	/**
	 * Builds one 384-wide strip as tall as the QR code, with optional text columns to its left and
	 * right, and appends it as a single image. The strip passes through appendImage, so text
	 * already queued in textEntities still prints before it.
	 */
	public int appendQrCodeWithText(QrCodeEntity qrEntity, TextEntity leftTextEntity, int leftOffsetMargin,
									TextEntity rightTextEntity, int rightOffsetMargin,Align floatTop) {
		
		if(qrEntity == null)return APPEND_RESULT_IMAGE_DATA_NULL;
		
		if(qrEntity.leftOffset + qrEntity.width > 384){
			return APPEND_RESULT_WIDTH_OVERFLOW;
		}
		
		int leftOffset = qrEntity.leftOffset;

		// Width left to the right of the code: offset 100 and width 150 leave 134.
		int rightOffset =  384 - leftOffset - qrEntity.width;
		
		List<TextEntity> mTextEntities = new ArrayList<TextEntity>();

		Bitmap bitmap = null;
		Bitmap leftBitmap = null;
		Bitmap rightBitmap = null;
		bitmap = GraphicsCodeUtils.Create2DCode(qrEntity.barcode, BarcodeFormat.QR_CODE,
				qrEntity.width, qrEntity.height,qrEntity.errorCorrectionLevel);
		
		// Each text column is drawn only when there is room on its side; a margin wider than the
		// column returns overflow.
		if(leftTextEntity != null && leftOffset > 0){
			if(leftOffsetMargin > leftOffset){
				return APPEND_RESULT_WIDTH_OVERFLOW;
			}
			mTextEntities.add(leftTextEntity);
			
			if(leftTextEntity.align == Align.CENTER){
				if(leftOffsetMargin * 2 > leftOffset){
					return APPEND_RESULT_WIDTH_OVERFLOW;
				}
				// Centered text loses a margin on both sides: a 100-dot column with margin 10 is
				// rendered 80 wide and drawn at x = 10. Other alignments lose only one margin.
				leftBitmap = getDrawBitmap(parseTextEntities(mTextEntities, leftOffset - leftOffsetMargin * 2),leftOffset - leftOffsetMargin * 2);
			}else{
				leftBitmap = getDrawBitmap(parseTextEntities(mTextEntities, leftOffset - leftOffsetMargin),leftOffset - leftOffsetMargin);
			}
			mTextEntities.clear();
			// Text taller than the code does not fit the strip and is reported as overflow.
			if(leftBitmap.getHeight() > qrEntity.height){
				return APPEND_RESULT_WIDTH_OVERFLOW;
			}
		}
		
		if(rightTextEntity != null && rightOffset > 0){
			if(rightOffsetMargin > rightOffset){
				return APPEND_RESULT_WIDTH_OVERFLOW;
			}
			mTextEntities.add(rightTextEntity);
			if(rightTextEntity.align == Align.CENTER){
				if(rightOffsetMargin * 2 > rightOffset){
					return APPEND_RESULT_WIDTH_OVERFLOW;
				}
				rightBitmap = getDrawBitmap(parseTextEntities(mTextEntities, rightOffset - 2 * rightOffsetMargin),rightOffset - 2 * rightOffsetMargin);
			}else{
				rightBitmap = getDrawBitmap(parseTextEntities(mTextEntities, rightOffset - rightOffsetMargin),rightOffset - rightOffsetMargin);
			}
			mTextEntities.clear();
			if(rightBitmap.getHeight() > qrEntity.height){
				return APPEND_RESULT_WIDTH_OVERFLOW;
			}
		}
		
		// Filled white so areas no bitmap covers come out white rather than transparent.
		Bitmap mixBitmap = Bitmap.createBitmap(384, qrEntity.height,
                Config.ARGB_8888);
        Canvas mergeCanvas = new Canvas(mixBitmap);
        mergeCanvas.drawRGB(255, 255, 255);
        
        if(leftBitmap != null){
        	// TOP puts the text at the top, BOTTOM at the bottom, and any other value centers it
        	// vertically. LEFT and CENTER text starts after the margin, and other alignments start
        	// at the column edge.
        	if(floatTop == Align.TOP){
        		if(leftTextEntity.align == Align.LEFT || leftTextEntity.align == Align.CENTER){
        			mergeCanvas.drawBitmap(leftBitmap, leftOffsetMargin, 0, null);
        		}else{
        			mergeCanvas.drawBitmap(leftBitmap, 0, 0, null);
        		}
        		
        	}else if(floatTop == Align.BOTTOM){
        		int top = qrEntity.height - leftBitmap.getHeight();
        		if(leftTextEntity.align == Align.LEFT || leftTextEntity.align == Align.CENTER){
        			mergeCanvas.drawBitmap(leftBitmap, leftOffsetMargin, top, null);
        		}else{
        			mergeCanvas.drawBitmap(leftBitmap, 0, top, null);
        		}
        		
        	}else {
        		int top = (qrEntity.height - leftBitmap.getHeight()) / 2;
        		if(leftTextEntity.align == Align.LEFT || leftTextEntity.align == Align.CENTER){
        			mergeCanvas.drawBitmap(leftBitmap, leftOffsetMargin , top, null);
        		}else{
        			mergeCanvas.drawBitmap(leftBitmap, 0, top, null);
        		}
        		
        	}
        	
        }
        
        // A null QR render is not treated as an error; the strip is appended without the code.
        if(bitmap != null){
        	mergeCanvas.drawBitmap(bitmap, leftOffset, 0.0f, null);
        }
        
        if(rightBitmap != null){
        	if(floatTop == Align.TOP){
        		if(rightTextEntity.align == Align.LEFT || rightTextEntity.align == Align.CENTER){
        			mergeCanvas.drawBitmap(rightBitmap, leftOffset + qrEntity.width + rightOffsetMargin, 0, null);
        		}else{
        			mergeCanvas.drawBitmap(rightBitmap, leftOffset + qrEntity.width, 0, null);
        		}
        			
        	}else if(floatTop == Align.BOTTOM){
        		int top = qrEntity.height - rightBitmap.getHeight();
        		if(rightTextEntity.align == Align.LEFT || rightTextEntity.align == Align.CENTER){
        			mergeCanvas.drawBitmap(rightBitmap, leftOffset + qrEntity.width + rightOffsetMargin, top, null);
        		}else{
        			mergeCanvas.drawBitmap(rightBitmap, leftOffset + qrEntity.width, top, null);
        		}
        		
        	}else {
        		int top = (qrEntity.height - rightBitmap.getHeight()) / 2;
        		if(rightTextEntity.align == Align.LEFT || rightTextEntity.align == Align.CENTER){
        			mergeCanvas.drawBitmap(rightBitmap, leftOffset + qrEntity.width + rightOffsetMargin, top, null);
        		}else{
        			mergeCanvas.drawBitmap(rightBitmap, leftOffset + qrEntity.width, top, null);
        		}
	        		
        	}
            
        }
        
		return appendImage(mixBitmap);
	}
	
	
	/**
	 * Lays QR codes side by side in one 384-wide strip. Each entity's leftOffset is the gap before
	 * it. For example, gaps 10 and 20 with widths 150 and 150 total 330 and put the codes at x 10
	 * and 180.
	 */
	public int appendQrCodes(List<QrCodeEntity> qrCodeEntitys,Align boxAlign) {
		if(qrCodeEntitys == null || qrCodeEntitys.size() == 0)return APPEND_RESULT_IMAGE_DATA_NULL;
		
		int maxHeight = 0;
		int bitmapWidth = 0;
		List<Bitmap> bitmapList = new ArrayList<Bitmap>();
		for (QrCodeEntity qrCodeEntity : qrCodeEntitys) {
			Bitmap bitmap = GraphicsCodeUtils.Create2DCode(qrCodeEntity.barcode, BarcodeFormat.QR_CODE,
					qrCodeEntity.width, qrCodeEntity.height,qrCodeEntity.errorCorrectionLevel);
			// Any failed render stops before anything is drawn or appended.
			if(bitmap == null)return APPEND_RESULT_IMAGE_DATA_NULL;
			bitmapList.add(bitmap);
			// The strip is as tall as the tallest entity height; vertical placement uses each
			// entity's height rather than its bitmap's measured height.
			if(qrCodeEntity.height > maxHeight)maxHeight = qrCodeEntity.height;
			bitmapWidth += qrCodeEntity.leftOffset + qrCodeEntity.width;
		}
		
		if(bitmapWidth > 384){
			return APPEND_RESULT_WIDTH_OVERFLOW;
		}
		
		Bitmap mixBitmap = Bitmap.createBitmap(384, maxHeight,
                Config.ARGB_8888);
        Canvas mergeCanvas = new Canvas(mixBitmap);
        mergeCanvas.drawRGB(255, 255, 255);
        
        // TOP aligns the codes at the top, BOTTOM at the bottom, and any other value centers each
        // one vertically.
        if(boxAlign == Align.TOP){
        	int leftOffset = 0;
        	for(int i = 0; i < qrCodeEntitys.size();i ++){
        		mergeCanvas.drawBitmap(bitmapList.get(i), leftOffset + qrCodeEntitys.get(i).leftOffset, 0.0f, null);
        		leftOffset += qrCodeEntitys.get(i).leftOffset + qrCodeEntitys.get(i).width;
        	}	
        }else if(boxAlign == Align.BOTTOM){
        	int leftOffset = 0;
        	for(int i = 0; i < qrCodeEntitys.size();i ++){
        		mergeCanvas.drawBitmap(bitmapList.get(i), leftOffset + qrCodeEntitys.get(i).leftOffset, 
        				maxHeight - qrCodeEntitys.get(i).height, null);
        		leftOffset += qrCodeEntitys.get(i).leftOffset + qrCodeEntitys.get(i).width;
        	}
        }else{
        	int leftOffset = 0;
        	for(int i = 0; i < qrCodeEntitys.size();i ++){
        		mergeCanvas.drawBitmap(bitmapList.get(i), leftOffset + qrCodeEntitys.get(i).leftOffset, 
        				(maxHeight - qrCodeEntitys.get(i).height) / 2, null);
        		leftOffset += qrCodeEntitys.get(i).leftOffset + qrCodeEntitys.get(i).width;
        	}
        }
		return appendImage(mixBitmap);
	}
	
	/**
	 * Set when a run stops with Printer_PaperLack. The next start call with an empty queue resends
	 * the saved chunks; a call with new content drops them instead.
	 */
	private boolean printerNoPaper = false;
	private List<PrintBuff> nopaperPrintBuffs = null;
	/**
	 * Leaves printerNoPaper set, so the next start call with an empty queue finds nothing to
	 * resend and returns Print_NO_CONTENT.
	 */
	public void clearPaperLackPrintBuffer(){
		if(nopaperPrintBuffs != null)nopaperPrintBuffs.clear();
	}
	
	/**
	 * After this, the next startSaveCachePrint fills the cache again from buffs.
	 */
	public void clearPrintBuffer(){
		if(buffsSave != null) buffsSave.clear();
	}
	
	/**
	 * Flushes queued text, then moves all chunks into a new list and empties buffs, so the content
	 * can be replayed with startPrintBuffer. The list is new but holds the same PrintBuff objects.
	 */
	public List<PrintBuff> getPrintBuffer() {
		
		if (textEntities != null && textEntities.size() > 0) {
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		List<PrintBuff> saveBuffs = new ArrayList<PrintBuff>();
		if(buffs != null) {
			saveBuffs.addAll(buffs);
			buffs.clear();
		}

		return saveBuffs;
	}
	
	private int limitPrintNumber = 0;
	/**
	 * Repeats until time milliseconds have passed, running at least once, so time 0 gives one
	 * pass. Each pass prints a centered size-16 pass number through startPrint, ignoring its
	 * result, and then the saved buffer. The first failure of the buffer ends the loop and is
	 * returned.
	 */
	public  PrintRespCode limitTimePrint(long time,List<PrintBuff> buffer){

		long startTime = System.currentTimeMillis();
		limitPrintNumber = 1;
		PrintRespCode result;
		do {
			TextEntity entity = new TextEntity(limitPrintNumber + "", FontLattice.SIXTEEN, false, Align.CENTER);
			entity.newline = false;
			appendTextEntity2(entity);
			startPrint();
			result = startPrintBuffer(buffer);
			if(result != PrintRespCode.Print_Success)break;
			limitPrintNumber++;
		} while (System.currentTimeMillis() - startTime <= time);

		return result;
	}
	/**
	 * Sends a caller-supplied chunk list as is. Queued text and buffs are not touched, the height
	 * counter is not changed, and no paper-lack resume list is kept. An empty list sends nothing
	 * and returns null.
	 */
	public PrintRespCode startPrintBuffer(List<PrintBuff> printBuffs){
			if (!checkVolTooLow()) {
				return PrintRespCode.Printer_Vol_TooLow;
			}
			if (!isExistFontLibrary) {
				return PrintRespCode.Printer_NO_TTF;
			}
			if (isBusy) {
				return PrintRespCode.Printer_Busy;
			}
			// isBusy is set before the null check, and the finally below is never reached when
			// that check throws, so the check clears it before it throws.
			isBusy = true;
			if(printBuffs == null){
				isBusy = false;
				throw new IllegalArgumentException("buffer is not null");
			}
			byte[] resp = new byte[8];
			Arrays.fill(resp, (byte) 0XFF);
	
			PrintRespCode rcodeRet = null;
			
			try {
				// Stops at the first chunk that does not return Print_Success and returns that
				// code.
				for (int i = 0; i < printBuffs.size(); i++) {
	
					rcodeRet = CmdPrinter.getInstance().sendPrintData((byte) 0X4D,
							(byte) 0XFF, (byte) 0X00, printBuffs.get(i).prnMsg, resp,
							printBuffs.get(i).prn);
					if (rcodeRet != PrintRespCode.Print_Success) {
						break;
					}
				}
				return rcodeRet;
	
			} catch (SDKException e) {
				e.printStackTrace();
				return PrintRespCode.print_Unknow;
			} finally {
				isBusy = false;
			}
	
	}
	
	/**
	 * Writes a JPEG at quality 90 in the external storage root, deleting any file of the same name
	 * first. File errors are printed, not thrown.
	 */
	public static void saveBitmap(Bitmap bitmap, String bitName) throws IOException { 
	    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/"+ bitName); 
	    Log.i("123",file.getAbsolutePath());
	    if(file.exists()){ 
	        file.delete(); 
	    } 
	    try { 
	        FileOutputStream out = new FileOutputStream(file); 
	        if(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)){ 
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
	 * Returns true when no battery manager is set. Otherwise it reads the capacity from sysfs; at
	 * 10% or less it passes only while charging or full.
	 */
	private boolean checkVolTooLowPresent() {
		if (mBatManger == null) {
			return true;
		}
		boolean isCharging = false;
		int battery = 0;
		if (mBatManger == null) {
			battery = mBatManger.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		} else {
			battery = getAndroidCapacity();
		}
		if (battery <= 10) isCharging = isCharging();
		else isCharging = true;

		return isCharging;
	}

	// The low-battery check is disabled; printing is always allowed.
	private boolean checkVolTooLow() {
		return true;
	}
	
	/**
	 * Returns false only when the capacity is between 15 and 20 inclusive and the battery is not
	 * charging. For example, 18% while discharging gives false, while 12% gives true. The start
	 * methods use this to turn an STX communication error into Printer_Vol_LowWarning.
	 */
	private boolean checkVolWarning() {
		if (mBatManger == null) {
			return true;
		}
		boolean isCharging = false;
		int battery = 0;
		if (mBatManger == null) {
			battery = mBatManger.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		} else {
			battery = getAndroidCapacity();
		}
		if (battery >= 15 && battery <= 20) isCharging = isCharging();
		else isCharging = true;
		return isCharging;
	}

	/**
	 * Reads up to 32 bytes and drops the last one before parsing, so "87\n" gives 87. A missing
	 * file gives 0. Text that is not a number throws NumberFormatException out of this method,
	 * since only I/O exceptions are caught.
	 */
	private int getAndroidCapacity() {
		FileInputStream fis = null;
		byte[] buffer = new byte[32];
		int len = 0;
		int power = 0;
		byte[] temp = null;
		try {
			fis = new FileInputStream("/sys/class/power_supply/battery/capacity");
			if(fis != null) {
				len = fis.read(buffer);
				if(len > 0) {
					temp = new byte[len - 1];
					System.arraycopy(buffer, 0, temp, 0, len - 1);
					String energy = new String(temp);
					android.util.Log.d("status", "getAndroidPower: power=" +energy + ", len=" + energy.length());
					power = Integer.parseInt(energy);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(fis != null) {
					fis.close();
				}
				fis = null;
				temp = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return power;
	}
	
	/**
	 * Window of recent voltage readings, created on first use and capped at DETECTOR_COUNT
	 * entries.
	 */
	private List<Integer> mBattery = null;
	private int DETECTOR_COUNT = 5; 
	
	// Moving average over the last DETECTOR_COUNT voltage readings.
	@SuppressWarnings("unused")
	private int getAndroidFilterPower(){
		// The oldest reading is dropped before adding once five are held, so the window never
		// passes five. Readings 4000, 4100 and 4200 average to 4100 by integer division.
		int power = getAndroidRealVoltage();
		if(mBattery != null) {
			if(mBattery.size() >= DETECTOR_COUNT) mBattery.remove(0);
		} else {
			mBattery = new ArrayList<Integer>();
		}
		mBattery.add(Integer.valueOf(power));
		
		long sum = 0;
		int size = mBattery.size();
		for(Integer po : mBattery) {
			sum += po.intValue();
		}
		power = (int)(sum / size);
		android.util.Log.d(TAG, "getAndroidFilterPower: power=" +power);
		return power;
		
	}
	
	/**
	 * Same read, trim and parse steps as getAndroidCapacity, applied to the voltage_now file.
	 */
	private int getAndroidRealVoltage(){
		FileInputStream fis = null;
		byte[] buffer = new byte[32];
		int len = 0;
		int power = 0;
		byte[] temp = null;
		try {
			fis = new FileInputStream("/sys/class/power_supply/battery/voltage_now");
			if(fis != null) {
				len = fis.read(buffer);
				if(len > 0) {
					temp = new byte[len - 1];
					System.arraycopy(buffer, 0, temp, 0, len - 1);
					String energy = new String(temp);
					power = Integer.parseInt(energy);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(fis != null) {
					fis.close();
				}
				fis = null;
				temp = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return power;
	}
	
	/**
	 * True only when the status text, with its last byte dropped, equals "Charging" or "Full",
	 * ignoring case. Any other status, a missing file or an empty read gives false.
	 */
	private boolean isCharging() {
		boolean isChrg = false;
		FileInputStream fis = null;
		byte[] buffer = new byte[32];
		int len = 0;
		String statusStr = "";
		byte[] temp = null;
		try {
			fis = new FileInputStream("/sys/class/power_supply/battery/status");
			if(fis != null) {
				len = fis.read(buffer);
				if(len > 0) {
					temp = new byte[len - 1];
					System.arraycopy(buffer, 0, temp, 0, len - 1);
					statusStr = new String(temp);
					android.util.Log.d("status", "isCharging: status=" +statusStr + ", len=" + statusStr.length());
					if(statusStr.equalsIgnoreCase("Charging") || statusStr.equalsIgnoreCase("full")) {
						isChrg = true;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(fis != null) {
					fis.close();
				}
				fis = null;
				temp = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isChrg;
	}
	
	
	/**
	 * Prints a kept copy of the queue that can be sent again. On the first call buffsSave takes
	 * over all of buffs, and later calls resend that same cache while newly appended chunks stay
	 * in buffs. The rest works like startPrint, except that buffs is not cleared at the end.
	 */
	public PrintRespCode startSaveCachePrint(){
		if (!checkVolTooLow()) {
			return PrintRespCode.Printer_Vol_TooLow;
		}
		
		if (!isExistFontLibrary) {
			return PrintRespCode.Printer_NO_TTF;
		}

		// Check and set are separate steps, so the flag stops a new call only once an earlier call
		// has set it.
		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		} else {
			if (!isBusy) {
				isBusy = true;
			}
		}
		
		if(textEntities != null && textEntities.size() > 0){
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		
		List<PrintBuff> copy = new ArrayList<PrintBuff>();
		// The cache is refilled only when it is empty; otherwise buffs is left as it is.
		if(buffsSave.size() <= 0){
			buffsSave.addAll(buffs);
			buffs.clear();
		}
		copy.addAll(buffsSave);
		byte[] resp = new byte[8];
		Arrays.fill(resp, (byte) 0XFF);

		PrintRespCode rcodeRet = null;

		try {

			// With nothing new to print, a run that stopped on paper lack resumes from its saved
			// chunks; any other empty call returns Print_NO_CONTENT. New content clears the resume
			// state.
			if (copy.size() <= 0) {
				if(printerNoPaper){
					if(nopaperPrintBuffs != null && nopaperPrintBuffs.size() > 0){
						copy = new ArrayList<PrintBuff>(nopaperPrintBuffs);
					}else{
						return PrintRespCode.Print_NO_CONTENT;
					}
				}else{
					return PrintRespCode.Print_NO_CONTENT;
				}
			}else{
				printerNoPaper = false;
				if(nopaperPrintBuffs != null){
					nopaperPrintBuffs.clear();
					nopaperPrintBuffs = null;
				}
			}
			
			int index = 0;
			for (int i = 0; i < copy.size(); i++) {

				rcodeRet = CmdPrinter.getInstance().sendPrintData((byte) 0X4D,
						(byte) 0XFF, (byte) 0X00, copy.get(i).prnMsg, resp,
						copy.get(i).prn);
				if (rcodeRet != PrintRespCode.Print_Success) {
					index = i;
					
					break;
				}

					// Bytes 2 and 3 of the header hold the chunk's height. They are added to the
					// counter only after a successful send, so a failed chunk is not counted.
					byte[] heigth =  new byte[2];
					System.arraycopy(copy.get(i).prnMsg, 2, heigth, 0, heigth.length);
					int height = LengthUtil.llvar2Len(heigth);
					printHeightPiex += height;
					savePrintHeightPiex(printHeightPiex);
				
			
			}
			// A fully successful resume clears the paper-lack state.
			if(rcodeRet == PrintRespCode.Print_Success && printerNoPaper){
				nopaperPrintBuffs.clear();
				nopaperPrintBuffs = null;
				printerNoPaper = false;
			}
				

			// Keep the unprinted buffers, stepping back up to two, so printing can resume after paper is loaded.
			if(rcodeRet == PrintRespCode.Printer_PaperLack){
				printerNoPaper = true;
				nopaperPrintBuffs = new ArrayList<PrintBuff>();
				// Steps back up to two chunks before the one that failed. A failure at chunk 5
				// keeps chunks 3 onward, at chunk 1 keeps all from 0, and at chunk 0 keeps all.
				if(index > 1)index -= 1;
				if(index > 0)index -= 1;
				for(int i = index; i < copy.size(); i++){
					nopaperPrintBuffs.add(copy.get(i));
				}
			}
			return rcodeRet;

		} catch (SDKException e) {
			e.printStackTrace();
			// An STX communication error while the battery is in the 15 to 20 percent window
			// without charging is reported as a low-voltage warning instead of print_Unknow.
			if(e.getErrCode().equals(SDKException.COMMUNICATE_ERROR_STX_ERROR[0]) && !checkVolWarning()){
				return PrintRespCode.Printer_Vol_LowWarning;
			}
			return PrintRespCode.print_Unknow;
		} finally {
			copy.clear();
			isBusy = false;
		}
	}
	
	/**
	 * Main print path. It checks fonts and busy, flushes queued text, moves buffs into a local
	 * copy, and sends the chunks in order until one fails. It counts printed rows and keeps a
	 * resume list when the paper runs out. Whatever the outcome, the queue ends empty and isBusy
	 * ends false.
	 */
	public PrintRespCode startPrint() {
		
		if (!checkVolTooLow()) {
			return PrintRespCode.Printer_Vol_TooLow;
		}
		
		if (!isExistFontLibrary) {
			return PrintRespCode.Printer_NO_TTF;
		}

		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		} else {
			if (!isBusy) {
				isBusy = true;
			}
		}
		
		if(textEntities != null && textEntities.size() > 0){
			List<LinesAttr> mList = parseTextEntities(textEntities);
			Bitmap bitmap = getDrawBitmap(mList);
			textEntities.clear();
			appendImage(bitmap);
		}
		
		List<PrintBuff> copy = new ArrayList<PrintBuff>();
		copy.addAll(buffs);
		// buffs is emptied before sending, so content appended after this call starts waits for
		// the next print.
		buffs.clear();
		byte[] resp = new byte[8];
		Arrays.fill(resp, (byte) 0XFF);

		PrintRespCode rcodeRet = null;

		try {

			if (copy.size() <= 0) {
				if(printerNoPaper){
					if(nopaperPrintBuffs != null && nopaperPrintBuffs.size() > 0){
						copy = new ArrayList<PrintBuff>(nopaperPrintBuffs);
					}else{
						return PrintRespCode.Print_NO_CONTENT;
					}
				}else{
					return PrintRespCode.Print_NO_CONTENT;
				}
			}else{
				printerNoPaper = false;
				if(nopaperPrintBuffs != null){
					nopaperPrintBuffs.clear();
					nopaperPrintBuffs = null;
				}
			}
			
			int index = 0;
			for (int i = 0; i < copy.size(); i++) {

				rcodeRet = CmdPrinter.getInstance().sendPrintData((byte) 0X4D,
						(byte) 0XFF, (byte) 0X00, copy.get(i).prnMsg, resp,
						copy.get(i).prn);
				if (rcodeRet != PrintRespCode.Print_Success) {
					index = i;
					
					break;
				}

					byte[] heigth =  new byte[2];
					System.arraycopy(copy.get(i).prnMsg, 2, heigth, 0, heigth.length);
					int height = LengthUtil.llvar2Len(heigth);
					printHeightPiex += height;
					savePrintHeightPiex(printHeightPiex);
				
			
			}
			if(rcodeRet == PrintRespCode.Print_Success && printerNoPaper){
				nopaperPrintBuffs.clear();
				nopaperPrintBuffs = null;
				printerNoPaper = false;
			}
				

			if(rcodeRet == PrintRespCode.Printer_PaperLack){
				printerNoPaper = true;
				nopaperPrintBuffs = new ArrayList<PrintBuff>();
				if(index > 1)index -= 1;
				if(index > 0)index -= 1;
				for(int i = index; i < copy.size(); i++){
					nopaperPrintBuffs.add(copy.get(i));
				}
			}
			return rcodeRet;

		} catch (SDKException e) {
			e.printStackTrace();
			if(e.getErrCode().equals(SDKException.COMMUNICATE_ERROR_STX_ERROR[0]) && !checkVolWarning()){
				return PrintRespCode.Printer_Vol_LowWarning;
			}
			return PrintRespCode.print_Unknow;
		} finally {
			// Runs on every exit, early returns and caught exceptions included, so no queued chunk
			// survives a call.
			copy.clear();
			buffs.clear();
			isBusy = false;
		}
	}
	
	/**
	 * Preference key for the stored dot-row count.
	 */
	private static final String PRINT_HEIGHT_PIEX = "height_piex";
	/**
	 * Uses commit, a blocking write, on every change; it does nothing when no Context was given.
	 */
	private void savePrintHeightPiex(long heightPiex) {
		if(mSpPrinter != null) {
			Editor mEditor = mSpPrinter.edit();
			mEditor.putLong(PRINT_HEIGHT_PIEX, heightPiex);
			mEditor.commit();
		}
	}
	
	// Printed length derived from the stored dot rows (8 dots per mm).
	public long getHistoryPrintLength(){
		// Reads the stored value, not the field. 2000 rows give 250 mm and 2004 rows give 250.5,
		// rounded to 251. A missing or negative value gives -1.
		if(mSpPrinter != null) {
			long height_piex = mSpPrinter.getLong(PRINT_HEIGHT_PIEX, -1);
			if(height_piex >= 0) 
				return (long) Math.round(height_piex * 0.125);
		}
		return -1;
	}
	
	/**
	 * Lays the entities out across the full 384-dot width.
	 */
	private List<LinesAttr> parseTextEntities(List<TextEntity> mList){
		
		return parseTextEntities(mList, MAX_PX);
	
	}
	
	/**
	 * Splits entities into lines that fit desireWidth, using the current word spacing.
	 */
	private List<LinesAttr> parseTextEntities(List<TextEntity> mList, int desireWidth){
		
		return mTextConvertor.parseTextEntities(mList, desireWidth, wordSpacing);
	
	}
	

	private Bitmap getDrawBitmap(List<LinesAttr> mList){
		
		return getDrawBitmap(mList,MAX_PX);
	
	}
	
	/**
	 * Draws laid-out lines at desireWidth with the current line spacing and inversion.
	 */
	private Bitmap getDrawBitmap(List<LinesAttr> mList, int desireWidth){
		
		return mTextConvertor.drawBitmap(mList, desireWidth, lineSpaceing,isInversion);
	
	}
	
	/**
	 * Turns the bitmap about its center. On OutOfMemoryError it returns null, which appendImage
	 * then reports as APPEND_RESULT_IMAGE_DATA_NULL.
	 */
	private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {

		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2.0f, (float) bm.getHeight() / 2.0f);
		Bitmap resizedBitmap = null;
	
		try {
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		} catch (java.lang.OutOfMemoryError error) {
			resizedBitmap = null;
		}

		return resizedBitmap;

	}
	
	/**
	 * Turns a FontLattice into a pixel size; null or an unlisted value gives 24.
	 */
	private int parseTextSize(FontLattice tmpFontLattice){
		
		int fontSize =24;
		
		if(tmpFontLattice != null){
			
			switch (tmpFontLattice) {
			case EIGHT:
				fontSize = 8;
				break;
			case SIXTEEN:
				fontSize = 16;
				break;
			case EIGHTEEN:
				fontSize = 18;
				break;
			case TWENTY:
				fontSize = 20;
				break;
			case TWENTY_TWO:
				fontSize = 22;
				break;
			case TWENTY_FOUR:
				fontSize = 24;
				break;
			case TWENTY_SIX:
				fontSize = 26;
				break;
			case TWENTY_EIGHT:
				fontSize = 28;
				break;
			case THIRTY:
				fontSize = 30;
				break;
			case THIRTY_TWO:
				fontSize = 32;
				break;
			case THIRTY_SIX:
				fontSize = 36;
				break;
			case FORTY:
				fontSize = 40;
				break;
			case FORTY_FOUR:
				fontSize = 44;
				break;
			case FORTY_EIGHT:
				fontSize = 48;
				break;
			default:
				fontSize =24;
				break;
			}
		}
		return fontSize;
	
	}

	/**
	 * Track which face appendTextEntity last loaded into mFreeTypeLib; they are always reset
	 * before a new face is loaded.
	 */
	private boolean normalInited = false;

	private boolean boldInited = false;

	private void initTypefaces() {
		
		mTextConvertor.initTypefaces();
		
	}

	/**
	 * Passes the app's own font paths to TextConvertor for later text rendering.
	 */
	public void setFontsDefineByApp(AssetManager am, String normalChinesePath,
			String normalEnglishPath) {
		android.util.Log.d(TAG, "setFontsDefineByApp: "+normalChinesePath+", "+normalEnglishPath);
		mTextConvertor.setFontsDefineByApp(am, normalChinesePath, normalEnglishPath);
	}
	
	/**
	 * Queues a copy of the entity for the next flush. A null fontsize on the caller's object is
	 * set to TWENTY_FOUR, and a null engfontsize is set to match fontsize. An English multiple of
	 * -1 takes the general multiple. Returns 0, or -1 when the queue is null.
	 */
	public int appendTextEntity2(TextEntity tmpTextEntity){
		TextEntity textEntity = new TextEntity();
		
		textEntity.chnFontType = tmpTextEntity.chnFontType;
		textEntity.engFontType = tmpTextEntity.engFontType;
		textEntity.align = tmpTextEntity.align;
		if(tmpTextEntity.fontsize == null){
			tmpTextEntity.fontsize = FontLattice.TWENTY_FOUR;
		}
		textEntity.fontsize = tmpTextEntity.fontsize;
		if(tmpTextEntity.engfontsize == null){
			tmpTextEntity.engfontsize = tmpTextEntity.fontsize;
		}
		textEntity.engfontsize = tmpTextEntity.engfontsize;
		textEntity.isBoldFont = tmpTextEntity.isBoldFont;
		textEntity.isUnderLined = tmpTextEntity.isUnderLined;
		textEntity.newline = tmpTextEntity.newline;
		textEntity.text = tmpTextEntity.text;
		textEntity.multipleWidth = tmpTextEntity.multipleWidth;
		textEntity.multipleHeight = tmpTextEntity.multipleHeight;
		textEntity.engMultipeWidth = tmpTextEntity.engMultipeWidth;
		textEntity.engMultipeHeight = tmpTextEntity.engMultipeHeight;
		if(tmpTextEntity.engMultipeWidth == -1){
			textEntity.engMultipeWidth = tmpTextEntity.multipleWidth;
		}
		if(tmpTextEntity.engMultipeHeight == -1){
			textEntity.engMultipeHeight = tmpTextEntity.multipleHeight;
		}
		textEntity.offset = tmpTextEntity.offset;
		textEntity.isItalic = tmpTextEntity.isItalic;
		textEntity.lineThrough = tmpTextEntity.lineThrough;
		textEntity.chnFontTypeface = tmpTextEntity.chnFontTypeface;
		textEntity.engFontTypeface = tmpTextEntity.engFontTypeface;
		textEntity.isLineBreak = tmpTextEntity.isLineBreak;
		
		if(textEntities == null) return ERROR_PRINT_1;
		textEntities.add(textEntity);

		return ERROR_PRINT_0;
	
	}
	
	/**
	 * The width lines are wrapped to in appendTextEntity and the underline row width.
	 */
	private final int MAX_PRINT_WIDTH = 384;
	private final int ERROR_PRINT_0 = 0;
	private final int ERROR_PRINT_1 = -1;
	
	/**
	 * Renders text through FreeType straight into buffs, one chunk per line, with an optional
	 * underline and line space after each. It returns -9999 for a null entity, -9998 when the bold
	 * face fails and -9997 when the normal face fails.
	 */
	@SuppressWarnings("resource")
	public int appendTextEntity(TextEntity text){

		String content = null;
		boolean isBold = false;
		FontLattice fontLattic = null;
		Align mAlign = null;
		
		if(text == null){
			return -9999;
		}else{
			content = text.text;
			isBold = text.isBoldFont;
			fontLattic = text.fontsize;
    		mAlign = text.align;
		}
		
		// Whatever face is loaded is released first, so each call loads its face again.
		if(boldInited || normalInited){
			Log.d(TAG, "mFreeTypeLib deinit");
			mFreeTypeLib.deinit();
			boldInited = false;
			normalInited = false;
		}
		if(isBold){
			if(!boldInited){
				int i = mFreeTypeLib.init(boldTTFPath);
				Log.d(TAG, "mFreeTypeLib init");
				if(i != 0){
					return -9998;
				}
				normalInited = false;
				boldInited = true;
			}
		}else{
			if(!normalInited){
				int i = mFreeTypeLib.init(SYSTEM_FONT_FZZDX_TTF);
				if(i != 0){
					return -9997;
				}
				normalInited = true;
				boldInited = false;
			}
		}

		// Only 48, 32 and 24 are mapped; every other FontLattice value draws at 16.
		int fontSize = 16;
    	switch(fontLattic){
    	case FORTY_EIGHT:		
    		fontSize = 48;
    		break;
    	case THIRTY_TWO:		
    		fontSize = 32;
    		break;
    	case TWENTY_FOUR:		
    		fontSize = 24;
    		break;
    	}
    	// Single-byte characters take half the font width, others the full width.
    	int halfFontSize = fontSize / 8 * 4;
    	// For size 24 this gives 12 for a half-width character and 24 for a full one; for 16 it
    	// gives 8 and 16.
    	int fullFontsie = fontSize / 8 * 8;
    	
    	int total = content.length();
    	int printWidth = 0;
    	int visiableCount = 0;
    	int strIndex = 0;
    	List<LineBlock> mList = new ArrayList<LineBlock>();
    	int lineIndex = 0;
    	mList.add(new LineBlock());
    	
    	while(strIndex < total){
    		
    		int codePoint = content.codePointAt(strIndex);
    		strIndex += Character.charCount(codePoint);
    		
    		// Code points below 0xFF count as half width; 0xFF and above count as full width.
    		if(codePoint < 0xFF){
    			visiableCount = halfFontSize;
    		}else{
    			visiableCount = fullFontsie;
    		}
    		if(codePoint == '\n'){
    			mList.add(new LineBlock());
    			lineIndex++;
    			printWidth = 0;
    			continue;
    		}else{
    			// A carriage return is stored as 0x14 rather than being treated as a line break.
    			if(codePoint == '\r'){
    				codePoint = 0x14;
    			}
    		}
    		mList.get(lineIndex).codePoints.add(codePoint);
    		printWidth = printWidth + visiableCount + wordSpacing;
    		mList.get(lineIndex).lineWidth = printWidth;
    		mList.get(lineIndex).fontSize = fontSize;
    		
    		// A character that would pass 384 moves to a new line. At size 24 with no word
    		// spacing, 32 ASCII characters fill 384 dots exactly and the 33rd starts a new line.
    		if(printWidth > MAX_PRINT_WIDTH){
    			mList.get(lineIndex).codePoints.remove(mList.get(lineIndex).codePoints.size() - 1);
    			mList.get(lineIndex).lineWidth = mList.get(lineIndex).lineWidth - visiableCount - wordSpacing;
    			mList.add(new LineBlock());
    			lineIndex++;
    			printWidth = visiableCount + wordSpacing;
    			mList.get(lineIndex).lineWidth = printWidth;
    			mList.get(lineIndex).codePoints.add(codePoint);
    			mList.get(lineIndex).fontSize = fontSize;
    		}
    	}
    	
    	// Text queued with appendTextEntity2 is flushed after measuring but before these lines are
    	// added, so it still prints first.
    	if(textEntities != null && textEntities.size() > 0){
    		Bitmap bitmap = getDrawBitmap(parseTextEntities(textEntities));
    		textEntities.clear();
    		appendImage(bitmap);
    	}
    	for(int i = 0; i < mList.size(); i++){
    		LineBlock block = mList.get(i);
    		int offset = 0;
    		// CENTER gives an offset of (384 - lineWidth) / 2, so a 120-dot line starts at 132.
    		// RIGHT gives 384 - lineWidth, and anything else starts at 0.
    		if(mAlign == Align.CENTER){
    			offset = (MAX_PRINT_WIDTH - block.lineWidth) / 2;
    		}
    		if(mAlign == Align.RIGHT){
    			offset = MAX_PRINT_WIDTH - block.lineWidth;
    		}
    		buffs.add(getBuff(offset, block));
    		if(text.isUnderLined){
    			addUnderLined(offset, block.lineWidth);
    		}
    		addLineSpace();
    	}
    	
		return ERROR_PRINT_0;
	
	}
	
	/**
	 * Adds a one-row, 384-wide chunk with dots set under the line. appendTextEntity caps lineWidth
	 * at 384 and derives offsets from 384 - lineWidth, so offset plus lineWidth stays within the
	 * row.
	 */
	private void addUnderLined(int offset, int lineWidth) {
		boolean[][] bitmap = new boolean[1][MAX_PRINT_WIDTH];
			for(int j = 0; j < bitmap[0].length; j++){
				bitmap[0][j] = false;
			}
			for(int j = offset; j < offset + lineWidth; j++){
				bitmap[0][j] = true;
			}
			byte[] data = new byte[0];
			for(int i = 0; i < bitmap.length; i++){
				StringBuffer sb = new StringBuffer();
				for(int j = 0; j < bitmap[i].length; j++){
					if(bitmap[i][j] == false){
						sb.append(0);
					}else{
						sb.append(1);
					}
				}
				// Builds a string of 384 '0' and '1' characters and passes it to BinaryUtils to
				// pack into the row's bytes.
				data = ByteUtil.append(data, BinaryUtils.byte2String(sb.toString()));
			}
			
			int index = 0;
			byte[] prnMsgBuff = new byte[6];

			byte[] len = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", MAX_PRINT_WIDTH));
			System.arraycopy(len, 0, prnMsgBuff, index, len.length);
			index += len.length;

			byte[] Hight = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", bitmap.length));
			System.arraycopy(Hight, 0, prnMsgBuff, index, Hight.length);
			index += Hight.length;

			byte[] pianYi = { 0x00, 0x00 };
			System.arraycopy(pianYi, 0, prnMsgBuff, index, pianYi.length);
			
			PrintBuff underLinedBuff = new PrintBuff(prnMsgBuff, data);
			buffs.add(underLinedBuff);
			
			
	}
	
	/**
	 * Leaves align null, so appendTextEntity prints every line at offset 0.
	 */
	public int appendPrnStr(String content,FontLattice fontSize,boolean isBold){
		TextEntity text = new TextEntity();
		text.fontsize = fontSize;
		text.isBoldFont = isBold;
		text.text = content;
		return appendTextEntity(text);
	
	}
	
	/**
	 * Adds a chunk of width 1 and height lineSpaceing filled with zero bytes; a spacing of 10
	 * gives 10 bytes.
	 */
	private void addLineSpace(){
		if(lineSpaceing > 0 && lineSpaceing < 99){
			int len = 1;
			int hight = lineSpaceing * len;
			byte[] imgBuff = new byte[len * hight];
			PrintBuff lineBuff = getPrintBuff(len, hight, imgBuff);
			buffs.add(lineBuff);
		}
	}

	// Renders one text line into a 1-bit dot buffer using the FreeType glyph bitmaps.
	private PrintBuff getBuff(int offset,LineBlock block) {

		// 384 is already a multiple of 8, so the rounding leaves it at 384.
		int fontWidth = MAX_PX;

		fontWidth = fontWidth / 8 * 8 + (fontWidth % 8 == 0 ? 0 : 8);

		// One bit per dot: size 24 needs 384 * 24 / 8 = 1152 bytes.
		byte[] bitmap = new byte[fontWidth * block.fontSize / 8];

		for (int i = 0; i < bitmap.length; i++) {
			bitmap[i] = 0;
		}

		int start = offset;

		for(int j = 0; j < block.codePoints.size(); j++){

			int codePoint = block.codePoints.get(j);
			int visiableCount = 0;
			byte[] imgData = null;

			// Each glyph is read as a fontSize-by-fontSize mono bitmap with rows fontSize bits
			// apart; only the first visiableCount columns are copied.
			imgData = mFreeTypeLib.getCharMonoBitmap(codePoint, block.fontSize);
			if(codePoint < 0xFF){
				visiableCount = block.fontSize / 2;
			}else{
				visiableCount = block.fontSize;
			}
			// Stops drawing the line at the first glyph that would pass the right edge.
			if(visiableCount + start > fontWidth){
				break;
			}
			if(imgData != null) {
				for (int a = 0; a < visiableCount; a++) {
	
					for (int b = 0; b < block.fontSize; b++) {
	
						int newIndex = (b * fontWidth) + a + start;
	
						// Bit b*fontSize + a is row b, column a of the glyph; in the line buffer
						// the same dot sits at row b * 384 + start + a.
						int addIntValue = getPointData(imgData, b * block.fontSize + a);
	
						if (addIntValue != 0) {
							setPointData(bitmap, newIndex);
						}
	
					}
				}
			}
			// A missing glyph is left blank but still moves the pen. Word spacing is not added
			// here.
			start += visiableCount;
		}

		int lenGth = MAX_PX;
		int hight = block.fontSize;

		return getPrintBuff(lenGth, hight, bitmap);
	}

	/**
	 * Reads bits most significant first: index 9 is byte 1, mask 0x40.
	 */
	private byte getPointData(byte[] value, int index) {

		byte a = 0;

		int i = index / 8;
		int j = 7 - index % 8;
		a = (byte) ((value[i] & (1 << j)) == 0 ? 0 : 1);
		return a;
	}

	/**
	 * Indexes past the end of the buffer are ignored without error.
	 */
	private void setPointData(byte[] value, int index) {

		int i = index / 8;
		int j = 7 - index % 8;

		if (i >= value.length)
			return;

		value[i] = (byte) (value[i] | (1 << j));
	}

	/**
	 * Sends 1824 bytes of 0xFF with a fixed header given as a hex string, at once and outside the
	 * queue. The counter grows by 38 before sending.
	 */
	public PrintRespCode printBlack() throws SDKException {
		if (!checkVolTooLow()) {
			return PrintRespCode.Printer_Vol_TooLow;
		}

		byte[] resp = new byte[8];
		Arrays.fill(resp, (byte) 0XFF);

		byte imgBin[] = new byte[608 * 3];
		Arrays.fill(imgBin, (byte) 0XFF);

		String str = "038400380000";

		printHeightPiex += 38;
		savePrintHeightPiex(printHeightPiex);
		return CmdPrinter.getInstance().sendPrintData((byte) 0X4D, (byte) 0XFF,
				(byte) 0X00, StringUtil.hexStr2Bytes(str), resp, imgBin);

	}

	/**
	 * Only the low 8 bits of flag are sent.
	 */
	public boolean setFont(int flag) throws SDKException {
		return CmdPrinter.getInstance().setFont((byte) flag);
	}
	
	/**
	 * Thirty-two dashes at size 24, centered.
	 */
	public TextEntity getSeparatorLinetEntity(){
		return new TextEntity("--------------------------------", FontLattice.TWENTY_FOUR, false, Align.CENTER);
		
	}
	
	/**
	 * Separate queue for addTextInLine. Only appendTakePaper and startPrintWithTextInLine flush
	 * it; startPrint does not.
	 */
	private List<TextEntity> textInLineEntitys = new ArrayList<TextEntity>();
	public static final int DETECT_BLACK_MARK = 0;

	/**
	 * Copies and defaults the entity exactly as appendTextEntity2 does, but queues it for in-line
	 * drawing.
	 */
	public void addTextInLine(TextEntity tmpTextEntity){
		TextEntity textEntity = new TextEntity();
		
		textEntity.chnFontType = tmpTextEntity.chnFontType;
		textEntity.engFontType = tmpTextEntity.engFontType;
		textEntity.align = tmpTextEntity.align;
		if(tmpTextEntity.fontsize == null){
			tmpTextEntity.fontsize = FontLattice.TWENTY_FOUR;
		}
		textEntity.fontsize = tmpTextEntity.fontsize;
		if(tmpTextEntity.engfontsize == null){
			tmpTextEntity.engfontsize = tmpTextEntity.fontsize;
		}
		textEntity.engfontsize = tmpTextEntity.engfontsize;
		textEntity.isBoldFont = tmpTextEntity.isBoldFont;
		textEntity.isUnderLined = tmpTextEntity.isUnderLined;
		textEntity.newline = tmpTextEntity.newline;
		textEntity.text = tmpTextEntity.text;
		textEntity.multipleWidth = tmpTextEntity.multipleWidth;
		textEntity.multipleHeight = tmpTextEntity.multipleHeight;
		textEntity.engMultipeWidth = tmpTextEntity.engMultipeWidth;
		textEntity.engMultipeHeight = tmpTextEntity.engMultipeHeight;
		if(tmpTextEntity.engMultipeWidth == -1){
			textEntity.engMultipeWidth = tmpTextEntity.multipleWidth;
		}
		if(tmpTextEntity.engMultipeHeight == -1){
			textEntity.engMultipeHeight = tmpTextEntity.multipleHeight;
		}
		textEntity.offset = tmpTextEntity.offset;
		textEntity.isItalic = tmpTextEntity.isItalic;
		textEntity.lineThrough = tmpTextEntity.lineThrough;
		textEntity.chnFontTypeface = tmpTextEntity.chnFontTypeface;
		textEntity.engFontTypeface = tmpTextEntity.engFontTypeface;
		textEntity.isLineBreak = tmpTextEntity.isLineBreak;
		
		textInLineEntitys.add(textEntity);
		
	}
	
	/**
	 * Works like startPrint but flushes the in-line queue; appendImage also flushes textEntities
	 * ahead of the in-line bitmap. Printed rows are not added to the height counter, and an
	 * SDKException always gives print_Unknow.
	 */
	public PrintRespCode startPrintWithTextInLine() {
		
		if (!checkVolTooLow()) {
			return PrintRespCode.Printer_Vol_TooLow;
		}
		
		if (!isExistFontLibrary) {
			return PrintRespCode.Printer_NO_TTF;
		}

		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		} else {
			if (!isBusy) {
				isBusy = true;
			}
		}
		
		if(textInLineEntitys != null && textInLineEntitys.size() > 0){
			Bitmap bitmap = getDrawBitmapInLine(textInLineEntitys);
			textInLineEntitys.clear();
			appendImage(bitmap);
		}
		
		List<PrintBuff> copy = new ArrayList<PrintBuff>();
		copy.addAll(buffs);
		buffs.clear();
		byte[] resp = new byte[8];
		Arrays.fill(resp, (byte) 0XFF);

		PrintRespCode rcodeRet = null;

		try {

			if (copy.size() <= 0) {
				if(printerNoPaper){
					if(nopaperPrintBuffs != null && nopaperPrintBuffs.size() > 0){
						copy = new ArrayList<PrintBuff>(nopaperPrintBuffs);
					}else{
						return PrintRespCode.Print_NO_CONTENT;
					}
				}else{
					return PrintRespCode.Print_NO_CONTENT;
				}
			}else{
				printerNoPaper = false;
				if(nopaperPrintBuffs != null){
					nopaperPrintBuffs.clear();
					nopaperPrintBuffs = null;
				}
			}
			
			int index = 0;
			for (int i = 0; i < copy.size(); i++) {

				rcodeRet = CmdPrinter.getInstance().sendPrintData((byte) 0X4D,
						(byte) 0XFF, (byte) 0X00, copy.get(i).prnMsg, resp,
						copy.get(i).prn);
				if (rcodeRet != PrintRespCode.Print_Success) {
					index = i;
					
					break;
				}
			}
			if(rcodeRet == PrintRespCode.Print_Success && printerNoPaper){
				nopaperPrintBuffs.clear();
				nopaperPrintBuffs = null;
				printerNoPaper = false;
			}
				

			if(rcodeRet == PrintRespCode.Printer_PaperLack){
				printerNoPaper = true;
				nopaperPrintBuffs = new ArrayList<PrintBuff>();
				if(index > 1)index -= 1;
				if(index > 0)index -= 1;
				for(int i = index; i < copy.size(); i++){
					nopaperPrintBuffs.add(copy.get(i));
				}
			}
			return rcodeRet;

		} catch (SDKException e) {
			e.printStackTrace();
				
			return PrintRespCode.print_Unknow;
		} finally {
			copy.clear();
			buffs.clear();
			isBusy = false;
		}
	}
	
	// Draws each entity on its own line of a 384-dot wide bitmap.
	private Bitmap getDrawBitmapInLine(List<TextEntity> mList){
		
		// Slot height per entity is fontSize times multipleHeight. Two entities at size 24 and
		// height 1 with line spacing 4 give 28 + 28 + 5 = 61 rows. Callers pass only non-empty
		// lists, and get(0) below needs at least one entry.
		int bitmapHeight = 0;
		List<Float> mListHeight = new ArrayList<Float>();
		float multipleWidth = 0.0f;
		int fontSize = 0;
		float height = 0.0f;
		int engFontSize = 0;
		float engMultipleWidth = 0.0f;
		float engMultipleHeight = 0.0f;
		for(int i = 0; i < mList.size(); i++){
			TextEntity tmpEntity = mList.get(i);
			height = tmpEntity.multipleHeight;
			multipleWidth = tmpEntity.multipleWidth;
			engMultipleWidth = tmpEntity.getEngMultipeWidth();
			engMultipleHeight = tmpEntity.getEngMultipeHeight();
			
			fontSize = parseTextSize(tmpEntity.getFontsize());
			engFontSize = parseTextSize(tmpEntity.getEngfontsize());
			// Width scale is multipleWidth divided by multipleHeight, so width 2 and height 1 draw
			// twice as wide at the normal height.
			int size = (int)(fontSize * height);
			float textScaleX = (float) (1.0 / height * multipleWidth) ;
			size = (int)(fontSize * height);
			Paint paint = new Paint();
			paint.setTypeface(tmpEntity.chnFontTypeface);
			paint.setTextSize(size);
			paint.setTextScaleX(textScaleX);
			float middleHeight = size;
			mListHeight.add(middleHeight);
		} 
		for(float tmpHeight : mListHeight){
			bitmapHeight += tmpHeight + lineSpaceing;
		}
		bitmapHeight = bitmapHeight + 5;
		Log.d(TAG, "bitmapHeight =" + bitmapHeight);
		
		Bitmap tmpBitmap = Bitmap.createBitmap(MAX_PX, bitmapHeight,
				Config.RGB_565);
		tmpBitmap.eraseColor(Color.WHITE);
		Canvas mCanvas = new Canvas(tmpBitmap);
		
		Paint paintTmp = new Paint();
		float textSize = mListHeight.get(0);
		paintTmp.setTextSize(textSize);
		float baseline = tmpBitmap.getHeight() - paintTmp.getFontMetrics().descent - textSize / 2 + textSize / 2;
		baseline = baseline - paintTmp.getTextSize() /2;
		int i = 0;
		// The baseline restarts at 0. Each entity moves it down by its slot size plus line spacing
		// before drawing, so the first line sits on 28 in the example above.
		baseline = 0;
		
		for (int j = 0; j < mList.size(); j++) {

			TextEntity tmpEntity = mList.get(j);
			height = tmpEntity.multipleHeight;
			multipleWidth = tmpEntity.multipleWidth;
			engMultipleWidth = tmpEntity.getEngMultipeWidth();
			engMultipleHeight = tmpEntity.getEngMultipeHeight();
			
			fontSize = parseTextSize(tmpEntity.getFontsize());
			engFontSize = parseTextSize(tmpEntity.getEngfontsize());
			int size = (int)(fontSize * height);
			float textScaleX = (float) (1.0 / height * multipleWidth) ;
			size = (int)(fontSize * height);
			Paint paint = new Paint();
			paint.setTypeface(tmpEntity.chnFontTypeface);
			paint.setTextSize(size);
			paint.setTextScaleX(textScaleX);
			float textStart = 0;
			float textWidth = paint.measureText(tmpEntity.text);
			// CENTER and RIGHT are measured against 384 using this entity's own paint; other
			// alignments start at x 0.
			if(tmpEntity.align == Align.CENTER){
				textStart = (MAX_PX - textWidth) / 2;
			}
			if(tmpEntity.align == Align.RIGHT){
				textStart = MAX_PX - textWidth;
			}
			
			baseline += mListHeight.get(i++) + lineSpaceing;
			mCanvas.drawText(tmpEntity.text, textStart, baseline,
					paint);
		} 
		mCanvas.save();
		mCanvas.restore();
		
		// Turns the whole bitmap by 180 degrees when inversion is on; 0 degrees leaves it upright.
		return adjustPhotoRotation(tmpBitmap, isInversion ? 180 : 0);
	
	}

	/**
	 * Returns a copy flipped top to bottom by a y scale of -1; null gives null.
	 */
	public Bitmap createBitmapForWatermark(Bitmap src) {
		if (src == null) {
			return null;
		}

		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap newb = Bitmap.createBitmap(w, h, Config.RGB_565);
		Matrix matrix = new Matrix();
		matrix.postScale(1F, -1F);
		Bitmap rotateBitmap = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
		return rotateBitmap;
	}
	
	
	/**
	 * Polls the black-mark sensor up to 100 times and stops early on a reading of 8. It then waits
	 * 500 ms, feeds 8 lines and waits 100 ms. Without a mark it returns 0. With a mark, a
	 * paper-sensor reading of 8 gives -2 and any other reading 0; an SDKException gives -1.
	 */
	public int checkBlackmark1() {
		int returnCode = -1;
		int i;
		try {
			for (i = 1; i <= 100; i++) {
				byte ret = CmdPrinter.getInstance().readBlackMarkSensor();
				if (ret == 8) {
					returnCode = ret;
					break;
				}
				returnCode = ret;
			}

			Log.d(TAG, "第" + i + "行检测缺纸，返回值:" + returnCode);

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The feed goes through takePaperLine, so it adds 192 rows to the height counter.
			takePaperLine(8);

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The loop ends with i at 101 only when no reading of 8 was seen.
			if (i > 100) {
				Log.d(TAG, "----------未检测到黑标");
				return 0;
			} else {
				byte state = CmdPrinter.getInstance().readPaperSensor();
				if (state == 8) {
					Log.d(TAG, "确实没纸返回值:" + state);
					return -2;
				} else if (state == 0) {
					Log.d(TAG, "刚才为黑标返回值:" + state);
					return 0;
				}else{
					Log.d(TAG, "刚才为黑标返回值:" + state);
					return 0;
				}

			}
		} catch (SDKException e) {
			e.printStackTrace();
			Log.d(TAG, "打印失败: " + e.getMessage());
			return -1;
		}

	}


	/**
	 * appendTextEntity fills lineWidth, fontSize and codePoints for each line, and getBuff reads
	 * them to draw that line.
	 */
	private class LineBlock {

		int lineWidth = 0;
		int fontSize = 0;
		float ratio = 0;

		int count = 0;

		Align align = Align.LEFT;
		
		float scale = 0;

		StringBuffer text = new StringBuffer();
		List<String> words = new ArrayList<String>();
		List<Paint> paints = new ArrayList<Paint>();
		List<Float> widths = new ArrayList<Float>();
		List<Integer> offsets = new ArrayList<Integer>();
		List<Integer> codePoints = new ArrayList<Integer>();
		boolean visible = true;

		LineBlock() {

		}

	}

}
