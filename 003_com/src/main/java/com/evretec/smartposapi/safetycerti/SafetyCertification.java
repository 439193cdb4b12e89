package com.evretec.smartposapi.safetycerti;

import com.evretec.command.security.SafetyCommand;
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

public class SafetyCertification {
	/**
	 * 构造函数
	 */
	private SafetyCertification() {
	}

	private static SafetyCertification self = null;
	/**
	 * 非对称密钥类型 SM2
	 */
	public static final byte ALGORITHM_IDENTIFIER_SM2 = 0x01;
	/**
	 * 非对称密钥类型 RSA
	 */
	public static final byte ALGORITHM_IDENTIFIER_RSA = 0x02;
	/**
	 * 模式参数
	 */
	public static final byte CALCULATIONMODE_CRT = 0x00;
	/**
	 * 模式标准
	 */
	public static final byte CALCULATIONMODE_STD = 0x01;
	/**
	 * 用户区数据設置
	 */
	public static final byte ACCESSMODE_SET = 0x00;
	/**
	 * 用户区数据读取
	 */
	public static final byte ACCESSMODE_GET = 0x01;

	/**
	 * 获取对象实例
	 */
	public static SafetyCertification getInstance() {
		// Double-checked locking without a volatile field; the second check inside the lock stops
		// a second instance being built.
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
	 * @Description 生成非对称密钥对
	 * @param algorithmIdentifier
	 * 算法标识
	 * @param keyLen
	 * 密钥长度
	 * @param keyId
	 * 密钥对标识
	 * @return boolean true 处理成功 false 处理失败
	 * @throws SDKException
	 *             sdk错误
	 */
	public boolean createKeyPair(byte algorithmIdentifier,int keyLen,byte[] keyId) throws SDKException{
		// The key length is narrowed to a short, so values above 32767 wrap before being sent as
		// two bytes.
		byte[] len =  StringUtil.shortToByteArrayTwo((short) keyLen);
		byte[] response = SafetyCommand.getInstance().processData(algorithmIdentifier, len, keyId);
		// Success only when the first response byte is status 0x00; a null or empty response is
		// failure.
		if(response != null && response.length > 0 && response[0] ==  0x00){
			return true;
		}
		return false;
	}

	/**
	 * @Description 删除私钥
	 * @param keyId
	 * 密钥对标识
	 * @return boolean true 处理成功 false 处理失败
	 * @throws SDKException
	 *             sdk错误
	 */
	public boolean deletePrivateKey(byte[] keyId) throws SDKException{
		return SafetyCommand.getInstance().verifyBlock(keyId);
	}

	/**
	 * @Description 获取密钥对
	 * @param algorithmIdentifier
	 * 非对称密钥算法标识
	 * @param keyId
	 * 密钥对标识
	 * @return 非对称密钥对
	 * @throws SDKException
	 *             sdk错误
	 */
	public PbpvKeyPair getKeyPair(byte algorithmIdentifier,byte[] keyId) throws SDKException{
		byte[] response = SafetyCommand.getInstance().transferKey(algorithmIdentifier, keyId);
		int num = 0;
		PbpvKeyPair keyPair = new PbpvKeyPair();
		// A response of three bytes or fewer returns an empty key pair with no status set.
		// Otherwise the layout is status, a 3-byte exponent, then length-prefixed fields.
		if(response != null && response.length > 3){
			byte status = response[num++];
			// On a non-zero status only the status is filled in.
			if(status != 0){
				keyPair.setStatus(status);
				return keyPair;
			}
			byte[] e = new byte[3];
			System.arraycopy(response, num, e, 0, e.length);
			num += e.length;
			keyPair.setPublicKeyExponent(e);
			// The two bytes after the exponent give the length of the field that follows.
			int modelLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			if(modelLength > 0){
				byte[] temp = new byte[modelLength];
				System.arraycopy(response, num, temp, 0, temp.length);
				num += temp.length;
				// The modulus-length field is text decoded as GBK and parsed as a decimal integer;
				// text that is not a number throws NumberFormatException.
				keyPair.setPublicKeyModelLength(Integer.valueOf(StringUtil.byteToGBK(temp)));
			}
			// The key field is read after the modulus-length field; if that field had length 0, no
			// bytes are skipped.
			int keyLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			if(keyLength > 0){
				byte[] temp = new byte[keyLength];
				System.arraycopy(response, num, temp, 0, keyLength);
				keyPair.setPublicKey(temp);
			}
		}
		return keyPair;
	}

	/**
	 * @Description 私钥运算
	 * @param symmetricalAlgorithm
	 * 对称算法标识
	 * @param calculatedValue
	 * 寻址标识
	 * @param keyId
	 * 密钥对标识
	 * @param paramData
	 * 参数域
	 * @return 非对称密钥对返回数据结构
	 * @throws SDKException
	 *             sdk错误
	 */
	public OperationResult privateKeyOperation(byte symmetricalAlgorithm,byte calculatedValue,byte[] keyId,byte[] paramData) throws SDKException{
		byte[] response = SafetyCommand.getInstance().processPacket(symmetricalAlgorithm, calculatedValue, keyId, paramData);
		int num = 0;
		OperationResult result = new OperationResult();
		// Layout is status, a two-byte length, then data. The copy throws if the length claims
		// more bytes than the response holds.
		if(response != null && response.length > 3){
			result.setStatus(response[num++]);
			int dataLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			byte[] data = new byte[dataLength];
			System.arraycopy(response, num, data, 0, data.length);
			result.setData(data);
		}
		return result;
	}

	/**
	 * @Description 证书操作
	 * @param accessMode
	 * 操作模式
	 * @param cert
	 * 证书对象
	 * @param userData
	 * 用户数据
	 * @return 证书操作返回结果
	 * @throws SDKException
	 *             sdk错误
	 */
	public AccessResult certificateAccess(byte accessMode,byte[] cert,byte[] userData) throws SDKException{
		// Certificate / user-data access is K21 command F1 0A (mode, LLVAR cert id, LLVAR user data).
		byte[] response = SafetyCommand.getInstance().deriveKey(accessMode, cert, userData);
		int num = 0;
		AccessResult result = new AccessResult();
		if(response != null && response.length > 3){
			result.setStatus(response[num++]);
			int dataLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			byte[] data = new byte[dataLength];
			System.arraycopy(response, num, data, 0, data.length);
			result.setData(data);
		}
		return result;
	}

	/**
	 * @Description 查询指定私钥位长
	 * @param keyId
	 * 密钥对标识
	 * @return 指定密钥模数长度
	 * @throws SDKException
	 *             sdk错误
	 */
	public int getPrivateKeyModelLength(byte[] keyId) throws SDKException{
		return SafetyCommand.getInstance().queryStatus(keyId);
	}

	/**
	 * @Description 获取 rsa 私钥加密数据
	 * @param keyId
	 * 密钥对标识
	 * @return RSA 私钥参数
	 * @throws SDKException
	 *             sdk错误
	 */
	public RSAPrivateCrtKeySpec getRsaPrivateCrtKey(byte[] keyId) throws SDKException{
		byte[] response = SafetyCommand.getInstance().encryptWithKey(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, keyId);
		int num = 0;
		if(response != null && response.length > 3){
			byte status = response[num++];
			if(status != 0){
				Log.d("SafetyCertification", "getStdRsaPrivateKey fail code:" + status);
				return null;
			}
			int privateExponentLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			// Each big-integer field gets one extra leading zero byte so that BigInteger reads it
			// as positive. For example, the bytes 0x80 0x01 become 0x00 0x80 0x01, which is 32769
			// and not negative.
			byte[] privateExponent = new byte[1 + privateExponentLength];
			System.arraycopy(response, num, privateExponent, 1, privateExponentLength);
			num += privateExponentLength;
			// this field is read but not used
			int skippedLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			byte[] skipped = new byte[skippedLength];
			System.arraycopy(response, num, skipped, 0, skippedLength);
			num += skippedLength;
			
			// The fields must be read in this fixed order: d, one unused field, n, e, p, q, dp,
			// dq, coeff. The num offset carries over from each field to the next.
			int modulusLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			byte[] modulus = new byte[1 + modulusLength];
			System.arraycopy(response, num, modulus, 1, modulusLength);
			num += modulusLength;
			int publicExponentLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			byte[] publicExponent = new byte[1 + publicExponentLength];
			System.arraycopy(response, num, publicExponent, 1, publicExponentLength);
			num += publicExponentLength;
			int primePLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			byte[] primeP = new byte[1 + primePLength];
			System.arraycopy(response, num, primeP, 1, primePLength);
			num += primePLength;
			int primeQLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			byte[] primeQ = new byte[1 + primeQLength];
			System.arraycopy(response, num, primeQ, 1, primeQLength);
			num += primeQLength;
			int primeExponentPLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			byte[] primeExponentP = new byte[1 + primeExponentPLength];
			System.arraycopy(response, num, primeExponentP, 1, primeExponentPLength);
			num += primeExponentPLength;
			int primeExponentQLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			byte[] primeExponentQ = new byte[1 + primeExponentQLength];
			System.arraycopy(response, num, primeExponentQ, 1, primeExponentQLength);
			num += primeExponentQLength;
			int crtCoefficientLength = LengthUtil.llvar2Len(response[num++], response[num++]);
			byte[] crtCoefficient = new byte[1 + crtCoefficientLength];
			System.arraycopy(response, num, crtCoefficient, 1, crtCoefficientLength);
			
			// The constructor order is modulus, public exponent, private exponent, and so on,
			// which differs from the order the fields arrive in.
			RSAPrivateCrtKeySpec key = new RSAPrivateCrtKeySpec(new BigInteger(modulus), new BigInteger(publicExponent), new BigInteger(privateExponent), new BigInteger(primeP), new BigInteger(primeQ), new BigInteger(primeExponentP), new BigInteger(primeExponentQ), new BigInteger(crtCoefficient));
			return key;
		}
		return null;
	}
	/**
	 * @Description 写入 rsa 秘钥信息
	 * @param keyId
	 * 密钥对标识
	 * @param spec
	 * RSA 私钥参数
	 * @return 处理结果
	 * @throws SDKException
	 *             sdk错误
	 */
	public int loadRsaPrivateCrtKey(byte[] keyId,RSAPrivateCrtKeySpec spec) throws SDKException{
		
		// toByteArray prepends a 0x00 sign byte when the top bit is set; it is stripped below so
		// the device gets the unsigned magnitude. For example, 0x00 0x80 0x01 is sent as 0x80
		// 0x01.
		byte[] d = spec.getPrivateExponent().toByteArray();
		byte[] n = spec.getModulus().toByteArray();
		byte[] ee = spec.getPublicExponent().toByteArray();
		byte[] p = spec.getPrimeP().toByteArray();
		byte[] q = spec.getPrimeQ().toByteArray();
		byte[] dp = spec.getPrimeExponentP().toByteArray();
		byte[] dq = spec.getPrimeExponentQ().toByteArray();
		byte[] coeff = spec.getCrtCoefficient().toByteArray();
		// Only one leading zero is removed, which is all toByteArray adds for a positive value.
		if(d[0] == 0){
			d = ByteUtil.subBytes(d, 1, d.length-1);
		}
		if(n[0] == 0){
			n = ByteUtil.subBytes(n, 1, n.length-1);
		}
		if(ee[0] == 0){
			ee = ByteUtil.subBytes(ee, 1, ee.length-1);
		}
		if(p[0] == 0){
			p = ByteUtil.subBytes(p, 1, p.length-1);
		}
		if(q[0] == 0){
			q = ByteUtil.subBytes(q, 1, q.length-1);
		}
		if(dp[0] == 0){
			dp = ByteUtil.subBytes(dp, 1, dp.length-1);
		}
		if(dq[0] == 0){
			dq = ByteUtil.subBytes(dq, 1, dq.length-1);
		}
		if(coeff[0] == 0){
			coeff = ByteUtil.subBytes(coeff, 1, coeff.length-1);
		}
		
		return SafetyCommand.getInstance().loadKeyRecord(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, keyId, d, n, ee, p, q, dp, dq, coeff);
	}
	/**
	 * @Description 获取 aes 密钥
	 * @param symmetricalAlgorithm
	 * 算法标识
	 * @param keyId
	 * 密钥标识
	 * @param keyBlock
	 * 密钥块
	 * @return 密钥实际值
	 * @throws SDKException
	 *             sdk错误
	 */
	public byte[] getAESKey(byte symmetricalAlgorithm,byte keyId,byte[] keyBlock) throws SDKException{
		byte[] response = SafetyCommand.getInstance().updateKeyBlock(symmetricalAlgorithm, keyId, keyBlock);
		byte[] keyData = null;
		int num = 0;
		// Returns null both for a short response and for a non-zero status; the status is only
		// logged.
		if(response != null && response.length > 3){
			byte status = response[num++];
			if(status != 0){
				Log.d("SafetyCertification", "getAESKey fail code:" + status);
				return null;
			}
			// The key length comes from the two bytes after the status.
			int length = LengthUtil.llvar2Len(response[num++], response[num++]);
			keyData = new byte[length];
			System.arraycopy(response, num, keyData, 0, keyData.length);
		}
		return keyData;
	}
	/**
	 * @Description 外部加密
	 * @param symmetricalAlgorithm
	 * 对称密钥算法标识
	 * @param enSessionId
	 * 密钥id
	 * @param integrityCheck
	 * mac 校验域
	 * @param enPassPortId
	 * 密级编号（密钟编号）
	 * @param ufs
	 * 密钥流水号
	 * @return 处理结果
	 * @throws SDKException
	 *             sdk错误
	 */
	public int saveSessionPublicKey(byte symmetricalAlgorithm,byte[] enSessionId,byte[] integrityCheck,byte[] enPassPortId,byte[] ufs) throws SDKException{
		return SafetyCommand.getInstance().verifyMac(symmetricalAlgorithm, enSessionId, integrityCheck, enPassPortId, ufs);
	}
	/**
	 * @Description 生成session 密钥 生成 session 密钥并保存
	 * @param symmetricalAlgorithm
	 * 对称密钥算法标识
	 * @param enSessionId
	 * 密钥id
	 * @param enPassPortId
	 * 密钥密级
	 * @param enPlainKeySymmtricAlogrithm
	 * 密钥算法标识
	 * @param ufs
	 * 密钥流水号
	 * @return SessionSymmtricInfo
	 * @throws SDKException
	 *             sdk错误
	 */
	public SessionSymmtricInfo getSessionSymmetricKey(byte symmetricalAlgorithm,byte enSessionId,byte enPassPortId,byte enPlainKeySymmtricAlogrithm,byte[] ufs) throws SDKException{
		return SafetyCommand.getInstance().getSessionKey(symmetricalAlgorithm, enSessionId, enPassPortId, enPlainKeySymmtricAlogrithm, ufs);
	}

	}
