/*
 * Two-character response codes from the platform, terminal-side error codes, and a map from code
 * to display message. Codes are compared as strings, so "07" and "7" are different keys. The map
 * is a public, mutable HashMap filled once in an instance initializer. A code that was never put,
 * such as NOT_FOUNDE_APP_FILE, makes get return null. When two constants hold equal values, the
 * later put replaces the earlier message.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.HashMap;
import java.util.Map;

public class ResponseCodeConst {
	// 响应码
	/**
	 * 响应码长度
	 */
	public static final int RESPONSE_CODE_LEN = 2;
	/**
	 * Every platform code here, from 00 to 16, is exactly RESPONSE_CODE_LEN characters long, so a
	 * response can be cut at a fixed two-character width.
	 */
	public static final String SUCCESS = "00";
	/**
	 * 报文数据非法
	 */
	public static final String ILLEGAL_DATA = "01";
	/**
	 * 平台未找到对应终端
	 */
	public static final String UNKNOWN_TERM = "02";
	public static final String UNNORMAL_STATUS = "07";
	public static final String WRONG_CERT = "08";
	public static final String OFFLINE_CHECK_FAILURE = "09";
	/**
	 * 没有下载任务
	 */
	public static final String NOT_DOWNLOAD_TASK = "10";
	public static final String SYSTEM_EXCEPTION = "11";
	/**
	 * 平台处于并发控制、稍后再试
	 */
	public static final String CONCURRENT_CONTROL = "12";
	/**
	 * 绑定号码不正确
	 */
	public static final String NO_BAND_NO = "13";
	public static final String SERIAL_NUM_EXIST = "14";
	public static final String TERM_MERCHANT_EXIST = "15";
	/**
	 * 未找到App文件
	 */
	public static final String NOT_FOUNDE_APP_FILE = "16";
	// 终端错误码
	public static final String FILE_NOT_EXISTS = "";
	/**
	 * 请求参数有误
	 */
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
	/**
	 * 没有可以更新的应用
	 */
	public static final String NO_DATA_TO_UPDATE = "";

	public static final String UPDATE_DRIVER_ERROR = "";

	/**
	 * Double-brace initialization creates an anonymous HashMap subclass, which declares its own
	 * serialVersionUID because HashMap is Serializable; final fixes only the reference, so callers
	 * can still put or remove entries.
	 */
	public static final Map<String, String> map = new HashMap<String, String>() {
		private static final long serialVersionUID = 2374736354389685165L;
		{
			put(ResponseCodeConst.SUCCESS, "");
			put(ResponseCodeConst.ILLEGAL_DATA, "终端上送数据非法");
			put(ResponseCodeConst.UNKNOWN_TERM, "平台未找到对应终端");
			put(ResponseCodeConst.UNNORMAL_STATUS, "");
			put(ResponseCodeConst.WRONG_CERT, "");
			put(ResponseCodeConst.OFFLINE_CHECK_FAILURE, "");
			put(ResponseCodeConst.NOT_DOWNLOAD_TASK, "没有下载任务");
			put(ResponseCodeConst.SYSTEM_EXCEPTION, "");
			put(ResponseCodeConst.CONCURRENT_CONTROL, "平台处于并发控制，稍后再试");
			put(ResponseCodeConst.NO_BAND_NO, "绑定号码不正确");
			put(ResponseCodeConst.SERIAL_NUM_EXIST, "");
			put(ResponseCodeConst.TERM_MERCHANT_EXIST, "");

			// 终端
			put(ResponseCodeConst.FILE_NOT_EXISTS, "");
			put(ResponseCodeConst.REQUEST_ERROR, "终端请求报文有误");
			put(ResponseCodeConst.REQUEST_OUT_OF_LIMIT, "");
			put(ResponseCodeConst.SYSTEM_BUSY, "");
			put(ResponseCodeConst.MAC_ERROR, "");
			put(ResponseCodeConst.SYSTEM_ERROR, "");
			put(ResponseCodeConst.CHECH_SIGN_ERROR, "");
			put(ResponseCodeConst.UPDATE_CERT_ERROR, "");
			put(ResponseCodeConst.CAN_NOT_CONNECT, "");
			put(ResponseCodeConst.DATA_ANALYSIS_ERROR, "");
			put(ResponseCodeConst.OTHER_ERROR, "");
			put(ResponseCodeConst.NO_DATA_TO_UPDATE, "没有可以更新的应用");
			put(ResponseCodeConst.UPDATE_DRIVER_ERROR, "驱动升级异常");
		}
	};

}
