/*
 * Turns a Bitmap into JBIG bytes by going through files on external storage. The bitmap is first
 * written to a fixed BMP path. A native converter is then given that BMP path, a newly created
 * temporary PBM file and a fixed JBIG output path. Finally the JBIG file is read back into a byte
 * array. The BMP and JBIG paths are static, so every call reuses the same two files under the
 * SolralioSignature directory.
 */
package com.evretec.smartposapi.jbig;

import android.graphics.Bitmap;
import android.os.Environment;

import com.evretec.utils.BitmapConvertor;
import com.evretec.utils.FileUtils;
import com.solralio.jni.jbig.Jbig;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * @HIDE
 * bitmap转jbig帮助类
 *
 */
public class JbigHelper {

	private static String bmpPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "SolralioSignature" + File.separator + "signature.bmp";
	private static String jbigPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "SolralioSignature" + File.separator +"signature.jbig";

	private static JbigHelper instance;

	/**
	 * Creates the instance lazily on first use; convert is itself static, so the instance only
	 * serves as the target of the call.
	 */
	public static JbigHelper getInstance() {
		if (instance == null) {
			instance = new JbigHelper();
		}
		return instance;
	}


	public static byte[] convert(Bitmap bitmap) {
		// Stays null when any step throws IOException, so callers get null instead of bytes.
		byte[] result = null;
		try{
			BitmapConvertor bc =new BitmapConvertor();
			bc.convertBitmap(bitmap,bmpPath);
			// Each call creates a new file in the external storage root, named with the "PBM"
			// prefix and a random long as suffix; nothing in this method deletes it.
			File pbmFile = File.createTempFile("PBM",new Random().nextLong() + "",
					Environment.getExternalStorageDirectory());
			Jbig.convert(bmpPath, pbmFile.getPath(), jbigPath);
			result = FileUtils.readFile2Bytes(jbigPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
