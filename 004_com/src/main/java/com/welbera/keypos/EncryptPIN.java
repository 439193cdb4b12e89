/*
 * Builds the 0x7E 0x86 PIN entry and encryption command with no data.
 */
package com.welbera.keypos;

public class EncryptPIN extends Command {
	/**
	 * 输入并加密密码
	 */
	public EncryptPIN() {
		this.cla = 0x7E;
		this.ins = (byte) 0x86;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = 0x00;
	}
}
