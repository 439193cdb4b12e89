package evretec.middleware.emvl2lib;

/**
 * One card blacklist entry for the EMV kernel: the PAN and its sequence number (tag 5F34).
 */
public class EmvCardBlkData {

	private byte[] mPan;
	private byte mPanSn;

	public EmvCardBlkData(byte[] pan, byte panSn) {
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
