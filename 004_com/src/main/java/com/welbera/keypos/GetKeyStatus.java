/*
 * Builds the 0x7E 0x15 command, with no data, that queries key status.
 */
package com.welbera.keypos;

public class GetKeyStatus extends Command {
	/**
	 * 查询密钥信息
	 */
	public GetKeyStatus() {
		this.cla = (byte) 0x7E;
		this.ins = 0x15;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = 0x00;
	}
}
