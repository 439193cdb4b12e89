/*
 * Decodes QR and Code 128 barcodes from a greyscale frame with ZBar, after first rotating the
 * frame a quarter turn. The scanner is configured once in initialize and reused for every frame.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBarDecoder implements DecodeEngine {

    private ImageScanner scanner;
    @Override
    public void initialize(Context context) {
        scanner = new ImageScanner();
        // A density of 3 makes ZBar sample every third row and column, which is faster but
        // coarser.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        // disable all symbologies, then enable QR code and Code 128 only
        scanner.setConfig( 0, Config.ENABLE, 0);

        scanner.setConfig( Symbol.QRCODE, Config.ENABLE, 1);
        scanner.setConfig( Symbol.CODE128, Config.ENABLE, 1);
    }

    @Override
    public String decodeFrame(byte[] datas, int width, int height) {
        String source = null;
        // Rotates the luminance plane clockwise: source pixel (x, y) moves to row x, column
        // height-1-y. For a 4x2 frame, pixel (0,0) lands at index 0*2+2-0-1 = 1. Only the first
        // width*height bytes are moved; any bytes after them stay zero.
        byte[] rotatedData = new byte[datas.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                rotatedData[x * height + height - y - 1] = datas[x + y * width];
        }
        // The rotated image is height wide and width tall, so the two sizes swap.
        int tmp = width;
        width = height;
        height = tmp;

        // Y800 tells ZBar the buffer holds 8-bit greyscale pixels only.
        Image barcode = new Image(width, height, "Y800");
        barcode.setData(rotatedData);

        int result = scanner.scanImage(barcode);
        if (result != 0) {
            SymbolSet syms = scanner.getResults();
            // When several symbols are found, the text of the last one overwrites the earlier
            // results.
            for (Symbol sym : syms) {
                try {
                    source = new String(sym.getDataBytes(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return source;
    }
}
