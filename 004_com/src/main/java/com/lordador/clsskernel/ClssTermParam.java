/*
 * Holds terminal and merchant configuration as plain fields with getters and setters. The byte
 * arrays keep the caller's own references, not copies. The two single-byte values, posEntry and
 * type, carry separate presence flags because a primitive byte cannot show whether it was ever
 * set.
 */
package com.lordador.clsskernel;

public class ClssTermParam {
	private byte[] ics = null;
	private byte[] indicator = null;
	/**
	 * Raised only by setPosEntry, so a posEntry of 0 can be told apart from an unset one.
	 */
	private boolean isPosEntryPresent = false;

	public byte getPosEntry() {
		return posEntry;
	}

	public byte getType() {
		return type;
	}

	private byte posEntry;
	/**
	 * Same role for type, raised only by setType. Neither flag is ever cleared once raised.
	 */
	private boolean isTypePresent = false;
	public byte[] getIcs() {
		return ics;
	}

	public byte[] getTermCountryCode() {
		return termCountryCode;
	}

	public byte[] getIfdSerialNum() {
		return ifdSerialNum;
	}

	public byte[] getMerCategoryCode() {
		return merCategoryCode;
	}

	public byte[] getMerchantId() {
		return merchantId;
	}

	public byte[] getMerchantName() {
		return merchantName;
	}

	public byte[] getTermAddCap() {
		return termAddCap;
	}

	public byte[] getTermCap() {
		return termCap;
	}

	public byte[] getTerminalId() {
		return terminalId;
	}

	private byte type;	
	private byte[] termCap;
	private byte[] termAddCap;
	private byte[] merCategoryCode;
	private byte[] merchantId;
	private byte[] merchantName;
	private byte[] termCountryCode;
	private byte[] ifdSerialNum;
	private byte[] terminalId;

	public void setIfdSerialNum(byte[] ifdSerialNum) {
		this.ifdSerialNum = ifdSerialNum;
	}

	public void setMerCategoryCode(byte[] merCategoryCode) {
		this.merCategoryCode = merCategoryCode;
	}

	public void setMerchantId(byte[] merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantName(byte[] merchantName) {
		this.merchantName = merchantName;
	}

	public void setPosEntry(byte posEntry) {
		this.isPosEntryPresent = true;
		this.posEntry = posEntry;
	}

	public void setTermAddCap(byte[] termAddCap) {
		this.termAddCap = termAddCap;
	}

	public void setTermCap(byte[] termCap) {
		this.termCap = termCap;
	}

	public void setTermCountryCode(byte[] termCountryCode) {
		this.termCountryCode = termCountryCode;
	}

	public void setTerminalId(byte[] terminalId) {
		this.terminalId = terminalId;
	}

	public void setType(byte type) {
		this.isTypePresent = true;
		this.type = type;
	}
	
	public byte[] getIndicator() {
		return indicator;
	}
	
	/**
	 * Reports whether setPosEntry was called, not whether the stored byte is non-zero.
	 */
	public boolean getPosEntryPrsent() {
		return isPosEntryPresent;
	}
	
	public boolean getTypePresent() {
		return isTypePresent;
	}

}
