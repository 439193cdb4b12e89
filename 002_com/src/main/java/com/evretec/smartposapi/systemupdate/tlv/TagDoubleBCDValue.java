package com.evretec.smartposapi.systemupdate.tlv;

import java.math.BigDecimal;
import java.util.Map;

/*
 * 标签：单位分，金额格式 BCD
 */
public class TagDoubleBCDValue<T extends Double> extends Tlv<T> {

    public TagDoubleBCDValue() {
        packer = new BcdPacker();
    }

    public TagDoubleBCDValue(String tag) {
        this();
        this.tag = tag;
    }

    /**
     * @param value 单位元
     */
    public TagDoubleBCDValue(String tag, T value) {
        this(tag);
        setValue(value);
    }

    /**
     * @param d 单位 元
     */
    @Override
    public Tlv<T> setValue(T d) {
        // Scaled by 100 on the decimal value, then truncated: 0.29 gives 29, 156.115 gives 15611.
        value = packer.pack(String.format("%d", BigDecimal.valueOf(d).movePointRight(2).longValue()));
        setLength();
        return this;
    }

    @Override
    public T getValue(Map<String, Pair<Integer, byte[]>> map) {
        getValue_(map);
        // 单位 元
        double d = Double.parseDouble(packer.unpack(value)) / 100;
        return (T) (new Double(d));
    }
}
