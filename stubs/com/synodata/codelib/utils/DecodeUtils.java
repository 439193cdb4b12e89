/*
 * Stand-in for: the licensed barcode decoder library's frame decoder. The decoder is never
 * activated on this host, so every frame is answered with a result that is not decoded.
 */
package com.synodata.codelib.utils;

import android.content.Context;
import android.graphics.Rect;

import com.synodata.codelib.bean.DecodeResultBean;

public class DecodeUtils {
    static final String NOT_ACTIVATED = "decoder not activated";

    public DecodeUtils(Context context) {
    }

    /**
     * @param data   the frame (luminance first)
     * @param width  frame width
     * @param height frame height
     * @param rotate whether the frame is to be turned before decoding
     * @param area   region of the frame to decode, null for the whole frame
     */
    public DecodeResultBean decode(byte[] data, int width, int height, boolean rotate, Rect area) {
        return new DecodeResultBean(false, null, NOT_ACTIVATED, null);
    }
}
