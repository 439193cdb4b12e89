/*
 * Sends three terminal commands through the shared TransferManager, each with class byte 0x3f and
 * instruction 0x01, 0x02 or 0x03. Each method builds its payload and calls transceive with a 3000
 * timeout. It then compares the result code with the first OK code. A match returns data taken
 * from the response, and any other code becomes an SDKException carrying that code.
 */
package com.evretec.command.terminal;

import com.evretec.command.AbsCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.TransferManager;
import com.evretec.exception.SDKException;

public class TerminalCommands extends AbsCommand {

	private static TerminalCommands instance = null;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static TerminalCommands getInstance() {
		if (instance == null) {
			instance = new TerminalCommands();
		}
		return instance;
	}

	/**
	 * 获取readFlag
	 * 
	 * @param type
	 *            标识类型
	 * @param key
	 *            附加参数，为0时不发送
	 * @return 状态，首字节为0x02时返回第二字节，无数据时为0xfe
	 * @throws SDKException
	 *             SDK异常
	 */
	public byte readFlag(byte type, byte key) throws SDKException {
		byte[] flag;
		byte[] cla_ins = new byte[] { (byte) 0x3f, (byte) 0x01 };

		// A zero key is dropped, so type 0x05 with key 0 sends the single byte {0x05}.
		if (key == 0) {
			flag = new byte[] { type };
		} else {
			flag = new byte[] { type, key };
		}
		CommandResponse resp = TransferManager.getInstance().transceive(cla_ins,
				flag, 3000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp
				.getResultCode())) {
			byte[] buf = resp.getData();

			byte ret = (byte) 0xfe;

			if (buf != null && buf.length > 0) {

				ret = buf[0];
				// A leading 0x02 means the status is the next byte: data {0x02, 0x07} returns
				// 0x07, while {0x01} returns 0x01.
				if (ret == 0x02) {
					return buf[1];
				}

			}

			return ret;

		} else {

			throw new SDKException(resp.getResultCode());
		}
	}

	/**
	 * 获取终端readValue
	 * 
	 * @param type
	 *            类型
	 * @param key
	 *            附加参数
	 * @return 返回数据首字节，无数据时为0xfe
	 * @throws SDKException
	 *             SDK异常
	 */
	public int readValue(byte type, byte key) throws SDKException {

		byte[] cla_ins = new byte[] { (byte) 0x3f, (byte) 0x02 };
		CommandResponse resp = TransferManager.getInstance().transceive(
				cla_ins, new byte[] { type, key }, 3000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp
				.getResultCode())) {

			byte[] buf = resp.getData();

			int ret = 0xfe;

			if (buf != null && buf.length > 0) {
				// The byte is sign-extended into the int, so data {(byte) 0x80} returns -128,
				// while empty data returns 254 from the 0xfe default.
				ret = buf[0];
			}
			return ret;

		} else {

			throw new SDKException(resp.getResultCode());
		}

	}

	/**
	 * 发送帧母包
	 * 
	 * @param type
	 *            类型
	 * @param index
	 *            包参数
	 * @param all
	 *            包参数
	 * @param perFrame
	 *            每个小帧大小（2字节）
	 * @param maxSingle
	 *            最大大包大小（2字节）
	 * @param data
	 *            实际数据
	 * @return 终端返回数据
	 * @throws SDKException
	 *             SDK异常
	 */
	public byte[] transmitFrame(byte type, byte index, byte all, byte[] perFrame,
			byte[] maxSingle, byte[] data) throws SDKException {
		byte[] cla_ins = new byte[] { (byte) 0x3f, (byte) 0x03 };
		if (perFrame == null || perFrame.length != 2) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (maxSingle == null || maxSingle.length != 2) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// Nine bytes cover type, index and all, the two 2-byte fields and two more bytes, plus the
		// data; 100 data bytes give a 109-byte payload.
		int sLen = 9 + (data == null ? 0 : data.length);

		byte[] oData = new byte[sLen];
		int i = 0;
		oData[i++] = type;
		oData[i++] = index;
		oData[i++] = all;

		// Each append helper writes at index i and returns the next free index, so these calls
		// must keep this order.
		i = appandFIXEDBuffer(oData, i, perFrame);
		i = appandFIXEDBuffer(oData, i, maxSingle);
		i = appendLLVARBuffer(oData, i, data);

		CommandResponse resp = TransferManager.getInstance().transceive(cla_ins, oData,
				3000, 0);
		
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp
				.getResultCode())) {
			return resp.getData();
		} else {
			throw new SDKException(resp.getResultCode());
		}

	}
}
