/*
 * Carries one parsed reply: the execute_id status, plus the payload and command byte that
 * SSLHandleProtocol splits out. It also holds the full received frame, which SSLTransfer attaches
 * only when the status is 0. Until a parser sets them, execute_id is -1, respCode is empty, and
 * params and oriData are null.
 */
package com.evretec.command.sslcommand;

import java.util.Arrays;

public class SSLRespResult {
    private int execute_id = -1;// 执行结果的ID，0为正常，-1命令解析报文失败，-2LRC也校验失败
    private String respCode = "";
    private byte[] params = null;
    private byte[] oriData; // 原始接收数据
    private byte respCmd;

    public int getExecute_id() {
        return execute_id;
    }

    public void setExecute_id(int execute_id) {
        this.execute_id = execute_id;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public byte[] getParams() {
        return params;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    public byte getRespCmd() {
        return respCmd;
    }

    public void setRespCmd(byte respCmd) {
        this.respCmd = respCmd;
    }

    public byte[] getOriData() {
        return oriData;
    }

    public void setOriData(byte[] oriData) {
        this.oriData = oriData;
    }

    @Override
    public String toString() {
        return "RespResult [execute_id=" + execute_id + ", respCode=" + respCode + ", respCmd=" + respCmd + ", params=" + Arrays.toString(
                params) + "]";
    }

}
