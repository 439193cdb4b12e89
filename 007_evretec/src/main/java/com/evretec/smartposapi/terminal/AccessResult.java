package com.evretec.smartposapi.terminal;

/**
 * 证书操作结果: the K21 status byte and the data of a certificate / user-data access.
 */
public class AccessResult {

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
