/*
 * Builds the 0x80 0x12 device authentication command with caller p2 and data bytes.
 */
package com.welbera.keypos;

public class DeviceAuth extends Command {
	/**
	 * 设备认证，发送加密随机数给终端，由终端校验， 或从终端获取随机数并返回 
	 * 
	 * @param data
	 */
	public DeviceAuth(byte p2,byte[] data) {
		this.cla = (byte) 0x80;
		this.ins = 0x12;
		this.p1 = 0x00;
		this.p2 = p2;
		this.sendData = data;
		this.le = 0x00;
	}
}
