/*
 * Builds the 0x7E 0x44 0x02 0x01 command with no data, the same frame GetDeviceSN produces.
 */
package com.welbera.keypos;

public class GetInfo extends Command {
	/**
	 * 获取信息
	 */
	public GetInfo() {
		this.cla = (byte) 0x7E;
		this.ins = 0x44;
		this.p1 = 0x02;
		this.p2 = 0x01;
		this.sendData = null;
		this.le = 0x00;
	}
}
