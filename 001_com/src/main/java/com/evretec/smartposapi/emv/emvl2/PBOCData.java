/*
 * Holds the parameters of one card transaction as a mutable bean: amounts, merchant and terminal
 * identifiers, date and time strings, option flags, numeric codes and raw byte-array fields. Every
 * setter stores its argument as given and every getter returns the stored value, so arrays are
 * shared by reference with the caller. toString renders most fields for logging and uses
 * Arrays.toString for the byte arrays. The class does no validation, so a consumer must set
 * whatever fields it needs before reading them.
 */
package com.evretec.smartposapi.emv.emvl2;

import java.util.Arrays;

public class PBOCData {
    /**
     * Both callback flags default to false and are not part of the toString output.
     */
    private boolean callbackEC = false;
    private boolean callbackConfirmTransType = false;


    public boolean isCallbackConfirmTransType() {
        return callbackConfirmTransType;
    }

    public void setCallbackConfirmTransType(boolean callbackConfirmTransType) {
        this.callbackConfirmTransType = callbackConfirmTransType;
    }

    public boolean isCallbackEC() {
        return callbackEC;
    }

    public void setCallbackEC(boolean callbackEC) {
        this.callbackEC = callbackEC;
    }

    /**
     * Returns the very array that was set, so a change made through either reference is seen by
     * both. The field is also public and can be replaced directly.
     */
    public byte[] getIfdSerialNum() {
        return ifdSerialNum;
    }

    public void setIfdSerialNum(byte[] ifdSerialNum) {
        this.ifdSerialNum = ifdSerialNum;
    }

    public boolean isPbocForceOnline() {
        return pbocForceOnline;
    }

    public void setPbocForceOnline(boolean pbocForceOnline) {
        this.pbocForceOnline = pbocForceOnline;
    }

    /**
     * Until set, numeric fields stay 0, strings stay null and boolean flags stay false. No setter
     * validates, trims or copies its argument, so empty or null strings are stored as given.
     */
    private long amount;
    private long otherAmount;
    private String merchantId;
    private String merchantName;
    private String terminalId;
    private boolean supportEC;
    private String tradeDate;
    private String tradeTime;
    private boolean mandatoryOnline;
    private int serialNumber;
    private int inputType;
    private int transFlow;
    private byte transType;
    private int mKeyIdx;
    private byte processType;
    private boolean supportGM;

    public boolean isSupportGM() {
        return supportGM;
    }

    /**
     * Named setSupportGSM but writes supportGM, the field that isSupportGM returns.
     */
    public void setSupportGSM(boolean supportGM) {
        this.supportGM = supportGM;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setSupportEC(boolean supportEC) {
        this.supportEC = supportEC;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public void setMandatoryOnline(boolean mandatoryOnline) {
        this.mandatoryOnline = mandatoryOnline;
    }

    public long getAmount() {
        return amount;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public boolean isSupportEC() {
        return supportEC;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public boolean isMandatoryOnline() {
        return mandatoryOnline;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getTransFlow() {
        return transFlow;
    }

    public void setTransFlow(int transFlow) {
        this.transFlow = transFlow;
    }

    public byte getTransType() {
        return transType;
    }

    public void setTransType(byte transType) {
        this.transType = transType;
    }

    public int getmKeyIdx() {
        return mKeyIdx;
    }

    /**
     * Stores the index as given with no range check; the accessor names keep the field's m prefix.
     */
    public void setmKeyIdx(int mKeyIdx) {
        this.mKeyIdx = mKeyIdx;
    }

    public long getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(long otherAmount) {
        this.otherAmount = otherAmount;
    }

    /**
     * These public fields can be read and written directly as well as through the getters and
     * setters below. They are null until set, and nothing checks their lengths.
     */
    public byte[] mTransCurrCode = null;
    public byte[] mTermCountryCode = null;
    public byte[] mCap = null;
    public byte[] mAddCap = null;
    public byte[] mType = null;

    /**
     * Defaults to false; toString includes it even though its accessors sit near the top of the
     * class.
     */
    private boolean pbocForceOnline;

    /**
     * Public as well as reachable through getIfdSerialNum and setIfdSerialNum; toString leaves it
     * out.
     */
    public byte[] ifdSerialNum;

    public byte[] getmTransCurrCode() {
        return mTransCurrCode;
    }

    public void setmTransCurrCode(byte[] mTransCurrCode) {
        this.mTransCurrCode = mTransCurrCode;
    }

    public byte[] getmTermCountryCode() {
        return mTermCountryCode;
    }

    public void setmTermCountryCode(byte[] mTermCountryCode) {
        this.mTermCountryCode = mTermCountryCode;
    }

    public byte[] getmCap() {
        return mCap;
    }

    public void setmCap(byte[] mCap) {
        this.mCap = mCap;
    }

    public byte[] getmAddCap() {
        return mAddCap;
    }

    public void setmAddCap(byte[] mAddCap) {
        this.mAddCap = mAddCap;
    }

    public byte[] getmType() {
        return mType;
    }

    public void setmType(byte[] mType) {
        this.mType = mType;
    }

    @Override
    public String toString() {
        // Null byte arrays print as "null" through Arrays.toString, and string fields are wrapped
        // in single quotes. callbackEC, callbackConfirmTransType and ifdSerialNum are the fields
        // left out.
        return "PBOCData{" +
                "amount=" + amount +
                ", otherAmount=" + otherAmount +
                ", merchantId='" + merchantId + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", supportEC=" + supportEC +
                ", tradeDate='" + tradeDate + '\'' +
                ", tradeTime='" + tradeTime + '\'' +
                ", mandatoryOnline=" + mandatoryOnline +
                ", serialNumber=" + serialNumber +
                ", inputType=" + inputType +
                ", transFlow=" + transFlow +
                ", transType=" + transType +
                ", mKeyIdx=" + mKeyIdx +
                ", processType=" + processType +
                ", supportGM=" + supportGM +
                ", mTransCurrCode=" + Arrays.toString(mTransCurrCode) +
                ", mTermCountryCode=" + Arrays.toString(mTermCountryCode) +
                ", mCap=" + Arrays.toString(mCap) +
                ", mAddCap=" + Arrays.toString(mAddCap) +
                ", mType=" + Arrays.toString(mType) +
                ", pbocForceOnline=" + pbocForceOnline +
                '}';
    }

    public byte getProcessType() {
        return processType;
    }

    /**
     * Stores the byte as given; like transType, it reads as 0 until set.
     */
    public void setProcessType(byte processType) {
        this.processType = processType;
    }
}
