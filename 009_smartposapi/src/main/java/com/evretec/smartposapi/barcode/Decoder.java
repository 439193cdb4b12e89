package com.evretec.smartposapi.barcode;

import android.content.Context;

/**
 * Static entry points that delegate to the shared DecodeManager; initDecoder must be called first.
 */
public class Decoder {

    public static void initDecoder(Context context) {
        DecodeManager.getInstance().init(context);
    }

    /**
     * @param data Picture data streams
     *             return String  Decoding result
     */
    public static String decode(byte[] data, int width, int height) {
        return DecodeManager.getInstance().decode(data, width, height);
    }

    /**
     * @param frameData Picture data streams
     */
    public static DecodeResult decodeResult(byte[] frameData, int width, int height) {
        return DecodeManager.getInstance().decodeResult(frameData, width, height);
    }

}
