package com.lordador;

/**
 * ClssKernel Callback interface definition.
 */
public interface ClssKernelCallback {
	
	/** Return succ. */
	public static final int CLSS_CALLBACK_SUCC = 0;
	
	/** Return timeout. */
	public static final int CLSS_CALLBACK_TIMEOUT = -3;
	
	/** Return user cancel. */
	public static final int CLSS_CALLBACK_CANCLE = -7;
	
	/**
	 * Returns CLSS_CALLBACK_SUCC to continue. CLSS_CALLBACK_CANCLE aborts with code 101, and any
	 * other value aborts with 102.
	 */
	public int getPIN();
	
	/**
	 * Receives the PAN as hex digits without padding. The return values are handled the same way
	 * as getPIN.
	 */
	public int panConfirm(String pan);
	
}
