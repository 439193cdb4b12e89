/*
 * Groups Android-side system settings and a device self-test behind a singleton. init stores a
 * Context and looks up the system service registered as SoSDKService. That SoSDKManager is shared
 * by the methods that need it: it serves key and status-bar state and the SDK version checks. When
 * its API version's first digit is at least 1, it also handles secure-chip reset and wake-up;
 * otherwise those fall back to driving GPIO directly. Other methods read /proc files or a system
 * property for CPU id, flash id and CPU load. getSelfTestReport probes the card readers, printer
 * and serial link through other singletons and writes one key=value line per probe to a text file.
 */
package com.evretec.smartposapi.system;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.evretec.SoSDKManager;
import com.evretec.command.Transfer;
import com.evretec.command.device.DeviceModels;
import com.evretec.exception.SDKException;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.smartposapi.magcard.Magcard;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.scanner.ScannerManager;
import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.systemupdate.util.FileUtilComm;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.StringUtil;
import com.evretec.utils.shell.ShellCmdHelper;
import com.welbera.utils.shell.ShellUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 此模块包含有系统方面的API，如按键状态控制，查看状态等。
 */
public class SystemSettings {
	/**
	 * log tag
	 */
	private final String TAG = "SystemSettings";
	private static final String SERVICE_NAME = "SoSDKService";
	/**
	 * Stays null until init succeeds; methods that read it either check for null or catch the
	 * resulting exception and return an error code.
	 */
	private SoSDKManager sdkManager = null;

	private static SystemSettings self = null;

	/**
	 * Same double-checked pattern as the other singletons: the inner check stops two threads that
	 * both saw null from each creating an instance.
	 */
	public static SystemSettings getInstance() {
		if (self == null) {
			synchronized (Transfer.class) {
				if (self == null) {
					self = new SystemSettings();
				}
			}
		}
		return self;
	}

	private SystemSettings() {

	}

	/**
	 * 上下文
	 */
	private Context mContext = null;

	/**
	 * 错误的基类码
	 */
	public static final int CODE_ERROR_BASE = -1;

	/**
	 * 功能不支持
	 */
	public static final int CODE_ERROR_NOSUPPORT = -2;

	/**
	 * 发生严重异常。
	 */
	public static final int CODE_ERROR_EXCEPTION = -3;

	/**
	 * 该状态为开启(true)
	 */
	public static final int CODE_STATE_TRUE = 1;

	/**
	 * 该状态未开启(false)
	 */
	public static final int CODE_STATE_FALSE = 0;

	/**
	 * Call this before any method that uses sdkManager. It returns false only if the service
	 * lookup throws.
	 */
	public boolean init(final Context context) {
		mContext = context;
		try {
			sdkManager = (SoSDKManager) mContext.getSystemService(SERVICE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 判断当前SDK版本是否大于一个版本.
	 *
	 * @param version
	 * @return true,是，false,否.
	 */
	@SuppressWarnings("all")
	private boolean supportVersion(final int[] version) {
		// Returns true only when the service's API version is strictly newer than the given one.
		// For example, "1.0.2" against {1,0,1} compares 1=1, then 0=0, then 2>1, giving true.
		// "1.0.1" leaves the loop with every part equal and returns false, and "1.1" fails the
		// length check.
		try {
			if (null == sdkManager) {
				return false;
			}
			// 格式为1.0.1
			String apiVer = sdkManager.getSoSDKApiVersion();
			int[] vers = new int[version.length];
			String[] split = apiVer.split("\\.");
			if (split.length != vers.length) {
				// 版本不一致
				return false;
			}
			// The first differing part decides the result; later parts are never looked at.
			for (int i = 0; i < split.length; i++) {
				vers[i] = Integer.valueOf(split[i]);
				if (vers[i] > version[i]) {
					return true;
				} else if (vers[i] != version[i]) {
					return false;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private final int[] VERSION_101 = { 1, 0, 1 };
	private final int[] VERSION_095 = { 0, 9, 5 };

	/**
	 * 设置状态成功
	 */
	public static final int CODE_SET_STATE_TRUE = 1;

	/**
	 * 唤醒K21。
	 *
	 * @return true:成功，false:失败
	 */
	public boolean wakeUpK21() {

		try {
			// With a new enough service the chip is woken through the service; otherwise pin 92 is
			// toggled directly, with a timing that depends on the security chip model.
			if (sosdkVersionGreaterThan1_0_0()) {
				Log.i(TAG, "sosdk resetSecIC!!");
				boolean b = sdkManager.wakeUpK21();
				return b ? true : false;
			} else {
				K21GpioController K21Gpio = new K21GpioController();
				if (DeviceModels.isSecurityModel("MH1902")) {
					// For this chip the pin goes high, low, then after 30 ms high again, and it
					// stays high.
					K21Gpio.X990SetGpioValue(92, 1);// 先为高电平
					K21Gpio.X990SetGpioValue(92, 0);// 拉低复位
					SystemClock.sleep(30);
					K21Gpio.X990SetGpioValue(92, 1);// 拉高工作
				} else {
					// For other chips the pin goes high, then after 10 ms low, and it stays low.
					K21Gpio.X990SetGpioValue(92, 1);
					SystemClock.sleep(10);
					K21Gpio.X990SetGpioValue(92, 0);
				}
				// The GPIO path reports true without checking any result from the pin writes.
				return true;
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Looks only at the first character of the version string, so "1.0.0" and "2.3" pass while
	 * "0.9.5" fails. A null manager, or a version that does not start with a digit, gives false.
	 */
	private boolean sosdkVersionGreaterThan1_0_0() {
		if (null == sdkManager)
			return false;
		try {
			String version = sdkManager.getSoSDKApiVersion();
			String subVersion = version.substring(0, 1);
			Log.d(TAG, "SoSDKApiVersion:" + version);
			Log.d(TAG, "len=" + subVersion);
			if (Integer.parseInt(subVersion) >= 1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 重置安全芯片，通过上下电复位。
	 *
	 * @return true 成功，false:失败
	 */
	public boolean resetSecIC() {
		try {
			if (sosdkVersionGreaterThan1_0_0()) {
				Log.i(TAG, "sosdk resetSecIC!!");
				return sdkManager.resetSecIC();
			} else {
				K21GpioController K21Gpio = new K21GpioController();
				// Power is cut, held off for 50 ms, then restored. The reset counts as successful
				// only if both calls return 0.
				int powerOffState = K21Gpio.K21PowerOff();
				SystemClock.sleep(50);
				int powerOnState = K21Gpio.K21PowerOn();

				if (powerOffState == 0 && powerOnState == 0) {
					return true;
				}
				return false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 重置安全芯片（无电源处理）
	 */
	public boolean resetSecICWithoutVoltage() {

		try {
			if (sosdkVersionGreaterThan1_0_0()) {
				Log.i(TAG, "sosdk resetSecICWithoutVoltage!!");
				return sdkManager.resetSecICWithoutVoltage();
			} else {
				// This fallback runs the same power-off, 50 ms, power-on sequence as resetSecIC;
				// only the service path differs.
				K21GpioController K21Gpio = new K21GpioController();
				int powerOffState = K21Gpio.K21PowerOff();
				SystemClock.sleep(50);
				int powerOnState = K21Gpio.K21PowerOn();

				if (powerOffState == 0 && powerOnState == 0) {
					return true;
				}
				return false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return false;
	}

	public int getKeyBackState() {
		if (supportVersion(VERSION_101)) {

			Log.i(TAG, "not support");
			return CODE_ERROR_BASE;
		} else {
			return CODE_ERROR_NOSUPPORT;
		}
	}

	public int setKeyBackState(final boolean state) {
		if (supportVersion(VERSION_101)) {

			Log.i(TAG, "not support");
			return CODE_ERROR_BASE;
		} else {
			return CODE_ERROR_NOSUPPORT;
		}
	}

	/**
	 * The get*State methods share one mapping: true becomes CODE_STATE_TRUE (1), false becomes
	 * CODE_STATE_FALSE (0), and any exception, including a null sdkManager before init, becomes
	 * CODE_ERROR_EXCEPTION (-3).
	 */
	public int getKeyRecentState() {
		try {

			return sdkManager.getKeyRecentState() ? CODE_STATE_TRUE : CODE_STATE_FALSE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CODE_ERROR_EXCEPTION;
	}

	/**
	 * The set*State methods return CODE_SET_STATE_TRUE whenever the service call does not throw;
	 * they do not read the state back.
	 */
	public int setKeyRecentState(final boolean state) {
		try {
			sdkManager.setKeyRecentState(state);
			return CODE_SET_STATE_TRUE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CODE_ERROR_EXCEPTION;
	}

	public int getKeyHomeState() {
		try {

			return sdkManager.getKeyHomeState() ? CODE_STATE_TRUE : CODE_STATE_FALSE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CODE_ERROR_EXCEPTION;
	}

	public int setKeyHomeState(final boolean state) {
		try {
			sdkManager.setKeyHomeState(state);
			return CODE_SET_STATE_TRUE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CODE_ERROR_EXCEPTION;
	}

	public int getKeyPowerState() {
		try {

			return sdkManager.getKeyPowerState() ? CODE_STATE_TRUE : CODE_STATE_FALSE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CODE_ERROR_EXCEPTION;
	}

	public int setKeyPowerState(final boolean state) {
		try {
			sdkManager.setKeyPowerState(state);
			return CODE_SET_STATE_TRUE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CODE_ERROR_EXCEPTION;
	}

	public int getStatusbarState() {
		try {

			return sdkManager.getStatusbarState() ? CODE_STATE_TRUE : CODE_STATE_FALSE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CODE_ERROR_EXCEPTION;
	}

	public int setStatusbarState(final boolean state) {
		try {
			sdkManager.setStatusbarState(state);
			return CODE_SET_STATE_TRUE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CODE_ERROR_EXCEPTION;
	}

	/**
	 * 获得终端cpu id
	 * 
	 * @return
	 */
	public String getCpuId() {
		// Returns "" if the command fails, no line starts with "Serial", or an exception occurs.
		String flashId = "";
		try {
			ShellUtil.CommandResult commandResult = ShellUtil.execCommand(new String[] { "cat /proc/cpuinfo" }, false, true,
					true);
			if (commandResult.result == 0) {
				String successMsg = commandResult.successMsg;
				String[] splitS = successMsg.split("\n");
				for (int i = 0; i < splitS.length; i++) {
					// If several lines match, the last one wins. The value is the text after the
					// first colon, trimmed.
					if (splitS[i].startsWith("Serial")) {
						flashId = splitS[i].split(":")[1].trim();
						Log.d(TAG, "find cpu id:" + flashId);
					}
				}
			} else {
				Log.e(TAG, "fail:" + commandResult.errorMsg);
			}
		} catch (Exception e) {
			Log.e(TAG, "find cpu id errror");
			e.printStackTrace();
		}

		return flashId;
	}

	/**
	 * 获得flash_id
	 * 
	 * @return
	 */
	public String getFlashId() {
		String flashId = "";
		try {
			// Reads the ro.serialno system property, with "" as its default.
			flashId = CommonHelper.getprop("ro.serialno", "");
			Log.d(TAG, "获得flash id:" + flashId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flashId;
	}

	/**
	 * 获得cpu 占比
	 * 
	 * @return
	 */
	public String getCpuRate() {
		// Takes two samples of the aggregate CPU counters three seconds apart, so the caller
		// blocks for about 3 s. For example, totals 1000→1300 and idle 800→1050 give busy =
		// 300−250 = 50, and 50·100/300 is formatted as "16.67".
		String rate = "";
		Map<String, String> map1 = getMap();

		// The total is the sum of seven counters: user, nice, system, idle, iowait, irq and
		// softirq. Only the difference between the two samples is used.
		long t1 = Long.parseLong(map1.get("user")) + Long.parseLong(map1.get("nice"))
				+ Long.parseLong(map1.get("system")) + Long.parseLong(map1.get("idle"))
				+ Long.parseLong(map1.get("iowait")) + Long.parseLong(map1.get("irq"))
				+ Long.parseLong(map1.get("softirq"));
		long idle1 = Long.parseLong(map1.get("idle"));
		try {
			Thread.sleep(3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> map2 = getMap();

		long t2 = Long.parseLong(map2.get("user")) + Long.parseLong(map2.get("nice"))
				+ Long.parseLong(map2.get("system")) + Long.parseLong(map2.get("idle"))
				+ Long.parseLong(map2.get("iowait")) + Long.parseLong(map2.get("irq"))
				+ Long.parseLong(map2.get("softirq"));
		long idle2 = Long.parseLong(map2.get("idle"));

		double dtotal = (Double.parseDouble((t2 - t1 - (idle2 - idle1)) * 100 + "") / (t2 - t1));
		rate = new DecimalFormat("0.00").format(dtotal);
		return rate;
	}

	private static Map<String, String> getMap() {
		String load = null;
		try {
			// cpu/proc/stat
			InputStream is = new FileInputStream("/proc/stat");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			// Only the first line of /proc/stat is read, which is the aggregate "cpu" line.
			load = br.readLine();
			br.close();
			is.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// The aggregate line has two spaces after "cpu", so splitting on one space leaves an empty
		// element at index 1. That is why the counters start at arr[2].
		String[] arr = load.split(" ");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user", arr[2]);
		map.put("nice", arr[3]);
		map.put("system", arr[4]);
		map.put("idle", arr[5]);
		map.put("iowait", arr[6]);
		map.put("irq", arr[7]);
		map.put("softirq", arr[8]);
		return map;
	}

	public int getPrintNum() {
		String model = Build.MODEL;
		// Returns 0 for the X950, M60 and i50 models and 1 for every other model.
		if (DeviceModels.isModel("X950") || DeviceModels.isModel("M60") || DeviceModels.isModel("i50")) {
			return 0;// 无打印机
		}
		return 1;
	}

	public int getMagReaderStatus() {
		return 1;
	}

	public int getContactICReaderStatus() {
		return 1;
	}

	public int getContactlesICReaderStatus() {
		return 1;
	}

	public int getScanerStatus() {
		try {
			// Returns 1 if the scanner manager reports support, and 0 if it does not or throws.
			return ScannerManager.getInstance().isSupport() ? 1 : 0;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获得自检报告txt
	 * 
	 * @return
	 */
	public String getSelfTestReport() {
		// Returns this path when the report is written, or null if /tmp is absent or any step
		// throws.
		String result = "/tmp/selfTestReport.txt";
		try {
			final File targetFile = new File(result);
			if (!targetFile.getParentFile().exists()) {
				com.evretec.utils.Log.e(TAG, "targetFile no exist:" + targetFile.getParentFile().getAbsolutePath());
				return null;
			}
			File selfTestReport = new File(result);
			// The file is deleted and recreated so each report starts empty. The directory and
			// file are then opened up with chmod 777, and the result is only logged.
			selfTestReport.delete();
			selfTestReport.createNewFile();
			ShellCmdHelper shellCmdHelper = ShellCmdHelper.getInstance();
			boolean chmod777 = shellCmdHelper.chmod777(new File(result).getParentFile().getAbsolutePath());
			boolean chmod777_file = shellCmdHelper.chmod777(result);
			Log.d(TAG, "chmod777 res:" + chmod777 + "   " + chmod777_file);
		
			String selfTestReportStr = "";
			// Each probe retries at most twice and appends one line per attempt. A device that
			// fails once and then succeeds yields "printer=0" followed by "printer=1", and one
			// that fails twice yields two "=0" lines.
			selfTestReportStr += testMagcard();
			selfTestReportStr += testIC();
			selfTestReportStr += testRF();
			selfTestReportStr += testPsam1();
			selfTestReportStr += testPsam2();

			// These devices are not probed; each is always written as "=1".
			selfTestReportStr += getDeviceStateStr("idCardReader", true) + "\n";// 身份证

			selfTestReportStr += testPrint();
			selfTestReportStr += getDeviceStateStr("pinpad", true) + "\n";// 密码键盘
			selfTestReportStr += testSerialPort();
			selfTestReportStr += getDeviceStateStr("led", true) + "\n";// led灯
			selfTestReportStr += getDeviceStateStr("signature", true) + "\n";// 电子签名
			selfTestReportStr += getDeviceStateStr("beeper", true) + "\n";// 蜂鸣器
			selfTestReportStr += getDeviceStateStr("scanner", true) + "\n";
			selfTestReportStr += getDeviceStateStr("tfCard", true) + "\n";

			// The report is written in one call after every probe has finished, so a crash midway
			// leaves the freshly created empty file.
			FileUtilComm.writeFile(targetFile.getParentFile().getAbsolutePath(), targetFile.getName(), selfTestReportStr);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
	/**
	 * Builds one report entry, for example "msr" with true gives "msr=1". An empty name gives "".
	 */
	private String getDeviceStateStr(String deviceStr, boolean isNormal) {
		try {
			Log.d(TAG, "deviceStr:" + deviceStr + "  " + "isNormal:" + isNormal);
			if (StringUtil.isEmpty(deviceStr)) {
				return "";
			}
			String normalStr = isNormal ? "1" : "0";
			return deviceStr + "=" + normalStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private String testMagcard() {
		String selfTestReportStr = "";
		for (int i = 0; i < 2; i++) {
			try {
				// The mag-card reader counts as working if stopSearchCard returns true; a false
				// result or an exception triggers the second attempt.
				boolean canStop = Magcard.getInstance().stopSearchCard();
				selfTestReportStr += getDeviceStateStr("msr", canStop) + "\n";// 磁条卡
				if (canStop) {
					return selfTestReportStr;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return selfTestReportStr;
	}

	private String testIC() {
		String selfTestReportStr = "";
		for (int i = 0; i < 2; i++) {
			try {
				boolean canStop = false;
				try {
					// The slot counts as working if iccInit returns without throwing. Slot 0 is
					// tested here, 4 in testRF, 1 in testPsam1 and 2 in testPsam2.
					Icc.getInstance().iccInit((byte) 0);
					canStop = true;
				} catch (Exception e) {
					canStop = false;
					e.printStackTrace();
				}
				selfTestReportStr += getDeviceStateStr("iccCardReader", canStop) + "\n";// IC卡
				if (canStop) {
					return selfTestReportStr;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return selfTestReportStr;
	}

	private String testRF() {
		String selfTestReportStr = "";
		for (int i = 0; i < 2; i++) {
			try {
				boolean canStop = false;
				try {
					Icc.getInstance().iccInit((byte) 4);
					canStop = true;
				} catch (Exception e) {
					canStop = false;
					e.printStackTrace();
				}
				selfTestReportStr += getDeviceStateStr("rfCardReader", canStop) + "\n";// 非接
				if (canStop) {
					return selfTestReportStr;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return selfTestReportStr;
	}

	private String testPsam1() {
		String selfTestReportStr = "";
		for (int i = 0; i < 2; i++) {
			try {
				boolean canStop = false;
				try {
					Icc.getInstance().iccInit((byte) 1);
					canStop = true;
				} catch (Exception e) {
					canStop = false;
					e.printStackTrace();
				}
				selfTestReportStr += getDeviceStateStr("PsamCard1", canStop) + "\n";// psam卡
				if (canStop) {
					return selfTestReportStr;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return selfTestReportStr;
	}

	private String testPsam2() {

		String selfTestReportStr = "";
		for (int i = 0; i < 2; i++) {
			try {
				boolean canStop = false;
				try {
					Icc.getInstance().iccInit((byte) 2);
					canStop = true;
				} catch (Exception e) {
					canStop = false;
					e.printStackTrace();
				}
				selfTestReportStr += getDeviceStateStr("PsamCard2", canStop) + "\n";// psam卡
				if (canStop) {
					return selfTestReportStr;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return selfTestReportStr;
	}

	private String testPrint() {
		String selfTestReportStr = "";
		for (int i = 0; i < 2; i++) {
			try {
				boolean canPrint = false;
				try {
					// The printer passes only when its status equals Print_Success. A status of
					// anything else, or an exception, records 0 and retries once.
					canPrint = PrintRespCode.Print_Success
							.equals(Printer2.getInstance().getPrinterStatus());
				
				} catch (Exception e) {
					canPrint = false;
					e.printStackTrace();
				}
				selfTestReportStr += getDeviceStateStr("printer", canPrint) + "\n";// 打印机
				if (canPrint) {
					return selfTestReportStr;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return selfTestReportStr;
	}

	private String testSerialPort() {

		String selfTestReportStr = "";
		for (int i = 0; i < 2; i++) {
			try {
				boolean canPrint = false;
				try {
					// The serial link counts as working if the device-info query completes without
					// throwing; the info itself is discarded.
					TerminalManager.getInstance().getDeviceInfo();
					canPrint = true;
				} catch (Exception e) {
					canPrint = false;
					e.printStackTrace();
				}
				selfTestReportStr += getDeviceStateStr("serialPort", canPrint) + "\n";
				if (canPrint) {
					return selfTestReportStr;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return selfTestReportStr;
	}
	
}
