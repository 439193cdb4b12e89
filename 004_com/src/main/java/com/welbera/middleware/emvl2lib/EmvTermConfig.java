/*
 * Holds the terminal-level EMV settings as plain mutable fields: byte arrays for the tagged data
 * objects, single bytes and a short for counters and lengths, and a set of boolean feature flags.
 * Each field has a getter that returns it directly and a setter that overwrites it, with no
 * validation, copying or cross-field check, so a caller can fill the object field by field in any
 * order. Until set, arrays are null, numeric fields are 0 and every flag is false, as Java
 * defaults them. toString renders all fields except rupayIsServiceBased on one line, with arrays
 * in hex.
 */
package com.welbera.middleware.emvl2lib;

import com.evretec.utils.StringUtil;

import java.util.Locale;

/**
 * 终端配置参数类 <br>
 */
public class EmvTermConfig {

    /**
     * 终端类型，TAG9F35 <br>
     */
    private byte termType;

    /**
     * 终端性能，TAG9F33 <br>
     */
    private byte[] termCap;

    /**
     * 终端扩展性能，TAG9F40 <br>
     */
    private byte[] additionalTermCap;

    /**
     * 终端国家码，TAG9F1A <br>
     */
    private byte[] termCountryCode;

    /**
     * 终端国家码，二位字母定义 <br>
     */
    private byte[] termCountryAlpha2Code;

    /**
     * 终端国家码, 三位字母定义 <br>
     */
    private byte[] termCountryAlpha3Code;

    /**
     * 交易货币代码，TAG5F2A <br>
     */
    private byte[] transCurrencyCode;

    /**
     * 交易货币代码指数，TAG5F36 <br>
     */
    private byte[] transCurrencyExp;

    /**
     * 参考货币代码，TAG9F3C <br>
     */
    private byte[] transRefCurrencyCode;

    /**
     * 参考货币代码指数，TAG9F3D <br>
     */
    private byte[] transRefCurrencyExp;

    /**
     * 参考货币兑换系数 <br>
     */
    private byte[] transRefCurrencyCon;

    /**
     * 商户接入行标识，TAG9F01 <br>
     */
    private byte[] acquirerID;

    /**
     * 终端接口设备序列号，TAG9F1E <br>
     */
    private byte[] ifdSerialNum;

    /**
     * 终端号，TAG9F1C <br>
     */
    private byte[] termID;

    /**
     * 商户分类码，TAG9F15 <br>
     */
    private byte[] merchantCategoryCode;

    /**
     * 商户号，TAG9F16 <br>
     */
    private byte[] merchantID;

    /**
     * 商户名称和位置，TAG9F4E <br>
     */
    private byte[] merchantName;

    /**
     * 终端qPBOC性能 <br>
     */
    private byte[] termQCap;

    /**
     * 终端风险管理数据长度 <br>
     */
    private byte riskManagementDataLen;

    /**
     * 终端风险管理数据 <br>
     */
    private byte[] riskManagementData;

    /**
     * 是否支持PSE选择 <br>
     */
    private boolean isSupportPSE;

    /**
     * 是否支持持卡人确认选择 <br>
     */
    private boolean isSupportCardHolderConfirm;

    /**
     * 是否支持优先选择列表 <br>
     */
    private boolean isSupportPreferedOrder;

    /**
     * 是否支持部分名称选择，不支持时只支持完全匹配 <br>
     */
    private boolean isSupportPartialAID;

    /**
     * 是否支持最低限额检测 <br>
     */
    private boolean isSupportLimitFloorCheck;

    /**
     * 是否支持随机交易选择 <br>
     */
    private boolean isSupportRandomTransSelect;

    /**
     * 是否支持频度检测 <br>
     */
    private boolean isSupportValocityCheck;

    /**
     * 是否支持强制联机 <br>
     */
    private boolean isSupportForceOnline;

    /**
     * 是否支持强制接受 <br>
     */
    private boolean isSupportForceAccept;

    /**
     * 是否支持通知 <br>
     */
    private boolean isSupportAdvices;

    /**
     * 是否支持国密算法 <br>
     */
    private boolean isSupportSM;

    /**
     * 是否支持电子现金 <br>
     */
    private boolean isSupportEC;

    /**
     * 是否支持“异常文件检测” <br>
     */
    private boolean isSupportExceptionFile;

    /**
     * 是否支持状态检测 <br>
     */
    private boolean isSupportStatusCheck;

    /**
     * 是否支持联机密码 <br>
     */
    private boolean isSupportOnlinePIN;

    /**
     * 是否支持持卡人旁路输入密码 <br>
     */
    private boolean isSupportBypassPIN;

    /**
     * PICC交易金额为零是否允许 <br>
     */
    private boolean isSupportPiccAllowZeroAmt;

    /**
     * PICC交易金额为零选项 <br>
     */
    private boolean isSupportPiccZeroAmtOption;

    /**
     * PICC是否进行交易限额RC-TL检查 <br>
     */
    private boolean isSupportPiccRCTLCheck;

    /**
     * PICC是否进行持卡人验证限额RC-VMRL检查 <br>
     */
    private boolean isSupportPiccRCVMRLCheck;

    /**
     * PICC是否进行最低限额RC-FL检查 <br>
     */
    private boolean isSupportPiccRCFLCheck;

    /**
     * PICC是否进行异常文件检查 <br>
     */
    private boolean isSupportPiccExceptCheck;

    /**
     * 发卡行脚本信息最大长度 <br>
     */
    private short issuerScriptMaxLen;

    /**
     * 失败M/S信息计数 <br>
     */
    private byte failedMSCntr;

    /**
     * Paypass终端相关能力配置参数 <br>
     */
    private byte[] paypassConfig;


    /**
     * Rupay Service Based
     * 0:Not Service based
     * 1:Service based
     */
    private byte rupayIsServiceBased ;

    /**
     * Returns the single-byte terminal type; toString prints it as two hex digits, so (byte)0x22
     * shows as termType:0x22.
     */
    public byte getTermType() {
        return termType;
    }

    public void setTermType(byte termType) {
        this.termType = termType;
    }

    /**
     * Returns the stored array itself rather than a copy, so a caller that writes into the result
     * changes this configuration; every other array getter in this class behaves the same way.
     */
    public byte[] getTermCap() {
        return termCap;
    }

    /**
     * Keeps the caller's array reference without copying it or checking its length, so later
     * writes by the caller into that array change what this object reports.
     */
    public void setTermCap(byte[] termCap) {
        this.termCap = termCap;
    }

    public byte[] getAdditionalTermCap() {
        return additionalTermCap;
    }

    public void setAdditionalTermCap(byte[] additionalTermCap) {
        this.additionalTermCap = additionalTermCap;
    }

    public byte[] getTermCountryCode() {
        return termCountryCode;
    }

    /**
     * Returns the byte exactly as last set, or 0 if it was never set.
     */
    public byte getRupayIsServiceBased() {
        return rupayIsServiceBased;
    }

    /**
     * Accepts any byte value, so the 0 and 1 meanings in the field comment are not enforced here;
     * this is the one field that toString leaves out.
     */
    public void setRupayIsServiceBased(byte rupayIsServiceBased) {
        this.rupayIsServiceBased = rupayIsServiceBased;
    }

    public void setTermCountryCode(byte[] termCountryCode) {
        this.termCountryCode = termCountryCode;
    }

    public byte[] getTermCountryAlpha2Code() {
        return termCountryAlpha2Code;
    }

    public void setTermCountryAlpha2Code(byte[] termCountryAlpha2Code) {
        this.termCountryAlpha2Code = termCountryAlpha2Code;
    }

    public byte[] getTermCountryAlpha3Code() {
        return termCountryAlpha3Code;
    }

    public void setTermCountryAlpha3Code(byte[] termCountryAlpha3Code) {
        this.termCountryAlpha3Code = termCountryAlpha3Code;
    }

    public byte[] getTransCurrencyCode() {
        return transCurrencyCode;
    }

    public void setTransCurrencyCode(byte[] transCurrencyCode) {
        this.transCurrencyCode = transCurrencyCode;
    }

    public byte[] getTransCurrencyExp() {
        return transCurrencyExp;
    }

    public void setTransCurrencyExp(byte[] transCurrencyExp) {
        this.transCurrencyExp = transCurrencyExp;
    }

    public byte[] getTransRefCurrencyCode() {
        return transRefCurrencyCode;
    }

    public void setTransRefCurrencyCode(byte[] transRefCurrencyCode) {
        this.transRefCurrencyCode = transRefCurrencyCode;
    }

    public byte[] getTransRefCurrencyExp() {
        return transRefCurrencyExp;
    }

    public void setTransRefCurrencyExp(byte[] transRefCurrencyExp) {
        this.transRefCurrencyExp = transRefCurrencyExp;
    }

    public byte[] getTransRefCurrencyCon() {
        return transRefCurrencyCon;
    }

    public void setTransRefCurrencyCon(byte[] transRefCurrencyCon) {
        this.transRefCurrencyCon = transRefCurrencyCon;
    }

    public byte[] getAcquirerID() {
        return acquirerID;
    }

    public void setAcquirerID(byte[] acquirerID) {
        this.acquirerID = acquirerID;
    }

    /**
     * The getter and setter spell the name IFDSerialNum while the field is ifdSerialNum; the pair
     * still reads and writes that same field.
     */
    public byte[] getIFDSerialNum() {
        return ifdSerialNum;
    }

    public void setIFDSerialNum(byte[] ifdSerialNum) {
        this.ifdSerialNum = ifdSerialNum;
    }

    public byte[] getTermID() {
        return termID;
    }

    public void setTermID(byte[] termID) {
        this.termID = termID;
    }

    public byte[] getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public void setMerchantCategoryCode(byte[] merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    public byte[] getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(byte[] merchantID) {
        this.merchantID = merchantID;
    }

    /**
     * The name and location bytes are returned raw, and toString prints them as hex rather than as
     * text.
     */
    public byte[] getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(byte[] merchantName) {
        this.merchantName = merchantName;
    }

    public byte[] getTermQCap() {
        return termQCap;
    }

    public void setTermQCap(byte[] termQCap) {
        this.termQCap = termQCap;
    }

    /**
     * The length byte is held apart from riskManagementData and is neither derived from nor
     * compared with that array's length, so the two agree only when both are set to match.
     */
    public byte getRiskManagementDataLen() {
        return riskManagementDataLen;
    }

    /**
     * The value is a signed byte, so a length of 0x90 reads back as -112 in Java arithmetic,
     * although toString still shows it as 0x90.
     */
    public void setRiskManagementDataLen(byte riskManagementDataLen) {
        this.riskManagementDataLen = riskManagementDataLen;
    }

    public byte[] getRiskManagementData() {
        return riskManagementData;
    }

    /**
     * Replacing the data leaves riskManagementDataLen unchanged.
     */
    public void setRiskManagementData(byte[] riskManagementData) {
        this.riskManagementData = riskManagementData;
    }

    public boolean isSupportPSE() {
        return isSupportPSE;
    }

    /**
     * Boolean setters drop the is prefix of the field name, so setSupportPSE writes isSupportPSE;
     * every flag below follows the same pattern and starts false.
     */
    public void setSupportPSE(boolean supportPSE) {
        isSupportPSE = supportPSE;
    }

    public boolean isSupportCardHolderConfirm() {
        return isSupportCardHolderConfirm;
    }

    public void setSupportCardHolderConfirm(boolean supportCardHolderConfirm) {
        isSupportCardHolderConfirm = supportCardHolderConfirm;
    }

    public boolean isSupportPreferedOrder() {
        return isSupportPreferedOrder;
    }

    public void setSupportPreferedOrder(boolean supportPreferedOrder) {
        isSupportPreferedOrder = supportPreferedOrder;
    }

    /**
     * This class only stores the flag; none of the flags here change any behaviour inside the
     * class itself.
     */
    public boolean isSupportPartialAID() {
        return isSupportPartialAID;
    }

    public void setSupportPartialAID(boolean supportPartialAID) {
        isSupportPartialAID = supportPartialAID;
    }

    public boolean isSupportLimitFloorCheck() {
        return isSupportLimitFloorCheck;
    }

    public void setSupportLimitFloorCheck(boolean supportLimitFloorCheck) {
        isSupportLimitFloorCheck = supportLimitFloorCheck;
    }

    public boolean isSupportRandomTransSelect() {
        return isSupportRandomTransSelect;
    }

    public void setSupportRandomTransSelect(boolean supportRandomTransSelect) {
        isSupportRandomTransSelect = supportRandomTransSelect;
    }

    public boolean isSupportValocityCheck() {
        return isSupportValocityCheck;
    }

    public void setSupportValocityCheck(boolean supportValocityCheck) {
        isSupportValocityCheck = supportValocityCheck;
    }

    public boolean isSupportForceOnline() {
        return isSupportForceOnline;
    }

    public void setSupportForceOnline(boolean supportForceOnline) {
        isSupportForceOnline = supportForceOnline;
    }

    public boolean isSupportForceAccept() {
        return isSupportForceAccept;
    }

    public void setSupportForceAccept(boolean supportForceAccept) {
        isSupportForceAccept = supportForceAccept;
    }

    public boolean isSupportAdvices() {
        return isSupportAdvices;
    }

    public void setSupportAdvices(boolean supportAdvices) {
        isSupportAdvices = supportAdvices;
    }

    public boolean isSupportSM() {
        return isSupportSM;
    }

    public void setSupportSM(boolean supportSM) {
        isSupportSM = supportSM;
    }

    public boolean isSupportEC() {
        return isSupportEC;
    }

    public void setSupportEC(boolean supportEC) {
        isSupportEC = supportEC;
    }

    public boolean isSupportExceptionFile() {
        return isSupportExceptionFile;
    }

    public void setSupportExceptionFile(boolean supportExceptionFile) {
        isSupportExceptionFile = supportExceptionFile;
    }

    public boolean isSupportStatusCheck() {
        return isSupportStatusCheck;
    }

    public void setSupportStatusCheck(boolean supportStatusCheck) {
        isSupportStatusCheck = supportStatusCheck;
    }

    public boolean isSupportOnlinePIN() {
        return isSupportOnlinePIN;
    }

    public void setSupportOnlinePIN(boolean supportOnlinePIN) {
        isSupportOnlinePIN = supportOnlinePIN;
    }

    public boolean isSupportBypassPIN() {
        return isSupportBypassPIN;
    }

    public void setSupportBypassPIN(boolean supportBypassPIN) {
        isSupportBypassPIN = supportBypassPIN;
    }

    public boolean isSupportPiccAllowZeroAmt() {
        return isSupportPiccAllowZeroAmt;
    }

    /**
     * This flag and isSupportPiccZeroAmtOption are independent booleans, and nothing here keeps
     * them consistent with each other.
     */
    public void setSupportPiccAllowZeroAmt(boolean supportPiccAllowZeroAmt) {
        isSupportPiccAllowZeroAmt = supportPiccAllowZeroAmt;
    }

    public boolean isSupportPiccZeroAmtOption() {
        return isSupportPiccZeroAmtOption;
    }

    public void setSupportPiccZeroAmtOption(boolean supportPiccZeroAmtOption) {
        isSupportPiccZeroAmtOption = supportPiccZeroAmtOption;
    }

    public boolean isSupportPiccRCTLCheck() {
        return isSupportPiccRCTLCheck;
    }

    public void setSupportPiccRCTLCheck(boolean supportPiccRCTLCheck) {
        isSupportPiccRCTLCheck = supportPiccRCTLCheck;
    }

    public boolean isSupportPiccRCVMRLCheck() {
        return isSupportPiccRCVMRLCheck;
    }

    public void setSupportPiccRCVMRLCheck(boolean supportPiccRCVMRLCheck) {
        isSupportPiccRCVMRLCheck = supportPiccRCVMRLCheck;
    }

    public boolean isSupportPiccRCFLCheck() {
        return isSupportPiccRCFLCheck;
    }

    public void setSupportPiccRCFLCheck(boolean supportPiccRCFLCheck) {
        isSupportPiccRCFLCheck = supportPiccRCFLCheck;
    }

    public boolean isSupportPiccExceptCheck() {
        return isSupportPiccExceptCheck;
    }

    public void setSupportPiccExceptCheck(boolean supportPiccExceptCheck) {
        isSupportPiccExceptCheck = supportPiccExceptCheck;
    }

    /**
     * A short holds at most 32767, and the setter makes no range check on the value.
     */
    public short getIssuerScriptMaxLen() {
        return issuerScriptMaxLen;
    }

    public void setIssuerScriptMaxLen(short issuerScriptMaxLen) {
        this.issuerScriptMaxLen = issuerScriptMaxLen;
    }

    /**
     * The counter is kept as a signed byte; this class never changes it and only stores what is
     * set.
     */
    public byte getFailedMSCntr() {
        return failedMSCntr;
    }

    public void setFailedMSCntr(byte failedMSCntr) {
        this.failedMSCntr = failedMSCntr;
    }

    /**
     * The capability bytes are returned as stored, with no interpretation in this class.
     */
    public byte[] getPaypassConfig() {
        return paypassConfig;
    }

    public void setPaypassConfig(byte[] paypassConfig) {
        this.paypassConfig = paypassConfig;
    }

    /**
     * Builds one line that starts with the [EmvTermConfig] marker, with no separator before the
     * first field, and then lists each field as name:value, separated by a comma and a space.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[EmvTermConfig]");
        // %02X on a byte prints the unsigned value, because Java's formatter adds 256 to a
        // negative byte, so (byte)-97 appears as 0x9F.
        sb.append(String.format(Locale.getDefault(), "termType:0x%02X", termType));
        // Arrays are rendered with StringUtil.byte2HexStr, so text-like fields such as
        // merchantName also appear as hex.
        sb.append(", termCap:" + StringUtil.byte2HexStr(termCap));
        sb.append(", additionalTermCap:" + StringUtil.byte2HexStr(additionalTermCap));
        sb.append(", termCountryCode:" + StringUtil.byte2HexStr(termCountryCode));
        sb.append(", termCountryAlpha2Code:" + StringUtil.byte2HexStr(termCountryAlpha2Code));
        sb.append(", termCountryAlpha3Code:" + StringUtil.byte2HexStr(termCountryAlpha3Code));
        sb.append(", transCurrencyCode:" + StringUtil.byte2HexStr(transCurrencyCode));
        sb.append(", transCurrencyExp:" + StringUtil.byte2HexStr(transCurrencyExp));
        sb.append(", transRefCurrencyCode:" + StringUtil.byte2HexStr(transRefCurrencyCode));
        sb.append(", transRefCurrencyExp:" + StringUtil.byte2HexStr(transRefCurrencyExp));
        sb.append(", transRefCurrencyCon:" + StringUtil.byte2HexStr(transRefCurrencyCon));
        sb.append(", acquirerID:" + StringUtil.byte2HexStr(acquirerID));
        sb.append(", ifdSerialNum:" + StringUtil.byte2HexStr(ifdSerialNum));
        sb.append(", termID:" + StringUtil.byte2HexStr(termID));
        sb.append(", merchantCategoryCode:" + StringUtil.byte2HexStr(merchantCategoryCode));
        sb.append(", merchantID:" + StringUtil.byte2HexStr(merchantID));
        sb.append(", merchantName:" + StringUtil.byte2HexStr(merchantName));
        sb.append(", termQCap:" + StringUtil.byte2HexStr(termQCap));
        // Printed in hex just before riskManagementData, so the stored length and the array appear
        // side by side in one log line.
        sb.append(String.format(Locale.getDefault(), ", riskManagementDataLen:0x%02X", riskManagementDataLen));
        sb.append(", riskManagementData:" + StringUtil.byte2HexStr(riskManagementData));
        // Flags print as true or false through string concatenation.
        sb.append(", isSupportPSE:" + isSupportPSE);
        sb.append(", isSupportCardHolderConfirm:" + isSupportCardHolderConfirm);
        sb.append(", isSupportPreferedOrder:" + isSupportPreferedOrder);
        sb.append(", isSupportPartialAID:" + isSupportPartialAID);
        sb.append(", isSupportLimitFloorCheck:" + isSupportLimitFloorCheck);
        sb.append(", isSupportRandomTransSelect:" + isSupportRandomTransSelect);
        sb.append(", isSupportValocityCheck:" + isSupportValocityCheck);
        sb.append(", isSupportForceOnline:" + isSupportForceOnline);
        sb.append(", isSupportForceAccept:" + isSupportForceAccept);
        sb.append(", isSupportAdvices:" + isSupportAdvices);
        sb.append(", isSupportSM:" + isSupportSM);
        sb.append(", isSupportEC:" + isSupportEC);
        sb.append(", isSupportExceptionFile:" + isSupportExceptionFile);
        sb.append(", isSupportStatusCheck:" + isSupportStatusCheck);
        sb.append(", isSupportOnlinePIN:" + isSupportOnlinePIN);
        sb.append(", isSupportBypassPIN:" + isSupportBypassPIN);
        sb.append(", isSupportPiccAllowZeroAmt:" + isSupportPiccAllowZeroAmt);
        sb.append(", isSupportPiccZeroAmtOption:" + isSupportPiccZeroAmtOption);
        sb.append(", isSupportPiccRCTLCheck:" + isSupportPiccRCTLCheck);
        sb.append(", isSupportPiccRCVMRLCheck:" + isSupportPiccRCVMRLCheck);
        sb.append(", isSupportPiccRCFLCheck:" + isSupportPiccRCFLCheck);
        sb.append(", isSupportPiccExceptCheck:" + isSupportPiccExceptCheck);
        // Printed in decimal, unlike the byte fields around it, which use two-digit hex.
        sb.append(", issuerScriptMaxLen:" + issuerScriptMaxLen);
        // Uses the same unsigned two-digit hex as termType, so a count of 0 prints as 0x00.
        sb.append(String.format(Locale.getDefault(), ", failedMSCntr:0x%02X", failedMSCntr));
        sb.append(", paypassConfig:" + StringUtil.byte2HexStr(paypassConfig));
        return sb.toString();
    }

}
