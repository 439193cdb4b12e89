/*
 * Drives an on-screen PIN pad built on Android's KeyboardView. The constructor loads the XML
 * layout and passes it to randomNumKey before attaching it, and an inner listener collects digits
 * into a buffer. On confirm, the buffer's length must equal one of the allowed lengths. The PIN
 * then goes to PinKeyBoardListener.onInputResult either as plain bytes or, when a key index has
 * been set, as the PIN block returned by Ped.encryptPIN. Each key press is also reported through
 * onKeyCodeCallback, with every digit masked as '*'.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.view.View;

import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PinKeyboardUtil {

	private Keyboard         keyboard_number;
	private KeyboardView     mKeyboardView;
	
	/**
	 * 输入密码
	 */
	private StringBuffer  password = new StringBuffer();

	/**
	 * PAN, mKeyIdx and pinAlgMode are used only on confirm. An mKeyIdx of -1 (the default) makes
	 * confirm return the plain PIN.
	 */
	private byte[]               PAN = null;
	private int              mKeyIdx = -1;
	private int          pinAlgMode = -1;
	
	/**
	 * 允许输入的密码位数，默认为 0, 4, 6, 8, 10, 12
	 */
	private int[] pinLen  = new int[]{0,4,6,8,10,12};
	
	private PinKeyBoardListener keyBoardListener;

	private final String TAG = PinKeyboardUtil.class.getSimpleName();

	/**
	 * @param context
	 * @param mKeyboardView
	 * @param xmlLayoutResId
	 * @param keyBoardListener
	 */
	public PinKeyboardUtil(Context context, KeyboardView mKeyboardView, int xmlLayoutResId, PinKeyBoardListener keyBoardListener) {
		this.mKeyboardView = mKeyboardView;
		this.keyBoardListener = keyBoardListener;
		// randomNumKey runs before setKeyboard, so the view is built from the reworked key list.
		keyboard_number = new Keyboard(context, xmlLayoutResId);
		randomNumKey();
		this.mKeyboardView.setKeyboard(keyboard_number);
		this.mKeyboardView.setEnabled(true);
		this.mKeyboardView.setPreviewEnabled(false);
		// The listener field is assigned during field initialisation, which Java runs before this
		// constructor body, so it is not null here.
		this.mKeyboardView.setOnKeyboardActionListener(listener);
	}
	
	/**
	 * Call this before the user confirms. Any key index other than -1 switches confirm to the
	 * encrypted path.
	 */
	public void setPinEncryptParams(byte[] PAN, int mKeyIdx, int pinAlgMode) {
		this.PAN = PAN;
		this.mKeyIdx = mKeyIdx;
		this.pinAlgMode = pinAlgMode;
	}
	
	/**
	 * 设置允许输入的密码位数
	 * 
	 * @param pinLen
	 */
	public void setInputLen(int[] pinLen) {
		// The array is kept by reference and is sorted in place on every key press, so the
		// caller's own array is reordered.
		this.pinLen = pinLen;
	}

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {

		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void onRelease(int primaryCode) {
			// The close key (-3) is ignored in onKey and handled here on release.
			if(primaryCode==-3){
				hideKeyboard();
			}
		}

		@Override
		public void onPress(int primaryCode) {

		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			boolean isCharNum = false;
			// Sorting puts the largest allowed length last. For example, {6,4,12} becomes
			// {4,6,12}, so maxLen is 12, and no digit can be added once 12 are entered.
			Arrays.sort(pinLen);
			int maxLen = pinLen[pinLen.length - 1];
			switch (primaryCode) {
			case 8: {// 回退
				if (password.length() > 0)
					password.deleteCharAt(password.length() - 1);
			}
				break;
			case 254: {// 清除键盘输入的密码
				password = new StringBuffer();
			}
				break;
			case 24: {// 取消 清除键盘输入的密码
				password = new StringBuffer();
			}
				break;
			case 13: {// 确认
				// Confirm succeeds only on an exact match. With {4,6}, a 5-digit entry does
				// nothing: no result is sent and the digits are kept. Only the key callback at the
				// end still fires.
				int pwdLen = password.length();
				boolean isContainse = false;
				for (int i = 0; i < pinLen.length; i++) {
					if (pwdLen == pinLen[i]) {
						isContainse = true;
						break;
					}
				}

				if (isContainse) {
					// With the default lengths, which include 0, confirming an empty entry reports
					// OK with null bytes.
					if (mKeyIdx == -1) {//不加密密码
						if (keyBoardListener != null) {
							if (!TextUtils.isEmpty(password.toString())) {
								keyBoardListener.onInputResult(new PINPADException(PINPADException.PINPAD_CODE_OK), password.toString().getBytes());
							} else {
								keyBoardListener.onInputResult(new PINPADException(PINPADException.PINPAD_CODE_OK), null);// 因为没有输入密码
							}
						}
					} else {//加密密码
						String encryptPIN = null;
						try {
							if (!TextUtils.isEmpty(password.toString())) {
								// The PIN goes to Ped as a String and comes back as hex, which is
								// turned into bytes for the listener. A null result is reported as
								// PINPAD_CODE_ERR_OTHER.
								encryptPIN = Ped.getInstance().encryptPIN(mKeyIdx, 0, pinAlgMode, PAN, password.toString());
								if (keyBoardListener != null) {
									if (encryptPIN != null) {
										keyBoardListener.onInputResult(new PINPADException(PINPADException.PINPAD_CODE_OK), StringUtil.hexStr2Bytes(encryptPIN));
									} else {
										keyBoardListener.onInputResult(new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER), null);
									}
								}
							} else if (keyBoardListener != null) {
								keyBoardListener.onInputResult(new PINPADException(PINPADException.PINPAD_CODE_OK), null);// 因为没有输入密码
							}
						} catch (SDKException e) {
							e.printStackTrace();
							if (keyBoardListener != null) {
								keyBoardListener.onInputResult(new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER), null);
							}
						} catch (PINPADException e) {
							e.printStackTrace();
							if (keyBoardListener != null) {
								// A PINPADException from Ped is passed on as is, so the listener
								// sees its original code.
								keyBoardListener.onInputResult(e, null);
							}
						}
					}
					// Cleared after every confirm that reached a result, whether it succeeded or
					// failed, so the next entry starts empty.
					password = new StringBuffer();
				}
			}
				break;
			case -3: {// 关闭键盘，在 onRelease 中处理
			}
				break;
			// Any code not handled above is treated as a digit and appended as its char value, so
			// layout codes must be character codes.
			default: {
				isCharNum = true;
				if (password.length() < maxLen)
					password.append(Character.toString((char) primaryCode));
			}
				break;

			}

			// 数字键只回调 '*'，不暴露真实按键
			if (keyBoardListener != null) {
				// Only codes that reached the default branch are masked as 0x2a ('*'). Control
				// keys such as 8, 13 and -3 are reported as they are.
				if (isCharNum) {
					keyBoardListener.onKeyCodeCallback(0x2a);
				} else {
					keyBoardListener.onKeyCodeCallback(primaryCode);
				}
			}
		}

	};

	/**
	 * 隐藏输入键盘
	 */
	public void hideKeyboard() {
		// Moves only from VISIBLE to INVISIBLE and never to GONE, so the view keeps its space in
		// the layout.
		int visibility = mKeyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			mKeyboardView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示输入键盘
	 */
	public void showKeyboard() {
		int visibility = mKeyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			mKeyboardView.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isShowKeyboard() {
		if(mKeyboardView.getVisibility() == View.VISIBLE) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 随机打乱0~9数字按键的位置
	 */
	private void randomNumKey() {
		List<Keyboard.Key> keyList = keyboard_number.getKeys();
		// 查找出0~9的数字
		List<Keyboard.Key> newkeyList = new ArrayList<Keyboard.Key>();
		newkeyList.addAll(keyList);
		// The indices shift after each removal. Removing 3 takes out original key 3, and each
		// later remove(10) takes out original keys 11, 12 and then 13. The layout therefore needs
		// at least 14 keys, or this throws.
		newkeyList.remove(3);
		newkeyList.remove(10);//删除# 

		newkeyList.remove(10);// 删除 " 删除"
		newkeyList.remove(10);// 删除 " 确认 "

		// count covers the ten remaining keys from original positions 0 to 10, plus any keys after
		// original 13.
		int count = newkeyList.size();
		SecureRandom secureRandom = new SecureRandom();
		// Each pass swaps the first code and the icon between two randomly chosen key objects. It
		// does not move the objects, so the labels and the codes stay paired.
		for (int i = 0; i < count; i++) {
			int random1 = secureRandom.nextInt(count);
			int random2 = secureRandom.nextInt(count);

			int temp_code = newkeyList.get(random1).codes[0];
			Drawable temp_icon = newkeyList.get(random1).icon;

			newkeyList.get(random1).codes[0] = newkeyList.get(random2).codes[0];
			newkeyList.get(random1).icon = newkeyList.get(random2).icon;

			newkeyList.get(random2).codes[0] = temp_code;
			newkeyList.get(random2).icon = temp_icon;

		}

		// newkeyList still holds the same objects in their original order, so each set puts a key
		// back at its own original index. Only the codes and icons swapped above change what each
		// position shows.
		keyList.set(0, newkeyList.get(0));
		keyList.set(1, newkeyList.get(1));
		keyList.set(2, newkeyList.get(2));

		keyList.set(4, newkeyList.get(3));
		keyList.set(5, newkeyList.get(4));
		keyList.set(6, newkeyList.get(5));

		keyList.set(7, newkeyList.get(6));
		keyList.set(8, newkeyList.get(7));
		keyList.set(9, newkeyList.get(8));

		keyList.set(10, newkeyList.get(9));

	}

	/**
	 * 判断是否是字母
	 * 
	 * @param random
	 * @return
	 */
	private boolean isWord(String random) {
		String Word = "abcdefghijklmnopqrstuvwxyz";
		if (Word.indexOf(random.toLowerCase()) > -1)
			return true;
		else
			return false;
	}

}
