/*
 * Builds the 0x80 0x17 command; a positive len makes onReceive demand exactly len data bytes.
 */
package com.welbera.keypos;

public class GetPublicKey extends Command {
	/**
	 * 获取终端公钥
	 * 
	 * @param len
	 */
	public GetPublicKey(int len) {
		this.cla = (byte) 0x80;
		this.ins = (byte) 0x17;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = len;
	}
}
