/*
 * Builds the 0x80 0x16 device key command, whose data is always the string 0400 passed through
 * Util.StringToBytes.
 */
package com.welbera.keypos;

import com.welbera.keypos.Util.Util;

public class GenerateDevKey extends Command {
	/**
	 * 生成设备密钥
	 */
	public GenerateDevKey() {
		String  temp = "0400";
		this.cla = (byte) 0x80;
		this.ins = 0x16;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = Util.StringToBytes(temp);
		this.le = 0x00;
	}
}
