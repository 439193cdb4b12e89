/*
 * Shared constants for a soft PIN keyboard: string keys under which PIN entry settings are stored
 * in and read from a Bundle, and int codes for failed input. Every failure code is negative except
 * the catch-all ERROR_CODE_OTHER, which is 0xff (255), so a plain "less than zero" test misses it.
 */
package com.evretec.smartposapi.ped;

/**
 * 对软键键盘的定义
 */
public class KeyBoardConstant {
	
	/**
	 * Keys are case-sensitive and mix camel case with all lower case ("displaykeyvalue"), so
	 * writers and readers should both use these constants.
	 */
	public static final String BUNDLE_KEY_KEYINDEX        = "keyIndex";
	public static final String BUNDLE_KEY_PAN             = "pan";
	public static final String BUNDLE_KEY_LENLIMIT        = "lenLimit";
	public static final String BUNDLE_KEY_TIMEOUT         = "timeout";
	public static final String BUNDLE_KEY_PINALGMODE      = "pinAlgMode";
	public static final String BUNDLE_KEY_KEYSTYPE        = "keysType";
	public static final String BUNDLE_KEY_RANDOM          = "random";
	public static final String BUNDLE_KEY_DESTYPE         = "desType";
	public static final String BUNDLE_KEY_ENCRYPTED       = "encrypted";
	public static final String BUNDLE_KEY_DISPLAYKEYVALUE = "displaykeyvalue";

	/**
	 * 发生异常
	 */
	public static final int ERROR_CODE_INPUT_EXECPTION = -1;
	
	/**
	 * 输入密码超时
	 */
	public static final int ERROR_CODE_TIME_OUT = -2;
	
	/**
	 * 密码明文为空
	 */
	public static final int ERROR_CODE_PLAIN_NULL = -3;
	
	/**
	 * 加密异常
	 */
	public static final int ERROR_CODE_ENCRYPT_FAIL = -4;
	
	/**
	 * 密文为空
	 */
	public static final int ERROR_CODE_CIPHER_NULL = -5;
	
	/**
	 * 其他异常
	 */
	public static final int ERROR_CODE_OTHER = 0xff;

}
