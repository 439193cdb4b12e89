/*
 * Defines a checked exception for PIN pad driver failures that stores the returned error code and,
 * unless a message is given, looks up that code's text in PINPAD_ERRCODE. Each public constant is
 * a two-element array of code and bilingual text, and the table gathers them for setErrMsg. The
 * constructors differ only in where the message comes from: a raw code, the code half of a pair,
 * or a caller-supplied string. getErrCode returns the stored code for callers that branch on it.
 */
package com.evretec.exception;

import java.io.Serializable;

/**
 * 密码键盘驱动异常类
 *
 *
 */
public class PINPADException extends Exception implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 成功 */
	public static final String[] PINPAD_CODE_OK = { "00", "成功(Success)" };

	/** 索引无效 */
	public static final String[] PINPAD_CODE_ERR_KEYIDX_INVALID = { "41", "索引无效Invalid index" };

	/** 密钥长度有误 */
	public static final String[] PINPAD_CODE_ERR_KEY_LENGTH = { "42", "密钥长度有误Key length error" };

	/** 密钥类型有误 */
	public static final String[] PINPAD_CODE_ERR_KEY_TYPE = { "43", "密钥类型有误Key type error" };

	/** 打开文件失败 */
	public static final String[] PINPAD_CODE_ERR_OPEN_FILE_FAIL = { "44", "打开文件失败Failed to open file" };

	/** 读文件失败 */
	public static final String[] PINPAD_CODE_ERR_READ_FILE_FAIL = { "45", "读文件失败Failed to read file" };

	/** 写文件失败 */
	public static final String[] PINPAD_CODE_ERR_WRITE_FILE_FAIL = { "46", "写文件失败Failed to write file" };

	/** 存在相同密钥 */
	public static final String[] PINPAD_CODE_ERR_EXIST_SAME_KEY = { "47", "存在相同密钥Have the same key" };

	/** 源密钥不存在 */
	public static final String[] PINPAD_CODE_ERR_ORIGIN_KEY_EXIST = { "48", "源密钥不存在Source key does not exist" };

	/** 密钥未初始化 */
	public static final String[] PINPAD_CODE_ERR_KEY_NO_INIT = { "49", "密钥未初始化Key not initialized" };

	/** 参与计算数据长度有误 */
	public static final String[] PINPAD_CODE_ERR_DATA_LENGTH = { "50", "参与计算数据长度有误Involved in calculating the length of data is wrong" };

	/** 主密钥不存在 */
	public static final String[] PINPAD_CODE_ERR_NO_EXIST_MKEY = { "51", "主密钥不存在Master key does not exist" };

	/** T不存在TMS主密钥 */
	public static final String[] PINPAD_CODE_ERR_NO_EXIST_TMS_MKEY = { "52", "T不存在TMS主密钥here is no TMS master key" };

	/** DES模式有误 */
	public static final String[] PINPAD_CODE_ERR_DES_MODE = { "53", "DES模式有误DES mode error" };

	/** 入参未初始化 */
	public static final String[] PINPAD_CODE_ERR_PARAM_NO_INIT = { "54", "入参未初始化The input parameter is not initialized" };

	/** 参数有误 */
	public static final String[] PINPAD_CODE_ERR_PARAM_ERROR = { "55", "参数有误Parameter error" };

	/** 主帐号标识有误 The main account identifier is incorrect*/
	public static final String[] PINPAD_CODE_ERR_PAN_ERROR = { "56", "主帐号标识有误The main account identifier is incorrect" };

	/** 主帐号哈希值有误主帐号哈希值有误 The main account hash value is incorrect */
	public static final String[] PINPAD_CODE_ERR_PANHASH_ERROR = { "57", "主帐号哈希值有误"
			+ "主帐号哈希值有误The main account hash value is incorrect" };

	/** 参与计算数据过长 */
	public static final String[] PINPAD_CODE_ERR_DATA_TOO_LENGTH = { "58", "参与计算数据过长Participate in the calculation of data is too long" };

	/** 块参数有误 */
	public static final String[] PINPAD_CODE_ERR_BLOCK_PARAM_ERROR = { "59", "块参数有误Block parameters are incorrect" };

	/** RSA计算有误  RSA calculation error*/
	public static final String[] PINPAD_CODE_ERR_RSA_CAL_ERROR = { "60", " RSA计算有误RSA calculation error" };

	/** MAC计算模式有误 */
	public static final String[] PINPAD_CODE_ERR_MAC_CAL_MODE = { "61", "MAC计算模式有误MAC calculation model is wrong" };

	/** KCV校验错 */
	public static final String[] PINPAD_CODE_ERR_KCV_CAL_ERROR = { "65", "KCV校验错KCV parity error" };

	/** 其他错误 */
	public static final String[] PINPAD_CODE_ERR_OTHER = { "ff", "其他错误Other error" };
	
	/**输密超时*/
	public static final String[] PINPAD_CODE_ERR_TIME_OUT={"fe","输密超时Timeout timeout"};
	
	/**取消输入*/
	public static final String[] PINPAD_CODE_ERR_CANCEL_INPUT={"fa","取消输入Cancel input"};
	

	/**
	 * Only codes listed here get their own message in setErrMsg. Order does not affect the result
	 * because the lookup scans every entry, so "65" still finds the KCV entry even though it comes
	 * after "fa".
	 */
	public static final String[][] PINPAD_ERRCODE = {
		PINPAD_CODE_OK,
		PINPAD_CODE_ERR_KEYIDX_INVALID,
		PINPAD_CODE_ERR_KEY_LENGTH,
		PINPAD_CODE_ERR_KEY_TYPE,
		PINPAD_CODE_ERR_OPEN_FILE_FAIL,
		PINPAD_CODE_ERR_READ_FILE_FAIL,
		PINPAD_CODE_ERR_WRITE_FILE_FAIL,
		PINPAD_CODE_ERR_EXIST_SAME_KEY,
		PINPAD_CODE_ERR_ORIGIN_KEY_EXIST,
		PINPAD_CODE_ERR_KEY_NO_INIT,
		PINPAD_CODE_ERR_DATA_LENGTH,
		PINPAD_CODE_ERR_NO_EXIST_MKEY,
		PINPAD_CODE_ERR_NO_EXIST_TMS_MKEY,
		PINPAD_CODE_ERR_DES_MODE,
		PINPAD_CODE_ERR_PARAM_NO_INIT,
		PINPAD_CODE_ERR_PARAM_ERROR,
		PINPAD_CODE_ERR_PAN_ERROR,
		PINPAD_CODE_ERR_PANHASH_ERROR,
		PINPAD_CODE_ERR_DATA_TOO_LENGTH,
		PINPAD_CODE_ERR_BLOCK_PARAM_ERROR,
		PINPAD_CODE_ERR_RSA_CAL_ERROR,
		PINPAD_CODE_ERR_MAC_CAL_MODE,
		PINPAD_CODE_ERR_OTHER,
		PINPAD_CODE_ERR_TIME_OUT,
		PINPAD_CODE_ERR_CANCEL_INPUT,
		PINPAD_CODE_ERR_KCV_CAL_ERROR
	};

	/** POS机返回错误编码 **/
    private String errCode;

    /**
     * The message comes from the table. For example, "42" gives the key length message, and an
     * unlisted code such as "62" gives the generic "other error" text while still keeping "62" as
     * errCode.
     */
    public PINPADException(String errCode) {
        super(setErrMsg(errCode));
        this.errCode = errCode;
    }
    
    /**
     * Only element 0 of the pair is used. The message is looked up again, so for a pair from this
     * class it equals element 1. An empty array throws ArrayIndexOutOfBoundsException.
     */
    public PINPADException(String[] errorPair) {
    	super(setErrMsg(errorPair[0]));
    	this.errCode=errorPair[0];
    }

    /**
     * The table lookup is skipped, so subMsg becomes the message as given, even when errCode is in
     * the table.
     */
    public PINPADException(String errCode, String subMsg) {
        super(subMsg);
        this.errCode = errCode;
    }
    
    private static String setErrMsg(String errCode){
    	String errMsg="(其他错误,未在错误列表)Other error";
    	for (String[] errPair : PINPAD_ERRCODE) {
    		// Case-insensitive, so "FE" matches the "fe" timeout entry. The loop does not stop at
    		// a match, and if two entries shared a code the later one would win. A null errCode
    		// throws NullPointerException.
    		if(errCode.equalsIgnoreCase(errPair[0])){
    			errMsg=errPair[1];
    		}
    		
    	}
    	return errMsg;
    }

    public String getErrCode() {
        return this.errCode;
    }
}
