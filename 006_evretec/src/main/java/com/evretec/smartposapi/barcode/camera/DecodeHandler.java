/*
 * Runs on the decode thread and turns a preview frame into a barcode result. Code 3 carries the
 * frame bytes in obj, the width in arg1 and the height in arg2. Decoder.decode returns null when
 * nothing is found, and the result goes back to the current CaptureHandler as code 5, or as code 4
 * with the text. Code 6 ends the thread by quitting its looper.
 */
package com.evretec.smartposapi.barcode.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evretec.smartposapi.barcode.Decoder;
import com.evretec.utils.Utils;

/**
 * 解码业务hander
 */
final class DecodeHandler extends Handler {
  private static final String TAG = DecodeHandler.class.getSimpleName();

  private final Context context;

  DecodeHandler(Context ctx) {
    context = ctx;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {

      case 3: // 解码一帧预览数据

        long startTime = 0;
        // In continuous mode timing starts here and covers only the decode. In one-shot mode it
        // starts from the stored start time; with a start of 1000 and an end of 1250 it reports
        // 250 ms.
        if (CameraManager.cameraParam.isUseOneShotPreview()) {
          startTime = CameraManager.cameraParam.getStartTime();
        } else {
          startTime = System.currentTimeMillis();
        }

        String barcodeString = Decoder.decode((byte[]) msg.obj, msg.arg1, msg.arg2);
        long endTime = System.currentTimeMillis();
        long decodeTime = endTime - startTime;
        Log.d(TAG,
            "Decoder Type:" + CameraManager.cameraParam.getDecodeType()
                + " width:" + msg.arg1 + " height:" + msg.arg2 +
                "Found barcode (" + decodeTime + " ms):" + barcodeString
        );
        // The CaptureHandler is looked up for every frame instead of being held, so results go to
        // the manager's current handler.
        CaptureHandler captureHandler = CameraManager.getInstance().getCaptureHandler();
        if (barcodeString == null) {
          if (captureHandler != null) {
            Message.obtain(captureHandler, 5).sendToTarget();
          }
        } else {
          if (captureHandler != null) {
            if (CameraManager.cameraParam.isShowDecodeTime()) {
              // With display on, a result "ABC" decoded in 250 ms reaches the listener as "ABC(250
              // ms)".
              barcodeString = barcodeString + "(" + decodeTime + " ms)";
            }
            Message message = Message.obtain(captureHandler, 4, barcodeString);
            message.sendToTarget();
          }
        }

        // 开启保存图片到缓存
        if (CameraManager.cameraParam.isSavePicture()) {
          // The last argument is true when decoding failed, meaning the text was null or empty.
          Utils.savaPicture((byte[]) msg.obj, msg.arg1, msg.arg2,
              CameraManager.cameraParam.getDecodeType(), TextUtils.isEmpty(barcodeString));
        }

        break;
      case 6: // 退出解码线程
        // Quitting this looper lets CaptureHandler.stopDecoding return from its join on the
        // thread.
        Looper.myLooper().quit();
        break;
      default:
        break;
    }
  }

}
