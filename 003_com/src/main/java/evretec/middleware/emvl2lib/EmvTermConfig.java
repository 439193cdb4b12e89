/*
 * Terminal-wide settings record that EmvApi.getTermConfig returns and EmvApi.setTermConfig
 * accepts, so a caller can read the configuration, change fields through the setters and hand it
 * back. Most fields are raw byte arrays labelled with their EMV tag. The two exponents, the
 * terminal type and the four feature switches are ints, and the reference currency conversion
 * value is a long. Accessors only store and return references; no value is checked or copied.
 */
package evretec.middleware.emvl2lib;

public class EmvTermConfig {
    private byte[] capability;          /* 9F33 */
    private byte[] countryCode;           /* 9F1A */
    private byte[] extCapability;         /* 9F40 */
    private byte[] merchCateCode;         /* 9F15 */
    private byte[] merchId;               /* 9F16 */
    private byte[] merchName;             /* 9F4E */
    private byte[] referCurrCode;         /* 9F3C */
    /**
     * referCurrCon has no tag label and is the only long field; it sits between the reference
     * currency code and its exponent.
     */
    private long referCurrCon;
    /**
     * An exponent gives the number of decimal places, so with an exponent of 2 a stored amount of
     * 1234 stands for 12.34.
     */
    private int referCurrExp;           /* 9F3D */
    private byte[] termId;                /* 9F1C */
    /**
     * Terminal type is an int here, unlike the byte in EmvAid and the byte array in
     * EmvStartProcessParam.
     */
    private int termType;               /* 9F35 */
    private byte[] transCurrCode;          /* 5F2A */
    private int transCurrExp;           /* 5F36 */

    private byte[] ics; //General
    /**
     * The four switches are ints rather than booleans. This class places no limit on their values,
     * and an unset switch is 0.
     */
    private int is_DA_Support_CAPK_Checksum; //CAPK checkSum need or not
    private int is_TRM_Support_FloorLimit;  //Floorlimit check need or not
    private int is_TRM_Support_RandomSelect; //Random transaction selection need or not
    private int is_TRM_Support_VelocityCheck;  //Velocity checking need or not

    /**
     * Getters return the stored array itself, so writing into it changes this object; setters
     * likewise keep the caller's array rather than a copy.
     */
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
}
