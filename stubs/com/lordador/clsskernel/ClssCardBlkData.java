package com.lordador.clsskernel;

/**
 * Host stand-in: one card blacklist entry, the PAN and its sequence number (tag 5F34).
 */
public class ClssCardBlkData {
	private byte[] mPan;
	private byte mPanSn;

	public ClssCardBlkData(byte[] pan, byte panSn) {
		mPan = pan;
		mPanSn = panSn;
	}

	public byte[] getPan() {
		return mPan;
	}

	public byte getPanSn() {
		return mPanSn;
	}
}
