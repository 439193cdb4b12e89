/*
 * Shared constants for socket messaging, parameter download and APK certificate verification. They
 * include a two-byte message length header, a 1024-byte buffer, keywords for what a parameter
 * update acts on, and verification paths built from APP_PATH. timeout, retryNum and MODE are not
 * final, so a change to any of them affects every reader.
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * APP_PATH already ends with a slash, so the joined paths contain doubled slashes, such as
 * APP_PATH followed by "/verifi//lib/". The file system treats repeated slashes as one, but string
 * comparisons see the literal text.
 */
public class Constant {

	/** socket接收的消息长度大小 */
	public final static int MSG_HEAD_LEN = 2;
	/**
	 * Size of the chunks used for buffered reads. MSG_HEAD_LEN above is the length of a socket
	 * message's length header in bytes.
	 */
	public final static int BUFFER_SIZE = 1024;
	/** 在网路数据请求时需要的TPDU */
	public final static String TPDU = "";
	/** 保存数据的默认值 */
	public final static String SAVE = "\0\0\0\0";
	/** TMS相关的默认值 */
	public final static String TMS = "01";
	
	//网络连接相关
	/** 默认连接超时时间变量 */
	public static int timeout = 10;
	/** 默认重试次数变量 */
	public static int retryNum = 3;
	
	// 参数下载相关
	/** 不需要更新MTMS时使用的值 */
	public final static String MTMS_NO = "";
	/** 需要更新MTMS时使用的值 */
	public final static String MTMS_YES = "YES";
	/** 应用更新MTMS的MTMS_XML路径 */
	public final static String MTMS_XML = "";
	
	/** 模式 */
	public static int MODE = 0;
	
	/** 参数下载删除[模式]--<删除图片> */
	public final static String ANIMATION = "animation";
	/** 参数下载删除[模式]--<删除便签> */
	public final static String LOGO = "logo";
	/** 参数更新事件标识删除 */
	public final static String DELETE = "delete";
	/** 参数下载更新关键字 */
	public final static String FILE = "file";
	/** 参数下载更新关键字 */
	public final static String APP = "app";
	/** 参数更新关键字 */
	public final static String SERVICE ="service";
	/** 参数更新关键字 */
	public final static String  SYSAPP="sysapp";
	/** 参数更新SO路径 */
	public final static String SO = "";
	/****************************************************/
	/** apk安装包验证路径 */
	public final static String APP_PATH="/mnt/sdcard/evretec_assistant/";
	/** 服务名 */
	public final static String APP_PACK = "evretec.middleware.apkverifyservice";
	/** CA的KEY默认文件 */
	public final static String CA_PK = "file:///android_asset/ca_pk.key";
	/** SO目录 */
	public final static String LIB_PATH="/lib/armeabi-v7a/";
	/** 内置资产库默认存放路径 */
	public final static String SRC_KEY_PATH = "/assets/";
	/** 内置资产库默认CA证书名称 */
	public final static String CA_KEY_PATH = "";
	/** otg标准名称 */
	public final static String OTG_NMAE = "data.project";
	/** otg标准路径 */
	public final static String OTG_PATH = "/storage/usbotg/init_project/"+OTG_NMAE;
	/***************************CA证书校验***********************************/
	/** apk安装包证书验证服务器路径 */
	public final static String VERIFI = "verifi";
	/** 服务证书验证服务器路径 */
	public final static String APP_PATH_SERVER =APP_PATH+"/"+VERIFI+"/";
	/** 服务证书验证lib包路径  */
	public final static String APP_PATH_SERVER_LIB =APP_PATH+"/"+VERIFI+"/"+"/lib"+"/";
	/** 服务证书验证armlib包路径  */
	public final static String APP_PATH_SERVER_LIB_ARM = APP_PATH+"/"+VERIFI+"/"+"/lib/"+"/arm"+"/";
	/** 服务证书验证key路径  */
	public final static String KEY_PATH = APP_PATH+"/"+VERIFI+"/"+"/key"+"/";
	/** 服务证书验证证书文件名  */
	public final static  String EVRETEC_CRT  =  "evretec.crt";

	// 其他所有相关数据
	public static String getRequestHead(){
		// Returns the same constant on every call and depends on no state.
		return "";
	}

}
