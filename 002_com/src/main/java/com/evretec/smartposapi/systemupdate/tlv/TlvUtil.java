/*
 * Converts between TLV byte streams and insertion-ordered maps from tag strings to (length, value)
 * pairs. decodingTLV walks the buffer one field at a time. It reads a multi-byte tag when the low
 * five bits of the first byte are all set, then a length of one to three bytes. encodingTLV writes
 * the reverse into a fixed 100000-byte buffer. packArray and unpackArray build on these to carry
 * lists as numbered tags, and printLogStr decodes a buffer for logging. Malformed lengths are
 * reported as RuntimeException.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import android.annotation.SuppressLint;

import com.evretec.smartposapi.systemupdate.util.BytesUtil;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * TLV 编码、解码工具
 */
public class TlvUtil {
    // 标识是否带有tlv
    public static enum WithTlv {
        NO, YES
    }

    public static WithTlv withTlv = WithTlv.YES;

    /**
     * 解码,解包
     *
     * @param data
     * @return{[Tag,[Length|Value]],[Tag,[Length|Value]],...}
     */
    public static Map<String, Pair<Integer, byte[]>> decodingTLV(byte[] data) {
        // Uses the full array length as the decode limit.
        return decodingTLV(data, data.length);
    }

    /**
     * Reads a byte as unsigned, so 0x82 gives 130 rather than -126.
     */
    private static int byte2Int(byte a) {
        return (0x000000FF & (int) a);
    }

    // Tag解析
    @SuppressLint("NewApi")
    public static Map<String, Pair<Integer, byte[]>> decodingTLV(byte[] data,
                                                                 int dataLen) {
        // dataLen may be shorter than the array, which decodes only a prefix; a larger value is
        // rejected before any reading.
        if (data == null || dataLen > data.length) {
            throw new RuntimeException("Invalid tlv, null or err length");
        }
        ByteBuffer bb = ByteBuffer.wrap(data);

        // LinkedHashMap keeps tags in stream order; a repeated tag keeps its first position but
        // takes the last value.
        Map<String, Pair<Integer, byte[]>> map = new LinkedHashMap<String, Pair<Integer, byte[]>>();

        // Each pass consumes one whole field, and the loop ends once the position reaches dataLen.
        while (bb.position() < dataLen) {
            try {
                String currTag = null;
                int currTagLen;
                byte[] currTagVal;

                // 域标签Tag
                // &0x1F
                byte[] tagTemp1 = new byte[4];
                bb.get(tagTemp1, 0, 1);
                // A first byte whose low five bits are all ones, such as 0x9F, means the tag
                // continues in the following bytes.
                if ((tagTemp1[0] & 0x1F) == 0x1F) {
                    int n = 1;
                    // Reads up to three more bytes, and n grows for each byte whose high bit says
                    // another follows. For 9F 1A the second byte has no high bit, so n stays 1 and
                    // n + 1 = 2 bytes form the tag 9F1A.
                    for (int i = n; i < 4; i++) {
                        bb.get(tagTemp1, i, 1);
                        if ((tagTemp1[i] & 0x80) == 0x80) {
                            n++;
                        } else {
                            break;
                        }
                    }
                    currTag = BytesUtil.bcd2str(Arrays.copyOf(tagTemp1, n + 1));
                } else {
                    currTag = BytesUtil.bcd2str(Arrays.copyOf(tagTemp1, 1));// 去除最后一个字节的垃圾字节
                }

                // Length forms: a byte below 0x80 is the length itself, 0x81 means one length byte
                // follows, and 0x82 means two big-endian bytes follow. Any other value of 0x80 or
                // more is rejected.
                int dataLenTemp1 = byte2Int(bb.get());
                if (dataLenTemp1 == 0x82) {
                    int dataLenTemp2 = byte2Int(bb.get());
                    int dataLenTemp3 = byte2Int(bb.get());

                    // For example, 82 01 2C gives (1 << 8) + 44 = 300.
                    currTagLen = (dataLenTemp2 << 8) + dataLenTemp3;
                } else if (dataLenTemp1 == 0x81) {
                    currTagLen = byte2Int(bb.get());
                } else if (dataLenTemp1 < 0x80) {
                    currTagLen = dataLenTemp1;
                } else {
                    throw new RuntimeException("Invalid tlv length");
                }

                // Rejects a length that runs past dataLen even when the array holds more bytes.
                if ((bb.position() + currTagLen) > dataLen) {
                    throw new RuntimeException("Invalid tlv length");
                }

                // 域值bytes
                currTagVal = new byte[currTagLen];
                bb.get(currTagVal, 0, currTagLen);

                // 加入TLV的Map
                map.put(currTag, new Pair<Integer, byte[]>(new Integer(
                        currTagLen), currTagVal));
            } catch (NumberFormatException e) {
                // Buffer and number errors are rethrown as RuntimeException, so the caller gets no
                // partial map.
                throw new RuntimeException("Error parsing number", e);
            } catch (IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            } catch (BufferUnderflowException e) {
                throw new RuntimeException("Invalid tlv length");
            }
        }

        // 循环完毕就说明，都在Map中存着了
        return map;
    }

    /**
     * 编码,组包
     *
     * @param map{[Tag,[Length|Value]],[Tag,[Length|Value]],...}
     * @return
     */
    public static byte[] encodingTLV(
            Map<String, Pair<Integer, byte[]>> map) {
        // Fixed capacity: output above 100000 bytes makes put throw BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(100000);

        Set<Map.Entry<String, Pair<Integer, byte[]>>> set = map.entrySet();
        Iterator<Map.Entry<String, Pair<Integer, byte[]>>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Pair<Integer, byte[]>> entry = it.next();
            Pair<Integer, byte[]> value = entry.getValue();

            int len = value.getKey().intValue();
            byte[] bytes = value.getValue();
            byte[] lenB = null;

            // len is taken from the pair's key; a length larger than the array is rejected.
            if (len > bytes.length) {
                throw new RuntimeException("Invalid tlv length");
            }

            // length计算
            if (len < 0x80) {
                lenB = new byte[1];
                lenB[0] = (byte) len;
            } else if (len < 0x100) {
                lenB = new byte[2];
                lenB[0] = (byte) 0x81;
                lenB[1] = (byte) len;
            } else if (len < 0x10000) {
                lenB = new byte[3];
                lenB[0] = (byte) 0x82;
                lenB[1] = (byte) (len >> 8);
                lenB[2] = (byte) (len & 0x000000FF);
            } else {
                throw new RuntimeException("Invalid tlv length");
            }

            // The tag string is turned back into bytes with BytesUtil.str2Bcd, the counterpart of
            // the bcd2str used when decoding.
            byte[] key = BytesUtil.str2Bcd(entry.getKey());
            bb.put(key);
            bb.put(lenB);
            bb.put(bytes);
        }

        // flip sets the limit to the number of bytes written, so result has exactly the encoded
        // length.
        bb.flip();
        byte[] result = new byte[bb.limit()];
        try {
            bb.get(result, 0, result.length);
        } catch (NullPointerException e) {
            throw new RuntimeException("Invalid tlv length");
        }
        return result;
    }

    /**
     * 对于接口传的list，一律用tlv进行传递
     *
     * @param list
     */
    public static byte[] packArray(List list) {

        Map<String, Pair<Integer, byte[]>> _tempMap = new LinkedHashMap<String, Pair<Integer, byte[]>>();

        ListIterator li = list.listIterator();
        // Tags start at 0x81 and count up by one per element, and any value whose low five bits
        // are all ones is skipped, since the decoder would read such a first byte as a multi-byte
        // tag. Element n gets 0x80 + n, so the 31st would land on 0x9F and takes 0xA0 instead.
        int i = 0x80;
        while (li.hasNext()) {
            ++i;
            if ((i & 0x1F) == 0x1F) {
                ++i;
            }
            // Integer.toHexString gives lowercase digits without padding, such as "81" or "a0".
            String tag = Integer.toHexString(i);
            Pair<Integer, byte[]> pair = null;
            Object obj = li.next();
            if (obj instanceof byte[]) {
                int length = ((byte[]) obj).length;
                pair = new Pair<Integer, byte[]>(length, (byte[]) obj);
            } else if (obj instanceof String) {
                // The length and the value both come from getBytes().
                byte[] bytes = ((String) obj).getBytes();
                pair = new Pair<Integer, byte[]>(bytes.length, bytes);
            }else {
                throw new RuntimeException("invalid value's type");
            }

            // i only increases, so each element gets its own tag and none overwrites another.
            _tempMap.put(tag, pair);
        }

        byte[] data = TlvUtil.encodingTLV(_tempMap);
        return data;
    }

    /**
     * 对于list，按照字符数组的形式返回出去
     *
     * @param data
     * @return
     */
    public static List<Pair<String, byte[]>> unpackArray(byte[] data) {

        List<Pair<String, byte[]>> list = new ArrayList<Pair<String, byte[]>>();
        // Keeps the tag and the value of each field in stream order and drops the stored length,
        // since each array carries its own.
        Map<String, Pair<Integer, byte[]>> _temp = TlvUtil.decodingTLV(data);

        Set<Map.Entry<String, Pair<Integer, byte[]>>> set = _temp.entrySet();
        Iterator<Map.Entry<String, Pair<Integer, byte[]>>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Pair<Integer, byte[]>> entry = it.next();
            byte[] value = entry.getValue().getValue();
            list.add(new Pair<String, byte[]>(entry.getKey(), value));
        }
        return list;
    }

    /**
     * Decodes data again on its own, so malformed input throws here too. Each field becomes one
     * line of tag, length and value, with the value rendered by BytesUtil.bcdToString.
     */
    public static String printLogStr(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder("\r\n");
        Map<String, Pair<Integer, byte[]>> map = TlvUtil.decodingTLV(data);
        Set<Map.Entry<String, Pair<Integer, byte[]>>> set = map.entrySet();
        Iterator<Map.Entry<String, Pair<Integer, byte[]>>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Pair<Integer, byte[]>> entry = it.next();
            stringBuilder.append("tag:").append(entry.getKey());
            stringBuilder.append(",").append("length:")
                    .append(entry.getValue().getKey());
            stringBuilder.append(",").append("value:")
                    .append(BytesUtil.bcdToString(entry.getValue().getValue()));
            stringBuilder.append("\r\n");
        }
        return stringBuilder.toString();
    }

    /**
     * Prints the hex of 0x81, round-trips a two-element list through packArray and unpackArray,
     * and prints the first tag, "81". It then decodes and re-encodes a sample TLV string.
     */
    public static void main(String[] args) {
        System.out.println(Integer.toHexString(0x81));

        List list = new ArrayList();
        list.add("1".getBytes());
        list.add("2".getBytes());

        byte[] bbb = packArray(list);
        List<Pair<String, byte[]>> l = TlvUtil.unpackArray(bbb);
        System.out.println(l.get(0).getKey());

        byte[] data = BytesUtil.str2Bcd("9F8681010844A1A44F9059FD439F2701809F101307020103A02000010A01000000000013996E5B9F37041AFDE0859F3602000C9505080004E8009A031601159C01009F02060000000192005F2A0201569F1A02015682027C009F03060000000000009F3303E0F9C89F34030203009F3501229F1E0838313333323132309F4104000074169F09020020");
        // Decoding and then encoding keeps each value and the order of the tags.
        Map<String, Pair<Integer, byte[]>> map = TlvUtil.decodingTLV(data);
        byte[] encodeData = encodingTLV(map);
        System.out.println(BytesUtil.bcd2str(encodeData));


    }
}
