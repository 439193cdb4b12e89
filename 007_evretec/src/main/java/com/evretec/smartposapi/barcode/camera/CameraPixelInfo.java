package com.evretec.smartposapi.barcode.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Pixel counts of the front and rear cameras: the largest picture size each supports.
 */
public class CameraPixelInfo {

    public static long getFrontPixels() {
        return getPixels(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static long getRearPixels() {
        return getPixels(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Pixels in units of ten thousand (万), e.g. 5038848 gives "504万"; under ten thousand the
     * plain count.
     */
    public static String formatPixels(long pixels) {
        if (pixels < 10000) {
            return String.valueOf(pixels);
        }
        return Math.round(pixels / 10000.0) + "万";
    }

    /** 0 when no camera faces that way or it cannot be opened. */
    private static long getPixels(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing != facing) {
                continue;
            }
            Camera camera = null;
            try {
                camera = Camera.open(i);
                long max = 0;
                List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
                if (sizes != null) {
                    for (Camera.Size size : sizes) {
                        max = Math.max(max, (long) size.width * size.height);
                    }
                }
                return max;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return 0;
            } finally {
                if (camera != null) {
                    camera.release();
                }
            }
        }
        return 0;
    }
}
