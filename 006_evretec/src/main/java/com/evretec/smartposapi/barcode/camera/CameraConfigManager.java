package com.evretec.smartposapi.barcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.WindowManager;

import java.util.List;

/**
 * Reads the screen and camera sizes and applies the scan settings of
 * {@link CameraManager#cameraParam} to the camera.
 */
final class CameraConfigManager {

	private final Context context;
	private Point screenResolution;
	private Point cameraResolution;

	CameraConfigManager(Context context) {
		this.context = context;
	}

	/**
	 * Takes the screen size and picks the preview size: the one set in CameraParam, else the
	 * largest when useMaxResolution, else the one closest in area to the screen.
	 */
	void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenResolution = new Point();
		manager.getDefaultDisplay().getSize(screenResolution);
		CameraParam param = CameraManager.cameraParam;
		Camera.Size current = parameters.getPreviewSize();
		cameraResolution = new Point(current.width, current.height);
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null) {
			return;
		}
		long screenArea = (long) screenResolution.x * screenResolution.y;
		long best = -1;
		for (Camera.Size size : sizes) {
			long area = (long) size.width * size.height;
			long score;
			if (param.getResolutionWidth() > 0 && param.getResolutionHeight() > 0) {
				score = (size.width == param.getResolutionWidth() && size.height == param.getResolutionHeight()) ? 0 : Long.MAX_VALUE;
			} else if (param.isUseMaxResolution()) {
				score = Long.MAX_VALUE - area;
			} else {
				score = Math.abs(area - screenArea);
			}
			if (best < 0 || score < best) {
				best = score;
				cameraResolution = new Point(size.width, size.height);
			}
		}
	}

	/**
	 * Preview size, focus mode, torch and exposure from CameraParam; a portrait screen gets a
	 * display turned by 90 degrees, as the decoders turn the frames.
	 */
	void setDesiredCameraParameters(Camera camera) {
		CameraParam param = CameraManager.cameraParam;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (param.isAutoFocus() && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		setTorch(parameters, param.isFlashMode());
		if (param.getExposureSize() != 0) {
			int exposure = Math.max(parameters.getMinExposureCompensation(),
					Math.min(parameters.getMaxExposureCompensation(), param.getExposureSize()));
			parameters.setExposureCompensation(exposure);
		}
		camera.setParameters(parameters);
		if (screenResolution.x < screenResolution.y) {
			camera.setDisplayOrientation(90);
		}
	}

	/**
	 * Sets the flash mode in the given parameters: torch on, or off.
	 */
	void setTorch(Camera.Parameters parameters, boolean newSetting) {
		parameters.setFlashMode(newSetting ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
	}

	Point getScreenResolution() {
		return screenResolution;
	}

	Point getCameraResolution() {
		return cameraResolution;
	}
}
