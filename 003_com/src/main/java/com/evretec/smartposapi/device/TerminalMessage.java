/*
 * Collects terminal identity, hardware, storage, network and usage-counter values and returns them
 * as strings through one lazily created shared instance. The values come from system properties,
 * /proc and /sys files read directly or through child processes, Android system services,
 * reflection into hidden platform classes, the terminal manager's hardware report, and the
 * usage-record and traffic helpers. Camera and Bluetooth details are cached in shared preferences,
 * the model number in a field, and the parsed hardware report in a map kept for the life of the
 * instance. The chip and printer getters all map codes from that one report, so whichever of them
 * runs first triggers the parse.
 */
package com.evretec.smartposapi.device;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evretec.SoSDKManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.barcode.camera.CameraInfo;
import com.evretec.smartposapi.device.traffic.TrafficMonitor;
import com.evretec.smartposapi.device.usagerecord.UsageRecord;
import com.evretec.smartposapi.device.usagerecord.UsageRecordManager;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.HardWareInfoUtil;
import com.evretec.utils.Log;
import com.evretec.utils.SPUtiils;
import com.evretec.utils.SdPath;
import com.evretec.utils.StringUtil;
import com.evretec.utils.SysProp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Map;

public class TerminalMessage {

	private TerminalMessage() {
	}

	/**
	 * The JVM initializes this holder only when getInstance first touches it, so INSTANCE is built
	 * lazily and only once without explicit locking. The private constructor keeps other code from
	 * creating more instances.
	 */
	private static class SingletonHolder {
		private static final TerminalMessage INSTANCE = new TerminalMessage();
	}

	public static final TerminalMessage getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * A field that a getter writes keeps the last value that getter returned. Only model_num is
	 * reused from its field across calls; the other written fields are recomputed on every call.
	 */
	private String product_name;
	private String model_num;
	private String android_ver;
	private String baseband_ver;
	private String boot_ver = "";
	private String firmware_ver = "";
	private String kernel_ver;
	private String sdk_ver = "";
	private String imei;
	private String meid;
	private String screen_info = "";
	private String mac_ether;
	private String mac_wlan = "";
	private String cpu_clock_speed;
	private String front_camera = "";
	private String rear_camera = "";
	private String mac_bluetooth = "";
	private String boot_counts;
	private String running_time;
	private String cycle_counts;
	private String cycle_time;
	private String print_paper_len;
	private String flashlamp_counts;
	private String ram_total;
	private String ram_available;
	private String rom_total;
	private String rom_available;
	private String sd_total;
	private String sd_available;
	private String tf_total;
	private String tf_available;
	private String magneti_counts;
	private String ic_counts;
	private String rf_counts;
	private String frontcamera_opend_counts;
	private String rearcamera_opend_counts;
	private String buetooth_opend_counts;
	private String mobilenetwork_flow;
	private String communication_mode = ""; // wifi:0 ; Mobiledata:2
	private String ip_address = "";
	private String log_path = "";

	public String getProduct_name() {
		// Reads Build.MODEL on every call; the field only mirrors the last result.
		product_name = android.os.Build.MODEL;
		return product_name;
	}

	/**
	 * 获取序列号
	 * 
	 * @return
	 */
	public String getFlashId() {
		// Reads the "ro.serialno" property, passing an empty string as the default.
		return SysProp.get("ro.serialno", "");
	}

	/**
	 * @return model_num
	 */
	public String getModel_num() {
		// The model number is fetched from the terminal manager with command byte 1 only while the
		// field is null or empty, so once a non-empty value arrives it is returned on every later
		// call. If the command throws, the exception is printed and the current field value is
		// returned, which is null before any success.
		try {
			if (TextUtils.isEmpty(model_num))
				model_num = TerminalManager.getInstance().getProductCmd(
						(byte) 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return model_num;
	}

	public String getAndroid_ver() {
		android_ver = android.os.Build.VERSION.RELEASE;
		return android_ver;
	}

	public String getBaseband_ver() {
		String baseband_version = "";
		try {
			// Reads the "gsm.version.baseband" property by reflection on the hidden
			// SystemProperties class, with "no message" as the default. Any failure, including
			// creating the instance or the cast, leaves the result as an empty string.
			Class cls = Class.forName("android.os.SystemProperties");
			Object instance = cls.newInstance();
			Method m = cls.getMethod("get", String.class, String.class);
			Object result = m.invoke(instance, "gsm.version.baseband",
					"no message");
			baseband_version = (String) result;
		} catch (Exception e) {
		}
		return baseband_version;
	}

	/**
	 * @return boot_ver
	 */
	public String getBoot_ver() {
		// Re-read on every call, with an empty default.
		boot_ver = SysProp.get("ro.bootloader.version", "");
		return boot_ver;
	}

	/**
	 * @return firmware_ver
	 */
	public String getFirmware_ver() {
		// If the terminal manager throws SDKException, the field keeps what it held before. That
		// is the empty string until a first success, so a failed call may return an older version.
		try {
			firmware_ver = TerminalManager.getInstance().getDeviceInfo()
					.getSpliceVersion();
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return firmware_ver;
	}

	public String getKernel_ver() {

		Process process = null;
		String kernelVersion = "";
		String procVersion = "";
		String INPUTLINE = "";
		try {
			// Runs cat as a child process and joins all lines of /proc/version without separators
			// before parsing them.
			process = Runtime.getRuntime().exec("cat /proc/version");
		} catch (IOException e) {
			e.printStackTrace();
		}
		InputStream is = process.getInputStream();
		java.io.InputStreamReader isr = new java.io.InputStreamReader(is);
		java.io.BufferedReader br = new java.io.BufferedReader(isr, 8192);
		try {
			while ((INPUTLINE = br.readLine()) != null) {
				procVersion += INPUTLINE;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (procVersion != "") {
				// Takes the text after the first "version " up to the next space. Example: "Linux
				// version 4.9.112-perf (builder@host) ..." gives "4.9.112-perf". When no space
				// follows, the IndexOutOfBoundsException is caught and the empty string is
				// returned.
				String temp = procVersion.substring(procVersion
						.indexOf("version ") + "version ".length());
				kernelVersion = temp.substring(0, temp.indexOf(" "));
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return kernelVersion;
	}

	public String getSdk_ver() {
		// A fixed value, not read from the device.
		sdk_ver = "22";
		return sdk_ver;
	}

	/**
	 * 获取imei
	 * 
	 * @param context
	 * @return
	 */
	public String getImei(Context context) {
		// Wraps getIMEI and prints any exception that escapes it, returning "" in that case.
		String imei = "";
		try {
			imei = getIMEI(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	private String getIMEI(Context context) {
		try {
			// Builds a TelephonyManager through its public Context constructor by reflection and
			// calls getImei on it. getDeclaredMethod only sees methods declared on
			// TelephonyManager itself. The method is invoked twice, once for the debug log and
			// once for the result. Any exception, such as a missing method or a failure inside the
			// call, returns "".
			Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
			Log.d("TEST", "Class = " + clazz.getName());
			Constructor<?> c = clazz.getConstructor(new Class[] { Context.class });
			Object imeiStr = c.newInstance(new Object[] { context });
			Log.d("TEST", "Object = " + imeiStr);
			Method m = clazz.getDeclaredMethod("getImei");
			Log.d("TEST", "getImei = " + m.invoke(imeiStr));
			return (String) m.invoke(imeiStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取meid
	 * 
	 * @param context
	 * @return
	 */
	public String getMeid(Context context) {
		String meid = "";
		try {
			// Looks up a system service registered under "SoSDKService" and casts it to
			// SoSDKManager. A null service or a different type throws, the exception is printed,
			// and "" is returned.
			SoSDKManager m =  (SoSDKManager) context.getSystemService("SoSDKService");;
			meid = m.getMEID();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return meid;

	}

	/**
	 * 获取分辨率
	 * 
	 * @param context
	 * @return
	 */
	public String getScreen_info(Context context) {
		// The result is width then height joined by "*", for example "720*1280".
		screen_info = getScreenWidth(context) + "*" + getScreenHeight(context);
		return screen_info;
	}

	private int getScreenWidth(Context context) {
		int screenWidth = 0;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.widthPixels;
		}
		Point outSize = new Point();
		// From API 17, getRealSize reports the full physical display, including areas used by
		// system bars. Older releases use getSize, which leaves those areas out. Without a
		// WindowManager, the resource display metrics are used instead.
		if (Build.VERSION.SDK_INT >= 17) {
			wm.getDefaultDisplay().getRealSize(outSize);
		} else {
			wm.getDefaultDisplay().getSize(outSize);
		}
		screenWidth = outSize.x;
		;
		return screenWidth;
	}

	private int getScreenHeight(Context context) {
		int screenHeight = 0;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.heightPixels;
		}
		Point outSize = new Point();
		// Uses the same source choice as getScreenWidth but reads y instead of x.
		if (Build.VERSION.SDK_INT >= 17) {
			wm.getDefaultDisplay().getRealSize(outSize);
		} else {
			wm.getDefaultDisplay().getSize(outSize);
		}
		screenHeight = outSize.y;
		return screenHeight;
	}

	public String getMac_ether() {
		return mac_ether;
	}

	public String getMac_wlan(Context context) {
		// Recomputed on every call, and each call may switch Wi-Fi on and off.
		mac_wlan = getWifiMacForAndroid(context);
		return mac_wlan;
	}

	private String getWifiMacForAndroid(Context context) {
		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) context
				.getApplicationContext().getSystemService(
						Context.WIFI_SERVICE);
		String macAddress = "";

		// A null address here triggers the temporary Wi-Fi enable below.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		macAddress = wifiInfo.getMacAddress();

		if (macAddress == null) { // 临时打开wifi读取mac，读取后关闭
			macAddress = "Turning on...";
			// Switches Wi-Fi on and polls up to 10 times at 500 ms intervals, about 5 seconds at
			// most, stopping at the first non-null address. Wi-Fi is switched off afterwards in
			// every case. If no address appeared, null is returned, because each poll overwrote
			// the placeholder text.
			wifiManager.setWifiEnabled(true);

			boolean connctSuss = true;
			for (int i = 0; connctSuss && i < 10; i++) {
				SystemClock.sleep(500);
				macAddress = wifiManager.getConnectionInfo().getMacAddress();
				if (macAddress != null) {
					connctSuss = false;
				}
			}

			wifiManager.setWifiEnabled(false);
		}
		return macAddress;
	}

	/**
	 * 获取cpu时钟速度
	 * 
	 * @return
	 */
	public String getCpu_clock_speed() {
		// A fixed vendor prefix in the /proc/cpuinfo hardware name is replaced by a short label,
		// then a space and the maximum frequency are appended. If there is no Hardware line, the
		// name is empty and the result looks like " 1.8GHZ".
		return getCpuName().replace("Qualcomm Technologies, Inc ",
				"高通") + " " + getMaxCpuFreq();
	}

	/**
	 * 获取CPU最大频率（单位GHZ）
	 * 
	 * @return
	 */
	public String getMaxCpuFreq() {
		String result = "";
		ProcessBuilder cmd;
		try {
			// Reads the cpu0 maximum-frequency file through /system/bin/cat; only cpu0 is
			// consulted.
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			// Each read converts the whole 24-byte buffer, so after the first read the bytes past
			// the data stay as zero chars. trim() below removes them because it strips every char
			// up to U+0020. A non-numeric result makes Integer.valueOf throw
			// NumberFormatException, which this method does not catch.
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				result = result + new String(re);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			return "N/A";
		}
		Integer maxCpuFreq = Integer.valueOf(result.trim());

		// cpuinfo_max_freq is in kHz, so dividing by 1,000,000 gives GHz. Example: 1804800 becomes
		// 1.8048, shown as "1.8GHZ". If the read failed, "N/A" has already been returned
		// above.
		return totalMoney(maxCpuFreq / 1000000.0f) + "GHZ";

	}

	/**
	 * 保留小数点后1位小数
	 * 
	 * @param num
	 * @return
	 */
	public String totalMoney(double num) {
		String result = "";
		// Rounding mode 4 is BigDecimal.ROUND_HALF_UP, keeping one decimal, and the "0.0" pattern
		// prints exactly one decimal digit. Example: 1.96 becomes "2.0" and 1.8048 becomes "1.8".
		// DecimalFormat uses the default locale, so some locales print a comma as the separator.
		BigDecimal bigDecimal = new BigDecimal(num);
		num = bigDecimal.setScale(1, 4).doubleValue();
		StringBuilder sb = new StringBuilder();
		sb.append("0.0");
		DecimalFormat df = new DecimalFormat(sb.toString());
		result = df.format(num);
		return result;
	}

	/**
	 * 获取cpu类型
	 * 
	 * @return
	 */
	private String getCpuName() {
		String str1 = "/proc/cpuinfo";
		String str2 = "";
		try {
			// Returns the text after the first colon of the first line that contains "Hardware",
			// keeping any leading whitespace. Example: "Hardware\t: ABC123" yields " ABC123". An
			// IOException or the lack of such a line gives "".
			FileReader fr = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(fr);
			while ((str2 = localBufferedReader.readLine()) != null) {
				if (str2.contains("Hardware")) {
					return str2.split(":")[1];
				}
			}
			localBufferedReader.close();
		} catch (IOException e) {
			// ignored
		}
		return "";
	}

	/**
	 * Shared-preference keys for the cached camera and Bluetooth values. Renaming one makes the
	 * stored value unreachable and forces a fresh lookup.
	 */
	private final String KEY_FRONT_CAMERA = "keyFrontCamera";
	private final String KEY_REAR_CAMERA = "keyRearCamera";
	private final String KEY_MAC_BLUETOOTH = "keyMacBluetooth";

	public String getFront_camera(Context context) {
		// The pixel count is computed from CameraInfo only when the stored value is empty. It is
		// then stored with a Chinese "pixels" suffix, so later calls skip camera access.
		front_camera = (String) SPUtiils.getParam(context, KEY_FRONT_CAMERA,"");
		if (StringUtil.isEmpty(front_camera)) {
			front_camera = CameraInfo.getPixelCount(CameraInfo.getFrontCameraInfo());
			front_camera = front_camera +"像素";
			SPUtiils.setParam(context, KEY_FRONT_CAMERA, front_camera);
		}
		return front_camera;
	}

	public String getRear_camera(Context context) {
		// Uses the same caching as the front camera, with the rear camera info and its own key.
		rear_camera = (String) SPUtiils.getParam(context, KEY_REAR_CAMERA,"");
		if (StringUtil.isEmpty(rear_camera)) {
			rear_camera = CameraInfo.getPixelCount(CameraInfo.getRearCameraInfo());
			rear_camera = rear_camera +"像素";
			SPUtiils.setParam(context, KEY_REAR_CAMERA, rear_camera);
		}
		return rear_camera;
	}

	/**
	 * Codes returned by getBuildModel for the three recognised Build.MODEL values; any other model
	 * gives -1.
	 */
	private static final int MODEL_X990 = 1;
	private static final int MODEL_X950 = 2;
	private static final int MODEL_X970 = 3;

	public String getMac_bluetooth(Context context) {
		// The Bluetooth address is looked up once and then served from preferences. An empty
		// lookup result, such as on a device with no adapter, is stored as empty and so is looked
		// up again on the next call.
		mac_bluetooth = (String) SPUtiils.getParam(context, KEY_MAC_BLUETOOTH,"");
		if (StringUtil.isEmpty(mac_bluetooth)) {
			mac_bluetooth = getBtMac();
			SPUtiils.setParam(context, KEY_MAC_BLUETOOTH, mac_bluetooth);
		}
		
		return mac_bluetooth;
	}
	
	private String getBtMac(){
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String macAddress = "";
		if (bluetoothAdapter == null)
			return macAddress;
		boolean enabledHere = false;
		// When the adapter is off, it is enabled here and polled every 500 ms. The loop condition
		// reduces to "state is not STATE_ON", so the wait is at most about 5 seconds. If enable()
		// returns false, the address is read from the disabled adapter.
		if (!bluetoothAdapter.isEnabled())
		{
			if (bluetoothAdapter.enable()) {
				enabledHere = true;
				int count = 0;
				// 等待蓝牙开启，最多等待10次
				while (((bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) || (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON)) && (count<10))
				{
					count ++;
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}
		}
		
		// Read after the wait even if the adapter never reached STATE_ON.
		macAddress = bluetoothAdapter.getAddress();
		if (enabledHere)
		{
			// The adapter is disabled afterwards only if it was switched on above.
			bluetoothAdapter.disable();
		}
		return macAddress;
	}

	/**
	 * 开机次数（开机记录次数+正常关机次数）
	 * 
	 * @return
	 */
	public String getBoot_counts() {
		// The sum of the two UsageRecordManager counters. For example, 40 boot entries plus 35
		// normal shutdowns gives "75".
		return (UsageRecordManager.getInstance().getBootEntry() + UsageRecordManager
				.getInstance().getNormalShutdownCounts()) + "";
	}

	/**
	 * 开机次数（开机一次数值增1）
	 * 
	 * @return
	 */
	public String getBootEntry() {
		return UsageRecordManager.getInstance().getBootEntry() + "";
	}

	/**
	 * 正常关机次数
	 * 
	 * @return
	 */
	public String getNormal_shountdown_counts() {
		return UsageRecordManager.getInstance().getNormalShutdownCounts() + "";
	}

	/**
	 * 更新正常关机次数
	 */
	public void updateNormalShountdownCounts() {
		// Each call adds exactly 1 to the counter stored under this key string. The string is
		// passed as it stands, so editing it changes which counter is touched.
		UsageRecordManager.getInstance().increaseCount(
				"normal_shuntdown_counts", 1);
	}

	/**
	 * 更新开机次数
	 */
	public void updateBootEntry() {
		// Follows the same pattern as updateNormalShountdownCounts, using the "bootEntry" key.
		UsageRecordManager.getInstance().increaseCount("bootEntry",
				1);
	}

	/**
	 * 获取开机运行时长
	 * 
	 * @return
	 */
	public String getRunning_time() {
		return running_time;
	}

	public String getCycle_counts() {
		return cycle_counts;
	}

	public String getCycle_time() {
		return cycle_time;
	}

	/**
	 * 获取出纸长度
	 * 
	 * @return
	 */
	public String getPrint_paper_len() {
		// The stored printer length is multiplied by 0.125 and concatenated as a double, so 800
		// gives "100.0".
		return UsageRecord.getPrinterLength() * 0.125 + "";
	}

	public String getFlashlamp_counts() {
		return flashlamp_counts;
	}

	public String getRam_total() {
		// Total RAM is parsed from /proc/meminfo, not taken from ActivityManager.
		return getRamSize();
	}

	// 获取系统总内存,通过系统读取获取
	private String getRamSize() {
		String str1 = "/proc/meminfo";// 系统内存信息文件
		String str2;
		long initial_memory = 0L;
		try {
			File localFile = new File(str1);
			BufferedReader localBufferedReader = new BufferedReader(
					new InputStreamReader(new FileInputStream(localFile)), 32);
			// Only the first line is read, and it is expected to hold the total. The kB figure is
			// cut to whole megabytes before converting to bytes, so the result is a multiple of
			// 1048576: 3906252 kB gives 3814 MB and "3999268864". A value that does not parse
			// throws NumberFormatException, which is not caught; only an IOException maps to "".
			str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			int begin = str2.indexOf(":");
			int last = str2.lastIndexOf("k");
			long sysTotalMemKB = Long
					.parseLong(str2.substring(begin + 1, last).trim());
			long sysTotalMemMB = sysTotalMemKB / 1024;
			initial_memory = sysTotalMemMB * 1024 * 1024;
			localBufferedReader.close();
		} catch (IOException e) {
			return "";
		}
		return initial_memory + "";
	}

	public String getRam_available(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		// availMem is in bytes and is returned unrounded; the megabyte figure is printed to stdout
		// only.
		am.getMemoryInfo(outInfo);
		System.out.println("可用内存---->>>" + outInfo.availMem / (1024 * 1024));
		return "" + outInfo.availMem;
	}

	/**
	 * 获取存储空间总容量（/dev + /sys/fs/cgroup + /mnt/asec +/mnt/obb + /system +
	 * /data + /cache + /persist + /firmware + /oem）
	 */
	public String getRom_total(Context context) {
		// Adds block count times block size for ten mount points. Each StatFs constructor throws
		// IllegalArgumentException if its path cannot be queried, and nothing catches it, so one
		// missing mount point fails the whole call. Example: 500000 blocks of 4096 bytes add
		// 2048000000 bytes for that path.
		String path = "";
		path = "/dev";
		StatFs stat;
		long DevblockSize;// 区块大小
		long DevblockCount;// 总区块数量
		long DevAvailable;// 总容量

		stat = new StatFs(path);
		DevblockSize = stat.getBlockSizeLong();
		DevblockCount = stat.getBlockCountLong();
		DevAvailable = DevblockCount * DevblockSize;

		Log.d("", "dev block大小:" + DevblockSize + ",block数目:" + DevblockCount
				+ ",总大小:" + DevAvailable + "B");

		path = "/sys/fs/cgroup";
		long cgroupblockSize;// 区块大小
		long cgroupblockCount;// 总区块数量
		long cgroupAvailable;// 总容量

		stat = new StatFs(path);
		cgroupblockSize = stat.getBlockSizeLong();
		cgroupblockCount = stat.getBlockCountLong();
		cgroupAvailable = cgroupblockCount * cgroupblockSize;

		Log.d("", "cgroup block大小:" + cgroupblockSize + ",block数目:"
				+ cgroupblockCount + ",总大小:" + cgroupAvailable + "B");
		
		path = "/mnt/asec";
		long asecblockSize;// 区块大小
		long asecblockCount;// 总区块数量
		long asecAvailable;// 总容量

		stat = new StatFs(path);
		asecblockSize = stat.getBlockSizeLong();
		asecblockCount = stat.getBlockCountLong();
		asecAvailable = asecblockCount * asecblockSize;

		Log.d("", "asec block大小:" + asecblockSize + ",block数目:"
				+ asecblockCount + ",总大小:" + asecAvailable + "B");
		
		path = "/mnt/obb";
		long obbblockSize;// 区块大小
		long obbblockCount;// 总区块数量
		long obbAvailable;// 总容量

		stat = new StatFs(path);
		obbblockSize = stat.getBlockSizeLong();
		obbblockCount = stat.getBlockCountLong();
		obbAvailable = obbblockCount * obbblockSize;

		Log.d("", "obb block大小:" + obbblockSize + ",block数目:"
				+ obbblockCount + ",总大小:" + obbAvailable + "B");
		
		path = "/system";
		long systemblockSize;// 区块大小
		long systemblockCount;// 总区块数量
		long systemAvailable;// 总容量

		stat = new StatFs(path);
		systemblockSize = stat.getBlockSizeLong();
		systemblockCount = stat.getBlockCountLong();
		systemAvailable = systemblockCount * systemblockSize;
		Log.d("", "system block大小:" + systemblockSize + ",block数目:"
				+ systemblockCount + ",总大小:" + systemAvailable + "B");
		
		path = "/data";
		long datablockSize;// 区块大小
		long datablockCount;// 总区块数量
		long dataAvailable;// 总容量

		stat = new StatFs(path);
		datablockSize = stat.getBlockSizeLong();
		datablockCount = stat.getBlockCountLong();
		dataAvailable = datablockCount * datablockSize;
		Log.d("", "data block大小:" + datablockSize + ",block数目:"
				+ datablockCount + ",总大小:" + dataAvailable + "B");
		
		path = "/cache";
		long cacheblockSize;// 区块大小
		long cacheblockCount;// 总区块数量
		long cacheAvailable;// 总容量

		stat = new StatFs(path);
		cacheblockSize = stat.getBlockSizeLong();
		cacheblockCount = stat.getBlockCountLong();
		cacheAvailable = cacheblockCount * cacheblockSize;
		Log.d("", "cache block大小:" + cacheblockSize + ",block数目:"
				+ cacheblockCount + ",总大小:" + cacheAvailable + "B");
		
		path = "/persist";
		long persistblockSize;// 区块大小
		long persistblockCount;// 总区块数量
		long persistAvailable;// 总容量

		stat = new StatFs(path);
		persistblockSize = stat.getBlockSizeLong();
		persistblockCount = stat.getBlockCountLong();
		persistAvailable = persistblockCount * persistblockSize;
		Log.d("", "persist block大小:" + persistblockSize + ",block数目:"
				+ persistblockCount + ",总大小:" + persistAvailable + "B");

		path = "/firmware";
		long firmwareblockSize;// 区块大小
		long firmwareblockCount;// 总区块数量
		long firmwareAvailable;// 总容量

		stat = new StatFs(path);
		firmwareblockSize = stat.getBlockSizeLong();
		firmwareblockCount = stat.getBlockCountLong();
		firmwareAvailable = firmwareblockCount * firmwareblockSize;
		Log.d("", "firmware block大小:" + firmwareblockSize + ",block数目:"
				+ firmwareblockCount + ",总大小:" + firmwareAvailable + "B");

		path = "/oem";
		long oemblockSize;// 区块大小
		long oemblockCount;// 总区块数量
		long oemAvailable;// 总容量

		stat = new StatFs(path);
		oemblockSize = stat.getBlockSizeLong();
		oemblockCount = stat.getBlockCountLong();
		oemAvailable = oemblockCount * oemblockSize;
		Log.d("", "oem block大小:" + oemblockSize + ",block数目:"
				+ oemblockCount + ",总大小:" + oemAvailable + "B");
		
		// The sum of the ten per-path totals in bytes, returned as a decimal string.
		long totalSize = DevAvailable + cgroupAvailable + asecAvailable
				+ obbAvailable + systemAvailable + dataAvailable
				+ cacheAvailable + persistAvailable + firmwareAvailable + oemAvailable ;
		Log.d("", "totalSize: " + totalSize + "B");

		return totalSize + "";
	}

	/**
	 * 获取存储空间可用容量
	 */
	public String getRom_available(Context context) {
		// Free space on the data partition comes from getAvailableBlocks, the blocks that apps may
		// use. Both int results are widened to long before multiplying, so the product is computed
		// in long arithmetic.
		String path = Environment.getDataDirectory().getPath();
		StatFs stat;
		long blockSize;// 区块大小
		long availableBlocks;// 可用区块数量
		long Available;// 可用容量
		stat = new StatFs(path);
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();
		Available = availableBlocks * blockSize;
		return "" + Available;
	}

	public String getSd_total() {
		// Returns "0" both when external storage is not mounted and when any exception occurs, so
		// "0" does not tell the two cases apart.
		try {
			long totalSpace = 0L;
			String status = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(status)) {
				return "0";
			}
			File path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			long blockSize = statfs.getBlockSize();
			long totalBlocks = statfs.getBlockCount();
			totalSpace = totalBlocks * blockSize;
			return "" + totalSpace;
		} catch (Exception e) {
			return "0";
		}

	}

	public String getSd_available(Context context) {
		// Unlike getSd_total, this has no mount check or catch, so a StatFs exception on an
		// unavailable path reaches the caller.
		String path = Environment.getExternalStorageDirectory().getPath();
		StatFs stat;
		long blockSize;// 区块大小
		long availableBlocks;// 可用区块数量
		long Available;// 可用容量
		stat = new StatFs(path);
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();
		Available = availableBlocks * blockSize;
		return "" + Available;
	}

	public String getTf_total(Context context) {

		// The path comes from SdPath; if it cannot be queried, StatFs throws to the caller. The
		// total is block count times block size, in bytes.
		String path = SdPath.getRealExternalSDpath();
		StatFs stat;
		long blockSize;// 区块大小
		long blockCount;// 区块数量
		long Available;// 总容量
		stat = new StatFs(path);
		blockSize = stat.getBlockSize();
		blockCount = stat.getBlockCount();
		Available = blockCount * blockSize;
		return "" + Available;
	}

	public String getTf_available(Context context) {
		// Uses the same path as getTf_total but counts only the available blocks.
		String path = SdPath.getRealExternalSDpath();
		StatFs stat;
		long blockSize;// 区块大小
		long availableBlocks;// 可用区块数量
		long Available;// 可用容量
		stat = new StatFs(path);
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();
		Available = availableBlocks * blockSize;
		return "" + Available;

	}

	/**
	 * 磁条卡读卡次数
	 * 
	 * @return
	 */
	public String getMagneti_counts() {
		// Reads the counter from UsageRecord on each call and converts it to a string, with no
		// caching here.
		return UsageRecord.getMagCardOptCounts() + "";
	}

	/**
	 * ic卡读卡次数
	 * 
	 * @return
	 */
	public String getIc_counts() {
		return UsageRecord.getIcCardOptCounts() + "";
	}

	/**
	 * rf卡读卡次数
	 * 
	 * @return
	 */
	public String getRf_counts() {
		return UsageRecord.getRfCardFindCounts() + "";
	}

	/**
	 * 前置摄像头开启次数
	 * 
	 * @return
	 */
	public String getFrontcamera_opend_counts() {
		// Reads a persisted count by key from HwCountStore. The three camera and Bluetooth getters
		// differ only in their keys.
		return HwCountStore
				.getCount("persist.frontcamera.count") + "";
	}

	/**
	 * 后置摄像头开启次数
	 * 
	 * @return
	 */
	public String getRearcamera_opend_counts() {
		return HwCountStore
				.getCount("persist.backcamera.count") + "";
	}

	/**
	 * 蓝牙开启次数
	 * 
	 * @return
	 */
	public String getBuetooth_opend_counts() {
		return HwCountStore
				.getCount("persist.bluetoothenable.count") + "";
	}

	/**
	 * 移动网络流量
	 * 
	 * @return
	 */
	public String getMobilenetwork_flow() {
		// Adds received and transmitted mobile bytes from TrafficMonitor before converting the
		// total to a string.
		return (TrafficMonitor.getMobileRxBytes() + TrafficMonitor.getMobileTxBytes()) + "";
	}

	/**
	 * 通信模式 wifi:0 ; Mobiledata:2
	 * 
	 * @param context
	 * @return
	 */
	public String getCommunication_mode(Context context) {
		// Reset on every call, so a mode from an earlier call is never returned.
		communication_mode = "-1";
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Mobile is checked after Wi-Fi, so "2" wins when both are connected. "-1" means neither
		// is connected. getNetworkInfo can return null on devices without that radio, which is
		// treated as not connected.
		if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
			// wifi
			communication_mode = "0";
		}
		NetworkInfo mo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mo != null && mo.getState() == NetworkInfo.State.CONNECTED) {
			// Mobile
			communication_mode = "2";
		}
		return communication_mode;
	}

	/**
	 * IP地址
	 * 
	 * @param context
	 * @return
	 */
	public String getIp_address(Context context) {
		// Recomputed on every call.
		ip_address = getIPAddress(context);
		return ip_address;
	}

	/**
	 * 获取本地网络IP
	 * 
	 * @param context
	 * @return
	 */
	private String getIPAddress(Context context) {
		// For a mobile connection, returns the first non-loopback IPv4 address in interface
		// enumeration order, whichever interface it belongs to. For Wi-Fi, the address comes from
		// WifiInfo. Other connection types, no connection, or a SocketException all give "".
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {// 当前使用移动网络
				try {
					for (Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses(); enumIpAddr
								.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()
									&& inetAddress instanceof Inet4Address) {
								return inetAddress.getHostAddress();
							}
						}
					}
				} catch (SocketException e) {
					e.printStackTrace();
				}

			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {// 当前使用无线网络
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// WifiInfo supplies the IPv4 address as an int, and intIP2StringIP turns it into
				// dotted form.
				String ipAddress = intIP2StringIP(wifiInfo.getIpAddress());// 得到IPV4地址
				return ipAddress;
			}
		} else {
			// 当前无网络连接
			return "";
		}
		return "";
	}

	public String getLog_path() {
		// Built from SdPath's internal path plus a fixed sub-path, recomputed on every call and
		// not checked for existence.
		log_path = SdPath.getRealInternalSDpath() + "/mtms_log/systemlog/";
		return log_path;
	}
	
	public String get_emmc_info()
	{
		String emmc_info = "";
		// Maps the "AND_Mod" code from the hardware report to a fixed memory part description. A
		// missing or empty code gives the default, while an unrecognised non-empty code gives "".
		String host = getHardwareInfo("AND_Mod");
		if (!TextUtils.isEmpty(host))
		{
			switch(host)
			{	
			case "AYY_CE_MG":
			case "AYY_CE_MG95E":
			case "AYY_NF_MG95E":
			case "AYY_NF":
			case "AYF_NF1":
			case "AGHT_00_52":
			case "AGHT_00_54":
			case "AGHT_00_54_NF":
				emmc_info = "镁光 MT29TZZZ8D5JKEZB 8G";
				break;
				
			case "AYF":
			case "AYF_NF":
			case "AGHT":
				emmc_info = "三星 KMFN60012M 8G";
				break;
				
			case "AYY":
			case "AYY_AU":
				emmc_info = "海力士 H9TQ64A8GTCCUR-KUM 8G";
				break;
				
			default:
				break;
			}
		}
		else
		{
			//默认值
			emmc_info = "镁光 MT29TZZZ8D5JKEZB 8G";
		}
		return emmc_info;
	}

	public String security_info()
	{
		String security_info = "";
		// The "SOC" value is returned as it stands; "K21F" is used only when the report has no
		// such entry or the entry is empty.
		String soc = getHardwareInfo("SOC");
		if (!TextUtils.isEmpty(soc))
		{
			security_info = soc;
		}
		else
		{
			security_info = "K21F";
		}
		return security_info;
	}
	
	public String noncontact_info()
	{
		String noncontact_info = "";
		// Maps the "CTLS" code to a contactless chip name. A missing or empty code gives "AS3911",
		// and an unknown code gives "".
		String ctls = getHardwareInfo("CTLS");
		if (!TextUtils.isEmpty(ctls))
		{
			switch(ctls)
			{
			case "CAS":
				noncontact_info = "AS3911";
				break;
			case "CRC":
				noncontact_info = "RC631";
				break;
			case "CMH":
				noncontact_info = "MH1608";
				break;
			case "COM":
				noncontact_info = "OM9663";
				break;
				
			default:
				break;
			}
		}
		else
		{
			noncontact_info = "AS3911";
		}
		return noncontact_info;
	}
	
	public String ncc_info()
	{
		String ncc_info = "";
		// Maps the "GM" code. Unlike the other lookups, an unknown code is returned unchanged, and
		// a missing one gives "THK88".
		String gwb_chip = getHardwareInfo("GM");
		if (!TextUtils.isEmpty(gwb_chip))
		{
			switch(gwb_chip)
			{
			case "GMH1":
				ncc_info = "MH1902";
				break;
			case "GHD":
				ncc_info = "IS8U256A";
				break;
			case "GTMC":
				ncc_info = "THK88";
				break;
			case "GMH":
				ncc_info = "MH1902";
				String io_b = getHardwareInfo("IO_B");
				if (!TextUtils.isEmpty(io_b))
				{
					// For "GMH", the "IO_B" value is cut to start at its first "VB". For example,
					// "X_VB03_GY" becomes "VB03_GY" and selects "CUni350S", while "VB01", other
					// suffixes, or no "VB" at all keep "MH1902".
					int i = io_b.indexOf("VB");
					if ( i >= 0 )
					{
						io_b = io_b.substring(i);
						switch(io_b){
						case "VB03":
						case "VB03_GY":
						case "VB03 18113_GY":
							ncc_info = "CUni350S";
							break;
						case "VB01":
						case "VB03 18124_GY":
						default:
							break;
						}
					}
				}
				
				break;
				
			default:
				// 未知型号时返回原始值
				ncc_info = gwb_chip;
				break;
			}
		
		}
		else
		{
			//默认值
			ncc_info = "THK88";
		}
		
		return ncc_info;
	}
	
	public String printer_info()
	{
		String printer_info = "";		
		
		// X990 and X970 share the same logic, while X950 and unrecognised models give "". For the
		// two shared models, a missing "Prnt" code and the codes "PJX", "PDJ" and "PDJR" all give
		// the same part, and any other non-empty code gives "".
		switch(getBuildModel())
		{
		case MODEL_X990:
		{
			String print = getHardwareInfo("Prnt");
			if (!TextUtils.isEmpty(print))
			{
				if ("PJX".equals(print))
				{
					printer_info = "ATP2VSP6RNE";
				}
				else if ("PDJ".equals(print))
				{
					printer_info = "ATP2VSP6RNE";
				}
				else if ("PDJR".equals(print))
				{
					printer_info = "ATP2VSP6RNE";
				}
			}
			else
			{
				//默认值
				printer_info = "ATP2VSP6RNE";
			}
			
		}
		break;
		
		case MODEL_X950:
		{
			printer_info = "";
		}
		break;
		
		case MODEL_X970:
		{
			String print = getHardwareInfo("Prnt");
			if (!TextUtils.isEmpty(print))
			{
				if ("PJX".equals(print))
				{
					printer_info = "ATP2VSP6RNE";
				}
				else if ("PDJ".equals(print))
				{
					printer_info = "ATP2VSP6RNE";
				}
				else if ("PDJR".equals(print))
				{
					printer_info = "ATP2VSP6RNE";
				}
			}
			else
			{
				//默认值
				printer_info = "ATP2VSP6RNE";
			}
		}
		break;

		default:
			break;
		}
				
		return printer_info;
	}
	
	private int getBuildModel()
	{
		int ret = -1;
		// Uses an exact, case-sensitive match on Build.MODEL.
		String model = Build.MODEL;
		if ("X990".equals(model))
		{
			ret = MODEL_X990;
		}
		else if ("X950".equals(model))
		{
			ret = MODEL_X950;
		}
		else if ("X970".equals(model))
		{
			ret = MODEL_X970;
		}
		return ret;
	}

	/**
	 * Holds the parsed hardware report, filled on the first successful parse and then reused for
	 * the life of the singleton without being refreshed.
	 */
	private Map<String, String> infoMap = null;

	private String getHardwareInfo(String type){
		String hardwareInfo = "";
		try {
			// The terminal manager is queried only while the map is null, so a failed init is
			// retried on the next call. While the map is still null, get throws, the exception is
			// printed and "" is returned. A key absent from a parsed map returns null, which the
			// callers' TextUtils.isEmpty checks treat as empty.
			if (infoMap == null) {
				byte[] result = TerminalManager.getInstance().getHardwareInfo();
				if (HardWareInfoUtil.getInstance().init(result)){
					infoMap = HardWareInfoUtil.getInstance().parse();
				}
			}
			hardwareInfo = infoMap.get(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hardwareInfo;
	}

	// 将得到的int类型的IP转换为String类型
	public String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}
}
