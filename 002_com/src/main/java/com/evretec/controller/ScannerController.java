/*
 * Offers QR code scanning through a lazily created singleton, in two ways. QRCode is a single
 * call. QRCode2 polls a non-blocking read every POLL milliseconds until data arrives or its
 * timeout in seconds passes, then closes the non-blocking session. All scanner work goes through
 * CmdIcc.getInstance().
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.icc.CmdIcc;
import com.evretec.exception.SDKException;

public class ScannerController {

	private static ScannerController scannerController = null;

	private Context context = null;

	public static ScannerController getInstance() {
		if (scannerController == null) {
			synchronized (ScannerController.class) {
				if (scannerController == null) {
					scannerController = new ScannerController();
				}
			}
		}
		return scannerController;
	}

	private ScannerController() {
	}

	public static ScannerController getInstance(Context context) {

		if (scannerController == null) {
			synchronized (ScannerController.class) {
				if (scannerController == null) {
					scannerController = new ScannerController(context.getApplicationContext());
				}
			}
		}

		return scannerController;
	}

	private ScannerController(Context context) {
		this.context = context;
	}

	private static final long POLL = 50;

	/**
	 * Passes timeout straight through, with no polling or timing done here.
	 */
	public byte[] QRCode(byte timeout) throws SDKException {

		return CmdIcc.getInstance().qrcode(timeout);
	}

	public byte[] QRCode2(byte timeout) throws SDKException {

		byte[] result = null;
		// timeout is in seconds; for example, 5 gives 5000 ms.
		long timeoutsl = timeout * 1000;
		long currenttime = 0;
		long currenttime2 = 0;
		currenttime = System.currentTimeMillis();
		// poll the scanner until a code is read or the timeout passes
		while (true) {
			// The deadline is checked before each sleep and read, so the last read can begin up to
			// about POLL ms before the deadline. On timeout the session is closed before the
			// exception is thrown.
			if ((System.currentTimeMillis()  - currenttime ) >=  timeoutsl) {
				System.out.println("超时啦");

				QRcodeNonblockClose();

				throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
			}
			try {
				Thread.sleep(POLL);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// A null result means nothing has been read yet, and the loop keeps polling.
			result = QRCodeNonblock();
			if(result != null){
				break;
			}
		}

		// The session is closed after a successful read as well as on timeout.
		QRcodeNonblockClose();

		return result;
	}


	private byte[] QRCodeNonblock() throws SDKException {

		return  CmdIcc.getInstance().qrcodeNonblock();
	}

	private boolean QRcodeNonblockClose() throws SDKException {

		return CmdIcc.getInstance().qrcodeNonblockClose();
	}
}
