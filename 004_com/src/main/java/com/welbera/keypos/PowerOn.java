/*
 * Builds the 0x7E 0x80 command, with no data, that powers the card up.
 */
package com.welbera.keypos;

public class PowerOn extends Command {
	/**
	 * 卡上电命令
	 */
	public PowerOn() {
		this.cla = 0x7E;
		this.ins = (byte) 0x80;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = 0x00;
	}
}
