package com.evretec.smartposapi.safetycerti;

/**
 * 主机接收K21透传命令处理接口
 */
public interface SCSSLK21MainModeCallback {
    /**
     * K21回复的透传内容
     * 
     * @param full :K21回复数据
     */

    void onPassthroughCallback(byte[] full);
    /**获取随机数回调会透传的数据
     */

    void onTransResultCallback(byte[] data);

    /**K21请求PIN输入回调密码透传的数据
     */
    void onReqPwdCallback(byte[] data);
    /**
     * 向k21发送透传数据 
     * 
     * @param byteSend :原始透传数据
     * @return true为发送成功，false为发送失败
     */
    boolean onSendCallback(byte[] byteSend);


    /**
     * 工控机返回k21数据
     *
     * @param length :长度
     * @param data :原始透传数据
     */
    void onReceiveCallback(int length, byte[] data);
}
