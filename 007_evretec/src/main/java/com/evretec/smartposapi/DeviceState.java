/*
 * Holds one device's status: a type constant from DeviceMaster, a two-digit code string and a
 * bilingual message, with each code constant paired to a message constant of the same name. The
 * setters return this so that a state can be built in one chained expression, as DeviceMaster
 * does. stateType keeps its default of 0 until setStateType is called, and toString prints all
 * three fields.
 */
package com.evretec.smartposapi;

/**
 * 得到状态类
 */
public class DeviceState {
    public static final String CODE_NORMAL = "00";    //设备正常
    public static final String CODE_WARNING = "40";   //设备警告
    public static final String CODE_PRINTER_PAPER_OUT = "41";
    public static final String CODE_PRINTER_BATTERY_OUT = "42";
    public static final String CODE_PRINTER_HOT = "43";
    public static final String CODE_PRINTER_VOL_LOW = "44";
    public static final String CODE_PRINTER_COLD = "44";
    public static final String CODE_SDCARD_NO_SPACE = "51";
    public static final String CODE_SDCARD_FULL = "81";
    public static final String CODE_ABNORMAL = "80";

    public static final String MESSAGE_NORMAL = "设备正常 The equipment is normal";//设备工作是正常的
    public static final String MESSAGE_WARNING = "设备警告 Device warning";//设备警告
    public static final String MESSAGE_PRINTER_PAPER_OUT = "打印机缺纸 printer out of paper";
    public static final String MESSAGE_PRINTER_BATTERY_OUT = "打印机电池缺失 Printer battery missing";
    public static final String MESSAGE_PRINTER_HOT = "打印机过热 Printer overheating";
    public static final String MESSAGE_PRINTER_VOL_LOW = "打印机低电压 Printer low voltage";
    public static final String MESSAGE_PRINTER_COLD = "打印机低温 Printer low temperature";
    public static final String MESSAGE_SDCARD_NO_SPACE = "SD卡剩余空间不足 Insufficient space left on SD card";
    public static final String MESSAGE_SDCARD_FULL = "SD卡剩余空间已满 SD card is full";
    public static final String MESSAGE_ABNORMAL = "设备异常 Abnormal equipment";
    private int stateType;//参考 DeviceMaster 内部常量.
    private String stateCode;//设备状态编码
    private String stateMsg;//设备状态信息描述

    public String getStateCode() {
        return stateCode;
    }

    /**
     * Stores any string, including null, without checking it against the constants above;
     * returning this allows chaining with setStateMsg.
     */
    public DeviceState setStateCode(String stateCode) {
        this.stateCode = stateCode;
        return this;
    }

    public String getStateMsg() {
        return stateMsg;
    }

    public DeviceState setStateMsg(String stateMsg) {
        this.stateMsg = stateMsg;
        return this;
    }

    public int getStateType() {
        return stateType;
    }

    /**
     * DeviceMaster calls this only after a checker has returned a non-null state.
     */
    public DeviceState setStateType(int stateType) {
        this.stateType = stateType;
        return this;
    }

    @Override
    public String toString() {
        return "DeviceState{" +
                "stateType=" + stateType +
                ", stateCode='" + stateCode + '\'' +
                ", stateMsg='" + stateMsg + '\'' +
                '}';
    }
}
