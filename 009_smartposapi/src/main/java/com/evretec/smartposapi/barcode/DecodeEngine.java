package com.evretec.smartposapi.barcode;

import android.content.Context;

/**
 * A decoder that takes one luminance frame and returns null when no code is found.
 */
public interface DecodeEngine {

    /**
     * Initialization Decoder
     */
    public void init(Context context);

    /**
     * @param frameData Camera preview data
     */
    public DecodeResult decodeImage(byte[] frameData, int width, int height);

}
