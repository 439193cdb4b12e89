/*
 * Exposes the device's key-lock and status-bar controls through a system service that init looks
 * up once and keeps in sdkManager. Callers take the shared instance from getInstance, call init
 * with a Context, and then use the getters and setters. Each getter or setter forwards to the
 * manager and turns the outcome into an int code. Only the back-key pair first checks, through
 * supportVersion, that the service API is at least 1.0.1; the others call straight through. Each
 * getter and setter catches exceptions and returns CODE_ERROR_EXCEPTION, so no exception reaches
 * the caller.
 */
package com.evretec.smartposapi.system;

import android.content.Context;

import com.evretec.SoSDKManager;
import com.evretec.command.Transfer;

/**
 * 系统设置类，系统按键，以及状态栏设置
 */
public class SystemSettings {
	private final String TAG = "SystemSettings";
	/**
	 * Name passed to Context.getSystemService in init to look up the manager.
	 */
	private static final String SERVICE_NAME = "SoSDKService";
	/**
	 * Stays null until init obtains a service. With it null, the back-key methods return
	 * CODE_ERROR_NOSUPPORT, and the others return CODE_ERROR_EXCEPTION through the caught
	 * NullPointerException.
	 */
	private SoSDKManager sdkManager = null;

	private static SystemSettings self = null;
	private Context mContext = null;

	/**
	 * Error codes are negative so they can never be confused with the state values 1 and 0.
	 */
	public static final int CODE_ERROR_BASE = -1;
	public static final int CODE_ERROR_NOSUPPORT = -2;
	public static final int CODE_ERROR_EXCEPTION = -3;
	public static final int CODE_STATE_TRUE = 1;
	public static final int CODE_STATE_FALSE = 0;

	/**
	 * Minimum API version for the back-key calls, compared part by part in supportVersion.
	 */
	private final int VERSION_101[] = { 1, 0, 1 };
	private final int VERSION_095[] = { 0, 9, 5 };

	/**
	 * Returned by every setter on success; it has the same value as CODE_STATE_TRUE but a separate
	 * meaning.
	 */
	public static final int CODE_SET_STATE_TRUE = 1;

	/**
	 * Double-checked creation: the outer test skips locking once the instance exists, and the
	 * inner test stops two threads that both passed the outer test from each creating an instance.
	 */
	public static SystemSettings getInstance() {
		if (null == self) {
			synchronized (Transfer.class) {
				if (null == self) {
					self = new SystemSettings();
				}
			}
		}
		return self;
	}

	private SystemSettings() {

	}

	/**
	 * Must run before the other methods. It returns false only when the lookup throws, for example
	 * a ClassCastException if the service is not a SoSDKManager. A null service still gives true.
	 */
	public boolean init(Context context) {
		boolean result;
		mContext = context;
		// The do-while(false) runs exactly once and serves as a block that break can leave early;
		// the same pattern is used in each method below.
		do {
			try {
				sdkManager = (SoSDKManager) mContext
						.getSystemService(SERVICE_NAME);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
				break;
			}

		} while (false);
		return result;
	}

	/**
	 * 判断SDK接口版本是否不低于给定版本
	 * 
	 * @param baseArray 要求的最低版本
	 * @return 支持返回true，否则返回false
	 */
	private boolean supportVersion(int[] baseArray) {

		boolean result = true;
		do {

			try {
				if (null == sdkManager) {
					result = false;
					break;
				}
				// A null version string throws here, and the catch turns that into false.
				String[] sdkVersion = sdkManager.getSoSDKApiVersion().split(
						"\\.");
				// 拆分字符串
				if (sdkVersion.length != baseArray.length) {
					result = false;
					break;
				}
				// The most significant part is compared first. The first greater part decides
				// true, the first smaller part decides false, and equal parts move on. If all
				// parts are equal, result stays true. E.g. "1.0.2": 1=1, 0=0, 2>1 gives true;
				// "0.9.9": 0<1 gives false.
				for (int i = 0; i < sdkVersion.length; i++) {
					// A non-numeric part makes Integer.valueOf throw NumberFormatException, which
					// is caught below as false.
					if (Integer.valueOf(sdkVersion[i]) > baseArray[i]) {
						result = true;
						break;
					} else if (Integer.valueOf(sdkVersion[i]) == baseArray[i]) {
						continue;
					} else {
						result = false;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
				break;
			}
		} while (false);

		return result;
	}

	/**
	 * 禁止或允许按返回键
	 * 

	 * @return CODE_ERROR_NOSUPPORT： 不支持该接口
	 *         ,CODE_ERROR_EXCEPTION: 异常 or CODE_STATE_TRUE/CODE_STATE_FALSE:按键状态
	 */
	public int getKeyBackState() {
		int result;
		do {
			if (supportVersion(VERSION_101)) {

				try {
					// The literals 1 and 0 equal CODE_STATE_TRUE and CODE_STATE_FALSE.
					result = (sdkManager.getKeyBackState()) ? 1 : 0;
				} catch (Exception e) {
					e.printStackTrace();
					result = CODE_ERROR_EXCEPTION;
					break;
				}

			} else {
				result = CODE_ERROR_NOSUPPORT;
				break;
			}
		} while (false);

		return result;
	}

	/**
	 * 设置返回键的状态
	 * 
	 * @param enable
	 *            true ：允许
	 *            <p/>
	 *            false： 禁止
	 * @return CODE_ERROR_NOSUPPORT： 不支持该接口
	 *         ,CODE_ERROR_EXCEPTION: 异常 or CODE_SET_STATE_TRUE:操作成功
	 */
	public int setKeyBackState(boolean enable) {
		int result;
		do {
			// Same gate as the getter, so below 1.0.1 the manager is never asked to change the
			// key.
			if (supportVersion(VERSION_101)) {
				try {
					sdkManager.setKeyBackState(enable);
					result = CODE_SET_STATE_TRUE;
				} catch (Exception e) {
					e.printStackTrace();
					result = CODE_ERROR_EXCEPTION;
					break;
				}

			} else {
				result = CODE_ERROR_NOSUPPORT;
				break;
			}
		} while (false);

		return result;
	}

	/**
	 * 禁止或允许按最近任务键
	 * 

	 * @return CODE_ERROR_EXCEPTION: 异常 or CODE_STATE_TRUE/CODE_STATE_FALSE:按键状态
	 */
	public int getKeyRecentState() {
		int result;
		do {
			try {
				// Unlike the back key, there is no version check here; any failure, including a
				// null manager, ends in the catch.
				result = (sdkManager.getKeyRecentState()) ? CODE_STATE_TRUE
						: CODE_STATE_FALSE;
			} catch (Exception e) {
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
				break;
			}

		} while (false);

		return result;
	}


	/**
	 * 设置recent键的状态
	 * 
	 * @param enable
	 *            true ：允许
	 *            <p/>
	 *            false： 禁止
	 * @return CODE_ERROR_EXCEPTION: 异常  CODE_SET_STATE_TRUE:操作成功
	 */
	public int setKeyRecentState(boolean enable) {
		int result;
		do {
			try {
				sdkManager.setKeyRecentState(enable);
				result = CODE_SET_STATE_TRUE;
			} catch (Exception e) {
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
				break;
			}

		} while (false);

		return result;
	}


	/**
	 * 禁止或允许按主页键
	 * 
 	 * @return CODE_ERROR_EXCEPTION: 异常  CODE_STATE_TRUE/CODE_STATE_FALSE:按键状态
	 */
	public int getKeyHomeState() {
		int result;
		do {
			try {
				result = (sdkManager.getKeyHomeState()) ? CODE_STATE_TRUE
						: CODE_STATE_FALSE;
			} catch (Exception e) {
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
				break;
			}

		} while (false);

		return result;
	}

	/**
	 * 设置home键的状态
	 * 
	 * @param enable
	 *            true ：允许
	 *            <p/>
	 *            false： 禁止
	 * @return CODE_ERROR_EXCEPTION: 异常 CODE_SET_STATE_TRUE:操作成功
	 */
	public int setKeyHomeState(boolean enable) {
		int result;
		do {
			try {
				sdkManager.setKeyHomeState(enable);
				result = CODE_SET_STATE_TRUE;
			} catch (Exception e) {
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
				break;
			}

		} while (false);

		return result;
	}

	/**
	 * 禁止或允许按关机键
	 * 
	 * @return CODE_ERROR_EXCEPTION: 异常 or CODE_STATE_TRUE/CODE_STATE_FALSE:按键状态
	 */
	public int getKeyPowerState() {
		int result;
		do {
			try {
				result = (sdkManager.getKeyPowerState()) ? CODE_STATE_TRUE
						: CODE_STATE_FALSE;
			} catch (Exception e) {
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
				break;
			}

		} while (false);

		return result;
	}

	/**
	 * 设置power键的状态
	 * 
	 * @param enable
	 *            true ：允许
	 *            <p/>
	 *            false： 禁止
	 * @return CODE_SET_STATE_TRUE:操作成功,CODE_ERROR_EXCEPTION: 异常
	 */
	public int setKeyPowerState(boolean enable) {
		int result;
		do {
			try {
				sdkManager.setKeyPowerState(enable);
				result = CODE_SET_STATE_TRUE;
			} catch (Exception e) {
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
				break;
			}

		} while (false);

		return result;
	}
	
	/**
	 * 禁止或允许下拉状态栏
	 * 
	 * @return CODE_ERROR_EXCEPTION: 异常 or CODE_STATE_TRUE/CODE_STATE_FALSE:状态栏状态
	 *
	 */
	public int getStatusbarState(){
		int result;
		do{
			try{
				// Same pattern as the key getters: the manager's boolean is mapped to 1/0, and any
				// exception is mapped to -3.
				result = (sdkManager.getStatusbarState()) ? CODE_STATE_TRUE
						: CODE_STATE_FALSE;
			}catch(Exception e){
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
				break;
			}
		}while(false);
		return result;
	}

	/**
	 * 设置状态栏的下拉状态
	 * 
	 * @param enable
	 *            true ：允许
	 *            <p/>
	 *            false： 禁止
	 * @return CODE_ERROR_EXCEPTION: 异常 or CODE_SET_STATE_TRUE:操作成功
	 */
	public int setStatusbarState(boolean enable) {
		int result;
		do{
			try{
				sdkManager.setStatusbarState(enable);
				result = CODE_SET_STATE_TRUE;
			}catch(Exception e){
				e.printStackTrace();
				result = CODE_ERROR_EXCEPTION;
				break;
			}
		}while(false);
		return result;
	}

}
