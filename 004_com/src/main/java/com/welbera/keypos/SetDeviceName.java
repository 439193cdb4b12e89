/*
 * Builds the 0x7E 0x44 0x06 0x00 command with the caller's name bytes as data.
 */
package com.welbera.keypos;

public class SetDeviceName extends Command {
	/**
	 * 设置设备名
	 * 
	 * @param name
	 */
	public SetDeviceName(byte[] name) {
		this.cla = 0x7E;
		this.ins = (byte) 0x44;
		this.p1 = 0x06;
		this.p2 = 0x00;
		this.sendData = name;
		this.le = 0x00;
	}
}
