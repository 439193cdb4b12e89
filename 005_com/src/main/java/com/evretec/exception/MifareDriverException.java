/*
 * Defines a checked exception for Mifare driver failures that stores a two-character error code
 * and builds its message from a table of code/message pairs. Each pair is a two-element array, and
 * TERMINAL_CMD_ERRCODE gathers them so that setErrMsg can turn a code into its text while the
 * exception is constructed, using a generic message when no entry matches.
 */
package com.evretec.exception;

/**
 * Mifare驱动异常类
 */

public class MifareDriverException extends Exception {

	private static final long serialVersionUID = 1L;
	/** 执行成功 */
	public static final String[] SUCCESS = {"00","执行成功(Success)"};
	/** 块号错误 */
	public static final String[] BLOCK_ERROR = {"01","块号错误(Block number error)"};
	/** 执行错误 */
	public static final String[] OPERATE_ERROR = {"02","执行错误(Execution error)"};
	/** 密钥类型错误*/
	public static final String[] KEY_TYPE = {"03","密钥类型错误(KEY type error)"};
	/** 其他错误*/
	public static final String[] OTHER = {"ff","其他错误(Other error)"};


	public static final String[][] TERMINAL_CMD_ERRCODE = {
		SUCCESS,
		BLOCK_ERROR,
		OPERATE_ERROR,
		KEY_TYPE,
		OTHER
	};

	/**POS机返回错误编码**/
    private String errCode;

    public MifareDriverException(String errCode) {
        super(setErrMsg(errCode));
        this.errCode = errCode;
    }

    /**POS机返回错误编码表构造函数**/
    public MifareDriverException(String[] errorPair) {
        super(setErrMsg(errorPair[0]));
		this.errCode = errorPair[0];
	}

    public MifareDriverException(String errCode,String msg){
    	super(msg);
    	this.errCode=errCode;
    }

    private static String setErrMsg(String errCode){
		String errMsg="(其他错误,未在错误列表)Other error";
		for (String[] errPair : TERMINAL_CMD_ERRCODE) {
			// The match ignores case, so "FF" finds the "ff" entry. A null code throws
			// NullPointerException here, before the exception exists.
			if(errCode.equalsIgnoreCase(errPair[0]))
			  errMsg=errPair[1];
		}
		return errMsg;
    }

    public String getErrCode() {
        return this.errCode;
    }
}
