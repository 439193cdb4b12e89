/*
 * Turns a list of styled text entries into one printable bitmap, in two stages. convert splits
 * each entry's text into runs of code points below 255 and runs of all others, builds a TextPaint
 * for each run, and packs the measured Word pieces into LinesAttr rows. A new row starts when a
 * row's remaining width runs out or when the text starts with a newline. The lines and currentLine
 * fields carry this state across startLine and the recursive layoutText calls. drawLines then
 * sizes an RGB_565 bitmap from the row heights, draws each row left, centred or right, and can
 * rotate the result 180 degrees. Typefaces come from loadSystemFonts or setCustomFonts; until
 * those run, getTypeface reads null fields.
 */
package com.evretec.smartposapi.printer;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evretec.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TextConvertor {
	private static String TAG = "Printer2";
	/**
	 * Makes two passes over the rows: the first only adds up the bitmap height, and the second
	 * draws. A row gets its own vertical slot when it is the first one, when it is flagged
	 * isLineBreak, or when the previous entry's offset plus this row's width passes maxWidth.
	 * dotSpacing adds that many pixels between slots.
	 */
	public Bitmap drawLines(List<LinesAttr> lines, int maxWidth, int dotSpacing, boolean reverse180){
		 int lineNum = (lines == null) ? 0 : lines.size();
         Log.d(TAG, "lines num:"+lineNum);
                 
         Bitmap newb = null;

         float x = 0, y = 2;
 		// A row with height 0 reuses the previous row's height. Example: two rows 24 and 30 high
 		// with dotSpacing 4 give maxY = 6 + 28 + 34 + 30/2 = 83.
 		float lineHeight = 24, lastLineHeight = 24, maxY = 6;
 		float lastPos = 0;
 		for (int i = 0; i < lineNum; i++) {
            LinesAttr lineAttr = lines.get(i);
            if(lineAttr.height > 0)
                  lineHeight = lineAttr.height;
                        
            if(0 == i) {
                maxY += lineHeight + dotSpacing;
                lastPos = 0;
            }else{
                if(lineAttr.isLineBreak) {
                      maxY += lineHeight + dotSpacing;
                      lastPos = 0;
                }else {
                	// lastPos holds only the previous entry's offset plus width, not a running
                	// total, so the overflow test compares just two neighbouring entries.
                	if(lastPos + lineAttr.width > maxWidth) { // 需要换行
                		maxY += lineHeight + dotSpacing;
                		lastPos = 0;
                	}
                }
            }
            // This overwrites the 0 set above, so the next comparison always starts from this
            // entry's own extent.
            lastPos = lineAttr.offset + lineAttr.width;
         }
        	 // 最后一行需要留居中位置一半的空白下行间距
        	 maxY += lineHeight/2.0f;   

         // The fractional height is truncated. RGB_565 has no alpha, so erasing to white gives the
         // blank paper colour.
         newb = Bitmap.createBitmap(maxWidth, (int) maxY, Bitmap.Config.RGB_565);
         newb.eraseColor(Color.WHITE);
         Canvas cans = new Canvas(newb);
         Paint paint = new Paint();

         // The second pass moves y by the previous row's height (lastLineHeight), so y is always
         // the top of the current row.
         lastPos = 0;
         lastLineHeight = 24;
         for (int i = 0; i < lineNum; i++) {
            LinesAttr lineAttr = lines.get(i);

            if(i > 0){
                // This uses the same break test as the first pass, so each row lands in the height
                // that was reserved for it.
                if((lineAttr.isLineBreak || lastPos + lineAttr.width > maxWidth)) {
                      y += lastLineHeight + dotSpacing;
                }
            }

            lastPos = lineAttr.offset + lineAttr.width;
            if(lineAttr.height > 0)
                  lastLineHeight = lineAttr.height;
                  
            // For left alignment x is the row offset. For centre with maxWidth 384 and width 100,
            // x = 142; for right alignment, x = 284.
            x = lineAttr.offset;
            
            if (lineAttr.align == Align.CENTER)
            {
            	x = (maxWidth - lineAttr.width) / 2.0f;
            }

            if (lineAttr.align == Align.RIGHT)
            {
            	x = maxWidth - lineAttr.width;
            }
            
            StringBuffer lineText = new StringBuffer();

            // A row without words draws nothing but still takes its height slot.
            if(lineAttr.wordsAttrs.size() > 0){                          
               boolean isArabic = false;
               // If any word falls in the ranges containsArabic checks, the whole row is drawn as
               // one joined string with the first word's styling, so the platform shapes and
               // orders it as a single run.
               for (Word word : lineAttr.wordsAttrs){
            	   if (containsArabic(word.text))
            	   {
            		   isArabic = true;
            		   break;
            	   }
               }
               
               // The row's baseline is measured from the row top that y holds.
               float baseline = y + lineAttr.baseline;
               
               if (isArabic == true)
               {
                  Log.d(TAG, "isArabic="+isArabic);
                  
                  TextPaint word_paint = lineAttr.wordsAttrs.get(0).paint;
                  paint.setTypeface(word_paint.getTypeface());
                  paint.setTextSize(word_paint.getTextSize());
                  paint.setTextScaleX(word_paint.getTextScaleX());
                  paint.setFakeBoldText(word_paint.isFakeBoldText());
                  paint.setUnderlineText(word_paint.isUnderlineText());
                  paint.setTextSkewX(word_paint.getTextSkewX());
                  paint.setLetterSpacing(word_paint.getLetterSpacing());
                  
                  paint.setTextAlign(Paint.Align.LEFT);
                  // This path anchors on the offset, not the row width. With maxWidth 384 and
                  // offset 0, centred text is drawn around x 192 and right-aligned text ends at x
                  // 384.
                  int textX = lineAttr.offset;
                          
                  if (lineAttr.align == Align.CENTER)
                  {
                  	textX = (maxWidth - lineAttr.offset) / 2;
                  	paint.setTextAlign(Paint.Align.CENTER);
                  }

                  if (lineAttr.align == Align.RIGHT)
                  {
                  	textX = (maxWidth - lineAttr.offset);
                  	paint.setTextAlign(Paint.Align.RIGHT);
                  }
                  
                  for (Word word : lineAttr.wordsAttrs)
                  {
                	  lineText.append(word.text);
                  }
                  
                  cans.drawText(lineText.toString(), textX, baseline, paint);
               }
               else {
      	          // Each word is drawn with its own paint settings, and x advances by the word's
      	          // measured width so the next word follows on.
      	          for(int j = 0; j < lineAttr.wordsAttrs.size(); j++){
                     Word word = lineAttr.wordsAttrs.get(j);
                     // The value comes from the entry's lineThrough. Any value above 0 draws a
                     // 2-pixel black line, and 2 makes it dashed, 4 pixels on and 2 off.
                     int line_box_underline = word.underline;
                              
                     TextPaint word_paint = word.paint;
                     
                     paint.setTextAlign(Paint.Align.LEFT);
                     paint.setTypeface(word_paint.getTypeface());
                     paint.setTextSize(word_paint.getTextSize());
                     paint.setTextScaleX(word_paint.getTextScaleX());
                     paint.setFakeBoldText(word_paint.isFakeBoldText());
                     paint.setUnderlineText(word_paint.isUnderlineText());
                     paint.setTextSkewX(word_paint.getTextSkewX());
                     paint.setLetterSpacing(word_paint.getLetterSpacing());
                     
                     lineText.append(word.text);            
                     cans.drawText(word.text, x, baseline, paint);
                     
                     float draw_x = x;
                     // The line sits a third of the text size above the baseline, so it crosses
                     // the glyph body. Example: text size 24 and baseline 20 give y 12.
                     float draw_y = baseline - word_paint.getTextSize()/3.0f;
                     x += word.width;
                     
                     Paint line_paint = null;
                     if (line_box_underline > 0) 
                     {                                
	                        line_paint = new Paint();
	                        line_paint.setStyle(Paint.Style.FILL);
	                        line_paint.setColor(Color.BLACK);
	                        line_paint.setStrokeWidth(2);
	                        if (line_box_underline == 2)
	                        	line_paint.setPathEffect(new DashPathEffect(new float[]{4, 2, 4, 2},0));
	                        line_paint.setAntiAlias(true);
	                        cans.drawLine(draw_x, draw_y, x, draw_y, line_paint);
                     }
                  }
               }

               Log.d(TAG, lineText.toString());
            }else{
            	Log.d(TAG, "\\n");
            }
         }

         cans.save();
         cans.restore();
         
         
         // rotate is called even for 0 degrees. It returns a new bitmap and recycles newb, or
         // returns null if memory runs out.
         int degree = reverse180?180:0;
         return rotate(newb, degree);
        }

        /**
         * Rotates about the bitmap centre with filtering. The finally block recycles the input on
         * success and on OutOfMemoryError alike, so the caller must not use beforeBm afterwards.
         */
        private Bitmap rotate(Bitmap beforeBm, int degrees) {
            Bitmap afterBm = null;
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) beforeBm.getWidth() / 2, (float) beforeBm.getHeight() / 2);
            try {
                afterBm = Bitmap.createBitmap(beforeBm, 0, 0, beforeBm.getWidth(), beforeBm.getHeight(), m, true);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                return null;
            } finally {
                if (beforeBm != null) {
                    beforeBm.recycle();
                }
            }
            
            return afterBm;
        }



	/**
	 * These hold the state of the conversion in progress; currentLine indexes the last row in
	 * lines. Each convert call replaces them, so one instance handles one conversion at a time.
	 */
	List<LinesAttr> lines = null;
	int currentLine = -1;

    /**
     * Returns null for null or empty input. The first entry opens the first row. An entry with
     * newline set opens a row for the next entry, so each row takes its offset, align and
     * isLineBreak from the entry that opened it.
     */
    public List<LinesAttr> convert(List<TextEntity> textInfoList, int maxWidth, int letterSpacing) {
    	if (textInfoList == null || textInfoList.size() <= 0)
    	{
    		return null;
    	}
    	
    	lines = new ArrayList<LinesAttr>();
    	currentLine = -1;
    	
    	// The result is passed to setLetterSpacing, which Android reads in em units. Example:
    	// letterSpacing 10 gives about 0.394.
    	float letterSpacingCm = ((float)letterSpacing * 0.03937008f);
    	int textInfoSize = (textInfoList == null) ? 0 : textInfoList.size();
    	
    	for(int i = 0; i < textInfoSize; i++) {
        	TextEntity textInfo = textInfoList.get(i);  
        	if(0 == i) {
        		startLine(maxWidth, textInfo);
        	}

        	String str = textInfo.text;
        	// Carriage returns become spaces, so only a line feed triggers the forced break in
        	// layoutText.
        	str = str.replaceAll("\r", " ");

    		// Each run gets its own paint, because Latin and other runs use separate font sizes,
    		// multiples and typefaces.
    		List<Segment> segments = splitByScript(str);
	    	for (Segment each : segments) {
	    		TextPaint textPaint = createPaint(textInfo, each.latin);
	    		textPaint.setLetterSpacing(letterSpacingCm);
	    		layoutText(maxWidth, textPaint, each.text, textInfo);	    		
	    	}

        	if(textInfo.newline && i < textInfoSize - 1) {
        		startLine(maxWidth, textInfoList.get(i+1));
        	}        	
    	}

    	return lines;
    }

    /**
     * Appends an empty row sized to maxWidth, makes it current, and copies its position and
     * alignment from the given entry.
     */
    private void startLine(int maxWidth, TextEntity textInfo) {
    	lines.add(new LinesAttr(maxWidth));
    	currentLine++;
    	lines.get(currentLine).offset = textInfo.offset;
    	lines.get(currentLine).isLineBreak = textInfo.isLineBreak;
    	lines.get(currentLine).align = textInfo.align;
    }

    /**
     * Places text on the current row and recurses on any leftover text. A leading line feed opens
     * a new row and drops that character. A row with no width left is replaced by a new one first.
     * measureBreak then decides how much fits: all of it is added as one Word, or else the fitting
     * prefix is added and the rest goes on to a new row.
     */
    private void layoutText(int maxWidth, TextPaint textPaint, String text, TextEntity textInfo) {
    	int totalLen = text.length();    	
    	if(text.indexOf((char)10) == 0) { // 强制换行
    		startLine(maxWidth, textInfo);
    		layoutText(maxWidth, textPaint, text.substring(1), textInfo);
    		return;
		}

    	int remainingWidth = lines.get(currentLine).getRemainingWidth();

    	// A new line is opened and remainingWidth is read again, so the break below is measured
    	// against the new line's width.
    	if(remainingWidth <= 0) {
    		startLine(maxWidth, textInfo);
    		remainingWidth = lines.get(currentLine).getRemainingWidth();
    	}

    	int breakLen = measureBreak(text, textPaint, remainingWidth);

    	if(breakLen == totalLen) { 
    		Word wordsAttr = new Word(textPaint, text, textInfo.lineThrough);
    		if(!lines.get(currentLine).addWordsAttr(wordsAttr)) {
    			startLine(maxWidth, textInfo);
    			lines.get(currentLine).addWordsAttr(wordsAttr);
    		}
    	}else {
    		Word wordsAttr = new Word(textPaint, text.substring(0, breakLen), textInfo.lineThrough);
    		if(!lines.get(currentLine).addWordsAttr(wordsAttr)) { 
    			startLine(maxWidth, textInfo);
    			lines.get(currentLine).addWordsAttr(wordsAttr);
    		}else {
    			// The prefix filled this row, so a fresh row is opened before the remainder is
    			// laid out.
    			startLine(maxWidth, textInfo);
    		}

    		layoutText(maxWidth, textPaint, text.substring(breakLen), textInfo);
    	}  	
    }
    
    // 测出折断的位置
    private int measureBreak(String text, TextPaint textPaint, int remainingWidth) {
    	StaticLayout layout = new StaticLayout(text, textPaint, remainingWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    	if(layout.getLineCount() == 1) {
    		return text.length();
    	}else if(layout.getLineCount() > 1) {
    		return layout.getLineEnd(0);
    	}

    	return 0;
    }

	/**
	 * The font size is the lattice size times the height multiple, truncated to int. The
	 * horizontal scale is the width multiple divided by the height multiple. Example: TWENTY_FOUR
	 * with height multiple 2 and width multiple 1 gives size 48 and scaleX 0.5. Latin runs use the
	 * eng values and typeface, and other runs use the chn ones.
	 */
	private TextPaint createPaint(TextEntity textInfo, boolean isEngChar) {
		float multipleHeight = textInfo.multipleHeight;
		float multipleWidth = textInfo.multipleWidth;

		float engMultipeWidth = textInfo.getEngMultipeWidth();
		float engMultipeHeight = textInfo.getEngMultipeHeight();
		
		int chnfontSite = getFontSize(textInfo.getFontsize());
		int engfontSite = getFontSize(textInfo.getEngfontsize());
		
		int multipleFontSize = (int)(chnfontSite*multipleHeight);
		float scaleX = (float)((1.0/((double)multipleHeight)) * ((double)multipleWidth));

		TextPaint paint = new TextPaint();
		paint.setFakeBoldText(textInfo.isBoldFont);
		paint.setUnderlineText(textInfo.isUnderLined);
		// Italic is made by skewing glyphs by -0.25; otherwise the paint keeps its default skew.
		paint.setTextSkewX(textInfo.isItalic ? -0.25f: paint.getTextSkewX());

        if(isEngChar){
        	if (textInfo.engFontTypeface == null) {
        		paint.setTypeface(getTypeface(textInfo.engFontType, true));
			}else {
				paint.setTypeface(textInfo.engFontTypeface);
			}
        	
        	float scaleX2 = (float)((1.0/((double)engMultipeHeight)) * ((double)engMultipeWidth));
        	paint.setTextSize((int)(engfontSite*engMultipeHeight));
        	paint.setTextScaleX(scaleX2);
        }else{
        	if (textInfo.chnFontTypeface == null) {
        		paint.setTypeface(getTypeface(textInfo.chnFontType, false));
			}else {
				paint.setTypeface(textInfo.chnFontTypeface);
			}

        	float scaleX2 = (float)((1.0/((double)multipleHeight)) * ((double)multipleWidth));
        	paint.setTextSize((int)(chnfontSite*multipleHeight));
        	paint.setTextScaleX(scaleX2);
        }	

		return paint;
	}
	
	
	/**
	 * One printed row. width sums its words' widths, height is the tallest word, and baseline is
	 * recomputed each time a taller word arrives.
	 */
	public static class LinesAttr {
        private List<Word> wordsAttrs = new ArrayList<Word>();
        Align align = Align.LEFT;
        private float width = 0;
        private float height = 0;
        private float baseline = 0;
        private int offset = 0;
        boolean isLineBreak = true;
        private final int maxWidth;

        public LinesAttr(int maxWidth) {
        	this.maxWidth = maxWidth;
		}
        public boolean addWordsAttr(Word wordsAttr) {
	            wordsAttrs.add(wordsAttr);
	            width += wordsAttr.width;
	            if(height < wordsAttr.height){
	                height = wordsAttr.height;
	                Paint.FontMetrics fontMetrics = wordsAttr.paint.getFontMetrics();
	                // Font-metric top is negative, so this centres the glyph box in the row
	                // height. Example: height 24, top -22, bottom 6 give baseline (24 - 6 + 22) /
	                // 2 = 20.
	                baseline = (height-fontMetrics.bottom-fontMetrics.top)/2;
	            }
	            return true;
        }

		/**
		 * The result is truncated to int and goes negative once the words overrun the row;
		 * layoutText treats 0 or less as a full row.
		 */
		public int getRemainingWidth() {
			return (int) (maxWidth-offset-width);
		}

        

    }
	
    /**
     * A text piece measured once, when it is built. width is the advance from measureText,
     * including letter spacing. height is the larger of the text size and the drawn bounds.
     */
    private static class Word {
        private TextPaint paint;
        private String text;
        private float width;
        private float height;
        private int underline;

        public Word(TextPaint paint, String text, int underline) {
        	Rect bounds = new Rect();
            this.paint = paint;
            this.text = text;
            paint.getTextBounds(text, 0, text.length(), bounds);
            width = paint.measureText(text);
            height = Math.max(paint.getTextSize(), bounds.height());
            this.underline = underline;
        }
    }
	
    /**
     * loadSystemFonts reads these paths; a file that fails to load leaves its field null.
     */
    public final static String SIMSUN_PATH = "system/fonts/simsun.ttc";
    public final static String SIMKAI_PATH = "system/fonts/SIMKAI.TTF";
    public final static String MSGOTHIC_PATH = "system/fonts/MSGOTHIC.TTC";
    public final static String MSYH_PATH = "system/fonts/MSYH.TTF";
    public final static String IMPACT_PATH = "system/fonts/IMPACT_REGULAR.TTF";
    public final static String AVENIR_PATH = "system/fonts/AVENIR_NEXT_CONDENSED_BLOD.TTF";
    public final static String FZZDX_PATH = "system/fonts/fzzdx.ttf";
    public final static String FZZDXCT_PATH = "system/fonts/fzzdxct.ttf";
    private Typeface simsunTypeface = null, simkaiTypeface = null, fzzdxTypeface = null, msGothicTypeface = null, msyhTypeface = null, impactTypeface = null, avenirTypeface = null, customChnTypeface=null, customEngTypeface=null;

    /**
     * With an AssetManager the paths name assets; without one they are file paths. A null path is
     * skipped, and a failed load prints the stack trace and keeps the earlier typeface.
     */
    public void setCustomFonts(AssetManager assetManager, String customChnPath, String customEngPath) {
    	if (customChnPath != null) {
    		try {
    			if (assetManager == null) {
    				customChnTypeface = Typeface.createFromFile(customChnPath);
				} else {
    				customChnTypeface = Typeface.createFromAsset(assetManager, customChnPath);
				}		
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	if (customEngPath != null) {
    		try {
    			if (assetManager == null) {
    				customEngTypeface = Typeface.createFromFile(customEngPath);
				} else {
    				customEngTypeface = Typeface.createFromAsset(assetManager, customEngPath);
				}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Each font has its own try block, so one missing file does not stop the others from loading.
     */
    public void loadSystemFonts() {
        try {
        	simsunTypeface = Typeface.createFromFile(SIMSUN_PATH);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        try {
        	simkaiTypeface = Typeface.createFromFile(SIMKAI_PATH);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        try {
        	fzzdxTypeface = Typeface.createFromFile(FZZDX_PATH);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        try {
        	msGothicTypeface = Typeface.createFromFile(MSGOTHIC_PATH);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }        
        try {
        	msyhTypeface = Typeface.createFromFile(MSYH_PATH);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }     
        try {
        	impactTypeface = Typeface.createFromFile(IMPACT_PATH);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }     
        try {
        	avenirTypeface = Typeface.createFromFile(AVENIR_PATH);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }     
    }
    
    /**
     * Starts with a fallback: for Latin runs, simsun if it loaded, else fzzdx; for other runs,
     * Typeface.DEFAULT. The switch then overrides it. MSGOTHIC, IMPACT_REGULAR and AVENIR apply to
     * Latin runs only. The result can be null when the chosen font did not load.
     */
    private Typeface getTypeface(FontType fontType, boolean isEngChar)
    {
    	Typeface tmp = null;
 	    if (isEngChar)
 	    {
 	    	if (simsunTypeface != null) {
 	    		tmp = simsunTypeface;
			} else {
 				tmp = fzzdxTypeface;
			}
 	    }
 	    else
 	    {
   		tmp = Typeface.DEFAULT;
 	    }
    	
    	// A null fontType makes the switch throw NullPointerException; it is caught here, so the
    	// fallback chosen above is returned.
    	try {
    		switch (fontType) 
        	{
 	            case SIMSUM:
 	               tmp = simsunTypeface;
 	               break;
 	            case SIMKAI:
 	               tmp = simkaiTypeface;
 	               break;
 	            case FZZDX:
 	               tmp = fzzdxTypeface;
 	               break;  
 	            case DEFAULT:
 	               tmp = Typeface.DEFAULT;
 	               break;  
 	            case MSGOTHIC:
 	            	if(isEngChar)
 	            	{
 	            		tmp = msGothicTypeface;
 	            	}
 	            	break;
 	            case MSYH:
 	            	tmp = msyhTypeface;
 	            	break;
 	            case IMPACT_REGULAR:
 	            	if(isEngChar)
 	            	{
 	            		tmp = impactTypeface;
 	            	}
 	            	break;
 	            case AVENIR_NEXT_CONDENSED_BLOD:
 	            	if(isEngChar)
 	            	{
 	            		tmp = avenirTypeface;
 	            	}
 	            	break;
             // With no break here, control falls into default, which only breaks.
             case APP_SELF_DEFINE:
            	 if(isEngChar)
            	 {
            		 if (customEngTypeface != null) {
            			 tmp = customEngTypeface;
					}
            	 }
            	 else
            	 {
            		 if (customChnTypeface != null) {
            			 tmp = customChnTypeface;
					}
            	 }
            default:
                 break;
         }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return tmp;
    }

	/**
	 * Maps the lattice enum to a pixel size; null or an unlisted value gives 24.
	 */
	private int getFontSize(FontLattice size){
        int site = 24;
        if (size == null) {
        	return site;
        }
        switch (size) {
			case EIGHT:
			{
				site = 8;
				break;
			}			
			case SIXTEEN:
			{
				site = 16;
				break;
			}
			case EIGHTEEN:
			{
				site = 18;
				break;
			}
			case TWENTY:
			{
				site = 20;
				break;
			}
			case TWENTY_TWO:
			{
				site = 22;
				break;
			}
			case TWENTY_FOUR:
			{
				site = 24;
				break;
			}
			case TWENTY_SIX:
			{
				site = 26;
				break;
			}
			case TWENTY_EIGHT:
			{
				site = 28;
				break;
			}
			case THIRTY:
			{
				site = 30;
				break;
			}
			case THIRTY_TWO:
			{
				site = 32;
				break;
			}
			case THIRTY_SIX:
			{
				site = 36;
				break;
			}
			case FORTY:
			{
				site = 40;
				break;
			}
			case FORTY_FOUR:
			{
				site = 44;
				break;
			}
			case FORTY_EIGHT:
			{
				site = 48;
				break;
			}
		}
		return site;
	}
	

    /**
     * True for code points in U+0600–06FF, U+0750–077F, U+08A0–08FF or U+0900–097F.
     */
    private static boolean isArabicCodePoint(int codePoint) {
        String arabic = "\u0600";
        int arabicCodePoint = new String(arabic).codePointAt(0);
        String arabictemp = "\u06ff";
        int arabictempCodePoint = new String(arabictemp).codePointAt(0);

        String arabic1 = "\u0750";
        int arabicCodePoint1 = new String(arabic1).codePointAt(0);
        String arabictemp1 = "\u077f";
        int arabictempCodePoint1 = new String(arabictemp1).codePointAt(0);

        String arabic2 = "\u08a0";
        int arabicCodePoint2 = new String(arabic2).codePointAt(0);
        String arabictemp2 = "\u08ff";
        int arabictempCodePoint2 = new String(arabictemp2).codePointAt(0);

        String arabic3 = "\u0900";
        int arabicCodePoint3 = new String(arabic3).codePointAt(0);
        String arabictemp3 = "\u097f";
        int arabictempCodePoint3 = new String(arabictemp3).codePointAt(0);

        if ((codePoint >= arabicCodePoint && codePoint <= arabictempCodePoint) 
        		|| (codePoint >= arabicCodePoint1 && codePoint <= arabictempCodePoint1) 
        		|| (codePoint >= arabicCodePoint2 && codePoint <= arabictempCodePoint2) 
        		|| (codePoint >= arabicCodePoint3 && codePoint <= arabictempCodePoint3) ) 
        {
            return true;
        }
        
        
        return false;
    }
    
    /**
     * Tests the same four ranges as isArabicCodePoint with regex search, recompiling the patterns
     * on each call; drawLines uses it to choose the single-string path.
     */
    private static boolean containsArabic(String str)
    {
        String strPattern = "[\u0600-\u06ff]";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(str); 

        String strPattern1 = "[\u0750-\u077f]";
        Pattern p1 = Pattern.compile(strPattern1);
        Matcher m1 = p1.matcher(str); 

        String strPattern2 = "[\u08a0-\u08ff]";
        Pattern p2 = Pattern.compile(strPattern2);
        Matcher m2 = p2.matcher(str); 

        String strPattern3 = "[\u0900-\u097f]";
        Pattern p3 = Pattern.compile(strPattern3); 
        Matcher m3 = p3.matcher(str); 

        if (m.find() || m1.find() || m2.find() ||  m3.find()) {
            return true;
        }
        
        return false;    
    }

    /**
     * True if any character lies in U+4E00–U+9FA5.
     */
    private static boolean containsChinese(String str)
    {
        String strPattern = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(str);    
        if (m.find()) {
            return true;
        }
        
        return false;    
    }      
    
    /**
     * The pattern must match the whole string and allows zero digits, so an empty string returns
     * true.
     */
    private static boolean isDigits(String str)
    {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);  
        if (isNum.matches())
        {
        	return true;
        }
        
        return false;
    }

     /**
      * True if the string holds at least one ASCII letter anywhere.
      */
     private static boolean containsLetters(String str)
    {
        String strPattern = "[a-zA-Z]+";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(str);
        if (m.find()) {
           return true;
        }
        
        return false;
    } 
     
    /**
     * Groups consecutive code points into runs below 255 (latin true) and runs of all others;
     * U+00FF itself counts as other. Example: "AB中文1" gives "AB" latin, "中文" other, "1" latin. An
     * empty string yields one empty segment with latin false.
     */
    private List<Segment> splitByScript(String text) {
 	    List<Segment> segments = new ArrayList<Segment>();
 	    int codePoint = 0;
 	    boolean latin = false;

 	    int textLen = text.length();

 	    StringBuffer unicodeBuffer = new StringBuffer();
 	    int idx = 0;

 	    while (idx < textLen) {
 	    	// idx indexes chars and advances by whole code points, so a surrogate pair is kept
 	    	// together in one run.
 	    	codePoint = text.codePointAt(idx);

  	    	if (idx == 0) {
  	    		unicodeBuffer = new StringBuffer();
  	    		unicodeBuffer.appendCodePoint(codePoint);

              latin = (codePoint < 255);
  	    	} else {
			        if (codePoint < 255) {
  	    			if (latin) {
	  		              unicodeBuffer.appendCodePoint(codePoint);
  	    			} else {
		  		          segments.add(new Segment(unicodeBuffer.toString(), latin));

			            unicodeBuffer.setLength(0);
  	    			    unicodeBuffer.appendCodePoint(codePoint);

		        		latin = true;
		        	}
			        } else {
			        	if (latin) {  	    			
			        		segments.add(new Segment(unicodeBuffer.toString(), latin));
			        		
			        		unicodeBuffer.setLength(0);
  	    			        unicodeBuffer.appendCodePoint(codePoint);

		        		    latin = false;
			        	} else {
  	    			        unicodeBuffer.appendCodePoint(codePoint);
			        	}
			        }
		    }

 	    	idx += Character.charCount(codePoint);
 	    }

 	    segments.add(new Segment(unicodeBuffer.toString(), latin));

 	    return segments;
    }
    
    /**
     * One run of text from splitByScript, with its flag for choosing the Latin or the other font
     * settings.
     */
    private static class Segment {
 	    private String text;
      private boolean latin = false;

      public Segment(String text, boolean latin) {
        this.text = text;
        this.latin = latin;
      }
    }
}
