package com.welbera.keypos.exception;

/**
 * 通讯异常类<br/>
 * <br/>
 */
public class CommException extends Exception {

	/**
	 * Codes here are negative except DATA_PARSE_FAIL, which is positive 0xffff.
	 */
	private static final long serialVersionUID = 1L;
	/** 校验不正确异常 */
	public static final int CRC_IS_NOT_RIGHT = -101;
	/** 蓝牙状态忙 */
	public static final int BLUETOOTH_STATE_BUSY = -201;
	/** 指令为空异常 */
	public static final int COMMAND_IS_NULL = -301;
	/** 蓝牙发送失败 */
	public static final int BLUETOOTH_SEND_FAIL = -401;
	/** 蓝牙接收失败 */
	public static final int BLUETOOTH_RECEIVE_FAIL = -501;
	/** 指令超时 */
	public static final int BLUETOOTH_IS_TIMEOUT = -601;
	/** 蓝牙连接中断 */
	public static final int BLUETOOTH_IS_STOP = -701;
	/** 数据解析错误 */
	public static final int DATA_PARSE_FAIL = 0xffff;

	/**
	 * Defaults to DATA_PARSE_FAIL, but the only constructor always overwrites it.
	 */
	private int errorCode = DATA_PARSE_FAIL;

	public CommException(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Get the error code according to different type exception<br/>
	 * <br/>
	 * 
	 * @return the error code
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
