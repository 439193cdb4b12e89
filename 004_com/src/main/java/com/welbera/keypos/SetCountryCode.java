/*
 * Builds the 0x7E 0x44 0x04 0x00 command with the caller's code bytes; SetCurrencyCode sends the
 * same header.
 */
package com.welbera.keypos;

public class SetCountryCode extends Command {
	/**
	 * 设置/修改当前国家代码 
	 * 
	 * @param code
	 */
	public SetCountryCode(byte[] code) {
		this.cla = 0x7E;
		this.ins = (byte) 0x44;
		this.p1 = 0x04;
		this.p2 = 0x00;
		this.sendData = code;
		this.le = 0x00;
	}
}
