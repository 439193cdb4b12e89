/*
 * Pairs a decoded tag with the offset just past its tag bytes.
 */
package com.welbera.middleware.tlv;

public class TlvGetTagResult {

	public TlvGetTagResult(int tag, int nextOffset) {
		this.tag = tag;
		this.nextOffset = nextOffset;
	}

	public int tag = 0;
	public int nextOffset = 0;
}
