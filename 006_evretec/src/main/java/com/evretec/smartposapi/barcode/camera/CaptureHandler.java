/*
 * Runs the scan loop on the thread that creates it and starts a DecodeThread at once.
 * startDecoding asks CameraManager to send the next frame to the decode thread as code 3 and arms
 * autofocus with code 1. Results come back as code 4, with the text, or code 5 when nothing was
 * found. The state field is PREVIEW while the loop runs, and stopDecoding sets DONE and shuts the
 * thread down.
 */
package com.evretec.smartposapi.barcode.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 扫码解码hander
 */

public final class CaptureHandler extends Handler {
  private static final String TAG = CaptureHandler.class.getSimpleName();

  private final Context context;
  private final DecodeThread decodeThread;
  private State state;

  private SmartDecodeListener decodeListener;

  private enum State {
    PREVIEW,
    SUCCESS,
    DONE
  }

  public CaptureHandler(Context ctx, SmartDecodeListener listener) {
    decodeListener = listener;

    context = ctx;
    decodeThread = new DecodeThread(context);
    decodeThread.start();
    // Starts in SUCCESS, so focus messages are ignored until startDecoding switches to PREVIEW.
    state = State.SUCCESS;

  }

  @Override
  public void handleMessage(Message msg) {

    switch (msg.what) {
      case 1: // 对焦周期
        if (state == State.PREVIEW) {
          // Autofocus is re-armed only while previewing and only when cameraParam enables it,
          // which keeps the focus cycle going.
          if (CameraManager.cameraParam.isAutoFocus()) {
            CameraManager.getInstance().requestAutoFocus(1);
          }
        }
        break;
      case 2: // 开始解码
        startDecoding();
        break;

      case 4: { // 解码成功
        state = State.SUCCESS;
        decodeListener.onSuccess((String) msg.obj);
        state = State.PREVIEW;
        // In one-shot mode the loop ends after a success until code 2 or startDecoding requests
        // another frame; in continuous mode the next frame is requested right away.
        if (!CameraManager.cameraParam.isUseOneShotPreview()) {
          CameraManager.getInstance().requestPreviewFrame(
              decodeThread.getHandler(), 3);
        }
        break;
      }

      case 5: // 未解出，重新请求预览帧
        state = State.PREVIEW;
        CameraManager.getInstance().requestPreviewFrame(
            decodeThread.getHandler(), 3);
        break;
      default:
        break;
    }

  }

  public void stopDecoding() {
    state = State.DONE;
    // 通知解码线程退出
    Message quit = Message.obtain(decodeThread.getHandler(), 6);
    // Sends code 6, which DecodeHandler answers by quitting its looper.
    quit.sendToTarget();
    try {
      // Blocks the caller until the decode thread has finished, so no decode of a frame is still
      // running afterward.
      decodeThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // Be absolutely sure we don't send any queued up messages
    removeMessages(4);
    removeMessages(5);
  }


  public void startDecoding() {
    state = State.PREVIEW;
    CameraManager.getInstance().requestPreviewFrame(
        decodeThread.getHandler(), 3);
    CameraManager.getInstance().requestAutoFocus(1);
  }
}
