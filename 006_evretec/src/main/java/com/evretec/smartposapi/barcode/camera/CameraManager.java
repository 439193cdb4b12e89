/*
 * Owns the single camera session used for barcode scanning. init builds the manager once, and
 * openCamera then picks a camera by the configured direction and applies settings through
 * CameraConfigManager. It sends preview to the SurfaceView's holder, or to an offscreen texture
 * when no view was given, and creates the CaptureHandler. startPreview begins the preview and the
 * decode loop, and requestPreviewFrame and requestAutoFocus hand each result to a Handler under a
 * message code. Callers need the order init, openCamera, startPreview, then stopPreview and
 * release. The framing-rect methods cache screen and preview-space rectangles for cropping.
 */
package com.evretec.smartposapi.barcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机控制类，单例
 */
public final class CameraManager {
  private static final String TAG = CameraManager.class.getSimpleName();

  private static final int MIN_FRAME_WIDTH = 240;
  private static final int MIN_FRAME_HEIGHT = 240;
  private static final int MAX_FRAME_WIDTH = 1080;
  private static final int MAX_FRAME_HEIGHT = 1080;

  private static CameraManager instance;

  /**
   * 当前SDK版本，解析失败时取10000
   */
  static final int sdkVersion;

  static {
    int sdkInt;
    try {
      // Build.VERSION.SDK is a string; if it does not parse, a large fallback of 10000 stands in,
      // so version checks that compare against it treat the device as new.
      sdkInt = Integer.parseInt(android.os.Build.VERSION.SDK);
    } catch (NumberFormatException nfe) {
      sdkInt = 10000;
    }
    sdkVersion = sdkInt;
  }

  private Context context;

  private final CameraConfigManager cameraConfig;
  //相机--摄像头设备
  private Camera camera;
  //展示预览用控件，和surfaceTexture二选一
  private SurfaceView surfaceView;
  //不显示预览时使用的离屏纹理
  private SurfaceTexture surfaceTexture;
  //预览和SurfaceView 绑定
  private SurfaceHolder surfaceHolder;
  //SurfaceView 的回掉
  private CameraSurfaceCallback surfaceCallback;
  //自动对焦回调
  private final DelayedFocusCallback autoFocusCallback;
  //预览帧回掉
  private PreviewCallbackHandler previewCallback;
  //扫码结果处理Handler
  private CaptureHandler captureHandler;

  private SmartDecodeListener decodeListener;

  /**
   * 是否已经初始化
   */
  private boolean initialized;
  /**
   * 是否已经开始预览
   */
  private boolean previewing;

  /**
   * 扫码框
   */
  private Rect framingRect;
  /**
   * 扫码框归一化
   */
  private Rect scaledRect;

  /**
   * 扫码业务参数
   */
  public static CameraParam cameraParam = null;

  /**
   * Only the first call builds the manager; later calls are ignored, with their arguments dropped,
   * until release clears the instance.
   */
  public static void init(
      Context context, CameraParam cameraParam, SurfaceView surfaceView, SmartDecodeListener decodeListener) {

    if (instance == null) {
      instance = new CameraManager(context, cameraParam, surfaceView, decodeListener);
    }
  }

  /**
   * @return whether the device has a back-facing camera
   */
  public static boolean hasBackCamera() {
    return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
  }

  /**
   * @return whether the device has a front-facing camera
   */
  public static boolean hasFrontCamera() {
    return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
  }

  private static boolean hasCamera(int facing) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    // Scans every camera index and stops at the first one whose facing matches, so a device with
    // no cameras returns false.
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == facing) {
        return true;
      }
    }
    return false;
  }

  public CaptureHandler getCaptureHandler() {
    return captureHandler;
  }

  public static CameraManager getInstance() {
    return instance;
  }

  public void openCamera() throws IOException {

    // A second call while a camera is already open only rebinds the preview target and keeps the
    // existing CaptureHandler.
    if (camera == null) {
      /**
       * 适应多摄像头
       */
      Camera.CameraInfo info = new Camera.CameraInfo();
      int cameraCount = Camera.getNumberOfCameras();
      if (cameraParam.getCameraDirection() == Camera.CameraInfo.CAMERA_FACING_BACK) {
        // Every matching camera is opened in turn, and the previous one is released first, so the
        // last matching index wins; with cameras 0 back, 1 front and 2 back, a back request keeps
        // camera 2.
        for (int i = 0; i < cameraCount; i++) {
          Camera.getCameraInfo(i, info);
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (camera != null) {
              camera.release();
            }
            camera = Camera.open(i);
          }
        }
      } else {
        for (int i = 0; i < cameraCount; i++) {
          Camera.getCameraInfo(i, info);
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (camera != null) {
              camera.release();
            }
            camera = Camera.open(i);
          }
        }
      }

      // No camera with the requested facing was found, so nothing was opened.
      if (camera == null) {
        throw new IOException();
      }

      Log.d(TAG, "initialized =" + CameraManager.this.initialized);
      cameraConfig.initFromCameraParameters(camera);
      cameraConfig.setDesiredCameraParameters(camera);

      // The holder exists only when a SurfaceView was passed to init; otherwise the offscreen
      // texture made in the constructor receives the frames.
      if (surfaceHolder != null) {
        camera.setPreviewDisplay(surfaceHolder);
      } else {
        camera.setPreviewTexture(surfaceTexture);
      }
      captureHandler = new CaptureHandler(context, decodeListener);


    } else {
      if (surfaceHolder != null) {
        camera.setPreviewDisplay(surfaceHolder);
      } else {
        camera.setPreviewTexture(surfaceTexture);
      }
    }
  }


  private CameraManager(Context ctx, CameraParam param, SurfaceView surface, SmartDecodeListener listener) {
    context = ctx;
    surfaceView = surface;
    cameraConfig = new CameraConfigManager(ctx);
    decodeListener = listener;
    // The parameters are stored in a static field that CaptureHandler and DecodeHandler read
    // directly, and a null argument falls back to the defaults of a new CameraParam.
    cameraParam = param;
    if (cameraParam == null) {
      cameraParam = new CameraParam();
    }
    previewCallback = new PreviewCallbackHandler(cameraConfig, cameraParam.isUseOneShotPreview());

    if (surfaceView != null) {
      // 取得holder对像
      surfaceCallback = new CameraSurfaceCallback();
      surfaceHolder = surface.getHolder();
      surfaceHolder.addCallback(surfaceCallback);
      // 设置PUSH类型
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    } else {
      // 后台调用 创建离屏纹理
      surfaceTexture = new SurfaceTexture(10);
    }

    autoFocusCallback = new DelayedFocusCallback();
  }


  public void release() {
    if (camera != null) {
      // Stopping decoding joins the decode thread, so release blocks until that thread exits;
      // clearing instance lets the next init build a fresh manager.
      camera.release();
      captureHandler.stopDecoding();
      camera = null;
    }
    instance = null;
  }

  public void startPreview() {
    // The previewing flag makes repeated calls harmless and starts the decode loop only once per
    // preview session.
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
      captureHandler.startDecoding();
    }
  }

  public void stopPreview() {
    if (camera != null && previewing) {
      // 不使用 oneShot的状态下需要重置回调
      if (!cameraParam.isUseOneShotPreview()) {
        camera.setPreviewCallback(null);
      }
      setTorch(false);
      camera.stopPreview();
      previewing = false;
      previewCallback.setHandler(null, 0);
      // The handler and message code held by both callbacks are cleared, and requestPreviewFrame
      // and requestAutoFocus set them again.
      autoFocusCallback.setHandler(null, 0);
    }
  }

  public synchronized void setTorch(boolean newSetting) {
    // Calls camera directly, so the camera must already be open; stopPreview calls it only inside
    // its non-null check.
    Camera.Parameters parameters = camera.getParameters();
    cameraConfig.setTorch(parameters, newSetting);
    camera.setParameters(parameters);
  }


  public void requestPreviewFrame(Handler handler, int message) {
    // The frame callback is told which handler and message code to use, and then registered as
    // one-shot or continuous to match cameraParam.
    if (camera != null && previewing) {
      previewCallback.setHandler(handler, message);
      if (cameraParam.isUseOneShotPreview()) {
        camera.setOneShotPreviewCallback(previewCallback);
      } else {
        camera.setPreviewCallback(previewCallback);
      }
    }
  }

  public void requestAutoFocus(int message) {
    if (camera != null && previewing) {
      camera.autoFocus(autoFocusCallback);
      autoFocusCallback.setHandler(captureHandler, message);
    }
  }

  /**
   * 计算居中的正方形扫码框，边长为屏幕宽度的3/4
   */
  public Rect getSquareFramingRect() {
    Point screenResolution = cameraConfig.getScreenResolution();
    if (framingRect == null) {
      if (camera == null) {
        return null;
      }
      // The side is three quarters of the screen width, clamped to 240..1080; on a 720x1280 screen
      // it is 540, so left is 90, top is 370 and the rect is (90,370,630,910).
      int width = screenResolution.x * 3 / 4;
      if (width < MIN_FRAME_WIDTH) {
        width = MIN_FRAME_WIDTH;
      } else if (width > MAX_FRAME_WIDTH) {
        width = MAX_FRAME_WIDTH;
      }
      int height = width;
      if (height < MIN_FRAME_HEIGHT) {
        height = MIN_FRAME_HEIGHT;
      } else if (height > MAX_FRAME_HEIGHT) {
        height = MAX_FRAME_HEIGHT;
      }
      int leftOffset = (screenResolution.x - width) / 2;
      int topOffset = (screenResolution.y - height) / 2;
      framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
    }
    return framingRect;
  }


  /**
   * 全屏虚拟扫码框
   */
  public Rect getFramingRect() {
    Point screenResolution = cameraConfig.getScreenResolution();
    // framingRect is shared with getSquareFramingRect, so whichever method runs first after the
    // camera opens decides the rectangle both return.
    if (framingRect == null) {
      if (camera == null) {
        return null;
      }
      // 全屏虚拟扫码框
      int width = screenResolution.x;
      int height = screenResolution.y;

      // With the full screen as the frame both offsets are zero, which gives (0,0,width,height).
      int leftOffset = (screenResolution.x - width) / 2;
      int topOffset = (screenResolution.y - height) / 2;
      framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
    }
    return framingRect;
  }

  /**
   * 将屏幕区域换算到相机预览坐标系
   */
  public Rect getPreviewFramingRect() {
    if (scaledRect == null) {

      Point screenResolution = cameraConfig.getScreenResolution();
      // Axes are swapped because the preview size is treated as landscape and the screen as
      // portrait. Example: screen 720x1280 and camera 1920x1080 give rect (0,0,720,1280),
      // scaled to right 1080 and bottom 1920. The result is cached after the first call.
      Rect rect = new Rect(0, 0, screenResolution.x, screenResolution.y);
      Point cameraResolution = cameraConfig.getCameraResolution();
      // The integer division rounds each edge down before the result is cached in scaledRect.
      rect.left = (rect.left * cameraResolution.y) / screenResolution.x;
      rect.right = (rect.right * cameraResolution.y) / screenResolution.x;
      rect.top = (rect.top * cameraResolution.x) / screenResolution.y;
      rect.bottom = (rect.bottom * cameraResolution.x) / screenResolution.y;
      scaledRect = rect;
    }
    return scaledRect;
  }

  /**
   * 缩小
   */
  public void zoomOut() {
    if (camera != null) {
      if (camera.getParameters().isZoomSupported()) {
        Camera.Parameters parameters = camera.getParameters();
        // Zoom moves one step at a time and stays within 0..getMaxZoom(); at the limit the call
        // returns without changing parameters.
        if (parameters.getZoom() <= 0) {
          return;
        }
        parameters.setZoom(parameters.getZoom() - 1);
        camera.setParameters(parameters);
      }
    }
  }

  /**
   * 放大
   */
  public void zoomIn() {
    if (camera != null) {
      if (camera.getParameters().isZoomSupported()) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getZoom() >= parameters.getMaxZoom()) {
          return;
        }
        parameters.setZoom(parameters.getZoom() + 1);
        camera.setParameters(parameters);
      }
    }
  }

}
