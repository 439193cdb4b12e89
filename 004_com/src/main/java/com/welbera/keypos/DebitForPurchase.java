/*
 * Builds the 0x7E 0x41 card purchase command with caller p1, p2 and data bytes.
 */
package com.welbera.keypos;

public class DebitForPurchase extends Command {
	/**
	 * 卡片消费命令 
	 * 
	 * @param data
	 */
	public DebitForPurchase(byte p1, byte p2,byte[] data) {
		this.cla = 0x7E;
		this.ins = (byte) 0x41;
		this.p1 = p1;
		this.p2 = p2;
		this.sendData = data;
		this.le = 0x00;
	}
}
