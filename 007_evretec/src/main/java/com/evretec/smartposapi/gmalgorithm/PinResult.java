package com.evretec.smartposapi.gmalgorithm;

/**
 * DUKPT PIN block result: the encrypted PIN block and the KSN it was made under (both hex).
 */
public class PinResult {

	private String pinBlock;

	private String ksn;

	public PinResult(String pinBlock, String ksn) {
		this.pinBlock = pinBlock;
		this.ksn = ksn;
	}

	public String getPinBlock() {
		return pinBlock;
	}

	public String getKsn() {
		return ksn;
	}

	@Override
	public String toString() {
		return "PinResult [pinBlock=" + pinBlock + ", ksn=" + ksn + "]";
	}
}
