package com.evretec.smartposapi.card.rf;

/**
 * Result of one contactless exchange: the card status code (0 = success) and the data the card
 * answered. Until a code is set it stays -1, which callers read as a failure.
 */
public class NfcCommInfo {
	private byte code = -1;
	private byte[] data;

	public byte getCode() {
		return code;
	}

	public void setCode(byte code) {
		this.code = code;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
