/*
 * Wraps the terminal's 0x2B command group for a national-cryptography SSL session. The host-driven
 * methods (setParams, init, preSend, preReceive, disConnect) each send one command through the
 * shared Transfer singleton and turn a non-OK response code into an SDKException. Per the method
 * docs, credentials go in through setParams before init opens the link. dealK21MainMode works the
 * other way round: it waits for frames the terminal starts, hands their data to the callback
 * stored by setCallback, and acknowledges each handled frame.
 */
package com.evretec.command.gmalgorithm;

import com.evretec.command.Command;
import com.evretec.command.RespResult;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.gmalgorithm.GMSSLK21MainModeCallback;
import com.evretec.utils.StringUtil;

/**
 * 国密SSL通讯数据处理命令；<br>
 * 
 */
public class CmdGMSSL extends Command {

	/**
	 * Created lazily by getInstance; the private constructor means this is the only instance
	 * callers get.
	 */
	private static CmdGMSSL self = null;

	private CmdGMSSL() {

	}

	/**
	 * 只支持单例模式;获取对象时使用;<br>
	 * 
	 * @return 返回CmdGMSSL<br>
	 */
	public static CmdGMSSL getInstance() {
		if (self == null) {
			self = new CmdGMSSL();
		}
		return self;
	}

	/**
	 * 初始化凭证信息;
	 * @param type 凭证类型;0x01为CA证书;0x02为SAM证书;
	 * @param data 写入的数据;（公钥与私钥，公钥在前，私钥在后）
	 * @return true成功,抛异常失败;
	 * @throws SDKException
	 * */
	public boolean setParams(byte type, byte[] data) throws SDKException {
		byte[] cmd = new byte[] { 0x2b, 0x01 };
		// One type byte, then the two-byte length prefix written by appendLLVARBuffer, then the
		// data; a 64-byte key pair gives a 67-byte parameter block.
		byte[] params = new byte[3 + data.length];
		int pos = 0;
		params[pos++] = type;
		appendLLVARBuffer(params, pos, data);
		// Credential writes get 10000 ms, five times the 2000 ms the other host commands allow.
		RespResult respResult = Transfer.getInstance().translate(cmd, params,
				10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
				.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * 与POS机建立连接;设置凭证信息后使用;<br>
	 * 
	 * @return true成功,抛异常失败<br>
	 */
	public boolean init() throws SDKException {
		byte[] cmd = new byte[] { 0x2b, 0x02 };
		RespResult respResult = Transfer.getInstance().translate(cmd, null,
				2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
				.getRespCode())) {
			byte[] result = respResult.getParams();
			// The terminal reports its own status in the first payload byte: only 0 means
			// connected, and an empty payload is treated as failure rather than an exception.
			if (result != null && result.length > 0) {
				int ret = result[0];
				if (ret == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}

		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * 将tlv格式的数据发送到POS操作;
	 * 
	 * @return true成功,抛异常失败
	 * @param data
	 *            发送的数据
	 * @throws SDKException
	 *             异常
	 * */
	public boolean preSend(byte[] data) throws SDKException {
		byte[] cmd = new byte[] { 0x2b, 0x04 };
		// Two bytes for the length prefix plus the payload itself.
		byte[] params = new byte[2 + data.length];
		int pos = 0;
		appendLLVARBuffer(params, pos, data);
		RespResult respResult = Transfer.getInstance().translate(cmd,
				params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
				.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * 执行该操作后,POS等待接收，并将接收到的数据放到cmdStr中每次被调用时，都会把这个数据发到服务器,然后等着服务器的回应；
	 * 
	 * @return true成功,抛异常失败
	 * @throws SDKException
	 *             异常
	 * */
	public boolean preReceive() throws SDKException {
		byte[] cmd = new byte[] { 0x2b, 0x05 };
		RespResult respResult = Transfer.getInstance().translate(cmd, null,
				2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
				.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * Receiver for terminal-started events; while it is null, dealK21MainMode still reads a frame
	 * but neither acknowledges it nor reports it.
	 */
	private GMSSLK21MainModeCallback callback;

	/**
	 * @param callback
	 *            the callback to set
	 */
	public void setCallback(GMSSLK21MainModeCallback callback) {
		this.callback = callback;
	}

	/**
	 * 监听主模式；
	 * */
	public void dealK21MainMode() throws SDKException {
		// Sends no command: mode 2 with a 30000 ms timeout waits for a frame from the terminal,
		// and that frame's respCmd selects the branch below.
		RespResult respResult = Transfer.getInstance().translate(null, null,
				30000, 2);
		switch (respResult.getRespCmd()) {
		// 初始化
		case 0x0003:
			if (callback != null) {
				// First payload byte 0 means initialisation succeeded; the acknowledgement goes
				// out before the callback runs.
				boolean isSucc = respResult.getParams()[0] == 0 ? true : false;
				byte[] cmd2 = new byte[] { (byte) 0x2b, (byte) 0x03 };
				Transfer.getInstance().translate(cmd2, null, 30, 1);// 1代表skipRecive;不需要等待数据的回应；
				callback.onInitResultCallback(isSucc);
			}
			break;
		// 发送服务器数据的结果
		case 0x0005:
			if (callback != null) {
				// The payload is an LLVAR field; its data goes to the callback first, then the
				// frame is acknowledged with the matching 0x2b command.
				DataWithOffset dataWithOffset = getLLVARBuffer(
						respResult.getParams(), 0);
				callback.onSendResultCallback(dataWithOffset.buffer);
				byte[] cmd2 = new byte[] { (byte) 0x2b, (byte) 0x05 };
				Transfer.getInstance().translate(cmd2, null, 30, 1);
			}
			break;
		// 接收服务器数据的结果
		case 0x0007:
			if (callback != null) {
				DataWithOffset dataWithOffset = getLLVARBuffer(
						respResult.getParams(), 0);
				callback.onReceiveResultCallback(dataWithOffset.buffer);
				byte[] cmd2 = new byte[] { (byte) 0x2b, (byte) 0x07 };
				Transfer.getInstance().translate(cmd2, null, 30, 1);
			}
			break;
		// 请求发送服务器数据
		case 0x0009:
			if (callback != null) {
				DataWithOffset dataWithOffset = getLLVARBuffer(
						respResult.getParams(), 0);
				callback.onSendCallback(dataWithOffset.buffer);
				byte[] cmd2 = new byte[] { (byte) 0x2b, (byte) 0x09 };
				Transfer.getInstance().translate(cmd2, null, 30, 1);
				// After a send request the session continues, so listening restarts here; the
				// result branches 0x0003, 0x0005 and 0x0007 return to the caller instead.
				dealK21MainMode();
			}
			break;
		// 请求接收服务器的数据
		case 0x000A:
			if (callback != null) {
				// A 4-byte fixed field carries the requested length as text that must convert to a
				// decimal number, or Integer.valueOf throws. For "0512", a 512-byte array is
				// allocated, filled by the callback, and returned as a 514-byte LLVAR parameter.
				DataWithOffset dataWithOffset = getFIXBuffer(
						respResult.getParams(), 4, 0);
				String lenStr = StringUtil.byteToStr(dataWithOffset.buffer);
				int outLen = Integer.valueOf(lenStr);
				byte[] outData = new byte[outLen];
				callback.onReceiveCallback(outLen, outData);
				byte[] cmd2 = new byte[] { (byte) 0x2b, (byte) 0x0A };
				byte[] params = new byte[outData.length + 2];
				appendLLVARBuffer(params, 0, outData);
				Transfer.getInstance().translate(cmd2, params, 30, 1);
				dealK21MainMode();
			}
			break;
		// Unrecognised commands are neither acknowledged nor reported.
		default:
			break;
		}

	}

	/**
	 * 断开连接；
	 * */
	public boolean disConnect() throws SDKException {
		// Uses the same pattern as the other host commands: 2000 ms wait, true on OK, exception
		// otherwise.
		byte[] cmd = new byte[] { (byte) 0x2b, (byte) 0x08 };
		RespResult respResult = Transfer.getInstance().translate(cmd, null,
				2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
				.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());

		}
	}

}
