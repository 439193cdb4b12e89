/*
 * Converts between byte arrays of tag-length-value entries and ordered maps from a tag string to a
 * pair of length and value bytes. decodingTLV walks a ByteBuffer entry by entry, and encodingTLV
 * writes a map back with the same tag and length forms, so a decoded map re-encodes in its
 * original entry order. packArray and unpackArray build on these two to store a list under
 * generated tags, and printLogStr decodes data into a readable string.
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

/**
 * Tlv工具类
 */
public class TlvUtil {

	/** 是否使用标志 */
	public static enum WithTlv { NO, YES }

	public static WithTlv withTlv = WithTlv.YES;
	/**
	 * 	tlv转成map
	 * @param originData
	 * @return
	 */
	public static Map<String,Pair<Integer,byte[]>> decodingTLV(byte[] originData){
		return decodingTLV(originData, originData.length);
	}

	/**
	 * 字节转无符号整数
	 * @param aByte
	 * @return
	 */
	private static int byte2Int(byte aByte){
		// Masks off sign extension, so the byte 0x82 gives 130 rather than -126.
		return aByte & 0xFF;
	}

	@SuppressLint("NewApi")
	public static Map<String,Pair<Integer,byte[]>> decodingTLV(byte[] originData, int len) {
		// len lets a caller parse only a prefix of the array, and every entry must end at or
		// before len.
		if (originData == null || len > originData.length) {
			throw new RuntimeException("Invalid tlv, null or err length");
		}

		//需要返回的数据
		ByteBuffer buffer = ByteBuffer.wrap(originData);
		// LinkedHashMap keeps tags in the order they appear, which unpackArray relies on; a
		// repeated tag overwrites the earlier value but keeps its first position.
		Map<String, Pair<Integer, byte[]>> resultValue = new LinkedHashMap<String, Pair<Integer, byte[]>>();
		int num = 0;
		while (buffer.position() < len) {
			try {
				String key; //tag的值
				int valueL; //value的长度
				byte[] value;  //value的值

				byte[] i = new byte[4];
				buffer.get(i,0,1);
				// A first byte with its low five bits all set starts a multi-byte tag, and further
				// bytes are read while bit 8 is set, up to three more. For 9F 1A, 0x9F & 0x1F is
				// 0x1F, then 0x1A has bit 8 clear, so the tag is two bytes long.
				if ((i[0] & 0x1F) == 0x1F){ //k21存在tag域
					/* 当索引域表示tag是2个Byte长度，判断下一字节的bit8：
						0表示本Byte表示是Tag的最后1个Byte
						1表示Tag有下1个Byte*/
					int j = 1;
					for (j = 1; j < 4; j++){
						buffer.get(i,j,1);
						if ((i[j] & 0x80) != 0x80){
							break;
						}
					}
					i = Arrays.copyOf(i, j + 1);
					key = BytesUtil.bcd2str(i);
				} else {
					i = Arrays.copyOf(i, 1);
					key = BytesUtil.bcd2str(i);
				}

				// Below 0x80 the byte is the length itself, 0x81 means one length byte follows,
				// and 0x82 means two big-endian bytes follow, so 82 01 2C gives 300; any other
				// value from 0x80 up is rejected.
				num = byte2Int(buffer.get());
				if ((num) == 0x82) {
					valueL = (byte2Int(buffer.get()) << 8) + byte2Int(buffer.get());
				} else if (num == 0x81) {
					valueL = byte2Int(buffer.get());
				} else if (num >= 0x80) {
					throw new RuntimeException("Invalid tlv length");
				} else {
					valueL = num;
				}

				// Compares against len rather than the array end, so a value cannot run past the
				// parsed prefix.
				if (buffer.position() + valueL > len) {
					throw new RuntimeException("Invalid tlv length");
				}
				value = new byte[valueL];
				buffer.get(value, 0, value.length);
				resultValue.put(key, new Pair<Integer, byte[]>(valueL, value));
			} catch (NumberFormatException e) {
				throw new RuntimeException("Error parsing number", e);
			} catch (IndexOutOfBoundsException ie) {
				throw new RuntimeException("Error processing field",ie);
			} catch (BufferUnderflowException ive) {
				throw new RuntimeException("Invalid tlv length");
			}
		}
		return resultValue;
	}

	/**
	 * 使map转成tlv
	 * @param tlvs map
	 * @return tlv
	 */
	public static byte[] encodingTLV(Map<String, Pair<Integer, byte[]>> tlvs) {
		// Entries are written into a fixed 100000-byte buffer in the map's iteration order.
		ByteBuffer buffer = ByteBuffer.allocate(100000);
		for (Map.Entry<String, Pair<Integer, byte[]>> e : tlvs.entrySet()) {
			Pair<Integer, byte[]> value = e.getValue();
			int length = value.getKey();
			byte[] con = value.getValue();
			byte[] lenT = null;
			// The pair's key gives the length header and must not exceed the array. Lengths use
			// the three forms decodingTLV accepts, so 200 becomes 81 C8 and 300 becomes 82 01 2C,
			// while 65536 or more is rejected.
			if (length > con.length) {
				throw new RuntimeException("Invalid tlv length");
			} else if (length < 0x80) {
				lenT = new byte[1];
				lenT[0] = (byte) length;
			} else if (length < 0x100) {
				lenT = new byte[2];
				lenT[0] = (byte) 0x81;
				lenT[1] = (byte) length;
			} else if (length < 0x10000) {
				lenT = new byte[3];
				lenT[0] = (byte) 0x82;
				lenT[1] = (byte) (length >> 8);
				lenT[2] = (byte) (length & 0xFF);
			} else {
				throw new RuntimeException("Invalid tlv length");
			}
			// The map key is turned back into tag bytes with BytesUtil.str2Bcd, matching the
			// bcd2str call that builds keys in decodingTLV.
			buffer.put(BytesUtil.str2Bcd(e.getKey())); //tag
			buffer.put(lenT); //length
			buffer.put(con);  //值
		}
		// flip sets the limit to the number of bytes written, so target holds exactly the encoded
		// entries, and an empty map gives an empty array.
		buffer.flip();
		byte[] target = new byte[buffer.limit()];
		try {
			buffer.get(target, 0, target.length);
		} catch (NullPointerException e) {
			throw new RuntimeException("Invalid tlv length");
		}
		return target;
	}

	/**
	 * 将array数组 转换为tlv
	 * @param array array
	 * @return tlv
	 */
	public static byte[] packArray(List array) {
		// LinkedHashMap keeps list order, so the generated tags rise in element order in the
		// output.
		Map map = new LinkedHashMap();
		ListIterator it = array.listIterator();
		// Tags start at 0x81 and rise by one per element, skipping values whose low five bits are
		// all set; past 0xFF the tag becomes two bytes and
		// no longer follows one-byte tag rules.
		int tag = 0x80;
		while (it.hasNext()) {
			tag++;
			if ((tag & 0x1F) == 0x1F) tag++;
			long size_;
			String tag_ = Integer.toHexString(tag);
			Object value = it.next();
			// Only byte arrays and Strings are accepted, and a String is encoded with the platform
			// default charset.
			if (value instanceof byte[]) {
				size_ = ((byte[])value).length;
				map.put(tag_, new Pair<Integer, byte[]>((int)size_, (byte[]) value));
			} else if (value instanceof String) {
				byte[] bytes_ = ((String)value).getBytes();
				size_ = bytes_.length;
				map.put(tag_, new Pair<Integer, byte[]>((int)size_, bytes_));
			} else {
				throw new RuntimeException("invalid value's type");
			}
		}
		return encodingTLV(map);
	}

	/**
	 * @param data
	 * 对data进行解tlv包
	 * @return
	 */
	public static List<Pair<String, byte[]>> unpackArray(byte[] data) {
		// Order follows the order of the tags in the data, as produced by packArray.
		List<Pair<String, byte[]>> array = new ArrayList<Pair<String, byte[]>>();
		// The length from each decoded pair is dropped, so every element keeps only its tag string
		// and its value bytes.
		Map<String, Pair<Integer, byte[]>> map = decodingTLV(data);
		for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, Pair<Integer, byte[]>> element = (Map.Entry) iter.next();
			array.add(new Pair<String, byte[]>((String)element.getKey(), ((Pair<Integer, byte[]>)element.getValue()).getValue()));
		}
		return array;
	}

	/**
    生成tlv的日志字符串
	 * @param data
	 * @return
	 */
	public static String printLogStr(byte[] data){
		StringBuilder builder = new StringBuilder();
		builder.append("\r\n");
		// Each decoded entry is written as tag, length and value on its own line, with the value
		// bytes formatted by BytesUtil.bcdToString.
		Map<String, Pair<Integer, byte[]>> temp = TlvUtil.decodingTLV(data);
		for (Map.Entry<String, Pair<Integer, byte[]>> pair : temp.entrySet()) {
			builder.append("tag:");
			builder.append(pair.getKey());
			builder.append(",length:");
			builder.append(pair.getValue().getKey());
			builder.append(",value:");
			builder.append(BytesUtil.bcdToString(pair.getValue().getValue()));
			builder.append("\r\n");
		}
		return builder.toString();
	}

	/**
	 * Round-trips a two-element list through packArray and unpackArray, then decodes a fixed
	 * sample and re-encodes it.
	 */
	public static void main(String[] args) {
		System.out.println(Integer.toHexString(0x81));
		List ary = new ArrayList();
		ary.add("1".getBytes());
		ary.add("2".getBytes());
		List arr = unpackArray(packArray(ary));
		System.out.println((String)((Pair<String, byte[]>)arr.get(0)).getKey());


		Map treeMap = TlvUtil.decodingTLV(BytesUtil.str2Bcd("9F8681010844A1A44F9059FD439F2701809F101307020103A02000010A01000000000013996E5B9F37041AFDE0859F3602000C9505080004E8009A031601159C01009F02060000000192005F2A0201569F1A02015682027C009F03060000000000009F3303E0F9C89F34030203009F3501229F1E0838313333323132309F4104000074169F09020020"));
		System.out.println(BytesUtil.bcd2str(TlvUtil.encodingTLV(treeMap)));

	}
}
