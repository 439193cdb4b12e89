/*
 * Contract for a barcode engine: initialise once with a Context, then decode frames into their
 * text.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;

public interface DecodeEngine {

	/**
	 * 初始化解码
	 */
	public void initialize(Context context);
	
	
	/**
	 * 解码图像
	 */
	public String decodeFrame(byte[] datas, int width, int height);
	
}
