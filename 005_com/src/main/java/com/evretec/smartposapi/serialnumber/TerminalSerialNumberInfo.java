/*
 * Carries the result of a terminal serial-number query: a status byte, the serial number and model
 * decoded as text, and the raw random bytes. The caller fills the fields through setters after
 * parsing the device response.
 */
package com.evretec.smartposapi.serialnumber;

import java.util.Arrays;

public class TerminalSerialNumberInfo {
	
	public static final byte SUCCESS = 0x00;
	public static final byte FAIL = (byte)0xFF;
	public static final byte GET_FAIL = 0x01; 
	
	/**
	 * Starts as FAIL, so an object that never received a parsed response reports failure rather
	 * than success.
	 */
	private byte ret = FAIL;
	private String SN = null;
	private String terminalModel = null;
	private byte[] random = null;
	
	public String getSN() {
		return SN;
	}
	
	public void setSN(String SN) {
		this.SN = SN;
	}
	
	public String getTerminalModel() {
		return terminalModel;
	}
	
	public void setTerminalModel(String terminalModel) {
		this.terminalModel = terminalModel;
	}
	
	public byte[] getRandom() {
		return random;
	}
	
	public void setRandom(byte[] random) {
		this.random = random;
	}
	
	public byte getRet() {
		return ret;
	}
	
	public void setRet(byte ret) {
		this.ret = ret;
	}
	
	@Override
	public String toString() {
		return "TerminalSerialNumberInfo{" +
				"ret=" + ret +
				", SN='" + SN + '\'' +
				", terminalModel='" + terminalModel + '\'' +
				", random=" + Arrays.toString(random) +
				'}';
	}
}
