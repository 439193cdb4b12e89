/*
 * Builds the 0x7E 0x89 command carrying the caller's bytes as the new device name.
 */
package com.welbera.keypos;

public class ChangeDeviceName extends Command {
	/**
	 * 更改SOC中设备名命令
	 * 
	 * @param data
	 */
	public ChangeDeviceName(byte[] data) {
		this.cla = 0x7E;
		this.ins = (byte) 0x89;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = data;
		this.le = 0x00;
	}
}
