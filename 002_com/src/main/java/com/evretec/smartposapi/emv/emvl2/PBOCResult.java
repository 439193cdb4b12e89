/*
 * Holds the text results of a PBOC card read: card number, track 2, expiry, KSN, extras, IC
 * parameters, card sequence, execution result and encrypted IC parameters. Anyone can read these
 * through the public getters. Only code in this package or a subclass can fill them, because every
 * setter is protected. Every field starts as null, so a getter returns null for any value that was
 * never set.
 */
package com.evretec.smartposapi.emv.emvl2;

public class PBOCResult {

	private String cardNo 			 = null;
	private String tk2 				 = null;
	private String validDate         = null;
	private String KSN;
	private String extras;
	private String icParams		 	= null;
	private String carSeq 		 	= null;
	private String executeResult 	= null;
	private String encryptedIcParams		= null;
	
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
	/**
	 * Protected setters keep outside callers from changing a result after it has been built.
	 */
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
	 * Prints all nine fields in declaration order. Unset fields appear as null.
	 */
	@Override
	public String toString() {
		return "PbocResult [cardNo=" + cardNo + ", tk2=" + tk2
				+ ", validDate=" + validDate + ", KSN=" + KSN
				+ ", extras=" + extras + ", icParams=" + icParams
				+ ", carSeq=" + carSeq + ", executeResult=" + executeResult
				+ ", encryptedIcParams=" + encryptedIcParams
				+ "]";
	}
	
}
