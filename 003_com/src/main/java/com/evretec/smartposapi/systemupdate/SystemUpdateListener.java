package com.evretec.smartposapi.systemupdate;

/**
 * 系统主板安全升级回调接口，应用于升级APK，硬件包
 */
public interface SystemUpdateListener {

    /**
     * 升级过程信息回调
     * @param msg 消息信息
     */
    abstract void onProgressMessage(final String msg);

    /**
     * 升级结束回调
     * @param isSuccess 是否升级成功 true 成功,false 失败
     * @param error 错误信息
     */
    abstract void onEndUpdate(final boolean isSuccess, final String error);
    
    /**
     * 等待结果回调
     * @param path 路径
     */
    abstract void onWaitResult(final String path);
}
