/*
 * Builds monochrome pixel data from Bitmaps in two packings, and writes one of them to a file.
 * formatBMP packs pixels bottom-up through addBMP_RGB_888, setting a bit for each non-white pixel.
 * It then copies the header arrays, an 8-byte colour table and the pixels to fixed offsets 0, 14,
 * 54 and 62 of one array and writes that to a fixed path. drawPxPonit instead thresholds grey
 * values top-down via px2Byte and packs each row through bit2byte. compressPic flattens a bitmap
 * onto a white background.
 */
package com.welbera.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	public static void formatBMP(Bitmap mBitmap) {
		if (mBitmap != null) {
			try {
				File mFile = new File("/storage/emulated/0/0Evretec/UpdateThread.text"); /**
														 * 创建文件
														 */
				if (!mFile.exists()) {
					mFile.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream("/storage/emulated/0/0Evretec/UpdateThread.text");
				int w = mBitmap.getWidth(); // 获得图片的宽
				int h = mBitmap.getHeight(); // 获得图片的高
				int[] pix = new int[w * h];
				mBitmap.getPixels(pix, 0, w, 0, 0, w, h);

				byte[] rgbData = addBMP_RGB_888(pix, w, h);
				System.out.println("" + w);
				System.out.println("" + h);
				System.out.println("rgb : " + rgbData.length);
				System.out.println(StringUtil.byte2HexStr(rgbData));

			    // The size passed is 62 plus the pixel bytes, the same total allocated below.
			    byte[] bfHeaderBytes = addBMPImageHeader(62 + rgbData.length);
			    byte[] bInfoHeaderBytes = addBMPImageInfosHeader(w, h, rgbData.length);
			    byte[] bColorTable = addBMPImageColorTable();

			    int totalSize = 14 + 40 + 8 + rgbData.length;
			    byte[] bmpdata = new byte[totalSize];
			    // The offsets are fixed, so each piece lands at 0, 14, 54 or 62 whatever its
			    // length, and bytes no piece covers stay zero.
			    System.arraycopy(bfHeaderBytes, 0, bmpdata, 0, bfHeaderBytes.length);
			    System.arraycopy(bInfoHeaderBytes, 0, bmpdata, 14, bInfoHeaderBytes.length);
			    System.arraycopy(bColorTable, 0, bmpdata, 14 + 40, bColorTable.length);
			    System.arraycopy(rgbData, 0, bmpdata, 14 + 40 + 8, rgbData.length);
			    

			    fos.write(bmpdata);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
	private static byte[] addBMPImageHeader(int size) {
	    byte[] buffer = new byte[]{};
	    return buffer;
	}
 
	private static byte[] addBMPImageInfosHeader(int w, int h, int allSize) {
	    byte[] buffer = new byte[]{};
	    return buffer;
	}
	
	private static byte[] addBMPImageColorTable() {
		// Two 4-byte BGR-plus-reserved entries: index 0 is white and index 1 is black. Since
		// addBMP_RGB_888 sets bits for non-white pixels, set bits show black.
		byte[] buffer = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00};
	    return buffer;
	}
	
	/*
	 * 转换成单色位图数据，非白色像素置1
	 */
	public static byte[] addBMP_RGB_888(int[] b, int w, int h) {
		int len = w * h;
		int space = 0;
		byte[] rgb = new byte[3];
		int k = 1;
		
		
		// Rows are rounded up to a multiple of 4 bytes. Example: w=10 gives (10+31)/32*4 = 4
		// bytes.
		int lineByteCount = (w + 31) / 32 * 4;
		int bufferSize = h * lineByteCount;
		byte[] mColorBuffer = new byte[bufferSize];
		int j = 0;
		for (int i = len - 1; i >= 0; i -= w){
			int end = i, start = i - w + 1;
			// j is reset at each row start to rows-done times lineByteCount. Example w=10,h=2:
			// i=19 gives j=0, and i=9 gives (20-1-9)/10*4 = 4.
			j = (len - 1 - i) / w * lineByteCount;
			k = 1;
			
			for (int j2 = start; j2 <= end; j2++) {
				rgb[0] = (byte) (b[j2] >> 0); // BLUE
				rgb[1] = (byte) (b[j2] >> 8); // GREEN
				rgb[2] = (byte) (b[j2] >> 16); // RED
				
				String pl = "";
				// Builds six hex characters in BGR order and compares them with "ffffff", so alpha
				// never affects the result.
				for (int i2 = 0; i2 < rgb.length; i2++) {
					String hex = Integer.toHexString(rgb[i2] & 0xFF);
					if (hex.length() == 1) {
						hex = '0' + hex;
					}
					pl += hex;
				}
				// k runs 1..8 through a byte; after eight pixels j moves to the next byte. Bit 8-k
				// is set, so k=1 sets 0x80.
				if(k > 8) {
					j = ++j;
					k = 1;
				}
				if(pl.equals("ffffff")) {
					// 白色像素保持为0
				}
				else {
					int offs = 8 - k;
					mColorBuffer[j] = (byte) (mColorBuffer[j] | (byte) (1 << offs));
				}
				k = ++k;
			}
		}
		return mColorBuffer;
	}
	
	/**
	 * Draws the bitmap at the same size onto a new ARGB_8888 canvas filled with white, so
	 * transparent areas come out white.
	 */
	public static Bitmap compressPic(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect(0, 0, w, h), null);
        return bmp;
    }
    
    public static byte[] drawPxPonit(Bitmap bitmap){
        //size
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int k = 0;
        byte[][] px = null;
        // The row width is rounded up to a multiple of 8, and the extra cells stay 0. Example:
        // w=10 gives 16 columns.
        if(w%8==0){
            px = new byte[h][w];
        }else{
            px = new byte[h][w+(8-w%8)];
        }
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                px[j][i] = px2Byte(i, j, bitmap);
            }
        }
        // Each row of 8n cells packs into n bytes. Example: h=2 and 16 columns give 4 bytes.
        byte[] result = new byte[px.length*px[0].length/8];
        int n = 0;
        for(int i=0;i<px.length;i++){
            String str="";
            for(int j=0;j<px[i].length;j++){
                // Each cell is 0 or 1, so appending it adds one digit to the row's bit string.
                str+=px[i][j];
            }
            byte[] bt = bit2byte(str);
            System.arraycopy(bt, 0, result, n, bt.length);
            n=n+bt.length;
        }
        return result;
    }   
   
   
    private static byte px2Byte(int x, int y, Bitmap bit) {  
        int pixel = bit.getPixel(x, y);
        int color = (pixel & 0x00ff0000) >> 16;
        int green = (pixel & 0x0000ff00) >> 8;
        int blue = pixel & 0x000000ff;
        int iChange= RGB2Gray(color, green, blue);
        // Pixels with grey below 128 count as dark and give 1; all others give 0.
        return iChange < 128 ? (byte)1 : (byte)0;
    } 
    
    private static int RGB2Gray(int r, int g, int b) {
        int gray = (int)(0.29900 * r + 0.58700 * g + 0.11400 * b);
        return gray;
    }
    
    private static int changePointPx1(byte[] bt) {
        int iResult = 0x00;
        for (int i = 0; i < bt.length; i++) {
            iResult = (bt[i] == 1)? iResult | (0x01 << i) : iResult | 0x00;
        }
        return iResult;
    }
    
    private static byte[] bit2byte(String bstr){
        int re, len;  
        len = bstr.length();  
        StringBuffer buf = new StringBuffer(bstr);
        if(len%8!=0){
            for (int i = 0; i < 8-len%8; i++) {
                buf.append(0);
            }
        }
        String str=buf.toString();
        byte[] r = new byte[str.length()/8];  
        for(int j=0,i=0;i<str.length()/8;i++){  
            re = 0;   
            String item=str.substring(j, j+8);
            j=j+8;
            // Reads each 8-character group most significant first: the last character gets weight
            // 1 and the first gets 128. Example: "10000001" gives 129, stored as byte -127.
            for (int k = item.length()-1,m=0; k >=0 ; k--,m++) {  
                re += Byte.parseByte(item.charAt(k)+"") * Math.pow(2,m);  
            }   
            r[i] = (byte) re;  
        }  
        return r;  
    }
}
