/*
 * Polls the PIN pad's touch-screen state every 35 ms on its own thread and turns each reading into
 * OperationPinListener calls: one onInput for each change in digit count, then one final
 * onConfirm, onCancel or onError. On confirm, the payload after the state header is either
 * returned as plaintext or passed through Ped.encryptPIN, using the key, PAN and format given to
 * the constructor. Other threads call cancel() to end the loop and setStopGetStatus() to pause
 * device reads. Each final callback comes after touch PIN mode has been switched off through
 * PedTouchPin.setTouchPinModel.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;

import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.device.beeper.Beeper;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.List;
import java.util.Locale;

/**
 * 该类用于处理触摸屏输入密码操作
 */
public class TouchPinAsynTask extends Thread {

    private final static String TAG = TouchPinAsynTask.class.getSimpleName();
    private final static boolean D = false;

    private Context mContext = null;
    private int keyIndex = 1;
    /**
     * Chooses how getTouchEncryptPwd builds its input. With 2 the PIN block is assembled here;
     * with any other value the PAN and PIN are passed separately. The value is also forwarded to
     * encryptPIN.
     */
    private int panFlags = 3;

    private int keysType = 4;//主密钥类型
    private byte desType = 1;//加密结果展示模式

    private String mPan = null;
    /**
     * Forwarded unchanged to encryptPIN. It stays null unless the constructor that takes key type
     * and display mode is used.
     */
    private byte[] ramdoms = null;

    private boolean isEncrypt = false;
    /**
     * Only the second constructor sets this. When true, a "not enough digits" status (5) is
     * reported as a carriage-return onInput, so the caller sees the rejected confirm.
     */
    private boolean confirmReturnTag = false;
    private List<PedTouchPin.KeyCoord> mLstCoord = null;

    private OperationPinListener mListener = null;
    private int inputedLen = 0;//备份输入密码个数
    protected int lastPwdNum = 0;//上次触摸屏返回密码个数

    private boolean isInputCanceled = false;
    /**
     * Public flag that other code can read. It is set to true when the loop ends on the user's
     * cancel, on confirm, on timeout or on an unknown status, but not on cancel() or on an
     * exception.
     */
    public boolean isExitTouchScreen = false;

    /**
     * Basic overload: key type 4, display mode 1, no random data and no confirmReturnTag.
     */
    public TouchPinAsynTask(Context context, int _keyIndex, int _panFlags, String _pan,
                            boolean _isEncrypt, List<PedTouchPin.KeyCoord> lstCoord, OperationPinListener listener) {
        mContext = context;
        keyIndex = _keyIndex;
        panFlags = _panFlags;
        mPan = _pan;
        isEncrypt = _isEncrypt;
        mLstCoord = lstCoord;
        mListener = listener;
    }

    /**
     * Same as the first overload, but it also sets confirmReturnTag.
     */
    public TouchPinAsynTask(Context context, int _keyIndex, int _panFlags, String _pan,
                            boolean _isEncrypt, boolean _confirmReturnTag, List<PedTouchPin.KeyCoord> lstCoord, OperationPinListener listener) {
        mContext = context;
        keyIndex = _keyIndex;
        panFlags = _panFlags;
        mPan = _pan;
        isEncrypt = _isEncrypt;
        confirmReturnTag = _confirmReturnTag;
        mLstCoord = lstCoord;
        mListener = listener;
    }

    /**
     * Overload for callers that choose the key type, the result display mode and the random data
     * passed to encryptPIN. confirmReturnTag stays false.
     */
    public TouchPinAsynTask(Context context, int _keyIndex, int _panFlags, int _keysType, byte _desType,
                            String _pan, byte[] _ramdoms, boolean _isEncrypt, List<PedTouchPin.KeyCoord> lstCoord, OperationPinListener listener) {
        mContext = context;
        keyIndex = _keyIndex;
        panFlags = _panFlags;
        keysType = _keysType;
        desType = _desType;
        mPan = _pan;
        ramdoms = _ramdoms;
        isEncrypt = _isEncrypt;
        mLstCoord = lstCoord;
        mListener = listener;
    }

    /**
     * May be called from another thread. Once the flag is set, the loop returns at its next check
     * and its guarded listener calls are skipped. Touch mode is switched off before onCancel is
     * sent.
     */
    public void cancel() {
        Log.d(TAG, "TouchPinAsynTask.cancel()");
        isInputCanceled = true;
        PedTouchPin.setTouchPinModel(mContext, false);
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    private boolean isCancelled() {
        return isInputCanceled;
    }

    @Override
    public void run() {
        Log.d(TAG, "run: keyIndex=" + keyIndex);
        Log.d(TAG, "run: panFlags=" + panFlags);
        Log.d(TAG, "run: keysType=" + keysType);
        Log.d(TAG, "run: desType=" + desType);
        Log.d(TAG, "run: isEncrypt=" + isEncrypt);
        // Runs until a final status, a cancel, or an exception when a listener is present. While
        // isStopGetStatus is true, it only wakes every 100 ms to check for cancel.
        while (true) {
            if (!isStopGetStatus) {
                try {
                    if (isCancelled()) {
                        return;
                    }
                    // Layout used below: byte 0 is the status, byte 1 the current digit count,
                    // byte 2 the screen type, and from byte 5 on the PIN payload read on confirm.
                    // Arrays shorter than 3 bytes are ignored and polled again.
                    byte[] touchData = Ped.getInstance().getTouchScreenState();
                    if (touchData != null && touchData.length >= 3) {
                        byte touchStatus = touchData[0];
                        byte screenType = touchData[2];
                        int nowPwdNum = touchData[1];
                        // Statuses 0 and 4 mean input is in progress, and only the change in digit
                        // count matters. Example: with lastPwdNum 3, a reading of 4 gives +1, so
                        // onInput(4, 0x2a '*') fires and the device beeps. A reading of 2 gives -2
                        // and a single onInput(2, 0x08 backspace). A jump of several digits in one
                        // poll still yields one callback.
                        if (touchStatus == 0 || touchStatus == 4) {
                            int dPwdNum = nowPwdNum - lastPwdNum;
                            if (dPwdNum > 0) {//返回密码长度增加
                                if (mListener != null && !isCancelled()) {
                                    mListener.onInput(nowPwdNum, 0x2a);
                                }
                                if (PedTouchPin.isNeedBeep()) {
                                    Beeper.getInstance().startBeep(mContext, 3000, 1, 100, 0);
                                }

                            } else if (dPwdNum < 0) {//返回密码长度减少
                                if (mListener != null && !isCancelled()) {
                                    mListener.onInput(nowPwdNum, 0x08);
                                }
                            }
                            // Both counters are updated even when nothing changed. The confirm
                            // path later tests inputedLen for zero digits.
                            lastPwdNum = nowPwdNum;
                            inputedLen = nowPwdNum;
                        } else if (touchStatus == 1) {//取消密码输入
                            Log.i(TAG, "user cancel");
                            if (mListener != null && !isCancelled()) {
                                isExitTouchScreen = true;
                                if (PedTouchPin.isNeedBeep()) {
                                    Beeper.getInstance().startBeep(mContext, 3000, 1, 100, 0);
                                }
                                // Touch mode is switched off before the listener sees the 0x18
                                // (ASCII CAN) key and onCancel; then the thread ends.
                                PedTouchPin.setTouchPinModel(mContext, false);
                                mListener.onInput(nowPwdNum, 0x18);
                                mListener.onCancel();
                                return;
                            }
                        } else if (touchStatus == 2) {//确认密码输入
                            Log.d(TAG, "user confirm");
                            if (mListener != null && !isCancelled()) {
                                isExitTouchScreen = true;
                                if (PedTouchPin.isNeedBeep()) {
                                    Beeper.getInstance().startBeep(mContext, 3000, 1, 100, 0);
                                }
                                // The 0x0d (carriage return) key is reported before touch mode is
                                // switched off and before getTouchPwd sends onConfirm or onError.
                                mListener.onInput(nowPwdNum, 0x0d);
                                PedTouchPin.setTouchPinModel(mContext, false);
                                getTouchPwd(touchData);
                                return;
                            }
                        } else if (touchStatus == 3) {//输入密码超时
                            Log.e(TAG, "input timeout");
                            if (mListener != null && !isCancelled()) {
                                isExitTouchScreen = true;
                                PedTouchPin.setTouchPinModel(mContext, false);
                                // Timeout is reported as -2, and no onInput is sent for this
                                // status.
                                mListener.onError(-2);
                                return;
                            }
                        } else if (touchStatus == 5) {//输入密码个数不够
                            Log.e(TAG, "\u8f93\u5165\u5bc6\u7801\u4f4d\u6570\u4e0d\u8db3");
                            // This status does not end the loop, so input continues after the
                            // rejected confirm.
                            if (confirmReturnTag && mListener != null) {
                                mListener.onInput(nowPwdNum, 0x0d);
                            }
                        } else {
                            // Any other status is treated as a device fault. After a short pause
                            // the listener gets -1, and break leaves the loop.
                            Log.e(TAG, "\u83b7\u53d6\u8f93\u5165\u72b6\u6001\u5f02\u5e38: " + touchStatus);
                            Thread.sleep(15);
                            if (mListener != null && !isCancelled()) {
                                isExitTouchScreen = true;
                                PedTouchPin.setTouchPinModel(mContext, false);
                                mListener.onError(-1);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, including a PINPADException from getTouchPwd, becomes
                    // onError(255) and ends the thread. Without a listener, the loop keeps
                    // polling.
                    e.printStackTrace();
                    if (mListener != null && !isCancelled()) {
                        PedTouchPin.setTouchPinModel(mContext, false);
                        mListener.onError(255);
                        return;
                    }
                }

                if (isCancelled()) {
                    return;
                }
                try {
                    // Waits 35 ms between polls. An interrupt only switches touch mode off, and
                    // the loop carries on.
                    Thread.sleep(35);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    PedTouchPin.setTouchPinModel(mContext, false);
                }
            } else {
                try {
                    // Paused state: no device reads, only a cancel check every 100 ms.
                    Thread.sleep(100);
                    if (isCancelled()) {
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    PedTouchPin.setTouchPinModel(mContext, false);
                }
            }
        }
    }

    /**
     * Strips the 5-byte header from the state array and converts the rest with
     * StringUtil.byteToStr. The result goes to the plaintext or the encrypted path, as isEncrypt
     * selects. Example: a 9-byte array yields a 4-byte payload from indices 5 to 8.
     */
    private void getTouchPwd(byte[] readData) throws PINPADException {
        Log.d(TAG, "getTouchPwd: len=" + readData.length);
        if (readData.length < 5 && mListener != null && !isCancelled()) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
        }
        byte[] password = new byte[readData.length - 5];
        System.arraycopy(readData, 5, password, 0, password.length);
        if (!isEncrypt) {     //明文
            getTouchPlaintextPwd(StringUtil.byteToStr(password));
        } else {                //密文
            getTouchEncryptPwd(StringUtil.byteToStr(password));
        }
    }

    private void getTouchPlaintextPwd(String pwdData) {
        // Zero digits at confirm is reported as onConfirm(null, true), not as an error.
        if (inputedLen == 0) {
            if (mListener != null && !isCancelled()) {
                mListener.onConfirm(null, true);
            }
            return;
        }
        // A non-empty payload is returned as bytes parsed from its hex text. An empty payload
        // after digits were entered yields -3.
        if (!pwdData.isEmpty()) {
            if (mListener != null && !isCancelled()) {
                mListener.onConfirm(StringUtil.hexStr2Bytes(pwdData), false);
            }
        } else {
            if (mListener != null && !isCancelled()) {
                mListener.onError(-3);
            }
        }
    }

    private void getTouchEncryptPwd(String pwdData) throws PINPADException {
        Log.d(TAG, "getTouchEncryptPwd");
        String result = null;
        try {
            // As in the plaintext path, zero digits skips encryption and reports onConfirm(null,
            // true).
            if (inputedLen != 0) {
                switch (panFlags) {
                    case 2: {
                        // PIN block: length + PIN padded with 'F', XORed with the PAN block
                        String panLen = String.format(Locale.US, "%02x", pwdData.length());
                        StringBuilder sbPan = new StringBuilder(panLen);
                        sbPan.append(pwdData.toString());
                        int addLen = 16 - sbPan.length();
                        for (int i = 0; i < addLen; i++) {
                            sbPan.append("F");
                        }
                        // A PAN shorter than 13 characters gets leading zeros, e.g. "12345"
                        // becomes "0000000012345", so the substring below stays in range. The
                        // padded value is written back into mPan.
                        if (mPan.length() < 13) {
                            for (int i = mPan.length(); i < 13; i++) {
                                mPan = "0" + mPan;
                            }
                        }
                        // Takes the 12 digits before the last one. For "4000001234567899" that is
                        // "000123456789", which the prefix turns into "0000000123456789".
                        String pan = mPan.substring(mPan.length() - 13, mPan.length() - 1);
                        pan = "0000" + pan;

                        byte[] panData = StringUtil.hexStr2Bytes(pan.toString());
                        byte[] pwdCffHex = StringUtil.hexStr2Bytes(sbPan.toString());
                        byte[] xor_data = new byte[8];
                        // Byte-wise XOR of the two 8-byte blocks. The result goes to encryptPIN as
                        // hex with a null PAN, because the PAN is already folded in.
                        for (int i = 0; i < 8; i++) {
                            xor_data[i] = (byte) (((int) panData[i]) ^ ((int) pwdCffHex[i]));
                        }
                        result = Ped.getInstance().encryptPIN(keyIndex, keysType, panFlags, null, StringUtil.byte2HexStr(xor_data), ramdoms, desType);
                        break;
                    }
                    default:
                        // For other formats, the PAN (run through StringUtil's hex helpers, with
                        // spaces removed) and the PIN text are passed to encryptPIN separately.
                        byte[] panData = StringUtil.hexString2Bytes(StringUtil.str2HexStr(mPan).replace(" ", ""));

                        result = Ped.getInstance().encryptPIN(keyIndex, keysType, panFlags, panData, pwdData.toString(), ramdoms, desType);
                        break;
                }

                if (mListener != null) {
                    // A null result from encryptPIN is reported as -5. Otherwise the hex result is
                    // parsed to bytes for onConfirm.
                    if (result != null) {
                        if (!isCancelled()) {
                            mListener.onConfirm(StringUtil.hexStr2Bytes(result), false);
                        }
                    } else {
                        if (!isCancelled()) {
                            mListener.onError(-5);
                        }
                    }
                }
            } else {
                if (mListener != null && !isCancelled()) {
                    mListener.onConfirm(null, true);
                }
            }
        } catch (SDKException e) {
            e.printStackTrace();
            // An SDKException during encryption is reported as -4.
            if (mListener != null && !isCancelled()) {
                mListener.onError(-4);
            }
        }
    }

    /**
     * Toggled by setStopGetStatus, possibly from another thread. When true, run pauses device
     * reads without ending and without firing callbacks.
     */
    private boolean isStopGetStatus = false;

    public void setStopGetStatus(boolean stopGetStatus) {
        isStopGetStatus = stopGetStatus;
    }
}
