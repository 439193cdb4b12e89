/*
 * Holds string constants for the system update code. These cover app type and status codes,
 * package names for the launcher, settings, the main app and the MTMS client, MTMS log paths, and
 * driver type codes. The map field links most of these codes to a Chinese display name and is
 * filled in an instance initializer of an anonymous HashMap subclass. Every code is a String, so
 * comparisons must use equals and not ==.
 */
package com.evretec.smartposapi.systemupdate;

import java.util.HashMap;
import java.util.Map;

public class AppInfoConst {

    /**
     * Type codes run from "0" to "3" as strings; they sit apart from the status codes below, which
     * run from "1" to "3".
     */
    public final static String TYPE_MTMS = "0";
    public final static String TYPE_CONTRL = "1";
    public final static String TYPE_GENE = "2";
    public final static String TYPE_DRIVE = "3";

    public final static String STATUS_NOMOR = "1";
    public final static String STATUS_FORBI = "2";
    public final static String STATUS_DELETE = "3";


    public final static String LAUNCHER_PKGNAME = "com.android.launcher3";
    public final static String SETTINGS_PKGNAME = "com.android.settings";

    //主应用
    public final static String MASTERAPP = "MAIN";
    /**
     * These three fields are not final, unlike the other package constants, so any code can
     * reassign them at runtime.
     */
    public static String MASTERAPP_PKGNAME = "com.centerm.zjrc";		//包名
    public static String MASTERAPP_PKGNAME_COMMON = "com.centerm.zjrc";		//包名
    /**
     * Two fully qualified activity class names in one string, separated by a comma with no spaces.
     */
    public static String MASTERAPP_ACTIVITYS_COMMON = "com.centerm.zjrc.activity.AdActivity,com.centerm.zjrc.activity.MainActivity";		//初始Activity栈

    //mtms客户端
    public final static String MTMS = "MTMS";

    //MTMS安卓客户端常量
    public final static String MTMS_PKGNAME = "com.evretec.mtms";  //mtms软件包名
    /**
     * Builds the same string that MTMS_DAEMON holds literally, "com.evretec.mtms.daemon".
     */
    public final static String MTMS_DAEMON_PKGNAME = MTMS_PKGNAME + ".daemon";
    public final static String MTMS_DAEMON = "com.evretec.mtms.daemon";	//客户端包名

    public final static String LOG_PATH_DIR = "/mnt/sdcard/mtms_log/";
    public final static String LOG_PATH_DIR_BAK = "/mnt/sdcard/mtms_log_bak/";
    /**
     * The log file sits inside LOG_PATH_DIR; LOG_PATH_DIR_BAK is a separate sibling directory on
     * the same storage.
     */
    public final static String LOG_PATH = "/mnt/sdcard/mtms_log/mtms.log";		//日志路径

    /**
     * 类型
     */

    //打印机
    public final static String PRINTER_DRIVER = "01";
    //磁条卡刷卡器
    public final static String MAG_CARD_READER_DRIVER = "02";
    //密码键盘
    public final static String PINPAD_DRIVER = "03";
    //IC卡
    public final static String IC_CARD_READER_DRIVER = "04";
    //CPU卡
    public final static String CPU_CARD_DRIVER = "05";
    //RF射频卡读卡器
    public final static String RF_CARD_READER_DRIVER = "06";
    //PSAM卡
    public final static String PSAM_READER_DRIVER = "07";
    //3G模块
    public final static String MODULE_3G_DRIVER = "08";
    //摄像头
    public final static String CAMERA_DRIVER = "09";
    //扫描头
    public final static String SCANNER_DRIVER = "10";
    //无线网络
    public final static String WIRELESS_DRIVER = "11";
    //GPS
    public final static String GPS_DRIVER = "12";
    //蓝牙
    public final static String BLUETOOTH_DRIVER = "13";
    //二代身份证
    public final static String NG_ID_CARD_DRIVER = "14";
    /**
     * Unlike the two-digit codes around it, this code is "DR20", and the class defines no driver
     * code "15", "19" or "20".
     */
    public final static String INPUT_METHOD_DRIVER = "DR20";
    //签字版
    public final static String SIGNATURE_DRIVER = "16";
    //液晶屏
    public final static String SCREEN_DRIVER = "17";
    //看门狗
    public final static String WATCH_DOG_DRIVER = "18";
    //二次开发平台
    public final static String UPDATEMID2_DRIVER  = "21";
    //中间层
    public final static String MIDDLE_WIRE_DRIVER = "99";
    //K21应用
    public final static String K21APP_DRIVER = "K21APP";
    //K21系统
    public final static String K21SYS_DRIVER = "K21SYS";
    //Android ROM
    public final static String ROM_DRIVER = "ROM";
    //OEM升级
    public final static String OEM_DRIVER = "OEM";


    /**
     * The keys are the driver codes plus MASTERAPP and MTMS, and the values are display names. The
     * field is final, but the HashMap itself is public and can be changed, so any code can add or
     * remove entries.
     */
    public static final Map<String, String> map = new HashMap<String, String>() {

        // Declared because the anonymous subclass inherits Serializable from HashMap.
        private static final long serialVersionUID = 2532617323748845335L;

        {
            put(MASTERAPP, "主应用");
            put(MTMS, "MTMS客户端应用");
            put(PRINTER_DRIVER, "打印机驱动");
            put(MAG_CARD_READER_DRIVER, "磁条卡刷卡器驱动");
            put(PINPAD_DRIVER, "密码键盘驱动");
            put(IC_CARD_READER_DRIVER, "IC卡驱动");
            put(CPU_CARD_DRIVER, "CPU卡驱动");
            put(RF_CARD_READER_DRIVER, "RF射频卡驱动");
            put(PSAM_READER_DRIVER, "PSAM卡驱动");
            put(MODULE_3G_DRIVER, "3G模块驱动");
            put(CAMERA_DRIVER, "摄像头驱动");
            put(SCANNER_DRIVER, "扫描头驱动");
            put(WIRELESS_DRIVER, "无线网络驱动");
            put(GPS_DRIVER, "GPS驱动");
            put(BLUETOOTH_DRIVER, "蓝牙驱动");
            put(NG_ID_CARD_DRIVER, "二代身份证驱动");
            put(INPUT_METHOD_DRIVER, "输入法驱动");
            put(SIGNATURE_DRIVER, "签名驱动");
            put(SCREEN_DRIVER, "液晶屏驱动");
            put(WATCH_DOG_DRIVER, "系统监控驱动");
            put(UPDATEMID2_DRIVER, "二次开发平台驱动");
            put(MIDDLE_WIRE_DRIVER, "中间层组件驱动");
            put(MIDDLE_WIRE_DRIVER, "中间层组件驱动");
            put(K21APP_DRIVER, "K21应用驱动");
            put(K21SYS_DRIVER, "K21系统驱动");
            // OEM_DRIVER is never put, so looking it up returns null, and a caller needs a
            // fallback name for that code.
            put(ROM_DRIVER, "Android　ROM");
        }
    };
}
