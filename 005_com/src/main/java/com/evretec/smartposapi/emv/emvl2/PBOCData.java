/*
 * Mutable holder for the inputs of one PBOC card transaction: amounts, merchant and terminal
 * identity, trade date and time, flags for EC, forced online and GM support, and codes for input
 * type, device flow, transaction type, process type and key index. Callers fill it through the
 * setters before passing it on. No setter validates or converts its value, so an unset field keeps
 * its Java default of 0, false or null.
 */
package com.evretec.smartposapi.emv.emvl2;

public class PBOCData {
	private long amount;// 金额
	private String merchantId;// 商户号
	private String merchantName;// 商户名称
	private String terminalId;// 终端号
	private boolean supportEC; // 是否支持EC
	private String tradeDate;// 交易日期
	private String tradeTime;// 交易时间
	private boolean mandatoryOnline;// 强制联机
	private int serialNumber;// 流水号
	private int inputType; // 输入方式
	private int transFlow;//设备交易流程
	/**
	 * transType and processType are single bytes, so an int code from the caller must be cast to
	 * byte and only its low 8 bits are kept.
	 */
	private byte transType;//交易类型
	
	private byte processType;
	private boolean supportGM; // 是否支持国密
	private int mKeyIdx; // 公钥索引
	/**
	 * Kept apart from amount and stored exactly as given; neither amount setter checks sign or
	 * range.
	 */
	private long otherAmount;

	public boolean isSupportGM() {
		return supportGM;
	}

	/**
	 * The setter is named setSupportGSM but writes supportGM, the field that isSupportGM reads
	 * back; there is no setSupportGM.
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
	 * Prints only amount through inputType, so transFlow, transType, processType, supportGM,
	 * mKeyIdx and otherAmount never appear in a logged instance.
	 */
	@Override
	public String toString() {
		return "PBOCData [amount=" + amount + ", merchantId=" + merchantId + ", merchantName=" + merchantName + ", terminalId=" + terminalId
				+ ", supportEC=" + supportEC + ", tradeDate=" + tradeDate + ", tradeTime=" + tradeTime + ", mandatoryOnline=" + mandatoryOnline
				+ ", serialNumber=" + serialNumber + ", inputType=" + inputType + "]";
	}

	public byte getProcessType() {
		return processType;
	}

	public void setProcessType(byte processType) {
		this.processType = processType;
	}
	

}
