/*
 * Decodes a camera luminance frame with ZXing's MultiFormatReader. decode rotates the frame a
 * quarter turn and builds a luminance source cropped by createLuminanceSource. It binarises the
 * source with HybridBinarizer, asks the reader for any supported format, and turns the ZXing
 * Result into a BarcodeResult. The file and callback methods do nothing, and isAvailable always
 * reports false.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.evretec.smartposapi.auth.AuthProgressListener;
import com.evretec.smartposapi.auth.AuthStepListener;
import com.evretec.smartposapi.barcode.camera.CameraManager;
import com.evretec.utils.Log;

public class ZxingDecoder implements BarcodeDecoder {

	private final static String TAG = "ZxingDecoder";
	/**
	 * Created in init, so init must run before decode.
	 */
	private MultiFormatReader reader;

	@Override
	public void init(Context context) {
		reader = new com.google.zxing.MultiFormatReader();
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public BarcodeResult decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = null;
		// Same clockwise quarter turn as the ZBar path, so the rotated frame is height pixels wide
		// and width pixels tall, hence the swapped arguments to createLuminanceSource.
		byte[] rotatedData = new byte[data.length];
	    // 旋转90度
	    for (int y = 0; y < height; y++) {
	      for (int x = 0; x < width; x++)
	        rotatedData[x * height + height - y - 1] = data[x + y * width];
	    }
	    source = this.createLuminanceSource(rotatedData, height, width);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result handler = null;
		try {
			// A ReaderException means no barcode was found and leaves handler null; reset runs
			// either way, so the reader carries no state into the next frame.
			handler = reader.decodeWithState(bitmap);
		} catch(ReaderException exp) {

		} finally {
			reader.reset();
		}

		if (handler == null) {
			return null;
		}
		Log.d(TAG, "Decode SUCCESS: " + handler.getText());
		// The text bytes use the platform charset, and underscores are dropped from the format
		// name, so QR_CODE becomes QRCODE.
		return new BarcodeResult(handler.getText(), handler.getText().getBytes(), handler.getBarcodeFormat().toString().replace("_", ""));
	}

	/**
	 * Here width and height describe the rotated frame. Without a framing rectangle the whole
	 * frame is used, otherwise CameraManager's crop rectangle, which must fit inside those bounds
	 * or the ZXing constructor throws.
	 */
	public PlanarYUVLuminanceSource createLuminanceSource(byte[] data, int width, int height) {
		Rect rect = null;
        if (CameraManager.scanParams.getFramingRectInPreview()!=null) {
        	rect = CameraManager.getInstance().getCropRect();
        } else {
        	rect = new Rect(0, 0, width, height);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                                            rect.width(), rect.height(), false);
    }

	@Override
	public void setCallback(AuthProgressListener callback) {

	}

	@Override
	public void decodeFile(String filePath, AuthStepListener callback) {

	}

}
