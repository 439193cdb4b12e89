package com.evretec.smartposapi.barcode.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Runs on the thread that built it. It takes message 1 (autofocus done), 2 (restart), 4 (decode
 * success, obj is the text) and 5 (decode failure). Message 3 asks the decode thread for a frame,
 * and message 6 makes it quit.
 */
public final class PreviewHandler extends Handler {

	private static final String TAG = PreviewHandler.class.getSimpleName();

	private State state;

	private SmartDecodeListener decodeListener;

	private final DecodeThread decodeThread;

	private final Context context;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}


	public PreviewHandler(Context context, SmartDecodeListener decodeListener) {
		this.decodeListener = decodeListener;
		this.context = context;
		decodeThread = new DecodeThread(context);
		decodeThread.start();
		// Starting in SUCCESS lets the first restartPreview call request a frame and autofocus.
		state = State.SUCCESS;
		
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1: // auto focus done
			// when one auto focus pass, if camera parameter is auto,
			// do another auto focus
			if (state == State.PREVIEW && CameraManager.cameraParam.isAutoFocus() ) {
				CameraManager.getInstance().requestAutoFocus(1);
			}
			break;
		case 2: // restart preview
			restartPreview();
			break;
		case 4: // decode succeeded
			state = State.SUCCESS;
			decodeListener.onSuccess((String) message.obj);
			// continue capture and decode msg
			if (!CameraManager.cameraParam.isUseOneShotPreview()) {
				state = State.PREVIEW;
				CameraManager.getInstance().requestPreviewFrame(
						decodeThread.getHandler(), 3);
			}
			break;
		case 5: // decode failed
			// We're decoding as fast as possible, so when one decode fails,
			// start another.
			state = State.PREVIEW;

			CameraManager.getInstance().requestPreviewFrame(
					decodeThread.getHandler(), 3);
			break;
		default:
			break;
		}
	}

	public void stopSynchronously() {
		// DONE is set first so that a late autofocus completion does not re-arm focusing.
		state = State.DONE;
		// ask the decode thread to quit
		Message.obtain(decodeThread.getHandler(), 6)
				.sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Be absolutely sure we don't send any queued up messages
		removeMessages(4);
		removeMessages(5);
	}

	public void restartPreview() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.getInstance().requestPreviewFrame(
					decodeThread.getHandler(), 3);
			CameraManager.getInstance().requestAutoFocus(1);
		}
	}

}
