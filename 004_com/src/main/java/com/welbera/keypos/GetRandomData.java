/*
 * Builds the 0x80 0x14 command; a positive len requires exactly len reply data bytes.
 */
package com.welbera.keypos;

public class GetRandomData extends Command {
	/**
	 * 获取随机数 
	 * 
	 * @param len
	 */
	public GetRandomData(int len) {
		this.cla = (byte) 0x80;
		this.ins = 0x14;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = len;
	}
}
