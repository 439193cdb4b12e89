/*
 * Decodes a byte buffer of tag-length-value records into a list of TlvUnit, lets callers find, add
 * and delete entries, and encodes the list back into bytes. parse calls parseOneTlv repeatedly,
 * and parseOneTlv chains getTag, getLen and a value copy, each step handing the next offset to the
 * following one. packet makes two passes over the list: it first sums the encoded size of every
 * unit to allocate one exact buffer, then writes tag, length and value for each unit in list
 * order. The list is instance state, and parse clears it before filling it.
 */
package com.welbera.middleware.tlv;

import java.util.ArrayList;
import java.util.List;

public class Tlv {
	private List<TlvUnit> list = new ArrayList<TlvUnit>();
	static final byte TLV_TAG_HAS_SECOND_BYTE_MASK = (byte) 0x1F;
	static final byte TLV_TAG_HAS_NEXT_BYTE_MASK = (byte) 0x80;
	static final byte TLV_LEN_MUTI_BYTE_MASK = (byte) 0x80;

	/**
	 * Returns the tag and the offset of the first byte after it; if the low five bits of the first
	 * byte are all set, the tag continues over more bytes.
	 */
	private static TlvGetTagResult getTag(byte[] data, int offset) {
		TlvGetTagResult result;
		int internalOffset = offset;
		int tTag = 0;
		boolean hasSecondByte = false;

		// 判断是否有下一个字节
		if ((TLV_TAG_HAS_SECOND_BYTE_MASK & data[offset]) == TLV_TAG_HAS_SECOND_BYTE_MASK)
			hasSecondByte = true;

		if (!hasSecondByte) {
			tTag = 0xff & data[offset];
		} else {
			// Multi-byte case, e.g. bytes 9F 26: 0x9F has all low five bits set, so the next byte
			// is read as well, giving 0x9F26 and offset+2.
			tTag = 0xff & data[internalOffset];
			// 若有下一个字节，loc位置后移
			internalOffset = internalOffset + 1;
			// Middle bytes with the high bit set are shifted in one by one; the first byte without
			// the high bit closes the tag and is appended after the loop.
			while (internalOffset < data.length
					&& (byte) (data[internalOffset] & 0x80) == TLV_TAG_HAS_NEXT_BYTE_MASK) {
				tTag = (tTag << 8) | (0xff & data[internalOffset]);
				// 往后读字节，每次左移8位
				internalOffset = internalOffset + 1;
			}
			// 最后一个tag字节
			tTag = (tTag << 8) | (0xff & data[internalOffset]);
		}
		// Steps past the last tag byte so that nextOffset points at the length field.
		internalOffset = internalOffset + 1;
		result = new TlvGetTagResult(tTag, internalOffset);
		return result;
	}

	/**
	 * Decodes a buffer made only of tags placed back to back, with no lengths or values; e.g. 9F
	 * 02 5A gives [0x9F02, 0x5A], and an empty array gives an empty list.
	 */
	public static List<Integer> getAllTag(byte[] tags) {
		List<Integer> list = new ArrayList<>();
		TlvGetTagResult result = new TlvGetTagResult(0, 0);
		while (result.nextOffset < tags.length) {
			result = getTag(tags, result.nextOffset);
			list.add(result.tag);
		}
		return list;
	}

	/**
	 * A first byte below 0x80 is the length itself (0..127); otherwise its low seven bits count
	 * the big-endian length bytes that follow, e.g. 82 01 2C gives 300 and offset+3.
	 */
	private TlvGetLenResult getLen(byte[] data, int offset) {
		int len = 0;
		int loc = offset;
		if ((data[loc] & TLV_LEN_MUTI_BYTE_MASK) != 0) {
			int lenBytes = data[loc] & 0x7f;
			loc += 1;
			// At most four bytes are accumulated into the int, but loc still skips all lenBytes.
			for (int i = 0; i < lenBytes && i < 4; i++) {
				len = (len << 8) | (0xff & data[loc + i]);
			}
			loc += lenBytes;
		} else {
			len = (0xff & data[loc]);
			loc += 1;
		}

		TlvGetLenResult result = new TlvGetLenResult(len, loc);
		return result;
	}

	/**
	 * Encodes the tag big-endian in as many bytes as its highest nonzero byte needs, e.g. 0x9F26
	 * gives {0x9F, 0x26}; tag 0 gives a single zero byte.
	 */
	private byte[] tagToBytes(int tag) {
		int indexNum = 0;
		if ((tag & 0xff000000) != 0) {
			indexNum = 4;
		} else if ((tag & 0x00ff0000) != 0) {
			indexNum = 3;
		} else if ((tag & 0x0000ff00) != 0) {
			indexNum = 2;
		} else {
			indexNum = 1;

		}

		byte[] value = new byte[indexNum];
		for (int i = 0; i < indexNum; i++) {
			value[indexNum - i - 1] = (byte) ((tag >> (i * 8)) & 0xff);
		}

		return value;
	}

	/**
	 * Returns null for a negative length or for 16777216 and above, since no branch matches; e.g.
	 * 200 gives {0x81, 0xC8}.
	 */
	private byte[] lenToBytes(int len) {
		byte[] ret = null;
		if (len < 0) {
			return ret;
		}

		if (len < 128) {
			ret = new byte[1];
			ret[0] = (byte) (len & 0x7f);
		} else if (len < 256) {
			ret = new byte[2];
			ret[0] = (byte) (0x81);
			ret[1] = (byte) (len & 0xff);
		} else if (len < 65536) {
			ret = new byte[3];
			ret[0] = (byte) 0x82;
			ret[1] = (byte) ((len >> 8) & 0xff);
			ret[2] = (byte) (len & 0xff);
		} else if (len < 16777216) {
			ret = new byte[4];
			ret[0] = (byte) 0x83;
			ret[1] = (byte) ((len >> 16) & 0xff);
			ret[2] = (byte) ((len >> 8) & 0xff);
			ret[3] = (byte) (len & 0xff);
		}

		return ret;
	}

	/**
	 * Returns the unit and the offset just past its value, or null when the length is negative or
	 * the value would run past the end of data.
	 */
	public TlvParseOneTlvResult parseOneTlv(byte[] data, int offset) {
		TlvUnit tlvUnit;
		TlvParseOneTlvResult result;

		TlvGetTagResult tagResult = getTag(data, offset);
		if (tagResult == null) {
			result = null;
			return result;
		}

		int loc = tagResult.nextOffset;
		TlvGetLenResult lenResult = getLen(data, loc);
		if (lenResult == null) {
			result = null;
			return result;
		}
		loc = lenResult.nextOffset;

		// A four-byte length whose first byte is 0x80 or above turns negative in the int, so it is
		// rejected here.
		if (lenResult.len < 0) {
			result = null;
			return result;
		}
		if (loc + lenResult.len > data.length) {
			result = null;
			return result;
		}

		// The value is copied out, so the unit does not share the caller's array.
		byte[] value = new byte[lenResult.len];
		for (int i = 0; i < lenResult.len; i++) {
			value[i] = data[loc + i];
		}
		loc = loc + lenResult.len;

		tlvUnit = new TlvUnit(tagResult.tag, lenResult.len, value);
		result = new TlvParseOneTlvResult(tlvUnit, loc);
		return result;
	}

	/**
	 * Always returns 0; parsing stops quietly at the first record that fails, and the units read
	 * before it stay in the list.
	 */
	public int parse(byte[] data) {
		int loc = 0;

		list.clear();
		while (loc < data.length) {
			TlvParseOneTlvResult result = parseOneTlv(data, loc);
			if (result == null) {
				break;
			}
			list.add(result.tlvUnit);
			loc = result.nextOffset;
		}

		return 0;
	}

	/**
	 * Linear scan returning the first unit with that tag or null; later units with the same tag
	 * cannot be reached through this method.
	 */
	public TlvUnit find(int tag) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTag() == tag) {
				return list.get(i);
			}
		}
		return null;
	}

	public int add(TlvUnit tlvUnit) {
		list.add(tlvUnit);
		return 0;
	}

	/**
	 * Removes only the first match and returns 0, or -1 when no unit has the tag.
	 */
	public int deleteFirstTag(int tag) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTag() == tag) {
				list.remove(i);
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Byte count from the highest nonzero byte, e.g. 0x9F26 first matches the third mask and
	 * returns 2; tag 0 matches nothing and returns 0.
	 */
	private int getTagSize(int tag) {
		int[] tmp = { 0xff000000, 0x00ff0000, 0x0000ff00, 0x000000ff };
		int i = 0;
		for (i = 0; i < tmp.length; i++) {
			if ((tmp[i] & tag) != 0) {
				break;
			}
		}

		return (tmp.length - i);
	}

	/**
	 * Size of the encoded length, prefix byte included: 1 below 128, 2 below 256, 3 below 65536,
	 * otherwise 4; negative gives -1.
	 */
	private int getLenSize(int len) {
		if (len < 0)
			return -1;
		if (len < 128) {
			return 1;
		} else if (len < 256) {
			return 2;
		} else if (len < 65536) {
			return 3;
		} else if (len < 16777216) {
			return 4;
		} else
			return 4;
	}

	/**
	 * Writes the tag big-endian at offset and returns the offset after it, or -1 if outBuffer is
	 * too short.
	 */
	private int packetTag(int tag, byte[] outBuffer, int offset) {
		int size = getTagSize(tag);
		if (outBuffer.length < offset + size) {
			return -1;
		}
		for (int i = 0; i < size; i++) {
			outBuffer[offset + i] = (byte) ((tag >> ((size - i - 1) * 8)) & 0xff);
		}

		return offset + size;
	}

	/**
	 * Uses the same short and 0x81..0x83 long forms as lenToBytes, plus a five-byte 0x84 form for
	 * larger lengths.
	 */
	private int packetLen(int len, byte[] outBuffer, int offset) {
		int size = getLenSize(len);
		if (size < 0) {
			return -1;
		}
		if (outBuffer.length < offset + size) {
			return -1;
		}

		if (len < 128) {
			outBuffer[offset] = (byte) (len & 0x7f);
			offset += 1;
		} else if (len < 256) {
			outBuffer[offset] = (byte) (0x81);
			outBuffer[offset + 1] = (byte) (len & 0xff);
			offset += 2;
		} else if (len < 65536) {
			outBuffer[offset] = (byte) 0x82;
			outBuffer[offset + 1] = (byte) ((len >> 8) & 0xff);
			outBuffer[offset + 2] = (byte) (len & 0xff);
			offset += 3;
		} else if (len < 16777216) {
			outBuffer[offset] = (byte) 0x83;
			outBuffer[offset + 1] = (byte) ((len >> 16) & 0xff);
			outBuffer[offset + 2] = (byte) ((len >> 8) & 0xff);
			outBuffer[offset + 3] = (byte) (len & 0xff);
			offset += 4;
		} else {
			outBuffer[offset] = (byte) 0x84;
			outBuffer[offset + 1] = (byte) ((len >> 24) & 0xff);
			outBuffer[offset + 2] = (byte) ((len >> 16) & 0xff);
			outBuffer[offset + 3] = (byte) ((len >> 8) & 0xff);
			outBuffer[offset + 4] = (byte) (len & 0xff);
			offset += 5;
		}

		return offset;
	}

	/**
	 * Copies the first size bytes of value, so value must hold at least size bytes.
	 */
	private int packetValue(byte[] value, int size, byte[] outBuffer, int offset) {
		if (outBuffer.length < offset + size) {
			return -1;
		}
		for (int i = 0; i < size; i++) {
			outBuffer[i + offset] = value[i];
		}

		return offset + size;
	}

	/**
	 * An empty list gives a zero-length array; e.g. one unit with tag 0x5A and length 3 needs 1 +
	 * 1 + 3 = 5 bytes.
	 */
	public byte[] packet() {
		byte[] retBuffer = null;
		int allSize = 0;
		int bufferPos = 0;

		for (int i = 0; i < list.size(); i++) {
			int tag = list.get(i).getTag();
			int len = list.get(i).getLen();
			allSize += getTagSize(tag);
			allSize += getLenSize(len);
			allSize += len;
		}

		byte[] outBuffer = new byte[allSize];
		for (int i = 0; i < list.size(); i++) {
			int tag = list.get(i).getTag();
			int len = list.get(i).getLen();
			byte[] value = list.get(i).getValue();

			// Each helper returns the next write position or -1, and any -1 makes the whole result
			// null.
			bufferPos = packetTag(tag, outBuffer, bufferPos);
			if (bufferPos < 0) {
				return null;
			}

			bufferPos = packetLen(len, outBuffer, bufferPos);
			if (bufferPos < 0) {
				return null;
			}

			bufferPos = packetValue(value, len, outBuffer, bufferPos);
			if (bufferPos < 0) {
				return null;
			}
		}

		retBuffer = outBuffer;
		return retBuffer;
	}
}
