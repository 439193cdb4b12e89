package com.evretec.utils;

import java.math.BigDecimal;

public class CommonUtil {

	/**
	 * Turns an EMV amount (n 12, in minor units, e.g. tag 9F02 "000000001050") into a decimal
	 * string with two places ("10.50"). Null or empty input is returned as it is.
	 */
	public static String unformatAmount(String amount) {
		if (amount == null || amount.length() == 0) {
			return amount;
		}
		return new BigDecimal(amount).movePointLeft(2).toPlainString();
	}
}
