/*
 * Loading this class loads the native jbig library, and convert passes both image paths and a
 * parameter string to native code.
 */
package com.solralio.jni.jbig;

public class Jbig {

	static{
		System.loadLibrary("jbig");
	}
	
	public static native void convert(String orgImgPath, String jbgImgPath, String param);
}
