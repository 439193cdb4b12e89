/*
 * Stores a string packed by BcdPacker, so the encoded bytes and their length come from
 * BytesUtil.str2Bcd. getValue unpacks the bytes stored under the tag, or an empty array when the
 * tag is absent.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import java.util.Map;

/**
 * 
 *  [bit0..3]:0~f表示0~15 <br>
 *  [bit4..7]:0~f表示0~15 <br>
 *  例：<br>
 *  报文中的BCD码[0x12,0x34] 表示 字符串"12" "34" <br>
 *  字符串"21 "43" 表示 BCD码[0x21,0x43]<br>
 *  
 */
public class TagStringBCDValue<T extends String> extends Tlv<T> {

	public TagStringBCDValue() {
		packer = new BcdPacker();
	}

	public TagStringBCDValue(String tag) {
		this();
		this.tag = tag;
	}

	public TagStringBCDValue(String tag, T value) {
		this(tag);
		setValue(value);
	}

	@Override
	public Tlv<T> setValue(T value) {
		this.value = packer.pack(value);
		setLength();
		return this;
	}

	@Override
	public T getValue(Map<String, Pair<Integer, byte[]>> map) {
		getValue_(map);
		return (T) packer.unpack(this.value);
	}

}
