/*
 * Builds the 0x7E 0x40 card load command with caller p1, p2 and data bytes.
 */
package com.welbera.keypos;

public class CredtForLoad extends Command {
	/**
	 * 卡片圈存命令 
	 * 
	 * @param data
	 */
	public CredtForLoad(byte p1, byte p2,byte[] data) {
		this.cla = 0x7E;
		this.ins = (byte) 0x40;
		this.p1 = p1;
		this.p2 = p2;
		this.sendData = data;
		this.le = 0x00;
	}
}
