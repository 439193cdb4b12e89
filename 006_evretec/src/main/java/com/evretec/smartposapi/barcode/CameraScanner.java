/*
 * Static entry points that start, stop, pause and resume barcode scanning by delegating to the
 * CameraManager singleton. startScanning initialises that manager with the caller's parameters and
 * decode listener; without a SurfaceView it opens the camera and starts the preview immediately.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;
import android.view.SurfaceView;

import com.evretec.smartposapi.barcode.camera.CameraManager;
import com.evretec.smartposapi.barcode.camera.CameraParam;
import com.evretec.smartposapi.barcode.camera.SmartDecodeListener;

import java.io.IOException;

public class CameraScanner {

	public static void startScanning(Context context, CameraParam cameraParam, SurfaceView surfaceView, SmartDecodeListener callback) {
		try {
			CameraManager.init(context, cameraParam, surfaceView, callback);
			// With a SurfaceView the camera opens once the surface is created.
			if (null == surfaceView) {
				CameraManager.getInstance().openCamera();
				CameraManager.getInstance().startPreview();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On an IOException during setup, releases whatever the manager had already acquired.
			stopScanning();
		}
	}

	public static void stopScanning() {
		try {
			// Skips the release when no manager exists, and swallows any exception thrown during
			// release.
			if (null != CameraManager.getInstance())
				CameraManager.getInstance().release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void pausePreview() {
		// Pausing or resuming before any manager exists does nothing.
		if (null != CameraManager.getInstance()) {
			CameraManager.getInstance().stopPreview();
		}
	}

	public static void resumePreview() {
		if (null != CameraManager.getInstance()) {
			CameraManager.getInstance().startPreview();
		}
	}

}
