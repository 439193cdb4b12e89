/*
 * Builds the 0x7E 0x44 0x02 0x00 command with the caller's ID bytes as data.
 */
package com.welbera.keypos;

public class SetDeviceSN extends Command {
	/**
	 * 设置设备ID
	 * 
	 * @param SN
	 */
	
	public SetDeviceSN(byte[] SN) {
		this.cla = 0x7E;
		this.ins = (byte) 0x44;
		this.p1 = 0x02;
		this.p2 = 0x00;
		this.sendData = SN;
		this.le = 0x00;
	}
}
