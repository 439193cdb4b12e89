/*
 * Builds the 0x80 0x23 command; a positive len makes onReceive demand exactly len data bytes.
 */
package com.welbera.keypos;

public class GetETransLog extends Command {
	/**
	 * 
	 * 读取电子现金交易记录 
	 * 
	 * @param len
	 */
	public GetETransLog(int len) {
		this.cla = (byte) 0x80;
		this.ins = 0x23;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = len;
	}
}
