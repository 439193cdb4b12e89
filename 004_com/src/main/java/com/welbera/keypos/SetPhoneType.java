/*
 * Builds the 0x70 0x86 command whose single data byte identifies the phone platform chosen by the
 * caller.
 */
package com.welbera.keypos;

public class SetPhoneType extends Command {
	/**
	 * 设置手机类型
	 * 
	 * @param type
	 */
	
	public SetPhoneType(PhoneType type) {
		this.cla = 0x70;
		this.ins = (byte) 0x86;
		this.p1 = 0x00;
		this.p2 = 0x00;
		byte[] data = new byte[1];
		data[0] = type.value();
		this.sendData = data;
		this.le = 0x00;
	}
	
	/**
	 * Maps each platform to the byte that is sent: 0x01 for Android and 0x02 for iOS.
	 */
	public static enum PhoneType{
		Android((byte)0x01),iOS((byte)0x02);
		private byte value;
		private PhoneType(byte value) {
			this.value = value;
		}
		
		public byte value() {
			return this.value;
		}
	}
}
