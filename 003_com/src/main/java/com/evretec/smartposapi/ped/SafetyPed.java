/*
 * Runs a touch-screen PIN entry in which the K21 side takes over the touch panel. initPed checks
 * the caller's key layout, fills defaults into the init Bundle, asks Ped to take over the screen,
 * sends an encoded list of button rectangles, then maps the returned key order back to key ids.
 * startPinInput checks init and support state, turns algorithm or storage codes into task codes,
 * switches the device into touch-PIN mode and starts a TouchPedAsynTask; endInputPin cancels that
 * task and restores the saved status bar, power and home key states. While in touch-PIN mode, a
 * poll thread or a screen on/off receiver hands the panel back and forth when the screen goes off
 * and on. Most state, including the singleton, context, task and saved key states, is static and
 * shared across callers and threads.
 */
package com.evretec.smartposapi.ped;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;

import com.evretec.SoSDKManager;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.systemupdate.util.CommonUtils;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.HardWareInfoUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SafetyPed {
	private final static String TAG = SafetyPed.class.getSimpleName();
	private final static boolean D = false;
	/**
	 * Shared singleton; cancelPinInput resets it to null, so the next getInstance call builds a
	 * new, uninitialised instance.
	 */
	private static SafetyPed self = null;
	private static SharedPreferences mPreferences = null;
	private static Context mContext = null;
	/**
	 * Seconds given to takeoverTouchScreen; initPed overwrites it from the Bundle's "timeout",
	 * which defaults to 60.
	 */
	private int timeout = 60;
	/**
	 * Init Bundle after defaults are filled in; startPinInput refuses to run while it is null and
	 * reads "encrypted" from it.
	 */
	private Bundle tempParam;
	/**
	 * Layout from the last initPed call; parseRandomKeyBoard matches returned rectangles against
	 * it, and its size is sent with the coordinate string.
	 */
	private List<KeyCoorInfo> keyCoorInfoList = null;
	/**
	 * At most one PIN task at a time; static so switchTouchScreen can reach it from the poll
	 * thread or the receiver's threads.
	 */
	private static TouchPedAsynTask mTask = null;
	private final static String SEPARATOR_VERTICAL_LINE = "|";
	private final static String SEPARATOR_VERTICAL_LINE_DE = "\\|";
	private final static String SEPARATOR_HORIZONTAL_LINE = "-";
	private final static String TAG_NUM = "N";
	private final static String TAG_CONF = "E";
	private final static String TAG_CANCEL = "C";
	private final static String TAG_DEL = "B";
	private final static String TAG_DEL_ALL = "R";
	private final static String TAG_DEF = "Z";

	/**
	 * The context and preferences are captured only when an instance is created; later calls
	 * ignore their context until cancelPinInput clears the singleton.
	 */
	public static SafetyPed getInstance(Context context) {
		if (self == null) {
			self = new SafetyPed();
			mContext = context;
			if (mPreferences == null)
				mPreferences = context.getSharedPreferences("PinPadConfig", 0);
		}
		return self;
	}

	/**
	 * Cached result of isSupported; startPinInput calls isSupported itself while this is still
	 * false.
	 */
	private static boolean mIsSupported = false;

	/**
	 * Returns false only when device info has a non-empty app version whose product part is X990
	 * and cmpVersion(ver, reqVer) is below zero. A missing or empty version, any other product, or
	 * an SDKException leaves the result true.
	 */
	private static boolean compareK21AppVersion(String reqVer) {
		boolean ret = true;
		try {
			DeviceInfo info = TerminalManager.getInstance().getDeviceInfo();
			if ((info != null) && (!StringUtil.isEmpty(info.getAppVersion()))) {
				String pro = CommonHelper.getK21Pro(info.getAppVersion());
				Log.v(TAG, "k21 app pro:" + pro);
				if ("X990".equalsIgnoreCase(pro)) {
					String ver = CommonHelper.getK21AppVer(info.getAppVersion());

					ret = CommonUtils.cmpVersion(ver, reqVer) >= 0;

					if (!ret)
						Log.v(TAG, "k21 app is lower than " + reqVer + ",  not support");
				}
			}
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns a map from key id to the value the K21 side assigned to that key, or null on a null
	 * list, an empty or duplicate key id, a refused takeover, an empty coordinate string or any
	 * exception.
	 */
	public Map<String, String> initPed(Bundle initInfo, List<KeyCoorInfo> keyCoorInfos) {
		int optPwd = 0;
		Log.d(TAG, "initPed---paramInit:" + initInfo);
		if (keyCoorInfos == null) {
			Log.e(TAG, "keyCoorInfos is null");
			return null;
		}
		this.keyCoorInfoList = keyCoorInfos;
		// Used only to catch repeated key ids; its values are never read.
		Map map = new HashMap();
		for (int i = 0; i < keyCoorInfos.size(); i++) {
			String keyId = keyCoorInfos.get(i).getKeyId();
			if (StringUtil.isEmpty(keyId)) {
				Log.e(TAG, "keyCoorInfos have key is empty");
				return null;
			}
			if (map.containsKey(keyId)) {
				Log.e(TAG, "keyCoorInfos have more than one of the same key:" + keyId);
				return null;
			}
			map.put(keyId, "");
		}
	
		// Stays {0} unless displaykeyvalue is given; it is read as digits only when optPwd is 0,
		// which needs exactly ten entries.
		int[] n = { 0 };
		if (initInfo != null) {
			Log.d(TAG, "lenLimit:" + initInfo.getIntArray("lenLimit"));
			Log.d(TAG, "timeout:" + initInfo.getInt("timeout"));
			if (initInfo.containsKey("encrypted"))
				Log.d(TAG, "encrypted:" + initInfo.getBoolean("encrypted"));
			// Defaults are written into the caller's own Bundle, so the caller sees them after the
			// call.
			if (!initInfo.containsKey("lenLimit")) {
				int[] lens = { 0, 6 };
				initInfo.putIntArray("lenLimit", lens);
			}
			if (!initInfo.containsKey("timeout"))
				initInfo.putInt("timeout", 60);
			if (!initInfo.containsKey("encrypted")) {
				initInfo.putBoolean("encrypted", true);
			}
			// optPwd 1 sends the placeholder Z for every numeric key; 0 sends the ten given digits
			// to the numeric keys in list order.
			if (!initInfo.containsKey("displaykeyvalue")) {
				optPwd = 1;
			} else {
				n = initInfo.getIntArray("displaykeyvalue");
				if ((n.length != 0) && (n.length == 10))
					optPwd = 0;
				else
					optPwd = 1;
			}
		} else {
			initInfo = new Bundle();
			int[] lens = { 0, 6 };
			initInfo.putIntArray("lenLimit", lens);
			initInfo.putInt("timeout", 60);
			initInfo.putBoolean("encrypted", true);
			optPwd = 1;
		}
		this.tempParam = initInfo;
		int[] pinLenValue = initInfo.getIntArray("lenLimit");

		// The lengths are sorted and joined with "|": {6, 4, 0} gives "0|4|6", and the default {0,
		// 6} gives "0|6".
		Arrays.sort(pinLenValue);
		String keyLenBuff = "";
		for (int i = 0; i < pinLenValue.length; i++) {
			keyLenBuff =  keyLenBuff + pinLenValue[i] +"|";
		}
		if(!StringUtil.isEmpty(keyLenBuff)){
			// Drops the trailing separator; an empty lenLimit array leaves the string empty.
			keyLenBuff = keyLenBuff.substring(0, keyLenBuff.length()-1);
		}
		
		this.timeout = initInfo.getInt("timeout");
		boolean encrypted = initInfo.getBoolean("encrypted", true);
		// encrypted sends the flag byte -1, otherwise 0.
		int flag = 0;
		if (encrypted) {
			flag = -1;
		}

		Log.v(TAG, "pinLength=" + keyLenBuff);
		try {
			// Coordinates are sent only after the takeover succeeds; a false result returns null.
			boolean takeoverScreen = Ped.getInstance().takeoverTouchScreen(
					keyLenBuff.getBytes(), this.timeout, (byte) flag);
			Log.d(TAG, "takeoverTouchScreen=" + takeoverScreen);
			if (!takeoverScreen)
				return null;
			String touchBtnCoord = getAllBtnCoordStr(
					keyCoorInfos, n, (byte) optPwd);
			Log.i(TAG, "button coord str " + touchBtnCoord);
			if (StringUtil.isEmpty(touchBtnCoord)) {
				Log.e(TAG, "k21 return The password order is empty");
			} else {
				// Below 1.6.4 on X990 the mode byte is forced to 1, but the coordinate string
				// built above keeps whatever tags it already holds.
				if (!compareK21AppVersion("1.6.4"))
					optPwd = 1;
				// The reply uses the same tag|value|x1|y1|x2|y2 entries joined by "-", which
				// parseRandomKeyBoard turns back into key ids.
				byte[] keyOrder = Ped.getInstance().touchScreenPinpad((byte) optPwd,
						this.keyCoorInfoList.size(), touchBtnCoord.getBytes());

				return parseRandomKeyBoard(new String(keyOrder));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Below 1.4.2 support is false without asking the hardware; otherwise the hardware info must
	 * parse and report a touch-screen model. An SDKException leaves false, and the result is
	 * cached in mIsSupported.
	 */
	public boolean isSupported() {
		Log.d(TAG, "isSupported()");
		boolean ret = false;
		try {
			if (!compareK21AppVersion("1.4.2")) {
				mIsSupported = false;
				return false;
			}

			byte[] hardwareInfo = TerminalManager.getInstance().getHardwareInfo();
			if (HardWareInfoUtil.getInstance().init(hardwareInfo)) {
				ret = HardWareInfoUtil.getInstance().isTouchScreenModel();
			}

		} catch (SDKException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "isSupported:" + ret);
		mIsSupported = ret;
		return ret;
	}

	/**
	 * Needs initPed to have stored both the layout and the init Bundle. Rejects a missing keyIndex
	 * or one outside 1 to 100, a missing pan, or a non-empty pan shorter than 13 or longer than 20
	 * characters.
	 */
	public void startPinInput(Bundle pinParam, OperationPedListener pedType) throws PINPADException {
		String strPan = "";
		Log.d(TAG, "startPinInput-------");
		if ((pinParam == null) || (pedType == null))
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
		if ((this.keyCoorInfoList == null) || (this.tempParam == null)) {
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_NO_INIT);
		}
		if (!mIsSupported) {
			mIsSupported = isSupported();
			if (!mIsSupported) {
				Log.e(TAG, "please call isSupported() first，" + " or not support-------");
				throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
			}
		}
		Log.d(TAG, "keyIndex:" + pinParam.getInt("keyIndex"));
		String logPan = pinParam.getString("pan");
		Log.d(TAG, "pan length:" + (logPan == null ? 0 : logPan.length()));
		Log.d(TAG, "algorithmType:" + pinParam.getInt("algorithmType"));
		Log.d(TAG, "pinblockType:" + pinParam.getInt("pinblockType"));
		if (pinParam.containsKey("random")) {
			byte[] logRandom = pinParam.getByteArray("random");
			Log.d(TAG, "random length:" + (logRandom == null ? 0 : logRandom.length));
		}
		Log.d(TAG, "keyStorType:" + pinParam.getInt("keyStorageType"));
		Log.d(TAG, "confirmReturnTag:" + pinParam.getBoolean("confirmReturnTag"));
		if (!pinParam.containsKey("keyIndex")) {
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
		}
		// The default 1 is never used, since the key's presence was checked just above.
		int keyIndex = pinParam.getInt("keyIndex", 1);
		if ((keyIndex < 1) || (keyIndex > 100))
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
		if (!pinParam.containsKey("pan")) {
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
		}
		strPan = pinParam.getString("pan");
		// A null or empty pan is accepted and sent as an empty string.
		if ((strPan == null) || ("".equals(strPan)))
			strPan = "";
		else if ((strPan.length() > 20) || (strPan.length() < 13)) {
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
		}
		// Defaults for algorithmType (1) and pinblockType (3) are written back into the caller's
		// Bundle.
		if (!pinParam.containsKey("algorithmType"))
			pinParam.putInt("algorithmType", 1);
		if (!pinParam.containsKey("pinblockType"))
			pinParam.putInt("pinblockType", 3);
		int mode = -1;
		int keysType = -1;
		int flag;
		// mode is set only on this branch; when keyStorageType is given, mode stays -1 and reaches
		// the task as the byte -1. Example: algorithmType 2 sets mode 3 and keysType 6, which
		// becomes 7 below.
		if (!pinParam.containsKey("keyStorageType")) {
			keysType = pinParam.getInt("algorithmType");
	
			if (keysType == PIN_ALGO_MKSK_3DES) {
				mode = 1;
				keysType = 0;
			} else if (keysType == PIN_ALGO_MKSK_AES) {
				mode = 3;
				keysType = 6;
			} else if (keysType == PIN_ALGO_MKSK_SM4) {
				mode = 2;
				keysType = 3;
			} else if (keysType == PIN_ALGO_DUPKPT_3DES) {
				mode = 1;
				keysType = 1;
			} else {
				mode = 1;
				keysType = 0;
			}
		}
		else {
			// Storage codes 1 to 4 map to 0, 6, 3 and 1; any other value maps to 0.
			flag = pinParam.getInt("keyStorageType");
			if (flag == PIN_KEYSTOR_MKSK_DES) {
				keysType = 0;
			} else if (flag == PIN_KEYSTOR_MKSK_AES) {
				keysType = 6;
			} else if (flag == PIN_KEYSTOR_MKSK_SM4) {
				keysType = 3;
			} else if (flag == PIN_KEYSTOR_DUKPT_DES) {
				keysType = 1;
			} else {
				keysType = 0;
			}
		}
		// translate the key storage type into the code expected by the PIN task
		if (keysType == 3) {
			// Both branches above leave 0, 1, 3 or 6, so the final code is always 4, 8, 5 or 7.
			keysType = 5;
		} else if (keysType == 6) {
			keysType = 7;
		} else if (keysType == 0) {
			keysType = 4;
		} else if (keysType == 1) {
			keysType = 8;
		}

		Log.d(TAG, "after desType:" +mode);
		Log.d(TAG, "after keysType:" + keysType);
		try {
			// This static flag decides whether setTouchPinModel uses the screen receiver or the
			// poll thread, and the same flag decides which one is torn down when touch mode ends.
			isSleepUseBroadcast = pinParam.getBoolean("sleepBroadcast", false);
			Log.v(TAG, "sleepBroadcast:" + isSleepUseBroadcast);

			// Touch-PIN mode is entered before the task starts, and any earlier task is
			// interrupted and replaced.
			setTouchPinModel(mContext, true);
			if (mTask != null)
				mTask.interrupt();
			mTask = null;
			mTask = new TouchPedAsynTask(mContext, keyIndex, pinParam
					.getInt("pinblockType", 3),
					keysType, (byte) mode, strPan,
					pinParam.getByteArray("random"),
					this.tempParam.getBoolean("encrypted", true),
					pinParam.getBoolean("confirmReturnTag"),
					pedType);
			mTask.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Restores the device state before reporting the failure to the caller.
			endInputPin();
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
		}
	}

	/**
	 * Returns true unless cancelPinInput throws.
	 */
	public boolean endInputPin() {
		boolean ret;
		Log.d(TAG, "endInputPin()---");
		try {
			cancelPinInput();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Cancels the task, leaves touch-PIN mode and drops both the task and the singleton, so a
	 * fresh getInstance has to call initPed again before startPinInput.
	 */
	private void cancelPinInput() {
		Log.d(TAG, "cancelPinInput()----");
		if (mTask != null) {
			mTask.cancel();
			TouchPedAsynTask.interrupted();
		}
		setTouchPinModel(mContext, false);
		mTask = null;
		self = null;
	}

	/**
	 * Builds one "tag|value|x1|y1|x2|y2-" entry per key, keeping the trailing "-". Types 1 to 4
	 * give E/13, C/27, B/08 and R/24, and type 0 gives N. Any other type gets N with whatever
	 * value the previous key left in Tag, which is empty for the first key.
	 */
	private String getAllBtnCoordStr(List<KeyCoorInfo> keyCoorInfos, int[] digit, byte optpwd) {
		StringBuffer resultStr = new StringBuffer();
		int k = 0;
		String Tag = "";
		for (int i = 0; i < keyCoorInfos.size(); i++) {
			KeyCoorInfo info = keyCoorInfos.get(i);
			String keyTag = "N";
			if (keyCoorInfos.get(i).getType() == 1) {
				keyTag = "E";
				Tag = "13";
			} else if (keyCoorInfos.get(i).getType() == 2) {
				keyTag = "C";
				Tag = "27";
			} else if (keyCoorInfos.get(i).getType() == 3) {
				keyTag = "B";
				Tag = "08";
			} else if (keyCoorInfos.get(i).getType() == 4) {
				keyTag = "R";
				Tag = "24";
			} else if (keyCoorInfos.get(i).getType() == 0) {
				keyTag = "N";
				if (optpwd == 1) {
					Tag = "Z";
				} else {
					// The digit plus 48 is appended as a decimal number, so digit 7 gives "55",
					// and a key at (0,0)-(100,80) gives "N|55|0|0|100|80-". With optpwd 0 there
					// can be at most ten numeric keys, one per digit entry.
					Tag = digit[(k++)] + 48 + "";
				}
			}
			resultStr.append(getBtnCoordString(keyTag, keyCoorInfos.get(i), Tag) + "-");
		}
		return resultStr.toString();
	}

	private String getBtnCoordString(String number, KeyCoorInfo coord, String digit) {
		return number + "|" + digit + "|" + getBtnCoordinate(coord);
	}

	private String getBtnCoordinate(KeyCoorInfo coord) {
		return coord.getX1() + "|" + coord.getY1() + "|" + coord.getX2() + "|" + coord.getY2();
	}

	/**
	 * A returned entry matches a stored key when its tag is N and its four coordinates equal that
	 * key's rectangle as strings; field 1 then becomes the key's value. For example
	 * "N|3|0|0|100|80" gives keyId to "3". Non-numeric keys are never put in the map.
	 */
	private Map<String, String> parseRandomKeyBoard(String keyPadCoords) {
		Map resultMap = new HashMap();
		try {

			String[] keys = keyPadCoords.split(SEPARATOR_HORIZONTAL_LINE);
			for (int i = 0; i < keys.length; i++) {
				String[] btnProperty = keys[i].split(SEPARATOR_VERTICAL_LINE_DE);
				for (int k = 0; k < this.keyCoorInfoList.size(); k++) {
					KeyCoorInfo info = this.keyCoorInfoList.get(k);
					if ((info != null) && ((info.getX1() + "").equals(btnProperty[2]))
							&& ((info.getY1() + "").equals(btnProperty[3]))
							&& ((info.getX2() + "").equals(btnProperty[4]))
							&& ((info.getY2() + "").equals(btnProperty[5]))
							&& (TAG_NUM.equals(btnProperty[0]))) {
						resultMap.put(info.getKeyId(), btnProperty[1]);
						break;
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * Holds the rectangle fields 2 to 5 of one "|"-separated entry, plus a state byte that starts
	 * at 0.
	 */
	class ButtonCoordinate {
		private String x1;
		private String y1;
		private String x2;
		private String y2;
		private byte state = 0;

		public ButtonCoordinate(String buttonProperty) {
			String[] btnPros = buttonProperty.split(SEPARATOR_VERTICAL_LINE_DE);
			this.x1 = btnPros[2];
			this.y1 = btnPros[3];
			this.x2 = btnPros[4];
			this.y2 = btnPros[5];
		}

		public String getX1() {
			return this.x1;
		}

		public void setX1(String x1) {
			this.x1 = x1;
		}

		public String getY1() {
			return this.y1;
		}

		public void setY1(String y1) {
			this.y1 = y1;
		}

		public String getX2() {
			return this.x2;
		}

		public void setX2(String x2) {
			this.x2 = x2;
		}

		public String getY2() {
			return this.y2;
		}

		public void setY2(String y2) {
			this.y2 = y2;
		}

		public void setState(byte mState) {
			this.state = mState;
		}

		public byte getState() {
			return this.state;
		}
	}

	/**
	 * Stores the count under KeyLength and each byte under Length0, Length1 and so on;
	 * getPinLength reads them back.
	 */
	private void setPinLength(byte[] pinLength) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("KeyLength", pinLength.length);
		for (int i = 0; i < pinLength.length; i++)
			editor.putInt("Length" + i, pinLength[i]);
		editor.commit();
	}

	/**
	 * Returns null when there are no preferences or no stored count; a missing element reads back
	 * as -1.
	 */
	private byte[] getPinLength() {
		if (mPreferences != null) {
			int keyLength = mPreferences.getInt("KeyLength", -1);
			if (keyLength == -1)
				return null;
			byte[] pinLength = new byte[keyLength];
			for (int i = 0; i < keyLength; i++) {
				pinLength[i] = (byte) mPreferences.getInt("Length" + i, -1);
			}
			return pinLength;
		}
		return null;
	}

	/**
	 * Enabling starts the screen watcher, saves the current status bar, power and home states,
	 * then passes true for each. Disabling releases the touch screen, stops the watcher and passes
	 * the saved states back. In both cases the service is told whether the K21 side uses the touch
	 * panel. States are saved before they are overwritten, so the saved values are those in force
	 * before PIN entry.
	 */
	protected static void setTouchPinModel(Context context, boolean pinTouchMode) {

		Log.v(TAG, "setTouchPinModel(" + pinTouchMode + ")");

		SoSDKManager mAidl = (SoSDKManager) context.getSystemService("SoSDKService");
		try {
			if (!pinTouchMode) {
				Ped.getInstance().releaseTouchScreen();
				if (isSleepUseBroadcast) {
					context.unregisterReceiver(mPowerReceiver);
				} else if (mPowerThread != null) {
					mPowerThread.stopped = true;
					mPowerThread.interrupt();
					mPowerThread = null;
				}

			} else {
				if (isSleepUseBroadcast) {
					context.registerReceiver(mPowerReceiver, getFilter());
				} else {
					// A thread can be started only once, so an existing poll thread keeps running.
					if (mPowerThread == null) {
						mPowerThread = new ScreenPollThread();
						mPowerThread.start();
					}
				}
			}
			if (pinTouchMode) {
				getStatusBarState();
				getKeyPowerState();
				getHomeState();
			}

			Log.v(TAG, "set control to :" + pinTouchMode);

			// When touch mode ends without having started in this process, the saved states are
			// still their initial false.
			mAidl.setStatusbarState(
					pinTouchMode ? pinTouchMode : mStatusBarState);
			mAidl.setKeyPowerState(
					pinTouchMode ? pinTouchMode : mPowerState);
			mAidl.setKeyHomeState(
					pinTouchMode ? pinTouchMode : mHomeState);

			mAidl.setK21UsingTP(pinTouchMode);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}

	private static PowerManager.WakeLock mWakeLock = null;

	private static void unlockSystemScreen() {
		PowerManager pm = (PowerManager) mContext.getSystemService("power");
		mWakeLock = pm.newWakeLock(26, "DPA");

		mWakeLock.acquire();
	}

	/**
	 * Releases only a lock that is still held, and clears the field so a later acquire creates a
	 * new one.
	 */
	private static void releaseScreenLock() {
		if ((mWakeLock != null) && (mWakeLock.isHeld())) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Saved when touch mode starts and passed back when it ends; a RemoteException keeps the
	 * previous value.
	 */
	private static boolean mStatusBarState = false;

	private static void getStatusBarState() {
		SoSDKManager mAidl = (SoSDKManager) mContext.getSystemService("SoSDKService");
		try {
			mStatusBarState = mAidl.getStatusbarState();
			Log.d(TAG, "status bar state=" + mStatusBarState);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private static boolean mPowerState = false;

	private static void getKeyPowerState() {
		SoSDKManager mAidl = (SoSDKManager) mContext.getSystemService("SoSDKService");
		try {
			mPowerState = mAidl.getKeyPowerState();
			Log.d(TAG, "power state=" + mPowerState);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private static boolean mHomeState = false;

	private static void getHomeState() {
		SoSDKManager mAidl = (SoSDKManager) mContext.getSystemService("SoSDKService");
		try {
			mHomeState = mAidl.getKeyHomeState();
			Log.d(TAG, "home state=" + mHomeState);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when both arrays are non-null, equally long and equal byte by byte: {4, 6} matches
	 * {4, 6} but not {6, 4}.
	 */
	private boolean comparePinLength(byte[] cachePinLength, byte[] newPinLength) {
		if ((cachePinLength == null) || (newPinLength == null))
			return false;
		if (cachePinLength.length != newPinLength.length)
			return false;
		for (int i = 0; i < cachePinLength.length; i++) {
			if (cachePinLength[i] != newPinLength[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Joins the bytes with a trailing space: {4, 6} gives "4 6 ".
	 */
	private String showLength(byte[] pinLength) {
		String str = "";
		for (int i = 0; i < pinLength.length; i++) {
			str = str + pinLength[i] + " ";
		}
		return str;
	}

	/**
	 * Values meant for the pinblockType entry, which startPinInput passes to the task unchanged.
	 */
	public static final int PIN_BLOCK_FORMAT_0 = 3;

	public static final int PIN_BLOCK_FORMAT_1 = 4;

	public static final int PIN_BLOCK_FORMAT_2 = 5;

	public static final int PIN_BLOCK_FORMAT_3 = 6;

	public static final int PIN_BLOCK_CUSTOM_1 = 7;

	public static final int PIN_BLOCK_CUSTOM_2 = 8;

	public static final int PIN_BLOCK_CUSTOM_3 = 131;

	public static final int PIN_BLOCK_CUSTOM_4 = 132;

	public static final int PIN_BLOCK_CUSTOM_5 = 133;

	public static final int PIN_BLOCK_CUSTOM_6 = 134;

	/**
	 * Values for algorithmType; startPinInput turns them into a mode and key type, and anything
	 * else is treated like 1.
	 */
	public static final int PIN_ALGO_MKSK_3DES = 1;

	public static final int PIN_ALGO_MKSK_AES = 2;

	public static final int PIN_ALGO_MKSK_SM4 = 3;

	public static final int PIN_ALGO_DUPKPT_3DES = 4;

	/**
	 * Values for keyStorageType; when present they replace algorithmType for choosing the key
	 * type.
	 */
	public static final int PIN_KEYSTOR_MKSK_DES = 1;

	public static final int PIN_KEYSTOR_MKSK_AES = 2;

	public static final int PIN_KEYSTOR_MKSK_SM4 = 3;

	public static final int PIN_KEYSTOR_DUKPT_DES = 4;

	/**
	 * The only poll thread; setTouchPinModel creates it when none exists and clears it when touch
	 * mode ends.
	 */
	private static ScreenPollThread mPowerThread = null;

	private static boolean isSleepUseBroadcast = false;

	/**
	 * Polls the screen state and hands the touch screen back to the K21 once
	 * the screen is on again and the touch controller is ready.
	 */
	private static class ScreenPollThread extends Thread {
		/**
		 * active is true while the panel belongs to the K21 side; screenOff makes sure each off
		 * period triggers only one switch.
		 */
		private boolean active = true;
		private boolean screenOff = false;
		private boolean stopped = false;

		/**
		 * Polls every 320 ms. The first off sample hands the panel away and resets count. While
		 * the screen is on and inactive, each poll flags K21 use and, once the controller is
		 * ready, switches the panel back. count starts at 0, so the first ready poll switches and
		 * counts 1, and the second switches again, counts 2 and marks the thread active. The
		 * stopped checks between steps let the thread exit without sending another switch.
		 */
		public void run() {
			PowerManager pm = (PowerManager) SafetyPed.mContext.getSystemService("power");
			int count = 0;
			while (!this.stopped) {
				boolean screen = pm.isScreenOn();
				boolean prepare = false;
				if ((!screen) && (!this.screenOff)) {
					this.screenOff = true;
					this.active = false;
					SafetyPed.switchTouchScreen(this.active);
					count = 0;
				}
				if (this.stopped)
					return;
				if ((screen) && (!this.active)) {
					prepare = SafetyPed.getScreenPrepareStatus();
					SafetyPed.setK21UsingTP(true);
					if (prepare) {
						if ((count++ >= 0))
							SafetyPed.switchTouchScreen(!this.active);
						if (count == 2) {
							count = 0;
							this.active = true;
							this.screenOff = false;
						}
					}

				}

				if (this.stopped) {
					return;
				}
				try {
					Thread.sleep(320L);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Matches both screen-off and screen-on actions for the receiver.
	 */
	private static IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("android.intent.action.SCREEN_OFF");

		filter.addAction("android.intent.action.SCREEN_ON");
		return filter;
	}

	/**
	 * Off starts a thread that hands the panel away. On starts a thread that polls every 280 ms
	 * and, on each ready poll, hands the panel to the K21 side, ending only after two ready polls.
	 * Both run off the receiver's thread because switchTouchScreen sleeps.
	 */
	private static BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(SafetyPed.TAG, "onReceive: action=" + action);
			if (action == "android.intent.action.SCREEN_OFF") {
				Log.e(SafetyPed.TAG, "onReceive: screen off");

				new Thread(new Runnable() {
					public void run() {
						SafetyPed.switchTouchScreen(false);
					}
				}).start();
			} else if (action == "android.intent.action.SCREEN_ON") {
				Log.e(SafetyPed.TAG, "onReceive: screen on");

				new Thread(new Runnable() {
					private int count = 0;

					public void run() {
						SafetyPed.setK21UsingTP(true);
						boolean prepare = false;
						while (true) {
							prepare = SafetyPed.getScreenPrepareStatus();
							if (prepare) {
								if ((this.count++ >= 0))
									SafetyPed.switchTouchScreen(true);
								if (this.count == 2) {
									return;
								}
							}
							try {
								Thread.sleep(280L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		}
	};

	/**
	 * Flags the service first, waits 100 ms, then calls switchInterruptTouchScreen with 0 to open
	 * and 1 to close. The task's status polling is stopped while the panel is closed and resumed
	 * when it opens.
	 */
	private static void switchTouchScreen(boolean open) {
		Log.d(TAG, "switchTouchScreen: isK21Screen=" + open);
		try {
			setK21UsingTP(open);
			Thread.sleep(100L);
			Ped.getInstance().switchInterruptTouchScreen(open ? 0 : 1);
			if (mTask != null)
				mTask.setStopGetStatus(!open);
		} catch (SDKException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The current state is read only for the log line.
	 */
	private static void setK21UsingTP(boolean open) {
		SoSDKManager mAidl = (SoSDKManager) mContext.getSystemService("SoSDKService");
		try {
			boolean usingTP = mAidl.getK21UsingTPState();
			Log.d(TAG, "setK21UsingTP: isK21Screen=" + open + " state=" + usingTP);
			mAidl.setK21UsingTP(open);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set to false when the proc file can be read but has no state key.
	 */
	private static boolean isSupportProcFile = true;

	// the touch controller reports readiness as "EvretecTpState=0" in its proc file
	private static boolean getScreenPrepareStatus() {
		// Reads in 512-character chunks and checks each chunk on its own, so the key and the
		// character after it must fall inside one chunk. "=0" gives true and any other character
		// gives false. When no chunk holds the key, or reading fails, the result falls back to
		// PowerManager.isScreenOn.
		String procFilePath = "/proc/gt1x_debug";
		String key = "EvretecTpState=";
		String state = "";
		FileReader fReader = null;
		char[] buf = new char[512];
		try {
			fReader = new FileReader(procFilePath);
			int size = 0;
			String line = "";
			while ((size = fReader.read(buf)) != -1) {
				if (!(line = new String(buf, 0, size)).contains(key))
					continue;
				int begin = line.indexOf(key);
				begin += key.length();
				state = line.substring(begin, begin + 1);
				Log.d(TAG, "getScreenStatus: state={" + state + "}");

				fReader.close();
				fReader = null;
				if (state.equalsIgnoreCase("0"))
					return true;
				return false;
			}

			Log.e(TAG, "getScreenPrepareStatus: unsupport proc gt1x_debug, use PowerManager.isScreenOn");
			PowerManager pm = (PowerManager) mContext.getSystemService("power");
			fReader.close();
			fReader = null;
			isSupportProcFile = false;
			return pm.isScreenOn();
		} catch (IOException e) {
			Log.e(TAG, "getScreenPrepareStatus: get state error, use PowerManager.isScreenOn");
			PowerManager pm = (PowerManager) mContext.getSystemService("power");
			try {
				if (fReader != null)
					fReader.close();
				fReader = null;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return pm.isScreenOn();
		}
	}

}
