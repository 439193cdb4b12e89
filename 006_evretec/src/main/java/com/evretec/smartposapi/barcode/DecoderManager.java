/*
 * Keeps one shared manager holding a ZXing engine and a ZBar engine, and sends each frame to one
 * or both of them according to the decode type in CameraManager.cameraParam.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;
import android.text.TextUtils;

import com.evretec.smartposapi.barcode.camera.CameraManager;

public class DecoderManager {

    private Context context;
    private ZxingDecoder zxingDecoder;
    private ZBarDecoder zbarDecoder;

    public static DecoderManager instance;

    /**
     * Creates the instance lazily on first call, with no locking.
     */
    public static DecoderManager getInstance() {
        if (null == instance)
            instance = new DecoderManager();
        return instance;
    }

    /**
     * 初始化解码引擎
     */
    public void init(Context context) {
        // Replaces both engines with new ones on each call; decodeImage needs this to have run at
        // least once.
        this.context = context;
        zxingDecoder = new ZxingDecoder();
        zxingDecoder.initialize(context);
        zbarDecoder = new ZBarDecoder();
        zbarDecoder.initialize(context);
    }

    public String decodeImage(byte[] datas, int width, int height) {
        String source = null;
        // Decode type 1 uses ZXing only and 2 uses ZBar only. Any other value tries ZXing first
        // and falls back to ZBar when ZXing returns null or empty text.
        if (CameraManager.cameraParam.getDecodeType() == 1) {
            source = zxingDecoder.decodeFrame(datas, width, height);
        } else if (CameraManager.cameraParam.getDecodeType() == 2) {
            source = zbarDecoder.decodeFrame(datas, width, height);
        } else {
            source = zxingDecoder.decodeFrame(datas, width, height);
            if (TextUtils.isEmpty(source)) {
                source = zbarDecoder.decodeFrame(datas, width, height);
            }
        }
        return source;
    }
}
