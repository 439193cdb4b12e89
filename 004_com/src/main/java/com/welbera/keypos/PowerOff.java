/*
 * Builds the 0x7E 0x82 command, with no data, that powers the card down.
 */
package com.welbera.keypos;

public class PowerOff extends Command {
	/**
	 * 卡下电命令 
	 */
	
	public PowerOff() {
		this.cla = 0x7E;
		this.ins = (byte) 0x82;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = 0x00;
	}
}
