package com.evretec.smartposapi.authorization;

/**
 * activate result callback interface
 */

public interface ActivateListener {

	/**
	 * activate result callback
	 * 
	 * @param result 0 activate success:
	 * 				<br>-9 signature verification failed;
	 * 				<br>other values are reported by the barcode decoder
	 */
	void onActivationResult(int result);
}
