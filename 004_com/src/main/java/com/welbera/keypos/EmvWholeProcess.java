/*
 * Builds the 0x80 0x24 complete flow command carrying the caller's data bytes.
 */
package com.welbera.keypos;

public class EmvWholeProcess extends Command {
	/**
	 * 
	 * 完整流程
	 * 
	 * @param data
	 */
	public EmvWholeProcess(byte[] data) {
		this.cla = (byte) 0x80;
		this.ins = 0x24;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = data;
		this.le = 0x00;
	}
}
