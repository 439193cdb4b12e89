package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.pinpad.PinPadCommands;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.smartposapi.ped.MACResult;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 *@category DUKPT相关处理:DUKPT密钥下载、DUKPT密钥删除、DUKPT管理密钥（DUKPT加载数据密钥、DUKPT加载PIN密钥、DUKPT加载MAC密钥）、 DUKPT算密操作（计算MAC、算密POS、算密PIN、读密磁道）
 */
public class Dukpt {

	/**
	 * Lazily created on first getInstance call; the check and assignment are not synchronized, so
	 * concurrent first calls can each build an instance.
	 */
	private static Dukpt self = null;

	/**
	 * @category 获取Dukpt对象
	 * @return Dukpt (Dukpt对象)
	 */
	public static Dukpt getInstance() {
		if (self == null) {
			self = new Dukpt();
		}
		return self;
	}

	/**
	 * @category DUKPT密钥下载
	 * @param keyIndex     (密钥索引值 范 围0-9)
	 * @param keyProperty  (密钥属性 固定值 ：0x00 ) 
	 * @param keyDesCipher (密钥密文) 
	 * @param ksn          (长 度10 字节) 
	 * @param keyKCV       (长 度8 字节) 
	 * @return byte[] (密钥校验值;长 度8 字节)
	 * @throws SDKException       : 操作失败，失败原因看错误码
	 * @throws PINPADException： 密码键盘操作失败
	 */
	public byte[] loadDukptKey(byte keyType, byte keyIndex, byte keyProperty,
                               byte[] keyDesCipher, byte[] ksn, byte[] keyKCV) throws SDKException,
			PINPADException {
        return PinPadCommands.getInstance().calcMacWithKey(keyType, keyIndex,
                keyProperty, keyDesCipher, ksn, keyKCV);
	}


    /**
     * DUKPT密钥下载
     * @param keyIndex     (密钥索引值 范 围0-9)
     * @param keyProperty  (密钥属性 固定值 ：0x00 )
     * @param keyDesCipher (密钥密文)
     * @param ksn          (长 度10 字节)
     * @param keyKCV (长 度8 字节)
     * 密钥密文(40位)
     * 16位后添加24个0，在16位后加'X'传入
     * 密钥密文(32位)
     * 后面添加32个0，在16位后加‘X’传入
     * 密钥密文(16位)
     * 后面添加48个0，不是则加‘N’
     * @return boolean
     * @throws SDKException
     * @throws PINPADException         :密码键盘操作失败
     */
    public boolean loadDukptKeyAndKsn(byte keyType, byte keyIndex, byte keyProperty, byte[] keyDesCipher, byte[] ksn, byte[] keyKCV)
            throws SDKException, PINPADException {
        // ksn must be exactly 10 bytes here, otherwise SDK_CMD_ERROR_PARAM is thrown
        // before any pinpad command is sent.
        if (ksn == null || ksn.length != 10) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
      PinPadCommands.getInstance().calcMacWithKey(keyType, keyIndex, keyProperty, keyDesCipher, ksn, keyKCV);
        // Returns true whenever the pinpad call returns without throwing; its result is discarded
        // and failures surface only as exceptions.
        return true;
    }

    /**
     * @category 获取当前Ksn
     * @return byte[] (ksn)
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] getCurrentukptKsn() throws SDKException, PINPADException {
        return PinPadCommands.getInstance().getRandomNumber();
    }
	/**
	 * @category 用指定密钥计算MAC
	 * @param keyIndex     (密钥索引值 范 围0-9)
	 * @param keyProperty  (密钥属性 固定值 ：0x10)
	 * @param originalData ：原始数据，详见指令集手册数据长度必须为8的倍数，只支持8到56个字节
	 * @param compressData (压缩数据：必须为8字节数据详见指令集手册,可为空)
	 * @param macMode      (MAC模式  ：取值为 0 X 00─ 0 X 15；MAC模式值详见指令集手册)
	 * @param isEncrypt    true加密,false不加密
	 * @return MACResult (MAC : 根 据macMode 长度确定)
	 * @throws SDKException       : 操作失败，失败原因看错误码
	 * @throws PINPADException ： 密码键盘操作失败
	 */
	public MACResult calculateMAC(byte keyIndex, byte keyProperty,
                                  String originalData, byte[] compressData, byte padding, byte macMode,
                                  boolean isEncrypt) throws SDKException, PINPADException {
        // Setting the high bit of macMode marks the non-encrypting variant, e.g. mode 0x05 becomes
        // 0x85. Callers must pass modes below 0x80 or the sum wraps.
        if(!isEncrypt){
            macMode = (byte) (0x80 + macMode);
        }
        // originalData is a hex string; StringUtil.hexStr2Bytes turns it into bytes, so
        // "0011223344556677" becomes 8 bytes.
        MACResult macResult = PinPadCommands.getInstance().calculateMac(keyIndex,
				(byte) 1, keyProperty, (byte) 3, StringUtil
						.hexStr2Bytes(originalData), compressData, padding, null, macMode);
        // The KSN is read in a second pinpad command after the MAC, so it reflects the key serial
        // number current at that point.
        macResult.setKSN(StringUtil.byte2HexStr(getCurrentukptKsn()));

		return macResult;
	}

	/**
	 * @param areaFlag        :(磁道标识)
	 *                        <p>
	 *                        值为{@linkplain CmdMagcard#TRACK1} _{@linkplain CmdMagcard#TRACK2} _{@linkplain CmdMagcard#TRACK3}
	 *                        <p>
	 *                        可相加取值为TRACK1_TRACK2;
	 * @param entropy
	 * @param manageDataKey
	 * @param keyIndex        秘钥索引值
	 * @param readMode        (读磁道数据加密的加密模式位)
	 * @param keyProperty     (密钥属性：当值为读多磁道且指定密钥时：0x01 ()0x81)
	 * @param isEncrypt       true加密,false不加密
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public CardInfo readTrackDataWithEncrypted(byte areaFlag,
                                               byte[] entropy, byte manageDataKey,
                                               byte keyIndex, byte readMode, byte[] keyProperty, boolean isEncrypt) throws SDKException,
			PINPADException {
		// The first argument 0x01 and the two fixed byte strings go to every read unchanged; only
		// the listed parameters vary per call.
		CardInfo cardInfo = CmdMagcard.getInstance()
				.readTrackDataWithEncrypted((byte) 0x01, areaFlag, entropy,
						manageDataKey, keyIndex, "12345678".getBytes(), "123456789012".getBytes(),
						readMode, keyProperty, isEncrypt);
		try {
			// The encrypted track 2 arrives as a string whose chars are raw bytes. ISO-8859-1 maps
			// each char 0-255 to one byte, so re-encoding restores the bytes before hex
			// conversion.
			byte[] bytes = cardInfo.getEncryptedTk2().getBytes("ISO-8859-1");
			cardInfo.setEncryptedTk2(StringUtil.byte2HexStr(bytes));
		} catch (UnsupportedEncodingException e) {
			// On failure track 2 stays in its raw form and the method still returns the card info.
			e.printStackTrace();
		}
		// The KSN is fetched after the track read so the returned card info carries the serial
		// number seen after that read.
		cardInfo.setDupktKSN(StringUtil.byte2HexStr(getCurrentukptKsn()));
		return cardInfo;
	}

	/**
	 * @category 用指定密钥算密PIN
	 * @param keyIndex     (密钥索引值 范 围0-9)
	 * @param accountNum   (账号  ：密码块中的字段1)
	 * @param pinFormatFlag(格式标识  ：参考请 pinBlock 格式标识{@linkplain PinBlockFormatFlag})
	 * @return PinResult （ 加密 pinBlock  根 据pinBlockFormatFlag 长度确定;  键值校验值 长 度8 字节）
	 * @throws SDKException       : 操作失败，失败原因看错误码
	 * @throws PINPADException 密码键盘操作失败
	 */
	public PinResult encryptPinblockEcb(int keyIndex, String accountNum, byte pinFormatFlag) throws SDKException, PINPADException {
		// The returned array holds the encrypted pin block at index 0 and the check value at index
		// 1.
		String[] pinBlock = PinPadCommands.getInstance().getEncryptedPinInfo((byte) keyIndex, (byte) 1, (byte) 2, null,
				accountNum, null, pinFormatFlag);
		return new PinResult(pinBlock[0], pinBlock[1]);
	}

	/**
	 * @category 用指定密钥算密PIN
	 * @param keyIndex     (密钥索引值 范 围0-9)
	 * @param accountNum   (账号  ：密码块中的字段1)
	 * @param pinFormatFlag(格式标识  ：参考请 pinBlock 格式标识{@linkplain PinBlockFormatFlag})
	 * @return PinResult （ 加密 pinBlock  根 据pinBlockFormatFlag 长度确定;  键值校验值 长 度8 字节）
	 * @throws SDKException       : 操作失败，失败原因看错误码
	 * @throws PINPADException 密码键盘操作失败
	 */
	public PinResult encryptPinblockCbc(int keyIndex, String accountNum, byte[] data, byte pinFormatFlag) throws SDKException, PINPADException {
		String[] pinBlock = null;
		// When data is given, its bytes are XORed into the leading bytes of the hex-decoded
		// accountNum before the pin request; null data sends accountNum unchanged.
		if (data != null) {
			byte[] pinByte = StringUtil.hexStringToByte(accountNum);
			// data must be a multiple of 8 bytes and no longer than the decoded account bytes, or
			// the XOR loop would index past pinByte.
			if (data.length % 8 != 0 || data.length > pinByte.length)
				throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
			int len = data.length;
			for (int i = 0; i < len; ) {
				// Only the first data.length bytes change; e.g. 16 account bytes with 8 data bytes
				// leave bytes 8-15 as they were.
				pinByte[i] ^= data[i++];
			}

			accountNum = StringUtil.byte2HexStr(pinByte);
			Log.i("123", "account data combined, length " + pinByte.length);
		}
		pinBlock = PinPadCommands.getInstance().getEncryptedPinInfo((byte) keyIndex, (byte) 1, (byte) 2, null,
				accountNum, null, pinFormatFlag);
		return new PinResult(pinBlock[0], pinBlock[1]);
	}

	/**
	 * @param keyIndex
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public boolean isDukptKeyExist(byte keyIndex) throws SDKException,
			PINPADException {
		return PinPadCommands.getInstance().verifyPin(keyIndex);
	}

	/**
	 * @param keyIndex
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public void delDukptKey(byte keyIndex) throws SDKException,
			PINPADException {
		PinPadCommands.getInstance().clearFlag(keyIndex);
	}

	/**
	 * 加密大数据
	 *
	 * @param keyIndex
	 * @param keyProperty
	 * @param encryptMode
	 * @param originalData
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public EncryptDataResult encryptData(byte keyIndex, byte keyProperty,
                                         byte encryptMode, String originalData, byte[] iv)
			throws SDKException, PINPADException {
		return encryptData(keyIndex, keyProperty, encryptMode, originalData, iv, true);
	}

	/**
	 * 加密大数据
	 *
	 * @param keyIndex
	 * @param keyProperty
	 * @param encryptMode
	 * @param originalData
	 * @param isEncrypt
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public EncryptDataResult encryptData(byte keyIndex, byte keyProperty,
                                         byte encryptMode, String originalData, byte[] iv, boolean isEncrypt)
			throws SDKException, PINPADException {
		// 组合标志位：密钥属性与加解密方向
		byte flags = 1;
		// keyProperty 2 adds 0x10 and 3 adds 0x20 to the base flag 1; any other value leaves only
		// the base bit.
		if (keyProperty == 2) {
			flags += (byte) 0x10;
		} else if (keyProperty == 3) {
			flags += (byte) 0x20;
		}
		// Decryption sets the high bit, e.g. keyProperty 3 decrypting gives 1 + 0x20 + 0x80 =
		// 0xA1.
		if (!isEncrypt) {
			flags += (byte) 0x80;
		}
		byte[] encryptData = PinPadCommands.getInstance().getEncryptedPin(
				(byte) 1, keyIndex, flags, encryptMode, keyProperty, StringUtil.hexStr2Bytes(originalData), iv, null);

		// Both the result and the KSN are returned as hex strings; the KSN comes from a separate
		// command issued after the encryption.
		return new EncryptDataResult(StringUtil.byte2HexStr(encryptData), StringUtil.byte2HexStr(getCurrentukptKsn()));
	}


	/**
	 * Non-static inner class, so each instance holds a reference to the enclosing Dukpt.
	 */
	public class EncryptDataResult {

		private String ciphertext;
		private String KSN;

		public EncryptDataResult(String ciphertext, String ksn) {
			this.ciphertext = ciphertext;
			this.KSN = ksn;
		}

		public String getCiphertext() {
			return ciphertext;
		}

		/**
		 * @return KSN
		 */
		public String getKSN() {
			return KSN;
		}

		/**
		 * @return String
		 */
		@Override
		public String toString() {
			return "EncryptDataResult [ciphertext=" + ciphertext + ", KSN="
					+ KSN + "]";
		}

	}

}
