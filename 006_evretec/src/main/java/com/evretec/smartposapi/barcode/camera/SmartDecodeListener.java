package com.evretec.smartposapi.barcode.camera;

/**
 * Scan result callback, called on the thread that opened the camera (CaptureHandler).
 */
public interface SmartDecodeListener {

	/**
	 * @param result the decoded text of one frame
	 */
	void onSuccess(String result);
}
