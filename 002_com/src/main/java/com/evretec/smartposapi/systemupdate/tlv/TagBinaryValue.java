/*
 * Carries a raw byte array as the TLV value. setValue stores the given array as is and takes its
 * length, and getValue returns the bytes found for the tag, or an empty array when the tag is
 * absent.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import java.util.Map;

/*
 * 标签：二进制转ASCII码
 */
public class TagBinaryValue<T> extends Tlv<T> {

    public TagBinaryValue() {
        packer = new AscPacker();
    }

    public TagBinaryValue(String tag) {
        this();
        this.tag = tag;
    }

    public TagBinaryValue(String tag, T value) {
        this(tag);
        setValue(value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Tlv<T> setValue(T value) {
        this.value = (byte[]) value;
        setLength();
        return this;
    }

    @Override
    public T getValue(Map<String, Pair<Integer, byte[]>> map) {
        getValue_(map);
        return (T) this.value;
    }

}
