/*
 * Builds the 0x80 0x25 online result command carrying the caller's data bytes.
 */
package com.welbera.keypos;

public class EmvOnlineResult extends Command {
	/**
	 * 
	 * 联机结果处理
	 * 
	 * @param data
	 */
	public EmvOnlineResult(byte[] data) {
		this.cla = (byte) 0x80;
		this.ins = 0x25;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = data;
		this.le = 0x00;
	}
}
