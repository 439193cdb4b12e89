package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.gmalgorithm.CmdStateSecret;
import com.evretec.command.update.ConfigManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.utils.StringUtil;

import java.io.InputStream;

/**
 * The Class GMAlgorithm.
 */
public class GMAlgorithm {

	private static GMAlgorithm self = null;

	/**
	 * 获取GMAlgorithm实例。
	 * 
	 * @return 返回 GMAlgorithm的实例对象。
	 */
	public static GMAlgorithm getInstance() {
		// The first call creates the shared instance, and later calls return it.
		if (self == null) {
			self = new GMAlgorithm();
		}
		return self;
	}

	/**
	 * 国密算法初始化函数；初始化，成功返回true/失败返回false.
	 *
	 * @return 初始化结果是否成功（如成功返回true，失败则返回false）
	 * @throws SDKException the SDK exception
	 */
	public boolean init() throws SDKException {
		return CmdStateSecret.getInstance().init();
	}
	
	/**
	 * 下载国密配置.
	 *
	 * @param inputStream 输入流
	 * @param onUpdateCallback 升级回调函数
	 */
	public void downloadGM(InputStream inputStream, OnUpdateCallback onUpdateCallback) {
		ConfigManager.getInstance().downloadGM(inputStream, onUpdateCallback);
	}
	
	/**
	 * 切换国密算法.
	 *
	 * @return 切换结果
	 * @throws SDKException the SDK exception
	 */
	public int updateGM() throws SDKException {
		return ConfigManager.getInstance().updateGM();
	}
	
	/**
	 * 查询国密算法下载模式.
	 *
	 * @return 工作模式
	 * @throws SDKException the SDK exception
	 */
	public int gmDownloadMode() throws SDKException {
		return ConfigManager.getInstance().getDownloadMode();
	}

	/**
	 * 国密SM1算法.
	 *
	 * @param isEncrypt 加密或解密标志
	 * @param keyType 0-使用用户密钥 1-使用PED密钥
	 * @param keyIndex 用户密钥保存区数据下标或使用的PED密钥下标
	 * @param cipherData 待加密或解密的密文或明文数据
	 * @return 密文或明文数据
	 * @throws SDKException the SDK exception
	 */
	public byte[] SM1(byte isEncrypt, byte keyType, byte[] keyIndex, byte[] cipherData) throws SDKException {
		return CmdStateSecret.getInstance().SM1(isEncrypt, keyType, keyIndex, cipherData);
	}

	/**
	 * SM2生成密钥对.
	 *
	 * @return null:失败；非null:成功
	 * @throws SDKException the SDK exception
	 */
	public SM2KeyPair SM2CreateKeys() throws SDKException {
		return CmdStateSecret.getInstance().SM2CreateKeyPair();
	}

	/**
	 * 国密SM2加密、解密函数.
	 *
	 * @param isEncrypt 加密或解密标志
	 * @param keyType 0-使用用户密钥 1-使用PED密钥
	 * @param keyIndex 用户密钥保存区数据下标或使用的PED密钥下标
	 * @param cipherData 待加密或解密的密文或明文数据
	 * @return 密文或明文数据
	 * @throws SDKException the SDK exception
	 */
	public byte[] SM2(byte isEncrypt, byte keyType, byte[] keyIndex, byte[] cipherData) throws SDKException {
		return CmdStateSecret.getInstance().SM2(isEncrypt, keyType, keyIndex, cipherData);
	}

	/**
	 * SM2(HASH)签名.
	 *
	 * @param pubKey 待签名数据的SM2公钥（前32字节为公钥X，后32字节为公钥Y）
	 * @param ID 待签名数据的SM2公钥ID（数据内容和长度）
	 * @param priKey SM2加密私钥
	 * @param sendData 待签名数据（可为HASH值或明文）
	 * @return 签名值（前32字节为R，后32字节为S）
	 * @throws SDKException the SDK exception
	 */
	public byte[] SM2Sign(byte[] pubKey, byte[] ID, byte[] priKey, byte[] sendData) throws SDKException {
		return CmdStateSecret.getInstance().SM2Sign(pubKey, ID, priKey, sendData);
	}

	/**
	 * SM2(计算SM3值)签名.
	 *
	 * @param pubKey 待签名数据的SM2公钥（前32字节为公钥X，后32字节为公钥Y）
	 * @param ID 待签名数据的SM2公钥ID（数据内容和长度）
	 * @return 签名值
	 * @throws SDKException the SDK exception
	 */
	public byte[] SM2SignPre(byte[] pubKey, byte[] ID) throws SDKException {
		return CmdStateSecret.getInstance().SM2SignPre(pubKey, ID);
	}

	/**
	 * SM2验签（包含SM3计算）.
	 *
	 * @param pubKey 待验签数据的SM2公钥（前32字节为公钥X，后32字节为公钥Y）
	 * @param ID 待验签数据的SM2公钥ID（数据内容和长度）
	 * @param sendData 待验签数据（可为Hash值或明文）
	 * @param riValue 验签值R（长度32BYTE）
	 * @param siValue 验签值S（长度32BYTE）
	 * @return 验签结果 true--验签成功 false--验签失败
	 * @throws SDKException the SDK exception
	 */
	public boolean SM2CheckSign(byte[] pubKey, byte[] ID, byte[] sendData, byte[] riValue, byte[] siValue) throws SDKException {
		return CmdStateSecret.getInstance().SM2CheckSign(pubKey, ID, sendData, riValue, siValue);
	}

	/**
	 * SM2验签（不包含SM3计算）.
	 *
	 * @param pubKey 待验签数据的SM2公钥（前32字节为公钥X，后32字节为公钥Y）
	 * @param ID 待验签数据的SM2公钥ID（数据内容和长度）
	 * @param signData 验签数据（签名值32字节RVALUE,32字节SVALUE）
	 * @return true: verify success false ：校验失败
	 * @throws SDKException the SDK exception
	 */
	public boolean SM2CheckSignPre(byte[] pubKey, byte[] ID, byte[] signData) throws SDKException {
		return CmdStateSecret.getInstance().SM2CheckSignPre(pubKey, ID, signData);
	}

	/**
	 * SM2签名获取哈希.
	 *
	 * @param pubKey 待签名数据的SM2公钥（前32字节为公钥X，后32字节为公钥Y）
	 * @param ID 待签名数据的SM2公钥ID（数据内容和长度）
	 * @param sendData 待签名数据（可为HASH值或明文）
	 * @return 哈希结果
	 * @throws SDKException the SDK exception
	 */
	public byte[] SM2GetSignDigest(byte[] pubKey, byte[] ID, byte[] sendData) throws SDKException {
		return CmdStateSecret.getInstance().SM2GetSignAbstract(pubKey, ID, sendData);
	}

	/**
	 * SM3哈希函数.
	 *
	 * @param Data 待哈希数据
	 * @return 哈希结果
	 * @throws SDKException the SDK exception
	 */
	public byte[] SM3(byte[] Data) throws SDKException {
		return CmdStateSecret.getInstance().SM3GetAbstract(Data);
	}

	/**
	 * SM4加解密函数.
	 *
	 * @param mode 模式标志
	 * @param keyType 密钥类型
	 * @param keyIndex 用户密钥保存区数据下标或使用的PED密钥下标
	 * @param plainCipherData 待加密或解密的明文或密文数据
	 * @param iv 初始值，仅在keyType为1时使用，否则使用16字节全0
	 * @return 密文或明文
	 * @throws SDKException the SDK exception
	 */
	public byte[] SM4(byte mode, byte keyType, byte[] keyIndex, byte[] plainCipherData, byte[] iv) throws SDKException {
		// A 16-byte all-zero buffer is the default. The caller's iv replaces it only when keyType
		// is 0x01, and is ignored otherwise.
		byte[] iv_Buffer = new byte[16];
		if (keyType == (byte) 0x01) {
			iv_Buffer = iv;
		}

		return CmdStateSecret.getInstance().SM4(mode, keyType, keyIndex, plainCipherData, iv_Buffer);
	}

	/**
	 * SM4 MAC 计算.
	 *
	 * @param keyIndex 用户密钥保存区数据下标
	 * @param dataBuffer 需要计算的数据
	 * @param iv 初始值
	 * @return 计算出的MAC值
	 * @throws SDKException the SDK exception
	 */
	public byte[] SM4CalculateMAC(byte[] keyIndex, byte[] dataBuffer, byte[] iv) throws SDKException {
		return CmdStateSecret.getInstance().SM4CalculateMAC(keyIndex, dataBuffer, iv);
	}

	/**
	 * 创建RSA秘钥对.
	 *
	 * @param i 密钥长度 511~9999，且为8的倍数
	 * @return 秘钥对
	 * @throws SDKException the SDK exception
	 */
	public RSAKeyPair createRSAKeyPair(int i) throws SDKException {
		// Together with the multiple-of-8 rule, the accepted lengths run from 512 to 9992 bits,
		// which always fit in four decimal digits.
		if (i < 511 || i > 9999 || i % 8 != 0) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// The bit length is sent as ASCII decimal digits, not as a binary number.
		String str = "" + i;
		byte[] bitLengthBuffer = new byte[4];
		byte[] key_Length = StringUtil.str2bytesGBK(str);
		// Digits are left-aligned and the unused tail stays 0x00. For example, 1024 becomes
		// "1024", while 512 becomes '5','1','2',0x00.
		System.arraycopy(key_Length, 0, bitLengthBuffer, 0, key_Length.length);

		return CmdStateSecret.getInstance().SMCreateRSAKeyPair(bitLengthBuffer);
	}
	
	/**
	 * 创建RSA秘钥对（密钥长度左补'0'至4位）.
	 *
	 * @param i 密钥长度 511~9999，且为8的倍数
	 * @return 秘钥对
	 * @throws SDKException the SDK exception
	 */
	public RSAKeyPair createRSAKeyPair1(int i) throws SDKException {
		if (i < 511 || i > 9999 || i % 8 != 0) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// This variant also sends ASCII decimal digits, but pads them on the left with '0'.
		String str = "" + i;
		byte[] bitLengthBuffer = new byte[4];
		byte[] keyLength = StringUtil.str2bytesGBK(str);
		byte[] key_Length = new byte[] { 0x30, 0x30, 0x30, 0x30 };
		
		// For example, 512 gives three digits, so number is 1 and the buffer becomes "0512". A
		// four-digit length such as 2048 is used as it is.
		if (keyLength.length < 4) {
			int number = 4 - keyLength.length;
			for (int j = 0; j < keyLength.length; j++) {
				key_Length[number + j] = keyLength[j];
			}
		} else {
			key_Length = keyLength;
		}
		
		System.arraycopy(key_Length, 0, bitLengthBuffer, 0, key_Length.length);
		return CmdStateSecret.getInstance().SMCreateRSAKeyPair(bitLengthBuffer);
	}

	/**
	 * RSA公钥运算.
	 *
	 * @param data RSA公钥运算数据数据
	 * @param modulus1 模数
	 * @param exponent RSA公钥指数
	 * @return RSA公钥运算计算结果
	 * @throws SDKException the SDK exception
	 */
	public byte[] RSAPublicKeyComputation(byte[] data, byte[] modulus1, byte[] exponent) throws SDKException {
		// The bit length is derived from the modulus, so a null modulus is rejected before
		// anything is sent.
		if (modulus1 == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// The bit length is the modulus byte count times 8. For example, a 128-byte modulus gives
		// "1024", and an empty one gives "0".
		String str = "" + modulus1.length * 8;
		byte[] bitLengthBuffer = new byte[4];
		byte[] modulus_Length = StringUtil.str2bytesGBK(str);
		// A bit length with more than four digits, which means a modulus longer than 1249 bytes,
		// does not fit the 4-byte buffer and makes arraycopy throw.
		System.arraycopy(modulus_Length, 0, bitLengthBuffer, 0, modulus_Length.length);

		return CmdStateSecret.getInstance().SMRSAPublicKeyComputation(data, bitLengthBuffer, modulus1, exponent);
	}

	/**
	 * RSA私钥运算（普通运算模式）.
	 *
	 * @param data RSA私钥运算数据
	 * @param modulus1 模数
	 * @param exponent RSA公钥指数
	 * @param privateExponent RSA私钥指数
	 * @return RSA私钥运算计算结果
	 * @throws SDKException the SDK exception
	 */
	public byte[] RSAPrivateKeyComputation(byte[] data, byte[] modulus1, byte[] exponent, byte[] privateExponent)
			throws SDKException {

		if (modulus1 == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// The bit length comes from the modulus in the same way as in RSAPublicKeyComputation:
		// bytes times 8, as left-aligned ASCII digits.
		String str = "" + modulus1.length * 8;
		byte[] bitLengthBuffer = new byte[4];
		byte[] modulus_Length = StringUtil.str2bytesGBK(str);
		System.arraycopy(modulus_Length, 0, bitLengthBuffer, 0, modulus_Length.length);

		// Mode 0x01 takes only the modulus and the exponents, so the CRT parameters are passed as
		// null.
		return CmdStateSecret.getInstance().SMRSAPrivateKeyComputation((byte) 0x01, data, bitLengthBuffer, modulus1,
				null, null, null, null, null, exponent, privateExponent);
	}

	/**
	 * 产生随机数.
	 *
	 * @param length 随机数长度(0-255)
	 * @return 随机数
	 * @throws SDKException 长度超出范围时抛出
	 */
	public byte[] getRandom(int length) throws SDKException {
		// The range 0 to 255 keeps the length inside one unsigned byte. For example, 255 is sent
		// as the byte 0xFF.
		if (length < 0 || length > 255) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		return CmdStateSecret.getInstance().getRandom((byte) length);
	}

	/**
	 * RSA私钥运算（使用CRT参数）.
	 *
	 * @param rsaKeyPair 秘钥对
	 * @param data RSA私钥运算数据
	 * @return RSA私钥运算计算结果
	 * @throws SDKException the SDK exception
	 */
	public byte[] RSAPrivateKeyComputationCTR(RSAKeyPair rsaKeyPair, byte[] data) throws SDKException {
		// The bit length is derived from the private key array, so both the key pair and that
		// array must be present.
		if (rsaKeyPair == null || rsaKeyPair.getPrivateKey() == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// Bit length is the private key byte count times 8. For example, 256 bytes gives "2048",
		// written as left-aligned ASCII digits.
		String str = "" + rsaKeyPair.getPrivateKey().length * 8;
		byte[] bitLengthBuffer = new byte[4];
		byte[] modulus_Length = StringUtil.str2bytesGBK(str);
		System.arraycopy(modulus_Length, 0, bitLengthBuffer, 0, modulus_Length.length);

		// Mode 0x00 passes the five CRT components taken from the key pair.
		return CmdStateSecret.getInstance().SMRSAPrivateKeyComputation((byte) 0x00, rsaKeyPair.getPublicKeyExponent(),
				bitLengthBuffer, rsaKeyPair.getPrivateKey(), rsaKeyPair.getPrivateKeyFactor1(),
				rsaKeyPair.getPrivateKeyFactor2(), rsaKeyPair.getPrivateKeyExponent1(),
				rsaKeyPair.getPrivateKeyExponent2(), rsaKeyPair.getCRTCoefficient(), rsaKeyPair.getPublicKey(), data);
	}

	/**
	 * 获取国密版本号.
	 *
	 * @return 国密版本信息
	 * @throws SDKException the SDK exception
	 */
	public GMInfo getGMVersion() throws SDKException {
		return CmdStateSecret.getInstance().getGMVersion();
	}
}
