/*
 * Decodes one camera frame with ZXing's MultiFormatReader. The frame is rotated 90 degrees and
 * wrapped in a luminance source, limited to the framing rectangle when one is configured. That
 * source is binarized and handed to the reader. A hit becomes a DecodeResult whose type is the
 * format name without underscores; a ReaderException yields null.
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
import com.evretec.smartposapi.barcode.camera.CameraController;
import com.evretec.utils.Log;

public class ZxingDecoder implements DecodeEngine {


    private static final String TAG = "ZxingDecoder";
    private MultiFormatReader reader;

    @Override
    public void init(Context context) {
        reader = new MultiFormatReader();
    }

    @Override
    public DecodeResult decodeImage(byte[] frameData, int width, int height) {
        DecodeResult decodeResult = null;
        Result rawResult = null;

        // Same clockwise rotation as the ZBar path: source pixel (x, y) moves to index x*height +
        // height-y-1, giving an image height pixels wide and width pixels tall.
        byte[] rotatedData = new byte[frameData.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                rotatedData[x * height + height - y - 1] = frameData[x + y
                        * width];
        }

        // After the swap, width and height describe the rotated buffer, which is what
        // createLuminanceSource needs.
        int t = height;
        height = width;
        width = t;

        PlanarYUVLuminanceSource source = createLuminanceSource(rotatedData, width,
                height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        try {
            rawResult = reader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // continue
        } finally {
            // Resetting in finally clears the reader's per-decode state after a hit and after a
            // failure alike, so nothing carries over to the next frame.
            reader.reset();
        }

        if (rawResult == null) {
            return null;
        } else {
            Log.d(TAG, "Decode SUCCESS: " + rawResult.getText());
            // The byte form is the decoded text re-encoded with the default charset, not the
            // symbol's raw bytes. The format name loses underscores, so QR_CODE becomes "QRCODE".
            decodeResult = new DecodeResult(rawResult.getText(), rawResult.getText().getBytes(),
                    rawResult.getBarcodeFormat().toString().replace("_", ""));
        }
        return decodeResult;
    }

    public PlanarYUVLuminanceSource createLuminanceSource(byte[] rotatedData, int width, int height) {
        Rect rect;
        // Without a framing rectangle the whole rotated frame is used. With one, the rectangle
        // must fit inside width by height, or PlanarYUVLuminanceSource throws
        // IllegalArgumentException.
        if (CameraController.config.getFramingRectInPreview() != null) {
            rect = CameraController.getInstance().getFramingRect();
        } else {
            rect = new Rect(0, 0, width, height);
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotatedData,
                width, height, rect.left, rect.top, rect  .width(),rect.height(), false);
        return source;
    }

}
