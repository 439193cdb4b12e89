/*
 * Static helpers that convert between byte arrays and other forms: hex, BCD and binary text,
 * big-endian and little-endian numbers, Java-serialized objects, MD5 digests and a flat quoted
 * key/value text. The class holds no state, so the methods can be called in any order. Several
 * build on each other: bytesToHexString feeds the object, MD5 and layout parsers; byteToInt backs
 * the two-byte reader; intToHexBytes backs addLength. dealFlowCode and dealShowModel read
 * count-prefixed byte layouts with a moving index, and the padding helpers round strings or arrays
 * up to block lengths.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataConverter 
{
    /**
     * Convert hex string to byte[]
     * @param hex the hex string
     * @return byte[]
     */
    public static byte[] hexStringToByte(String hex) 
    {
        // An odd trailing character is dropped because the length is halved with integer division.
        // Each pair becomes high nibble then low nibble; for example "1F" gives 1 << 4 | 15 =
        // 0x1F.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) 
        {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private static byte toByte(char c) 
    {
        // The table holds only uppercase digits, which matches what bytesToHexString emits, so the
        // two round-trip.
        byte b = (byte) "0123456789ABCDEF".indexOf(c);
        return b;
    }
    
    /**
     * bytes转换成十六进制字符串
     * @param bArray byte数组
     * @return String 大写十六进制字符串，无分隔符
     */
    public static final String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        int sum = 0;
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF gives the unsigned value, so byte -1 becomes "ff" rather than a
            // sign-extended string. A single digit such as "a" for 0x0A gets a leading 0 to keep
            // two characters per byte.
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2) {sb.append(0);}
            sb.append(sTemp.toUpperCase());
            sum++;
        }
        return sb.toString();
    }
    
    /**
     * bytes转换成一个十六进制字符串，用于显示
     * @param b byte[] b byte数组
     * @return String 每个Byte值之间空格分隔
     */
    public static final String bytesToHexStringForPrint(byte[] b) 
    {
        StringBuffer sb = new StringBuffer(b.length);
        String sTemp;
        // The output starts with a line break, each byte is followed by a space, and a new line is
        // started after every 16th byte, giving rows of 16.
        sb.append("\r\n");
        int sum = 0;
        for (int i = 0; i < b.length; i++) 
        {
            sTemp = Integer.toHexString(0xFF & b[i]);
            if (sTemp.length() < 2) 
            {
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase()).append(" ");
            sum++;
            if (sum % 16 == 0) 
            {
                sb.append("\r\n");
            }
        }
        return sb.toString();
    }
    
    /**
     * bytes转换成一个对象
     * @param b byte[] b byte数组
     * @return Object 反序列化得到的对象
     */
    public static final Object bytesToObject(byte[] b) throws IOException, ClassNotFoundException
    {
        ByteArrayInputStream byteIn  = new ByteArrayInputStream(b);
        // Reads one object written by Java serialization, as objectToBytes produces.
        ObjectInputStream    objecIn = new ObjectInputStream(byteIn);
        Object obj = objecIn.readObject();
        objecIn.close();
        return obj;
    }
    
    /**
     * 将长度为2的byte数组转换为int，长度不符时返回0
     * @param bs
     * @return
     */
    public static int bytesToIntWhereByteLengthEquals2(byte[] bs) 
    {
    	int ret = 0;
    	// A wrong length returns 0, which looks the same as the valid input {0x00, 0x00}.
    	if (bs.length != 2)
    	{
    		System.out.println("所要转换的数组长度不符合要求，转换失败");
    		return ret;
    	}
    	byte[] temp = {(byte)0x00, (byte)0x00};
    	byte[] intbs = new byte[4];
    	// The two bytes go into the low half of a four-byte big-endian buffer, so {0x01, 0x02}
    	// becomes 0x00000102 = 258. The result is never negative.
    	System.arraycopy(temp, 0, intbs, 0, 2);
    	System.arraycopy(bs, 0, intbs, 2, 2);
    	ret = byteToInt(intbs);
    	return ret;
    }
    
    
    /**
     * 将对象转换为byte数组
     * @param obj
     * @return
     * @throws IOException
     */
    public static final byte[] objectToBytes(Serializable obj) throws IOException
    {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	ObjectOutputStream    out = new ObjectOutputStream(bos);
    	out.writeObject(obj);
    	// ObjectOutputStream buffers data internally, so it is flushed and closed before the bytes
    	// are taken from the underlying stream.
    	out.flush();
    	out.close();
    	return bos.toByteArray();
    }
    
    /**
     * 将对象转换为16进制的的字符串
     * @param obj
     * @return
     * @throws IOException
     */
    public static final String objectToHexString(Serializable obj) throws IOException
    {
    	byte[] b = objectToBytes(obj);
    	return bytesToHexString(b);
    }
    
    
    /**
     * 将16进制的的字符串转换为对象
     * @param hex
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static final Object hexStringToObject(String hex) throws IOException, ClassNotFoundException
    {
    	// This reverses objectToHexString, because the uppercase hex it writes is what
    	// hexStringToByte's table reads.
    	byte[] b = DataConverter.hexStringToByte(hex);
    	return bytesToObject(b);
    }
    
    /**
     * BCD转字符串
     * @param bytes
     * @return
     */
    public static String bcd2Str(byte[] bytes) 
	{
		StringBuffer temp = new StringBuffer(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) 
		{
			// Each nibble is appended as a decimal number, high nibble first.
			temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
			temp.append((byte) (bytes[i] & 0x0f));
		}
		// One leading "0" is removed, so {0x01, 0x23} gives "0123" and then "123", undoing the
		// padding str2Bcd adds for odd lengths.
		return temp.toString().substring(0, 1).equalsIgnoreCase("0") ? temp
				.toString().substring(1) : temp.toString();
	}
    
    /**
     * 字符串转BCD
     * @param asc
     * @return
     */
    public static byte[] str2Bcd(String asc) {
		int len = asc.length();
		int mod = len % 2;

		// Odd-length input is padded on the left with "0", so "123" becomes "0123" and packs to
		// {0x01, 0x23}.
		if (mod != 0) {
			asc = "0" + asc;
			len = asc.length();
		}

		byte abt[] = new byte[len];
		if (len >= 2) {
			len = len / 2;
		}

		byte bbt[] = new byte[len];
		abt = asc.getBytes();
		int j, k;

		// Each character pair becomes one byte. A digit gives its value, and letters in either
		// case count up from 10, so "1a" gives 0x1A.
		for (int p = 0; p < asc.length() / 2; p++) {
			if ((abt[2 * p] >= '0') && (abt[2 * p] <= '9')) {
				j = abt[2 * p] - '0';
			} else if ((abt[2 * p] >= 'a') && (abt[2 * p] <= 'z')) {
				j = abt[2 * p] - 'a' + 0x0a;
			} else {
				j = abt[2 * p] - 'A' + 0x0a;
			}

			if ((abt[2 * p + 1] >= '0') && (abt[2 * p + 1] <= '9')) {
				k = abt[2 * p + 1] - '0';
			} else if ((abt[2 * p + 1] >= 'a') && (abt[2 * p + 1] <= 'z')) {
				k = abt[2 * p + 1] - 'a' + 0x0a;
			} else {
				k = abt[2 * p + 1] - 'A' + 0x0a;
			}

			int a = (j << 4) + k;
			byte b = (byte) a;
			bbt[p] = b;
		}
		return bbt;
	}
    
    /**
     * 对字符串生成MD5摘要,并用十六进制编码
     * @param str
     * @return
     */
    public static String MD5EncodeToHex(String str)
    {
    	// An MD5 digest is 16 bytes, so this normally returns 32 uppercase hex characters.
    	byte[] stro = DataConverter.MD5Encode(str);
    	return bytesToHexString(stro);
    }
    
    /**
     * 对字符串生成MD5摘要
     * @param str
     * @return
     */
    public static byte[] MD5Encode(String str)
    {
    	// getBytes() uses the platform default charset, so non-ASCII text can hash differently on
    	// different platforms.
    	return MD5Encode(str.getBytes());
    }
    
    /**
     * 对byte数组生成MD5摘要
     * @param bytes
     * @return
     */
    public static byte[] MD5Encode(byte[] bytes)
    {
    	byte[] result = null;
    	try
    	{
    		// If MD5 is not available, the exception is printed and an empty array is returned
    		// instead of throwing.
    		MessageDigest md = MessageDigest.getInstance("MD5");
    		result = md.digest(bytes);
    	}
    	catch (NoSuchAlgorithmException e) 
    	{
			e.printStackTrace();
			result = new byte[0];
		}
    	return result;
    }

    
	/**
	 *整型转成byte数组
	 *@param i int
	 */
	public static byte[] intToByte(int i)
	{
		byte[] abyte0 = new byte[4];
	    // Big-endian: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}. The cast to byte keeps only the
	    // low 8 bits, so the sign extension from >> on the top byte does not matter.
	    abyte0[0] = (byte)((0xff000000 & i) >> 24);
	    abyte0[1] = (byte)((0xff0000 & i) >> 16);
	    abyte0[2] = (byte)((0xff00 & i) >> 8);
	    abyte0[3] = (byte)(0xff & i);
	    return abyte0;
	}

	/**
	 *字节数组转换成int
	 *@param byte0 byte[]
	 */
	public static int byteToInt(byte byte0[])
	{
	    int i = 0;
	    for(int k = 0; k < byte0.length; k++)
	    {
	        // Byte k is shifted to bit position 8*(3-k), so a four-byte array is read big-endian.
	        // An array shorter than four fills from the high end, so {0x01} gives 0x01000000.
	        int shifted = byte0[k] << 8 * (3 - k);
	        switch(k)
	        {
	        default:
	            break;
	
	        case 0:
	            // Each mask removes the sign-extended high bits of a negative byte; for example,
	            // byte 0xFF at k=3 gives -1, masked with 255 to 255.
	            shifted &= -16777216;
	            break;
	
	        case 1:
	            shifted &= 0xff0000;
	            break;
	
	        case 2:
	            shifted &= 65280;
	            break;
	
	        case 3:
	            shifted &= 255;
	            break;
	        }
	        i |= shifted;
	    }
	
	    return i;
	}
	
	/**
	 *字符转为byte[]
	 *@param data char
	 */
	public static byte[] charToByte(char data){
	     int n = data;
	     byte[] b = new byte[2];
	     // Fills from the last index backwards, so 'A' (0x41) gives {0x00, 0x41}, big-endian.
	     for(int i = b.length -1 ;i>-1; i--){
	          b[i] = new Integer(n&0xff).byteValue();
	          n = n >> 8;    
	     }   
	     return b;
	}
	
	/**
	 *byte[]转为char
	 *@param b byte[]
	 */
	public static char byteToChar(byte[] b)
	{ 
	   int res=0; 
	   // Adding 256 to a negative byte turns it into its unsigned value, 0 to 255, before the two
	   // bytes are joined high byte first.
	   if(b[0]>=0)
		   res +=b[0];
	   else
		   res+=(256+b[0]);
	   res<<=8;
	   if(b[1]>=0)
		   res +=b[1];
	   else
		   res+=(256+b[1]);
	   return (char)res;  
	}
	
	/**
	 *将double转为byte
	 *@param num double
	 */
	public static byte[] doubleToByte(double num)
	{
		 byte[] b = new byte[8];
		 long data = Double.doubleToLongBits(num);
		 for (int i = 0; i < b.length; i++) 
		 {
			 // The lowest byte of the IEEE 754 bit pattern is stored first, making the array
			 // little-endian.
			 b[i] = new Long(data).byteValue();
			 data >>= 8;
		 }
	 	 return b;
	}
	
	/**
	 *将byte转为double
	 *@param bArray byte[]
	 */
	public static double byteToDouble(byte[] bArray)
	{
		 // Reads the little-endian layout doubleToByte writes, with bArray[0] as the lowest byte.
		 // After each OR, the mask clears the sign extension that the newly added byte carried
		 // into the higher bits.
		 double d = Double.longBitsToDouble(((((((bArray[0] & 0xffL | (long) bArray[1] << 8) & 0xffffL
				    | (long) bArray[2] << 16) & 0xffffffL | (long) bArray[3] << 24) & 0xffffffffL
				    | (long) bArray[4] << 32) & 0xffffffffffL | (long) bArray[5] << 40) & 0xffffffffffffL
				    | (long) bArray[6] << 48) & 0xffffffffffffffL | (long) bArray[7] << 56);
	 	 return d;
	}
	
	/**
	 *直接将byte转为double，有时不准确
	 *@param bArray byte[]
	 */
	public static double fromByteToDouble(byte[] bArray)
	{
 		String result="";
		char temp[]=new char[bArray.length];
		for(int i=0;i<bArray.length;i++)
		{
			// Each byte is taken as one character of decimal text, so the bytes of "3.5" give 3.5.
			// Text that does not parse makes Double.parseDouble throw NumberFormatException.
			temp[i]=(char)bArray[i];
			result=result+temp[i];
		}
		return Double.parseDouble(result);
	}
	
	/**
	 *将byte转为2进制
	 *@param bArray byte[]
	 */
	public static String byteToBinaryString(byte[] bArray)
	{
		StringBuffer str=new StringBuffer();
		BitSet bitSet=new BitSet(8*bArray.length);
		int j=0;
		for(int i=0;i<bArray.length;i++)
		{
			// The mask starts at 128 so each byte's bits are recorded most significant first; 0x05
			// becomes "00000101".
			int mask=128;
			for(int m=0;m<8;m++)
			{
				boolean set=((bArray[i]&mask)!=0);
				bitSet.set(j++, set);
				mask=mask>>1;
			}
		}
		for(int k=0;k<bArray.length*8;k++)
		{
			boolean flag=bitSet.get(k);
			if(flag)
				str.append("1");
			else
				str.append("0");
		}
		return str.toString();
	}
	
	/**
	 *将2进制转为byte
	 *@param byteString 2进制String
	 */
	public static byte[] binaryStrToBytes(String byteString)
	{
		// The input must be a whole number of bytes, and any character other than '0' or '1' also
		// throws a RuntimeException.
		if(byteString.length()%8 != 0)
			throw new RuntimeException("所要转换的二进制字符串长度不是8的整数倍，转换失败");
		char[] temp=byteString.toCharArray();
		BitSet bitset=new BitSet(temp.length);
		for(int i=0; i<temp.length; i++)
		{
			switch(temp[i])
			{
				case '0':
					bitset.set(i, false);
					break;
				case '1':
					bitset.set(i, true);
					break;
				default:
					System.out.println("二进制字符串含有0、1之外的其他字符");
					throw new RuntimeException("所要转换的二进制字符串含有0、1之外的字符，无法进行转换");
			}
		}
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		byte[] retBytes=new byte[byteString.length()/8];
		int mask=0x80;
		int value=0x00;
		for(int i=0;i<byteString.length();i++)
		{
 			if(bitset.get(i))
				value=value|mask;
			mask=mask>>1;
			// Once the mask has moved across eight bits and reached zero, the collected byte is
			// written and the mask and value reset. For example, "10000001" gives 0x81.
			if(mask==0)
			{
				baos.write(value);
				mask=0x80;
				value=0x00;
			}
		}
		return baos.toByteArray();
	}
	
	/**
	 *将byte[]转为字符串
	 *@param byteArray byte[]
	 */
	public static String byteArrayToStr(byte[] byteArray)
	{
		String result="";
		for(int i=0;i<byteArray.length;i++)
		{
			// The signed decimal value of each byte is appended with no separator, so {1, -2}
			// gives "1-2".
			result=result+byteArray[i];
		}
		return result;
	}
	
	/**
	 * description:将map转换为json串
	 * @param map
	 * @return
	 */
	public static String mapToJsonString(Map<String, String> map){
		if( null == map){
			return null;
		}
        Iterator i = null;  
        int j = 1;
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        // Entries follow the map's iteration order. Keys and values are written as-is between
        // double quotes.
        for (i = map.keySet().iterator(); i.hasNext();) {  
            Object obj = i.next();
            sb.append("\"");
            sb.append(obj.toString());
            sb.append("\"");
            sb.append(":");
            sb.append("\"");
            sb.append(map.get(obj).toString());
            sb.append("\"");
            // j counts entries, so a comma goes after every entry except the last.
            if(j!= map.size()){
                sb.append(",");
            }
            j = j + 1;
        } 
        sb.append("}");
	    return sb.toString();
	}
	
	public static Map jsonStrToMap(String jsonStr){
		Map<String, String> map = new HashMap<String, String>();
		System.out.println("jsonStr = " + jsonStr + ";jsonStr.length = " + jsonStr.length());
		// Parses the shape that mapToJsonString produces. The outer braces are removed, and "{}"
		// gives an empty map.
		String body = jsonStr.substring(1, jsonStr.length()-1);
		if (body.length() == 0) {
			return map;
		}
		// The first and last quotes are removed before splitting on the quote-comma-quote
		// separator. For {"a":"1","b":"2"} this gives a":"1 and b":"2.
		String[] temp = body.substring(1, body.length()-1).split("\",\"");
		for (int i = 0; i < temp.length; i ++){
			// A limit of 2 splits only at the first quote-colon-quote, so any later such sequence
			// stays in the value.
			String[] pair = temp[i].split("\":\"", 2);
			System.out.println("key = " + pair[0] + ";first.length = " + pair[0].length());
			System.out.println("value = " + pair[1] + ";second.length = " + pair[1].length());
			map.put(pair[0], pair[1]);
		}
		return map;
	}
	
	/**
	 * 描述： 不满足长度的话在右边补0
	 * @param str
	 * @return
	 */
	public static String addZeroRightToMod16Equal0(String str){
		StringBuffer sbulder = null;  
		// Pads on the right with '0' up to the next multiple of 16; "ABC" gets 13 zeros. An empty
		// string is returned unchanged.
		if(str.length()%16 != 0){
			sbulder = new StringBuffer(str);
			while(sbulder.length()%16 != 0){
				sbulder.append("0");
			}
			return sbulder.toString();
		}
		return str;
	}
	
	/**
	 * 描述： 不满足长度的话在左边补0
	 * @param str
	 * @return
	 */
	public static String addZeroLeftToMod16Equal0(String str){
		StringBuffer sbulder = null;  
		StringBuffer sbulderReal = null ;  
		if(str.length()%16 != 0){
			sbulder = new StringBuffer(str);
			// Each pass builds a new buffer with one more leading '0', until the length is a
			// multiple of 16.
			while(sbulder.length()%16 != 0){
				sbulderReal = new StringBuffer();
				sbulderReal.append("0");
				sbulderReal.append(sbulder);
				sbulder = sbulderReal ;  
			}
			return sbulder.toString();
		}
		return str;
	}
	
	/**
	 * int数组逐位异或运算
	 * @param pb
	 * @param pb2
	 * @return int[] 异或结果
	 */
	public static int[] diffOr(int[] pb,int[] pb2){
		// The result length comes from pb, so pb2 must be at least as long.
		int len = pb.length;
		int[] result = new int[len];
		for (int i = 0; i< len;i++)
		{
			result[i] = pb[i] ^ pb2[i];
		}
		return result;
	}
	
	/**
	 * 描述： 将byte数组按十六进制解析为int
	 * @param abyte0
	 * @return int
	 */
	public static int bytesToIntWhereLengthEqual1(byte[] abyte0)
	{
		// The bytes are parsed as unsigned hex, so {0xFF} gives 255, not -1. Input above
		// 0x7FFFFFFF, or an empty array, makes parseInt throw NumberFormatException.
		String inttemp = bytesToHexString(abyte0);
		int iReturn = Integer.parseInt(inttemp,16);

		return iReturn;
	}
	
	
	/**
	 * 描述： 解析流程码，首字节为个数，之后每个码按首位0取2字节、10取1字节、11取3字节
	 * @param abyte0 数组
	 * @return String 各部分十六进制串，以#分隔
	 */
	public static String dealFlowCode(byte[] abyte0)
	{
		int index = 0;
		StringBuffer sb = new StringBuffer();

		byte alen[] = new byte[1];
		// The first byte holds the number of codes. It is also written to the output as hex.
		System.arraycopy(abyte0, index, alen, 0, alen.length);
		index+=alen.length;
		sb.append(bytesToHexString(alen)).append("#");

		int len = bytesToIntWhereLengthEqual1(alen);
		byte[] first = null;
		for(int i =0 ;i < len;i ++)
		{
			byte[] codealen = new byte[1];
			// The lead byte is inspected without advancing the index, so the copied code includes
			// that lead byte.
			System.arraycopy(abyte0, index, codealen, 0, codealen.length);
			String temp = byteToBinaryString(codealen);

			// A leading 0 bit means two bytes, 10 means one byte and 11 means three bytes. For
			// example, {0x02, 0x12, 0x34, 0x85} gives "02#1234#85#". Input that ends before the
			// codes it announces makes System.arraycopy throw.
			String codehead = temp.substring(0, 1);
			if ("0".equals(codehead))
			{
				//取2个字节
				first = new byte[2];
				System.arraycopy(abyte0, index, first, 0, first.length);
				sb.append(bytesToHexString(first)).append("#");
				index+=2;
			}
			else
			{
				codehead = temp.substring(0, 2);
				if ("10".equals(codehead))
				{

					first = new byte[1];
					System.arraycopy(abyte0, index, first, 0, first.length);
					sb.append(bytesToHexString(first)).append("#");
					index+=1;
				}
				else if ("11".equals(codehead))
				{
					//取3个字节
					first = new byte[3];
					System.arraycopy(abyte0, index, first, 0, first.length);
					sb.append(bytesToHexString(first)).append("#");
					index+=3;
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * 将int的低16位转为2字节数组（高位在前）
	 * @param result
	 * @return
	 */
	public static byte[] intToHexBytes(int result) {
		byte[] t = new byte[2];
		// Only the low 16 bits are kept, high byte first, so 300 gives {0x01, 0x2C}.
		t[0] = (byte) ((result & 0xff00) >> 8);
		t[1] = (byte) (result & 0xff);
		return t;
	}
	
	/**
	 * 去掉pbcData开头2个字节的长度
	 * @param pbcData
	 * @return
	 */
	public static byte[] subLength(byte[] pbcData){
		// This reverses addLength. Input shorter than two bytes gives a negative array size and
		// throws.
		byte[] temp = new byte[pbcData.length-2];
		System.arraycopy(pbcData, 2, temp, 0, temp.length);
		
		return temp;
	}
	
	/**
	 * 为pbcData添加表述长度2个字节
	 * @param pbcData
	 * @return
	 */
	public static byte[] addLength(byte[] pbcData){
		byte[] temp = new byte[pbcData.length+2];
		// The two-byte big-endian prefix holds the payload length, so three bytes get the prefix
		// {0x00, 0x03}. A length above 65535 keeps only its low 16 bits.
		byte[] lengthBytes = intToHexBytes(pbcData.length);
		System.arraycopy(lengthBytes, 0, temp, 0, lengthBytes.length);
		System.arraycopy(pbcData, 0, temp, 2, pbcData.length);
		
		return temp;
	}
	
	/**
	 * 截取从begin(含)到end(不含)的数组
	 * @param byteArr
	 * @param begin 开头
	 * @param end 结束
	 * @return
	 */
	public static byte[] subByteArray(byte[] byteArr, int begin, int end){
		// When begin is greater than end, the same array is returned, not a copy. When begin
		// equals end, the result is an empty array.
		if( begin > end){
			return byteArr;
		}
		byte[] temp = new byte[end-begin];
		System.arraycopy(byteArr, begin, temp, 0, end - begin);
		return temp;
	}
	
	/**
	 * 截取从begin到末尾的数组
	 * @param byteArr
	 * @param begin 开头
	 * @return
	 */
	public static byte[] subByteArray(byte[] byteArr, int begin){
		// A start past the end returns the same array. A start equal to the length gives an empty
		// array.
		if( begin > byteArr.length){
			return byteArr;
		}
		byte[] temp = new byte[byteArr.length-begin];
		System.arraycopy(byteArr, begin, temp, 0, byteArr.length - begin);
		return temp;
	}
	
	/**
	 * App显示样式处理
	 * @param abyte
	 * @return
	 */
	public static List<Map<String, Object>> dealShowModel(byte[] abyte){
		List<Map<String, Object>> reList = new ArrayList<Map<String, Object>>();
		
		String styleCode;//样式编码
		String reTipValue;//提示信息
		
		int index = 0;
		byte num[] = new byte[1];
		// Layout: a count byte, then for each entry a style byte, a length byte and that many text
		// bytes.
		System.arraycopy(abyte, index, num, 0, num.length);
		index+=num.length;
		int numINT = bytesToIntWhereLengthEqual1(num);
		for(int i = 0; i < numINT; i++){
			Map<String, Object> reMap = new HashMap<String, Object>();
			byte[] style = new byte[1];
			System.arraycopy(abyte, index, style, 0, style.length);
			index+=style.length;
			// styleCode is stored as two uppercase hex characters; style byte 0x02 gives "02".
			styleCode = bytesToHexString(style);
			reMap.put("styleCode", styleCode);
			
			byte[] tipValueLength = new byte[1];
			System.arraycopy(abyte, index, tipValueLength, 0, tipValueLength.length);
			index+=tipValueLength.length;
			
			int tipValueLengthINT = bytesToIntWhereLengthEqual1(tipValueLength);
			byte[] tipValue = new byte[tipValueLengthINT];
			System.arraycopy(abyte, index, tipValue, 0, tipValue.length);
			index+=tipValue.length;
			
			try {
				// The text bytes are decoded as GB2312. If that charset is unsupported, the map
				// keeps only styleCode.
				reTipValue = new String(tipValue,"GB2312");
				reMap.put("tipValue", reTipValue);
			} catch (UnsupportedEncodingException e) {
				
			}
			
			reList.add(reMap);
		}
		return reList;
	}
	
	/**
	 * 在字符串右边补F至长度i
	 * @param str
	 * @param i
	 * @return
	 */
	public static String addFlast(String str, int i) {
		String temp = "";
		// Input already longer than i is returned as it is; otherwise 'F' is appended until the
		// length is i, so "12" with 4 gives "12FF".
		if (str.length() > i)
			return str;
		while (str.length() < i)
			str = str + "F";
		return str;
	}
	
	/**
	 * 在字符串右边补0至长度i
	 * @param str
	 * @param i
	 * @return
	 */
	public static String addFlastZero(String str, int i) {
		String temp = "";
		// Works like addFlast but pads with '0', so "12" with 4 gives "1200".
		if (str.length() > i)
			return str;
		while (str.length() < i)
			str = str + "0";
		return str;
	}
	
	/**
	 * 为byte数组最右边添加byte数组
	 * @param b
	 * @param a
	 * @return
	 */
	public static byte[] append(byte[] b,byte[] a)//b+a
	{
		byte[] temp = null;
		// A null first array is treated as empty, so the result is a copy of a.
		if (null == b)
		{
			temp = new byte[a.length];
			System.arraycopy(a, 0, temp, 0, a.length);
			
		}
		else
		{
			temp = new byte[b.length + a.length];
			System.arraycopy(b, 0, temp, 0, b.length);
			System.arraycopy(a, 0, temp, b.length, a.length);
		}
		
		return temp;
		
	}
	
	
	/**
	 * 为字符串数组最右边添加字符串数组
	 * @param stringArr1
	 * @param stringArr2
	 * @return
	 */
	public static String[] stringArrayAppend(String[] stringArr1,String[] stringArr2){
		String[] tempStringArr = null;
		// A null first array is treated as empty; otherwise the two arrays are joined in order.
		if (null == stringArr1)
		{
			tempStringArr = new String[stringArr2.length];
			System.arraycopy(stringArr2, 0, tempStringArr, 0, tempStringArr.length);
		}
		else
		{
			tempStringArr = new String[stringArr1.length + stringArr2.length];
			System.arraycopy(stringArr1, 0, tempStringArr, 0, stringArr1.length);
			System.arraycopy(stringArr2, 0, tempStringArr, stringArr1.length, stringArr2.length);
		}
		
		return tempStringArr;
	}
	
	/**
	 * 在右边补0直到长度为8的整数倍
	 * @param b
	 * @return
	 */
	public static byte[] addZeroRightToMod8(byte[] b) {
		byte[] temp = new byte[]{0x00};
		// One zero byte is added per pass through copyarray, so a five-byte array grows to eight.
		// Arrays that are already a multiple of 8, including empty ones, are returned as they are.
		if(b.length%8 != 0){
			while(b.length%8 != 0){
				b = copyarray(b, temp);
			}
			return b;
		}
		return b;
	}
	
	public static byte[] copyarray(byte[] b,byte[] a)//b+a
	{
		// Unlike append, this has no null check on b.
		byte[] temp = new byte[b.length + a.length];
		System.arraycopy(b, 0, temp, 0, b.length);
		System.arraycopy(a, 0, temp, b.length, a.length);
		return temp;
	}
	
	/**
	 * description:往右添加空格填充
	 * @param value 待填充字符串
	 * @param length 总共长度
	 * @throws UnsupportedEncodingException 
	 */
	public static String addSpaceRight(String value, int length) throws UnsupportedEncodingException{
		StringBuffer sb = new StringBuffer();
		sb.append(value);
		// Length is counted in GBK bytes, not characters, so a Chinese character counts as two.
		// For example, "中" padded to 4 gets two spaces.
		while(sb.toString().getBytes("GBK").length < length){
			sb.append(" ");
		}
		return sb.toString();
	}
}
