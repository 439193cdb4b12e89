/*
 * Runs a TLV round trip from the command line. It fills a map with five tags through the typed Tlv
 * subclasses, encodes the map with TlvUtil.encodingTLV, prints the bytes as digits, decodes them
 * and prints four of the values read back. Any exception is printed rather than thrown.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import com.evretec.smartposapi.systemupdate.util.BytesUtil;

import java.util.HashMap;
import java.util.Map;

public class TlvTest {
    public static void main(String[] args) {
        try {
            Map<String, Pair<Integer, byte[]>> map = new HashMap<String, Pair<Integer, byte[]>>();// 数据

            // 默认String-BCD
            Tlv<String> tagStringBCDValue = new TagStringBCDValue<String>();
            tagStringBCDValue.setTag("9F1A").setValue("").put(map);
            tagStringBCDValue.setTag("9F1E").setValue("81332120").put(map);

            // String-BCD-Double
            Tlv<Double> tagDoubleBCDValue = new TagDoubleBCDValue<Double>();
            tagDoubleBCDValue.setTag("9F01").setValue(156.115).put(map);

            // byte[]
            Tlv<byte[]> tagBinaryValue = new TagBinaryValue<byte[]>();
            tagBinaryValue.setTag("9F11").setValue(new String("11111").getBytes()).put(map);

            // Integer 十六进制
            Tlv<Integer> tagHexValue = new TagHexValue<Integer>();
            tagHexValue.setTag("9F19").setValue(1000).put(map);

            // 编码、解码处理
            byte[] bytes = TlvUtil.encodingTLV(map);
            System.out.println(BytesUtil.bcd2str(bytes));

            // The decoded tags come out in the HashMap's iteration order, not the order of the put
            // calls above.
            Map<String, Pair<Integer, byte[]>> m = TlvUtil.decodingTLV(bytes);

            // 取值
            String s = tagStringBCDValue.setTag("9F1A").getValue(m);
            System.out.println(s);
            double d = tagDoubleBCDValue.setTag("9F01").getValue(m);
            System.out.println(d);
            byte[] b1 = tagBinaryValue.setTag("9F11").getValue(m);
            System.out.println(new String(b1));
            // The Integer from getValue unboxes and widens to long.
            long i = tagHexValue.setTag("9F19").getValue(m);
            System.out.println(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
