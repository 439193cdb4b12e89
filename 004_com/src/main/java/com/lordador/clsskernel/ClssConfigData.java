/*
 * Holds one set of contactless limits (transaction, contactless floor, terminal floor,
 * CVM-required) and the TTQ as raw byte arrays, plus configBits, an int of flags built by the
 * boolean setters. Each setter either ORs its bit in or ANDs its complement out and leaves every
 * other bit unchanged. Calls may therefore come in any order, and the last call for a given flag
 * wins. getConfigBits hands out the combined value.
 */
package com.lordador.clsskernel;

public class ClssConfigData {
	private byte[] clssTransLimit;
	private byte[] clssFloorLimit;
	private byte[] termFloorLimit;
	private byte[] cvmRequiredLimit;
	private byte[] TTQ;//Terminal Transaction Qualifiers (TTQ)
	
	/**
	 * Each mask is a single power of two, so flags never overlap, and the values match the
	 * like-named constants in ClssDRLData. Only the status-check, zero-amount and
	 * extended-selection masks have setters in this class.
	 */
	private static final int CLSS_EP_STATUS_CHECK_PRESENT_BIT              = 0x00000001; // 状态检查存在位。
    private static final int CLSS_EP_STATUS_CHECK_SUPPORT_BIT              = 0x00000002; // 是否支持状态检查。
    private static final int CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT       = 0x00000004; // 是否允许零金额。
    private static final int CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT       = 0x00000008; // 终端是否支持零金额。
    private static final int CLSS_EP_READER_CLSS_TRANS_LIMIT_PRESENT_BIT   = 0x00000010; // 读卡器接触式事务限额存在位。
    private static final int CLSS_EP_READER_CLSS_FLOOR_LIMIT_PRESENT_BIT   = 0x00000020; // 读卡器接触式地板限额存在位。
    private static final int CLSS_EP_TERMINAL_FLOOR_LIMIT_PRESENT_BIT      = 0x00000040; // 是否支持终端地板限额。
    private static final int CLSS_EP_READER_CVM_REQUIRED_LIMIT_BIT         = 0x00000080; // 持卡人验证限额存在位。
    private static final int CLSS_EP_TERMINAL_TRANS_QUALIFIERS_BIT         = 0x00000100; // 终端事务限定符存在。
    private static final int CLSS_EP_EXTENDED_SELECTION_PRESENT_BIT        = 0x00000200; // 是否支持扩展选择。
    private static final int CLSS_EP_EXTENDED_SELECTION_SUPPORT_BIT        = 0x00000400; // 扩展选择支持。
    /**
     * Starts at 0, with all flags off. Storing a limit or TTQ array does not touch it, so the
     * limit and TTQ bits stay clear here.
     */
    private int configBits=0;

	/**
	 * Example: setStatusCheckPresent(true), setZeroAmountAllowedSupport(true) and then this method
	 * with true give 0x1 | 0x8 | 0x200 = 0x209. Calling this again with false gives 0x9.
	 */
	public void setExtendedSelectionPresent(boolean extendedSelectionPresent) {
		if(extendedSelectionPresent){
			configBits |=CLSS_EP_EXTENDED_SELECTION_PRESENT_BIT;
		}else{
			configBits &= ~CLSS_EP_EXTENDED_SELECTION_PRESENT_BIT;
		}
	}

	/**
	 * 设置是否支持扩展选择。
	 * @param extendedSelectionSupport true是，false否
	 */
	public void setExtendedSelectionSupport(boolean extendedSelectionSupport) {
		if(extendedSelectionSupport){
			configBits |=CLSS_EP_EXTENDED_SELECTION_SUPPORT_BIT;
		}else{
			configBits &= ~CLSS_EP_EXTENDED_SELECTION_SUPPORT_BIT;
		}
	}

	/**
	 * 设置状态检查是否存在。true有，false无
	 * 
	 * @param statusCheckPresent true有，false无存在。
	 */
	public void setStatusCheckPresent(boolean statusCheckPresent) {
		if(statusCheckPresent){
			configBits |=CLSS_EP_STATUS_CHECK_PRESENT_BIT;
		}else{
			configBits &= ~CLSS_EP_STATUS_CHECK_PRESENT_BIT;
		}
	}
	
	/**
	 * 设置是否支持状态检查。true是，false否
	 * @param statusCheckSupport true是，false否
	 */
	public void setStatusCheckSupport(boolean statusCheckSupport) {
		if(statusCheckSupport){
			configBits |=CLSS_EP_STATUS_CHECK_SUPPORT_BIT;
		}else{
			configBits &= ~CLSS_EP_STATUS_CHECK_SUPPORT_BIT;
		}
	}
	
	/**
	 * 设置是否允许零金额检测存在。
	 * @param zeroAmountAllowedPresent true有，false无。
	 */
	public void setZeroAmountAllowedPresent(boolean zeroAmountAllowedPresent) {
		if(zeroAmountAllowedPresent){
			configBits |=CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT;
		}else{
			configBits &= ~CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT;
		}
	}
	
	/**
	 * 设置是否允许零金额检测支持
	 * @param zeroAmountAllowedSupport true是，false否。
	 */
	public void setZeroAmountAllowedSupport(boolean zeroAmountAllowedSupport) {
		if(zeroAmountAllowedSupport){
			configBits |=CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT;
		}else{
			configBits &= ~CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT;
		}
	}

	/**
	 * Returns the current combination; a flag that was never set reads as 0, the same as one set
	 * to false.
	 */
	public int getConfigBits() {
		return configBits;
	}
	public byte[] getClssFloorLimit() {
		return clssFloorLimit;
	}
	public byte[] getClssTransLimit() {
		return clssTransLimit;
	}
	public byte[] getCvmRequiredLimit() {
		return cvmRequiredLimit;
	}
	public byte[] getTermFloorLimit() {
		return termFloorLimit;
	}
	public byte[] getTTQ() {
		return TTQ;
	}	
	
	/**
	 * The setters keep the caller's array reference, so a later change to that array shows up
	 * through the matching getter.
	 */
	public void setClssFloorLimit(byte[] clssFloorLimit) {
		this.clssFloorLimit = clssFloorLimit;
	}
	public void setClssTransLimit(byte[] clssTransLimit) {
		this.clssTransLimit = clssTransLimit;
	}
	public void setCvmRequiredLimit(byte[] cvmRequiredLimit) {
		this.cvmRequiredLimit = cvmRequiredLimit;
	}
	public void setTermFloorLimit(byte[] termFloorLimit) {
		this.termFloorLimit = termFloorLimit;
	}
	public void setTTQ(byte[] TTQ) {
		this.TTQ = TTQ;
	}
	
}
