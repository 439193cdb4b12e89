package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.command.ped.CmdPed;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.smartposapi.ped.MACResult;
import com.evretec.utils.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * @ClassName: Dukpt
 * @Description:DUKPT相关的算法
 * 
 */
public class Dukpt {

	/**
	 * Lazily created singleton with no synchronization; callers on different threads may each
	 * create an instance.
	 */
	private static Dukpt self = null;

	public static Dukpt getInstance() {
		if (self == null) {
			self = new Dukpt();
		}
		return self;
	}

	/**
	 * @MethodName: loadDukptKey
	 * @Discription:load DUKPT KEY
	 * @param keyType
	 *            密钥类型 0x01 MAC KEY 0x02 PIN KEY 0x03 Data KEY
	 * @param keyIndex
	 *            密钥索引 0x01-0x05
	 * @param keyUsed
	 *            密钥使用 保留，传0即可
	 * @param keyData
	 *            输入的密钥明文数据
	 * @param checksum
	 *            密钥数据的校验值（输入的密钥明文数据的前6字节）
	 * @param initialKsn
	 *            初始化Ksn，10字节BCD码
	 * @return 设备返回的数据
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public byte[] loadDukptKey(byte keyType, byte keyIndex, byte keyUsed,
			byte[] keyData, byte[] checksum, byte[] initialKsn)
			throws SDKException, PINPADException {

		// Every DUKPT entry point accepts only key sets 0x01 to 0x05 and rejects anything else
		// with SDK_CMD_ERROR_PARAM before reaching the device.
		if (keyIndex < 0x01 || keyIndex > 0x05)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		// The device response is returned unchanged, so callers must interpret its bytes
		// themselves.
		return CmdPed.getInstance().loadDukptKey(keyType, keyIndex, keyUsed,
				keyData, checksum, initialKsn);
	}

	/**
	 * @MethodName: loadDukptKeyAndKsn
	 * @Discription: load DUKPT KEY
	 * @param keyType
	 *            密钥类型 0x01 MAC KEY 0x02 PIN KEY 0x03 Data KEY
	 * @param keyIndex
	 *            密钥索引 0x01-0x05
	 * @param keyUsed
	 *            密钥使用 保留，传0即可
	 * @param keyData
	 *            输入的密钥数据，必须为10字节
	 * @param checksum
	 *            密钥数据的校验值（输入的密钥明文数据的前6字节）
	 * @param initialKsn
	 *            初始化Ksn，10字节BCD码
	 * @return 成功 true
	 * @throws SDKException 
	 * @throws PINPADException 
	 */
	public boolean loadDukptKeyAndKsn(byte keyType, byte keyIndex,
			byte keyUsed, byte[] keyData, byte[] checksum, byte[] initialKsn)
			throws SDKException, PINPADException {

		if (keyIndex < 0x01 || keyIndex > 0x05)		
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);		
		
		// This variant requires keyData to be exactly 10 bytes, while loadDukptKey passes keyData
		// through with no length check.
		if (keyData == null || keyData.length != 10)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		
		// The device response is discarded; success is reported as true, and failures surface only
		// as exceptions.
		CmdPed.getInstance().loadDukptKey(keyType, keyIndex, keyUsed,
				keyData, checksum, initialKsn);

		return true;
	}

	/**
	 * @MethodName: getCurrentukptKsn
	 * @Discription: 获取当前密钥序列号
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public byte[] getCurrentukptKsn() throws SDKException, PINPADException {

		return CmdPed.getInstance().getCurrentukptKsn();
	}

	/**
	 * @MethodName: calculateMAC
	 * @Discription: 对数据域计算mac
	 * @param keyIndex
	 *            密钥索引 0x01-0x05
	 * @param macMode
	 *            计算MAC或加密模式 0x00 计算MAC 0x01 加密
	 * @param data
	 *            如果入参为字符形式，传入HEX字符串形式计算/加密(不含专用机构号) 如果入参为数值形式，传入字节数据形式
	 * @param initdata
	 *            初始值
	 * @param macbase
	 *            默认0x01, 计算每隔多少个输入数据块送入对称加密算法计算一次MAC。既然是每隔多少个，当然也包括每一个计算。
	 *            如果被填为0，该函数将会以默认的每个数据块都送入对称加密算法计算。
	 * @param mactype
	 *            MAC的算法类型 0x02 - - X9.9算法, 一般应用于银联相关业务 0x03 - - X9.19算法
	 * @param iscallbackfun
	 *            false 时在算法类型上加 0x80
	 * @return 计算结果
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public MACResult calculateMAC(byte keyIndex, byte macMode, String data,
			byte[] initdata, byte macbase,  byte mactype,
			boolean iscallbackfun) throws SDKException, PINPADException {

		if (keyIndex < 0x01 || keyIndex > 0x05)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);	

		// Data mode 0x03 is always sent, whatever form the caller's data takes.
		byte datamode = 0x03;
		// Without the callback flag the algorithm byte gets 0x80 added; for example mactype 0x03
		// becomes 0x83. The byte cast wraps, so the input should stay below 0x80.
		if (!iscallbackfun)
			mactype = (byte)( 0x80 + mactype);
		
		// data must be a hex string because it is converted to bytes here. The second argument
		// fixes the command to 0x01, and no extra buffer is passed.
		MACResult  macresult= CmdPed.getInstance().calculateMAC(keyIndex, (byte)0x01,
				macMode, datamode, StringUtil.hexStr2Bytes(data), initdata,
				macbase, null, mactype);
		// The KSN is read in a separate command after the MAC, so it reflects the device's counter
		// state after this operation.
		macresult.setKSN(StringUtil.byte2HexStr(getCurrentukptKsn()));
		return  macresult;
	}

	/**
	 * @MethodName: readTrackDataWithEncrypted
	 * @Discription: Dukpt密钥读取刷卡数据并加密
	 * @param trackgotType
	 *            选择刷卡类型 0x00: 刷内部卡 0x01: 刷外部卡
	 * @param inputTracks
	 *            选择磁道
	 * @param trackKeyIndex
	 *            密钥索引 - 0x00, tk在明文状态下只需要填写此项
	 * @param keyIndex
	 *            密钥索引 0x01-0x05
	 * @param trackmode
	 *            轨道数据加密模式 0x00： 输出数据明文 0x01： 输出数据密文
	 * @param refValue
	 *            密钥数据的校验序列，5字节BCD码
	 * @param Encrypt
	 *            是否加密
	 * @return 卡磁道信息
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public CardInfo readTrackDataWithEncrypted(byte trackgotType,
			byte[] inputTracks, byte trackKeyIndex, byte keyIndex,
			byte trackmode, byte[] refValue, boolean Encrypt) throws SDKException, PINPADException {

		if (keyIndex < 0x01 || keyIndex > 0x05)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		// Fixed byte strings are passed as the two extra command fields; trackmode, refValue and
		// Encrypt are forwarded unchanged.
		CardInfo cardinfo = CmdMagcard.getInstance().readTrackDataWithEncrypted(
				(byte)0x01,trackgotType, inputTracks, trackKeyIndex, keyIndex,
				"12345678".getBytes(),"123456789012".getBytes(), trackmode, refValue,Encrypt);
		
		try {
			// The TK2 string is treated as raw bytes, one char per byte through ISO-8859-1, and
			// replaced by its hex form. For example chars 0x12 0xAB become "12AB".
			cardinfo.setEncryptedTk2(StringUtil.byte2HexStr(cardinfo.getEncryptedTk2().getBytes("ISO-8859-1")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The KSN is fetched after reading the card so it matches the key state used for this
		// read.
		cardinfo.setDupktKSN(StringUtil.byte2HexStr(getCurrentukptKsn()));
		
		return cardinfo;
	}

	/**
	 * @MethodName: encryptPinblockEcb
	 * @Discription: 密码数据是使用ECB模式进行加密
	 * @param keyIndex
	 *            密钥索引 0x01-0x05
	 * @param password
	 *            PIN数据
	 * @param availPinTypes
	 *            PIN算法类型 可用的密码类型 低4位有效位 0x01 美国国民标准类型(ANSI x9.8算法) 0x02 台湾银联标准类型
	 *            (SPDC) 0x03 欧洲较大的金融专用卡组织标准类型(ISO9564Format2)
	 * @return 加密后的pin密文和当前的Ksn
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public PinResult encryptPinblockEcb(int keyIndex, String password,
			byte availPinTypes) throws SDKException, PINPADException {

		if (keyIndex < 0x01 || keyIndex > 0x05)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		// The ECB and CBC paths send the same command bytes (1, 2). The only difference is that
		// CBC XORs the PIN data locally first.
		String[] result = CmdPed.getInstance().encryptPIN((byte) keyIndex,
				(byte) 1, (byte) 2, null,password, null, availPinTypes);

		// Only the first string of the device result is kept as the ciphertext.
		return new PinResult(result[0], StringUtil.byte2HexStr(getCurrentukptKsn()));
	}
	
	/**
	 * CBC variant: xorData is XORed over the start of the hex-decoded PIN block before the block
	 * goes to the device.
	 */
	public PinResult encryptPinblockCbc(int keyIndex, String password, byte[] xorData,
			byte availPinTypes) throws SDKException, PINPADException {
		if (keyIndex < 0x01 || keyIndex > 0x05)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		if (xorData != null) {
			byte[] pinData = StringUtil.hexStringToByte(password);
			// xorData must be a whole number of 8-byte blocks and no longer than the PIN data. For
			// example, 8 XOR bytes against 8 PIN bytes is accepted, but 16 against 8 is rejected.
			if ((xorData.length % 8) != 0 || xorData.length > pinData.length) {
				throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
			}
			// Only the first xorData.length bytes are changed; any remaining PIN bytes stay as
			// they were.
			for (int i = 0; i < xorData.length; i++) {
				pinData[i] = (byte) (pinData[i] ^ xorData[i]);
			}
			// The XORed block is re-encoded as hex because encryptPIN takes the password as a
			// string.
			password = StringUtil.byte2HexStr(pinData);
		}
		
		String[] result = CmdPed.getInstance().encryptPIN((byte) keyIndex,
				(byte) 1, (byte) 2, null,password, null, availPinTypes);

		return new PinResult(result[0], StringUtil.byte2HexStr(getCurrentukptKsn()));
	}
	
	/**
	 * @MethodName: initDukptKey
	 * @Discription: 初始化Dukpt密钥
	 * @param indexInput
	 *            Dukpt密钥索引（0x01,0x02,0x03,0x04,0x05）。 SDK提供5套Dupkt密钥，每套Dupkt密钥可加载1个MAC
	 *            Key,PIN Key,Dat aKey。
	 */
	public byte[] initDukptKey(byte indexInput) {

		// Errors are not thrown to the caller: both exception types are printed, and null is
		// returned for a bad index or a device failure.
		try {
			if (indexInput < 0x01 || indexInput > 0x05) {
				throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
			}

			return CmdPed.getInstance().initDukpt(indexInput);

		} catch (SDKException e) {
			e.printStackTrace();
		} catch (PINPADException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @MethodName: isDukptKeyExist
	 * @Discription: 验证Dukpt密钥是否存在
	 * @param indexInput
	 *            Dukpt密钥索引（0x01,0x02,0x03,0x04,0x05）。 SDK提供5套Dupkt密钥，每套Dupkt密钥可加载1个MAC
	 *            Key,PIN Key,Dat aKey。
	 * @return true:存在 false:不存在
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public boolean isDukptKeyExist(byte indexInput) throws SDKException, PINPADException {
		if (indexInput < 0x01 || indexInput > 0x05) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		return CmdPed.getInstance().isDukptKeyExist(indexInput);
	}

	/**
	 * @MethodName: delDukptKey
	 * @Discription: 删除Dukpt密钥
	 * @param indexInput
	 *            Dukpt密钥索引（0x01,0x02,0x03,0x04,0x05）。 SDK提供5套Dupkt密钥，每套Dupkt密钥可加载1个MAC
	 *            Key,PIN Key,Dat aKey。 输入将要被删除的Dukpt密钥索引
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public void delDukptKey(byte indexInput) throws SDKException, PINPADException {
		if (indexInput < 0x01 || indexInput > 0x05) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		CmdPed.getInstance().delDukptKey(indexInput);
	}

	/**
	 * @ClassName: EncryptDataResult
	 * @Description:加密的数据和当前的Ksn信息
	 */
	public class EncryptDataResult{

		// 加密数据(Hex字符)
		private String ciphertext;
		// 当前Ksn
		private String KSN;
		public EncryptDataResult(String ciphertext, String kSN) {
			super();
			this.ciphertext = ciphertext;
			KSN = kSN;
		}
		public String getCiphertext() {
			return ciphertext;
		}
		public String getKSN() {
			return KSN;
		}
		@Override
		public String toString() {
			return "EncryptDataResult [ciphertext=" + ciphertext + ", KSN="
					+ KSN + "]";
		}		

	}	
	
	/**
	 * @MethodName: encryptData
	 * @Discription: 使用DUKPT算法对数据进行加密
	 * @param keyIndex
	 *            DUKPT密钥索引 DUKPT 密钥索引，使用下载的DUKPT数据密钥对数据进行加密。
	 * @param mode
	 *            待加密数据的输入模式
	 * @param algorithm
	 *            算法模式 00H TDES-ECB加密 01H TDES-ECB解密 02H TDES-CBC加密 03H TDES-CBC解密
	 *            10H SM4-ECB加密 11H SM4-ECB解密 12H SM4-CBC加密 13H SM4-CBC解密
	 * @param data
	 *            待加密数据,以Hex字符串形式表示
	 * @param initialVector
	 *            初始向量
	 * @return 加密后的密文数据(HEX字符形式)和当前的ksn
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public EncryptDataResult encryptData(byte keyIndex, byte mode,
			byte algorithm, String data, byte[] initialVector)
			throws SDKException, PINPADException {

		if (keyIndex < 0x01 || keyIndex > 0x05)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

		// Base type 0x01; input mode 0x02 adds 0x10 to give 0x11, and mode 0x03 adds 0x20 to give
		// 0x21. Any other mode keeps 0x01.
		byte encryptType = 0x01;
		if (mode == 0x02)
			encryptType = (byte) (encryptType + 0x10);
		else if (mode == 0x03)
			encryptType = (byte) (encryptType + 0x20);

		// data must be hex; it is decoded here, and the ciphertext is hex-encoded back on return.
		byte[] result = CmdPed.getInstance().encryptByWKey((byte) 0x01,
				keyIndex, encryptType, algorithm, mode,
				StringUtil.hexStr2Bytes(data), initialVector, null);
		return new EncryptDataResult(StringUtil.byte2HexStr(result),
				StringUtil.byte2HexStr(getCurrentukptKsn()));
	}
	

}
