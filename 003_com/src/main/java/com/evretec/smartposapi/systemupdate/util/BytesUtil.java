package com.evretec.smartposapi.systemupdate.util;

/**
 * 字节数组与BCD、数值之间的转换
 */
public class BytesUtil {

	private static final char[] BCD_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * BCD字节数组转字符串, 每半字节一个字符
	 * @param bytes BCD字节数组, 例如 9F 1A
	 * @return 大写字符串, 例如 "9F1A"; null 时返回空字符串
	 */
	public static String bcd2str(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = BCD_DIGITS[(bytes[i] >> 4) & 0x0F];
			chars[i * 2 + 1] = BCD_DIGITS[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * BCD字节数组转字符串, 用于日志, 与 bcd2str 相同
	 */
	public static String bcdToString(byte[] bytes) {
		return bcd2str(bytes);
	}

	/**
	 * 字符串压缩为BCD字节数组, 每两个字符一个字节; 奇数位时高位补"0"
	 * @param str 数字或十六进制字符串, 例如 "9F1A"
	 * @return BCD字节数组, 例如 9F 1A
	 */
	public static byte[] str2Bcd(String str) {
		if (str == null) {
			return new byte[0];
		}
		if (str.length() % 2 != 0) {
			str = "0" + str;
		}
		byte[] result = new byte[str.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int high = Character.digit(str.charAt(i * 2), 16);
			int low = Character.digit(str.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new NumberFormatException("Invalid bcd string: " + str);
			}
			result[i] = (byte) ((high << 4) | low);
		}
		return result;
	}

	/**
	 * 字符串转字节数组(默认编码), MTMS 报文中的文本字段以此发送
	 * @param str 字符串
	 * @return 字节数组; null 时返回长度为0的数组
	 */
	public static byte[] getBytes(String str) {
		if (str == null) {
			return new byte[0];
		}
		return str.getBytes();
	}

	/**
	 * int转4字节数组, 低位在前
	 * @param data int值
	 * @return 4字节数组, 例如 300 为 2C 01 00 00
	 */
	public static byte[] getBytes(int data) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (data & 0xFF);
		bytes[1] = (byte) ((data >> 8) & 0xFF);
		bytes[2] = (byte) ((data >> 16) & 0xFF);
		bytes[3] = (byte) ((data >> 24) & 0xFF);
		return bytes;
	}

	/**
	 * 4字节数组转int, 低位在前, 与 getBytes(int) 相反
	 * @param bytes 至少4字节
	 * @return int值
	 */
	public static int bytesToInt(byte[] bytes) {
		return (bytes[0] & 0xFF)
				| ((bytes[1] & 0xFF) << 8)
				| ((bytes[2] & 0xFF) << 16)
				| ((bytes[3] & 0xFF) << 24);
	}

	/**
	 * 报文长度转2字节数组, 高位在前
	 * @param data 长度(只取低16位)
	 * @return 2字节数组, 例如 300 为 01 2C
	 */
	public static byte[] shortToBytes(int data) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) ((data >> 8) & 0xFF);
		bytes[1] = (byte) (data & 0xFF);
		return bytes;
	}

	/**
	 * 2字节数组转short, 高位在前, 与 shortToBytes 相反
	 * @param bytes 至少2字节
	 * @return short值
	 */
	public static short getShort(byte[] bytes) {
		return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
	}
}
