/*
 * Shared, lazily created decoder front end. init must run first: it keeps the context and builds
 * and initializes a ZxingDecoder, and decode then hands every frame to that decoder. isActivated
 * reads mSmartDecoder, which this code never assigns.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;

public class DecoderFactory {
	private Context mContext;
	private SmartDecoder mSmartDecoder;
	private ZxingDecoder mZxingDecoder;
	
	public static DecoderFactory instance;

	public static DecoderFactory getInstance() {
		if(instance == null) {
			instance = new DecoderFactory();
		}
		return instance;
	}

	public void init(Context ctx) {
		this.mContext = ctx;
		mZxingDecoder = new ZxingDecoder();
		mZxingDecoder.init();
	}

	public String decode(byte[] rawData, int imageWidth, int imageHeight) {
		return mZxingDecoder.decode(rawData, imageWidth, imageHeight);
	}
	
	public boolean isActivated() {
		return mSmartDecoder.isActivated();
	}
}
