package com.evretec.command.card;

import com.evretec.command.Transfer;
import com.evretec.command.BaseCommand;
import com.evretec.command.CommandResponse;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.card.rf.NfcCommInfo;

/**
 * Sends contactless RF commands (command group 2E) through Transfer.
 */
public class RfCommand extends BaseCommand {

	private RfCommand() {

	}

	private static RfCommand instance = null;

	/**
	 * Uses double-checked creation under the class lock, so concurrent first calls still produce
	 * one instance.
	 */
	public static RfCommand getInstance() {
		if (instance == null) {
			synchronized (RfCommand.class) {
				if (instance == null) {
					instance = new RfCommand();
				}
			}
		}
		return instance;
	}

	/**
	 * 设置非接射频场，打开/关闭
	 * @param flag 0 - 关闭 1- 打开
	 * @return boolean
	 * @throws SDKException
	 * \n交易示例：
　　命令名: RF卡设置射频场 命令码 CMD：2E01
　　终端发送包数据：2E01 0101
　　加密数据块：FFFFFFFFFFFF //不用加密
　　参数说明: 射频场状态：00：关闭射频场，01：打开射频场
	 */
	public boolean setRfField(byte flag) throws SDKException {
		byte[] cmd = new byte[] { (byte) 0x2E, (byte) 0x01 };
		int index = 0;
		byte[] data = new byte[1];
		data[index++] = flag;

		CommandResponse aResp = Transfer.getInstance().translate(cmd, data, 2000, 0);
		// When the response code is OK, the result depends on the first data byte. A value of 0
		// gives true. Any other value, or missing data, gives false instead of an exception.
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			if(aResp.getData() != null && aResp.getData().length > 0 && aResp.getData()[0] == 0) {
				return true;
			}
			return false;
		}
		throw new SDKException(aResp.getResponseCode());
	}

	/**
	 * 寻卡激活
	 * @param cardType 寻卡模块找卡。02：找IC卡；04：找RFID
	 * @return RFSearchResult
	 * @throws SDKException
	 * \n交易示例：
　　寻卡激活 命令码 CMD：2E04
　　终端发送包数据：2E04
　　加密数据块：FFFFFFFFFFFF //不用加密
　　参数说明: 寻卡模块找卡。02：找IC卡；04：找RFID
　　终端返回包数据：04C1003e7a06f611000140338002c111
　　返回码：0455
　　错误码：FF（非法用户）
　　终端执行结果：04C1003e7a06f611000140338002c111
　　数据说明：04C1003e7a06f611000140338002c111-最简2C 最长50
卡类型C1 SAK 00   SNRLEN  3e UID  7a06f6   ATQALEN 11 ATQA 0001 UIDLEN 40 UID xxxx……   CID LEN 01   CID xx
	 */
	public RFSearchResult searchCard(byte cardType) throws SDKException {
		byte[] cmd = new byte[] { (byte) 0x2E, (byte) 0x04 };
		// No data is sent, so the cardType argument does not reach the terminal.
		CommandResponse aResp = Transfer.getInstance().translate(cmd, null, 1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			int index = 0;
			byte[] respData = aResp.getData();
			// A response whose first byte is not 0x04 gives null, not an exception.
			if(respData == null || respData[index++] != 0x04) {
				return null;
			}
			RFSearchResult result = new RFSearchResult();
			// The card type byte is followed by up to three length-prefixed fields: SNR, then
			// ATQA, then extra info. Parsing stops early if the data runs out after SNR or after
			// ATQA.
			result.setCaryType(respData[index++]);
			BaseCommand.BufferResult res = getLLVARBuffer(respData, index);
			result.setSNR(res.data);
			index = res.offset;
			if(index >= respData.length) {
				return result;
			}
			res = getLLVARBuffer(respData, index);
			result.setATQA(res.data);
			index = res.offset;
			if(index >= respData.length) {
				return result;
			}
			res = getLLVARBuffer(respData, index);
			result.setInfo(res.data);
			return result;
		}
		throw new SDKException(aResp.getResponseCode());
	}

	/**
	 * 发送APDU
	 * @param sendLen xxxx
	 * @param sendBuf xxxx
	 * @return NfcCommInfo
	 * @throws SDKException
	 * \n交易示例：
　　发送APDU 命令码 CMD：2E02
　　终端发送包数据：2E0205002000000008
　　加密数据块：FFFFFFFFFFFF //不用加密
　　参数说明: Len-04 send-1234ff00
　　终端返回包数据：2E02 00050000009000
　　返回码：2E00
　　错误码：NULL
　　终端执行结果：00050000009000
　　数据说明：00代表执行成功 仅成功时返回 05卡应答长度  卡应答
	 */
	public NfcCommInfo transceiveNfc(byte sendLen, byte[] sendBuf) throws SDKException {
		byte[] cmd = new byte[] { (byte) 0x2E, (byte) 0x02 };
		int index = 0;
		// The buffer holds 1 byte for sendLen, 2 bytes for the length prefix, and the payload. A
		// null sendBuf sends only the length bytes.
		byte[] data = new byte[3 + (sendBuf==null?0:sendBuf.length)];
		data[index++] = sendLen;
		index = appendLLVARBuffer(data, index, sendBuf);
		CommandResponse aResp = Transfer.getInstance().translate(cmd, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			NfcCommInfo result = new NfcCommInfo();
			if(aResp.getData() != null && aResp.getData().length > 0) {
				// Status 0 means the card answered, and the reply is read as a length-prefixed
				// field starting at offset 1. Any other status leaves the data unset and is
				// returned for the caller to check.
				result.setCode(aResp.getData()[0]);
				if(result.getCode() == 0) {
					BaseCommand.BufferResult res = getLLVARBuffer(aResp.getData(), 1);
					result.setData(res.data);
				}
			}
			// When the response code is OK but there is no data, the result comes back with no
			// code set.
			return result;
		}
		throw new SDKException(aResp.getResponseCode());
	}

	/**
	 * 设置射频场发射功率
	 * @param power 发射功率
	 * @return boolean
	 * @throws SDKException
	 * \n交易示例：
　　设置射频场发射功率 命令码 CMD：2E03
　　终端发送包数据：2E0380
　　加密数据块：FFFFFFFFFFFF //不用加密
　　参数说明: 本次发射功率：80：发射功率=标准值
	 */
	public boolean setRfPower(byte power) throws SDKException {
		byte[] cmd = new byte[] { (byte) 0x2E, (byte) 0x03 };
		int index = 0;
		byte[] data = new byte[1];
		// In the documented example, 0x80 means standard transmit power.
		data[index++] = power;
		CommandResponse aResp = Transfer.getInstance().translate(cmd, data, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			// Uses the same rule as setRfField: first data byte 0 means true, otherwise false.
			if(aResp.getData() != null && aResp.getData().length > 0 && aResp.getData()[0] == 0) {
				return true;
			}
			return false;
		}
		throw new SDKException(aResp.getResponseCode());
	}

}
