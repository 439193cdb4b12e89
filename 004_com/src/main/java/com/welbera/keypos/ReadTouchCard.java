/*
 * Builds the 0x7E 0x88 card read command with p1 0x03 for contact cards.
 */
package com.welbera.keypos;

public class ReadTouchCard extends Command {
	/**
	 * 
	 * 接触式读卡命令
	 */
	
	public ReadTouchCard() {
		this.cla = 0x7E;
		this.ins = (byte) 0x88;
		this.p1 = 0x03;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = 0x00;
	}
}
