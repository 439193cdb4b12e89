/*
 * Builds the 0x80 0x11 information setting command with the data type in p2 and the caller's
 * bytes.
 */
package com.welbera.keypos;

public class SetInfo extends Command {
	/**
	 * 信息设置/修改命令
	 * 
	 * @param data
	 */
	public SetInfo(byte dataType,byte[] data) {
		this.cla = (byte) 0x80;
		this.ins = 0x11;
		this.p1 = 0x00;
		this.p2 = dataType;
		this.sendData = data;
		this.le = 0x00;
	}
}
