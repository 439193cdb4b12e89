/*
 * Shared PIN-entry constants: the strings name the parameters stored under them, and the int
 * values are error codes.
 */
package com.evretec.smartposapi.ped;

public class KeyBoardConstant {
	
	public static final String BUNDLE_KEY_KEYINDEX = "keyIndex";
	
	public static final String BUNDLE_KEY_PAN = "pan";
	
	public static final String BUNDLE_KEY_LENLIMIT = "lenLimit";
	
	public static final String BUNDLE_KEY_TIMEOUT = "timeout";
	
	public static final String BUNDLE_KEY_PINALGMODE = "pinAlgMode";
	
	public static final String BUNDLE_KEY_KEYSTYPE = "keysType";
	
	public static final String BUNDLE_KEY_RANDOM = "random";
	
	public static final String BUNDLE_KEY_DESTYPE = "desType";
	
	public static final String BUNDLE_KEY_ENCRYPTED = "encrypted";
	
	/**
	 * Error codes -1 to -5 each mark a separate failure, while ERROR_CODE_OTHER is a positive 255,
	 * so a test for negative values alone will not catch it.
	 */
	public static final int ERROR_CODE_INPUT_EXECPTION = -1;
	
	public static final int ERROR_CODE_TIME_OUT = -2;
	
	public static final int ERROR_CODE_PLAIN_NULL = -3;
	
	public static final int ERROR_CODE_ENCRYPT_FAIL = -4;
	
	public static final int ERROR_CODE_CIPHER_NULL = -5;
	
	public static final int ERROR_CODE_OTHER = 0XFF;

}
