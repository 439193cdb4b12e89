/*
 * Builds the 0x80 0xF0 command, with no data field, for communication parameter setup.
 */
package com.welbera.keypos;

public class DeviceInit extends Command {
	/**
	 * 通讯参数设置命令
	 */
	public DeviceInit() {
		this.cla = (byte) 0x80;
		this.ins = (byte) 0xF0;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = 0x00;
	}
}
