/*
 * Builds the 0x7E 0x44 command with p1 0x05, with no data, to read the firmware version.
 */
package com.welbera.keypos;

public class GetDeviceFirmwareVersion extends Command {
	/**
	 * 获取固件版本
	 */
	public GetDeviceFirmwareVersion() {
		this.cla = 0x7E;
		this.ins = (byte) 0x44;
		this.p1 = 0x05;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = 0x00;
	}
}
