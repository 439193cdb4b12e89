/*
 * Wraps PIN pad operations (key check values, PIN blocks, MACs, encryption, key loading, erasing
 * and lookup) as commands sent to the terminal through the shared Transfer instance. Each method
 * builds a two-byte command code and a payload of single bytes, fixed blocks and two-byte
 * length-prefixed fields, sized exactly before filling, then calls translate with a timeout
 * argument. A reply is accepted only when its result code equals the first OK code; otherwise an
 * SDKException carries that code. Most commands then read a device status byte at the start of the
 * data: zero means success, and any other value is thrown as a PINPADException holding that byte
 * as two hex digits. Some methods ask DeviceCommand for the model to pick an 8- or 16-byte initial
 * vector.
 */
package com.evretec.command.pin;

import com.evretec.command.BaseCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.Transfer;
import com.evretec.command.control.ModelInfo;
import com.evretec.command.device.DeviceCommand;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.ped.MACResult;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

/**
 * Class for PIN Pad Commands.
 */
public class PinPadCommands
  extends BaseCommand
{
  /**
   * Lazily created shared instance returned by getInstance; the class holds no other state, so
   * every call builds its payload from its arguments alone.
   */
  private static PinPadCommands panPadCommands = null;

  /**
   * Creates the instance on the first call and returns that same object on every later call, since
   * the field is assigned only while it is still null.
   */
  public static PinPadCommands getInstance()
  {
    if (panPadCommands == null) {
      panPadCommands = new PinPadCommands();
    }
    return panPadCommands;
  }

    /**
     * 计算密钥的校验值.
     * 
     * @param keyType 密钥类型
     * @param keyIndex 密钥索引
     * @param algorithm 使用的加密算法
     * @param mode 算法使用的模式
     * @param key 密钥数据，不可为null
     * @param iv 初始化向量，可为null
     * @return 密钥的校验值，密钥类型为17、18、19时为16字节，否则为8字节
     * @throws SDKException Internal SDK error , for example, failed to communicate with the terminal.
     * @throws PINPADException Device error.
     */
    public byte[] calcKeyCheckValue(byte keyType, byte keyIndex,
                                    byte algorithm, byte mode, byte[] key,
                                    byte[] iv) throws SDKException,
                                                      PINPADException {
        // The buffer has 5 bytes for keyType, keyIndex, algorithm and the key's 2-byte length,
        // then the key, the mode byte, and 2 length bytes plus the iv. The iv length bytes are
        // reserved even when iv is null. Example: a 16-byte key with no iv gives 5 + 16 + 2 + 0 +
        // 1 = 24 bytes.
        byte[] cmd = new byte[] { 0x1A, 0x05 };
        if (key == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int ivlen;
        if (iv == null) {
            ivlen = 0;
        } else {
            ivlen = iv.length;
        }

        int buflen = 5 + key.length + 2 + ivlen + 1;
        byte[] sendData = new byte[buflen];
        int offset = 0;
        sendData[offset++] = keyType;
        sendData[offset++] = keyIndex;
        sendData[offset++] = algorithm;
        // The key goes in as a length-prefixed field. The returned offset must be kept so that
        // mode lands right after the key data.
        offset = appendLLVARBuffer(sendData, offset, key);
        sendData[offset++] = mode;
        // The iv field comes last, so the returned offset is not needed.
        appendLLVARBuffer(sendData, offset, iv);
        CommandResponse response =
            Transfer.getInstance().translate(cmd, sendData, 10000, 0);
        // Only the first entry of the OK code list is accepted. Any other code goes straight to
        // the SDKException in the else branch, without the data being read.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            
            byte[] responseData = response.getData();
            int index = 0;
            // The first data byte is the device status. The check value starts at index 1.
            byte result = responseData[index++];
            if (result == 0) {
                byte[] key_result = null;
                // Key types 17, 18 and 19 return a 16-byte value, so the reply must hold at least
                // 17 bytes (status plus value). Every other type needs 9. A shorter reply is
                // reported as SDK_CMD_TERMINAL_RESULT and no bytes are copied.
                if (keyType == 17
                        || keyType == 18
                        || keyType == 19) {
                    if (responseData.length < 17) {
                        throw new SDKException(
                                SDKException.SDK_CMD_TERMINAL_RESULT);
                    }
                    key_result = new byte[16];
                } else {
                    if (responseData.length < 9) {
                        throw new SDKException(
                                SDKException.SDK_CMD_TERMINAL_RESULT);
                    }
                    key_result = new byte[8];
                }
                System.arraycopy(responseData, index, key_result, 0,
                    key_result.length);
                return key_result;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * 采用指定的PIN block 格式计算PIN block.
     * 
     * @param keyType
     *            密钥类型
     * @param algorithm
     *            加密算法
     * @param blockDirection
     *            PIN BLOCK方向
     * @param isSequence
     *            是否按顺序
     * @param PINBlockFormat
     *            PIN BLOCK格式，为3时返回16字节，否则返回8字节
     * @param ASN
     *            卡号数据，不可为null
     * @param userData
     *            附加数据，可为null
     * @return PIN BLOCK
     * @throws SDKException
     *             Internal SDK error , for example, failed to communicate with the terminal.
     * @throws PINPADException
     *             Device error.
     */
    public byte[] calcPinBlockWithMode(byte keyType, byte algorithm,
                                       byte blockDirection, boolean isSequence,
                                       int PINBlockFormat, byte[] ASN,
                                       byte[] userData) throws SDKException,
                                                               PINPADException {
        // ASN is required. userData may be null, in which case its length counts as zero but its 2
        // length bytes are still reserved.
        byte[] cmd = new byte[] { 0x1A, 0x02 };
        if (ASN == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int userDatalen;
        if (userData == null) {
            userDatalen = 0;
        } else {
            userDatalen = userData.length;
        }

        // The 7 fixed bytes are keyType, algorithm, blockDirection, the sequence flag, the format
        // byte and the 2-byte ASN length. The last 2 are userData's length. Example: a 12-byte ASN
        // and no userData gives 7 + 12 + 2 + 0 = 21.
        int buflen = 7 + ASN.length + 2 + userDatalen;
        byte[] sendData = new byte[buflen];
        int offset = 0;
        sendData[offset++] = keyType;
        sendData[offset++] = algorithm;
        sendData[offset++] = blockDirection;
        // The boolean is sent as one byte: 1 for true, 0 for false.
        sendData[offset++] = (byte) (isSequence ? 1 : 0);
        // The int format is cast to a byte, so only its low 8 bits reach the terminal. The
        // comparison with 3 when reading the reply still uses the full int.
        sendData[offset++] = (byte) PINBlockFormat;
        // Here the ASN length prefix is written by hand from LengthUtil, and the ASN bytes are
        // copied after it. The userData field's start is then computed as offset plus ASN.length,
        // because offset is not advanced past the ASN copy.
        byte len[] = LengthUtil.len2LLVAR(ASN.length);
        sendData[offset++] = len[0];
        sendData[offset++] = len[1];
        System.arraycopy(ASN, 0, sendData, offset, ASN.length);
        appendLLVARBuffer(sendData, offset + ASN.length, userData);
       
        CommandResponse response =
            Transfer.getInstance().translate(cmd, sendData, 5000, 0);
        
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] responseData = response.getData();
            int index = 0;
            byte result = responseData[index++];
            if (result == 0) {
                byte[] key_result = null;
                // Format 3 returns a 16-byte PIN block and needs at least 17 reply bytes. Any
                // other format returns 8 bytes and needs at least 9. A short reply raises
                // SDK_CMD_TERMINAL_RESULT.
                if (PINBlockFormat == 3) {
                    if (responseData.length < 17) {
                        throw new SDKException(
                                SDKException.SDK_CMD_TERMINAL_RESULT);
                    }
                    key_result = new byte[16];

                } else {
                    if (responseData.length < 9) {
                        throw new SDKException(
                                SDKException.SDK_CMD_TERMINAL_RESULT);
                    }
                    key_result = new byte[8];
                }
                System.arraycopy(responseData, index, key_result, 0,
                    key_result.length);
                return key_result;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }
    /**
     * 计算MAC.
     * 
     * @param keyType
     *            密钥类型
     * @param keyIndex
     *            密钥索引
     * @param algorithm
     *            算法
     * @param mode
     *            使用算法模式
     * @param data
     *            计算MAC的数据，不可为null，按8字节补齐
     * @param value
     *            初始化向量预置
     * @param macType
     *            MAC类型，为2时返回16字节MAC，否则返回8字节MAC
     * @param commandAreaAndPadding
     *            命令域，可为null
     * @param pad
     *            默认填写0
     * @return 算得的MAC
     * @throws SDKException Internal SDK error , for example, failed to communicate with the terminal.
     * @throws PINPADException Device error.
     */
    public MACResult calcMac(byte keyType, byte keyIndex, byte algorithm,
                             byte mode, byte[] data, byte[] value,
                             byte macType, byte[] commandAreaAndPadding,
                             byte pad) throws SDKException, PINPADException {

        // data is required. It is copied into a zero-filled buffer rounded up to a multiple of 8.
        // Example: 13 bytes leaves mod 5, so 3 zero bytes are added to make 16. Exactly 16 bytes
        // stays 16.
        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int datalen = data.length;
        int mod = datalen % 8;
        if (mod != 0) {
            datalen += 8 - mod;
        }
        byte[] _data = new byte[datalen];
        System.arraycopy(data, 0, _data, 0, data.length);
        int cmdlen;
        int CPADlen;
        if (commandAreaAndPadding == null) {
            CPADlen = 0;
        } else {
            CPADlen = commandAreaAndPadding.length;
        }
        // The model is fetched from DeviceCommand on every call. That is a separate exchange with
        // the terminal before the MAC command itself.
        ModelInfo deviceinfo = DeviceCommand.getInstance().getModelInfo();
        byte[] cmd = null;
        // The 17 fixed bytes are keyType, keyIndex, algorithm, mode, the 2-byte data length, an
        // 8-byte initial vector, macType and the 2-byte length of the command area. The trailing 1
        // is the pad byte. Example: 16 bytes of data and no command area gives 17 + 16 + 0 + 1 =
        // 34.
        cmdlen = 17 + _data.length + CPADlen + 1;
        // 根据设备类型与版本使用16字节的初始化向量
        if ((deviceinfo.getType() == 1 && deviceinfo.getVersion() > 122)
                || deviceinfo.getType() == 4 || deviceinfo.getType() == 5) {
            // Type 1 above version 122, type 4 and type 5 take a 16-byte initial vector, so 8 more
            // bytes are reserved. This test must match the one used when the vector is filled, or
            // the buffer size and contents would disagree.
            cmdlen += 8;
        }
        cmd = new byte[] { 0x1A, 0x4 };

        byte[] cmdBuf = new byte[cmdlen];
        int offset = 0;
        cmdBuf[offset++] = keyType;
        cmdBuf[offset++] = keyIndex;
        cmdBuf[offset++] = algorithm;
        cmdBuf[offset++] = mode;
        byte[] len = LengthUtil.len2LLVAR(_data.length);
        cmdBuf[offset++] = len[0];
        cmdBuf[offset++] = len[1];
        System.arraycopy(_data, 0, cmdBuf, offset, _data.length);
        offset += _data.length;
        // 初始化向量预置
        byte[] valueData;
        // The vector is zero-filled to 8 or 16 bytes. A shorter value fills it from the start and
        // leaves the rest zero. A value longer than the slot, or null, is ignored, and an all-zero
        // vector is sent.
        if (((deviceinfo.getType() == 1 && deviceinfo.getVersion() > 122)
                || deviceinfo.getType() == 4 || deviceinfo.getType() == 5)) {
            valueData = new byte[16];
            if (value != null && value.length <= 16) {
                System.arraycopy(value, 0, valueData, 0, value.length);
            }
        } else {
            valueData = new byte[8];
            if (value != null && value.length <= 8) {
                System.arraycopy(value, 0, valueData, 0, value.length);
            }
        }
        // The vector goes in as a fixed field with no length prefix. The terminal therefore relies
        // on the device type to know whether it is 8 or 16 bytes.
        offset = appandFIXEDBuffer(cmdBuf, offset, valueData);
        cmdBuf[offset++] = macType;
        offset = appendLLVARBuffer(cmdBuf, offset, commandAreaAndPadding);
        cmdBuf[offset++] = pad;
        CommandResponse response =
            Transfer.getInstance().translate(cmd, cmdBuf, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] responseData = response.getData();
            int index = 0;
            byte result = responseData[index++];
            if (result == 0) {
                MACResult info = new MACResult();
                // An 8-byte MAC is read unless macType is 0x02, which selects 16 bytes. The bytes
                // following the status byte are copied and returned as a hex string inside
                // MACResult.
                byte[] macdata = new byte[8];
                if (macType == 0x02) {
                    macdata = new byte[16];
                }
                System.arraycopy(responseData, index, macdata, 0,
                    macdata.length);
                info.setMAC(StringUtil.byte2HexStr(macdata));
                return info;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * 安全输入PIN并加密.
     * 
     * @param keyType
     *            密钥类型
     * @param algorithm
     *            算法
     * @param keyIndex
     *            密钥索引
     * @param accountNo
     *            账号，最多20字节，不足部分以0xFF填充
     * @param pinDigit
     *            PIN位数说明，不可为null；算法为4、5、7时可为空串
     * @param userData
     *            附加数据，可为null
     * @param pinLength
     *            PIN长度
     * @return 数组第一个元素为PIN数据的十六进制字符串
     * @throws SDKException
     *             Internal SDK error , for example, failed to communicate with the terminal.
     * @throws PINPADException
     *             Device error.
     */
    public String[] encryptPinBlock(byte keyType, byte algorithm, byte keyIndex,
                                    byte[] accountNo, String pinDigit,
                                    byte[] userData,
                                    byte pinLength) throws SDKException,
                                                           PINPADException {
        // The test groups as pinDigit == null OR (empty AND algorithm not 4, 5 or 7). So null is
        // always rejected, while an empty string is allowed only for algorithms 0x04, 0x05 and
        // 0x07.
        byte[] cmd = new byte[] { 0x1A, 0x1A };
        if ((pinDigit == null || pinDigit.length() <= 0 && algorithm != 0x04
                && algorithm != 0x05 && algorithm != 0x07)) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // The PIN digit text is encoded as GBK bytes. Its byte count, not its character count,
        // sets the length field.
        byte[] _pinData = StringUtil.str2bytesGBK(pinDigit);
        int cmdlen;
        int uderlen;
        if (userData == null) {
            uderlen = 0;
        } else {
            uderlen = userData.length;
        }
        // The 27 fixed bytes are keyType, algorithm, keyIndex, the 20-byte account block, and the
        // 2-byte lengths of the PIN digit and user data fields. The final 1 is pinLength. Example:
        // 3 PIN digit bytes and no userData gives 27 + 3 + 0 + 1 = 31.
        cmdlen = 27 + _pinData.length + uderlen + 1;

        byte[] cmdBuf = new byte[cmdlen];

        int offset = 0;
        cmdBuf[offset++] = keyType;
        cmdBuf[offset++] = algorithm;
        cmdBuf[offset++] = keyIndex;

        // The account block is always 20 bytes, pre-filled with 0xFF. An account of up to 20 bytes
        // overwrites the start. A longer or null account leaves all 20 bytes as 0xFF.
        byte[] valueData = new byte[20];
        Arrays.fill(valueData, (byte) 0xFF);
        if (accountNo != null && accountNo.length <= 20) {
            System.arraycopy(accountNo, 0, valueData, 0, accountNo.length);
        }
        System.arraycopy(valueData, 0, cmdBuf, offset, valueData.length);
        offset += valueData.length;

        offset = appendLLVARBuffer(cmdBuf, offset, _pinData);
        offset = appendLLVARBuffer(cmdBuf, offset, userData);
        cmdBuf[offset++] = pinLength;
        CommandResponse response =
            Transfer.getInstance().translate(cmd, cmdBuf, 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] responseData = response.getData();
            int index = 0;
            byte result = responseData[index++];
            if (result == 0) {
                // On success the PIN data is read as a length-prefixed field after the status
                // byte. It is returned as hex in element 0 of a two-element array, and element 1
                // is left null.
                BaseCommand.LLVarData pindata = getLLVARBuffer(responseData, index);
                String[] datestr = new String[2];
                datestr[0] = StringUtil.byte2HexStr(pindata.data);
                return datestr;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * 验证密钥数据校验值.
     * 
     * @param keyIndex
     *            密钥索引
     * @param value
     *            校验值
     * @return 验证正确时返回true
     * @throws SDKException
     *             Internal SDK error , for example, failed to communicate with the terminal.
     * @throws PINPADException
     *             Device error.
     */
    public boolean verifyKeyData(byte keyIndex, byte[] value)
                                                             throws SDKException,
                                                             PINPADException {
        // value is required. The buffer holds the key index, a 2-byte length and the value, so a
        // 4-byte value makes a 7-byte payload.
        byte[] cmd = new byte[] { 0x1A, 0x1B };
        if (value == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] sendBuf = new byte[3 + value.length];
        int offset = 0;
        sendBuf[offset++] = keyIndex;
        appendLLVARBuffer(sendBuf, offset, value);
        CommandResponse response =
            Transfer.getInstance().translate(cmd, sendBuf, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] responseData = response.getData();
            int index = 0;
            byte result = responseData[index++];
            // True is returned only for status zero. Any other status is thrown rather than
            // returned as false, so callers never see false from this method.
            if (result == 0) {
                return true;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * 得到密钥信息.
     * 
     * @param keyType
     *            密钥类型
     * @param keyIndex
     *            密钥索引，为17、18、19时返回16字节，否则返回8字节
     * @return 密钥信息
     * @throws SDKException Internal SDK error , for example, failed to communicate with the terminal.
     * @throws PINPADException Device error.
     */
    public byte[] getKeyInfo(byte keyType, byte keyIndex)
                                                         throws SDKException,
                                                         PINPADException {
        // The payload is just the key type and index, with no length prefix.
        byte[] cmd = new byte[] { 0x1A, 0x1C };
        byte[] sendBuf = new byte[] { keyType, keyIndex };

        CommandResponse response =
            Transfer.getInstance().translate(cmd, sendBuf, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] responseData = response.getData();
            int index = 0;
            byte result = responseData[index++];
            if (result == 0) {
                byte[] key_result = null;
                // Unlike calcKeyCheckValue, the 16-byte case is chosen by keyIndex being 17, 18 or
                // 19, not by keyType. That case needs a 17-byte reply; every other index gives 8
                // bytes from a reply of at least 9.
                if (keyIndex == 17
                        || keyIndex == 18
                        || keyIndex == 19) {
                    if (responseData.length < 17) {
                        throw new SDKException(
                                SDKException.SDK_CMD_TERMINAL_RESULT);
                    }
                    key_result = new byte[16];
                } else {
                    if (responseData.length < 9) {
                        throw new SDKException(
                                SDKException.SDK_CMD_TERMINAL_RESULT);
                    }
                    key_result = new byte[8];
                }
                System.arraycopy(responseData, index, key_result, 0,
                    key_result.length);
                return key_result;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * 从密钥密文得到密钥值.
     * 
     * @param keyType
     *            密钥类型
     * @param keyIndex
     *            密钥索引
     * @param algorithm
     *            算法
     * @param mode
     *            加密算法的模式
     * @param keyCipher
     *            密钥密文
     * @return 终端返回的密钥数据
     * @throws PINPADException
     *             Device error.
     * @throws SDKException
     *             Internal SDK error , for example, failed to communicate with the terminal.
     */
    public byte[] getKeyValue(byte keyType, byte keyIndex, byte algorithm,
                              byte mode,
                              byte[] keyCipher) throws PINPADException,
                                                       SDKException {
        // keyCipher is required. The 6 fixed bytes are keyType, keyIndex, algorithm, mode and the
        // 2-byte cipher length.
        byte[] cmd = new byte[] { 0x1A, 0x1D };
        if (keyCipher == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] sendBuf = new byte[6 + keyCipher.length];
        int offset = 0;
        sendBuf[offset++] = keyType;
        sendBuf[offset++] = keyIndex;
        sendBuf[offset++] = algorithm;
        sendBuf[offset++] = mode;
        appendLLVARBuffer(sendBuf, offset, keyCipher);
        CommandResponse response =
            Transfer.getInstance().translate(cmd, sendBuf, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] responseData = response.getData();
            int index = 0;
            byte result = responseData[index++];
            if (result == 0) {
                // The key value is the length-prefixed field right after the status byte, returned
                // as parsed by getLLVARBuffer.
                return (getLLVARBuffer(responseData, index)).data;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * 计算加密数据.
     * 
     * @param keyType
     *            密钥类型
     * @param keyIndex
     *            密钥索引
     * @param algorithm
     *            算法
     * @param mode
     *            加密模式
     * @param pinBlock
     *            PIN Block，不可为null
     * @param pinTocken
     *            初始化向量，按设备类型取8或16字节
     * @param pinRandom
     *            随机数据，可为null
     * @return 加密数据
     * @throws SDKException
     *             Internal SDK error , for example, failed to communicate with the terminal.
     * @throws PINPADException
     *             Device error.
     */
    public byte[] calcEncryptedMac(byte keyType, byte keyIndex,
                                      byte algorithm, byte mode,
                                      byte[] pinBlock, byte[] pinTocken,
                                      byte[] pinRandom) throws SDKException,
                                                               PINPADException {
        // pinBlock is required, while pinRandom may be null. The 16 fixed bytes are four header
        // bytes, pinBlock's 2-byte length, an 8-byte vector and pinRandom's 2-byte length.
        // Example: an 8-byte pinBlock and no random data gives 16 + 8 + 0 = 24, or 32 with a
        // 16-byte vector.
        byte[] cmd = new byte[] { 0x1A, 0x03 };

        if (pinBlock == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int pinRandomLen;
        if (pinRandom == null) {
            pinRandomLen = 0;
        } else {
            pinRandomLen = pinRandom.length;
        }

        int buflen = 16 + pinBlock.length + pinRandomLen;
        // 根据设备类型与版本使用16字节的初始化向量
        ModelInfo deviceinfo = DeviceCommand.getInstance().getModelInfo();
        // Only type 1 above version 122 or type 4 get the 16-byte vector here; type 5 stays at 8.
        // The single | on booleans evaluates both sides but gives the same result as ||. The later
        // fill test uses || with the same terms, so the size and contents stay consistent.
        if ((deviceinfo.getType() == 1 && deviceinfo.getVersion() > 122)|deviceinfo.getType()==4) {
            buflen += 8;
        }
        byte[] sendBuffer = new byte[buflen];
        int offset = 0;
        sendBuffer[offset++] = keyType;
        sendBuffer[offset++] = keyIndex;
        sendBuffer[offset++] = algorithm;
        sendBuffer[offset++] = mode;
        offset = appendLLVARBuffer(sendBuffer, offset, pinBlock);
        byte[] valuedata;
        if ((deviceinfo.getType() == 1 && deviceinfo.getVersion() > 122) || deviceinfo.getType()==4) {
            valuedata = new byte[16];
            // pinTocken fills the start of a zero-filled 8- or 16-byte vector. If it is null or
            // longer than that size, it is dropped and zeros are sent.
            if (pinTocken != null && pinTocken.length <= 16) {
                System.arraycopy(pinTocken, 0, valuedata, 0, pinTocken.length);
            }
        } else {
            valuedata = new byte[8];
            if (pinTocken != null && pinTocken.length <= 8) {
                System.arraycopy(pinTocken, 0, valuedata, 0, pinTocken.length);
            }
        }
        offset = appandFIXEDBuffer(sendBuffer, offset, valuedata);
        appendLLVARBuffer(sendBuffer, offset, pinRandom);
        CommandResponse response =
            Transfer.getInstance().translate(cmd, sendBuffer, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] responseData = response.getData();
            int index = 0;
            byte result = responseData[index++];
            if (result == 0) {
                // The result is the length-prefixed field after the status byte.
                BaseCommand.LLVarData outBytes = getLLVARBuffer(responseData, index);
                return outBytes.data;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * Loads a track key in one exchange. The payload is keyType and keyIndex, trackKEY as a raw
     * fixed field when present, then trackKCV as a length-prefixed field. Success returns true,
     * and a nonzero status is thrown as a PINPADException.
     */
    public boolean loadTrackKey(byte keyType, byte keyIndex, byte[] trackKEY,
                                byte[] trackKCV) throws PINPADException,
                                                        SDKException {
        int dataS;
        byte[] cmd = new byte[] { 0x1A, 0x19 };
        // The 4 starting bytes are keyType, keyIndex and the 2-byte length of trackKCV, reserved
        // even when trackKCV is null.
        dataS = 4;
        if (trackKEY != null) {
            // trackKEY, when given, must be exactly 3 bytes. Any other length is rejected before
            // anything is sent. A null trackKEY adds nothing to the size.
            if (trackKEY.length != 3) {
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            } else {
                dataS += trackKEY.length;
            }
        }
        if (trackKCV != null) {
            dataS += trackKCV.length;
        }
        byte[] dataIn = new byte[dataS];
        int offset = 0;

        dataIn[offset++] = keyType;
        dataIn[offset++] = keyIndex;
        // trackKEY is written with no length prefix, so the terminal takes its 3-byte size as
        // fixed.
        offset = appandFIXEDBuffer(dataIn, offset, trackKEY);
        appendLLVARBuffer(dataIn, offset, trackKCV);
        CommandResponse response =
            Transfer.getInstance().translate(cmd, dataIn, 10000, 0);
        if (com.evretec.exception.SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
            .equals(response.getResultCode())) {
            byte[] respData = response.getData();
            int index = 0;
            // The status byte is widened to short with sign extension and compared with zero. It
            // is narrowed back to a byte before hex conversion, so the reported text matches the
            // original byte.
            short result = (short) respData[index++];
            if (result == 0) {
                return true;
            } else {
                throw new PINPADException(
                    com.evretec.utils.StringUtil.byte2HexStr(new byte[] {
                                                                   (byte) result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * 加密输入的数据.获得密文(DATA).
     * 
     * @param keyType
     *            密钥类型
     * @param keyIndex
     *            密钥索引
     * @param text
     *            正文数据
     * @return 密文数据
     * @throws SDKException  Internal SDK error , for example, failed to communicate with the terminal.
     */
    public byte[] getDataEncrypted(byte keyType, byte keyIndex, byte[] text)
                                                                            throws SDKException {
        // text is not checked for null, so a null text throws a NullPointerException at
        // text.length. The 4 extra bytes are keyType, keyIndex and the 2-byte text length.
        byte[] cmd = new byte[] { 0x1A, 0x2C };
        int buflen = 4 + text.length;
        int offset = 0;
        byte[] sendBuf = new byte[buflen];
        sendBuf[offset++] = keyType;
        sendBuf[offset++] = keyIndex;
        offset = appendLLVARBuffer(sendBuf, offset, text);
        CommandResponse response =
            Transfer.getInstance().translate(cmd, sendBuf, 10000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            int i = 0;
            byte[] outrespData = response.getData();
            // The status byte is read into a short with sign extension. Example: 0xFF becomes -1.
            short result = outrespData[i++];
            if (result == 0) {
                // Everything after the status byte is copied to a new array, and the
                // length-prefixed ciphertext is parsed from index 0. That reads the same bytes as
                // parsing the original reply from index 1.
                byte[] respData = new byte[outrespData.length - 1];
                System.arraycopy(outrespData, i, respData, 0, respData.length);
                BaseCommand.LLVarData outBytes = getLLVARBuffer(respData, 0);
                return outBytes.data;
            } else {
                // A nonzero status is thrown as an SDKException whose text is the decimal value,
                // such as "-1" for 0xFF, rather than as a PINPADException with hex text.
                throw new SDKException(result + "");
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * 获得密钥版本(KVER)
     * 
     * @return 密钥版本
     * @throws SDKException
     *             Internal SDK error , for example, failed to communicate with the terminal.
     */
    public byte[] getKeyVersion() throws SDKException {
        // Sends no payload. The reply data is returned as is, whatever the result code: neither
        // the code nor any status byte is checked or stripped.
        byte[] cmd = new byte[] { 0x1A, 0x2D };
        CommandResponse response =
            Transfer.getInstance().translate(cmd, null, 10000, 0);
        return response.getData();
    }

    /**
     * 配置数字键盘.
     * 
     * @param LayoutKey
     *            布局类型，为0时LayoutData不可为null
     * @param LayoutData
     *            键盘布局数据，可为null
     * @param Keymode
     *            键盘模式
     * @param Sound
     *            是否开启按键音
     * @return 若成功，返回true，否则返回false
     * @throws SDKException
     *             Internal SDK error , for example, failed to communicate with the terminal.
     */
    public boolean configurePin(byte LayoutKey, byte[] LayoutData,
                                byte Keymode, byte Sound) throws SDKException {
        byte[] cmd = new byte[] { 0x1A, 0x2E };
        // Layout type 0 requires layout data. For any other layout type, null data simply leaves
        // the length-prefixed field out of the payload.
        if (LayoutKey == 0x00 && LayoutData == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // The size is one LayoutKey byte, a 2-byte length and the data when present, then Keymode and Sound.
        byte[] dataIn = new byte[1 + (LayoutData == null ? 0 : 2 + LayoutData.length) + 1 + 1];
        int offset = 0;
        dataIn[offset++] = LayoutKey;
        if (LayoutData != null)
            offset = appendLLVARBuffer(dataIn, offset, LayoutData);
        dataIn[offset++] = Keymode;
        dataIn[offset++] = Sound;
        CommandResponse response =
            Transfer.getInstance().translate(cmd, dataIn, 10000, 0);
        // Only the result code decides the outcome. A non-OK code returns false instead of
        // throwing, and no status byte in the data is examined.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置数字键盘模式.
     * 
     * @param Keymode
     *            键盘模式，只能为0或1
     * @return 若成功，返回true，否则返回false
     * @throws SDKException
     *             Internal SDK error , for example, failed to communicate with the terminal.
     */

    public boolean setKeyboardMode(byte Keymode) throws SDKException {
        byte[] cmd = new byte[] { 0x1A, 0x2F };
        // Only modes 0x00 and 0x01 are accepted. Anything else is rejected before sending.
        if (Keymode != 0x00 && Keymode != 0x01) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int dataLen = 1;
        byte[] dataIn = new byte[dataLen];
        int offset = 0;
        dataIn[offset++] = Keymode;
        CommandResponse response =
            Transfer.getInstance().translate(cmd, dataIn, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            return true;
        } else {
            return false;
        }
    }

/**
 * 加密磁道数据.
 * 
 * @param keyType
 *            密钥类型
 * @param keyIndex
 *            密钥索引
 * @param trackIndex
 *            磁道索引
 * @param pan
 *            卡号，不可为null
 * @param mode
 *            加密模式，不可为null
 * @param innerTrackData
 *            内部磁道数据，可以为空
 * @return 返回被加密的数据
 * @throws PINPADException
 *             Device error.
 * @throws SDKException
 *             Internal SDK error , for example, failed to communicate with the terminal.
 */
    public byte[] getTrackEncrypted(byte keyType, byte keyIndex,
                                       byte trackIndex, byte[] pan,
                                       byte[] mode,
                                       byte[] innerTrackData) throws SDKException,
                                                                     PINPADException {
        byte[] cmd = new byte[] { 0x1A, 0x17 };
        // pan and mode are both required, while innerTrackData may be null. innertracklen always
        // counts the field's 2 length bytes, plus the data when present.
        if (mode == null || pan == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        int innertracklen;
        if (innerTrackData == null) {
            innertracklen = 2;
        } else {
            innertracklen = 2 + innerTrackData.length;
        }

        // The layout is keyType and keyIndex, the length-prefixed pan, the length-prefixed mode,
        // one trackIndex byte, then the length-prefixed track data. Example: a 16-byte pan, a
        // 1-byte mode and no track data gives 3 + 16 + 2 + 1 + 2 + 2 = 26.
        int buflen = 3 + pan.length + 2 + mode.length + 2 + innertracklen;
        byte[] sendBuffer = new byte[buflen];
        int offset = 0;

        sendBuffer[offset++] = keyType;
        sendBuffer[offset++] = keyIndex;

        // The pan and mode prefixes are written by hand from LengthUtil, with offset advanced past
        // each copy. trackIndex is placed after mode even though it comes before pan in the
        // parameter list.
        byte[] datalengh = LengthUtil.len2LLVAR(pan.length);
        sendBuffer[offset++] = datalengh[0];
        sendBuffer[offset++] = datalengh[1];

        System.arraycopy(pan, 0, sendBuffer, offset, pan.length);
        offset += pan.length;

        datalengh = LengthUtil.len2LLVAR(mode.length);
        sendBuffer[offset++] = datalengh[0];
        sendBuffer[offset++] = datalengh[1];

        System.arraycopy(mode, 0, sendBuffer, offset, mode.length);
        offset += mode.length;
        sendBuffer[offset++] = trackIndex;
        // LLVAR - TrackData
        appendLLVARBuffer(sendBuffer, offset, innerTrackData);
        CommandResponse response =
            Transfer.getInstance().translate(cmd, sendBuffer, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] responseData = response.getData();
            int index = 0;
            byte result = responseData[index++];
            if (result == 0) {
               
                // The encrypted track data is the length-prefixed field right after the status
                // byte.
                BaseCommand.LLVarData outBytes = getLLVARBuffer(responseData, index);
                return outBytes.data;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }
        /**
		 * 加密PIN得到PIN block.
		 * 
		 * @param keyType
		 *            密钥类型
		 * @param keyIndex
		 *            密钥索引
		 * @param direction
		 *            方向
		 * @param algorithm
		 *            加密算法
		 * @param LayoutKey
		 *            键盘布局
		 * @param pan
		 *            卡号数据，不可为null
		 * @param dataWithRandom
		 *            初始化向量，按设备类型取8或16字节
		 * @param userData
		 *            附加数据，可为null
		 * @return 加密后的PIN block
		 * @throws PINPADException
		 *             Device error.
		 * @throws SDKException
		 *             Internal SDK error , for example, failed to communicate with the terminal.
		 */
    public byte[] getPinBlockEx(byte keyType, byte keyIndex,
                                byte direction, byte algorithm, byte LayoutKey, byte[] pan,
                                byte[] dataWithRandom,
                                byte[] userData) throws SDKException,
                                                        PINPADException {
        // pan is required. userData may be null but still gets its 2 length bytes.
        byte[] cmd = new byte[] { 0x1A, 0x34 };
        if (pan == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int uderlen;
        if (userData == null) {
            uderlen = 0;
        } else {
            uderlen = userData.length;
        }
        // The 17 fixed bytes are five single bytes (keyType, keyIndex, direction, algorithm,
        // LayoutKey), pan's 2-byte length, an 8-byte vector and userData's 2-byte length. Example:
        // a 10-byte pan and no userData gives 17 + 10 + 0 = 27.
        int buflen = 17 + pan.length + uderlen;

        // 根据设备类型与版本使用16字节的初始化向量
        ModelInfo deviceinfo = DeviceCommand.getInstance().getModelInfo();
        // As in calcEncryptedMac, only type 1 above version 122 or type 4 widen the vector to 16
        // bytes. The size test and the fill test below use the same terms.
        if ((deviceinfo.getType() == 1 && deviceinfo.getVersion() > 122)|deviceinfo.getType()==4) {
            buflen += 8;
        }
        byte[] sendBuffer = new byte[buflen];
        int offset = 0;

        sendBuffer[offset++] = keyType;
        sendBuffer[offset++] = keyIndex;
        sendBuffer[offset++] = direction;
        sendBuffer[offset++] = algorithm;
        sendBuffer[offset++] = LayoutKey;

        offset = appendLLVARBuffer(sendBuffer, offset, pan);
        byte[] valuedata;
        if ((deviceinfo.getType() == 1 && deviceinfo.getVersion() > 122) || deviceinfo.getType() == 4) {
            valuedata = new byte[16];
            // dataWithRandom fills the start of the zero-filled vector. If it is null or longer
            // than the vector, all zeros are sent.
            if (dataWithRandom != null && dataWithRandom.length <= 16) {
                System.arraycopy(dataWithRandom, 0, valuedata, 0, dataWithRandom.length);
            }
        } else {
            valuedata = new byte[8];
            if (dataWithRandom != null && dataWithRandom.length <= 8) {
                System.arraycopy(dataWithRandom, 0, valuedata, 0, dataWithRandom.length);
            }
        }
        offset = appandFIXEDBuffer(sendBuffer, offset, valuedata);

        appendLLVARBuffer(sendBuffer, offset, userData);
        CommandResponse response =
            Transfer.getInstance().translate(cmd, sendBuffer, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] responseData = response.getData();
            int index = 0;
            byte result = responseData[index++];
            if (result == 0) {
                // 跳过结果之后的10个字节
                index += 10;
                
                // The PIN block is parsed as a length-prefixed field starting 10 bytes past the
                // status byte, so on success the reply must hold at least those 11 bytes before
                // the field.
                BaseCommand.LLVarData outBytes = getLLVARBuffer(responseData, index);
                return outBytes.data;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }


/**
 * 请求书写密钥.
 * @param keyType  密钥类型
 * @param keyIndex 密钥索引
 * @return 成功时返回true
 * @throws PINPADException Device error.
 * @throws SDKException Internal SDK error , for example, failed to communicate with the terminal.
 */
    public boolean injectKey(byte keyType, byte keyIndex)
                                                         throws PINPADException,
                                                                SDKException {
        // Sends only the key type and index. The outcome is taken from the status byte: true for
        // zero, otherwise a PINPADException.
        byte[] cmd = new byte[] { 0x1A, 0x1E };
        byte[] sendBuf = new byte[] { keyType, keyIndex };

        CommandResponse response =
            Transfer.getInstance().translate(cmd, sendBuf, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] responseData = response.getData();
            int index = 0;
            byte result = responseData[index++];

            if (result == 0) {
                return true;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * 擦除所有的密钥.
     * 
     * @return 成功时返回true
     * @throws PINPADException
     * @throws SDKException Internal SDK error , for example, failed to communicate with the terminal.
     */
    public boolean eraseAllKeys() throws PINPADException, SDKException {
        byte[] cmd = new byte[] { 0x1A, 0x1F };

        CommandResponse response =
            Transfer.getInstance().translate(cmd, null, 5000, 0);
        // Success depends only on the result code. No status byte is read, and any other code is
        // thrown as an SDKException rather than returned as false.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            return true;
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * 获取随机数.
     * 
     * @param nNumber
     *            请求的随机数长度，最大255字节。
     * @return 随机数
     * @throws SDKException
     *             Internal SDK error , for example, failed to communicate with the terminal.
     */
    public byte[] getRandomNumber(int nNumber) throws SDKException {
        // The requested length must fit in one unsigned byte, 0 through 255. The cast below then
        // keeps the exact value, and 255 is sent as 0xFF.
        if (nNumber < 0x00 || nNumber > 0xFF) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] cmd = new byte[] { 0x1A, 0x2A };
        byte[] sendData = new byte[] { (byte) nNumber };
        CommandResponse respData =
            Transfer.getInstance().translate(cmd, sendData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respData.getResultCode())) {
            // The random bytes are parsed as a length-prefixed field from index 0. This reply is
            // not treated as having a leading status byte.
            BaseCommand.LLVarData outBytes =
                getLLVARBuffer(respData.getData(), 0);
            return outBytes.data;
        } else {
            throw new SDKException(respData.getResultCode());
        }
    }

    /**
     * 获得密钥完整性检查.
     * 
     * @return 密钥完整性检查值
     * @throws SDKException
     *             Internal SDK error , for example, failed to communicate with the terminal.
     * @throws PINPADException
     *             Device error.
     */
    public byte[] getKeyChecksum() throws SDKException, PINPADException {
        // Sends no payload. On success the checksum is the length-prefixed field after the status
        // byte.
        byte[] cmd = new byte[] { 0x1A, 0x31 };

        CommandResponse response =
            Transfer.getInstance().translate(cmd, null, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] responseData = response.getData();
            int index = 0;
            byte result = responseData[index++];
            if (result == 0) {
                BaseCommand.LLVarData outBytes =
                    getLLVARBuffer(responseData, index);
                return outBytes.data;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * 判断密钥是否存在.
     * 
     * @param keyIndex 密钥索引
     * @return 若存在，返回true，否则返回false
     * @throws SDKException Internal SDK error , for example, failed to communicate with the terminal.
     * @throws PINPADException 
     */
    public boolean isKeyPresent(byte keyIndex) throws SDKException, PINPADException {
        byte[] cmd = new byte[] { 0x1A, 0x33 };
        byte[] sendData = new byte[] { keyIndex };
        CommandResponse respData =
            Transfer.getInstance().translate(cmd, sendData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respData.getResultCode())) {
        
        	byte[] responseData = respData.getData();
        	// Any nonzero first data byte is reported as false rather than thrown. A
        	// PINPADException is therefore never raised here, although one is declared.
        	if(responseData[0] != 0x00) return false;
            return true;
        } else {
            throw new SDKException(respData.getResultCode());
        }
    }

    /**
     * 删除指定索引的密钥.
     * 
     * @param indexK  密钥索引
     * @throws SDKException Internal SDK error , for example, failed to communicate with the terminal.
     * @throws PINPADException Device error.
     */
    public void deleteKey(byte indexK) throws SDKException, PINPADException {
        byte[] cmd = new byte[] { 0x1A, 0x32 };
        byte[] sendData = new byte[] { indexK };
        CommandResponse respData =
            Transfer.getInstance().translate(cmd, sendData, 5000, 0);
        // The key index is the whole payload. A zero status returns normally with no value, a
        // nonzero one becomes a PINPADException, and a non-OK result code becomes an SDKException.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respData.getResultCode())) {
            byte[] responseData = respData.getData();
            byte result = responseData[0];
            if (result == 0) {
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[] {
                    result }));
            }
        } else {
            throw new SDKException(respData.getResultCode());
        }

    }


}
