/*
 * Collects the inputs for one transaction: type, dates, amounts, currency, flow selector,
 * listeners and callbacks. Setters for optional values also raise a presence flag, so a consumer
 * can tell an unset value from a zero one. Amounts can be given as a long or as a raw byte array,
 * and the two forms are stored and flagged independently. Fields without an access modifier are
 * package-private, so same-package code can assign them directly without raising any flag.
 */
package com.lordador.clsskernel;

public class ClssTransParam {
	/**
	 * Values for transFlow, which starts at CLSS_KERNEL_FLOW_NORMAL.
	 */
	public static final byte CLSS_KERNEL_FLOW_NORMAL = 0;
	public static final byte CLSS_KERNEL_FLOW_GET_BALANCE = 1;
	public static final byte CLSS_KERNEL_FLOW_GET_TRANSLOG = 2;
	
	//Additional Indicators
	public static final int TAG_ADDITIONAL_INDICATORS = 0xDF2E;
	
	byte transType;
	byte[] transCurrencyCode;
	byte[] transDate;
	byte tag9cValue;
	/**
	 * Raised only by setTag9cValue; otherwise a tag9cValue of 0 is indistinguishable from one
	 * never set.
	 */
	boolean is9CPresent=false;
	private byte transFlow=CLSS_KERNEL_FLOW_NORMAL;
	
	
	
	byte[] transRandData;
	byte[] transSequenceCounter;
	byte[] transTime;
	long transAmt;
	/**
	 * Tracks the long amount only; the byte-array amount has its own flag below.
	 */
	boolean isTransAmtPresent = false;
	long transOtherAmt;
	boolean isTransOtherAmtPresent = false;
	boolean mandatoryOnline;
	boolean preProcess;
	ClssPaypassDEListener deListener = null;
	ClssPaypassSystemListener systemListener = null;
	ClssSystemCallback systemCallback = null;
	byte[] additionalData;
	byte[] transAmtBytes = null;
	byte[] transOtherAmtBytes = null;
	/**
	 * Set by the byte[] overloads of setTransAmt and setTransOtherAmt, even when the array passed
	 * is null.
	 */
	boolean isTransAmtBytesPresent = false;
	boolean isTransOtherAmtBytesPresent = false;
	/**
	 * Defaults to false and changes only through setSeephonetryagain.
	 */
	boolean seephonetryagain=false;
	private ClssRupayServiceCombi rupayservicecombi=null;

	public byte getTag9cValue() 
	{
		return tag9cValue;
	}

	public byte getTransFlow() {
		return transFlow;
	}
	public byte getTransType() 
	{
		return transType;
	}
	
	public byte[] getTransCurrencyCode() 
	{
		return transCurrencyCode;
	}
	
	public byte[] getTransDate() 
	{
		return transDate;
	}
	
	public byte[] getTransRandData() 
	{
		return transRandData;
	}
	
	public byte[] getTransSequenceCounter() 
	{
		return transSequenceCounter;
	}
	
	public byte[] getTransTime() 
	{
		return transTime;
	}
	
	public long getTransAmt() 
	{
		return transAmt;
	}
	
	public long getTransOtherAmt() 
	{
		return transOtherAmt;
	}
	
	public boolean getMandatoryOnline() 
	{
		return mandatoryOnline;
	}
	
	public boolean getPreProcess() 
	{
		return preProcess;
	}
	
	public void setTag9cValue(byte value) 
	{
		this.tag9cValue = value;
		this.is9CPresent = true;
	}
	
	public void setMandatoryOnline(boolean mandatoryOnline) 
	{
		this.mandatoryOnline = mandatoryOnline;
	}
	
	public void setPreProcess(boolean preProcess) 
	{
		this.preProcess = preProcess;
	}
	/**
	 * Overload for a numeric amount. It leaves transAmtBytes and its flag unchanged, so calling
	 * both overloads leaves both flags true.
	 */
	public void setTransAmt(long amt) 
	{
		this.transAmt = amt;
		this.isTransAmtPresent = true;
	}
	
	public void setTransCurrencyCode(byte[] currencyCode) 
	{
		this.transCurrencyCode = currencyCode;
	}
	
	public void setTransDate(byte[] data) 
	{
		this.transDate = data;
	}
	
	public void setTransOtherAmt(long amt) 
	{
		this.transOtherAmt = amt;
		this.isTransOtherAmtPresent = true;
	}
	
	public void setTransRandData(byte[] data) 
	{
		this.transRandData = data;
	}
	
	public void setTransSequenceCounter(byte[] data) 
	{
		this.transSequenceCounter = data;
	}
	
	public void setTransTime(byte[] time) 
	{
		this.transTime = time;
	}
	
	public void setDeListener(ClssPaypassDEListener listener)
	{
		this.deListener = listener;
	}
	
	public ClssPaypassDEListener getDeListener() {
        return deListener;
    }
	
	public void setSystemListener(ClssPaypassSystemListener listener)
	{
		this.systemListener = listener;
	}
	
	public ClssPaypassSystemListener getSystemListener() 
	{
        return systemListener;
    }
	
	/**
	 * The callback is stored by reference and returned unchanged by getSystemCallback; passing
	 * null sets it back to null.
	 */
	public void setSystemCallback(ClssSystemCallback outcomeListener)
	{
		this.systemCallback = outcomeListener;
	}
	
	public ClssSystemCallback getSystemCallback() 
	{
        return systemCallback;
    }
	
	public void setAdditionalData(byte[] additionalData)
	{
		this.additionalData = additionalData;
	}
	
	public byte[] getAdditionalData()
	{
		return this.additionalData;
	}
	
	public boolean getTag9CPresent()
	{
		return this.is9CPresent;
	}
	
	public boolean getTransAmtPresent()
	{
		return this.isTransAmtPresent;
	}
	
	public boolean getTransOtherAmtPresent()
	{
		return this.isTransOtherAmtPresent;
	}
	
	/**
	 * A literal null argument resolves to this overload, since null cannot convert to long. So
	 * setTransAmt(null) stores null yet marks the byte amount present.
	 */
	public void setTransAmt(byte[] amtBytes)
	{
		this.transAmtBytes = amtBytes;
		this.isTransAmtBytesPresent = true;
	}
	
	/**
	 * Like setTransAmt(byte[]), this is independent of transOtherAmt and isTransOtherAmtPresent.
	 */
	public void setTransOtherAmt(byte[] amtBytes)
	{
		this.transOtherAmtBytes = amtBytes;
		this.isTransOtherAmtBytesPresent = true;
	}
	
	public byte[] getTransAmtBytes()
	{
		return this.transAmtBytes;
	}
	
	public byte[] getTransOtherAmtBytes()
	{
		return this.transOtherAmtBytes;
	}
	
	
	public boolean getTransAmtBytesPresent()
	{
		return this.isTransAmtBytesPresent;
	}
	
	public boolean getTransOtherAmtBytesPresent()
	{
		return this.isTransOtherAmtBytesPresent;
	}
	public void setSeephonetryagain(boolean st){
		this.seephonetryagain=st;
	}
	public boolean isSeephonetryagain(){
		return seephonetryagain;
	}
	public ClssRupayServiceCombi getRupayservicecombi() {
		return rupayservicecombi;
	}
	public void setRupayservicecombi(ClssRupayServiceCombi rupayservicecombi) {
		this.rupayservicecombi = rupayservicecombi;
	}

}
