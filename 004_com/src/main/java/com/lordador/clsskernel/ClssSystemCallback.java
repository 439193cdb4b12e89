/*
 * Abstract host hooks for beeping, unpredictable-number bytes, record data for an AID, and outcome
 * delivery.
 */
package com.lordador.clsskernel;

public abstract class ClssSystemCallback {
	public abstract void beep(int times);
	public abstract byte[] getUnpredictableNumber(int len);
	public abstract int getAllRecordData(byte[] aid, byte[] data);
	public abstract void sendOutcome(byte[] outcome);
}
