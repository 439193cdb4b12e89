package com.evretec.utils;

import java.io.UnsupportedEncodingException;

/**
 * 字符串与字节数组之间的转换工具
 */
public class StringUtil
{
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    private static final String CHARSET_GBK = "GBK";

    /**
     * 字节数组转十六进制字符串
     * @param b 字节数组
     * @return 大写十六进制字符串, 无分隔符; null 时返回空字符串
     */
    public static String byte2HexStr(byte[] b)
    {
        if (b == null)
        {
            return "";
        }

        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++)
        {
            sb.append(HEX_DIGITS.charAt((b[i] >> 4) & 0x0F));
            sb.append(HEX_DIGITS.charAt(b[i] & 0x0F));
        }
        return sb.toString();
    }

    /**
     * 单个字节转十六进制字符串
     * @param b 字节
     * @return 两位大写十六进制字符串, 例如 0x0A 为 "0A"
     */
    public static String byte2HexStr(byte b)
    {
        return byte2HexStr(new byte[] { b });
    }

    /**
     * 字节数组转十六进制字符串, 与 byte2HexStr 相同
     * @param b 字节数组
     * @return 大写十六进制字符串, 无分隔符
     */
    public static String bytesToHexString(byte[] b)
    {
        return byte2HexStr(b);
    }

    /**
     * 十六进制字符串转字节数组
     * @param src 十六进制字符串, 大小写均可, 空白字符被忽略; 奇数位时高位补"0"
     * @return 字节数组; null 或空串时返回长度为0的数组
     */
    public static byte[] hexStr2Bytes(String src)
    {
        if (src == null)
        {
            return new byte[0];
        }

        String hex = src.replaceAll("\\s", "").toUpperCase();
        // "5" is read as "05", so Integer.toHexString output can be passed directly.
        if (hex.length() % 2 != 0)
        {
            hex = "0" + hex;
        }

        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
        {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0)
            {
                throw new NumberFormatException("Invalid hex string: " + src);
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * 十六进制字符串转字节数组, 与 hexStr2Bytes 相同
     */
    public static byte[] hexString2Bytes(String src)
    {
        return hexStr2Bytes(src);
    }

    /**
     * 十六进制字符串转字节数组, 与 hexStr2Bytes 相同
     */
    public static byte[] hexStringToByte(String hex)
    {
        return hexStr2Bytes(hex);
    }

    /**
     * 字符串转十六进制字符串, 每个字节之间以空格分隔
     * @param str 字符串, 例如 "12"
     * @return 十六进制字符串, 例如 "31 32"
     */
    public static String str2HexStr(String str)
    {
        if (str == null)
        {
            return "";
        }

        byte[] bs = str.getBytes();
        StringBuilder sb = new StringBuilder(bs.length * 3);
        for (int i = 0; i < bs.length; i++)
        {
            if (i > 0)
            {
                sb.append(' ');
            }
            sb.append(HEX_DIGITS.charAt((bs[i] >> 4) & 0x0F));
            sb.append(HEX_DIGITS.charAt(bs[i] & 0x0F));
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转字符串
     * @param hexStr 十六进制字符串, 例如 "3132"
     * @return 字符串, 例如 "12"
     */
    public static String hexStr2Str(String hexStr)
    {
        return byteToStr(hexStr2Bytes(hexStr));
    }

    /**
     * 字节数组转字符串, 末尾的 0x00 填充被去掉
     * @param b 字节数组
     * @return 字符串; null 时返回空字符串
     */
    public static String byteToStr(byte[] b)
    {
        if (b == null)
        {
            return "";
        }
        return new String(b, 0, lengthWithoutTrailingZero(b));
    }

    /**
     * 字节数组按GBK编码转字符串, 末尾的 0x00 填充被去掉
     * @param b 字节数组
     * @return 字符串; null 时返回空字符串
     */
    public static String byteToGBK(byte[] b)
    {
        if (b == null)
        {
            return "";
        }

        try
        {
            return new String(b, 0, lengthWithoutTrailingZero(b), CHARSET_GBK);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return new String(b, 0, lengthWithoutTrailingZero(b));
        }
    }

    /**
     * 字符串按GBK编码转字节数组
     * @param str 字符串
     * @return 字节数组; null 时返回长度为0的数组
     */
    public static byte[] str2bytesGBK(String str)
    {
        if (str == null)
        {
            return new byte[0];
        }

        try
        {
            return str.getBytes(CHARSET_GBK);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return str.getBytes();
        }
    }

    /**
     * 字节数组(高位在前)转int
     * @param b 字节数组, 最多取4字节
     * @return int值
     */
    public static int byteToInt(byte[] b)
    {
        int value = 0;
        if (b == null)
        {
            return value;
        }
        for (int i = 0; i < b.length; i++)
        {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }

    /**
     * int转4字节数组, 高位在前
     * @param value int值
     * @return 4字节数组, 例如 5000 为 00 00 13 88
     */
    public static byte[] intToBytes2(int value)
    {
        byte[] src = new byte[4];
        src[0] = (byte) ((value >> 24) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * short转2字节数组, 高位在前
     * @param s short值
     * @return 2字节数组, 例如 300 为 01 2C
     */
    public static byte[] shortToByteArrayTwo(short s)
    {
        byte[] result = new byte[2];
        result[0] = (byte) ((s >> 8) & 0xFF);
        result[1] = (byte) (s & 0xFF);
        return result;
    }

    /**
     * 每个字节加上字符"0", 把 0~9 的数值变为对应的数字字符
     * @param data 数值字节, 例如 01 02 03
     * @return 字符字节, 例如 "123"; 不在 0~9 的字节保持不变
     */
    public static byte[] formatWithZero(byte[] data)
    {
        if (data == null)
        {
            return null;
        }

        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++)
        {
            if (data[i] >= 0 && data[i] <= 9)
            {
                result[i] = (byte) (data[i] + '0');
            }
            else
            {
                result[i] = data[i];
            }
        }
        return result;
    }

    /**
     * 取出字符串中的数字字符
     * @param str 字符串, 例如 "N5NL0001234"
     * @return 数字字符串, 例如 "50001234"; null 时返回空字符串
     */
    public static String getNumForStr(String str)
    {
        if (str == null)
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9')
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 判断字符串是否为空
     * @param str 字符串
     * @return null 或长度为0时返回 true
     */
    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    private static int lengthWithoutTrailingZero(byte[] b)
    {
        int len = b.length;
        while (len > 0 && b[len - 1] == 0)
        {
            len--;
        }
        return len;
    }
}
