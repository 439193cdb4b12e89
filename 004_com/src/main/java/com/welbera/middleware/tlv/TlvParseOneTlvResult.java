/*
 * Pairs one decoded TlvUnit with the offset where the next record begins.
 */
package com.welbera.middleware.tlv;

public class TlvParseOneTlvResult {

	public TlvParseOneTlvResult(TlvUnit tlvUnit, int nextOffset) {
		this.tlvUnit = tlvUnit;
		this.nextOffset = nextOffset;
	}

	public TlvUnit tlvUnit = null;
	public int nextOffset = 0;
}
