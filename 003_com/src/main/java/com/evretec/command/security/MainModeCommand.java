/*
 * Drives a serial-attached PIN pad through the one MainModeCommand that getInstance hands out.
 * Most methods build a two-byte command code starting with 0x10 and add an optional payload. They
 * send it with SerialTransfer.sendCommand and accept the reply only when its return code equals
 * TERMINAL_CMD_RSP_CODE_OK[0]; otherwise they throw SDKException carrying that code. transmit,
 * sendPrefixedCommand and reset skip that check by using sendRaw or sendOnly. Device-initiated
 * events arrive through pollCallback, which reads one frame and hands it to the callback that
 * setCallback must have stored beforehand.
 */
package com.evretec.command.security;

import com.evretec.command.BaseCommand;
import com.evretec.command.protocol.ProtocolResponse;
import com.evretec.command.protocol.SerialTransfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.safetycerti.SCSSLK21MainModeCallback;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

public class MainModeCommand extends BaseCommand{

	/**
	 * Shared timeout passed to SerialTransfer for most commands; sendLongData waits 1 for its own
	 * reply only and leaves this field as it is.
	 */
	private int timeout = 10;
    private static MainModeCommand instance = null;
    /**
     * Public and also set by setCallback; pollCallback reads it for every frame and silently drops
     * events while it is null.
     */
    public SCSSLK21MainModeCallback callback;

    public void setCallback(SCSSLK21MainModeCallback callback) {
        this.callback = callback;
    }

    private MainModeCommand() {
    }

    public static MainModeCommand getInstance() {
        // Created on the first call and reused afterwards, so the callback and the timeout field
        // are shared by every caller.
        if (instance == null)
            instance = new MainModeCommand();
        return instance;
    }
	    /**
	     * 初始化密码键盘
	     */
	    public boolean initPinPad() throws SDKException
	    {
	        // Sends the code with no payload; returns true or throws, so it never returns false
	        // and callers only need to handle SDKException.
	        byte[] cmds = {0x10, 0x14}; //帧命令 2Byte
	        ProtocolResponse response = SerialTransfer.getInstance().sendCommand(cmds, null, timeout);
	        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
	            return true;
	        } else {
	            throw new SDKException(response.getRetCode());
	        }
	    }
	    
	    /**初始化密码键盘
	     * 请做好非空验证，长度验证
	     */
	    public boolean setPin(String pin) throws SDKException {
	        byte[] cmds = {0x10, 0x01}; //帧命令 2Byte
	        // The payload is the first pin.length() bytes of the default-charset encoding, with no
	        // length prefix, e.g. the digit PIN "123456" goes out as six bytes.
	        byte[] data = new byte[pin.length()];
	        byte[] temp = pin.getBytes();
	        System.arraycopy(temp, 0, data, 0, pin.length());
	        ProtocolResponse response = SerialTransfer.getInstance().sendCommand(cmds, data, timeout);
	        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
	            return true;
	        } else {
	            throw new SDKException(response.getRetCode());
	        }
	    }

	    public byte[] getKeyInfo(byte type) throws SDKException {
	        byte[] cmds = {0x10, 0x07}; //帧命令 2Byte
	        byte[] data = new byte[1];
	        data[0] = type;
	        // type is the only payload byte; the device's data bytes are returned unchanged.
	        ProtocolResponse response = SerialTransfer.getInstance().sendCommand(cmds, data, timeout);
	        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
	            return response.getData();
	        } else {
	            throw new SDKException(response.getRetCode());
	        }
	    }

	    public byte[] readWithTimeout(int timeout) throws SDKException{
	        byte[] cmds = {0x10, 0x22};
	        byte[] data = new byte[1];
	        // The parameter goes to the device as one byte, so it wraps modulo 256 (300 becomes
	        // 44), while the host-side wait below uses the field this.timeout, which the parameter
	        // shadows.
	        data[0] = (byte) timeout;
	        Log.i("xxx", "timeout:" + this.timeout);
	        ProtocolResponse response = SerialTransfer.getInstance().sendCommand(cmds, data, this.timeout);
	        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
	            return response.getData();
	        } else {
	            throw new SDKException(response.getRetCode());
	        }
	    }

	    public byte[] sendLongData(byte[] data)  throws SDKException {
	        // Only result[1] of this conversion goes into the frame, and the data follows straight
	        // after it, so sendData is exactly one byte longer than data.
	        byte[] result = ByteUtil.intToHexBytes(data.length);
	        Log.d("dbg_xx", StringUtil.byte2HexStr(result));
	        byte[] cmds = {0x10, 0x23};
	        int index = 0;
	        byte[] sendData = new byte[1 + data.length];
	        // 只发送长度的低字节
	        sendData[index++] = result[1];
	        if (data != null) {
	            System.arraycopy(data, 0, sendData, index, data.length);
	        }
	        int timeout = 1;
	        Log.i("xxx", "timeout:" + timeout);
	        ProtocolResponse response = SerialTransfer.getInstance().sendCommand(cmds, sendData, timeout);
	        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
	            return response.getData();
	        } else {
	            throw new SDKException(response.getRetCode());
	        }
	    }

	    public byte[] transmit(byte[] data) throws SDKException {
	        // Sends the bytes as given, with no command code added, and returns whatever sendRaw
	        // yields without comparing any return code.
	        return SerialTransfer.getInstance().sendRaw(data, 1);
	    }

	    public byte[] readKeyData() throws SDKException {
	        byte[] cmds = {0x10, 0x08}; //帧命令 2Byte
	        // Like readTerminalInfo below, sends the code with no payload and returns the response
	        // data as is.
	        ProtocolResponse response = SerialTransfer.getInstance().sendCommand(cmds, null, timeout);
	        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
	            return response.getData();
	        } else {
	            throw new SDKException(response.getRetCode());
	        }
	    }

	    public byte[] readTerminalInfo() throws SDKException{
	        byte[] cmds = {0x10, 0x19}; //帧命令 2Byte
	        ProtocolResponse response = SerialTransfer.getInstance().sendCommand(cmds, null, timeout);
	        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
	            return response.getData();
	        } else {
	            throw new SDKException(response.getRetCode());
	        }
	    }

	    /**
	     * 写卡
	     */
	    public  boolean sendPrefixedCommand(byte[] cmd, byte[] data) throws SDKException {
	        // The frame is cmd[0], cmd[1] and then data; a null data sends just the two command
	        // bytes, and a cmd shorter than two bytes throws ArrayIndexOutOfBoundsException here.
	        byte[] new_data = new byte[(data == null ? 0 : data.length) + 2];
	        int index = 0;
	        new_data[index++] = cmd[0];
	        new_data[index++] = cmd[1];
	        if (data != null) {
	            System.arraycopy(data, 0, new_data, index, data.length);
	        }
	        // The result is sendOnly's boolean; no device return code is compared, unlike the
	        // sendCommand-based methods.
	        return SerialTransfer.getInstance().sendOnly(null, new_data);
	    }

	    public boolean reset() throws SDKException{
	        byte[] cmds = {0x00, 0x00}; //帧命令 reset
	        // Takes the same sendOnly path as sendPrefixedCommand, with the fixed bytes 0x00 0x00
	        // and no payload.
	        return SerialTransfer.getInstance().sendOnly(null, cmds);
	    }

	    /**
	     * 轮询接收SDK回调
	     */
	    public void pollCallback() throws SDKException {
	        // Reads one frame with a wait of 40 and dispatches on its command byte: 0x03 and 0x10
	        // pass the parsed data, 0x16 passes the raw frame bytes, and any other command is read
	        // and discarded.
	        ProtocolResponse response = SerialTransfer.getInstance().readResponse(40);
	        switch (response.getCmd()) {
	            case 0x03:
	                if (null != callback) {
	                    callback.onReqPwdCallback(response.getData());
	                }
	                break;
	            case 0x16:
	                if (null != callback) {
	                    callback.onPassthroughCallback(response.getRawData());
	                }
	                break;
	            case 0x10:
	                if (null != callback) {
	                    callback.onTransResultCallback(response.getData());
	                }
	                break;
	        }
	    }

	    /**
	     * 设置通信，PIN输入模式等
	     *
	     * @param mode 1:硬加密，使用硬件进行密码加密；0：软加密，直接读取收到的密码密文
	     */
	    public boolean setMode(byte mode) throws SDKException{
	        byte[] cmds = {0x10, 0x17}; //帧命令 2Byte
	        byte[] data = new byte[1];
	        data[0] = mode;
	        // mode is the single payload byte; the method returns true or throws.
	        ProtocolResponse response = SerialTransfer.getInstance().sendCommand(cmds, data, timeout);
	        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
	            return true;
	        } else {
	            throw new SDKException(response.getRetCode());
	        }
	    }

	    /**
	     * 关闭(开启)键盘输出
	     *
	     * @return 布尔值
	     */
	    public boolean confirm() throws SDKException{
	        byte[] cmds = {0x10, 0x41}; //帧命令 2Byte
	        // Sends the code with no payload; like initPinPad, it returns true or throws.
	        ProtocolResponse response = SerialTransfer.getInstance().sendCommand(cmds, null, timeout);
	        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
	            return true;
	        } else {
	            throw new SDKException(response.getRetCode());
	        }
	    }

	    /**
	     * 写数据到LCD
	     */
	    public boolean writeText(String data) throws SDKException{
	        byte[] cmds = {0x10, 0x21}; //帧命令 2Byte
	        int index = 0;
	        // Layout is one length byte and then the text; the length is the byte count cut
	        // to 8 bits, so texts over 255 bytes give a header that does not match the bytes.
	        byte[] text = data.getBytes();
	        byte[] headByteArray = new byte[1 + text.length];
	        headByteArray[index++] = (byte) text.length;
	        System.arraycopy(text, 0, headByteArray, 1, text.length);

	        // The length byte and text travel together as one payload under the 0x10 0x21 code.
	        ProtocolResponse response = SerialTransfer.getInstance().sendCommand(cmds, headByteArray, timeout);
	        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
	            return true;
	        } else {
	            throw new SDKException(response.getRetCode());
	        }
	    }

	    /**
	     * 选择插入终端的密钥
	     */
	    public byte[] selectKey(byte index) throws SDKException{
	        byte[] cmds = {0x10, 0x27}; //帧命令 2Byte
	        byte[] data = new byte[1];
	        data[0] = index;
	        // Waits with 1 instead of the shared timeout field and returns the device's data bytes
	        // for the chosen index.
	        ProtocolResponse response = SerialTransfer.getInstance().sendCommand(cmds, data, 1);
	        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
	            return response.getData();
	        } else {
	            throw new SDKException(response.getRetCode());
	        }
	    }


}
