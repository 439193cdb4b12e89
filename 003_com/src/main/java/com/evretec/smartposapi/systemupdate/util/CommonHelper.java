/*
 * Static helpers for the system-update code handle device chores: creating directories, checking
 * IP and port strings, sleeping for fixed periods, copying an asset to a file, syncing storage,
 * switching the power key through SoSDKManager, holding a screen wake lock, dismissing the
 * keyguard, and reading or writing Android system properties by reflection. getFixAppVersion
 * combines several of them. It reads the ROM build id property, cuts a marking from it with
 * getProMarking, and merges that marking with the OEM version file and the terminal's app and
 * firmware versions into one map. Many methods catch their own exceptions and report failure as
 * false or an empty string. The wake lock sits in a static field, so every caller shares it.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.RemoteException;

import com.evretec.SoSDKManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import org.apache.log4j.Logger;
import com.evretec.utils.shell.ShellCmdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CommonHelper {
	private final static Logger logger = Logger.getLogger(CommonHelper.class);
	/**
	 * Created lazily by getInstance. The instance methods below keep their state only in static
	 * fields, so one shared instance is enough.
	 */
	private static CommonHelper commonHelper;
	/**
	 * Shared by acquireWakeLock and releaseWakeLock. Null means no lock has been taken yet, or the
	 * last one was released.
	 */
	private static PowerManager.WakeLock mWakeLock;
	
	public static CommonHelper getInstance() {
		if(commonHelper == null) {
			commonHelper = new CommonHelper();
		}
		return commonHelper;
	}
	
	/**
	 * 创建目录
	 * @param dirName
	 * @return
	 */
	public static boolean makeDir(String dirName) {
		logger.info("待创建的目录："+dirName);
		if (StringUtil.isEmpty(dirName)) return false;
		File dir;
		try {
			dir = new File(dirName);
			// exists() is also true for a regular file, so a file already at this path returns
			// true and nothing is created.
			if (dir.exists()) return true;

			// mkdirs also creates any missing parent directories. It returns false when the
			// directory could not be created.
			if (!dir.mkdirs()) return false; // 创建目录
			logger.info("目录创建成功："+dirName);
			return true;
		} catch (Exception e) {
			logger.error("创建目录发生异常", e);
			return false;
		}
	}
	
	/**
	 * 校验IP地址是否合法
	 * @param ipStr
	 * @return
	 */
	public static boolean isIpValid(String ipStr) {
		String[] strs = ipStr.split("\\.");
		if (strs.length != 4) {
			logger.error("连接使用的IP地址长度不正确");
			return false;
		}
		for (int i = 0; i < strs.length; i++) {
			try {
				Integer ip = Integer.valueOf(strs[i]);
				if (ip < 0 || ip > 255) {
					logger.error("连接使用的IP地址格式不正确");
					return false;
				}
			} catch (Exception e) {
				logger.error("校验IP地址发生异常",e);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 校验端口是否合法
	 * @param port
	 * @return
	 */
	public static boolean isPortValid(int port) {
		// Ports below 1024 are rejected along with anything above 65535, so 80 and 443 fail while
		// 8080 passes.
		if(port < 1024 || port > 65535) {
			logger.error("连接使用的端口不合法");
			return false;
		}
		return true;
	}
	
	/**
	 * 通算模块等待30秒
	 */
	public static void commonWait() {
		try {
			Thread.sleep(30 * 1000);
		} catch (InterruptedException e) {
			// interrupted() is a static call that reads and clears the current thread's interrupt
			// flag, so the caller no longer sees the interrupt.
			Thread.currentThread().interrupted();
			logger.error("获得commonWait Time异常(可能线程被终止)");
		}
	}	
	
	/**
	 * 等待10秒
	 */		
	public static void waitForMutex() {
		try {
			// An interrupt only ends the 10-second sleep early. The exception is dropped, and
			// sleep has already cleared the flag.
			Thread.sleep(10 * 1000);
		} catch (InterruptedException ioe) {
		}
	}
	
	/**
	 * 拷贝文件
	 * @param context
	 * @param source
	 * @param target
	 * @param prefix
	 * @return
	 */
	public static boolean copyFile(Context context, String source, String target, String prefix) {
		InputStream is = null;
		FileOutputStream fos = null;

		// source is a path inside the app's assets, opened through the context. If it cannot be
		// opened, the method returns false before the target is touched.
		try {
			is = context.getResources().getAssets().open(source);
		} catch (Exception e) {
			Log.e("LOG", "", e);
			return false;
		}

		if (is == null) {
			Log.e("LOG", "源文件输入流不可用");
			return false;
		}

		try {
			File file = new File(target);
			// getParentFile() is null for a bare name such as "out.bin". That case throws here and
			// is caught as a copy failure.
			if (!file.getParentFile().exists()) {
				if (!(file.getParentFile().mkdirs())) {
					Log.e("LOG", "" + file.getParent());
					return false;
				}
			}
			if (!file.exists()) {
				if (!file.createNewFile()) {
					Log.e("LOG", "" + file.getPath());
					return false;
				}
			}
			// Opening the stream truncates an existing target, so old contents are replaced, not
			// appended.
			fos = new FileOutputStream(target);

			byte[] buff = new byte[1024];
			int byteCount = 0;
			// Reads 1024-byte chunks until read returns -1. Only byteCount bytes are written each
			// time, because the last read is usually short.
			while ((byteCount = is.read(buff)) != -1) {
				fos.write(buff, 0, byteCount);
				fos.flush();
			}
			// Closing and nulling both streams on success keeps the finally block from closing
			// them a second time.
			is.close();
			is = null;
			fos.close();
			fos = null;
			return true;
		} catch (Exception ex) {
			Log.e("LOG", "拷贝文件异常",ex);
			return false;
		} finally {
			// After an earlier failure, any stream still open is closed here. A close error is
			// only logged and does not change the returned value.
			try {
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
	 * 写入FLASH闪存
	 */
	public static void flush() {
		// Delegates to the shell helper's sync so that buffered writes, such as a file from
		// copyFile, reach storage.
		ShellCmdHelper.getInstance().sync();
	}
	
	/**
	 * Holds the last value read by getKeyPowerState. It keeps its previous value, initially false,
	 * when the read fails.
	 */
	public static boolean oldKeyPowerState = false;
	public static void setKeyPowerState(Context context, boolean isEnabled) {
		// The system service is cast to SoSDKManager. A remote failure is only printed and any
		// other exception is printed and logged, so the caller gets no sign that the change
		// failed.
		SoSDKManager PMD = (SoSDKManager) context.getSystemService("");
		try {
			PMD.setKeyPowerState(isEnabled);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("setKeyPowerState:"+e.toString());
		}
	}
	
	public static void getKeyPowerState(Context context) {
		SoSDKManager PMD = (SoSDKManager) context.getSystemService("");
		try {
			// Only a successful read updates oldKeyPowerState.
			oldKeyPowerState = PMD.getKeyPowerState();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* 唤醒并保持屏幕常亮 */
		public boolean acquireWakeLock(Context context) {
			logger.debug("");
			try {
				// A lock that is already held is reused, so repeated calls never stack
				// acquisitions and one releaseWakeLock drops it.
				if (mWakeLock != null && mWakeLock.isHeld()) {
					return true;
				} else {
					PowerManager pm = (PowerManager) context
							.getSystemService(Context.POWER_SERVICE);
					// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired.
					// The lock has no timeout, so it stays until releaseWakeLock.
					mWakeLock = pm.newWakeLock(
							PowerManager.FULL_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP,
							"");
					mWakeLock.acquire();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		public boolean releaseWakeLock() {
			try {
				if (mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
					// Clearing the field makes the next acquireWakeLock build a new lock.
					mWakeLock = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		public boolean openKeyguardLock(Context context) {
			try {
				KeyguardManager mKeyguardMgr = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock mKeyguardLk = mKeyguardMgr.newKeyguardLock("");
				// disableKeyguard hides the lock screen. The KeyguardLock is local and is not kept
				// after this method returns.
				mKeyguardLk.disableKeyguard();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

	private static final String TAG = CommonHelper.class.getSimpleName();
	
	public static String getprop(String key, String defValue){
		String result = defValue;
		try{
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method method = systemProperties.getMethod("get", String.class, String.class);
			
			// get(key, def) is static, so the Class object passed as receiver is ignored. Any
			// failure, such as the class or method being missing, leaves result as defValue, and
			// the outcome is logged either way.
			result = (String) method.invoke(systemProperties, key, defValue);
		}catch(Exception ex){
			Log.d(TAG, "get property error, "+ex.getMessage());
		}
		
		Log.d(TAG, "get property, "+key+" = "+result);
		
		return result;
	}
	public static boolean setprop(String key, String value) {
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method method = systemProperties.getMethod("set", String.class, String.class);

			// Any reflective or platform failure, including a refused write, is caught and returns
			// false. True only means invoke returned.
			method.invoke(systemProperties, key, value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static Map<String, String> getFixAppVersion() {
        // Entries are put before any lookup, so each lookup that fails or is empty leaves the
        // earlier value in place.
        Map<String, String> fixAppVerMap = new HashMap<String, String>();
        fixAppVerMap.put("", "");
        fixAppVerMap.put("", "");
        fixAppVerMap.put("", "");
        fixAppVerMap.put("", "");
        
        try {
            String romVersion = "";
            String proMarking = "";
            String boardwareVer = "";
            String oemVersion = "";
            
            // getProMarking(true, …) takes the text after the last space. For a build id "X 1.0
            // PRO2", the marking is "PRO2". If the property is empty, the marking stays empty for
            // every entry below.
            String propStr = CommonHelper.getprop("ro.build.display.id", "");
            if(!StringUtil.isEmpty(propStr)){
                    romVersion = propStr;
                    fixAppVerMap.put("", romVersion);
                    
                    proMarking = CommonHelper.getProMarking(true, romVersion);
                    logger.debug("proMarking:"+proMarking);
            } else {
                logger.error("ro.build.display.id romVerStr:"+propStr);
            }

            propStr = RedFileXMLUtil.getOemVersionStr("/oem/OemVersion.xml");
            if(!StringUtil.isEmpty(propStr)){
            	oemVersion = propStr;
            	fixAppVerMap.put("", oemVersion);
            } else {
                // When the OEM XML yields no version, the marking alone is stored instead.
                fixAppVerMap.put("", ""+proMarking);
            }
            
            try {
                // Each non-empty device version gets "_" and the marking appended. For example,
                // firmware "V1.2" with marking "PRO2" becomes "V1.2_PRO2". The firmware version is
                // checked after the app version.
                DeviceInfo deviceInfo = TerminalManager.getInstance().getDeviceInfo();
                if(null != deviceInfo){
                        if(!StringUtil.isEmpty(deviceInfo.getAppVersion())) {
                			boardwareVer = deviceInfo.getAppVersion();
                			fixAppVerMap.put("", boardwareVer+"_"+proMarking);
                		}
                        if(!StringUtil.isEmpty(deviceInfo.getFirmwareVersion())){
                			boardwareVer = deviceInfo.getFirmwareVersion();
                			fixAppVerMap.put("", boardwareVer+"_"+proMarking);
                		}
                }
            } catch(Exception e){
                e.printStackTrace();
                // The same lookup runs once more. An exception from this second attempt is not
                // caught here: an SDKException reaches the outer catch, and other exceptions reach
                // the caller.
                DeviceInfo deviceInfo = TerminalManager.getInstance().getDeviceInfo();
                if(null != deviceInfo){
                        if(!StringUtil.isEmpty(deviceInfo.getAppVersion())) {
                			boardwareVer = deviceInfo.getAppVersion();
                			fixAppVerMap.put("", boardwareVer+"_"+proMarking);
                		}
                        if(!StringUtil.isEmpty(deviceInfo.getFirmwareVersion())){
                			boardwareVer = deviceInfo.getFirmwareVersion();
                			fixAppVerMap.put("", boardwareVer+"_"+proMarking);
                		}
                }
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        
        return fixAppVerMap;
	}
	public static String getProMarking(boolean isEvretec, String romVersion) {
		String proMarking = "";
		try {
			if(isEvretec == true){
				// With no separator, lastIndexOf gives -1 and the whole string is returned. A null
				// romVersion throws inside the try and yields "".
				proMarking = romVersion.substring(romVersion.lastIndexOf(" ") + 1);
			} else{
				proMarking = romVersion.substring(romVersion.lastIndexOf("_") + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proMarking;
	}
	
	/**
	 * 取出K21机型appVer
	 * @param str
	 * @return
	 */
	public static String getK21AppVer(String str){
		try {
			// An index of zero or less (marker missing, or at the very start) returns "".
			// Otherwise the five characters starting two past the marker are returned, and a
			// string too short for that throws and also gives "".
			int index = str.indexOf("");
			if(index <= 0){
				return "";
			}
			return str.substring(index + 2, index + 7);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 取出K21机型所属的PRO
	 * @param str
	 * @return
	 */
	public static String getK21Pro(String str){
		try {
			// Returns the text before the marker. A marker at index 0, or a missing one, gives "".
			int index = str.indexOf("");
			if(index <= 0){
				return "";
			}
			return str.substring(0, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 取出K21机型的系统版本号
	 * @param str
	 * @return
	 */
	public static String getK21SysVer(String str){
		try {
			// Same lookup as getK21AppVer, but it keeps four characters instead of five.
			int index = str.indexOf("");
			if(index <= 0){
				return "";
			}
			return str.substring(index + 2, index + 6);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 获取OemVer
	 * @param str
	 * @return
	 */
	public static String getOemVer(String str){
		try {
			if(StringUtil.isEmpty(str) || str.length() <= 0){
				return "";
			}
			// Drops the first character and stops before the first underscore, so "V12_AB" gives
			// "12". Without an underscore, the end index is -1, substring throws, and "" is
			// returned.
			return str.substring(1, str.indexOf("_"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 提取romVer号
	 * @param str
	 * @return
	 */
	public static String getRomVer(String str){
		try {
			// Keeps the first 12 characters of the fourth dot-separated field, so
			// "a.b.c.ABCDEFGHIJKLMN" gives "ABCDEFGHIJKL". Fewer than four fields, or a shorter
			// fourth field, gives "".
			String[] fixStrs = str.split("\\.");
			if(null != fixStrs && fixStrs.length > 3){
				return fixStrs[3].substring(0, 12);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static void cancelNotification(Context context,int id) {
        NotificationManager notiManage = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Cancels this app's notification with the given id. Nothing is caught here, unlike most
        // helpers in this class.
        notiManage.cancel(id);
    }
}
