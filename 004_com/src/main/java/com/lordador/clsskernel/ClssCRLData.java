/*
 * Holds one revocation-list entry, an RID, a key index and a certificate serial number, set in the
 * constructor and only read afterwards.
 */
package com.lordador.clsskernel;

public class ClssCRLData {
	private byte[] certSN;
	private byte[] rid;
	private byte   index;

	public ClssCRLData(byte[] rid, byte index, byte[] certSN) {
		this.certSN = certSN;
		this.rid = rid;
		this.index = index;
	}
	
	public byte getIndex() {
		return this.index;
	}
	
	public byte[] getCertSN() {
		return this.certSN;
	}
	
	public byte[] getRid() {
		return this.rid;
	}

}
