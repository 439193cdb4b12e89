package com.evretec.smartposapi.barcode.camera;

import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSurfaceCallback implements SurfaceHolder.Callback {
	public void surfaceCreated(SurfaceHolder holder) {
		// This is called when the frame surface is ready for drawing.
		// This should be used to initialize the camera.	
		try {
			CameraManager.getInstance().openCamera();
		// If opening throws (no matching camera), the error is printed and preview is not started.
		CameraManager.getInstance().startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public void surfaceChanged(SurfaceHolder holder, int format, 
			int width, int height) {
		// The will be called when the frame surface dimensions have changed.
		// We will not
		// changed the camera yet.
	}
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (CameraManager.getInstance() != null) {		
			// Preview is stopped before release(), because stopPreview needs the open camera.
			// release() also clears the singleton, so init must run again.
			CameraManager.getInstance().stopPreview();
			CameraManager.getInstance().release();
		}

	}

}
