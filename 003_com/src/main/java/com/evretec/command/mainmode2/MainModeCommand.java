package com.evretec.command.mainmode2;

import android.util.Log;

import com.evretec.command.CommandBuffer;
import com.evretec.command.protocol.ProtocolResponse;
import com.evretec.command.protocol.SerialTransfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.safetycerti.SCSSLK21MainModeCallback;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.StringUtil;

import lombok.SneakyThrows;

/**
 * 主模块指令，终端按照标准协议实现
 * 
 */
public class MainModeCommand extends CommandBuffer {

	/**
	 * Shared by every send except transmitData, which waits 1 for its own reply only.
	 */
	private int timeout = 10;

	private static MainModeCommand instance = null;
	
	/**
	 * Public and optional; handleEvent skips dispatch while it is null.
	 */
	public SCSSLK21MainModeCallback callback;
	
	public void setCallback(SCSSLK21MainModeCallback callback) {
		this.callback = callback;
	}
	
	private MainModeCommand() {
	}

	public static MainModeCommand getInstance() {
		if (instance == null) {
			instance = new MainModeCommand();
		}
		return instance;
	}

	/**
	 * 重启主模块
	 * 
	 * @return 成功失败
	 * @throws SDKException
	 */
	public boolean reset() throws SDKException {
		// Reset sends no payload.
		byte cmd[] = { 0x10, 0x14 };
		ProtocolResponse result = SerialTransfer.getInstance().sendCommand(cmd, null,
				timeout);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(result.getRetCode())) {
			return true;
		}
		throw new SDKException(result.getRetCode());
	}

	/**
	 * 设置密话（CBC）
	 * 
	 * @param password
	 *            - 密码数据
	 * @throws SDKException
	 * @return 成功失败
	 */
	public boolean setPassword(String password)
			throws SDKException {
		byte cmd[] = { 0x10, 0x01 };
		int pos = 0;
		// The buffer is sized by character count, and the copy length is also the character count.
		byte[] buf = new byte[password.length()];

		// getBytes uses the platform default charset.
		System.arraycopy(password.getBytes(), 0, buf, pos, password.length());

		ProtocolResponse result = SerialTransfer.getInstance().sendCommand(cmd, buf,
				timeout);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(result.getRetCode())) {
			return true;
		}
		throw new SDKException(result.getRetCode());
	}

	/**
	 * 获取主模块当前的状态信息
	 * 
	 * @param dataType
	 *            - 0：未插卡时读取A11\Y11\M1卡状态；1：插入CPU卡时读取CPU状态
	 * @return 状态
	 * @throws SDKException
	 */
	public byte[] queryState(byte dataType) throws SDKException {
		byte cmd[] = { 0x10, 0x07 };
		byte[] buf = new byte[1];
		buf[0] = dataType;

		ProtocolResponse result = SerialTransfer.getInstance().sendCommand(cmd, buf,
				timeout);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(result.getRetCode())) {
			return result.getData();
		}
		throw new SDKException(result.getRetCode());
	}

	/**
	 * 终端和主模块都进入总等待状态，等待数据的输入
	 * 
	 * <pre>
	 * 如果系统中存在终端等待数据的操作，终端会先开始等待，主模块发送的通知优先级低，如果终端没有检测到按键动作，会等待一个超时时间后
	 * （按键未输入超时时间），终端返回超时通知。比如，不插卡等待刷卡 输入密话，camera 等待扫码，显示提示信息或者广告等等
	 * </pre>
	 * 
	 * @param timeout
	 *            - 按键未输入超时时间，取值范围[3~40]，单位是秒
	 * @return 终端返回的数据
	 */
	@SneakyThrows
	public byte[] waitForInput(int timeout) {
		byte cmd[] = { 0x10, 0x22 };
		byte[] buf = new byte[1];
		// The caller's timeout is sent to the terminal as a single byte; the documented range 3 to
		// 40 fits within it.
		buf[0] = (byte) timeout;

		Log.i("xxx", "timeout:" + this.timeout);
		// The local wait uses the field this.timeout, not the parameter, so it is always 10.
		ProtocolResponse result = SerialTransfer.getInstance().sendCommand(cmd, buf,
				this.timeout);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(result.getRetCode())) {
			return result.getData();
		}
		throw new SDKException(result.getRetCode());
	}

	/**
	 * 传输数据到主模块，33指令
	 * 
	 * @param src
	 *            - sdk命令
	 * 
	 * @return 返回的数据
	 */
	@SneakyThrows
	public byte[] transmitData(byte[] src) {
		// Only the second byte of the converted length is sent as the length prefix.
		byte[] len = ByteUtil.intToHexBytes(src.length);
		Log.d("yxz_xx", StringUtil.byte2HexStr(len));
		byte cmd[] = { 0x10, 0x23 };
		// Payload is the 1-byte length prefix followed by src, e.g. 1 + 20 = 21 bytes for 20 bytes
		// of src.
		byte[] buf = new byte[1 + src.length];
		int pos = 0;
		buf[pos++] = len[1];
		
		// src.length is already read above, so a null src fails before this check is reached.
		if (src != null) {
			System.arraycopy(src, 0, buf, pos, src.length);
		}

		// A local, so the 1 applies to this send only and the shared field stays as it is.
		int timeout = 1;
		Log.i("xxx", "timeout:" + timeout);
		ProtocolResponse result = SerialTransfer.getInstance().sendCommand(cmd, buf,
				timeout);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(result.getRetCode())) {
			// 返回SDK命令
			return result.getData();
		}
		throw new SDKException(result.getRetCode());
	}
	
	/**
	 * 透传sdk命令
	 * 
	 * @param src
	 *        - sdk命令
	 * @return sdk返回的数据
	 */
	public byte[] sendPassthrough(byte[] src) throws SDKException {
		// Sends src unchanged with a wait of 1; no OK status check is made here.
		return SerialTransfer.getInstance().sendRaw(src, 1);
	}
	
	/**
	 * 读取固件信息
	 * 
	 * @return 固件信息
	 * @throws SDKException
	 */
	public byte[] readInfo() throws SDKException {
		byte cmd[] = { 0x10, 0x08 };
		ProtocolResponse result = SerialTransfer.getInstance().sendCommand(cmd, null,
				timeout);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(result.getRetCode())) {
			return result.getData();
		}
		throw new SDKException(result.getRetCode());
	}

	/**
	 * 取终端序列号
	 * 
	 * @return 终端序列号
	 * @throws SDKException
	 */
	public byte[] readSerial() throws SDKException {
		byte cmd[] = { 0x10, 0x19 };
		ProtocolResponse result = SerialTransfer.getInstance().sendCommand(cmd, null,
				timeout);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(result.getRetCode())) {
			return result.getData();
		}
		throw new SDKException(result.getRetCode());
	}

	/**
	 * 发送固定命令到主模块
	 * 
	 * @param cmd
	 *            - 命令内容
	 * @param data
	 *            - 命令数据
	 * @return 返回状态
	 * @throws SDKException
	 */
	public boolean sendCommand(byte[] cmd, byte[] data) throws SDKException {
		// Only the first two bytes of cmd are used, so cmd must hold at least two bytes. A null
		// data array adds nothing.
		byte[] buf = new byte[2 + (data == null ? 0 : data.length)];
		int pos = 0;
		buf[pos++] = cmd[0];
		buf[pos++] = cmd[1];
		if (data != null) {
			System.arraycopy(data, 0, buf, pos, data.length);
		}
		// Goes through the two-argument send with a null header, because the command bytes are
		// already inside buf.
		return SerialTransfer.getInstance().sendOnly(null, buf);
	}

	/**
	 * 测试下位机是否在线
	 * 
	 * @return 成功失败
	 * @throws SDKException
	 */
	public boolean ping() throws SDKException {
		// Ping is the two-byte package 00 00, sent the same way as sendCommand.
		byte pkg[] = new byte[2];
		pkg[0] = (byte) 0x00;
		pkg[1] = (byte) 0x00;
		return SerialTransfer.getInstance().sendOnly(null, pkg);
	}

	/**
	 * 监听从机发出的事件
	 * 
	 * @throws SDKException
	 */
	public void handleEvent() throws SDKException {
		// Blocks for one event with a wait of 40; unknown event types are ignored.
		ProtocolResponse cr = SerialTransfer.getInstance().readResponse(40);
		switch (cr.getCmd()) {
		case 3: // 密码输入
			if (callback != null)
				callback.onReqPwdCallback(cr.getData());
			break;
		case 16: // 上行数据返回
			if (callback != null) 
				callback.onTransResultCallback(cr.getData());
			break;
		case 22: //透传数据返回
			if (callback != null) 
				callback.onPassthroughCallback(cr.getExtra());
			break;
		default:
			break;
		}
	}

	/**
	 * 设置声音
	 * 
	 * @param on
	 *            - 0x00: off; 0x01:on
	 * @return 成功失败
	 * @throws SDKException
	 */
	public boolean setSound(byte on) throws SDKException {
		byte cmd[] = { 0x10, 0x17 };
		byte[] buf = new byte[1];

		buf[0] = on;
		ProtocolResponse result = SerialTransfer.getInstance().sendCommand(cmd, buf,
				timeout);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(result.getRetCode())) {
			return true;
		}
		throw new SDKException(result.getRetCode());
	}

	/**
	 * 取消输入密话，不影响其他被设定的操作
	 * 
	 * @return 成功失败
	 * @throws SDKException
	 */
	public boolean cancel() throws SDKException {
		byte cmd[] = { 0x10, 0x41 };
		ProtocolResponse result = SerialTransfer.getInstance().sendCommand(cmd, null,
				timeout);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(result.getRetCode())) {
			return true;
		}
		throw new SDKException(result.getRetCode());
	}

	/**
	 * 显示文字
	 * 
	 * @param text
	 *            - 文字
	 * @return 成功失败
	 * @throws SDKException
	 */
	public boolean showText(String text) throws SDKException {
		byte cmd[] = { 0x10, 0x21 };
		int pos = 0;
		// One length byte plus the text bytes; the length is the byte count cast to a byte,
		// so it wraps above 255.
		byte[] bytes = text.getBytes();
		byte[] buf = new byte[1 + bytes.length];

		buf[pos++] = (byte) bytes.length;
		System.arraycopy(bytes, 0, buf, pos, bytes.length);

		ProtocolResponse result = SerialTransfer.getInstance().sendCommand(cmd, buf,
				timeout);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(result.getRetCode())) {
			return true;
		}
		throw new SDKException(result.getRetCode());
	}
}
