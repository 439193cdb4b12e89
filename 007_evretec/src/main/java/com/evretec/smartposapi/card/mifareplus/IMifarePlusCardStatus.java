package com.evretec.smartposapi.card.mifareplus;

/**
 * Mifare Plus card status on the native path: the card type and its security level.
 */
public class IMifarePlusCardStatus {
	private byte cardType;
	private byte securityLevel;

	public IMifarePlusCardStatus(byte cardType, byte securityLevel) {
		this.cardType = cardType;
		this.securityLevel = securityLevel;
	}

	public byte getCardType() {
		return cardType;
	}

	public byte getSecurityLevel() {
		return securityLevel;
	}
}
