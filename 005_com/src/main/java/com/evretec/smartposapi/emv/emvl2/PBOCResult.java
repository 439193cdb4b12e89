/*
 * Holds the outcome of a PBOC transaction as strings: card number, track 2, expiry, KSN, extras,
 * plain and encrypted IC parameters, card sequence and an execution result. Getters are public but
 * setters are protected, so only code in this package or a subclass can fill an instance, and
 * outside callers can only read it.
 */
package com.evretec.smartposapi.emv.emvl2;

/**
 * pboc 交易后得到的结果
 */
public class PBOCResult {
	private String cardNo = null;
	private String tk2 = null;
	private String validDate = null;
	private String KSN;
	private String extras;
	private String icParams = null;
	private String carSeq = null;
	private String executeResult = null;
	private String encryptedIcParams = null;

	/**
	 * Every field starts null, including KSN and extras, which have no explicit initialiser.
	 */
	public PBOCResult() {
		super();
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getTk2() {
		return tk2;
	}

	public String getValidDate() {
		return validDate;
	}

	public String getKSN() {
		return KSN;
	}

	public String getExtras() {
		return extras;
	}

	public String getIcParams() {
		return icParams;
	}

	public String getCarSeq() {
		return carSeq;
	}

	public String getExecuteResult() {
		return executeResult;
	}

	public String getEncryptedIcParams() {
		return encryptedIcParams;
	}

	protected void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	protected void setTk2(String tk2) {
		this.tk2 = tk2;
	}

	protected void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	protected void setKSN(String kSN) {
		KSN = kSN;
	}

	protected void setExtras(String extras) {
		this.extras = extras;
	}

	protected void setIcParams(String icParams) {
		this.icParams = icParams;
	}

	protected void setCarSeq(String carSeq) {
		this.carSeq = carSeq;
	}

	protected void setExecuteResult(String executeResult) {
		this.executeResult = executeResult;
	}

	protected void setEncryptedIcParams(String encryptedIcParams) {
		this.encryptedIcParams = encryptedIcParams;
	}

	/**
	 * Prints every field exactly as stored, including card number and track 2; a field that was
	 * never set shows as null.
	 */
	@Override
	public String toString() {
		return "PbocResult [cardNo=" + cardNo + ", tk2=" + tk2 + ", validDate=" + validDate + ", KSN=" + KSN + ", extras=" + extras + ", icParams="
				+ icParams + ", carSeq=" + carSeq + ", executeResult=" + executeResult + ", encryptedIcParams=" + encryptedIcParams + "]";
	}

}
