package com.welbera.utils;

import com.evretec.utils.HexUtil;
import com.evretec.utils.StringUtil;

public class LengthUtil {

	/**
	 * 将长度转换为LLVAR格式
	 *
	 * @param len 长度
	 * @return 两字节BCD格式的LLVAR
	 */
	public static byte[] len2LLVAR(int len) {
		// The first byte holds the hundreds and the second the last two decimal digits, so 123
		// splits into 1 and 23.
		byte[] llvar = new byte[2];
		llvar[0] = HexUtil.ByteToBcd(len / 100);
		len = len % 100;
		llvar[1] = HexUtil.ByteToBcd(len);
		return llvar;
	}

	/**
	 * LLVAR转长度
	 *
	 * @param llvar0 LLVAR高字节
	 * @param llvar1 LLVAR低字节
	 * @return 长度
	 */
	public static int llvar2Len(byte llvar0, byte llvar1) {
		// The two bytes are read as hex text and parsed as decimal, so a non-digit nibble throws
		// NumberFormatException.
		return Integer.valueOf(StringUtil
				.byte2HexStr(new byte[] { llvar0, llvar1 }));
	}

	/**
	 * LLVAR转长度
	 *
	 * @param llvar LLVAR字节
	 * @return 长度
	 */
	public static int llvar2Len(byte[] llvar) {
		// Any byte count works; each byte adds two decimal digits to the result.
		return Integer.valueOf(StringUtil.byte2HexStr(llvar));
	}
}
