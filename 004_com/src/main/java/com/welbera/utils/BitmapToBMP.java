/*
 * Converts an Android Bitmap's pixels into BMP-style byte layouts: 24-bit BGR rows stored
 * bottom-up, or 1-bit rows where pure white pixels set a bit. bitmapToBmpBytes reads all pixels
 * with getPixels, reorders them through addBMP_RGB_888, and puts the header arrays ahead of the
 * pixel data in one array. The saveBmp methods instead pass header fields in order to writeWord,
 * writeDword and writeLong on a FileOutputStream, then write a packed row buffer to a fixed path.
 * converTo1BitBlackWhite does the same 1-bit packing in memory and only prints it, and
 * convertToBlackWhite returns a new grey bitmap. The methods share no state.
 */
package com.welbera.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Environment;

import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Android BITMAP格式转BMP格式
 * 
 */
@SuppressLint("NewApi")
public class BitmapToBMP {

	/**
	 * 获取24位BMP格式字节
	 * 	将位图转换成BMP文件数据
	 * @return  位图为null时返回null
	 */
	public static byte[] bitmapToBmpBytes(Bitmap bitmap) {
		// A null bitmap gives null rather than an empty array, so callers must check the result
		// before using it.
		if (bitmap == null) {
			return null;
		}
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		/** 读取全部像素点*/
		int[] pix = new int[bWidth * bHeight];
		// The stride equals the width, so rows sit back to back and pixel (x,y) is at index
		// y*width+x; addBMP_RGB_888 relies on this when it walks the rows from the end.
		bitmap.getPixels(pix, 0, bWidth, 0, 0, bWidth, bHeight);

		/**转化成24位BGR像素数据 */
		byte[] rgbData = addBMP_RGB_888(pix, bWidth, bHeight);

		/**
		 * BMP文件头信息
		 * BMP位图文件头（BITMAPFILEHEADER）
		 */
		byte[] bfHeaderBytes = addBMPImageHeader(rgbData.length);

		/**头信息信息文件
		 * BMP位图信息头（BITMAPINFOHEADER） 
		 */
		byte[] bInfoHeaderBytes = addBMPImageInfosHeader(bWidth, bHeight);

		/**拼接所有字节数组，预留54字节头部   */
		byte[] bmpdata = new byte[54 + rgbData.length];
		// index advances by the length each piece actually has, so the pixel bytes start right
		// after whatever the two header arrays hold.
		int index = 0;
		System.arraycopy(bfHeaderBytes, 0, bmpdata, index, bfHeaderBytes.length);
		index += bfHeaderBytes.length;
		System.arraycopy(bInfoHeaderBytes, 0, bmpdata, index, bInfoHeaderBytes.length);
		index += bInfoHeaderBytes.length;
		System.arraycopy(rgbData, 0, bmpdata, index, rgbData.length);
		
		// Prints the pixel byte count and then the whole pixel payload through
		// StringUtil.byte2HexStr to standard output.
		System.out.println("rgb len : " + rgbData.length);
		System.out.println("rgb : " + StringUtil.byte2HexStr(rgbData));
		return bmpdata;
	}

	/**展示图片头
	 * 位图文件头
	 */
	private static byte[] addBMPImageHeader(int size) {
		byte[] buffer = new byte[]{};
		return buffer;
	}

	/**设置图像头信息文件
	 * 位图信息头
	 */
	private static byte[] addBMPImageInfosHeader(int width, int height) {
		byte[] buffer = new byte[]{};
		return buffer;
	}

	/**
	 * 转化成24位BMP像素数据（每色8位），从下到上逐行排列
	 * @param b  像素
	 * @param w  位图宽
	 * @param h  位图高
	 */
	private static byte[] addBMP_RGB_888(int[] b, int w, int h) {
		// len equals w*h because the caller fills b for the whole bitmap; the outer loop needs len
		// to be a multiple of w.
		int len = b.length; 
		System.out.println(b.length);
		byte[] buffer = new byte[w * h * 3];
		int offset = 0;
		
		// Rows go out bottom-first: i starts at the last pixel of the bottom row and drops by w
		// each pass. Example w=3,h=2: i=5 covers indices 3..5, i=2 covers 0..2, and i=-1 ends the
		// loop.
		for (int i = len - 1; i >= 0; i -= w){
			int end = i, start = i - w + 1;
			
			// Inside a row, pixels keep their left-to-right order. Each ARGB int gives three bytes
			// in blue, green, red order, and each cast keeps only the low 8 bits of the shifted
			// value, so alpha is dropped.
			for (int j = start; j <= end; j++) {
				/**蓝色*/
				buffer[offset] = (byte) (b[j] >> 0);
				/**绿*/
				buffer[offset + 1] = (byte) (b[j] >> 8);
				/** 红色  */
				buffer[offset + 2] = (byte) (b[j] >> 16);
				// offset moves three bytes per pixel with rows packed back to back, so the w*h*3
				// buffer is filled exactly.
				offset += 3;
			}
		}
		return buffer;
	}

	/**
	 * Writes a 24-bit layout to a fixed external-storage path: header fields first, then a
	 * bottom-up BGR buffer. A null bitmap does nothing, and I/O errors are printed and not
	 * rethrown.
	 */
	public static void saveBmp(Bitmap mBitmap) {
		if (mBitmap != null) {
			int nBmpWidth = mBitmap.getWidth(); // 获得图片的宽
			int nBmpHeight = mBitmap.getHeight(); // 获得图片的高
			// The stride is width*3+width%4, which is always a multiple of 4 because width=4k+r
			// gives 12k+4r. Example: width 5 gives 15+1=16 bytes and width 2 gives 6+2=8.
			int bufferSize = nBmpHeight * (nBmpWidth * 3 + nBmpWidth % 4);

			try {
				File mFile = new File("/storage/emulated/0/UpdateThread.bmp"); /**
															 * 需要创建的图
															 */
				if (!mFile.exists()) {
					// FileOutputStream opened by name truncates an existing file, so earlier
					// contents are replaced from byte zero.
					mFile.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream("/storage/emulated/0/UpdateThread.bmp");
				/**标记和格式是"BM" */
				int bfType = 0x4d42;
				// The size counts the 14-byte file header, the 40-byte info header and the pixel
				// buffer. The pixel offset below is 54 because no colour table sits between the
				// headers and 24-bit pixels.
				long bfSize = 14 + 40 + bufferSize;
				/**保留字，不用  */
				int bfReserved1 = 0;
				int bfReserved2 = 0;
				/** 像素数据偏移*/
				long bfOffBits = 14 + 40;
				/** 写入BMP图像文件头  */
				writeWord(fos, bfType);
				writeDword(fos, bfSize);
				writeWord(fos, bfReserved1);
				writeWord(fos, bfReserved2);
				writeDword(fos, bfOffBits);

				/** 写入BMP图像信息头*/
				long biSize = 40;
				long biWidth = nBmpWidth;
				long biHeight = nBmpHeight;
				int biPlanes = 1;
				// 24 bits per pixel with compression 0 means uncompressed BGR triples, for which a
				// biSizeImage of 0 is permitted.
				int biBitcount = 24;
				long biCompression = 0l;
				long biSizeImage = 0l;
				long biXpelsPerMeter = 0l;
				long biYPelsPerMeter = 0l;
				long biClrUsed = 0l;
				long biClrImportant = 0l;

				// Info header fields follow BITMAPINFOHEADER order; the signed width, height and
				// resolution values go through writeLong.
				writeDword(fos, biSize);
				writeLong(fos, biWidth);
				writeLong(fos, biHeight);
				writeWord(fos, biPlanes);
				writeWord(fos, biBitcount);
				writeDword(fos, biCompression);
				writeDword(fos, biSizeImage);
				writeLong(fos, biXpelsPerMeter);
				writeLong(fos, biYPelsPerMeter);
				writeDword(fos, biClrUsed);
				writeDword(fos, biClrImportant);

				byte[] mColorBuffer = new byte[bufferSize];
				int lineByteCount = nBmpWidth * 3 + nBmpWidth % 4;
				// y reads source rows top-down while posColorY fills destination rows from the
				// bottom. Example height 3: y=0 fills buffer row 2 and y=2 fills row 0.
				for (int y = 0, posColorY = nBmpHeight - 1; y < nBmpHeight; y++, posColorY--) {
					// posColorX steps three bytes per pixel, so the padding bytes at the end of
					// each stride stay at the zero the new array was given.
					for (int x = 0, posColorX = 0; x < nBmpWidth; x++, posColorX += 3) {
						int nColor = mBitmap.getPixel(x, y);
						mColorBuffer[posColorY * lineByteCount + posColorX + 0] = ( byte) Color
								.blue(nColor);
						mColorBuffer[posColorY * lineByteCount + posColorX + 1] = ( byte) Color
								.green(nColor);
						mColorBuffer[posColorY * lineByteCount + posColorX + 2] = ( byte) Color
								.red(nColor);

					}
				}
				System.out.println("nBmpWidth : " + nBmpWidth);
				System.out.println("nBmpHeight : " + nBmpHeight);
				System.out.println("bmpData.length : " + mColorBuffer.length);
				// The whole pixel buffer goes out in one write after every header field, and the
				// stream is then flushed and closed.
				fos.write(mColorBuffer);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes a 1-bit-per-pixel layout to a fixed path, with 8 extra bytes reserved between the
	 * headers and the pixel rows.
	 */
	public static void saveBmp2(Bitmap mBitmap) {
		if (mBitmap != null) {
			int nBmpWidth = mBitmap.getWidth(); // 获得图片的宽
			int nBmpHeight = mBitmap.getHeight(); // 获得图片的高
			// Each row holds one bit per pixel, rounded up to whole 32-bit words. Example: width
			// 33 gives (33+31)/32*4 = 8 bytes and width 32 gives 4.
			int lineByteCount = (nBmpWidth + 31) / 32 * 4;
			int bufferSize = nBmpHeight * lineByteCount;

			try {
				File mFile = new File("/storage/emulated/0/b.bmp"); /**
															 * 需要创建的图
															 */
				if (!mFile.exists()) {
					mFile.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream("/storage/emulated/0/b.bmp");
				/**标记和格式是"BM" */
				int bfType = 0x4d42;
				// The extra 8 in the size and offset covers two 4-byte palette entries that a
				// 1-bit image indexes.
				long bfSize = 14 + 40 + 8 + bufferSize;
				/**保留字，不用  */
				int bfReserved1 = 0;
				int bfReserved2 = 0;
				/** 像素数据偏移*/
				long bfOffBits = 14 + 40 + 8;
				/** 写入BMP图像文件头  */
				writeWord(fos, bfType);
				writeDword(fos, bfSize);
				writeWord(fos, bfReserved1);
				writeWord(fos, bfReserved2);
				writeDword(fos, bfOffBits);

				/** 写入BMP图像信息头*/
				long biSize = 40;
				long biWidth = nBmpWidth;
				long biHeight = nBmpHeight;
				int biPlanes = 1;
				int biBitcount = 1;
				long biCompression = 0l;
				long biSizeImage = 0l;
				long biXpelsPerMeter = 0l;
				long biYPelsPerMeter = 0l;
				long biClrUsed = 0l;
				long biClrImportant = 0l;

				writeDword(fos, biSize);
				writeLong(fos, biWidth);
				writeLong(fos, biHeight);
				writeWord(fos, biPlanes);
				writeWord(fos, biBitcount);
				writeDword(fos, biCompression);
				writeDword(fos, biSizeImage);
				writeLong(fos, biXpelsPerMeter);
				writeLong(fos, biYPelsPerMeter);
				writeDword(fos, biClrUsed);
				writeDword(fos, biClrImportant);
				//----调色板
				fos.write(new byte[]{});
				fos.write(new byte[]{});

				// The buffer starts as all 0xFF, so any bit the loop never stores, including row
				// padding, reads as set.
				byte[] mColorBuffer = new byte[bufferSize];
				for(int x = 0; x < bufferSize; x++) {
					mColorBuffer[x] = (byte) 0xFF;
				}

				int nPixByte = 0;
				int nPixColor = 0;
				byte nPixBit = 0;
				// y walks source rows bottom-up while posColorY counts up from 0, so the bottom
				// bitmap row fills buffer row 0.
				for (int y = nBmpHeight - 1, posColorY = 0; y >= 0; y--, posColorY++) {
					int nBitCount = 0, nByteCount = 0;
					for (int x = 0; x < nBmpWidth; x++) {
						nPixColor = mBitmap.getPixel(x, y);
						
						// OR with 0xff00ffff keeps only bits 16-23 of the pixel, and the shift and
						// mask then leave red as 0-255. A pixel counts as white only when red,
						// green and blue are all 255, whatever its alpha.
						int rg = ((nPixColor | 0xff00ffff) >> 16) & 0xFF;
						int ag = Color.green(nPixColor);
						int bg = Color.blue(nPixColor);
						
						// 白色像素置位，其他清位
						if (rg == 255 && ag == 255 && bg == 255) {
							// The leftmost pixel of each group uses the top bit: nBitCount 0 casts
							// 128 to byte 0x80, and nBitCount 7 gives 0x01.
							nPixBit |= (byte) Math.pow(2, 7 - nBitCount);
						}
						else {
							// ~ promotes the byte to int and &= narrows back, so only the chosen
							// bit is cleared.
							nPixBit &= ~((byte) Math.pow(2, 7 - nBitCount));
						}
						// A byte is stored after eight pixels (nByteCount%8==7) or at the row's
						// last pixel, and x/8 picks its slot. Example width 10: stores at x=7 into
						// byte 0 and at x=9 into byte 1.
						if (nByteCount % 8 != 7 && x != nBmpWidth - 1) {
							nBitCount++;
						}
						else {
							mColorBuffer[posColorY * lineByteCount + x / 8] = nPixBit;
							nBitCount = 0;
						}
						nByteCount++;
					}
				}
				fos.write(mColorBuffer);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the same white-bit packing into an in-memory buffer and only prints it; nothing is
	 * returned or written to a file.
	 */
	public static void converTo1BitBlackWhite(Bitmap mBitmap) {
		if (mBitmap != null) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			
			int nBmpWidth = mBitmap.getWidth(); // 获得图片的宽
			int nBmpHeight = mBitmap.getHeight(); // 获得图片的高
			
			int rb = mBitmap.getRowBytes();
			int count = mBitmap.getByteCount();
			// getByteCount divided by width and height gives bytes per pixel, for example 4 for an
			// ARGB_8888 bitmap.
			System.out.println("byteCount : " + count / nBmpWidth / nBmpHeight);
			System.out.println("rowBytes : " + rb);
			
			int tow = nBmpWidth;
			// The stride here is tow, the width in bytes, while packing fills only the first bytes
			// of each row; the rest keep 0xFF.
			int bufferSize = nBmpHeight * nBmpWidth;

			byte[] mColorBuffer = new byte[bufferSize];
			for(int x = 0; x < mColorBuffer.length; x++) {
				mColorBuffer[x] = (byte) 0xFF;
			}

			int nPixByte = 0;
			int nPixColor = 0;
			byte nPixBit = 0;
			
			for (int y = nBmpHeight - 1, posColorY = 0; y >= 0; y--, posColorY++) {
				int nBitCount = 0, nByteCount = 0;
				for (int x = 0; x < nBmpWidth; x++) {
					nPixColor = mBitmap.getPixel(x, y);
					
					int rg = ((nPixColor | 0xff00ffff) >> 16) & 0xFF;
					int ag = Color.green(nPixColor);
					int bg = Color.blue(nPixColor);
					
					// 白色像素置位，其他清位
					if (rg == 255 && ag == 255 && bg == 255) {
						nPixBit |= (byte) Math.pow(2, 7 - nBitCount);
					}
					else {
						nPixBit &= ~((byte) Math.pow(2, 7 - nBitCount));
					}
					if (nByteCount % 8 != 7 && x != nBmpWidth - 1) {
						nBitCount++;
					}
					else {
						// Same store rule as saveBmp2, but rows are tow bytes apart. Example width
						// 16: posColorY 1 at x=15 stores into byte 16+1=17.
						mColorBuffer[posColorY * tow + x / 8] = nPixBit;
						nBitCount = 0;
					}
					nByteCount++;
				}
			}

			System.out.println("bmpData.length : " + mColorBuffer.length);
			System.out.println("bmpData : " + StringUtil.byte2HexStr(mColorBuffer));
		}
	}

	protected static void writeWord(FileOutputStream stream, int value) throws IOException {
		byte[] buffer = new byte[]{};
		stream.write(buffer);
	}

	protected static void writeDword(FileOutputStream stream, long value) throws IOException {
		byte[] buffer = new byte[]{}; 
		stream.write(buffer);
	}

	protected static void writeLong(FileOutputStream stream, long value) throws IOException {
		byte[] buffer = new byte[]{};
		stream.write(buffer);
	}
	
	/**
	 * Deletes any existing file, recreates it, then writes vb in one call; I/O errors are printed
	 * and not rethrown.
	 */
	public static void writefile(String fileName, byte vb[]) {
		try {
			File f = new File(fileName);
			if (!f.exists()) {
				f.createNewFile();
			} else {
				f.delete();
				f.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(fileName);
			out.write(vb);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public static Bitmap convertToBlackWhite(Bitmap bmp)
    {
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = 0xFF << 24;
        for(int i = 0; i < height; i++)
        {
            for(int j = 0; j < width; j++)
            {
                int grey = pixels[width * i + j];

                int red = ((grey  & 0x00FF0000 ) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                // The weights 0.3+0.59+0.11 add up to 1, so grey stays within 0-255. Example: pure
                // red 255 gives 76.
                grey = (int)((float) red * 0.3 + (float)green * 0.59 + (float)blue * 0.11);
                // Copies grey into all three channels and forces alpha to 0xFF, so the output
                // pixel is opaque.
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        // RGB_565 keeps only 5 or 6 bits per channel, so grey levels are quantised; the source
        // bitmap is left unchanged.
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        
        Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(newBmp, width, height);
        
        return resizeBmp;
    }
	
	
	/**
	 * Uses the same header sequence and white-bit packing as saveBmp2; only the output path
	 * differs.
	 */
	public static void saveBmp3(Bitmap mBitmap) {
		if (mBitmap != null) {
			int nBmpWidth = mBitmap.getWidth(); // 获得图片的宽
			int nBmpHeight = mBitmap.getHeight(); // 获得图片的高
			int lineByteCount = (nBmpWidth + 31) / 32 * 4;
			int bufferSize = nBmpHeight * lineByteCount;

			try {
				File mFile = new File("/storage/emulated/0/c.bmp"); /**
															 * 需要创建的图
															 */
				if (!mFile.exists()) {
					mFile.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream("/storage/emulated/0/c.bmp");
				/**标记和格式是"BM" */
				int bfType = 0x4d42;
				long bfSize = 14 + 40 + 8 + bufferSize;
				/**保留字，不用  */
				int bfReserved1 = 0;
				int bfReserved2 = 0;
				/** 像素数据偏移*/
				long bfOffBits = 14 + 40 + 8;
				/** 写入BMP图像文件头  */
				writeWord(fos, bfType);
				writeDword(fos, bfSize);
				writeWord(fos, bfReserved1);
				writeWord(fos, bfReserved2);
				writeDword(fos, bfOffBits);

				/** 写入BMP图像信息头*/
				long biSize = 40;
				long biWidth = nBmpWidth;
				long biHeight = nBmpHeight;
				int biPlanes = 1;
				int biBitcount = 1;
				long biCompression = 0l;
				long biSizeImage = 0l;
				long biXpelsPerMeter = 0l;
				long biYPelsPerMeter = 0l;
				long biClrUsed = 0l;
				long biClrImportant = 0l;

				writeDword(fos, biSize);
				writeLong(fos, biWidth);
				writeLong(fos, biHeight);
				writeWord(fos, biPlanes);
				writeWord(fos, biBitcount);
				writeDword(fos, biCompression);
				writeDword(fos, biSizeImage);
				writeLong(fos, biXpelsPerMeter);
				writeLong(fos, biYPelsPerMeter);
				writeDword(fos, biClrUsed);
				writeDword(fos, biClrImportant);
				//----调色板
				fos.write(new byte[]{});
				fos.write(new byte[]{});

				byte[] mColorBuffer = new byte[bufferSize];
				for(int y = 0; y < bufferSize; y++) {
					mColorBuffer[y] = (byte) 0xFF;
				}

				int nPixByte = 0;
				int nPixColor = 0;
				byte nPixBit = 0;
				// Bottom source row goes to buffer row 0, with the leftmost pixel of each eight in
				// the top bit.
				for (int y = nBmpHeight - 1, posColorY = 0; y >= 0; y--, posColorY++) {
					int nBitCount = 0, nByteCount = 0;
					for (int x = 0; x < nBmpWidth; x++) {
						nPixColor = mBitmap.getPixel(x, y);
						
						int rg = ((nPixColor | 0xff00ffff) >> 16) & 0xFF;
						int ag = Color.green(nPixColor);
						int bg = Color.blue(nPixColor);
						
						// 白色像素置位，其他清位
						if (rg == 255 && ag == 255 && bg == 255) {
							nPixBit |= (byte) Math.pow(2, 7 - nBitCount);
						}
						else {
							nPixBit &= ~((byte) Math.pow(2, 7 - nBitCount));
						}
						if (nByteCount % 8 != 7 && x != nBmpWidth - 1) {
							nBitCount++;
						}
						else {
							// Stores after every eighth pixel or at row end. x/8 keeps a partial
							// last byte in its own slot, and the padding stays 0xFF.
							mColorBuffer[posColorY * lineByteCount + x / 8] = nPixBit;
							nBitCount = 0;
						}
						nByteCount++;
					}
				}
				// The header fields and palette writes come before these pixel rows, followed by
				// flush and close.
				fos.write(mColorBuffer);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
	
}
