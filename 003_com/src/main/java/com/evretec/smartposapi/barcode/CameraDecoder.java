package com.evretec.smartposapi.barcode;

import android.content.Context;
import android.view.SurfaceView;

import com.evretec.smartposapi.barcode.camera.CameraManager;
import com.evretec.smartposapi.barcode.camera.CameraParam;
import com.evretec.smartposapi.barcode.camera.SmartDecodeListener;

/**
 * CameraDecoder
 * 
 * <pre>
 * Camera decode process:
 * 1.{@link CameraDecoder#init(Context, CameraParam, SurfaceView, SmartDecodeListener)};
 * 2.{@link CameraDecoder#startScan()} and {@link CameraDecoder#stopScan()};
 * 3.{@link CameraDecoder#destroy()}.
 * </pre>
 * 
 */

public class CameraDecoder {

	
/**
 * 
 * @param context activity
 * @param cameraParam decode param
 * @param surfaceView to show the preview; may be null
 * @param listener decode result callback
 */
	public static void init(Context context,CameraParam cameraParam,SurfaceView surfaceView,SmartDecodeListener listener){
		// The camera manager is created first so its static camera param is set before any decode
		// reads the decode type.
		CameraManager.init(context, cameraParam, surfaceView, listener);
		// Loads every decoder model whose class is on the classpath; missing ones are skipped.
		Decoder.initDecoder(context);
	}


	
/**
 *
 * @return whether support back sensor
 */
public static  boolean isSupportCameraFaceBack(){
	// Scans the camera list on every call; no camera needs to be opened.
	return CameraManager.hasBackCamera();
}


	
	/**
	 * 
	 * @return whether support front sensor
	 */
	public static  boolean isSupportCameraFaceFront(){
		return CameraManager.hasFrontCamera();
	}
	

	
	/**
	 * start scanfuntion
	 */
	public static void startScan(){
		// Any failure, including no camera with the requested facing, is printed and swallowed, so
		// the caller gets no error.
		try {
			// Null until init has run or after destroy, so these calls do nothing then.
			if (CameraManager.getInstance()!=null) {
				CameraManager.getInstance().openCamera();
				CameraManager.getInstance().startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * stop scanfuntion
	 */
	public static void stopScan(){
		if (CameraManager.getInstance()!=null) {
			// The camera stays open; the next start scan starts the preview again.
			CameraManager.getInstance().stopPreview();
		} 
	}
	

	
	/**
	 * Release all data
	 */
	public static void destroy(){
	    if (CameraManager.getInstance()!=null) {
           // Clears the singleton; init must be called again before scanning.
           CameraManager.getInstance().release();
           
	   }
	}
	


	
/**
 * Turns the torch on or off.
 * @param isFlashMode
 */
public static  void setTorch(boolean isFlashMode){
		
		if (CameraManager.getInstance()!=null) {
			// Throws if the camera is not open, because the manager reads its parameters directly.
			CameraManager.getInstance().setTorch(isFlashMode);
		}
     
	}
}
