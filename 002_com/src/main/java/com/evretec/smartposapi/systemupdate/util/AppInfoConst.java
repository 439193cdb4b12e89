/*
 * String status codes, package and service names, log file locations, update driver names and
 * notification ids used by the update code.
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * AppInfoConst类
 */

public class AppInfoConst {

    /**
     * Status codes are strings, matching AppInfo's String status field, so compare them with
     * equals rather than as numbers.
     */
    public static final String STATUS_NOMOR = "1";
    public static final String STATUS_FORBI = "2";
    public static final String STATUS_DELETE = "3";

    public static final String MTMS = "mtms";
    public static final String MTMS_PKGNAME = "com.evretec.mtms";
    public static final String MTMS_DAEMON_PKGNAME = "com.evretec.mtms.daemon";
    public static final String LOG_PATH_DIR = "/mnt/sdcard/mtms_log/";
    /**
     * LOG_PATH is the file mtms.log inside LOG_PATH_DIR, so changing the directory means changing
     * both constants.
     */
    public static final String LOG_PATH = "/mnt/sdcard/mtms_log/mtms.log";
    public final static String MTMS_SERVICE = "com.evretec.service.MtmsBootService";
    /**
     * K21升级app驱动名称
     */
    public static final String K21APP_DRIVER = "K21APP";
    /**
     * K21升级系统驱动名称
     */
    public static final String K21SYS_DRIVER = "K21SYS";
    /**
     * rom驱动名称
     */
    public static final String ROM_DRIVER = "ROM";
    /**
     * OEM驱动名称
     */
    public static final String OEM_DRIVER = "OEM";
    /**
     * 消息提示通知id
     */
    public final static int tipNotificationId = 10000;
    /**
     * 程序更新失败通知id
     */
    public final static int errorNotificationId_updateFail = 10002;

}
