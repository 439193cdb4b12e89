package com.evretec.smartposapi.card.mifareplus;

/**
 * Answer of a Mifare Plus authentication on the native path: the status code (0 = done), the two
 * PCD capability fields and the KMF the card returned.
 */
public class IMifarePlusAuthInfo {
	private byte code;
	private byte[] pdCaps1;
	private byte[] pdCaps2;
	private byte[] kmf;

	public IMifarePlusAuthInfo(byte code, byte[] pdCaps1, byte[] pdCaps2, byte[] kmf) {
		this.code = code;
		this.pdCaps1 = pdCaps1;
		this.pdCaps2 = pdCaps2;
		this.kmf = kmf;
	}

	public byte getCode() {
		return code;
	}

	public byte[] getPdCaps1() {
		return pdCaps1;
	}

	public byte[] getPdCaps2() {
		return pdCaps2;
	}

	public byte[] getKmf() {
		return kmf;
	}
}
