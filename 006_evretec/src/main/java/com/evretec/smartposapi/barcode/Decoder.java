/*
 * Static facade over the DecoderManager singleton; call initDecoder before decode, because decode
 * uses the engines it creates.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;

public class Decoder {

    public static void initDecoder(Context context) {
        DecoderManager.getInstance().init(context);
    }

    public static String decode(byte[] data, int width, int height) {
        return DecoderManager.getInstance().decodeImage(data, width, height);
    }
    
}
