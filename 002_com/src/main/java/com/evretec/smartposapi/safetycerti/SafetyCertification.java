/*
 * Encodes key-pair, private-key and certificate requests for the K21 through the singleton
 * returned by `b.a()`, then decodes each raw reply into a result object or a JDK key spec. Every
 * reply begins with a status byte, where 0x00 means success. Variable fields after it are each
 * preceded by a two-byte length that `LengthUtil.llvar2Len` converts. The class keeps no state
 * besides its singleton, so its methods can be called in any order once a device session exists.
 */
package com.evretec.smartposapi.safetycerti;

import com.evretec.command.h.b;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.AccessResult;
import com.evretec.smartposapi.terminal.OperationResult;
import com.evretec.smartposapi.terminal.PbpvKeyPair;
import com.evretec.utils.ByteUtil;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * 密码键盘RSA/国密算法实现
 *
 */
public class SafetyCertification {
    private SafetyCertification() {
    }

    /**
     * Lazily created single instance, reached only through getInstance because the constructor is
     * private.
     */
    private static SafetyCertification self = null;

    /**
     * 算法标识-SM2
     */
    public static final byte ALGORITHM_IDENTIFIER_SM2 = 0x01;

    /**
     * 算法标识-RSA
     */
    public static final byte ALGORITHM_IDENTIFIER_RSA = 0x02;

    /**
     * 计算模式-CRT（求解RSA、DSA、DH中指数运算时采用的模式）
     */
    public static final byte CALCULATIONMODE_CRT = 0x00;
    /**
     * 计算模式-STD（求解RSA、DSA、DH中指数运算时采用的模式）
     */
    public static final byte CALCULATIONMODE_STD = 0x01;

    /**
     * 访问模式:设置（写明文证书）
     */
    public static final byte ACCESSMODE_SET = 0x00;

    /**
     * 访问模式:读取（读密文证书）
     */
    public static final byte ACCESSMODE_GET = 0x01;

    /**
     * Double-checked creation: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing first calls from each building an
     * instance.
     */
    public static SafetyCertification getInstance() {
        if (self == null) {
            synchronized (SafetyCertification.class) {
                if (self == null) {
                    self = new SafetyCertification();
                }
            }
        }

        return self;
    }

    /**
     * 产生密钥对
     * 
     * @param algorithmIdentifier:表示产生密钥对的算法，0x01表示sm2算法，0x02表示RSA算法
     * @param keyDesc:密钥编号
     * @param keyLength:密钥长度
     * @return 产生密钥对失败返回false，否则返回true
     * @throws SDKException
     */
    public boolean createKeyPair(byte algorithmIdentifier, int keyDesc, byte[] keyLength) throws SDKException {
        // The key number is narrowed to a short before being split into two bytes, so values above
        // 32767 wrap; for example 70000 becomes 70000 − 65536 = 4464.
        byte[] keyDescBytes = StringUtil.shortToByteArrayTwo((short) keyDesc);
        // Only a reply whose first byte is 0x00 counts as success; a null or empty reply yields
        // false, just like a non-zero status.
        byte[] rst = b.a().a(algorithmIdentifier, keyDescBytes, keyLength);
        // 0x00表示产生密钥对成功
        if (null != rst && rst.length > 0 && rst[0] == 0x00) {
            return true;
        }

        return false;
    }

    /**
     * 删除私钥
     *
     * @param byKeyDesc : 密钥编号
     * @return true成功，false失败
     * @throws SDKException
     */
    public boolean deletePrivateKey(byte[] byKeyDesc) throws SDKException {
        return b.a().a(byKeyDesc);
    }

    /**
     * 获取密钥对
     * 
     * @param algorithmIdentifier:表示产生密钥对的算法，0x01表示sm2算法，0x02表示RSA算法
     * @param keyDesc:密钥Id
     * @return
     * @throws SDKException
     */
    public PbpvKeyPair getKeyPair(byte algorithmIdentifier, byte[] keyDesc) throws SDKException {
        // The reply layout read below is: status byte, three exponent bytes, then a
        // length-prefixed modulus-length text, then a length-prefixed public key.
        byte[] rst = b.a().a(algorithmIdentifier, keyDesc);
        PbpvKeyPair pbpkd = new PbpvKeyPair();
        // Replies of three bytes or fewer come back as an unfilled PbpvKeyPair rather than null,
        // so callers must check its status or fields themselves.
        if (null == rst || rst.length <= 3) {
            return pbpkd;
        }

        int offset = 0;
        // 1.获取状态
        byte status = rst[offset++];
        // A non-zero status is stored on the key pair and parsing stops, leaving the exponent,
        // modulus length and key unset.
        if (status != 0x00) {
            pbpkd.setStatus(status);
            return pbpkd;
        }

        // The public exponent is always taken as exactly three bytes, with no length prefix, and
        // is stored as raw bytes.
        byte[] pke = new byte[3];
        System.arraycopy(rst, offset, pke, 0, pke.length);
        offset += pke.length;
        pbpkd.setPublicKeyExponent(pke);

        // 2.获取publicKeyModulus长度
        int publicKeyModulusLength = LengthUtil.llvar2Len(rst[offset++], rst[offset++]);
        byte[] publicKeyModulus = new byte[publicKeyModulusLength];
        System.arraycopy(rst, offset, publicKeyModulus, 0, publicKeyModulus.length);
        offset += publicKeyModulus.length;
        // The modulus length is sent as GBK text digits and parsed as a decimal integer, so a
        // reply carrying "1024" sets 1024; non-digit text makes Integer.valueOf throw
        // NumberFormatException.
        pbpkd.setPublicKeyModelLength(Integer.valueOf(StringUtil.byteToGBK(publicKeyModulus)));

        // 3.获取公钥
        int productIdLength = LengthUtil.llvar2Len(rst[offset++], rst[offset++]);
        // The public key is the last field read, so the offset is not advanced after it.
        byte[] publicKey = new byte[productIdLength];
        System.arraycopy(rst, offset, publicKey, 0, publicKey.length);
        pbpkd.setPublicKey(publicKey);

        return pbpkd;
    }

    /**
     * 私钥计算
     *
     * @param keyDesc : 密钥编号
     * @param calculationMode : 算法标识，CRT：0x00，STD：0x01
     * @param calculationData : 待计算数据
     * @param identifyKey : 公域信息或者密码
     * @return
     * @throws SDKException
     */
    public OperationResult privateKeyOperation(byte keyDesc, byte calculationMode, byte[] calculationData, byte[] identifyKey) throws SDKException {

        // Reply layout: status byte, two-byte length, then that many result bytes.
        byte[] rst = b.a().a(keyDesc, calculationMode, calculationData, identifyKey);
        OperationResult operationResult = new OperationResult();
        // Replies of three bytes or fewer return an OperationResult with nothing set.
        if (null == rst || rst.length <= 3) {
            return operationResult;
        }

        int offset = 0;
        // 1.获取状态
        byte status = rst[offset++];
        // The status is recorded whatever its value, and the data field is still parsed
        // afterwards, so on failure the data is whatever the device placed after the status.
        operationResult.setStatus(status);

        // 2.获取计算结果
        int resultLength = LengthUtil.llvar2Len(rst[offset++], rst[offset++]);
        byte[] result = new byte[resultLength];
        System.arraycopy(rst, offset, result, 0, result.length);
        operationResult.setData(result);

        return operationResult;
    }

    /**
     * 证书访问数据
     *
     * @param accessMode : 访问模式：0x00设置（写明文证书），0x01获取（读密文证书）
     * @param certificateId : 证书ID
     * @param data : 证书
     * @return
     * @throws SDKException
     */
    public AccessResult certificateAccess(byte accessMode, byte[] certificateId, byte[] data) throws SDKException {

        // Unlike the other calls, this one goes through b.a().b. Its reply has the same status,
        // length and data layout as a private-key operation.
        byte[] rst = b.a().b(accessMode, certificateId, data);
        AccessResult accessResult = new AccessResult();
        if (null == rst || rst.length <= 3) {
            return accessResult;
        }

        int offset = 0;
        // 1.获取状态
        byte status = rst[offset++];
        accessResult.setStatus(status);

        // 2.获取证书访问结果
        int resultLength = LengthUtil.llvar2Len(rst[offset++], rst[offset++]);
        byte[] result = new byte[resultLength];
        System.arraycopy(rst, offset, result, 0, result.length);
        accessResult.setData(result);

        return accessResult;
    }

    /**
     * get_privatekey_modlenth
     *
     * @param keyDesc: 密钥编号
     * @return
     * @throws SDKException
     */
    public int getPrivateKeyModelLength(byte[] keyDesc) throws SDKException {
        return b.a().a_3(keyDesc);
    }

    /**
     * 获取RSA私钥公钥 CRT模式
     *
     * @param keyDesc : 公私钥对描述
     * @return
     * @throws SDKException
     */
    public RSAPrivateCrtKeySpec getRsaPrivateCrtKey(byte[] keyDesc) throws SDKException {
        // The reply holds a status byte followed by nine length-prefixed fields in this order:
        // private exponent, a skipped field, modulus, public exponent, prime1, prime2, exponent1,
        // exponent2 and CRT coefficient.
        byte[] rst = b.a().b(ALGORITHM_IDENTIFIER_RSA, keyDesc);

        // A missing or short reply and a non-zero status both return null instead of throwing, so
        // callers must null-check.
        if (null == rst || rst.length <= 3) {
            return null;
        }

        int offset = 0;

        // 1.获取状态
        byte status = rst[offset++];
        if (status != 0x00) {
            Log.d("SafetyCertification", "getStdRsaPrivateKey fail code:" + status);
            return null;
        }

        byte[] privateExponent;
        {
            // 2. private exponent
            int privateExponentLength = LengthUtil.llvar2Len(rst[offset++],
                    rst[offset++]);

            // One extra leading byte is allocated and left at 0x00, and the field is copied in
            // from index 1. The BigInteger(byte[]) constructor treats its input as
            // two's-complement, so without this a magnitude whose top bit is set, such as 0x80
            // 0x01, would become negative; with the prefix it is read as 0x00 0x80 0x01, which is
            // 32769.
            privateExponent = new byte[privateExponentLength + 1];

            System.arraycopy(rst, offset, privateExponent, 1,
                    privateExponentLength);
            offset += privateExponentLength;
        }

        {
            // 3. 跳过的字段
            int publicExponentLength = LengthUtil.llvar2Len(rst[offset++],
                    rst[offset++]);
            // This field is read only to move the offset past it; its bytes are discarded.
            byte[] tmp = new byte[publicExponentLength];
            System.arraycopy(rst, offset, tmp, 0, tmp.length);
            offset += publicExponentLength;
        }

        byte[] modulus;
        {
            // 4. modulus
            int modulusLength = LengthUtil.llvar2Len(rst[offset++],
                    rst[offset++]);
            // Each later field uses the same zero-prefix trick so that every CRT component becomes
            // a positive BigInteger.
            modulus = new byte[modulusLength + 1];

            System.arraycopy(rst, offset, modulus, 1, modulusLength);
            offset += modulusLength;
        }


        byte[] publicExponent;
        {
            // 5. public exponent
            int exponentLength = LengthUtil.llvar2Len(rst[offset++],
                    rst[offset++]);
            publicExponent = new byte[exponentLength + 1];

            System.arraycopy(rst, offset, publicExponent, 1,
                    exponentLength);
            offset += exponentLength;
        }

        byte[] prime1;
        {
            // 6. prime1
            int prime1Length = LengthUtil.llvar2Len(rst[offset++],
                    rst[offset++]);
            prime1 = new byte[prime1Length + 1];

            System.arraycopy(rst, offset, prime1, 1,
                    prime1Length);
            offset += prime1Length;
        }

        byte[] prime2;
        {
            // 7. prime2
            int prime2Length = LengthUtil.llvar2Len(rst[offset++],
                    rst[offset++]);
            prime2 = new byte[prime2Length + 1];

            System.arraycopy(rst, offset, prime2, 1,
                    prime2Length);
            offset += prime2Length;
        }

        byte[] exponent1;
        {
            // 8. exponent1
            int exponent1Length = LengthUtil.llvar2Len(rst[offset++],
                    rst[offset++]);
            exponent1 = new byte[exponent1Length + 1];

            System.arraycopy(rst, offset, exponent1, 1,
                    exponent1Length);
            offset += exponent1Length;
        }

        byte[] exponent2;
        {
            // 9. exponent2
            int exponent2Length = LengthUtil.llvar2Len(rst[offset++],
                    rst[offset++]);
            exponent2 = new byte[exponent2Length + 1];

            System.arraycopy(rst, offset, exponent2, 1,
                    exponent2Length);

            offset += exponent2Length;
        }

        byte[] crtCoefficient;
        {
            // 10. crt coefficient
            int crtCoeffLength = LengthUtil.llvar2Len(rst[offset++],
                    rst[offset++]);
            crtCoefficient = new byte[crtCoeffLength + 1];

            System.arraycopy(rst, offset, crtCoefficient, 1,
                    crtCoeffLength);
        }

        // The modulus comes from field 4 and the public exponent from field 5, in the order
        // RSAPrivateCrtKeySpec expects, not the order the reply carries them.
        return new RSAPrivateCrtKeySpec(new BigInteger(modulus), new BigInteger(publicExponent), new BigInteger(privateExponent),
                new BigInteger(prime1), new BigInteger(prime2), new BigInteger(exponent1), new
                        BigInteger(exponent2),
                new BigInteger(crtCoefficient));
    }

    /**
     * 从外部导入RSA 密钥到K21中
     *
     * @param keyDesc : 公私钥对描述
     * @param priKey : RSA私钥
     * @return
     * @throws SDKException
     */
    public int loadRsaPrivateCrtKey(byte[] keyDesc, RSAPrivateCrtKeySpec priKey) throws SDKException {

        // BigInteger.toByteArray returns minimal two's-complement bytes, which carry an extra
        // leading 0x00 whenever the top bit of the magnitude is set. For a 1024-bit modulus that
        // yields 129 bytes instead of 128.
        byte[] privateExponent = priKey.getPrivateExponent().toByteArray();
        byte[] modulus = priKey.getModulus().toByteArray();
        byte[] publicExponent = priKey.getPublicExponent().toByteArray();
        byte[] prime1 = priKey.getPrimeP().toByteArray();
        byte[] prime2 = priKey.getPrimeQ().toByteArray();
        byte[] exponent1 = priKey.getPrimeExponentP().toByteArray();
        byte[] exponent2 = priKey.getPrimeExponentQ().toByteArray();
        byte[] crt = priKey.getCrtCoefficient().toByteArray();

        // Each component keeps its bytes from index 1 when the first byte is 0x00, and all of them
        // otherwise. The 129-byte modulus above is therefore sent as its 128 unsigned bytes,
        // mirroring the zero prefix that getRsaPrivateCrtKey adds when reading keys back.
        byte[] privateExponent1 = ByteUtil.subBytes(privateExponent, privateExponent[0] == 0 ? 1 : 0, privateExponent[0] == 0 ? privateExponent.length - 1 : privateExponent.length);
        byte[] modulus1 = ByteUtil.subBytes(modulus, modulus[0] == 0 ? 1 : 0, modulus[0] == 0 ? modulus.length - 1 : modulus.length);
        byte[] publicExponent1 = ByteUtil.subBytes(publicExponent, publicExponent[0] == 0 ? 1 : 0, publicExponent[0] == 0 ? publicExponent.length - 1 : publicExponent.length);
        byte[] prime11 = ByteUtil.subBytes(prime1, prime1[0] == 0 ? 1 : 0, prime1[0] == 0 ? prime1.length - 1 : prime1.length);
        byte[] prime21 = ByteUtil.subBytes(prime2, prime2[0] == 0 ? 1 : 0, prime2[0] == 0 ? prime2.length - 1 : prime2.length);
        byte[] exponent11 = ByteUtil.subBytes(exponent1, exponent1[0] == 0 ? 1 : 0, exponent1[0] == 0 ? exponent1.length - 1 : exponent1.length);
        byte[] exponent21 = ByteUtil.subBytes(exponent2, exponent2[0] == 0 ? 1 : 0, exponent2[0] == 0 ? exponent2.length - 1 : exponent2.length);
        byte[] crt1 = ByteUtil.subBytes(crt, crt[0] == 0 ? 1 : 0, crt[0] == 0 ? crt.length - 1 : crt.length);
        // Components are passed with the private exponent first and the modulus second, the same
        // order in which getRsaPrivateCrtKey reads them from the device. The int that comes back
        // from `b.a().a` is returned to the caller unchanged.
        return b.a().a(ALGORITHM_IDENTIFIER_RSA, keyDesc, privateExponent1, modulus1,
                publicExponent1,
                prime11, prime21, exponent11, exponent21, crt1);
    }
}
