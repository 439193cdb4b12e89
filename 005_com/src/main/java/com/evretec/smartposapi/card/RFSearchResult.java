/*
 * Holds one contactless card detection result; CardReader reads its card type, SNR and ATQA and
 * passes them to the RF callback.
 */
package com.evretec.smartposapi.card;

public class RFSearchResult {
	private byte code;
	private byte caryType;
	private byte SNR[];
	private byte ATQA[];
	private byte info[];
	public byte getCode() {
		return code;
	}
	public void setCode(byte code) {
		this.code = code;
	}
	public byte getCaryType() {
		return caryType;
	}
	public void setCaryType(byte caryType) {
		this.caryType = caryType;
	}
	public byte[] getSNR() {
		return SNR;
	}
	/**
	 * The array reference is stored as given, so later changes to the caller's array show through
	 * getSNR.
	 */
	public void setSNR(byte[] sNR) {
		SNR = sNR;
	}
	public byte[] getATQA() {
		return ATQA;
	}
	public void setATQA(byte[] ATQA) {
		this.ATQA = ATQA;
	}
	public byte[] getInfo() {
		return info;
	}
	public void setInfo(byte[] info) {
		this.info = info;
	}
	

}
