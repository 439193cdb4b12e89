/*
 * Holds terminal-wide transaction settings as a mutable bean with paired getters and setters and
 * no validation. Every field starts null or zero, and arrays are stored and returned by reference.
 * EmvApi.getTermConfig returns an instance of this class, and EmvApi.setTermConfig accepts one.
 */
package evretec.middleware.emvl2lib;

/**
 * 终端交易配置
 */
public class EmvTermConfig {

	/////////////////////////////////////////////////////////////////
	// 参数
	/////////////////////////////////////////////////////////////////
	private byte[] termId;
	private byte[] countryCode;
	private byte[] transCurrCode;             
	private byte[] referCurrCode; 			
	private byte[] merchId;
	private byte[] merchCateCode;
	private byte[] merchName;
	private byte[] capability;
	private byte[] extCapability;
	private int referCurrExp;                   //Refer currency exponent
	private int transCurrExp;                   //Transaction currency exponent
	/**
	 * Reference-to-local currency conversion factor, kept as a long and never scaled or checked
	 * here.
	 */
	private long referCurrCon;                   
	private int termType;           //0x9f35

	// -------------------------------------------------- ------------
	// 访问函数定义
	// -------------------------------------------------- ------------

	/**
	 * 获取字段： 能力
	 */
	public byte[] getCapability() {
		return capability;
	}

	/**
	 * 获取字段： 国家码
	 */
	public byte[] getCountryCode() {
		return countryCode;
	}


	/**
	 * 获取字段： 扩展能力
	 */
	public byte[] getExtCapability() {
		return extCapability;
	}

	/**
	 * 获取字段： 商户分类码
	 */
	public byte[] getMerchCateCode() {
		return merchCateCode;
	}

	/**
	 * 获取字段： 商户ID
	 */
	public byte[] getMerchId() {
		return merchId;
	}

	/**
	 * 获取字段： 商户名
	 */
	public byte[] getMerchName() {
		return merchName;
	}

	/**
	 * 获取字段： 参考货币代码
	 */
	public byte[] getReferCurrCode() {
		return referCurrCode;
	}

	/**
	 * 获取字段： 参考货币与本位币转换系数
	 */
	public long getReferCurrCon() {
		return referCurrCon;
	}

	/**
	 * 获取字段： 参考货币指数
	 */
	public int getReferCurrExp() {
		return referCurrExp;
	}

	/**
	 * 获取字段： 终端号
	 */
	public byte[] getTermId() {
		return termId;
	}

	/**
	 * 获取字段： 终端类型
	 */
	public int getTermType() {
		return termType;
	}

	
	/**
	 * 获取字段： 交易货币代码
	 */
	public byte[] getTransCurrCode() {
		return transCurrCode;
	}

	/**
	 * 获取字段： 交易货币指数
	 */
	public int getTransCurrExp() {
		return transCurrExp;
	}

	
	
	/**
	 * 设置字段： 能力
	 */
	public void setCapability(byte[] capability) {
		// Stores the caller's array itself, so later edits to that array change this configuration
		// too.
		this.capability = capability;
	}

	/**
	 * 设置字段： 国家代码
	 */
	public void setCountryCode(byte[] countryCode) {
		this.countryCode = countryCode;
	}


	/**
	 * 设置字段： 扩展能力
	 */
	public void setExtCapability(byte[] extCapability) {
		this.extCapability = extCapability;
	}

	

	/**
	 * 设置字段： 商户类别代码
	 */
	public void setMerchCateCode(byte[] merchCateCode) {
		this.merchCateCode = merchCateCode;
	}

	/**
	 * 设置字段： 商户ID
	 */
	public void setMerchId(byte[] merchId) {
		this.merchId = merchId;
	}

	/**
	 * 设置字段： 商户名
	 */
	public void setMerchName(byte[] merchName) {
		this.merchName = merchName;
	}
	
	/**
	 * 设置字段： 参考货币
	 */
	public void setReferCurrCode(byte[] referCurrCode) {
		this.referCurrCode = referCurrCode;
	}

	/**
	 * 设置字段： 参考货币转换系数
	 */
	public void setReferCurrCon(long referCurrCon) {
		// Any long is accepted, including zero or negative values; nothing here enforces a range.
		this.referCurrCon = referCurrCon;
	}

	/**
	 * 设置字段： 参考货币指数
	 */
	public void setReferCurrExp(int referCurrExp) {
		// The exponent is a plain int; no range is enforced, so negatives are kept as given.
		this.referCurrExp = referCurrExp;
	}

	/**
	 * 设置字段： 终端号
	 */
	public void setTermId(byte[] termId) {
		// Keeps a reference to the caller's array; null clears the terminal ID.
		this.termId = termId;
	}

	/**
	 * 设置字段： 终端类型
	 */
	public void setTermType(int termType) {
		// Stored as an int; the setter checks no range.
		this.termType = termType;
	}

	/**
	 * 设置字段： 交易货币代码
	 */
	public void setTransCurrCode(byte[] transCurrCode) {
		this.transCurrCode = transCurrCode;
	}
	/**
	 * 设置字段： 交易货币指数
	 */
	public void setTransCurrExp(int transCurrExp) {
		// Like the reference exponent, stored without range checks; the two exponents are
		// independent fields.
		this.transCurrExp = transCurrExp;
	}	
}
