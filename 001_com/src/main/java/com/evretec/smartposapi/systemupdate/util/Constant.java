/*
 * Shared constants for framing, server defaults and local storage paths used by the update code.
 * MSG_HEAD_LEN and BUFFER_SIZE are the header size and chunk size that ConnectionHelper uses when
 * framing and reading. The ip, port, timeout, retryNum and MODE fields are mutable statics, so any
 * caller that changes them affects every other caller.
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * 常规使用的常量
 */
public class Constant {
	/**
	 * Matches the 2-byte length prefix written by ConnectionHelper.send and read by receive.
	 */
	public final static int MSG_HEAD_LEN = 2;
	/**
	 * Serves both as the read and copy chunk size and as the size above which receive switches to
	 * chunked reading.
	 */
	public final static int BUFFER_SIZE = 1024;
	
    public final static String TPDU = "";
    /**
     * Four NUL characters.
     */
    public final static String SAVE = "\0\0\0\0";
    public final static String TMS = "01";
	
	public static String ip = "";
	public static int port = 7080;
	public static int timeout = 10;
	public static int retryNum = 3;


	public final static String MTMS_NO = "";   // 终端更新状态：无更新任务
    public final static String MTMS_YES = "YES";  //系统更新
    public final static String MTMS_XML = "";
    
	public static int MODE = 1;

	/**获取请求报文头*/
	public static String getRequestHead(){
		return "";
	}
	/*
	 * 本地下载相关内容；
	 */
	//更新文件解压后的存放文件夹名称
    public static final String ANIMATION= "animation";
    public static final String LOGO= "logo";
    public static final String DELETE= "delete";
    public static final String FILE= "file";
    public static final String APP= "app";
    public static final String SERVICE= "service";
    
  /*
   * 应用安装
   */    
    public static final String APP_PATH="/mnt/sdcard/evretec_assistant/";
    public static final String APP_PACK="evretec.middleware.apkverifyservice";
    public static final String CA_PK="file:///android_asset/ca_pk.key";
    public static final String LIB_PATH="/lib/armeabi-v7a/";
    public static final String SRC_KEY_PATH="/assets/";
    
    public static final String OTG_NMAE = "data.project";
    public static final String OTG_PATH="/storage/usbotg/init_project/data.project";
    
    /*
     * 签名相关
     */
    public static final String VERIFI="verifi";
    /**
     * APP_PATH already ends in "/", so this builds "/mnt/sdcard/evretec_assistant//verifi/"; Linux
     * path lookup treats the repeated slashes as one.
     */
    public static final String APP_PATH_SERVER=APP_PATH+"/"+VERIFI+"/";
    public static final String APP_PATH_SERVER_LIB=APP_PATH+"/"+VERIFI+"/"+"/lib"+"/";
    public static final String APP_PATH_SERVER_LIB_ARM=APP_PATH+"/"+VERIFI+"/"+"/lib"+"/"+"/arm"+"/";
    public static final String KEY_PATH=APP_PATH+"/"+VERIFI+"/"+"/key"+"/";
    
    public static final String EVRETEC_CRT="evretec.crt";
}
