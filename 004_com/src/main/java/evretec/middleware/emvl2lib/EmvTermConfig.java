/*
 * Holds the terminal-side EMV parameters as a mutable bean: one private field per setting, each
 * with a plain getter and setter. Values are stored and returned as given, with no checks, copies
 * or defaults beyond Java's zero and null. The byte-array fields carry raw EMV data element
 * values, tagged in the field comments. The int flags select optional terminal behaviour such as
 * floor limit, random selection and velocity checks. toString renders most fields as text for
 * logging.
 */
package evretec.middleware.emvl2lib;

import java.util.Arrays;

public class EmvTermConfig {
	//是否支持CAPK校验和
	private int is_DA_Support_CAPK_Checksum;  //M
	//是否支持Floor Limit
	private int is_TRM_Support_FloorLimit;    //M
	//是否支持随机选取
	private int is_TRM_Support_RandomSelect;  //M
	//是否支持频度控制
	private int is_TRM_Support_VelocityCheck; //M
	//脱机PIN是否安全
	private int isOfflinePinSafe;            //M
	//Common Information
	private byte[] capability;                    //9F33
	private byte[] countryCode;                    //9F1A
	private byte[] extCapability;                  //9F40
	private byte[] merchCateCode;                  //9F15
	private byte[] merchId;                        //9F16
	private byte[] merchName;						 //9F4E
	private byte[] referCurrCode;                  //9F3C
	/**
	 * Kept as a long rather than raw tag bytes like its neighbours, so the value is a plain number
	 * and any long is accepted.
	 */
	private long referCurrCon;                    //9F3D
	/**
	 * Under EMV the exponent gives the number of decimal places of the reference currency: with 2,
	 * an amount of 1234 means 12.34.
	 */
	private int referCurrExp;                     //9F3D
	private byte[] termId;                         //9F1C
	/**
	 * Held as an int rather than the one-byte tag value, so nothing here limits it to 0 to 255.
	 */
	private int termType;                         //9F35
	private byte[] transCurrCode;                 //5F2A
	/**
	 * Decimal places of the transaction currency: exponent 0 makes 1234 mean 1234 whole units,
	 * while 2 makes it 12.34.
	 */
	private int transCurrExp;                     //5F36
	private byte[] ics;                          //9F1E


	public byte[] getCapability() {
		return capability;
	}

	public byte[] getCountryCode() {
		return countryCode;
	}

	public byte[] getExtCapability() {
		return extCapability;
	}

	public byte[] getMerchCateCode() {
		return merchCateCode;
	}

	public byte[] getMerchId() {
		return merchId;
	}

	public byte[] getMerchName() {
		return merchName;
	}

	public byte[] getReferCurrCode() {
		return referCurrCode;
	}

	public long getReferCurrCon() {
		return referCurrCon;
	}

	public int getReferCurrExp() {
		return referCurrExp;
	}

	public byte[] getTermId() {
		return termId;
	}

	public int getTermType() {
		return termType;
	}

	public byte[] getTransCurrCode() {
		return transCurrCode;
	}

	public int getTransCurrExp() {
		return transCurrExp;
	}

	public byte[] getIcs() {
		return ics;
	}

	public int getIsOfflinePinSafe() {
		return isOfflinePinSafe;
	}

	/**
	 * The caller's array itself is stored, not a copy, so later writes to that array change this
	 * configuration too. The same holds for every byte-array setter and getter here.
	 */
	public void setCapability(byte[] capability) {
		this.capability = capability;
	}

	public void setCountryCode(byte[] countryCode) {
		this.countryCode = countryCode;
	}

	public void setExtCapability(byte[] extCapability) {
		this.extCapability = extCapability;
	}

	public void setMerchCateCode(byte[] merchCateCode) {
		this.merchCateCode = merchCateCode;
	}

	public void setMerchId(byte[] merchId) {
		this.merchId = merchId;
	}

	public void setMerchName(byte[] merchName) {
		this.merchName = merchName;
	}

	public void setReferCurrCode(byte[] referCurrCode) {
		this.referCurrCode = referCurrCode;
	}

	public void setReferCurrCon(long referCurrCon) {
		this.referCurrCon = referCurrCon;
	}

	public void setReferCurrExp(int referCurrExp) {
		this.referCurrExp = referCurrExp;
	}

	public void setTermId(byte[] termId) {
		this.termId = termId;
	}

	public void setTermType(int termType) {
		this.termType = termType;
	}

	public void setTransCurrCode(byte[] transCurrCode) {
		this.transCurrCode = transCurrCode;
	}

	public void setTransCurrExp(int transCurrExp) {
		this.transCurrExp = transCurrExp;
	}

	public void setIcs(byte[] ics) {
		this.ics = ics;
	}

	/**
	 * No range check is made, so 0, 1 or any other int is kept exactly as passed; the same goes
	 * for the other flag setters.
	 */
	public void setIs_DA_Support_CAPK_Checksum(int is_DA_Support_CAPK_Checksum) {
		this.is_DA_Support_CAPK_Checksum = is_DA_Support_CAPK_Checksum;
	}

	public int getIs_DA_Support_CAPK_Checksum() {
		return is_DA_Support_CAPK_Checksum;
	}

	public void setIs_TRM_Support_FloorLimit(int is_TRM_Support_FloorLimit) {
		this.is_TRM_Support_FloorLimit = is_TRM_Support_FloorLimit;
	}

	public int getIs_TRM_Support_FloorLimit() {
		return is_TRM_Support_FloorLimit;
	}

	public void setIs_TRM_Support_RandomSelect(int is_TRM_Support_RandomSelect) {
		this.is_TRM_Support_RandomSelect = is_TRM_Support_RandomSelect;
	}

	public int getIs_TRM_Support_RandomSelect() {
		return is_TRM_Support_RandomSelect;
	}

	public void setIs_TRM_Support_VelocityCheck(int is_TRM_Support_VelocityCheck) {
		this.is_TRM_Support_VelocityCheck = is_TRM_Support_VelocityCheck;
	}

	public int getIs_TRM_Support_VelocityCheck() {
		return is_TRM_Support_VelocityCheck;
	}

	public void setIsOfflinePinSafe(int isOfflinePinSafe) {
		this.isOfflinePinSafe = isOfflinePinSafe;
	}

	@Override
	public String toString() {
		// Builds the text by concatenation, using Arrays.toString for arrays so an unset array
		// prints as null and a set one as signed byte values. For example, {0x9F} prints as [-97].
		return "EmvTermConfig{" +
				"capability=" + Arrays.toString(capability) +
				", countryCode=" + Arrays.toString(countryCode) +
				", extCapability=" + Arrays.toString(extCapability) +
				", merchCateCode=" + Arrays.toString(merchCateCode) +
				", merchId=" + Arrays.toString(merchId) +
				", merchName=" + Arrays.toString(merchName) +
				", referCurrCode=" + Arrays.toString(referCurrCode) +
				", referCurrCon=" + referCurrCon +
				", referCurrExp=" + referCurrExp +
				", termId=" + Arrays.toString(termId) +
				", termType=" + termType +
				", transCurrCode=" + Arrays.toString(transCurrCode) +
				", transCurrExp=" + transCurrExp +
				", ics=" + Arrays.toString(ics) +
				", isOfflinePinSafe=" + isOfflinePinSafe;
	}
}
