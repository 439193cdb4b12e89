package com.evretec.command.ped;

import com.evretec.command.AbsCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.TransferManager;
import com.evretec.command.control.ModelInfo;
import com.evretec.command.control.TerminalCommand;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.ped.MACResult;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

/**
 * Single instance shared by all callers. Each method builds one request frame, sends it with the
 * given two-byte command code and blocks until the terminal answers.
 */
public class CmdPed extends AbsCommand {

    private static CmdPed self = null;

    /**
     * Lazily creates the shared instance on first call; later calls return that same object.
     */
    public static CmdPed getInstance() {
        if (self == null) {
            self = new CmdPed();
        }

        return self;
    }

    /**
     * Synchronous, blocking load workkey
     *
     * @param dstKeyType  Specify the encryption algorithm of the loaded key
     *                    0X01：des 单倍长
     *                    0X02：des 双倍长
     *                    0X03：des 三倍长
     *                    0X10：sm4 算法
     *                    0X20：aes 算法
     *
     * @param dstKeyGroup is essentially a value corresponding to the key usage
     * @param dstKeyIndex workkey index
     * @param keyUsage    key使用方式
     * <p>
     * PEDMACKEY key 只用做 MAC 运算
     * PEDPINKEY key 只用做 PIN 运算
     * PEDENCKEY key 只用做加密数据或加解密运算
     * PEDDUKPTKEY key 为 DUKPT KEY
     * PEDTRACK2KEY key 为 TRACK2KEY
     * PEDTDESKEY key 为TDEA KEY
     * PEDUNIKEY key 为统一密钥
     * @param workKey     是用 LMK 或主密钥加密;
     * 如果是用 LMK 加密， 则直接加密密钥明文(不含奇偶校验位) ;
     * 如果是用主密钥加密， 则先加密密钥明文(不含奇偶校验位) ， 然后紧跟密钥校验值后;
     * @param opt         可选参数
     * @return Return the verification value of loaded key
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] loadWorkKey(byte dstKeyType, byte dstKeyGroup, byte dstKeyIndex,
                              byte keyUsage, byte[] workKey, byte[] opt)
            throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x05};

        if (workKey == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] rCmdData;
        byte[] cmdData;
        int index;

        int optLen = opt == null ? 0 : opt.length;
        // Frame layout: type, group, index, LLVAR work key (2-byte length plus data), usage byte,
        // LLVAR opt. The two length bytes for opt are reserved even when opt is null, so the frame
        // for a 16-byte key with no opt is 1+1+1+16+2+1+2 = 24 bytes.
        cmdData = new byte[1 + 1 + 1 + workKey.length + 2 + 1 + 2 + optLen];
        index = 0;
        cmdData[index++] = dstKeyType;
        cmdData[index++] = dstKeyGroup;
        cmdData[index++] = dstKeyIndex;
        index = appendLLVARBuffer(cmdData, index, workKey);
        cmdData[index++] = keyUsage;
        // This is the last field, so the returned offset is not needed.
        appendLLVARBuffer(cmdData, index, opt);

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 10000, 0);

        // Only the first OK response code counts as transport success. Any other code is thrown as
        // an SDKException carrying that code.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            rCmdData = rCmdResponse.getData();
            index = 0;

            // The first data byte is the PIN pad status. Any non-zero value is thrown as a
            // PINPADException whose message is that byte in hex.
            if (rCmdData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                byte[] kcv;

                // Key types with a bit set in the high nibble (0x10, 0x20) get a 16-byte check
                // value; the DES types 0x01 to 0x03 get 8 bytes. For example, 0x20 & 0xF0 = 0x20,
                // which is non-zero, so 16 bytes are read.
                if ((dstKeyType & 0xF0) != 0) {
                    // The check value must follow the status byte in full. A shorter response is
                    // rejected rather than copied partially.
                    if (rCmdData.length < (1 + 16)) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }

                    kcv = new byte[16];
                } else {
                    if (rCmdData.length < (1 + 8)) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }

                    kcv = new byte[8];
                }

                System.arraycopy(rCmdData, index, kcv, 0, kcv.length);

                return kcv;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * Synchronous, blocking load master key
     *
     * @param dstKeyType    master key encrypt type
     * @param dstKeyGroup   master key group
     * @param dstKeyIndex   master key group index
     * @param isKekKey      use kek encrypt master plain key
     * @param encryptType   encrypt type
     * 0：加密、解密运算（默认）用于 3DES
     * 1：加密、解密运算（扩展）用于 3DES
     * 2：签名、验签运算（默认）用于 3DES
     * 3：签名、验签运算（扩展）用于 3DES
     * 4：加密、解密运算（默认）用于 AES
     * 5：加密、解密运算（扩展）用于 AES
     * 6：签名、验签运算（默认）用于 AES
     * 7：签名、验签运算（扩展）用于 AES
     * @param master        是用 LMK 或 KEK 加密;
     * 如果是用 LMK 加密， 则直接加密密钥明文;如果是用 KEK 加密， 则先加密密钥明文， 然后紧跟密钥校验值;
     * @param opt  可选参数
     * @return 主密钥校验值
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] loadMasterKey(byte dstKeyType, byte dstKeyGroup, byte dstKeyIndex, boolean isKekKey, int encryptType, byte[] master, byte[] opt)
            throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x02};

        if (master == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] rCmdData;
        byte[] cmdData;
        int index;

        int optLen = opt == null ? 0 : opt.length;
        // Frame layout: type, group, index, KEK flag, encryptType, LLVAR master key, LLVAR opt.
        // The KEK flag and encryptType make up the (1 + 1) term.
        cmdData = new byte[1 + 1 + 1 + (1 + 1) + 2 + master.length + 2 + optLen];
        index = 0;
        cmdData[index++] = dstKeyType;
        cmdData[index++] = dstKeyGroup;
        cmdData[index++] = dstKeyIndex;
        // The KEK flag goes on the wire as 0x01 when true and 0x00 when false.
        cmdData[index++] = (byte) (isKekKey ? 0x01 : 0x00);
        cmdData[index++] = (byte) encryptType;

        // The length prefix is built explicitly here instead of through appendLLVARBuffer. It
        // still gives the same 2-byte length followed by the key bytes.
        byte[] lens = LengthUtil.len2LLVAR(master.length);
        cmdData[index++] = lens[0];
        cmdData[index++] = lens[1];
        System.arraycopy(master, 0, cmdData, index, master.length);
        index += master.length;
        appendLLVARBuffer(cmdData, index, opt);

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            rCmdData = rCmdResponse.getData();
            index = 0;

            if (rCmdData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                byte[] kcv;

                // Only encryptType values 3, 4, 5 and 6 expect a 16-byte check value; every other
                // value, including 7, expects 8 bytes. This choice depends on encryptType, not on
                // dstKeyType.
                if (encryptType == 3 || encryptType == 4 || encryptType == 5 || encryptType == 6) {
                    if (rCmdData.length < (1 + 16)) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }

                    kcv = new byte[16];
                } else {
                    if (rCmdData.length < (1 + 8)) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }

                    kcv = new byte[8];
                }

                System.arraycopy(rCmdData, index, kcv, 0, kcv.length);

                return kcv;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * 生成工作密钥
     *
     * @param dstKeyType  0x01：des 单倍长
     *                    0x02：des 双倍长
     *                    0x03：des 三倍长
     *                    0x10：sm4 算法
     *                    0x20：aes 算法
     * @param kekKeyGroup KEK工作密钥索引
     * @param kekKeyIndex KEK工作密钥索引
     * @param keyUsage    key使用方式
     * <p>
     * PEDMACKEY key 只用做MAC运算
     * PEDPINKEY key 只用做PIN运算
     * PEDENCKEY key 只用做加密数据或加解密运算
     * PEDUNIKEY key 为统一密钥
     * PEDDUKPTKEY key 为 DUKPT KEY
     * PEDTRACK2KEY key 为 TRACK2KEY
     * PEDTDESKEY key 为TDEA KEY
     * @param workKey     用KEK加密，先加密密钥明文(不含奇偶校验位),然后紧跟密钥校验值
     * @param rand        可选参数,缺省为系统默认值
     * @param opt         可选参数,缺省为系统默认值
     * @return 返回值为工作密钥校验值
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] loadWorkKey(byte dstKeyType, byte kekKeyGroup, byte kekKeyIndex,
                              byte keyUsage, byte[] workKey, byte[] rand, byte[] opt)
            throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x05};

        if (workKey == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] rCmdData;
        byte[] cmdData;
        int index;

        int randLen = rand == null ? 0 : rand.length;
        int optLen = opt == null ? 0 : opt.length;
        // This overload adds an LLVAR rand field between usage and opt. Each optional field
        // reserves its 2 length bytes even when it is null.
        cmdData = new byte[1 + 1 + 1 + workKey.length + 2 + 1 + 2 + randLen + 2 + optLen];
        index = 0;
        cmdData[index++] = dstKeyType;
        cmdData[index++] = kekKeyGroup;
        cmdData[index++] = kekKeyIndex;
        index = appendLLVARBuffer(cmdData, index, workKey);
        cmdData[index++] = keyUsage;
        // The order of the fields must match the terminal's layout: work key, usage, rand, opt.
        index = appendLLVARBuffer(cmdData, index, rand);
        appendLLVARBuffer(cmdData, index, opt);

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 10000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            rCmdData = rCmdResponse.getData();
            index = 0;

            if (rCmdData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                byte[] kcv;

                if ((dstKeyType & 0xF0) != 0) {
                    if (rCmdData.length < (1 + 16)) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }

                    kcv = new byte[16];
                } else {
                    if (rCmdData.length < (1 + 8)) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }

                    kcv = new byte[8];
                }

                System.arraycopy(rCmdData, index, kcv, 0, kcv.length);

                return kcv;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * Synchronous, blocking load master key
     *
     * @param dstKeyType    master key encrypt type
     * @param dstKeyGroup   master key group
     * @param dstKeyIndex   master key group index
     * @param isKekKey      use kek encrypt master plain key
     * @param encryptType   encrypt type
     *                      0：加密、解密运算（默认）用于 3DES
     *                      1：加密、解密运算（扩展）用于 3DES
     *                      2：签名、验签运算（默认）用于 3DES
     *                      3：签名、验签运算（扩展）用于 3DES
     *                      4：加密、解密运算（默认）用于 AES
     *                      5：加密、解密运算（扩展）用于 AES
     *                      6：签名、验签运算（默认）用于 AES
     *                      7：签名、验签运算（扩展）用于 AES
     * @param master        是用 LMK 或 KEK 加密;
     *                      如果是用 LMK 加密，直接加密密钥明文;
     *                      如果是用 KEK 加密，先加密密钥明文，然后紧跟密钥校验值;
     * @param rand          可选参数，缺省为系统默认值
     * @param opt           可选, 缺省为系统默认值
     * @return 主密钥校验值
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] loadMasterKey(byte dstKeyType, byte dstKeyGroup, byte dstKeyIndex, boolean isKekKey, int encryptType, byte[] master, byte[] rand, byte[] opt)
            throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x02};

        if (master == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] rCmdData;
        byte[] cmdData;
        int index;

        int randLen = rand == null ? 0 : rand.length;
        int optLen = opt == null ? 0 : opt.length;
        // Same as the shorter loadMasterKey, plus an LLVAR rand field placed before opt.
        cmdData = new byte[1 + 1 + 1 + (1 + 1) + 2 + master.length + 2 + randLen + 2 + optLen];
        index = 0;
        cmdData[index++] = dstKeyType;
        cmdData[index++] = dstKeyGroup;
        cmdData[index++] = dstKeyIndex;
        cmdData[index++] = (byte) (isKekKey ? 0x01 : 0x00);
        cmdData[index++] = (byte) encryptType;

        byte[] lens = LengthUtil.len2LLVAR(master.length);
        cmdData[index++] = lens[0];
        cmdData[index++] = lens[1];
        System.arraycopy(master, 0, cmdData, index, master.length);
        index += master.length;
        index = appendLLVARBuffer(cmdData, index, rand);
        appendLLVARBuffer(cmdData, index, opt);

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            rCmdData = rCmdResponse.getData();
            index = 0;

            if (rCmdData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                byte[] kcv;

                // The 16-byte versus 8-byte rule matches the shorter overload: only encryptType
                // values 3 to 6 get 16 bytes.
                if (encryptType == 3 || encryptType == 4 || encryptType == 5 || encryptType == 6) {
                    if (rCmdData.length < (1 + 16)) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }

                    kcv = new byte[16];
                } else {
                    if (rCmdData.length < (1 + 8)) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }

                    kcv = new byte[8];
                }

                System.arraycopy(rCmdData, index, kcv, 0, kcv.length);

                return kcv;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * MAC operatiion
     *
     * @param keyType       0：加密、解密运算（默认）用于 3DES
     *                      1：加密、解密运算（扩展）用于 3DES
     *                      2：签名、验签运算（默认）用于 3DES
     *                      3：签名、验签运算（扩展）用于 3DES
     *                      4：加密、解密运算（默认）用于 AES,
     *                      5：加密、解密运算（扩展）用于 SM4,
     *                      6：签名、验签运算（默认）用于 AES,
     *                      7：签名、验签运算（扩展）用于 SM4
     * @param keyGroup      is essentially a value corresponding to the key usage
     * @param keyIndex      workkey index
     * @param reserved1     reserved field
     * @param data          mac operating data
     * @param iv            initialize vector
     * @param reserved3     reserved field
     * @param opt           可选参数
     * @param isFinish      operate finish flag:<br>
     *                      0x00:  no end, the next block of data is waiting<br>
     *                      0x01:  it bas ended now;
     * @return MAC data
     * @throws SDKException
     * @throws PINPADException
     */
    public MACResult calculateMAC(byte keyType, byte keyGroup, byte keyIndex,
                                  byte reserved1, byte[] data, byte[] iv,
                                  byte reserved3, byte[] opt, byte isFinish)
            throws SDKException, PINPADException {
        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // The MAC input is zero-padded up to a multiple of 8 bytes. For example, 13 bytes become
        // 16, with three 0x00 bytes appended. Input that is already aligned, including empty
        // input, is sent unchanged.
        int realMacLen = data.length;

        if ((realMacLen % 8) != 0) {
            realMacLen += (8 - (realMacLen % 8));
            // A new array is allocated here, so the caller's data array is never modified by the
            // padding.
            byte[] mod8ZeroData = new byte[realMacLen];
            System.arraycopy(data, 0, mod8ZeroData, 0, data.length);
            data = mod8ZeroData;
        }

        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x04};
        int index;
        byte[] cmdData;
        int optLen = opt == null ? 0 : opt.length;
        ModelInfo modelInfo = TerminalCommand.getInstance().getModelInfo();

        // These model types, and type 1 with a variant above 122, take a 16-byte IV field. All
        // other models take an 8-byte IV field. This list includes type 5, which the desEncByWKey
        // list does not.
        if ((modelInfo.getModelType() == 1 && modelInfo.getModelVariant() > 122)
                || modelInfo.getModelType() == 4
                || modelInfo.getModelType() == 7
                || modelInfo.getModelType() == 8
                || modelInfo.getModelType() == 9
                || modelInfo.getModelType() == 10
                || modelInfo.getModelType() == 5
                || modelInfo.getModelType() == 6
        ) {
            // Frame: keyType, keyGroup, keyIndex, reserved1, LLVAR data, fixed 16-byte IV,
            // reserved3, LLVAR opt, isFinish.
            cmdData = new byte[1 + 1 + 1 + 1 + 2 + data.length + 16 + 1 + 2 + optLen + 1];
            index = 0;
            cmdData[index++] = keyType;
            cmdData[index++] = keyGroup;
            cmdData[index++] = keyIndex;
            cmdData[index++] = reserved1;
            byte[] lens = LengthUtil.len2LLVAR(data.length);
            cmdData[index++] = lens[0];
            cmdData[index++] = lens[1];
            System.arraycopy(data, 0, cmdData, index, data.length);
            index += data.length;
            byte[] iVector = new byte[16];

            // An IV shorter than the field is copied to the front and the rest stays zero. A null
            // IV, or one longer than the field, is not copied at all, so an all-zero IV is sent.
            if (iv != null && iv.length <= 16) {
                System.arraycopy(iv, 0, iVector, 0, iv.length);
            }

            index = appandFIXEDBuffer(cmdData, index, iVector);
            cmdData[index++] = reserved3;
            index = appendLLVARBuffer(cmdData, index, opt);
            cmdData[index++] = isFinish;
        } else {
            cmdData = new byte[1 + 1 + 1 + 1 + 2 + data.length + 8 + 1 + 2 + optLen + 1];
            index = 0;
            cmdData[index++] = keyType;
            cmdData[index++] = keyGroup;
            cmdData[index++] = keyIndex;
            cmdData[index++] = reserved1;
            byte[] lens = LengthUtil.len2LLVAR(data.length);
            cmdData[index++] = lens[0];
            cmdData[index++] = lens[1];
            System.arraycopy(data, 0, cmdData, index, data.length);
            index += data.length;
            byte[] iVector = new byte[8];

            if (iv != null && iv.length <= 8) {
                System.arraycopy(iv, 0, iVector, 0, iv.length);
            }

            index = appandFIXEDBuffer(cmdData, index, iVector);
            cmdData[index++] = reserved3;
            index = appendLLVARBuffer(cmdData, index, opt);
            cmdData[index++] = isFinish;
        }

        // send cmd
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            byte[] rCmdData = rCmdResponse.getData();
            index = 0;

            if (rCmdData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                MACResult result = new MACResult();
                byte[] macBuffer = new byte[8];

                // A 16-byte MAC is read when reserved3 is 0x02, or when keyType 0x06 is combined
                // with reserved3 0x03. In every other case an 8-byte MAC is read.
                if (reserved3 == 0x02 || (keyType == 0x06 && reserved3 == 0x03)) {
                    macBuffer = new byte[16];
                }

                // The MAC starts right after the status byte at offset 1. No length check is made
                // before the copy.
                System.arraycopy(rCmdData, 1, macBuffer, 0, macBuffer.length);
                result.setMAC(StringUtil.byte2HexStr(macBuffer));

                return result;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * Synchronous pin encryption method.
     *
     * @param pinType      Specifies the length of the pin entered:<br>
     *                     0x41-0x4a: Pin entry limit is 1 to 10<br>
     *                     0x30:  Specifies to enter pin password system default length<br>
     * @param keyboardType Specifies the SIP:<br>
     *                     0x00:  Specifies to use a full keyboard as SIP<br>
     *                     0x01:  number keyboard<br>
     *                     The keyboard with a character type is a number character<br>
     *                     0x02:  number keyboard<br>
     *                     The keyboard with a character type is an alphabetic character<br>
     *                     0x04:  number keyboard<br>
     *                     "01234567890": The skillery keyboard enters numbers<br>
     * @param keyIndex     The entered PIN key index
     * @param pan          card pan
     * @param prompt       displayed pin prompt information before entering pin
     * @param opt          optional parameters
     * @param isFinish     operate finish flag:<br>
     *                     0x00:  no end, the next block of data is waiting<br>
     *                     0x01:  it bas ended now;
     * @return Return OutPinPad and PingBlock
     * @throws SDKException
     * @throws PINPADException
     */
    public String[] encryptPIN(byte pinType, byte keyboardType, byte keyIndex,
                               byte[] pan, String prompt, byte[] opt, byte isFinish)
            throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x1A};

        // A request is sent only when prompt is non-null and either has text or keyboardType is
        // 0x04, 0x05, 0x07 or 0x08. All other calls throw SDK_CMD_ERROR_PARAM without contacting
        // the terminal.
        if (prompt != null && (prompt.length() > 0
                || keyboardType == 0x04 || keyboardType == 0x05
                || keyboardType == 0x07 || keyboardType == 0x08)) {
            // The prompt is sent as GBK bytes, so the LLVAR length counts encoded bytes, not
            // characters.
            byte[] promptData = StringUtil.str2bytesGBK(prompt);
            int index;
            byte[] cmdData;

            int optLen = opt == null ? 0 : opt.length;
            // Frame: pinType, keyboardType, keyIndex, fixed 20-byte PAN field, LLVAR prompt, LLVAR
            // opt, isFinish.
            cmdData = new byte[1 + 1 + 1 + 20 + 2 + promptData.length + 2 + optLen + 1];
            index = 0;
            cmdData[index++] = pinType;
            cmdData[index++] = keyboardType;
            cmdData[index++] = keyIndex;
            byte[] panData = new byte[20];
            // Unused PAN bytes are padded with 0xFF. A null PAN, or one longer than 20 bytes,
            // leaves the whole field as 0xFF.
            Arrays.fill(panData, (byte) 0xFF);

            if (pan != null && pan.length <= 20) {
                System.arraycopy(pan, 0, panData, 0, pan.length);
            }

            System.arraycopy(panData, 0, cmdData, index, panData.length);
            index += panData.length;
            index = appendLLVARBuffer(cmdData, index, promptData);
            index = appendLLVARBuffer(cmdData, index, opt);
            cmdData[index++] = isFinish;

            // send cmd
            CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 1000, 0);

            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
                byte[] rCmdData = rCmdResponse.getData();

                index = 0;

                if (rCmdData[index++] != 0x00) {
                    throw new PINPADException(StringUtil.byte2HexStr(
                            new byte[]{rCmdData[0]}
                    ));
                } else {
                    // The response holds an LLVAR out-pinpad field followed by a fixed 10-byte PIN
                    // block. Both are returned in that order as hex strings.
                    ParsedBuffer pamOutPinpad = getLLVARBuffer(rCmdData, index);
                    index = pamOutPinpad.nextOffset;

                    ParsedBuffer pamPinBlock = getFIXBuffer(rCmdData, 10, index);

                    return new String[]{
                            StringUtil.byte2HexStr(pamOutPinpad.data),
                            StringUtil.byte2HexStr(pamPinBlock.data)
                    };
                }
            } else {
                throw new SDKException(rCmdResponse.getRspCode());
            }
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    /**
     * Synchronous, blocking load the plaintext DESkey
     *
     * @param desType desKey type:<br>
     *                0x01:  des 单倍长<br>
     *                0x02:  des 双倍长<br>
     *                0x03:  des 三倍长<br>
     * @param desKey  des plain key
     * @return true of false
     * @throws SDKException
     * @throws PINPADException
     */
    public boolean loadPlainDesKey(byte desType, byte[] desKey)
            throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x1B};

        if (desKey == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] rCmdData;
        byte[] cmdData;
        int index;

        // Frame: desType followed by the LLVAR plain key.
        cmdData = new byte[1 + 2 + desKey.length];
        index = 0;
        cmdData[index++] = desType;
        appendLLVARBuffer(cmdData, index, desKey);

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            rCmdData = rCmdResponse.getData();
            index = 0;

            if (rCmdData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                return true;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * Synchronous, blocking calculation plaintext KCV
     *
     * @param keyGroup is essentially a value corresponding to the key usage
     * @return KCV value
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] calculateWKeyKCV(byte keyGroup, byte keyIndex) throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x1C};

        byte[] cmdData = new byte[1 + 1];
        int index = 0;
        cmdData[index++] = keyGroup;
        cmdData[index++] = keyIndex;

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 10000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            byte[] rCmdData = rCmdResponse.getData();
            index = 0;

            if (rCmdData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                byte[] kcv;

                // Key indexes 0x11, 0x12 and 0x13 return a 16-byte check value; all other indexes
                // return 8 bytes.
                if (keyIndex == 0x11 || keyIndex == 0x12 || keyIndex == 0x13) {
                    if (rCmdData.length < (1 + 16)) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }

                    kcv = new byte[16];
                } else {
                    if (rCmdData.length < (1 + 8)) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }

                    kcv = new byte[8];
                }

                System.arraycopy(rCmdData, index, kcv, 0, kcv.length);

                return kcv;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * 算法运算
     *
     * @param mode    0X00:DES加密、 0X01:DES解密
     * @param keyType 密钥类型
     *                0X01：DES单倍长
     *                0X02: DES双倍长
     *                0X03：DES三倍长
     *                0X10：SM4算法
     *                0X20：AES算法
     * @param keyIndex       key索引
     * @param data       待运算数据 LLVAR
     * @return 运算结果
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] DESComputation(byte mode, byte keyType, byte keyIndex, byte keyUsage, byte[] data)
            throws PINPADException, SDKException {
        byte[] cmdCode = new byte[]{(byte) 0x1A, (byte) 0x1D};
        byte[] cmdData = null;
        int index = 0;

        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Frame: mode, keyType, keyIndex, keyUsage, LLVAR data. The trailing 2 is the data length
        // prefix.
        int dataLen = 1 + 1 + 1 + 1 + data.length + 2;
        cmdData = new byte[dataLen];
        cmdData[index++] = mode;
        cmdData[index++] = keyType;
        cmdData[index++] = keyIndex;
        cmdData[index++] = keyUsage;
        index = appendLLVARBuffer(cmdData, index, data);

        // send cmd
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(cmdCode, cmdData, 5000, 0);

        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            throw new SDKException(rCmdResponse.getRspCode());
        } else {
            byte[] rData = rCmdResponse.getData();
            index = 0;

            if (rData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rData[0]}
                ));
            } else {
                // The result is the LLVAR field that follows the status byte.
                ParsedBuffer pbResult = getLLVARBuffer(rData, index);

                return pbResult.data;
            }
        }
    }

    /**
     * Synchronous, blocking operation
     *
     * @param keyType         keyType:<br>
     *                        0x01:  des 单倍长<br>
     *                        0x02:  des 双倍长<br>
     *                        0x03:  des 三倍长<br>
     * @param keyGroup        主密钥组，对应密钥类型<br>
     * @param keyIndex        密钥组中的索引<br>
     * @param encryptDecryptT 加解密类型:<br>
     *                        0x00:  分组加密 (适用于 CBC/ECB 等需要异或变量参与运算的多分组加解密模式)<br>
     *                        0x01:  分组解密<br>
     *                        0x10:  独立分组数据加密 (独立分组数据指的是：每个分组输入数据之间、加密分组间不需要传递变量)<br>
     *                        0x11:  独立分组数据解密)<br>
     * @param data            Data to be operated;
     * @param iv              initialize vector;
     * @param opt             optional.
     * @return Return OutData and VarData
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] desEncByWKey(byte keyType, byte keyGroup, byte keyIndex, byte encryptDecryptT,
                               byte[] data, byte[] iv, byte[] opt)
            throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x03};

        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        int index;
        byte[] cmdData;
        int optLen = opt == null ? 0 : opt.length;
        ModelInfo modelInfo = TerminalCommand.getInstance().getModelInfo();

        // These are the 16-byte IV models: type 1 with a variant above 122, and types 4, 6, 7, 8,
        // 9 and 10. Type 5 falls into the 8-byte branch here.
        if ((modelInfo.getModelType() == 1 && modelInfo.getModelVariant() > 122)
                || modelInfo.getModelType() == 4
                || modelInfo.getModelType() == 7
                || modelInfo.getModelType() == 8
                || modelInfo.getModelType() == 9
                || modelInfo.getModelType() == 10
                || modelInfo.getModelType() == 6
        ) {
            // Frame: keyType, keyGroup, keyIndex, encryptDecryptT, LLVAR data, fixed IV, LLVAR
            // opt.
            cmdData = new byte[1 + 1 + 1 + 1 + 2 + data.length + 16 + 2 + optLen];
            index = 0;
            cmdData[index++] = keyType;
            cmdData[index++] = keyGroup;
            cmdData[index++] = keyIndex;
            cmdData[index++] = encryptDecryptT;
            index = appendLLVARBuffer(cmdData, index, data);

            byte[] iVector = new byte[16];

            if (iv != null && iv.length <= 16) {
                System.arraycopy(iv, 0, iVector, 0, iv.length);
            }

            index = appandFIXEDBuffer(cmdData, index, iVector);
            appendLLVARBuffer(cmdData, index, opt);
        } else {
            cmdData = new byte[1 + 1 + 1 + 1 + 2 + data.length + 8 + 2 + optLen];
            index = 0;
            cmdData[index++] = keyType;
            cmdData[index++] = keyGroup;
            cmdData[index++] = keyIndex;
            cmdData[index++] = encryptDecryptT;
            index = appendLLVARBuffer(cmdData, index, data);

            byte[] iVector = new byte[8];

            if (iv != null && iv.length <= 8) {
                System.arraycopy(iv, 0, iVector, 0, iv.length);
            }

            index = appandFIXEDBuffer(cmdData, index, iVector);
            appendLLVARBuffer(cmdData, index, opt);
        }

        // send cmd
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            byte[] rCmdData = rCmdResponse.getData();
            index = 0;

            if (rCmdData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                ParsedBuffer pbResult = getLLVARBuffer(rCmdData, index);
                return pbResult.data;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * Synchronous, blocking operation
     *
     * @param keyType         keyType:<br>
     *                        0x01:  des 单倍长<br>
     *                        0x02:  des 双倍长<br>
     *                        0x03:  des 三倍长<br>
     * @param keyGroup        主密钥组，对应密钥类型<br>
     * @param keyIndex        密钥组中的索引<br>
     * @param encryptDecryptT 加解密类型:<br>
     *                        0x00:  分组加密 (适用于 CBC/ECB 等需要异或变量参与运算的多分组加解密模式)<br>
     *                        0x01:  分组解密<br>
     *                        0x10:  独立分组数据加密 (独立分组数据指的是：每个分组输入数据之间、加密分组间不需要传递变量)<br>
     *                        0x11:  独立分组数据解密)<br>
     * @param data            Data to be operated;
     * @param iv              initialize vector;
     * @param opt             optional.
     * @return the raw command response
     * @throws SDKException
     * @throws PINPADException
     */
    public CommandResponse desEncByWKeyResult(byte keyType, byte keyGroup, byte keyIndex, byte encryptDecryptT,
                                              byte[] data, byte[] iv, byte[] opt)
            throws SDKException, PINPADException {
        byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x03};

        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] cmdData;
        int index;
        int optLen = opt == null ? 0 : opt.length;
        ModelInfo modelInfo = TerminalCommand.getInstance().getModelInfo();

        // The test here is inverted compared with desEncByWKey. Only type 1 with a variant of 122
        // or below, and type 3, use the 8-byte IV; every other model, including 2 and 5, uses 16
        // bytes.
        if ((modelInfo.getModelType() == 1 && modelInfo.getModelVariant() <= 122) || modelInfo.getModelType() == 3) {
            cmdData = new byte[1 + 1 + 1 + 1 + 2 + data.length + 8 + 2 + optLen];
            index = 0;
            cmdData[index++] = keyType;
            cmdData[index++] = keyGroup;
            cmdData[index++] = keyIndex;
            cmdData[index++] = encryptDecryptT;
            index = appendLLVARBuffer(cmdData, index, data);

            byte[] iVector = new byte[8];

            if (iv != null && iv.length <= 8) {
                System.arraycopy(iv, 0, iVector, 0, iv.length);
            }

            index = appandFIXEDBuffer(cmdData, index, iVector);
            appendLLVARBuffer(cmdData, index, opt);
        } else {
            cmdData = new byte[1 + 1 + 1 + 1 + 2 + data.length + 16 + 2 + optLen];
            index = 0;
            cmdData[index++] = keyType;
            cmdData[index++] = keyGroup;
            cmdData[index++] = keyIndex;
            cmdData[index++] = encryptDecryptT;
            index = appendLLVARBuffer(cmdData, index, data);

            byte[] vector = new byte[16];

            if (iv != null && iv.length <= 16) {
                System.arraycopy(iv, 0, vector, 0, iv.length);
            }

            index = appandFIXEDBuffer(cmdData, index, vector);
            appendLLVARBuffer(cmdData, index, opt);
        }

        // send cmd
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        // The response is returned unchecked. The caller must inspect both the response code and
        // the status byte.
        return rCmdResponse;
    }

    /**
     * Synchronous, blocking delete master key
     *
     * @param keyType key type:<br>
     *                0x01：DES单倍长<br>
     *                0x02：DES双倍长<br>
     *                0x03：DES三倍长<br>
     *                0x10：SM4算法<br>
     *                0x20：AES算法<br>
     * @param keyIndex master key index
     * @return true or false
     * @throws PINPADException
     * @throws SDKException
     */
    public boolean deleteMasterKey(byte keyType, byte keyIndex)
            throws PINPADException, SDKException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x1E};
        byte[] cmdData;
        byte[] rCmdData;
        int index;

        cmdData = new byte[2];
        index = 0;
        cmdData[index++] = keyType;
        cmdData[index++] = keyIndex;

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            rCmdData = rCmdResponse.getData();
            index = 0;

            if (rCmdData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                return true;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * Synchronous, blocking format key area
     *
     * @return true or false
     * @throws PINPADException
     * @throws SDKException
     */
    public boolean formatKeyArea()
            throws PINPADException, SDKException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x1F};
        byte[] cmdData;

        // This command takes no payload.
        cmdData = null;

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        // Success is judged by the response code alone. The data status byte is not examined here.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            return true;
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * Synchronous, blocking get random number
     *
     * @param dataLen get data length
     * @return random number
     * @throws SDKException
     */
    public byte[] getRandom(int dataLen) throws SDKException {
        // The requested length is sent as a single byte, so only 0 to 255 can be encoded.
        if (dataLen < 0 || dataLen > 255) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] cmdCode = {(byte) 0x1A, (byte) 0x2A};
        byte[] cmdData = new byte[1];

        cmdData[0] = (byte) dataLen;

        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(cmdCode, cmdData, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            byte[] rdata = rCmdResponse.getData();
            // Unlike most commands here, the random data is parsed as an LLVAR starting at offset
            // 0, with no status byte checked first.
            ParsedBuffer pbRand = getLLVARBuffer(rdata, 0);

            return pbRand.data;
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * Load kek key
     *
     * @param keyGroup   kek group
     * @param keyIndex   kek index
     * @param kekCheck   check value:
     *                   3 bytes when given
     * @param kekEncrypt load kek encrypt cipher
     * @return true or false
     * @throws PINPADException
     * @throws SDKException
     */
    public boolean loadKEK(byte keyGroup, byte keyIndex, byte[] kekCheck, byte[] kekEncrypt)
            throws PINPADException, SDKException {
        byte[] cmdCode = {(byte) 0x1A, (byte) 0x19};

        // The base size covers group, index and the 2-byte LLVAR length of kekEncrypt. The 3-byte
        // check value and the cipher bytes are added only when they are supplied.
        int cmdDataLen = 1 + 1 + 2;

        if (kekCheck != null) {
            // When a check value is given it must be exactly 3 bytes, because it is sent as a
            // fixed-length field.
            if (kekCheck.length != 3) {
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }

            cmdDataLen += kekCheck.length;
        }

        if (kekEncrypt != null) {
            cmdDataLen += kekEncrypt.length;
        }

        byte[] cmdData = new byte[cmdDataLen];
        int index = 0;

        cmdData[index++] = keyGroup;
        cmdData[index++] = keyIndex;
        index = appandFIXEDBuffer(cmdData, index, kekCheck);
        appendLLVARBuffer(cmdData, index, kekEncrypt);

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(cmdCode, cmdData, 10000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            byte[] rCmdData = rCmdResponse.getData();
            index = 0;

            if (rCmdData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                return true;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * touch screen pinpad
     *
     * @param opType    0X30—开启多密钥界面输密；0X31—关闭多密钥界面输密
     * @param parentTag confirm display of content first-line title
     * @param tlvStr    TLV结构的数据,固定为0z79，存放所有传入参数<br>
     * @throws SDKException
     */
    public byte[] touchScreenPinpad(byte opType, byte parentTag, byte[] tlvStr) throws SDKException {
        byte[] cmdCode = {(byte) 0x1A, (byte) 0x2C};
        byte[] rData;

        // Frame: opType, parentTag, LLVAR tlvStr.
        byte[] cmdData = new byte[1 + 1 + tlvStr.length + 2];
        int index = 0;

        cmdData[index++] = opType;
        cmdData[index++] = parentTag;
        index = appendLLVARBuffer(cmdData, index, tlvStr);

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(cmdCode, cmdData, 10000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            rData = rCmdResponse.getData();
            index = 0;

            if (rData[index++] != 0x00) {
                // Unlike the other commands, a non-zero status here is reported as an SDKException
                // whose message is the status in decimal.
                throw new SDKException(rData[0] + "");
            } else {
                // The status byte is stripped before parsing, so the LLVAR is then read from
                // offset 0 of the copy.
                byte[] tlv = new byte[rData.length - 1];
                System.arraycopy(rData, index, tlv, 0, tlv.length);
                ParsedBuffer buffer = getLLVARBuffer(tlv, 0);
                return buffer.data;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * Get touch screen state
     *
     * @return touch screen state data
     * @throws SDKException
     */
    public byte[] getTouchScreenState() throws SDKException {
        byte[] cmdCode = {(byte) 0x1A, (byte) 0x2D};
        byte[] cmdData = null;

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(cmdCode, cmdData, 10000, 0);

        // The raw data is returned with no response-code or status check.
        return rCmdResponse.getData();
    }

    /**
     * switch touchScreen
     *
     * @param switchcode touchScreen switch state:<br>
     *                   0 close<br>
     *                   1 unlock<br>
     * @param pwd        touchScreen password
     * @param reaction   1: screen has been off 10 seconds to lock the screen<br>
     *                   2: repeated password error five times to lock the screen<br>
     * @param wakeStatus 0: screen lock can not be awakened<br>
     *                   1: screen lock shall not wake within 20min<br>
     * @return true or false
     * @throws SDKException
     */
    public boolean switchTouchScreen(byte switchcode, byte[] pwd, byte reaction, byte wakeStatus) throws SDKException {
        byte[] cmdCode = {(byte) 0x1A, (byte) 0x2E};

        // Switch code 0x00 requires a password; other codes may omit it.
        if (switchcode == 0x00 && pwd == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] cmdData = new byte[1 + (pwd == null ? 0 : 2 + pwd.length) + 2];
        int index = 0;

        cmdData[index++] = switchcode;

        // The password LLVAR is written only when pwd is present; otherwise reaction directly
        // follows the switch code.
        if (pwd != null) {
            index = appendLLVARBuffer(cmdData, index, pwd);
        }

        cmdData[index++] = reaction;
        cmdData[index++] = wakeStatus;

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(cmdCode, cmdData, 10000, 0);

        // Failure is reported as false, not as an exception.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * switch interruptTouchScreen
     *
     * @param switchcode interruptTouchScreen switchcode
     * @return true or false
     * @throws SDKException
     */
    public boolean switchInterruptTouchScreen(byte switchcode) throws SDKException {
        byte[] cmdCode = {(byte) 0x1A, (byte) 0x2F};

        // Only 0x00 and 0x01 are accepted as switch codes.
        if (switchcode != 0x00 && switchcode != 0x01) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] cmdData = new byte[1];
        int index = 0;

        cmdData[index++] = switchcode;

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(cmdCode, cmdData, 10000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Load Dukpt key
     *
     * @param dstKeyType  DUKPT密钥类型
     *                    0x00：dukpt des 双倍长
     *                    0x01：dukpt sm4
     * @param dstKeyIndex 为密钥索引 2~19（0 和 1 号位置被系统使用）
     * @param keyUsage    key使用方式
     *                    PEDDUKPTKEY key 为 DUKPT KEY
     * @param ksn         key sn
     * @param dukptKey    需要加载的密钥密文
     * @param optData     可选参数
     * @return Return the verification value.
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] loadDukptKey(byte dstKeyType, byte dstKeyIndex, byte keyUsage,
                               byte[] ksn, byte[] dukptKey, byte[] optData)
            throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x17};

        if (dukptKey == null || ksn == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] cmdData;
        int index;

        // optLen already includes the 2-byte length prefix for optData, so the size sum adds no
        // separate 2 for it.
        int optLen = optData == null ? 2 : optData.length + 2;
        // Frame: type, index, LLVAR KSN, LLVAR key, usage, LLVAR optData.
        cmdData = new byte[1 + 1 + 2 + ksn.length + 2 + dukptKey.length + 1 + optLen];
        index = 0;
        cmdData[index++] = dstKeyType;
        cmdData[index++] = dstKeyIndex;
        index = appendLLVARBuffer(cmdData, index, ksn);
        index = appendLLVARBuffer(cmdData, index, dukptKey);
        cmdData[index++] = keyUsage;
        appendLLVARBuffer(cmdData, index, optData);

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            byte[] rCmdData = rCmdResponse.getData();
            if (rCmdData[0] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                // The check value is an LLVAR field that begins right after the status byte.
                ParsedBuffer pb = getLLVARBuffer(rCmdData, 1);

                return pb.data;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * 读当前有效的 KSN（计数器值）
     *
     * @return 按 T 排序后的 ksn（ksn{10 字节} + T{3 字节}）
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] getCurrentukptKsn()
            throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x31};

        byte[] cmdData = null;
        int index;

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            byte[] rCmdData = rCmdResponse.getData();

            index = 0;

            if (rCmdData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                ParsedBuffer pb = getLLVARBuffer(rCmdData, index);

                return pb.data;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * dukpt key exist or not
     *
     * @param keyIndex
     * @return boolean
     * @throws PINPADException
     * @throws SDKException
     */
    public boolean isDukptKeyExist(byte keyIndex)
            throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x33};

        byte[] cmdData = new byte[1];
        cmdData[0] = keyIndex;

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            byte[] rCmdData = rCmdResponse.getData();
            // Any non-zero status is read as "no key" rather than as an error.
            if (rCmdData[0] != 00) {
                return false;
            } else {
                return true;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * delete terminal dukptkey
     *
     * @throws PINPADException
     * @throws SDKException
     */
    public void delDukptKey(byte keyIndex)
            throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x32};
        byte[] cmdData;
        byte[] rCmdData;

        cmdData = new byte[1];
        cmdData[0] = keyIndex;

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            rCmdData = rCmdResponse.getData();
            // Returns normally only when the status byte is zero.
            if (rCmdData[0] != 0) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

    /**
     * Set Dukpt encrypt
     *
     * @param dstKeyType  密钥类型
     *                    0x00：dukpt des 双倍长
     *                    0x01：dukpt des aes
     * @param keyGroup    是本质上是主密钥区，对应密钥使用类型
     * @param keyIndex    主密钥区中的索引, 由于需要预留和系统使用，
     *                    取值范围 2~19（0 和 1 号位置被系统使用）
     * @param encType     加解密类型:
     *                    0x00: 分组加密 (适用于 CBC/ECB 等需要异或变量参与运算的多分组加解密模式)
     *                    0x01: 分组解密
     *                    0x10: 独立分组数据加密 (独立分组数据指的是：每个分组输入数据之间、加密分组间不需要传递变量)
     *                    0x11: 独立分组数据解密
     * @param keyUsage    key使用方式
     * @param data        待运算数据
     * @param iv          initialize vector
     * @param optData     可选参数:缺省为系统默认值
     * @return Return is the result of the operation.
     * @throws SDKException
     * @throws PINPADException
     */
    public byte[] encryptByWKey(byte dstKeyType, byte keyGroup, byte keyIndex,
                                byte encType, byte keyUsage, byte[] data,
                                byte[] iv, byte[] optData)
            throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x34};

        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] cmdData;
        int index;
        int optLen = optData == null ? 0 : optData.length;
        ModelInfo modelInfo = TerminalCommand.getInstance().getModelInfo();
        if ((modelInfo.getModelType() == 1 && modelInfo.getModelVariant() > 122)
                || modelInfo.getModelType() == 4
                || modelInfo.getModelType() == 7
                || modelInfo.getModelType() == 8
                || modelInfo.getModelType() == 9
                || modelInfo.getModelType() == 10
                || modelInfo.getModelType() == 6
        ) {
            // Frame: dstKeyType, keyGroup, keyIndex, encType, keyUsage, LLVAR data, fixed IV (16
            // or 8 bytes by model), LLVAR optData.
            cmdData = new byte[1 + 1 + 1 + 1 + 1 + 2 + data.length + 16 + 2 + optLen];
            index = 0;
            cmdData[index++] = dstKeyType;
            cmdData[index++] = keyGroup;
            cmdData[index++] = keyIndex;
            cmdData[index++] = encType;
            cmdData[index++] = keyUsage;
            index = appendLLVARBuffer(cmdData, index, data);
            byte[] iVector = new byte[16];

            if (iv != null && iv.length <= 16) {
                System.arraycopy(iv, 0, iVector, 0, iv.length);
            }

            index = appandFIXEDBuffer(cmdData, index, iVector);
            appendLLVARBuffer(cmdData, index, optData);
        } else {
            cmdData = new byte[1 + 1 + 1 + 1 + 1 + 2 + data.length + 8 + 2 + optLen];
            index = 0;
            cmdData[index++] = dstKeyType;
            cmdData[index++] = keyGroup;
            cmdData[index++] = keyIndex;
            cmdData[index++] = encType;
            cmdData[index++] = keyUsage;
            index = appendLLVARBuffer(cmdData, index, data);
            byte[] iVector = new byte[8];

            if (iv != null && iv.length <= 8) {
                System.arraycopy(iv, 0, iVector, 0, iv.length);
            }

            index = appandFIXEDBuffer(cmdData, index, iVector);
            appendLLVARBuffer(cmdData, index, optData);
        }

        // execute command
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            byte[] rCmdData = rCmdResponse.getData();
            index = 0;

            if (rCmdData[index++] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                // A fixed 10-byte field sits between the status byte and the result LLVAR and is
                // skipped. The result therefore starts at offset 11.
                index += 10;
                ParsedBuffer pb = getLLVARBuffer(rCmdData, index);
                return pb.data;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }


    /**
     * Sends the DUKPT key index and returns the LLVAR field that follows a zero status byte.
     */
    public byte[] initDukpt(byte dstKeyIndex) throws SDKException, PINPADException {
        final byte[] CMD_CODE = {(byte) 0x1A, (byte) 0x36};

        byte[] cmdData = new byte[1];
        cmdData[0] = dstKeyIndex;
        CommandResponse rCmdResponse = TransferManager.getInstance().transceive(CMD_CODE, cmdData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rCmdResponse.getRspCode())) {
            byte[] rCmdData = rCmdResponse.getData();
            if (rCmdData[0] != 0x00) {
                throw new PINPADException(StringUtil.byte2HexStr(
                        new byte[]{rCmdData[0]}
                ));
            } else {
                ParsedBuffer pb = getLLVARBuffer(rCmdData, 1);
                return pb.data;
            }
        } else {
            throw new SDKException(rCmdResponse.getRspCode());
        }
    }

}
