package com.evretec.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a 1-bit black/white BMP file (the input of the JBIG encoder).
 */
public class BitmapConvertor {

	/**
	 * Pixels with gray below 128 become black (palette index 0), others white (index 1). Rows are
	 * stored bottom-up and padded to 4 bytes, as BMP requires.
	 */
	public void convertBitmap(Bitmap bitmap, String path) throws IOException {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int rowBytes = ((w + 31) / 32) * 4;
		int imageSize = rowBytes * h;
		byte[] bmp = new byte[62 + imageSize];
		bmp[0] = 'B';
		bmp[1] = 'M';
		putInt(bmp, 2, bmp.length);
		putInt(bmp, 10, 62);
		putInt(bmp, 14, 40);
		putInt(bmp, 18, w);
		putInt(bmp, 22, h);
		bmp[26] = 1; // planes
		bmp[28] = 1; // bits per pixel
		putInt(bmp, 34, imageSize);
		putInt(bmp, 46, 2); // colours used
		bmp[58] = bmp[59] = bmp[60] = (byte) 0xFF; // palette: 0 black, 1 white
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			int row = 62 + (h - 1 - y) * rowBytes;
			for (int x = 0; x < w; x++) {
				int p = pixels[y * w + x];
				int gray = (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
				if (gray >= 128) {
					bmp[row + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bmp);
		} finally {
			out.close();
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}
}
