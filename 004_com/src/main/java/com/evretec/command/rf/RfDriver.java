/*
 * Controls the contactless reader through the terminal. Sub-commands of class 0x2E power the RF
 * field, search for and halt cards, set the bit rate, and pass raw card commands through.
 * sendNfcCommand is the hub for the card-operation helpers: each one builds a buffer of one card
 * opcode plus its arguments, sends it with command byte 0x01, and turns a zero result code into
 * data or true. transceive, getCardInfo and getApdu instead use CommandBase's ResponseBuffer path,
 * reading reply fields one after another; getCardInfo and getApdu also decode TLV data. A single
 * lazily created instance serves all callers.
 */
package com.evretec.command.rf;

import android.text.TextUtils;

import com.evretec.command.CommandBase;
import com.evretec.command.Response;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.card.rf.NfcCommInfo;
import com.evretec.smartposapi.card.rf.RFSearchResultInfo;
import com.evretec.smartposapi.systemupdate.util.BytesUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class RfDriver extends CommandBase {
	/**
	 * Set once by getInstance; the private constructor prevents other instances.
	 */
	private static RfDriver instance = null;

	private RfDriver() {
	}

	/**
	 * 获取接口调用的单例
	 * 
	 * @return RfDriver
	 */
	public static RfDriver getInstance() {
		// The outer check skips locking after creation; the inner check under the class lock stops
		// two racing threads from each constructing an instance.
		if (null == instance) {
			synchronized (RfDriver.class) {
				if (null == instance) {
					instance = new RfDriver();
				}
			}
		}
		return instance;
	}

	/**
	 * 开启和断开RF电源
	 * 
	 * @param rfType
	 *            参数值
	 * @return 操作结果：成功true，失败false
	 * @throws SDKException
	 */
	public boolean powerRf(byte rfType) throws SDKException {
		byte[] packCmd = { (byte) 0x2E, (byte) 0x01 };
		byte[] requestData = new byte[1];
		int nPos = 0;
		// nPos++ writes rfType at position 0; the one-byte request needs nothing more.
		requestData[nPos++] = rfType;
		Response response = Transfer.getInstance().translate(packCmd,
				requestData, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			// Returns true only when the reply is OK and its first data byte is 0x00. An OK reply
			// with no data yields false rather than an exception.
			if (response.getData() != null && response.getData().length > 0 && response.getData()[0] == 0x00) {
				return true;
			}
			return false;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 寻卡
	 * 
	 * @param type
	 *            寻卡方式
	 * @return 寻卡结果
	 * @throws SDKException
	 */
	public RFSearchResult searchCard(byte type)
			throws SDKException {
		byte[] packCmd = { (byte) 0x2E, (byte) 0x04 };
		Response response = Transfer.getInstance().translate(packCmd, null, 1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			byte[] databack = response.getData();
			int nPos = 0;
			// A reply whose first byte is not 0x04 yields null instead of an exception. After the
			// check nPos is 1, where the card type byte sits.
			if (databack == null || databack[nPos++] != (byte) 0x04) {
				return null;
			}
			RFSearchResult rfResult = new RFSearchResult();
			// The card type is at position 1, and the SNR, as a length-prefixed field, starts at
			// 2.
			rfResult.setCaryType(databack[nPos++]);
			BufferSlice snr = getLLVARBuffer(databack, nPos);
			rfResult.setSNR(snr.data);
			nPos = snr.nextPos;
			// ATQA and info are optional. Each is parsed only while bytes remain past the previous
			// field, so a short reply leaves them unset.
			if (nPos < databack.length) {
				BufferSlice atqa = getLLVARBuffer(databack, nPos);
				rfResult.setATQA(atqa.data);
				nPos = atqa.nextPos;
				if (nPos < databack.length) {
					BufferSlice info = getLLVARBuffer(databack, nPos);
					rfResult.setInfo(info.data);
				}
			}
			return rfResult;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 非接指令的透传
	 * 
	 * @param command
	 *            指令码
	 * @param commandData
	 *            指令数据
	 * @return 接口调用结果
	 */
	public NfcCommInfo sendNfcCommand(byte command, byte[] commandData)
			throws SDKException {
		byte[] packCmd = { (byte) 0x2E, (byte) 0x02 };
		int nDataLen = 0;
		if (commandData != null) {
			nDataLen = commandData.length;
		}
		// Sized for the command byte, two bytes of framing ahead of the data, and the data itself.
		// With commandData null the request is 3 bytes.
		byte[] requestData = new byte[1 + 1 + 1 + nDataLen];
		int nPos = 0;
		requestData[nPos++] = command;
		nPos = appendLLVARBuffer(requestData, nPos, commandData);
		// Passes 5000 here, where the other 0x2E commands pass 2000 and searchCard passes 1000.
		Response response = Transfer.getInstance().translate(packCmd,
				requestData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			NfcCommInfo commInfo = new NfcCommInfo();
			// The code keeps its default when the reply has no data. Data is parsed from position
			// 1 only when the code is 0.
			if (response.getData() != null && response.getData().length > 0) {
				commInfo.setCode(response.getData()[0]);
				if (commInfo.getCode() == 0) {
					commInfo.setData(getLLVARBuffer(response.getData(), 1).data);
				}
			}
			return commInfo;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 停止卡片
	 * 
	 * @param mode
	 *            卡片工作模式
	 * @return 接口执行结果 return true / false;
	 */
	public boolean haltCard(byte mode) throws SDKException {
		byte[] packCmd = { (byte) 0x2E, (byte) 0x03 };
		byte[] requestData = new byte[1];
		int nPos = 0;
		requestData[nPos++] = mode;
		Response response = Transfer.getInstance().translate(packCmd,
				requestData, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			if (response.getData() != null && response.getData().length > 0 && response.getData()[0] == 0x00) {
				return true;
			}
			return false;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 设置RF 传输比特率
	 * 
	 * @param rfSpeed
	 *            速率
	 * @return 操作结果，true / false
	 */
	public boolean setRfMode(byte rfSpeed) throws SDKException {
		byte[] packCmd = { (byte) 0x2E, (byte) 0x05 };
		byte[] requestData = new byte[1];
		int nPos = 0;
		requestData[nPos++] = rfSpeed;
		Response response = Transfer.getInstance().translate(packCmd,
				requestData, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			if (response.getData() != null && response.getData().length > 0 && response.getData()[0] == 0x00) {
				return true;
			}
			return false;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 读一个块
	 * 
	 * @param address
	 *            块地址
	 * @return 返回读取的数据，失败返回null
	 */
	public byte[] readBlock(byte address) throws SDKException {
		// The request is the card opcode followed by the block address. Command byte 0x01 sends it
		// through sendNfcCommand as a pass-through command.
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		params.write(0x30);
		params.write(address);
		NfcCommInfo nfcCommInfo = sendNfcCommand((byte)0x01, params.toByteArray());
		// A nonzero card code gives null, while terminal-level errors still arrive as SDKException
		// from sendNfcCommand.
		if (nfcCommInfo.getCode() == 0) {
			return nfcCommInfo.getData();
		}
		return null;
	}

	/**
	 * 读取多个块
	 * 
	 * @param iAddress
	 *            起始块地址
	 * @param iAddress2
	 *            结束块地址，不能小于起始块地址
	 * @return 返回读取的数据，失败返回null
	 */
	public byte[] readBlockRange(byte iAddress, byte iAddress2) throws SDKException {
		// Addresses are compared as unsigned values, so an address of 0x80 or above counts as
		// higher than a lower start address.
		if ((iAddress2 & 0xFF) < (iAddress & 0xFF)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		// The opcode, start address and end address go out as three bytes; for example, start 4
		// and end 7 send {0x3a, 0x04, 0x07}.
		params.write(0x3a);
		params.write(iAddress);
		params.write(iAddress2);
		NfcCommInfo nfcCommInfo = sendNfcCommand((byte)0x01, params.toByteArray());
		if (nfcCommInfo.getCode() == 0) {
			return nfcCommInfo.getData();
		}
		return null;
	}

	/**
	 * 写一页
	 * 
	 * @param address
	 *            页地址
	 * @param data
	 *            长度固定为4个字节
	 * @return 操作结果，true / false
	 */
	public boolean writePage(byte address, byte[] data) throws SDKException {
		// Exactly 4 bytes are accepted. Null or any other length throws before anything is sent.
		if (data == null || data.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		params.write(0xa2);
		params.write(address);
		// The try is needed because OutputStream.write(byte[]) declares IOException;
		// ByteArrayOutputStream writes to memory and does not throw it.
		try {
			params.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		NfcCommInfo nfcCommInfo = sendNfcCommand((byte)0x01, params.toByteArray());
		if (nfcCommInfo.getCode() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 写一块
	 * 
	 * @param address
	 *            块地址
	 * @param data
	 *            长度固定为16个字节
	 * @return 操作结果，true / false
	 */
	public boolean writeBlock(byte address, byte[] data) throws SDKException {
		// Exactly 16 bytes are accepted. Null or any other length throws before anything is sent.
		if (data == null || data.length != 16) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		params.write(0xa0);
		params.write(address);
		try {
			params.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		NfcCommInfo nfcCommInfo = sendNfcCommand((byte)0x01, params.toByteArray());
		if (nfcCommInfo.getCode() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 读取块值 用于读取值块
	 * 
	 * @param addre
	 *            块地址
	 * @return 返回读到的数据，失败返回null
	 */
	public byte[] readValue(byte addre) throws SDKException {
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		// Same shape as readBlock: the opcode and then the address, with data returned only on
		// code 0.
		params.write(0x39);
		params.write(addre);
		NfcCommInfo nfcCommInfo = sendNfcCommand((byte)0x01, params.toByteArray());
		if (nfcCommInfo.getCode() == 0) {
			return nfcCommInfo.getData();
		}
		return null;
	}

	/**
	 * 读取一页
	 * 
	 * @param iAddress
	 *            页地址
	 * @return 返回读取的数据，失败返回null
	 */
	public byte[] readPageExt(byte iAddress) throws SDKException {
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		// The opcode and the page address; a nonzero code yields null.
		params.write(0xa5);
		params.write(iAddress);
		NfcCommInfo nfcCommInfo = sendNfcCommand((byte)0x01, params.toByteArray());
		if (nfcCommInfo.getCode() == 0) {
			return nfcCommInfo.getData();
		}
		return null;
	}

	/**
	 * 密码认证
	 * 
	 * @param params
	 *            密码数据
	 * @return 操作结果，true / false
	 */
	public boolean authPassword(byte[] params) throws SDKException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Success is only a zero code, and any data in the reply is discarded.
		data.write(0x1b);
		try {
			data.write(params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		NfcCommInfo nfcCommInfo = sendNfcCommand((byte)0x01, data.toByteArray());
		if (nfcCommInfo.getCode() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 读取签名，用于读取卡片数字签名
	 * 
	 * @param iSign
	 *            签名类型
	 * @return 返回读取的签名，失败返回null
	 */
	public byte[] readSignature(byte iSign) throws SDKException {
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		params.write(0x3c);
		params.write(iSign);
		NfcCommInfo nfcCommInfo = sendNfcCommand((byte)0x01, params.toByteArray());
		if (nfcCommInfo.getCode() == 0) {
			return nfcCommInfo.getData();
		}
		return null;
	}

	/**
	 * 读取计数器值
	 * 
	 * @param bAddre
	 *            计数器地址（0-2）
	 * @return 返回读取的计数器数据
	 */
	public byte[] readCounter(byte bAddre) throws SDKException {
		// This is a signed byte comparison, so only 0, 1 and 2 pass; a byte of 0x80 or above is
		// negative and is rejected.
		if (bAddre >2 || bAddre<0) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		params.write(0x3e);
		params.write(bAddre);
		NfcCommInfo nfcCommInfo = sendNfcCommand((byte)0x01, params.toByteArray());
		if (nfcCommInfo.getCode() == 0) {
			return nfcCommInfo.getData();
		}
		return null;
	}

	/**
	 * 校验密码
	 * 
	 * @param Key
	 *            密码，16个字节长
	 * @param TagUid
	 *            uid，4个字节长
	 * @return 成功则返回响应数据，失败返回null
	 */
	public byte[] authWithKey(byte[] Key, byte[] TagUid) throws SDKException {
		// With Key at 16 bytes and TagUid at 4, the request is always 21 bytes: opcode, key, then
		// uid.
		if (Key == null || Key.length != 16 || TagUid == null || TagUid.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		params.write(0x4b);
		try {
			params.write(Key);
			params.write(TagUid);
		} catch (IOException e) {
			e.printStackTrace();
		}
		NfcCommInfo nfcCommInfo = sendNfcCommand((byte)0x01, params.toByteArray());
		if (nfcCommInfo.getCode() == 0) {
			return nfcCommInfo.getData();
		}
		return null;
	}

	/**
	 * 转发命令到卡片
	 * @param cmd
	 * @param buffer
	 * @return
	 * @throws SDKException 
	 */
	public byte[] transceive(byte cmd, byte[] buffer) throws SDKException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Writes cmd followed by buffer in length-prefixed form. The request is sent as
		// CMD_COMMUNICATE, and a non-OK response code throws before any data is fetched.
		outputStream.write(cmd);
		appendLLVARBuffer(outputStream, buffer);
		ResponseBuffer responseBuffer = translate(CMD_COMMUNICATE, outputStream.toByteArray());
		throwErrIfRespCodeNotSuccess(responseBuffer);
		byte[] data = fetchAsByteArray(responseBuffer, -1024);
		return data;
	}


	/**
	 * 获取非接卡片信息
	 * @param status	状态，为0时解析卡片详细信息
	 * @param cardtype	卡类型
	 * @param showController    是否展示控制方式
	 * @return
	 * @throws SDKException
	 */
	public RFSearchResultInfo getCardInfo(byte status, byte cardtype,boolean showController) throws SDKException {
		// 0x00 asks for the control mode to be shown, and 0xff does not. The request is status,
		// cardtype, this flag and a trailing 0x00.
		int showControllerFlag = 0xff;
		if (showController){
			showControllerFlag = 0x00;
		}
		ResponseBuffer responseBuffer = translate(CMD_GET_RF_CARD_STATUS,new byte[]{status,cardtype,(byte)showControllerFlag,0x00});
		// Reply fields are consumed in order from responseBuffer: status, card type, serial, ATQA,
		// info. Each fetch continues where the previous one stopped, so reordering these calls
		// would misread the reply.
		byte status1 = fetchAsByte(responseBuffer);
		RFSearchResultInfo cardInfo = new RFSearchResultInfo();
		cardInfo.setCardStatus(status1);
		cardInfo.setCardType(fetchAsByte(responseBuffer)); //寻到的卡片类型
		cardInfo.setSerialNumber(fetchAsByteArray(responseBuffer, -16));    //卡片序列号
		cardInfo.setATQA(fetchAsByteArray(responseBuffer, -1024));
		cardInfo.setInfo(fetchAsByteArray(responseBuffer, -1024));
		Log.i("CardReader:"+cardInfo.getCardType());
		// 0xFFFFFF84 is the int a signed byte 0x84 widens to. Only with status 0 and one of these
		// four types is info decoded as TLV, and DF06 then replaces info.
		if (status == 0 && (cardInfo.getCardType() == 0x14 || cardInfo.getCardType() == 0x24 || cardInfo.getCardType() == 0x44 || cardInfo.getCardType() == 0xFFFFFF84)){
			Map<String,Object> maps = TlvUtil.tlvToMap(cardInfo.getInfo());
			String cardType = (String)maps.get("DF01");
			String cardMode = (String) maps.get("DF02");
			String uid = (String) maps.get("DF03");
			String status2 = (String) maps.get("DF04");
			String startAddr = (String) maps.get("DF05");
			String cardStatusInfo = (String) maps.get("DF06");
			Log.d("CardReader","cardType="+cardType);
			Log.d("CardReader","cardInfo="+StringUtil.byte2HexStr(cardInfo.getInfo()));

			if (!TextUtils.isEmpty(cardType)){
				// DF01 is a digit string packed two digits per byte before being read as an int.
				byte[] b = BytesUtil.str2Bcd(cardType);
				Log.d("CardReader",StringUtil.byte2HexStr(b));
				cardInfo.setCardTypeDetail(bytesToInt(b));
			}
			cardInfo.setCardMode(cardMode);
			cardInfo.setUid(uid);
			cardInfo.setInfo(StringUtil.hexStr2Bytes(cardStatusInfo));
		}
		// Runs when bit 3 (0x8) of the card type is set.
		if ((cardInfo.getCardType() & 0x8) != 0){
			// None of the four types in the branch above has bit 3 set (for example 0x84 & 0x8 is
			// 0), so at most one of the two TLV decodings rewrites info.
			Map<String,Object> maps = TlvUtil.tlvToMap(cardInfo.getInfo());
			String cardType = (String)maps.get("DF13");
			String cardMode = (String)maps.get("DF1B");
			String cardStatusInfo = (String) maps.get("DF1C");
			// Info is replaced by the bytes of the hex string under DF1C.
			cardInfo.setInfo(StringUtil.hexStr2Bytes(cardStatusInfo));
		}
		return cardInfo;
	}


	/**
	 * 获取非接APDU响应
	 * @return
	 * @throws SDKException
	 */
	public byte[] getApdu() throws SDKException {
		// Sends 9F 02 with no data. The reply holds one TLV block, whose DF35 result code is
		// checked before DF08 is used.
		ResponseBuffer responseBuffer = translate(new byte[]{(byte) 0x9F,(byte)0x02},null);
		throwErrIfRespCodeNotSuccess(responseBuffer);
		byte[] ced = fetchAsByteArray(responseBuffer,-8192);
		Log.i("data:"+StringUtil.byte2HexStr(ced));
		Map<String,Object> maps = TlvUtil.tlvToMap(ced);
		String cedstr = (String)maps.get("DF35");
		Log.i("cdoe:"+cedstr);
		throwErrIfTLVRespCodeNotSuccess(cedstr);
		String apdu = (String)maps.get("DF08");
		// DF08 is a hex string whose bytes are returned. A missing or empty tag gives null.
		if (!TextUtils.isEmpty(apdu)){
			Log.i("apdu:"+apdu);
			return StringUtil.hexStringToByte(apdu);
		}
		return null;
	}

	// 小端序：src[0]为最低字节
	private static int bytesToInt(byte[] src) {
		// Needs at least four bytes in src; a shorter array throws ArrayIndexOutOfBoundsException.
		// For example, {0x01, 0x02, 0x00, 0x00} gives 0x0201, which is 513.
		int value;
		value = ((src[0] & 0xFF)
				| ((src[1] & 0xFF)<<8)
				| ((src[2] & 0xFF)<<16)
				| ((src[3] & 0xFF)<<24));
		return value;
	}

}
