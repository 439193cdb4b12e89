/*
 * Wraps the CodeUtils and DecodeUtils barcode library. authDecoder must run first: it builds both
 * helpers, registers the licence path and file, and turns on all formats only when the library
 * reports activation. decode and decodeRaw send the frame to DecodeUtils, log the outcome, and
 * return the text or the raw bytes, or null on failure.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;
import android.util.Log;

import com.synodata.codelib.bean.DecodeResultBean;
import com.synodata.codelib.decoder.CodeUtils;
import com.synodata.codelib.utils.DecodeUtils;

public class SmartDecoder {
	private static final String TAG = "SmartDecoder";
	/**
	 * Empty until setLicPathName runs, so that call must come before authDecoder for a non-default
	 * licence file.
	 */
	private String mFileName="";
	private String mPath="/mnt/sdcard/apklic/";
	private CodeUtils mUtils;
	private DecodeUtils mDecodeUtils;

	public void setLicPathName(String path, String fname) {
		mPath = path;
		mFileName = fname;
	}

	public void authDecoder(Context context) {
		mUtils = new CodeUtils(context.getApplicationContext());
		mDecodeUtils = new DecodeUtils(context);
       // The licence location is registered before the activation check below, so the check uses
       // the path set here.
       CodeUtils.setLicPathName(mPath, mFileName);
	   CodeUtils.enableDebug(true);
       if(mUtils.isBarcodeActivated()) {
	       configBarcode();
	   }
	}

	public String decode(byte[] imageData, int imageWidth, int imageHeight) {
		// Returns null until authDecoder has created mDecodeUtils.
		if(mDecodeUtils == null) {
			return null;
		}
		
        DecodeResultBean decodeRet = mDecodeUtils.decode(
	    			imageData, 
	    			imageWidth, 
	    			imageHeight, 
	    			false,
	    			null);
	    // A non-null result that is not marked decoded is logged with its result text and gives
	    // null. A null result gives null without logging.
	    if(decodeRet != null && decodeRet.isbDecoded())
	    {
	    	Log.d(TAG, "Decode SUCCESS:"+decodeRet.getType()+" "+decodeRet.getResult());
	    	return decodeRet.getResult();
	    }
	    else if(decodeRet != null) {
	    	Log.d(TAG, "Decode ERROR:"+decodeRet.getResult());
	    }
	    return null;
	}
	
	public byte[] decodeRaw(byte[] imageData, int imageWidth, int imageHeight) {
		if(mDecodeUtils == null) {
			return null;
		}
		
        DecodeResultBean decodeRet = mDecodeUtils.decode(
	    			imageData, 
	    			imageWidth, 
	    			imageHeight, 
	    			false,
	    			null);
	    if(decodeRet != null && decodeRet.isbDecoded())
	    {
	    	Log.d(TAG, "Decode SUCCESS:"+decodeRet.getType()+" "+decodeRet.getResult());
	    	// Returns the library's byte form of the result rather than its string, for payloads
	    	// that may not be text.
	    	return decodeRet.getResultBytes();
	    }
	    else if(decodeRet != null) {
	    	Log.d(TAG, "Decode ERROR:"+decodeRet.getResult());
	    }
	    else {
	    	Log.d(TAG, "Decode FAILED");
	    }
	    return null;
	}
	
	private void configBarcode() {
	    mUtils.enableAllFormats(true);
	}
	
	/**
	 * Needs authDecoder first, because mUtils is only created there.
	 */
	public boolean isActivated() {
		return mUtils.isBarcodeActivated();
	}
}
