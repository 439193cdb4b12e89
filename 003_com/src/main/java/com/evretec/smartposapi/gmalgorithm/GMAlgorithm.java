package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.gm.GmAlgorithmCommand;
import com.evretec.command.device.DeviceCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.utils.StringUtil;

import java.io.InputStream;

/**
 *@category 国密算法类，提供SM1、SM2、SM3、SM4及RSA运算方法。
 */
public class GMAlgorithm {
	
	/**
	 * Lazily created and unsynchronized, like the other singletons in this package.
	 */
	private static GMAlgorithm self = null;

	/**
	 * @category 获取GMAlgorithm对象
	 * @return GMAlgorithm
	 */
	public static GMAlgorithm getInstance() {
		if (self == null) {
			self = new GMAlgorithm();
		}
		return self;
	}

	/**
	 * @return boolean 终端控制接口初始化
	 * @throws SDKException
	 */
	public boolean init() throws SDKException {
		return GmAlgorithmCommand.getInstance().init();
	}
	


	/**
	 * @param stream
	 */
	public void downloadGM(InputStream stream, OnUpdateCallback downloadGMCallBack){
		DeviceCommand.getInstance().updateFirmware(stream, downloadGMCallBack);
	}
	

	/**
	 * @return (0x00,表示要升级的文件与安全模块已存在文件一致，不需要进行更新;
	 * 		0x01,表示此次升级成功;
	 * 		0x02,表示此次升级失败;
	 * 		0x03,表示升级包格式错误;
	 * 		0xFF,表示状态未知，可能在下载数据包)
	 * 	注意:
	 * 	调用升级后，该接口返回 0x01 表示升级动作执行完成
	 * @throws SDKException
	 */
	public int updateGM() throws SDKException {
		return DeviceCommand.getInstance().getUpdateStatus();
	}
	
	/**
	 * @return  (0x00, 关闭下载(停止下载命令)0x01 打开下载  0x02 打开文件传输通道)

	 * @throws SDKException
	 */
	public int gmDownloadMode() throws SDKException {
		return DeviceCommand.getInstance().getUpdateResult();
	}
	

	/**
	 * @categroy SM1算法
	 * @param mode 取值:Pos.TRIPLE_DES_ECB|Pos.TRIPLE_DES_CBC|Pos.SINGLE_DES_ECB|Pos.SINGLE_DES_CBC)
	 * @param isEncrypt (true->加密 false->解密)
	 * @param keyCipher 密钥密文
	 * @param inputData input
	 * @return
	 * @throws SDKException
	 */
	public byte[] SM1(byte mode, byte isEncrypt, byte[] keyCipher, byte[] inputData) throws SDKException{
		return GmAlgorithmCommand.getInstance().sm1(mode, isEncrypt, keyCipher, inputData);
	}
	

	/**
	 * 
	 * @return  SM2KeyPair(公钥和私钥对象)
	 * @throws SDKException 若获取公钥或私钥的值失败，会抛出异常
	 */
	public SM2KeyPair SM2CreateKeys() throws SDKException {
		return GmAlgorithmCommand.getInstance().sm2CreateKeys();
	}

	/**
	 * @category SM2算法
	 * @param mode 模式 取值: SM2_PUBLIC_KEY_ENCRYPT(SM2公钥加密) SM2_PUBLIC_KEY_DISENCRYPT(SM2公钥解密) 不支持ECB和CBC模式
	 * @param isEncrypt true为加密 false为解密
	 * @param publicKey 公钥
	 * @param privateKey 私钥 当执行解密操作时, 必须输入私钥内容.
	 * @return 返回操作结果数据，执行失败抛出异常
	 * @throws SDKException
	 */
	public byte[] SM2(byte mode, byte isEncrypt, byte[] publicKey, byte[] privateKey) throws SDKException {
		return GmAlgorithmCommand.getInstance().sm2(mode, isEncrypt, publicKey, privateKey);
	}
	
	/**
	 * 
	 * 签名
	 * @param scr sm3原文数据
	 * @param pid 用户标识
	 * @param pPublicKey 公钥
	 * @param pPrivateKey 私钥
	 * @return 签名数据
	 * @throws SDKException
	 */
	public byte[] SM2Sign(byte[] scr,byte[] pid,byte[] pPublicKey,byte[] pPrivateKey) throws SDKException{
		return GmAlgorithmCommand.getInstance().sm2Sign(scr,pid,pPublicKey,pPrivateKey);
	}
	
	/**
	 * 
	 * 摘要
	 * @param pId 传固定数据："1234567812345678"
	 * @param pPublicKey 公钥 
	 * @return byte[] 32个字节
	 * @throws SDKException
	 */
	public byte[] SM2SignPre(byte[] pId,byte[] pPublicKey) throws SDKException{
		return GmAlgorithmCommand.getInstance().sm2SignPre(pId,pPublicKey);
	}
	
	/**
	 * 验证签名
	 * @param pSignData 签名
	 * @param pScr 公钥
	 * @param pPublicKey sm3
	 * @param pId 传固定数据："1234567812345678"
	 * @param pPrivateKey 预留
	 * @return true\false
	 * @throws SDKException
	 */
	public boolean SM2CheckSign(byte[] pSignData,byte[] pScr,byte[] pPublicKey,byte[] pId,byte[] pPrivateKey) throws SDKException{
		return GmAlgorithmCommand.getInstance().sm2CheckSign(pSignData,pScr,pPublicKey,pId,pPrivateKey);
	}
	
	/**
	 * 
	 * 摘要验证
	 * @param pSignData 签名
	 * @param pId 传固定数据："1234567812345678"
	 * @param pPublicKey 公钥 64byte
	 * @return true\false
	 * @throws SDKException
	 */
	public boolean SM2CheckSignPre(byte[] pSignData, byte[] pId,
			byte[] pPublicKey)throws SDKException{
		return GmAlgorithmCommand.getInstance().sm2CheckSignPre(pSignData,pId,pPublicKey);
	}
	
	/**
	 * 
	 * sm3摘要
	 * @param pPublicKey 公钥
	 * @param pId 传固定数据："1234567812345678"
	 * @param pData 原文 Length of Data is 64
	 * @return byte[] 32个字节
	 * @throws SDKException
	 */
	public byte[] SM2GetSignDigest(byte[] pPublicKey, byte[] pId,
			byte[] pData) throws SDKException{
		return GmAlgorithmCommand.getInstance().sm2GetSignDigest(pPublicKey, pId, pData);
	}
	
	/**
	 * 
	 * @param pData 需要摘要的数据
	 * @return 返回根据结构体szFile创建摘要的二进制数据
	 * @throws SDKException
	 */
	public byte[] SM3(byte[] pData) throws SDKException{
		return GmAlgorithmCommand.getInstance().sm3(pData);
	}

	/**
	 * SM4算法支持电子密码本 (ECB)、密码块链接 (CBC) 两种工作模式，返回操作SM4数据(加密或解密数据)
	 * 
	 * @param mode 模式 取值:
					Pos.SM4_MODE_ECB SM4算法的电子密码本工作模式 
					Pos.SM4_MODE_CBC SM4算法的密码块链接工作模式
	 * @param isEncrypt true为加密 false为解密
	 * @param inputData 输入数据(数据长度为 16 的整数倍) 当前支持的长度: 16字节，256字节，512字节，1024字节，2048字节
	 * @param key 算密密钥(长度为 16 个字节)
	 * @param iv 初始化向量(长度为 16 个字节),在 ECB工作模式下传递一个空数组
	 * @return 返回byte[], 若执行SM4后得到的数据为空 则返回null, 与输入的数据为空是一个概念
	 * @throws SDKException 若执行异常, 则抛出异常
	 */
	public byte[] SM4(byte mode, byte isEncrypt, byte[] inputData, byte[] key, byte[] iv) throws SDKException {
		// For decryption the caller's iv is used when it is 16 bytes long; otherwise (e.g. the empty
		// array passed in ECB mode) a fresh 16-byte all-zero IV is sent.
		byte[] _iv = new byte[16];
		
		if (isEncrypt == 1 || (iv != null && iv.length == _iv.length)) {
			_iv = iv;
		}
		return GmAlgorithmCommand.getInstance().sm4(mode, isEncrypt, inputData, key, _iv);
	}

	/**
	 * SM4算法计算MAC
	 * @param inputData 输入数据(数据长度为 16 的整数倍)
	 * @param MacKey MAC的密钥
	 * @param iv 初始化向量
	 * @return 返回计算的 MAC 值
	 * @throws SDKException
	 */
	public byte[] SM4CalculateMAC(byte[] inputData, byte[] MacKey, byte[] iv) throws SDKException {
		return GmAlgorithmCommand.getInstance().sm4CalculateMac(inputData, MacKey, iv);
	}

	/**
	 * 
	 * @param bites 密钥长度.取值范围： 512~2048 必须为8 的倍数
	 * @return RSAKeyPair
	 * @throws SDKException
	 */
	public RSAKeyPair createRSAKeyPair(int bites) throws SDKException{
		// The range check accepts 511 to 9999, wider than the documented 512 to 2048. 511 is not a
		// multiple of 8, so 512 is the smallest value that passes; the upper bound keeps the
		// decimal text within 4 digits.
		if (bites < 511 || bites > 9999 || bites % 8 != 0) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// The bit count goes to the device as 4 ASCII decimal digits, left-padded with '0' (0x30):
		// 512 becomes "0512", 1024 stays "1024".
		String sbites = (bites + "");
		byte[] bb = new byte[4];// 定义一个固定4字节长度的数组
		byte[] bParam = StringUtil.str2bytesGBK(sbites);
		byte[] pai = new byte[] { 0x30, 0x30, 0x30, 0x30 };
		// Shorter strings are right-aligned into the zero-filled template; a 4-digit value
		// replaces it entirely.
		if (bParam.length < 4) {
			int space = 4 - bParam.length;// 计算填满4位所需的差数
			for (int i = 0; i < bParam.length; i++) {
				pai[space + i] = bParam[i];
			}
		} else {
			pai = bParam;
		}
		// pai is always exactly 4 bytes here because bites is capped below 10000.
		System.arraycopy(pai, 0, bb, 0, pai.length);// 字节数组的复制
		return GmAlgorithmCommand.getInstance().createRsaKeyPair(bb);
	}

	/**
	 * @param data 数据
	 * @param publicKeyModulus 公钥模 长度256或者128
	 * @param publicKeyExponent  长度4	Public SM2Key Exponent
	 * @return byte[] 返回公密运算后的数据，其长度和pModulus一致，由调用者初始化
	 * @throws SDKException
	 */
	public byte[] RSAPublicKeyComputation(byte[] data, byte[] publicKeyModulus,
			  byte[] publicKeyExponent) throws SDKException {
		if(publicKeyModulus== null){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// The modulus length in bytes becomes a decimal bit-count string, e.g. 128 bytes gives
		// "1024" and 256 bytes gives "2048". Shorter strings are left-aligned and followed by zero
		// bytes, unlike createRSAKeyPair which pads with leading '0' characters.
		String sbites = (publicKeyModulus.length*8 + "");
		byte[] bb = new byte[4];// 定义一个固定4字节长度的数组
		byte[] bParam = StringUtil.str2bytesGBK(sbites);
		// A bit count of 10000 or more, i.e. a modulus of 1250 bytes or more, gives 5 digits and
		// makes arraycopy overflow bb.
		System.arraycopy(bParam, 0, bb, 0, bParam.length);//字节数组的复制

		return GmAlgorithmCommand.getInstance().rsaPublicKeyComputation(data, bb, publicKeyModulus, publicKeyExponent);
	}

	/**
	 *
	 * @param data 待加解密的数据
	 * @param publicKeyExponent 其长度决定运算位数
	 * @param privateKeyExponent
	 * @param privateExponent
	 * @return 运算结果
	 * @throws SDKException
	 */
	public byte[] RSAPrivateKeyComputation(byte[] data,byte[] publicKeyExponent,
		   byte[] privateKeyExponent, byte[] privateExponent) throws SDKException{
		if(publicKeyExponent== null){
  			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// The operation size is taken from publicKeyExponent's length in bits, encoded the same
		// way as in RSAPublicKeyComputation.
		String sbites = (publicKeyExponent.length*8 + "");
		byte[] bb = new byte[4];// 定义一个固定4字节长度的数组
		byte[] bParam = StringUtil.str2bytesGBK(sbites);
		System.arraycopy(bParam, 0, bb, 0, bParam.length);//字节数组的复制
		return GmAlgorithmCommand.getInstance().rsaPrivateKeyComputation((byte)0x01,data, bb,publicKeyExponent,null,null,null,null,null,privateKeyExponent,privateExponent);
	}

	/**
	 * 获取指定长度的随机数
	 * @param len
	 * @return 随机数
	 * @throws SDKException
	 */
	public byte[] getRandom(int len) throws SDKException {
		// The length must fit in one unsigned byte, 0 to 255, because it is narrowed to a byte
		// before it is sent.
		if(len < 0 || len >255){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		return GmAlgorithmCommand.getInstance().getRandom((byte)len);
	}

	/**
	 *
	 * @param rsaKeyPair
	 *            rsa
	 * @param data
	 *            待解密的密文/待加密的明文
	 * @return Modulus
	 * @throws SDKException
	 */
	public byte[] RSAPrivateKeyComputationCTR(RSAKeyPair rsaKeyPair, byte[] data) throws SDKException {
		if (rsaKeyPair == null || rsaKeyPair.getPrivateKey() == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		// Here the bit count comes from the private key length, and the 4-byte field is built the
		// same way as in the other RSA calls.
		String sbites = (rsaKeyPair.getPrivateKey().length * 8 + "");
		byte[] bb = new byte[4];// 定义一个固定4字节长度的数组
		byte[] bParam = StringUtil.str2bytesGBK(sbites);
		System.arraycopy(bParam, 0, bb, 0, bParam.length);//字节数组的复制
		return GmAlgorithmCommand.getInstance().rsaPrivateKeyComputation((byte)0x00, rsaKeyPair.getPublicKeyExponent(), bb, rsaKeyPair
        	.getPrivateKey(), rsaKeyPair.getPrivateKeyFactor1(), rsaKeyPair
        	.getPrivateKeyFactor2(), rsaKeyPair.getPrivateKeyExponent1(), rsaKeyPair
        	.getPrivateKeyExponent2(), rsaKeyPair.getCRTCoefficient(), rsaKeyPair
        	.getPublicKey(), data);
	}

	/**
	 * @return 返回二进制加解密版本
	 */
	public GMInfo getGMVersion() throws SDKException{
		return GmAlgorithmCommand.getInstance().getGmVersion();
	}

}
