/*
 * Builds the 0x80 0x22 electronic cash purchase command whose data is the amount string followed
 * by the current local time.
 */
package com.welbera.keypos;

import com.welbera.keypos.Util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EcForPurchase extends Command {
	/**
	 * 电子现金消费 
	 * 
	 * @param amt
	 */
	public EcForPurchase(String amt) {
		//金额后拼接系统时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sDateFormat.format(new Date()); //yyyyMMddHHmmss
	    // Dropping two characters turns the 14-character timestamp into 12, leaving the year
	    // without its century.
	    String date1 = date.substring(2, date.length()); //yyMMddHHmmss
	    String date2 = amt+date1;//amt+yyMMddHHmmss
	    
		byte[] sendData = Util.StringToBytes(date2);
		this.cla = (byte) 0x80;
		this.ins = 0x22;
		this.p1 = 0x00;
		this.p2 = 0x00;
		this.sendData = sendData;
		this.le = 0x00;
	}
}
