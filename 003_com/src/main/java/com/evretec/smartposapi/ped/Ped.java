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
import com.evretec.command.pinpad.PinPadCommands;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.ped.entity.TR31KeyParams;
import com.evretec.utils.DESUtil;
import com.evretec.utils.EncryptUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

/***
 * 加密部分接口，主要实现了密钥管理功能以及PIN加密部分等功能
 */
public class Ped {
    private static Ped self = null;

    public static final byte KEK_TYPE_TRANS_ENCTYPT_MASTER = 1;
    public static final byte KEK_TYPE_MASTER_ENCTYPT_MASTER = 2;
    public static final byte KEK_TYPE_TRANS_ENCTYPT_TRANS = 3;
    public static final byte KEK_TYPE_TRANS_ISSUING_PRIVATE = 4;
    public static final byte KEK_TYPE_UNENCTYPT_MASTER = -1;
    public static final byte KEY_TYPE_ENCTYPTED_KEY = 1;
    public static final byte KEY_TYPE_UNENCTYPTED_KEY = 2;
    public static final byte KEY_TYPE_GM_ENCTYPTED_KEY = 3;
    public static final byte KEY_TYPE_GM_UNENCTYPTED_KEY = 4;
    public static final byte KEY_TYPE_AES_ENCTYPTED_KEY = 5;
    public static final byte KEY_TYPE_AES_UNENCTYPTED_KEY = 6;
    /**
     * The CBC variants are the plain codes with the high bit set. As a byte, -127 is 0x81, which
     * is KEY_TYPE_ENCTYPTED_KEY (0x01) | 0x80.
     */
    public static final byte KEY_TYPE_CBC_ENCTYPTED_KEY = -127;
    public static final byte KEY_TYPE_CBC_UNENCTYPTED_KEY = -126;
    public static final byte KEY_TYPE_CBC_GM_ENCTYPTED_KEY = -125;
    public static final byte KEY_TYPE_CBC_GM_UNENCTYPTED_KEY = -124;
    public static final byte KEY_TYPE_CBC_AES_ENCTYPTED_KEY = -123;
    public static final byte KEY_TYPE_CBC_AES_UNENCTYPTED_KEY = -122;

    private Ped() {
    }
    /***
     * Get the PED instance
     * 获取PED实例
     */
    public static Ped getInstance() {
        // Created lazily on first use. All callers share this one instance and its PIN-input
        // state.
        if (self == null) {
            self = new Ped();
        }
        return self;
    }

    /***
     * Load tmk key into password keyboard.
     * 将tmk写入密码键盘
     *
     * @throws SDKException
     * @throws PINPADException
     */
    public boolean loadTMK(byte uiIndex, boolean flag,String tmkData,String kcvData) throws SDKException, PINPADException {
            // The flag argument is not used. The key is always loaded as key type 2 (plaintext,
            // per loadMKey's doc) with KEK index 1 and kekType KEK_TYPE_TRANS_ENCTYPT_MASTER.
            return loadMKey((byte) KEK_TYPE_TRANS_ENCTYPT_MASTER, uiIndex, tmkData, 1, 2, kcvData, false);
    }


    public boolean loadMKey(byte uiIndex, String szTmk,boolean tmsKey) throws SDKException, PINPADException {
        // Loads szTmk as key type 2 (plaintext) under KEK index 1, with no KCV check, so this
        // returns true whenever the device call does not throw.
        return loadMKey((byte) KEK_TYPE_MASTER_ENCTYPT_MASTER, uiIndex, szTmk, 1, 2, null, tmsKey);
    }

    /**
     * Load an encrypted master key into the password keyboard.
     * 将加密的主密钥写入密码键盘
     */
    public boolean loadEncryptMKey(byte kekType, byte uiIndex, String tmk, int mKeyIdx,String kcvData, boolean tmsKey) throws SDKException, PINPADException {
            return loadMKey(kekType, uiIndex, tmk, mKeyIdx, KEY_TYPE_ENCTYPTED_KEY,kcvData,tmsKey);
    }

    /**
     * Writing encrypted key.
     * 写入加密密钥。
     *
     * @param kekType   :
     *                  0x01:KEK_TYPE_TRANS_ENCTYPT_MASTER
     *                  0x02:KEK_TYPE_MASTER_ENCTYPT_MASTER
     *                  0x03:KEK_TYPE_TRANS_ENCTYPT_TRANS
     *                  0x04:KEK_TYPE_TRANS_ISSUING_PRIVATE
     * @param uiIndex   :
     *                  key Number(1~100)
     * @param mKekData  : Key data (hex)
     * @param mKeyIdx   : Index of kek(1~100)
     * @param keyType   :
     *                  0x01: Key writing with ciphertext
     *                  0x02: Key writing with plaintext
     *                  密钥写入密码键盘 ： 密文下载密钥
     *                  密钥写入密码键盘 ： 明文下载密钥
     * @param kcvData   : Verify the validity of the loaded key
     * @return result
     * @throws SDKException
     * @throws PINPADException
     */
    public boolean loadMKey(byte kekType, byte uiIndex, String mKekData, int mKeyIdx, int keyType, String kcvData, boolean tmsKey) throws SDKException, PINPADException {
        // Both indices must lie in 1..100; anything else returns false before any device command
        // is sent, so no exception is raised for a bad index.
        if(uiIndex < 1 || uiIndex > 100){
            return false;
        }
        if(mKeyIdx < 1 || mKeyIdx > 100){
            return false;
        }
            byte[] bytsData = null;
            if (!TextUtils.isEmpty(kcvData)) {
                bytsData = StringUtil.hexStr2Bytes(kcvData);
            }
            byte[] bytDataKey = StringUtil.hexStr2Bytes(mKekData);
            // The decoded KCV is also sent to the device with the key. The comparison below is a
            // second check on what the device returns.
            byte[] bytResult = PinPadCommands.getInstance().getMacWithMode(kekType, uiIndex, (byte) mKeyIdx, tmsKey,keyType, bytDataKey, bytsData, null);
            // With no KCV supplied, the load counts as successful once the device call returns
            // without throwing. The device result is not inspected.
            if (TextUtils.isEmpty(kcvData)) {
                return true;
            }
            // Only a prefix of the device result is compared, as long as the supplied KCV. For
            // example, "A1B2C3D4" has 8 hex characters, so the first 4 returned bytes are checked
            // against 0xA1 0xB2 0xC3 0xD4.
            byte[] tmp = new byte[kcvData.length() / 2];
            System.arraycopy(bytResult, 0, tmp, 0, tmp.length);
            if (Arrays.equals(tmp, StringUtil.hexStr2Bytes(kcvData))) {
                return true;
            } else {
                return false;
            }
    }

    /**
     * Same flow as loadMKey, but with kek type, key type and CBC initial value taken from the
     * params object. The initial value is forwarded as hex-decoded bytes.
     */
    public boolean loadMasterKey(MasterKeyParams param) throws SDKException, PINPADException {
        if(param.getKeyIndex() < 1 || param.getKeyIndex() > 100){
            return false;
        }
        if(param.getDecryptionKeyIndex() < 1 || param.getDecryptionKeyIndex() > 100){
            return false;
        }
        byte[] bytsData = null;
        if (!TextUtils.isEmpty(param.getKcv())) {
            bytsData = StringUtil.hexStr2Bytes(param.getKcv());
        }
        byte[] bytDataKey = StringUtil.hexStr2Bytes(param.getKeyData());
        byte[] bytResult = PinPadCommands.getInstance().getMacWithMode(param.getKekType(), param.getKeyIndex(), param.getDecryptionKeyIndex(), param.isTmsKey(),param.getKeyType(), bytDataKey, bytsData, StringUtil.hexStr2Bytes(param.getCbcInitialValue()));
        if (TextUtils.isEmpty(param.getKcv())) {
            return true;
        }
        // The prefix length comes from the KCV string, e.g. 6 hex characters compare 3 bytes.
        byte[] tmp = new byte[param.getKcv().length() / 2];
        System.arraycopy(bytResult, 0, tmp, 0, tmp.length);
        if (Arrays.equals(tmp, StringUtil.hexStr2Bytes(param.getKcv()))) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Calculate mKey key verification value
     * 计算主密钥校验值
     * @param mKey
     * @return
     */
    public byte[] calculateKeyCheckValue(String mKey) {
        // This buffer is filled but the method returns kcv itself, the full encrypted block.
        byte[] bytes = new byte[8];

        if(mKey == null){
            return null;
        }
        byte[] kcv = null;
        // 16 hex characters is an 8-byte single DES key, and 32 is a 16-byte double-length key for
        // triple DES. Any other length, like null input, yields null.
        if(mKey.length() == 16) {
            // The KCV is the encryption of one all-zero 8-byte block under the key. Callers
            // compare it against a prefix of this result.
            kcv = DESUtil.encrypt(StringUtil.hexStr2Bytes("0000000000000000"), StringUtil.hexStr2Bytes(mKey));
            System.arraycopy(kcv,0,bytes,0,bytes.length);
            return kcv;
        }else if(mKey.length() == 32){
            kcv = EncryptUtil.TDES_DOUBLE(StringUtil.hexStr2Bytes("0000000000000000"), StringUtil.hexStr2Bytes(mKey));
            System.arraycopy(kcv,0,bytes,0,bytes.length);
            return kcv;
        }
        return null;
    }

    // default master key of the key area
    private final byte DEFAULT_MASTER_KEY[] =new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    public static final byte ENCRYPT_MODE_CBC_ENCRYPT = 1;
    public static final byte ENCRYPT_MODE_ECB_ENCRYPT = 2;
    public static final byte ENCRYPT_MODE_CBC_DECRYPT = 3;
    public static final byte ENCRYPT_MODE_ECB_DECRYPT = 4;
    public static final byte ENCRYPT_MODE_DIRECT_ENCRYPT = 15;
    public static final byte ENCRYPT_MODE__DIRECT_DECRYPT = -16;
    public static final byte WORK_KEY_TYPE_DATA_KEY = 1;
    public static final byte WORK_KEY_TYPE_PIN_KEY = 2;
    public static final byte WORK_KEY_TYPE_MAC_KEY = 3;
    /**
     * SM4 work key types are the DES ones plus 0x10, and AES types are plus 0x20. For example,
     * 0x12 is the SM4 PIN key.
     */
    public static final byte WORK_KEY_TYPE_SM4_DATA_KEY = 17;
    public static final byte WORK_KEY_TYPE_SM4_PIN_KEY = 18;
    public static final byte WORK_KEY_TYPE_SM4_MAC_KEY = 19;
    public static final byte WORK_KEY_TYPE_AES_DATA_KEY = 33;
    public static final byte WORK_KEY_TYPE_AES_PIN_KEY = 34;
    public static final byte WORK_KEY_TYPE_AES_MAC_KEY = 35;
    public static final byte DES_TYPE_DES = 0;
    public static final byte DES_TYPE_3DES = 1;
    public static final byte DES_TYPE_SM4 = 2;
    public static final byte DES_TYPE_AES = 3;
    public static final byte MAC_CALCULATION_MODE_MAC_X99 = 0;
    public static final byte MAC_CALCULATION_MODE_MAC_X919 = 1;
    public static final byte MAC_CALCULATION_MODE_ECB = 2;
    public static final byte MAC_CALCULATION_MODE_MAC_9606 = 3;
    public static final byte MAC_CALCULATION_MODE_MAC_CBC = 4;
    public static final byte MAC_CALCULATION_MODE_MAC_CMAC = 6;
    public static final byte MAC_KEY_TYPE_DES = 1;
    public static final byte MAC_KEY_TYPE_SM4 = 2;
    public static final byte MAC_KEY_TYPE_AES = 3;
    public static final byte KEYS_TYPE_MK_SK = 0;
    public static final byte KEYS_TYPE_DUKPT = 1;
    public static final byte KEYS_TYPE_FIXED = 2;
    public static final byte KEYS_TYPE_SM4 = 3;
    public static final byte INPUT_PIN_TYPE_SCREEN = 4;
    public static final byte INPUT_PIN_TYPE_SM4_SCREEN = 5;
    public static final byte KEYS_TYPE_AES = 6;
    public static final byte INPUT_PIN_TYPE_AES_SCREEN = 7;
    public static final byte PAN_FLAG_PAN = 0;
    public static final byte PAN_FLAG_PAN_HASH_VALUE = 1;
    public static final byte ALGORITHMTYPE_PINBLOCK = 2;
    public static final byte ALGORITHMTYPE_USE_PAN_SUPPLY_F = 3;
    public static final byte ALGORITHMTYPE_NONUSE_PAN_SUPPLY_RANDOM = 4;
    public static final byte ALGORITHMTYPE_NONUSE_PAN_SUPPLY_F = 5;
    public static final byte ALGORITHMTYPE_USE_PAN_SUPPLY_RANDOM = 6;
    public static final byte ALGORITHMTYPE_USE_SM4 = 7;
    public static final byte ALGORITHMTYPE_DO_NOTHING = 8;
    public static final byte PAN_FLAG_ENCRYPTED_PINBLOCK = 9;
    /**
     * -125 as a byte is 0x83, which is ALGORITHMTYPE_USE_PAN_SUPPLY_F (3) with the high bit set.
     * The other CBC algorithm types follow the same pattern.
     */
    public static final byte ALGORITHMTYPE_CBC_USE_PAN_SUPPLY_F = -125;
    public static final byte ALGORITHMTYPE_CBC_NOTUSE_PAN_SUPPLY_RANDOM = -124;
    public static final byte ALGORITHMTYPE_CBC_NOTUSE_PAN_SUPPLY_F = -123;
    public static final byte ALGORITHMTYPE_CBC_USE_PAN_SUPPLY_RANDOM = -122;
    public static final byte DECODE_KEY_TYPE_DES_MASTER = 0;
    public static final byte DECODE_KEY_TYPE_TRANS = 1;
    public static final byte DECODE_KEY_TYPE_SM4_MASTER = 2;
    public static final byte DECODE_KEY_TYPE_SM4_TRANSFER = 4;
    public static final byte DECODE_KEY_TYPE_AES_MASTER = 3;
    public static final byte DECODE_KEY_TYPE_AES_TRANSFER = 5;
    /**
     * -128 is 0x80, the CBC form of DECODE_KEY_TYPE_DES_MASTER (0). The other CBC decode types add
     * 0x80 to their plain code the same way.
     */
    public static final byte DECODE_KEY_TYPE_CBC_DES_MASTER = -128;
    public static final byte DECODE_KEY_TYPE_CBC_TRANS = -127;
    public static final byte DECODE_KEY_TYPE_CBC_SM4_MASTER = -126;
    public static final byte DECODE_KEY_TYPE_CBC_SM4_TRANSFER = -124;
    public static final byte DECODE_KEY_TYPE_CBC_AES_MASTER = -125;
    public static final byte DECODE_KEY_TYPE_CBC_AES_TRANSFER = -123;
    public static final byte KEY_TYPE_TRANSFER_KEY = 4;
    public static final byte KEY_TYPE_MASTER_KEY = 5;
    public static final byte KEY_TYPE_DES_KEY = 6;
    public static final byte KEY_TYPE_SM4_TRANSFER_KEY = 20;
    public static final byte KEY_TYPE_SM4_MASTER_KEY = 21;
    public static final byte KEY_TYPE_AES_TRANSFER_KEY = 36;
    public static final byte KEY_TYPE_AES_MASTER_KEY = 37;
    public static final byte DES_COMPUTATATION_KEY_TYPE_DES = 0;
    public static final byte DES_COMPUTATATION_KEY_TYPE_TMS = 1;
    public static final byte DES_COMPUTATATION_KEY_TYPE_SM4_TMS = 2;
    public static final byte DES_COMPUTATATION_KEY_TYPE_AES_TMS = 3;
    public static final byte DES_ALGORITHM_MODE_ENCRYPT = 0;
    public static final byte DES_ALGORITHM_MODE_DECRYPT = 1;
    /**
     * For master keys the algorithm codes differ: SM4 is 2 and AES is 3.
     */
    public static final byte DELETE_KEY_TYPE_DES = 0;
    public static final byte DELETE_KEY_TYPE_SM4 = 2;
    public static final byte DELETE_KEY_TYPE_AES = 3;
    /**
     * The high nibble selects the key class: 0x10 is PIN, 0x20 MAC and 0x30 DATA. The low nibble
     * selects DES (0), SM4 (1) or AES (2).
     */
    public static final byte DELETE_KEY_TYPE_PIN_DES = 16;
    public static final byte DELETE_KEY_TYPE_PIN_SM4 = 17;
    public static final byte DELETE_KEY_TYPE_PIN_AES = 18;
    public static final byte DELETE_KEY_TYPE_MAC_DES = 32;
    public static final byte DELETE_KEY_TYPE_MAC_SM4 = 33;
    public static final byte DELETE_KEY_TYPE_MAC_AES = 34;
    public static final byte DELETE_KEY_TYPE_DATA_DES = 48;
    public static final byte DELETE_KEY_TYPE_DATA_SM4 = 49;
    public static final byte DELETE_KEY_TYPE_DATA_AES = 50;

    /**
     * Key update
     * 密钥更新
     * @param index key index number( 1 ~ 100 )
     *              密钥索引号( 1 ~ 100 )
     * @param oriTmk old tmk
     *               旧tmk
     * @param newTmk new tmk
     *               新tmk
     * @return　result
     */
    public boolean updateMasterKey(int index,byte[] oriTmk, byte[] newTmk) {
        // Either key missing means false, not an exception.
        if (oriTmk== null || newTmk== null) {
            return false;
        }
        byte[] kcv = null;
        try {
            // Reads the KCV of the key stored at this index, using key type 5
            // (KEY_TYPE_MASTER_KEY). Other device errors leave kcv null, which makes the method
            // return false below.
            kcv = calculateKeyKCV((byte) index, (byte) 5);
        } catch (PINPADException e) {
            e.printStackTrace();
            // For this error code only, the slot is treated as holding DEFAULT_MASTER_KEY, and
            // that key's computed KCV is used for the comparison.
            if(PINPADException.PINPAD_CODE_ERR_ORIGIN_KEY_EXIST[0].equals(e.getErrCode())){
                kcv = calculateKeyCheckValue(StringUtil.byte2HexStr(DEFAULT_MASTER_KEY));
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        // The old key is accepted only if its locally computed KCV equals the stored one. This
        // guards against overwriting a slot with the wrong old key.
        byte[] oTmk = calculateKeyCheckValue(StringUtil.byte2HexStr(oriTmk));
        if (kcv == null || oTmk == null || !Arrays.equals(kcv,oTmk)) {
            return false;
        }
        try {
            // The new key is loaded with a KCV computed locally from newTmk, so the device result
            // must match it. Both exception types become a plain false.
            return loadMKey((byte) KEK_TYPE_TRANS_ENCTYPT_MASTER, (byte) index, StringUtil.byte2HexStr(newTmk), 1, 2, StringUtil.byte2HexStr(calculateKeyCheckValue(StringUtil.byte2HexStr(newTmk))),false);
        } catch (SDKException e) {
            e.printStackTrace();
            return false;
        } catch (PINPADException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encryption and decryption of non passphrase input data
     * 非口令输入数据的加解密
     * @param mWKeyIdx :
     *                    0x01:DATA key
     *                    0x02:PIN key
     *                    0x03:MAC key
     *                    DATA密钥
     *                    PIN密钥
     *                    MAC密钥
     * @param mKeyIdx :
     *                    密钥编号
     * @param unCrypMode :
     *                    0x01:CBC Encryption（CBC加密）
     *                    0x02:ECB Encryption（ECB加密）
     *                    0x03:CBC Decryption（CBC解密）
     *                    0x04:ECB Decryption（ECB解密）
     * @param inputData  :
     *                   需要加密解密的数据
     * @param initVector :
     *                   初始向量
     * @return
     */
    public byte[] desEncByWKey(byte mWKeyIdx, byte mKeyIdx, byte unCrypMode, byte desType, byte[] inputData, byte[] initVector) throws SDKException, PINPADException {
        // No separate key type is passed on this overload.
        return desEncByWKey(mWKeyIdx, mKeyIdx, unCrypMode, desType, inputData, initVector, null);
    }

    /**
     * Encryption and decryption of non passphrase input data
     * 非口令输入数据的加解密
     * @param mWKeyIdx   :
     *                    非口令密钥索引
     * @param mKeyIdx    :
     *                   密钥索引
     * @param unCryptMode :
     *                    unCrypt, 0x01: CBC Encryption
     *                         0x02: ECB Encryption
     *                         0x03: CBC Decryption
     *                         0x04: ECB Decryption
     *                    加解密模式,0x01: CBC 加密
     *                         0x02: ECB 加密
     *                         0x03: CBC 解密
     *                         0x04: ECB 解密
     * @param inputData  :
     *                   需要加密解密的数据
     * @param desType   : Algorithm type 0:des,1:3des,2:sm4,3:aes
     *                   算法类型 0:des, 1:3des, 2:sm4, 3:aes
     * @return
     */
    public byte[] desEncByWKey(byte mWKeyIdx, byte mKeyIdx, byte unCryptMode, byte desType, byte[] inputData, byte[] keyType, byte[] initVector) throws SDKException, PINPADException {
        return PinPadCommands.getInstance().calcMacBlocks(mWKeyIdx, mKeyIdx, unCryptMode, desType, inputData, keyType, initVector);
    }

    public MACResult calculateMAC(byte mKeyIdx,byte keyType,String mKey, byte[] inputData, byte mode,byte[] initVector,byte algMode) throws SDKException, PINPADException {
        // The second argument (0) and fourth argument (0x3) are fixed for every MAC request.
        return PinPadCommands.getInstance().calculateMac(mKeyIdx,(byte) 0,keyType, (byte) 0x3,StringUtil.hexStr2Bytes(mKey), inputData, mode,initVector, algMode);
    }
    public MACResult calculateMAC(byte mKeyIdx,byte keyType,String mKey, byte[] inputData, byte mode,byte[] initVector) throws SDKException, PINPADException {
        // The default algMode is 1.
        return calculateMAC(mKeyIdx,keyType,mKey,inputData,mode,initVector,(byte) 1);
    }

    public MACResult calculateMAC(byte mKeyIdx,byte keyType,String mKey, byte[] inputData, byte mode) throws SDKException, PINPADException {
        return calculateMAC(mKeyIdx,keyType,mKey,inputData,mode,null);
    }

    /**
     * 加密PIN
     *
     * @param mKeyIdx     :密钥索引
     * @param pinAlgMode  :
     *                    ALGORITHM ID
     * @param accountNo   : primary account number
     *                    卡号
     * @param pin         : pin
     * **/
    public String encryptPIN(int mKeyIdx, int pinAlgMode, int keysType, byte[] accountNo, String pin) throws SDKException, PINPADException {

        return encryptPIN((byte)mKeyIdx,(byte) pinAlgMode,(byte) keysType,accountNo,pin,null);
    }

    /**
     * pin encryption
     * PIN加密
     *
     * @param mKeyIdx     : key Number
     *                    密钥编号
     * @param pinAlgMode  : algorithm mode
     *                    算法模式
     * @param panFlag     : Account number flag
     *                   0x00:  PAN
     *                   0x01: PANH
     *                   账户号标识
     *                   0x00:  PAN
     *                   0x01: PANH
     * @param accountNo   : primary account number
     *                     主帐号
     * @param pin        : pin
     * @param initVector : 初始向量
     * @return
     * @throws SDKException
     * @throws PINPADException
     */
    public String encryptPIN(int mKeyIdx, int pinAlgMode,int panFlag, byte[] accountNo, String pin, byte[] initVector) throws SDKException, PINPADException {
        // Defaults the algorithm to DES_TYPE_3DES.
        return encryptPIN((byte)mKeyIdx,(byte) pinAlgMode,(byte) panFlag,accountNo,pin,initVector,DES_TYPE_3DES);

    }

    public String encryptPIN(int mKeyIdx, int pinAlgMode,int panFlag, byte[] accountNo, String pin, byte[] initVector,byte desType) throws SDKException, PINPADException {
        Log.d("TAG","mKeyIdx:"+mKeyIdx+"  keysType:"+pinAlgMode+"  panFlag:"+panFlag+"   desType:"+desType);
        // Only the first element of the device result is returned. encryptPin returns the whole
        // array.
        return PinPadCommands.getInstance().getEncryptedPinInfo((byte)mKeyIdx,(byte) pinAlgMode,(byte) panFlag,accountNo,pin,initVector,desType)[0];
    }

    public String[] encryptPin(int mKeyIdx, int pinAlgMode,int panFlag, byte[] accountNo, String pin, byte[] initVector,byte desType) throws SDKException, PINPADException {
        Log.d("TAG","mKeyIdx:"+mKeyIdx+"  keysType:"+pinAlgMode+"  panFlag:"+panFlag+"   desType:"+desType);
        return PinPadCommands.getInstance().getEncryptedPinInfo((byte)mKeyIdx,(byte) pinAlgMode,(byte) panFlag,accountNo,pin,initVector,desType);
    }

    /**
     * Write in working key
     * 写入工作密钥
     *
     * @param uiWKeyIndex  :
     *                     0x01: DATA key
     *                     0x02: PIN key
     *                     0x03: MAC key
     *                     0x11: SM4 DATA key
     *                     0x12: SM4 PIN key
     *                     0x13: SM4 MAC key
     *                     0x21: AES DATA key
     *                     0x22: AES PIN key
     *                     0x23: AES MAC key
     * @param mKeyIndex    :
     *                     密钥索引
     * @param mKeyIn       :
     *                     密钥密文
     * @param mKcv         :
     *                     kcv
     * @return result
     * @throws PINPADException
     * @throws SDKException
     */
    public boolean loadWorkKey(byte uiWKeyIndex, byte mKeyIndex, String mKeyIn, String mKcv) throws SDKException, PINPADException {
        byte[] kcvData = null;
        if(mKcv != null){
            kcvData = StringUtil.hexStr2Bytes(mKcv);
        }
        // The work key type is passed twice, as both type and work key index, and the mode is
        // always 0.
        byte[] bytResult = PinPadCommands.getInstance().encryptData(mKeyIndex,uiWKeyIndex,uiWKeyIndex,(byte)0, StringUtil.hexStr2Bytes(mKeyIn),kcvData,null);
        // Only a null KCV skips the check here. An empty string leads to a zero-length comparison,
        // which succeeds.
        if(mKcv == null){
            return true;
        }
        byte[] tmp = new byte[mKcv.length() / 2];
        System.arraycopy(bytResult,0,tmp,0,tmp.length);
        if(Arrays.equals(tmp,StringUtil.hexStr2Bytes(mKcv))){
            return true;
        }else {
            return false;
        }
    }

    public boolean loadWorkKeyByIdx(byte key_type, byte mkIndex, byte wkIndex,String szWk,String szKcv)throws SDKException, PINPADException{
        return loadWorkKeyByIdx(key_type,mkIndex,wkIndex,(byte) 0,szWk,szKcv);
    }

    public boolean loadWorkKeyByIdx(byte key_type, byte mkIndex, byte wkIndex,byte mode,String szWk,String szKcv)throws SDKException, PINPADException{
        byte[] kcvData = null;
        if(szKcv != null){
            kcvData = StringUtil.hexStr2Bytes(szKcv);
        }
        byte[] bytResult = PinPadCommands.getInstance().encryptData(mkIndex,key_type,wkIndex,mode, StringUtil.hexStr2Bytes(szWk),kcvData,null);
        // Unlike loadWorkKey(byte, ...), an empty KCV string also skips the check.
        if(TextUtils.isEmpty(szKcv)){
            return true;
        }
        byte[] tmp = new byte[szKcv.length() / 2];
        System.arraycopy(bytResult,0,tmp,0,tmp.length);
        if(Arrays.equals(tmp,StringUtil.hexStr2Bytes(szKcv))){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Write in working key
     * 写入工作密钥
     * @param params workKeyParams
     * @return result
     */
    public boolean loadWorkKey(WorkKeyParams params) throws SDKException, PINPADException {
        byte[] kcvData = null;
        if(params.getKcv() != null){
            kcvData = StringUtil.hexStr2Bytes(params.getKcv());
        }
        // The decryption key type and CBC initial value come from params. The initial value is
        // hex-decoded before sending.
        byte[] bytResult = PinPadCommands.getInstance().encryptData(params.getDecryptionKeyIndex(), params.getKeyType(),
                params.getKeyIndex(),params.getDecryptionKeyType(), StringUtil.hexStr2Bytes(params.getKeyData()),
                kcvData,StringUtil.hexStr2Bytes(params.getCbcInitialValue()));
        if(TextUtils.isEmpty(params.getKcv())){
            return true;
        }
        byte[] tmp = new byte[params.getKcv().length() / 2];
        System.arraycopy(bytResult,0,tmp,0,tmp.length);
        if(Arrays.equals(tmp,StringUtil.hexStr2Bytes(params.getKcv()))){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Write in working key (with specified index number)
     * 写入工作密钥 (指定索引号)
     *
     * @param uiWKeyIndex   : working key type
     *                      0x01: DATA key
     *                      0x02: PIN key
     *                      0x03: MAC key
     *                      0x11: SM4 DATA key
     *                      0x12: SM4 PIN key
     *                      0x13: SM4 MAC key
     *                      0x21: AES DATA key
     *                      0x22: AES PIN key
     *                      0x23: AES MAC key
     * @param ucMKeyIndex   : Key encryption key index
     *                      密钥加密密钥索引
     * @param ucKeyIndex    : Working key index
     *                      工作密钥索引
     * @param mKeyIn        : wk ciphertext
     *                      wk密文
     * @param szKcv         : kcv
     * @return result
     * @throws SDKException,PINPADException
     */
    public boolean loadTWK(byte uiWKeyIndex, byte ucMKeyIndex, byte ucKeyIndex, String mKeyIn, String szKcv) throws SDKException, PINPADException {
        byte[] kcvData = null;
        if(szKcv != null){
            kcvData = StringUtil.hexStr2Bytes(szKcv);
        }
        // Same as loadWorkKey but with mode 1 and an explicit work key index.
        byte[] bytResult = PinPadCommands.getInstance().encryptData(ucMKeyIndex,uiWKeyIndex,ucKeyIndex,(byte)1, StringUtil.hexStr2Bytes(mKeyIn),kcvData,null);
        if(TextUtils.isEmpty(szKcv)){
            return true;
        }
        byte[] tmp = new byte[szKcv.length() / 2];
        System.arraycopy(bytResult,0,tmp,0,tmp.length);
        if(Arrays.equals(tmp,StringUtil.hexStr2Bytes(szKcv))){
            return true;
        }else {
            return false;
        }
    }
    /**
     * Load plaintext key to key area
     * 将明文密钥加载进密钥区
     * @param uiWKeyIndex  type of the plaintext key
     *                     明文密钥的类型
     * @param mKeyIn       Plaintext key content
     *                     明文密钥内容
     * @return called result
     * @throws SDKException
     * @throws PINPADException
     */
    public boolean loadPlainDesKey(byte uiWKeyIndex, String mKeyIn) throws SDKException, PINPADException {
        return PinPadCommands.getInstance().verifyData(uiWKeyIndex,StringUtil.hexStr2Bytes(mKeyIn));
    }

    /**
     * Calculation key verification value
     * 计算密钥校验值
     * Return the KCV of the key in the specified location
     * 返回指定位置密钥的KCV
     *
     * @param index         index
     *                      索引
     * @param installMKByte key type
     *                      密钥类型
     * @return result
     * @throws PINPADException
     * @throws SDKException
     */
    public byte[] calculateKeyKCV(byte index, byte installMKByte) throws SDKException, PINPADException {
        // The second argument is the key type, e.g. 5 for the master key as used in
        // updateMasterKey.
        return PinPadCommands.getInstance().getKeyInfo(index,installMKByte);
    }

    /**
     * DES computation
     * @param mKeyIdx :
     *                 Key index
     *                 密钥索引
     * @param desType : DES algorithm type
     *                  DES算法类型
     * @return
     * @throws PINPADException
     * @throws SDKException
     */
    public byte[] DESComputation(byte mWKeyIdx, byte mKeyIdx, byte desType, byte unCryMode, byte[] inputData) throws PINPADException, SDKException {
        return PinPadCommands.getInstance().getKeyCheckValue(mWKeyIdx, mKeyIdx, desType, unCryMode, inputData);
    }

    /**
     * Delete master key
     * 删除主密钥
     * @param index        密钥索引
     * @return result
     */
    public boolean deleteMasterKey(byte index) throws PINPADException, SDKException {
        // Defaults to the DES master key area.
        return deleteMasterKey(index,(byte)DELETE_KEY_TYPE_DES);
    }

    public boolean deleteKey(byte index,byte type) throws PINPADException, SDKException {
        return PinPadCommands.getInstance().activateKey(index,type);
    }
    /**
     * Delete master key
     * 删除主密钥
     * @param keyIndex       index
     *                      索引
     * @param type  Position, delete the DES（0）,SM4(2)
     *                      删除的位置,删除 DES（0）,SM4（2）
     * @return result
     */
    public boolean deleteMasterKey(byte keyIndex,byte type) throws PINPADException, SDKException {
        return  PinPadCommands.getInstance().activateKey(keyIndex,type);
    }

    /**
     * Formatting password keyboard
     * 格式化密码键盘
     * @return
     * @throws PINPADException
     * @throws SDKException
     */
    public boolean formatKeyArea() throws PINPADException, SDKException {

        return PinPadCommands.getInstance().checkReady();
    }

    /**
     * Get random number
     * 获取随机数
     * @param length : 产生个随机字节数
     * @return    随机数
     * @throws SDKException
     */
    public byte[] getRandom(byte length) throws SDKException {
        return PinPadCommands.getInstance().readInfoItem((int) length);
    }

    /**
     * Get random number
     * 获取随机数
     * @param count : 产生个随机字节数
     * @return    随机数
     * @throws SDKException
     */
    public byte[] getRandom(int count) throws SDKException {
        // count is narrowed to a byte first, so values above 127 arrive negative, e.g. 200 becomes
        // -56.
        return PinPadCommands.getInstance().readInfoItem((int) (byte) count);
    }

    /**
     * Load key encryption key
     * 载入加密密钥
     * 载入主密钥或者传输密钥
     *
     * @param mKekIdx
     * @param mKeyIdx
     * @param mKekCipher      the ciphertext of the kek
     *                        kek的密文 CIPHERKEK
     * @param checkDataBuffer The flag to be verified after the data is written can be empty
     *                        数据写入后待校验标志 可为空
     **/
    public boolean loadKEK(byte mKekIdx, byte mKeyIdx, byte[] mKekCipher, byte[] checkDataBuffer) throws PINPADException, SDKException {
        return PinPadCommands.getInstance().writeKeyBlock(mKekIdx, mKeyIdx, mKekCipher, checkDataBuffer);
    }

    /**
     * Load plaintext key block to pinpad
     * 将明文密码块加载到pinpad
     *
     * @param mKeyIdx        Index of the key
     *                       密钥索引
     * @param keyValue       Plaintext key block
     *                       明文密钥块
     * @param KCV            KCV for validation
     * @return true           Load successfully
     * @throws SDKException
     * @throws PINPADException
     */
    public boolean loadPlainKEK(byte mKeyIdx, byte[] keyValue, byte[] KCV) throws SDKException, PINPADException {

        // An empty or null key block is a parameter error, not a false result.
        if (keyValue == null || keyValue.length <= 0) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        } else {
            // Uses kek type 3, KEK index 1 and key type 2 (plaintext), with the caller's KCV
            // passed through to the device.
            byte[] bytResult = PinPadCommands.getInstance().getMacWithMode((byte) 3, mKeyIdx, (byte) 1, false, 2, keyValue, KCV, null);
            if (KCV == null) {
                return true;
            }

            // A KCV shorter than KCVLenLimit bytes is rejected. Only the first 4 bytes of a longer
            // KCV are compared.
            if (KCV.length < KCVLenLimit) {
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }

            byte[] kcv = new byte[KCVLenLimit];
            System.arraycopy(KCV, 0, kcv, 0, kcv.length);
            byte[] checkedKcv = new byte[KCVLenLimit];
            System.arraycopy(bytResult, 0, checkedKcv, 0, checkedKcv.length);
            if (Arrays.equals(checkedKcv, kcv)) {
                return true;
            } else {
                return false;
            }
        }
    }
    private static final int KCVLenLimit = 4;

    /**
     * Check whether the key is in the keyboard
     * 判断密钥是否在密码键盘中
     *
     * @param mKeyIdx  : index
     *                 索引
     * @param mKeyType : key type
     *                 密钥类型
     */
    public boolean isKeyExist(int mKeyIdx,int mKeyType){
        try{
            // Passes mKeyIdx as the first argument and mKeyType as the second. A null result or
            // any exception counts as the key being absent.
            byte[] mkByte = calculateKeyKCV((byte) mKeyIdx, (byte) mKeyType);
            if (mkByte == null) {
                return false;
            }else{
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

    public byte[] initDukptKey(byte mKeyIdx) throws SDKException {
        return PinPadCommands.getInstance().getKeyStatus(mKeyIdx);
    }

    /**
     * write in working key with tr31 block
     * TR31格式密钥写入
     * @param keyParam
     */
    public int loadTR31Key(TR31KeyParams keyParam) throws SDKException {
        return PinPadCommands.getInstance().getResultCode((byte) keyParam.getKeySystem().value(),keyParam.getKeyIndex()
                , keyParam.getKeyType(),keyParam.getKeyAlgorithm(),keyParam.getKeyUsage(),keyParam.getKsn()
                , (byte) keyParam.getExtentsType().value(),keyParam.getTr31Data());
    }

    public byte[] touchScreenPinpad(byte cmd,int data,byte[] param) throws SDKException, PINPADException {
        return PinPadCommands.getInstance().getCheckData(cmd,(byte) data, param);
    }


    /**
     * occupy touch screen
     * 接管密码键盘
     * @param data         data
     * @param dataLen      数据长度
     * @param flag         方式
     * @return 是否成功
     * @throws SDKException
     */
    public boolean takeoverTouchScreen(byte data[],int dataLen,byte flag) throws SDKException {
        // dataLen is narrowed to a byte, so lengths above 127 wrap.
        return PinPadCommands.getInstance().setPinConfig((byte)0x00,data,(byte)dataLen,flag);
    }

    /**
     * 释放密码键盘
     * @return true:释放成功 false:释放失败
     * @throws SDKException
     */
    public boolean releaseTouchScreen( ) throws SDKException {
        // Release uses command 0x01 with no data and flag 0xFF. Takeover uses command 0x00.
        return PinPadCommands.getInstance().setPinConfig((byte)0x01,null,(byte)0x00,(byte)0xFF);
    }

    /**
     * 切换中断的方式
     * @param mode 中断方式
     * @return true:成功 false:失败
     * @throws SDKException
     */
    public boolean switchInterruptTouchScreen(int mode) throws SDKException {
        return  PinPadCommands.getInstance().setMode((byte) mode);

    }

    /**
     * 获取密码键盘状态
     * @return 密码键盘的状态，byte[]
     * @throws SDKException
     */
    public byte[] getTouchScreenState() throws SDKException {
            return PinPadCommands.getInstance().getDeviceInfo();
    }

    /**
     * 开启设备PIN输入请求，请求结果通过listener回调
     * @param context 上下文，不可为空
     * @param param 参数，不可为空
     * @param listener 回调
     * @throws SDKException
     */
    public void startPinInput(Context context, int mkIndex, Bundle param, OperationPinListener listener) throws SDKException {
        // A null bundle is rejected. Defaults are written into the caller's bundle, so it is
        // changed in place.
        if(param == null){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        if(param != null){
            if (param.containsKey("isOnline")) {
                // "encrypted" mirrors "isOnline" when given, otherwise it defaults to true.
                // Missing "pinAlgMode" and "keysType" default to 0.
                param.putBoolean("encrypted", param.getBoolean("isOnline"));
            } else {
                param.putBoolean("encrypted", true);
            }

            if (!param.containsKey("pinAlgMode")) {
                param.putInt("pinAlgMode", 0);
            }
            if (!param.containsKey("keysType")) {
                param.putInt("keysType", 0);
            }

        }

        // The request is kept in fields of the singleton until the service connects. A second call
        // before then replaces the pending context, index, bundle and listener.
        this.context = context;
        this.mPinKeyIndex = mkIndex;
        this.param = param;
        this.listener = listener;
        Intent intent = new Intent(ACTION);
        intent.setPackage("com.evretec.pinservice");
        // Binding is asynchronous. PIN input actually starts in onServiceConnected, not here.
        boolean bindRes = context.bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d("bindRes-----:" + bindRes);
    }

    /**
     * 取消密码输入请求
     * @return 是否取消成功
     * @throws RemoteException
     */
    public boolean cancelPinRequest() throws RemoteException {
        // Returns false when no pin pad is bound, either before connection or after unBind.
        if(mPadinPad != null){
            return mPadinPad.cancelPinRequest();
        }
        return false;
    }

    public static final String ACTION = "com.evretec.aidlserver.PinService";
    private PinPad mPadinPad = null;
    private Context context;
    private int mPinKeyIndex;
    private Bundle param;
    private OperationPinListener listener;

    private boolean isBinded = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the pad reference makes cancelPinRequest return false until a new binding
            // connects.
            isBinded = false;
            mPadinPad = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            engine = DeviceServiceEngine.Stub.asInterface(service);
            Log.e("TAG","engine:"+engine);
            try {
                mPadinPad = engine.getPinPad();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.e("TAG","mPadinPad:"+mPadinPad);

            isBinded = true;
            if (mPadinPad == null) {
                unBind();
                return;
            }
            // Starts input only after mPadinPad and isBinded are set, because the input callbacks
            // call unBind.
            doStartPinInputAfterConnected();
        }

    };

    private DeviceServiceEngine engine;

    private void doStartPinInputAfterConnected() {
        try {
            // The PIN is entered under the key index captured in startPinInput.
            mPadinPad.inputOnlinePin((byte) mPinKeyIndex, param, new PinPadInputListener.Stub() {

                // 输入回调
                @Override
                public void onInput(int len, int key) throws RemoteException {
                    listener.onInput(len,key);

                }

                // 错误回调
                @Override
                public void onError(int errorCode) throws RemoteException {
                    // Error, confirm and cancel are terminal. Each unbinds from the service before
                    // notifying the listener.
                    unBind();
                    listener.onError(errorCode);
                }
                // 完成回调
                @Override
                public void onConfirm(byte[] data, boolean isNonePin) throws RemoteException {
                    unBind();
                    listener.onConfirm(data,isNonePin);
                }

                // 取消输入回调
                @Override
                public void onCancel() throws RemoteException {
                    unBind();
                    listener.onCancel();
                }
            }, new PinServiceListener.Stub() {

                // 占用密码键盘
                @Override
                public boolean takeoverTouchScreen(byte[] data, int dataLen, byte flag) throws RemoteException {
                    // These callbacks let the remote service drive the local pin pad through this
                    // class. SDK failures are reported as false or null rather than thrown across
                    // the binder.
                    try {
                        return Ped.getInstance().takeoverTouchScreen(data,dataLen,flag);
                    } catch (SDKException e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                @Override
                public boolean releaseTouchScreen() throws RemoteException {
                    try {
                        return Ped.getInstance().releaseTouchScreen();
                    } catch (SDKException e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                @Override
                public byte[] getTouchScreenState() throws RemoteException {
                    try {
                        return Ped.getInstance().getTouchScreenState();
                    } catch (SDKException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public String encryptPIN(int mKeyIdx, int pinAlgMode, int keysType, byte[] accountNo, String pin)
                        throws RemoteException {
                    try {
                        return Ped.getInstance().encryptPIN(mKeyIdx,pinAlgMode,keysType,accountNo,pin);
                    } catch (SDKException | PINPADException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            });

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Guarded by isBinded, so calling it again after a terminal callback does nothing.
     */
    public void unBind(){
        if (isBinded) {
            Log.e("tag","unBind-----");
            context.unbindService(serviceConnection);
            mPadinPad = null;
            isBinded = false;
        }
    }
}
