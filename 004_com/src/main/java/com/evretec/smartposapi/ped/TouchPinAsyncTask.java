/*
 * Runs a background thread that polls the PIN pad's touch-screen state every 30 ms and turns each
 * status into listener callbacks. On each pass, run reads the status array: type 0 or 4 reports
 * the digit count, type 1 cancel, type 2 confirm, type 3 timeout and type 5 too few digits. A
 * confirm leads to handleConfirm, which either returns the plain PIN bytes or asks Ped to encrypt
 * a PIN block. The loop ends when the stopped or cancelled flag is set, and each terminal status
 * turns touch PIN mode off through SafetyPed before it reports.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;
import android.util.Log;

import com.evretec.exception.PINPADException;
import com.evretec.utils.HexUtil;
import com.evretec.utils.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class TouchPinAsyncTask extends Thread {

    private final static boolean DEBUG = false;

    private final static String TAG = TouchPinAsyncTask.class
            .getSimpleName();
    private Context context = null;
    private int keyIndex = 1;
    private int panFlags = 3;

    private int keysType = 4;
    private byte desType = 1;
    private String pan = null;
    private byte[] randoms = null;

    private boolean encrypt = false;
    /**
     * When true, a type 5 status (too few digits) still forwards onInput(len, 0xD) to the
     * listener, whether or not the task was cancelled.
     */
    private boolean confirmOnFull = false;
    private OperationPedListener listener = null;
    /**
     * 输入长度
     */
    private int pinLength = 0;
    /**
     * 控件输入的个数
     */
    protected int inputCount = 0;
    /**
     * 是否取消操作
     */
    private boolean cancelled = false;

    /**
     * 是否结束操作
     */
    public boolean finished = false;


    /**
     * Leaves keysType at 4, desType at 1, randoms null and confirmOnFull false, so a type 5 status
     * is only logged.
     */
    public TouchPinAsyncTask(Context context, int keyIndex, int panFlags,
                             String pan, boolean encrypt,
                             OperationPedListener listener) {
        super();
        this.context = context;
        this.keyIndex = keyIndex;
        this.panFlags = panFlags;
        this.pan = pan;
        this.encrypt = encrypt;
        this.listener = listener;
    }

    public TouchPinAsyncTask(Context context, int keyIndex, int panFlags,
                             int keysType, byte desType, String pan, byte[] randoms,
                             boolean encrypt, boolean confirmOnFull, OperationPedListener listener) {
        super();
        this.context = context;
        this.keyIndex = keyIndex;
        this.panFlags = panFlags;
        this.keysType = keysType;
        this.desType = desType;
        this.pan = pan;
        this.randoms = randoms;
        this.encrypt = encrypt;
        this.confirmOnFull = confirmOnFull;
        this.listener = listener;
    }

    /**
     * Only raises the flag: run checks it within one polling pass and then skips every later
     * callback. Touch PIN mode is not reset here and the listener is not notified.
     */
    public void cancelTask() {
        Log.d(TAG, "TouchPinAsynTask.cancel()");
        cancelled = true;
    }


    private boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        // Each pass reads one status, then sleeps 30 ms; setStopped from outside or a cancel,
        // cancel-key or timeout status ends the loop.
        while (!stopped) {

            try {
                if (isCancelled())
                    break;
                byte[] stateBs = Ped.getInstance().getTouchScreenState();
                // Byte 0 is the status type, byte 1 the digit count the device holds and byte 2 is
                // read as verify; a null or shorter array is skipped and polling continues.
                if (stateBs != null && stateBs.length >= 3) {
                    int type = stateBs[0];
                    int verify = stateBs[2], len = stateBs[1];
                    // 输入PIN
                    if (type == 0 || type == 4) {
                        // For example, with inputCount 2 and the device reporting 4, the loop
                        // fires onInput(3, 0x2A) and onInput(4, 0x2A); a report of 1 instead fires
                        // a single onInput(1, 0x8).
                        int count = len - inputCount;
                        if (count > 0) {
                            // 显示输入
                            if (listener != null && !isCancelled()) {
                                for (int i = 0; i < count; i++) {
                                    listener.onInput(++inputCount, 0x2A);//'*'->0x2A
                                }
                            }
                        } else if (count < 0) {
                            if (listener != null && !isCancelled()) {
                                listener.onInput(len, 0x8);
                            }
                        }
                        // Synced even when no callback was made, so the next difference is always
                        // measured against the device's own count.
                        inputCount = len;// 更新输入个数
                        pinLength = inputCount;
                        if (type == 4) {
                            Log.v(TAG, "输入密码达到最大个数");
                        }
                    } else if (type == 1) {
                        Log.i(TAG, "user cancel");
                        // Set before the listener check, so with no listener or after a cancel the
                        // loop still exits at the next while test instead of repeating this
                        // status.
                        setStopped(true);
                        if (listener != null && !isCancelled()) {
                            finished = true;
                            SafetyPed.setTouchPinModel(context, false);
                            // 取消
                            listener.onInput(len, 0x18);
                            listener.onCancel();
                            return;
                        }

                    } else if (type == 2) {
                        // 用户点击确认按钮，获取密码
                        Log.d(TAG, "user confirm");
                        setStopped(true);
                        if (listener != null && !isCancelled()) {
                            finished = true;
                            listener.onInput(len, 0xD);
                            SafetyPed.setTouchPinModel(context, false);

                            // The confirmed status array is passed on whole, because the PIN bytes
                            // follow its header.
                            handleConfirm(stateBs);
                            return;
                        }
                    } else if (type == 3) {
                        Log.e(TAG, "input timeout");
                        setStopped(true);
                        if (listener != null && !isCancelled()) {
                            finished = true;
                            SafetyPed.setTouchPinModel(context, false);
                            // 返回结果
                            listener.onError(-2);
                            return;
                        }
                    } else if (type == 5) {
                        Log.e(TAG, "输入密码位数不足");
                        // Does not stop the loop: polling continues so the user can keep entering
                        // digits.
                        if (confirmOnFull && listener != null) {
                            listener.onInput(len, 0xD);
                        }

                    } else {
                        // Any other type ends the thread after a 15 ms pause, with onError(-1)
                        // only when a listener exists and no cancel was made.
                        Log.e(TAG, "获取输入状态异常: " + type);
                        Thread.sleep(15);
                        if (listener != null && !isCancelled()) {
                            finished = true;
                            SafetyPed.setTouchPinModel(context, false);
                            listener.onError(-1);
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                // A failure in the status read or in a callback reports 255 and ends the thread;
                // with no listener or after a cancel, the loop goes on to the cancel check.
                e.printStackTrace();
                if (listener != null && !isCancelled()) {
                    SafetyPed.setTouchPinModel(context, false);
                    listener.onError(255);
                    return;
                }

            }
            if (isCancelled())
                break;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                // An interrupted sleep turns touch PIN mode off but does not end the loop.
                SafetyPed.setTouchPinModel(context, false);
            }
        }

    }

    /**
     * The encrypt flag given at construction chooses between returning the raw PIN bytes and an
     * encrypted PIN block.
     */
    private void handleConfirm(byte[] result) throws PINPADException {

        if (!encrypt) {
            confirmPlain(result);
        } else {
            encryptPinBlock();
        }
    }

    private void confirmPlain(byte[] result) {

        try {

            // No digits entered: the listener gets onConfirm(null, null, true) and no bytes are
            // read from the status.
            if (this.pinLength == 0) {
                if (listener != null && !isCancelled()) {
                    if (listener != null && !isCancelled()) {
                        listener.onConfirm(null, null, true);
                    }
                    return;
                }
                return;
            }

            // PIN data starts at offset 5
            byte[] password = new byte[result.length - 5];
            System.arraycopy(result, 5, password, 0, password.length);

            if (password != null) {
                // 返回结果
                if (listener != null && !isCancelled()) {
                    listener.onConfirm(password, null, false);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                try {
                    listener.onError(255);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }

    }

    private void encryptPinBlock() throws PINPADException {
        try {

            if (this.pinLength == 0) {
                if (listener != null && !isCancelled()) {
                    listener.onConfirm(null, null, true);
                }
                return;
            }
            // Without a listener the PIN is never encrypted, since there is nobody to receive the
            // result.
            if (listener != null) {

                // The PAN hex text goes through HexUtil.toByte with an empty string argument.
                // ret[0] is hex text turned into bytes for onConfirm, ret[1] is passed on
                // unchanged, and a null result is reported as -4.
                String[] ret = Ped.getInstance().encryptPin(keyIndex, this.keysType,
                        panFlags, HexUtil.toByte(pan), "", randoms, desType);
                if (ret != null) {
                    if (!isCancelled())
                        listener.onConfirm(StringUtil.hexStr2Bytes(ret[0]), ret[1], false);
                } else {
                    if (!isCancelled())
                        listener.onError(-4);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failures in the encryption call, including a PAN that cannot be parsed, map to the
            // same -4 as a null result.
            if (listener != null && !isCancelled())
                listener.onError(-4);

        }

    }


    /**
     * Returns the MD5 digest of the PAN's default-charset bytes as hex text; if MD5 is unavailable
     * it falls back to the decimal String.hashCode of the PAN.
     */
    public static String md5PanHash(String pan) {
        String hash;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(pan.getBytes());
            hash = StringUtil.byte2HexStr(md5.digest());
            Log.d(TAG, "pan hash=" + hash);
        } catch (NoSuchAlgorithmException e) {
            hash = String.valueOf(pan.hashCode());
        }
        return hash;
    }

    /**
     * Loop condition of run; set by the cancel, confirm and timeout statuses and by setStopped.
     */
    private boolean stopped = false;

    /**
     * @param stopped the stopped to set
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
