package com.evretec.smartposapi.barcode;

import android.content.Context;

/**
 * Decoder interface
 * @see {@link Decoder#decode(byte[], int, int)}
 * 
 */
public class Decoder {
	
	/**
	 * init decoder factory
	 * @param context
	 */
  public static void initDecoder(Context context) {
		// Safe to call more than once; models already loaded are kept.
		DecoderFactory.getInstance().init(context);
	}
	
	
	/**
	 * decode barcode
	 * @param barcode
	 * @param width  barcode width
	 * @param height  barcode height
	 * @return plain text of barcode
	 */
  public static String decode(byte[] barcode, int width, int height) {
		// Returns null on a null frame, zero width or height, or when no model decodes it.
		return DecoderFactory.getInstance().decode(barcode, width, height);
	}
   
  
 /**
  *  a detail object contain plain text,byte text and barcode format.
  * @param barcode
  * @param width
  * @param height
  */
public static DecodeResult decodeResult(byte[] barcode, int width, int height) {
	// Same inputs as decode, but keeps the raw bytes and format too.
	return DecoderFactory.getInstance().decodeResult(barcode, width, height);
	
}
   
}
