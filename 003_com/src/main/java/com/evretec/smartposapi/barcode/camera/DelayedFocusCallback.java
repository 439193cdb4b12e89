package com.evretec.smartposapi.barcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Focus callback that forwards the focus result to the handler after a short
 * delay, once per registration.
 *
 */
final class DelayedFocusCallback implements Camera.AutoFocusCallback {

	private static final String TAG = DelayedFocusCallback.class.getSimpleName();

	/**
	 * The focus result arrives 1.5 seconds after focusing ends.
	 */
	private static final long AUTO_FOCUS_DELAY_MS = 1500L;

	private Handler handler;
	private int messageWhat;

	DelayedFocusCallback() {
	}

	void setHandler(Handler handler, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {
			// The result is boxed as the message object.
			Message message = handler.obtainMessage(messageWhat, success);
			handler.sendMessageDelayed(message, AUTO_FOCUS_DELAY_MS);
			// Cleared so each registration gets one message; a later focus needs setHandler again.
			handler = null;
		}
		
	}

}
