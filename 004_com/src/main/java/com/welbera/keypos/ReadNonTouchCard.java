/*
 * Builds the 0x7E 0x88 card read command with p1 0x02 for contactless cards.
 */
package com.welbera.keypos;

public class ReadNonTouchCard extends Command {
	/**
	 * 非接读卡命令 
	 */
	public ReadNonTouchCard() {
		this.cla = 0x7E;
		this.ins = (byte) 0x88;
		this.p1 = 0x02;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = 0x00;
	}
}
