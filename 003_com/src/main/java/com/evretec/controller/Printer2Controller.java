/*
 * Turns text into one-bit raster strips 384 dots wide and sends them to a printer, and also passes
 * script, black-fill, image, bitmap and barcode jobs straight to the PrinterCommand singleton.
 * Text goes from appendPrintString into parseStringWithFormat, which splits it into lines using
 * style toggles and width wrapping. getBuffExtern then draws each closed line from FreeType glyph
 * bitmaps, and fillPrintBuff packs it with a six-byte header into the buffs queue. startPrint
 * later sends the queued strips in order and empties the queue. The FreeType library and font-load
 * flags are static, while style toggles, scaling and alignment stay on the singleton until
 * initPrinter resets them.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.printer.PrinterCommand;
import com.evretec.exception.SDKException;
import com.evretec.freetype.FreeTypeLib;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.welbera.utils.BCDDecode;
import com.evretec.utils.BinaryUtils;
import com.evretec.utils.ByteUtil;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Printer2Controller {

	private static Printer2Controller printer2Controller=null;

	/**
	 * One font file at a time is loaded into this shared library, and the isInit flags record
	 * which one it is, so switching between bold and normal reloads the file.
	 */
	private static FreeTypeLib Chineselib = new FreeTypeLib();

	private static String	normalTTFPath = "system/fonts/fzzdx.ttf";
	private static String	boldTTFPath = "system/fonts/fzzdxct.ttf";

	/**
	 * One queued strip: the header holds two-byte width and height fields plus two zero bytes, and
	 * the body holds the packed dot rows.
	 */
	private class PrintBuffer
	{ 
		byte[] header= new byte[6];
		byte[] body = new byte[0];
		
		int reserved = 0;
		
		public  PrintBuffer(byte[] header, byte[] body){
			super();
			this.body = body;
			this.header = header;
		}
	}
	
	/**
	 * Filled by appendPrintString, then drained and cleared by startPrint.
	 */
	private List<PrintBuffer> buffs = new ArrayList<PrintBuffer>();

	private static boolean  isInitNormalFontPath = false;
	private static boolean  isInitBoldFontPath = false;
	/**
	 * Set only by initTTFPath, so startPrint reports no font until a character has been drawn,
	 * even after initDefaultParam has loaded the normal font.
	 */
	private static boolean  isInitFontPath = false;
	/**
	 * Makes startPrint refuse a second call while one is running; it is reset in that method's
	 * finally block.
	 */
	private boolean  isBusy = false;
	/**
	 * Counts the lines opened while parsing; startPrint logs it and sets it back to zero.
	 */
	private int totalLine = 0;
	
	/**
	 * getRealFontSize maps these to dot heights of 16, 24, 32 and 48.
	 */
	public static final int FONT_HZ16ST_ASC8x16E = 1;
	public static final int FONT_HZ24ST_ASC12x24E = 2;
	public static final int FONT_HZ32ST_ASC16x32E = 3;
	public static final int FONT_HZ48ST_ASC24x48E = 4;

	private int fontSize = FONT_HZ24ST_ASC12x24E;

	/**
	 * Reports success only when FreeTypeLib.init returns 0.
	 */
	private static boolean setFontPath(String path){
		Log.d("", "setFontPath = " + path) ;	
		if( Chineselib.init(path) == 0){
			return true;		
		}else{
			return false;		
		}
	}
	
	public static Printer2Controller getInstance() {
		if(printer2Controller == null){
			synchronized (Printer2Controller.class) {
				if(printer2Controller ==null){
					printer2Controller = new Printer2Controller();
				}
			}
		}
		return printer2Controller;
	}	
		
	private Printer2Controller() {
		
	}
	
	private Context context = null;
	
	/**
	 * The Context is stored only when this call creates the instance.
	 */
	public static Printer2Controller getInstance(Context context) {
		if (printer2Controller == null) {
			synchronized (Printer2Controller.class) {
				if (printer2Controller == null) {
					printer2Controller = new Printer2Controller(context);
				}
			}
		}
		return printer2Controller;
	}
	
	private Printer2Controller(Context context) {
		this.context = context;
	}

	public static final int ALIGN_TYPE_LEFT = 1;
	public static final int ALIGN_TYPE_CENTER = 2;
	public static final int ALIGN_TYPE_RIGHT = 3;
	/**
	 * Dots per raster row; every strip is drawn this wide whatever the width of its text line.
	 */
	private static final int PRINTER_PAPER_WIDTH = 384;

	private int align = ALIGN_TYPE_LEFT; // 对齐方式

	private int mulWidth = 1; // 横向缩放比例
	private int mulHigh = 1; // 纵向缩放比例

	private int leftMargin = 0; // 左边限白边距，默认为0，单位为象素点
	private int rightMargin = 0; // 右边限白边距，默认为0，单位为象素点

	/**
	 * Number of blank rows added under each text-line strip.
	 */
	private int lineSpace = 3; // 行间距，默认为3
	private int grayDeep = 0; // 灰度级别，默认为0
	
	private boolean curIsReverse = false;
	private boolean curIsBold = false;
	private boolean curIsUnderLine = false;
	
	/**
	 * Resets layout and style to their defaults and loads the normal font; the result reports only
	 * whether the font loaded.
	 */
	private boolean initDefaultParam(){

		fontSize = 2;
		align = 1; // 对齐方式

		mulWidth = 1; // 横向缩放比例
		mulHigh = 1; // 纵向缩放比例

		leftMargin = 0; // 左边限白边距，默认为0，单位为象素点
		rightMargin = 0; // 右边限白边距，默认为0，单位为象素点

		lineSpace = 3; // 行间距，默认为3
		grayDeep = 0; // 灰度级别，默认为0
		
		curIsReverse = false;
		curIsBold = false;
		curIsUnderLine = false;
	    int res = 0;
	    boolean boolRet = false;
		boolRet = setFontPath(normalTTFPath );
		if(boolRet){
			System.out.println("设置正常字库成功");
			isInitNormalFontPath = true;
			// The shared library now holds the normal font, so any bold font loaded earlier is
			// gone.
			isInitBoldFontPath = false;
		}else{
			System.out.println("设置正常字库失败");
			isInitNormalFontPath = false;
		}
			
		return boolRet;
	}

	/**
	 * 初始化打印参数和字库，并初始化打印机。
	 * @return 返回布尔值表示成功或失败。
	 * @throws SDKException 
	 */
	public boolean initPrinter() throws SDKException {

		// A font-load failure is not reported here; only the printer status check decides the
		// result.
		initDefaultParam();
		
		return PrinterCommand.getInstance().checkStatus();
	}

	/**
	 * 获取打印机状态。
	 * @return 0x00 成功
	 *		   0x08 缺纸
	 *         0x10 纸张类型错误
	 *         0x20 过热
	 *         0x40 忙
	 *         0x80 低压
	 *         其他状态返回0xFF。
	 * @throws SDKException 
	 */
	public byte getPrinterStatus() throws SDKException {
		
		return transformPrintRespCode(PrinterCommand.getInstance().getPrintStatus());
	}

	/**
	 * 打印机走纸指定行数。
	 * @return 返回布尔值表示成功或失败。
	 * @throws SDKException 
	 */
	public boolean takePaperLine(int lineNums) throws SDKException {
		
		// The count keeps only its low eight bits, so a request for 300 lines is sent as 44.
		return PrinterCommand.getInstance().setParameter((byte) 'L', (byte) lineNums);
	}

	public boolean	takeBackPaperLine(int lineNums) throws SDKException{
		return PrinterCommand.getInstance().setParameter((byte) 'B', (byte) lineNums);
	}

	/**
	 * No validation; an unknown size prints at 24-dot height through getRealFontSize.
	 */
	public boolean setFont(int fontSize){

		this.fontSize = fontSize;
		
		return true;
	}

	public int getFont(){

		return fontSize;
	
	}

	/**
	 * Any other value returns false and keeps the current alignment.
	 */
	public boolean setAligning(int align){
		switch (align) {
		case ALIGN_TYPE_LEFT:
		case ALIGN_TYPE_CENTER:
		case ALIGN_TYPE_RIGHT:
    		this.align = align;
    		break;
    	default:
    		return false;
		}
		return true;
	}
	
	public int getAligning(){

		return align;
	}
	
	/**
	 * setPrinterParam switches on the constant itself and never sends these byte values, though
	 * setGrayDeep writes the same 0x07 code.
	 */
	public static enum Printer2Attribute{
		
		SCALE_X((byte)(0x01)),
		SCALE_Y((byte)(0x02)),

		LINE_SPACE((byte)(0x05)), 
		PRN_GRAYSET((byte)(0x07)); 	
		private final int value;

		private Printer2Attribute(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
	
	/**
	 * SCALE_X and SCALE_Y accept 1 or 2, LINE_SPACE accepts any value and PRN_GRAYSET accepts 0 to
	 * 8; a rejected value returns false and keeps the old setting.
	 */
	public boolean setPrinterParam(Printer2Attribute attribute,int mulSize){

		switch(attribute){
			case SCALE_X:
				return setMulWidth(mulSize);
			case SCALE_Y:
				return setMulHigh(mulSize);
				
			case LINE_SPACE:
				return setLineSpace(mulSize);
			case PRN_GRAYSET:
				return setGrayDeep(mulSize);
			default:
				return false;
		}		
	}

	private int getPrinterParam(Printer2Attribute attribute){
		switch(attribute){

			case SCALE_X:
				return getMulWidth();
			case SCALE_Y:
				return getMulHigh();
			case LINE_SPACE:
				return getLineSpace();
			case PRN_GRAYSET:
				return getGrayDeep();
			default:
				return -1;
		}
	}
	
	/**
     * 设置打印字体水平方向放大倍数。
     * @param mulWidth  可设置参数 1 、2。
     * @return          返回布尔值，true设置成功，false设置失败。
     */
	private boolean setMulWidth(int mulWidth) {
		if (mulWidth == 1 || mulWidth == 2) {
			this.mulWidth = mulWidth;
		} else {
			return false;
		}
		return true;
	}

	private int getMulWidth() {
		return mulWidth;
	}

    /**
     * 设置打印字体垂直方向放大倍数。
     * @param mulHigh  可设置参数 1 、2。
     * @return          返回布尔值，true设置成功，false设置失败。
     */
	private boolean setMulHigh(int mulHigh) {
		if (mulHigh == 1 || mulHigh == 2) {
			this.mulHigh = mulHigh;
		} else {
			return false;
		}
		return true;
	}

	private int getMulHigh() {
		return mulHigh;
	}

    /**
     * 设置打印的左边距。
     * @param leftMargin  可设置参数范围为 0～383。
     * @return          返回布尔值，true设置成功，false设置失败。
     */
	private boolean setLeftMargin(int leftMargin) {
		// Accepts 0 to 383, one less than the paper width.
		if (leftMargin < PRINTER_PAPER_WIDTH && leftMargin >= 0) {
			this.leftMargin = leftMargin;
		} else {
			return false;
		}
		return true;
	}

	private int getLeftMargin() {
		return leftMargin;
	}

    /**
     * 设置打印的右边距。
     * @param rightMargin  可设置参数范围为 0～383。
     * @return          返回布尔值，true设置成功，false设置失败。
     */
	private boolean setRightMargin(int rightMargin) {
		if (rightMargin < PRINTER_PAPER_WIDTH && rightMargin >= 0) {
			this.rightMargin = rightMargin;
		} else {
			return false;
		}
		return true;
	}

    /**
     * 设置打印字体的行间距。
     * @param lineSpace  行间距。
     * @return          	返回布尔值，true设置成功，false设置失败。
     */
	private boolean setLineSpace(int lineSpace) {
		// No range check; the value is added to each strip's row count, so with a 24-dot font a
		// line spacing of -30 makes getBuffExtern throw NegativeArraySizeException.
		this.lineSpace = lineSpace;
		return true;
	}

	private int getLineSpace() {
		return lineSpace;
	}

    /**
     * 设置打印字体的灰度等级。
     * @param grayDeep  可设置参数范围为 0～8。
     * @return          	返回布尔值，true设置成功，false设置失败。
     */
	private boolean setGrayDeep(int grayDeep) {

		// The level is stored before the write, so it stays changed even when the write fails; a
		// caught SDKException makes the method return false.
		if (grayDeep >= 0 && grayDeep <= 8) {
			this.grayDeep = grayDeep;
			try {
				return PrinterCommand.getInstance().writeParameter((byte)(0x07),
						(byte) this.grayDeep);
			} catch (SDKException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return false;
	}

	private int getGrayDeep() {
		return grayDeep;
	}


	/**
	 * When a character is parsed, its style flags are copied from the current toggles.
	 */
	private  class CharStyle{
        private int    codePoint;    // 字(Unicode编码)
        private boolean reverse = false;   // 是否反白(底色)
        private boolean bold = false;      // 是否加粗
        private boolean underline = false; // 是否下划线
	}

	/**
	 * width is the running sum of scaled advances in dots; height is the unscaled font height and
	 * stays 0 on a line with no characters.
	 */
	private class TextLine{

	    List<CharStyle> chars = new ArrayList<CharStyle>();
	    int width;
	   	int height;
	}

	private class TextLayout{

		int                 defaultValue = 0;
		int                 lineSpacing = 3;
		int                 lineCount = 0;
		List<TextLine>      lines = new ArrayList<TextLine>();
	}

	/**
	 * Created for each appendPrintString call and dropped afterwards.
	 */
	private TextLayout stringConfig = null;

	/**
	 * Reloads only when the requested style differs from the loaded one: a bold character after
	 * normal text loads the bold file and clears the normal flag, and the next normal character
	 * reloads the normal file. A load failure returns false before isInitFontPath is updated.
	 */
	private boolean  initTTFPath(boolean isBold){

        int res = 0;
        //初始化字库
		if(isBold)
		{
			if(!isInitBoldFontPath)
			{
				if(setFontPath(boldTTFPath) == false)
				{
					System.out.println("设置加粗字库失败");
					isInitBoldFontPath = false;
					return false;
				}
				
				System.out.println("设置加粗字库成功");
				isInitBoldFontPath = true;
				isInitNormalFontPath = false;
			}
		}
		else
		{
			if(!isInitNormalFontPath)
			{
				if(setFontPath(normalTTFPath)== false)
				{
					
					System.out.println("设置正常字库失败");
					isInitNormalFontPath = false;
					return false;
				}				
				System.out.println("设置正常字库成功");
				isInitNormalFontPath = true;
				isInitBoldFontPath = false;	
			}
		}
		
		if(isInitNormalFontPath || isInitBoldFontPath){
			isInitFontPath = true;
		}else{
			isInitFontPath = false;		
		}
		
		return true;
	}

	/**
	 * Only lines closed by a newline or a wrap are drawn, because lineCount counts those closings:
	 * AB alone queues nothing, AB followed by a newline queues one strip, and text after the last
	 * newline is dropped. The method always returns 0.
	 */
	public int appendPrintString(String string){

        if (stringConfig == null ) {
            stringConfig = new TextLayout();
        }
		System.out.println("---------> line space = " + lineSpace );

        parseStringWithFormat(string);

		for(int i=0; i < stringConfig.lineCount; i++)
		{
        	getBuffExtern(i);	
		}
		
		stringConfig = null;
		return 0;
	}

	/**
	 * The Printer_NO_TTF and Printer_Busy returns come before the queue is touched, so they leave
	 * queued strips in place. Every later path, including Print_NO_CONTENT and errors, runs the
	 * finally block, which discards the strips and clears isBusy.
	 */
	public PrintRespCode startPrint(){
		
		stringConfig = null;
		
		if(!isInitFontPath){
			System.out.println("没有字库...");
			return PrintRespCode.Printer_NO_TTF;
		}
		
		if(isBusy){
			System.out.println("打印机忙");
			return PrintRespCode.Printer_Busy;
		}

		if(!isBusy){
			isBusy = true;
		}
		
		PrintRespCode printRespCode = null;		
		List<PrintBuffer> printBuffers = new  ArrayList<PrintBuffer>();
		
		printBuffers.addAll( buffs);		
		buffs.clear();

		// Eight 0xFF control bytes, the same filler that every printFields call in this class
		// uses.
		byte[] ctrlbytes = new byte[8];
		Arrays.fill(ctrlbytes, (byte) (-1));

		try {
			
			if(printBuffers.size() <=0 ){
				return  PrintRespCode.Print_NO_CONTENT;
			}
			
			System.out.println("totalLine---->"+totalLine);
			totalLine = 0;
			System.out.println("printBuffers.size()---->"+printBuffers.size());
			
			// Strips are sent in queue order; the first code other than success is returned, and
			// the finally block drops the strips not yet sent.
			for (int i = 0; i < printBuffers.size(); i++) {
				 printRespCode = PrinterCommand.getInstance().printFields((byte) ('M'), (byte) -1, (byte) 0,
						printBuffers.get(i).header,ctrlbytes,printBuffers.get(i).body);
				 if (printRespCode != PrintRespCode.Print_Success ) {
						System.out.println("打印出错了....."+printRespCode);
						return printRespCode;
				 }
			}
			return printRespCode;
		} catch (SDKException e1) {
			e1.printStackTrace();
			return PrintRespCode.print_Unknow;
		}finally{
			printBuffers.clear();
			buffs.clear();
			isBusy = false;
		}
	}
	
	/**
	 * Draws line lineIndex of stringConfig into a grid of "0" and "1" strings, with mulHigh*height
	 * + lineSpace rows and 384 columns, queues the packed strip in buffs and returns null. A blank
	 * line has height 0 and yields only the line-spacing rows.
	 */
	private  PrintBuffer getBuffExtern(int lineIndex){

		PrintBuffer buff = null;

		int height, width;

		if(stringConfig.lines.get(lineIndex).width %8 !=0 )
		{
		}

		height =stringConfig.lines.get(lineIndex).height;
		width =stringConfig.lines.get(lineIndex).width;

		int target_height = mulHigh * height;
		String[][]  stream = new String[target_height+lineSpace][PRINTER_PAPER_WIDTH];

		//点阵全部初始化为空白

		for( int i = 0; i < stream.length ; i++ )
		{
			for( int j = 0;j < stream[i].length ; j++ ){
				stream[i][j] = "0";
			}
		}
		int widthIdex = 0;
		int printHeight ;

        // Bytes per glyph row: a 24-dot font gives 3, so each bitmap row is read as 24 bits.
        // Before horizontal scaling, codes below 255 advance 12 dots and all others advance 24.
        int charWidth =  height /8;

         // 字模每行的字节数

		printHeight = height;

		//设置对齐
		int left = 0;
		// width already includes mulWidth, so a centred 120-dot line starts at (384 - 120) / 2 =
		// 132. Wrapping at parse time keeps width at 384 or less, so left is never negative.
		if (align == ALIGN_TYPE_LEFT){
			left = 0;
		}
		if (align == ALIGN_TYPE_CENTER){
			left = (PRINTER_PAPER_WIDTH - width) / 2;
		}
		if (align == ALIGN_TYPE_RIGHT){
			left = PRINTER_PAPER_WIDTH - width;
		}

        for(int c=0; c < stringConfig.lines.get(lineIndex).chars.size(); c++)
        {
            CharStyle   charAttri = stringConfig.lines.get(lineIndex).chars.get(c);
            int         cCode = charAttri.codePoint;
			int  glyphWidth, extraWidth;
			boolean isBold = charAttri.bold;
            boolean reverse = charAttri.reverse;

			// Switches the shared library between bold and normal for each character; a failed
			// load is ignored and the glyph comes from whatever font is loaded.
			if(initTTFPath(isBold) == false){

			}

			// A null bitmap leaves the cell blank, but the advance is still added below.
			byte[] cCharMonoBitmap = Chineselib.getCharMonoBitmap(cCode,printHeight);
			
			if(cCode < 255){
				glyphWidth = charWidth*4 ;
			}else{
				glyphWidth = charWidth*8 ;
			}
			
            extraWidth = glyphWidth*mulWidth;

            if(cCharMonoBitmap != null){
			    String binToStr = BinaryUtils.bytes2BinaryStr(cCharMonoBitmap);

                // Each source bit, at row i/mulHigh and column j/mulWidth with a row stride of
                // charWidth*8 bits, is written as a mulHigh-by-mulWidth block. With mulWidth 2, a
                // 24-dot code below 255 reads columns 0 to 11 and fills 24 dots.
                for (int i = 0; i < target_height; i += mulHigh)
                {
                    for (int j = 0; j < extraWidth; j += mulWidth)
                    {
                        char bit = binToStr.charAt(j/mulWidth + i/mulHigh * charWidth * 8);

                        // Reverse printing swaps each bit, so dots outside the glyph print black.
                        if(reverse == true){
                            if (bit == '0') {
                                for (int p = 0; p < mulHigh; p++)
                                {
                                    for (int q = 0; q < mulWidth; q++)
                                    {
                                        stream[i + p][left + (j + q + widthIdex)] = "1";
                                    }
                                }
                            }else{
                                for (int p = 0; p < mulHigh; p++)
                                {
                                    for (int q = 0; q < mulWidth; q++)
                                    {
                                        stream[i + p][left + (j + q + widthIdex)] = "0";
                                    }
                                }
                            }
                        }else{
                            if (bit == '0') {
                                for (int p = 0; p < mulHigh; p++)
                                {
                                    for (int q = 0; q < mulWidth; q++)
                                    {
                                        stream[i + p][left + (j + q + widthIdex)] = "0";
                                    }
                                }
                            }else{
                                for (int p = 0; p < mulHigh; p++)
                                {
                                    for (int q = 0; q < mulWidth; q++)
                                    {
                                        stream[i + p][left + (j + q + widthIdex)] = "1";
                                    }
                                }
                            }
                        }
                        
                        // The underline marks the two bottom rows of the glyph area, above the
                        // line-spacing rows.
                        if(charAttri.underline == true){
                        	stream[height*mulHigh -1][left + (j + widthIdex)] = "1";
                            stream[height*mulHigh -2][left + (j + widthIdex)] = "1";
                        }
                    }
                }
            }
            widthIdex += extraWidth;
        }

		// The row count passed here equals the number of rows in the grid.
		buff = fillPrintBuff(stream,height* mulHigh + lineSpace);
		buffs.add(buff);
		System.out.println("-------- getBuffExtern: index  -----------"+lineIndex+"    buffs.add.size:"+buffs.size());
		return null;
	}

	/**
	 * Each 384-character row string is converted by BinaryUtils.byte2String and appended in order.
	 * The header carries the fixed width 384 and the row count, each formatted as a four-digit
	 * decimal string and passed through BCDDecode.str2Bcd, of which two bytes are copied; a 24-dot
	 * line with line spacing 3 gives "0027".
	 */
	private  PrintBuffer fillPrintBuff(String[][] target,int printHi){

		byte[] bin = new byte[0];
		
		for(int i = 0;i < target.length; i++ ){
			StringBuffer orgStr = new StringBuffer();
			for(int j = 0;j < target[i].length; j++ ){
				orgStr.append(target[i][j]);
			}	
			byte[] binTmp = BinaryUtils.byte2String(orgStr.toString());
			bin = ByteUtil.append(bin, binTmp);
		}

		
		byte[] header = new byte[6];
		
		int width = PRINTER_PAPER_WIDTH, height = printHi;

		int pp = 0;
		
		//横向长度
		System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d", width)), 0, header, pp, 2);
		pp += 2;
		//纵向长度
		System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d", height)), 0, header, pp, 2);
		
		pp += 2;
		
		byte[] reservedbyte = new byte[]{0,0};
		
		System.arraycopy(reservedbyte, 0, header, pp, 2);
		
		pp += 2;
		
		return new PrintBuffer(header, bin); 
		
	}

	/**
	 * Walks the string by code point and fills stringConfig.lines: carriage returns are skipped, a
	 * newline closes the line, and a backslash followed by l, b or u flips underline, bold or
	 * reverse without printing anything. The toggles are fields, so a style left on carries into
	 * the next appendPrintString until initDefaultParam runs. A backslash at the end of the string
	 * or before any other character prints as itself.
	 */
	private int parseStringWithFormat(String string){
        int parseRet = 1;

        int totalLineCnt = 0;
        int currentLineWidth = 0;

        String s = string;

        int parseIndext = 0;
        int strLength = s.length();

        System.out.printf("count = %d \r\n", strLength);
        System.out.printf("string = %s \r\n", string);

        stringConfig.lines.add(new TextLine());

        while(parseIndext < strLength)
        {
            CharStyle charAttribute = new CharStyle();
            int          charCode = s.codePointAt(parseIndext);

			if(charCode == 13){
                parseIndext += 1;
                continue;
            }
			
            if(charCode == 10) // 换行符
            {
                System.out.printf("找到一个NNNNN \n");
                // A newline in the last position closes the line without opening an empty one.
                if(parseIndext != (strLength - 1))
                {
                    stringConfig.lines.add(new TextLine());
                }
                totalLineCnt += 1;
                totalLine  +=1;
                currentLineWidth = 0;
                parseIndext += 1;
                continue;
            }

            if (charCode == 0x5C && parseIndext < (strLength - 1)) // 0x5C = '\'
            {
                int charCodeNext = s.codePointAt(parseIndext + 1);
                if (charCodeNext == 0x6C) // 0x6C = 'l',下划线
                {
                    parseIndext += 2;
                    curIsUnderLine = !curIsUnderLine;
                    charAttribute.underline = curIsUnderLine;

                    System.out.println("打印下划线："+curIsUnderLine);
                    continue;
                }
                if (charCodeNext == 0x62) // 0x62 = 'b',加粗
                {
                    parseIndext += 2;
                    curIsBold = !curIsBold;
                    charAttribute.bold = curIsBold;

                    System.out.println("加粗："+curIsBold);
                    continue;
                }
                if (charCodeNext == 0x75) // 0x75 = 'u',反显
                {
                    parseIndext += 2;
                    curIsReverse = !curIsReverse;
                    charAttribute.reverse = curIsReverse;

                    System.out.println("反显："+curIsReverse);
                    continue;
                }
            }

            charAttribute.bold = curIsBold;
            charAttribute.reverse = curIsReverse;
            charAttribute.underline = curIsUnderLine;
            charAttribute.codePoint = charCode;

            int height = getRealFontSize();
            int extraHigh = 0;
            // Advance in dots: with a 24-dot font and mulWidth 1, charWidth is 3, so codes below
            // 255 take 12 dots and others take 24; mulWidth 2 doubles both.
            int charWidth = height/8 * mulWidth;
            int extraWidth;
            
            if(charCode < 255){
            	extraWidth = charWidth*4 ;
            }else{
            	extraWidth = charWidth*8 ;
            }
            
            currentLineWidth += extraWidth;

            stringConfig.lines.get(totalLineCnt).chars.add(charAttribute);

            stringConfig.lines.get(totalLineCnt).width = currentLineWidth;
            stringConfig.lines.get(totalLineCnt).height = height;

            int pixelWidth = 0;

            // Wraps once less than one wide character of room is left: at 24 dots and scale 1 the
            // limit is 360, so a line holds 31 codes below 255 (372 dots) or 16 wider characters
            // (384 dots).
            if (currentLineWidth > (PRINTER_PAPER_WIDTH - ( charWidth * 8))) {
                stringConfig.lines.add(new TextLine());
                totalLineCnt += 1;
                totalLine  +=1;
                currentLineWidth = 0;
            }

            // Advances by the code point's char count, matching the char length parseIndext is
            // compared against.
            parseIndext += Character.charCount(charCode);
		}
        // Number of closed lines; the line still being filled is not counted.
        stringConfig.lineCount = totalLineCnt;
        System.out.println(" --- totalLineCnt-->"+stringConfig.lineCount);
		return 0;
	}
    // 根据字体获取对应高度
    private int getRealFontSize() {
        switch (fontSize) {
            case FONT_HZ16ST_ASC8x16E:
                return 16;
            case FONT_HZ24ST_ASC12x24E:
                return 24;

            case FONT_HZ32ST_ASC16x32E:
                return 32;
            case FONT_HZ48ST_ASC24x48E:
                return 48;
            default:
                return 24;
        }
    }
    
    


	/**
	 * 打印脚本文件。
	 * @param data 脚本二进制内容指文本内容。
	 * @return
	 * @throws SDKException
	 */
	public int printScript(String data) throws SDKException {
		
		// Rejects null, then sends the text as GBK bytes with field code 'J' and no header.
		if(data == null){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] bin;

		bin = StringUtil.str2bytesGBK(data);

		byte[] ctrlbytes = new byte[8];
		Arrays.fill(ctrlbytes, (byte) (-1));
			
		PrintRespCode printRespCode =  PrinterCommand.getInstance().printFields((byte) ('J'), (byte) -1, (byte) 0, null,ctrlbytes,bin);
		return transformPrintRespCode(printRespCode);
	}

	/**
	 * 打印全黑。
	 * @return
	 * @throws SDKException
	 */
	public PrintRespCode printBlack() throws SDKException {
		
		// Sends code 'O', with the control bytes also used as the body.
		byte[] ctrlbytes = new byte[8];
		Arrays.fill(ctrlbytes, (byte) (-1));

		return PrinterCommand.getInstance().printFields((byte) ('O'), (byte) -1, (byte) 0, null,ctrlbytes,ctrlbytes);
	}

	/**
	 * 按指定的缩放比例打印图片。
	 * @param width 图片宽度。
	 * @param height 图片高度。
	 * @param portion 打印比例。
	 * @return
	 * @throws SDKException
	 */
	public int printImg(int width,int height,int portion)  throws SDKException {
			
		// The width is rounded up to a multiple of 8, so 100 becomes 104, and must then be at most
		// 384. Only the first two bytes of each len2LLVAR result go into the six-byte parameter.
		// The job is sent with code 255 and the control bytes as its body.
		if(width ==0 || height == 0){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
        PrintRespCode printResult =  PrintRespCode.Print_Success;

        if(width % 8 !=0 ){
			width =width +  8 - width % 8 ;
        }
        
        if(width > PRINTER_PAPER_WIDTH){
        	throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_WIDTH);
        }
		
		byte[] ctrlbytes = new byte[8];
		Arrays.fill(ctrlbytes, (byte) (-1));
		
		byte[] binWidth = LengthUtil.len2LLVAR(width);
		byte[] binHeight = LengthUtil.len2LLVAR(height);
		byte[] binPortion = LengthUtil.len2LLVAR(portion);
		
		byte[] lenParam = {binWidth[0], binWidth[1], binHeight[0], binHeight[1], binPortion[0], binPortion[1]};
		
		printResult = PrinterCommand.getInstance().printFields((byte)(255), (byte) -1, (byte) 0, lenParam,ctrlbytes,ctrlbytes);
		
		return transformPrintRespCode(printResult);
	}

	/**
	 * 按指定的缩放比例打印图片，二进制应是黑白点阵位图的点阵数据。
	 * @param width 图片宽度。
	 * @param height 图片高度。
	 * @param portion 打印比例。
	 * @param bitMapData 二进制位图点阵数据。
	 * @return
	 * @throws SDKException
	 */
	public int printBitmap(int width,int height ,int portion,byte[]bitMapData) throws SDKException {

		// Same size checks and six-byte parameter as printImg, but the bitmap itself is sent with
		// code 'M'. Data of 5000 bytes or more is rejected, and a null array fails at the length
		// check.
		if(width ==0 || height == 0 ||  bitMapData.length >=5000){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

        PrintRespCode printResult =  PrintRespCode.Print_Success;

        if(width % 8 !=0 ){
			width =width +  8 - width % 8 ;
        }
        
        if(width > PRINTER_PAPER_WIDTH){
        	throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_WIDTH);
        }
		
		byte[] ctrlbytes = new byte[8];
		Arrays.fill(ctrlbytes, (byte) (-1));
		
		byte[] binWidth = LengthUtil.len2LLVAR(width);
		byte[] binHeight = LengthUtil.len2LLVAR(height);
		byte[] binPortion = LengthUtil.len2LLVAR(portion);
		
		byte[] lenParam = {binWidth[0], binWidth[1], binHeight[0], binHeight[1], binPortion[0], binPortion[1]};

		printResult = PrinterCommand.getInstance().printFields((byte)('M'), (byte) -1, (byte) 0, lenParam,ctrlbytes,bitMapData);
		
		return transformPrintRespCode(printResult);
	}

	/**
	 * 检测黑标。
	 * @return 打印机状态码。
	 * @throws SDKException
	 */
	public int checkBlackmark() throws SDKException {
		// Returns the waitPrintDone result mapped through transformPrintRespCode.
		return transformPrintRespCode(PrinterCommand.getInstance().waitPrintDone());
	}

	/**
	 * 打印二维码或条形码。
	 * @param type 打印类型,0=条形码,1=二维码。
	 * @param algorithm 算法：0-2：表示Code128A-C；255：表示QRCODE。
	 * @param barcodeHeight 条形码高度。
	 * @param dots 宽度模式。
	 * @param text 条码内容值。
	 * @return
	 * @throws SDKException
	 */
	public int printDimensionalBarCode(int type,int algorithm,int barcodeHeight,int dots,String text) throws SDKException {
		// The height goes through len2LLVAR and the text is sent as GBK bytes; type, algorithm and
		// dots pass through unchanged.
		return transformPrintRespCode(PrinterCommand.getInstance().printRaster(type, algorithm,
				LengthUtil.len2LLVAR(barcodeHeight), dots, StringUtil.str2bytesGBK(text)));
	}

	public static final int BARCODE_TYPE_ONE = 0;
	public static final int BARCODE_TYPE_TWO = 1;

	public static final int ALGORITHM_CODE128A = 0;
	public static final int ALGORITHM_CODE128B = 1;
	public static final int ALGORITHM_CODE128C = 2;

	public static final int ALGORITHM_QRCODE = 255;

    /**
     * Maps each known code to its status bit; Printer_Vol_TooLow gives (byte) -128, which is 0x80,
     * and any other code, including null, gives 0xFF.
     */
    private byte transformPrintRespCode(PrintRespCode respCode) {
    	int ret = -1;
	    if (PrintRespCode.Print_Success == respCode) {
	        return (byte) 0;
	    } else if (PrintRespCode.Printer_PaperLack == respCode) { // 缺纸
	        return (byte) 8;
	    } else if (PrintRespCode.Printer_PaperTypeError == respCode) { // 纸张类型错误
	        return (byte) 16;
	    } else if (PrintRespCode.Printre_TooHot == respCode){  // 过热
	    	return (byte) 32;
	    }else if (PrintRespCode.Printer_Busy == respCode){  // 忙
	    	return (byte) 64;
	    }else if (PrintRespCode.Printer_Vol_TooLow == respCode){  // 低压
	    	return (byte) -128;
	    } 
	    return (byte) ret;
	}
}
