package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.gmalgorithm.CmdStateSecret;
import com.evretec.command.terminal.CmdTerminal;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.utils.StringUtil;

import java.io.InputStream;

/**
 * Thin wrapper over the CmdStateSecret and CmdTerminal singletons. Every call goes to the shared
 * device instance.
 */
public class GMAlgorithm {

	/**
	 * 初始化加密卡;
	 * @throws SDKException 
	 * **/
	public boolean init() throws SDKException{
		return CmdStateSecret.getInstance().init();
	}
	
	/**
	 * 密码软件升级;
	 * **/
	public void downloadGM(InputStream in,final OnUpdateCallback updateCallback){
		CmdTerminal.getInstance().downloadGM(in, updateCallback);
	}
	
	
	public int updateGM() throws SDKException{
		return CmdTerminal.getInstance().updataGM();
	}
	
	/**
	 *  密码升级模式获取;
	 * @throws SDKException 
	 * **/
	public int gmDownloadMode() throws SDKException{
		return CmdTerminal.getInstance().gmDowenloadMode();
	}
	
	/************************************************************
	 *******************SM1,SM2,SM3,SM4加解密********************
	 **********************************************************/
	
	/**
	 * SM1加解密;
	 * 
	 * @param calSelect 计算选项;
	 * @param algorithmRoundCnt 算法轮次数; 
	 * @param algorithmKey 算法密钥;
	 * @param encryptDecryptData 输入数据;
	 * @return 失败返回null;
	 * @throws SDKException 
	 * **/
	public byte[] SM1(byte calSelect,byte algorithmRoundCnt,byte[] algorithmKey,byte[] encryptDecryptData) throws SDKException{
		return CmdStateSecret.getInstance().SM1(calSelect, algorithmRoundCnt, algorithmKey, encryptDecryptData);
	}
	
	/**
	 * SM2创建密钥对(返回密钥对是bcd码);
	 * @return 返回密钥对实体；
	 * @throws SDKException 
	 * **/
	public SM2KeyPair SM2CreateKeys() throws SDKException{
		return CmdStateSecret.getInstance().SM2CreateKeyPair();
	}
	
	/**
	 * SM2运算;
	 * @param calMode 计算选项
	 * @param keyType 密钥类型
	 * @param key 密钥
	 * @param data 输入数据
	 * @throws SDKException 
	 * @return 失败返回null;
	 * */
	public byte[] SM2(byte calMode,byte keyType,byte[] key,byte[] data) throws SDKException{
		return CmdStateSecret.getInstance().SM2(calMode, keyType, key, data);
	}
	
	/***SM2整体签名
	 * @throws SDKException ***/
	public byte[] SM2Sign(byte[] userID,byte[] priKey,byte[] pubKey,byte[] sourceData) throws SDKException{
		return CmdStateSecret.getInstance().SM2Sign(userID, priKey, pubKey, sourceData);
	}
	
	/***SM2预处理签名;注：需要通过SM3获得sourceData的原文摘要
	 * @throws SDKException ***/
	public byte[] SM2SignPre(byte[] priKey,byte[] sourceDataAbstract) throws SDKException{
		return CmdStateSecret.getInstance().SM2SignPre(priKey, sourceDataAbstract);
	}
	
	/***SM2验证整体原文签名
	 * @throws SDKException ***/
	public boolean SM2CheckSign(byte[] userID,byte[] priKey,byte[] pubKey,byte[] sourceData,byte[] signedData) throws SDKException{
		return CmdStateSecret.getInstance().SM2CheckSign(userID, priKey, pubKey, sourceData, signedData);
	}
	
	/***SM2验证预处理签名
	 * @throws SDKException ***/
	public boolean SM2CheckSignPre(byte[] pubKey,byte[] sourceDataAbstract,byte[] signedDataAbstract) throws SDKException{
		return CmdStateSecret.getInstance().SM2CheckSignPre(pubKey, sourceDataAbstract, signedDataAbstract);
	}
	
	/***SM2获取签名原文摘要
	 * @throws SDKException ***/
	public byte[] SM2GetSignDigest(byte[] userID,byte[] pubKey,byte[] sourceData) throws SDKException{
		return CmdStateSecret.getInstance().SM2GetSignAbstract(userID, pubKey, sourceData);
	}
	
	/***SM3获取明文原文摘要
	 * @throws SDKException ***/
	public byte[] SM3(byte[] sourceData) throws SDKException{
		return CmdStateSecret.getInstance().SM3GetAbstract(sourceData);
	}
	
	/**
	 * SM4加解密（非CBC模式时IV为全零）;
	 * @param mode 加密解密标志
	 * @param SM4Mode SM4传输模式:1=CBC
	 * @param masterKey 密钥;
	 * @param inputData 输入数据;
	 * @param iv IV向量,仅CBC模式使用;
	 * @return SM4加解密结果;
	 * @throws SDKException 
	 * **/
	public byte[] SM4(byte mode,byte SM4Mode,byte[] masterKey,byte[] inputData,byte[] iv) throws SDKException{
		// For any mode other than CBC (0x01), a fresh 16-byte all-zero IV is sent and the caller's
		// iv is ignored. In CBC mode the caller's iv is passed through as given.
		byte[] ivStr = new byte[16];
		if(SM4Mode==(byte)0x01){
			ivStr = iv;
		}
		return CmdStateSecret.getInstance().SM4(mode, SM4Mode, masterKey, inputData, ivStr);
	}

	/**
	 * SM4计算MAC;输出MAC值
	 *
	 * @param macKey 计算MAC密钥
	 * @param inputData 输入原文
	 * @param iv iv向量
	 * @return MAC值
	 *
	 * @throws SDKException
	 */
	public byte[] SM4CalculateMAC(byte[] macKey,byte[] inputData,byte[] iv) throws SDKException {
		return CmdStateSecret.getInstance().SM4CalculateMAC(macKey, inputData, iv);
	}

	/**
	 * 产生 RSA 密钥对
	 * 
	 * @param keyBitsLen
	 *            产生模数位长 (范围511-9999)并且能被8整除(512,640,768……9984)
	 * 
	 * **/
	public RSAKeyPair createRSAKeyPair(int keyBitsLen) throws SDKException{
		// The range plus the divisible-by-8 check allows 512 up to 9992. Any other length throws
		// SDK_CMD_ERROR_PARAM before the device is called.
		if((keyBitsLen>=511&&keyBitsLen<=9999)&&(keyBitsLen%8==0)){
			byte[] len = new byte[4];
			// The bit length is sent as decimal text, left-aligned in a zero-filled 4-byte field.
			// For example, 1024 becomes the four characters "1024", and 512 becomes "512" followed
			// by one zero byte.
			byte[] templen = StringUtil.str2bytesGBK(keyBitsLen+"");
			System.arraycopy(templen, 0, len, 0, templen.length);
			return CmdStateSecret.getInstance().SMCreateRSAKeyPair(len);
		}else{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
	}
	
	/**
	 *  公钥加解密
	 * @param publicKeyExp 公钥指数(bcd)
	 * @param publicKey 公钥(模数) (bcd)
	 * @param inputData 输入数据
	 * @return 运算结果
	 * **/
	public byte[] RSAPublicKeyComputation(byte[] publicKeyExp,byte[] publicKey,byte[] inputData) throws SDKException{
		// A null modulus is rejected here. Null exponent or null input data are passed on
		// unchecked.
		if(publicKey!=null){
			// The bit length is taken from the modulus size. A 128-byte modulus gives "1024", and
			// a 256-byte modulus gives "2048". A modulus of 1250 bytes or more gives five digits,
			// which do not fit the 4-byte field, so arraycopy throws.
			String keyBitsLen = publicKey.length*8+"";
			byte[] len = new byte[4];
			byte[] templen = StringUtil.str2bytesGBK(keyBitsLen+"");
			System.arraycopy(templen, 0, len, 0, templen.length);
			return CmdStateSecret.getInstance().SMRSAPublicKeyComputation(publicKeyExp,len, publicKey, inputData);
		}else{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
	}
	
	/**
	 * 私钥加解密
	 * @param publicKeyExp 公钥指数(bcd)
	 * @param privateKey 私钥(bcd)
	 * @param publicKey 公钥模数(bcd)
	 * @param inputData 输入数据
	 * @return 运算结果
	 * **/
	public byte[] RSAPrivateKeyComputation(byte[] publicKeyExp,byte[] privateKey,byte[] publicKey,byte[] inputData) throws SDKException{
		if(privateKey!=null){
			// Here the bit length comes from the private key length, not the modulus. Both are
			// expected to be the same size.
			String keyBitsLen = privateKey.length*8+"";
			byte[] len = new byte[4];
			byte[] templen = StringUtil.str2bytesGBK(keyBitsLen+"");
			System.arraycopy(templen, 0, len, 0, templen.length);
			// Mode 0x01 is the non-CRT path, so the five CRT components are passed as null.
			return CmdStateSecret.getInstance().SMRSAPrivateKeyComputation((byte)0x01, publicKeyExp, len, privateKey, null, null, null, null, null, publicKey, inputData);
		}else{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
	}
	
	
	/**
	 * 随机数产生
	 * @param randomLength 随机数长度:范围0~255;
	 * @return 返回产生随机数;
	 * @throws SDKException 
	 * **/
	public byte[] getRandom(int randomLength) throws SDKException{
		// 0 to 255 fits one unsigned byte. Values 128 to 255 become negative Java bytes but keep
		// the same bit pattern.
		if(randomLength>=0&&randomLength<=255){
			return CmdStateSecret.getInstance().getRandom((byte)randomLength);
		}else{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
	}
	
	
	
	/***
	 * RSA私钥运算(CRT);
	 * @param rSAKeyPair 所需的全部密钥实体;
	 * @param inputData 输入数据;
	 * @return 输出数据;
	 * @throws SDKException 
	 * **/
	public byte[] RSAPrivateKeyComputationCTR(RSAKeyPair rSAKeyPair,byte[] inputData) throws SDKException{
		// Only the key pair and its private key are checked. The other CRT components are passed
		// through as they are.
		if(rSAKeyPair==null||rSAKeyPair.getPrivateKey()==null){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		String keyBits = rSAKeyPair.getPrivateKey().length*8+"";
		byte[] len = new byte[4];
		byte[] templen = StringUtil.str2bytesGBK(keyBits+"");
		System.arraycopy(templen, 0, len, 0, templen.length);
		// Mode 0 is the CRT path, so every component of the key pair is sent along with the public
		// modulus.
		return CmdStateSecret.getInstance().SMRSAPrivateKeyComputation((byte)0, rSAKeyPair.getPublicKeyExponent(), len, rSAKeyPair.getPrivateKey(), rSAKeyPair.getPrivateKeyFactor1(), rSAKeyPair.getPrivateKeyFactor2(), rSAKeyPair.getPrivateKeyExponent1(), rSAKeyPair.getPrivateKeyExponent2(), rSAKeyPair.getCRTCoefficient(), rSAKeyPair.getPublicKey(), inputData);
	}
	
	/**
	 * 获取国密版本
	 * @return 返回国密版本信息
	 */
	public GMInfo getGMVersion() throws SDKException{
		return CmdStateSecret.getInstance().getGMVersion();
	}

}
