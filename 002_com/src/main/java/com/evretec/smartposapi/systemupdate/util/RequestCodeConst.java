/*
 * Holds request-message constants; getRequestHead returns the TMS header constant, and SAVE is
 * four NUL characters.
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * Description: 请求报文静态描述
 */
public class RequestCodeConst {
	
	public static final String TPDU = "";
	
	public final static String SAVE = "\0\0\0\0";
	
	//TMS 请求头 
	public static final String TMS = "";

	public static String getRequestHead(){
		return TMS;
	}
}
