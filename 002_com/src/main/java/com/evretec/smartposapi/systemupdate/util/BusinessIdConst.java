/*
 * Two-character string codes identifying each business message kind, from heartbeat as "00" to log
 * upload as "18".
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * 业务常量
 */

public class BusinessIdConst {
    /**
     * Every code below is a two-digit string whose length equals this value; a new code should
     * keep two characters, with a leading zero below ten, to match it.
     */
    public static final int BUSINESS_ID_CODE_LEN = 2;

    public static final String HEARTBEAT = "00"; // 心跳
    public static final String BOOT_INFO = "01"; // 启动信息
    public static final String TERM_STATUS = "02"; // 当前状态
    public static final String TERM_INFO = "03"; // 终端信息
    public static final String DOWNLOAD = "04"; // 下载
    public static final String DOWNLOAD_RESULT = "05"; // 下载结果
    public static final String PARAM_DOWNLOAD = "06"; // 参数下载
    public static final String AD_UPDATE_CHECK = "07"; // 广告更新检查
    public static final String AD_DOWNLOAD = "08"; // 广告下载
    public static final String AD_DOWNLOAD_RESULT = "09"; // 广告下载结果
    public static final String OFFLINE_CHECK = "10"; // 离线交易检查
    public static final String CERT_UPDATE = "11"; // 公钥文件更新

    public static final String TM_INIT = "12"; // 终端管理平台初始化成功上报
    public static final String UPLOAD_TRAFFIC = "13"; // 流量上报
    public static final String IC_PARAM_UPDATE = "14"; // IC卡参数更新

    public static final String APP_UNINSTALL_CHECK = "15"; // 应用卸载查询
    public static final String APP_UNINSTALL_RESULT = "16"; // 检查结果

    public static final String LOG_UPLOAD = "18"; // 日志上报

}
