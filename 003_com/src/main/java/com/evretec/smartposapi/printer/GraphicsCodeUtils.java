/*
 * Builds barcode bitmaps with ZXing. Each builder encodes the content into a BitMatrix, then
 * paints set modules black and clear modules white, pixel by pixel. The bitmap takes the matrix's
 * own width and height, which the writer may make larger than the size requested. When encoding
 * throws WriterException or IllegalArgumentException, the stack trace is printed and null is
 * returned, so callers must check for null. A private helper can stretch a bitmap horizontally.
 */
package com.evretec.smartposapi.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class GraphicsCodeUtils {
	
	/**
	 * Writes Color.BLACK or Color.WHITE for every module into an RGB_565 bitmap of exactly the
	 * matrix size.
	 */
	private static Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] rawData = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int color = Color.WHITE;
				if (matrix.get(x, y)) {
					color = Color.BLACK;
				}
				rawData[y * w + x] = color;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
		return bitmap;
	}
	
	/**
	 * Encodes a QR code with the writer's default hints and returns null if the writer throws.
	 */
	public static Bitmap generateQRCode(String text, int mWidth, int mHeight) {

		Bitmap bitmap = null;
		try {
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, mWidth, mHeight);
			bitmap = bitMatrix2Bitmap(bitMatrix);
		} catch (WriterException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Encodes content in any format that MultiFormatWriter supports, with default hints. It fills
	 * opaque black or white pixels the same way as bitMatrix2Bitmap and returns null on failure.
	 */
	public static Bitmap CreateOneDCodeByPixel(String content, int mWidth, int mHeight, BarcodeFormat barcodeFormat, int algin) {
		Bitmap bitmap = null;
		try {
			BitMatrix bitMatrix = new MultiFormatWriter().encode(content, barcodeFormat, mWidth, mHeight);
			int w = bitMatrix.getWidth();
			int h = bitMatrix.getHeight();
			int[] data = new int[w * h];

			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (bitMatrix.get(x, y))
						data[y * w + x] = 0xff000000;
					else
						data[y * w + x] = 0xffffffff;
				}
			}
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			bitmap.setPixels(data, 0, w, 0, 0, w, h);
		} catch (WriterException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * Stretches only horizontally: scale 2 turns a 100×50 bitmap into 200×50.
	 */
	private static Bitmap big(Bitmap b, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, 1f);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix,
				true);
	}
	
	/**
	 * errorCorrect values 0 to 3 pick L, M, Q or H, and any other value keeps the Q default. The
	 * hints fix UTF-8 text and a zero margin around the code.
	 */
	public static Bitmap Create2DCode(String content, BarcodeFormat barcodeFormat, int w, int h, int errorCorrect) {

		Bitmap bitmap = null;
		try {
			ErrorCorrectionLevel selectLevel = ErrorCorrectionLevel.Q;
			switch (errorCorrect) {
			case 0:
				selectLevel = ErrorCorrectionLevel.L;
				break;
			case 1:
				selectLevel = ErrorCorrectionLevel.M;
				break;
			case 2:
				selectLevel = ErrorCorrectionLevel.Q;
				break;
			case 3:
				selectLevel = ErrorCorrectionLevel.H;
				break;
			}
			
			Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
			
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hst.put(EncodeHintType.MARGIN, 0);
			hst.put(EncodeHintType.ERROR_CORRECTION, selectLevel);
			BitMatrix matrix = null;
			
			matrix = new MultiFormatWriter().encode(content, barcodeFormat, w, h, hst);
			
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			
			// Unlike the other builders, this one uses ARGB_8888, so each opaque pixel takes 4
			// bytes.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return bitmap;
		
	}

}
