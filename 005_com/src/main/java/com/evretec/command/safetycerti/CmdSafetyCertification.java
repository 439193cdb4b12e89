/*
 * Builds the 0xF1 key and certificate commands for the device, sends each through the Transfer
 * singleton with a fixed per-command wait, and returns the response parameters on the OK code,
 * otherwise throwing an SDKException carrying that code. Parameters are packed into an exactly
 * sized array using the Command helpers. Each LLVAR field adds two bytes beyond its data in the
 * size sums. Every method rejects a null key alias or one longer than 12 bytes before sending
 * anything.
 */
package com.evretec.command.safetycerti;

import com.evretec.command.Command;
import com.evretec.command.RespResult;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

/**
 * 设备签名与认证
 */
public class CmdSafetyCertification extends Command {

	private CmdSafetyCertification() {
	}

	private static CmdSafetyCertification self = null;

	/**
	 * Double-checked creation so concurrent first calls build only one instance.
	 */
	public static CmdSafetyCertification getInstance() {
		if (self == null) {
			synchronized (CmdSafetyCertification.class) {
				if (self == null) {
					self = new CmdSafetyCertification();
				}
			}
		}
		return self;
	}

	public byte[] createKeyPair(byte arithmeticLogo, byte[] keyLo, byte[] keyAlias) throws SDKException {
		if (keyAlias == null || keyAlias.length > 12) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// 算法标识(1) + 密钥长度(2) + 文件名(LLVAR)
		int length = 1 + 2 + 2 + keyAlias.length;
		byte[] cmd = { (byte) 0xF1, 0x08 };
		byte[] params = new byte[length];
		int index = 0;
		params[index++] = arithmeticLogo;
		index = appandFIXEDBuffer(params, index, keyLo);
		index = appendLLVARBuffer(params, index, keyAlias);
		RespResult resp = Transfer.getInstance().translate(cmd, params, 1000*30, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return resp.getParams();
		} else {
			throw new SDKException(resp.getRespCode());
		}
	} 

	public byte[] privateKeyOperation(byte arithmeticLogo, byte operationModle, byte[] keyAlias, byte[] data) throws SDKException {
		if (keyAlias == null || keyAlias.length > 12) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (data == null || data.length > 2048) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// A 4-byte alias with 256 bytes of data gives 1 + 1 + 2 + 4 + 2 + 256 = 266 bytes; data
		// above 2048 bytes is rejected before sending.
		int length = 1 + 1 + 2 + keyAlias.length + 2 + data.length;
		byte[] cmd = { (byte) 0xF1, 0x09 };
		byte[] params = new byte[length];
		int index = 0;
		params[index++] = arithmeticLogo;
		params[index++] = operationModle;
		index = appendLLVARBuffer(params, index, keyAlias);
		index = appendLLVARBuffer(params, index, data);
		RespResult resp = Transfer.getInstance().translate(cmd, params, 1000*15, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return resp.getParams();
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}
 
	public byte[] certificateAccess(byte accessModle, byte[] keyAlias, byte[] data) throws SDKException {
		if (keyAlias == null || keyAlias.length > 12) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Null data counts as zero bytes in the size, so the frame carries only the mode and the
		// alias field plus two length bytes.
		int modleLength = 0;
		if (data != null) {
			modleLength = data.length;
		}
		int length = 1 + 2 + keyAlias.length + 2 + modleLength;
		byte[] cmd = { (byte) 0xF1, 0x0A };
		byte[] params = new byte[length];
		int index = 0;
		params[index++] = accessModle;
		index = appendLLVARBuffer(params, index, keyAlias);
		index = appendLLVARBuffer(params, index, data);
		RespResult resp = Transfer.getInstance().translate(cmd, params, 1000*15, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return resp.getParams();
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	/**
	 * @param keyAlias 密钥文件名
	 * @return int 返回值 -1 未知错误; -2 不支持的算法; -3 RSA算法填写的长度不正确; -4密钥保存错误; >=0 密钥长度
	 * @throws SDKException
	 */
	public int getPrivateKeyModelLength(byte[] keyAlias) throws SDKException {
		if (keyAlias == null || keyAlias.length > 12) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int length = 2 + keyAlias.length;
		byte[] cmd = { (byte) 0xF1, 0x0B };
		byte[] params = new byte[length];
		int index = 0;
		index = appendLLVARBuffer(params, index, keyAlias);
		RespResult resp = Transfer.getInstance().translate(cmd, params, 1000*2, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			byte[] respData = resp.getParams();
			// The first response byte is a status. Zero means an LLVAR text length follows, while
			// -14, -13, -6 and -1 map to the documented -2, -3, -4 and -1. An empty response or
			// any other status also yields -1.
			if (respData != null && respData.length > 0) {
				index = 0;
				byte errCode = respData[index++];
				if (errCode == 0) {
					DataWithOffset data = getLLVARBuffer(respData, index);
					// The length arrives as decimal text decoded by byteToGBK, so "2048" returns
					// 2048. Non-numeric text makes Integer.valueOf throw NumberFormatException.
					return Integer.valueOf(StringUtil.byteToGBK(data.buffer));
				} else if (errCode == -14) {
					return -2;
				} else if (errCode == -13) {
					return -3;
				} else if (errCode == -6) {
					return -4;
				} else if (errCode == -1) {
					return -1;
				}
			}
			return -1;
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}
 
	public byte[] getKeyPair(byte arithmeticLogo, byte[] keyAlias) throws SDKException {
		if (keyAlias == null || keyAlias.length > 12) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Carries the algorithm byte plus the alias field, for example 1 + 2 + 8 = 11 bytes for an
		// 8-byte alias.
		int length = 1 + 2 + keyAlias.length;
		byte[] cmd = { (byte) 0xF1, 0x0C };
		byte[] params = new byte[length];
		int index = 0;
		params[index++] = arithmeticLogo;
		index = appendLLVARBuffer(params, index, keyAlias);
		RespResult resp = Transfer.getInstance().translate(cmd, params, 1000*5, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return resp.getParams();
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}
}
