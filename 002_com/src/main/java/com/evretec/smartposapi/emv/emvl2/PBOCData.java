/*
 * Carries the inputs for one PBOC transaction as plain fields with getters and setters: amounts,
 * merchant and terminal identity, date and time, option flags, counters, key index and terminal
 * parameter byte arrays. No setter validates, converts or links fields to each other, so callers
 * must fill every value the consumer needs before passing the object on. The byte arrays are
 * public and are stored and returned as the same array reference. A caller that changes an array
 * after setting it, or after getting it, therefore changes this object's state. toString covers
 * most fields for logging.
 */
package com.evretec.smartposapi.emv.emvl2;

import java.util.Arrays;

public class PBOCData {

	private long amount;// 交易金额
	/**
	 * Kept apart from amount; nothing here adds or compares the two values.
	 */
	private long otherAmount;
	private String merchantId; // 商户号
	private String merchantName; // 商户名称
	private String terminalId; // 终端号
	private boolean supportEC; // ?是否支持电子现金
	private String tradeDate; // 交易日期
	private String tradeTime; // 交易时间
	private boolean mandatoryOnline; // ?是否强制联机
	/**
	 * A separate counter from transFlow. Setting one never updates the other.
	 */
	private int serialNumber; // ?pboc流水号
	/**
	 * The only field given an explicit initial value. The other primitives start at Java defaults
	 * of 0 or false, and the arrays and strings start at null.
	 */
	private boolean callbackEC = false;

	private int inputType;

	private int transFlow;//交易的流水号
	private byte transType;//交易的类型
	private int mKeyIdx;//密码键盘密钥索引
	private byte processType;

	private boolean supportGM;
	/**
	 * Public like the terminal parameter arrays, so it can be read or replaced without going
	 * through the accessors below.
	 */
	public byte[] ifdSerialNum;//pos的sn

	
	public boolean isCallbackEC() {
		return callbackEC;
	}

	public void setCallbackEC(boolean callbackEC) {
		this.callbackEC = callbackEC;
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getIfdSerialNum() {
		return ifdSerialNum;
	}

	public void setIfdSerialNum(byte[] ifdSerialNum) {
		this.ifdSerialNum = ifdSerialNum;
	}
	
	/**
	 * Reads pbocForceOnline, which is independent of mandatoryOnline. Each flag has to be set on
	 * its own.
	 */
	public boolean isPbocForceOnline() {
		return pbocForceOnline;
	}

	public void setPbocForceOnline(boolean pbocForceOnline) {
		this.pbocForceOnline = pbocForceOnline;
	}

	

	public boolean isSupportGM() {
		return supportGM;
	}

	/**
	 * Writes supportGM, the same field that isSupportGM reads, although the setter name spells it
	 * differently.
	 */
	public void setSupportGSM(boolean supportGSM) {
		this.supportGM = supportGSM;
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
	 * Each array getter and setter here passes the same reference through. Changing the returned
	 * bytes changes this object.
	 */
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
		// Lists every field except callbackEC and ifdSerialNum. Strings are shown in single
		// quotes, so a null string appears as 'null'. Arrays go through Arrays.toString, so a null
		// array prints null and {1,2} prints [1, 2].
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
				", mType=" + Arrays.toString(mType)+
				", pbocForceOnline=" + pbocForceOnline +
				'}';
	}

	/**
	 * Declared down here but used by isPbocForceOnline, setPbocForceOnline and toString above. In
	 * Java, field order does not affect this use.
	 */
	private boolean pbocForceOnline;//pboc是否强制联机

	public byte getProcessType() {
		return processType;
	}

	public void setProcessType(byte processType) {
		this.processType = processType;
	}

	
	// 交易货币代码
	public byte[] mTransCurrCode = null;
	// 终端国家代码
	public byte[] mTermCountryCode = null;

	// 终端性能
	public byte[] mCap = null;
	// 扩展选项
	public byte[] mAddCap = null;
	// 终端类型
	public byte[] mType = null;
}
