/*
 * Builds the 0x7E 0x14 security code command with the caller's value in p2 and no data.
 */
package com.welbera.keypos;

public class GetSafeCode extends Command {
	/**
	 * 获取安全认证码 
	 * 
	 * @param p_p2
	 */
	public GetSafeCode(byte p_p2) {
		this.cla = (byte) 0x7E;
		this.ins = 0x14;
		this.p1 = 0x00;
		this.p2 = p_p2;
		this.sendData = null;
		this.le = 0x00;
	}
}
