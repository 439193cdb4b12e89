/*
 * Sends pin-pad requests to the terminal and decodes the replies. Each public method packs its
 * arguments into a byte array and sends it with `Transfer.translate` under a two-byte command
 * code. Variable fields carry a two-byte length prefix (`appendLLVARBuffer`) and fixed fields
 * carry none (`appandFIXEDBuffer`). Most replies are checked in two stages. A transport response
 * code other than OK raises an `SDKException`; a nonzero first data byte raises a
 * `PINPADException` holding that byte as hex. Several methods first ask `DeviceCommand` for the
 * model info, and the answer decides whether an initialisation-vector field is 8 or 16 bytes wide.
 */
package com.evretec.command.pinpad;

import com.evretec.command.BaseCommand;
import com.evretec.command.Transfer;
import com.evretec.command.TransferResponse;
import com.evretec.command.device.DeviceCommand;
import com.evretec.command.control.ModelInfo;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.ped.MACResult;
import com.evretec.utils.ByteUtil;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

/**
 * Gets its buffer helpers from `BaseCommand`, including the LLVAR and fixed-width append and read
 * methods and the `BufferField` result with its `data` and `offset`.
 */
public class PinPadCommands extends BaseCommand {

    /**
     * Shared instance. It is created lazily by `getInstance` and reused by every later call,
     * including the calls inside `encryptDataInBlocks`.
     */
    private static PinPadCommands instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every call after it.
     * The class holds no per-call state, so every caller shares one object.
     */
    public static PinPadCommands getInstance() {
        if (null == instance) {
            instance = new PinPadCommands();
        }
        return instance;
    }

    /**
     * @Title: encryptData
     * @Description: 使用指定密钥处理数据（指令 0x1A 0x05）
     * @param mode
     *            高4位不为0时返回16字节结果，否则返回8字节结果
     * @param in
     *            需要处理的数据，不能为空
     * @return 如果成功，返回计算的数据
     */
    public byte[] encryptData(byte mode, byte keyType, byte keyIndex, byte[] in, byte flag,
                              byte[] extra, byte[] attr) throws SDKException, PINPADException {
        byte[] cmd = { 0x1A, 0x05 };
        int offset = 0;
        if (in == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // A null `attr` or `extra` counts as length zero, but the sizing below still reserves its
        // two-byte length slot.
        int nAttrLen = (null == attr) ? 0 : attr.length;
        int nExtLen = (null == extra) ? 0 : extra.length;

        // 5 is the three header bytes plus the length prefix of `in`, 1 is `flag`, and each 2 is a
        // length prefix. For example, 8 bytes of `in` with no `extra` or `attr` gives
        // 5+8+1+2+0+2+0 = 18 bytes.
        byte[] reqData = new byte[5 + in.length + 1 + 2 + nExtLen + 2 + nAttrLen];
        reqData[offset++] = mode;
        reqData[offset++] = keyType;
        reqData[offset++] = keyIndex;
        // `appendLLVARBuffer` returns the offset just past what it wrote, so every following field
        // chains from the returned value.
        offset = appendLLVARBuffer(reqData, offset, in);
        reqData[offset++] = flag;
        offset = appendLLVARBuffer(reqData, offset, extra);
        appendLLVARBuffer(reqData, offset, attr);

        // Blocks until the terminal answers. This command passes 10000 as the third argument,
        // where most others pass 5000.
        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 10000, 0);
        // The first check is on the transport-level response code. Only when it matches the first
        // OK code is the payload read, and its byte 0 is the device's own result.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte[] r = rsp.getData();
            int index = 0;
            byte result = r[index++];
            if (result == 0) {
                byte[] ret = null;
                // Any bit set in the high four bits of `mode` selects a 16-byte result. So 0x10 or
                // 0x31 give 16 bytes and 0x01 gives 8. The length checks count the leading result
                // byte, hence 17 and 9.
                if ((mode & 0xF0) != 0) {
                    if (r.length < 17) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }
                    ret = new byte[16];
                }
                else {
                    if (r.length < 9) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }
                    ret = new byte[8];
                }
                // Copies only the expected width after the result byte and ignores any bytes
                // beyond it.
                System.arraycopy(r, index, ret, 0, ret.length);
                return ret;
            }
            else {
                // The device result is turned into a hex string, so a result byte of 0x0A becomes
                // an exception message of "0A".
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Computes a MAC, with a flag telling the terminal whether to update its IV and an explicit
     * MAC mode. The result width follows `macMode`, not `mode`.
     */
    public byte[] getMacWithMode(byte mode, byte keyType, byte keyIndex, boolean updateIv, int macMode,
                                 byte[] in, byte[] iv, byte[] attr) throws SDKException, PINPADException {
        byte[] cmd = { 0x1A, 0x02 };
        if (in == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int index = 0;
        int ninitialization = (null == iv) ? 0 : iv.length;
        int nattr = (null == attr) ? 0 : attr.length;

        // 7 covers the five single-byte header fields plus the two-byte length of `in`. Each 2
        // that follows is the length prefix for `iv` and for `attr`, which are still reserved when
        // those arrays are null.
        byte[] reqData = new byte[7 + in.length + 2 + ninitialization + 2 + nattr];
        reqData[index++] = mode;
        reqData[index++] = keyType;
        reqData[index++] = keyIndex;
        // The boolean goes on the wire as one byte, 1 for true and 0 for false.
        reqData[index++] = (byte)(updateIv ? 1 : 0);
        // Only the low 8 bits of the int `macMode` are sent, so values above 255 wrap around.
        reqData[index++] = (byte) macMode;

        // The length prefix is built by hand here with `LengthUtil.len2LLVAR`, where other fields
        // use `appendLLVARBuffer`. Both bytes of the returned array are written in order, ahead of
        // the data.
        byte temp[] = LengthUtil.len2LLVAR(in.length);
        reqData[index++] = temp[0];
        reqData[index++] = temp[1];
        System.arraycopy(in, 0, reqData, index, in.length);
        index += in.length;
        index = appendLLVARBuffer(reqData, index, iv);
        appendLLVARBuffer(reqData, index, attr);

        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte[] r = rsp.getData();
            index = 0;
            byte result = r[index++];
            if (result == 0) {
                byte[] ret = null;
                // MAC modes 3, 4, 5 and 6 return 16 bytes, and every other mode returns 8.
                if (macMode == 3 || macMode == 4 || macMode == 5 || macMode == 6) {
                    if (r.length < 17) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }
                    ret = new byte[16];
                }
                else {
                    if (r.length < 9) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }
                    ret = new byte[8];
                }
                System.arraycopy(r, index, ret, 0, ret.length);
                return ret;
            }
            else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Returns the MAC as a hex string inside a `MACResult`. The input is zero-padded to whole
     * 8-byte blocks, and the IV width depends on the device model.
     */
    public MACResult calculateMac(byte mode, byte keyType, byte keyIndex, byte macMode, byte[] in, byte[] iv,
                                  byte macType, byte[] extra, byte endFlag) throws SDKException, PINPADException {
        if (in == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // 数据补齐到8字节的整数倍
        int nInLen = in.length;
        // A 13-byte input becomes 16 bytes (13 + 8 - 5), a 16-byte input stays 16, and an empty
        // input stays 0. The new array zero-fills the padding.
        if ((in.length % 8) != 0) {
            nInLen = in.length + (8 - in.length % 8);
        }
        byte[] realIn = new byte[nInLen];
        System.arraycopy(in, 0, realIn, 0, in.length);
        int nExtLen = (null == extra) ? 0 : extra.length;
        // Fetches the model info from the device, so the request layout is fixed only after that
        // call returns.
        ModelInfo devModelInfo = DeviceCommand.getInstance().getModelInfo();
        // This size assumes an 8-byte IV. It is 4 header bytes, 2 for the input length, the padded
        // input, 8 IV bytes, 1 `macType`, 2 for the extra length, the extra bytes and 1 `endFlag`,
        // which gives 18 plus the two variable lengths.
        byte[] reqData = new byte[17 + realIn.length + nExtLen + 1];
        byte[] fixedIv = null;
        // 不同机型的初始化向量长度不同（8 或 16 字节）
        if ((devModelInfo.getType() == 1 && devModelInfo.getVersion() <= 122)
                || (devModelInfo.getType() == 3)) {
            fixedIv = new byte[8];
            // A shorter IV is copied to the start of the slot and the rest stays zero. An IV
            // longer than 8 bytes is not copied at all, which leaves an all-zero slot.
            if (iv != null && iv.length <= 8) {
                System.arraycopy(iv, 0, fixedIv, 0, iv.length);
            }
        } else {
            // Allocates the array again with 8 more bytes because this branch sends a 16-byte IV.
            // The size must stay in step with the IV width or the later writes overrun.
            reqData = new byte[25 + realIn.length + nExtLen + 1];
            fixedIv = new byte[16];
            if (iv != null && iv.length <= 16) {
                System.arraycopy(iv, 0, fixedIv, 0, iv.length);
            }
        }

        int index = 0;
        reqData[index++] = mode;
        reqData[index++] = keyType;
        reqData[index++] = keyIndex;
        reqData[index++] = macMode;
        byte temp[] = LengthUtil.len2LLVAR(realIn.length);
        reqData[index++] = temp[0];
        reqData[index++] = temp[1];
        System.arraycopy(realIn, 0, reqData, index, realIn.length);
        // The IV goes in without a length prefix, so the terminal relies on its fixed width, which
        // is 8 or 16 by model as chosen above.
        index = appandFIXEDBuffer(reqData, index + realIn.length, fixedIv);
        reqData[index++] = macType;
        index = appendLLVARBuffer(reqData, index, extra);
        reqData[index++] = endFlag;

        byte[] cmd = { 0x1A, 0x04 };
        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte[] r = rsp.getData();
            index = 0;
            byte result = r[index++];
            if (result == 0) {
                MACResult macResult = new MACResult();
                byte[] mac = new byte[8];
                // `macType` 2 reads 16 MAC bytes and any other value reads 8. The bytes are copied
                // without a length check against the response.
                if (macType == 2) {
                    mac = new byte[16];
                }
                System.arraycopy(r, index, mac, 0, mac.length);
                macResult.setMAC(StringUtil.byte2HexStr(mac));
                return macResult;
            }
            else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Sends GBK-encoded text with a 20-byte fill field and returns two hex strings. The first is
     * the length-prefixed result field and the second is the 10 fixed bytes that follow it.
     */
    public String[] encryptText(byte mode, byte keyType, byte keyIndex, byte[] fillData, String text,
                                byte[] extra, byte endFlag) throws SDKException, PINPADException {
        byte[] cmd = { 0x1A, 0x1A };
        // A null text is always rejected. An empty text is accepted only when `keyType` is 4, 5, 7
        // or 8, and any other case falls through to the parameter error at the end.
        if (text != null && (text.length() > 0 || keyType == 4 || keyType == 5 || keyType == 7 || keyType == 8)) {
            // The text is encoded as GBK, so the byte length can differ from the character count.
            byte[] textData = StringUtil.str2bytesGBK(text);
            int nExtLen = (null == extra) ? 0 : extra.length;
            // 27 covers 3 header bytes, the 20 fill bytes and two 2-byte length prefixes. The
            // final 1 is `endFlag`.
            byte[] reqData = new byte[27 + textData.length + nExtLen + 1];
            int index = 0;
            reqData[index++] = mode;
            reqData[index++] = keyType;
            reqData[index++] = keyIndex;
            // 固定20字节，未使用部分填0xFF
            byte[] fixedData = new byte[20];
            Arrays.fill(fixedData, (byte) -1);
            // A `fillData` longer than 20 bytes is ignored, so the field is sent as twenty 0xFF
            // bytes. A shorter one overwrites only the leading bytes.
            if (fillData != null && fillData.length <= 20) {
                System.arraycopy(fillData, 0, fixedData, 0, fillData.length);
            }
            System.arraycopy(fixedData, 0, reqData, index, fixedData.length);
            index = appendLLVARBuffer(reqData, index + fixedData.length, textData);
            index = appendLLVARBuffer(reqData, index, extra);
            reqData[index++] = endFlag;

            // This command passes 1000 as the third argument, which is lower than every other
            // command in the class.
            TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 1000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
                byte[] r = rsp.getData();
                index = 0;
                byte result = r[index++];
                if (result == 0) {
                    // The reply is the result byte, then a length-prefixed field. `field.offset`
                    // then marks where the 10 fixed bytes are read.
                    BaseCommand.BufferField field = getLLVARBuffer(r, index);
                    String[] ret = new String[2];
                    ret[0] = StringUtil.byte2HexStr(field.data);
                    ret[1] = StringUtil.byte2HexStr(getFIXBuffer(r, 10, field.offset).data);
                    return ret;
                }
                else {
                    throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
                }
            }
            else {
                throw new SDKException(rsp.getCode());
            }
        }
        throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
    }


    /**
     * Sends one data block under an index byte and returns true only when the device result is 0.
     * 3 is the index byte plus the two-byte length.
     */
    public boolean loadData(byte index, byte[] data) throws SDKException, PINPADException {
        byte[] cmd = { 0x1A, 0x1B };
        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] reqData = new byte[3 + data.length];
        int offset = 0;
        reqData[offset++] = index;
        // Returns the next offset, which is not needed because the request ends here.
        appendLLVARBuffer(reqData, offset, data);

        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte[] r = rsp.getData();
            byte result = r[0];
            if (result == 0) {
                return true;
            }
            else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Asks for block data by index and type. Types 17, 18 and 19 return 16 bytes and all others
     * return 8, with the result byte counted in the length checks.
     */
    public byte[] getBlockData(byte index, byte type) throws SDKException, PINPADException {
        byte[] cmd = { 0x1A, 0x1C };
        byte[] reqData = { index, type };

        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte[] r = rsp.getData();
            int offset = 0;
            byte result = r[offset++];
            if (result == 0) {
                byte[] ret = null;
                if (type == 17 || type == 18 || type == 19) {
                    if (r.length < 17) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }
                    ret = new byte[16];
                }
                else {
                    if (r.length < 9) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    }
                    ret = new byte[8];
                }
                System.arraycopy(r, offset, ret, 0, ret.length);
                return ret;
            }
            else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Sends four header bytes and a length-prefixed payload, then returns the length-prefixed
     * field from the reply. 6 is the four header bytes plus the two-byte length.
     */
    public byte[] exchangeData(byte mode, byte keyType, byte keyIndex, byte flag, byte[] data)
            throws PINPADException, SDKException {
        byte[] cmd = { 0x1A, 0x1D };
        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] reqData = new byte[6 + data.length];
        int index = 0;
        reqData[index++] = mode;
        reqData[index++] = keyType;
        reqData[index++] = keyIndex;
        reqData[index++] = flag;
        appendLLVARBuffer(reqData, index, data);

        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte[] r = rsp.getData();
            index = 0;
            byte result = r[index++];
            if (result == 0) {
                return getLLVARBuffer(r, index).data;
            }
            else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * 按1024字节分块处理数据，最后一块按算法补齐，每块返回的初始化向量用于下一块
     */
    public byte[] encryptDataInBlocks(byte mode, byte keyType, byte keyIndex, byte algorithm, byte[] in,
                                      byte[] iv, byte[] extra) throws SDKException, PINPADException {
        byte[] out = null;
        // Splits the input into 1024-byte blocks and sends each one through `sendEncryptBlock`.
        // Only the last partial block, or the whole input when it is under 1024 bytes, is
        // zero-padded. Each returned IV is reused for the next block, and all result fields are
        // joined in order.
        int blockCount = in.length / 1024;
        int remain = in.length % 1024;
        // Runs `blockCount` + 1 times. For 2500 bytes that is blocks 0 and 1 of 1024 and block 2
        // of 452, and for 20 bytes it is one pass over the whole input.
        for (int block = 0; block <= blockCount; block++) {
            byte[] data;
            if (blockCount == 0) {
                data = in;
            }
            else if (block == blockCount) {
                // When the length is an exact multiple of 1024, such as 2048, the extra last pass
                // has nothing to send and the joined output is returned.
                if (remain == 0) {
                    return out;
                }
                data = new byte[remain];
                System.arraycopy(in, block * 1024, data, 0, remain);
            }
            else {
                data = new byte[1024];
                System.arraycopy(in, block * 1024, data, 0, 1024);
            }
            // Padding applies only to the single short input or the final partial block. Full
            // 1024-byte blocks are already multiples of 8 and 16.
            if (blockCount == 0 || block == blockCount && remain != 0) {
                if (algorithm != 0 && algorithm != 1) {
                    if (algorithm == 2 || algorithm == 3) {
                        // When `blockCount` is 0, `remain` equals the full input length, so the
                        // padding is still based on the bytes actually sent.
                        int mod = remain % 16;
                        if (mod != 0) {
                            // Algorithms 2 and 3 pad to 16 bytes, so a 452-byte tail becomes 464.
                            // Any algorithm other than 0 to 3 is sent without padding.
                            data = ByteUtil.padRight(data, data.length + (16 - mod), (byte) 0);
                        }
                    }
                }
                else {
                    int mod = remain % 8;
                    if (mod != 0) {
                        // Algorithms 0 and 1 pad to 8 bytes, so a 452-byte tail becomes 456 and a
                        // 20-byte input becomes 24.
                        data = ByteUtil.padRight(data, data.length + (8 - mod), (byte) 0);
                    }
                }
            }
            TransferResponse rsp = sendEncryptBlock(mode, keyType, keyIndex, algorithm, data, iv, extra);
            // Response checking is done here because `sendEncryptBlock` returns the raw response.
            // A failure on any block aborts the whole call, and the output built so far is
            // discarded.
            if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
                throw new SDKException(rsp.getCode());
            }
            byte[] r = rsp.getData();
            int index = 0;
            byte result = r[index++];
            if (result != 0) {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
            }
            BaseCommand.BufferField field = getInstance().getLLVARBuffer(r, index);
            byte[] part = field.data;
            // `Arrays.copyOf` grows the buffer and each new part is appended after the old length,
            // which keeps the block order.
            if (out == null) {
                out = part;
            }
            else {
                int length = out.length;
                out = Arrays.copyOf(out, length + part.length);
                System.arraycopy(part, 0, out, length, part.length);
            }
            Log.i("result data len:" + r.length + "  temp data len:" + part.length);
            // The next IV is taken only when the reply has room for the result byte, the two-byte
            // length, the part and 16 more bytes. Otherwise the previous IV is reused for the next
            // block.
            if (r.length >= part.length + 16 + 2 + 1) {
                iv = getInstance().getFIXBuffer(r, 16, field.offset).data;
            }
        }
        return out;
    }


    /**
     * Builds and sends one encryption block and returns the raw response without checking either
     * result level. Callers such as `encryptDataInBlocks` must check both the response code and
     * the first data byte.
     */
    public TransferResponse sendEncryptBlock(byte mode, byte keyType, byte keyIndex, byte algorithm, byte[] in,
                                             byte[] iv, byte[] extra) throws SDKException, PINPADException {
        byte[] cmd = { 0x1A, 0x03 };
        if (in == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int nExtLen = (null == extra) ? 0 : extra.length;
        ModelInfo devModelInfo = DeviceCommand.getInstance().getModelInfo();
        // 16 covers 4 header bytes, two 2-byte length prefixes and an 8-byte IV. The else branch
        // adds 8 bytes for a 16-byte IV.
        byte[] reqData = new byte[16 + in.length + nExtLen];
        byte[] fixedIv = null;
        if ((devModelInfo.getType() == 1 && devModelInfo.getVersion() <= 122)
                || (devModelInfo.getType() == 3)) {
            fixedIv = new byte[8];
            // An IV longer than the chosen slot width is not copied, which leaves the slot all
            // zeros.
            if (iv != null && iv.length <= 8) {
                System.arraycopy(iv, 0, fixedIv, 0, iv.length);
            }
        } else {
            reqData = new byte[16 + in.length + nExtLen + 8];
            fixedIv = new byte[16];
            if (iv != null && iv.length <= 16) {
                System.arraycopy(iv, 0, fixedIv, 0, iv.length);
            }
        }
        int index = 0;
        reqData[index++] = mode;
        reqData[index++] = keyType;
        reqData[index++] = keyIndex;
        reqData[index++] = algorithm;
        index = appendLLVARBuffer(reqData, index, in);
        index = appandFIXEDBuffer(reqData, index, fixedIv);
        appendLLVARBuffer(reqData, index, extra);
        return Transfer.getInstance().translate(cmd, reqData, 5000, 0);
    }


    /**
     * Sends an index and a type byte and returns true when the device result is 0. A nonzero
     * result raises `PINPADException` and a transport failure raises `SDKException`.
     */
    public boolean sendControl(byte index, byte type) throws PINPADException, SDKException {
        byte[] cmd = { 0x1A, 0x1E };
        byte[] reqData = { index, type };

        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte[] r = rsp.getData();
            byte result = r[0];
            if (result == 0) {
                return true;
            }
            else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Sends no payload and checks only the transport response code. The returned true means the
     * terminal answered with the first OK code.
     */
    public boolean checkStatus() throws PINPADException, SDKException {
        byte[] cmd = { 0x1A, 0x1F };
        TransferResponse rsp = Transfer.getInstance().translate(cmd, null, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            return true;
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Takes an int but accepts only 0 to 255 so that it fits the single request byte. This reply
     * has no result byte, so the length-prefixed field starts at offset 0.
     */
    public byte[] readData(int index) throws SDKException {
        if (index >= 0 && index <= 255) {
            byte[] cmd = { 0x1A, 0x2A };
            byte[] reqData = { (byte) index };
            TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
                return getLLVARBuffer(rsp.getData(), 0).data;
            }
            else {
                throw new SDKException(rsp.getCode());
            }
        }
        throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
    }


    /**
     * Writes data under a mode and index, with an optional header. A header must be null or
     * exactly 3 bytes.
     */
    public boolean writeData(byte mode, byte index, byte[] header, byte[] data) throws PINPADException, SDKException {
        byte[] cmd = { 0x1A, 0x19 };
        // 4 covers `mode`, `index` and the data length prefix. The header and data lengths are
        // added to it when those arrays are present.
        int length = 4;
        if (header != null) {
            if (header.length != 3) {
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
            length += header.length;
        }
        if (data != null) {
            length += data.length;
        }
        byte[] reqData = new byte[length];
        int offset = 0;
        reqData[offset++] = mode;
        reqData[offset++] = index;
        offset = appandFIXEDBuffer(reqData, offset, header);
        appendLLVARBuffer(reqData, offset, data);

        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte[] r = rsp.getData();
            byte result = r[0];
            if (result == 0) {
                return true;
            }
            else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Sends `mode`, `index` and a length-prefixed payload and returns the length-prefixed field
     * after the result byte. 4 covers the two header bytes and the two-byte length.
     */
    public byte[] queryData(byte mode, byte index, byte[] data) throws SDKException {
        byte[] cmd = { 0x1A, 0x2C };
        byte[] reqData = new byte[4 + data.length];
        int offset = 0;
        reqData[offset++] = mode;
        reqData[offset++] = index;
        appendLLVARBuffer(reqData, offset, data);

        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte[] r = rsp.getData();
            offset = 0;
            byte result = r[offset++];
            if (result == 0) {
                // Copying everything after the result byte and reading from 0 gives the same field
                // as reading `r` at offset 1.
                byte[] body = new byte[r.length - 1];
                System.arraycopy(r, offset, body, 0, body.length);
                return getLLVARBuffer(body, 0).data;
            }
            else {
                // A nonzero result is reported as an `SDKException` with the value in signed
                // decimal, not hex, so 0x85 becomes "-123".
                throw new SDKException(result + "");
            }
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Returns the response data as received and does not look at the response code or a result
     * byte.
     */
    public byte[] getRawData() throws SDKException {
        byte[] cmd = { 0x1A, 0x2D };
        return Transfer.getInstance().translate(cmd, null, 10000, 0).getData();
    }


    /**
     * Sends a mode, an optional length-prefixed payload and two flag bytes. Mode 0 requires data,
     * and a non-OK response code returns false instead of throwing.
     */
    public boolean configure(byte mode, byte[] data, byte flag1, byte flag2) throws SDKException {
        byte[] cmd = { 0x1A, 0x2E };
        if (mode == 0 && data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // 3 covers `mode`, `flag1` and `flag2`. The data and its 2-byte length are added only when
        // data is present, so a null payload leaves out the length prefix entirely.
        byte[] reqData = new byte[3 + (data == null ? 0 : 2 + data.length)];
        int index = 0;
        reqData[index++] = mode;
        if (data != null) {
            index = appendLLVARBuffer(reqData, index, data);
        }
        reqData[index++] = flag1;
        reqData[index++] = flag2;

        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            return true;
        }
        return false;
    }


    /**
     * Accepts only 0 or 1 as the state. It returns false on a non-OK response code and does not
     * read a result byte.
     */
    public boolean setSwitch(byte state) throws SDKException {
        byte[] cmd = { 0x1A, 0x2F };
        if (state != 0 && state != 1) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] reqData = new byte[1];
        int index = 0;
        reqData[index++] = state;

        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            return true;
        }
        return false;
    }


    /**
     * Requires both `first` and `second` and raises a parameter error if either is null. The two
     * arrays are sent length-prefixed, then `flag`, then `extra`, and the reply field is read
     * after the result byte.
     */
    public byte[] transformData(byte mode, byte index, byte flag, byte[] first, byte[] second, byte[] extra)
            throws SDKException, PINPADException {
        byte[] cmd = { 0x1A, 0x17 };
        if (second != null && first != null) {
            // `nExtLen` already includes its 2-byte prefix. The two literal 2s count the prefixes
            // for `first` and `second`, and the 3 counts `mode`, `index` and `flag`.
            int nExtLen = (null == extra) ? 2 : extra.length + 2;
            byte[] reqData = new byte[3 + first.length + 2 + second.length + 2 + nExtLen];
            int offset = 0;
            reqData[offset++] = mode;
            reqData[offset++] = index;
            offset = appendLLVARBuffer(reqData, offset, first);
            offset = appendLLVARBuffer(reqData, offset, second);
            reqData[offset++] = flag;
            appendLLVARBuffer(reqData, offset, extra);

            TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
                byte[] r = rsp.getData();
                byte result = r[0];
                if (result == 0) {
                    return getLLVARBuffer(r, 1).data;
                }
                else {
                    throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
                }
            }
            else {
                throw new SDKException(rsp.getCode());
            }
        }
        throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
    }


    /**
     * Sends no payload and returns the length-prefixed field after the result byte.
     */
    public byte[] readBuffer() throws SDKException, PINPADException {
        byte[] cmd = { 0x1A, 0x31 };
        TransferResponse rsp = Transfer.getInstance().translate(cmd, null, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte[] r = rsp.getData();
            byte result = r[0];
            if (result == 0) {
                return getLLVARBuffer(r, 1).data;
            }
            else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Unlike `sendStateCommand`, a nonzero first data byte returns false here instead of raising
     * `PINPADException`.
     */
    public boolean checkState(byte type) throws SDKException, PINPADException {
        byte[] cmd = { 0x1A, 0x33 };
        byte[] reqData = { type };
        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            if (rsp.getData()[0] != 0) {
                return false;
            }
            return true;
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Returns normally only when both the response code is OK and the first data byte is 0.
     */
    public void sendStateCommand(byte type) throws SDKException, PINPADException {
        byte[] cmd = { 0x1A, 0x32 };
        byte[] reqData = { type };
        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte result = rsp.getData()[0];
            if (result != 0) {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
            }
            return;
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Sends five header bytes, a length-prefixed input, an IV sized by model and a length-prefixed
     * extra. 17 covers the five header bytes, three 2-byte prefixes and an 8-byte IV, and the else
     * branch adds 8 for a 16-byte IV.
     */
    public byte[] encryptDataWithHeader(byte mode, byte keyType, byte keyIndex, byte algorithm, byte flag,
                                        byte[] in, byte[] iv, byte[] extra) throws SDKException, PINPADException {
        byte[] cmd = { 0x1A, 0x34 };
        if (in == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int nExtLen = (null == extra) ? 0 : extra.length;
        ModelInfo devModelInfo = DeviceCommand.getInstance().getModelInfo();
        byte[] reqData = new byte[17 + in.length + nExtLen];
        byte[] fixedIv = null;
        if ((devModelInfo.getType() == 1 && devModelInfo.getVersion() <= 122)
                || (devModelInfo.getType() == 3)) {
            fixedIv = new byte[8];
            if (iv != null && iv.length <= 8) {
                System.arraycopy(iv, 0, fixedIv, 0, iv.length);
            }
        } else {
            reqData = new byte[17 + in.length + nExtLen + 8];
            fixedIv = new byte[16];
            if (iv != null && iv.length <= 16) {
                System.arraycopy(iv, 0, fixedIv, 0, iv.length);
            }
        }
        int index = 0;
        reqData[index++] = mode;
        reqData[index++] = keyType;
        reqData[index++] = keyIndex;
        reqData[index++] = algorithm;
        reqData[index++] = flag;
        index = appendLLVARBuffer(reqData, index, in);
        index = appandFIXEDBuffer(reqData, index, fixedIv);
        appendLLVARBuffer(reqData, index, extra);

        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte[] r = rsp.getData();
            index = 0;
            byte result = r[index++];
            if (result == 0) {
                // 跳过结果前的10字节
                index += 10;
                return getLLVARBuffer(r, index).data;
            }
            else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Returns the payload of an OK response unparsed, including any leading result byte.
     */
    public byte[] readRawData(byte type) throws SDKException {
        byte[] cmd = { 0x1A, 0x36 };
        byte[] reqData = new byte[1];
        int index = 0;
        reqData[index++] = type;
        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            return rsp.getData();
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }


    /**
     * Returns the device result byte as an int instead of throwing on it. Only a non-OK transport
     * code raises `SDKException`.
     */
    public int sendCommandForResult(byte mode, byte keyType, byte keyIndex, byte flag1, byte flag2, byte[] data,
                                    byte flag3, byte[] extra) throws SDKException {
        byte[] cmd = { 0x1A, 0x37 };
        // The 6 and the middle 2 add up to the five header bytes, `flag3` and two length prefixes.
        // A null `data` or `extra` is sized as 2 bytes in place of its contents.
        byte[] reqData = new byte[6 + (data != null ? data.length : 2) + 2 + (extra != null ? extra.length : 2) + 2];
        int index = 0;
        reqData[index++] = mode;
        reqData[index++] = keyType;
        reqData[index++] = keyIndex;
        reqData[index++] = flag1;
        reqData[index++] = flag2;
        index = appendLLVARBuffer(reqData, index, data);
        reqData[index++] = flag3;
        appendLLVARBuffer(reqData, index, extra);

        TransferResponse rsp = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getCode())) {
            byte[] r = rsp.getData();
            // When the reply has no data, -1 is returned, so callers cannot tell that case from a
            // device result of 0xFF, which also reads as -1.
            byte result = -1;
            if (r != null && r.length > 0) {
                result = r[0];
            }
            return result;
        }
        else {
            throw new SDKException(rsp.getCode());
        }
    }
}
