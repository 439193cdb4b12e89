/*
 * Gathers device information for a payment terminal and returns almost every value as a string.
 * Sources are Android Build fields, system properties (read directly or by reflection), /proc and
 * /sys files, platform managers (window, Wi-Fi, Bluetooth, connectivity, activity), StatFs
 * queries, and SDK helpers such as TerminalManager, UsageRecord, UsageRecordManager and
 * TrafficMonitor. Most getters recompute on each call and store the result in the matching field
 * before returning it. Camera pixel counts and the Bluetooth address are kept in SPUtiils storage
 * after the first lookup. Module part names come from a hardware table that is parsed once per
 * instance and read according to the Build.MODEL code. Storage and memory figures are byte counts
 * written as decimal text.
 */
package com.evretec.smartposapi.device;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;

import com.evretec.SoSDKManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.barcode.camera.CameraPixelInfo;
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
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Map;

/**
 * 设备信息接口类
 */
public class TerminalMessage {

    /**
     * Shared instance (from the older copy, for callers that use getInstance); new
     * TerminalMessage() still works.
     */
    private static class SingletonHolder {
        /**
         * Built lazily when getInstance first loads the holder class; the JVM's
         * class-initialisation rules make that single creation thread-safe without locking.
         */
        private static final TerminalMessage INSTANCE = new TerminalMessage();
    }

    /**
     * Each TerminalMessage made with new keeps its own fields and its own parsed hardware table
     * (infoMap), so only callers that share this instance share that cache.
     */
    public static final TerminalMessage getInstance() {
        return SingletonHolder.INSTANCE;
    }
    /**
     * Android 产品名称
     */
    private String product_name;
    /**
     * 产品型号
     */
    private String model_num;
    /**
     * Android 版本号。如 4.2.1
     */
    private String android_ver;
    /**
     * 基带版本
     */
    private String baseband_ver;
    /**
     * 引导版本
     */
    private String boot_ver = "";
    /**
     * 固件版本
     */
    private String firmware_ver = "";
    /**
     * 内核版本
     */
    private String kernel_ver;
    /**
     * SDK 版本
     */
    private String sdk_ver = "";
    /**
     * 国际移动设备识别号
     */
    private String imei;
    /**
     * 移动设备识别码
     */
    private String meid;
    /**
     * 分辨率（宽*高）。如：1280*720
     */
    private String screen_info = "";

    /**
     * 以太网mac地址
     */
    private String mac_ether;
    /**
     * 无线网mac地址
     */
    private String mac_wlan = "";
    /**
     * CPU主频(最大频率)
     */
    private String cpu_clock_speed;
    /**
     * 前置摄像头像素
     */
    private String front_camera = "";
    /**
     * 后置摄像头像素
     */
    private String rear_camera = "";
    /**
     * 蓝牙地址
     */
    private String mac_bluetooth = "";
    /**
     * 启动次数
     */
    private String boot_counts;
    /**
     * 运行时长
     */
    private String running_time;
    /**
     * 循环充放电次数
     */
    private String cycle_counts;
    /**
     * 循环充放电时长
     */
    private String cycle_time;
    /**
     * 打印纸用量
     */
    private String print_paper_len;
    /**
     * 闪光灯使用次数
     */
    private String flashlamp_counts;
    /**
     * 内存总容量
     */
    private String ram_total;
    /**
     * 剩余内存容量
     */
    private String ram_available;
    /**
     * 内置存储总大小
     */
    private String rom_total;
    /**
     * 剩余内置存储大小 b
     */
    private String rom_available;
    /**
     * SD 卡总大小
     */
    private String sd_total;
    /**
     * SD卡可用容量
     */
    private String sd_available;
    /**
     * TF 卡总大小
     */
    private String tf_total;
    /**
     * TF 卡可用容量
     */
    private String tf_available;
    /**
     * 接触式-磁条卡操作次数
     */
    private String magneti_counts;
    /**
     * 接触式-ic操作次数
     */
    private String ic_counts;
    /**
     * 非接触式-rf操作次数
     */
    private String rf_counts;
    /**
     * 前置相机使用次数
     */
    private String frontcamera_opend_counts;
    /**
     * 后置相机使用次数
     */
    private String rearcamera_opend_counts;
    /**
     * 蓝牙使用次数
     */
    private String buetooth_opend_counts;
    /**
     * 流量统计
     */
    private String mobilenetwork_flow;
    /**
     * 通信方式 -1(无) 0(wifi) 2(gprs)
     */
    private String communication_mode = "";
    /**
     * ip 地址
     */
    private String ip_address = "";
    /**
     * 系统 log 文件存储路径
     */
    private String log_path = "";

    /**
     * Keys under which getFront_camera, getRear_camera and getMac_bluetooth keep their computed
     * values in SPUtiils, so later calls can skip the slow lookup.
     */
    private final String KEY_FRONT_CAMERA = "keyFrontCamera";
    private final String KEY_REAR_CAMERA = "keyRearCamera";
    private final String KEY_MAC_BLUETOOTH = "keyMacBluetooth";

    /**
     * Codes returned by getBuildModel for the three recognised Build.MODEL strings; any other
     * model yields -1, which only the default branches of the switch statements below handle.
     */
    private static final int MODEL_X990 = 1;
    private static final int MODEL_X950 = 2;
    private static final int MODEL_X970 = 3;

    /**
     * 获得产品信息
     *
     * @return
     */
    public String getProduct_name() {
        // Build.MODEL is read fresh on each call, and the same string drives getBuildModel.
        product_name = Build.MODEL;
        return product_name;
    }

    /**
     * 获得设备型号
     *
     * @return
     */
    public String getModel_num() {
        try {
            // If the SDK call throws, the exception is only printed and the method returns
            // whatever model_num already held, which is null before the first successful call.
            model_num = TerminalManager.getInstance().getProductCmd((byte) 1);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return model_num;
    }

    /**
     * 获取 android 版本
     *
     * @return
     */
    public String getAndroid_ver() {
        android_ver = Build.VERSION.RELEASE;
        return android_ver;
    }

    /**
     * 获取基带版本
     *
     * @return
     */
    public String getBaseband_ver() {
        String ver = "";
        try {
            // SystemProperties is not part of the public API, so its get(String, String) is looked
            // up and invoked through reflection.
            Class cl = Class.forName("android.os.SystemProperties");
            Object invoker = null; // get is static; SystemProperties has no public constructor
            Method m = cl.getMethod("get", new Class[]{String.class, String.class});
            // "no message" is the default that get returns when the baseband property is not set;
            // any reflection failure leaves ver as "" because the catch block is empty.
            Object result = m.invoke(invoker, new Object[]{"gsm.version.baseband", "no message"});
            ver = (String) result;
        } catch (Exception e) {
        }
        return ver;
    }

    /**
     * 获取启动版本
     *
     * @return
     */
    public String getBoot_ver() {
        // Returns "" when the bootloader property is absent.
        boot_ver = SysProp.get("ro.bootloader.version", "");
        return boot_ver;
    }

    /**
     * 获取固件版本
     *
     * @return
     */
    public String getFirmware_ver() {
        try {
            // On SDKException the field keeps its previous value, which starts as "".
            firmware_ver = TerminalManager.getInstance().getDeviceInfo().getSpliceVersion();
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return firmware_ver;
    }

    /**
     * 获取内核版本
     *
     * @return
     */
    public String getKernel_ver() {
        Process process = null;
        String kernelVersion = "";
        try {
            // The output of /proc/version is read through a child process, and all of its lines
            // are joined with no separator.
            process = Runtime.getRuntime().exec("cat /proc/version");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // get the output line
        InputStream outs = process.getInputStream();
        InputStreamReader isrout = new InputStreamReader(outs);
        BufferedReader brout = new BufferedReader(isrout, 8 * 1024);

        String result = "";
        String line;
        // get the whole standard output string
        try {
            while ((line = brout.readLine()) != null) {
                result += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if ("" != result) {
                // The version is the token between "version " and the next space; for example
                // "Linux version 4.9.112 (builder@host) ..." gives "4.9.112".
                String keyword = "version ";
                int index = result.indexOf(keyword);
                line = result.substring(index + keyword.length());
                // If no space follows the version, indexOf returns -1, substring throws
                // IndexOutOfBoundsException, and the catch below makes the method return "".
                index = line.indexOf(" ");
                return kernelVersion = line.substring(0, index);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return kernelVersion;
    }

    /**
     * 获取 SDK 版本
     *
     * @return
     */
    public String getSdk_ver() {
        // Fixed value; it is not read from the device.
        sdk_ver = "22";
        return sdk_ver;
    }

    /**
     * 获取 IMEI 值
     *
     * @param context
     * @return
     */
    public String getImei(Context context) {
        String imei = "";
        try {
            // getIMEI already catches its own exceptions, so this outer catch only adds a second
            // guard.
            imei = getIMEI(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 通过反射调用 TelephonyManager.getImei() 获取 IMEI
     */
    private String getIMEI(Context context) {
        String imei = "";
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            Log.d("TEST", "Class = " + c.getName());
            // TelephonyManager is built through its Context constructor by reflection, and getImei
            // is then called with no arguments; the debug log invokes it once, and the assignment
            // below invokes it a second time.
            Object o = c.getConstructor(Context.class).newInstance(context);
            Log.d("TEST", "Object = " + o);
            Method m = c.getDeclaredMethod("getImei");
            Log.d("TEST", "getImei = " + m.invoke(o));
            imei = (String) m.invoke(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 获取 MEID
     *
     * @return
     */
    public String getMeid(Context context) {
        String meid = "";
        try {
            // The manager comes from a custom system service name; if the service is missing, the
            // resulting exception, including a NullPointerException on a null manager, is caught
            // and "" is returned.
            SoSDKManager soSDKManager = (SoSDKManager) context.getSystemService("SoSDKService");
            meid = soSDKManager.getMEID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meid;
    }

    /**
     * 获取分辨率
     * 宽*高
     *
     * @param context
     * @return
     */
    public String getScreen_info(Context context) {
        // Produces width first, then height, for example "720*1280".
        screen_info = "" + getScreenWidth(context) + "*" + getScreenHeight(context);
        return screen_info;
    }

    private static int getScreenWidth(Context context) {
        // Without a WindowManager, the width comes from the resources' display metrics instead of
        // the physical display.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) {
            return context.getResources().getDisplayMetrics().widthPixels;
        } else {
            Point p = new Point();
            // On API 17 and above, getRealSize gives the full panel size including system bars;
            // older releases fall back to getSize, which can be smaller.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(p);
            } else {
                wm.getDefaultDisplay().getSize(p);
            }
            return p.x;
        }
    }

    private static int getScreenHeight(Context context) {
        // Mirrors getScreenWidth but returns the y size, so both halves of the resolution string
        // follow the same rules.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) {
            return context.getResources().getDisplayMetrics().heightPixels;
        } else {
            Point p = new Point();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(p);
            } else {
                wm.getDefaultDisplay().getSize(p);
            }
            return p.y;
        }
    }

    /**
     * 获取以太网的mac地址
     *
     * @return
     */
    public String getMac_ether() {
        // Returns the field as it stands; no code in this class assigns mac_ether.
        return mac_ether;
    }

    /**
     * 获取无线网的mac地址
     *
     * @param context
     * @return
     */
    public String getMac_wlan(Context context) {
        mac_wlan = getWifiMacForAndroid(context);
        return mac_wlan;
    }

    public static String getWifiMacForAndroid(Context con) {
        // The application context is used to obtain WifiManager.
        WifiManager wifiManager = (WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = "";
        mac = wifiManager.getConnectionInfo().getMacAddress();
        // 如果 getMacAddress() 的结果为 null，可以先开启WIFI网卡，然后再关闭
        if (mac == null) {
            mac = "Turning on...";
            // 1，开启wifi
            wifiManager.setWifiEnabled(true);
            // 2，轮询 10 次，500ms 去获取 mac
            boolean intercept = true;
            // Polls every 500 ms up to 10 times, blocking the calling thread for up to about 5
            // seconds; the loop runs at least once, so the "Turning on..." placeholder is always
            // overwritten, and it ends with null if no address appears.
            for (int i = 0; intercept && i < 10; i++) {
                SystemClock.sleep(500);
                mac = wifiManager.getConnectionInfo().getMacAddress();
                if (mac != null) {
                    intercept = false;
                }
            }
            // 3，关闭wifi
            wifiManager.setWifiEnabled(false);
        }
        return mac;
    }

    /**
     * 获取 cpu 的主频(最大频率)
     *
     * @return
     */
    public String getCpu_clock_speed() {
        // The leading space left by getCpuName stays in front of the name.
        return getCpuName().replace("Qualcomm Technologies, Inc ", "高通") + " " + getMaxCpuFreq();
    }

    public static String getMaxCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            // Reads the first core's maximum frequency through a cat child process.
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            // Output is gathered in 24-byte chunks, and each chunk is turned into a String using
            // the platform charset.
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        // A failed read ("N/A", empty output or non-digit bytes) returns "N/A".
        int freq;
        try {
            // The value is treated as kHz, so dividing by 1,000,000 gives GHz; for example 1804800
            // becomes 1.8048, which rounds to "1.8GHZ".
            freq = Integer.valueOf(result.trim());
        } catch (NumberFormatException e) {
            return "N/A";
        }
        return totalMoney(freq / 1000000f) + "GHZ";
    }

    public static String totalMoney(double total) {
        // Rounds half-up to one decimal place, then formats with "0.0" so a whole number still
        // shows one decimal; for example 2.0 gives "2.0" and 1.25 gives "1.3".
        BigDecimal b = new BigDecimal(total);
        double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        DecimalFormat formater = new DecimalFormat("0.0");
        return formater.format(f1);
    }

    public String getCpuName() {
        String name = "";
        FileReader fileReader;
        String cpuPath = "/proc/cpuinfo";
        try {
            fileReader = new FileReader(cpuPath);

            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String tempString = null;

            while ((tempString = bufferedReader.readLine()) != null) {
                // Only the first line that contains "Hardware" is used, and the text after its
                // first colon is returned; if no line matches, the result is "".
                if (tempString.contains("Hardware")) {
                    name = tempString.split(":")[1];
                    break;
                }
            }
            bufferedReader.close();

            return name;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 获取前置摄像头像素
     *
     * @param context
     * @return
     */
    public String getFront_camera(Context context) {
        // A stored non-empty value wins; otherwise the pixel count is computed once, suffixed with
        // 像素, and saved for later calls.
        front_camera = (String) SPUtiils.getParam(context, KEY_FRONT_CAMERA, "");
        if (StringUtil.isEmpty(front_camera)) {
            front_camera = CameraPixelInfo.formatPixels(CameraPixelInfo.getFrontPixels());
            front_camera += "像素";
            SPUtiils.setParam(context, KEY_FRONT_CAMERA, front_camera);
        }
        return front_camera;
    }

    /**
     * 获取后置摄像头像素
     *
     * @param context
     * @return
     */
    public String getRear_camera(Context context) {
        // Same caching rule as getFront_camera, but for the rear camera and its own key.
        rear_camera = (String) SPUtiils.getParam(context, KEY_REAR_CAMERA, "");
        if (StringUtil.isEmpty(rear_camera)) {
            rear_camera = CameraPixelInfo.formatPixels(CameraPixelInfo.getRearPixels());
            rear_camera += "像素";
            SPUtiils.setParam(context, KEY_REAR_CAMERA, rear_camera);
        }
        return rear_camera;
    }

    /**
     * 获取蓝牙 mac 地址
     *
     * @param context
     * @return
     */
    public String getMac_bluetooth(Context context) {
        // The address is stored after the first lookup; if getBtMac returns "", that empty value
        // is stored too, and the lookup runs again on the next call.
        mac_bluetooth = (String) SPUtiils.getParam(context, KEY_MAC_BLUETOOTH, "");
        if (StringUtil.isEmpty(mac_bluetooth)) {
            mac_bluetooth = getBtMac();
            SPUtiils.setParam(context, KEY_MAC_BLUETOOTH, mac_bluetooth);
        }
        return mac_bluetooth;
    }

    public static String getBtMac() {
        String mac = "";
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter yields "".
        if (bluetoothAdapter == null) {
            return mac;
        }
        boolean enabledHere = false;
        // enabledHere records whether this method turned the adapter on, so that only in that case
        // is it turned back off.
        if (!bluetoothAdapter.isEnabled()) {
            enabledHere = bluetoothAdapter.enable();
            int retry = 0;
            if (enabledHere) {
                // Because STATE_TURNING_ON is not STATE_ON, the loop simply waits while the state
                // is not STATE_ON, for at most 10 rounds of 500 ms; the address is then read even
                // if the adapter never reached STATE_ON.
                while ((bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) && retry < 10) {
                    retry++;
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        mac = bluetoothAdapter.getAddress();
        // The adapter is disabled after reading only if it was switched on above.
        if (enabledHere) {
            bluetoothAdapter.disable();
        }
        return mac;
    }

    /**
     * 获取启动次数
     *
     * @return
     */
    public String getBoot_counts() {
        // The boot count is the sum of the two counters below; for example 12 boot entries and 10
        // normal shutdowns give "22".
        return (UsageRecordManager.getInstance().getBootEntry() + UsageRecordManager.getInstance().getNormalShuntdownCounts()) + "";
    }

    /**
     * 获取启动进入的次数
     *
     * @return
     */
    public String getBootEntry() {
        return UsageRecordManager.getInstance().getBootEntry() + "";
    }

    /**
     * 获取正常关机的次数
     *
     * @return
     */
    public String getNormal_shountdown_counts() {
        return UsageRecordManager.getInstance().getNormalShuntdownCounts() + "";
    }


    public void updateNormalShountdownCounts() {
        // Each call adds 1 to the stored normal-shutdown counter.
        UsageRecordManager.getInstance().updateUsage(UsageRecordManager.NORMAL_SHUNTDOWN_COUNTS, 1);
    }

    public void updateBootEntry() {
        // Each call adds 1 to the stored boot-entry counter, which also feeds getBoot_counts.
        UsageRecordManager.getInstance().updateUsage(UsageRecordManager.BOOT_ENTRY, 1);
    }

    /**
     * 获取运行总时长
     *
     * @return
     */
    public String getRunning_time() {
        return running_time;
    }

    /**
     * 获取循环充放电次数
     *
     * @return
     */
    public String getCycle_counts() {
        return cycle_counts;
    }

    /**
     * 循环充放电时长
     *
     * @return
     */
    public String getCycle_time() {
        return cycle_time;
    }

    /**
     * 获取打印纸用量
     *
     * @return
     */
    public String getPrint_paper_len() {
        // The stored printer length is multiplied by 0.125, and the double is concatenated to
        // text, so 800 gives "100.0".
        return (UsageRecord.getPrinterLength() * 0.125) + "";
    }

    /**
     * 获取闪光灯使用次数
     *
     * @return
     */
    public String getFlashlamp_counts() {
        return flashlamp_counts;
    }

    /**
     * 获取内存总容量
     *
     * @return
     */
    public String getRam_total() {
        // Delegates to getRamSize, so the total is in bytes, rounded down to a whole MiB.
        return getRamSize();
    }

    /*
     * 功能：获取内存总容量
     * 读取 /proc/meminfo 的 MemTotal
     * 返回：字节数字符串，读取失败时返回空字符串
     */
    public static String getRamSize() {
        FileReader fr;
        BufferedReader br;
        long memTotal = 0;
        long memSize;

        try {
            File file = new File("/proc/meminfo");
            fr = new FileReader(file);
            br = new BufferedReader(fr, 32);
            // Only the first line of /proc/meminfo is parsed, on the assumption that it is the
            // MemTotal line.
            String memTotalLine = br.readLine();
            // The kB figure between ':' and the last 'k' is divided by 1024 with integer division;
            // for example 1882784 kB gives 1838 MiB.
            memTotal = Long.parseLong(memTotalLine.substring(memTotalLine.indexOf(":") + 1,
                    memTotalLine.lastIndexOf("k")).trim()) / 1024;
            br.close();

            // The value is converted back to bytes, so 1838 becomes 1927282688; the fraction
            // dropped by the division is not restored.
            memSize = memTotal * 1024 * 1024;
            return memSize + "";
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 获取当前可用内存
     *
     * @param context
     * @return
     */
    public String getRam_available(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Logs the figure in MiB for debugging, while the return value stays in bytes.
        System.out.println("可用内存---->>>" + (info.availMem / 1048576L));
        return info.availMem + "";
    }

    /**
     * 获取内置存储总大小
     *
     * @param context
     * @return
     */
    public String getRom_total(Context context) {
        // The total is the sum of block size times block count over a fixed list of mount points;
        // each StatFs constructor is called without a try, so any exception it throws goes to the
        // caller.
        long totalSize = 0;
        long blockSizeLong = 0;
        long blockCountLong = 0;
        String name = "";

        name = "/dev";
        // blockSizeLong and blockCountLong are reused for every mount point, so each product must
        // be added to totalSize before the next mount point is read.
        StatFs statFs_dev = new StatFs(name);
        blockSizeLong = statFs_dev.getBlockSizeLong();
        blockCountLong = statFs_dev.getBlockCountLong();
        Log.d("", "dev block大小:" + blockSizeLong + ",block数目:" + blockCountLong + ",总大小:" + blockSizeLong * blockCountLong + "B");
        totalSize += blockSizeLong * blockCountLong;

        name = "/sys/fs/cgroup";
        StatFs statFs_cgroup = new StatFs(name);
        blockSizeLong = statFs_cgroup.getBlockSizeLong();
        blockCountLong = statFs_cgroup.getBlockCountLong();
        Log.d("", "cgroup block大小:" + blockSizeLong + ",block数目:" + blockCountLong + ",总大小:" + blockSizeLong * blockCountLong + "B");
        totalSize += blockSizeLong * blockCountLong;

        name = "/mnt/asec";
        StatFs statFs_asec = new StatFs(name);
        blockSizeLong = statFs_asec.getBlockSizeLong();
        blockCountLong = statFs_asec.getBlockCountLong();
        Log.d("", "asec block大小:" + blockSizeLong + ",block数目:" + blockCountLong + ",总大小:" + blockSizeLong * blockCountLong + "B");
        totalSize += blockSizeLong * blockCountLong;

        name = "/mnt/obb";
        StatFs statFs_obb = new StatFs(name);
        blockSizeLong = statFs_obb.getBlockSizeLong();
        blockCountLong = statFs_obb.getBlockCountLong();
        Log.d("", "obb block大小:" + blockSizeLong + ",block数目:" + blockCountLong + ",总大小:" + blockSizeLong * blockCountLong + "B");
        totalSize += blockSizeLong * blockCountLong;

        name = "/system";
        StatFs statFs_system = new StatFs(name);
        blockSizeLong = statFs_system.getBlockSizeLong();
        blockCountLong = statFs_system.getBlockCountLong();
        Log.d("", "system block大小:" + blockSizeLong + ",block数目:" + blockCountLong + ",总大小:" + blockSizeLong * blockCountLong + "B");
        totalSize += blockSizeLong * blockCountLong;

        name = "/data";
        StatFs statFs_data = new StatFs(name);
        blockSizeLong = statFs_data.getBlockSizeLong();
        blockCountLong = statFs_data.getBlockCountLong();
        Log.d("", "data block大小:" + blockSizeLong + ",block数目:" + blockCountLong + ",总大小:" + blockSizeLong * blockCountLong + "B");
        totalSize += blockSizeLong * blockCountLong;

        name = "/cache";
        StatFs statFs_cache = new StatFs(name);
        blockSizeLong = statFs_cache.getBlockSizeLong();
        blockCountLong = statFs_cache.getBlockCountLong();
        Log.d("", "cache block大小:" + blockSizeLong + ",block数目:" + blockCountLong + ",总大小:" + blockSizeLong * blockCountLong + "B");
        totalSize += blockSizeLong * blockCountLong;

        name = "/persist";
        StatFs statFs_persist = new StatFs(name);
        blockSizeLong = statFs_persist.getBlockSizeLong();
        blockCountLong = statFs_persist.getBlockCountLong();
        Log.d("", "persist block大小:" + blockSizeLong + ",block数目:" + blockCountLong + ",总大小:" + blockSizeLong * blockCountLong + "B");
        totalSize += blockSizeLong * blockCountLong;

        name = "/firmware";
        StatFs statFs_firmware = new StatFs(name);
        blockSizeLong = statFs_firmware.getBlockSizeLong();
        blockCountLong = statFs_firmware.getBlockCountLong();
        Log.d("", "firmware block大小:" + blockSizeLong + ",block数目:" + blockCountLong + ",总大小:" + blockSizeLong * blockCountLong + "B");
        totalSize += blockSizeLong * blockCountLong;

        name = "/oem";
        StatFs statFs_oem = new StatFs(name);
        blockSizeLong = statFs_oem.getBlockSizeLong();
        blockCountLong = statFs_oem.getBlockCountLong();
        Log.d("", "oem block大小:" + blockSizeLong + ",block数目:" + blockCountLong + ",总大小:" + blockSizeLong * blockCountLong + "B");
        totalSize += blockSizeLong * blockCountLong;

        Log.d("", "totalSize: " + totalSize + "B");

        return totalSize + "";
    }

    /**
     * 获取剩余内置存储大小
     *
     * @param context
     * @return
     */
    public String getRom_available(Context context) {
        // Free space is measured on the data partition; getAvailableBlocks counts only the blocks
        // open to apps, so reserved blocks are excluded.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The int results are widened to long before they are multiplied, so the byte count does
        // not overflow int on large partitions.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (blockSize * availableBlocks) + "";
    }

    /**
     * 获取 sd 卡总容量
     *
     * @return
     */
    public String getSd_total() {
        try {
            // Any state other than MEDIA_MOUNTED, or any exception from StatFs, gives "0".
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                return (blockSize * blockCount) + "";
            } else {
                return "0";
            }
        } catch (Exception e) {
            return "0";
        }

    }

    /**
     * 获取 sd 卡可用容量
     *
     * @param context
     * @return
     */
    public String getSd_available(Context context) {
        // Unlike getSd_total, this method does not check the mount state first.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (blockSize * availableBlocks) + "";
    }

    /**
     * 获取 tf 卡总容量
     *
     * @param context
     * @return
     */
    public String getTf_total(Context context) {
        // Queries the path that SdPath reports for the removable card and returns its total bytes.
        StatFs statFs = new StatFs(SdPath.getRealExternalSDpath());
        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();
        return (blockSize * totalBlocks) + "";
    }

    /**
     * 获取 tf 卡可用容量
     *
     * @param context
     * @return
     */
    public String getTf_available(Context context) {
        // Uses the same SdPath path as getTf_total but counts only the blocks that apps can use.
        StatFs statFs = new StatFs(SdPath.getRealExternalSDpath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return (blockSize * availableBlocks) + "";
    }

    /**
     * 获取接触式-磁条卡操作次数
     *
     * @return
     */
    public String getMagneti_counts() {
        return UsageRecord.getMagCardOptCounts() + "";
    }

    /**
     * 获取接触式-IC 卡操作次数
     *
     * @return
     */
    public String getIc_counts() {
        return UsageRecord.getIcCardOptCounts() + "";
    }

    /**
     * 获取非接触式-RF 卡操作次数
     *
     * @return
     */
    public String getRf_counts() {
        return UsageRecord.getRfCardFindCounts() + "";
    }

    /**
     * 获取前置摄像头使用次数
     *
     * @return
     */
    public String getFrontcamera_opend_counts() {
        // Each camera and Bluetooth counter is read from a persist.* system property through
        // MessageHelper, then concatenated to text.
        return MessageHelper.getProperty("persist.frontcamera.count") + "";
    }

    /**
     * 获取后置摄像头使用次数
     *
     * @return
     */
    public String getRearcamera_opend_counts() {
        return MessageHelper.getProperty("persist.backcamera.count") + "";
    }

    /**
     * 获取蓝牙使用次数
     *
     * @return
     */
    public String getBuetooth_opend_counts() {
        return MessageHelper.getProperty("persist.bluetoothenable.count") + "";
    }

    /**
     * 获取流量统计
     *
     * @return
     */
    public String getMobilenetwork_flow() {
        // Returns received plus transmitted bytes as one total.
        return (TrafficMonitor.totalRxBytes() + TrafficMonitor.totalTxBytes()) + "";
    }

    /**
     * 获取通信方式
     * 有效值,-1(无) 0(wifi) 2(gprs)
     *
     * @param context
     * @return
     */
    public String getCommunication_mode(Context context) {
        // -1 stays when neither network is connected.
        communication_mode = "-1";
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device lacks, so the result is
        // checked before its state is read.
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 判断Wifi状态
        if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            communication_mode = "0";
        }

        // 判断是否处于GPRS、等其他无线连接状态
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            communication_mode = "2";
        }
        return communication_mode;
    }

    /**
     * 获取 ip 地址
     *
     * @param context
     * @return
     */
    public String getIp_address(Context context) {
        ip_address = getIPAddress(context);
        return ip_address;
    }

    /**
     * 获取当前活动网络的 IPv4 地址
     *
     * @param context
     * @return String IP address or empty string
     */
    public static String getIPAddress(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Only a connected active network is considered; active types other than mobile and Wi-Fi
        // fall through to "".
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            // 当前使用移动网络
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // For mobile, the first non-loopback IPv4 address found in interface
                    // enumeration order is returned, and that address need not belong to the
                    // mobile interface.
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    while (en.hasMoreElements()) {
                        NetworkInterface nif = en.nextElement();
                        Enumeration<InetAddress> inet = nif.getInetAddresses();
                        while (inet.hasMoreElements()) {
                            InetAddress ip = inet.nextElement();
                            if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                                return ip.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                // 当前使用WiFi网络
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                // For Wi-Fi, the address is taken from WifiManager as a packed int and converted
                // to text.
                return intIP2StringIP(wifiManager.getConnectionInfo().getIpAddress());
            }
        }
        return "";
    }

    /**
     * 将得到的int类型的IP转换为String类型
     *
     * @param ip
     * @return
     */
    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * 获取系统 log 文件存储路径
     *
     * @return
     */
    public String getLog_path() {
        // Fixed subdirectory under the internal storage root that SdPath reports, ending with a
        // slash.
        log_path = SdPath.getRealInternalSDpath() + "/mtms_log/systemlog/";
        return log_path;
    }

    //region *************************************** 附加信息 get 方法 *********************************************************

    /**
     * 获取EMMC型号信息
     *
     * @return
     */
    public String get_emmc_info() {
        String emmc_info = "";
        // The switch has only a default branch, so every model follows the same lookup.
        switch (getBuildModel()) {
            default:
                // The AND_Mod code is looked up; a known code is replaced by a fixed part
                // description, and an unknown non-empty code is returned unchanged.
                String hardwareInfo = getHardwareInfo("AND_Mod");
                if (!TextUtils.isEmpty(hardwareInfo)) {
                    emmc_info = hardwareInfo;
                    if ("AYY".equals(hardwareInfo)) {
                        emmc_info = "海力士 H9TQ64A8GTCCUR 8G";
                    } else if ("AYY_NF".equals(hardwareInfo)) {
                        emmc_info = "三星 KMFN60012M 8G";
                    } else if ("AYF".equals(hardwareInfo)) {
                        emmc_info = "镁光 MT29TZZZ8D5JKEZB 8G";
                    } else if ("AYF_NF".equals(hardwareInfo)) {
                        emmc_info = "三星 KMFN60012M 8G";
                    } else if ("AYF_NF1".equals(hardwareInfo)) {
                        emmc_info = "镁光 MT29TZZZ8D5JKEZB 8G";
                    } else if ("AGHT".equals(hardwareInfo)) {
                        emmc_info = "三星 KMFN60012M 8G";
                    } else if ("AGHT_00_52".equals(hardwareInfo)) {
                        emmc_info = "镁光 MT29TZZZ8D5JKEZB 8G";
                    }
                }
                break;
        }
        return emmc_info;
    }

    /**
     * 安全芯片型号信息
     *
     * @return
     */
    public String security_info() {
        String security_info = "";
        switch (getBuildModel()) {
            default:
                // The SOC code is looked up; unknown non-empty codes are returned unchanged, as in
                // get_emmc_info.
                String hardwareInfo = getHardwareInfo("SOC");
                if (!TextUtils.isEmpty(hardwareInfo)) {
                    security_info = hardwareInfo;
                    if ("K21D".equals(hardwareInfo)) {
                        security_info = "MK21D";
                    } else if ("K21F".equals(hardwareInfo)) {
                        security_info = "MK21FN";
                    } else if ("MH1902BGA".equals(hardwareInfo)) {
                        security_info = "MH1902BGA";
                    }
                }
                break;
        }
        return security_info;
    }

    /**
     * 非接触式ic卡芯片型号信息
     *
     * @return
     */
    public String noncontact_info() {
        String noncontact_info = "";
        switch (getBuildModel()) {
            default:
                String hardwareInfo = getHardwareInfo("CTLS");
                // Unlike the methods above, an unrecognised CTLS code yields "" rather than the
                // raw code.
                if (!TextUtils.isEmpty(hardwareInfo)) {
                    if ("CAS".equals(hardwareInfo)) {
                        noncontact_info = "ST25R3911";
                    } else if ("CRC".equals(hardwareInfo)) {
                        noncontact_info = "RC631";
                    } else if ("CMH".equals(hardwareInfo)) {
                        noncontact_info = "MH1608";
                    }
                }
                break;
        }
        return noncontact_info;
    }

    /**
     * GM 模组型号信息
     *
     * @return
     */
    public String ncc_info() {
        String ncc_info = "";
        switch (getBuildModel()) {
            default:
                String hardwareInfo = getHardwareInfo("GM");
                // Only the three listed GM codes produce a name; anything else gives "".
                if (!TextUtils.isEmpty(hardwareInfo)) {
                    if ("GTMC".equals(hardwareInfo)) {
                        ncc_info = "THK88";
                    } else if ("GHD".equals(hardwareInfo)) {
                        ncc_info = "IS8U256A";
                    } else if ("GMH".equals(hardwareInfo)) {
                        ncc_info = "MH1902";
                    }
                }
                break;
        }
        return ncc_info;
    }

    /**
     * 打印模组/打印头获取
     *
     * @return
     */

    public String printer_info() {
        String printer_info = "";
        String hardwareInfo;
        // Only two models are handled, and they map the same codes differently (PJX and PDJ swap
        // part names); any other model, including the X950 code, returns "".
        switch (getBuildModel()) {
            case MODEL_X990:
                hardwareInfo = getHardwareInfo("Prnt");
                if (!TextUtils.isEmpty(hardwareInfo)) {
                    if ("PJX".equals(hardwareInfo)) {
                        printer_info = "ATP2VSP6RNE";
                    } else if ("PDJ".equals(hardwareInfo)) {
                        printer_info = "ATP2VSP6RNEA";
                    } else if ("PDJR".equals(hardwareInfo)) {
                        printer_info = "ATP2VSP6RNE";
                    }
                }
                break;
            case MODEL_X970:
                hardwareInfo = getHardwareInfo("Prnt");
                if (!TextUtils.isEmpty(hardwareInfo)) {
                    if ("PJX".equals(hardwareInfo)) {
                        printer_info = "ATP2VSP6RNEA";
                    } else if ("PDJ".equals(hardwareInfo)) {
                        printer_info = "ATP2VSP6RNE";
                    } else if ("PDJR".equals(hardwareInfo)) {
                        printer_info = "ATP2VSP6RNE";
                    }
                }
                break;
            default:
                break;
        }
        return printer_info;
    }

    /**
     * 获取设备类型
     *
     * @return
     */
    private int getBuildModel() {
        int model = -1;
        String modelStr = Build.MODEL;
        // Exact, case-sensitive match on Build.MODEL; any other string gives -1.
        if ("X990".equals(modelStr)) {
            model = MODEL_X990;
        } else if ("X950".equals(modelStr)) {
            model = MODEL_X950;
        } else if ("X970".equals(modelStr)) {
            model = MODEL_X970;
        }

        return model;
    }

    /**
     * 获取硬件 key 值信息，需解析
     *
     * @param key
     * @return
     */
    private String getHardwareInfo(String key) {
        String hardwareInfo = "";
        Map<String, String> map;
        try {
            // The hardware table is fetched and parsed only once; if init fails, infoMap stays
            // null, the get below throws, the catch returns "", and the next call tries the fetch
            // again.
            if (infoMap == null) {
                byte[] info = TerminalManager.getInstance().getHardwareInfo();
                boolean init = HardWareInfoUtil.getInstance().init(info);
                if (init) {
                    map = HardWareInfoUtil.getInstance().parse();
                    infoMap = map;
                }
            }
            // get returns null for a key missing from the table; callers test the result with
            // TextUtils.isEmpty, which treats null as empty.
            return infoMap.get(key);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hardwareInfo;
    }

    /**
     * Cache of parsed hardware keys for this instance; it stays null until the first successful
     * parse in getHardwareInfo.
     */
    private Map<String, String> infoMap = null;
    //endregion

}
