/*
 * Drives a device's main-mode command set. Each request sends a two-byte instruction, 0x2B plus a
 * sub-code, with an optional body through the Transfer singleton, and turns any response code
 * other than the OK code into an SDKException. dispatchEvent waits for an event from the device
 * and passes its data to the callback stored by setCallback. It then sends back the same sub-code
 * as an acknowledgement. If no callback is set, a received event is neither reported nor
 * acknowledged.
 */
package com.evretec.command.mainmode;

import com.evretec.command.TransferResponse;
import com.evretec.command.CommandBuffer;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.gmalgorithm.GMSSLK21MainModeCallback;
import com.evretec.utils.StringUtil;

public class MainModeCommand extends CommandBuffer {

	/**
	 * Created on the first getInstance call and shared by every later caller, so the callback set
	 * on it is shared too.
	 */
	private static MainModeCommand instance = null;

	private GMSSLK21MainModeCallback cb;

	private MainModeCommand() {
	}

	public static MainModeCommand getInstance() {
		if (instance == null) {
			instance = new MainModeCommand();
		}
		return instance;
	}

	/**
	 * 发送消息，包括启动SSL连接，
	 * 
	 * @param cmd
	 *            命令类型
	 * @param msg
	 *            消息，以LLVAR格式发送
	 * @return
	 * @throws SDKException
	 */
	public boolean sendPayload(byte cmd, byte[] msg) throws SDKException {
		byte[] instruction = new byte[] { 0x2B, 0x01 };
		// One byte holds cmd and two more hold the LLVAR length prefix, so a 5-byte msg gives an
		// 8-byte body.
		byte[] body = new byte[msg.length + 3];
		int index = 0;
		body[index] = cmd;
		index++;
		super.appendLLVARBuffer(body, index, msg);
		// Uses a longer wait (10000) than the other requests (2000).
		TransferResponse resp = Transfer.getInstance().translate(instruction,
				body, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRspCode())) {
			return true;
		} else {
			throw new SDKException(resp.getRspCode());
		}
	}

	/**
	 * 检测是否已经初始化成功
	 * 
	 * @return
	 * @throws SDKException
	 */
	public boolean isReady() throws SDKException {
		byte[] instruction = new byte[] { 0x2B, 0x02 };
		TransferResponse resp = Transfer.getInstance().translate(instruction, null,
				2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRspCode())) {
			byte[] byteData = resp.getData();
			// Missing or empty data counts as not ready rather than as an error; only a first byte
			// of 0x00 means ready.
			if (byteData != null && byteData.length > 0 && byteData[0] == 0x00) {
				return true;
			} else {
				return false;
			}

		} else {
			throw new SDKException(resp.getRspCode());
		}
	}

	/**
	 * 以LLVAR格式发送消息
	 * 
	 * @param msg
	 * @return
	 * @throws SDKException
	 */
	public boolean sendMessage(byte[] msg) throws SDKException {
		byte[] instruction = new byte[] { 0x2B, 0x04 };
		byte[] body = new byte[msg.length + 2];
		super.appendLLVARBuffer(body, 0, msg);
		TransferResponse resp = Transfer.getInstance().translate(instruction,
				body, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRspCode())) {
			return true;
		} else {
			throw new SDKException(resp.getRspCode());
		}
	}

	/**
	 * 与服务端中断端口
	 * 
	 * @return
	 * @throws SDKException
	 */
	public boolean abort() throws SDKException {
		byte[] instruction = new byte[] { 0x2B, 0x05 };
		TransferResponse resp = Transfer.getInstance().translate(instruction, null,
				2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRspCode())) {
			return true;
		} else {
			throw new SDKException(resp.getRspCode());
		}
	}

	/**
	 * 与设备断开连接
	 * 
	 * @return
	 * @throws SDKException
	 */
	public boolean reset() throws SDKException {
		byte[] instruction = new byte[] { 0x2B, 0x08 };
		TransferResponse resp = Transfer.getInstance().translate(instruction, null,
				2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRspCode())) {
			return true;
		} else {
			throw new SDKException(resp.getRspCode());
		}
	}

	/**
	 * 设置回调函数
	 * 
	 * @param cb
	 */
	public void setCallback(GMSSLK21MainModeCallback cb) {
		this.cb = cb;
	}

	/**
	 * 等待设备事件并分发收发数据回调
	 */
	public void dispatchEvent() throws SDKException {
		// Sends no instruction and only waits for whatever the device sends; resp.getCommand()
		// then selects the event kind.
		TransferResponse resp = Transfer.getInstance().translate(null, null, 30000,
				2);
		switch (resp.getCommand()) {
		case 0x03:
			if (null != cb) {
				// A first data byte of 0 reports initialisation success; any other value reports
				// failure.
				boolean rs = resp.getData()[0] == 0 ? true : false;
				byte[] instruction = new byte[] { 0x2B, 0x03 };
				// Here the acknowledgement goes out before the callback runs, unlike the 0x09,
				// 0x07 and 0x05 cases.
				Transfer.getInstance().translate(instruction, null, 30, 1);
				cb.onInitResultCallback(rs);
			}
			break;
		case 0x09:
			if (null != cb) {
				BufferSegment bs = getLLVARBuffer(resp.getData(), 0);
				cb.onSendCallback(bs.data);
				byte[] instruction = new byte[] { 0x2B, 0x09 };
				Transfer.getInstance().translate(instruction, null, 30, 1);
				// After the device asks for outgoing data, the next event is handled in this same
				// call, so dispatchEvent returns only after an event that does not recurse.
				this.dispatchEvent();
			}
			break;
		case 0x07:
			if (null != cb) {
				BufferSegment bs = getLLVARBuffer(resp.getData(), 0);
				cb.onReceiveResultCallback(bs.data);
				byte[] instruction = new byte[] { 0x2B, 0x07 };
				Transfer.getInstance().translate(instruction, null, 30, 1);
			}
			break;
		case 0x05:
			if (null != cb) {
				BufferSegment bs = getLLVARBuffer(resp.getData(), 0);
				cb.onSendResultCallback(bs.data);
				byte[] instruction = new byte[] { 0x2B, 0x05 };
				Transfer.getInstance().translate(instruction, null, 30, 1);
			}
			break;
		case 0x0A:
			if (null != cb) {
				BufferSegment bs = getFIXBuffer(resp.getData(), 4, 0);
				// The first four bytes carry the length as decimal text, so "0012" gives 12, and a
				// 12-byte buffer is handed to the callback to fill.
				int len = Integer.valueOf(StringUtil.byteToStr(bs.data));
				byte[] msg = new byte[len];
				cb.onReceiveCallback(len, msg);
				byte[] instruction = new byte[] { 0x2B, 0x0A };
				byte[] body = new byte[msg.length + 2];
				// The buffer the callback filled is returned to the device in LLVAR form, reusing
				// the two-byte prefix layout from sendMessage.
				super.appendLLVARBuffer(body, 0, msg);
				Transfer.getInstance().translate(instruction, body, 30, 1);
				this.dispatchEvent();
			}
			break;
		default:
			break;
		}
	}

}
