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
			if (null == surfaceView) {
				CameraManager.getCamera().startPreview();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void stopScanning() {
		try {
			if (null != CameraManager.getCamera())
				CameraManager.getCamera().stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void pausePreview() {
		if (null != CameraManager.getCamera()) {
			CameraManager.getCamera().pause();
		}
	}

	public static void resumePreview() {
		if (null != CameraManager.getCamera()) {
			CameraManager.getCamera().resume();
		}
	}

}
