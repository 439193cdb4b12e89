/*
 * Holds shared settings for the system-update code: message constants, connection parameters and
 * file-system paths. The connection fields ip, port, timeout, retryNum and MODE are mutable
 * statics. Any code that changes them changes them for every reader. The path constants are built
 * by plain string concatenation.
 */
package com.evretec.smartposapi.systemupdate.util;

public class Constant {
	public static final int BUFFER_SIZE = 1024;
	public static final String TPDU = "";
	public static final String SAVE = "\0\0\0\0";
	public static final String TMS = "01";
	public static String ip = "";
	public static int port = 7080;
	public static int timeout = 30;
	public static int retryNum = 3;
	public static final String MTMS_NO = "";
	public static final String MTMS_YES = "YES";
	public static final String MTMS_XML = "";
	public static final int MSG_HEAD_LEN = 2;
	public static int MODE = 1;	

	/**
	 * Always returns an empty string.
	 */
	public static String getRequestHead(){
		String s = "";

		return s;
	}
	public static final String ANIMATION = "animation";
	public static final String LOGO = "logo";
	public static final String DELETE = "delete";
	public static final String FILE = "file";
	public static final String APP = "app";
	public static final String SERVICE = "service";
	public static final String APP_PATH = "/mnt/sdcard/evretec_assistant/";
	public static final String APP_PACK = "evretec.middleware.apkverifyservice";
	public static final String CA_PK = "file:///android_asset/ca_pk.key";
	public static final String LIB_PATH = "/lib/armeabi-v7a/";
	public static final String SRC_KEY_PATH = "/assets/";
	public static final String OTG_NMAE = "data.project";
	public static final String OTG_PATH = "/storage/usbotg/init_project/data.project";
	public static final String VERIFI = "verifi";
	/**
	 * The concatenation keeps every separator, so this evaluates to
	 * "/mnt/sdcard/evretec_assistant//verifi/".
	 */
	public static final String APP_PATH_SERVER = "/mnt/sdcard/evretec_assistant/"+ "/"+VERIFI+"/";
	/**
	 * Builds on APP_PATH_SERVER, giving "/mnt/sdcard/evretec_assistant//verifi//lib/".
	 * APP_PATH_SERVER_LIB_ARM then adds "/arm/", which makes a second doubled slash.
	 */
	public static final String APP_PATH_SERVER_LIB = APP_PATH_SERVER + "/lib/";
	public static final String APP_PATH_SERVER_LIB_ARM = APP_PATH_SERVER_LIB + "/arm/";
	/**
	 * Evaluates to "/mnt/sdcard/evretec_assistant//verifi//key/".
	 */
	public static final String KEY_PATH = APP_PATH_SERVER + "/key/";
	public static final String EVRETEC_CRT ="evretec.crt";


	
}
