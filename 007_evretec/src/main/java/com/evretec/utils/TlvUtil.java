package com.evretec.utils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * TLV(BER-TLV) 与 Map 之间的转换. Map 的键为大写十六进制的 tag, 例如 "9F26",
 * 值为大写十六进制的 value, 例如 "0102"
 */
public class TlvUtil
{
    /**
     * TLV 十六进制字符串转 Map
     * @param tlv TLV 十六进制字符串
     * @return 按出现顺序排列的 tag -> value; 数据不完整时只含完整的部分
     */
    public static Map<String, String> tlvToMap(String tlv)
    {
        return tlvToMap(StringUtil.hexStr2Bytes(tlv));
    }

    /**
     * TLV 字节数组转 Map. 返回的值都是十六进制字符串; 返回类型为泛型, 以便调用方按
     * Map&lt;String, String&gt; 或 Map&lt;String, Object&gt; 接收
     * @param tlv TLV 字节数组
     * @return 按出现顺序排列的 tag -> value; 数据不完整时只含完整的部分
     */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> tlvToMap(byte[] tlv)
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (tlv == null)
        {
            return (Map<String, V>) (Map<String, ?>) map;
        }

        int pos = 0;
        while (pos < tlv.length)
        {
            // Tag: when the low 5 bits of the first byte are all set, more bytes follow while
            // bit 8 of each next byte is set, e.g. 9F 1A or DF 81 01.
            int tagStart = pos;
            if ((tlv[pos++] & 0x1F) == 0x1F)
            {
                while (pos < tlv.length && (tlv[pos] & 0x80) == 0x80)
                {
                    pos++;
                }
                pos++;
            }
            if (pos >= tlv.length)
            {
                break;
            }
            byte[] tag = new byte[pos - tagStart];
            System.arraycopy(tlv, tagStart, tag, 0, tag.length);

            // Length: below 0x80 it is the length itself, 0x81/0x82 (...) give the number of
            // following length bytes, e.g. 82 01 2C is 300.
            int len = tlv[pos++] & 0xFF;
            if (len > 0x80)
            {
                int num = len & 0x7F;
                if (num > 3 || pos + num > tlv.length)
                {
                    break;
                }
                len = 0;
                for (int i = 0; i < num; i++)
                {
                    len = (len << 8) | (tlv[pos++] & 0xFF);
                }
            }
            else if (len == 0x80)
            {
                break;
            }

            if (pos + len > tlv.length)
            {
                break;
            }
            byte[] value = new byte[len];
            System.arraycopy(tlv, pos, value, 0, len);
            pos += len;

            map.put(StringUtil.byte2HexStr(tag), StringUtil.byte2HexStr(value));
        }
        return (Map<String, V>) (Map<String, ?>) map;
    }

    /**
     * Map 转 TLV 字节数组, 按 Map 的遍历顺序; 值为 null 的 tag 被跳过
     * @param map tag -> value, 均为十六进制字符串
     * @return TLV 字节数组
     */
    public static byte[] mapToTlv(Map<String, String> map)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (map == null)
        {
            return out.toByteArray();
        }

        for (Map.Entry<String, String> entry : map.entrySet())
        {
            if (entry.getKey() == null || entry.getValue() == null)
            {
                continue;
            }
            byte[] tag = StringUtil.hexStr2Bytes(entry.getKey());
            byte[] value = StringUtil.hexStr2Bytes(entry.getValue());
            byte[] len = encodeLength(value.length);
            out.write(tag, 0, tag.length);
            out.write(len, 0, len.length);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    /**
     * Map 转 TLV 十六进制字符串
     * @param map tag -> value, 均为十六进制字符串
     * @return 大写 TLV 十六进制字符串
     */
    public static String mapToTlvStr(Map<String, String> map)
    {
        return StringUtil.byte2HexStr(mapToTlv(map));
    }

    private static byte[] encodeLength(int len)
    {
        if (len < 0x80)
        {
            return new byte[] { (byte) len };
        }
        else if (len <= 0xFF)
        {
            return new byte[] { (byte) 0x81, (byte) len };
        }
        else
        {
            return new byte[] { (byte) 0x82, (byte) (len >> 8), (byte) len };
        }
    }
}
