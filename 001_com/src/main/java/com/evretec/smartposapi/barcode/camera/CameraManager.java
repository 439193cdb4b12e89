package com.evretec.smartposapi.barcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * This object wraps the Camera service object. The implementation
 * encapsulates the steps needed to take preview-sized images, which are used
 * for both preview and decoding.
 */
public final class CameraManager {
	/**
	 * Requested frame side limits, in pixels, used by getFramingRect.
	 */
	private static final String LOG_TAG = CameraManager.class.getSimpleName();

	private static final int MIN_WIDTH = 240;
	private static final int MIN_HEIGHT = 240;
	private static final int MAX_WIDTH = 1080;
	private static final int MAX_HEIGHT = 1080;

	private static CameraManager instance;
	private Context context;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private CameraConfigManager cameraConfigManager;

	private CameraSurfaceCallback surfaceCallback;
	private boolean initialized;
	private boolean previewing;
	private PreviewCallbackHandler previewCallback;
	/**
	 * Autofocus callbacks arrive here, and are dispatched to the Handler which
	 * requested them.
	 */
	private final AutoFocusManager autoFocusManager;
	/**
	 * The rectangle to draw on screen in window coordinates.
	 */
	private Rect framingRect;
	/**
	 * The framing rect scaled to the camera resolution.
	 */
	private Rect previewRect;

	private PreviewHandler previewHandler;

	private SmartDecodeListener decodeListener;

	private SurfaceView surfaceView;

	private SurfaceTexture surfaceTexture;
	static final int sdkVersion;
	public static CameraParam cameraParam = null;

	static {
		int sdkInt;
		try {
			sdkInt = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
			sdkInt = 10000;
		}
		sdkVersion = sdkInt;
	}

	/**
	 * Initializes this static object with the Context of the calling Activity.
	 * 
	 * @param context
	 *            The Activity which wants to use the camera.
	 * @param decodeListener
	 *            The callback which decode thread need
	 */
	public static void init(Context context, CameraParam cameraParam,
			SurfaceView surfaceView, SmartDecodeListener decodeListener) {
		// Only the first call builds the singleton; later calls are ignored until close() clears
		// it, and that happens only when a camera was open.
		if (instance == null) {
			instance = new CameraManager(context, cameraParam, surfaceView,
					decodeListener);
		}
	}

	public PreviewHandler getPreviewHandler() {
		return previewHandler;
	}

	public static CameraManager getInstance() {
		return instance;
	}

	/**
	 * Opens the camera and attaches the preview target. If the camera is already open, it only
	 * reattaches the surface and keeps the existing PreviewHandler and decode thread.
	 */
	public void openDriver() throws IOException {
	
		if (camera == null) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int numCameras = Camera.getNumberOfCameras();
			// A direction of 0 selects a back-facing camera; any other value selects a
			// front-facing one.
			if (cameraParam.getCameraDirection() == 0) {
				for (int i = 0; i < numCameras; ++i) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						camera = Camera.open(i);
						break;
					}
				}
			} else {
				for (int i = 0; i < numCameras; ++i) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						camera = Camera.open(i);
						break;
					}
				}
			}

			// No camera with the requested facing was found.
			if (camera == null) {
				throw new IOException();
			}
			Log.d(LOG_TAG, "initialized =" + initialized);
			cameraConfigManager.initFromCamera(camera);
			cameraConfigManager.applyParameters(camera);

			if (surfaceHolder != null) {
				camera.setPreviewDisplay(surfaceHolder);
			} else {
				camera.setPreviewTexture(surfaceTexture);
			}
			// The PreviewHandler starts its decode thread here, so it exists only after the first
			// successful open.
			previewHandler = new PreviewHandler(context, decodeListener);
		} else {
			if (surfaceHolder != null) {
				camera.setPreviewDisplay(surfaceHolder);
			} else {
				camera.setPreviewTexture(surfaceTexture);
			}

		}

	}

	private CameraManager(Context context, CameraParam cameraParam,
			SurfaceView surfaceView, SmartDecodeListener mDecoderListener) {
		this.context = context;
		this.surfaceView = surfaceView;
		this.cameraConfigManager = new CameraConfigManager(context);
		this.decodeListener = mDecoderListener;
		CameraManager.cameraParam = cameraParam;

		if (CameraManager.cameraParam == null) {
			CameraManager.cameraParam = new CameraParam();
		}

		previewCallback = new PreviewCallbackHandler(cameraConfigManager,
				CameraManager.cameraParam.isUseOneShotPreview());
		if (this.surfaceView != null) {
			surfaceCallback = new CameraSurfaceCallback();
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(surfaceCallback);
			// Only affects old platform levels; newer ones set this type themselves.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} else {
			// With no SurfaceView, an off-screen texture gives the camera a preview target, so
			// frames still arrive without anything shown.
			surfaceTexture = new SurfaceTexture(10);
		}

		autoFocusManager = new AutoFocusManager();
	}

	/**
	 * Closes the camera driver if still in use.
	 */
	public void close() {
		if (camera != null) {
			camera.release();
			camera = null;
			instance = null;
		}
	}

	/**
	 * Tells the camera to start drawing preview frames.
	 */
	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			// previewing must be true before restartPreview, because requestPreviewFrame and
			// requestAutoFocus do nothing while it is false.
			previewing = true;
			previewHandler.restartPreview();
		}
	}

	public synchronized void setTorch(boolean newSetting) {
		Camera.Parameters parameters = camera.getParameters();
		cameraConfigManager.setTorch(parameters, newSetting);
	}

	/**
	 * Tells the camera to stop drawing preview frames.
	 */
	public void stopPreview() {
		// The handlers are cleared before the decode thread is joined, so callbacks that arrive
		// late go nowhere.
		if (camera != null && previewing) {
			if (!cameraParam.isUseOneShotPreview()) {
				camera.setPreviewCallback(null);
			}
			setTorch(false);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			autoFocusManager.setHandler(null, 0);
			previewing = false;
			previewHandler.stopSynchronously();
		}
	}

	/**
	 * A single preview frame will be returned to the handler supplied. The data
	 * will arrive as byte[] in the message.obj field, with width and height
	 * encoded as message.arg1 and message.arg2, respectively.
	 * 
	 * @param handler
	 *            The handler to send the message to.
	 * @param message
	 *            The what field of the message to be sent.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		// This does nothing unless the camera is open and previewing.
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, message);
			if (cameraParam.isUseOneShotPreview()) {
				camera.setOneShotPreviewCallback(previewCallback);
			} else {
				camera.setPreviewCallback(previewCallback);
			}
		}
	}

	/**
	 * Asks the camera hardware to perform an autofocus.
	 * 
	 * @param message
	 *            The what value of the Handler message to send once the
	 *            operation completes.
	 */
	public void requestAutoFocus(final int message) {
		if (camera != null && previewing) {
			camera.autoFocus(autoFocusManager);
			autoFocusManager.setHandler(previewHandler, message);
		}
	}

	/**
	 * Calculates the framing rect which the UI should draw to show the user
	 * where to place the barcode.
	 * 
	 * @return The rectangle to draw on screen in window coordinates.
	 */
	public Rect getFramingRect() {
		// A square, three quarters of the screen width, kept between 240 and 1080 and centred. A
		// 720 px wide screen gives 540; 300 px gives 225, raised to 240; 1600 px gives 1200,
		// capped at 1080.
		Point screenResolution = cameraConfigManager.getScreenResolution();
		// The result is cached and kept after close(). Null is returned only while nothing is
		// cached and no camera is open.
		if (framingRect == null) {
			if (camera == null) {
				return null;
			}
			
			int width = screenResolution.x * 3 / 4;
			if (width < MIN_WIDTH) {
				width = MIN_WIDTH;
			} else if (width > MAX_WIDTH) {
				width = MAX_WIDTH;
			}
			int height = width;
			if (height < MIN_HEIGHT) {
				height = MIN_HEIGHT;
			} else if (height > MAX_HEIGHT) {
				height = MAX_HEIGHT;
			}
			int leftOffset = (screenResolution.x - width) / 2;
			int topOffset = (screenResolution.y - height) / 2;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width,
					topOffset + height);
		}
		return framingRect;
	}

	/**
	 * Covers the whole screen, so both offsets are 0. This shares the framingRect cache with
	 * getFramingRect, so whichever method runs first sets the rectangle that both return.
	 */
	public Rect getFullFramingRect() {
		Point screenResolution = cameraConfigManager.getScreenResolution();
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
	 * Like {@link #getFramingRect} but coordinates are in terms of the preview
	 * frame, not UI / screen.
	 */
	public Rect getPreviewFramingRect() {
		if (previewRect == null) {
			Point screenResolution = cameraConfigManager.getScreenResolution(); // in UI coordinate
			Rect rect = new Rect(0, 0, screenResolution.x, screenResolution.y);
			Point cameraResolution = cameraConfigManager.getCameraResolution(); // in  Camera coordinate
			// The axes are crossed. Screen x is scaled by the camera height, and screen y by the
			// camera width.
			rect.left = rect.left * cameraResolution.y / screenResolution.x;
			rect.right = rect.right * cameraResolution.y / screenResolution.x;
			rect.top = rect.top * cameraResolution.x / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
			previewRect = rect;
		}
		return previewRect;
	}

	/**
	 * Zoom moves one step at a time and stays within 0 to getMaxZoom().
	 */
	public void zoomOut() {
		if (camera != null && camera.getParameters().isZoomSupported()) {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getZoom() <= 0)
				return;
			parameters.setZoom(parameters.getZoom() - 1);
			camera.setParameters(parameters);
		}
	}

	public void zoomIn() {
		if (camera != null && camera.getParameters().isZoomSupported()) {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getZoom() >= parameters.getMaxZoom())
				return;
			parameters.setZoom(parameters.getZoom() + 1);
			camera.setParameters(parameters);
		}
	}

}
