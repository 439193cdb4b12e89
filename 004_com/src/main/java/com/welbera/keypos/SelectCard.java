/*
 * Builds the 0xE1 0x0B command that selects the card slot given in p1.
 */
package com.welbera.keypos;

public class SelectCard extends Command {
	/**
	 * 选择卡座
	 * 
	 * @param cardType
	 */
	
	public SelectCard(byte cardType) {
		this.cla = (byte) 0xE1;
		this.ins = 0x0B;
		this.p1 = cardType;
		this.p2 = 0x00;
		this.sendData = null;
		this.le = 0x00;
	}
}
