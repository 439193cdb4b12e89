package com.evretec.utils;

/**
 * Bytes to and from strings of '0'/'1', most significant bit first
 * (used for printer dot rows and the magnetic card track result bits).
 */
public class BinaryUtils {

	/**
	 * Each byte becomes 8 characters, MSB first: {0x05} gives "00000101".
	 */
	public static String bytes2BinaryStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 8);
		for (byte b : bytes) {
			for (int i = 7; i >= 0; i--) {
				sb.append(((b >> i) & 0x01) == 1 ? '1' : '0');
			}
		}
		return sb.toString();
	}

	/**
	 * Packs a string of '0'/'1' into bytes, 8 characters a byte, MSB first; a last partial byte
	 * is padded with zero bits: "1000000011" gives {0x80, 0xC0}.
	 */
	public static byte[] byte2String(String binaryStr) {
		byte[] out = new byte[(binaryStr.length() + 7) / 8];
		for (int i = 0; i < binaryStr.length(); i++) {
			if (binaryStr.charAt(i) == '1') {
				out[i / 8] |= (byte) (0x80 >> (i % 8));
			}
		}
		return out;
	}
}
