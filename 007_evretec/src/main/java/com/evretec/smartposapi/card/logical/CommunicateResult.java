package com.evretec.smartposapi.card.logical;

/**
 * Answer of one logical (memory) card exchange: the card status code (LogicalCardDriver.SUCCESS
 * = 0) and the data the card returned. Until a code is set it stays -1, a failure.
 */
public class CommunicateResult {
	private byte code = -1;
	private byte[] result;

	public byte getCode() {
		return code;
	}

	public void setCode(byte code) {
		this.code = code;
	}

	public byte[] getResult() {
		return result;
	}

	public void setResult(byte[] result) {
		this.result = result;
	}
}
