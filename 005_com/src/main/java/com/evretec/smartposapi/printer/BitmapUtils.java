/*
 * Converts Android bitmaps into packed one-bit-per-dot buffers for a printer, most significant bit
 * first, where a set bit marks a pixel whose gray level is below 128. drawPxPonit cuts the image
 * into bands of at most 32 rows on a fixed 384-dot row and returns one buffer per band.
 * getBitmapPonit packs the whole bitmap into a single buffer as wide as the image. ratio rescales
 * a bitmap before packing.
 */
package com.evretec.smartposapi.printer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

public class BitmapUtils{

	private static final int MAX_FORMAT_HEIGHT = 32;
    //图像分行逐浓度点滤图
    public static byte[][] drawPxPonit(Bitmap bitmap, int v, int h, int p, boolean canEdit){
    	Log.e("", ""+System.currentTimeMillis());
    	int MAX_WIDTH = 384;
    	
        int nHeight = h;
        int nWidth = MAX_WIDTH;
        	
        //打印高度等于32的倍数，再加1，二维数组的第二维行数
        byte[][] src = new byte[nHeight / 32 + (nHeight % 32 != 0 ? 1:0)][];

        //每行的像数点除8的整数加上不足8的倍数
        int nPixelEveryLine = nWidth / 8 * 8 + (nWidth % 8 != 0 ? 8:0);

        for(int i = 0 ; i < nHeight ; i = i + MAX_FORMAT_HEIGHT){
            int nLinePixel = i + MAX_FORMAT_HEIGHT > nHeight ? nHeight - i : MAX_FORMAT_HEIGHT;

            int pixels[] = new int[v * nLinePixel];
            
            byte buffer[] = new byte[nPixelEveryLine * nLinePixel / 8];
            bitmap.getPixels(pixels,0,v,0,i,v,nLinePixel);
            
            for(int temp = 0; temp < buffer.length; temp++){
            	buffer[temp] = 0;
          }
            
            for(int x = 0 ; x < v; x++){
            	for(int y = 0 ; y < nLinePixel;y++){
                	if(px2Byte(pixels[y * v + x]) == 1){
                	// A column past 384 spills into the next row, and an index past the band is
                	// dropped by setPointData.
                	setPointData(buffer, (y * nPixelEveryLine + x + p));
                }
            	}
            }
            src[i/MAX_FORMAT_HEIGHT] = buffer;
        }

        return src;
    }
    
    public static byte[] getBitmapPonit(Bitmap bitmap){
        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();

        //每行的像数点除8的整数加上不足8的倍数
        int nPixelEveryLine = nWidth / 8 * 8 + (nWidth % 8 != 0 ? 8:0);

        int pixels[] = new int[nWidth * nHeight];
        // A 10-pixel-wide image pads to 16 dots, so each row takes 2 bytes.
        byte buffer[] = new byte[nPixelEveryLine * nHeight / 8];
        bitmap.getPixels(pixels,0,nWidth,0,0,nWidth,nHeight);
        for(int x = 0 ; x < nWidth; x++){
        	for(int y = 0 ; y < nHeight ; y++){
        		if(px2Byte(pixels[y * nWidth + x]) == 1){
        			setPointData(buffer, (y * nPixelEveryLine + x));
        		}
        	}
        }
    	return buffer;
    }
    
    private static void setPointData(byte[] sourceBuff, int point){
    	if((point/8) >= sourceBuff.length)
    		return;
    	// Dot 0 of a byte is its high bit; point 9 sets 0x40 in byte 1.
    	sourceBuff[point/8] |= (0x80 >> (point%8));
    }
    
    public static byte px2Byte(int x, int y, Bitmap bit){
        byte b;
        int pixel = bit.getPixel(x, y);
        int red = (pixel & 0x00ff0000) >> 16; // 取红色分量
        int green = (pixel & 0x0000ff00) >> 8; // 取绿色分量
        int blue = pixel & 0x000000ff; // 取蓝色分量
        int gray = RGB2Gray(red, green, blue);
        b = gray<128 ? (byte) 1 : 0;
        return b;
    }
    
    public static byte px2Byte(int pixel){
        byte b;
        int red = (pixel & 0x00ff0000) >> 16; // 取红色分量
        int green = (pixel & 0x0000ff00) >> 8; // 取绿色分量
        int blue = pixel & 0x000000ff; // 取蓝色分量
        int gray = RGB2Gray(red, green, blue);
        // The alpha byte is masked off, so a fully transparent black pixel still counts as dark.
        b = gray < 128 ? (byte) 1 : 0;
        return b;
    }
    
    private static int RGB2Gray(int r, int g, int b){
        // Luma weights from ITU-R BT.601, truncated to an int from 0 to 255.
        return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);
    }
    
    public static Bitmap ratio(Bitmap bmp,float Widths,float Heights){
        float WidthNew=Widths;
        float WidthSrc=bmp.getWidth(),HeightSrc=bmp.getHeight();
        Matrix matrix=new Matrix();
        // Both axes use Widths over the source width, so the aspect ratio is kept; 768x200 with
        // Widths 384 becomes 384x100.
        matrix.postScale(((float)WidthNew)/WidthSrc,((float)WidthNew)/WidthSrc);
        Bitmap b=Bitmap.createBitmap(bmp,0,0,(int)WidthSrc,(int)HeightSrc,matrix,true);
        return b;
    }
}
