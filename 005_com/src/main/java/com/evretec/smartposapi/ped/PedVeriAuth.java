/*
 * Wraps a remote pin pad service in a single shared instance whose methods report results as
 * integer status codes. open obtains the PinPad from the SoSDKService system service and sets
 * isBinded, which most operations check first; close clears it. Key and crypto work (PIN
 * encryption, MAC, random bytes, master and work keys, DES) goes to the CmdPed and Ped command
 * classes, while text display, PIN length and PIN entry go through the PinPad interface.
 * listenForPin normalizes the request Bundle and registers callbacks that relay events to a
 * caller's OperationPinListener, and waitForPin adds a blocking poll on top using mListener and
 * shared flags. isStartPinBlock keeps two PIN entries from running at once.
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
import com.evretec.aidl.pinpadservice.DeviceServiceEngine;
import com.evretec.aidl.pinpadservice.OperationPinListener;
import com.evretec.aidl.pinpadservice.PinPad;
import com.evretec.aidl.pinpadservice.PinPadInputListener;
import com.evretec.aidl.pinpadservice.PinServiceListener;
import com.evretec.command.ped.CmdPed;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

/**
 * 密码键盘模块，提供对键盘密码输入、PIN加密等功能
 */
public class PedVeriAuth {

	/**
	 * Single shared instance, created on the first getInstance call; all connection and PIN entry
	 * state below lives on it.
	 */
	private static PedVeriAuth self = null;
	private static final String TAG = PedVeriAuth.class.getSimpleName();

	/**
	 * Intent action used only by the deprecated bindPinPad path; open looks the service up through
	 * SDK_SERVICE instead.
	 */
	public static final String ACTION = "com.evretec.aidlserver.PinService";
	private static final String SDK_SERVICE = "SoSDKService";

	private PinPadInputListener listener;
	private OperationPinListener operationListener;
	private PedVeriAuth() {
	}

	public static PedVeriAuth getInstance() {
		if (self == null) {
			self = new PedVeriAuth();
		}
		return self;
	}

	/**
	 * mPadinPad is the remote interface set by open or onServiceConnected, isBinded is the open
	 * flag the public operations test, and mBindContext is kept so unBindPinPad can unbind.
	 */
	private PinPad mPadinPad = null;
	private boolean isBinded = false;
	private Context mBindContext = null;

	/**
	 * Callbacks for the deprecated bind path; the connection arrives asynchronously, so isBinded
	 * turns true only here, after bindPinPad has already returned.
	 */
	@Deprecated
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
			mPadinPad = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DeviceServiceEngine deviceService = DeviceServiceEngine.Stub
					.asInterface(service);
			Log.e(TAG, "Application bind: " + deviceService);
			try {
				// If getPinPad throws, mPadinPad stays null while isBinded still turns true below,
				// so display and PIN methods then skip their remote call.
				mPadinPad = deviceService.getPinPad();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			Log.e(TAG, "mPadinPad:" + mPadinPad);
			isBinded = true;
		}
	};

	@Deprecated
	public void unBindPinPad() {
		// Does nothing unless bound; mBindContext is null when open was used, and then only local
		// state is cleared.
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

	@Deprecated
	public int bindPinPad(Context context) {
		Intent itSerivce;
		// bindService returns at once, so methods keep returning -1 until onServiceConnected runs;
		// this method returns 0 whether or not binding started.
		if (!isBinded) {
			long starttime= System.currentTimeMillis();
			itSerivce = new Intent(ACTION);
			itSerivce.setPackage("com.evretec.pinpadservice");
			context.bindService(itSerivce, serviceConnection,
					Context.BIND_AUTO_CREATE);
			mBindContext = context;
		}
		return 0;
	}

	/**
	 * Return codes: -3 for any logicalID other than 0, -1 if already open, -2 when the system
	 * service or its PinPad is unavailable, 0 on success.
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
		SoSDKManager sosdkManager = (SoSDKManager) context
				.getSystemService(SDK_SERVICE);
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
		} catch (RemoteException e) {
			e.printStackTrace();
			isBinded = false;
			return -2;
		}
		isBinded = true;
		return 0;
	}

	/**
	 * Only local state is reset; nothing is sent to the service, and a second close returns -1.
	 */
	public int close() {
		if (isBinded) {
			isBinded = false;
			mPadinPad = null;
			return 0;
		} else {
			Log.e(TAG, "关闭失败，密码键盘未打开");
			return -1;
		}
	}

	/**
	 * Convenience overload that passes a null random to the full version.
	 */
	public int encryptPIN(int mKeyIdx, int keysType, int PANFlag, byte[] PAN,
			String password, String[] pinResult) throws SDKException,
			PINPADException {

		return encryptPIN((byte) mKeyIdx, (byte) keysType, (byte) PANFlag, PAN,
				password, null, pinResult);
	}

	public int encryptPIN(int mKeyIdx, int keysType, int PANFlag, byte[] PAN,
			String password, byte[] random, String[] pinResult)
			throws SDKException, PINPADException {
		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");
			return -1;
		}

		// The encrypted PIN comes back in result[0] and is handed to the caller through the
		// pinResult out-array, so pinResult needs at least one slot.
		String[] result = CmdPed.getInstance().encryptPIN((byte) mKeyIdx,
				(byte) keysType, (byte) PANFlag, PAN, password, random, (byte) 1);
		// A null or empty first element counts as failure (-2) and pinResult is left untouched.
		if (result[0] == null || result[0].length() < 1)
			return -2;
		pinResult[0] = result[0];
		return 0;
	}

	public int calculateMAC(byte keyIndex, byte keyType, String data,
			byte[] CBCInitVec, byte desType, MACResult resultMac)
			throws SDKException, PINPADException {
		return calculateMAC(keyIndex, keyType, data, CBCInitVec, desType, null,
				resultMac);
	}

	public int calculateMAC(byte keyIndex, byte keyType, String data,
			byte[] CBCInitVec, byte desType, byte[] random, MACResult resultMac)
			throws SDKException, PINPADException {
		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");
			return -1;
		}
		// data is a hex string converted to bytes before sending; the KSN and MAC are copied into
		// the caller's resultMac instead of returning the object, so resultMac must be non-null.
		MACResult mac = CmdPed.getInstance().calculateMAC(keyIndex, (byte) 0,
				keyType, (byte) 3, StringUtil.hexStr2Bytes(data), CBCInitVec,
				desType, random, (byte) 1);

		resultMac.setKSN(mac.getKSN());
		resultMac.setMAC(mac.getMAC());

		return 0;
	}

	/**
	 * Random bytes go into the caller's buffer: -2 for a negative len or null buffer, -3 when the
	 * command returns nothing. random must be at least as long as the returned array or
	 * System.arraycopy throws IndexOutOfBoundsException.
	 */
	public int getRandom(byte len, byte[] random) throws SDKException {
		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");
			return -1;
		}
		if (len < 0 || random == null)
			return -2;
		byte[] result = CmdPed.getInstance().getRandom(len);
		if (result == null)
			return -3;
		System.arraycopy(result, 0, random, 0, result.length);
		return 0;
	}

	/**
	 * The serial number is returned through sn[0]; -3 when the product command yields null.
	 */
	public int getSN(String[] sn) throws SDKException {
		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");
			return -1;
		}
		if (sn == null)
			return -2;

		sn[0] = TerminalManager.getInstance()
				.getProductCmd((byte) 1);

		if (sn[0] == null)
			return -3;
		return 0;
	}

	/**
	 * Fixed 16-byte key whose check value stands in for the stored one when the slot reports the
	 * error code handled in updateMasterKey.
	 */
	private final byte[] DEFAULT_MASTER_KEY = {0x38, 0x38, 0x38, 0x38, 0x38,
			0x38, 0x38, 0x38,
			0x38, 0x38, 0x38, 0x38,
			0x38, 0x38, 0x38, 0x38};

	/**
	 * Replaces a master key only if the caller knows the current one: the KCV read from slot
	 * masterKeyID is compared with the KCV computed from oldMasterKey. Returns 0 when loaded, -1
	 * when not open, -2 when the load is rejected, -3 when a KCV is unavailable, and -4 on
	 * mismatch or exception.
	 */
	public int updateMasterKey(int masterKeyID, byte[] oldMasterKey, byte[] newMasterKey) {
		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");
			return -1;
		}
		byte[] oldKcv = null;
		try {
			oldKcv = Ped.getInstance().calculateWKeyKCV((byte) masterKeyID, (byte) 5);
		} catch (PINPADException e) {
			e.printStackTrace();
			// Only this error code gets the fallback; any other PINPADException leaves oldKcv
			// null, which becomes -3 below.
			if (PINPADException.PINPAD_CODE_ERR_ORIGIN_KEY_EXIST[0].equals(e.getErrCode())) {
				//使用默认主密钥的KCV做校验
				oldKcv = Ped.getInstance().calculateKeyCheckValue(StringUtil.byte2HexStr(DEFAULT_MASTER_KEY));
			}
		} catch (SDKException e) {
			e.printStackTrace();
			return -4;
		}
		byte[] inputOldKcv = Ped.getInstance().calculateKeyCheckValue(StringUtil.byte2HexStr(oldMasterKey));
		if (oldKcv == null || inputOldKcv == null)
			return -3;
		// Arrays.equals compares contents, so two separately computed KCV arrays match when their
		// bytes are equal.
		boolean checkRight = Arrays.equals(oldKcv, inputOldKcv);
		if (checkRight){
			try {
				// The new key's KCV is computed locally from newMasterKey and passed alongside it
				// as a hex string.
				boolean success = Ped.getInstance().loadMKey((byte) 1,(byte)masterKeyID,
						StringUtil.byte2HexStr(newMasterKey),
						1,
						2,
						StringUtil.byte2HexStr(Ped.getInstance().calculateKeyCheckValue(StringUtil.byte2HexStr(newMasterKey))),false);
				if (success)
					return 0;
				else
					return -2;
			} catch (SDKException e) {
				e.printStackTrace();
				return -4;
			} catch (PINPADException e) {
				e.printStackTrace();
				return -4;
			}
		}else{
			return -4;
		}
	}

	/**
	 * Delegates to Ped; a false result becomes -2 and exceptions from Ped propagate to the caller.
	 */
	public int loadWorkKey(byte mKeyIndex, byte keyType, String key, String kcv)
			throws SDKException, PINPADException {
		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");

			return -1;
		}

		boolean b = Ped.getInstance().loadWorkKey(mKeyIndex, keyType, key, kcv);

		if (!b)
			return -2;
		else
			return 0;
	}

	public int desEncByWKey(byte mKeyIdx, byte keyType, byte encryptMode,
			byte desType, byte[] data, byte[] CBCInitVec, byte[] resultDes)
			throws SDKException, PINPADException {
		return desEncByWKey(mKeyIdx, keyType, encryptMode, desType, data,
				CBCInitVec, null, resultDes);
	}

	/**
	 * Unlike most methods here, success returns the number of bytes written (result.length) rather
	 * than 0; -2 for a null resultDes, -3 when Ped returns null.
	 */
	public int desEncByWKey(byte mKeyIdx, byte keyType, byte encryptMode,
			byte desType, byte[] data, byte[] CBCInitVec, byte[] random,
			byte[] resultDes) throws SDKException, PINPADException {
		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");
			return -1;
		}
		if (resultDes == null)
			return -2;

		byte[] result = Ped.getInstance().desEncByWKey(mKeyIdx, keyType,
				encryptMode, desType, data, CBCInitVec, random);
		if (result == null)
			return -3;
		System.arraycopy(result, 0, resultDes, 0, result.length);
		return result.length;
	}

	/**
	 * 屏幕点击交易输入密钥
	 *
	 * @param randomNumDir
	 *            键盘数字的排列顺序
	 * @param num
	 *            按键数量
	 * @param coords
	 *            按键坐标数据
	 */
	public byte[] touchScreenPinpad(byte randomNumDir, int num,
			byte[] coords) throws SDKException, PINPADException {
		// num is narrowed to a byte. None of the touch screen methods check isBinded; they go
		// straight to CmdPed.
		return CmdPed.getInstance().touchScreenPinpad(randomNumDir,
				(byte) num, coords);
	}

	/**
	 * 屏幕点击交易接管屏幕
	 *
	 * @param pinLen
	 *            允许的密码位数
	 * @param timeout_second
	 *            超时时间
	 * @param offlinePinTag
	 *            线下PIN标志
	 */
	public boolean takeoverTouchScreen(byte[] pinLen, int timeout_second,
			byte offlinePinTag) throws SDKException {
		// Mode byte 0x00 is used here and 0x01 in releaseTouchScreen. timeout_second is narrowed
		// to a byte, so only its low 8 bits are sent: 200 arrives as 0xC8.
		return CmdPed.getInstance().switchTouchScreen((byte) 0x00, pinLen,
				(byte) timeout_second, offlinePinTag);
	}

	/**
	 * 释放触摸屏接管
	 */
	public boolean releaseTouchScreen() throws SDKException {
		return CmdPed.getInstance().switchTouchScreen((byte) 0x01, null,
				(byte) 0x00, (byte) 0xFF);
	}

	/**
	 * 获取触摸屏状态
	 *
	 * @return 返回触摸屏当前接管状态
	 */
	public byte[] getTouchScreenState() throws SDKException {
		return CmdPed.getInstance().getTouchScreenState();
	}

	/**
	 * 最多支持3行文本显示
	 * 
	 * @param lineIndex
	 *            显示位置,范围1~3
	 * @param message
	 *            文本
	 * @return 0: 成功 -1：设备未打开 -2：无效的lineIndex
	 */
	public int showText(int lineIndex, String message, boolean voicePrompt) {
		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");
			return -1;
		}
		// A lineIndex outside 1..3 returns -2 before any remote call.
		if (lineIndex < 1 || lineIndex > 3) {
			Log.e(TAG, "无效的lineIndex");
			return -2;
		}
		if(mPadinPad != null) {
			try {
				// The service's result is returned directly; if mPadinPad is null or the call
				// throws, execution falls through to 0.
				return mPadinPad.showText(lineIndex, message, voicePrompt);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Same as the three-argument form with voice prompt off.
	 */
	public int showText(int lineIndex, String message) {
		return showText(lineIndex, message, false);
	}

	/**
	 * 清除文本显示
	 * 
	 * @return 0: 成功 -1：设备未打开
	 */
	public int clearText() {
		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");
			return -1;
		}
		if(mPadinPad != null) {
			try {
				// A RemoteException is only logged, and the method still reports 0.
				mPadinPad.clearText();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 设置联机PIN输入过程中,能输入PIN的长度
	 * 
	 * @param minLen
	 * @param maxLen
	 * @return 0: 成功 -1：设备未打开 -3：无效pinlen
	 */
	public int setPINLength(int minLen, int maxLen) {
		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");
			return -1;
		}
		if (minLen < 0 || maxLen < 0 || minLen > maxLen) {
			Log.e(TAG, "无效pinlen");
			return -3;
		}
		if(mPadinPad!=null) {
			// The range is expanded into every allowed length, inclusive at both ends: minLen 4
			// and maxLen 6 give {4, 5, 6}, and equal bounds give one element.
			int[] tempArr = new int[maxLen - minLen + 1];
			for (int i = 0, j = minLen; i < tempArr.length; i++, j++) {
				tempArr[i] = j;
			}
			try {
				mPadinPad.setPINLength(tempArr);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 请求联机PIN输入
	 * 
	 * @param param
	 * @param timeout_ms
	 * @param voicePrompt
	 * @param pin
	 * @return
	 * @throws SDKException
	 */
	public int waitForPinBlock(Bundle param, int timeout_ms,
			boolean voicePrompt, byte[] pin) throws SDKException {
		// Marks the request online, so listenForPin will require "keyID" in param; the caller's
		// Bundle is modified in place.
		param.putBoolean("isOnline", true);
		return waitForPin(param, timeout_ms, voicePrompt, pin);
	}

	/**
	 * 请求线下PIN输入
	 * 
	 * @param timeout_ms
	 * @param voicePrompt
	 * @return
	 * @throws SDKException
	 */
	public int waitForOffPinBlock(int timeout_ms, boolean voicePrompt)
			throws SDKException {
		Log.d(TAG, "waitForOffPinBlock--timeout_ms:" + timeout_ms
				+ "  voicePrompt:" + voicePrompt);
		// A fresh Bundle with isOnline false needs no key ID; pin is null, so the entered data is
		// read later through getOffPinData.
		Bundle param = new Bundle();
		param.putBoolean("isOnline", false);
		return waitForPin(param, timeout_ms, voicePrompt, null);
	}

	/**
	 * mListener writes these flags, and waitForPin's polling loop reads them. mPin holds the last
	 * confirmed PIN data from online or offline entry.
	 */
	private byte[] mPin = null;
	private long startTime=0;
	private boolean isStartPinBlock = false;
	private boolean isUserCancel = false;
	private boolean isConfirm = false;
	private boolean isError = false;
	private int mResult = 0;
	private Bundle mParam = new Bundle();

	/**
	 * Blocks the caller by polling every 50 ms until the listener reports confirm, cancel or
	 * error. When timeout_ms is positive, the loop also ends once the elapsed time exceeds it,
	 * and -5 is returned.
	 */
	private int waitForPin(Bundle param, int timeout_ms, boolean voicePrompt,
			byte[] pin) {

		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");
			return -1;
		}

		if (isStartPinBlock)
			return -2;

		// Reset before each request so flags left by a previous entry cannot end this one early.
		isConfirm = false;
		isUserCancel = false;
		isError = false;
		mResult = 0;
		// mListener.onInput also moves startTime forward, so the timeout counts from the latest
		// key press rather than from the start.
		startTime=System.currentTimeMillis();
		try {
			// Passing mListener routes the service callbacks into the flags above; listenForPin's
			// own return code is not examined.
			listenForPin(param, timeout_ms, voicePrompt, mListener);
			isStartPinBlock = true;
			while (!isUserCancel && !isError) {
				long time=System.currentTimeMillis()-startTime;
				if (timeout_ms > 0 && time > timeout_ms) {
					break;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Confirm is checked after the sleep, so it is noticed within about 50 ms; cancel
				// and error are checked by the loop condition.
				if (isConfirm) {
					break;
				}
			}
			isStartPinBlock = false;
			// Outcome order: cancel gives -3; error gives -5 for code 0xff and -4 otherwise;
			// confirm gives 0; a plain timeout gives -5. For example, onError(0xff) yields -5 and
			// onError(3) yields -4.
			if (isUserCancel) {
				return -3;
			} else if (isError) {
				if (mResult==0xff){
					return -5;
				}else {
					return -4;
				}
			} else if (isConfirm) {
				// The relay callback set mPin before onConfirm fired; pin must be at least
				// mPin.length long.
				if (pin != null && mPin != null) {
					System.arraycopy(mPin, 0, pin, 0, mPin.length);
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
	 * Internal listener passed only by waitForPin; it records outcomes in the shared fields
	 * instead of forwarding them. pwdLen tracks the latest input length but nothing reads it.
	 */
	private OperationPinListener mListener = new OperationPinListener() {
		private int pwdLen = 0;

		@Override
		public void onInput(int len, int key) {
			// Every key press restarts the timeout clock that waitForPin measures against.
			startTime=System.currentTimeMillis();
			pwdLen = len;
		}

		@Override
		public void onConfirm(byte[] data, boolean isNonePin) {
			Log.d(TAG,
					"onConfirm() isNonePin: " + isNonePin);
			// No PIN data is saved here; the relay callback stored mPin before calling this.
			isConfirm = true;
			pwdLen = 0;
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel()");
			isUserCancel = true;
			mPin = null;
			pwdLen = 0;
		}

		@Override
		public void onError(int errorCode) {
			Log.d(TAG, "onError(" + errorCode + ")");
			isError = true;
			mResult = errorCode;
			mPin = null;
			pwdLen = 0;
		}
	};

	/**
	 * Returns the data saved by the last confirm, online or offline, until clearOffPinData runs or
	 * mListener sees a cancel or error.
	 */
	public byte[] getOffPinData() {
		return mPin;
	}

	public void clearOffPinData() {
		mPin = null;
	}

	/**
	 * 请求联机PIN输入
	 * 
	 * @param param
	 *            请求参数列表
	 * @param timeout_ms
	 *            超时时间
	 * @param voicePrompt
	 *            是否语音提示
	 * @param listener
	 *            PIN事件监听
	 * @return
	 * @throws SDKException
	 */
	public int listenForPinBlock(Bundle param, int timeout_ms,
			boolean voicePrompt, OperationPinListener listener)
			throws SDKException {
		// Same online marking as waitForPinBlock, but this returns as soon as entry starts, and
		// results arrive through listener.
		param.putBoolean("isOnline", true);
		return listenForPin(param, timeout_ms, voicePrompt, listener);
	}

	/**
	 * 请求线下PIN输入
	 * 
	 * @param timeout_ms
	 *            超时时间
	 * @param voicePrompt
	 *            是否语音提示
	 * @param listener
	 *            PIN事件监听
	 * @return
	 * @throws SDKException
	 */
	public int listenForOfflinePin(int timeout_ms, boolean voicePrompt,
			OperationPinListener listener) throws SDKException {
		Bundle param = new Bundle();
		param.putBoolean("isOnline", false);
		return listenForPin(param, timeout_ms, voicePrompt, listener);
	}

	/**
	 * Normalizes the caller's Bundle into the keys the service reads, then starts entry. Returns
	 * -1 when not open and -2 when an entry is already running; throws SDKException for a null
	 * param or an online request without "keyID".
	 */
	private int listenForPin(Bundle param, int timeout_ms,
			boolean voicePrompt, OperationPinListener listener)
			throws SDKException {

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
		// Set before validation; the missing-keyID path clears it again before throwing.
		isStartPinBlock = true;
		param.putBoolean("voicePrompt", voicePrompt);

		// Bundle.getInt returns the default 2 when the stored value is not an int, so a present
		// but wrongly typed "pinAlgMode" becomes 2; an absent key stays absent.
		if (param.containsKey("pinAlgMode")) {
			param.putInt("pinAlgMode", param.getInt("pinAlgMode",
					2));
		}
		param.putInt("timeout", timeout_ms);

		if (param.getBoolean("isOnline")) {
			if (!param.containsKey("keyID")) {
				Log.e(TAG, "未指定工作密钥组ID");
				isStartPinBlock = false;
				throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
			}
			// The caller's "keyID" is copied to "mkeyidx", which doStartPinInputAfterConnected
			// reads; "pan" is put back as a String, so an absent PAN becomes a null entry.
			param.putInt("mkeyidx", param.getInt("keyID"));
			param.putString("pan", param.getString("pan"));
		}
		// "encrypted" mirrors isOnline and later decides whether the confirm callback passes the
		// PIN data to the listener.
		param.putBoolean("encrypted", param.getBoolean("isOnline"));

		// These puts leave String values unchanged; Bundle.getString yields null for a non-String
		// value, and that null then replaces it.
		if (param.containsKey("promptString")) {
			param.putString("promptString", param.getString("promptString"));
		}

		if (param.containsKey("lineIndex_2")) {
			param.putString("lineIndex_2", param.getString("lineIndex_2"));
		}

		if (param.containsKey("lineIndex_3")) {
			param.putString("lineIndex_3", param.getString("lineIndex_3"));
		}

		// Kept in fields because the relay callbacks read them when events arrive.
		mParam = param;
		operationListener = listener;
		doStartPinInputAfterConnected();

		return 0;
	}

	/**
	 * Starts input on the pin pad service and relays its callbacks to operationListener. If
	 * mPadinPad is null, nothing starts and isStartPinBlock stays true until close or a later
	 * callback; if the call throws RemoteException, isStartPinBlock is cleared.
	 */
	private void doStartPinInputAfterConnected() {
		// Offline requests carry no "mkeyidx", so keyId falls back to 1.
		int keyId = 1;
		try {
			keyId = mParam == null ? 1 : mParam.getInt("mkeyidx", 1);
			if (mPadinPad != null) {
				mPadinPad.inputOnlinePin(keyId, mParam,
						new PinPadInputListener.Stub() {

							@Override
							public void onInput(int len, int key)
									throws RemoteException {
								if (operationListener != null)
									operationListener.onInput(len, key);
								else
									Log.e(TAG, "operationListener is null");
							}

							@Override
							public void onError(int errorCode)
									throws RemoteException {
								// Each ending callback (error, confirm, cancel) clears
								// isStartPinBlock before notifying the listener, so the listener
								// can start a new entry from inside its callback; onInput leaves
								// the flag set.
								isStartPinBlock = false;
								if (operationListener != null)
									operationListener.onError(errorCode);
								else
									Log.e(TAG, "operationListener is null");
							}

							@Override
							public void onConfirm(byte[] data, boolean isNonePin)
									throws RemoteException {
								isStartPinBlock = false;
								boolean isOnline = false;
								if (mParam != null) {
									isOnline = mParam.getBoolean("encrypted",
											false);
								}

								if (operationListener != null) {
									// For online entry the listener gets the data and isNonePin;
									// for offline entry it gets null and false, and the PIN data
									// is reachable only through getOffPinData.
									if (isOnline) {
										Log.i(TAG, "onlinePin received");
										mPin = data;
										operationListener.onConfirm(data, isNonePin);
									} else {

										Log.i(TAG, "offlinePin received");
										mPin = data;
										operationListener
												.onConfirm(null, false);
									}

								} else
									Log.e(TAG, "operationListener is null");
							}

							@Override
							public void onCancel() throws RemoteException {
								isStartPinBlock = false;
								if (operationListener != null)
									operationListener.onCancel();
								else
									Log.e(TAG, "operationListener is null");
							}
						}, new PinServiceListener.Stub() {

							// Hooks the service calls back into this class and Ped; SDKException
							// and PINPADException are logged and reported to the service as false
							// or null.
							@Override
							public boolean takeoverTouchScreen(byte[] pinLen,
									int timeout, byte offlinePinTag)
									throws RemoteException {
								try {
									return PedVeriAuth.getInstance()
											.takeoverTouchScreen(pinLen,
													timeout, offlinePinTag);
								} catch (SDKException e) {
									e.printStackTrace();
								}
								return false;
							}

							@Override
							public boolean releaseTouchScreen()
									throws RemoteException {
								try {
									return PedVeriAuth.getInstance()
											.releaseTouchScreen();
								} catch (SDKException e) {
									e.printStackTrace();
								}
								return false;
							}

							@Override
							public byte[] getTouchScreenState()
									throws RemoteException {
								try {
									return PedVeriAuth.getInstance()
											.getTouchScreenState();
								} catch (SDKException e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							public String encryptPIN(int mKeyIdx,
									int keysType, int PANFlag, byte[] PAN,
									String password) throws RemoteException {
								try {
									return Ped.getInstance().encryptPIN(
											mKeyIdx, keysType, PANFlag, PAN,
											password);
								} catch (SDKException e) {
									e.printStackTrace();
								} catch (PINPADException e) {
									e.printStackTrace();
								}
								return null;
							}
						});
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			isStartPinBlock = false;
		}
	}

	/**
	 * 获取PIN的最大长度
	 * 
	 * @return PIN最大长度 -1：设备未打开
	 */
	public int getMaxPINLength() {
		// Returns the service's value; 0 when mPadinPad is null or the remote call fails.
		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");
			return -1;
		}
		if(mPadinPad != null) {
			try {
				return mPadinPad.getMaxPINLength();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * -3 when no entry is in progress; otherwise the service's cancel result maps true to 0 and
	 * false to -2, and a RemoteException ends at 0. isStartPinBlock is not cleared here; the relay
	 * callbacks clear it.
	 */
	public int cancelRequestPin() {
		if (!isBinded) {
			Log.e(TAG, "密码键盘未打开");
			return -1;
		}
		if (!isStartPinBlock)
			return -3;
		if(mPadinPad != null) {
			try {
				if(mPadinPad.cancelRequest())
					return 0;
				else
					return -2;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

}
