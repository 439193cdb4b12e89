/*
 * Holds one DRL entry: an ID, three contactless limits as raw byte arrays and an int of flag bits.
 * The constructor derives the limit bits from which limits are non-null. The status-check and
 * zero-amount flags are changed afterwards through paired setters and getters. Each getter tests a
 * single bit, so the constructor's bits and the setters' bits share configBits without
 * interfering.
 */
package com.lordador.clsskernel;

public class ClssDRLData {
	private byte[] drlID;
	private byte[] clssTransLimit;
	private byte[] clssFloorLimit;
	private byte[] cvmRequiredLimit;
	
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
     * The check masks sit at 0x2000 to 0x8000, clear of the present bits below 0x800, so both sets
     * can be ORed into one int.
     */
    private static final int CLSS_EP_CLSS_TRANS_LIMIT_CHECK_BIT            = 0x00002000; // Contactless transaction limit check.
    private static final int CLSS_EP_CLSS_FLOOR_LIMIT_CHECK_BIT            = 0x00004000; // Contactless floor limit check.
    private static final int CLSS_EP_CLSS_CVM_REQUIRED_LIMIT_CHECK_BIT     = 0x00008000; // CVM required limit check.
    
    /**
     * Filled first by the constructor, then adjusted only by the four boolean setters.
     */
    private int configBits=0;
    
	/**
	 * Example: with floor and CVM limits given and the transaction limit null, this sets 0x20 |
	 * 0x4000 | 0x80 | 0x8000 = 0xC0A0. An empty but non-null array still counts as given, and the
	 * arrays are kept by reference.
	 */
	public ClssDRLData(byte[] drlID, byte[] clssFloorLimit, byte[] clssTransLimit, byte[] cvmRequiredLimit){
		this.drlID = drlID;
		this.clssFloorLimit = clssFloorLimit;
		this.clssTransLimit =  clssTransLimit;
		this.cvmRequiredLimit = cvmRequiredLimit;

    	// each given limit is marked present and checked
    	if (null != clssFloorLimit){
    		configBits|=CLSS_EP_READER_CLSS_FLOOR_LIMIT_PRESENT_BIT;
    		configBits|=CLSS_EP_CLSS_FLOOR_LIMIT_CHECK_BIT;
    	}
    	if (null != clssTransLimit){
    		configBits|=CLSS_EP_READER_CLSS_TRANS_LIMIT_PRESENT_BIT;
    		configBits|=CLSS_EP_CLSS_TRANS_LIMIT_CHECK_BIT;
    	}
    	if (null != cvmRequiredLimit){
    		configBits|=CLSS_EP_READER_CVM_REQUIRED_LIMIT_BIT;
    		configBits|=CLSS_EP_CLSS_CVM_REQUIRED_LIMIT_CHECK_BIT;
    	}
	}
	
	/**
	 * Touches only bit 0x1, so after the example above, true gives 0xC0A1 and false returns it to
	 * 0xC0A0.
	 */
	public void setStatusCheckPresent(boolean statusCheckPresent) {
		if(statusCheckPresent){
			configBits |=CLSS_EP_STATUS_CHECK_PRESENT_BIT;
		}else{
			configBits &= ~CLSS_EP_STATUS_CHECK_PRESENT_BIT;
		}
	}
	
	/**
	 * Reads back what setStatusCheckPresent stored; it stays false until that setter is called
	 * with true, since the constructor never sets this bit.
	 */
	public boolean getStatusCheckPresent(){
		
		if ((configBits & CLSS_EP_STATUS_CHECK_PRESENT_BIT) != 0)
			return true;
		else
			return false;
		
	}
	

	
	public void setStatusCheckSupport(boolean statusCheckSupport) {
		if(statusCheckSupport){
			configBits |=CLSS_EP_STATUS_CHECK_SUPPORT_BIT;
		}else{
			configBits &= ~CLSS_EP_STATUS_CHECK_SUPPORT_BIT;
		}
	}
	
	public boolean getStatusCheckSupport(){
		
		if ((configBits & CLSS_EP_STATUS_CHECK_SUPPORT_BIT) != 0)
			return true;
		else
			return false;
		
	}
	

	/**
	 * The zero-amount pair works like the status-check pair, on bits 0x4 and 0x8, and the
	 * constructor sets neither bit.
	 */
	public void setZeroAmountAllowedPresent(boolean zeroAmountAllowedPresent) {
		if(zeroAmountAllowedPresent){
			configBits |=CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT;
		}else{
			configBits &= ~CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT;
		}
	}
	
	public boolean getZeroAmountAllowedPresent(){
		
		if ((configBits & CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT) != 0)
			return true;
		else
			return false;
		
	}
	

	
	public void setZeroAmountAllowedSupport(boolean zeroAmountAllowedSupport) {
		if(zeroAmountAllowedSupport){
			configBits |=CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT;
		}else{
			configBits &= ~CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT;
		}
	}

	public boolean getZeroAmountAllowedSupport(){
		
		if ((configBits & CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT) != 0)
			return true;
		else
			return false;
		
	}
	/**
	 * No setter changes the three check bits, so for the life of the object each of these getters
	 * reports whether its limit was non-null at construction.
	 */
	public boolean getClssFloorLimitCheck(){
		if ((configBits & CLSS_EP_CLSS_FLOOR_LIMIT_CHECK_BIT) != 0)
			return true;
		else
			return false;
	}
	
	public boolean getClssTransLimitCheck(){
		if ((configBits & CLSS_EP_CLSS_TRANS_LIMIT_CHECK_BIT) != 0)
			return true;
		else
			return false;
	}
	public boolean getClssCvmLimitCheck(){
		if ((configBits & CLSS_EP_CLSS_CVM_REQUIRED_LIMIT_CHECK_BIT) != 0)
			return true;
		else
			return false;
	}
	/**
	 * Returns the array as passed; it is null exactly when getClssFloorLimitCheck is false.
	 */
	public byte[] getClssFloorLimit() {
		return clssFloorLimit;
	}
	public byte[] getClssTransLimit() {
		return clssTransLimit;
	}
	public byte[] getCvmRequiredLimit() {
		return cvmRequiredLimit;
	}
	public byte[] getDrlID() {
		return drlID;
	}
	
	
}
