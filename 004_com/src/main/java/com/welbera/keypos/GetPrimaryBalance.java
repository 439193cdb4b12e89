/*
 * Builds the 0x7E 0x43 balance command with card type in p1, account type in p2, and the caller's
 * data.
 */
package com.welbera.keypos;

public class GetPrimaryBalance extends Command {
	/**
	 * 查询余额
	 * 
	 * @param data
	 */
	
	public GetPrimaryBalance(byte icType, byte accountType, byte[] data) {
		this.cla = 0x7E;
		this.ins = (byte) 0x43;
		this.p1 = icType;
		this.p2 = accountType;
		this.sendData = data;
		this.le = 0x00;
	}
}
