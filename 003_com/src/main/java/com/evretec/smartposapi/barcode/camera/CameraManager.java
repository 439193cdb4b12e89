package com.evretec.smartposapi.barcode.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evretec.utils.Log;
import com.evretec.utils.Utils;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one
 * talking to it. The implementation encapsulates the steps needed to take
 * preview-sized images, which are used for both preview and decoding.
 * 
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	/**
	 * The framing square side is clamped between these bounds in screen pixels.
	 */
	private static final int MIN_FRAME_SIZE = 240;
	private static final int MIN_FRAME_SIDE = 240;

	private static final int MAX_FRAME_SIZE = 1080;
	private static final int MAX_FRAME_SIDE = 1080;

	private static CameraManager instance;
	/**
	 * Static so the decoder factory can read the decode type without the instance; it outlives
	 * release.
	 */
	public static CameraParam cameraParam=null;
	private Camera camera;
	private CameraConfigManager configManager;
	private final PreviewCallbackHandler previewCallback;
	
	private final DelayedFocusCallback autoFocusCallback;

	private Rect framingRect;
	private Rect previewFramingRect;

	private Context context;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private SurfaceCallback surfaceCallback;
	private SurfaceTexture surfaceTexture;
	private FrameProcessor frameProcessor;
	
	private SmartDecodeListener decodeListener;

	public FrameProcessor getFrameProcessor() {
		return frameProcessor;
	}

	/**
	 * Gets the single instance, null until {@link #open} has been called.
	 * 
	 * @return the instance
	 */
	public static CameraManager getInstance() {
		return instance;
	}
	
	/**
	 * Later calls are ignored while an instance exists, even with new arguments.
	 */
	public static void open(Context context,CameraParam cameraParam, SurfaceView surfaceView,SmartDecodeListener listener) {
		if (instance == null) {
			instance = new CameraManager(context,cameraParam, surfaceView,listener);
		}
	}

	/**
	 * 
	 * @return whether support  BACK sensor
	 */
	public static boolean hasBackCamera(){
	       Camera.CameraInfo cInfo = new Camera.CameraInfo(); 
	       int cNum = Camera.getNumberOfCameras();
	       for(int i = 0; i < cNum; i++){
	         Camera.getCameraInfo(i, cInfo);
	           if (cInfo.facing ==Camera.CameraInfo.CAMERA_FACING_BACK)
	               return true;
	       }
	       return false;
	}
	
	/**
	 * 
	 * @return whether support  FRONT sensor
	 */
	public static boolean hasFrontCamera(){
	       Camera.CameraInfo cInfo = new Camera.CameraInfo(); 
	       int cNum = Camera.getNumberOfCameras();
	       for(int i = 0; i < cNum; i++){
	           Camera.getCameraInfo(i, cInfo);
	           if (cInfo.facing ==Camera.CameraInfo.CAMERA_FACING_FRONT)
	               return true;
	       }
	       return false;
	}	
	
	public  void openCamera()throws IOException{
		if (camera == null) {
 			Camera.CameraInfo cInfo = new Camera.CameraInfo();  
			int cNum = Camera.getNumberOfCameras();
			// 0 opens a back camera, any other value a front one.
			if(cameraParam.getCameraDirection() == 0){
			  for(int i = 0; i < cNum; i++){
			     Camera.getCameraInfo(i, cInfo);
			     if (cInfo.facing ==Camera.CameraInfo.CAMERA_FACING_BACK){
					// Stops at the first matching camera, so only one is opened.
					camera = Camera.open(i);//default open back
					break;
				}
				}	
			}else {
				for(int i = 0; i < cNum; i++){
				     Camera.getCameraInfo(i, cInfo);
				     if (cInfo.facing ==Camera.CameraInfo.CAMERA_FACING_FRONT){
						camera = Camera.open(i);
						break;
					}
					}
			}		
			if (camera == null) {
				// No matching camera; the caller sees an IOException.
				throw new IOException();
			}
			
			configManager.initFromCamera(camera);
			configManager.setDesiredCameraParameters(camera);
			
			if (surfaceHolder != null) {
				camera.setPreviewDisplay(surfaceHolder);
			} else {
				camera.setPreviewTexture(surfaceTexture);
			}
			
			// A new frame processor is made only when the camera is newly opened.
			frameProcessor = new FrameProcessor(context, decodeListener);
		} else {
			// Already open: only the preview target is rebound.
			if (surfaceHolder != null) {
				camera.setPreviewDisplay(surfaceHolder);
			} else {
				camera.setPreviewTexture(surfaceTexture);
			}
		}
		
	}

	private CameraManager(Context context,CameraParam cameraParam,SurfaceView surfaceView,SmartDecodeListener decodeListener) {
		this.context = context;
		this.surfaceView = surfaceView;
		configManager = new CameraConfigManager(context);
		this.decodeListener=decodeListener;
		// Writes the static field, replacing any param from an earlier instance.
		this.cameraParam=cameraParam;
		if (this.cameraParam==null) {
			this.cameraParam=new CameraParam();
		}
		previewCallback = new PreviewCallbackHandler(configManager, this.cameraParam.isUseOneShotPreview());
		
		if (this.surfaceView != null) {
			surfaceCallback = new SurfaceCallback();
			surfaceHolder = this.surfaceView.getHolder();
			surfaceHolder.addCallback(surfaceCallback);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}else {
			// With no view, preview frames go to an offscreen texture so the camera can still
			// stream.
			surfaceTexture = new SurfaceTexture(10);
		}
		autoFocusCallback = new DelayedFocusCallback();
	}

	

	/**
	 * Release the camera and the frame processor
	 */
	public void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
		
		if (frameProcessor != null) {
			// Called even if the camera was already closed by stopPreview.
			frameProcessor.release();
		}
		
		instance = null;
	}
	

	/**
	 * preview function
	 */
	public void startPreview() {
		if (camera != null) {
			camera.startPreview();
			// Throws if openCamera never ran, since frameProcessor is null until then.
			frameProcessor.start();
		}
	}
	

	
	/**
	 * stop preview function
	 */
	public void stopPreview() {
		if (camera != null) {
			// One-shot callbacks clear themselves, so only the repeating callback needs removing.
			if (!cameraParam.isUseOneShotPreview()) {
				camera.setPreviewCallback(null);
			}
			configManager.setTorch(camera.getParameters(), false);
			// Handlers are cleared so frames or focus results in flight are dropped.
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			camera.stopPreview();
			// Stopping also releases the camera; startScan reopens it.
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * 
	 * @param enable
	 */
	public synchronized void setTorch(boolean enable) {
		// Throws if the camera is not open.
		Camera.Parameters parameters = camera.getParameters();
		configManager.setTorch(parameters, enable);
		camera.setParameters(parameters);
	}

	
	/**
	 * Registers the preview callback that passes frames to the handler;
	 * a one-shot callback when the camera param asks for it.
	 * @param handler handler receiving the preview data
	 * @param message message code for the preview data
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		Camera theCamera = camera;
		if (theCamera != null) {
			previewCallback.setHandler(handler, message);
			if (cameraParam.isUseOneShotPreview()) {
				theCamera.setOneShotPreviewCallback(previewCallback);
			} else {
				theCamera.setPreviewCallback(previewCallback);
			}
		}
	}

	
	/**
	 * Asks the camera hardware to perform an autofocus.
	 * @param message
	 */
	public void requestAutoFocus(int message) {
   	    Camera theCamera = camera;
   	    if (theCamera != null) {	
		// The handler is set after autoFocus starts; a very fast callback could see a null handler
		// and drop the result.
		theCamera.autoFocus(autoFocusCallback);
	    autoFocusCallback.setHandler(frameProcessor, message);
		}
		
		
	}

	/**
	 * A square of 3/4 of the screen width, kept between 240 and 1080,
	 * centered on the screen.
	 * @return The rectangle to draw on screen in window coordinates.
	 */
	public Rect getFramingRect() {
		Point screenResolution = configManager.getScreenResolution();
		// Cached after the first call; later resolution changes are not picked up.
		if (framingRect == null) {
			if (camera == null) {
				return null;
			}

			// Example: screen 1080x1920 gives width 810, left 135, top 555.
			int width = screenResolution.x * 3 / 4;
			if (width < MIN_FRAME_SIZE) {
				width = MIN_FRAME_SIZE;
			} else if (width > MAX_FRAME_SIZE) {
				width = MAX_FRAME_SIZE;
			}
			// Square, so this clamp cannot change the already clamped width.
			int height = width;
			if (height < MIN_FRAME_SIDE) {
				height = MIN_FRAME_SIDE;
			} else if (height > MAX_FRAME_SIDE) {
				height = MAX_FRAME_SIDE;
			}

			int leftOffset = (screenResolution.x - width) / 2;
			int topOffset = (screenResolution.y - height) / 2;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset
					+ height);
			
		}
		return framingRect;
	}

	/**
	 * @return Rect of bounds by the view.
	 */
	public Rect getFullScreenRect() {
		Point screenResolution = configManager.getScreenResolution();
		// Shares the cache with getFramingRect; whichever runs first decides both results.
		if (framingRect == null) {
			if (camera == null) {
				return null;
			}

			int width = screenResolution.x;
			int height = screenResolution.y;

			int leftOffset = (screenResolution.x - width) / 2;
			int topOffset = (screenResolution.y - height) / 2;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width,
					topOffset + height);

		}
		return framingRect;
	}

	/**
	 * @return Rect expressed in preview coordinates, not screen coordinates.
	 */
	public Rect getPreviewFramingRect() {
		if (previewFramingRect == null) {
			Point screenResolution = configManager.getScreenResolution();
			
			// Scales a copy, so the param's rect keeps the caller's screen values; a null rect
			// gives an empty one.
			Rect tmpFramingRect = new Rect(cameraParam.getFramingRectInPreview());
			
			Point cameraResolution = configManager.getCameraResolution();
			
			// Preview frames are landscape, so screen x maps to camera y and screen y to camera x.
			tmpFramingRect.left = tmpFramingRect.left * cameraResolution.y / screenResolution.x;
			tmpFramingRect.right = tmpFramingRect.right * cameraResolution.y / screenResolution.x;
			tmpFramingRect.top = tmpFramingRect.top * cameraResolution.x / screenResolution.y;
			tmpFramingRect.bottom = tmpFramingRect.bottom * cameraResolution.x/ screenResolution.y;
			previewFramingRect = tmpFramingRect;
		}
		return previewFramingRect;
	}
	
	/**
	 * Decreases the zoom by one step if zoom is supported.
	 */
	public void zoomOut(){
		if (camera!=null) {
			if (camera.getParameters().isZoomSupported()) {
			  Camera.Parameters params = camera.getParameters();
			  if (params.getZoom()>0) {
				  // One step per call, never below 0.
				  params.setZoom(params.getZoom()-1);
				  camera.setParameters(params);
			  }		  
			}
			
		}
		
	}
	
	/**
	 * Increases the zoom by one step if zoom is supported.
	 */
	public void zoomIn(){
		if (camera!=null) {
			if (camera.getParameters().isZoomSupported()) {
				  Camera.Parameters params = camera.getParameters();
				  if (params.getZoom()<params.getMaxZoom()) {
					  // One step per call, never above the maximum zoom.
					  params.setZoom(params.getZoom()+1);
					  camera.setParameters(params);
				  }		  
				}
			
		}
		
	}
    /**
     * judge current predict picture is dark
     * @param data
     * @param width
     * @param height
     */
     public void detectDarkPreview(byte[] data,int width,int height) {		
 		try {
			// Runs only while previewing; any exception is printed and ignored.
			if (FrameProcessor.state == FrameProcessor.PreviewState.PREVIEW) {	
				int graylevel=0;
				
                int type=Utils.getScreenOrientation(context);

				// Only portrait is checked; in landscape the listener is never told.
				if (type==Configuration.ORIENTATION_PORTRAIT) {
					byte[] temp=new byte[data.length];
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							// Builds a rotated copy that is then unused; only the gray sum
							// matters.
							temp[x * height + height - y - 1] = data[x + y * width];
							// Masks to 0 to 255 so bytes over 127 are not negative.
							graylevel+=(0xff&data[x + y * width]);
						}
			        }
					// Mean of the Y plane, e.g. sum 4800000 over 320x240 gives 62; an int sum can
					// overflow on large frames.
					graylevel=graylevel/(width*height);
	                Log.i(TAG, "graylevel = "+graylevel);
					// A mean of exactly 0 is not reported as dark.
					if (graylevel<cameraParam.getLightThreshold()&&graylevel>0) {
						Log.i(TAG, "darkPreviewImg");
						decodeListener.isDarkPreview(true);
						
					}else {
						decodeListener.isDarkPreview(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
	}
}
