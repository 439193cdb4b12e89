/*
 * Queues print jobs for a printer 384 dots wide and sends them to the device through CmdPrinter.
 * Text, images, barcodes and paper feeds each become PrintBuff entries in buffs, each holding a
 * six-byte header and its dot data. Text takes one of two routes: appendTextEntity rasterises
 * glyphs through FreeTypeLib at once, while appendTextEntity2 queues entities that are later laid
 * out with Android Paint, drawn on a Canvas and queued as an image. Queued Canvas text is flushed
 * into buffs before any other item is appended and before printing, so output follows call order.
 * startPrint sends the queue in order, keeps what was left after a paper-lack failure, and resends
 * it on a later call that has no new content.
 */
package com.evretec.smartposapi.printer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.evretec.command.printer.CmdPrinter;
import com.evretec.exception.SDKException;
import com.evretec.freetype.FreeTypeLib;
import com.welbera.utils.BCDDecode;
import com.evretec.utils.BinaryUtils;
import com.evretec.utils.ByteUtil;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 与设备交互实现类
 * 
 */
@SuppressLint("DefaultLocale")
public class Printer2 {
	private static final int MAX_PX = 384;//一行最大点阵
	/**
	 * 链表缓冲指令结构
	 */
	private  class PrintBuff{
		/**
		 * 打印图片或文字指令参数
		 */
		byte[] prnMsg = new byte[6];
		/**
		 * 打印图片指令法案数据
		 */
		byte[] prn = new byte[0];
		/**
		 * 打印结果状态
		 */
		int resCode = 0;
		/**
		 * @param prnMsg 打印图片或文字指令参数
		 * @param prn 打印图片指令法案数据
		 */
		public PrintBuff(byte[] prnMsg,byte[] prn) {
			this.prn = prn;
			this.prnMsg = prnMsg;
		}
	}
	private static Printer2 self = null;
	/**
	 * 单例
	 * @return
	 */
	public static Printer2 getInstance(){
		// Created lazily on the first call. Construction probes both FreeType font files, so
		// isExistFontLibrary is fixed from then on.
		if (self == null) {
			self = new Printer2();
		}
		return self;
	}
	private List<PrintBuff> buffs = new ArrayList<PrintBuff>(); //链表，存储打印缓冲区
	/**
	 * One FreeType instance shared by the font probe and appendTextEntity. It holds at most one
	 * loaded face, tracked by normalInited and boldInited.
	 */
	private FreeTypeLib mFreeTypeLib = new FreeTypeLib();
	private String  normalTTFPath="system/fonts/fzzdx.ttf";
	private String  boldTTFPath="system/fonts/fzzdxct.ttf";
	private int     lineSpaceing=0;  //行打印间距
	private int     wordSpacing=0;
	private boolean reverse = false; //反转
	/**
	 * Set only while startPrint runs and reset in its finally block. While it is set, initPrinter,
	 * getPrinterStatus and startPrint return Printer_Busy.
	 */
	private boolean isBusy=false;
	private boolean isBold = false;
	private boolean isExistFontLibrary = false;
	public static final String SYSTEM_FONTS_SIMSUN_TTC = "/system/fonts/simsun.ttc";
	
	private final int BITMAP_MAX_WIDTH = 384;
	
	/**
	 * Text queued by appendTextEntity2. It is laid out, drawn into one bitmap and queued as an
	 * image whenever another item is appended or printing starts.
	 */
	private List<TextEntity> textEntities = new ArrayList<TextEntity>();
	private boolean printerNoPaper = false;//打印功能标识位
	private List<PrintBuff> nopaperPrintBuffs = null;//缺纸后还没有打印的内容
	
	/**
	 * These record which face mFreeTypeLib currently holds. appendTextEntity resets both before
	 * loading the face it needs.
	 */
	private boolean normalInited = false;
	private boolean boldInited = false;
	/**
	 * Typeface for code points below 255 in the Canvas text path. appendTextEntity2 loads it
	 * lazily, and it stays null until then.
	 */
	Typeface enFace = null;
	private Printer2(){
		//检查字库
		initFontLibrary();
	}
	
	/**
	 * 检查普通和粗体字库是否都能加载
	 */
	@SuppressWarnings("unused")
	private void initFontLibrary(){
		// Each face is loaded and released straight away, only as a test, so the library ends with
		// no face loaded. Both init calls must return 0 before text printing is allowed.
		int boldRet = -1;
		int normalRet = -1;
		 boldRet = mFreeTypeLib.init(boldTTFPath);
		 mFreeTypeLib.deinit();
		 normalRet = mFreeTypeLib.init(normalTTFPath);
		 mFreeTypeLib.deinit();
		if (boldRet == 0 && normalRet == 0) {
			isExistFontLibrary = true;
		}
	}
	
	/**
	 * 初始化打印设备,清除上次未打印完成信息(缓冲指令)
	 * @return 成功返回PrintRespCode.Print_Success否则返回失败码
	 */
	public PrintRespCode initPrinter() throws SDKException{
		// Only buffs is emptied here. Text in textEntities stays queued and is flushed by the next
		// append or by startPrint.
		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		}
		if (!isExistFontLibrary) {
			return PrintRespCode.Printer_NO_TTF;
		}
		if (buffs != null) {
			buffs.clear();
		}
		boolean isSucc = CmdPrinter.getInstance().initPrinter();
		if (isSucc) {
			return PrintRespCode.Print_Success;
		}
		return PrintRespCode.Printer_Fail;
	}
	
	/**
	 * 获取底层返回打印状态,繁忙时最多重试10次
	 * @return
	 * PrintRespCode.Print_Success    设备正常打印
	 * PrintRespCode.Printer_Busy		设备繁忙
	 * PrintRespCode.Printer_PaperLack 缺纸
	 */
	public PrintRespCode getPrinterStatus() throws SDKException{
		if (isBusy) {
			return PrintRespCode.Printer_Busy;
		}
		// One query plus up to ten retries, 100 ms apart, while the device reports Printer_Busy. A
		// busy device therefore costs about one second before its last answer is returned as is.
		// An interrupt during the sleep is logged and the loop goes on.
		PrintRespCode respCode = CmdPrinter.getInstance().getPrinterStatus();
		if (respCode == PrintRespCode.Printer_Busy) {
			for (int i = 0; i < 10; i++) {
				respCode = CmdPrinter.getInstance().getPrinterStatus();
				if (respCode != PrintRespCode.Printer_Busy) {
					return respCode;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return respCode;
		}
		return respCode;
	}
	
	/**
	 * 把走纸添加到打印缓冲区,之前先把缓存的文字转为图片加入缓冲区
	 * @param type 走纸类型 0按行(每行24点) 1按点
	 * @param height 走纸大小
	 * @return 结果      
	 */
	public PrintRespCode appendTakePaper(int type,int height){
		//打印之前强制打印文字
		if (textEntities != null && textEntities.size() > 0) {
			// Queued text is flushed first. The list is cleared before appendImage runs, so the
			// nested call, which checks the same list, finds it empty.
			Bitmap temp = getDrawBitmap(parseTextEntities(textEntities));
			textEntities.clear();
			appendImage(temp);
		}
		PrintBuff buff = null;
		// Type 0 feeds whole lines of 24 dot rows, at most 50 lines, and type 1 feeds single dot
		// rows. Example: type 0 with height 2 gives header width 1, height 48 and 48 zero bytes;
		// type 1 with height 10 gives width 8, height 10 and 80 zero bytes.
		if (type == 0) {
			if (height > 50) {
				//最多走50行
				return PrintRespCode.Printer_Fail;
			}
			byte[] printContent = new byte[1*24*height]; //空白内容
			buff = getPrintBuff(1, 24*height,printContent);//每行24点
		}else if (type == 1) {
			byte[] printContent = new byte[8*height]; //空白内容
			buff = getPrintBuff(8, 1*height,printContent);
		}
		// The feed is only queued here; nothing reaches the device until startPrint.
		buffs.add(buff);
		return PrintRespCode.Print_Success;
	}
	
	/**
	 * 直接走纸
	 * @param type 走纸类型 0按行(每行24点) 1按点
	 * @param height 走纸大小
	 * @return 打印结果      
	 */
	public PrintRespCode takePaper(int type,int height){
		// Builds the same blank entry as appendTakePaper but sends it at once, ahead of anything
		// still in buffs or textEntities. An SDKException is logged and reported as print_Unknow.
		PrintBuff buff = null;
		if (type == 0) {
			if (height > 50) {
				//最多走50行
				return PrintRespCode.Printer_Fail;
			}
			byte[] printContent = new byte[1*24*height]; //空白内容
			buff = getPrintBuff(1, 24*height,printContent);//每行24点
		}else if (type == 1) {
			byte[] printContent = new byte[8*height]; //空白内容
			buff = getPrintBuff(8, 1*height,printContent);
		}
		byte[] MAC = new byte[8];
		Arrays.fill(MAC, (byte) 0xff);
		try {
			return CmdPrinter.getInstance().print((byte)0x4d, (byte)0xff, (byte)0x00, buff.prnMsg, MAC, buff.prn);
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return PrintRespCode.print_Unknow;
	}

	/**
	 * 组装打印参数(宽、高为BCD码,后两字节保留)
	 */
	private PrintBuff getPrintBuff(int width,int height,byte[] printContent){
		// Header layout: bytes 0-1 hold the width and bytes 2-3 the height, each formatted as four
		// decimal digits and packed by BCDDecode.str2Bcd; bytes 4-5 stay zero. Example: width 384
		// is written from "0384".
		byte[] printMsg = new byte[6]; //打印属性及图片内容
		int pos = 0;
		String widthStr = String.format("%04d", width);
		byte[] _width = BCDDecode.str2Bcd(widthStr);
		System.arraycopy(_width, 0, printMsg, pos, 2);
		pos += 2;
			
		String heightStr = String.format("%04d", height);
		byte[] _height = BCDDecode.str2Bcd(heightStr);
		System.arraycopy(_height, 0, printMsg, pos, 2);
		pos += 2;
			
		byte[] reserved = new byte[2];
		System.arraycopy(reserved, 0, printMsg, pos, 2);
		pos += 2;
		PrintBuff buff = new PrintBuff(printMsg,printContent);
		return buff;
	}
	
	/**
	 * 该方法只走纸不打印任何东西
	 * @param takeDistance 走纸距离
	 * @return
	 */
	public boolean takePaperLine(int takeDistance) throws SDKException{
		// The distance is cast to a byte, so only its low eight bits reach the device.
		return CmdPrinter.getInstance().takePaper((byte)0x4c, (byte)takeDistance);
	}
	
	/**
	 * 该方法只走黑标不打印任何东西
	 * @return 结果
	 */
	public PrintRespCode checkBlackmark() throws SDKException{
		return CmdPrinter.getInstance().checkBlackmark();
	}
	/**
	 * 设置行打印间距
	 * @param space 间距
	 */
	public void setLineSpace(int space) {
		this.lineSpaceing = space;
	}
	
	/**
	 * Accepts 0 to 336 dots. Any other value returns false and keeps the old spacing. In both text
	 * paths the spacing is added after every character when lines are measured.
	 */
	public boolean setWordSpacing(int wordSpacing){
		if (wordSpacing < 0 || wordSpacing > 336) {
			return false;
		}
		this.wordSpacing = wordSpacing;
		return true;
	}
	
	/**
	 * 设置打印浓度
	 * @param concentration 0-15
	 * @return 设置结果
	 * @throws SDKException 
	 */
	public boolean setPrintConcentration(int concentration) throws SDKException{
		// Values outside 0..15 throw before anything is sent. Accepted values above 7 are sent as
		// 7, so 12 and 15 set the same level as 7.
		if (concentration < 0 || concentration > 15) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (concentration > 7) {
			concentration = 7;
		}
		PrinterParameter parameter = new PrinterParameter();
		parameter.parameterType = 0x07;
		parameter.parameterNumber = concentration;
		return CmdPrinter.getInstance().setConfig(parameter);
	}
	
	/**
	 * 是否倒置
	 * @param reverse
	 */
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}
	
	
	/**
	 * 添加图片数据,超宽时等比缩放
	 * @param bitmap 图片数据
	 */
	public int appendImage(Bitmap bitmap){
		// Bitmaps wider than 384 dots are passed to BitmapUtils.ratio with a 384 target, then
		// queued at offset 0.
		if (bitmap == null) return -1;
		if (bitmap.getWidth() > 384) {
			bitmap = BitmapUtils.ratio(bitmap, 384, 0);
		}
		return appendImage(0, bitmap.getWidth(), bitmap.getHeight(), bitmap);
	}
	
	/**
	 * 添加图片数据
	 * @param offset 左偏移
	 * @param width 宽度
	 * @param height 高度
	 * @param bitmap 图片数据
	 */
	public int appendImage(int offset, int width,int height,Bitmap bitmap){
		Log.d("", "width ="+width+" height = "+height);
		// Pending text is queued before the image so that it prints above it. The clear comes
		// before appendImage(temp) so that the nested call, which reaches this method again, finds
		// the list empty.
		if (textEntities != null && textEntities.size() > 0) {
			Bitmap temp = getDrawBitmap(parseTextEntities(textEntities));
			textEntities.clear();
			appendImage(temp);
		}
		
		if (bitmap == null) {
			return -1;
		}
		// Returns -2 when offset plus width exceeds 384 dots. The image is not queued, but any
		// pending text has already been flushed.
		if ((width+offset)>MAX_PX) {
			return -2; //bitmap 超宽
		}
		
		// BitmapUtils.drawPxPonit returns the dot data in bands, with the reverse flag passed
		// along. Each band becomes one queue entry whose header gives the full width and 32 rows,
		// except the last band.
		byte[][] src = BitmapUtils.drawPxPonit(bitmap, width, height, offset, reverse);
		// Example: height 70 gives remainder 6, so if three bands come back their heights are
		// written as 32, 32 and 6. Height 64 gives remainder 0, and the last band is written as
		// 32.
		int remainder = height % 32;

		for (int i = 0; i < src.length; i++) {
			if (i == src.length-1) {
				if (remainder > 0) {
					buffs.add(new PrintBuff(getPrintTitle(MAX_PX, remainder), src[i]));
				}else {
					buffs.add(new PrintBuff(getPrintTitle(MAX_PX, 32), src[i]));
				}
				
			}else {
				buffs.add(new PrintBuff(getPrintTitle(MAX_PX, 32), src[i]));
			}
		}
		return 0;
		
	}
	
	/**
	 * Writes the same six-byte header as getPrintBuff, but the width written is always MAX_PX,
	 * whatever witdh holds.
	 */
	private byte[] getPrintTitle(int witdh,int height){
		byte[] printTitle = new byte[6];
		int pos = 0;
		String widthStr = String.format("%04d", MAX_PX);
		byte[] _width = BCDDecode.str2Bcd(widthStr);
		System.arraycopy(_width, 0, printTitle, pos, 2);
		pos += 2;
		
		String heightStr = String.format("%04d", height);
		byte[] _height = BCDDecode.str2Bcd(heightStr);
		System.arraycopy(_height, 0, printTitle, pos, 2);
		pos += 2;
		
		//rfu
		byte[] reserved = new byte[2];
		System.arraycopy(reserved, 0, printTitle, pos, 2);
		pos += 2;
		return printTitle;
	}
	
	/**
	 * The offset is the free space to the right of the image. RIGHT, or any other value, keeps all
	 * of it; CENTER keeps half; LEFT keeps none. Example: a 200-dot image gets offset 184 for
	 * RIGHT and 92 for CENTER.
	 */
	public int appendImage(Bitmap bitmap,Align align){
		if (bitmap == null) return -1;
		if (bitmap.getWidth() > 384) {
			bitmap = BitmapUtils.ratio(bitmap, 384, 0);
		}
		int offset = MAX_PX - bitmap.getWidth();
		if (align == Align.CENTER) {
			offset = offset / 2;
		}else if(align == Align.LEFT){
			offset = 0;
		}
		return appendImage(offset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
	}
	
	
	/**
	 * 打印二维码
	 * @param type
     * @param algorithm
     * @param height
     * @param align
     * @param data
     * @return 打印结果
	 * @throws SDKException 
	 */
	public PrintRespCode printDimensionalBarCode(int type,int algorithm,int height,int align,String data) throws SDKException{
		// height is passed through LengthUtil.len2LLVAR and data is encoded as GBK bytes. The
		// device draws the code itself, so nothing goes into buffs.
		return CmdPrinter.getInstance().printDimensionalBarCode(type, algorithm, LengthUtil.len2LLVAR(height), align, StringUtil.str2bytesGBK(data));
	}
	
	/**
	 * 打印条形码CODE_128
	 * @param width 宽度
	 * @param height 高度
	 * @param leftoffset 左偏移
	 * @param barcodetype
	 * @param barcode 内容
	 */
	public PrintRespCode printBarCode(int width,int height,int leftoffset,int barcodetype,String barcode) {
		// Always builds CODE_128; barcodetype is not read. The bitmap is queued and startPrint is
		// called at once, so anything queued earlier prints with it. appendImage's -2 maps to
		// Printer_Bitmap_TooWide and -1 maps to Print_NO_CONTENT.
		BarcodeFormat format = BarcodeFormat.CODE_128;
		Bitmap bitmap = GraphicsCodeUtils.CreateOneDCode(barcode, width, height, format);
		int ret = appendImage(leftoffset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
		if (ret == 0) {
			return startPrint();
		}else if(ret == -2){
			return PrintRespCode.Printer_Bitmap_TooWide;
		}else if(ret == -1){
			return PrintRespCode.Print_NO_CONTENT;
		}
		return PrintRespCode.print_Unknow;
	}
	
	/**
	 * 打印二维码CODE_QR
	 * @param width 宽度
	 * @param height 高度
	 * @param leftoffset 左偏移
	 * @param barcode 内容
	 */
	public PrintRespCode printQrCode(int width,int height,int leftoffset,String barcode) {
		// A null bitmap from generateQRCode is reported as Print_NO_CONTENT before anything is
		// queued. Otherwise it works like printBarCode and prints all queued content.
		Bitmap bitmap = GraphicsCodeUtils.generateQRCode(barcode, width, height);
		if (bitmap == null) return PrintRespCode.Print_NO_CONTENT;
		int ret = appendImage(leftoffset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
		if (ret == 0) {
			return startPrint();
		}else if(ret == -2){
			return PrintRespCode.Printer_Bitmap_TooWide;
		}else if(ret == -1){
			return PrintRespCode.Print_NO_CONTENT;
		}
		return PrintRespCode.print_Unknow;
	}
	
	/**
	 * 生成条形码
	 * @param width 宽度
	 * @param height 高度
	 * @param leftoffset 左偏移
	 * @param barcodetype
	 * @param barcode 内容
	 */
	public int appendBarCode(int width,int height,int leftoffset,int barcodetype,String barcode) {
		// Only queues the barcode and returns appendImage's code: 0, -1 or -2.
		if (textEntities != null && textEntities.size() > 0) {
			Bitmap temp = getDrawBitmap(parseTextEntities(textEntities));
			textEntities.clear();
			appendImage(temp);
		}
		BarcodeFormat format = BarcodeFormat.CODE_128;
		Bitmap bitmap =  GraphicsCodeUtils.CreateOneDCode(barcode, width, height, format);
		return appendImage(leftoffset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
	}
	
	/**
	 * 生成条形码
	 * @param width 宽度
	 * @param height 高度
	 * @param align 对齐方式
	 * @param barcodetype
	 * @param barcode 内容
	 */
	public int appendBarCode(int width,int height,Align align,int barcodetype,String barcode) {
		BarcodeFormat format = BarcodeFormat.CODE_128;
		// This overload draws through Create2DCode with format CODE_128 and level 2, then places
		// the bitmap by alignment. Pending text is flushed inside appendImage.
		Bitmap bitmap =  GraphicsCodeUtils.Create2DCode(barcode, BarcodeFormat.CODE_128, width, height,2);
		return appendImage(bitmap, align);
	}
	
	
	/**
	 * 生成二维码
	 * @param width 宽度
	 * @param height 高度
	 * @param leftoffset 左偏移
	 * @param barcode 内容
	 */
	public int appendQrCode(int width,int height,int leftoffset,String barcode) {
		// Error correction level 2 is passed on as the default.
		return appendQrCode(width,height,leftoffset, barcode, 2);
	}
	
	/**
	 * 生成二维码
	 * @param width 宽度
	 * @param height 高度
	 * @param leftoffset 左偏移
	 * @param barcode 内容
	 * @param errorCorrectionLevel 错误纠正等级
	 */
	public int appendQrCode(int width,int height,int leftoffset,String barcode,int errorCorrectionLevel) {
		if (textEntities != null && textEntities.size() > 0) {
			Bitmap temp = getDrawBitmap(parseTextEntities(textEntities));
			textEntities.clear();
			appendImage(temp);
		} 
		// A null bitmap returns -1, after any pending text has already been queued.
		Bitmap bitmap =  GraphicsCodeUtils.Create2DCode(barcode, BarcodeFormat.QR_CODE, width, height, errorCorrectionLevel);
		if (bitmap == null) return -1;
		return appendImage(leftoffset, bitmap.getWidth(), bitmap.getHeight(), bitmap);
	}
	
	/**
	 * 清空缺纸打印缓存内容
	 */
	public void clearPaperLackPrintBuffer(){
		// Empties the saved remainder but leaves printerNoPaper set. The next startPrint with no
		// new content then finds nothing to resume and returns Print_NO_CONTENT.
		if (nopaperPrintBuffs != null) {
			nopaperPrintBuffs.clear();
		}
	}
	
	/**
	 * 开始打印
	 * @return PrintRespCode.Print_Success 打印成功
	 *         PrintRespCode.Printer_Busy 打印机繁忙
	 *         PrintRespCode.Printer_PaperLack 打印机缺纸
	 */
	public PrintRespCode startPrint(){
		
		//打印之前强制打印文字
		if (textEntities != null && textEntities.size() > 0) {
			// Text is flushed before the font and busy checks, so it lands in buffs even when
			// startPrint then returns early.
			Bitmap bitmap = getDrawBitmap(parseTextEntities(textEntities));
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
			// From here on, the finally block resets isBusy on every return and on SDKException.
			isBusy = true;
		}
		
		// The queue moves to a local list before sending. buffs is cleared here and again in
		// finally.
		List<PrintBuff> printBuffers = new ArrayList<PrintBuff>();
		printBuffers.addAll(buffs);
		buffs.clear();
		
		byte[] MAC = new byte[8];
		Arrays.fill(MAC, (byte) 0xff);
		PrintRespCode printRespCode = null;
		try {
			//没有新内容时续打缺纸未打印的内容,有新内容时丢弃缺纸内容
			if (printBuffers.size() <= 0) {
				// A resumed remainder is copied into a new list. Clearing printBuffers in finally
				// therefore leaves nopaperPrintBuffs intact.
				if (printerNoPaper && nopaperPrintBuffs != null && nopaperPrintBuffs.size() > 0) {
					printBuffers = new ArrayList<PrintBuff>(nopaperPrintBuffs);
				}else {
					return PrintRespCode.Print_NO_CONTENT;
				}
			}else {
				printerNoPaper = false;
				if (nopaperPrintBuffs != null) {
					nopaperPrintBuffs.clear();
					nopaperPrintBuffs = null;
				}
			}
			int nopaperTag = 0;
			// Entries are sent in order, and sending stops at the first result other than
			// Print_Success. Only a Printer_PaperLack result records its index.
			for (int i = 0; i < printBuffers.size(); i++) {
				printRespCode = CmdPrinter.getInstance().print((byte)0x4d, (byte)0xff, (byte)0x00,printBuffers.get(i).prnMsg, MAC, printBuffers.get(i).prn);
				if (printRespCode == PrintRespCode.Print_Success) {
					continue;
				}else {
					if (printRespCode == PrintRespCode.Printer_PaperLack) {
						nopaperTag = i;
					}
					break;
				}
			}
			// printerNoPaper can only still be true here on a resume run, because new content
			// resets it above. A fully successful resume drops the saved remainder.
			if (printRespCode == PrintRespCode.Print_Success &&  printerNoPaper) {
				nopaperPrintBuffs.clear();
				nopaperPrintBuffs = null;
				printerNoPaper = false;
			}
			
			// The saved remainder starts one entry before the failed one, unless the failure was
			// at entry 0. Example: with four entries and paper lack at index 2, entries 1, 2 and 3
			// are saved; at index 0, all four are saved.
			if (printRespCode == PrintRespCode.Printer_PaperLack) {
				printerNoPaper = true;
				nopaperPrintBuffs = new ArrayList<PrintBuff>();
				if (nopaperTag > 0) {
					nopaperTag -= 1;
				}
				for (int i = nopaperTag; i < printBuffers.size(); i++) {	
					nopaperPrintBuffs.add(printBuffers.get(i));
				}
			}
			// Any other failure code is returned without changing the paper-lack state.
			return printRespCode;
		} catch (SDKException e) {
			// An SDKException drops the batch, and nothing is saved for a resume.
			e.printStackTrace();
			return PrintRespCode.print_Unknow;
		}finally{
			printBuffers.clear();
			buffs.clear();
			isBusy = false;
		}
	}
	
	/**
	 * Lays text out for the Canvas path. Each TextConfig is one printed line holding its
	 * characters, a Paint and advance per character, the total width and the text size. A line
	 * breaks when the running width passes 384 dots, on '\n', and after an entity whose newline
	 * flag is set. The list starts with one line, so it is never empty.
	 */
	private List<TextConfig> parseTextEntities(List<TextEntity> textEntities){
		//解析Paint
		List<TextConfig> textList = new ArrayList<TextConfig>();
		int index = 0;
		float totalWidth = 0;
		textList.add(new TextConfig());
		int multipleHeight = 0; //高倍
		int multipleWidth = 0; //宽倍
		boolean newline = false; //开行标记
		String text = null; //文字
		float scaleX = 0;
		for (int i = 0; i < textEntities.size(); i++) {
			TextEntity entity = textEntities.get(i);
			// Each entity sets the offset of the line it starts on. A later entity starting on the
			// same line overwrites that offset.
			textList.get(index).offset = entity.offset;
			newline = entity.newline;
			text = entity.text;
			multipleHeight = entity.multipleHeight;
			multipleWidth = entity.multipleWidth;
			int engMultipeWidth = entity.engMultipeWidth;
			int engMultipeHeight = entity.engMultipeHeight;
			int size = parseTextSize(entity.fontsize)* multipleHeight;
			scaleX = (float)((1.0/(float)multipleHeight)*multipleWidth);
			int count = text.length();
			for (int j = 0; j < count; j += Character.charCount(text.codePointAt(j))) {
				Paint paint = new Paint();
				paint.setFakeBoldText(entity.isBoldFont);
				paint.setUnderlineText(entity.isUnderLined);
				int code = text.codePointAt(j);
				char c = text.charAt(j);
				float cw = 0;
				
				// Code points below 255 use enFace (the default face for '.') with the eng
				// multiples; all others use the default face with the general multiples. Text size
				// is the base size times the height multiple, and horizontal scale is the width
				// multiple over the height multiple. Example: TWENTY_FOUR with height 2 and width
				// 1 gives size 48 and scale 0.5.
				if (code < 255) {
					paint.setTypeface(enFace);
					if (code == '.') {
						paint.setTypeface(Typeface.DEFAULT);
					}
					scaleX = (float)((1.0/(float)engMultipeHeight)*engMultipeWidth);
					size = parseTextSize(entity.fontsize)* engMultipeHeight;
					paint.setTextSize(size);
					paint.setTextScaleX(scaleX);
				}else {
					paint.setTypeface(Typeface.DEFAULT);
					scaleX = (float)((1.0/(float)multipleHeight)*multipleWidth);
					size = parseTextSize(entity.fontsize)* multipleHeight;
					paint.setTextSize(size);
					paint.setTextScaleX(scaleX);
				}
				
				// The advance is measured from the char at j. A '.' is widened by twice
				// getCode2Eoffset.
				cw = paint.measureText(String.valueOf(c));
				if (code == '.') {
					cw += getCode2Eoffset();
					cw += getCode2Eoffset();
				}
				// A '\n' only opens a new line and is not stored. The new line's colPoint takes
				// the current size.
				if (code == '\n') { //换行
					textList.add(new TextConfig());
					index++;
					totalWidth = 0;
					textList.get(index).colPoint = size;
				}else {
					// A '\r' stays in buffer, but its code becomes 20 and its advance is the width
					// of a space.
					if (code == '\r') {
						code = 20;
						cw = paint.measureText(String.valueOf(' '));
					}
					
					textList.get(index).align = entity.align;
					textList.get(index).buffer.append(c);
					textList.get(index).codes.add(code);
					totalWidth += (cw+wordSpacing);
					textList.get(index).width = totalWidth;
					textList.get(index).colPoint = size;
					textList.get(index).offsets.add(cw);
					textList.get(index).paints.add(paint);
					// Overflow moves the character that crossed 384 onto a new line, whose width
					// starts at that character's advance plus wordSpacing. Example: at 380 dots, a
					// 12-dot character with spacing 0 makes 392, so it opens the next line at
					// width 12.
					if (totalWidth > MAX_PX) {
						textList.get(index).buffer.deleteCharAt(textList.get(index).buffer.length()-1);
						textList.get(index).paints.remove(textList.get(index).paints.size()-1);
						textList.get(index).codes.remove(textList.get(index).codes.size()-1);
						textList.get(index).offsets.remove(textList.get(index).offsets.size()-1);
						textList.get(index).width -= cw;
						textList.add(new TextConfig());
						index++;
						totalWidth = cw+wordSpacing;
						textList.get(index).width = totalWidth;
						textList.get(index).align = entity.align;
						textList.get(index).buffer.append(c);
						textList.get(index).codes.add(code);
						textList.get(index).colPoint = size;
						textList.get(index).offsets.add(cw);
						textList.get(index).paints.add(paint);
					}
				}
			}
			// An entity with newline set ends its line, so the next entity starts on a fresh one.
			if (newline) {
				textList.add(new TextConfig());
				index++;
				totalWidth = 0;
			}
		}
		return textList;
	} 
	
	/*
	 * 画图 横纵坐标 字间 行间 转入文字内容
	 */
	private Bitmap getDrawBitmap(List<TextConfig> configs) {
		// Bitmap height is the sum, over all lines, of the tallest text size plus lineSpaceing,
		// plus 5. Example: two lines with sizes 24 and 48 and lineSpaceing 4 give 28 + 52 + 5 = 85
		// rows.
		int bitmapHeight = 0;
		List<Float> maxSizes = new ArrayList<Float>();
		for (int i = 0; i < configs.size(); i++) {
			TextConfig config = configs.get(i);
			float tempHeight = 0;
			for (int j = 0; j < config.buffer.length(); j++) {
				if (tempHeight < config.paints.get(j).getTextSize()) {
					tempHeight = config.paints.get(j).getTextSize();
				}
			}
			bitmapHeight += (tempHeight+lineSpaceing);
			maxSizes.add(tempHeight);
		}
		bitmapHeight += 5;
		//文字完后位图
		Bitmap bitmap = Bitmap.createBitmap(MAX_PX, bitmapHeight,Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		//画布
		Canvas canvas = new Canvas(bitmap);
		// One Paint is reused for every character. It copies size, scale, bold and underline from
		// the stored Paint, and its typeface is chosen again from the code point.
		Paint offPaint = new Paint();
		
		// Index 0 always exists because parseTextEntities returns at least one line.
		offPaint.setTextSize(maxSizes.get(0));
		float baseline = (offPaint.getTextSize() / 2)+(offPaint.getTextSize() / 2)-offPaint.getFontMetrics().descent;
		float heightOffset = 0;
		for (int i = 0; i < configs.size(); i++) {
			TextConfig config = configs.get(i);
			float offset = config.offset;
			// CENTER and RIGHT replace the entity offset with one computed from the measured line
			// width; LEFT keeps config.offset.
			if (config.align == Align.CENTER) {//居中
				offset = (MAX_PX-config.width)/2;
			}
			if (config.align == Align.RIGHT) { //右对齐
				offset = MAX_PX-config.width;
			}
			float maxSize = maxSizes.get(i);
			// heightOffset is advanced before drawing and used as the text baseline, so each line
			// sits at the bottom of its band. In the example above, the baselines fall at y 28 and
			// 80.
			heightOffset += (maxSize+lineSpaceing);
			for (int j = 0; j < config.buffer.length(); j++) {
				Paint paint = config.paints.get(j);
				
				if (config.codes.get(j) < 255) {
					// A '.' is shifted by getCode2Eoffset before drawing and twice more after, on
					// top of its stored advance.
					if (config.codes.get(j) == '.') { 
						offPaint.setTypeface(Typeface.DEFAULT);
						offset += getCode2Eoffset();
					}else {
						offPaint.setTypeface(enFace);
					}
				}else {
					offPaint.setTypeface(Typeface.DEFAULT);
				}
				
				offPaint.setTextSize(paint.getTextSize());
				offPaint.setTextScaleX(paint.getTextScaleX());
				offPaint.setFakeBoldText(paint.isFakeBoldText());
				offPaint.setUnderlineText(paint.isUnderlineText());
				canvas.drawText(String.valueOf(config.buffer.charAt(j)), offset, heightOffset, offPaint);
				paint = null;
				if (config.codes.get(j) == '.') {
					offset += getCode2Eoffset();
					offset += getCode2Eoffset();
				} 
				// Stored advances leave out wordSpacing, which only counts toward the line width
				// used for alignment.
				offset += config.offsets.get(j);
			}
			
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}
	
	/**
	 * Returns half the width difference of '.' between enFace and the default face, at Paint's
	 * default text size. The result is 0 when enFace is null, since both Paints then measure in
	 * the default face. It is negative when enFace draws a narrower dot.
	 */
	private float getCode2Eoffset(){
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT);
		float cw = paint.measureText(String.valueOf('.'));
		
		Paint paint1 = new Paint();
		paint1.setTypeface(enFace);
		float w = paint1.measureText(String.valueOf('.'));
		
		float offset = (w - cw)/2;
		return offset;
	}

	/**
	 * 解析文字大小
	 * @param fontsize
	 * @return
	 */
	private int parseTextSize(FontLattice fontsize){
		// Any value not listed falls back to 24.
		int size =24;
		switch (fontsize) {
		case SIXTEEN:
			size = 16;
			break;
		case TWENTY_FOUR:
			size = 24;
			break;
		case THIRTY_TWO:
			size = 32;
			break;
		case FORTY_EIGHT:
			size = 48;
			break;
		case EIGHT:
			size = 8;
			break;
		default:
			break;
		}
		return size;
	}
	
	/**
	 * 添加TextEntity
	 * @param entity
	 */
	public int appendTextEntity2(TextEntity entity) {
		// enFace is loaded once, trying the simsun path, then a copy on external storage, then the
		// normal TTF path. Only a failure of the last attempt returns -2, and nothing is queued in
		// that case.
		if (enFace == null) {
			try {
				enFace = Typeface.createFromFile(SYSTEM_FONTS_SIMSUN_TTC);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (enFace == null) {
				try {
					enFace = Typeface.createFromFile("/sdcard/simsun.ttc");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (enFace == null) {
				try {
					enFace = Typeface.createFromFile(normalTTFPath);
				} catch (Exception e) {
					e.printStackTrace();
					return -2; //没有解析语言文件,打印的为乱码
				}
			}
		}		
		// Fields are copied into a new entity, so later changes to the caller's object do not
		// alter queued text.
		TextEntity curEntity = new TextEntity();
		curEntity.chnFontPath       =   entity.chnFontPath;		
		curEntity.engFontPath       =   entity.engFontPath;		
		curEntity.engMultipeWidth   =   entity.engMultipeWidth;
		curEntity.engMultipeHeight  =   entity.engMultipeHeight;
		curEntity.align             =   entity.align;
		curEntity.fontsize          =   entity.fontsize;
		curEntity.isBoldFont        =   entity.isBoldFont;
		curEntity.isUnderLined      =   entity.isUnderLined;
		curEntity.newline           =   entity.newline;
		curEntity.text              =   entity.text;        
		curEntity.multipleHeight    =   entity.multipleHeight;
		curEntity.multipleWidth     =   entity.multipleWidth;
		curEntity.offset            =   entity.offset;
		// Text is only queued here. It is drawn when another item is appended or startPrint runs.
		if (textEntities == null) {
			return -1;
		}
		textEntities.add(curEntity);
		return 0;
	}
	
	/**
	 * 添加TextEntity
	 * @param entity
	 */
	public int appendTextEntity(TextEntity entity) {
		// Return codes: -9999 for a null entity, -9998 or -9997 when the bold or normal face fails
		// to load, and 0 otherwise.
		if (entity==null) {
			return -9999; //参数异常
		}

		String text = entity.text;
		boolean isBoldFont = entity.isBoldFont;
		FontLattice fontsize = entity.fontsize;
		Align align = entity.align;
		int ret = -1;
		// Any loaded face is released on every call, so the init below always runs and only the
		// face this entity needs stays loaded.
		if (boldInited || normalInited) {
				Log.d("", "mFreeTypeLib deinit");
				mFreeTypeLib.deinit();
			    boldInited = false;
			    normalInited = false;
		}
		if (isBoldFont) {
			if (!boldInited) {
				ret = mFreeTypeLib.init(boldTTFPath);
				Log.d("", "mFreeTypeLib init");
				if (ret != 0) {
					return -9998; //粗体库不存在
				}else{
					normalInited = false;
					boldInited = true;
				}
			}
		}else {
			if (!normalInited) {
				ret = mFreeTypeLib.init(normalTTFPath);
				if (ret != 0) {
					return -9997; //普通库不存在
				}else {
					normalInited = true;
					boldInited = false;
				}
			}
		}
		
		// Here EIGHT, SIXTEEN and any unlisted size all give 16, unlike parseTextSize. row is size
		// / 8; a code point below 255 is measured as row*4 dots, half the size, and any other as
		// row*8, the full size. Example: size 24 gives 12 and 24 dots.
		int size =16;
		switch (fontsize) {
		case TWENTY_FOUR:
			size = 24;
			break;
		case THIRTY_TWO:
			size = 32;
			break;
		case FORTY_EIGHT:
			size = 48;
			break;
		default:
			break;
		}
		int row = size/8;
		//解析Paint
		List<TextConfig> textList = new ArrayList<TextConfig>();
		int count = text.length();
		int index = 0;
		int totalWidth = 0;
		textList.add(new TextConfig());
		for (int i = 0; i < count; i+=Character.charCount(text.codePointAt(i))) {
			int code = text.codePointAt(i);
			int cw = 0;   //字宽
			if (code < 255) {
				cw = row*4; //英文所占宽度
			}else {
				cw = row*8; //汉字所占宽度
			}
			
			// A '\n' opens a new line without storing a code. A '\r' is kept but rendered as code
			// 20.
			if (code == '\n') { //换行
				textList.add(new TextConfig());
				index++;
				totalWidth = 0;
			}else {
				if (code == '\r') {//回车替换
					code = 20;
				}
				textList.get(index).codes.add(code);
				totalWidth += (cw+wordSpacing); //列打印是否超出
				textList.get(index).rowPoint = totalWidth;
				textList.get(index).colPoint = size;//列打印点阵
				// The character that overflows is moved to the next line. rowPoint on that new
				// line starts with that character's width.
				if (totalWidth > MAX_PX) {
					textList.get(index).codes.remove(textList.get(index).codes.size()-1);
					textList.get(index).rowPoint -= (cw+wordSpacing);
					textList.add(new TextConfig());
					index++;
					totalWidth = cw+wordSpacing;
					textList.get(index).rowPoint = totalWidth;
					textList.get(index).codes.add(code);
					textList.get(index).colPoint = size;
				}
			}
			
		}
		// Pending Canvas text is flushed after layout but before these lines are queued, so it
		// still prints first.
		if (textEntities != null && textEntities.size() > 0) {
			Bitmap temp = getDrawBitmap(parseTextEntities(textEntities));
			textEntities.clear();
			appendImage(temp);
		}
		for (int i = 0; i < textList.size(); i++) {
			TextConfig textConfig = textList.get(i);
			// Alignment uses rowPoint, the measured width including wordSpacing. Example: rowPoint
			// 240 centres at offset 72 and right-aligns at 144. An empty line left by a trailing
			// '\n' keeps colPoint 0 and yields a header with height 0.
			int offset = 0; //偏移量
			//居中
			if (align == Align.CENTER) {
				offset = (MAX_PX - textConfig.rowPoint)/2;
			}
			//右对齐
			if (align == Align.RIGHT) {
				offset = MAX_PX-textConfig.rowPoint;
			}
			// Each line is rendered by getBuff, optionally underlined with a one-row bar as wide
			// as the line, and then followed by blank rows from addLineSpace.
			buffs.add(getBuff(offset, textConfig));
			if (entity.isUnderLined) {
				addUnderLined(offset, textConfig.rowPoint);	
			}
			addLineSpace();
		}
		return 0;
	}
	
	
	/**
	 * Builds one 384-dot row with dots offset to offset + len - 1 set, as a '0'/'1' string packed
	 * by BinaryUtils.byte2String, and queues it with height 1. offset + len must stay within 384,
	 * which the alignment in appendTextEntity keeps.
	 */
	@SuppressWarnings("unused")
	private void addUnderLined(int offset,int len){
		boolean[][] totalPoint = new boolean[1][MAX_PX];
		for (int j = 0; j < totalPoint[0].length; j++) {
			totalPoint[0][j] = false;
		}
		for (int j = offset; j < offset + len; j++) {
			totalPoint[0][j] = true;
		}
		byte[] prn = new byte[0];
		for (int i = 0; i < totalPoint.length; i++) {
			StringBuffer resBuff = new StringBuffer();
			for (int j = 0; j < totalPoint[i].length; j++) {
				if (!totalPoint[i][j]) {
					resBuff.append(0); //消隐得像素
				}else {
					resBuff.append(1); //打印得像素
				}
			}
			byte[] pb = BinaryUtils.byte2String(resBuff.toString());
			prn = ByteUtil.append(prn, pb);
		}
		byte[] printMsg = new byte[6]; //打印属性及图片内容
		int pos = 0;
		String widthStr = String.format("%04d", MAX_PX);
		byte[] _width = BCDDecode.str2Bcd(widthStr);
		System.arraycopy(_width, 0, printMsg, pos, 2);
		pos += 2;
			
		String heightStr = String.format("%04d", 1);
		byte[] _height = BCDDecode.str2Bcd(heightStr);
		System.arraycopy(_height, 0, printMsg, pos, 2);
		pos += 2;
			
		byte[] reserved = new byte[2];
		System.arraycopy(reserved, 0, printMsg, pos, 2);
		pos += 2;
		
		PrintBuff printBuff = new PrintBuff(printMsg, prn);
		buffs.add(printBuff);
	}
	
	/**
	 * The other TextEntity fields keep the values a new TextEntity has.
	 */
	public int appendPrnStr(String text,FontLattice fontsize,boolean isBoldFont){
		TextEntity entity = new TextEntity();
		entity.fontsize = fontsize;
		entity.isBoldFont = isBoldFont;
		entity.text = text;
		return appendTextEntity(entity);
	}
	
	private void addLineSpace(){
		// Only 1 to 98 dots queue blank rows; zero, negative or larger values add nothing.
		// Example: 10 gives header width 1, height 10 and 10 zero bytes.
		if (lineSpaceing > 0 && lineSpaceing < 99) {//限制行间距
			byte[] prn = new byte[1*lineSpaceing];
			PrintBuff printBuff =  getPrintBuff(1, lineSpaceing, prn);
			buffs.add(printBuff);
		}
	}
	/**
	 * 返回字点阵数据
	 * @param offset 偏移量
	 * @param textConfig
	 * @return
	 */
	private PrintBuff getBuff(int offset,TextConfig textConfig){
		// The row stride is 384 dots, already a multiple of 8, so colCount stays 48 and prn holds
		// colPoint * 48 bytes.
		int width = MAX_PX; //打印宽度
		int curOffset = offset; //偏移值
		
		int colCount = width / 8;  //列点阵个数,字节宽度
		int rem = width%8;
		if (rem != 0) {
			colCount ++;
		}
		width = colCount * 8;
		byte[] prn = new byte[textConfig.colPoint*width/8];
		for (int i = 0; i < prn.length; i++) {
			prn[i] = 0;
		}
		for (int i = 0; i < textConfig.codes.size(); i++) {
			int code = textConfig.codes.get(i);
			byte[] src = null; //字符格式为 typeFont/8*typeFont
			// Glyph bits are read most significant bit first, with a row stride of colPoint bits.
			// A code point below 255 uses the left half of that width. A glyph that would pass 384
			// ends the line, and a null glyph still advances.
			src = mFreeTypeLib.getCharMonoBitmap(code, textConfig.colPoint); 
			int fontWidth = 0;  //点阵宽度
			if (code < 255) {
				fontWidth = textConfig.colPoint/2;
			}else {
				fontWidth = textConfig.colPoint;
			}
			if (fontWidth + curOffset > width) {
				break;
			}
			if (src != null) {
				for (int x = 0; x < fontWidth; x++) {
					for (int y = 0; y < textConfig.colPoint; y++) {
						// Example: colPoint 24, curOffset 12, x 3 and y 2 give bitpos 2*384+15 =
						// 783, which sets the lowest bit of prn[97].
						int bitpos = y * width + x + curOffset;
						int bitposInFont = y * textConfig.colPoint + x;
						if (getPointData(src, bitposInFont) != 0) {
							setPointData(prn, bitpos);
						}
					}
				}
			}
			curOffset += fontWidth;
		}
		PrintBuff buff = getPrintBuff(MAX_PX, textConfig.colPoint, prn);
		return buff;
	}

	/**
	 * Bit 0 of each byte is its most significant bit.
	 */
	private byte getPointData(byte[] bitdata, int bitnum) {
		return ((bitdata[bitnum/8] & (1 << 7-(bitnum%8))) == 0) ? (byte)0 : (byte)1;
	}
	
	/**
	 * Bits past the end of the buffer are ignored.
	 */
	private void setPointData(byte[] bitdata, int bitnum) {
		if ((bitnum/8) >= bitdata.length) return;
		bitdata[bitnum/8] |= (1 << 7-(bitnum%8));
	}
	
	/**
	 * Sends a fixed header and 1824 bytes of 0xff, with every dot set, straight to the device,
	 * bypassing buffs.
	 */
	public PrintRespCode printBlack() throws SDKException {
         byte[] MAC = new byte[8];
         Arrays.fill(MAC, (byte) 0xff);
         byte[] data = new byte[1824];
         Arrays.fill(data, (byte)0xff);
         byte[] kyAndMessage = StringUtil.hexStr2Bytes("038400380000");
 		 return CmdPrinter.getInstance().print((byte)0x4d, (byte)0xff, (byte)0x00,kyAndMessage, MAC, data);
	}
	
	/**
	 * fontType is cast to a byte and passed on to the device.
	 */
	public boolean setFont(int fontType) throws SDKException{
		return CmdPrinter.getInstance().setFontLibrary((byte)fontType);
	}
	
	/**
	 * One laid-out line. appendTextEntity fills codes, rowPoint and colPoint. parseTextEntities
	 * fills buffer, paints and offsets index by index alongside codes, plus width, align and
	 * offset.
	 */
	private class TextConfig{
		List<Integer> codes = new ArrayList<Integer>();
		int rowPoint;
		int colPoint;
		float width = 0;
		Align align = Align.LEFT;
		float heiht = 0;
		int offset = 0;
		StringBuffer buffer = new StringBuffer();
		List<String> texts = new ArrayList<String>();
		List<Paint> paints = new ArrayList<Paint>();
		List<Float> offsets = new ArrayList<Float>();
	}
}
