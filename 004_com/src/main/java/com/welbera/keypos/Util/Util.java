package com.welbera.keypos.Util;

import com.evretec.utils.ByteUtil;
import com.evretec.utils.HexDump;

/**
 * Byte helpers of the key-POS command set: hex text, the two bytes of a length, and joining.
 */
public class Util {

	/** How a key sent by UpdateKey is encrypted: the mode byte is 0x00 for ECB, 0x01 otherwise. */
	public enum EncryptedMode {
		ECB, CBC
	}

	/** Upper-case hex text of the bytes; "" for null. */
	public static String BytesToString(byte[] data) {
		return HexDump.toHexString(data);
	}

	/** Bytes of a hex text (either case). */
	public static byte[] StringToBytes(String hex) {
		return HexDump.hexStringToByteArray(hex);
	}

	/** Low byte of a 16-bit number. */
	public static byte getNumLow(int num) {
		return (byte) (num & 0xFF);
	}

	/** High byte of a 16-bit number. */
	public static byte getNumHigh(int num) {
		return (byte) ((num >> 8) & 0xFF);
	}

	/** The 16-bit number of a high and a low byte, e.g. (0x90, 0x00) gives 0x9000. */
	public static int getInteger(byte high, byte low) {
		return ((high & 0xFF) << 8) | (low & 0xFF);
	}

	/** first followed by second; either may be null. */
	public static byte[] concat(byte[] first, byte[] second) {
		return ByteUtil.append(first, second);
	}
}
