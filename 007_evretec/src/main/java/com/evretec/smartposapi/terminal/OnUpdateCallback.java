package com.evretec.smartposapi.terminal;

/**
 * Progress, error and completion notifications for a K21 firmware, application or file update.
 */
public interface OnUpdateCallback {
    //升级进度(0-100)
    void onProgress(int progress);

    //升级出错：错误码(SDKException码)及错误信息
    void onError(String errCode, String errMsg);

    //升级结束，是否成功
    void onEndUpdate(boolean isSuccess);
}
