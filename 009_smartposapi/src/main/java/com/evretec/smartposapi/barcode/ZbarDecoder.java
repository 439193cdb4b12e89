/*
 * Decodes one camera frame with a ZBar ImageScanner configured once in init. Each decodeImage call
 * rotates the luminance plane, optionally crops it to the controller's framing rectangle and scans
 * it. The result is a DecodeResult for a found symbol, or null.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;
import android.graphics.Rect;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import com.evretec.smartposapi.barcode.camera.CameraController;

public class ZbarDecoder implements DecodeEngine {

    private ImageScanner scanner;

    @Override
    public void init(Context context) {
        scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        scanner.setConfig(0, Config.ENABLE, 1);
    }

    @Override
    public DecodeResult decodeImage(byte[] frameData, int width, int height) {
        // ZBAR
        DecodeResult decodeResult = null;
        // Rotates 90 degrees clockwise: pixel (x, y) goes to row x, column height-1-y. For width 4
        // and height 2, pixel (0,0) lands at index 0*2+2-0-1 = 1, the end of the first output row.
        // Only width*height bytes are copied, so any extra bytes past the luminance plane stay
        // zero.
        byte[] rotatedData = new byte[frameData.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                rotatedData[x * height + height - y - 1] = frameData[x + y
                        * width];
        }
        int tmp = width; // swap dimensions for the rotated frame
        width = height;
        height = tmp;
        // The "Y800" format makes ZBar read the buffer as one 8-bit grey plane, matching the
        // rotated luminance data.
        Image barcode = new Image(width, height, "Y800");
        barcode.setData(rotatedData);
        if (CameraController.config.getFramingRectInPreview() != null) {
            Rect rect = CameraController.getInstance().getFramingRect();
            // The crop applies to the rotated image, with right-left and bottom-top used as the
            // crop width and height.
            barcode.setCrop(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
        }
        if (scanner.scanImage(barcode) != 0) {
            SymbolSet syms = scanner.getResults();
            // Each symbol overwrites the previous result, so when several codes are found only the
            // last one in the set is returned.
            for (Symbol sym : syms) {
                String barCodeType = BarcodeType.fromSymbolType(sym.getType()).getTypeName();
                decodeResult = new DecodeResult(sym.getData(), sym.getDataBytes(), barCodeType);
            }
        }
        return decodeResult;
    }


}
