/*
 * Builds the 0x7E 0x44 0x02 0x01 command, with no data, to read the device ID.
 */
package com.welbera.keypos;

public class GetDeviceSN extends Command {
	/**
	 * 读取设备ID
	 */
	public GetDeviceSN() {
		this.cla = 0x7E;
		this.ins = (byte) 0x44;
		this.p1 = 0x02;
		this.p2 = 0x01;
		this.sendData = null;
		this.le = 0x00;
	}
}
