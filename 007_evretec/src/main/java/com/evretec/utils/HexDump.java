package com.evretec.utils;

/**
 * 十六进制显示与解析
 */
public class HexDump
{
    /**
     * 字节数组转十六进制字符串
     * @param array 字节数组
     * @return 大写十六进制字符串, 无分隔符
     */
    public static String toHexString(byte[] array)
    {
        if (array == null)
        {
            return "";
        }
        return toHexString(array, 0, array.length);
    }

    /**
     * 字节数组的一段转十六进制字符串
     * @param array  字节数组
     * @param offset 起始位置
     * @param length 长度
     * @return 大写十六进制字符串, 无分隔符
     */
    public static String toHexString(byte[] array, int offset, int length)
    {
        byte[] part = new byte[length];
        System.arraycopy(array, offset, part, 0, length);
        return StringUtil.byte2HexStr(part);
    }

    /**
     * 十六进制字符串转字节数组
     * @param hexString 十六进制字符串, 大小写均可
     * @return 字节数组
     */
    public static byte[] hexStringToByteArray(String hexString)
    {
        return StringUtil.hexStr2Bytes(hexString);
    }
}
