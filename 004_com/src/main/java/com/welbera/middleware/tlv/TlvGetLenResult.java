/*
 * Pairs a decoded length with the offset just past its length bytes.
 */
package com.welbera.middleware.tlv;

public class TlvGetLenResult {

	public TlvGetLenResult(int len, int nextOffset) {
		this.len = len;
		this.nextOffset = nextOffset;
	}

	public int len = 0;
	public int nextOffset = 0;
}
