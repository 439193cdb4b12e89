/*
 * Turns Android bitmaps into packed 1-bit rasters, one bit per pixel, with the most significant
 * bit first. px2Byte grades each pixel with RGB2Gray against a threshold, and setPointData sets
 * the matching bit. drawPxPonit emits bands of up to 32 rows on a fixed 384-dot row, and it can
 * hand each band to a DrawPxListener as soon as it is built. getBitmapPonit packs a whole image in
 * one buffer. The ratio helpers resize a bitmap before it is converted.
 */
package com.evretec.smartposapi.printer;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

	/**
	 * Receives each packed band from drawPxPonit right after it is built, with the band's row
	 * count.
	 */
	public interface DrawPxListener {
		void getPxData(byte[] bs, int len);
	};
	
	/**
	 * Packs the top mWidth×mHeight area into bands of up to 32 rows, each row 384 bits wide,
	 * placing bits at x + currentPintWidth. isOrder true marks light pixels (gray ≥ grayLevel) and
	 * false marks dark ones. Example: mHeight 70 gives bands of 32, 32 and 6 rows, and the last
	 * band is 288 bytes.
	 */
	public static byte[][] drawPxPonit(Bitmap bitmap, int mWidth, int mHeight, int currentPintWidth, boolean isOrder, int grayLevel, DrawPxListener l) {
		// printable line width in dots
		int print_width = 384;
		int const_height = 32;
		int line_height = 0;			
		int mCount = mHeight / const_height + (mHeight % const_height != 0 ? 1 : 0);
		byte[][] bits_bmp = new byte[mCount][];
		// 384 is already a multiple of 8, so each row is 48 bytes with no padding.
		int bit_width = (print_width / 8) * 8 + (print_width % 8 != 0 ? 8 : 0);
		for (int i = 0; i < mHeight; i += const_height) {
			line_height = (mHeight - i > const_height ? const_height : (mHeight - i));
			int[] pixel_buf = new int[mWidth * line_height];
			int bufflen = bit_width * line_height / 8;
			byte[] bits_tmp = new byte[bufflen];
			// Reads only this band's rows, so the bitmap must be at least mWidth wide and i +
			// line_height tall, or getPixels throws.
			bitmap.getPixels(pixel_buf, 0, mWidth, 0, i, mWidth, line_height);
			for (int k = 0; k < bufflen; k++) {
				bits_tmp[k] = 0x00;
			}
			for (int x = 0; x < mWidth; x++) {
				for (int y = 0; y < line_height; y++) {
					if (isOrder) {
						if (px2Byte(pixel_buf[y * mWidth + x], grayLevel) == 0) {
							// setPointData silently drops any bit whose position falls past the
							// end of the band buffer.
							setPointData(bits_tmp, (y * bit_width + x) + currentPintWidth);
						}
					} else {
						if (px2Byte(pixel_buf[y * mWidth + x], grayLevel) == 1) {
							setPointData(bits_tmp, (y * bit_width + x) + currentPintWidth);
						}
					}
				}
			}			
			// i steps by 32, so i/32 is this band's slot in the result.
			bits_bmp[i/32] = bits_tmp;
			// The listener gets the same array that is stored in the result, before the next band
			// is built.
			l.getPxData(bits_tmp, line_height);
		}
		return bits_bmp;
	}
	
	/**
	 * Same as above for callers that need no per-band callback.
	 */
	public static byte[][] drawPxPonit(Bitmap bitmap, int mWidth, int mHeight, int currentPintWidth, boolean isOrder, int grayLevel) {
		return drawPxPonit(bitmap, mWidth, mHeight, currentPintWidth, isOrder, grayLevel, new DrawPxListener() {
			public void getPxData(byte[] bs, int len) {
			}
		});
	}

	/**
	 * Packs the whole bitmap with a fixed threshold of 200, marking dark pixels. Each row is
	 * padded to a whole byte, so a width of 100 gives 104 bits, or 13 bytes per row.
	 */
	public static byte[] getBitmapPonit(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int bit_width = (w / 8) * 8 + (w % 8 != 0 ? 8 : 0);
		int[] pixel_buf = new int[w * h];
		int bufflen = bit_width * h / 8;
		byte[] bits_bmp = new byte[bufflen];
		bitmap.getPixels(pixel_buf, 0, w, 0, 0, w, h);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				if (px2Byte(pixel_buf[y * w + x], 200) == 1) {
					setPointData(bits_bmp, (y * bit_width + x));
				}
			}
		}
		return bits_bmp;
	}
	
	/**
	 * Sets bit pos with the most significant bit first: pos 10 sets mask 0x20 in byte 1. Positions
	 * beyond the array are ignored.
	 */
	private static void setPointData(byte[] bits, int pos) {
		if (pos / 8 >= bits.length)
			return;
		int idx = pos % 8;
		bits[pos / 8] |= (0x01 << ((7 - idx)));

	}

	/**
	 * Alpha is ignored. Returns 1 when the gray level is below grayCount, so darker pixels give 1.
	 */
	public static byte px2Byte(int x, int y, Bitmap bitmap, int grayCount) {
		int pixel = bitmap.getPixel(x, y);
		byte b = 0;
		int red = (pixel & 0x00FF0000) >> 16;
		int green = (pixel & 0x0000FF00) >> 8;
		int blue = pixel & 0x000000FF;
		if (RGB2Gray(red, green, blue) < grayCount) {
			b = 1;
		} else {
			b = 0;
		}
		return b;
	}
	
	/**
	 * Prints timestamps around a single conversion of an opaque white pixel.
	 */
	public static void main(String[] args) {
		System.out.println("start ="+System.currentTimeMillis());
		
		px2Byte(0xFFFFFFFF, 200);
		
		System.out.println("end ="+System.currentTimeMillis());
	}
	
	/**
	 * Makes the same test as the Bitmap overload, on an ARGB int that has already been read.
	 */
	public static byte px2Byte(int pixel, int grayCount) {
		byte b = 0;
		int red = (pixel & 0x00FF0000) >> 16;
		int green = (pixel & 0x0000FF00) >> 8;
		int blue = pixel & 0x000000FF;
		if (RGB2Gray(red, green, blue) < grayCount) {
			b = 1;
		} else {
			b = 0;
		}
		return b;
	}
		
	/**
	 * Weighted luminance in integers, with each term truncated on its own: white (255,255,255)
	 * gives 76 + 149 + 29 = 254, not 255.
	 */
	private static int RGB2Gray(int r, int g, int b) {
		int gray = 299 * r / 1000 + 587 * g / 1000 + 114 * b / 1000;
		return gray;
	}
	
	/**
	 * Scales both axes by newWidth / width, so the aspect ratio is kept: 200×100 scaled to 384
	 * gives a factor of 1.92 and a 384×192 result.
	 */
	public static Bitmap ratio(Bitmap bitmap, float newWidth, float newHeight) {
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scale = newWidth / width;
		matrix.postScale(scale, scale);
		Bitmap bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmapNew;
	}
	
	/**
	 * Scales each axis on its own to newWidth × newHeight, so the aspect ratio can change.
	 */
	public static Bitmap ratio2(Bitmap bitmap, float newWidth, float newHeight) {	
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width,
				(int) height, matrix, true);
		return resizedBitmap;
	}
	
}
