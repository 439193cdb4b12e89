package com.welbera.keypos;

/**
 * @category to wake up the device if enter standby mode
 * 
 */
public class WakeDevice extends Command {

	/**
	 * Carries no data; only the header bytes are sent.
	 */
	public WakeDevice() {
		cla = (byte) 0x62;
		ins = (byte) 0x14;
		p1 = 0x00;
		p2 = 0x00;
		sendData = null;
		le = 0;
	}
}
