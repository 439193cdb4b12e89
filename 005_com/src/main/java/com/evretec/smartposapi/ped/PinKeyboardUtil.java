/*
 * Drives an on-screen PIN pad built on Android's KeyboardView. The constructor loads the key
 * layout, shuffles which digit sits on each key, and registers an action listener that collects
 * digits in a buffer. Callers may set the encryption parameters and the accepted PIN lengths
 * before the user presses confirm. On confirm, a PIN of an accepted length is either returned as
 * plain ASCII bytes (when no key index was set) or encrypted through the Ped singleton, and the
 * outcome goes to the PinKeyBoardListener. Every key press is also echoed to that listener, with
 * digits masked.
 */
package com.evretec.smartposapi.ped;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PinKeyboardUtil {

	private KeyboardView mKeyboardView;
	private Keyboard keyboard_number;
	/**
	 * Digits typed so far, as characters. The clear key and code 254 empty it, delete trims it,
	 * and its length is capped at the largest accepted length.
	 */
	private StringBuffer password = new StringBuffer();
	private byte PAN[] = null;
	private PinKeyBoardListener keyBoardListener;
	/**
	 * -1 means no key was set, so confirm returns the plain PIN instead of encrypting it.
	 */
	private int mKeyIdx = -1;
	private int pinAlgMode = -1;
	/**
	 * Confirm only proceeds when the buffer length equals one of these lengths. Because the
	 * default includes 0, confirming an empty entry is accepted and yields a null result.
	 */
	private int pinLen[] = {0,4,6,8,10,12};
	private final String TAG = PinKeyboardUtil.class.getSimpleName();
	
	public PinKeyboardUtil(Context mContext, KeyboardView mKeyboardView,
			int xmlLayoutResId, PinKeyBoardListener mKeyListener) {

		this.mKeyboardView = mKeyboardView;
		keyBoardListener = mKeyListener;
		keyboard_number = new Keyboard(mContext, xmlLayoutResId);
		// Shuffling happens before setKeyboard so the view draws the randomized digits from the
		// start.
		randomNumKey();
		this.mKeyboardView.setKeyboard(keyboard_number);
		this.mKeyboardView.setEnabled(true);
		this.mKeyboardView.setPreviewEnabled(false);
		this.mKeyboardView.setOnKeyboardActionListener(listener);
	}

	public void setPinEncryptParams(byte PAN[],int mKeyIdx,int pinAlgMode){
		this.PAN = PAN;
		this.mKeyIdx = mKeyIdx;
		this.pinAlgMode = pinAlgMode;
	}
	
	public void setInputLen(int inputLen[]){
		pinLen = inputLen;
	}
	
	public void showKeyboard() {
		int visibility = mKeyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			mKeyboardView.setVisibility(View.VISIBLE);
		}
	}

	public void hideKeyboard() {
		int visibility = mKeyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			mKeyboardView.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isShowKeyboard() {
		int visibility = mKeyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			return true;
		} else
			return false;
	}

	private void randomNumKey() {
		List<Keyboard.Key> keys = keyboard_number.getKeys();
		List<Keyboard.Key> keyList = new ArrayList<Keyboard.Key>();
		keyList.addAll(keys);
		// The layout needs at least 14 keys. Removing original index 3 and then index 10 three
		// times (original keys 11, 12 and 13) leaves ten keys, from positions 0-2 and 4-10.
		keyList.remove(3); // 清空
		keyList.remove(10); // 叉叉
		keyList.remove(10);// 删除
		keyList.remove(10);// 确认
		int size = keyList.size();
		SecureRandom random = new SecureRandom();
		// Each pass swaps the code and icon of two randomly chosen keys. Key positions stay fixed
		// while the digits they carry move, and a pass may pick the same key twice.
		for (int i = 0; i < size; i++) {
			int random_a = random.nextInt(size);
			int random_b = random.nextInt(size);

			int code = keyList.get(random_a).codes[0];
			Drawable drawable = keyList.get(random_a).icon;

			keyList.get(random_a).codes[0] = keyList.get(random_b).codes[0];
			keyList.get(random_a).icon = keyList.get(random_b).icon;

			keyList.get(random_b).codes[0] = code;
			keyList.get(random_b).icon = drawable;

		}
		// Writes the same Key objects back to the positions they came from, leaving index 3 out.
		keys.set(0, keyList.get(0));
		keys.set(1, keyList.get(1));
		keys.set(2, keyList.get(2));
		keys.set(4, keyList.get(3));
		keys.set(5, keyList.get(4));
		keys.set(6, keyList.get(5));
		keys.set(7, keyList.get(6));
		keys.set(8, keyList.get(7));
		keys.set(9, keyList.get(8));
		keys.set(10, keyList.get(9));

	}

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		
		public void swipeUp() {
		}
		
		public void swipeRight() {
		}
		
		public void swipeLeft() {
		}
		
		public void swipeDown() {
		}
		
		public void onText(CharSequence text) {
		}
		
		public void onRelease(int primaryCode) {
			// Cancel is handled on release rather than in onKey, which ignores it.
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hideKeyboard();
			}
		}
		
		public void onPress(int primaryCode) {
		}
		
		public void onKey(int primaryCode, int[] keyCodes) {
			boolean isNumber = false;
			// Sorting in place on every press keeps the largest accepted length last. With the
			// default array, maxLen is 12.
			Arrays.sort(pinLen);
			int maxLen = pinLen[pinLen.length-1];
			switch (primaryCode) {
			case 24:	//清空
				password = new StringBuffer();
				break;
			case 8:  //删除
				if (password.length() > 0) {
					password.deleteCharAt(password.length() - 1);
				}
				break;
			case 13:  //确认
				 
				int len = password.length();
				boolean isOk = false;
				// A 5-digit entry matches none of the default lengths, so confirm breaks without a
				// result. Key code 13 is still echoed below.
				for(int i=0;i<pinLen.length;i++){
					if(len == pinLen[i]){
						isOk = true;
					}
				}
				Log.d(TAG, "isOk ="+isOk);
				if(!isOk) break;
				
				if(mKeyIdx == -1){  //明文
					if(keyBoardListener != null){
						if (!TextUtils.isEmpty(password.toString())) {
							keyBoardListener.onInputResult(new PINPADException(PINPADException.PINPAD_CODE_OK), password.toString().getBytes());
						} else {
							keyBoardListener.onInputResult(new PINPADException(PINPADException.PINPAD_CODE_OK), null);
						}
					}
				}else{
					String pin = null;
					try {
						if (!TextUtils.isEmpty(password.toString())) {
							// Ped returns a hex string, which is turned into bytes for the
							// listener. A null result and an SDKException are both reported as
							// ERR_OTHER, while a PINPADException is passed on unchanged.
							pin = Ped.getInstance().encryptPIN(mKeyIdx, 0, pinAlgMode, PAN, password.toString());
							if(keyBoardListener != null){
								if(pin != null){
									keyBoardListener.onInputResult(new PINPADException(PINPADException.PINPAD_CODE_OK), StringUtil.hexStr2Bytes(pin));
								}else{
									keyBoardListener.onInputResult(new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER), null);
								}
							}	
						}else{
							if(keyBoardListener != null){
								keyBoardListener.onInputResult(new PINPADException(PINPADException.PINPAD_CODE_OK), null);
							}
						}
						
					} catch (SDKException e) {
						e.printStackTrace();
						if(keyBoardListener != null){
							keyBoardListener.onInputResult(new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER), null);
						}
					} catch (PINPADException e) {
						e.printStackTrace();
						if(keyBoardListener != null){
							keyBoardListener.onInputResult(e, null);
						}
					}	
				}
				
				break;
			case 254:
				password = new StringBuffer();
				break;
			case Keyboard.KEYCODE_CANCEL:  //关闭键盘，在 onRelease 中处理
				break;
			default:						//数字
				isNumber = true;
				// The key code is taken as the character itself, so a key coded 49 appends '1'.
				// Presses beyond maxLen are dropped but still echoed.
				if (password.length() < maxLen) {
					password.append(Character.toString((char) primaryCode));
				}
				break;
			}
			if (keyBoardListener != null) {
				// Digits are reported as 42 so the listener never learns which digit was pressed.
				// Other keys report their own code.
				if(isNumber){
					keyBoardListener.onKeyCodeCallback(42);  // 42，*
				}else{
					keyBoardListener.onKeyCodeCallback(primaryCode);
				}
			}
		}
	};

	private boolean isWord(String word) {
		String wordStr = "abcdefghijklmnopqrstuvwxyz";
		if (wordStr.indexOf(word.toLowerCase()) > -1) {
			return true;
		}
		return false;
	}
}
