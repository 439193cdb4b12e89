/*
 * Builds the 0x80 0x26 simple flow command carrying the caller's data bytes.
 */
package com.welbera.keypos;

public class EmvSimpleProcess extends Command {
	/**
	 * 
	 * 简单流程
	 * 
	 * @param data
	 */
	public EmvSimpleProcess(byte[] data) {
		this.cla = (byte) 0x80;
		this.ins = 0x26;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = data;
		this.le = 0x00;
	}
}
