/*
 * Runs a polling thread for touch-screen PIN entry: every 35 ms it reads the PIN pad's status
 * through Ped and maps each status type to OperationPinListener callbacks and beeps. On confirm,
 * handleConfirm cuts the PIN out of the status array after its 5-byte header. It then returns the
 * PIN as bytes or has it encrypted; when panFlags is 2, an 8-byte PIN block is built and XORed
 * with the PAN here before Ped.encryptPIN is called. Terminal statuses and cancelTask turn touch
 * PIN mode off through PedTouchPin, and once stopped the thread idles until cancelTask is called.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;
import android.util.Log;

import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.device.beeper.Beeper;
import com.evretec.utils.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

class TouchPinInputTask extends Thread {

    private final static boolean DEBUG = false;

    private final static String TAG = TouchPinInputTask.class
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
     * When true, a type 5 status (too few digits) forwards onInput(len, 0xD) to the listener
     * instead of only logging it.
     */
    private boolean confirmOnFull = false;
    private List<PedTouchPin.KeyCoord> touchPins = null;
    private OperationPinListener listener = null;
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
     * Leaves keysType at 4, desType at 1, randoms null and confirmOnFull false.
     */
    public TouchPinInputTask(Context context, int keyIndex, int panFlags,
                             String pan, boolean encrypt,
                             List<PedTouchPin.KeyCoord> mTouchPins, OperationPinListener listener) {
        super();
        this.context = context;
        this.keyIndex = keyIndex;
        this.panFlags = panFlags;
        this.pan = pan;
        this.encrypt = encrypt;
        this.touchPins = mTouchPins;
        this.listener = listener;
    }

    public TouchPinInputTask(Context context, int keyIndex, int panFlags,
                             String pan, boolean encrypt,
                             boolean confirmOnFull, List<PedTouchPin.KeyCoord> mTouchPins, OperationPinListener listener) {
        super();
        this.context = context;
        this.keyIndex = keyIndex;
        this.panFlags = panFlags;
        this.pan = pan;
        this.encrypt = encrypt;
        this.confirmOnFull = confirmOnFull;
        this.touchPins = mTouchPins;
        this.listener = listener;
    }

    /**
     * The only constructor that sets keysType, desType and randoms; confirmOnFull stays false.
     */
    public TouchPinInputTask(Context context, int keyIndex, int panFlags,
                             int keysType, byte desType, String pan, byte[] randoms,
                             boolean encrypt, List<PedTouchPin.KeyCoord> touchPins, OperationPinListener listener) {
        super();
        this.context = context;
        this.keyIndex = keyIndex;
        this.panFlags = panFlags;
        this.keysType = keysType;
        this.desType = desType;
        this.pan = pan;
        this.randoms = randoms;
        this.encrypt = encrypt;
        this.touchPins=touchPins;
        this.listener = listener;
    }

    /**
     * Unlike the polling path, cancelling here turns touch PIN mode off and calls onCancel at
     * once. run then sees the flag and makes no further callbacks.
     */
    public void cancelTask() {
        Log.d(TAG, "TouchPinAsynTask.cancel()");
        cancelled = true;
        PedTouchPin.setTouchPinModel(context, false);
        if (listener != null)
            listener.onCancel();
    }

    private boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        Log.d(TAG,"run: keyIndex="+keyIndex);
        Log.d(TAG,"run: panFlags="+panFlags);
        Log.d(TAG,"run: keysType="+keysType);
        Log.d(TAG,"run: desType="+desType);
        Log.d(TAG,"run: ramdoms="+StringUtil.byte2HexStr(randoms));
        Log.d(TAG,"run: isEncrypt="+encrypt);


        // Runs until cancelled or until a terminal status returns; setStopped(true) does not end
        // the thread, it only pauses polling.
        while (true) {
            if (stopped) {
                // stopped: idle until the task is cancelled
                try {
                    Thread.sleep(100);
                    if (isCancelled()) {
                        return;
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    PedTouchPin.setTouchPinModel(context, false);
                }
                continue;
            }

            try {
                if (isCancelled()) {
                    break;
                }
                byte[] stateBs = Ped.getInstance().getTouchScreenState();
                // Byte 0 is the type, byte 1 the digit count on the device and byte 2 is read as
                // verify; a null or shorter array is skipped and polling goes on.
                if (stateBs != null && stateBs.length >= 3) {
                    int type = stateBs[0];
                    int verify = stateBs[2], len = stateBs[1];
                    // 输入PIN; 0x04 reports the digit that reached the maximum count the same way
                    if (type == 0x00 || type == 0x04) {
                        int count = len - inputCount;
                        // Unlike per-digit reporting, one onInput(len, 0x2A) covers all new
                        // digits: going from 2 to 4 fires onInput(4, 0x2A) once.
                        if (count > 0) {
                            // 显示输入
                            if (listener != null && !isCancelled()) {
                                listener.onInput(len, 0x2A);//'*'->0x2A
                            }
                            // The beep sounds for new digits even with no listener or after a
                            // cancel.
                            Beeper.getInstance().startBeep(context, 3000,1,100,0);

                        } else if (count < 0) {
                            if (listener != null && !isCancelled()) {
                                listener.onInput(len, 0x8);
                            }
                        }
                        // Synced every time so the next difference is taken from the device's own
                        // count.
                        inputCount = len;// 更新输入个数
                        pinLength = inputCount;


                    } else if (type == 0x01) {
                        Log.i(TAG, "user cancel");
                        // With no listener or after a cancel this branch does not return, so
                        // polling continues.
                        if (listener != null && !isCancelled()) {
                            finished = true;
                            Beeper.getInstance().startBeep(context, 3000,1,100,0);
                            PedTouchPin.setTouchPinModel(context, false);
                            // 取消
                            listener.onInput(len, 0x18);
                            listener.onCancel();
                            return;
                        }

                    } else if (type == 0x02) {
                        // 用户点击确认按钮，获取密码
                        Log.d(TAG, "user confirm");
                        if (listener != null && !isCancelled()) {
                            finished = true;
                            Beeper.getInstance().startBeep(context, 3000,1,100,0);
                            listener.onInput(len, 0xD);
                            PedTouchPin.setTouchPinModel(context, false);

                            // Throws PINPADException for a short status; the catch below reports
                            // it as onError(255).
                            handleConfirm(stateBs);
                            return;

                        }
                    } else if (type == 0x03) {
                        Log.e(TAG, "input timeout");
                        if (listener != null && !isCancelled()) {
                            finished = true;
                            PedTouchPin.setTouchPinModel(context, false);
                            // 返回结果
                            listener.onError(-2);
                            return;
                        }
                    } else if (type == 0x05) {
                        Log.e(TAG, "输入密码位数不足");
                        if (confirmOnFull && listener != null) {
                            listener.onInput(len, 0xD);
                        }

                    } else {
                        // Any other type ends the thread after a 15 ms pause, with onError(-1)
                        // only for a live, uncancelled listener.
                        Log.e(TAG, "获取输入状态异常: " + type);
                        Thread.sleep(15);
                        if (listener != null && !isCancelled()) {
                            finished = true;
                            PedTouchPin.setTouchPinModel(context, false);
                            listener.onError(-1);
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                // Errors from the status read, from handleConfirm or from a callback are reported
                // as 255 and end the thread; with no listener or after a cancel, polling
                // continues.
                e.printStackTrace();
                if (listener != null && !isCancelled()) {
                    PedTouchPin.setTouchPinModel(context, false);
                    listener.onError(255);
                    return;
                }

            }
            if (isCancelled()) {
                break;
            }
            try {
                Thread.sleep(35);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                // An interrupted sleep turns touch PIN mode off but the loop keeps running.
                PedTouchPin.setTouchPinModel(context, false);
            }
        }

    }


    private void handleConfirm(byte[] touchPwd) throws PINPADException {
        // PIN data starts at offset 5
        Log.d(TAG,"getTouchPwd: length="+touchPwd.length);
        // A status without the full header is refused with PINPAD_CODE_ERR_OTHER when someone is
        // listening.
        if (touchPwd.length < 5) {
            // 返回结果
            if (listener != null && !isCancelled()) {
                throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
            }
        }
        // For example, a 9-byte status gives a 4-byte PIN; the bytes become text through
        // StringUtil.byteToStr before either path.
        byte[] password = new byte[touchPwd.length - 5];

        System.arraycopy(touchPwd, 5, password, 0, password.length);
        if (!encrypt) {
            confirmPin(StringUtil.byteToStr(password));
        } else {
            encryptPinBlock(StringUtil.byteToStr(password));
        }
    }

    private void confirmPin(String password) {
        // pinLength comes from the last digit count polled, not from the confirmed bytes; zero
        // yields onConfirm(null, true).
        if (this.pinLength == 0) {
            if (listener != null && !isCancelled()) {
                listener.onConfirm(null, true);
            }
            return;
        }

        // The PIN text is read as hex by hexStr2Bytes; empty text with a non-zero count is
        // reported as -3.
        if (!password.isEmpty()) {

            // 返回结果
            if (listener != null && !isCancelled()) {
                listener.onConfirm(StringUtil.hexStr2Bytes(password), false);
            }

        } else {
            // 返回结果
            if (listener != null && !isCancelled()) {
                listener.onError(-3);
            }

        }
    }

    private void encryptPinBlock(String password) throws PINPADException {

        Log.d(TAG,"getTouchEncryptPwd");

        try {

            if (this.pinLength == 0) {
                if (listener != null && !isCancelled()) {
                    listener.onConfirm(null, true);
                }
                return;
            }

            String ret = null;
            // Builds the block locally and passes it as hex text with a null PAN. Example: PIN
            // "1234" gives "041234FFFFFFFFFF"; PAN "1234567890123456" gives "0000456789012345";
            // the XOR is 04 12 71 98 76 FE DC BA.
            if (panFlags == 2) {
                // PIN block: length + PIN padded with F, XORed with the PAN block
                String pinLenHex = String.format(Locale.US, "%02x", password.length());
                int pinDataLength = 16;
                String pinBlock = pinLenHex + password.toString();

                int fillCount = pinDataLength - pinBlock.length();
                for (int i = 0; i < fillCount; i++) {
                    pinBlock += "F";
                }
                // Left-pads the pan field itself with zeros to 13 characters, so "12345" becomes
                // "0000000012345" and later use of the field sees the padded value.
                if (pan.length() < 13) {
                    for (int i = pan.length(); i < 13; i++) {
                        pan = "0" + pan;
                    }
                }
                // Takes the 12 digits before the last one; in the padded example this is
                // "000000001234".
                String panDigits = pan.substring(pan.length() - 13, pan.length() - 1);
                String panBlock = "0000" + panDigits;
                byte[] panBytes = StringUtil.hexStr2Bytes(panBlock);
                byte[] pinBlockBytes = StringUtil.hexStr2Bytes(pinBlock);

                byte[] data =  new byte[8];
                // Only the first 8 bytes of each block are combined, matching the 16 hex
                // characters of a PIN up to 14 digits.
                for(int k=0; k<8; k++){
                    data[k] = (byte)(panBytes[k]^pinBlockBytes[k]);
                }
                String xORResult= StringUtil.byte2HexStr(data);

                ret = Ped.getInstance().encryptPIN(keyIndex, keysType, panFlags, null,
                        xORResult, randoms, desType);

            } else {

                // Other panFlags values send the PAN through StringUtil.str2HexStr with spaces
                // removed and then hexString2Bytes, together with the PIN text, so Ped forms the
                // block.
                byte[] panBytes = StringUtil.hexString2Bytes(StringUtil.str2HexStr(pan).replace(" ", ""));

                ret = Ped.getInstance().encryptPIN(this.keyIndex, this.keysType, this.panFlags,panBytes,password.toString(), this.randoms, this.desType);
            }

            if (listener != null) {
                // The hex result becomes onConfirm bytes; a null result is -5, while an
                // SDKException below is -4.
                if (ret != null) {
                    //加密ok
                    if (!isCancelled()) {
                        listener.onConfirm(StringUtil.hexStr2Bytes(ret), false);
                    }
                } else {
                    //encrypt fail
                    if (!isCancelled())
                        listener.onError(-5);
                }
            }
        } catch (SDKException e) {
            e.printStackTrace();
            if (listener != null && !isCancelled())
                listener.onError(-4);

        }

    }


    /**
     * Returns the MD5 of the PAN's default-charset bytes as hex text, falling back to the decimal
     * String.hashCode if MD5 is unavailable.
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
     * While true, run skips status polling and waits for a cancel; only setStopped changes it.
     */
    private boolean stopped = false;

    /**
     * @param stopped the stopped to set
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
