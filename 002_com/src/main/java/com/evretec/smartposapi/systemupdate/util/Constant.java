/*
 * Holds shared settings for the update client: the framing sizes that ConnectionHelper uses and
 * default server connection values. Those defaults are non-final statics that other code may
 * overwrite. It also names resource and operation types and the filesystem locations for
 * downloaded verification files.
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * The derived paths are concatenated when the class loads. For example, APP_PATH_SERVER is
 * APP_PATH plus "/verifi/", which gives a doubled slash after the base directory, and the lib, arm
 * and key paths extend it the same way.
 */
public class Constant {
	/**
	 * 报文长度位
	 */
	public final static int MSG_HEAD_LEN = 2;

	/**
	 * ConnectionHelper uses this as its read chunk size and as the threshold below which a payload
	 * is read in a single readFully call.
	 */
	public final static int BUFFER_SIZE = 1024;

	public final static String TPDU = "";
	public final static String SAVE = "\0\0\0\0";
	public final static String TMS = "01";


	/**IP**/
	public static String ip ="";
	/**端口**/
	public static int port =7080;
	/**超时**/
	public static int timeout =60;
	/**重新连接次数**/
	public static int retryNum=3;

	/** 是否从参数表获取服务器参数 应从参数表获取参数的字段的特殊值 */
	public final static String MTMS_NO = "";
	/** 是否从参数表获取服务器参数 应从参数表获取参数的字段的特殊值 */
	public final static String MTMS_YES = "YES";
	/** 是否从参数表获取服务器参数 应从参数表获取参数的字段的特殊值 */
	public final static String MTMS_XML = "";
	/**
	 
	 * 0  管理平台测试环境
	 * 1 管理平台生产环境
	 */
	public static int MODE=1;


	/** 动画资源类型 */
	public final static String ANIMATION = "animation";
	/** logo资源类型 */
	public final static String LOGO = "logo";
	/** 删除操作类型 */
	public final static String DELETE = "delete";
	/** 文件操作操作类型 */
	public final static String FILE = "file";


	/** app升级 */
	public static final String APP = "app";
	/** app升级 */
	public static final String SERVICE = "service";
	/** app升级路径 */
	public static final String APP_PATH = "/mnt/sdcard/evretec_assistant/";
	/** app所在的包名*/
	public static final String APP_PACK = "evretec.middleware.apkverifyservice";
	/** CA公钥路径 */
	public static final String CA_PK = "file:///android_asset/ca_pk.key";
	/** so文件在服务端的压缩包路径 */
	public static final String LIB_PATH = "/lib/armeabi-v7a/";
	/** 秘钥文件在压缩包中的路径*/
	public static final String SRC_KEY_PATH = "/assets/";
	/** OTG秘钥文件的名字*/
	public static final String OTG_NMAE = "data.project";
	/** OTG秘钥文件在OTG中的绝对路径 */
	public static final String OTG_PATH = "/storage/usbotg/init_project/data.project";
	/** 公钥、so文件路径*/
	public static final String VERIFI = "verifi";
	/** 公钥、so文件路径*/
	public static final String APP_PATH_SERVER = APP_PATH+"/"+VERIFI+"/";
	/** so文件路径*/
	public static final String APP_PATH_SERVER_LIB = APP_PATH_SERVER+"/lib/";
	/** so文件路径*/
	public static final String APP_PATH_SERVER_LIB_ARM = APP_PATH_SERVER_LIB+"/arm/";
	/** 秘钥在本地的路径*/
	public static final String KEY_PATH = APP_PATH_SERVER+"/key/";
	/** 公钥文件名*/
	public static final String EVRETEC_CRT = "evretec.crt";

	/**
	 * Returns TPDU unchanged, so every caller building a request head shares that one constant.
	 */
	public static String getRequestHead() {
		return TPDU;
	}



}
