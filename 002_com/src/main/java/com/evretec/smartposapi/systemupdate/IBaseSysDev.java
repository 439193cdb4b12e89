package com.evretec.smartposapi.systemupdate;

import android.content.Context;

/**
 * 该接口用于定义各自终端的底层供接口。
 */
public interface IBaseSysDev {
    /**
     * 重启设备
     */
    public boolean reboot();

    /**
     * 返回TM的序列号
     *
     * @param context
     */

    public String getTmSerialNum(Context context);

    /**
     * 返回TM的BAND号
     */
    public String getBandNum();

    /**
     * APK安装
     *
     * @param mcontext
     * @param apkPath
     */

    public boolean installApk(Context mcontext, String apkPath);

}
