package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.control.TerminalCommand;
import com.evretec.command.gmalgorithm.CmdStateSecret;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.utils.StringUtil;

import java.io.InputStream;

/**
 * @ClassName: GMAlgorithm
 * @Description:国密算法基础接口类，支持SM1,SM2,SM3,SM4的运算，支持SM2密钥对的生成，支持固件的下载。
 * 
 */
public class GMAlgorithm {

	/**
	 * Lazy singleton with no synchronization.
	 */
	private static GMAlgorithm self = null;

	public static GMAlgorithm getInstance() {
		if (self == null) {
			self = new GMAlgorithm();
		}
		return self;
	}

	/**
	 * @MethodName: init
	 * @Discription: 初始化国密相关的信息。
	 * @return true：增加成功 false：增加失败
	 * @throws SDKException
	 */
	public boolean init() throws SDKException {

		return CmdStateSecret.getInstance().init();
	}

	/**
	 * 下载国密包文件，根据固件协议进行传输。
	 * 
	 * @param arg_InputStream
	 *            国密升级包文件输入流
	 * @param arg_callback
	 *            文件传输成功（开始校验）过程回调接口；
	 */
	public void downloadGM(InputStream arg_InputStream,
			OnUpdateCallback arg_callback) {

		// The transfer and verification progress is reported through arg_callback, not through a
		// return value.
		TerminalCommand.getInstance().startUpdate(arg_InputStream,
				arg_callback);
	}

	/**
	 * 查询下载的国密包文件，获取下载模式和校验信息等。 返回两阶段模式状态：
	 * 0x01:表示对程序文件校验完成，可以进行烧录操作。 0x00：校验失败，程序文件无效。表示程序文件不能显示硬件版本信息、不能显示软件版本信息。
	 * 0xFD：表示应用正在执行命令，不能执行升级下载命令。 0xDF：表示文件已经下载完毕，正在进行校验。
	 * 
	 * @return 国密包下载模式：0x01:表示对程序文件校验完成，可以进行烧录操作；0x00：校验失败，程序文件无效。
	 */
	public int updateGM() throws SDKException {

		return TerminalCommand.getInstance().getUpdateStatus();
	}

	/**
	 * @MethodName: gmDownloadMode
	 * @Discription: 国密包下载模式
	 * @return 国密包下载模式：0x01:表示对程序文件校验完成，可以进行烧录操作 0x00：校验失败，程序文件无效
	 * @throws SDKException
	 */
	public int gmDownloadMode() throws SDKException {
		return TerminalCommand.getInstance().getVerifyResult();
	}

	/**
	 * @MethodName: sm1
	 * @Discription: 国密算法SM1
	 * @param type
	 *            :加密方式（0：ECB；1：CBC）
	 * @param keytype
	 *            :加密 密钥索引
	 * @param key
	 *            :输入密钥
	 * @param data
	 *            :待加密数据
	 * @return 加密后的数据
	 * @throws SDKException
	 */
	public byte[] SM1(byte type, byte keytype, byte[] key, byte[] data)
			throws SDKException {

		return CmdStateSecret.getInstance().SM1(type, keytype, key, data);
	}

	/**
	 * @MethodName: SM2CreateKeys
	 * @Discription: SM2生成和读取密钥对
	 * @return 密钥对象
	 */
	public SM2KeyPair SM2CreateKeys() throws SDKException {

		SM2KeyPair SM2KeysInfo = null;
		SM2KeysInfo = CmdStateSecret.getInstance().SM2CreateKeyPair();

		return SM2KeysInfo;
	}

	/**
	 * @MethodName: SM2
	 * @Discription: 非对称加解密算法 SM2
	 * @param type
	 *            :加密/解密
	 *            0x00：加密．用公钥加密，得到编码密文Cm使用C1||C3||C2|的顺序拼接密文数据
	 *            0x01：解密．用私钥解密，解密密文使用C1||C3||C2合的顺序
	 *            0x02：加密．用公钥加密，得到编码密文Cm使用C1||C2||C3|的顺序拼接密文数据
	 *            0x03：解密．用私钥解密，解密密文使用C1||C2||C3合的顺序 0x04:转换
	 *            ，原始按照C1||C3||C2的顺序，转换后C1||C2||C3
	 *            0x05:转换，原始按照C1||C2||C3的顺序，转换后C1||C3||C2
	 * @param keytype
	 *            :密钥类型:密钥为内部存储还是外部传入
	 * @param key
	 *            :类型为加密/解密时，输入公钥/私钥数据
	 *            类型为转换时，keytype传输顺序类型，key传数据(fd/fe/ff||mcbytes||cmbytes)
	 * @param data
	 *            :输入加解密数据
	 * @return 加密/解密/转换后
	 * @throws SDKException
	 */
	public byte[] SM2(byte type, byte keytype, byte[] key, byte[] data)
			throws SDKException {

		return CmdStateSecret.getInstance().SM2(type, keytype, key, data);
	}

	/**
	 * @MethodName: SM2Sign
	 * @Discription: 电子签名
	 * @param private_key
	 *            输入私钥
	 * @param public_key
	 *            输入公钥
	 * @param UserId
	 *            用户身份标识,20Bytes
	 * @param Message
	 *            消息
	 * @return 签名返回数据
	 * @throws SDKException
	 */
	public byte[] SM2Sign(byte[] private_key, byte[] public_key, byte[] UserId,
			byte[] Message) throws SDKException {

		return CmdStateSecret.getInstance().SM2Sign(UserId, Message,
				private_key, public_key);
	}

	/**
	 * @MethodName: SM2SignPre
	 * @Discription: 对数据预处理
	 * @param public_key
	 *            公钥
	 * @param Message
	 *            消息
	 * @return 预处理结果
	 * @throws SDKException
	 */
	public byte[] SM2SignPre(byte[] public_key, byte[] Message)
			throws SDKException {

		return CmdStateSecret.getInstance().SM2SignPre(public_key, Message);
	}

	/**
	 * @MethodName: SM2CheckSign
	 * @Discription: 验证电子签名
	 * @param public_key
	 *            签名公钥，进行验签
	 * @param SignString
	 *            签名原文中的中间数据
	 * @param UserId
	 *            用户ID
	 * @param Message
	 *            原文消息
	 * @param param
	 *            param包含了r，s的数据
	 * @return 返回验签结果 true 验签通过，false 验签不通过
	 * @throws SDKException
	 */
	public boolean SM2CheckSign(byte[] public_key, byte[] SignString,
			byte[] UserId, byte[] Message, byte[] param) throws SDKException {

		return CmdStateSecret.getInstance().SM2CheckSign(public_key, UserId,
				Message, SignString, param);
	}

	/**
	 * @MethodName: SM2CheckSignPre
	 * @Discription: 验证电子签名
	 * @param public_key
	 *            签名公钥，进行验签
	 * @param SignString
	 * @param Message
	 *            原文消息
	 * @return 返回验签结果 true 验签通过，false 验签不通过
	 * @throws SDKException
	 */
	public boolean SM2CheckSignPre(byte[] public_key, byte[] SignString,
			byte[] Message) throws SDKException {

		return CmdStateSecret.getInstance().SM2CheckSignPre(public_key,
				SignString, Message);
	}

	/**
	 * @MethodName: SM2GetSignDigest
	 * @Discription:计算进行数字签名的摘要
	 * @param public_key
	 *            签名公钥，进行验签
	 * @param UserId
	 *            用户ID
	 * @param Message
	 *            原文消息
	 * @return 返回进行数字签名的摘要
	 * @throws SDKException
	 */
	public byte[] SM2GetSignDigest(byte[] public_key, byte[] UserId,
			byte[] Message) throws SDKException {

		return CmdStateSecret.getInstance().SM2GetSignAbstract(public_key,UserId, Message);
	}

	/**
	 * @MethodName: SM3
	 * @Discription: 实现密码杂凑算法SM3
	 * @param Message
	 *            : 输入数据
	 * @return 摘要信息
	 * @throws SDKException
	 */
	public byte[] SM3(byte[] Message) throws SDKException {

		return CmdStateSecret.getInstance().SM3GetAbstract(Message);
	}

	/**
	 * @MethodName: SM4
	 * @Discription: 分组密码算法SM4,实现数据的加解密运算
	 * @param encFlag
	 *            :加密/解密
	 * @param mode
	 *            ：封装模式（0：ECB;1：CBC）
	 * @param key
	 *            :密钥
	 * @param Message
	 *            :输入数据
	 * @param iv
	 *            :初始向量，16字节，只有CBC模式使用IV向量，其他模式使用16字节0
	 * @return 返回加密/解密结果
	 * @throws SDKException
	 */
	public byte[] SM4(byte encFlag, byte mode, byte[] key,
			byte[] Message, byte[] iv) throws SDKException {

		// A 16-byte zero IV is used unless mode is 0x01 (CBC). In CBC mode the caller's iv is
		// passed as it is, even when null.
		byte[] zero = new byte[16];

		if (mode == 0x01) {
			zero = iv;
		}
		return CmdStateSecret.getInstance().SM4(encFlag, mode, key,
				Message, zero);
	}

	/**
	 * @MethodName: SM4CalculateMAC
	 * @Discription: 计算SM4 MAC
	 * @param key
	 *            ：用于计算MAC的密钥
	 * @param InputData
	 *            :用于计算MAC的数据
	 * @param iv
	 *            :初始向量
	 * @return 返回MAC计算结果
	 * @throws SDKException
	 */
	public byte[] SM4CalculateMAC(byte[] key, byte[] InputData, byte[] iv)
			throws SDKException {

		return CmdStateSecret.getInstance().SM4CalculateMAC(key, InputData, iv);
	}

	/**
	 * @MethodName: createRSAKeyPair
	 * @Discription: 生成RSA密钥对，入参长度为4Bytes（密钥长度使用ASCII码，如"1024"等，总长度4Byte
	 *               ）
	 * @param oBitLen
	 *            密钥bit长度
	 * @return 返回密钥对
	 * @throws SDKException
	 */
	public RSAKeyPair createRSAKeyPair(int oBitLen) throws SDKException {

		// The bit length must be between 512 and 9999 and a multiple of 8, so its decimal text is
		// always 3 or 4 characters.
		if ((oBitLen < 511) || (oBitLen > 9999) || (oBitLen % 8 != 0)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		String bitLen = oBitLen + "";

		// The decimal text is copied into a 4-byte field from the left. For example, 512 becomes
		// '5','1','2',0x00 with a trailing zero byte.
		byte[] RSALengthByte = new byte[4];
		byte[] paramBuff = StringUtil.str2bytesGBK(bitLen);
		System.arraycopy(paramBuff, 0, RSALengthByte, 0, paramBuff.length);

		return CmdStateSecret.getInstance().SMCreateRSAKeyPair(RSALengthByte);
	}

	/**
	 * @MethodName: createRSAKeyPair1
	 * @Discription: 生成RSA密钥对，密钥长度使用4字节ASCII码，前面不够补'0'
	 * @param oBitLen
	 *            密钥bit长度
	 * @return 返回密钥对
	 * @throws SDKException
	 */
	public RSAKeyPair createRSAKeyPair1(int oBitLen) throws SDKException {

		if ((oBitLen < 511) || (oBitLen > 9999) || (oBitLen % 8 != 0)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		String bitLen = oBitLen + "";

		byte[] RSALengthByte = new byte[4];
		byte[] paramBuff = StringUtil.str2bytesGBK(bitLen);
		// This variant left-pads the field with ASCII '0'. For example, 512 becomes "0512" and
		// 1024 stays "1024".
		byte[] paramBuff1 = { 0x30, 0x30, 0x30, 0x30 };
		if (paramBuff.length < 4) {
			int mBiginIndex = 4 - paramBuff.length;
			for (int i = 0; i < paramBuff.length; i++) {
				paramBuff1[mBiginIndex + i] = paramBuff[i];
			}
		} else {
			paramBuff1 = paramBuff;
		}
		System.arraycopy(paramBuff1, 0, RSALengthByte, 0, paramBuff1.length);

		return CmdStateSecret.getInstance().SMCreateRSAKeyPair(RSALengthByte);
	}

	/**
	 * @MethodName: RSAPublicKeyComputation
	 * @Discription: RSA公钥运算
	 * @param InputData
	 *            输入数据
	 * @param PublicKey
	 *            RSA公钥数据.
	 * @param PublicExponent
	 *            RSA公钥幂指数
	 * @return RSA公钥运算的结果
	 * @throws SDKException
	 */
	public byte[] RSAPublicKeyComputation(byte[] InputData, byte[] PublicKey,
			byte[] PublicExponent) throws SDKException {

		if (PublicKey == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// The bit length is taken from the modulus size. For example, a 128-byte key gives "1024",
		// and a 256-byte key gives "2048".
		String bitLen = (PublicKey.length * 8) + "";
		byte[] RSALengthByte = new byte[4];
		byte[] paramBuff = StringUtil.str2bytesGBK(bitLen);
		// The field holds 4 bytes, so key data of 1250 bytes or more would give text longer than 4
		// characters and overflow the copy.
		System.arraycopy(paramBuff, 0, RSALengthByte, 0, paramBuff.length);

		return CmdStateSecret.getInstance().SMRSAPublicKeyComputation(PublicExponent,
				RSALengthByte, InputData, PublicKey);
	}

	/**
	 * @MethodName: RSAPrivateKeyComputation
	 * @Discription: RSA私钥运算
	 * @param InputData
	 *            输入数据
	 * @param PrivateKey
	 *            RSA私钥数据
	 * @param PrivateKeyFactor1
	 *            私钥数据因子1
	 * @param PrivateKeyFactor2
	 *            私钥数据因子2
	 * @return RSA私钥运算的结果.
	 * @throws SDKException
	 */
	public byte[] RSAPrivateKeyComputation(byte[] InputData, byte[] PrivateKey,
			byte[] PrivateKeyFactor1, byte[] PrivateKeyFactor2)
			throws SDKException {

		if (PrivateKey == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		String bitLen = (PrivateKey.length * 8) + "";
		byte[] RSALengthByte = new byte[4];
		byte[] paramBuff = StringUtil.str2bytesGBK(bitLen);
		System.arraycopy(paramBuff, 0, RSALengthByte, 0, paramBuff.length);

		// Mode 0x01 passes only the private key and the two factors; the other slots are null.
		return CmdStateSecret.getInstance().SMRSAPrivateKeyComputation((byte) 0x01, PrivateKeyFactor1, RSALengthByte,
				InputData, null, null, null, null, null, PrivateKeyFactor2,
				PrivateKey);
	}

	/**
	 * @MethodName: getRandom
	 * @Discription: 获取随机数
	 * @param length
	 *            随机数长度
	 * @return 随机数
	 * @throws SDKException
	 */
	public byte[] getRandom(int length) throws SDKException {

		// The length is limited to 0 to 255 so that it fits in the single byte sent to the device.
		if ((length < 0) || (length > 255)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		return CmdStateSecret.getInstance().getRandom((byte) length);
	}

	/**
	 * @MethodName: RSAPrivateKeyComputationCTR
	 * @Discription: RSA私钥运算 CTR 模式.
	 * @param rsaKeyPair
	 *            密钥对
	 * @param InputData
	 *            输入数据
	 * @return 使用私钥运算结果
	 * @throws SDKException
	 */
	public byte[] RSAPrivateKeyComputationCTR(RSAKeyPair rsaKeyPair,
			byte[] InputData) throws SDKException {

		// Both the key pair and its private key must be present, since the bit length is derived
		// from the private key size.
		if ((rsaKeyPair == null) || (rsaKeyPair.getPrivateKey() == null)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		String bitLen = (rsaKeyPair.getPrivateKey().length * 8) + "";
		byte[] RSALengthByte = new byte[4];
		byte[] paramBuff = StringUtil.str2bytesGBK(bitLen);
		System.arraycopy(paramBuff, 0, RSALengthByte, 0, paramBuff.length);

		// Mode 0x00 sends every CRT component of the pair together with the public key and
		// exponent.
		return CmdStateSecret.getInstance().SMRSAPrivateKeyComputation((byte) 0x00, rsaKeyPair.getPublicKeyExponent(),
				RSALengthByte, rsaKeyPair.getPrivateKey(),
				rsaKeyPair.getPrivateKeyFactor1(),
				rsaKeyPair.getPrivateKeyFactor2(),
				rsaKeyPair.getPrivateKeyExponent1(),
				rsaKeyPair.getPrivateKeyExponent2(),
				rsaKeyPair.getCRTCoefficient(), rsaKeyPair.getPublicKey(),
				InputData);
	}

	/**
	 * @MethodName: getGMVersion
	 * @Discription: 获取国密固件的版本
	 * @return .国密固件版本信息
	 * @throws SDKException
	 */
	public GMInfo getGMVersion() throws SDKException {

		return CmdStateSecret.getInstance().getGMVersion();
	}
}
