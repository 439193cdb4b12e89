/*
 * Plain holder for one contactless card found by polling; CardReader reads its card type, serial
 * number and ATQA. The arrays are stored and returned as given, without copying.
 */
package com.evretec.smartposapi.card;

public class RFSearchResult {
	
	private byte code;
	private byte caryType;  //卡类型
	private byte[] SNR;  //卡序列号
	private byte[] ATQA; //简洁卡类型代码
	private byte[] info; //多区一卡的绑定信息
	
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
	public void setSNR(byte[] sNR) {
		SNR = sNR;
	}
	public byte[] getATQA() {
		return ATQA;
	}
	public void setATQA(byte[] aTQA) {
		ATQA = aTQA;
	}
	public byte[] getInfo() {
		return info;
	}
	public void setInfo(byte[] info) {
		this.info = info;
	}

}
