/*
 * Static entry point that connects a camera preview to barcode decoding. init passes the context,
 * camera parameters, preview surface and listener to CameraController, then prepares the shared
 * decoders. startScan, stopScan, setTorch and destroy forward to the controller instance. Each of
 * them first checks that the instance exists, so it does nothing when called before init.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;
import android.view.SurfaceView;

import com.evretec.smartposapi.barcode.camera.CameraController;
import com.evretec.smartposapi.barcode.camera.CameraParam;
import com.evretec.smartposapi.barcode.camera.SmartDecodeListener;

public class CameraDecoder {


    public static void init(Context context, CameraParam cameraParam, SurfaceView surfaceView, SmartDecodeListener decodeListener) {
        CameraController.init(context, cameraParam, surfaceView, decodeListener);
        Decoder.initDecoder(context);
    }

    public static void startScan() {
        // Exceptions thrown while starting the preview or scanning are printed and swallowed, so
        // the caller gets no failure signal.
        try {
            if (CameraController.getInstance() != null) {
                CameraController.getInstance().startPreview();
                CameraController.getInstance().startScanning();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void stopScan() {
        if (CameraController.getInstance() != null) {
            CameraController.getInstance().stopScanning();
        }
    }

    /**
     * 销毁
     */
    public static void destroy() {
        if (CameraController.getInstance() != null) {
            CameraController.getInstance().release();
        }
    }

    public static void setTorch(boolean on) {
        if (CameraController.getInstance() != null) {
            CameraController.getInstance().setTorch(on);
        }
    }


}
