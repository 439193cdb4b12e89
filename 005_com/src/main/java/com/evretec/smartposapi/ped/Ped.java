package com.evretec.smartposapi.ped;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.evretec.aidl.pinservice.DeviceServiceEngine;
import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.aidl.pinservice.PinPad;
import com.evretec.aidl.pinservice.PinPadInputListener;
import com.evretec.aidl.pinservice.PinServiceListener;
import com.evretec.command.ped.CmdPed;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.utils.DESUtil;
import com.evretec.utils.EncryptUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

public class Ped {
	public static final String ACTION = "com.evretec.aidlserver.PinService";
	private Context context;
	private Bundle param;
	private OperationPinListener listener;
	private PinPad mPadinPad = null;
	private boolean isBinded = false;
	private DeviceServiceEngine engine;
	/**
	 * 传输类型主秘钥加密主秘钥
	 */
	public static final int KEK_TYPE_TRANS_ENCTYPT_MASTER = 0x01;
	/**
	 * 主类型主秘钥加密主秘钥
	 */
	public static final int KEK_TYPE_MASTER_ENCTYPT_MASTER = 0x02;

	/**
	 * 传输类型主秘钥加密传输秘钥
	 */
	public static final int KEK_TYPE_TRANS_ENCTYPT_TRANS = 0x03;

	/**
	 * 下载私钥的传输主秘钥
	 */
	public static final int KEK_TYPE_TRANS_ISSUING_PRIVATE = 0x04;

	/**
	 * 非加密主秘钥
	 */
	public static final int KEK_TYPE_UNENCTYPT_MASTER = 0xFF;

	/**
	 * 密文秘钥
	 */
	public static final int KEY_TYPE_ENCTYPTED_KEY = 0x01;

	/**
	 * 明文秘钥
	 */
	public static final int KEY_TYPE_UNENCTYPTED_KEY = 0x02;

	/**
	 * 国密密文秘钥
	 */
	public static final int KEY_TYPE_GM_ENCTYPTED_KEY = 0x03;

	/**
	 * 国密明文秘钥
	 */
	public static final int KEY_TYPE_GM_UNENCTYPTED_KEY = 0x04;

	/**
	 * AES密文秘钥
	 */
	public static final int KEY_TYPE_AES_ENCTYPTED_KEY = 0x05;

	/**
	 * AES明文秘钥
	 */
	public static final int KEY_TYPE_AES_UNENCTYPTED_KEY = 0x06;

	private static Ped self = null;

	private Ped() {

	}

	/**
	 * This lazy singleton is not synchronized. Concurrent first calls can create separate
	 * instances, each with its own binding state.
	 */
	public static Ped getInstance() {
		if (self == null) {
			self = new Ped();
		}
		return self;
	}

	/**
	 * 根据传输密钥，密钥索引下载 密文类型主密钥
	 * 
	 * @param mKeyIndex
	 *            主密钥索引
	 * @param isEncrypt
	 *            是否检查主密钥
	 * @param key
	 *            下载的密钥
	 * @param kcv
	 *            密钥检测值
	 * @return true 或 false
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public boolean loadTMK(byte mKeyIndex, boolean isEncrypt, String key, String kcv) throws SDKException, PINPADException {
		byte[] result;
		byte[] kcv_bytes = null;
		// Indexes are accepted only in 1..100 (0x01..0x64). Out-of-range values return false
		// before any command is sent, so no exception is thrown for them.
		if (mKeyIndex < 0x01 || mKeyIndex > 0x64) {
			return false;
		}
		if (kcv != null) {
			kcv_bytes = StringUtil.hexStr2Bytes(kcv);
		}
		byte[] tmk = StringUtil.hexStr2Bytes(key);
		result = CmdPed.getInstance().loadMasterKey((byte) 0x01, mKeyIndex, (byte) 0x01, false, 0x02, tmk, kcv_bytes);
		// The check below runs only when isEncrypt is true. Otherwise the key is reported as
		// loaded even though a KCV was passed to the device.
		if (isEncrypt) {
			if (kcv == null) {
				return true;
			}
			int len = kcv.length() / 2;
			byte[] kcv_checking = new byte[len];
			// Copies the first kcv.length()/2 bytes of the device reply. A reply shorter than that
			// throws ArrayIndexOutOfBoundsException instead of returning false. An odd-length kcv
			// string loses its last digit here.
			System.arraycopy(result, 0, kcv_checking, 0, kcv_checking.length);

			if (Arrays.equals(kcv_checking, StringUtil.hexStr2Bytes(kcv))) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}

	}

	/**
	 * 下载明文主密钥
	 * 
	 * @param mKeyIndex
	 *            主密钥索引
	 * @param key
	 *            主密钥
	 * @param isTmsKey
	 *            是否TMS密钥
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public boolean loadMKey(byte mKeyIndex, String key, boolean isTmsKey) throws SDKException, PINPADException {
		if (mKeyIndex < 0x01 || mKeyIndex > 0x64) {
			return false;
		}

		byte[] tmk = StringUtil.hexStr2Bytes(key);
		// Mode 0x02 with key type 0x02 loads a plaintext key. No KCV is passed and nothing from
		// the reply is checked, so success only means the command did not throw.
		CmdPed.getInstance().loadMasterKey((byte) 0x02, mKeyIndex, (byte) 0x01, isTmsKey, 0x02, tmk, null);
		return true;

	}

	/**
	 * 以下载密文主密钥的形式 下载被主密钥加密的密钥
	 * 
	 * @param newMKeyIndex
	 *            未使用
	 * @param mKeyIndex
	 *            下载的主密钥索引
	 * @param key
	 *            新密钥密文数据
	 * @param decMKeyIndex
	 *            用于解密key的主密钥索引
	 * @param kcv
	 *            密钥检测值
	 * @param isTmsKey
	 * @return true or false
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public boolean loadEncryptMKey(byte newMKeyIndex, byte mKeyIndex, String key, int decMKeyIndex, String kcv, boolean isTmsKey) throws SDKException, PINPADException {
		byte[] result;
		byte[] kcv_bytes = null;
		if (mKeyIndex < 0x01 || mKeyIndex > 0x64) {
			return false;
		}
		if (decMKeyIndex < 0x01 || decMKeyIndex > 0x64) {
			return false;
		}

		if (kcv != null) {
			kcv_bytes = StringUtil.hexStr2Bytes(kcv);
		}
		byte[] tmk = StringUtil.hexStr2Bytes(key);
		// kekType 0x02 means the key is encrypted under the master key at decMKeyIndex, and
		// keyType 0x01 means ciphertext. newMKeyIndex is never used.
		result = CmdPed.getInstance().loadMasterKey((byte) 0x02, mKeyIndex, (byte) decMKeyIndex, isTmsKey, 0x01, tmk, kcv_bytes);
		if (kcv == null) {
			return true;
		}
		int len = kcv.length() / 2;
		byte[] kcv_checking = new byte[len];
		System.arraycopy(result, 0, kcv_checking, 0, kcv_checking.length);

		if (Arrays.equals(kcv_checking, StringUtil.hexStr2Bytes(kcv))) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 按指定KEK类型和密钥类型下载主密钥
	 * 
	 * @param kekType
	 *            KEK类型 KEK_TYPE
	 * @param mKeyIndex
	 *            主密钥索引
	 * @param key
	 *            密钥值
	 * @param decMKeyIdx
	 *            用于解密key的密钥索引
	 * @param keyType
	 *            密钥类型 KEY_TYPE
	 * @param kcv
	 *            密钥检测值
	 * @param isTmsKey
	 *            是否TMS密钥
	 * @return true or false
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public boolean loadMKey(byte kekType, byte mKeyIndex, String key, int decMKeyIdx, int keyType, String kcv, boolean isTmsKey) throws SDKException, PINPADException {
		byte[] result;
		byte[] kcv_bytes = null;
		if (mKeyIndex < 0x01 || mKeyIndex > 0x64) {
			return false;
		}
		if (decMKeyIdx < 0x01 || decMKeyIdx > 0x64) {
			return false;
		}

		if (kcv != null) {
			kcv_bytes = StringUtil.hexStr2Bytes(kcv);
		}
		byte[] tmk = StringUtil.hexStr2Bytes(key);
		// kekType, keyType and decMKeyIdx are passed through unchecked apart from the 1..100
		// range, so they must match the KEK_TYPE and KEY_TYPE constants.
		result = CmdPed.getInstance().loadMasterKey(kekType, mKeyIndex, (byte) decMKeyIdx, isTmsKey, keyType, tmk, kcv_bytes);
		if (kcv == null) {
			return true;
		}
		int len = kcv.length() / 2;
		byte[] kcv_checking = new byte[len];
		System.arraycopy(result, 0, kcv_checking, 0, kcv_checking.length);

		if (Arrays.equals(kcv_checking, StringUtil.hexStr2Bytes(kcv))) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 计算密钥的kcv：用密钥加密8字节00h
	 * 
	 * @param PEDKeyValue
	 *            十六进制密钥字符串，16位为单长度DES，32位为双倍长T-DES
	 * @return 加密结果，其他长度或null时返回null
	 */
	public byte[] calculateKeyCheckValue(String PEDKeyValue) {
		byte[] kcv = new byte[8];
		byte[] Parm = null;
		if (PEDKeyValue == null)
			return null;
		// The length counts hex digits. 16 digits give 8 bytes (single DES) and 32 digits give 16
		// bytes (double-length TDES). Any other length, including 48, returns null.
		if (PEDKeyValue.length() == 16) {
			Parm = DESUtil.encrypt(StringUtil.hexStr2Bytes("0000000000000000"), StringUtil.hexStr2Bytes(PEDKeyValue));
			System.arraycopy(Parm, 0, kcv, 0, kcv.length);
		} else if (PEDKeyValue.length() == 32) {

			Parm = EncryptUtil.TDES_DOUBLE(StringUtil.hexStr2Bytes("0000000000000000"), StringUtil.hexStr2Bytes(PEDKeyValue));
			System.arraycopy(Parm, 0, kcv, 0, kcv.length);
		} else {
			return null;
		}
		// Returns the whole cipher output Parm, not the 8-byte kcv copy. For a 16-hex-digit key
		// the result is DES of eight zero bytes under that key, and for a 32-hex-digit key it is
		// double-length TDES of the same block.
		return Parm;
	}

	// 默认主密钥
	private final byte[] DEFAULT_MASTER_KEY = new byte[16];

	/**
	 * 更新主密钥
	 * 
	 * @param masterKeyID
	 * @param oldMasterKey
	 * @param newMasterKey
	 * @return
	 */
	public boolean updateMasterKey(int masterKeyID, byte[] oldMasterKey, byte[] newMasterKey) {

		if (null == oldMasterKey || null == newMasterKey) {
			return false;
		}
		byte[] kcv_in_pos = null;
		try {
			// Type 0x05 is KEY_TYPE_MASTER_KEY. The device computes the KCV of the key already
			// stored at this index, and that value is compared with the KCV of oldMasterKey to
			// prove the caller knows the current key.
			kcv_in_pos = calculateWKeyKCV((byte) masterKeyID, (byte) 0x05);
		} catch (PINPADException e) {

			e.printStackTrace();
			// The key read fails with the "origin key exist" code when nothing has been loaded at
			// masterKeyID. In that case the stored key is taken to be the all-zero
			// DEFAULT_MASTER_KEY, and its computed KCV stands in for the device value. Any other
			// PINPADException leaves kcv_in_pos null, so the method returns false.
			if (PINPADException.PINPAD_CODE_ERR_ORIGIN_KEY_EXIST[0].equals(e.getErrCode())) {
				kcv_in_pos = calculateKeyCheckValue(StringUtil.byte2HexStr(DEFAULT_MASTER_KEY));
			}
		} catch (SDKException e) {
			e.printStackTrace();
		}
		byte[] kcv_input_src = calculateKeyCheckValue(StringUtil.byte2HexStr(oldMasterKey));
		if (null == kcv_in_pos || null == kcv_input_src) {
			return false;
		}
		// Both arrays come from an 8-byte block cipher result when computed locally. They must
		// match in length and content, so a device KCV of a different length never matches.
		boolean checkRight = Arrays.equals(kcv_in_pos, kcv_input_src);
		if (checkRight) {
			try {
				// The new key is loaded as plaintext: kekType 0x01, decrypt index 1, keyType 2
				// (KEY_TYPE_UNENCTYPTED_KEY). Its own locally computed KCV is passed, so the load
				// succeeds only if the device agrees on that value. Exceptions are swallowed and
				// the method falls through to false.
				boolean loadKkey = loadMKey((byte) 0x01, (byte) masterKeyID, StringUtil.byte2HexStr(newMasterKey), 1, 2, StringUtil.byte2HexStr(calculateKeyCheckValue(StringUtil.byte2HexStr(newMasterKey))), false);
				return loadKkey;
			} catch (SDKException e) {
				e.printStackTrace();
			} catch (PINPADException e) {
				e.printStackTrace();
			}
		}
		return false;

	}

	/****** 计算加解密和MAC使用的常量 *******/
	public static final byte ENCRYPT_MODE_CBC_ENCRYPT = 0x01; // CBC加密
	public static final byte ENCRYPT_MODE_ECB_ENCRYPT = 0x02; // ECB加密
	public static final byte ENCRYPT_MODE_CBC_DECRYPT = 0x03; // CBC解密
	public static final byte ENCRYPT_MODE_ECB_DECRYPT = 0x04; // ECB解密
	public static final byte ENCRYPT_MODE_DIRECT_ENCRYPT = (byte) 0x0f; // 直接原文加密
	public static final byte ENCRYPT_MODE__DIRECT_DECRYPT = (byte) 0xF0; // 直接原文解密

	public static final byte WORK_KEY_TYPE_DATA_KEY = 0x01;// 工作密钥类型-加解密秘钥
	public static final byte WORK_KEY_TYPE_PIN_KEY = 0x02;// 工作密钥类型-pin秘钥
	public static final byte WORK_KEY_TYPE_MAC_KEY = 0x03;// 工作密钥类型-mac秘钥

	public static final byte WORK_KEY_TYPE_SM4_DATA_KEY = 0x11; // SM4加解密密钥类型
	public static final byte WORK_KEY_TYPE_SM4_PIN_KEY = 0x12; // SM4 pin密钥类型
	public static final byte WORK_KEY_TYPE_SM4_MAC_KEY = 0x13; // SM4 MAC密钥类型

	public static final byte WORK_KEY_TYPE_AES_DATA_KEY = 0x21; //AES加解密密钥类型
	public static final byte WORK_KEY_TYPE_AES_PIN_KEY = 0x22; //AES pin密钥类型
	public static final byte WORK_KEY_TYPE_AES_MAC_KEY = 0x23; //AES MAC密钥类型

	public static final byte DES_TYPE_DES = 0x00; // SINGLE DEC KEY
	public static final byte DES_TYPE_3DES = 0x01; // TRIPLE DEC KEY
	public static final byte DES_TYPE_SM4 = 0x02; // SMS4 KEY
	public static final byte DES_TYPE_AES = 0x03; // AES KEY

	public static final byte MAC_CALCULATION_MODE_MAC_X99 = 0x00;
	public static final byte MAC_CALCULATION_MODE_MAC_X919 = 0x01;
	public static final byte MAC_CALCULATION_MODE_ECB = 0x02;
	public static final byte MAC_CALCULATION_MODE_MAC_9606 = 0x03;
	public static final byte MAC_CALCULATION_MODE_MAC_CBC = 0x04;

	public static final byte MAC_KEY_TYPE_DES = 0x01;
	public static final byte MAC_KEY_TYPE_SM4 = 0x02;
	public static final byte MAC_KEY_TYPE_AES = 0x03;

	public static final byte KEYS_TYPE_MK_SK = 0x00;
	public static final byte KEYS_TYPE_DUKPT = 0x01;
	public static final byte KEYS_TYPE_FIXED = 0x02;
	public static final byte KEYS_TYPE_SM4 = 0x03;
	public static final byte INPUT_PIN_TYPE_SCREEN = 0x04;
	public static final byte INPUT_PIN_TYPE_SM4_SCREEN = 0x05;
	public static final byte KEYS_TYPE_AES = 0x06;
	public static final byte INPUT_PIN_TYPE_AES_SCREEN = 0x07; //AES 控屏

	public static final byte PAN_FLAG_PAN = 0x00; // 使用PAN
	public static final byte PAN_FLAG_PAN_HASH_VALUE = 0x01; // 使用PAN进行杂凑后的结果

	public static final byte ALGORITHMTYPE_PINBLOCK = 0x02;
	public static final byte ALGORITHMTYPE_USE_PAN_SUPPLY_F = 0x03;
	public static final byte ALGORITHMTYPE_NONUSE_PAN_SUPPLY_RANDOM = 0x04;
	public static final byte ALGORITHMTYPE_NONUSE_PAN_SUPPLY_F = 0X05;
	public static final byte ALGORITHMTYPE_USE_PAN_SUPPLY_RANDOM = 0X06;
	public static final byte ALGORITHMTYPE_USE_SM4 = 0X07;
	public static final byte ALGORITHMTYPE_DO_NOTHING = 0X08;
	public static final byte PAN_FLAG_ENCRYPTED_PINBLOCK = 0x09;

	public static final byte DECODE_KEY_TYPE_MASTER = 0x00;
	public static final byte DECODE_KEY_TYPE_TRANS = 0x01;
	public static final byte DECODE_KEY_TYPE_SM4_MASTER = 0x02;
	public static final byte DECODE_KEY_TYPE_AES_MASTER = 0x03;

	public static final byte KEY_TYPE_TRANSFER_KEY = 0x04; // DES传输密钥
	public static final byte KEY_TYPE_MASTER_KEY = 0x05; // DES主密钥
	public static final byte KEY_TYPE_DES_KEY = 0X06; // DES密钥
	public static final byte KEY_TYPE_SM4_TRANSFER_KEY = 0x14; // SM4传输密钥
	public static final byte KEY_TYPE_SM4_MASTER_KEY = 0x15; // SM4主密钥
	public static final byte KEY_TYPE_AES_TRANSFER_KEY = 0X24; //AES传输密钥
	public static final byte KEY_TYPE_AES_MASTER_KEY = 0X25; //AES主密钥

	public static final byte DES_COMPUTATATION_KEY_TYPE_DES = 0x00;
	public static final byte DES_COMPUTATATION_KEY_TYPE_TMS = 0x01;
	public static final byte DES_COMPUTATATION_KEY_TYPE_SM4_TMS = 0x02;
	public static final byte DES_COMPUTATATION_KEY_TYPE_AES_TMS = 0x03; //AES TMS

	public static final byte DES_ALGORITHM_MODE_ENCRYPT = 0X00;
	public static final byte DES_ALGORITHM_MODE_DECRYPT = 0X01;

	public static final byte DELETE_KEY_TYPE_DES = 0x00;
	public static final byte DELETE_KEY_TYPE_SM4 = 0x01;
	public static final byte DELETE_KEY_TYPE_AES = 0x02; // 删除AES密钥


	/**
	 * 根据已下载的密钥 加密或解密数据
	 *
	 * @param mKeyIdx
	 *            被用来加密或解密数据的 密钥索引
	 * @param keyType
	 *            密钥类型
	 * @param encryptMode
	 *            0x01：CBC加密 0x02：ECB加密 0x03：CBC解密 0x04：ECB解密 0x0f：直接原文加密 0xf0：直接原文解密
	 * @param desType
	 *            DES类型 DES_TYPE
	 * @param data
	 *            待加密或解密的数据
	 * @param CBCInitVec
	 *            CBC加解密的初始化向量
	 * @throws SDKException
	 * @throws PINPADException
	 * @return 加密或解密后的数据
	 */
	public byte[] desEncByWKey(byte mKeyIdx, byte keyType, byte encryptMode, byte desType, byte[] data, byte[] CBCInitVec) throws SDKException, PINPADException {
		return desEncByWKey(mKeyIdx, keyType, encryptMode, desType, data, CBCInitVec, null);
	}

	/**
	 * 带随机数的加密或解密数据
	 *
	 * @param mKeyIdx
	 * @param keyType
	 * @param encryptMode
	 * @param desType
	 * @param data
	 * @param CBCInitVec
	 * @param random
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public byte[] desEncByWKey(byte mKeyIdx, byte keyType, byte encryptMode, byte desType, byte[] data, byte[] CBCInitVec, byte[] random) throws SDKException, PINPADException {
		return CmdPed.getInstance().desEncByWKey(mKeyIdx, keyType, encryptMode, desType, data, CBCInitVec, random);
	}

	/**
	 * 计算MAC 不指定KEY类型 默认为0x01
	 *
	 * @param mKeyIndex
	 *            MAC密钥索引
	 * @param type
	 *            计算算法 0x00：MAC_X99 0x01：MAC_X919 0x02：ECB 0x03 : MAC_9606
	 *            0x04：MAC_X9.19_CBC
	 *
	 * @param data
	 *            要计算MAC的数据
	 * @param CBCInitVec
	 *            CBC算法的初始化向量
	 * @param desType
	 *            DES类型
	 * @param random
	 *            随机数，可为NULL
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public MACResult calculateMAC(byte mKeyIndex, byte type, String data, byte[] CBCInitVec, byte desType, byte[] random) throws SDKException, PINPADException {
		// Defaults the MAC key type to 0x01, which is MAC_KEY_TYPE_DES.
		return calculateMAC(mKeyIndex, type, data, CBCInitVec, desType, random, (byte) 0x01);
	}

	/**
	 * 计算MAC
	 *
	 * @param mKeyIndex
	 *            MAC密钥索引
	 * @param type
	 *            计算算法 0x00：MAC_X99 0x01：MAC_X919 0x02：ECB 0x03 : MAC_9606
	 *            0x04：MAC_X9.19_CBC
	 * @param data
	 *            要计算MAC的数据
	 * @param CBCInitVec
	 *            CBC算法的初始化向量
	 * @param desType
	 *            DES类型
	 * @param random
	 *            随机数，可为NULL
	 * @param keyType
	 * 			  mac密钥类型
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public MACResult calculateMAC(byte mKeyIndex, byte type, String data, byte[] CBCInitVec, byte desType, byte[] random, byte keyType) throws SDKException, PINPADException {
		// The fixed 0x00 and 0x03 arguments are passed for every MAC request. data is a hex string
		// converted to bytes, so its length must be even.
		return CmdPed.getInstance().calculateMAC(mKeyIndex, (byte) 0x00, type, (byte) 0x03, StringUtil.hexStr2Bytes(data), CBCInitVec, desType, random, keyType);
	}

	/**
	 * 计算MAC
	 *
	 * @param mKeyIndex
	 *            MAC密钥索引
	 * @param type
	 *            计算算法 0x00：MAC_X99 0x01：MAC_X919 0x02：ECB 0x03 : MAC_9606
	 *            0x04：MAC_X9.19_CBC
	 * @param data
	 *            要计算MAC的数据
	 * @param CBCInitVec
	 *            CBC算法的初始化向量
	 * @param desType
	 *            DES类型
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public MACResult calculateMAC(byte mKeyIndex, byte type, String data, byte[] CBCInitVec, byte desType) throws SDKException, PINPADException {

		return calculateMAC(mKeyIndex, type, data, CBCInitVec, desType, null);
	}

	/**
	 * 加密PIN
	 *
	 * @param mKeyIdx
	 *            秘钥索引
	 * @param keysType
	 *            秘钥类型：0主秘钥/1DUKPT/2FIXED/3SM4秘钥/4控屏/5SM4控屏
	 * @param panType
	 *            密码类型 0使用PAN/1关于PAN加密后的数据
	 * @param PAN
	 *            卡号数据
	 * @param password
	 *            密码控件传入的数据
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public String encryptPIN(int mKeyIdx, int keysType, int panType, byte[] PAN, String password) throws SDKException, PINPADException {
		return encryptPIN(mKeyIdx, keysType, panType, PAN, password, null);
	}

	/**
	 * 带随机数加密PIN，desType默认为0x01
	 *
	 * @param mKeyIdx
	 *            秘钥索引
	 * @param keysType
	 *            秘钥类型：0主秘钥/1DUKPT/2FIXED/3SM4秘钥/4控屏/5SM4控屏
	 * @param panType
	 *            密码类型 0使用PAN/1关于PAN加密后的数据
	 * @param PAN
	 *            卡号数据
	 * @param password
	 *            密码控件传入的数据
	 * @param random
	 *            随机数，可为null
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public String encryptPIN(int mKeyIdx, int keysType, int panType, byte[] PAN, String password, byte[] random) throws SDKException, PINPADException {
		// Defaults desType to 0x01, which is DES_TYPE_3DES.
		return encryptPIN(mKeyIdx, keysType, panType, PAN, password, random, (byte) 0x01);
	}

	/**
	 * 加密PIN
	 *
	 * @param mKeyIdx
	 *            秘钥索引
	 * @param keysType
	 *            算法秘钥类型：0主秘钥/1DUKPT/2FIXED 3: 国密秘钥
	 * @param panType
	 *            密码类型 0使用PAN/1关于PAN加密后的数据
	 * @param PAN
	 *            卡号数据
	 * @param password
	 *            密码控件传入的数据
	 * @param random
	 *            随机数，可为null
	 * @param desType
	 *            DES类型 DES_TYPE
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public String encryptPIN(int mKeyIdx, int keysType, int panType, byte[] PAN, String password, byte[] random, byte desType) throws SDKException, PINPADException {
		String[] pinblock = CmdPed.getInstance().encryptPIN((byte) mKeyIdx, (byte) keysType, (byte) panType, PAN, password, random, desType);
		// Only the first element of the command's result is returned.
		return pinblock[0];
	}

	/**
	 * 下载工作密钥，工作密钥索引与主密钥索引相同
	 *
	 * @param mKeyIndex
	 *            主密钥索引
	 * @param keyType
	 *            工作密钥类型 WORK_KEY_TYPE
	 * @param key
	 *            密钥值
	 * @param kcv
	 *            密钥校验值
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public boolean loadWorkKey(byte mKeyIndex, byte keyType, String key, String kcv) throws SDKException, PINPADException {
		byte[] kcv_bytes = null;
		if (kcv != null) {
			kcv_bytes = StringUtil.hexStr2Bytes(kcv);
		}
		// The same index is passed as both the master and the work key slot. Decrypt type 0x00
		// decrypts with the master key, as the DECODE_KEY_TYPE_MASTER constant shows.
		byte[] rslt = CmdPed.getInstance().loadWorkKey(keyType, mKeyIndex, mKeyIndex, (byte) 0x00, StringUtil.hexStr2Bytes(key), kcv_bytes);
		if (kcv == null) {
			return true;
		}
		int len = kcv.length() / 2;
		byte[] kcv_checking = new byte[len];
		System.arraycopy(rslt, 0, kcv_checking, 0, kcv_checking.length);

		if (Arrays.equals(kcv_checking, StringUtil.hexStr2Bytes(kcv))) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 下载工作密钥到输入索引中
	 *
	 * @param mKeyIndex
	 *            主密钥索引
	 * @param keyType
	 *            工作密钥类型 WORK_KEY_TYPE
	 * @param wKeyIndex
	 *            下载工作秘钥索引
	 * @param key
	 *            密钥值
	 * @param kcv
	 *            密钥校验值
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public boolean loadWorkKeyByIdx(byte mKeyIndex, byte keyType, byte wKeyIndex, String key, String kcv) throws SDKException, PINPADException {
		byte[] kcv_bytes = null;
		if (kcv != null) {
			kcv_bytes = StringUtil.hexStr2Bytes(kcv);
		}
		byte[] rslt = CmdPed.getInstance().loadWorkKey(keyType, mKeyIndex, wKeyIndex, (byte) 0x00, StringUtil.hexStr2Bytes(key), kcv_bytes);
		if (kcv == null) {
			return true;
		}
		int len = kcv.length() / 2;
		byte[] kcv_checking = new byte[len];
		System.arraycopy(rslt, 0, kcv_checking, 0, kcv_checking.length);

		if (Arrays.equals(kcv_checking, StringUtil.hexStr2Bytes(kcv))) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 根据解密类型，下载密文工作秘钥和密文校验值
	 *
	 * @param mKeyIndex
	 *            解密密钥索引
	 * @param keyType
	 *            工作密钥类型 WORK_KEY_TYPE
	 * @param wKeyIndex
	 *            下载工作秘钥索引
	 * @param decKeyType
	 *            解密密钥类型 0：主密钥，1：传输密钥，2：SM4主密钥，3: AES主密钥
	 * @param key
	 *            密钥值
	 * @param kcv
	 *            密钥校验值
	 * @return
	 */
	public boolean loadWorkKeyByIdx(byte mKeyIndex, byte keyType, byte wKeyIndex, byte decKeyType, String key, String kcv) throws SDKException, PINPADException {
		byte[] kcv_bytes = null;
		if (kcv != null) {
			kcv_bytes = StringUtil.hexStr2Bytes(kcv);
		}
		byte[] rslt = CmdPed.getInstance().loadWorkKey(keyType, mKeyIndex, wKeyIndex, decKeyType, StringUtil.hexStr2Bytes(key), kcv_bytes);
		if (kcv == null) {
			return true;
		}
		int len = kcv.length() / 2;
		byte[] kcv_checking = new byte[len];
		System.arraycopy(rslt, 0, kcv_checking, 0, kcv_checking.length);

		if (Arrays.equals(kcv_checking, StringUtil.hexStr2Bytes(kcv))) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 使用传输密钥解密下载工作密钥
	 *
	 * @param mKeyIndex
	 *            传输密钥索引
	 * @param keyType
	 *            密钥类型
	 * @param wKeyIndex
	 *            待下载密钥的索引
	 * @param key
	 *            密钥
	 * @param kcv
	 *            密钥校验值
	 * @return boolean true 或 false
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public boolean loadTWK(byte mKeyIndex, byte keyType, byte wKeyIndex, String key, String kcv) throws SDKException, PINPADException {
		byte[] kcv_bytes = null;
		if (kcv != null) {
			kcv_bytes = StringUtil.hexStr2Bytes(kcv);
		}
		// Decrypt type 0x01 makes the device decrypt with the transfer key stored at mKeyIndex
		// instead of a master key.
		byte[] rslt = CmdPed.getInstance().loadWorkKey(keyType, mKeyIndex, wKeyIndex, (byte) 0x01, StringUtil.hexStr2Bytes(key), kcv_bytes);
		if (kcv == null) {
			return true;
		}
		int len = kcv.length() / 2;
		byte[] KCV_1 = new byte[len];
		System.arraycopy(rslt, 0, KCV_1, 0, KCV_1.length);

		if (Arrays.equals(KCV_1, StringUtil.hexStr2Bytes(kcv))) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 加载明文DES密钥
	 *
	 * @param keyIdx
	 *            秘钥索引
	 * @param key
	 *            密钥明文
	 * @return
	 */
	public boolean loadPlainDesKey(byte keyIdx, String key) throws SDKException, PINPADException {
		return CmdPed.getInstance().loadPlainDesKey(keyIdx, StringUtil.hexStr2Bytes(key));
	}

	/**
	 * 计算工作密钥KCV
	 *
	 * @param mKeyIdx
	 *            密钥索引
	 * @param WKeyType
	 *            密钥类型
	 * @return byte[] KCV
	 */
	public byte[] calculateWKeyKCV(byte mKeyIdx, byte WKeyType) throws SDKException, PINPADException {
		return CmdPed.getInstance().calculateWKeyKCV(mKeyIdx, WKeyType);
	}

	/**
	 * 使用指定密钥直接加解密数据
	 *
	 * @param keyType
	 *            密钥类型 DES_COMPUTATATION_KEY_TYPE
	 * @param keyIdx
	 *            加解密密钥Idx
	 * @param algorithmType
	 *            算法
	 * @param algorithmMode
	 *            0：加密，1：解密
	 * @param data
	 *            被加密数据
	 * @return
	 * @throws PINPADException
	 * @throws SDKException
	 */
	public byte[] DESComputation(byte keyType, byte keyIdx, byte algorithmType, byte algorithmMode, byte[] data) throws PINPADException, SDKException {
		return CmdPed.getInstance().DESComputation(keyType, keyIdx, algorithmType, algorithmMode, data);
	}

	/**
	 * 删除DES主密钥
	 *
	 * @param keyIdx
	 *            想要删除的密钥
	 * @return boolean
	 */
	public boolean deleteMasterKey(byte keyIdx) throws PINPADException, SDKException {
		// Key type 0x00 is DELETE_KEY_TYPE_DES.
		return deleteMasterKey(keyIdx, (byte) 0x00);
	}

	/**
	 * 根据类型删除指定密钥
	 *
	 * @param keyIdx
	 * 			密钥索引
	 * @param keyType
	 *         密钥类型 DELETE_KEY_TYPE
	 * @return
	 * @throws PINPADException
	 * @throws SDKException
	 */
	public boolean deleteMasterKey(byte keyIdx, byte keyType) throws PINPADException,SDKException {
		return CmdPed.getInstance().deleteMasterKey(keyIdx,keyType);
	}

	/**
	 * 该命令执行格式化HSM密钥区
	 *
	 * @return boolean
	 */
	public boolean formatKeyArea() throws PINPADException, SDKException {
		return CmdPed.getInstance().formatKeyArea();
	}

	/**
	 * 该命令获取HSM生成的随机数
	 *
	 * @param len
	 *            想要生成的随机数长度
	 * @return byte[]
	 */
	public byte[] getRandom(byte len) throws SDKException {
		return CmdPed.getInstance().getRandom(len);
	}

	/**
	 * HSM下载KEK（密钥加密秘钥） 根据RSA 公钥信息对密钥加密密钥进行加密下载
	 * 
	 * @param encryptMode
	 *            KEK加密类型
	 * @param KEKIdx
	 *            指定下载的KEK密钥索引
	 * @param publicKeyExp
	 *            RSA公钥指数
	 * @param publicKeyModulus
	 *            RSA公钥模数
	 * @return
	 * @throws PINPADException
	 * @throws SDKException
	 */
	public boolean loadKEK(byte encryptMode, byte KEKIdx, byte[] publicKeyExp, byte[] publicKeyModulus) throws PINPADException, SDKException {
		return CmdPed.getInstance().loadKEK(encryptMode, KEKIdx, publicKeyExp, publicKeyModulus);
	}

	public boolean loadPlainKEK(byte kekIdx, byte[] KEKValue, byte[] KEKKCV) throws SDKException, PINPADException {
		// An empty or null value is rejected before anything reaches the device. A null KCV skips
		// verification entirely.
		if (KEKValue == null || KEKValue.length <= 0) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// kekType 0x03 is KEK_TYPE_TRANS_ENCTYPT_TRANS, and keyType 0x02 means plaintext. The
		// decrypt index 0x01 is passed even though the key is unencrypted.
		byte[] result = CmdPed.getInstance().loadMasterKey((byte) 0x03, kekIdx, (byte) 0x01, false, 0x02, KEKValue, KEKKCV);
		if (KEKKCV == null) {
			return true;
		}
		// Only the first 4 bytes of the KCV are compared. An expected KCV shorter than 4 bytes is
		// rejected, but only after the key has already been sent to the device.
		if (KEKKCV.length < 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] param = new byte[4];
		System.arraycopy(KEKKCV, 0, param, 0, param.length);
		byte[] resKcvFour = new byte[4];
		System.arraycopy(result, 0, resKcvFour, 0, resKcvFour.length);
		if (Arrays.equals(resKcvFour, param)) {
			return true;
		}
		return false;
	}

	/**
	 * 检测密钥是否存在
	 * 
	 * @param keyType 密钥类型
	 * @param keyId 密钥索引
	 * @return 密钥存在状态， true/false，出错时返回false
	 */
	public boolean isKeyExist(int keyType, int keyId) {
		try {
			// Existence is inferred from whether the device can compute a KCV for this index and
			// type. Any SDK or PINPAD error, including errors unrelated to absence, reads as "not
			// present".
			byte[] result = calculateWKeyKCV((byte) keyId, (byte) keyType);

			if (null != result) {
				return true;
			}
		} catch (SDKException e) {
			e.printStackTrace();
		} catch (PINPADException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 控制触屏密码输入界面
	 * 
	 * @param pininputMode
	 *            键盘模式
	 * @param pinTogether
	 *            按键数量
	 * @param pininputXYPositions
	 *            按键坐标
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public byte[] touchScreenPinpad(byte pininputMode, int pinTogether, byte[] pininputXYPositions) throws SDKException, PINPADException {
		return CmdPed.getInstance().touchScreenPinpad(pininputMode, (byte) pinTogether, pininputXYPositions);
	}

	/**
	 * 接管触屏
	 * 
	 * @param pinLen
	 *            密码长度
	 * @param timeout
	 *            超时时间
	 * @param offlinePinTag
	 *            脱机PIN标志
	 * @return true 切换成功
	 */
	public boolean takeoverTouchScreen(byte[] pinLen, int timeout, byte offlinePinTag) throws SDKException {
		// Mode 0x00 takes over the touch screen. The timeout is cast to one byte, so values above
		// 255 wrap.
		return CmdPed.getInstance().switchTouchScreen((byte) 0x00, pinLen, (byte) timeout, offlinePinTag);
	}

	/**
	 * 释放触屏
	 * 
	 * @return true 切换成功
	 */
	public boolean releaseTouchScreen() throws SDKException {
		// Mode 0x01 releases the touch screen. No PIN length or timeout is sent, and 0xFF is sent
		// as the offline tag.
		return CmdPed.getInstance().switchTouchScreen((byte) 0x01, null, (byte) 0, (byte) 0xFF);

	}

	/**
	 * 获取触屏当前状态
	 * 
	 * @return 状态数据
	 * @throws SDKException
	 */
	public byte[] getTouchScreenState() throws SDKException {
		return CmdPed.getInstance().getTouchScreenState();
	}

	/**
	 * The param Bundle belongs to the caller and is modified in place: "encrypted" mirrors
	 * "isOnline" (default true), "pinAlgMode" defaults to 0, and "mkeyidx" is set to keyId. Input
	 * starts asynchronously once the service binds, and the listener receives the result.
	 */
	public void startPinInput(Context context, int keyId, Bundle param, OperationPinListener listener) throws SDKException {
		if (param == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// This check is always true, because null was already rejected above.
		if (null != param) {
			if (param.containsKey("isOnline")) {
				param.putBoolean("encrypted", param.getBoolean("isOnline"));
			} else {
				param.putBoolean("encrypted", true);
			}
			if (!param.containsKey("pinAlgMode")) {
				param.putInt("pinAlgMode", 0);
			}
		}
		// The state is stored on the singleton, so a second call before the first completes
		// replaces the context, param and listener used by the pending session.
		this.context = context;
		param.putInt("mkeyidx", keyId);
		this.param = param;
		this.listener = listener;

		Intent intent = new Intent(ACTION);
		// An explicit package is required. Since Android 5.0, bindService rejects implicit service
		// intents.
		intent.setPackage("com.evretec.pinservice");

		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The system has already dropped the connection, so only the local state is cleared
			// and unbindService is not called.
			isBinded = false;
			mPadinPad = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			engine = DeviceServiceEngine.Stub.asInterface(service);
			Log.e("TAG", "engine:" + engine);
			try {
				mPadinPad = engine.getPinPad();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			Log.e("TAG", "mPadinPad:" + mPadinPad);
			isBinded = true;
			if (mPadinPad == null) {
				unBind();
				return;
			}
			doStartPinInputAfterConnected();
		}
	};

	/**
	 * Runs only from onServiceConnected. If getPinPad threw, mPadinPad is still null and this call
	 * throws a NullPointerException, which the RemoteException catch below does not handle.
	 */
	private void doStartPinInputAfterConnected() {
		try {
			// Mode 1 requests online PIN entry. The second stub lets the remote service drive the
			// touch screen and PIN encryption through this process's Ped instance.
			mPadinPad.inputOnlinePin(1, param, new PinPadInputListener.Stub() {

				@Override
				public void onInput(int len, int key) throws RemoteException {
					listener.onInput(len, key);
				}

				@Override
				public void onError(int errorCode) throws RemoteException {
					// Each terminal callback (error, confirm, cancel) unbinds before notifying the
					// caller, so the caller may start a new input from inside its listener.
					unBind();
					listener.onError(errorCode);
				}

				@Override
				public void onConfirm(byte[] data, boolean isNonePin) throws RemoteException {
					unBind();
					listener.onConfirm(data, isNonePin);
				}

				@Override
				public void onCancel() throws RemoteException {
					unBind();
					listener.onCancel();
				}
			}, new PinServiceListener.Stub() {

				@Override
				public boolean takeoverTouchScreen(byte[] pinLen, int timeout, byte offlinePinTag) throws RemoteException {
					try {
						return Ped.getInstance().takeoverTouchScreen(pinLen, timeout, offlinePinTag);
					} catch (SDKException e) {
						e.printStackTrace();
					}
					return false;
				}

				@Override
				public boolean releaseTouchScreen() throws RemoteException {
					try {
						return Ped.getInstance().releaseTouchScreen();
					} catch (SDKException e) {
						e.printStackTrace();
					}
					return false;
				}

				@Override
				public byte[] getTouchScreenState() throws RemoteException {
					try {
						return Ped.getInstance().getTouchScreenState();
					} catch (SDKException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public String encryptPIN(int mKeyIdx, int keysType, int PANFlag, byte[] PAN, String password) throws RemoteException {
					try {
						return Ped.getInstance().encryptPIN(mKeyIdx, keysType, PANFlag, PAN, password);
					} catch (SDKException | PINPADException e) {
						e.printStackTrace();
					}
					// Encryption failures are reported to the service as a null PIN block instead
					// of an exception.
					return null;
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public void unBind() {
		// Guarded by isBinded so that repeated terminal callbacks, or a disconnect, do not unbind
		// twice. Calling unbindService on a connection that is not bound throws
		// IllegalArgumentException.
		if (isBinded) {
			Log.e("tag", "unBind-----");
			context.unbindService(serviceConnection);
			mPadinPad = null;
			isBinded = false;
		}
	}

}
