/*
 * Background thread that follows a touch-screen PIN entry run by Ped. Every 30 ms it reads the
 * state bytes: byte 0 is a status, byte 1 is the count entered, and byte 2 is also read. It turns
 * changes in the count into OperationPedListener.onInput events. On a final status it calls
 * SafetyPed.setTouchPinModel(mContext, false), sets isExitTouchScreen, and reports the cancel,
 * timeout or error. On confirm it delivers the PIN, either as plain bytes or as a block from
 * Ped.encryptPin. cancel() and setStopGetStatus(true) both end the loop, and cancel() also
 * suppresses most callbacks.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;

import com.evretec.exception.PINPADException;
import com.evretec.utils.HexUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

public class TouchPedAsynTask extends Thread {
    private static final boolean D = false;

    private static final String TAG = TouchPedAsynTask.class.getSimpleName();

    private Context mContext = null;

    private int keyIndex = 1;

    /**
     * Defaults apply to the short constructor, which also leaves ramdoms null and confirmReturnTag
     * false.
     */
    private int panFlags = 3;

    private int keysType = 4;

    private byte desType = 1;

    private String mPan = null;

    private byte[] ramdoms = null;

    private boolean isEncrypt = false;

    private boolean confirmReturnTag = false;

    private OperationPedListener mListener = null;

    private int inputedLen = 0;

    /**
     * The count reported at the last poll. Comparing it with the new count shows how many digits
     * were added or removed since then.
     */
    protected int lastPwdNum = 0;

    public TouchPedAsynTask(Context mContext, int keyIndex, int panFlags, String pan, boolean isEncrypt,
                            OperationPedListener mListener) {
        super();
        this.mContext = mContext;
        this.keyIndex = keyIndex;
        this.panFlags = panFlags;
        this.mPan = pan;
        this.isEncrypt = isEncrypt;
        this.mListener = mListener;
    }

    /**
     * The full form also sets the key type, DES type and random bytes passed to encryptPin.
     * confirmReturnTag chooses whether a too-short confirm still reports key 13.
     */
    public TouchPedAsynTask(Context mContext, int keyIndex, int panFlags, int keysType, byte desType, String mPan,
                            byte[] ramdoms, boolean isEncrypt, boolean confirmReturnTag, OperationPedListener mListener) {
        super();
        this.mContext = mContext;
        this.keyIndex = keyIndex;
        this.panFlags = panFlags;
        this.keysType = keysType;
        this.desType = desType;
        this.mPan = mPan;
        this.ramdoms = ramdoms;
        this.isEncrypt = isEncrypt;
        this.confirmReturnTag = confirmReturnTag;
        this.mListener = mListener;
    }

    private boolean isInputCanceled = false;

    /**
     * Only sets a flag. The loop sees it at its next check, and a callback already under way
     * finishes.
     */
    public void cancel() {
        Log.d(TAG, "TouchPinAsynTask.cancel()");
        this.isInputCanceled = true;
    }

    private boolean isCancelled() {
        return this.isInputCanceled;
    }

    /**
     * 是否主动退出了触摸密码输入界面， 为true是表示主动退出了
     */
    public boolean isExitTouchScreen = false;

    @Override
    public void run() {
        while (!isStopGetStatus) {
            try {
                if (this.isCancelled()) {
                    return;
                }
                // A null result or one shorter than 3 bytes is skipped, and polling goes on.
                byte[] technicalParameter = Ped.getInstance().getTouchScreenState();
                if (technicalParameter != null && technicalParameter.length >= 3) {
                    byte pinStatus = technicalParameter[0];
                    byte pinLen = technicalParameter[2];
                    byte inputLen = technicalParameter[1];
                    if (pinStatus == 0 || pinStatus == 4) {// 缓存pin
                        // For example, a change from 2 to 4 sends onInput(3, 42) and then
                        // onInput(4, 42), where 42 is '*'. A drop from 3 to 1 sends a single
                        // onInput(1, 8), however many digits were removed.
                        int countNum = inputLen - lastPwdNum;
                        if (countNum > 0) {
                            if (mListener != null && !this.isCancelled()) {
                                for (int i = 0; i < countNum; i++) {
                                    mListener.onInput(++lastPwdNum, 42);
                                }
                            }
                        } else if (countNum < 0) {
                            if (mListener != null && !this.isCancelled()) {
                                mListener.onInput(inputLen, 8);
                            }
                        }
                        lastPwdNum = inputLen;
                        inputedLen = inputLen;

                        if (pinStatus == 4) {
                            Log.v(TAG, "\u8f93\u5165\u5bc6\u7801\u8fbe\u5230\u6700\u5927\u4e2a\u6570");
                        }
                    } else if (pinStatus == 1) {// 取消输入
                        Log.i(TAG, "user cancel");
                        // The stop flag is set before the listener check. If the listener is null
                        // or the task is cancelled, nothing is reported and the loop ends after
                        // its sleep.
                        setStopGetStatus(true);
                        if (mListener != null && !this.isCancelled()) {
                            isExitTouchScreen = true;
                            SafetyPed.setTouchPinModel(mContext, false);
                            mListener.onInput(inputLen, 24);
                            mListener.onCancel();
                            return;
                        }
                    } else if (pinStatus == 2) {// 输入完成
                        Log.d(TAG, "user confirm");
                        setStopGetStatus(true);
                        if (mListener != null && !this.isCancelled()) {
                            isExitTouchScreen = true;
                            mListener.onInput(inputLen, 13);// 确认键
                            SafetyPed.setTouchPinModel(mContext, false);
                            // Touch mode is switched off before the PIN is fetched. The status
                            // array is passed on because the plain PIN is read from it.
                            getTouchPwd(technicalParameter);
                            return;
                        }
                    } else if (pinStatus == 3) {// 超时
                        Log.e(TAG, "input timeout");
                        setStopGetStatus(true);
                        if (mListener != null && !this.isCancelled()) {
                            isExitTouchScreen = true;
                            SafetyPed.setTouchPinModel(mContext, false);
                            mListener.onError(PedConstant.ERROR_CODE_TIME_OUT);
                            return;
                        }
                    } else if (pinStatus == 5) {// pin长度不满足要求最小输入所要求的长度
                        Log.e(TAG, "\u8f93\u5165\u5bc6\u7801\u4f4d\u6570\u4e0d\u8db3");
                        // A too-short confirm is not final. The status is logged, key 13 is
                        // reported if asked for, and polling continues.
                        if (confirmReturnTag && mListener != null) {//表示回车键是否回调
                            mListener.onInput(inputLen, 13);// 确认键
                        }
                    } else {
                        Log.e(TAG, "\u83b7\u53d6\u8f93\u5165\u72b6\u6001\u5f02\u5e38: " + pinStatus);
                        // Any other status is final: it is reported as ERROR_CODE_INPUT_EXECPTION,
                        // and the thread returns even when nothing was reported.
                        Thread.sleep(15);
                        if (mListener != null && !this.isCancelled()) {
                            isExitTouchScreen = true;
                            SafetyPed.setTouchPinModel(mContext, false);
                            mListener.onError(PedConstant.ERROR_CODE_INPUT_EXECPTION);
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the listener is null or the task is cancelled, the exception is only printed
                // and polling goes on.
                if (mListener != null && !this.isCancelled()) {
                    SafetyPed.setTouchPinModel(mContext, false);
                    mListener.onError(PedConstant.ERROR_CODE_OTHER);
                    return;
                }
            }
            if (this.isCancelled()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted sleep switches touch mode off but does not end the loop.
                SafetyPed.setTouchPinModel(mContext, false);
            }
        }
    }

    private void getTouchPwd(byte[] technicalParameter) throws PINPADException {
        if (!isEncrypt) {
            getTouchPlaintextPwd(technicalParameter);
        }// 加密密码
        else {
            getTouchEncryptPwd();
        }
    }

    /**
     * inputedLen, the count at the last poll, decides whether a PIN exists. onConfirm(null, null,
     * true) marks an empty confirm.
     */
    private void getTouchPlaintextPwd(byte[] technicalParameter) {
        try {
            if (inputedLen == 0) {
                //没有输入密码，导致输入完成按钮空输出
                if (mListener != null && !this.isCancelled()) {
                    if (mListener != null && !this.isCancelled()) {
                        mListener.onConfirm(null, null, true);
                    }
                }
            } else {
                //明文密码从第5个字节开始
                byte[] temp = new byte[technicalParameter.length - 5];
                // The plain PIN is every byte from index 5 onward. A 9-byte state gives a 4-byte
                // PIN, and a state shorter than 5 bytes throws here and is reported as
                // ERROR_CODE_OTHER.
                System.arraycopy(technicalParameter, 5, temp, 0, temp.length);

                if (temp != null) {
                    if (mListener != null && !this.isCancelled()) {
                        if (mListener != null && !this.isCancelled()) {
                            mListener.onConfirm(temp, null, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                try {
                    mListener.onError(PedConstant.ERROR_CODE_OTHER);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private void getTouchEncryptPwd() throws PINPADException {
        try {
            if (inputedLen != 0) {//有输入密码
                if (mListener != null) {
                    // The hex block in result[0] becomes bytes for onConfirm, and result[1] is
                    // passed as its second argument. A null result, or any exception, is reported
                    // as ERROR_CODE_ENCRYPT_FAIL.
                    String[] result = Ped.getInstance().encryptPin(keyIndex, keysType, panFlags, HexUtil.toByte(mPan), "",
                            ramdoms, desType);
                    if (result != null) {
                        if (!this.isCancelled()) {
                            mListener.onConfirm(StringUtil.hexStr2Bytes(result[0]), result[1], false);
                        }
                    } else {
                        if (!this.isCancelled()) {
                            mListener.onError(PedConstant.ERROR_CODE_ENCRYPT_FAIL);
                        }
                    }
                }
            } else {//没有输入密码，导致输入完成按钮空输出
                if (mListener != null && !this.isCancelled()) {
                    if (mListener != null && !this.isCancelled()) {
                        mListener.onConfirm(null, null, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null && !this.isCancelled()) {
                mListener.onError(PedConstant.ERROR_CODE_ENCRYPT_FAIL);
            }
        }
    }

    /**
     * Once set, the while loop in run exits at its next check.
     */
    private boolean isStopGetStatus = false;

    public void setStopGetStatus(boolean isStopGetStatus) {
        this.isStopGetStatus = isStopGetStatus;
    }
}
