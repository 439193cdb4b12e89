/*
 * Wraps a PIN pad service behind one process-wide instance that tracks whether a pad handle is
 * held and reports results as integer codes. open fetches the PinPad handle from a system service,
 * and the older bindPinPad path gets it from a bound service; many methods return -1 until
 * isBinded is set. Key loading, MAC, random, serial number and encryption calls go to CmdPed, Ped
 * or TerminalManager, while display, PIN-length and PIN-entry calls go to the remote PinPad. PIN
 * entry runs through listenForPin, which fills in a Bundle and starts inputOnlinePin with
 * callbacks that clear isStartPinBlock, store the PIN in mPin and forward to the caller's
 * listener. waitForPin adds a blocking poll on flags that an internal listener sets, so these
 * fields are shared between the calling thread and the callback thread.
 */
package com.evretec.smartposapi.ped;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.evretec.SoSDKManager;
import com.evretec.aidl.pinservice.DeviceServiceEngine;
import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.aidl.pinservice.PinPad;
import com.evretec.aidl.pinservice.PinPadInputListener;
import com.evretec.aidl.pinservice.PinServiceListener;
import com.evretec.command.ped.CmdPed;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

/**
 * 密码键盘管理类
 */

public class PedVeriAuth {
    /**
     * Single shared instance, so every field below is process-wide: an open or a PIN entry started
     * by one caller is seen by all callers.
     */
    private static PedVeriAuth self = null;
    private static final String TAG = PedVeriAuth.class.getSimpleName();
    public static final String ACTION = "com.evretec.aidlserver.PinPadService";
    private static final String SDK_SERVICE = "SoSDKService";
    /**
     * Bundle of the latest listenForPin call; the confirm callback reads its "encrypted" entry to
     * decide what to hand the caller's listener.
     */
    private Bundle mParam = new Bundle();
    private PinPad mPadinPad = null;
    /**
     * True once a PinPad handle is held, through open or the service connection; close,
     * unBindPinPad and onServiceDisconnected clear it, and most public methods check it first.
     */
    private boolean isBinded = false;
    private boolean isError = false;
    /**
     * Marks a PIN entry in progress: a second entry is refused with -2 while it is set, and
     * cancelRequestPin needs it set. Each pad callback clears it, and so do start failures.
     */
    private boolean isStartPinBlock = false;
    /**
     * isError, isUserCancel, isConfirm and mResult report the outcome to waitForPin; the internal
     * listener sets them, and waitForPin resets them before each wait.
     */
    private boolean isUserCancel = false;
    private boolean isConfirm = false;
    private int mResult = 0;
    /**
     * PIN data from the last confirmed entry, online or offline; the internal listener nulls it on
     * cancel or error, and clearOffPinData nulls it on request.
     */
    private byte[] mPin = null;
    private PinPadInputListener listener;
    private OperationPinListener operationListener;
    /**
     * Start of the idle window that waitForPin measures its timeout from; each keypress resets it.
     */
    private long startTime = 0;
    /**
     * Carries the start result from doStartPinInputAfterConnected back to listenForPin.
     */
    private boolean isPinStartFailed = false;
    /**
     * Context that bindPinPad used, kept so unBindPinPad can unbind through the same context.
     */
    private Context mBindContext = null;

    private PedVeriAuth() {
    }

    /**
     * Creates the instance on first call and returns the same object afterwards.
     */
    public static PedVeriAuth getInstance() {
        if (self == null) {
            self = new PedVeriAuth();
        }
        return self;
    }

    /**
     * Connection callbacks for the bindPinPad path. On connect the PinPad is taken from the engine
     * and isBinded is set even if getPinPad threw, so the pad calls that check mPadinPad for null
     * skip the remote step.
     */
    @Deprecated
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            isBinded = false;
            mPadinPad = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DeviceServiceEngine deviceServiceEngine = DeviceServiceEngine.Stub.asInterface(iBinder);
            Log.e(TAG, "Application bind: " + deviceServiceEngine);
            try {
                mPadinPad = deviceServiceEngine.getPinPad();
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "mPadinPad:" + mPadinPad);
            isBinded = true;

        }
    };

    /**
     * Acts only while isBinded. It unbinds only when bindPinPad recorded a context, so after
     * open() it just drops the handle, as close does.
     */
    @Deprecated
    public void unBindPinPad() {
        if (isBinded) {
            Log.e(TAG, "Application unBind()");
            if (mBindContext != null) {
                mBindContext.unbindService(serviceConnection);
                mBindContext = null;
            }
            mPadinPad = null;
            isBinded = false;
        }
    }

    /**
     * Asynchronous and always returns 0: isBinded becomes true only when onServiceConnected runs
     * later, so calls made before then still get -1. A call while already bound does nothing.
     */
    @Deprecated
    public int bindPinPad(Context context) {
        if (!isBinded) {
            long startTime = System.currentTimeMillis();
            Intent intent = new Intent(ACTION);
            intent.setPackage("com.evretec.pinpadservice");
            // setPackage makes the intent explicit, which Android requires for bindService.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            mBindContext = context;
        }
        return 0;
    }

    /**
     * Synchronous open. It returns -3 for any logicalID other than 0, -1 if a handle is already
     * held, -2 when the SDK service or its PinPad is unavailable or the lookup throws, and 0 on
     * success.
     */
    public int open(Context context, int logicalID) {
        if (logicalID != 0) {
            Log.e(TAG, "不合法的logicalID");
            return -3;
        }

        if (isBinded) {
            Log.e(TAG, "打开失败,密码键盘已打开");
            return -1;
        }

        // getSystemService returns null for a name with no registered service, which leads to -2
        // below.
        SoSDKManager sosdkManager = (SoSDKManager) context.getSystemService(SDK_SERVICE);

        if (sosdkManager == null) {
            isBinded = false;
            return -2;
        }
        try {
            mPadinPad = sosdkManager.getK21PinpadService();
            if (mPadinPad == null) {
                isBinded = false;
                return -2;
            }
            isBinded = true;
        } catch (Exception e) {
            e.printStackTrace();
            isBinded = false;
            return -2;
        }
        return 0;
    }

    /**
     * Drops only the local handle and flag without any remote call; returns -1 if nothing was
     * open.
     */
    public int close() {
        if (isBinded) {
            isBinded = false;
            mPadinPad = null;
            return 0;
        }
        Log.e(TAG, "关闭失败，密码键盘未打开");
        return -1;
    }

    /**
     * Narrows each int to its low 8 bits before delegating, so a keyID of 0x1FF reaches the other
     * overload as -1. The flag argument passed there is null.
     */
    public int encryptPIN(int int_keyID, int int_pinAlgMode, int int_pinblockFmt, byte[] sz_pan, String data,
                          String[] encryptedPinBlock) throws SDKException, PINPADException {
        Log.e("", "encryptPIN--------");
        return encryptPIN((byte) int_keyID, (byte) int_pinAlgMode, (byte) int_pinblockFmt, sz_pan, data, null,
                encryptedPinBlock);
    }

    public int encryptPIN(int int_keyID, int int_pinAlgMode, int int_pinblockFmt, byte[] sz_pan, String data,
                          byte[] flag, String[] encryptedPinBlock) throws SDKException, PINPADException {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }
        // Picks the key type passed to CmdPed: algorithm modes 3 and 5 give 2, modes 6 and 7 give
        // 3, and any other mode gives 1.
        int keysType = 1;
        switch (int_pinAlgMode) {
            case 3:
            case 5:
                keysType = 2;
                break;
            case 6:
            case 7:
                keysType = 3;
                break;
            default:
                keysType = 1;
                break;
        }
        Log.d("", "keysType:keysType     type:" + keysType);
        // Success means CmdPed returned a non-empty first element. That text is copied into
        // encryptedPinBlock[0], so the caller must supply an array with at least one slot; an
        // empty or null result gives -2.
        String[] encryptedInfo = CmdPed.getInstance().encryptPIN((byte) int_keyID, (byte) int_pinAlgMode,
                (byte) int_pinblockFmt, sz_pan, data, flag, (byte) keysType);
        if (encryptedInfo[0] != null && encryptedInfo[0].length() >= 1) {
            encryptedPinBlock[0] = encryptedInfo[0];
            return 0;
        }
        return -2;
    }

    /**
     * Always returns 0 once the pad is open; failures surface as SDKException or PINPADException.
     * The hex command string is converted to bytes, and the KSN and MAC are copied into the
     * caller's non-null mac_result.
     */
    public int calculateMAC(byte int_keyID, byte int_pinAlgMode, String CommInHex, byte[] iv, byte macmodeflag,
                            byte[] sz_pan, MACResult mac_result) throws SDKException, PINPADException {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }

        int updateFlg = macmodeflag;
        // In mode 1 the update flag is macmodeflag minus 0x80 narrowed to a byte: 0x81 is -127 as
        // an int, -127 - 128 = -255, and (byte) -255 is 0x01. In other modes it is the same byte
        // as macmodeflag.
        if (int_pinAlgMode == 1) {
            updateFlg = (byte) ((int) macmodeflag - 0x80);
        }
        MACResult macResult = CmdPed.getInstance().calculateMAC(int_keyID, (byte) 0, int_pinAlgMode,
                (byte) 3,
                StringUtil.hexStr2Bytes(CommInHex), iv, macmodeflag, sz_pan,
                (byte) updateFlg);

        mac_result.setKSN(macResult.getKSN());
        mac_result.setMAC(macResult.getMAC());
        return 0;
    }

    public int calculateMAC(byte int_keyID, byte int_pinAlgMode, String CommInHex, byte[] iv, byte macmodeflag,
                            MACResult mac_result) throws SDKException, PINPADException {
        // Same call with no PAN.
        return calculateMAC(int_keyID, int_pinAlgMode, CommInHex, iv, macmodeflag, null, mac_result);
    }

    /**
     * The size is a signed byte, so at most 127 bytes can be asked for and a negative size gives
     * -2. buffer must be at least as long as the returned data, or arraycopy throws
     * IndexOutOfBoundsException; a null result gives -3.
     */
    public int getRandom(byte bufferSize, byte[] buffer) throws SDKException {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }

        if (bufferSize < 0 || buffer == null) {
            return -2;
        }

        byte[] result = CmdPed.getInstance().getRandom((int) bufferSize);
        if (result == null) {
            return -3;
        }
        System.arraycopy(result, 0, buffer, 0, result.length);
        return 0;
    }

    public int getSN(String[] SN) throws SDKException {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }

        if (SN == null) {
            return -2;
        }

        // Reads the serial number with product command 1 into SN[0], so SN needs at least one
        // slot; a null reply gives -3.
        SN[0] = TerminalManager.getInstance().getProductCmd((byte) 1);
        if (SN[0] == null) {
            return -3;
        }
        return 0;
    }

    /**
     * Its locally computed check value stands in for the slot's KCV when reading that KCV fails
     * with the origin-key error code.
     */
    private final byte sz_DefaultMasterKey[] = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    //根据第1个参数oldKeyID这个坐标（slot）来判断更新哪个密钥。
    //oldKey的KCV须与该位置现有密钥的KCV一致，才会写入newMasterKey。
    public int updateMasterKey(int oldKeyID, byte[] oldKey, byte[] newMasterKey) {
        // Returns -1 when the pad is not open, -4 when reading the slot KCV throws SDKException,
        // -3 when either KCV is missing, -6 when they differ, -2 when the load is rejected, -5
        // when the load throws, and 0 on success. Key type 5 is used to read the slot.
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }
        //先读取oldKeyID对应密钥的KCV
        byte[] oldKcv = null;
        try {
            oldKcv = Ped.getInstance().calculateKeyKCV((byte) oldKeyID,
                    (byte) 5);
        } catch (PINPADException e) {
            e.printStackTrace();
            if (PINPADException.PINPAD_CODE_ERR_ORIGIN_KEY_EXIST[0].equals(e.getErrCode())) {
                //此错误码下改用默认主密钥的KCV
                oldKcv = Ped.getInstance().calculateKeyCheckValue(
                        StringUtil.byte2HexStr(sz_DefaultMasterKey));
            }
        } catch (SDKException e) {
            e.printStackTrace();
            return -4;
        }
        //得到旧密钥的KCV
        byte[] inputOldKcv = Ped.getInstance().calculateKeyCheckValue(
                StringUtil.byte2HexStr(oldKey));
        // A PINPADException with any other error code leaves oldKcv null and ends here with -3.
        if (oldKcv == null || inputOldKcv == null) {
            return -3;
        } else {
            Log.e("x---oldKcv:" + StringUtil.byte2HexStr(oldKcv) + "   inputOldKcv:"
                    + StringUtil.byte2HexStr(inputOldKcv));
            if (Arrays.equals(oldKcv, inputOldKcv)) {
                try {
                    // Writes the new key into the same slot and passes its locally computed check
                    // value along with it.
                    if (Ped.getInstance().loadMKey((byte) 1, (byte) oldKeyID,
                            StringUtil.byte2HexStr(newMasterKey), 1, 2, StringUtil.byte2HexStr(
                                    Ped.getInstance().calculateKeyCheckValue(
                                            StringUtil.byte2HexStr(newMasterKey))), false)) {
                        return 0;
                    } else {
                        return -2;
                    }
                } catch (SDKException e) {
                    e.printStackTrace();
                    return -5;
                } catch (PINPADException e) {
                    e.printStackTrace();
                    return -5;
                }
            } else {
                return -6;
            }
        }
    }

    //根据第1个参数oldKeyID这个坐标（slot）来判断更新哪个密钥。
    //oldKey的KCV须以该位置现有密钥的KCV开头，才会写入newMasterKey。
    public int updateMasterKeyByMkeytype(int oldKeyID, byte[] oldKey, byte[] newMasterKey, byte mKeyType) {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }
        //先读取oldKeyID对应密钥的KCV
        byte[] oldKcv = null;
        // Chooses the slot key type read below: mKeyType 4 gives 21, 6 gives 37, and any other
        // value gives 5.
        byte keytype = (byte) 5;
        if (mKeyType == 4) {
            keytype = (byte) 21;
        } else if (mKeyType == 6) {
            keytype = (byte) 37;
        }
        try {
            oldKcv = Ped.getInstance().calculateKeyKCV((byte) oldKeyID, keytype);
        } catch (PINPADException e) {
            e.printStackTrace();
            if (PINPADException.PINPAD_CODE_ERR_ORIGIN_KEY_EXIST[0].equals(e.getErrCode())) {
                //此错误码下改用默认主密钥的KCV
                oldKcv = Ped.getInstance().calculateKeyCheckValue(
                        StringUtil.byte2HexStr(sz_DefaultMasterKey));
            }
        } catch (SDKException e) {
            e.printStackTrace();
            return -4;
        }
        //得到旧密钥的KCV
        byte[] inputOldKcv = null;
        if (mKeyType != 4
                && mKeyType != 6) {
            inputOldKcv = Ped.getInstance().calculateKeyCheckValue(
                    StringUtil.byte2HexStr(oldKey));
        }
        if (oldKcv == null || (inputOldKcv == null)) {
            return -3;
        } else {
            Log.e("xxx---oldKcv:" + StringUtil.byte2HexStr(oldKcv) + "   inputOldKcv:"
                    + StringUtil.byte2HexStr(inputOldKcv));
            // Compared as hex text, so a slot KCV of "A1B2C3" accepts an input KCV of "A1B2C3D4",
            // but a slot KCV longer than the input KCV never matches.
            if (StringUtil.byte2HexStr(inputOldKcv).startsWith(StringUtil.byte2HexStr(oldKcv))) {
                try {
                    // Unlike updateMasterKey, this passes mKeyType as the key-type argument and an
                    // empty check-value string.
                    if (Ped.getInstance().loadMKey(
                            (byte) 1,
                            (byte) oldKeyID,
                            StringUtil.byte2HexStr(newMasterKey),
                            1, (int) mKeyType, "", false
                    )) {
                        return 0;
                    } else {
                        return -2;
                    }
                } catch (SDKException e) {
                    e.printStackTrace();
                    return -5;
                } catch (PINPADException e) {
                    e.printStackTrace();
                    return -5;
                }
            } else {
                return -6;
            }
        }
    }

    /**
     * Returns -2 when Ped reports failure; exceptions from Ped reach the caller unchanged.
     */
    public int loadWorkKey(byte mkIndex, byte keyIndex, String encryptedMK, String encryptedPK) throws SDKException, PINPADException {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }

        if (!Ped.getInstance().loadWorkKey(mkIndex, keyIndex, encryptedMK, encryptedPK)) {
            return -2;
        }

        return 0;
    }

    /**
     * Same call with no second output buffer.
     */
    public int desEncByWKey(byte keyidx, byte sourceType, byte enflg, byte enctype, byte[] ivdata, byte[] indata,
                            byte[] outdata) throws SDKException, PINPADException {
        return desEncByWKey(keyidx, sourceType, enflg, enctype, ivdata, indata, null, outdata);
    }

    /**
     * On success it returns the number of bytes written rather than 0. outdata must be non-null
     * (-2) and large enough for the result; a null result from Ped gives -3.
     */
    public int desEncByWKey(byte keyidx, byte sourceType, byte enflg, byte enctype, byte[] ivdata, byte[] indata,
                            byte[] outdata2, byte[] outdata) throws SDKException, PINPADException {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }

        if (outdata == null) {
            return -2;
        }

        byte[] result = Ped.getInstance().desEncByWKey(keyidx, sourceType, enflg, enctype, ivdata, indata, outdata2);
        if (result == null) {
            return -3;
        }
        System.arraycopy(result, 0, outdata, 0, result.length);
        return result.length;
    }

    /**
     * Runs without the isBinded check; bc is narrowed to a byte.
     */
    public byte[] touchScreenPinpad(byte br, int bc, byte[] btparameter) throws SDKException, PINPADException {
        return CmdPed.getInstance().touchScreenPinpad(br, (byte) bc, btparameter);
    }

    /**
     * Switch mode 0 takes over the touch screen and mode 1 releases it. The pad service can also
     * reach this through the PinServiceListener set up during PIN entry.
     */
    public boolean takeoverTouchScreen(byte[] btkeymap, int nLcdLay, byte maskvalue) throws SDKException {
        return CmdPed.getInstance().switchTouchScreen((byte) 0, btkeymap, (byte) nLcdLay, maskvalue);
    }

    /**
     * Release sends no key map, layout 0 and a mask of -1, which is 0xFF.
     */
    public boolean releaseTouchScreen() throws SDKException {
        return CmdPed.getInstance().switchTouchScreen((byte) 1, null, (byte) 0, (byte) -1);
    }

    public byte[] getTouchScreenState() throws SDKException {
        return CmdPed.getInstance().getTouchScreenState();
    }

    public int showText(int nline, String text, boolean clearFirst) {
        Log.d(TAG, "showText(" + nline + ", " + text + ", " + clearFirst + ")");
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }

        if (nline < 1 || nline > 3) {
            Log.e(TAG, "无效的lineIndex");
            return -2;
        }

        if (mPadinPad != null) {
            try {
                return mPadinPad.showText(nline, text, clearFirst);
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Writes without clearing first.
     */
    public int showText(int nline, String text) {
        return showText(nline, text, false);
    }

    /**
     * Returns 0 even when the remote call fails or no handle is held.
     */
    public int clearText() {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }

        if (mPadinPad != null) {
            try {
                mPadinPad.clearText();
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * -2 for negative bounds or min above max; -3 when no handle is held or the remote call fails.
     */
    public int setPINLength(int minPinlen, int maxPinlen) {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }
        if (minPinlen < 0 || maxPinlen < 0 || minPinlen > maxPinlen) {
            Log.e(TAG, "无效pinlen");
            return -2;
        }

        if (mPadinPad != null) {
            // Expands the range into each allowed length: min 4 and max 6 give {4, 5, 6}, and min
            // equal to max gives a single entry.
            int length = maxPinlen - minPinlen + 1;
            int[] lengths = new int[length];
            for (int i = 0; i < length; i++) {
                lengths[i] = minPinlen + i;
            }

            try {
                mPadinPad.setPINLength(lengths);
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
                return -3;
            }
        } else {
            return -3;
        }
        return 0;
    }

    /**
     * The array is passed on as given; only null is refused.
     */
    public int setPINLength(int[] pinlens) {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }
        if (pinlens == null) {
            Log.e(TAG, "无效pinlen");
            return -2;
        }

        if (mPadinPad != null) {
            try {
                mPadinPad.setPINLength(pinlens);
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
                return -3;
            }
        } else {
            return -3;
        }
        return 0;
    }

    /**
     * Writes isOnline into the caller's own Bundle. listenForPin then requires a keyID entry and
     * throws SDKException without one.
     */
    public int waitForPinBlock(Bundle param, int timeout_ms, boolean voicePrompt, boolean keyPrompt, byte[] pinData) throws SDKException {
        param.putBoolean("isOnline", true);
        return waitForPin(param, timeout_ms, voicePrompt, keyPrompt, pinData);
    }

    /**
     * Uses a fresh Bundle and no output buffer; the offline PIN is read afterwards through
     * getOffPinData.
     */
    public int waitForOffPinBlock(int timeout_ms, boolean voicePrompt, boolean keyPrompt) throws SDKException {
        Log.d(TAG, "waitForOffPinBlock--timeout_ms:" + timeout_ms + "  voicePrompt:" + voicePrompt);
        Bundle params = new Bundle();
        params.putBoolean("isOnline", false);
        return waitForPin(params, timeout_ms, voicePrompt, keyPrompt, null);
    }

    /**
     * Blocks the calling thread. Returns -1 when the pad is not open, -2 when an entry is already
     * running, -3 on cancel, -4 on a pad error other than 0xFF, and 0 on confirm. It returns -5
     * for error 0xFF, a failed start, an SDKException or a timeout.
     */
    private int waitForPin(Bundle param, int timeout_ms, boolean voicePrompt, boolean keyPrompt, byte[] pinData) {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }
        if (isStartPinBlock) {
            return -2;
        }

        // Reset so that outcomes left over from an earlier entry cannot end this wait at once.
        isConfirm = false;
        isUserCancel = false;
        isError = false;
        mResult = 0;
        startTime = System.currentTimeMillis();

        try {
            // listenForPin marks the entry as started and routes the pad events to mListener,
            // whose flags this loop reads.
            if (listenForPin(param, timeout_ms, voicePrompt, keyPrompt, mListener) != 0) {
                return -5;
            }
            isStartPinBlock = true;

            // Polls until the listener reports confirm, cancel or error
            while (true) {
                // A timeout of 0 or less waits without limit. The window restarts on each
                // keypress, so with 30000 ms the wait ends only after 30 seconds with no key
                // pressed, not 30 seconds in total.
                if (isUserCancel) {
                    break;
                } else if (isError) {
                    break;
                }
                long currentTime = System.currentTimeMillis();
                long diff_time = currentTime - startTime;
                if (timeout_ms > 0 && diff_time > timeout_ms) {
                    break;
                }
                try {
                    // An interrupt is logged and the loop keeps polling.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isConfirm) {
                    break;
                }
            }

            // Cleared here because this thread has stopped waiting, whichever way the loop ended.
            isStartPinBlock = false;
            if (isUserCancel) {
                return -3;
            } else if (isError) {
                return mResult == 0xFF ? -5 : -4;
            } else if (isConfirm) {
                // Copies only when both buffers exist; pinData must hold at least mPin.length
                // bytes.
                if (pinData != null && mPin != null) {
                    System.arraycopy(mPin, 0, pinData, 0, mPin.length);
                }
                return 0;
            } else {
                return -5;
            }
        } catch (SDKException e) {
            e.printStackTrace();
            isStartPinBlock = false;
            return -5;
        }
    }

    /**
     * Internal listener used by waitForPin that turns pad events into the polled flags. The PIN
     * itself is stored in mPin by the pad callback before this listener is called.
     */
    private OperationPinListener mListener = new OperationPinListener() {
        private int lastInputValue = 0;

        @Override
        public void onInput(int input, int totalInputNumbers) {
            // Restarts waitForPin's idle timeout on every key.
            startTime = System.currentTimeMillis();
            lastInputValue = input;
        }

        @Override
        public void onConfirm(byte[] pin, boolean isNonePin) {
            Log.d(TAG, "onConfirm() isNonePin: " + isNonePin);
            isConfirm = true;
            lastInputValue = 0;
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel()");
            isUserCancel = true;
            // A cancel discards any stored PIN.
            mPin = null;
            lastInputValue = 0;
        }

        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "onError(" + errorCode + ")");
            isError = true;
            mResult = errorCode;
            // The error code is kept for waitForPin, which maps 0xFF to -5 and any other code to
            // -4.
            mPin = null;
            lastInputValue = 0;
        }
    };

    /**
     * Returns the stored array itself, which holds data from the last confirmed entry, online or
     * offline.
     */
    public byte[] getOffPinData() {
        return mPin;
    }

    public void clearOffPinData() {
        mPin = null;
    }

    /**
     * Returns at once; the outcome arrives through the listener's callbacks. The Bundle must
     * contain keyID, or SDKException is thrown.
     */
    public int listenForPinBlock(Bundle param, int timeout_ms, boolean voicePrompt, boolean keyPrompt, OperationPinListener listener) throws SDKException {
        param.putBoolean("isOnline", true);
        return listenForPin(param, timeout_ms, voicePrompt, keyPrompt, listener);
    }

    /**
     * Offline entry with a fresh Bundle; on confirm the listener receives null and the PIN is kept
     * for getOffPinData.
     */
    public int listenForOfflinePin(int timeout_ms, boolean voicePrompt, boolean keyPrompt, OperationPinListener listener) throws SDKException {
        Bundle params = new Bundle();
        params.putBoolean("isOnline", false);
        return listenForPin(params, timeout_ms, voicePrompt, keyPrompt, listener);
    }

    /**
     * Checks run in this order: open pad, non-null Bundle, no entry in progress. The method then
     * marks the entry as started, fills in the keys the pad service reads and starts input. It
     * returns -3 when the start fails.
     */
    private int listenForPin(Bundle param, int timeout_ms, boolean voicePrompt, boolean keyPrompt, OperationPinListener ope_listener) throws SDKException {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }
        if (param == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        if (isStartPinBlock) {
            return -2;
        }
        isStartPinBlock = true;

        param.putBoolean("voicePrompt", voicePrompt);
        param.putBoolean("keyPrompt", keyPrompt);
        param.putInt("languageType", param.getInt("languageType", 0));
        // These three keys are rewritten only when present; a value stored under a non-int type
        // becomes 4, 3 or 1, because Bundle.getInt falls back to its default on a type mismatch.
        if (param.containsKey("pinAlgMode")) {
            param.putInt("pinAlgMode", param.getInt("pinAlgMode", 4));
        }
        if (param.containsKey("panFlag")) {
            param.putInt("panFlag", param.getInt("panFlag", 3));
        }
        if (param.containsKey("keysType")) {
            param.putInt("keysType", param.getInt("keysType", 1));
        }
        param.putInt("timeout", timeout_ms);

        // Online entry copies keyID into mkeyidx, the master-key index handed to the pad, and
        // copies pan as well; pan is null when absent.
        if (param.getBoolean("isOnline")) {
            if (!param.containsKey("keyID")) {
                Log.e(TAG, "未指定工作密钥组ID");
                // Cleared before throwing so that the failed call does not block the next entry.
                isStartPinBlock = false;
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
            param.putInt("mkeyidx", param.getInt("keyID"));
            param.putString("pan", param.getString("pan"));
        }
        // Mirrors isOnline; the confirm callback reads it later to choose between the online and
        // offline paths.
        param.putBoolean("encrypted", param.getBoolean("isOnline"));
        if (param.containsKey("promptString")) {
            param.putString("promptString", param.getString("promptString"));
        }
        if (param.containsKey("lineIndex_2")) {
            param.putString("lineIndex_2", param.getString("lineIndex_2"));
        }
        if (param.containsKey("lineIndex_3")) {
            param.putString("lineIndex_3", param.getString("lineIndex_3"));
        }
        // Stored before starting so the callbacks see this request's Bundle and listener; a later
        // call replaces both.
        this.mParam = param;
        this.operationListener = ope_listener;
        doStartPinInputAfterConnected();
        if (isPinStartFailed) {
            isStartPinBlock = false;
            return -3;
        }
        return 0;
    }

    /**
     * Starts both online and offline entry through inputOnlinePin. It registers one stub that
     * forwards key, error, confirm and cancel events, and another that lets the pad service call
     * back here for touch-screen control and PIN encryption. A null handle or a RemoteException is
     * reported through isPinStartFailed.
     */
    private void doStartPinInputAfterConnected() {
        isPinStartFailed = false;
        try {
            // Offline Bundles carry no mkeyidx, so index 1 is used.
            int masterKeyIndex = mParam == null ? 1 : mParam.getInt("mkeyidx", 1);
            if (mPadinPad != null) {
                mPadinPad.inputOnlinePin(masterKeyIndex, mParam, new PinPadInputListener.Stub() {
                    @Override
                    public void onInput(int input, int totalInputNumbers) throws android.os.RemoteException {
                        if (operationListener != null) {
                            operationListener.onInput(input, totalInputNumbers);
                        } else {
                            Log.e(TAG, "operationListener is null");
                        }
                    }

                    @Override
                    public void onError(int errCode) throws android.os.RemoteException {
                        // Each ending callback clears isStartPinBlock before forwarding, so the
                        // caller may start a new entry from inside its own callback.
                        isStartPinBlock = false;
                        if (operationListener != null) {
                            operationListener.onError(errCode);
                        } else {
                            Log.e(TAG, "operationListener is null");
                        }
                    }

                    @Override
                    public void onConfirm(byte[] data, boolean isNonePin) throws android.os.RemoteException {
                        isStartPinBlock = false;
                        // Online entry passes the data to the caller; offline entry keeps it in
                        // mPin and passes null. mPin is updated only when a listener is
                        // registered.
                        boolean encrypted = mParam == null ? false : mParam.getBoolean("encrypted", false);
                        if (operationListener != null) {
                            if (encrypted) {
                                Log.i(TAG, "onlinePin received");
                                mPin = data;
                                operationListener.onConfirm(data, isNonePin);
                            } else {
                                Log.i(TAG, "offlinePin received");
                                mPin = data;
                                operationListener.onConfirm(null, isNonePin);
                            }
                        } else {
                            Log.e(TAG, "operationListener is null");
                        }
                    }

                    @Override
                    public void onCancel() throws android.os.RemoteException {
                        isStartPinBlock = false;
                        if (operationListener != null) {
                            operationListener.onCancel();
                        } else {
                            Log.e(TAG, "operationListener is null");
                        }
                    }
                }, new PinServiceListener.Stub() {
                    // Called by the pad service; an SDKException is reported to it as false.
                    @Override
                    public boolean takeoverTouchScreen(byte[] btkeymap, int nLcdLay, byte maskvalue) throws android.os.RemoteException {
                        try {
                            return PedVeriAuth.getInstance().takeoverTouchScreen(btkeymap, nLcdLay, maskvalue);
                        } catch (SDKException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public boolean releaseTouchScreen() throws android.os.RemoteException {
                        try {
                            return PedVeriAuth.getInstance().releaseTouchScreen();
                        } catch (SDKException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public byte[] getTouchScreenState() throws android.os.RemoteException {
                        try {
                            return PedVeriAuth.getInstance().getTouchScreenState();
                        } catch (SDKException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    // Lets the pad service have a PIN block encrypted through Ped; any exception
                    // is returned to the service as null.
                    @Override
                    public String encryptPIN(int int_keyID, int int_pinBlockPadFlag, int int_pinblockFmt, byte[] sz_pan, String data) throws android.os.RemoteException {
                        try {
                            return Ped.getInstance().encryptPIN(int_keyID, int_pinBlockPadFlag, int_pinblockFmt, sz_pan, data);
                        } catch (SDKException e) {
                            e.printStackTrace();
                        } catch (PINPADException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            } else {
                isPinStartFailed = true;
            }
        } catch (android.os.RemoteException e) {
            e.printStackTrace();
            isPinStartFailed = true;
        }
    }

    /**
     * Returns 0 when no handle is held or the remote call fails.
     */
    public int getMaxPINLength() {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }

        if (mPadinPad != null) {
            try {
                return mPadinPad.getMaxPINLength();
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns -3 when no entry is in progress and -2 when the service refuses the cancel. A
     * RemoteException still gives 0. isStartPinBlock is not cleared here; a pad callback clears
     * it.
     */
    public int cancelRequestPin() {
        if (!isBinded) {
            Log.e(TAG, "密码键盘未打开");
            return -1;
        }
        if (!isStartPinBlock) {
            return -3;
        }

        if (mPadinPad != null) {
            try {
                if (mPadinPad.cancelPinRequest() == false) {
                    return -2;
                }
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

}
