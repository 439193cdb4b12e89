package com.lordador.clsskernel;

/**
 * Host stand-in: receives the PayPass outcomes (TLV) that the kernel or torn-record cleaning sends.
 */
public abstract class ClssPaypassSystemListener {

	public abstract void sendOutcome(byte[] outcome);
}
