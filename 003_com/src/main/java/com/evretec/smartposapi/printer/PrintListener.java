/*
 * Single-method callback that receives a PrintRespCode result.
 */
package com.evretec.smartposapi.printer;

public interface PrintListener {
	
	public void printCallback(PrintRespCode respCode);

}
