/*
 * Builds the 0x7E 0x44 0x06 0x01 command, with no data, to read the device name.
 */
package com.welbera.keypos;

public class GetDeviceName extends Command {
	/**
	 * 读取设备名
	 */
	public GetDeviceName() {
		this.cla = 0x7E;
		this.ins = (byte) 0x44;
		this.p1 = 0x06;
		this.p2 = 0x01;
		this.sendData = null;
		this.le = 0x00;
	}
}
