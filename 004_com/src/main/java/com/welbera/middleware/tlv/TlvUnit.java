/*
 * Holds one record's tag, declared length and value bytes; packet copies len bytes from value, so
 * value needs at least that many.
 */
package com.welbera.middleware.tlv;

public class TlvUnit {
	// tag标签
	private int tag = 0;

	// 数据值
	private byte[] value = null;

	// 数据长度
	private int len = 0;

	public TlvUnit(int tag, int len, byte[] value) {
		this.tag = tag;
		this.len = len;
		this.value = value;
	}

	public int getTag() {
		return tag;
	}

	public byte[] getValue() {
		return value;
	}

	public int getLen() {
		return len;
	}

}
