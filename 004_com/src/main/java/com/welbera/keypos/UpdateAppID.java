/*
 * Sets up a 0x7e/0x44 command: the two operation bytes become p1 and p2, and data passes
 * unchanged.
 */
package com.welbera.keypos;

public class UpdateAppID extends Command {

	public UpdateAppID(byte aidOperate,byte keyOperate,byte[] data) {
        cla = (byte) 0x7e;
        ins = (byte) 0x44;
        p1 = aidOperate;
        this.p2 = keyOperate;
        sendData = data;
        le = (byte) 0x00;
	}

}
