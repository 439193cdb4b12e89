package com.evretec.utils;

/**
 * 十六进制与BCD转换工具
 */
public class HexUtil
{
    /**
     * 十六进制字符串压缩为字节数组, 每两个字符一个字节
     * @param hex 十六进制字符串, 例如 "3132"
     * @return 字节数组, 例如 31 32
     */
    public static byte[] toBCD(String hex)
    {
        return StringUtil.hexStr2Bytes(hex);
    }

    /**
     * 字符串转字节数组, 每个字符一个字节
     * @param str 字符串, 例如 "6222"
     * @return 字节数组, 例如 36 32 32 32; null 时返回 null
     */
    public static byte[] toByte(String str)
    {
        if (str == null)
        {
            return null;
        }
        return str.getBytes();
    }

    /**
     * 0~99 的数值转一字节BCD
     * @param value 数值, 只取十位和个位, 例如 123 取 23
     * @return BCD字节, 例如 23 为 0x23
     */
    public static byte ByteToBcd(int value)
    {
        // A negative value comes from a signed byte and is read as unsigned.
        int v = (value < 0 ? value & 0xFF : value) % 100;
        return (byte) (((v / 10) << 4) | (v % 10));
    }

    /**
     * BCD字节数组转字符串
     * @param bcd BCD字节数组, 例如 01 23
     * @return 字符串, 例如 "0123"
     */
    public static String bcd2Str(byte[] bcd)
    {
        return StringUtil.byte2HexStr(bcd);
    }
}
