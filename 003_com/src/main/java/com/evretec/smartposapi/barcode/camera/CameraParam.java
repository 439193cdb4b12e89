/*
 * Plain holder of camera and decode settings whose defaults come from field initializers; the
 * setters check no values. CameraManager keeps the object in a static field read by both the
 * camera code and DecoderFactory, so changes made to it after init show up in later reads.
 */
package com.evretec.smartposapi.barcode.camera;

import android.graphics.Rect;

/**
 * Camera param
 * 
 * 
 */
public class CameraParam {
/**
 * <p>gray level below which the preview picture is judged dark</p>
 * <strong>40</strong> is default
 */
	private int lightThreshold=40;
	
	/**
	 * Given in screen coordinates; CameraManager scales a copy into preview coordinates, left and
	 * right by cameraResolution.y over screen width, top and bottom by cameraResolution.x over
	 * screen height: with a 720 wide screen and a cameraResolution.y of 480, left 90 becomes 60.
	 */
	private Rect framingRectInPreview;
	
	private int resolutionWidth;
	private int resolutionHeight;

	
	private boolean isAutoFocus;
	private int exposureSize;
/**
 * In portrait preview, CameraManager averages the first width*height bytes of a frame and reports
 * dark only when the average is above 0 and below this value: with the default 40, an average of
 * 30 is dark, 0 is not.
 */
public int getLightThreshold() {
		return lightThreshold;
	}
	public void setLightThreshold(int lightThreshold) {
		this.lightThreshold = lightThreshold;
        			}
	public Rect getFramingRectInPreview() {
		return framingRectInPreview;
	}
	public void setFramingRectInPreview(Rect framingRectInPreview) {
		this.framingRectInPreview = framingRectInPreview;
	}
	/**
	 * 
	 * @param width
	 * @param height
	 */
public void setCameraResolution(int width,int height){
	resolutionWidth=width;
	resolutionHeight=height;
	
	}
	public int getResolutionWidth() {
	return resolutionWidth;
}
public int getResolutionHeight() {
	return resolutionHeight;
}
	public boolean isAutoFocus() {
		return isAutoFocus;
	}
	
	
	/**
	 * <strong>false</strong> is default
	 * @param isAutoFocus
	 */
	public void setAutoFocus(boolean isAutoFocus) {
		this.isAutoFocus = isAutoFocus;
	}
	public int getExposureSize() {
		return exposureSize;
	}
	/**
	 * <strong>0</strong> is default
	 * @param exposureSize
	 */
	public void setExposureSize(int exposureSize) {
		this.exposureSize = exposureSize;
	}
	/**
	 * Read once when CameraManager is built, for its preview callback handler, and again on each
	 * requestPreviewFrame and stopPreview call.
	 */
	private boolean useOneShotPreview;
	private boolean isFlashMode;
	/**
	 * CameraManager opens the first back-facing camera for 0 and the first front-facing one for
	 * any other value.
	 */
	private int cameraDirection;
	
	/**
	 * DecoderFactory uses 1 to 4 for one model and any other value for trying all models in turn.
	 */
	private int decodeType;
	
	private boolean isSavePicture;
	private long startTime;
	
	private boolean isShowDecodeTime;

	private boolean useMaxResolution;

	
	public boolean isUseOneShotPreview() {
		return useOneShotPreview;
	}
	/**
	 * <strong>false</strong> is default
	 * @param useOneShotPreview
	 */
	public void setUseOneShotPreview(boolean useOneShotPreview) {
		this.useOneShotPreview = useOneShotPreview;
	}
	public boolean isFlashMode() {
		return isFlashMode;
	}
	/**
	 * 
	 * @param isFlashMode
	 */
	public void setFlashMode(boolean isFlashMode) {
		this.isFlashMode = isFlashMode;
	}
	public int getCameraDirection() {
		return cameraDirection;
	}
	/**
	 * <strong>0</strong> is default
	 * @param cameraDirection
	 */
	public void setCameraDirection(int cameraDirection) {
		this.cameraDirection = cameraDirection;
	}
	public int getDecodeType() {
		return decodeType;
	}
	/**
	 * <p>decode type</p>
	 * <strong>0</strong> , 0 : none type ,1 : zxing ,2 :zbar ,3 :cortext，4：synodata
	 * @param decodeType
	 */
	public void setDecodeType(int decodeType) {
		this.decodeType = decodeType;
	}
	public boolean isSavePicture() {
		return isSavePicture;
	}
	/**
	 * <strong>false</strong> is default
	 * @param isSavePicture
	 */
	public void setSavePicture(boolean isSavePicture) {
		this.isSavePicture = isSavePicture;
	}
	
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public boolean isShowDecodeTime() {
		return isShowDecodeTime;
	}
	
	/**
	 * <b>false</b> is default
	 * @param isShowDecodeTime
	 */
	public void setShowDecodeTime(boolean isShowDecodeTime) {
		this.isShowDecodeTime = isShowDecodeTime;
	}
	public boolean isUseMaxResolution() {
		return useMaxResolution;
	}
	public void setUseMaxResolution(boolean useMaxResolution) {
		this.useMaxResolution = useMaxResolution;
	}

		
	
	
}
