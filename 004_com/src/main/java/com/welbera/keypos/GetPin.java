/*
 * Builds the 0x80 0x18 command; p2 is 0x00 when p_type is 0x00 and 0x10 for any other value.
 */
package com.welbera.keypos;

public class GetPin extends Command {
	/**
	 * 提取输入的密码 
	 * 
	 * @param p_type
	 */
	public GetPin(byte p_type) {
		this.cla = (byte) 0x80;
		this.ins = 0x18;
		this.p1 = 0x00;
		if(p_type == 0x00) {
			this.p2 = p_type;
			this.le = 0x00;
		}else {
			this.p2 = 0x10;
			this.le = 0x00;
		}
		this.sendData = null;
	}
}
