/*
 * Static helpers for a system-update component. They create directories, check IP addresses and
 * ports, sleep for fixed times, copy an asset to disk and sync the filesystem. They also read and
 * set key-power state through the SDK manager, control the wake lock and keyguard, reach Android
 * system properties by reflection and slice version strings. Most methods catch their own
 * exceptions and report failure as false or an empty string instead of throwing. The wake lock
 * lives in a static field, so acquireWakeLock and releaseWakeLock act on the same lock from any
 * instance. getFixAppVersion reads the ROM build id with getprop and trims it with getProMarking
 * to build its version map.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.SoSDKManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.StringUtil;
import org.apache.log4j.Logger;
import com.evretec.utils.shell.ShellCmdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CommonHelper {
	private static final Logger logger = Logger.getLogger(CommonHelper.class);
	private static CommonHelper commonHelper = null;
	/**
	 * Set by acquireWakeLock and cleared by releaseWakeLock; being static, every CommonHelper
	 * instance sees the same lock.
	 */
	private static PowerManager.WakeLock mWakeLock;
	private static final String TAG = CommonHelper.class.getSimpleName();

	public CommonHelper() {
	}

	/**
	 * Creates the instance lazily on first call; the constructor is public, so other instances can
	 * exist, though they still share the static wake lock.
	 */
	public static CommonHelper getInstance() {
		if (commonHelper == null) {
			commonHelper = new CommonHelper();
		}
		return commonHelper;
	}

	/**
	 * 创建目录
	 * @param dir
	 * @return
	 */
	public static boolean makeDir(String dir) {
		logger.info("待创建的目录：" + dir);
		// Paths that StringUtil.isEmpty rejects fail at once without touching the filesystem.
		if (StringUtil.isEmpty(dir)) {
			return false;
		}
		try {
			File file = new File(dir);
			// Any existing entry counts as success, even when the path names a regular file rather
			// than a directory.
			if (file.exists() == true) {
				return true;
			}
			if (file.mkdirs() == false) {
				return false;
			}
			logger.info("目录创建成功：" + dir);
			return true;
		} catch (Exception e) {
			logger.error("创建目录发生异常", e);
			return false;
		}
	}

	/**
	 * 检验IP地址是否有效
	 * @param ip
	 * @return
	 */
	public static boolean isIpValid(String ip) {
		// split takes a regex, so the dot is escaped; trailing empty fields are dropped, so
		// "1.2.3.4." still yields four parts and passes. A null ip throws NullPointerException
		// here, outside any try.
		String[] address = ip.split("\\.");
		if (address.length != 4) {
			logger.error("连接使用的IP地址长度不正确");
			return false;
		}
		for (int i = 0; i < address.length; i++) {
			try {
				Integer seg = Integer.valueOf(address[i]);
				if (seg < 0 || seg > 255) {
					logger.error("连接使用的IP地址格式不正确");
					return false;
				}
			} catch (Exception e) {
				logger.error("校验IP地址发生异常", e);
				return false;
			}
		}
		return true;
	}

	/**
	 * 检验端口是否有效
	 * @param port
	 * @return
	 */
	public static boolean isPortValid(int port) {
		// Accepts only 1024..65535 inclusive, so a well-known port such as 80 is rejected.
		if (port < 1024 || port > 65535) {
			logger.error("连接使用的端口不合法");
			return false;
		}
		return true;
	}

	/**
	 * 30秒 轮序下载条件
	 */
	public static void commonWait() {
		try {
			Thread.sleep(30 * 1000);// 线程暂停30秒，单位毫秒
		} catch (InterruptedException e) {
			// Thread.interrupted() is static and clears the current thread's interrupt flag; the
			// wait just ends early and the caller sees no exception.
			Thread.currentThread().interrupted();
			logger.error("获得commonWait Time异常(可能线程被终止)");
		}
	}

	/**
	 * 10 秒 排他
	 */
	public static void waitForMutex() {
		try {
			// Blocks 10 000 ms; an interrupt ends the wait early and is swallowed without a log.
			Thread.sleep(10 * 1000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * 复制文件
	 *
	 * @param assetsPath asset目录的文件路径
	 * @param desPath 目标文件路径
	 * @param desFilename 目标文件名称
	 * @return
	 */
	public static boolean copyFile(Context context, String assetsPath, String desPath, String desFilename) {
		InputStream is = null;
		FileOutputStream fos = null;
		// If the asset cannot be opened, false is returned before the destination is touched.
		try {
			// 打开asset文件
			is = context.getResources().getAssets().open(assetsPath);
		} catch (Exception e) {
			Log.e("LOG", "", e);
			return false;
		}

		if (is == null) {
			Log.e("LOG", "源文件输入流不可用");
			return false;
		}
		try {
			// desPath names the target file itself; a path with no parent makes getParentFile()
			// return null, and the resulting NullPointerException is caught below as a failed
			// copy.
			File f = new File(desPath);
			// 打开文件, 如果文件的目录不存在的时候
			if (!f.getParentFile().exists() && !f.getParentFile().mkdirs()) {
				Log.e("LOG", "" + f.getParent());
				return false;
			}
			if (!f.exists() && !f.createNewFile()) {
				Log.e("LOG", "" + f.getPath());
				return false;
			}
			// FileOutputStream opened without append truncates an existing file, so the copy
			// replaces its earlier content.
			fos = new FileOutputStream(desPath);
			int count = 0;
			// Copies in 1024-byte chunks and flushes after each write.
			byte[] buffer = new byte[1024];
			while ((count = is.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
				fos.flush();
			}
			is.close();
			is = null;
			fos.close();
			fos = null;
			return true;
		} catch (Exception e) {
			Log.e("LOG", "拷贝文件异常", e);
			return false;
		} finally {
			// On the failure paths this closes whichever stream is still open; a close error is
			// only logged and does not change the returned value.
			try {
				//强制关闭掉流
				if (is != null) {
					is.close();
					is = null;
				}
				if (fos != null) {
					fos.close();
					fos = null;
				}
			} catch (Exception e) {
				Log.e("LOG", "关闭文件流异常", e);
			}
		}
	}

	/**
	 * Runs a sync through ShellCmdHelper; MtmsConfigDaoImpl calls this after each database write.
	 */
	public static void flush() {
		ShellCmdHelper.getInstance().sync();
	}

	/**
	 * Passes status to the SDK manager from the context's system services; every exception,
	 * including one from a null manager, is swallowed, so the caller cannot tell whether the
	 * change took effect.
	 */
	public static void setKeyPowerState(Context context, boolean status) {
		SoSDKManager sdkManager = (SoSDKManager) context.getSystemService("");
		try {
			sdkManager.setKeyPowerState(status);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("setKeyPowerState:" + e.toString());
		}
	}

	/**
	 * Stores the current key-power state in the static oldKeyPowerState instead of returning it;
	 * on failure the field keeps its previous value, which is false if it was never set.
	 */
	public static void getKeyPowerState(Context context) {
		SoSDKManager sdkManager = (SoSDKManager) context.getSystemService("");
		try {
			oldKeyPowerState = sdkManager.getKeyPowerState();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean oldKeyPowerState = false;

	/*******************************************************************************
	 Description : 申请WakeLock锁
	 *******************************************************************************/
	public boolean acquireWakeLock(Context context) {
		logger.debug("");
		try {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				return true;
			} else {
				PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// FULL_WAKE_LOCK keeps screen and keyboard lit and ACQUIRE_CAUSES_WAKEUP turns the
				// screen on when acquired; acquire() has no timeout, so the lock stays until
				// releaseWakeLock.
				mWakeLock = pManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "");
				mWakeLock.acquire();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	/*******************************************************************************
	 Description : 释放WakeLock锁
	 *******************************************************************************/
	public boolean releaseWakeLock() {
		try {
			// Releases only a held lock and returns true even when none was held; nulling the
			// field makes the next acquireWakeLock build a fresh lock.
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
				mWakeLock = null;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean openKeyguardLock(Context context) {
		//取消屏保
		try {
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// A new KeyguardLock is made on each call and not kept, so nothing here can re-enable
			// the keyguard later.
			KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("");
			keyguardLock.disableKeyguard();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	public static String getprop(String key, String def) {
		Class<?> SystemProperties = null;
		Method get = null;
		String result = def;
		try {
			// SystemProperties is a hidden platform class reached by reflection; once the lookup
			// works, a missing key yields "unknown" rather than def, and def comes back only when
			// reflection throws.
			SystemProperties = Class.forName("android.os.SystemProperties");
			get = SystemProperties.getMethod("get", String.class, String.class);
			result = (String) get.invoke(SystemProperties, key, "unknown");
		} catch (Exception e) {
			Log.d(TAG, "get property error, " + e.getMessage());
		}
		Log.d(TAG, "get property, " + key + " = " + result);
		return result;
	}

	public static boolean setprop(String key, String vlaue) {
		Class<?> SystemProperties = null;
		Method set = null;
		try {
			// A failed method lookup and a failed invoke both give false; an exception thrown
			// inside set itself arrives wrapped as InvocationTargetException.
			SystemProperties = Class.forName("android.os.SystemProperties");
			set = SystemProperties.getMethod("set", String.class, String.class);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		try {
			set.invoke(SystemProperties, key, vlaue);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * Builds a version map from the ROM build id, an OEM version file and device info; for example
	 * a build id "ABC 1.0 P3" gives the marking "P3", and an app version "2.1" is stored as
	 * "2.1_P3". Only SDKException is caught, so any other exception leaves the method.
	 */
	public static Map<String, String> getFixAppVersion() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("", "");
		map.put("", "");
		map.put("", "");
		map.put("", "");
		try {
			String romVer = getprop("ro.build.display.id", "");
			String proComment = "";
			if (!StringUtil.isEmpty(romVer)) {
				map.put("", romVer);
				proComment = getProMarking(true, romVer);
				logger.debug("proMarking:" + proComment);
			} else {
				logger.error("ro.build.display.id romVerStr:" + romVer);
			}
			//OemVer
			String oemVerStr = RedFileXMLUtil.getOemVersionStr("/oem/OemVersion.xml");
			if (!StringUtil.isEmpty(oemVerStr)) {
				map.put("", oemVerStr);
			} else {
				// Without an OEM version string, the marking alone is stored in its place.
				map.put("", "" + proComment);
			}
			DeviceInfo info = TerminalManager.getInstance().getDeviceInfo();
			// Device-info values are added only when present, each suffixed with an underscore and
			// the marking; an empty marking leaves a trailing underscore, as in "2.1_".
			if (null != info) {
				String appver = info.getAppVersion();
				if (!StringUtil.isEmpty(appver)) {
					map.put("", info.getAppVersion() + "_" + proComment);
				}
				String sysver = info.getFirmwareVersion();
				if (!StringUtil.isEmpty(sysver)) {
					map.put("", info.getFirmwareVersion() + "_" + proComment);
				}
			}
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static String getProMarking(boolean spaceComment, String verJf) {
		String proMarking = "";
		try {
			// lastIndexOf returns -1 when the separator is absent, so substring starts at 0 and
			// returns the whole string: "V1 P3" gives "P3" and "abc" gives "abc". A null input is
			// caught and yields an empty string.
			if (spaceComment) {
				//取最后一个空格之后的部分
				proMarking = verJf.substring(verJf.lastIndexOf(" ") + 1);
			} else {
				//取最后一个下划线之后的部分
				proMarking = verJf.substring(verJf.lastIndexOf("_") + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proMarking;
	}

	public static String getK21AppVer(String appver) {
		try {
			// Returns five characters starting two past the marker; a marker that is missing or at
			// position 0 yields an empty string, and a string too short for the slice throws
			// StringIndexOutOfBoundsException, which is caught and also yields an empty string.
			int temp = appver.indexOf("");
			if (temp <= 0) {
				return "";
			} else {
				return appver.substring(temp + 2, temp + 7);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getK21Pro(String appver) {
		try {
			// Returns everything before the marker, with the same not-found and position-0 rule as
			// getK21AppVer.
			int temp = appver.indexOf("");
			if (temp <= 0) {
				return "";
			} else {
				return appver.substring(0, temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getK21SysVer(String appver) {
		try {
			// Same slice as getK21AppVer but four characters long, starting two past the marker.
			int temp = appver.indexOf("");
			if (temp <= 0) {
				return "";
			} else {
				return appver.substring(temp + 2, temp + 6);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getOemVer(String oemVer) {
		try {
			if (StringUtil.isEmpty(oemVer)) {
				return "";
			}
			if (oemVer.length() <= 0) {
				return "";
			}
			// Takes the text from index 1 up to the first underscore, so "V12_3" gives "12"; with
			// no underscore, or one at index 0, substring throws and the caught exception yields
			// an empty string.
			return oemVer.substring(1, oemVer.indexOf("_"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getRomVer(String romVer) {
		try {
			String[] romVerArray = romVer.split("\\.");
			if (romVerArray != null && romVerArray.length > 3) {
				// Needs at least four dot-separated parts and returns the first 12 characters of
				// the fourth, so "a.b.c.ABCDEFGHIJKLMN" gives "ABCDEFGHIJKL"; a shorter fourth
				// part throws and yields an empty string.
				return romVerArray[3].substring(0, 12);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * 取消通知
	 *
	 * @param app_id
	 */
	public static void cancelNotification(Context context, int app_id) {
		// Removes the notification this app posted under that id; unlike most helpers here,
		// nothing is caught.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(app_id);
	}

}
