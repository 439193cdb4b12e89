/*
 * Constants for the system-update protocol, file kinds and storage paths. It also holds non-final
 * static fields (ip, port, timeout, retryNum, MODE) that any code in the process can overwrite and
 * all readers share.
 */
package com.evretec.smartposapi.systemupdate.util;

public class Constant {
	/**
	 * Same chunk size as the literal buffer in CommonHelper.copyFile, which does not read this
	 * constant.
	 */
	public static final int BUFFER_SIZE = 1024;//创建一个缓冲区

	//mtms协议
	public static final int MSG_HEAD_LEN = 2;//消息头中数据包的长度
	public static final String TPDU = "";// TPDU协议号
	/**
	 * Four NUL characters, so the field is always four characters wide.
	 */
	public static final String SAVE = "\0\0\0\0";
	public static final String TMS = "01";// 任务领取
	// tms 领取任务返回的具体信息
	public static String ip = "";//下载文件ip
	/**
	 * A default until overwritten; 7080 passes CommonHelper.isPortValid, which accepts
	 * 1024..65535.
	 */
	public static int port = 7080;//下载文件端口
	public static int timeout = 10;
	public static int retryNum = 3;
	public static final String MTMS_NO = "";//逐个下载
	public static final String MTMS_YES = "YES";//批量下载
	public static final String MTMS_XML = "";

	public static int MODE = 1;

	//自定义协议参数定义
	public static final String ANIMATION = "animation";//动画文件，资源文件
	public static final String LOGO = "logo";//logo
	public static final String DELETE = "delete";//批量删除文件
	public static final String FILE = "file";//文件
	public static final String APP = "app";//应用-而且要升级
	public static final String SERVICE = "service";
	public static final String SYSAPP = "sysapp";//系统应用
	public static final String SO = "";
	//参数定义
	public static final String APP_PATH = "/mnt/sdcard/evretec_assistant/";
	public static final String APP_PACK = "evretec.middleware.apkverifyservice";
	public static final String CA_PK = "file:///android_asset/ca_pk.key";//签名证书路径
	public static final String LIB_PATH = "/lib/armeabi-v7a/";//so文件路径
	public static final String SRC_KEY_PATH = "/assets/";//可以打开的压缩包里面的文件路径
	public static final String CA_KEY_PATH = "";
	public static final String OTG_NMAE = "data.project";//OTG文件名
	public static final String OTG_PATH = "/storage/usbotg/init_project/data.project";//OTG路径

	public static final String VERIFI = "verifi";
	/**
	 * APP_PATH already ends in a slash, so this value holds a doubled slash before verifi; Linux
	 * path lookup treats it as one. The lib, arm and key paths below repeat the same pattern.
	 */
	public static final String APP_PATH_SERVER = APP_PATH + "/" + VERIFI + "/";
	public static final String APP_PATH_SERVER_LIB = APP_PATH_SERVER + "/lib/";
	public static final String APP_PATH_SERVER_LIB_ARM = APP_PATH_SERVER_LIB + "/arm/";
	public static final String KEY_PATH = APP_PATH_SERVER + "/key/";
	public static final String EVRETEC_CRT = "evretec.crt";


	/**
	 * 功能描述: 返回请求报文头
	 */
	public static String getRequestHead() {
		return "";
	}
}
