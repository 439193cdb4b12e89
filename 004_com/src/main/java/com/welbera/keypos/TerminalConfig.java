/*
 * Builds a 0x7E 0x44 0x07 command with the caller's p2; a p2 of 0x03 always drops the data field.
 */
package com.welbera.keypos;

public class TerminalConfig extends Command {
	public TerminalConfig(byte p2, byte[] sendData) {
		this.cla = 0x7E;
		this.ins = 0x44;
		this.p1 = 0x07;
		this.p2 = p2;
		if(p2 == 0x03) {
			this.sendData = null;
		}else {	
			this.sendData = sendData;
		}
		this.le = 0x00;
	}
}
