package com.evretec.exception;

import java.io.Serializable;

/**
 * SDK异常类
 *
 * Each constant is a pair {code, message}. The TERMINAL_CMD_RSP_CODE_* codes are the response
 * codes the K21 sends back; the other codes are raised by the SDK itself and are kept apart from
 * the K21 codes (negative numbers, the COMMUNICATE_ERROR_* ones matching the transfer execute
 * ids).
 */
public class SDKException extends Exception implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 成功 */
	public static final String[] TERMINAL_CMD_RSP_CODE_OK = { "00", "成功(Success)" };

	/** 参数错误 */
	public static final String[] TERMINAL_CMD_RSP_CODE_ERR_PARAM = { "01", "参数错误(Parameter error)" };

	/** 不支持该指令 */
	public static final String[] TERMINAL_CMD_RSP_CODE_ERR_UNSUPPORT = { "02", "不支持该指令(Command not supported)" };

	/** 超时 */
	public static final String[] TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT = { "03", "超时(Timeout)" };

	/** 其他错误 */
	public static final String[] TERMINAL_CMD_RSP_CODE_ERR_OTHER = { "ff", "其他错误(Other error)" };

	/** 通信错误,返回的指令标识错误 */
	public static final String[] COMMUNICATE_ERROR_BACK_CMD_ERROR = { "-1", "通信错误,返回的指令标识错误(Wrong command in response)" };

	/** 通信错误,LRC校验错误 */
	public static final String[] COMMUNICATE_ERROR_LRC_ERROR = { "-2", "通信错误,LRC校验错误(LRC check error)" };

	/** 通信被终止 */
	public static final String[] COMMUNICATE_ERROR_STOP = { "-3", "通信被终止(Communication stopped)" };

	/** 通信错误,返回的ETX有问题 */
	public static final String[] COMMUNICATE_ERROR_ETX_ERROR = { "-4", "通信错误,返回的ETX有问题(ETX error)" };

	/** 通信错误,返回的STX有问题 */
	public static final String[] COMMUNICATE_ERROR_STX_ERROR = { "-5", "通信错误,返回的STX有问题(STX error)" };

	/** 通信错误,通信超时 */
	public static final String[] COMMUNICATE_ERROR_TIMEOUT = { "-6", "通信错误,通信超时(Communication timeout)" };

	/** 串口读/写错误 */
	public static final String[] COMMUNICATE_ERROR_IO_ERROR = { "-7", "串口读/写错误(Read/write error)" };

	/** 通信其他错误 */
	public static final String[] COMMUNICATE_ERROR_OTHER = { "-8", "通信其他错误(Other communication error)" };

	/** 返回结果为空 */
	public static final String[] COMMUNICATE_ERR_RESULT_NULL = { "-11", "返回结果为空(Result is empty)" };

	/** 图片宽度超限 */
	public static final String[] COMMUNICATE_ERR_IMG_WIDTH = { "-12", "图片宽度超限(Image too wide)" };

	/** 图片解码失败 */
	public static final String[] COMMUNICATE_ERR_IMG_DECODE = { "-13", "图片解码失败(Image decode failed)" };

	/** 图片文件不存在 */
	public static final String[] COMMUNICATE_ERR_IMG_DECODE_FILE_NOT_FOUND = { "-14", "图片文件不存在(Image file not found)" };

	/** 调用参数错误 */
	public static final String[] SDK_CMD_ERROR_PARAM = { "-20", "调用参数错误(Invalid parameter)" };

	/** 终端返回结果有误 */
	public static final String[] SDK_CMD_TERMINAL_RESULT = { "-21", "终端返回结果有误(Invalid terminal result)" };

	/** 服务不支持该功能 */
	public static final String[] API_SERVICE_UNSUPPORT = { "-30", "服务不支持该功能(Not supported by the service)" };

	/** 服务未连接 */
	public static final String[] API_SERVICE_DISCONNECTED = { "-31", "服务未连接(Service disconnected)" };

	/** 未知错误 */
	public static final String[] ERR_UNKNOWN = { "-99", "未知错误(Unknown error)" };

	/**
	 * Lookup table for setErrMsg; a code not listed here gets the generic unlisted-error message.
	 */
	public static final String[][] SDK_ERRCODE = {
		TERMINAL_CMD_RSP_CODE_OK,
		TERMINAL_CMD_RSP_CODE_ERR_PARAM,
		TERMINAL_CMD_RSP_CODE_ERR_UNSUPPORT,
		TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT,
		TERMINAL_CMD_RSP_CODE_ERR_OTHER,
		COMMUNICATE_ERROR_BACK_CMD_ERROR,
		COMMUNICATE_ERROR_LRC_ERROR,
		COMMUNICATE_ERROR_STOP,
		COMMUNICATE_ERROR_ETX_ERROR,
		COMMUNICATE_ERROR_STX_ERROR,
		COMMUNICATE_ERROR_TIMEOUT,
		COMMUNICATE_ERROR_IO_ERROR,
		COMMUNICATE_ERROR_OTHER,
		COMMUNICATE_ERR_RESULT_NULL,
		COMMUNICATE_ERR_IMG_WIDTH,
		COMMUNICATE_ERR_IMG_DECODE,
		COMMUNICATE_ERR_IMG_DECODE_FILE_NOT_FOUND,
		SDK_CMD_ERROR_PARAM,
		SDK_CMD_TERMINAL_RESULT,
		API_SERVICE_UNSUPPORT,
		API_SERVICE_DISCONNECTED,
		ERR_UNKNOWN
	};

	/** 错误编码(终端返回码或SDK错误码) **/
	private String errCode;

	/**
	 * Takes a code (a K21 response code or one of the codes above) and looks its message up in
	 * SDK_ERRCODE.
	 */
	public SDKException(String errCode) {
		super(setErrMsg(errCode));
		this.errCode = errCode;
	}

	/**
	 * Takes a {code, message} pair; the message given in the pair is kept, so a caller may pass
	 * its own text with a listed code.
	 */
	public SDKException(String[] errorPair) {
		super(errorPair.length > 1 ? errorPair[1] : setErrMsg(errorPair[0]));
		this.errCode = errorPair[0];
	}

	/**
	 * Takes the message as given with no table lookup.
	 */
	public SDKException(String errCode, String msg) {
		super(msg);
		this.errCode = errCode;
	}

	private static String setErrMsg(String errCode) {
		String errMsg = "(其他错误,未在错误列表)Other error";
		if (errCode == null) {
			return errMsg;
		}
		for (String[] errPair : SDK_ERRCODE) {
			// Case-insensitive, so "FF" and "ff" both match.
			if (errCode.equalsIgnoreCase(errPair[0])) {
				errMsg = errPair[1];
			}
		}
		return errMsg;
	}

	public String getErrCode() {
		return this.errCode;
	}
}
