/*
 * Defines the platform's two-character response codes, the codes the terminal sets itself, and a
 * map from each code to a description. Codes come from the server reply or from the terminal, and
 * callers look up their text in map, which returns null for a code that is not listed. The server
 * codes run from "00" to "16" with gaps, and each is RESPONSE_CODE_LEN characters long.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务平台的应答码
 */
public class ResponseCodeConst
{
	/**
	 * Length of every server-issued code below, for example "00" or "16".
	 */
	public static final int RESPONSE_CODE_LEN = 2;
	
	public static final String SUCCESS = "00";
	public static final String ILLEGAL_DATA = "01";
	public static final String UNKNOWN_TERM = "02";
	public static final String UNNORMAL_STATUS = "07";
	public static final String WRONG_CERT = "08";
	public static final String OFFLINE_CHECK_FAILURE = "09";
	public static final String NOT_DOWNLOAD_TASK = "10";
	public static final String SYSTEM_EXCEPTION = "11";
	public static final String CONCURRENT_CONTROL = "12";
	public static final String NO_BAND_NO = "13";
	public static final String SERIAL_NUM_EXIST = "14";
	public static final String TERM_MERCHANT_EXIST = "15";
	public static final String NOT_FOUNDE_APP_FILE = "16";
	
	//以下应答码由终端判断得出
	public static final String FILE_NOT_EXISTS = "";
	public static final String REQUEST_ERROR = "";    //请求报文有误
	public final static String REQUEST_OUT_OF_LIMIT = ""; //请求报文长度超过最大规定
	public final static String SYSTEM_BUSY = "";
	public static final String MAC_ERROR = "";
	public static final String SYSTEM_ERROR = "";
	
	//以下应答码是系统自定义的错误码
	public final static String CHECH_SIGN_ERROR = "";  //文件校验
	public final static String UPDATE_CERT_ERROR = "";  //更新证书失败
	public final static String CAN_NOT_CONNECT  = "";  //连接失败
	public final static String DATA_ANALYSIS_ERROR = ""; //数据解析失败
	public final static String OTHER_ERROR  = "";  //其他
	public final static String MD5_FAIL = "";  //MD5校验失败
	public final static String NO_DATA_TO_UPDATE = "";  //没有可以更新的应用
	
	/**
	 * Double-brace initialization makes an anonymous HashMap subclass, which is why a
	 * serialVersionUID is declared and the serial warning is suppressed.
	 */
	@SuppressWarnings("serial")
	public static final Map<String, String> map=new HashMap<String, String>(){
		private static final long serialVersionUID = 2374736354389685165L;

		{
			put(SUCCESS, "");
			put(ILLEGAL_DATA, "终端上送数据非法");
			put(UNKNOWN_TERM, "平台未找到对应终端");
			put(UNNORMAL_STATUS, "");
			put(WRONG_CERT, "");
			put(OFFLINE_CHECK_FAILURE, "");
			put(NOT_DOWNLOAD_TASK, "没有下载任务");
			put(SYSTEM_EXCEPTION, "");
			put(CONCURRENT_CONTROL, "平台处于并发控制，稍后再试");
			put(NO_BAND_NO, "绑定号码不正确");
			put(SERIAL_NUM_EXIST, "");
			put(TERM_MERCHANT_EXIST, "");
			// Constants declared with the same literal collapse into one map key, and each later
			// put replaces the earlier description, so the last put among them decides what a
			// lookup returns.
			put(FILE_NOT_EXISTS,"");
			put(REQUEST_ERROR,"终端请求报文有误");
			put(REQUEST_OUT_OF_LIMIT,"");
			put(SYSTEM_BUSY,"");
			put(MAC_ERROR,"");
			put(SYSTEM_ERROR,"");
			
			put(CHECH_SIGN_ERROR,"");
			put(UPDATE_CERT_ERROR,"");
			put(CAN_NOT_CONNECT,"");
			put(DATA_ANALYSIS_ERROR,"");
			put(OTHER_ERROR,"");
			put(MD5_FAIL,"");
			// Being the last put for its literal, this description is what a lookup for any
			// constant with that same literal returns.
			put(NO_DATA_TO_UPDATE,"没有可以更新的应用");
		}
	};
}
