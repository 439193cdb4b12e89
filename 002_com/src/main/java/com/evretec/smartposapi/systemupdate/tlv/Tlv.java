/*
 * Base for one TLV field. A subclass turns a typed value into bytes through its packer, put writes
 * the tag and the bytes into a tag-keyed map, and getValue reads them back from a decoded map. One
 * object is reused by chaining setTag, setValue and put for each field, so value holds whatever
 * the last set or get left. main shows the round trip through TlvUtil encoding and decoding.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import com.evretec.smartposapi.systemupdate.util.BytesUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public abstract class Tlv<T> {

    protected String tag;
    /**
     * Set from value.length by setLength() and by getValue_, or to any number by setLength(int).
     */
    protected int length;
    protected byte[] value;

    protected IPacker packer;


    /**
     * 设置Tag
     *
     * @param tag
     * @return
     */
    public Tlv<T> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public Tlv<T> setLength(int length) {
        this.length = length;
        return this;
    }

    /**
     * 根据value的值设置Tlv的长度
     *
     */
    protected void setLength() {
        this.length = value.length;
    }

    public String getTag() {
        return this.tag;
    }

    public int getLength() {
        return this.length;
    }

    /**
     * 获取Tlv value
     *
     * @param map 待解析的数据,Tag对应[Length|Value]
     */
    protected void getValue_(Map<String, Pair<Integer, byte[]>> map) {
        // An absent tag gives an empty array and length 0 rather than null, so subclasses always
        // have bytes to unpack.
        if (map.get(this.tag) == null) {
            value = "".getBytes();
            length = 0;
        } else {
            value = map.get(this.tag).getValue();
            length = value.length;
        }

    }

    /**
     * 设置Tlv value
     *
     * @param t
     * @return
     */
    public abstract Tlv<T> setValue(T t) throws ClassCastException, NullPointerException;

    public abstract T getValue(Map<String, Pair<Integer, byte[]>> map) throws ClassCastException, NullPointerException;

    /**
     * 生成 {[Tag,[Length|Value]],[Tag,[Length|Value]],...} 格式的数据
     */
    public void put(Map map) {
        // The stored length is value.length, not the length field, so a number set with
        // setLength(int) never reaches the encoder.
        map.put(tag, new Pair<Integer, byte[]>(new Integer(value.length), value));
    }

    public static void main(String[] args) {
        try {
            Map<String, Pair<Integer, byte[]>> map = new HashMap<String, Pair<Integer, byte[]>>();// 数据

            // 默认String-BCD
            Tlv<String> tagStringBCDValue = new TagStringBCDValue<String>();
            tagStringBCDValue.setTag("9F1A").setValue("156").put(map);
            tagStringBCDValue.setTag("9F1E").setValue("81332120").put(map);

            // String-BCD-Double
            Tlv<Double> tagDoubleBCDValue = new TagDoubleBCDValue<Double>();
            tagDoubleBCDValue.setTag("9F01").setValue(156.115).put(map);

            // byte[]
            Tlv<byte[]> tagBinaryValue = new TagBinaryValue<byte[]>();
            tagBinaryValue.setTag("9F11").setValue(
                    new String("11111").getBytes()).put(map); // put操作生成报文

            // Integer 十六进制
            Tlv<Integer> tagHexValue = new TagHexValue<Integer>();
            tagHexValue.setTag("9F19").setValue(1000).put(map); // put操作生成报文

            // 编码、解码处理
            byte[] bytes = TlvUtil.encodingTLV(map);
            System.out.println(BytesUtil.bcd2str(bytes));

            // The decoded map follows the HashMap's iteration order, not the order of the put
            // calls, because the encoder walks the map as given.
            Map<String, Pair<Integer, byte[]>> m = TlvUtil.decodingTLV(bytes);

            // 取值
            String s = tagStringBCDValue.setTag("9F1A").getValue(m);
            System.out.println(s);
            double d = tagDoubleBCDValue.setTag("9F01").getValue(m);
            System.out.println(d);
            byte[] b1 = tagBinaryValue.setTag("9F11").getValue(m);
            System.out.println(new String(b1));
            long i = tagHexValue.setTag("9F19").getValue(m);
            System.out.println(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
