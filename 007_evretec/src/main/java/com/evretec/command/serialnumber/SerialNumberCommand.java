/*
 * Reads and writes per-index data and key material on the reader through commands in group 0x2d,
 * where the second byte picks the operation. Each method packs its arguments, with variable fields
 * as length-prefixed blocks from appendLLVARBuffer, sends them through TransferManager, and throws
 * SDKException with the device's code when the response code is not OK. On an OK code most methods
 * read the first reply byte, where 0 means success. setData, setDataWithKeys, setKeyData and
 * readData return false or null on a null required array without sending anything.
 */
package com.evretec.command.serialnumber;

import android.util.Log;

import com.evretec.command.AbsCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.TransferManager;
import com.evretec.exception.SDKException;

/**
 * 序列号模块，用户个性化存放用户信息
 */
public class SerialNumberCommand extends AbsCommand {


    private static SerialNumberCommand instance = null;

    private SerialNumberCommand() {

    }

    /**
     * Creation is double-checked, so concurrent first calls still build a single instance and
     * later calls skip the lock.
     */
    public static SerialNumberCommand getInstance() {
        if (instance == null) {
            synchronized (SerialNumberCommand.class) {
                if (instance == null) {
                    instance = new SerialNumberCommand();
                }
            }
        }
        return instance;
    }


    /**
     * 获取数据
     */
    public byte[] getData(byte index, byte eraseMode) throws SDKException {
        byte[] cmd = {(byte) 0x2d, (byte) 0x01};
        byte[] params = new byte[2];
        int idx = 0;
        params[idx++] = index;
        params[idx++] = eraseMode;
        CommandResponse response = TransferManager.getInstance().transceive(cmd, params, 2 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            // No status byte is checked; the reply data is returned as received.
            return response.getData();
        } else {
            throw new SDKException(response.getCode());
        }
    }


    /**
     * 写入数据
     */
    public boolean setData(byte index, byte erase, byte[] data) throws SDKException {
        if (data == null) {
            return false;
        }
        byte[] cmd = {(byte) 0x2d, (byte) 0x02};
        // Holds the index, the erase flag, a two-byte length prefix, then the data: 8 data bytes
        // give a 12-byte array.
        byte[] params = new byte[4 + data.length];
        int idx = 0;
        params[idx++] = index;
        params[idx++] = erase;
        appendLLVARBuffer(params, idx, data);
        CommandResponse response = TransferManager.getInstance().transceive(cmd, params, 2 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            // True needs non-empty reply data whose first byte is 0.
            if (null != response.getData() && response.getData().length > 0 && response.getData()[0] == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            throw new SDKException(response.getCode());
        }
    }

    /**
     * 写入加密数据，madkeyData 可为空
     */
    public boolean setDataWithKeys(byte algo, byte keyIdx, byte[] cpkData, byte[] pinkeyData, byte[] madkeyData) throws SDKException {
        if (cpkData == null || pinkeyData == null) {
            return false;
        }
        byte[] cmd = {(byte) 0x2d, (byte) 0x03};
        int idx = 0;
        // madkeyData may be null, in which case nLen is 0 but two bytes are still reserved for its
        // prefix; 16-byte cpk and pinkey give 4 + 16 + 2 + 16 + 2 + 0 = 40.
        int nLen = madkeyData == null ? 0 : madkeyData.length;
        byte[] params = new byte[4 + cpkData.length + 2 + pinkeyData.length + 2 + nLen];
        params[idx++] = algo;
        params[idx++] = keyIdx;
        // Each append returns the index just past the block it wrote, and that index places the
        // next block.
        idx = appendLLVARBuffer(params, idx, cpkData);
        idx = appendLLVARBuffer(params, idx, pinkeyData);
        appendLLVARBuffer(params, idx, madkeyData);
        CommandResponse response = TransferManager.getInstance().transceive(cmd, params, 2 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            // Success requires non-null reply data whose first byte is 0.
            if (response.getData() != null && response.getData()[0] == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            throw new SDKException(response.getCode());
        }
    }


    /**
     * 设置密钥数据
     */
    public boolean setKeyData(byte keyIdx, byte[] oldKekData, byte[] dukptKeyData) throws SDKException {
        if (oldKekData == null || dukptKeyData == null) {
            return false;
        }
        // Uses the same command and layout as writeKeyData, but checks its arguments for null and
        // reads a status byte from the reply.
        byte[] cmd = {(byte) 0x2d, (byte) 0x05};
        int idx = 0;
        // One index byte, then oldKekData and dukptKeyData, each with a two-byte prefix; the
        // leading 3 covers the index and the first prefix.
        byte[] params = new byte[3 + oldKekData.length + 2 + dukptKeyData.length];
        params[idx++] = keyIdx;
        idx = appendLLVARBuffer(params, idx, oldKekData);
        appendLLVARBuffer(params, idx, dukptKeyData);
        CommandResponse response = TransferManager.getInstance().transceive(cmd, params, 2 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            if (response.getData() != null && response.getData()[0] == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            throw new SDKException(response.getCode());
        }
    }


    /**
     * 读取数据
     */
    public byte[] readData(byte algo, byte keyIdx, byte[] data) throws SDKException {
        if (data == null) {
            return null;
        }
        byte[] cmd = {(byte) 0x2d, (byte) 0x04};
        int idx = 0;
        byte[] params = new byte[4 + data.length];
        params[idx++] = algo;
        params[idx++] = keyIdx;
        appendLLVARBuffer(params, idx, data);
        CommandResponse response = TransferManager.getInstance().transceive(cmd, params, 2 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            byte[] resData = response.getData();
            // The reply must be a status byte 0 followed by one length-prefixed field at offset 1;
            // a shorter reply or any other status yields null.
            if (resData != null && resData.length > 1) {
                int offset = 0;
                if (resData[offset++] == 0) {
                    ParsedBuffer parsedBuffer = getLLVARBuffer(resData, offset);
                    return parsedBuffer.data;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            throw new SDKException(response.getCode());
        }
    }


    /**
     * 写入密钥数据
     */
    public boolean writeKeyData(byte index, byte[] data, byte[] tmkEncryption) throws SDKException {
        // There is no null check, so a null array throws NullPointerException when params is
        // sized, before anything is sent; the reply data is not inspected.
        byte[] cmd = {(byte) 0x2d, (byte) 0x05};
        int idx = 0;
        byte[] params = new byte[3 + data.length + 2 + tmkEncryption.length];
        params[idx++] = index;
        idx = appendLLVARBuffer(params, idx, data);
        appendLLVARBuffer(params, idx, tmkEncryption);
        CommandResponse response = TransferManager.getInstance().transceive(cmd, params, 2 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else {
            throw new SDKException(response.getCode());
        }
    }


    /**
     * 检测加密密钥是否存在
     */
    public boolean isEncryptKeyExist() throws SDKException {
        Log.d("SerialNumberOperation", "isEncryptKeyExist run");
        byte[] cmd = {(byte) 0x2d, (byte) 0x06};
        // Sent with no params; the result is true only when the first reply byte is 0.
        CommandResponse response = TransferManager.getInstance().transceive(cmd, null, 2 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            if (null != response.getData() && response.getData().length > 0 && response.getData()[0] == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            throw new SDKException(response.getCode());
        }
    }
}
