/*
 * Three int codes for a continue request: go on processing, cancel the transaction, or bypass.
 */
package com.lordador.clsskernel;

public class ClssContinueResult {
	public static final int CLSS_REQ_CONTINUE_OK     = 0x00;//continue processing
	public static final int CLSS_REQ_CONTINUE_CANCEL = 0x01;//Transaction cancel
	public static final int CLSS_REQ_CONTINUE_BYPASS = 0x02;//Bypass
}
