/*
 * Packs a public key, identified by a 5-byte RID and an index byte, into add or delete payloads
 * from hex-string fields. Callers set the fields, call a builder, and on a null result read the
 * reason from getErrorMessage. Nothing assigns expire, so it stays empty, and the two add builders
 * therefore write identical bytes.
 */
package com.welbera.keypos.pojo;

import com.welbera.keypos.Util.Util;

/**
 * 公钥管理类
 *
 */
public class PublicKey {
	/**
	 * 公钥索引，操作公钥的
	 */
	private byte publicKeyIndex=0;
	/**
	 *  RID
	 *  	ANS,10byte
	 */
	private String rid="";
	
	/**
	 * 公钥模
	 * 
	 * BYTE[120]
	 */
	private String publicKeyModulus = "";
	
	/**
	 * 公钥指数
	 */
	private String publicKeyExponent = "";
	
	/**
	 * HASH值
	 * ANS,20byte
	 */
	private String hash = "";
	
	/**
	 * 公钥有效期
	 */
	private String expire = "";
	
	/**
	 * 错误信息
	 */
	private String errorMessage = "";	

	/**
	 * 设置RID
	 */
	public void setRID(String rid){
		// Every builder requires exactly 10 hex digits here, packed as 5 bytes.
		this.rid = rid;
	}
	
	/**
	 * 公钥索引
	 */
	public void setPublicKeyIndex(byte publicKeyIndex) {
		this.publicKeyIndex = publicKeyIndex;
	}

	/**
	 * 公钥模
	 */
	public void setPublicKeyModulus(String publicKeyModulus) {
		this.publicKeyModulus = publicKeyModulus;
	}

	/**
	 * 公钥指数
	 */
	public void setPublicKeyExponent(String publicKeyExponent) {
		this.publicKeyExponent = publicKeyExponent;
	}

	/**
	 * HASH值
	 */
	public void setHash(String hash) {
		// Both add builders require exactly 40 hex digits here, packed as 20 bytes.
		this.hash = hash;
	}

	
	/**
	 * 添加一个公钥(QPBOC)
	 */
	public byte[] toAddAPublicKeyData(){
		/*
		 * 长度为
		 * RID长度+
		 * PublicKeyIndex长度+
		 * 条目长度+
		 * 认证方法常量1+
		 * 保留1+
		 * 公钥模长度1+
		 * 公钥模+
		 * 公钥指数长度1+
		 * 公钥指数+
		 * 有效期+
		 * HASH值
		 */
		int dataLength = rid.length()/2+1+3+2+publicKeyModulus.length()/2+1+publicKeyExponent.length()/2+hash.length()/2;
		// The fixed part is RID 5, plus 7 (index, 2-byte entry length, two constant bytes, and the
		// modulus and exponent length bytes), plus hash 20. A 128-byte modulus and a 1-byte
		// exponent give 5+7+128+1+20=161. expire is not in the sum; it is always the empty string
		// here, so it writes nothing.
		byte[] data = new byte[dataLength];

		if(rid.length()!=10){
			errorMessage="rid length should be 10";
			return null;
		}
		
		if(publicKeyModulus.length()==0 || publicKeyModulus.length()%2==1){
			errorMessage="publicKeyModulus length error";
			return null;
		}
		
		if(publicKeyExponent.length()==0 || publicKeyExponent.length()%2==1){
			errorMessage="publicKeyExponent length error";
			return null;
		}
		
		if(hash.length() != 40){
			errorMessage="hash length should be 40";
			return null;
		}
		
		int index = 0;
		
		System.arraycopy(Util.StringToBytes(rid), 0, data, index, rid.length()/2);
		index+=rid.length()/2;

		data[index++]=this.publicKeyIndex;
		
		// The entry length counts the bytes after this 2-byte field: dataLength minus RID 5, index
		// 1 and the field's own 2. In the example above this is 161-8=153, split into two bytes by
		// Util.getNumHigh and Util.getNumLow.
		data[index++]=Util.getNumHigh(dataLength-8);
		data[index++]=Util.getNumLow(dataLength-8);
		
		// Two constant 0x01 bytes fill the two slots that the layout comment names before the
		// modulus length.
		data[index++]=0x01;
		data[index++]=0x01;

		data[index++]=Util.getNumLow(publicKeyModulus.length()/2);
		System.arraycopy(Util.StringToBytes(publicKeyModulus), 0, data, index, publicKeyModulus.length()/2);
		index+=publicKeyModulus.length()/2;

		data[index++]=Util.getNumLow(publicKeyExponent.length()/2);
		System.arraycopy(Util.StringToBytes(publicKeyExponent), 0, data, index, publicKeyExponent.length()/2);
		index+=publicKeyExponent.length()/2;
		
		// expire has no setter, so this copies zero bytes and index does not change.
		System.arraycopy(Util.StringToBytes(expire), 0, data, index, expire.length()/2);
		index+=expire.length()/2;
		
		System.arraycopy(Util.StringToBytes(hash), 0, data, index, hash.length()/2);
		index+=hash.length()/2;
		
		// Catches a mismatch between the size formula and the writes; a non-empty expire would
		// trip it, because that field is not in the sum.
		if(index!=dataLength){
			errorMessage="data length error";
			return null;
		}
		
		return data;
	}
	/**
	 * 添加一个公钥(QPBOC)新版
	 */
	public byte[] toAddAPublicKeyDataNew(){
		/*
		 * 长度为
		 * RID+
		 * 公钥索引+
		 * 条目长度2+
		 * 完整性校验类型1+
		 * 公钥算法指示1+
		 * 公钥模长度1+
		 * 公钥模+
		 * 公钥指数长度1+
		 * 公钥指数+
		 * HASH值
		 */
		int dataLength = rid.length()/2+1+3+2+publicKeyModulus.length()/2+1+publicKeyExponent.length()/2+hash.length()/2;
		// Uses the same size formula and checks as toAddAPublicKeyData; the only difference is
		// that no expire field is written.
		byte[] data = new byte[dataLength];

		if(rid.length()!=10){
			errorMessage="rid length should be 10";
			return null;
		}
		
		if(publicKeyModulus.length()==0 || publicKeyModulus.length()%2==1){
			errorMessage="publicKeyModulus length error";
			return null;
		}
		
		if(publicKeyExponent.length()==0 || publicKeyExponent.length()%2==1){
			errorMessage="publicKeyExponent length error";
			return null;
		}
		
		if(hash.length() != 40){
			errorMessage="hash length should be 40";
			return null;
		}
		
		int index = 0;
		
		System.arraycopy(Util.StringToBytes(rid), 0, data, index, rid.length()/2);
		index+=rid.length()/2;

		data[index++]=this.publicKeyIndex;
		
		data[index++]=Util.getNumHigh(dataLength-8);
		data[index++]=Util.getNumLow(dataLength-8);
		
		data[index++]=0x01;
		data[index++]=0x01;

		data[index++]=Util.getNumLow(publicKeyModulus.length()/2);
		System.arraycopy(Util.StringToBytes(publicKeyModulus), 0, data, index, publicKeyModulus.length()/2);
		index+=publicKeyModulus.length()/2;

		data[index++]=Util.getNumLow(publicKeyExponent.length()/2);
		System.arraycopy(Util.StringToBytes(publicKeyExponent), 0, data, index, publicKeyExponent.length()/2);
		index+=publicKeyExponent.length()/2;
		
		System.arraycopy(Util.StringToBytes(hash), 0, data, index, hash.length()/2);
		index+=hash.length()/2;
		
		if(index!=dataLength){
			errorMessage="data length error";
			return null;
		}
		
		return data;
	}
	/**
	 * 删除一个公钥(QPBOC)
	 */
	public byte[] toDeleteAPublicKeyData(){
		/*
		 * 长度为
		 * RID长度+
		 * 公钥索引
		 */
		int dataLength = 6;
		// The RID's 5 bytes plus the index byte; only the RID length is checked.
		byte[] data = new byte[dataLength];
		
		
		if(rid.length()!=10){
			errorMessage="rid length should be 10";
			return null;
		}
		
		int index = 0;
		
		System.arraycopy(Util.StringToBytes(rid), 0, data, index, rid.length()/2);
		index+=rid.length()/2;

		data[index++]=this.publicKeyIndex;
		
		
		return data;
	}
	
	/**
	 * 获取错误信息
	 */
	public String getErrorMessage(){
		// Only the failure paths assign this, so it keeps the last failure's text.
		return this.errorMessage;
	}

}
