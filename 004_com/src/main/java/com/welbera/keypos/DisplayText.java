/*
 * Builds the 0x7E 0x13 display command with the line number in p1 and the text bytes as data.
 */
package com.welbera.keypos;

public class DisplayText extends Command {
	/**
	 * 显示信息命令
	 * 
	 * @param data
	 */
	public DisplayText(byte lineNumber,byte[] data) {
		this.cla = 0x7E;
		this.ins = (byte) 0x13;
		this.p1 = lineNumber;
		this.p2 = 0x00;
		this.sendData = data;
		this.le = 0x00;
	}
}
