/*
 * Holds the scan settings that the camera and decode code read through the static
 * CameraManager.cameraParam. The defaults are the back camera, no autofocus or flash, continuous
 * frame callbacks, and no picture saving or time display. openCamera reads the direction, and the
 * preview code reads the one-shot flag. CaptureHandler reads the autofocus flag, while
 * DecodeHandler reads the start time, decode type, display and save flags.
 */
package com.evretec.smartposapi.barcode.camera;

import android.hardware.Camera;

/**
 * 扫码参数类
 */
public class CameraParam {
  /**
   * 是否自动对焦
   */
  private boolean isAutoFocus = false;

  /**
   * 是否使用闪光灯
   */
  private boolean isFlashMode = false;
  /**
   * 指定相机前置还是后置，摄像头方向
   */
  private int cameraDirection = Camera.CameraInfo.CAMERA_FACING_BACK;
  /**
   * 解码方式
   */
  private int decodeType = 0;
  /**
   * 是否使用一次快照预览接口
   */
  private boolean useOneShotPreview = false;
  /**
   * 是否保存最近一张照片
   */
  private boolean isSavePicture = false;
  /**
   * 解码时开始时间，图片数据获取到时间
   */
  private long startTime = 0;
  /**
   * 是否在界面显示解码时间
   */
  private boolean isShowDecodeTime = false;

  /**
   * 曝光大小
   */
  private int exposureSize = 0;


  public boolean isAutoFocus() {
    return isAutoFocus;
  }

  public void setAutoFocus(boolean autoFocus) {
    isAutoFocus = autoFocus;
  }

  public int getExposureSize() {
    return exposureSize;
  }

  public void setExposureSize(int exposureSize) {
    this.exposureSize = exposureSize;
  }

  /**
   * When true, each frame request registers a one-shot callback, and a successful decode does not
   * request the next frame.
   */
  public boolean isUseOneShotPreview() {
    return useOneShotPreview;
  }

  public void setUseOneShotPreview(boolean useOneShotPreview) {
    this.useOneShotPreview = useOneShotPreview;
  }

  public boolean isFlashMode() {
    return isFlashMode;
  }

  public void setFlashMode(boolean flashMode) {
    isFlashMode = flashMode;
  }

  /**
   * Compared against Camera.CameraInfo.CAMERA_FACING_BACK; any other value makes openCamera look
   * for a front camera.
   */
  public int getCameraDirection() {
    return cameraDirection;
  }

  public void setCameraDirection(int cameraDirection) {
    this.cameraDirection = cameraDirection;
  }

  public int getDecodeType() {
    return decodeType;
  }

  public void setDecodeType(int decodeType) {
    this.decodeType = decodeType;
  }

  public boolean isSavePicture() {
    return isSavePicture;
  }

  public void setSavePicture(boolean savePicture) {
    isSavePicture = savePicture;
  }

  public long getStartTime() {
    return startTime;
  }

  /**
   * DecodeHandler uses this as the decode start only in one-shot mode, so it must be set before
   * that frame is decoded; left at 0 the reported time counts from the epoch.
   */
  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public boolean isShowDecodeTime() {
    return isShowDecodeTime;
  }

  public void setShowDecodeTime(boolean showDecodeTime) {
    isShowDecodeTime = showDecodeTime;
  }

}
