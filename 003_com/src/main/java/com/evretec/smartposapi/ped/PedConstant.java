/*
 * Constants for PED PIN entry: Bundle keys for its settings and the error codes that
 * TouchPedAsynTask passes to OperationPedListener.onError. Compared with KeyBoardConstant, the
 * algorithm and DES keys give way to algorithmType, pinblockType and keyStorageType,
 * confirmReturnTag is added, and the two null-result codes are deprecated. The catch-all code is
 * 0xff, not negative.
 */
package com.evretec.smartposapi.ped;

/**
 * 对软键键盘的定义
 */
public class PedConstant {
    public static final String BUNDLE_KEY_KEYINDEX = "keyIndex";
    public static final String BUNDLE_KEY_PAN = "pan";
    public static final String BUNDLE_KEY_LENLIMIT = "lenLimit";
    public static final String BUNDLE_KEY_TIMEOUT = "timeout";
    public static final String BUNDLE_KEY_ALGORITHMTYPE = "algorithmType";
    public static final String BUNDLE_KEY_PINBLOCKTYPE = "pinblockType";
    public static final String BUNDLE_KEY_KEYSTORTYPE = "keyStorageType";
    public static final String BUNDLE_KEY_RANDOM = "random";
    public static final String BUNDLE_KEY_ENCRYPTED = "encrypted";
    public static final String BUNDLE_KEY_DISPLAYKEYVALUE = "displaykeyvalue";
    public static final String BUNDLE_KEY_CONFIRM_RETURN_TAG = "confirmReturnTag";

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
    @Deprecated
    public static final int ERROR_CODE_PLAIN_NULL = -3;

    /**
     * 加密异常
     */
    public static final int ERROR_CODE_ENCRYPT_FAIL = -4;

    /**
     * 密文为空
     */
    @Deprecated
    public static final int ERROR_CODE_CIPHER_NULL = -5;

    /**
     * 其他异常
     */
    public static final int ERROR_CODE_OTHER = 0xff;

}
