package com.evretec.utils;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Helpers of the camera scan.
 */
public class Utils {

	/**
	 * Keeps the latest camera frame as a JPEG, one file per decode type and outcome:
	 * &lt;sdcard&gt;/DecodePicture/{decodeType}_{ok|fail}.jpg, overwritten by the next frame.
	 *
	 * @param data     NV21 preview frame
	 * @param failed   true when the frame gave no result
	 */
	public static void savaPicture(byte[] data, int width, int height, int decodeType, boolean failed) {
		File dir = new File(Environment.getExternalStorageDirectory(), "DecodePicture");
		OutputStream out = null;
		try {
			dir.mkdirs();
			out = new FileOutputStream(new File(dir, decodeType + (failed ? "_fail" : "_ok") + ".jpg"));
			new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, out);
		} catch (Exception e) {
			Log.e("Utils", "save picture failed: " + e.getMessage());
		} finally {
			CloseUtils.closeIO(out);
		}
	}
}
