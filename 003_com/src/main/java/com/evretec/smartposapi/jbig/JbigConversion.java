/*
 * Converts an Android Bitmap into JBIG-encoded bytes by handing it to the shared JbigHelper
 * instance.
 */
package com.evretec.smartposapi.jbig;

import android.graphics.Bitmap;

/**
 * @HIDE
 * bitmap转jbig工具类
 */
public class JbigConversion {

	public static byte[] bitmapToJbig(final Bitmap bitmap) {
		return JbigHelper.getInstance().convert(bitmap);
	}
	

}
