package com.evretec.smartposapi.safetycerti;

/**
 * 会话对称密钥信息: the K21 status code and the value returned for a session key request.
 */
public class SessionSymmtricInfo {

	private byte code;

	private byte[] value;

	public byte getCode() {
		return code;
	}

	public void setCode(byte code) {
		this.code = code;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
