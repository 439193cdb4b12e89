package com.evretec.smartposapi.emv2;

/**
 * What SyncEmvCallback.onOnlineProc hands back after the online request: the result code
 * (0 approved, -1 failed, -2 declined, -3 reversal) and the host's field 55 data.
 */
public class EmvOnlineResult {

	private int resultCode;
	private byte[] field55;

	public EmvOnlineResult(int resultCode, byte[] field55) {
		this.resultCode = resultCode;
		this.field55 = field55;
	}

	public int getResultCode() {
		return resultCode;
	}

	public byte[] getField55() {
		return field55;
	}
}
