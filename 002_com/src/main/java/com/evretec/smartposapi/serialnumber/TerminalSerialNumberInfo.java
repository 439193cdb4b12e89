/*
 * Holds the outcome of a terminal serial-number query: a return code plus the serial number,
 * terminal model and random bytes. The return code starts as FAIL, so an object that was never
 * filled in reports failure, and the other fields stay null until they are set.
 */
package com.evretec.smartposapi.serialnumber;

import java.util.Arrays;

/**
 * 功能描述：TerminalSerialNumberInfo终端序列号信息. <br>
 */

public class TerminalSerialNumberInfo {
    /**
     * 成功
     */
    public static final byte SUCCESS = (byte) 0;
    /**
     * 失败
     */
    public static final byte FAIL = (byte) 255;
    /**
     * 获取失败，需要查询
     */
    public static final byte GET_FAIL = (byte) 1;

    /**
     * 返回码，查询是否成功
     */
    private byte ret = FAIL;
    /**
     * 终端序列号信息
     */
    private String SN = null;
    /**
     * 终端型号信息
     */
    private String terminalModel = null;
    /**
     * 随机数
     */
    private byte[] random = null;

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getTerminalModel() {
        return terminalModel;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }

    /**
     * Returns the stored array itself and not a copy, so a caller that changes it also changes
     * this object.
     */
    public byte[] getRandom() {
        return random;
    }

    public void setRandom(byte[] random) {
        this.random = random;
    }

    public byte getRet() {
        return ret;
    }

    public void setRet(byte ret) {
        this.ret = ret;
    }

    @Override
    public String toString() {
        // The random bytes are printed element by element through Arrays.toString, for example
        // "[1, 2]", and null prints as "null".
        return "TerminalSerialNumberInfo{" +
                "ret=" + ret +
                ", SN='" + SN + '\'' +
                ", terminalModel='" + terminalModel + '\'' +
                ", random=" + Arrays.toString(random) +
                '}';
    }
}
