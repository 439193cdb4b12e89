/*
 * Holds what FrameCodec extracts from a reply frame: a status code, the response command byte, the
 * parameter bytes and a response-code string, with an extra byte array beside them.
 */
package com.evretec.command.protocol;

import java.util.Arrays;

public class ProtocolResult {
    /**
     * Stays -1 until a parser sets it; FrameCodec sets 0 when the LRC matches and -2 when it does
     * not.
     */
    private int executeId = -1;
    private String respCode = "";
    private byte respCmd;
    private byte[] params = null;
    private byte[] extra;

    public int getExecuteId() {
        return executeId;
    }

    public void setExecuteId(int executeId) {
        this.executeId = executeId;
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

    public byte[] getExtra() {
        return extra;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // The extra array is left out of this text.
        return "RespResult [execute_id=" + executeId + ", respCode=" + respCode + ", respCmd=" + respCmd + ", params="
                + Arrays.toString(params) + "]";
    }
}
