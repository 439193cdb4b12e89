/*
 * Pairs a PIN entry status code with its result bytes; both are fixed at construction and read
 * back through two getters.
 */
package com.welbera.middleware.emvl2lib;

public class EmvCallbackGetPinResult {
    private int mErrCode;
    private byte[] mResult;

    /**
     * Success is 0 and every failure code is negative; -1 and -6 have no constant here.
     */
    public final static int CV_PIN_SUCC = 0;            /** 输入密码成功 */
    public final static int CV_PIN_BYPASS = -2;         /** 跳过密码输入 */
    public final static int CV_PIN_TIMEOUT = -3;        /** 密码输入超时 */
    public final static int CV_PIN_FAIL = -4;           /** 密码输入失败 */
    public final static int CV_PIN_OUTLIMIT = -5;       /** 重复执行，或者密码输入达到上限 */
    public final static int CV_PIN_CANCLE = -7;         /** 取消输入 */

    public EmvCallbackGetPinResult(int errCode, byte[] result) {
        mErrCode = errCode;
        mResult = result;
    }

    public int getErrorCode() {
        return mErrCode;
    }

    public byte[] getResult() {
        return mResult;
    }
}
