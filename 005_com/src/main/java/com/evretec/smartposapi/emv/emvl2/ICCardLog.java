package com.evretec.smartposapi.emv.emvl2;

import java.io.Serializable;

/**
 * One IC card transaction log record (tags 9F02, 9F03, 9A, 9F21, 9F1A, 5F2A, 9F36, 9C, 9F4E).
 * Lists of it travel in a Bundle as a Serializable.
 */
public class ICCardLog implements Serializable {

	private static final long serialVersionUID = 1L;

	private String transAmount;
	private String otherAmount;
	private String transDate;
	private String transTime;
	private String termCountryCode;
	private String transCurrencyCode;
	private String transCount;
	private int transTypeInt;
	private String merchantName;

	public String getTransAmount() {
		return transAmount;
	}

	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}

	public String getOtherAmount() {
		return otherAmount;
	}

	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public String getTermCountryCode() {
		return termCountryCode;
	}

	public void setTermCountryCode(String termCountryCode) {
		this.termCountryCode = termCountryCode;
	}

	public String getTransCurrencyCode() {
		return transCurrencyCode;
	}

	public void setTransCurrencyCode(String transCurrencyCode) {
		this.transCurrencyCode = transCurrencyCode;
	}

	public String getTransCount() {
		return transCount;
	}

	public void setTransCount(String transCount) {
		this.transCount = transCount;
	}

	/** Transaction type, the 9C byte. */
	public int getTransTypeInt() {
		return transTypeInt;
	}

	public void setTransTypeInt(int transTypeInt) {
		this.transTypeInt = transTypeInt;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	@Override
	public String toString() {
		return "ICCardLog [transAmount=" + transAmount + ", otherAmount=" + otherAmount + ", transDate=" + transDate
				+ ", transTime=" + transTime + ", termCountryCode=" + termCountryCode + ", transCurrencyCode="
				+ transCurrencyCode + ", transCount=" + transCount + ", transTypeInt=" + transTypeInt
				+ ", merchantName=" + merchantName + "]";
	}
}
