/*
 * Key names for stored configuration entries: terminal and scanner status, shutdown time, restart
 * and OTA update flags, a thread switch and base stations.
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * 公共配置常量名
 */
public class ConfigConst {
    public final static String TERM_STATUS = "termStatus";
    public final static String SHUTDOWN_TIME = "shutdownTime";
    public final static String PARAM_VERSION = "";
    public final static String MTMS_APK_VERSION = "";
    public final static String SCANNER_STATUS = "scannerStatus";

    public final static String UPDATEAPP_RESTART_TAG = "updateapprestart";
    public final static String UPDATE_BP_OTA_TAG = "updatebpota";
    public final static String UPDATE_BP_OTA_NAME_TAG = "updatebpotaname";
    public final static String THREAD_SWITCH = "threadSwitch";
    public final static String BASE_STATIONS = "baseStations";

    public final static String UPDATEAPP2_RESTART_TAG = "";
    /**
     * These four keys reuse generic reserve slot names. The trailing comments give the meaning
     * each slot carries.
     */
    public final static String APP_LIST_FAIL_SUCCESS = "reserve3";// 应用是否未完全更新成功的标记
    public final static String UPDATE_PACKAGE_FILE_PATH = "reserve4";// 统一下载的原始升级包文件
    public final static String UPDATE_PID = "reserve5";//记录当前下载升级包的pid
    public final static String UPDATE_LAST_RESULT = "reserve6";//上一次参数更新结果
}
