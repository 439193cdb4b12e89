package com.evretec.smartposapi.terminal;

/**
 * 私钥运算结果: the K21 status byte and the data of a private-key operation.
 */
public class OperationResult {

	private byte status;

	private byte[] data;

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
