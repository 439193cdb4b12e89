/*
 * Polls the PIN device's touch-screen state on an AsyncTask background thread until the entry
 * ends, turning each poll into OperationPinListener callbacks. Every 200 ms, doInBackground reads
 * a state array from the Ped singleton. A change in the entered digit count is echoed as a masked
 * digit or a delete, a cancel or timeout ends the task, and a confirm hands the array to
 * getTouchPwd. getTouchPwd takes the PIN data from byte 5 onward and routes it either to the
 * plaintext path, which returns it as bytes, or to the encrypt path, which builds a PIN block and
 * has Ped encrypt it. Callbacks in the polling path are guarded by isCancelled.
 */
package com.evretec.smartposapi.ped;

import android.os.AsyncTask;
import android.util.Log;

import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

import java.util.List;

public class TouchPinAsynTask extends AsyncTask {

	private static final String TAG = TouchPinAsynTask.class.getSimpleName();

	private int keyIndex = 1;
	private int pinAlgMode = 2;
	private String mPan = null;
	private int timeout = 0;
	private boolean isEncrypt = false;
	private List<PedTouchPin.KeyCoord> mLstCoord = null;
	private OperationPinListener mListener = null;
	private long startTime = 0;
	private boolean isEndTimeout = false;
	private int inputedLen = 0;
	
	/**
	 * Digit count from the previous poll. Comparing it with the new count shows whether a digit
	 * was added or removed.
	 */
	protected int lastPwdNum = 0;
	
	public TouchPinAsynTask(int keyIndex, int pinAlgMode, String Pan, int timeout, boolean isEncrypt,
			List<PedTouchPin.KeyCoord> lstCoord, OperationPinListener lsn) {
		this.keyIndex = keyIndex;
		this.pinAlgMode = pinAlgMode;
		this.mPan = Pan;
		this.timeout = timeout;
		this.isEncrypt = isEncrypt;
		this.mLstCoord = lstCoord;
		this.mListener = lsn;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		byte[] res = null;
		while(true){		
			try {				
				// Each terminal branch below calls cancel(true). That call may interrupt the
				// following sleep, which is caught, and the loop then exits here on the next pass.
				if (isCancelled()) return null;
				res = Ped.getInstance().getTouchScreenState();	
				Log.i(TAG, "getTouchScreenState length:" + (res == null ? 0 : res.length));
				// Arrays shorter than 3 bytes are ignored and polling continues. Byte 0 is the
				// state, byte 1 the number of digits entered, and byte 2 an input flag.
				if (res != null && res.length >= 3) {
					int state = res[0];
					int inputState = res[2];
					if(inputState == 1){
						startTime = System.currentTimeMillis();
					}
					int num = res[1];
					if(state == 0 || state == 4) {
						Log.i(TAG, "input pwd num=" + num);
						// Going from 3 to 4 digits reports (4, 42), a masked digit. Going from 4
						// to 3 reports (3, 8), the same code the on-screen pad uses for delete. An
						// unchanged count reports nothing.
						int len = num - lastPwdNum;
						if (len > 0) {
							if (mListener != null  && !isCancelled()) {
								mListener.onInput(num, 42);
							}
						} else if (len < 0){
							if (mListener != null && !isCancelled()) {
								mListener.onInput(num, 8);
							}
						}
						lastPwdNum = num;
						inputedLen = num;
					} else if(state == 1){
						Log.i(TAG, "user cancel");
						Thread.sleep(15);
						if (mListener != null  && !isCancelled()) {
							mListener.onInput(num, 24);
							mListener.onCancel();
							this.cancel(true);
						}
						
					} else if(state == 2) {								
						Log.d(TAG, "user confirm");
						Thread.sleep(15);
						if (mListener != null&&!isCancelled()) {
							mListener.onInput(num, 13);
							// getTouchPwd runs before cancel so that its isCancelled guards still
							// let the result through.
							getTouchPwd(res);
							this.cancel(true);
						}
						
					} else if(state == 3) {// 超时
						Log.e(TAG, "input timeout");
						Thread.sleep(15);
						if (mListener != null&&!isCancelled()) {
							mListener.onError(-2);
							this.cancel(true);
						} 
					} else if(state == 5) {//5  未达到最小位数 
						// A too-short entry is only logged, and polling continues so the user can
						// keep typing.
						Log.e(TAG, "输入密码位数不足");
					} else {																						
						Log.e(TAG, "获取输入状态异常");
						Thread.sleep(15);
						if (mListener != null&&!isCancelled()) {
							// An unknown state reports 254 but does not stop polling, so the
							// report may repeat on every poll.
							mListener.onError(254);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception, including the PINPADException thrown by getTouchPwd, reports 255
				// and ends the task. This happens only when a listener is set and the task is
				// still running; otherwise polling continues.
				if (mListener != null && !isCancelled()) {
					mListener.onError(255);
					return null;
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	 private void getTouchPwd(byte[] res) throws PINPADException {
			Log.d(TAG, "res length: " + res.length);
			// With 5 bytes or fewer there is no PIN data. The listener first gets onConfirm(null,
			// true), then the thrown exception reaches doInBackground, which reports onError(255).
			if (res.length <= 5 && mListener != null && !isCancelled()) {
				mListener.onConfirm(null, true);
				throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
			}
			byte[] encryptPin = new byte[res.length - 5];
			System.arraycopy(res, 5, encryptPin, 0, encryptPin.length);
			Log.i(TAG, "pwd res length: " + encryptPin.length);
			if (!isEncrypt) {
				getTouchPlaintextPwd(StringUtil.byteToStr(encryptPin));
			} else {
				getTouchEncryptPwd(StringUtil.byteToStr(encryptPin));
			}
		}
		private void getTouchPlaintextPwd(String hexPwd) throws PINPADException {
			try {
				String plainPwd = hexPwd;
				// inputedLen is the digit count from the last state-0 or state-4 poll. Zero digits
				// confirms with a null PIN and the true flag.
				if (inputedLen == 0) {
					if(mListener != null&&!isCancelled()) {
						mListener.onConfirm(null, true);
					}
					return;
				}
				if (!plainPwd.isEmpty()) {
					if(mListener != null&&!isCancelled()) {
						mListener.onConfirm(StringUtil.hexStr2Bytes(plainPwd), false);
					}
				} else {
					if(mListener != null&&!isCancelled()) {
						mListener.onError(255);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(mListener != null&&!isCancelled()) {
					mListener.onError(255);
				}
			}
		}

		private void getTouchEncryptPwd(String hexPwd) throws PINPADException {
			Log.d(TAG, "getTouchEncryptPwd length=" + (hexPwd == null ? 0 : hexPwd.length()));
			try {
				if (inputedLen == 0 ) {
					if(mListener != null&&!isCancelled()) {
						mListener.onConfirm(null, true);
					}
					return;
				}
				String encryptPin;
				if(pinAlgMode == 2) {
					Log.d(TAG, "pan length=" + (mPan == null ? 0 : mPan.length()));
					// The PIN field is its length as two lowercase hex digits, then the digits,
					// then 'F' padding up to 16 characters; for example, "1234" becomes
					// "041234FFFFFFFFFF".
					String pinLen = String.format("%02x", hexPwd.length());
					StringBuilder pwd = new StringBuilder();
					String pin = pwd.append(pinLen).append(hexPwd.toString()).toString();
					int yLen = 16 - pin.length();
					for (int i = 0; i < yLen; i++) {
						StringBuilder pwdY = new StringBuilder();
						pin = pwdY.append(pin).append("F").toString();
					}
					// The PAN is left-padded with zeros to 13 characters so the substring below
					// always yields 12.
					if(mPan.length() < 13) {
						for(int i=mPan.length(); i<13; i++) {
							StringBuilder panY = new StringBuilder();
							mPan = panY.append("0").append(mPan).toString();
						}
					}
					// Takes the 12 characters before the last one and prefixes four zeros; for
					// "4111111111111111" this gives "0000111111111111".
					String tempPan = mPan.substring(mPan.length() - 13, mPan.length() - 1);
					StringBuilder panP = new StringBuilder();
					tempPan = panP.append("0000").append(tempPan).toString();
					Log.d(TAG, "pan block length=" + tempPan.length());
					
					byte[] panData = StringUtil.hexStr2Bytes(tempPan);
					byte[] pinData = StringUtil.hexStr2Bytes(pin);
					byte[] blockData = new byte[8];
					// XORing the two 8-byte fields gives the clear PIN block, so Ped is called
					// with a null PAN and the already combined block.
					for(int i=0; i<8; i++) {
						blockData[i] = (byte) (panData[i] ^ pinData[i]);
					}
					encryptPin = Ped.getInstance().encryptPIN(keyIndex, 0, 
							pinAlgMode, null, StringUtil.bytesToHexString(blockData));
				} else {
					// Other modes pass the PAN as bytes built from StringUtil.str2HexStr output
					// with spaces removed, along with the raw PIN string, and leave block building
					// to Ped.
					byte[] pan = StringUtil.hexString2Bytes(StringUtil.str2HexStr(mPan).replace(" ", ""));
					Log.i(TAG, "pan length=" + (pan == null ? 0 : pan.length));
					encryptPin = Ped.getInstance().encryptPIN(keyIndex, 0, pinAlgMode, pan,
							hexPwd.toString());
				}
				if(mListener != null) {
					// A null result from Ped and an SDKException both report 255.
					if (encryptPin != null) {
						if(!isCancelled()) {
							mListener.onConfirm(StringUtil.hexStr2Bytes(encryptPin), false);
						}
					} else {
						if(!isCancelled()) {
							mListener.onError(255);
						}
					}
				}
			} catch (SDKException e) {
				e.printStackTrace();
				if(mListener != null) {
					if (!isCancelled()) {
						mListener.onError(255);
					}
				}
			}
		}
	 
	 private void startTimeTask()
		{
			startTime = System.currentTimeMillis();
			isEndTimeout = false;
			new Thread(){
				public void run() {
					while(!isEndTimeout&&!isCancelled()){
						long curTime = System.currentTimeMillis();
						if(curTime-startTime>timeout){
							isEndTimeout = true;
							cancel(true);
							try {
								Ped.getInstance().releaseTouchScreen();
								Log.e(TAG, "input password timeout");
								if (mListener != null) {
									mListener.onError(-2);
								}
								return;
							} catch (SDKException e) {
								e.printStackTrace();
							}
						}
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		}
	}
