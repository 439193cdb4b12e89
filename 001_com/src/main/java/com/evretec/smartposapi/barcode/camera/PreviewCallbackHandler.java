/*
 * Receives preview frames from the camera and forwards one frame per setHandler call to the
 * registered handler, using the camera resolution as the width and height.
 */
package com.evretec.smartposapi.barcode.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PreviewCallbackHandler implements Camera.PreviewCallback {

	private static final String TAG = PreviewCallbackHandler.class
			.getSimpleName();

	private final CameraConfigManager configManager;
	private final boolean oneShot;
	private Handler previewHandler;
	private int previewMessage;

	PreviewCallbackHandler(CameraConfigManager configManager, boolean oneShot) {
		this.configManager = configManager;
		this.oneShot = oneShot;
	}

	void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	/*callback when preview frame captured*/
	public void onPreviewFrame(byte[] data, final Camera camera) {
		Point cameraResolution = configManager.getCameraResolution();
		// a continuous callback is cleared so only this frame is captured
		if (!oneShot) {
			camera.setPreviewCallback(null);
		}
		if (previewHandler != null) {
			// The what field is the code given to setHandler, which is 3 when PreviewHandler
			// requests a frame for DecodeHandler.
			Message message = previewHandler.obtainMessage(previewMessage,
					cameraResolution.x, cameraResolution.y, data);
			message.sendToTarget();
			// Later frames are only logged until requestPreviewFrame registers a handler again;
			// stopPreview also clears it by passing null.
			previewHandler = null;
		} else {
			Log.d(TAG, "Got preview callback, but no handler for it");
		}
	}

}
