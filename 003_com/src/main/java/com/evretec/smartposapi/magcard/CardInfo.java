package com.evretec.smartposapi.magcard;

/**
 * 保存磁道信息的实体
 */
public class CardInfo {
	/**
	 * Holds one card read: plain track data, the fields taken from it, per-track check results and
	 * encrypted track data with its KSN; every String starts as null.
	 */
	private String cardNo ;
	private String tk1 ;
	private String tk2 ;
	private String tk3 ;
	private String validDate;
	private String serviceCode;
	
	/**
	 * Each result field starts at -1 and stays -1 until a caller sets it, so -1 cannot be told
	 * apart from a result that was never set.
	 */
	private int tk1ValidResult = -1;
	private int tk2ValidResult = -1;
	private int tk3ValidResult = -1;
	/**
	 * The odd/even results have their own getters, but toString never prints them, so they do not
	 * show in logs.
	 */
	private int tk1OddEvenValidResult = -1;
	private int tk2OddEvenValidResult = -1;
	private int tk3OddEvenValidResult = -1;

	private String encryptedTk1;
	private String encryptedTk2;
	private String encryptedTk3;
	
	private String ksn;
	
	/**
	 * Every String field is set to null here, which is already the Java default; the int results
	 * keep their -1 initial values.
	 */
	public CardInfo (){
		this.cardNo = null;
		this.tk1 = null;
		this.tk2 = null;
		this.tk3 = null;
		this.validDate = null;
		this.serviceCode = null;
		this.encryptedTk1 = null;
		this.encryptedTk2 = null;
		this.encryptedTk3 = null;
		this.ksn = null;
	}
	
	/**
	 * @return the cardNo
	 */
	public String getCardNo() {
		return cardNo;
	}
	/**
	 * @param cardNo the cardNo to set
	 */
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	/**
	 * @return the tk1
	 */
	public String getTk1() {
		return tk1;
	}
	/**
	 * @param tk1 the tk1 to set
	 */
	public void setTk1(String tk1) {
		this.tk1 = tk1;
	}
	/**
	 * @return the tk2
	 */
	public String getTk2() {
		return tk2;
	}
	/**
	 * @param tk2 the tk2 to set
	 */
	public void setTk2(String tk2) {
		this.tk2 = tk2;
	}
	/**
	 * @return the tk3
	 */
	public String getTk3() {
		return tk3;
	}
	/**
	 * @param tk3 the tk3 to set
	 */
	public void setTk3(String tk3) {
		this.tk3 = tk3;
	}
	/**
	 * @return the validDate
	 */
	public String getValidDate() {
		return validDate;
	}
	/**
	 * @param validDate the validDate to set
	 */
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	/**
	 * @return the tk1ValidResult
	 */
	public int getTk1ValidResult() {
		return tk1ValidResult;
	}
	/**
	 * @param tk1ValidResult the tk1ValidResult to set
	 */
	public void setTk1ValidResult(int tk1ValidResult) {
		this.tk1ValidResult = tk1ValidResult;
	}
	/**
	 * @return the tk2ValidResult
	 */
	public int getTk2ValidResult() {
		return tk2ValidResult;
	}
	/**
	 * @param tk2ValidResult the tk2ValidResult to set
	 */
	public void setTk2ValidResult(int tk2ValidResult) {
		this.tk2ValidResult = tk2ValidResult;
	}
	/**
	 * @return the tk3ValidResult
	 */
	public int getTk3ValidResult() {
		return tk3ValidResult;
	}
	/**
	 * @param tk3ValidResult the tk3ValidResult to set
	 */
	public void setTk3ValidResult(int tk3ValidResult) {
		this.tk3ValidResult = tk3ValidResult;
	}

	/**
	 * @return the tk1OddEvenValidResult
	 */
	public int getTk1OddEvenValidResult() {
		return tk1OddEvenValidResult;
	}

	/**
	 * @param tk1OddEvenValidResult the tk1OddEvenValidResult to set
	 */
	public void setTk1OddEvenValidResult(int tk1OddEvenValidResult) {
		this.tk1OddEvenValidResult = tk1OddEvenValidResult;
	}

	/**
	 * @return the tk2OddEvenValidResult
	 */
	public int getTk2OddEvenValidResult() {
		return tk2OddEvenValidResult;
	}

	/**
	 * @param tk2OddEvenValidResult the tk2OddEvenValidResult to set
	 */
	public void setTk2OddEvenValidResult(int tk2OddEvenValidResult) {
		this.tk2OddEvenValidResult = tk2OddEvenValidResult;
	}

	/**
	 * @return the tk3OddEvenValidResult
	 */
	public int getTk3OddEvenValidResult() {
		return tk3OddEvenValidResult;
	}

	/**
	 * @param tk3OddEvenValidResult the tk3OddEvenValidResult to set
	 */
	public void setTk3OddEvenValidResult(int tk3OddEvenValidResult) {
		this.tk3OddEvenValidResult = tk3OddEvenValidResult;
	}

	/**
	 * @return the encryptedTk1
	 */
	public String getEncryptedTk1() {
		return encryptedTk1;
	}

	/**
	 * @param encryptedTk1 the encryptedTk1 to set
	 */
	public void setEncryptedTk1(String encryptedTk1) {
		this.encryptedTk1 = encryptedTk1;
	}

	/**
	 * @return the encryptedTk2
	 */
	public String getEncryptedTk2() {
		return encryptedTk2;
	}

	/**
	 * @param encryptedTk2 the encryptedTk2 to set
	 */
	public void setEncryptedTk2(String encryptedTk2) {
		this.encryptedTk2 = encryptedTk2;
	}

	/**
	 * @return the encryptedTk3
	 */
	public String getEncryptedTk3() {
		return encryptedTk3;
	}

	/**
	 * @param encryptedTk3 the encryptedTk3 to set
	 */
	public void setEncryptedTk3(String encryptedTk3) {
		this.encryptedTk3 = encryptedTk3;
	}
	
	/**
	 * @return the serviceCode
	 */
	public String getServiceCode() {
		return serviceCode;
	}

	/**
	 * @param serviceCode the serviceCode to set
	 */
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}
	
	/**
	 * Only the accessor names say DUPKT; the value is kept as given and is only the ksn field.
	 */
	public String getDupktKSN() {
		return ksn;
	}

	public void setDupktKSN(String ksn) {
		this.ksn = ksn;
	}

	@Override
	public String toString() {
		// The output includes the card number and plain track data, so any log of this string
		// holds that data in clear text.
		return "CardInfo [cardNo=" + cardNo + ", tk1=" + tk1 + ", tk2=" + tk2 + ", tk3=" + tk3
				+ ", validDate=" + validDate + ", serviceCode=" + serviceCode + ", tk1ValidResult="
				+ tk1ValidResult + ", tk2ValidResult=" + tk2ValidResult + ", tk3ValidResult="
				+ tk3ValidResult + ", encryptedTk1=" + encryptedTk1 + ", encryptedTk2="
				+ encryptedTk2 + ", encryptedTk3=" + encryptedTk3 + ", ksn=" + ksn + "]";
	}

}
