/*
 * Carries a card-driver error code together with a message looked up in a fixed table of {code,
 * description} pairs. Codes not in the table get a generic description. getErrCode returns the
 * code exactly as it was passed.
 */
package com.evretec.exception;

public class MifareDriverException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final String[] SUCCESS = {"00", "执行成功(Success)"};
	public static final String[] BLOCK_ERROR = {"01", "块号错误(Block number error)"};
	public static final String[] OPERATE_ERROR = {"02", "执行错误(Execution error)"};
	public static final String[] KEY_TYPE = {"03", "密钥类型错误(KEY type error)"};
	public static final String[] OTHER = {"ff", "其他错误(Other error)"};
	public static final String[][] TERMINAL_CMD_ERRCODE = {
			SUCCESS,
			BLOCK_ERROR,
			OPERATE_ERROR,
			KEY_TYPE,
			OTHER,

	};



	private String errCode;

	/**
	 * errcode must be non-null, because the lookup calls equalsIgnoreCase on it.
	 */
	public MifareDriverException(String errcode){

		super(setErrMsg(errcode));

		this.errCode=errcode;

	}

	/**
	 * Reads only errMsg[0], so the message comes from the table even if errMsg[1] holds other
	 * text.
	 */
	public MifareDriverException(String[] errMsg){

		super(setErrMsg(errMsg[0]));

		errCode=errMsg[0];
	}

	public MifareDriverException(String errcode, String msg){

		super(msg);

		errCode=errcode;

	}

	/**
	 * The match ignores case, so "FF" matches "ff". The loop does not stop at a match, so with
	 * duplicate codes the last entry wins.
	 */
	private static String setErrMsg(String errcode){

		String errmsg="(其他错误,未在错误列表)Other error";
		for (String[] MSG : TERMINAL_CMD_ERRCODE) {

			if (errcode.equalsIgnoreCase(MSG[0])) {
				errmsg=MSG[1];
			}
		}
		return errmsg;
	}

	public String getErrCode(){

		return errCode;
	}

}
