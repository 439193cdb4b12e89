/*
 * Carries one EMV application's terminal-side parameters as raw byte arrays and single bytes, for
 * the EmvApi native methods addAid and addAidByType to take and for readFirstAid, readNextAid and
 * getAid to return. An instance starts from the AID, selection indicator and version given to the
 * constructor. Every other field stays null or 0 until its grouped setter runs, and the setters
 * can be called in any order. Getters hand back the stored array references, so changing a
 * returned array changes this object.
 */
package com.welbera.middleware.emvl2lib;

/**
 * <p>Title:  Emv参数：Aid</p>
 */
public class EmvAid {
    private byte[] aid;                /**<  APP终端标识，RID为前5字节，剩余为自定义 */
    private byte appSelIndicator;      /**<  终端和卡片，判断APP选择方案 0：部分匹配 1：全匹配 */
    private byte[] appVer;             /**<  终端APP版本号 */

    /*-----------风险管理参数-----------*/
    private byte[] tacDefault;       /**<  默认TAC（Terminal Action Code） */
    private byte[] tacOnline;        /**<  联机TAC（Terminal Action Code） */
    private byte[] tacDenial;        /**<  拒绝TAC（Terminal Action Code） */
    private byte[] floorLimit;       /**<  最低限额 */
    private byte[] thresholdValue;   /**<  偏置随机选择的阀值 */
    private byte maxTargetPercent;   /**<  最大目标百分比阀值 */
    private byte targetPercent;      /**<  目标百分比阀值 */
    private byte[] defaultDDOL;      /**<  默认的DDOL */

    /*-----------电子现金参数-----------*/
    private byte[] ecLimit;       /**<  电子现金限额 */

    /*-----------非接触参数-----------*/
    private byte[] clLimit;        /**<  非接触终端超过限额 */
    private byte[] clOfflineLimit; /**<  非接触终端脱机限额 */
    //不验证持卡人方法超过限额
    private byte[] cvmLimit;       /**<  非接触持卡人验证限额 */

    /*-----------终端参数-----------*/
    private byte[] transcurrcode;/**<  交易货币代码 */
    private byte[] termcountrycode;/**<  终端国家代码 */
    private byte[] cap;/**<  终端性能 */
    private byte[] addcap;/**<  终端扩展性能 */
    private byte type;

    private byte[] termTTQ;

    private byte isSupportOnlinePin;/**<  是否支持联机密码，可选 */

    //风控
    private byte[] termRiskManager;

    /**
     * Only the three identifying values are set here; an AID passed on before the setters run
     * carries null arrays and zero bytes for all risk, limit and terminal fields.
     */
    public EmvAid(byte[] aid, byte appSelIndicator, byte[] appVer) {
        super();
        this.aid = aid;
        this.appSelIndicator = appSelIndicator;
        this.appVer = appVer;
    }

    /**
     * The three action codes are replaced together, so passing null for one clears it even if it
     * was set earlier.
     */
    public void setTac(byte[] tacDefault, byte[] tacOnline, byte[] tacDenial) {
        this.tacDefault = tacDefault;
        this.tacOnline = tacOnline;
        this.tacDenial = tacDenial;
    }

    /**
     * Floor limit, electronic cash limit and the three contactless limits are written in one call,
     * so a caller changing one of them must pass the current values of the other four.
     */
    public void setLimit(byte[] floorLimit, byte[] ecLimit, byte[] clLimit,
                         byte[] clOfflineLimit, byte[] cvmLimit) {
        this.floorLimit = floorLimit;
        this.ecLimit = ecLimit;
        this.clLimit = clLimit;
        this.clOfflineLimit = clOfflineLimit;
        this.cvmLimit = cvmLimit;
    }

    public void setDDOL(byte[] defaultDDOL) {
        this.defaultDDOL = defaultDDOL;
    }

    /**
     * Threshold and both percentages are replaced together and stored as given, without range
     * checks.
     */
    public void setRandomTransactionParam(byte[] thresholdValue,
                                          byte maxTargetPercent, byte targetPercent) {
        this.thresholdValue = thresholdValue;
        this.maxTargetPercent = maxTargetPercent;
        this.targetPercent = targetPercent;
    }

    /**
     * All seven terminal fields are overwritten on each call, including type, termTTQ and
     * termRiskManager, which have no other setter.
     */
    public void setTermAbilities(byte[] transcurrcode,
                                 byte[] termcountrycode, byte[] cap, byte[] addcap,
                                 byte type, byte[] termTTQ, byte[] termRiskManager) {
        this.transcurrcode = transcurrcode;
        this.termcountrycode = termcountrycode;
        this.cap = cap;
        this.addcap = addcap;
        this.type = type;
        this.termTTQ = termTTQ;
        this.termRiskManager = termRiskManager;
    }

    public void setIsSupportOnlinePin(byte isSupportOnlinePin) {
        this.isSupportOnlinePin = isSupportOnlinePin;
    }

    public byte[] getAid() {
        return aid;
    }

    public byte getAppSelIndicator() {
        return appSelIndicator;
    }

    public byte getMaxTargetPercent() {
        return maxTargetPercent;
    }

    public byte getTargetPercent() {
        return targetPercent;
    }

    public byte[] getAppVer() {
        return appVer;
    }

    public byte[] getClLimit() {
        return clLimit;
    }

    public byte[] getDefaultDDOL() {
        return defaultDDOL;
    }

    public byte[] getEcLimit() {
        return ecLimit;
    }

    public byte[] getClOfflineLimit() {
        return clOfflineLimit;
    }

    public byte[] getCvmLimit() {
        return cvmLimit;
    }

    public byte[] getFloorLimit() {
        return floorLimit;
    }

    public byte[] getTacDefault() {
        return tacDefault;
    }

    public byte[] getTacDenial() {
        return tacDenial;
    }

    public byte[] getTacOnline() {
        return tacOnline;
    }

    public byte[] getThresholdValue() {
        return thresholdValue;
    }

    public byte[] getTranscurrcode() {
        return transcurrcode;
    }

    public byte[] getTermcountrycode() {
        return termcountrycode;
    }

    public byte[] getCap() {
        return cap;
    }

    public byte[] getAddcap() {
        return addcap;
    }

    public byte getType() {
        return type;
    }

    /**
     * The name has a lower-case t; callers must use gettermTTQ, as no getTermTTQ is defined.
     */
    public byte[] gettermTTQ() {
        return termTTQ;
    }

    public byte getIsSupportOnlinePin() {
        return isSupportOnlinePin;
    }

    public byte[] getTermRiskManager() {
        return termRiskManager;
    }
}
