/*
 * Builds the 0x80 0x21 magnetic stripe read command with the caller's Type in p2.
 */
package com.welbera.keypos;

public class ReadMagCard extends Command {
	/**
	 * 磁条卡读磁命令 
	 * 
	 * @param Type
	 */
	public ReadMagCard( byte Type) {
		this.cla = (byte) 0x80;
		this.ins = (byte) 0x21;
		this.p1 = 0x00;
		this.p2 = Type;
		this.sendData = null;
		this.le = 0x00;
	}
}
