package com.evretec.command.protocol;

/**
 * One reply frame of the main-mode serial protocol (STX, length, body, LRC, ETX), as the 003
 * main-mode commands read it: a ProtocolResult under their names — the parse status (0 good, -1 no
 * data or wrong command, -2 LRC mismatch) is the execute id, the response code, the reply's command
 * byte, its data (the params) and extra bytes — plus the raw frame as received.
 */
public class ProtocolResponse extends ProtocolResult {
    private byte[] rawData;

    public int getStatus() {
        return getExecuteId();
    }

    public void setStatus(int status) {
        setExecuteId(status);
    }

    public int getCode() {
        return getExecuteId();
    }

    public String getRetCode() {
        return getRespCode();
    }

    public void setRetCode(String retCode) {
        setRespCode(retCode);
    }

    public byte getCmd() {
        return getRespCmd();
    }

    public void setCmd(byte cmd) {
        setRespCmd(cmd);
    }

    public byte[] getData() {
        return getParams();
    }

    public void setData(byte[] data) {
        setParams(data);
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }
}
