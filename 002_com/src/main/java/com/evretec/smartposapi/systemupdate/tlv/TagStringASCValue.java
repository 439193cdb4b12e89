/*
 * Stores a string as its default-charset bytes and returns it decoded the same way. A tag missing
 * from the map reads back as an empty string, and a null value throws in setValue.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import java.util.Map;

/**
 * 标签：ASCII格式
 */
public class TagStringASCValue<T extends String> extends Tlv<T> {

	public TagStringASCValue() {
		packer = new AscPacker();
	}

	public TagStringASCValue(String tag) {
		this();
		this.tag = tag;
	}

	public TagStringASCValue(String tag, T value) {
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
		return (T) (packer.unpack(this.value));
	}

}
