package com.evretec.smartposapi.terminal;

/**
 * 终端信息
 *
 * The K21's terminal information as TerminalCommand reads it: serial numbers, versions and the
 * reserved/manufacturer fields. Hex fields (privatize, retain, product and manufacturer id,
 * hardware version) are kept as hex strings.
 */
public class DeviceInfo {
    /** 终端序列号 */
    private String termSN;
    /** 是否届化(00 未届化, 01 已届化) */
    private String privatize;
    /** 终端应用程序版本 */
    private String appVersion;
    /** 终端预留信息(厂商id、产品id及预留域) */
    private String retain;
    /** 终端状态(00h 正常, 01h 锁死) */
    private byte deviceStatus;
    /** 固件版本 */
    private String firmwareVersion;
    /** CSN号 */
    private String CSN;
    /** KSN号 */
    private String KSN;
    /** 产品id */
    private String productID;
    /** 厂商id */
    private String manufacturerID;
    /** 生产序列号 */
    private String produceSN;
    /** Boot版本 */
    private String bootVersion;
    /** 拼接版本 */
    private String spliceVersion;
    /** 蓝牙名称 */
    private String deviceBlueName;
    /** 蓝牙地址 */
    private String deviceBlueAddress;
    /** 硬件版本 */
    private String hardwareVersion;

    public void setTermSN(String termSN) {
        this.termSN = termSN;
    }

    public void setPrivatize(String privatize) {
        this.privatize = privatize;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setRetain(String retain) {
        this.retain = retain;
    }

    public void setDeviceStatus(byte deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setCSN(String CSN) {
        this.CSN = CSN;
    }

    public void setKSN(String KSN) {
        this.KSN = KSN;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setManufacturerID(String manufacturerID) {
        this.manufacturerID = manufacturerID;
    }

    public void setProduceSN(String produceSN) {
        this.produceSN = produceSN;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public void setBootVersion(String bootVersion) {
        this.bootVersion = bootVersion;
    }

    public String getSpliceVersion() {
        return spliceVersion;
    }

    public void setSpliceVersion(String spliceVersion) {
        this.spliceVersion = spliceVersion;
    }

    public void setDeviceBlueName(String deviceBlueName) {
        this.deviceBlueName = deviceBlueName;
    }

    public void setDeviceBlueAddress(String deviceBlueAddress) {
        this.deviceBlueAddress = deviceBlueAddress;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo [termSN=" + termSN + ", privatize=" + privatize + ", appVersion="
                + appVersion + ", retain=" + retain + ", deviceStatus=" + deviceStatus
                + ", firmwareVersion=" + firmwareVersion + ", CSN=" + CSN + ", KSN=" + KSN
                + ", productID=" + productID + ", manufacturerID=" + manufacturerID
                + ", produceSN=" + produceSN + ", bootVersion=" + bootVersion
                + ", spliceVersion=" + spliceVersion + ", deviceBlueName=" + deviceBlueName
                + ", deviceBlueAddress=" + deviceBlueAddress + ", hardwareVersion="
                + hardwareVersion + "]";
    }
}
