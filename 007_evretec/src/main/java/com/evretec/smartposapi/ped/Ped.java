/*
 * Gives an app access to a PIN entry device's keys and to a remote PIN input service, all through
 * one lazily created singleton. Most methods check that a key index is in 1–100, convert hex
 * strings to bytes and forward the call to the CmdPed singleton. Key loads that are given a check
 * value compare the leading bytes of the device response with it. For PIN input, startPinInput
 * stores its arguments in fields and binds the service. The connection callback then fetches the
 * PinPad and starts input, and any error, confirm or cancel callback unbinds before telling the
 * caller's listener.
 */
package com.evretec.smartposapi.ped;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evretec.aidl.pinservice.DeviceServiceEngine;
import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.aidl.pinservice.PinPad;
import com.evretec.aidl.pinservice.PinPadInputListener;
import com.evretec.aidl.pinservice.PinServiceListener;
import com.evretec.command.ped.CmdPed;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.DESUtil;
import com.evretec.utils.EncryptUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

public class Ped {
	/**
	 * Created on the first getInstance call; the remote PinServiceListener callbacks also reach
	 * the device through this same instance.
	 */
	private static Ped self = null;
	private Context context;

	public static Ped getInstance(){
		if(self == null) {
			self = new Ped();
		}
		return self;
	}
	private Ped() {
		
	}
	public boolean loadTMK(byte mKeyIdx, boolean isNewTMs, String tmk, String kcv) throws SDKException, PINPADException {
		// isNewTMs is not forwarded: false is passed, together with KEK type 0x01, decryption key
		// 1 and key type 2.
		return loadMKey(KEK_TYPE_TRANS_ENCTYPT_MASTER, mKeyIdx, tmk, 1, 2, kcv, false);
	}
	public byte[] calculateKeyKCV(byte type, byte idx) throws SDKException, PINPADException {
		// Unlike calculateWKeyKCV further down, this skips the 1–100 index check and hands both
		// bytes straight to CmdPed.
		return CmdPed.getInstance().calculateWKeyKCV(type,idx);
	}
	public boolean loadMKey(byte type, String mKey, boolean isNewTMs) throws SDKException, PINPADException {
		// The first argument becomes the key index, which must be 1–100. KEK type 0x02, decryption
		// key 1 and key type 2 are fixed, and passing null for kcv turns the check value
		// comparison off.
		return loadMKey(KEK_TYPE_MASTER_ENCTYPT_MASTER, type, mKey, 1, 2, null, isNewTMs);
	}

	/**
	 *@param plainKekType 指定明文KEK的用途：0x01：密文主密钥以明文主密钥加密后传输
	 * 						  0x02：密文主密钥以密文主密钥加密后传输
	 * 						  0x03：密文交易密钥以密文交易密钥加密后传输
	 * 						  0x04：转发出对交易密钥的加密
	 * 						  -1：明文密钥导入(不用kek)
	 
	 * @param keyIndex 主密钥索引
	 * @param mkeyData 加密主密钥密文(或未加密加密主密钥明文)
	 * @param decryptKeyIdx 解密密钥索引
	 * @param kcv 主密钥KCV. 传null表示不校验kcv
	 */
	public boolean loadEncryptMKey(byte plainKekType, byte keyIndex, String mkeyData, int decryptKeyIdx, String kcv, boolean isNewTMs) throws SDKException, PINPADException {
		// Differs from loadTMK and the two-argument loadMKey in passing key type 1
		// (KEY_TYPE_ENCTYPTED_KEY) instead of 2.
		return loadMKey(plainKekType, keyIndex, mkeyData, decryptKeyIdx, 1, kcv, isNewTMs);
	}

    //MK-SK模式 加密主密钥 ID范围1~100
    /**

	 * @param plainKekType 指定明文KEK的用途：-1：明文密钥导入
	 			0x01：密文主密钥以明文主密钥加密后传输
	 * 						  0x02：密文主密钥以密文主密钥加密后传输
	 * 						  0x03：密文交易密钥以密文交易密钥加密后传输
	 * 						  0x04：转发出对交易密钥的加密 
	 *
    **/
    public boolean loadMKey(byte plainKekType, byte keyIndex, String mkeyData, int decryptKeyIdx, int keyType, String kcv, boolean isNewTMS)
            throws SDKException, PINPADException {
    	// Both the target slot and the decrypting slot must lie in 1–100, or the call fails before
    	// any command is sent.
    	if (keyIndex < 1 || keyIndex > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if(decryptKeyIdx < 1 || decryptKeyIdx > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// A null cheValue means no check value is sent to the device.
		byte[] cheValue = null;
		if(!TextUtils.isEmpty(kcv)) {
			cheValue = StringUtil.hexStr2Bytes(kcv);
		}
		// With no kcv, the device response is ignored and the load counts as successful.
		byte[] response = CmdPed.getInstance().loadMasterKey(plainKekType, keyIndex, (byte)decryptKeyIdx, isNewTMS, keyType, StringUtil.hexStr2Bytes(mkeyData), cheValue);
		if(TextUtils.isEmpty(kcv)) {
			return true;
		}

		//需要校验kcv
		byte[] kcvByte = new byte[kcv.length()/2];
		System.arraycopy(response, 0, kcvByte, 0, kcvByte.length);
		if (Arrays.equals(kcvByte, StringUtil.hexStr2Bytes(kcv))) {
			return true;
		} else {
			return false;
		}
    }


	/**
	 * Same flow as the seven-argument loadMKey, but the fields come from MasterKeyParams and a CBC
	 * initial value is also sent.
	 */
	public boolean loadMasterKey(MasterKeyParams params) throws SDKException, PINPADException {
		if (params.getKeyIndex() < 1 || params.getKeyIndex() > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if(params.getDecryptionKeyIndex() < 1 || params.getDecryptionKeyIndex() > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cheValue = null;
		if(!TextUtils.isEmpty(params.getKcv())) {
			cheValue = StringUtil.hexStr2Bytes(params.getKcv());
		}
		byte[] response = CmdPed.getInstance().loadMasterKey(params.getKekType(), params.getKeyIndex(),
				params.getDecryptionKeyIndex(), params.isTmsKey(),
				params.getKeyType(), StringUtil.hexStr2Bytes(params.getKeyData()), cheValue, StringUtil.hexStr2Bytes(params.getCbcInitialValue()));
		if(TextUtils.isEmpty(params.getKcv())) {
			return true;
		}

		//需要校验kcv
		byte[] kcvByte = new byte[params.getKcv().length()/2];
		System.arraycopy(response, 0, kcvByte, 0, kcvByte.length);
		if (Arrays.equals(kcvByte, StringUtil.hexStr2Bytes(params.getKcv()))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 传入key需要是16位或者32位
	 * @param key
	 * @return
	 */
	public byte[] calculateKeyCheckValue(String key) {
		// Encrypts an 8-byte zero block under the key. 16 hex characters select single DES (8-byte
		// key) and 32 select double-length TDES (16-byte key); null or any other length returns
		// null.
		byte[] checkValue = new byte[8];
		byte[] bData = null;
		if (key == null) {
			return null;
		} else if (key.length() == 16) {
			bData = DESUtil.encrypt(StringUtil.hexStr2Bytes("0000000000000000"), StringUtil.hexStr2Bytes(key));
			System.arraycopy(bData, 0, checkValue, 0, checkValue.length);
			// The full cipher output is returned, so callers get 8 bytes rather than a truncated
			// check value.
			return bData;
		} else if (key.length() == 32) {
			bData = EncryptUtil.TDES_DOUBLE(StringUtil.hexStr2Bytes("0000000000000000"), StringUtil.hexStr2Bytes(key));
			System.arraycopy(bData, 0, checkValue, 0, checkValue.length);
			return bData;
		}
		return null;
	}

	//默认主密钥（占位值，需替换为终端实际的默认主密钥）
	private final byte[] DEFAULT_MASTER_KEY = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,0x00};
	/**
	 * 主密钥更新，替换掉原来的就主密钥，用来更新默认主密钥
	 * @param id:主密钥ID
	 * @param oldKey：旧的主密钥
	 * @param newKey：新的主密钥
	 * @return true/false
	 */
	public boolean updateMasterKey(int id, byte[] oldKey, byte[] newKey) {
		// Accepts the new key only if the old key matches the slot. The device KCV of master key
		// slot id (type 0x05, KEY_TYPE_MASTER_KEY) must equal the locally computed KCV of oldKey.
		// Every exception is caught, so failures surface only as false.
		if (oldKey == null || newKey == null) {
			return false;
		}
		byte[] kcv = null;
		try {
			// An id outside 1–100, or one that wraps when cast to byte (200 becomes -56), makes
			// this throw SDKException. That exception is caught below, leaves kcv null and yields
			// false.
			kcv = calculateWKeyKCV((byte)id,(byte)0x05);
		} catch (PINPADException e) {
			e.printStackTrace();
			// Only this error code switches to the default key's KCV; any other PINPAD error
			// leaves kcv null.
			if(PINPADException.PINPAD_CODE_ERR_ORIGIN_KEY_EXIST[0].equals(e.getErrCode()))
				kcv = calculateKeyCheckValue(StringUtil.byte2HexStr(DEFAULT_MASTER_KEY));
		} catch (SDKException e) {
			e.printStackTrace();
		}
		byte[] oldKcv = calculateKeyCheckValue(StringUtil.byte2HexStr(oldKey));
		// Both sides are full 8-byte blocks from the same DES/TDES computation, so equal arrays
		// mean the same key under the same algorithm.
		if (kcv == null || oldKcv == null || !Arrays.equals(kcv, oldKcv)) {
			return false;
		}
		try {
			// The new key's 8-byte KCV becomes 16 hex characters, so loadMKey compares 16/2 = 8
			// bytes of the device response.
			return loadMKey(KEK_TYPE_TRANS_ENCTYPT_MASTER, (byte) id, StringUtil.byte2HexStr(newKey), 1, 2, StringUtil.byte2HexStr(calculateKeyCheckValue(StringUtil.byte2HexStr(newKey))), false);
		} catch (SDKException e) {
			e.printStackTrace();
		} catch (PINPADException e) {
			e.printStackTrace();
		}
		return false;
	}




    public byte[] desEncByWKey(byte encryptType, byte desType, byte workKeyType, byte desMode, byte[] plain, byte[] iv) throws SDKException, PINPADException {
    	if (encryptType < 1 || encryptType > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Passes null as the second TDES key.
		return desEncByWKey(encryptType, desType, workKeyType, desMode, plain, iv,null);
	}

	/**
	 * des加密接口
	 * @param encryptType
	 * @param desType
	 * @param workKeyType
	 * @param desMode
	 * @param plain
	 * @param iv
	 * @param secondTdesKey 二次密钥
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public byte[] desEncByWKey(byte encryptType, byte desType, byte workKeyType, byte desMode, byte[] plain, byte[] iv, byte[] secondTdesKey) throws SDKException, PINPADException {
		if (encryptType < 1 || encryptType > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		return CmdPed.getInstance().desEncByWKey(encryptType, desType, workKeyType, desMode, plain, iv, secondTdesKey);
	}
   
    public MACResult calculateMAC(byte encryptType, byte desType, String msg, byte[] iv, byte macMode, byte[] secondKey) throws SDKException, PINPADException {
    	if (encryptType < 1 || encryptType > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
    	// Uses cbcMode 1 when none is given.
    	return calculateMAC(encryptType, desType, msg, iv, macMode, secondKey, (byte) 1);
    }
    
    public MACResult calculateMAC(byte encryptType, byte desType, String msg, byte[] iv, byte macMode, byte[] secondKey, byte cbcMode) throws SDKException, PINPADException {
    	if (encryptType < 1 || encryptType > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
    	// msg is a hex string turned into bytes here. The two fixed bytes 0x00 and 3 are always
    	// sent in the second and fourth positions.
    	return CmdPed.getInstance().calculateMAC(encryptType, (byte)0x00, desType, (byte)3, StringUtil.hexStr2Bytes(msg), iv, macMode, secondKey, cbcMode);
    }
    
    public MACResult calculateMAC(byte encryptType, byte desType, String msg, byte[] iv, byte macMode) throws SDKException, PINPADException {
    	// Has no index check of its own; the overloads it chains to reject indexes outside 1–100.
    	return calculateMAC(encryptType, desType, msg, iv, macMode, null);
    }
    
    /**
     * 加密pinblock模式
     * @param mKeyIdx
	 * @param keysType 0：MK/SK
	 *                 2：PIN使用固定密钥 （有屏）
	 *                 4：使用手机/pos屏幕输入密码，不使用独立安全键盘
     * @param pinAlgMode
     * @param panByte
     * @param pinStr
     * @return
     * @throws SDKException
     * @throws PINPADException
     */
    public String encryptPIN(int mKeyIdx, int keysType, int pinAlgMode, byte[] panByte, String pinStr) throws SDKException, PINPADException {
		// The byte casts widen back to int for the overload call, so an index above 127 turns
		// negative (200 becomes -56) and fails the 1–100 check.
		return encryptPIN((byte)mKeyIdx, (byte)keysType, (byte)pinAlgMode, panByte, pinStr, null);
    }
    
    public String encryptPIN(int mKeyIdx, int keysType, int pinAlgMode, byte[] panByte, String pinStr, byte[] pinPadKey) throws SDKException, PINPADException {
    	if (mKeyIdx < 1 || mKeyIdx > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Defaults algorithmType to 1.
		return encryptPIN((byte)mKeyIdx, (byte)keysType, (byte)pinAlgMode, panByte, pinStr, pinPadKey, (byte) 1);
    }

	/**
	 * 加密pinblock模式
	 * @param mKeyIdx
	 * @param keysType 0：MK/SK
	 *                 2：PIN使用固定密钥 （有屏）
	 *                 4：使用手机/pos屏幕输入密码，不使用独立安全键盘
	 * @param pinAlgMode
	 * @param panByte
	 * @param pinStr
	 * @param pinPadKey
	 * @return
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public String encryptPIN(int mKeyIdx, int keysType, int pinAlgMode, byte[] panByte, String pinStr, byte[] pinPadKey, byte algorithmType) throws SDKException, PINPADException {
		Log.d("TAG", "mKeyIdx:" + mKeyIdx + "  keysType:" + keysType + "  panFlag:" + pinAlgMode + "   desType:" + algorithmType);
		if (mKeyIdx < 1 || mKeyIdx > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
    	// Returns only the first element of the device's String[] result; encryptPin below returns
    	// the whole array.
    	return CmdPed.getInstance().encryptPIN((byte)mKeyIdx, (byte)keysType, (byte)pinAlgMode, panByte, pinStr, pinPadKey, algorithmType)[0];
    }
    
	public String[] encryptPin(int mKeyIdx, int keysType, int pinAlgMode, byte[] panByte, String pinStr, byte[] pinPadKey, byte algorithmType) throws SDKException, PINPADException {
		Log.d("TAG", "mKeyIdx:" + mKeyIdx + "  keysType:" + keysType + "  panFlag:" + pinAlgMode + "   desType:" + algorithmType);

		if (mKeyIdx < 1 || mKeyIdx > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		return CmdPed.getInstance().encryptPIN((byte)mKeyIdx, (byte)keysType, (byte)pinAlgMode, panByte, pinStr, pinPadKey, algorithmType);
	}
    /**
     * 加载工作密钥
     * @param destIndex 密钥索引 ID范围1~100，同时作为解密密钥索引
     * @param destKeyType 类型为data/pin/mac
     * @param keyVlue 加密后密钥
     * @param checkValue 密钥校验值,参与校验传，不参与校验传null
     */
    public boolean loadWorkKey(byte destIndex, byte destKeyType, String keyVlue, String checkValue)
            throws SDKException, PINPADException {
    	// destIndex serves both as the decrypting master key slot and as the target slot, with
    	// mode 0.
    	if (destIndex<1 || destIndex>100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cheValue = null;
		// Only null skips the check here; an empty string goes through the comparison path,
		// whereas loadWorkKeyByIdx skips on empty too.
		if(checkValue!=null) {
			 cheValue = StringUtil.hexStr2Bytes(checkValue);
		}
		byte[] response = CmdPed.getInstance().loadWorkKey(destKeyType, destIndex, destIndex, (byte) 0, StringUtil.hexStr2Bytes(keyVlue), cheValue);
		if(checkValue==null) {
			return true;
		}
		//需要校验kcv
		byte[] kcvByte = new byte[checkValue.length()/2];
		System.arraycopy(response, 0, kcvByte, 0, kcvByte.length);
		if (Arrays.equals(kcvByte, StringUtil.hexStr2Bytes(checkValue))) {
			return true;
		} else {
			return false;
		}
    }

    /**
     * 加载工作密钥,使用主密钥下载
     * @param masterKeyIndex 解密密钥索引 MK-SK模式下，需填写主密钥的索引，范围1~100
     * @param keyType 密钥算法类型
     * @param pekIndex 密钥索引 ID范围1~100
     * @param keyEncryptedHex 密钥密文
     * @param checkValue 密钥校验值
     */
    public boolean loadWorkKeyByIdx(byte masterKeyIndex, byte keyType, byte pekIndex, String keyEncryptedHex, String checkValue) throws SDKException, PINPADException {
    	// Defaults mode to 0x00; loadTWK is the same load with mode 1.
    	return loadWorkKeyByIdx(masterKeyIndex, keyType, pekIndex, (byte) 0x00, keyEncryptedHex, checkValue);
    }
    
    /**
     * 加载工作密钥,使用主密钥下载
     * @param masterKeyIndex 解密密钥索引 ID范围1~100
     * @param keyType 密钥算法类型
     * @param pekIndex 密钥索引
     * @param keyEncryptedHex 密钥密文
     * @param checkValue 密钥校验值
     */
    public boolean loadWorkKeyByIdx(byte masterKeyIndex, byte keyType, byte pekIndex, byte mode, String keyEncryptedHex, String checkValue) throws SDKException, PINPADException {
    	if (masterKeyIndex<1 || masterKeyIndex>100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
    	if (pekIndex<1 || pekIndex>100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
    	byte[] cheValue = null;
    	if(checkValue!=null) {
    		cheValue = StringUtil.hexStr2Bytes(checkValue);
    	}

		// CmdPed takes the algorithm type first, then the decrypting master slot, then the target
		// slot.
		byte[] response = CmdPed.getInstance().loadWorkKey(keyType, masterKeyIndex, pekIndex, mode, StringUtil.hexStr2Bytes(keyEncryptedHex), cheValue);
    	// Null or empty check values both skip verification.
    	if(TextUtils.isEmpty(checkValue)) {
    		return true;
    	}
    	//需要校验kcv
    	byte[] kcvByte = new byte[checkValue.length()/2];
    	System.arraycopy(response, 0, kcvByte, 0, kcvByte.length);
    	if (Arrays.equals(kcvByte, StringUtil.hexStr2Bytes(checkValue))) {
    		return true;
    	} else {
    		return false;
    	}
    }

	/**
	 * 加载工作密钥
	 *
	 * @param params 密钥参数
	 */
	public boolean loadWorkKey(WorkKeyParams params) throws SDKException, PINPADException {
		if (params.getKeyIndex() < 1 || params.getKeyIndex() > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (params.getDecryptionKeyIndex() < 1 || params.getDecryptionKeyIndex() > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cheValue = null;
		// An empty kcv is still converted and sent to the device, but the TextUtils.isEmpty test
		// below skips comparing the response.
		if (params.getKcv() != null) {
			cheValue = StringUtil.hexStr2Bytes(params.getKcv());
		}
		// The decrypting slot comes before the target slot here, the reverse of their order as
		// getters on WorkKeyParams.
		byte[] response = CmdPed.getInstance().loadWorkKey(params.getKeyType(), params.getDecryptionKeyIndex(), params.getKeyIndex(),
				params.getDecryptionKeyType(), StringUtil.hexStr2Bytes(params.getKeyData()), cheValue, StringUtil.hexStr2Bytes(params.getCbcInitialValue()));
		if (TextUtils.isEmpty(params.getKcv())) {
			return true;
		}
		//需要校验kcv
		byte[] kcvByte = new byte[params.getKcv().length() / 2];
		System.arraycopy(response, 0, kcvByte, 0, kcvByte.length);
		if (Arrays.equals(kcvByte, StringUtil.hexStr2Bytes(params.getKcv()))) {
			return true;
		} else {
			return false;
		}
	}
	
    public boolean loadTWK(byte masterKeyIndex, byte keyType, byte pekIndex, String keyEncryptedHex, String checkValue) throws SDKException, PINPADException {
    	if (masterKeyIndex<1 || masterKeyIndex>100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
    	if (pekIndex<1 || pekIndex>100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
    	byte[] cheValue = null;
    	if(checkValue!=null) {
    		cheValue = StringUtil.hexStr2Bytes(checkValue);
    	}
		// Same steps as loadWorkKeyByIdx, except mode is 1.
		byte[] response = CmdPed.getInstance().loadWorkKey(keyType, masterKeyIndex, pekIndex, (byte) 1, StringUtil.hexStr2Bytes(keyEncryptedHex), cheValue);
    	if(TextUtils.isEmpty(checkValue)) {
    		return true;
    	}
    	//需要校验kcv
    	byte[] kcvByte = new byte[checkValue.length()/2];
    	System.arraycopy(response, 0, kcvByte, 0, kcvByte.length);
    	if (Arrays.equals(kcvByte, StringUtil.hexStr2Bytes(checkValue))) {
    		return true;
    	} else {
    		return false;
    	}
    }

    //加载明文DES密钥
    public boolean loadPlainDesKey(byte keyIndex, String keyHex) throws SDKException, PINPADException {
    	if (keyIndex < 1 || keyIndex > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// The result is the device's own success flag; there is no check value comparison.
		return CmdPed.getInstance().loadPlainDesKey(keyIndex, StringUtil.hexStr2Bytes(keyHex));
    }


	//=============================DES 对称加密算法=====================
    public static final byte ENCRYPT_MODE_CBC_ENCRYPT = 0x01;
    public static final byte ENCRYPT_MODE_ECB_ENCRYPT = 0x02;
    public static final byte ENCRYPT_MODE_CBC_DECRYPT = 0x03;
    public static final byte ENCRYPT_MODE_ECB_DECRYPT = 0x04;
    public static final byte ENCRYPT_MODE_DIRECT_ENCRYPT = 0x0f;
    /**
     * 0xF0 (240) does not fit a signed byte, so the cast stores -16; comparisons must use this
     * constant or a matching cast.
     */
    public static final byte ENCRYPT_MODE__DIRECT_DECRYPT = (byte)0xf0;


    /**
     * The high nibble of work key types selects the algorithm and the low digit the purpose: 0x02
     * is the DES PIN key, 0x12 the SM4 one and 0x22 the AES one.
     */
    public static final byte WORK_KEY_TYPE_DATA_KEY = 0x01;
    public static final byte WORK_KEY_TYPE_PIN_KEY = 0x02;
    public static final byte WORK_KEY_TYPE_MAC_KEY = 0x03;

    //SM4工作密钥类型
    public static final byte WORK_KEY_TYPE_SM4_DATA_KEY = 0x11;
    public static final byte WORK_KEY_TYPE_SM4_PIN_KEY = 0x12;
    public static final byte WORK_KEY_TYPE_SM4_MAC_KEY = 0x13;


    public static final byte WORK_KEY_TYPE_AES_DATA_KEY = 0x21;
    public static final byte WORK_KEY_TYPE_AES_PIN_KEY = 0x22;
    public static final byte WORK_KEY_TYPE_AES_MAC_KEY = 0x23;


    public static final byte DES_TYPE_DES = 0x00;
    public static final byte DES_TYPE_3DES = 0x01;
    public static final byte DES_TYPE_SM4 = 0x02;
	public static final byte DES_TYPE_AES = 0x03;


	//MAC算法类型
    public static final byte MAC_CALCULATION_MODE_MAC_X99 = 0;
    public static final byte MAC_CALCULATION_MODE_MAC_X919 = 1;
    public static final byte MAC_CALCULATION_MODE_ECB = 2;
    public static final byte MAC_CALCULATION_MODE_MAC_9606 = 3;
    public static final byte MAC_CALCULATION_MODE_MAC_CBC = 4;
    public static final byte MAC_CALCULATION_MODE_CMAC_AES = 6;
    /**
     * Shares the value 6 with MAC_CALCULATION_MODE_CMAC_AES, so the device cannot tell the two
     * names apart.
     */
    public static final byte MAC_CALCULATION_MODE_MAC_CMAC = 6;

	//mac密钥算法类型
    public static final byte MAC_KEY_TYPE_DES = 0x01;
    public static final byte MAC_KEY_TYPE_SM4 = 0x02;
    public static final byte MAC_KEY_TYPE_AES = 0x03;


	//PINPAD加解密密钥类型
    public static final byte KEYS_TYPE_MK_SK = 0x00;
    public static final byte KEYS_TYPE_DUKPT = 0x01;
    public static final byte KEYS_TYPE_FIXED = 0x02;//固定密钥类型

    public static final byte KEYS_TYPE_SM4 = 0x03;
    /**
     * Key type and screen input constants share one numbering: 4, 5 and 7 select on-screen PIN
     * entry for DES, SM4 and AES, in between the key type values.
     */
    public static final byte INPUT_PIN_TYPE_SCREEN = 4;

    public static final byte INPUT_PIN_TYPE_SM4_SCREEN = 5;

    public static final byte KEYS_TYPE_AES = 0x06;
    public static final byte INPUT_PIN_TYPE_AES_SCREEN = 7;

	//panFlag pinPad加解密模式
    public static final byte PAN_FLAG_PAN = 0x00;
    public static final byte PAN_FLAG_PAN_HASH_VALUE = 0x01;
    public static final byte ALGORITHMTYPE_PINBLOCK = 0x02;
    public static final byte ALGORITHMTYPE_USE_PAN_SUPPLY_F = 0x03;
    public static final byte ALGORITHMTYPE_NONUSE_PAN_SUPPLY_RANDOM = 0x04;
    public static final byte ALGORITHMTYPE_NONUSE_PAN_SUPPLY_F = 0x05;
    public static final byte ALGORITHMTYPE_USE_PAN_SUPPLY_RANDOM = 0x06;

	@Deprecated
    public static final byte ALGORITHMTYPE_USE_SM4 = 0x07;

	@Deprecated
    public static final byte ALGORITHMTYPE_DO_NOTHING = 0x08;

	@Deprecated
    public static final byte PAN_FLAG_ENCRYPTED_PINBLOCK = 0x09;

	/**
	 * Values above 0x7F need the byte cast; 0x83 is stored as -125. Each CBC variant sets the top
	 * bit of the matching 0x03–0x06 mode.
	 */
	public static final byte ALGORITHMTYPE_CBC_USE_PAN_SUPPLY_F = (byte) 0x83;
    public static final byte ALGORITHMTYPE_CBC_NOTUSE_PAN_SUPPLY_RANDOM = (byte) 0x84;
    public static final byte ALGORITHMTYPE_CBC_NOTUSE_PAN_SUPPLY_F = (byte) 0x85;
    public static final byte ALGORITHMTYPE_CBC_USE_PAN_SUPPLY_RANDOM = (byte) 0x86;

    //解密密钥类型
    public static final byte DECODE_KEY_TYPE_DES_MASTER = 0x00;
    public static final byte DECODE_KEY_TYPE_TRANS= 0x01;
    public static final byte DECODE_KEY_TYPE_SM4_MASTER = 0x02;
	public static final byte DECODE_KEY_TYPE_AES_MASTER = 0x03;

	/**
     * SK-MK模式下,加密密钥类型
     * KEK_TYPE_TRANS_ENCTYPT_MASTER  指定明文KEK的用途:	0x01:密文主密钥以明文主密钥加密后传输
     * KEK_TYPE_MASTER_ENCTYPT_MASTER  		0x02:密文主密钥以密文主密钥加密后传输
     * KEK_TYPE_TRANS_ENCTYPT_TRANS  		0x03:密文交易密钥以密文交易密钥加密后传输
     * KEK_TYPE_TRANS_ISSUING_PRIVATE   指定明文kek的用途:0x04:转发出对交易密钥的加密
     * KEK_TYPE_UNENCTYPT_MASTER::未加密的
     */
    public static final byte KEK_TYPE_TRANS_ENCTYPT_MASTER = 0x01;
    public static final byte KEK_TYPE_MASTER_ENCTYPT_MASTER = 0x02;
    public static final byte KEK_TYPE_TRANS_ENCTYPT_TRANS = 0x03;
    public static final byte KEK_TYPE_TRANS_ISSUING_PRIVATE = 0x04;
    /**
     * Matches the -1 plain import value described for plainKekType on loadMKey.
     */
    public static final byte KEK_TYPE_UNENCTYPT_MASTER = -1;

    //主密钥下载的密钥数据类型
    public static final byte KEY_TYPE_ENCTYPTED_KEY = 1;
    public static final byte KEY_TYPE_UNENCTYPTED_KEY = 2;
    public static final byte KEY_TYPE_GM_ENCTYPTED_KEY = 3;
    public static final byte KEY_TYPE_GM_UNENCTYPTED_KEY = 4;
    public static final byte KEY_TYPE_AES_ENCTYPTED_KEY = 5;
    public static final byte KEY_TYPE_AES_UNENCTYPTED_KEY = 6;

    /**
     * These values overlap the key data type group above (0x04 is also
     * KEY_TYPE_GM_UNENCTYPTED_KEY), so their meaning depends on the parameter they are passed to.
     */
    public static final byte KEY_TYPE_TRANSFER_KEY = 0x04;
    /**
     * Used by updateMasterKey to read a master key slot's check value.
     */
    public static final byte KEY_TYPE_MASTER_KEY = 0x05;
    public static final byte KEY_TYPE_DES_KEY = 0x06;


    public static final byte KEY_TYPE_SM4_TRANSFER_KEY = 0x14;
    public static final byte KEY_TYPE_SM4_MASTER_KEY = 0x15;

	public static final byte KEY_TYPE_AES_TRANSFER_KEY = 0x24;
	public static final byte KEY_TYPE_AES_MASTER_KEY = 0x25;

    //DES运算密钥类型
    public static final byte DES_COMPUTATATION_KEY_TYPE_DES = 0x00;

	public static final byte DES_COMPUTATATION_KEY_TYPE_TMS = 0x01;

    public static final byte DES_COMPUTATATION_KEY_TYPE_SM4_TMS = 0x02;
	public static final byte DES_COMPUTATATION_KEY_TYPE_AES_TMS = 0x03;

	//DES算法模式- 加解密
    public static final byte DES_ALGORITHM_MODE_ENCRYPT = 0x00;
    public static final byte DES_ALGORITHM_MODE_DECRYPT = 0x01;

    //指定tag删除密钥(MKEY) type:key类型(0-des, 1-SM4, 2-AES)
	public static final byte DELETE_KEY_TYPE_DES = 0x00;
	public static final byte DELETE_KEY_TYPE_SM4 = 0x01;
    public static final byte DELETE_KEY_TYPE_AES = 0x02;

	/**
	 * 计算工作密钥KCV
	 * @param destKeyIndex
	 * @param destKeyType 密钥算法类型
	 * @return
	 * @throws SDKException
	 */
	public byte[] calculateWKeyKCV(byte destKeyIndex, byte destKeyType) throws SDKException, PINPADException {
    	// Both isKeyExist and updateMasterKey read a slot through this method.
    	if (destKeyIndex < 1 || destKeyIndex > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		return CmdPed.getInstance().calculateWKeyKCV(destKeyIndex, destKeyType);
    }

	/**
	 * DES加解密
	 *
	 * @param desKeyType 运算密钥类型
	 * @param keyIndex 密钥索引 ID范围1~100
	 * @param type 算法类型
	 * @param mode 加密/解密
	 * @param plainOrCipher 待加密明文||待解密密文
	 * @return 运算结果
	 * @throws SDKException
	 * @throws PINPADException
	 */
	public byte[] DESComputation(byte desKeyType, byte keyIndex, byte type, byte mode, byte[] plainOrCipher) throws PINPADException, SDKException {
		// Only keyIndex is checked; the key type, algorithm and mode bytes go to the device
		// unchecked.
		if (keyIndex < 1 || keyIndex > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
    	return CmdPed.getInstance().DESComputation(desKeyType, keyIndex, type, mode, plainOrCipher);
	}

    /**
     * 删除主密钥
     * @param mKeyIdx 主密钥索引
     * @return
     */
    public boolean deleteMasterKey(byte mKeyIdx) throws PINPADException, SDKException {
    	// Defaults type to 0x00, DELETE_KEY_TYPE_DES.
    	if (mKeyIdx < 1 || mKeyIdx > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		return deleteMasterKey(mKeyIdx, (byte) 0x00);
    }
    
    public boolean deleteMasterKey(byte mKeyIdx, byte type) throws PINPADException, SDKException {
    	if (mKeyIdx < 1 || mKeyIdx > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		return CmdPed.getInstance().deleteMasterKey(mKeyIdx, type);
    }


    //删除所有密钥
    public boolean formatKeyArea() throws PINPADException, SDKException {
		// Has no arguments to check and returns the device's result directly.
		return CmdPed.getInstance().formatKeyArea();
    }

    //生成随机数
    public byte[] getRandom(byte num) throws SDKException {
		return CmdPed.getInstance().getRandom(num);
    }
    
    public byte[] getRandom(int num) throws SDKException {
		// The int is narrowed to a byte, so 256 becomes 0 and 200 becomes -56 before reaching the
		// device.
		return CmdPed.getInstance().getRandom((byte)num);
    }

    /**
     * 加载KEK密钥

     * @param typeFlag   指定明文KEK的用途：0x01：密文主密钥以明文主密钥加密后传输
     * 									  0x02：密文主密钥以密文主密钥加密后传输
     *                                    0x03：密文交易密钥以密文交易密钥加密后传输
     *                                    0x04：转发出对交易密钥的加密
     * @param masterIdx 主密钥索引 ID范围1~100
     * @param DataEncryptFirstDataD 被加密密钥密文
     * @param kcv 参与校验传，不参与校验传null
     * @return
     */
    public boolean loadKEK(byte typeFlag, byte masterIdx, byte[] DataEncryptFirstDataD, byte[] kcv) throws PINPADException, SDKException {
    	// CmdPed receives the check value before the key data, the reverse of this method's
    	// parameter order.
    	if (masterIdx < 1 || masterIdx > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		return CmdPed.getInstance().loadKEK(typeFlag, masterIdx, kcv, DataEncryptFirstDataD);
    }

    /**
     * 下载明文KEK

     * @param masterIdx 主密钥索引 ID范围1~100
     * @param DataEncryptFirstDataD 密钥数据
     * @param kcv 参与校验传，不参与校验传null
     * @return
     */
    public boolean loadPlainKEK(byte masterIdx, byte[] DataEncryptFirstDataD, byte[] kcv) throws SDKException, PINPADException {
    	if (masterIdx < 1 || masterIdx > 100) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Empty key data is rejected before anything is sent.
		if(DataEncryptFirstDataD == null || DataEncryptFirstDataD.length <= 0){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
    	// Sent with fixed KEK type 0x03, decryption slot 1, isNewTMS false and key type 2.
    	byte[] data = CmdPed.getInstance().loadMasterKey((byte)0x03, masterIdx, (byte)1, false, 2, DataEncryptFirstDataD, kcv);
		if (kcv == null)
			return true;
		// This check comes after the key has already been sent, so a short kcv throws even though
		// the device has received the key.
		if(kcv.length < 4){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// Only the first 4 bytes count: an 8-byte kcv whose first 4 bytes match the response
		// returns true.
		byte[] kcv4Byte = new byte[4];
		System.arraycopy(kcv, 0, kcv4Byte, 0, kcv4Byte.length);
		byte[] data4Byte = new byte[4];
		System.arraycopy(data, 0, data4Byte, 0, data4Byte.length);
		if (Arrays.equals(data4Byte, kcv4Byte)) {
			return true;
		}
		return false;
    }


    /**
     * 指定密钥区和索引，判断密钥是否存在
     * @param type  密钥算法类型
     * @param keyIndex 密钥索引
     * @return     true -- 存在
     *             false -- 不存在
     */
    public boolean isKeyExist(int type, int keyIndex) {
    	// Existence is inferred from whether the device returns a check value for the slot. A null
    	// result, an index outside 1–100 and every device error all give false.
    	try {
    		if (keyIndex < 1 || keyIndex > 100) {
				throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
			}
			// type is passed as the key type, and keyIndex as the slot.
			byte[] kcv = calculateWKeyKCV((byte) keyIndex, (byte) type);
			if (kcv == null) {
				return false;
			} else {
				return true;
			}
    	} catch (SDKException e) {
			e.printStackTrace();
			return false;
		} catch (PINPADException e) {
			e.printStackTrace();
			return false;
		}
    }
    
    //修改PinPad切换模式
    public byte[] touchScreenPinpad(byte func, int param, byte[] data) throws SDKException, PINPADException {
    	// param is narrowed to a byte before sending.
    	return CmdPed.getInstance().touchScreenPinpad(func, (byte)param, data);
    }
    
    //获取触摸屏操作权
    public boolean takeoverTouchScreen(byte[] pinData, int tagID, byte screenType) throws SDKException {
    	// Function byte 0x00 takes the screen; releaseTouchScreen sends 0x01 on the same command.
    	return CmdPed.getInstance().switchTouchScreen((byte)0x00, pinData, (byte)tagID, screenType);
    }

    //释放触摸屏操作权
    public boolean releaseTouchScreen() throws SDKException {
    	// Release sends null data, tag 0 and screen type 0xff.
    	return CmdPed.getInstance().switchTouchScreen((byte)0x01, null, (byte) 0, (byte) 0xff);
    }
    
    /**
     * 切换对触摸屏的中断监听
     * @param switchFlag 开关标志
     * @return
     */
    public boolean switchInterruptTouchScreen(int switchFlag) throws SDKException {

    	// switchFlag is narrowed to a byte, so only its low 8 bits reach the device.
    	return CmdPed.getInstance().switchInterruptTouchScreen((byte)switchFlag);
    }
    
    //获取触摸屏状态
    public byte[] getTouchScreenState() throws SDKException {
    	return CmdPed.getInstance().getTouchScreenState();
    }

	/**
	 * Used with an explicit package in startPinInput, which Android requires for bindService
	 * intents.
	 */
	public static final String ACTION = "com.evretec.aidlserver.PinService";
	/**
	 * Non-null only between a successful onServiceConnected and the next unBind or disconnect;
	 * cancelPinRequest depends on it.
	 */
	private PinPad mPadinPad = null;
	private DeviceServiceEngine engine;
	private OperationPinListener listener;
	/**
	 * Set in onServiceConnected even when no PinPad was obtained, so unBind can still release the
	 * binding. It also stops unbindService from being called twice.
	 */
	private boolean isBinded = false;
	/**
	 * This and param hold startPinInput's arguments until the asynchronous connection callback
	 * uses them.
	 */
	private int mPinKeyIndex;
	private Bundle param;

	/**
	 * 基于AIDL绑定远程服务，启动pin输入
	 * @param context 用于绑定服务的上下文
	 * @param mPinKeyIndex pinkey索引
	 * @param param 输入pin业务参数
	 * @param listener 输入结果回调
	 * @throws SDKException
	 */
	public void startPinInput(Context context, int mPinKeyIndex, Bundle param, OperationPinListener listener) throws SDKException {
		// Empty Bundles are accepted; the defaults below are filled in.
		if(param == null){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (param != null) {
			//未指定isOnline时默认加密
			if(param.containsKey("isOnline")){
				param.putBoolean("encrypted", param.getBoolean("isOnline"));
			}else {
				param.putBoolean("encrypted", true);
			}
			//默认PIN算法模式 0
			if(!param.containsKey("pinAlgMode")){
				param.putInt("pinAlgMode", 0);
			}
			//默认密钥类型 MK/SK
			if(!param.containsKey("keysType")){
				param.putInt("keysType", 0);
			}
		}
		// Each call overwrites these fields, so a second call made before the first connection
		// arrives changes the settings both connections use.
		this.context = context;
		this.mPinKeyIndex = mPinKeyIndex;
		this.param = param;
		this.listener = listener;
		//绑定PIN服务
		Intent intent = new Intent(ACTION);
		intent.setPackage("com.evretec.pinservice");
		// The result is only logged; if binding fails, no connection callback arrives and the
		// listener is never called.
		boolean bindRes = context.bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);
		Log.d("bindRes-----:" + bindRes);
	}

	/**
	 * 取消一次pin输入请求
	 * @return
	 */
	public boolean cancelPinRequest() throws RemoteException {
		// Returns false while no PinPad is bound, for example before connection or after unBind.
		if(mPadinPad != null){
			return mPadinPad.cancelPinRequest();
		}
		return false;
	}





	//关于安全输入的服务连接
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The listener is not told about a disconnect; the pending request just loses its
			// PinPad.
			isBinded = false;
			mPadinPad = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			engine = DeviceServiceEngine.Stub.asInterface(service);
			Log.e("TAG", "engine:" + engine);
			try {
				// If getPinPad throws, mPadinPad stays null and the binding is released below.
				mPadinPad = engine.getPinPad();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			Log.e("TAG", "mPadinPad:" + mPadinPad);

			// Set before the null check so the unBind call below actually unbinds.
			isBinded = true;
			if (mPadinPad == null) {
				unBind();
				return;
			}
			//可以开始操作了
			doStartPinInputAfterConnected();
		}

	};

	@Deprecated
	public boolean isSupportSafePinPad(){
		// Reads the text between the first "V" and " (" of the firmware version; for example,
		// "V1.2 (x)" gives 1.2, which is ≥ 0.1. Only SDKException is caught, so a version without
		// " (" or a non-numeric substring throws at runtime.
		try {
			String firmwareVersion = TerminalManager.getInstance().getDeviceInfo().getFirmwareVersion();
			String substring = firmwareVersion.substring(firmwareVersion.indexOf("V") + 1, firmwareVersion.indexOf(" ("));
			return Float.valueOf(substring) >= 0.1;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return false;
	}




	/**
	 * Must run only after onServiceConnected has set mPadinPad; it also reads mPinKeyIndex, param
	 * and listener as stored by startPinInput.
	 */
	private void doStartPinInputAfterConnected() {
		try {
			mPadinPad.inputOnlinePin((byte) mPinKeyIndex , param, new PinPadInputListener.Stub() {

				@Override
				public void onInput(int len, int key) throws RemoteException {
					// Progress events keep the binding open; only error, confirm and cancel end
					// the request.
					listener.onInput(len, key);
				}

				@Override
				public void onError(int errorCode) throws RemoteException {
					// Each final callback unbinds before forwarding, so the binding is already
					// gone by the time the listener runs.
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
				public boolean takeoverTouchScreen(byte[] data, int flag, byte btnIndex) throws RemoteException {
					try {
						// A device failure becomes false for the service instead of a remote
						// exception.
						return Ped.getInstance().takeoverTouchScreen(data, flag, btnIndex);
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
				public String encryptPIN(int mKeyIdx, int keysType, int panFlag, byte[] panData, String pinData) throws RemoteException {
					try {
						// Uses the five-argument overload, so pinPadKey is null and algorithmType
						// is 1. Any failure returns null to the service.
						return Ped.getInstance().encryptPIN(mKeyIdx, keysType, panFlag, panData, pinData);
					} catch (SDKException e) {
						e.printStackTrace();
					} catch (PINPADException e) {
						e.printStackTrace();
					}
					return null;
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Does nothing unless bound. It uses the context saved by the latest startPinInput call.
	 */
	public void unBind(){
		if(isBinded){
			Log.e("tag", "unBind-----");
			context.unbindService(serviceConnection);
			mPadinPad = null;
			isBinded = false;
		}
	}






}
