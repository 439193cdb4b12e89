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
 * dukpt类
 */
public class Dukpt {
	/**
	 * Shared instance; the first call to getInstance creates it and every later call returns that
	 * same object.
	 */
	private static Dukpt self = null;

	public static Dukpt getInstance() {
		if (self == null) {
			self = new Dukpt();
		}
		return self;
	}

	/**
	 * 加载dukpt密钥
	 * 
	 * @param index
	 *            密钥下标
	 * @param keyDerivationVar
	 *            密钥派生方式id
	 * @param keyUsage
	 *            密钥用途
	 * @param cipheredDukptKey
	 *            密文dukpt密钥
	 * @param iKSN
	 *            初始ksn
	 * @param checkValue
	 *            校验值
	 * @return 设备返回的数据
	 * @throws SDKException
	 *             SDKException
	 * @throws PINPADException
	 *             PINPADException
	 */
	public byte[] loadDukptKey(byte index, byte keyDerivationVar, byte keyUsage, byte[] cipheredDukptKey, byte[] iKSN, byte[] checkValue)
			throws SDKException, PINPADException {
		CmdPed cmd = CmdPed.getInstance();
		return cmd.loadDukptKey(index, keyDerivationVar, keyUsage, cipheredDukptKey, iKSN, checkValue);
	}

	/**
	 * 加载dukpt密钥并改变ksn计数
	 * 
	 * @param index
	 *            密钥下标
	 * @param keyDerivationVar
	 *            密钥派生方式id
	 * @param keyUsage
	 *            密钥用途
	 * @param cipheredDukptKey
	 *            密文dukpt密钥(必须为10字节)
	 * @param iKSN
	 *            初始ksn
	 * @param checkValue
	 *            校验值
	 * @return 加载情况
	 * @throws SDKException
	 *             SDKException
	 * @throws PINPADException
	 *             PINPADException
	 */
	public boolean loadDukptKeyAndKsn(byte index, byte keyDerivationVar, byte keyUsage, byte[] cipheredDukptKey, byte[] iKSN,
			byte[] checkValue) throws SDKException, PINPADException {
		boolean flag = false;
		// Only a 10-byte ciphered key is accepted; null or any other length fails here before the
		// device is contacted.
		if (cipheredDukptKey == null || cipheredDukptKey.length != 10) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		CmdPed cmd = CmdPed.getInstance();
		// Any device failure comes out as an exception, so the method returns true whenever it
		// returns at all.
		cmd.loadDukptKey(index, keyDerivationVar, keyUsage, cipheredDukptKey, iKSN, checkValue);
		// The reply from the device is not examined; reaching this line is what counts as success.
		flag = true;
		return flag;
	}

	/**
	 * dukpt密钥加载后，获取当前ksn
	 * 
	 * @return ksn
	 * @throws SDKException
	 *             SDKException
	 * @throws PINPADException
	 *             PINPADException
	 */
	public byte[] getCurrentukptKsn() throws SDKException, PINPADException {
		CmdPed cmd = CmdPed.getInstance();
		return cmd.getCurrentukptKsn();
	}

	/**
	 * 计算MAC
	 * 
	 * @param index
	 *            密钥下标
	 * @param mode
	 *            模式标志
	 * @param hexStrData
	 *            需要计算的数据：一个字节用两个ASCII码形式表示，如数据0x31,0x32,0x33,0x34则传入的4个字节hexStrData=“31323334”
	 * @param IV
	 *            初始值
	 * @param dataLength
	 *            数据长度
	 * @param outDataLength
	 *            输出长度
	 * @param isXOR
	 *            数据是否已作初始异或
	 * @return MAC结果
	 * @throws SDKException
	 *             SDKException
	 * @throws PINPADException
	 *             PINPADException
	 */
	public MACResult calculateMAC(byte index, byte mode, String hexStrData, byte[] IV, byte dataLength, byte outDataLength,
			boolean isXOR) throws SDKException, PINPADException {
		// bit7 of the output length is set when the data has not been XORed yet
		if (!isXOR) {
			// For values below 0x80 this just sets bit7, for example 8 becomes 0x88. A value that
			// already has bit7 set wraps within the byte instead.
			outDataLength = (byte) (outDataLength + (byte) 0x80);
		}

		CmdPed cmd = CmdPed.getInstance();

		MACResult macResult = cmd.calculateMAC(index, (byte) 1, mode, (byte) 3, StringUtil.hexStr2Bytes(hexStrData), IV,
				dataLength, null, outDataLength);

		// The KSN is read after the MAC call, so the result carries the KSN as it stands once the
		// device has used the key.
		macResult.setKSN(StringUtil.byte2HexStr(getCurrentukptKsn()));

		return macResult;
	}

	/**
	 * 读取加密的磁道数据
	 * 
	 * @param keyIndex
	 *            轨道解密密钥下标
	 * @param keyData
	 *            密钥数据
	 * @param algId
	 *            算法
	 * @param irgFlag
	 *            用户密钥标志
	 * @param format
	 *            数据格式
	 * @param trackFlags
	 *            磁道标志
	 * @param isPowerOnRetPower
	 *            当读取EMV卡时，该参数表示是否需要上电返回卡的ATR数据
	 * @return 加密之后的轨道数据（第二磁道密文转为16进制字符串），并带有当前KSN
	 * @throws SDKException
	 *             SDKException
	 * @throws PINPADException
	 *             PINPADException
	 */
	public CardInfo readTrackDataWithEncrypted(byte keyIndex, byte[] keyData, byte algId, byte irgFlag, byte format,
			byte[] trackFlags, boolean isPowerOnRetPower) throws SDKException, PINPADException {
		CardInfo cardInfo = CmdMagcard.getInstance().readTrackDataWithEncrypted((byte) 0x01, keyIndex, keyData, algId, irgFlag,
				"12345678".getBytes(), "123456789012".getBytes(), format, trackFlags, isPowerOnRetPower);

		try {
			// ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the ciphertext held in
			// the string turns back into its raw bytes before hex encoding. For example, char 0xD5
			// becomes "D5".
			cardInfo.setEncryptedTk2(StringUtil.byte2HexStr(cardInfo.getEncryptedTk2().getBytes("ISO-8859-1")));
		} catch (UnsupportedEncodingException e) {
			// If the encoding is unavailable, the track 2 ciphertext is left in its original
			// string form and the KSN is still set.
			e.printStackTrace();
		}

		cardInfo.setDupktKSN(StringUtil.byte2HexStr(getCurrentukptKsn()));

		return cardInfo;
	}

	/**
	 * 使用dukpt密钥加密PIN(ECB)
	 * 
	 * @param pinpadIndex
	 *            密钥下标
	 * @param pan
	 *            主账号
	 * @param desMode
	 *            加密方式
	 * @return PIN密文及当前KSN
	 * @throws SDKException
	 *             SDKException
	 * @throws PINPADException
	 *             PINPADException
	 */
	public PinResult encryptPinblockEcb(int pinpadIndex, String pan, byte desMode) throws SDKException, PINPADException {
		// Only the first element of the device reply is kept as the PIN ciphertext.
		String[] ret = CmdPed.getInstance().encryptPIN((byte) (pinpadIndex), (byte) 1, (byte) 2, null, pan, null, desMode);

		return new PinResult(ret[0], StringUtil.byte2HexStr(getCurrentukptKsn()));
	}

	/**
	 * 使用dukpt密钥加密PIN(CBC)
	 * 
	 * @param pinpadIndex
	 *            密钥下标
	 * @param pan
	 *            主账号
	 * @param xorData
	 *            与主账号异或的数据，长度须为8的倍数且不超过主账号字节长度
	 * @param desMode
	 *            加密方式
	 * @return PIN密文及当前KSN
	 * @throws SDKException
	 *             SDKException
	 * @throws PINPADException
	 *             PINPADException
	 */
	public PinResult encryptPinblockCbc(int pinpadIndex, String pan, byte[] xorData, byte desMode) throws SDKException, PINPADException {
		// With null xorData the PAN is sent unchanged, and the call is then the same as
		// encryptPinblockEcb.
		if (xorData != null) {
			byte[] buf = StringUtil.hexStringToByte(pan);
			// For example, the PAN "1234567890123456" gives 8 bytes. An 8-byte xorData passes,
			// while 16 bytes or 5 bytes are rejected.
			if ((xorData.length % 8 != 0) || (xorData.length > buf.length)) {
				throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
			}

			// Only the first xorData.length bytes of the PAN are XORed; any bytes after them stay
			// as they were.
			for (int i = 0; i < xorData.length; i++) {
				buf[i] = (byte) (buf[i] ^ xorData[i]);
			}

			// The PAN is re-encoded as hex so that encryptPIN receives the same string form it
			// gets in the ECB path.
			pan = StringUtil.byte2HexStr(buf);
		}

		String[] ret = CmdPed.getInstance().encryptPIN((byte) (pinpadIndex), (byte) 1, (byte) 2, null, pan, null, desMode);

		return new PinResult(ret[0], StringUtil.byte2HexStr(getCurrentukptKsn()));
	}

	/**
	 * 检测dukpt密钥是否存在
	 * 
	 * @param index
	 *            密钥下标
	 * @return true:存在,false:不存在
	 * @throws SDKException
	 *             SDKException
	 * @throws PINPADException
	 *             PINPADException
	 */
	public boolean isDukptKeyExist(byte index) throws SDKException, PINPADException {
		CmdPed cmd = CmdPed.getInstance();
		return cmd.isDukptKeyExist(index);
	}

	public void delDukptKey(byte index) throws SDKException, PINPADException {
		CmdPed cmd = CmdPed.getInstance();
		cmd.delDukptKey(index);
	}

	/**
	 * dukpt密钥加密结果类
	 * 
	 */
	public class EncryptDataResult {
		/** 密文的16进制字符数据. */
		private String ciphertext;
		/** 加密后KSN的16进制字符数据. */
		private String KSN;

		/**
		 * Instantiates a new encrypt data result.
		 *
		 * @param ciphertext
		 *            the ciphertext
		 * @param KSN
		 *            the KSN
		 */
		public EncryptDataResult(String ciphertext, String KSN) {
			this.ciphertext = ciphertext;
			this.KSN = KSN;
		}

		/**
		 * Gets密文
		 * 
		 * @return the ciphertext
		 */
		public String getCiphertext() {
			return ciphertext;
		}

		/**
		 * Gets KSN.
		 *
		 * @return the KSN
		 */
		public String getKSN() {
			return KSN;
		}

		/**
		 * To string.
		 *
		 * @return the string
		 */
		@Override
		public String toString() {
			return "EncryptDataResult [ciphertext=" + ciphertext + ", KSN=" + KSN + "]";
		}

	}

	/**
	 * 使用dukpt密钥加密数据
	 * 
	 * @param keyIndex
	 *            密钥下标
	 * @param algorithm
	 *            算法（为2或3时在加密模式的高4位设置1或2）
	 * @param savePosMode
	 *            加密方式
	 * @param plainData
	 *            加密数据（16进制字符串）
	 * @param IV
	 *            初始值
	 * @return 密文及当前KSN
	 * @throws SDKException
	 *             SDKException
	 * @throws PINPADException
	 *             PINPADException
	 */
	public EncryptDataResult encryptData(byte keyIndex, byte algorithm, byte savePosMode, String plainData, byte[] IV)
			throws SDKException, PINPADException {
		// The low nibble 0x01 marks encryption. Algorithm 2 gives 0x11 and algorithm 3 gives 0x21;
		// any other value leaves 0x01.
		byte encryptMode = 0x01;/* 加密 */
		if (algorithm == 2) {
			encryptMode += 0x01 << 4;
		} else if (algorithm == 3) {
			encryptMode += 0x02 << 4;
		}

		byte[] data = CmdPed.getInstance().encryptByWKey((byte) 1, keyIndex, encryptMode, savePosMode, algorithm,
				StringUtil.hexStr2Bytes(plainData), IV, null);

		// The KSN is read after encryption so that it matches the key state the device used for
		// this ciphertext.
		return new EncryptDataResult(StringUtil.byte2HexStr(data), StringUtil.byte2HexStr(getCurrentukptKsn()));

	}

}
