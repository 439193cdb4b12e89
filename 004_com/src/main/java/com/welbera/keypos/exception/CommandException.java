/*
 * Carries one integer error code for a failed device command. The constants name device status
 * words a caller can compare that code against, such as 0x6700 for a wrong data length or 0x9403
 * for a key error.
 */
package com.welbera.keypos.exception;

/*
 * 简单说连接返回-2表示复位了，返回-1表示超时了，否则就是返回的状态字
 * 当返回-1的时候,为表示没连接上，读取超时也返回-1了
 */
public class CommandException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * 指令数据域（DATA 区域）的长度错误：给定长度≠实际长度
	 */
	public static final int STA_DATALEN_INVALID = 0x6700;
	/**
	 * 未按指定顺序执行指令。（未按常规顺序）
	 */
	public static final int STA_STATUS_INVALID = 0x6901;
	/**
	 * 由于设备当前状态而使指令无效。(如当前服务已取消、电源掉电不可恢复 等一些意外状态下的操作)
	 */
	public static final int STA_CONDITION_INVALID = 0x6985;

	/**
	 * 重复的文件或记录
	 */
	public static final int STA_DOC_DUPLICATE = 0x6a80;

	/**
	 * 功能不支持：不支持磁道 2 的格式
	 */
	public static final int STA_FUNC_UNAVAILABLE = 0x6A81;

	/**
	 * 指令参数错误
	 */
	public static final int STA_PARAM_INVALID = 0x6a86;
	/**
	 * 指令不支持(与所有TAG不匹配),依次为：1.由于与所有tag不符合而不被支持的指令，对于一些由读卡器统一处理的指令如：
	 * WriteUserZone等，也可返回该状态码； 2.再次读卡动作指令错误，未按照正常流程操作； 3.请求上一次/历史数据，并未保存历史数据。
	 * 服务代码错误
	 */
	public static final int STA_INS_INVALID = 0x6D00;//下载密钥时，密钥类型information错误时，也为该错误码。



	/**
	 * 指令类别无效
	 */
	public static final int STA_CLA_INVALID = 0x6E00;
	/**
	 * 无效指令
	 */
	public static final int STA_UNKNOWN_ERROR = 0x6f00;

	/**
	 * 参考密钥错误
	 */
	public static final int STA_KEY_UNAVAILABLE = 0x9403;//在计算MAK||PIK||TDK||MK||PIVK||MAC时也会返回该值
	
	/**
	 * 寻卡超时
	 */
	public static final int STA_READCARD_TIMEOUT = 0x9200;
	/**
	 * 寻卡失败
	 */
	public static final int STA_READCARD_FAIL = 0x9300;
	
	/**
	 * 卡类型不支持
	 */
	public static final int STA_READCARD_INVALID = 0x6500;
	
	/**
	 * 密钥更新失败
	 */
	public static final int STA_UPATEKEY_FAIL = 0x9401;

	/**
	 * The initial 0 never survives construction, because the only constructor overwrites it.
	 */
	private int errorCode = 0;

	/**
	 * Stores the code unchecked, so values outside the constants, including negative ones, are
	 * kept as given.
	 */
	public CommandException(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Returns exactly the value passed in, so comparing it with a constant such as
	 * STA_PARAM_INVALID needs no masking.
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
