/*
 * Loads the native FreeType library, using the copy under /data/cloudpossdk when that file exists
 * and the system library path otherwise, and exposes its init, deinit and per-character mono
 * bitmap calls.
 */
package com.evretec.freetype;

import java.io.File;

public class FreeTypeLib {
	// used to load so
	static {
		if (new File("/data/cloudpossdk/libFreeTypelib.so").exists()) {
			System.load("/data/cloudpossdk/libFreeTypelib.so");
		} else {
			System.loadLibrary("FreeTypelib");
		}
	}
	public native int init(String dir);
	public native int deinit();
	public native byte[] getCharMonoBitmap(int charcode, int width);
}
