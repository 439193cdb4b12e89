/*
 * Decodes a camera luminance frame with the ZBar ImageScanner. init configures the scanner, and
 * decode rotates the frame a quarter turn and wraps it as a grey Y800 image. It crops that image
 * to the camera's crop rectangle when a framing rectangle is set, then scans it. The file and
 * callback methods do nothing here, and isAvailable always reports false.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;
import android.graphics.Rect;

import com.evretec.smartposapi.auth.AuthProgressListener;
import com.evretec.smartposapi.auth.AuthStepListener;
import com.evretec.smartposapi.barcode.camera.CameraManager;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public class ZbarScanner implements BarcodeDecoder {

  @Override
  public void init(Context context){
    scanner = new ImageScanner();
    // Density 3 makes the scanner sample every third pixel row and column, and symbology 0 applies
    // each setting to all symbologies.
    scanner.setConfig(0, Config.X_DENSITY, 3);
    scanner.setConfig(0, Config.Y_DENSITY, 3);

	scanner.setConfig(0, Config.ENABLE, 1);//enable all
  }
  
  /**
   * Null until init runs, so decode must follow init.
   */
  private ImageScanner scanner;

  @Override
	public boolean isAvailable() {
		return false;
	}
	
  @Override
  public BarcodeResult decode(byte[] data, int width, int height) {
	  	BarcodeResult r = null;
	    // Only the first width*height bytes, the luminance plane, are read; any remaining bytes of
	    // the copy stay zero.
	    byte[] rotatedData = new byte[data.length];

	    // 旋转90度
	    for (int y = 0; y < height; y++) {
	      // Pixel (x, y) moves to row x, column height-1-y, a clockwise turn; with width 4 and
	      // height 2, pixel (0,0) lands at index 1 and (3,1) at index 6.
	      for (int x = 0; x < width; x++)
	        rotatedData[x * height + height - y - 1] = data[x + y * width];
	    }

	    // Width and height are swapped to match the rotated buffer.
	    Image barcode = new Image(height, width, "Y800");
	    barcode.setData(rotatedData);
	    if (CameraManager.scanParams.getFramingRectInPreview()!=null) {
	        Rect rect = CameraManager.getInstance().getCropRect();
	        barcode.setCrop(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
	    }

        // scanImage returns the number of symbols found; when several are found each one
        // overwrites r, so the last symbol is returned.
        if (scanner.scanImage(barcode) != 0) {
            for (Symbol sym : scanner.getResults()) {
	            String barcodeType = SymbolType.fromValue(sym.getType()).getName();
	            r = new BarcodeResult(sym.getData(), sym.getDataBytes(), barcodeType);
	        }
	    }
		return r;
  }

	@Override
	public void setCallback(AuthProgressListener callback) {

	}

	@Override
	public void decodeFile(String filePath, AuthStepListener callback) {

	}

}
