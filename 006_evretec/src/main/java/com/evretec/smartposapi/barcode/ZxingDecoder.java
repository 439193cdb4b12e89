/*
 * Decodes barcodes with ZXing's MultiFormatReader: each frame is rotated a quarter turn, wrapped
 * as a full-frame luminance source, binarised with HybridBinarizer, and decoded. The reader is
 * created in initialize and reset after every attempt. It returns the decoded text, or null when
 * no barcode is found.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZxingDecoder implements DecodeEngine {

	private static final String TAG = "ZxingDecoder";
	
    private MultiFormatReader reader;
    
	@Override
	public void initialize(Context context) {
		 reader = new MultiFormatReader();
	}

	@Override
	public String decodeFrame(byte[] datas, int width, int height) {
		Result rawResult = null;
		// Same clockwise rotation as the ZBar engine: pixel (x, y) moves to row x, column
		// height-1-y, and the width and height then swap.
		byte[] rotatedData = new byte[datas.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
            	rotatedData[x * height + height - y - 1] = datas[x + y * width];
        }
        int tmp = width;
        width = height;
        height = tmp;
        
        
		PlanarYUVLuminanceSource source = createLuminanceSource(rotatedData,width,height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        try {
            // A ReaderException means no barcode was recognised, so rawResult stays null; the
            // reset in finally clears the reader's state before the next frame either way.
            rawResult = reader.decodeWithState(bitmap);
        } catch (ReaderException re) {
        } finally {
            reader.reset();
        }

        if (rawResult == null)
            return null;
        Log.d(TAG, "Decode SUCCESS: " + rawResult.getText());
        return rawResult.getText();
    }

    public PlanarYUVLuminanceSource createLuminanceSource(byte[] data, int width, int height) {
        // Uses the whole rotated frame as the crop area.
        Rect rect = new Rect(0, 0, width, height);
        if (rect == null) {
            return null;
        }
        // The final false argument leaves the image unmirrored horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
