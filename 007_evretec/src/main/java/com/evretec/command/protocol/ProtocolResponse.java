package com.evretec.command.protocol;

/**
 * One reply frame of the main-mode serial protocol (STX, length, body, LRC, ETX): the parse status
 * (0 good, -1 no data or wrong command, -2 LRC mismatch), the response code, the reply's command
 * byte, its data and extra bytes, and the raw frame as received.
 */
public class ProtocolResponse {
    private int status = -1;
    private String retCode = "";
    private byte cmd;
    private byte[] data;
    private byte[] extra;
    private byte[] rawData;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Same as getStatus. */
    public int getCode() {
        return status;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getExtra() {
        return extra;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }
}
