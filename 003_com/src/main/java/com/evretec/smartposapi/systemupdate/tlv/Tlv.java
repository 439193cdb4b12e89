/*
 * Holds one tag-length-value item, and subclasses convert a typed item to and from raw bytes
 * through setValue and getValue. An item is built by chaining setTag and setValue, then put adds
 * its tag and bytes to a map that TlvUtil.encodingTLV serialises. After TlvUtil.decodingTLV, the
 * same instance can be re-tagged so that its getValue reads the matching entry. Tag, length and
 * value are instance state, so one instance can be reused for several tags in turn.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import com.evretec.smartposapi.systemupdate.util.BytesUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class Tlv<T> {
	protected String tag;
	protected int length;
	protected byte[] value;
	protected IPacker packer;

	public abstract Tlv<T> setValue(T item);
	public abstract T getValue(Map<String, Pair<Integer, byte[]>> result);

	public Tlv<T> setTag(String tag) {
        this.tag = tag;
		return this;
    }

	public Tlv<T> setLength(int length) {
		this.length = length;
		return this;
	}

	/**
	 * 	跟据value的长度，自动设置长度
	 */
	protected void setLength() {
		this.length = this.value.length;
	}

	public String getTag() {
		return tag;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Reads the entry for the current tag from a decoded map; a missing tag yields an empty array
	 * and length 0 rather than a null value.
	 */
	protected void getValue_(Map<String, Pair<Integer, byte[]>> result) {

		if (result.get(this.tag) == null) {
			this.value = "".getBytes();
			this.length = 0;
		} else {
			this.value = result.get(this.tag).getValue();
			this.length = this.value.length;
		}
	}

	@SuppressWarnings("unchecked")
	public void  put(Map map) {
		// The stored length is taken from value.length, not from the length field, so a value must
		// be set first or this throws NullPointerException.
		map.put(this.tag, new Pair<Integer, byte[]>(new Integer(this.value.length), this.value));
	}

	public static void main(String[] args) {
		try {
			Map tlvMap = new HashMap();

			Tlv TagStringBCDValue = new TagStringBCDValue();
			TagStringBCDValue
			.setTag("9F1A")
			.setValue("156")
			.put(tlvMap);
			TagStringBCDValue
			.setTag("9F1E")
			.setValue("81332120")
			.put(tlvMap);

			Tlv TagDoubleBCDValue = new TagDoubleBCDValue();
			TagDoubleBCDValue
			.setTag("9F01")
			.setValue(156.115D)
			.put(tlvMap);

			Tlv TagBinaryValue = new TagBinaryValue();
			TagBinaryValue 
			.setTag("9F11")
			.setValue("11111".getBytes())
			.put(tlvMap);


			Tlv TagHexValue  = new TagHexValue();
			TagHexValue  
			.setTag("9F19")
			.setValue(0x3E8)
			.put(tlvMap);
			byte[] data = TlvUtil.encodingTLV(tlvMap);
			System.out.println(BytesUtil.bcd2str(data));
			
			Map result = TlvUtil.decodingTLV(data);
			
			// Each getValue looks up the tag set just before it, so re-tagging matters: this
			// instance last held 9F1E, and without setTag it would read that entry instead.
			System.out.println(TagStringBCDValue.setTag("9F1A").getValue(result));
			System.out.println(TagDoubleBCDValue.setTag("9F01").getValue(result));
			System.out.println(new String((byte [])TagBinaryValue.setTag("9F11").getValue(result)));
			System.out.println((Long)TagHexValue.setTag("9F19").getValue(result));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
