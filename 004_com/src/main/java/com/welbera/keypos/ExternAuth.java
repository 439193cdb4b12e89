/*
 * Builds the 0x80 0x13 external authentication command carrying the caller's data bytes.
 */
package com.welbera.keypos;

public class ExternAuth extends Command {
	/**
	 * 外部认证
	 * 
	 * @param data
	 */
	public ExternAuth(byte[] data) {
		this.cla = (byte) 0x80;
		this.ins = 0x13;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = data;
		this.le = 0x00;
	}
}
