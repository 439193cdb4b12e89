/*
 * Decodes camera preview frames on the decode thread's looper and reports each outcome to the
 * PreviewHandler. Message 3 carries a frame's bytes, with the width in arg1 and the height in
 * arg2. Message 6 stops the looper.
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

final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final Context context;

	DecodeHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 3: // decode a preview frame
			long st = System.currentTimeMillis();
			String result = Decoder.decode((byte[])message.obj, message.arg1, message.arg2);
			long ed = System.currentTimeMillis();
			Log.d(TAG, "width:" + message.arg1 + " height:" + message.arg2
					+ "Found barcode (" + (ed - st) + " ms):" + result);
			// The preview handler is null until openDriver has created it, so both sends below
			// check it.
			PreviewHandler previewHandler = CameraManager.getInstance()
					.getPreviewHandler();
			// send result back to PreviewHandler
			if (result == null) {// no message found

				if (previewHandler != null) {
					Message.obtain(previewHandler, 5)
							.sendToTarget();
				}
			} else { // message found
				if (previewHandler != null) {
					Message.obtain(previewHandler,
							4, result).sendToTarget();
				}
			}
			// optionally save the frame
			if(CameraManager.cameraParam.isSavePicture()){						
				// The last argument is true when result is null or empty.
				Utils.savaPicture((byte[])message.obj, message.arg1, message.arg2, CameraManager.cameraParam.getDecodeType(),TextUtils.isEmpty(result));
			}
			break;
		case 6: // quit
			// Quitting ends Looper.loop in DecodeThread.run, which lets the join in
			// stopSynchronously return.
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

}
