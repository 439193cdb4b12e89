/*
 * Provides key-pair creation, public-key retrieval, private-key operations and certificate storage
 * on the secure module through CmdSafetyCertification. Each method passes its arguments to the
 * command layer and decodes the returned bytes. The first byte is a status, and variable fields
 * carry a two-byte length prefix read with LengthUtil.llvar2Len. A null or too-short response
 * yields a default result object rather than an exception.
 */
package com.evretec.smartposapi.safetycerti;

import com.evretec.command.safetycerti.CmdSafetyCertification;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.AccessResult;
import com.evretec.smartposapi.terminal.OperationResult;
import com.evretec.smartposapi.terminal.PbpvKeyPair;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

public class SafetyCertification {
	
	private SafetyCertification() {
		
	}

	private static SafetyCertification self = null;
	
	public static final byte ALGORITHM_IDENTIFIER_SM2 = 0x01;
	public static final byte ALGORITHM_IDENTIFIER_RSA = 0x02;
	public static final byte CALCULATIONMODE_CRT = 0x00;
	public static final byte CALCULATIONMODE_STD = 0x01;
	public static final byte ACCESSMODE_SET = 0x00;
	public static final byte ACCESSMODE_GET = 0x01;
	
	/**
	 * The second null check inside the lock keeps two threads that both saw null from each
	 * constructing an instance.
	 */
	public static SafetyCertification getInstance()
	{
		
		if(self == null) {
			
			synchronized(SafetyCertification.class) {
				if(self == null) {
					self = new SafetyCertification();
				}
			}
			
		} 
		
		return self;
	
	}
	
	/**
	 * 创建密钥
	 * @param algorithmIdentifier 该字节用来标识算法，如果为1，则为SM2算法，如果为2，则为RSA算法。
	 * @param keyLength 密钥长度
	 * @param fileName 文件名，此值不支持中文，语言必须为ascii编码
	 * @return true or false
	 * @throws SDKException 
	 */
	public boolean createKeyPair(byte algorithmIdentifier, int keyLength, byte[] fileName) throws SDKException
	{
		boolean bret = false;
		
		// keyLength is cast to short before being split into two bytes, so values outside the
		// short range are truncated before they are sent.
		byte[] lenghtBuffer = StringUtil.shortToByteArrayTwo((short)keyLength);
		
		byte[] result = CmdSafetyCertification.getInstance().createKeyPair(algorithmIdentifier,
				lenghtBuffer, fileName);
		
		if(result != null && result.length > 0) {
			
			// Only a first byte of 0x00 counts as success; a null or empty response also gives
			// false.
			if(result[0] == 0x00) {
				bret = true;
			}
			
		}
		
		return bret;
	}
	
	/**
	 * 获取密钥
	 * @param algorithmIdentifier 该字节用来标识算法，如果为1，则为SM2算法，如果为2，则为RSA算法。
	 * @param fileName 文件名，此值不支持中文，语言必须为ascii编码
	 * @return PbpvKeyPair
	 * @throws SDKException
	 */
	
	public PbpvKeyPair getKeyPair(byte algorithmIdentifier, byte[] fileName) throws SDKException
	{
		byte[] result = CmdSafetyCertification.getInstance().getKeyPair(algorithmIdentifier, fileName);
		PbpvKeyPair pbpvKeyPair = new PbpvKeyPair();
		
		// Expected layout: status byte, 3-byte public exponent, length-prefixed modulus length
		// written as text, then the length-prefixed public key. With three bytes or fewer, the
		// empty PbpvKeyPair is returned, and a non-zero status returns with only the status set.
		if(result != null && result.length > 3) {
			int pos = 0;
			
			byte ret = result[pos++];
			
			if(ret != 0x00) {
				pbpvKeyPair.setStatus(ret);
				return pbpvKeyPair;
			}
			
			byte[] publicKeyExponent = new byte[3];
			System.arraycopy(result, pos, publicKeyExponent, 0, publicKeyExponent.length);
			pos += publicKeyExponent.length;
			
			pbpvKeyPair.setPublicKeyExponent(publicKeyExponent);
			
			/**
			 * 读入模长度
			 */
			
			int modelLen = LengthUtil.llvar2Len(result[pos++], result[pos++]);
			byte[] modelLenBuffer = new byte[modelLen];
			System.arraycopy(result, pos, modelLenBuffer, 0, modelLenBuffer.length);
			pos += modelLenBuffer.length;
			
			// The modulus length arrives as GBK text and is parsed as an integer. For example, the
			// text "2048" becomes 2048, and non-numeric text makes Integer.valueOf throw
			// NumberFormatException.
			pbpvKeyPair.setPublicKeyModelLength(Integer.valueOf(StringUtil.byteToGBK(modelLenBuffer)));
			
			// Java evaluates the two pos++ arguments left to right, so the first length byte is
			// read before the second and pos ends just past the prefix.
			int dataLen = LengthUtil.llvar2Len(result[pos++], result[pos++]);
			byte[] pbkey = new byte[dataLen];
			System.arraycopy(result, pos, pbkey, 0, dataLen);
			
			pbpvKeyPair.setPublicKey(pbkey);
		}
		
		return pbpvKeyPair;
	}
	
	/**
	 * 私钥操作
	 * @param algorithmIdentifier 该字节用来标识算法，如果为1，则为SM2算法，如果为2，则为RSA算法。
	 * @param calculationMode 该字节用来标识计算的模式，如果为0，则为中国剩余定理，如果为1，则为标准计算模式
	 * @param fileName 文件名，此值不支持中文，语言必须为ascii编码
	 * @param data 要计算的数据
	 * @return OperationResult
	 * @throws SDKException
	 */
	
	public OperationResult privateKeyOperation(byte algorithmIdentifier, byte calculationMode, 
			byte[] fileName, byte[] data) throws SDKException
	{
		byte[] result = CmdSafetyCertification.getInstance()
				.privateKeyOperation(algorithmIdentifier, calculationMode, 
						fileName, data);
		OperationResult operationResult = new OperationResult();
		
		// Layout is status byte, two-byte length, then data. Unlike getKeyPair, the data is copied
		// even when the status is non-zero.
		if(result != null && result.length > 3) {
			int pos = 0;
			operationResult.setStatus(result[pos++]);
			
			int dataLen = LengthUtil.llvar2Len(result[pos++], result[pos++]);
			
			byte[] opRes = new byte[dataLen];
			System.arraycopy(result, pos, opRes, 0, dataLen);
			
			operationResult.setData(opRes);
		}
		
		return operationResult;
	}
	
	/**
	 * 证书存取
	 * @param accessMode 该字节用来标识存取的模式，如果为0，则为存储证书，如果不为0，则为获取证书
	 * @param fileName 文件名，此值不支持中文，语言必须为ascii编码
	 * @param data 存取的值
	 * @return AccessResult
	 * @throws SDKException
	 */
	
	public AccessResult certificateAccess(byte accessMode, 
			byte[] fileName, byte[] data) throws SDKException
	{
		byte[] result = CmdSafetyCertification.getInstance().certificateAccess(accessMode, fileName, data);
		
		AccessResult accessResult = new AccessResult();
		
		// Uses the same status, length and data layout as privateKeyOperation, so the returned
		// certificate bytes are filled whatever the status byte says.
		if(result != null && result.length > 3) {
			int pos = 0;
			accessResult.setStatus(result[pos++]);
			
			int dataLen = LengthUtil.llvar2Len(result[pos++], result[pos++]);
			
			byte[] certificate = new byte[dataLen];
			System.arraycopy(result, pos, certificate, 0, dataLen);
			
			accessResult.setData(certificate);
		}
		
		return accessResult;
	}
	
	/**
	 * 获取私钥长度
	 * @throws SDKException
	 */
	public int getPrivateKeyModelLength(byte[] fileName) throws SDKException
	{
		// The length is returned exactly as the command layer computes it, with no decoding here.
		return CmdSafetyCertification.getInstance().getPrivateKeyModelLength(fileName);
	}
	
}
