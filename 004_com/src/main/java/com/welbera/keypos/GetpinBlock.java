/*
 * Builds the 0x7E 0x90 PIN block command with caller p1, p2 and data bytes.
 */
package com.welbera.keypos;

public class GetpinBlock extends Command {
	/**
	 * 获取Pin Block 
	 * 
	 * @param data
	 */
	public GetpinBlock(byte p1, byte p2, byte[] data) {
		this.cla = 0x7E;
		this.ins = (byte) 0x90;
		this.p1 = p1;
		this.p2 = p2;
		this.sendData = data;
		this.le = 0x00;
	}
}
