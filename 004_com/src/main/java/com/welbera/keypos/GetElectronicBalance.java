/*
 * Builds the 0x7E 0x42 command, with no data, that reads the electronic balance.
 */
package com.welbera.keypos;

public class GetElectronicBalance extends Command {

	/**
	 * 获取电子余额
	 */
	public GetElectronicBalance() {
		this.cla = 0x7E;
		this.ins = (byte) 0x42;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = 0x00;
	}
}
