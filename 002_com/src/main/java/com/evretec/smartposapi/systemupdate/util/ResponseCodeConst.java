/*
 * Defines the response codes a TMS reply can carry, and in map, a lookup from code to a readable
 * description. The numbered codes are two characters wide, matching RESPONSE_CODE_LEN.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.HashMap;
import java.util.Map;

public class ResponseCodeConst {
	
	public final static int RESPONSE_CODE_LEN = 2;
	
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
	public static final String FILE_NOT_EXISTS = "";
	public static final String REQUEST_ERROR = "";
	public static final String REQUEST_OUT_OF_LIMIT = "";
	public static final String SYSTEM_BUSY = "";
	public static final String MAC_ERROR = "";
	public static final String SYSTEM_ERROR = "";
	public static final String CHECH_SIGN_ERROR = "";
	public static final String UPDATE_CERT_ERROR = "";
	public static final String CAN_NOT_CONNECT = "";
	public static final String DATA_ANALYSIS_ERROR = "";
	public static final String OTHER_ERROR = "";
	public static final String MD5_FAIL = "";
	public static final String NO_DATA_TO_UPDATE = "";

	//响应码描述
	public static final Map<String,String> map = new HashMap<String, String>(){
		// map is an anonymous HashMap subclass filled by an instance initializer; HashMap is
		// Serializable, so the subclass declares its own serialVersionUID. The map stays mutable
		// and is shared by all callers.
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
			// FILE_NOT_EXISTS through NO_DATA_TO_UPDATE all hold one and the same value, so they
			// form a single key: each put from here on replaces the previous description, and a
			// lookup by any of them returns the one put last, for NO_DATA_TO_UPDATE.
			put(FILE_NOT_EXISTS, "");
			put(REQUEST_ERROR, "终端请求报文有误");
			put(REQUEST_OUT_OF_LIMIT, "");
			put(SYSTEM_BUSY, "");
			put(MAC_ERROR, "");
			put(SYSTEM_ERROR, "");
			put(CHECH_SIGN_ERROR, "");
			put(UPDATE_CERT_ERROR, "");
			put(CAN_NOT_CONNECT, "");
			put(DATA_ANALYSIS_ERROR, "");
			put(OTHER_ERROR, "");
			put(MD5_FAIL, "");
			put(NO_DATA_TO_UPDATE, "没有可以更新的应用");
		}
	};
}
