/*
 * Stores an integer as its lowercase hex digits passed to BcdPacker; for example, 1000 becomes
 * "3e8" before packing. It reads the value back by unpacking the digits and parsing them in base
 * 16.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import java.util.Map;

/*
 * 标签：十六进制格式
 */
public class TagHexValue<T extends Integer> extends Tlv<T> {
    public TagHexValue() {
        packer = new BcdPacker();
    }

    public TagHexValue(String tag) {
        this();
        this.tag = tag;
    }

    /**
     * @param value 数值
     */
    public TagHexValue(String tag, T value) {
        this(tag);
        setValue(value);
    }

    /**
     * @param value 数值
     */
    @Override
    public Tlv<T> setValue(T value) {
        this.value = packer.pack(Integer.toHexString(value));
        setLength();
        return this;
    }

    @Override
    public T getValue(Map<String, Pair<Integer, byte[]>> map) {
        getValue_(map);

        Integer i = new Integer(Integer.parseInt(packer.unpack(value), 16));
        return (T) i;
    }
}
