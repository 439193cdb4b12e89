/*
 * Holds the settings for one piece of printed text (content, font lattice, bold, alignment,
 * underline, size multipliers, optional font files, line break and offset), with a default already
 * set on each field.
 */
package com.evretec.smartposapi.printer;

public class TextEntity {
	public String text;
	public FontLattice fontsize = FontLattice.TWENTY_FOUR;
	public boolean isBoldFont = false;
	public Align align = Align.LEFT;

	public boolean isUnderLined = false;
	
	public int multipleHeight = 1;
	public int multipleWidth = 1;
	
	public int engMultipeWidth = -1;
	public int engMultipeHeight = -1;
	
	
	public String chnFontPath = null;
	public String engFontPath = null;
	
	public boolean newline = true;
	public int offset = 0;
	
	public TextEntity()
	{
		
	}
	
	/**
	 * Sets only text, font, bold and alignment; every other field keeps its default.
	 */
	public TextEntity(String text, FontLattice fsize, boolean b, Align alignMode) {
		this.text = text;
		this.fontsize = fsize;
		this.isBoldFont = b;
		this.align = alignMode;
	}
}
