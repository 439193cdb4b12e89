/*
 * Builds the 0xFF 0xF3 command, with no data, that formats the user file system.
 */
package com.welbera.keypos;

public class FsForm extends Command {
	/**
	 * 格式化用户文件系统
	 */
	public FsForm() {
		this.cla = (byte) 0xFF;
		this.ins = (byte) 0xF3;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = 0x00;
	}
}
