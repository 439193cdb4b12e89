package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.c.b;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.utils.StringUtil;

import java.io.InputStream;

/**
 * Thin wrapper over the device's national-algorithm and RSA commands; every call goes to the
 * device and may throw SDKException.
 */
public class GMAlgorithm {
    public boolean init() throws SDKException {
        return b.a().a_4();
    }
    /**
     * 下载GM
     * @param istream
     */
    public void downloadGM(InputStream istream,OnUpdateCallback callback) {
        com.evretec.command.k.b.a().a(istream,callback);
    }
    /**
     * 更新GM
     * @throws SDKException
     */
    public int updateGM() throws SDKException {
        return com.evretec.command.k.b.a().a_7();
    }
    
    /**
     * 进入GM download模式
     * @throws SDKException
     */
    public int gmDownloadMode() throws SDKException {
    	return com.evretec.command.k.b.a().b_3();
    }


    /**
     * SM1算法加解密
     * @param flag 加密或解密
     * @param mode 模式
     * @param key 密钥
     * @param data 数据 加密时：数据原文。解密时：数据密文
     * @return byte[] 。加密时：数据密文。 解密时：数据原文
     * @throws SDKException
     */
    public byte[] SM1(byte flag,byte mode,byte[] key,byte[] data) throws SDKException {
        return b.a().a(flag, mode, key, data);
    }

    /**创建SM2密钥对
     * @return SM2KeyPair
     * @throws SDKException
     */
    public SM2KeyPair SM2CreateKeys() throws SDKException {
        return b.a().a_5();
    }

    /** SM2 加解密接口
     * @param flag 加密或解密
     * @param mode
     * @param key
     * @param data
     * @return byte[]
     * @throws SDKException
     */
    public byte[] SM2(byte flag,byte mode,byte[] key,byte[] data) throws SDKException {
        return b.a().b(flag,mode,key,data);
    }

    /**SM2签名
     * @param digest
     * @param hash
     * @param publicKey
     * @param privateKey
     * @return byte[]
     * @throws SDKException
     */
    public byte[] SM2Sign(byte[] digest,byte[] hash,byte [] publicKey,byte []privateKey) throws SDKException {
        return b.a().a(digest, hash, publicKey, privateKey);
    }
    /**SMsign把密钥压缩成三个部分
     * @param publicKey
     * @param masterKey
     * @return byte[]
     * @throws SDKException
     */
    public byte[] SM2SignPre(byte[] publicKey,byte[]masterKey) throws SDKException {
        return b.a().a(publicKey,masterKey);
    }
	/**
	 * SM2验证签名接口，验证秘钥是否匹配
	 * @param  signMsg 随机生成的256bit数据，32字节。
	 * @param digest 密钥压缩和签名后的数据。
	 * @param publicKey 公钥
	 * @param C 密钥压缩
	 * @param T 密钥压缩
	 * @return boolean
	 * @throws SDKException
	 */
    public boolean SM2CheckSign(byte[] signMsg,byte[] digest,byte[] publicKey,byte[] C,byte[] T) throws SDKException {
        return b.a().a(signMsg,digest,publicKey,C,T);
    }
    /**
     * SM2验证主密钥是否一致
     * @param publicKey
     * @param masterKey
     * @param C
     * @return boolean
     * @throws SDKException
     */
    public boolean SM2CheckSignPre(byte[]publicKey,byte[] masterKey,byte[] C) throws SDKException {
    	return b.a().a(publicKey,masterKey,C);
    }
    /**SM2压缩数据
     * @param publicKey
     * @param z
     * @param digest
     * @return
     * @throws SDKException
     */
    public byte[] SM2GetSignDigest(byte[] publicKey,byte[] z,byte[] digest) throws SDKException {
    	return b.a().a_7(publicKey, z, digest);
    }
    /**
     * SM3杂凑接口
     * @param data
     * @return
     * @throws SDKException
     */
    public byte[] SM3(byte[] data)throws SDKException {
    	return b.a().a(data);
    }
    
    /**
     * SM4加解密接口
     * @param flag 是否加密
     * @param mode 模式，为1时使用iv
     * @param key 密钥
     * @param data 数据
     * @param iv 初始化向量，16字节
     * @return
     * @throws SDKException
     */
    public byte[] SM4(byte flag,byte mode,byte[] key,byte[] data,byte[] iv) throws SDKException {
        // Outside mode 1 a zeroed 16-byte vector is sent and the iv argument is ignored; in mode 1
        // the caller's iv is used as given, null included.
        byte[] xor = new byte[16];
        if(mode == 1){
            xor = iv;
        }
        return b.a().a(flag,mode,key,data,xor);
    }

    /**
     * 计算SM4 MAC 接口
     * @param mKey
     * @param data
     * @param xor
     * @return
     * @throws SDKException
     */
    public byte[] SM4CalculateMAC(byte[] mKey,byte[] data,byte[] xor) throws SDKException {
        return b.a().b(mKey,data,xor);
    }
    
    /**
     * RSA产生秘钥
     */
    public RSAKeyPair createRSAKeyPair(int keyLen) throws SDKException {
        // Key length must be a multiple of 8 between 512 and 9992 bits; anything else fails with a
        // parameter error.
        if(keyLen < 511||keyLen > 9999||keyLen % 8 != 0)
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        // The length is sent as ASCII decimal digits in a 4-byte zero-padded field, e.g. 1024
        // becomes the bytes '1','0','2','4' and 512 becomes '5','1','2',0.
        String result = keyLen + "";
        byte[] byteArr = new byte[4];
        byte[] temp = StringUtil.str2bytesGBK(result);
        System.arraycopy(temp, 0, byteArr, 0, temp.length);
        return b.a().a_8(byteArr);
    }

    /**
     * 使用公钥计算
     */
    public byte[] RSAPublicKeyComputation(byte[] data,byte[] modulus,byte[] publicKey) throws SDKException {
        if(modulus == null)
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        // Modulus bit length is derived from its byte count and sent as decimal text, e.g. a
        // 256-byte modulus gives "2048". More than 4 digits would overflow the 4-byte field.
        String result = modulus.length * 8 + "";
        byte[] byteArr = new byte[4];
        byte[] temp = StringUtil.str2bytesGBK(result);
        System.arraycopy(temp, 0, byteArr, 0, temp.length);
        return b.a().b(data,byteArr,modulus,publicKey);
    }

    /**
     * 使用私钥计算
     */
    public byte[] RSAPrivateKeyComputation(byte[] data,byte[] modulus,byte[] privateKey,byte[] publicKey) throws SDKException {
        if(modulus == null)
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        // Same decimal-text bit length as the public-key path; a 128-byte modulus gives "1024".
        String result = modulus.length * 8 + "";
        byte[] tem = new byte[4];
        byte[] temp = StringUtil.str2bytesGBK(result);
        System.arraycopy(temp, 0, tem, 0, temp.length);
        // Flag 0x01 selects this call shape, with the CRT components passed as null so only the
        // private and public key are used.
        return b.a().a((byte) 0x01,data,tem,modulus, null, null, null, null, null,privateKey,publicKey);
    }

    /**
     * 获得随机数
     */
    public byte[] getRandom(int len) throws SDKException {
        // The requested length travels as one byte, so it is limited to 0..255.
        if(len < 0 || len > 255)
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        return b.a().a((byte) len);
    }

    /**
     * CRT variant: the bit length is taken from the private key's byte count, and flag 0x00 passes
     * every CRT component from the key pair.
     */
    public byte[] RSAPrivateKeyComputationCTR(RSAKeyPair rsaKeyPair,byte[] data) throws SDKException {
        if(rsaKeyPair==null||rsaKeyPair.getPrivateKey()==null)
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        String result = rsaKeyPair.getPrivateKey().length * 8 + "";
        byte[] byteArr = new byte[4];
        byte[] temp = StringUtil.str2bytesGBK(result);
        System.arraycopy(temp, 0, byteArr, 0, temp.length);
        return b.a().a((byte) 0x00,rsaKeyPair.getPublicKeyExponent(),byteArr,rsaKeyPair.getPrivateKey(),rsaKeyPair.getPrivateKeyFactor1(),rsaKeyPair.getPrivateKeyFactor2(),rsaKeyPair.getPrivateKeyExponent1(),rsaKeyPair.getPrivateKeyExponent2(),rsaKeyPair.getCRTCoefficient(),rsaKeyPair.getPublicKey(), data);
    }

    /**
     * 获取国密版本号
     */
    public GMInfo getGMVersion() throws SDKException {
        return b.a().a_3();
    }
}
