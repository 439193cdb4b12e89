package com.evretec.smartposapi;

/**
 * 描述设备的状态描述信息 <br/>
 */
public class DeviceState {
    /**
     * 正常 - 00
     */
    public static final String CODE_NORMAL = "00";

    /**
     * 警告 - 40(暂不使用)
     */
    public static final String CODE_WARNING = "40";

    /**
     * 打印机缺纸 - 41
     */
    public static final String CODE_PRINTER_PAPER_OUT = "41";

    /**
     * 打印机没有电池 - 42
     */
    public static final String CODE_PRINTER_BATTERY_OUT = "42";

    /**
     * 打印机过热 - 43
     */
    public static final String CODE_PRINTER_HOT = "43";

    /**
     * 打印机电压过低 - 44
     */
    public static final String CODE_PRINTER_VOL_LOW = "44";

    /**
     * 打印机低温 - 44
     */
    public static final String CODE_PRINTER_COLD = "44";

    /**
     * SD卡剩余空间不足 - 51
     */
    public static final String CODE_SDCARD_NO_SPACE = "51";

    /**
     * SD卡剩余空间已满 - 81
     */
    public static final String CODE_SDCARD_FULL = "81";

    /**
     * 异常 - 80
     */
    public static final String CODE_ABNORMAL = "80";

    /**
     * 正常 - 设备正常
     */
    public static final String MESSAGE_NORMAL = "设备正常";

    /**
     * 警告 - 设备警告(暂不使用)
     */
    public static final String MESSAGE_WARNING = "设备警告";

    /**
     * 打印机缺纸 - 打印机缺纸
     */
    public static final String MESSAGE_PRINTER_PAPER_OUT = "打印机缺纸";

    /**
     * 打印机缺失电池 - 打印机电池缺失
     */
    public static final String MESSAGE_PRINTER_BATTERY_OUT = "打印机电池缺失";

    /**
     * 打印机过热 - 打印机过热
     */
    public static final String MESSAGE_PRINTER_HOT = "打印机过热";

    /**
     * 打印机电压过低 - 打印机低电压
     */
    public static final String MESSAGE_PRINTER_VOL_LOW = "打印机低电压";

    /**
     * 打印机低温 - 打印机低温
     */
    public static final String MESSAGE_PRINTER_COLD = "打印机低温";

    /**
     * SD卡剩余空间不足
     */
    public static final String MESSAGE_SDCARD_NO_SPACE = "SD卡剩余空间不足";

    /**
     * SD卡剩余空间已满
     */
    public static final String MESSAGE_SDCARD_FULL = "SD卡剩余空间已满";

    /**
     * 异常 - 设备异常
     */
    public static final String MESSAGE_ABNORMAL = "设备异常";

    // 设备类型
    private int stateType;
    // 状态码
    private String stateCode;
    // 状态描述
    private String stateMsg;

    /**
     * Codes follow bands: "00" normal, "4x" printer and warning states, "51" low SD space, "8x"
     * abnormal or full. Message constants pair with codes by name and must be set alongside them.
     */
    public String getStateCode() {
        return stateCode;
    }

    /**
     * Setters return this so state can be built in one chained expression.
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
     * Holds one of the DeviceMaster device constants, e.g. 0x71 for SDCARD; 0 until set.
     */
    public DeviceState setStateType(int stateType) {
        this.stateType = stateType;
        return this;
    }

    @Override
    public String toString() {
        // Codes and messages are quoted, stateType is printed as a decimal int, e.g. SDCARD shows
        // as 113.
        final StringBuffer sb = new StringBuffer("DeviceState{");
        sb.append("stateType=").append(stateType);
        sb.append(", stateCode='").append(stateCode).append('\'');
        sb.append(", stateMsg='").append(stateMsg).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
