/*
 * Talks to a card reader in the key-negotiation command group 0x2b, where the second command byte
 * picks the step. Each request method sends one frame through TransferManager and returns true on
 * the OK code, or throws SDKException with the device's code. pollEvents waits for a frame the
 * device starts, hands its payload to the callback set by setCallback, and acknowledges with the
 * matching 0x2b command.
 */
package com.evretec.command.gmalgorithm;

import com.evretec.command.AbsCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.TransferManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.gmalgorithm.GMSSLK21MainModeCallback;
import com.evretec.utils.StringUtil;

/**
 * 国密算法
 */
public class GmAlgorithmCommand extends AbsCommand {

    /**
     * Read only by pollEvents; while it is null, every event is dropped without acknowledgement.
     */
    private GMSSLK21MainModeCallback callback;
    private static GmAlgorithmCommand instance = null;

    private GmAlgorithmCommand() {
    }

    /**
     * Created on the first call and reused afterwards, so the callback is shared by every caller.
     */
    public static GmAlgorithmCommand getInstance() {
        if (instance == null)
            instance = new GmAlgorithmCommand();
        return instance;
    }

    /**
     * 发送数据
     */
    public boolean sendData(byte type, byte[] sendData) throws SDKException {
        byte[] cmd = {(byte) 0x2b, (byte) 0x01};
        // Holds one type byte, a two-byte length prefix, then the data: 5 data bytes give an
        // 8-byte array.
        byte[] params = new byte[3 + sendData.length];
        int idx = 0;
        params[idx++] = type;
        appendLLVARBuffer(params, idx, sendData);
        CommandResponse response = TransferManager.getInstance().transceive(cmd, params, 10 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else {
            throw new SDKException(response.getCode());
        }
    }

    /**
     * 查询当前状态
     */
    public boolean queryStatus() throws SDKException {
        byte[] cmd = {(byte) 0x2b, (byte) 0x02};
        // Only a first data byte of 0 yields true; null or empty data yields false.
        CommandResponse response = TransferManager.getInstance().transceive(cmd, null, 2 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            byte[] data = response.getData();
            if (null != data && data.length > 0) {
                if (0 == data[0])
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        } else {
            throw new SDKException(response.getCode());
        }
    }

    /**
     * 返回加密后数据给刷卡器
     */
    public boolean sendKeyData(byte[] encryptedData) throws SDKException {
        byte[] cmd = {(byte) 0x2b, (byte) 0x04};
        // There is no type byte here, only the two-byte length prefix and the encrypted bytes.
        byte[] params = new byte[2 + encryptedData.length];
        appendLLVARBuffer(params, 0, encryptedData);
        CommandResponse response = TransferManager.getInstance().transceive(cmd, params, 2 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else {
            throw new SDKException(response.getCode());
        }
    }

    /**
     * 确认接收秘钥
     */
    public boolean confirmSend() throws SDKException {
        // This is the same command pollEvents sends to acknowledge a 0x05 event.
        byte[] cmd = {(byte) 0x2b, (byte) 0x05};
        CommandResponse response = TransferManager.getInstance().transceive(cmd, null, 2 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else {
            throw new SDKException(response.getCode());
        }
    }

    public void setCallback(GMSSLK21MainModeCallback callback) {
        this.callback = callback;
    }

    /**
     * 等待设备事件并分发给回调
     */
    public void pollEvents() throws SDKException {
        // With no command or params, the call waits for a frame the device starts, and the switch
        // dispatches on its command byte; values not listed are ignored.
        CommandResponse response = TransferManager.getInstance().transceive(null, null, 30 * 1000, 2);
        AbsCommand.ParsedBuffer buffer;
        byte[] cmd;
        switch (response.getCommand()) {
            case 0x03://国密算法密钥协商初始化响应
                if (callback != null) {
                    // 0x00 means initialisation succeeded; here the acknowledgement goes out
                    // before the callback, while the other cases call back first.
                    boolean succ = response.getData()[0] == 0x00;
                    cmd = new byte[]{(byte) 0x2b, (byte) 0x03};
                    TransferManager.getInstance().transceive(cmd, null, 30, 1);
                    callback.onInitResultCallback(succ);
                }
                break;
            case 0x05://返回给服务器数据的响应
                if (callback != null) {
                    // The payload is one length-prefixed field at offset 0, and only its data
                    // reaches the callback.
                    buffer = getLLVARBuffer(response.getData(), 0);
                    callback.onSendResultCallback(buffer.data);
                    cmd = new byte[]{(byte) 0x2b, (byte) 0x05};
                    TransferManager.getInstance().transceive(cmd, null, 30, 1);
                }
                break;
            case 0x07://发送给云端数据，并返回云端数据至刷卡器响应
                if (callback != null) {
                    buffer = getLLVARBuffer(response.getData(), 0);
                    callback.onReceiveResultCallback(buffer.data);
                    cmd = new byte[]{(byte) 0x2b, (byte) 0x07};
                    TransferManager.getInstance().transceive(cmd, null, 30, 1);
                }
                break;
            case 0x09://接收设备返回数据
                if (callback != null) {
                    buffer = getLLVARBuffer(response.getData(), 0);
                    callback.onSendCallback(buffer.data);
                    cmd = new byte[]{(byte) 0x2b, (byte) 0x09};
                    TransferManager.getInstance().transceive(cmd, null, 30, 1);
                    // Recursing keeps the wait going, so one pollEvents call handles a run of 0x09
                    // and 0x0a events and ends on any other command, a null callback or a rejected
                    // length.
                    pollEvents();
                }
                break;
            case 0x0a://接收服务器返回数据
                if (callback != null) {
                    // The first four data bytes, turned into a string by StringUtil.byteToStr,
                    // must read as a decimal number, or Integer.valueOf throws
                    // NumberFormatException.
                    ParsedBuffer fixBuffer = getFIXBuffer(response.getData(), 4, 0);
                    int dataLength = Integer.valueOf(StringUtil.byteToStr(fixBuffer.data));
                    // For a length outside 0 to 65535, the poll ends with no echo and no further
                    // wait.
                    if (dataLength < 0 || dataLength > 0xFFFF) {
                        break;
                    }
                    // The callback gets a zeroed array of the announced size, and whatever it
                    // holds afterwards is echoed; a length of 256 gives 258 params bytes.
                    byte[] data = new byte[dataLength];
                    callback.onReceiveCallback(dataLength, data);
                    //发送echo 刷卡器
                    cmd = new byte[]{(byte) 0x2b, (byte) 0x0A};
                    byte[] params = new byte[2 + data.length];
                    appendLLVARBuffer(params, 0, data);
                    TransferManager.getInstance().transceive(cmd, params, 30, 1);
                    pollEvents();
                }
                break;
        }
    }

    /**
     * 取消GM密钥协商
     */
    public boolean cancel() throws SDKException {
        byte[] cmd = {(byte) 0x2b, (byte) 0x08};
        CommandResponse response = TransferManager.getInstance().transceive(cmd, null, 2 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else {
            throw new SDKException(response.getCode());
        }
    }
}
