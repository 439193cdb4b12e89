package com.evretec.utils;

/**
 * 字节数组工具
 */
public class ByteUtil
{
    /**
     * 连接两个字节数组
     * @param src 前一段, 可为 null
     * @param add 后一段, 可为 null
     * @return 新数组; 两段都为 null 时返回 null
     */
    public static byte[] append(byte[] src, byte[] add)
    {
        if (src == null)
        {
            return add == null ? null : add.clone();
        }
        if (add == null)
        {
            return src.clone();
        }

        byte[] result = new byte[src.length + add.length];
        System.arraycopy(src, 0, result, 0, src.length);
        System.arraycopy(add, 0, result, src.length, add.length);
        return result;
    }

    /**
     * 截取字节数组
     * @param src   源数组
     * @param begin 起始位置
     * @param count 截取长度
     * @return 新数组
     */
    public static byte[] subBytes(byte[] src, int begin, int count)
    {
        byte[] result = new byte[count];
        System.arraycopy(src, begin, result, 0, count);
        return result;
    }

    /**
     * 右补字节到指定长度
     * @param src    源数组
     * @param length 补齐后的长度, 不大于源长度时返回源数组的副本
     * @param pad    填充字节
     * @return 新数组
     */
    public static byte[] padRight(byte[] src, int length, byte pad)
    {
        if (src.length >= length)
        {
            return src.clone();
        }

        byte[] result = new byte[length];
        System.arraycopy(src, 0, result, 0, src.length);
        for (int i = src.length; i < length; i++)
        {
            result[i] = pad;
        }
        return result;
    }

    /**
     * 无符号字节转int
     * @param b 字节
     * @return 0~255
     */
    public static int byteToInt(byte b)
    {
        return b & 0xFF;
    }

    /**
     * 将长度为2的byte数组(高位在前)转换为int，长度不符时返回0
     * @param bs 两字节数组, 例如 01 2C
     * @return int值, 例如 300
     */
    public static int bytesToIntWhereByteLengthEquals2(byte[] bs)
    {
        if (bs == null || bs.length != 2)
        {
            return 0;
        }
        return ((bs[0] & 0xFF) << 8) | (bs[1] & 0xFF);
    }

    /**
     * int转两字节数组, 高位在前
     * @param value int值(只取低16位)
     * @return 两字节数组, 例如 20 为 00 14
     */
    public static byte[] intToHexBytes(int value)
    {
        byte[] result = new byte[2];
        result[0] = (byte) ((value >> 8) & 0xFF);
        result[1] = (byte) (value & 0xFF);
        return result;
    }

    /**
     * 判断字节数组是否为 null、空或全部为 0x00
     * @param data 字节数组
     * @return 没有有效数据时返回 true
     */
    public static boolean isNullOrZero(byte[] data)
    {
        if (data == null || data.length == 0)
        {
            return true;
        }
        for (byte b : data)
        {
            if (b != 0)
            {
                return false;
            }
        }
        return true;
    }
}
