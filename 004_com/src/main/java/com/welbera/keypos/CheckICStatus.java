/*
 * Builds the 0x70 0xA1 command, with no data, that asks whether a card is inserted.
 */
package com.welbera.keypos;

public class CheckICStatus extends Command {
	/**
	 * 检测卡是否有插入命令
	 */
	public CheckICStatus() {
		this.cla = 0x70;
		this.ins = (byte) 0xA1;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = 0x00;
	}
}
