/*
 * Drives a touch-screen PIN pad. setPinPadLayout turns raw key rectangles into a
 * "TAG|Z|x1|y1|x2|y2" string per key, joined by "-". It hands the screen to Ped with the allowed
 * PIN lengths and a timeout, sends the layout, and parses the reply to learn which digit the
 * device drew on each rectangle. startPinInput checks its arguments, stores a new length range in
 * SharedPreferences when the maximum changes, and starts a TouchPinAsynTask. keyCoords is shared
 * state: the layout step refills it and the reply parser writes digits into it, so the task gets
 * whatever layout the latest setPinPadLayout produced.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.evretec.SoSDKManager;
import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PedTouchPin {
	private static final String TAG = PedTouchPin.class.getSimpleName();
	private static PedTouchPin self = null;

	/**
	 * Static store named "PinPadConfig" for MaxPinLength and MinPinLength; created once, in
	 * getInstance.
	 */
	private static SharedPreferences mPreferences = null;
	/**
	 * Set only on the first getInstance call; later calls with another Context do not replace it.
	 */
	private static Context mContext;
	/**
	 * Holds at most one pending PIN task; both startPinInput and cancelPinInput cancel it and drop
	 * the reference.
	 */
	private TouchPinAsynTask mTask = null;
	/**
	 * Holds thirteen entries in the order getAllBtnCoordStr adds them: digits 0-9, delete,
	 * confirm, cancel.
	 */
	private List<KeyCoord> keyCoords = new ArrayList<>();

	/**
	 * Objects made here share the static context and preferences, which only getInstance sets.
	 */
	public PedTouchPin() {
	}

	public static PedTouchPin getInstance(Context mContext) {
		if (self == null) {
			self = new PedTouchPin();
			PedTouchPin.mContext = mContext;
			if (mPreferences == null) {
				mPreferences = mContext.getSharedPreferences("PinPadConfig", Context.MODE_PRIVATE);
			}
		}
		return self;
	}

	/**
	 * 设置触摸屏显示模式  true获取触摸屏 false释放触摸屏
	 * @param state true获取触摸屏 false释放触摸屏
	 */
	public void setTouchPinModel(boolean state) {
		Log.d(TAG, "setTouchPinModel(" + state + ")");
		SoSDKManager evretecManager = (SoSDKManager) mContext.getSystemService("SoSDKService");
		try {
			// Releases the touch screen first, then applies one state to the power key, touch
			// panel, status bar and home key; an exception is printed and skips the remaining
			// calls.
			Ped.getInstance().releaseTouchScreen();
			evretecManager.setKeyPowerState(state);
			evretecManager.setK21UsingTP(state);
			evretecManager.setStatusbarState(state);
			evretecManager.setKeyHomeState(state);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动触摸屏PIN输入，输入结果通过回调返回
	 * 
	 * @see OperationPinListener
	 * @param keyIndex
	 *            主密钥索引[1,100]
	 * @param pan
	 *            卡号(不能为空)
	 * @param pinLen
	 *            允许的PIN长度数组，如 new byte[] { 4, 5, 6 }
	 * @param mListener
	 *            触摸屏点击完成后会触发回调
	 * @throws PINPADException
	 */
	public void startPinInput(int keyIndex, String pan, byte[] pinLen, OperationPinListener mListener) throws PINPADException {
		Log.d(TAG, "startPinInput=" + keyIndex);
		// Only indices 1..100 pass; 0 or 101 is rejected before any state changes.
		if (keyIndex < 1 || keyIndex > 100) {
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
		}
		if (pan == null) {
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
		}
		if (pinLen == null) {
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_KEY_LENGTH);
		}

		if (pinLen == null) {
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
		}
		// Sorts the caller's array in place, so pinLen[0] is the minimum and the last element the
		// maximum.
		Arrays.sort(pinLen);// 排序
		// A stored range replaces the default {0..6} only when both bounds are saved.
		if (getPinLength() != null) {
			mPinLen = getPinLength();
		}
		Arrays.sort(mPinLen);// 排序
		// Only the maximums are compared. A stored {4,5,6} against a request {4,5,6,12} saves min
		// 4, max 12 and rebuilds the layout from mCoordBck. If no layout was ever set, mCoordBck
		// is null and the PINPADException from setPinPadLayout propagates.
		if (mPinLen[mPinLen.length - 1] != pinLen[pinLen.length - 1]) {// 重设的最大值和原有最大值不相等
			setPinLength(pinLen[pinLen.length - 1], pinLen[0]);
			try {
				Ped.getInstance().releaseTouchScreen();
				setPinPadLayout(mCoordBck);
			} catch (SDKException e) {
				e.printStackTrace();
			}

		}
		// A fresh task is created on every call, after any earlier one is cancelled.
		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = null;

		if (mTask == null) {
			mTask = new TouchPinAsynTask(keyIndex, 2, pan, timeout_ms, true, keyCoords, mListener);
		}

		mTask.execute();
	}

	/**
	 * cancel local and system pin-input masking 取消本地和系统PIN输入屏蔽
	 */
	public void cancelPinInput() {
		Log.d(TAG, "cancelPinInput()");
		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = null;
	}

	/**
	 * Gets the system to randomly generate a keyboard coordinate value and
	 * returns the coordinate value. 获取系统随机生成键盘坐标值，并返回坐标值。
	 * 
	 * @param btnDefCoordInfo
	 *            按键坐标，每两个字节为一个坐标值(高字节在前)，每四个坐标值依次为一个按键的左上角（x1,y1）和右下角（x2,y2）
	 * @return byte[] randomCoords
	 * @throws PINPADException
	 */
	public byte[] setPinPadLayout(byte[] btnDefCoordInfo) throws PINPADException {
		Log.d(TAG, "setPinPadLayout=" + btnDefCoordInfo);
		if (btnDefCoordInfo == null) {
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
		}

		// Saved before parsing so startPinInput can rebuild this layout after a length change.
		mCoordBck = btnDefCoordInfo;
		// Needs at least 60 values (120 bytes), since slot 14 reads indexs[56..59]. Shorter input
		// throws ArrayIndexOutOfBoundsException outside the try below.
		int[] indexs = obtainButtonIndexs(btnDefCoordInfo);
		String coordStr = getAllBtnCoordStr(indexs);
		Log.i(TAG, "button coord str " + coordStr);
		if (StringUtil.isEmpty(coordStr)) {
			throw new NullPointerException();
		}
		try {
			String temPinLen = "";
			if (getPinLength() != null) {
				mPinLen = getPinLength();
			}
			// Joins lengths with '|' and drops the last bar; for example {4,5,6} becomes "4|5|6".
			for (int i = 0; i < mPinLen.length; i++) {
				temPinLen += mPinLen[i] + "|";
			}
			if (!StringUtil.isEmpty(temPinLen)) {
				temPinLen = temPinLen.substring(0, temPinLen.length() - 1);
			}

			byte needOfflinePin = 0;
			Log.i(TAG, "pinLength=" + temPinLen);
			// Passes the timeout in seconds (60000 / 1000 = 60); the returned flag is only logged.
			boolean takeoverTouchScreen = Ped.getInstance().takeoverTouchScreen(temPinLen.getBytes(), timeout_ms / 1000, needOfflinePin);
			Log.d(TAG, "takeoverTouchScreen=" + takeoverTouchScreen);

			Log.i(TAG, "touchScreenPinpad=" + coordStr);
			byte[] result = Ped.getInstance().touchScreenPinpad((byte) 0x01, keyNum, coordStr.getBytes());
			Log.d(TAG, "paser random received");
			byte[] keyRandom = parseRandomKeyBoard(new String(result));
			if (keyRandom != null) {
				return keyRandom;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
		}
	}

	/**
	 * 将按键坐标字节按两个字节一组(高字节在前)转换为坐标值
	 * 
	 * @param btnDefCoordInfo
	 * @return 坐标值数组
	 */
	private int[] obtainButtonIndexs(byte[] btnDefCoordInfo) {
		// Each two bytes form one unsigned big-endian value; for example 0x01 0x40 gives 320. The
		// index advances twice per pass, so i/2 is the pair's slot. An odd-length array makes the
		// second read run past the end.
		int[] indexs = new int[(btnDefCoordInfo.length / 2)];
		for (int i = 0; i < btnDefCoordInfo.length; i++) {
			int temp = 0;
			temp |= (btnDefCoordInfo[i] & 0xFF) << 8;
			temp |= btnDefCoordInfo[++i] & 0xFF;
			if (i / 2 < indexs.length) {
				indexs[i / 2] = temp;
				Log.i(TAG, "obtain indexs[" + i / 2 + "]=" + temp);
			}

		}
		return indexs;
	}

	/**
	 * 获取所有按键的Coordinate Info(坐标信息)
	 * 
	 * @param indexs
	 * @return 以"-"连接的按键坐标字符串
	 */
	private String getAllBtnCoordStr(int[] indexs) {
		StringBuffer buf = new StringBuffer();
		// Clearing first keeps keyCoords in step with the string, entry for segment.
		keyCoords.clear();
		String temp = "";
		// 0
		temp = getBtnCoordString(TAG_NUM, indexs, 0);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// 1
		temp = getBtnCoordString(TAG_NUM, indexs, 1);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// 2
		temp = getBtnCoordString(TAG_NUM, indexs, 2);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// 3
		temp = getBtnCoordString(TAG_NUM, indexs, 4);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// 4
		temp = getBtnCoordString(TAG_NUM, indexs, 5);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// 5
		temp = getBtnCoordString(TAG_NUM, indexs, 6);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// 6
		temp = getBtnCoordString(TAG_NUM, indexs, 8);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// 7
		temp = getBtnCoordString(TAG_NUM, indexs, 9);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// 8
		temp = getBtnCoordString(TAG_NUM, indexs, 10);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// 9
		temp = getBtnCoordString(TAG_NUM, indexs, 12);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// TAG_DEL
		temp = getBtnCoordString(TAG_DEL, indexs, 7);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// TAG_CONF
		temp = getBtnCoordString(TAG_CONF, indexs, 14);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// TAG_CANCEL
		temp = getBtnCoordString(TAG_CANCEL, indexs, 3);
		addKeyCoordToList(temp);
		buf.append(temp + SEPARATOR_HORIZONTAL_LINE);
		// The string ends with a trailing "-" after the cancel key.
		return buf.toString();
	}

	/**
	 * add key Coordinate
	 * 
	 * @param btnCoordStr
	 *            each key Coordinate String like:
	 *            N|Z|320|1062|544|1098
	 */
	private void addKeyCoordToList(String btnCoordStr) {
		keyCoords.add(new KeyCoord(btnCoordStr));
	}

	/**
	 * 按键坐标分割字节Wrap
	 * 
	 * @param Tag
	 * @param indexs
	 * @param index
	 * @return TAG|Z|x1|y1|x2|y2
	 */
	private String getBtnCoordString(String Tag, int[] indexs, int index) {
		Log.i(TAG, "getBtnCoordString: " + getBtnCoordinate(indexs, index));
		// Slot values 320, 1062, 544, 1098 with tag N give "N|Z|320|1062|544|1098".
		return Tag + SEPARATOR_VERTICAL_LINE + TAG_DEF + SEPARATOR_VERTICAL_LINE + getBtnCoordinate(indexs, index);
	}

	/**
	 * get the coordinate of each key(split with |)
	 * 
	 * @param indexs
	 * @param index
	 * @return x1|y1|x2|y2
	 */
	private String getBtnCoordinate(int[] indexs, int index) {
		// Each rectangle takes four consecutive values, so slot 3 reads indexs[12..15] as x1, y1,
		// x2, y2.
		int count = 4;
		index *= count;
		return indexs[index] + SEPARATOR_VERTICAL_LINE + indexs[++index] + SEPARATOR_VERTICAL_LINE + indexs[++index] + SEPARATOR_VERTICAL_LINE + indexs[++index];
	}

	/**
	 * 解析随机键盘字符串,若调用成功，则应答格式为: <br>
	 * [BYTE1(TAG)|BYTE1(显示值)|BYTE4(坐标x1)|BYTE4(坐标y1)|BYTE4(坐标x2)
	 * |BYTE4(坐标y2)]+
	 * 例如,默认风格键盘时: N|0|504|911|568|947|-N|1|504|959|568|995|-N
	 * |2|504|1007|568|1043|-N|3|504|1055|568|1091|-N|4|504|1103|568|1139|
	 * -N|5|504|1151|568|1187|-N|6|504|1199|568|1235|-N|7|568|911|632|947|
	 * -N|8|568|959|632|995|-N|9|568|1007|632|1043|-N|TAG|Z|568|1055|632|1091|
	 * -C|Z|632|1055|696|1091|-B|Z|568|1103|632|1139|-E|Z|632|1103|696|1187|
	 * 
	 * @param keyboardStr
	 */
	private byte[] parseRandomKeyBoard(String keyboardStr) {
		Log.d(TAG, "parseRandomKeyBoard");
		// Holds one byte per reply segment, by position. Segments that are not digits or that
		// match no key stay 0.
		byte[] coords = new byte[keyNum];
		String[] btnCoordStrArr = keyboardStr.split(SEPARATOR_HORIZONTAL_LINE);
		Log.i(TAG, "coord nums:" + btnCoordStrArr.length);
		for (int i = 0; i < btnCoordStrArr.length; i++) {
			// Splits on the escaped bar because split takes a regex, and a bare '|' would match
			// empty strings.
			String[] coordArr = btnCoordStrArr[i].split(SEPARATOR_VERTICAL_LINE_DE);
			Log.i(TAG, "coordArray index=" + i);
			for (int j = 0; j < keyCoords.size(); j++) {
				KeyCoord tempKeyCoord = keyCoords.get(j);

				// A digit is tied to a key by its top-left corner only, compared as strings, and
				// only "N" segments count. The shown value goes into this segment's position and
				// onto the key. With keys present, a segment of fewer than four fields throws.
				if (tempKeyCoord.getX1().equals(coordArr[2]) && tempKeyCoord.getY1().equals(coordArr[3]) && TAG_NUM.equals(coordArr[0])) {
					coords[i] = (byte) Integer.parseInt(coordArr[1]);
					keyCoords.get(j).setNum(coords[i]);
					Log.d(TAG, "coord matched");
				}
			}
		}
		return coords;
	}

	/**
	 * '|' separates the fields of one key and '-' separates keys, in both the sent layout and the
	 * reply.
	 */
	public static final String SEPARATOR_VERTICAL_LINE = "|";
	public static final String SEPARATOR_VERTICAL_LINE_DE = "\\" + SEPARATOR_VERTICAL_LINE;
	public static final String SEPARATOR_HORIZONTAL_LINE = "-";

	/**
	 * 按键标签
	 */
	public static final String TAG_NUM = "N";// 数字键
	public static final String TAG_CONF = "E";// 确认键
	public static final String TAG_CANCEL = "C";// 取消键
	public static final String TAG_DEL = "B";// 退格键
	public static final String TAG_DEF = "Z";// 默认风格键盘

	/**
	 * Overwritten by the stored range in startPinInput and setPinPadLayout; startPinInput also
	 * sorts it in place.
	 */
	public byte[] mPinLen = new byte[] { 0, 1, 2, 3, 4, 5, 6 };// 缺省终端pin长度
	private byte[] mCoordBck = null;// 按钮坐标排列

	/**
	 * Also sent to takeoverTouchScreen, converted to seconds.
	 */
	private int timeout_ms = 60 * 1000;// pin input timeout 用户输入pin超时时间
	/**
	 * Also sizes the array that parseRandomKeyBoard returns.
	 */
	private final int keyNum = 13;// 缺省13个按键(0~9,cancel,delete,comfirm)

	// -------------------------------------按键坐标类----------------------------------//
	class KeyCoord {
		/**
		 * Kept as strings so the reply fields can be compared without parsing.
		 */
		private String x1;
		private String y1;
		private String x2;
		private String y2;
		/**
		 * Holds the digit the device drew on this key, set by parseRandomKeyBoard; stays 0 until
		 * matched.
		 */
		private byte num = 0x00;

		/**
		 * 
		 * @param keyCoordString
		 *            TAG|Z|X1|Y1|X2|Y2
		 */
		public KeyCoord(String keyCoordString) {
			// Expects at least six fields; the tag and style fields are dropped.
			String[] arr = keyCoordString.split(SEPARATOR_VERTICAL_LINE_DE);
			this.x1 = arr[2];
			this.y1 = arr[3];
			this.x2 = arr[4];
			this.y2 = arr[5];
		}

		public String getX1() {
			return x1;
		}

		public void setX1(String x1) {
			this.x1 = x1;
		}

		public String getY1() {
			return y1;
		}

		public void setY1(String y1) {
			this.y1 = y1;
		}

		public String getX2() {
			return x2;
		}

		public void setX2(String x2) {
			this.x2 = x2;
		}

		public String getY2() {
			return y2;
		}

		public void setY2(String y2) {
			this.y2 = y2;
		}

		public void setNum(byte num) {
			this.num = num;
		}

		public byte getNum() {
			return num;
		}
	}

	public void setPinLength(int maxLen, int minLen) {
		// Requires mPreferences from getInstance. commit writes synchronously, so a getPinLength
		// right after sees the new bounds.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("MaxPinLength", maxLen);
		editor.putInt("MinPinLength", minLen);
		editor.commit();
	}

	/**
	 * 读取保存的PIN长度范围(最小长度到最大长度)，未设置时返回null
	 */
	private byte[] getPinLength() {
		if (mPreferences != null) {
			// Each stored int is cast to byte; -1 in either one means no range is stored.
			byte maxLen = (byte) mPreferences.getInt("MaxPinLength", -1);
			byte minLen = (byte) mPreferences.getInt("MinPinLength", -1);
			if (minLen == -1 || maxLen == -1) {
				return null;
			}
			// Builds every length from min to max inclusive, so min 4, max 12 gives nine entries.
			// A max below min gives a negative size and throws.
			byte[] tempLength = new byte[maxLen - minLen + 1];
			for (int i = 0; i < tempLength.length; i++) {
				tempLength[i] = (byte) (minLen + i);
			}
			return tempLength;
		} else {
			return null;
		}
	}
}
