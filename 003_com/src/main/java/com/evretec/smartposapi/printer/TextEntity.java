/*
 * Holds one text item's layout settings: the text, its font lattice size, fonts or Typefaces for
 * Chinese and English, alignment, width and height multiples, and style flags. The English size
 * and multiples default to the main ones, but lazily: their getters copy the main value into the
 * field on first read. Reading can therefore change the object, and any later change to the main
 * value no longer carries over. clone gives a shallow copy, so a template can be duplicated and
 * then adjusted.
 */
package com.evretec.smartposapi.printer;

import android.graphics.Typeface;

public class TextEntity implements Cloneable {

	/**
	 * Starts as TWENTY_FOUR, and getFontsize also restores that value when the field has been set
	 * to null.
	 */
	FontLattice fontsize = FontLattice.TWENTY_FOUR;
	/**
	 * null means follow fontsize; getEngfontsize replaces it with fontsize on the first read.
	 */
	FontLattice engfontsize = null;
	String text;
	boolean isBoldFont = false;
	Align align = Align.LEFT;
	boolean isUnderLined = false;
	float multipleHeight = 1f;
	float multipleWidth = 1f;
	/**
	 * -1 means follow the main multiple; the getters overwrite it with that multiple on the first
	 * read.
	 */
	float engMultipeWidth = -1;
	float engMultipeHeight = -1;
	FontType chnFontType = FontType.DEFAULT;
	FontType engFontType = FontType.SIMSUM;
	boolean isItalic = false;
	int     lineThrough = 0;
	boolean newline = true;
	int     offset = 0;
	Typeface chnFontTypeface = null;
    Typeface engFontTypeface = null;
    boolean isLineBreak = true;
    boolean autoTrunc = false;
    boolean colorInvert = false;
    boolean shapeInvert = false;
	    
    @Override
    protected Object clone() {
        Object o = null;
        try {
            o = (TextEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

	public TextEntity(String text, FontLattice fontsize, boolean isBoldFont, Align align) {
		this.text = text;
		this.fontsize = fontsize;
		this.isBoldFont = isBoldFont;
		this.align = align;
	}

    public TextEntity(String text, FontLattice fontsize, boolean isBoldFont, Align align, boolean isLineBreak) {
        this.text = text;
        this.fontsize = fontsize;
        this.isBoldFont = isBoldFont;
        this.align = align;
		this.isLineBreak = isLineBreak;
    }

	/**
	 * A null font type leaves the DEFAULT or SIMSUM default in place. A null fontsize is stored as
	 * given and only replaced later by getFontsize.
	 */
	public TextEntity(String text, FontType chnFontType, FontType engFontType, FontLattice fontsize, boolean isBoldFont,
					  Align align, boolean isLineBreak) {
		this.text = text;
		if(chnFontType!=null)
			this.chnFontType = chnFontType;
		if(engFontType!=null)
			this.engFontType = engFontType;
		this.fontsize = fontsize;
		this.isBoldFont = isBoldFont;
		this.align = align;
		this.isLineBreak = isLineBreak;
	}
    
    public TextEntity() {
    }

	public void setText(String text) {
		this.text = text;
	}

	public void setFontsize(FontLattice fontsize) {
		this.fontsize = fontsize;
	}

	public void setEngfontsize(FontLattice engfontsize) {
		this.engfontsize = engfontsize;
	}

	public void setBoldFont(boolean isBoldFont) {
		this.isBoldFont = isBoldFont;
	}

	public void setAlign(Align align) {
		this.align = align;
	}

	public void setUnderLined(boolean isUnderLined) {
		this.isUnderLined = isUnderLined;
	}

	public void setMultipleHeight(float multipleHeight) {
		this.multipleHeight = multipleHeight;
	}

	public void setMultipleWidth(float multipleWidth) {
		this.multipleWidth = multipleWidth;
	}

	/**
	 * Passing -1 makes getEngMultipeWidth follow multipleWidth again on its next call.
	 */
	public void setEngMultipeWidth(float engMultipeWidth) {
		this.engMultipeWidth = engMultipeWidth;
	}

	public void setEngMultipeHeight(float engMultipeHeight) {
		this.engMultipeHeight = engMultipeHeight;
	}

	public void setChnFontType(FontType chnFontType) {
		this.chnFontType = chnFontType;
	}

	public void setEngFontType(FontType engFontType) {
		this.engFontType = engFontType;
	}

	public void setItalic(boolean isItalic) {
		this.isItalic = isItalic;
	}

	public void setLineThrough(int lineThrough) {
		this.lineThrough = lineThrough;
	}

	public void setNewline(boolean newline) {
		this.newline = newline;
	}
	
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setChnFontTypeface(Typeface chnFontTypeface) {
		this.chnFontTypeface = chnFontTypeface;
	}

	public void setEngFontTypeface(Typeface engFontTypeface) {
		this.engFontTypeface = engFontTypeface;
	}

    public void setLineBreak(boolean isLineBreak) {
        this.isLineBreak = isLineBreak;
    }

    public void setAutoTrunc(boolean autoTrunc) {
        this.autoTrunc = autoTrunc;
    }

	public String getText() {
		return text;
	}

	/**
	 * Writes the default back into the field, so this read can change the object.
	 */
	public FontLattice getFontsize() {
		if (fontsize == null)
			fontsize = FontLattice.TWENTY_FOUR;
		return fontsize;
	}
	
	/**
	 * Copies the raw fontsize field once, without going through getFontsize. After that,
	 * setFontsize no longer changes the English size, and if fontsize is still null the method
	 * returns null.
	 */
	public FontLattice getEngfontsize() {
		if(engfontsize == null)
			engfontsize = fontsize;
		return engfontsize;
	}

	public boolean isBoldFont() {
		return isBoldFont;
	}

	public Align getAlign() {
		return align;
	}

	public boolean isUnderLined() {
		return isUnderLined;
	}

	public float getMultipleHeight() {
		return multipleHeight;
	}

	public float getMultipleWidth() {
		return multipleWidth;
	}
	
	/**
	 * Example: with multipleWidth 2 and no English width set, the first call stores and returns 2;
	 * setting multipleWidth to 3 afterwards still leaves this at 2.
	 */
	public float getEngMultipeWidth() {
		if(engMultipeWidth == -1)
			engMultipeWidth = multipleWidth;
		return engMultipeWidth;
	}
	
	/**
	 * Works like getEngMultipeWidth: the first read with -1 copies multipleHeight and keeps it.
	 */
	public float getEngMultipeHeight() {
		if(engMultipeHeight == -1)
			engMultipeHeight = multipleHeight;
		return engMultipeHeight;
	}

	public FontType getChnFontType() {
		return chnFontType;
	}

	public FontType getEngFontType() {
		return engFontType;
	}
	
	public boolean isItalic() {
		return isItalic;
	}

	public int getLineThrough() {
		return lineThrough;
	}

	public boolean isNewline() {
		return newline;
	}
	
	public int getOffset() {
		return offset;
	}

	public Typeface getChnFontTypeface() {
		return chnFontTypeface;
	}

	public Typeface getEngFontTypeface() {
		return engFontTypeface;
	}

    public boolean isLineBreak() {
        return isLineBreak;
    }

    public boolean isAutoTrunc() {
        return autoTrunc;
    }
	
	public boolean isColorInvert() {
		return colorInvert;
	}
	
	
	public void setColorInvert(boolean colorInvert) {
		this.colorInvert = colorInvert;
	}

	public boolean isShapeInvert() {
		return shapeInvert;
	}

	public void setShapeInvert(boolean shapeInvert) {
		this.shapeInvert = shapeInvert;
	}
	
}
