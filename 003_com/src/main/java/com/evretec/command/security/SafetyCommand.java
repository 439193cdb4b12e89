/*
 * Builds request buffers for the PIN pad's security-certification commands and exchanges them
 * through Transfer.translate, using command codes in the 0xF1 group. Each method rejects a null
 * required argument with SDK_CMD_ERROR_PARAM. It then sizes a byte array from single-byte fields
 * plus every length-prefixed field with two extra bytes, fills it in order through the BaseCommand
 * append helpers, and sends it with its own wait value. A reply whose return code is not
 * TERMINAL_CMD_RSP_CODE_OK[0] becomes an SDKException. queryStatus, loadKeyRecord and verifyMac
 * further read the first data byte as a status and turn it into an int.
 */
package com.evretec.command.security;

import com.evretec.command.BaseCommand;
import com.evretec.command.Transfer;
import com.evretec.command.TransferResponse;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.safetycerti.SessionSymmtricInfo;
import com.evretec.utils.StringUtil;

/**
 * 安全认证命令
 */
public class SafetyCommand extends BaseCommand {

	private SafetyCommand() {
	}

	private static SafetyCommand instance = null;

	public static SafetyCommand getInstance() {

		// The second null check inside the synchronized block stops two threads that both saw null
		// from each constructing an instance.
		if (instance == null) {
			synchronized (SafetyCommand.class) {
				if (instance == null) {
					instance = new SafetyCommand();
				}
			}
		}
		return instance;
	}

	/**
	 * 双端预处理
	 * 
	 */
	public byte[] processData(byte processType, byte[] identification, byte[] data) throws SDKException {
		if (data == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] reqData;
		int offset = 0;
		// Sized as 5 plus data.length: processType takes one byte, then identification goes
		// through the fixed-length helper, and data through the length-prefixed helper starting at
		// the offset the first one returns.
		reqData = new byte[5 + data.length];

		reqData[offset++] = processType;
		offset = appandFIXEDBuffer(reqData, offset, identification);

		appendLLVARBuffer(reqData, offset, data);

		byte[] cmd = {(byte) 0xf1, (byte) 0x08};
		TransferResponse tr = Transfer.getInstance().translate(cmd, reqData, 30000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRetCode())) {
			return tr.getData();
		} else {
			throw new SDKException(tr.getRetCode());

		}
	}

	/**
	 * 显示安全认证界面
	 * 
	 */
	public boolean verifyBlock(byte[] safeRertic) throws SDKException {
		if (safeRertic == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] data;
		int offset = 0;
		// Two bytes beyond safeRertic are reserved for its length header; success returns true and
		// no response data is kept.
		data = new byte[2 + safeRertic.length];

		offset = appendLLVARBuffer(data, offset, safeRertic);

		byte[] cmd = {(byte) 0xf1, (byte) 0x0d};
		TransferResponse tr = Transfer.getInstance().translate(cmd, data, 15000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRetCode())) {
			return true;
		} else {
			throw new SDKException(tr.getRetCode());

		}
	}

	/**
	 * 双端数据包处理
	 * 
	 */
	public byte[] processPacket(byte uuid, byte keyIndex, byte[] safeRetic, byte[] data) throws SDKException {
		if (safeRetic == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// Data is capped at 2048 bytes; an empty array passes because only null is rejected.
		if (data == null || data.length > 2048) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] reqData;
		int offset = 0;
		// uuid and keyIndex take two bytes and each of the two length-prefixed fields takes two
		// more, hence 6; e.g. a 16-byte safeRetic and 100-byte data give 6 + 16 + 100 = 122 bytes.
		reqData = new byte[6 + safeRetic.length + data.length];

		reqData[offset++] = uuid;
		reqData[offset++] = keyIndex;

		offset = appendLLVARBuffer(reqData, offset, safeRetic);

		offset = appendLLVARBuffer(reqData, offset, data);

		byte[] cmd = {(byte) 0xf1, (byte) 0x09};
		TransferResponse tr = Transfer.getInstance().translate(cmd, reqData, 30000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRetCode())) {
			return tr.getData();
		} else {
			throw new SDKException(tr.getRetCode());
		}
	}

	/**
	 * 派生会话密钥
	 * 
	 */
	public byte[] deriveKey(byte keyIndex, byte[] safeRetic, byte[] data) throws SDKException {
		if (safeRetic == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] reqData;
		int offset = 0;
		// keyIndex plus two header bytes for each of safeRetic and data give 5 plus their lengths;
		// a null data is counted as zero bytes.
		reqData = new byte[5 + safeRetic.length + (data == null ? 0 : data.length)];

		reqData[offset++] = keyIndex;

		offset = appendLLVARBuffer(reqData, offset, safeRetic);

		offset = appendLLVARBuffer(reqData, offset, data);

		byte[] cmd = {(byte) 0xf1, (byte) 0x0a};
		TransferResponse tr = Transfer.getInstance().translate(cmd, reqData, 15000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRetCode())) {
			return tr.getData();
		} else {
			throw new SDKException(tr.getRetCode());

		}
	}

	/**
	 * 查询安全状态
	 * 
	 */
	public int queryStatus(byte[] safeRertic) throws SDKException {
		if (safeRertic == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int offset = 0;
		byte[] reqData = new byte[2 + safeRertic.length];

		offset = appendLLVARBuffer(reqData, offset, safeRertic);

		byte[] cmd = {(byte) 0xf1, (byte) 0x0b};
		TransferResponse tr = Transfer.getInstance().translate(cmd, reqData, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRetCode())) {
			// The response starts with a status byte; on status 0 a length-prefixed GBK text
			// follows holding a decimal number, which is returned, e.g. text "3" returns 3.
			// Nonzero statuses map to negative codes, and an empty response or an unlisted status
			// falls through to -1.
			byte[] pr = tr.getData();

			int tagIndex = 0;
			if (pr != null && pr.length > 0) {
				byte rc = pr[tagIndex++];
				if (rc == 0) {
					String rcStr = StringUtil.byteToGBK(getLLVARBuffer(pr, tagIndex).data);
					// Integer.valueOf throws NumberFormatException when the text is not a decimal
					// integer, and that unchecked exception is not turned into SDKException.
					return Integer.valueOf(rcStr);
				} else {
					if (rc == (byte) 0xf2) {
						return -2;// 等待安全认证
					}
					if (rc == (byte) 0xf3) {
						return -3;// 等待解锁
					}
					if (rc == (byte) 0xfa) {
						return -4;// 等待输入正确二级密码
					}
					if (rc == (byte) 0xff) {
						return -1;// 失败
					}
				}
			}

		} else {
			throw new SDKException(tr.getRetCode());
		}

		return -1;
	}

	/**
	 * 写密钥到PinPad
	 * 
	 */
	public byte[] transferKey(byte keyType, byte[] keyValue) throws SDKException {
		if (keyValue == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] reqData;
		int offset = 0;
		// keyType byte, then keyValue with its two-byte header.
		reqData = new byte[3 + keyValue.length];

		reqData[offset++] = keyType;

		offset = appendLLVARBuffer(reqData, offset, keyValue);

		byte[] cmd = {(byte) 0xf1, (byte) 0x0c};
		TransferResponse tr = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRetCode())) {
			return tr.getData();
		} else {
			throw new SDKException(tr.getRetCode());

		}
	}

	/**
	 * 在PinPad用具体密钥加密数据
	 * 
	 */
	public byte[] encryptWithKey(byte keyindex, byte[] safeRertic) throws SDKException {
		if (safeRertic == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] reqData;
		int offset = 0;
		// keyindex byte, then safeRertic with its two-byte header; the response data is returned
		// unchanged.
		reqData = new byte[3 + safeRertic.length];

		reqData[offset++] = keyindex;

		offset = appendLLVARBuffer(reqData, offset, safeRertic);

		byte[] cmd = {(byte) 0xf1, (byte) 0x0e};
		TransferResponse tr = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRetCode())) {
			return tr.getData();
		} else {
			throw new SDKException(tr.getRetCode());
		}
	}

	/**
	 * 写记录到PinPad
	 * 
	 */
	public int loadKeyRecord(byte keyType, byte[] keyVal, byte[] period, byte[] hash, byte[] keyIndex, byte[] dcType, byte[] dcIV, byte[] sn,
	                         byte[] enSN, byte[] keyInfo) throws SDKException {
		if (keyVal == null || period == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] reqData;
		int offset = 0;

		// 缓冲区按全部字段分配，空字段只占长度头
		int dataLen = 2 + period.length;
		dataLen += 2 + (hash == null ? 0 : String.format("%d", hash.length).length());
		dataLen += 2 + (hash == null ? 0 : hash.length);
		dataLen += 2 + (keyIndex == null ? 0 : keyIndex.length);
		dataLen += 2 + (dcType == null ? 0 : dcType.length);
		dataLen += 2 + (dcIV == null ? 0 : dcIV.length);
		dataLen += 2 + (sn == null ? 0 : sn.length);
		dataLen += 2 + (enSN == null ? 0 : enSN.length);
		dataLen += 2 + (keyInfo == null ? 0 : keyInfo.length);

		// keyType byte and keyVal with its header come first, then dataLen for the remaining
		// fields; with any keyType other than 2 only keyVal and period are written and the rest of
		// the buffer stays zero.
		reqData = new byte[3 + keyVal.length + dataLen];

		reqData[offset++] = keyType;

		offset = appendLLVARBuffer(reqData, offset, keyVal);

		offset = appendLLVARBuffer(reqData, offset, period);

		if (keyType == 2) {
			// 完整记录
			byte[] encAlgSn = "".getBytes();
			// The field before the hash is the hash length as decimal text, e.g. "32" for a
			// 32-byte hash, and empty when hash is null or empty, which matches the sizing above.
			if (hash != null && hash.length > 0) {
				encAlgSn = String.format("%d", hash.length).getBytes();
			}
			offset = appendLLVARBuffer(reqData, offset, encAlgSn);
			offset = appendLLVARBuffer(reqData, offset, hash);
			offset = appendLLVARBuffer(reqData, offset, keyIndex);
			offset = appendLLVARBuffer(reqData, offset, dcType);
			offset = appendLLVARBuffer(reqData, offset, dcIV);
			offset = appendLLVARBuffer(reqData, offset, sn);
			offset = appendLLVARBuffer(reqData, offset, enSN);

			offset = appendLLVARBuffer(reqData, offset, keyInfo);
		}

		byte[] cmd = {(byte) 0xf1, (byte) 0x0f};
		TransferResponse tr = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRetCode())) {
			byte[] pr = tr.getData();

			int prOff = 0;
			if (pr != null && pr.length > 0) {
				// Status 0 returns 0, 0xF1 gives -2, 0xF2 -3, 0xF3 -4, 0xF6 -5, and 0xFF, any
				// other value or an empty response give -1; the same byte 0xF2 maps to -2 in
				// queryStatus.
				byte rc = pr[prOff++];

				if (rc == 0) {
					return 0;
				} else {
					if (rc == (byte) 0xf1) {
						return -2;
					}
					if (rc == (byte) 0xf2) {
						return -3;
					}
					if (rc == (byte) 0xf3) {
						return -4;
					}
					if (rc == (byte) 0xf6) {
						return -5;
					}
					if (rc == (byte) 0xff) {
						return -1;
					}
				}
			}
		} else {
			throw new SDKException(tr.getRetCode());

		}
		return -1;
	}

	/**
	 * 分块提交密钥信息
	 * 
	 */
	public byte[] updateKeyBlock(byte keyType, byte keyIndex, byte[] keyInfo) throws SDKException {
		if (keyInfo == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] reqData;
		int offset = 0;
		// keyType and keyIndex bytes, then keyInfo with its two-byte header.
		reqData = new byte[4 + keyInfo.length];

		reqData[offset++] = keyType;

		reqData[offset++] = keyIndex;

		offset = appendLLVARBuffer(reqData, offset, keyInfo);

		byte[] cmd = {(byte) 0xf1, (byte) 0x11};
		TransferResponse tr = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRetCode())) {
			return tr.getData();
		} else {
			throw new SDKException(tr.getRetCode());

		}
	}

	/**
	 * 请求验证MAC
	 * 
	 */
	public int verifyMac(byte mode, byte[] keyVal, byte[] period, byte[] hash, byte[] tempKey) throws SDKException {
		if (keyVal == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] reqData;
		int offset = 0;
		// The mode byte is followed by four length-prefixed fields, each counted with two header
		// bytes.
		reqData = new byte[1 + keyVal.length + 2 + period.length + 2 + hash.length + 2 + tempKey.length + 2];
		reqData[offset++] = mode;
		offset = appendLLVARBuffer(reqData, offset, keyVal);
		offset = appendLLVARBuffer(reqData, offset, period);
		offset = appendLLVARBuffer(reqData, offset, hash);
		offset = appendLLVARBuffer(reqData, offset, tempKey);

		byte[] cmd = {(byte) 0xf1, (byte) 0x12};
		TransferResponse tr = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRetCode())) {
			byte[] pr = tr.getData();
			int prOff = 0;
			// Returns the first response byte as a signed int, so 0xF2 comes back as -14; an empty
			// response gives -1, the same as a status byte of 0xFF.
			byte rc = -1;
			if (pr != null && pr.length > 0) {
				rc = pr[prOff++];
			}
			return rc;
		} else {
			throw new SDKException(tr.getRetCode());

		}
	}

	/**
	 * 请求返回会话辅助密钥
	 * 
	 */
	public SessionSymmtricInfo getSessionKey(byte step,byte dataLen1, byte dataLen2,byte arithmetic, byte[] data) throws SDKException {
		if (data == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] reqData;
		int offset = 0;
		// Four single-byte fields (step, dataLen1, dataLen2, arithmetic) come before data and its
		// header; dataLen1 and dataLen2 are sent as given and not compared with data.
		reqData = new byte[ 4 + (2 + data.length)];

		reqData[offset++] = step;
		reqData[offset++] = dataLen1;
		reqData[offset++] = dataLen2;
		reqData[offset++] = arithmetic;
		offset = appendLLVARBuffer(reqData, offset, data);

		byte[] cmd = {(byte) 0xf1, (byte) 0x13};
		TransferResponse tr = Transfer.getInstance().translate(cmd, reqData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRetCode())) {
			byte[] pr = tr.getData();
			int prOff = 0;
			// The response is a code byte followed by a length-prefixed value; both go into the
			// returned SessionSymmtricInfo, and since the code is not inspected here, the caller
			// must check it.
			byte rc = pr[prOff++];

			ParsedBuffer pb = getLLVARBuffer(pr, prOff);
			SessionSymmtricInfo ret = new SessionSymmtricInfo();
			ret.setCode(rc);
			ret.setValue(pb.data);
			return ret;
		} else {
			throw new SDKException(tr.getRetCode());
		}
	}
}
