/*
 * Runs a looper thread that owns the DecodeHandler, so frames are decoded off the thread that
 * posts them.
 */
package com.evretec.smartposapi.barcode.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

	private final Context context;
	private Handler handler;
	private final CountDownLatch handlerReady;

	DecodeThread(Context context) {
		this.context = context;
		handlerReady = new CountDownLatch(1);
	}

	Handler getHandler() {
		try {
			// Blocks until run has created the handler; if the wait is interrupted, this may
			// return null.
			handlerReady.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}

	/*Just prepare the thread, add decode handle object*/
	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(context);
		handlerReady.countDown();
		Looper.loop();
	}

}
