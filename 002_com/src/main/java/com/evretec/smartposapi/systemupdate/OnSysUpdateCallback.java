/*
 * Callbacks a caller implements to receive progress text, errors and the end-of-update result.
 */
package com.evretec.smartposapi.systemupdate;

public interface OnSysUpdateCallback {
    //过程返回消息回调接口
    void onProgressMessage(String message);

    //对应错误回调接口
    void onError(String type, String message);

    //处理结束，是否处理终端业务
    void onEndUpdate(boolean bBDealBusi);
}
