/*
 * Lazily created singleton that owns one ZXing decoder and one ZBar decoder and picks between them
 * for each frame, using the decode type in CameraController.config. init must run before any
 * decode call, because both decoder fields stay null until then. decode only unwraps the text from
 * decodeResult's result.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;

import com.evretec.smartposapi.barcode.camera.CameraController;

public class DecodeManager {
    public static DecodeManager instance;
    private Context context;

    private ZxingDecoder zxingDecoder;
    private ZbarDecoder zbarDecoder;

    public static DecodeManager getInstance() {
        if (instance == null) {
            instance = new DecodeManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        zxingDecoder = new ZxingDecoder();
        zxingDecoder.init(context);
        zbarDecoder = new ZbarDecoder();
        zbarDecoder.init(context);
    }

    /**
     * @param frameData Picture data streams
     * @return String Decoding the returned result
     */
    public String decode(byte[] frameData, int width, int height) {
        // Null data or a zero dimension returns null before any decoder runs, so a missing frame
        // reads the same as an unreadable one.
        if (frameData == null || width == 0 || height == 0)
            return null;
        DecodeResult result = decodeResult(frameData, width, height);
        if (result != null) {
            return result.getText();
        }
        return null;
    }

    /**
     * @return DecodeResult
     */
    public DecodeResult decodeResult(byte[] frameData, int width, int height) {
        if (frameData == null || width == 0 || height == 0)
            return null;
        DecodeResult result = null;
        // 1: zxing only, 2: zbar only, otherwise zxing with zbar as fallback
        if (CameraController.config.getDecodeType() == 1) {
            result = zxingDecoder.decodeImage(frameData, width, height);
        } else if (CameraController.config.getDecodeType() == 2) {
            result = zbarDecoder.decodeImage(frameData, width, height);
        } else {
            // In the default branch ZBar runs only when ZXing finds nothing. A frame both engines
            // can read therefore always reports ZXing's result and type name.
            result = zxingDecoder.decodeImage(frameData, width, height);
            if (result == null) {
                result = zbarDecoder.decodeImage(frameData, width, height);
            }
        }
        return result;
    }


}
