/*
 * Carries one barcode decode: plain text, raw bytes, format name and a decode type, all set by the
 * constructor.
 */
package com.evretec.smartposapi.barcode;

/**
 * Barcode result
 *
 */
public class DecodeResult {
	
	protected String format;
	protected byte[] rawBytes ;
	protected String text;
	protected int decodeType;
	/**
	 * Not set by the constructor, so it stays null until setTime is called.
	 */
	protected String time;
	
	
	public String getTime() {
	return time;
}
public void setTime(String time) {
	this.time = time;
}
	public String getText() {
		return text;
	}
	public byte[] getRawBytes() {
		return rawBytes;
	}
	public String getFormat() {
		return format;
	}
	public int getDecodeType() {
		return decodeType;
	}
	public DecodeResult(String text, byte[] rawBytes, String format,
			int decodeType) {
		super();
		this.text = text;
		this.rawBytes = rawBytes;
		this.format = format;
		this.decodeType = decodeType;
	}
	
	

}
