/*
 * Drives a card terminal's EMV kernel through Transfer. Each request is a two-byte command
 * starting with 0x1C plus an optional payload, and most public methods turn a non-OK response code
 * into SDKException. One-shot calls set configuration, options and risk parameters, read data
 * objects, card data, PIN and version records, and exchange online results. startTransaction and
 * startSubProcess send their command and then call listenResponse, whose background thread waits
 * for one terminal message, sets the matching pending flag and reports it through the shared
 * static callback. The caller answers with the continue method for that step, which clears the
 * flag, sends the reply and starts a new listener, so the transaction advances one message at a
 * time.
 */
package com.evretec.command.emv;

import android.os.Bundle;

import com.evretec.command.Transfer;
import com.evretec.command.BaseCommand;
import com.evretec.command.TransferResponse;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.CommonUtil;
import com.evretec.utils.HexUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Emv相关接口
 */
public class EmvCommand extends BaseCommand {

	private static final String EMPTY_STRING = "";
	/**
	 * Created lazily by getInstance, and every later call returns the same object, so the pending
	 * flags below are shared by all callers.
	 */
	private static EmvCommand instance = null;

	public static EmvCommand getInstance() {
		if (null == instance) {
			instance = new EmvCommand();
		}
		return instance;
	}

	/**
	 * 设置EMV配置信息
	 * 
	 *
	 * @param emvConfig EMV配置信息，为null时不附带数据
	 * @return 成功返回true
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public boolean setConfig(byte[] emvConfig) throws SDKException {
		// A null config sends no payload at all; otherwise the buffer holds a two-byte length
		// field ahead of the config, which appendLLVARBuffer fills starting at offset 0.
		byte[] command = {0x1C, 0x11};
		byte[] dataBuffer = null;
		int frombuffer = 0;

		if (emvConfig != null) {
			dataBuffer = new byte[2 + emvConfig.length];
			appendLLVARBuffer(dataBuffer, frombuffer, emvConfig);
		}
		//命令执行
		TransferResponse response = Transfer.getInstance().translate(command, dataBuffer, 3000, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//配置成功
			return true;
		}else{															//命令执行失败
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 设置IC卡功能的Option设置信息
	 * 
	 *
	 * @param optionType Option设置的类型
	 * @param cardOption Option设置的内容
	 * @return false:返回数据首字节为0xFF，否则true
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public boolean setCardOption(byte optionType, byte[] cardOption) throws SDKException {
		byte[] command = {0x1C, 0x12};
		byte[] dataBuffer = null;
		int frombuffer = 0;

		if(cardOption == null){
			// Without option data the buffer still has three bytes: the type byte, with the other
			// two left zero.
			dataBuffer = new byte[3];
			dataBuffer[frombuffer++] = optionType;
		}else{
			dataBuffer = new byte[3 + cardOption.length];
			dataBuffer[frombuffer++] = optionType;
			appendLLVARBuffer(dataBuffer, frombuffer, cardOption);
		}

		//命令执行
		TransferResponse response = Transfer.getInstance().translate(command, dataBuffer, 3000, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//命令执行成功，检查返回参数
			// The first response byte is checked through its hex text, so a leading 0xFF makes the
			// method return false even though the response code was OK.
			if("FF".equals(StringUtil.byte2HexStr(response.getRespData()).substring(0,2))){
				return false;
			}else{
				return true;
			}
		}else{															//命令执行失败
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 设置风险参数的内容到终端
	 * 
	 *
	 * @param optionType Option设置的类型
	 * @param riskManageData 风险参数
	 * @return false:返回数据首字节为0xFF，否则true
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public boolean setRiskOption(byte optionType,
								byte[] riskManageData) throws SDKException {
		byte[] command = {0x1C, 0x13};
		byte[] dataBuffer = null;
		int frombuffer = 0;

		// As in setCardOption, null data still sends the type byte followed by two zero bytes.
		if(riskManageData == null){
			dataBuffer = new byte[3];
			dataBuffer[frombuffer++] = optionType;
		}else{
			dataBuffer = new byte[3 + riskManageData.length];
			dataBuffer[frombuffer++] = optionType;
			appendLLVARBuffer(dataBuffer, frombuffer, riskManageData);
		}

		//命令执行
		TransferResponse response = Transfer.getInstance().translate(command, dataBuffer, 3000, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//命令执行成功，检查返回参数
			// A leading 0xFF in the reply gives false; any other first byte gives true.
			if("FF".equals(StringUtil.byte2HexStr(response.getRespData()).substring(0,2))){
				return false;
			}else{
				return true;
			}
		}else{															//命令执行失败
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 从终端获取版本信息
	 *
	 * @return 以"|"分隔的十六进制字符串
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public String getVersion() throws SDKException {
		// Both version calls go through readRecords, which gathers every record the terminal
		// reports and joins them with '|'.
		return readRecords(new byte[]{}, new byte[]{0x04}, 3);
	}

	public String getVersionInfo() throws SDKException {
		// Sends exactly the same request as getVersion.
		return readRecords(new byte[]{}, new byte[]{4}, 3);
	}

	/**
	 * dataBuff goes out as the command bytes and funcBuff as the payload; timeOut is only handed
	 * on to the recursive call, and each send uses 3000.
	 */
	private String readRecords(byte[] dataBuff, byte[] funcBuff, int timeOut) throws SDKException {
		//命令执行
		TransferResponse response = Transfer.getInstance().translate(dataBuff, funcBuff, 3000, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//命令执行成功
			//数据解析
			byte isContinue = response.getRespData()[0];
			// Response layout: byte 0 is the continuation flag, the next two bytes are skipped and
			// the rest is the record, hence the length minus 3.
			byte[] data = new byte[response.getRespData().length - 1 -2];
			System.arraycopy(response.getRespData(), 3, data, 0, data.length);

			// Flag 1 marks the last record. Flag 0 means more follow, so the same request is sent
			// again and its result is appended after '|'; records AA then BB give hex(AA) + '|' +
			// hex(BB). Any other flag yields null.
			if(1 == isContinue){
				return StringUtil.byte2HexStr(data);
			}else if(0 == isContinue){
				//还有后续数据，继续读取
				return StringUtil.byte2HexStr(data) + "|" + readRecords(dataBuff, funcBuff, timeOut);
			}else {
				return null;
			}
		}else{																				//命令执行失败
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 获取指定TLV的数据对象
	 * 
	 *
	 * @param dataBuffer 请求的TLV
	 * @return 数据对象
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public byte[] getDataObject(byte[] dataBuffer) throws SDKException {
		// Same request and reply shape as getCardData; only the second command byte differs (0x21
		// versus 0x22).
		byte[] command = {0x1C, 0x21};
		byte[] datas = null;
		int frombuffer = 0;

		if (dataBuffer != null) {
			datas = new byte[2 + dataBuffer.length];
			appendLLVARBuffer(datas, frombuffer, dataBuffer);
		}

		//命令执行
		TransferResponse response = Transfer.getInstance().translate(command, datas, 3000, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//命令执行成功
			//提取LLVAR数据
			return cutOffLLVARLength(response.getRespData());
		}else{															//失败
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * cancel sending command to terminal
	 * 
	 *
	 */
	public void cancel() throws SDKException {
		// Sends only the two command bytes with no payload; an OK code returns normally and
		// anything else throws.
		byte[] dataBuffer = {0x1C, 0x28};
		TransferResponse response = Transfer.getInstance().translate(dataBuffer, null, 3000, 0);

		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//命令执行成功

		}else{															//命令执行失败
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 从卡片上获取信息
	 * 
	 *
	 * @param dataBuffer 请求获取信息的Tag内容
	 * @return 获取到的信息
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public byte[] getCardData(byte[] dataBuffer) throws SDKException {
		byte[] command = {0x1C, 0x22};
		byte[] datas = null;
		int frombuffer = 0;

		if (dataBuffer != null) {
			datas = new byte[2 + dataBuffer.length];
			appendLLVARBuffer(datas, frombuffer, dataBuffer);
		}

		//命令执行
		TransferResponse response = Transfer.getInstance().translate(command, datas, 3000, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//命令执行成功
			//提取LLVAR数据
			return cutOffLLVARLength(response.getRespData());
		}else{															//失败
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 读取卡号
	 * 
	 *
	 * @param timeout    命令等待时间单位（s）
	 * @param cardInputData  读卡请求数据
	 * @return  卡数据
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public byte[] readCardInput(int timeout, byte[] cardInputData) throws SDKException {
		// The caller's timeout is in seconds and is multiplied by 1000 for translate, so 30
		// becomes 30000, unlike the fixed 3000 of the configuration calls.
		byte[] command = {0x1C, 0x08};
		byte[] datas = null;
		int frombuffer = 0;

		if (cardInputData != null) {
			datas = new byte[2 + cardInputData.length];
			appendLLVARBuffer(datas, frombuffer, cardInputData);
		}

		//请求输入卡号
		TransferResponse response = Transfer.getInstance().translate(command, datas, timeout * 1000, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//命令执行成功
			//提取LLVAR数据
			return cutOffLLVARLength(response.getRespData());
		}else{															//失败
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 读取PIN
	 * 
	 *
	 * @param timeout  命令等待时间单位（s）
	 * @param pinData   pin相关数据
	 * @return  终端返回的数据
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public byte[] readPin(int timeout, byte[] pinData) throws SDKException {
		// As in readCardInput, the seconds timeout is scaled by 1000 and the reply passes through
		// cutOffLLVARLength.
		byte[] command = {0x1C, 0x05};
		byte[] dataBuffer = null;
		int frombuffer = 0;

		if (pinData != null) {
			dataBuffer = new byte[2 + pinData.length];
			appendLLVARBuffer(dataBuffer, frombuffer, pinData);
		}

		//尝试读取PIN
		TransferResponse response = Transfer.getInstance().translate(command, dataBuffer, timeout * 1000, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//命令执行成功
			//提取LLVAR数据
			return cutOffLLVARLength(response.getRespData());
		}else{															//失败
			throw new SDKException(response.getRespCode());
		}
	}
	/**
	 * Each pending flag is set by the listener thread when the terminal asks for that step. The
	 * matching continue method sends its reply only while the flag is set, and clears it first.
	 */
	private boolean chooseAppPending = false;			//应用选择 协程暂停flag
	private boolean cardNoCheckPending = false;			//校验卡号 协程暂停flag
	private boolean pinPending = false;					//输入PIN 协程暂停flag
	private boolean riskPending = false;				//风险控制 协程暂停flag
	private boolean idCheckPending = false;				//证件检查 协程暂停flag
	/**
	 * Static, so setCallback and the listener thread share one callback; each successful start
	 * replaces it.
	 */
	private static EMVL2Callback callback;				//结果回调接口
	/**
	 * Public and static: set to true while a request is outstanding with the terminal, and cleared
	 * by the listener on every message or error.
	 */
	public static boolean inProgress = false;			//交易流程进行中
	/**
	 * 开始交易
	 * 
	 *
	 * @param timeout   命令等待时间,单位：秒
	 * @param data 交易数据，不能为null
	 * @param listener  事件回调接口
	 * @return true:成功
	 * @throws SDKException
	 */
	public boolean startTransaction(int timeout, byte[] data, EMVL2Callback listener) throws SDKException {
		//重置状态
		chooseAppPending = false;
		cardNoCheckPending = false;
		pinPending = false;
		riskPending = false;
		idCheckPending = false;
		// The flags are cleared and inProgress raised before the null check, and the terminal
		// reset is issued before the start command is sent.
		inProgress = true;
		TerminalManager.getInstance().reset();
		byte[] command = {0x1C, 0x14};
		int frombuffer = 0;
		byte[] dataBuffer;
		//参数检查
		if (data == null) {
			// A null payload is rejected with SDK_CMD_ERROR_PARAM before anything is sent to the
			// terminal.
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		} else {
			dataBuffer = new byte[2 + data.length];
			appendLLVARBuffer(dataBuffer, frombuffer, data);
		}
		//命令执行
		TransferResponse response = Transfer.getInstance().translate(command, dataBuffer, timeout * 1000, 0);
		//检查返回码
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {	//命令执行成功
			// The callback is stored only after the terminal accepts the start. A listener thread
			// then waits for the first step message, and the method returns without waiting for
			// it.
			callback = listener;
			listenResponse();
			return true;
		} else {															//失败
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 从内核中获取数据
	 * 
	 *
	 * @param dataObject 数据对象类型
	 * @return 返回执行结果
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public byte[] getEmvData(byte dataObject) throws SDKException {
		// The one-byte object selector is the whole payload and is sent without a length prefix.
		byte[] command = {0x1C, 0x23};
		byte[] datas = {dataObject};

		//命令执行
		TransferResponse response = Transfer.getInstance().translate(command, datas, 3000, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//命令执行成功
			//提取LLVAR数据
			return cutOffLLVARLength(response.getRespData());
		}else{															//失败
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * 开启子进程
	 * 
	 *
	 * @param subType      1byte 子类型
	 * @param processType  1byte 处理类型
	 * @param runState 1byte 运行状态
	 * @param listener 事件回调接口
	 * @return true:成功
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public boolean startSubProcess(byte subType, byte processType, byte runState, EMVL2Callback listener) throws SDKException {
		// Same hand-off as startTransaction, but it neither clears the pending flags nor resets
		// the terminal, and its payload is three raw bytes.
		byte[] command = {0x1C, 0x24};
		byte[] datas = {subType, processType, runState};

		inProgress = true;

		//拉起子进程
		TransferResponse response = Transfer.getInstance().translate(command, datas, 3000, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//命令执行成功
			callback = listener;
			listenResponse();
			return true;
		}else{															//失败
			throw new SDKException(response.getRespCode());
		}
	}
	/**
	 * Listen command response.
	 * 
	 */
	private void listenResponse() throws SDKException {
		//开始侦听
		new Thread(){
			@Override
			public void run() {
				try {
					// Waits up to 4000 << 1 = 8000 for one terminal message, using mode 2 and
					// sending no command of its own.
					TransferResponse response = Transfer.getInstance().translate(null, null, 4000 << 1, 2);
					String pinType = "";
					String pinInfo = "";
					Bundle bundle = new Bundle();
					//处理返回消息
					switch (response.getCommandType()) {
					// Message types map to callback codes: 32→0, 21→1, 22→2, 23→3, 24→4, 25→5,
					// 38→6. Any other type, or an SDKException, gives -1 after a terminal reset.
					case 32:			//首次回应
						inProgress = false;
						bundle.putString("key_first_result", StringUtil.bytesToHexString(cutOffLLVARLength(response.getRespData())));
						callback.callback(0, bundle);
						break;
					case 21:			//应用选择
						inProgress = false;
						chooseAppPending = true;
						String rawAppSelectData = StringUtil.bytesToHexString(cutOffLLVARLength(response.getRespData()));
						String dataParamBuffer = "";
						// Entries are parsed only when the hex text is longer than a single byte.
						if(!StringUtil.isEmpty(rawAppSelectData) && rawAppSelectData.length() > 2){
							// Each entry is tag 84, a length byte and that many data bytes.
							for(int i = 0; i + 4 <= rawAppSelectData.length(); ){
								// appLen comes from the second hex byte of an entry. For
								// "8402ABCD", appLen is 2, the data is hex chars 4 to 8, and i
								// moves to 8, just past the entry.
								int appLen = Integer.parseInt(rawAppSelectData.substring(i + 2, i + 4), 16);
								dataParamBuffer += new String(HexUtil.toBCD(rawAppSelectData.substring(i + 4, i + 4 + appLen * 2)))+"|";
								i += 4 + appLen * 2;
							}
						}
						// Names are joined with '|' inside the loop, so the trailing bar is cut
						// off unless nothing was collected.
						bundle.putString("key_choose_app", dataParamBuffer.isEmpty() ? dataParamBuffer : dataParamBuffer.substring(0, dataParamBuffer.length()-1));
						bundle.putBoolean("key_is_first", true);
						callback.callback(1, bundle);
						break;
					case 22:			//卡号校验
						inProgress = false;
						cardNoCheckPending = true;
						Map<String, String> map = TlvUtil.tlvToMap(StringUtil.bytesToHexString(cutOffLLVARLength(response.getRespData())));
						String cardNoParamBuffer = null;
						// A null TLV map puts a null card number into the bundle.
						if (map == null) {
							cardNoParamBuffer = null;
						} else {
							cardNoParamBuffer = map.get("").replace("", "");
						}
						bundle.putString("key_cardno_check", cardNoParamBuffer);
						callback.callback(2, bundle);
						break;
					case 23:			//输入密码
						pinPending = true;
						// Unlike the other cases, the PIN request is read raw, without
						// cutOffLLVARLength. Hex chars 0-1 are the PIN type, 2-3 the remaining
						// tries and 4-5 the timeout, so "020305" gives type "02", 3 tries and 5.
						pinInfo = StringUtil.bytesToHexString(response.getRespData());
						pinType = pinInfo.substring(0, 2);
						bundle.putString("key_pin_type", pinType);
						bundle.putInt("key_left_times", Integer.parseInt(pinInfo.substring(2, 4), 16));
						bundle.putInt("key_pin_timeout", Integer.parseInt(pinInfo.substring(4, 6), 16));
						callback.callback(3, bundle);
						// Here and in case 24, inProgress is cleared only after the callback
						// returns.
						inProgress = false;
						break;
					case 25:			//风险控制
						inProgress = false;
						riskPending = true;
						bundle.putString("key_risk_manage", StringUtil.bytesToHexString(cutOffLLVARLength(response.getRespData())));
						callback.callback(5, bundle);
						break;
					case 24:			//证件号校验
						idCheckPending = true;
						bundle.putString("key_id_check", StringUtil.bytesToHexString(cutOffLLVARLength(response.getRespData())));
						callback.callback(4, bundle);
						inProgress = false;
						break;
					case 38:			//响应联机交易
						inProgress = false;
						Map<String, String> respAuthMap = TlvUtil.tlvToMap(StringUtil.bytesToHexString(cutOffLLVARLength(response.getRespData())));
						String respType = respAuthMap.get("");
						// Only response type "09" adds a card-log list built by parseCardLogs;
						// every type is reported under key_resp_type.
						if("09".equals(respType)){
							List<ICCardLog> cardLogs = new ArrayList<ICCardLog>();
							bundle.putSerializable("key_get_cardlog",(Serializable) parseCardLogs(respAuthMap.get("")));
						}
						bundle.putString("key_resp_type", respType);
						callback.callback(6, bundle);
						break;
					default:
						inProgress = false;
						// An unknown message type sets no pending flag, so no continue call will
						// act on it; the callback gets -1 with a null bundle.
						TerminalManager.getInstance().reset();
						callback.callback(-1, null);
						break;
					}
				} catch (SDKException e) {
					Log.e(EMPTY_STRING, "emv error:"+e.toString());
					e.printStackTrace();
					try {
						// On a transport error the terminal is reset as well. A failure of that
						// reset is only printed, and the callback still receives -1.
						TerminalManager.getInstance().reset();
					} catch (SDKException e1) {
						e1.printStackTrace();
					}
					inProgress = false;
					callback.callback(-1, null);
				}

				super.run();
			}
		}.start();

	}

	/**
	 * 继续应用选择
	 * 
	 *
	 * @param isConfirm 是否确定
	 * @param appIndex   选择的应用索引
	 * @return  true:成功，false 失败
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public boolean continueChooseApp(byte isConfirm, int appIndex) throws SDKException {
		// When no app selection is pending, nothing is sent and true is returned. Only the low
		// eight bits of appIndex go out, so 257 is sent as 1. Success is judged by getResult(),
		// not the response code, and a new listener waits for the next step.
		if (chooseAppPending) {
			chooseAppPending = false;
			inProgress = true;
			byte[] emvCommand = {0x1C, 0x15};
			byte[] emvData = new byte[2];
			emvData[0] = isConfirm;
			emvData[1] = (byte) appIndex;
			// The continue calls pass 3 or 5 as the timeout with mode 1, rather than the thousands
			// used by the other requests.
			TransferResponse response = Transfer.getInstance().translate(emvCommand, emvData, 3, 1);
			if(response.getResult() == 0){				//命令执行成功
				listenResponse();
				return true;
			}else{												//命令执行失败
				return false;
			}
		}
		return true;
	}

	/**
	 * 继续卡号检查
	 * 
	 *
	 * @param isConfirm 是否确定
	 * @return  true:成功，false:失败
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public boolean continueCardNoCheck(byte isConfirm) throws SDKException {
		// Same pattern as continueChooseApp: without a pending card-number check it returns true
		// without sending anything.
		if(cardNoCheckPending) {
			inProgress = true;
			cardNoCheckPending = false;
			byte[] emvCommand = {0x1C, 0x16};
			byte[] emvData = new byte[1];
			emvData[0] = isConfirm;
			TransferResponse response = Transfer.getInstance().translate(emvCommand, emvData, 5, 1);
			if(response.getResult() == 0){				//命令执行成功
				listenResponse();
				return true;
			}else{												//命令执行失败
				return false;
			}
		}
		return true;
	}

	/**
	 * 输入PIN环节完成后继续交易
	 *
	 * @return  true:成功，false 失败
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public boolean continueOnlineAuth(byte isSafeKb, byte keyType, byte zmkIndex,
									  String offsetAlgorithm, String pin, byte needPinInput,byte[] cardNoData) throws SDKException {
		// Runs only while a PIN step is pending; otherwise it returns true without sending.
		if(pinPending) {
			inProgress = true;
			pinPending = false;

			byte[] emvCommand = {0x1C, 0x17};
			byte[] emvData = null;
			int pinFrombuffer = 0;
			// An empty offset/algorithm string or a null PIN both lead to an empty PIN being sent.
			if(StringUtil.isEmpty(offsetAlgorithm) || pin == null){
				pin = EMPTY_STRING;
			}
			if(offsetAlgorithm == null){
				offsetAlgorithm = EMPTY_STRING;
			}
			byte[] pinBlock = HexUtil.toByte(pin);

			// The 28 fixed bytes cover three header bytes, a 20-byte offset/algorithm field, the
			// needPinInput byte, and one two-byte length field each for the PIN block and the card
			// data.
			emvData = new byte[(pinBlock == null ? 0 : pinBlock.length) + 28 + (cardNoData == null ? 0 : cardNoData.length)];
			emvData[pinFrombuffer++] = isSafeKb;
			emvData[pinFrombuffer++] = keyType;
			emvData[pinFrombuffer++] = zmkIndex;
			int leftLen = 20 - offsetAlgorithm.length();
			if (leftLen > 0) {
				String left = EMPTY_STRING;
				for (int i = 0; i < leftLen; i++) {
					offsetAlgorithm += left;
				}
			}
			System.arraycopy(HexUtil.toByte(offsetAlgorithm), 0, emvData, pinFrombuffer, offsetAlgorithm.length());
			pinFrombuffer += offsetAlgorithm.length();
			// A needPinInput of 0 is sent as 1, so that slot never carries 0.
			if(needPinInput == 0){
				needPinInput = 01;
				emvData[pinFrombuffer++] = needPinInput;}
			else {
				emvData[pinFrombuffer++] = needPinInput;
			}
			// The inner call returns the offset just past the PIN block, and that offset becomes
			// the start of the card-data field.
			appendLLVARBuffer(emvData, appendLLVARBuffer(emvData, pinFrombuffer, pinBlock), cardNoData);

			TransferResponse response = Transfer.getInstance().translate(emvCommand, emvData, 5, 1);
			if(response.getResult() == 0){				//命令执行成功
				listenResponse();
				return true;
			}else{
				return false;
			}
		}
		return true;
	}

	/**
	 * 	发送身份校验证完成
	 * 
	 *
	 * @param isConfirm 是否确定
	 * @return  true:成功，false 失败
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public boolean continueIdCheck(byte isConfirm) throws SDKException {
		// Sends a one-byte confirmation only while an ID check is pending.
		if(idCheckPending) {
			inProgress = true;
			idCheckPending = false;
			byte[] emvCommand = {0x1C, 0x18};
			byte[] emvData = new byte[1];
			emvData[0] = isConfirm;

			TransferResponse response = Transfer.getInstance().translate(emvCommand, emvData, 5, 1);
			if(response.getResult() == 0){				//命令执行成功
				listenResponse();
				return true;
			}else{												//命令执行失败
				return false;
			}
		}
		return true;
	}

	/**
	 * 继续终端风险管理
	 * 
	 *
	 * @param isConfirm 是否确定
	 * @param riskManageData 需要返回的具体风险管理的内容
	 * @return true:成功，false 失败
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public boolean continueRiskManage(byte isConfirm,
									  byte[] riskManageData) throws SDKException {
		if(riskPending) {
			inProgress = true;
			riskPending = false;
			byte[] emvCommand = {0x1C, 0x19};
			// The buffer is three bytes plus the data: the confirm byte and a two-byte length
			// field. With null data those two bytes stay zero.
			byte[] emvData = new byte[3 + (riskManageData == null ? 0 : riskManageData.length)];
			int riskFrombuffer = 0;
			emvData[riskFrombuffer++] = isConfirm;
			if(riskManageData != null){
				appendLLVARBuffer(emvData, riskFrombuffer, riskManageData);
			}

			TransferResponse response = Transfer.getInstance().translate(emvCommand, emvData, 5, 1);
			if(response.getResult() == 0){				//命令执行成功
				listenResponse();
				return true;
			}else{												//命令执行失败
				return false;
			}
		}
		return true;
	}

	/**
	 * Get online process result
	 * 
	 *
	 * @param dataBuffer online process data
	 * @param reasonCode reason code
	 * @return data returned by the terminal, null if its first byte is not 0
	 * @throws SDKException
	 */
	public byte[] getOnlineResult(byte[] dataBuffer, byte reasonCode) throws SDKException {
		// getOnlineResult and setOnlineResult share command 0x1C 0x25. The first payload byte
		// picks the direction: 0x01 here, followed by the reason code, and 0x00 in
		// setOnlineResult, followed by 0xFF.
		byte[] command = {0x1C, 0x25};
		byte[] datas = null;
		int frombuffer = 0;

		// With a null dataBuffer the request has no payload at all, so neither the direction byte
		// nor the reason code is sent.
		if (dataBuffer != null) {
			datas = new byte[4 + dataBuffer.length];
			datas[frombuffer++] = 0x01;
			datas[frombuffer++] = reasonCode;
			appendLLVARBuffer(datas, frombuffer, dataBuffer);
		}

		//执行命令
		TransferResponse response = Transfer.getInstance().translate(command, datas, 1000 * 5, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//命令执行成功
			// A zero first response byte means data follows: that byte is dropped and the rest
			// goes through cutOffLLVARLength. Any other value returns null.
			if(response.getRespData()[0] == 0){
				byte[] data = new byte[response.getRespData().length-1];
				System.arraycopy(response.getRespData(), 1, data, 0, response.getRespData().length-1);
				return cutOffLLVARLength(data);
			}else{
				return null;
			}
		}else{															//命令执行失败
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * Set online process result
	 * 
	 *
	 * @param dataBuffer online process data
	 * @return true if the first byte returned by the terminal is 0
	 * @throws SDKException
	 */
	public boolean setOnlineResult(byte[] dataBuffer) throws SDKException {
		byte[] command = {0x1C, 0x25};
		byte[] datas = null;
		int frombuffer = 0;

		if (dataBuffer != null) {
			datas = new byte[4 + dataBuffer.length];
			datas[frombuffer++] = 0x00;
			// -1 as a byte is 0xFF, filling the slot where getOnlineResult puts the reason code.
			datas[frombuffer++] = -1;
			appendLLVARBuffer(datas, frombuffer, dataBuffer);
		}

		//执行命令
		TransferResponse response = Transfer.getInstance().translate(command, datas, 1000 * 5, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	//命令执行成功
			if(response.getRespData()[0] == 0){
				return true;
			}else{
				return false;
			}
		}else{															//命令执行失败
			throw new SDKException(response.getRespCode());
		}
	}

	/**
	 * Set listener to deliver command result.
	 * 
	 *
	 * @param listener
	 */
	public static void setCallback(EMVL2Callback listener) {
		// Replaces the static callback that the listener thread reads, including a listener that
		// is already waiting.
		callback = listener;
	}

	/**
	 * Splits the log text into entries, turns each into a TLV map and fills one ICCardLog per
	 * entry. Null or empty input gives an empty list, and any exception while parsing becomes
	 * SDKException with TERMINAL_CMD_RSP_CODE_ERR_OTHER.
	 */
	private List<ICCardLog> parseCardLogs(String jsonFormatData) throws SDKException {
		List<ICCardLog> cardLogs = new ArrayList<ICCardLog>();
		ICCardLog cardLog = null;
		if(!StringUtil.isEmpty(jsonFormatData)){
			try {
				String[] cardLogData = jsonFormatData.split("");
				Map<String, String> logMap = null;
				for (int i = 0; i < cardLogData.length; i++) {
					cardLog = new ICCardLog();
					String logItemData = cardLogData[i];
					logMap = new HashMap<String, String>();
					logMap = TlvUtil.tlvToMap(logItemData);
					cardLog.setTransAmount(CommonUtil.unformatAmount(logMap.get("")));
					cardLog.setOtherAmount(CommonUtil.unformatAmount(logMap.get("")));
					cardLog.setTransDate(logMap.get(""));
					cardLog.setTransTime(logMap.get(""));
					cardLog.setTermCountryCode(logMap.get(""));
					cardLog.setTransCurrencyCode(logMap.get(""));
					cardLog.setTransCount(logMap.get(""));
					byte[] transTypeBuffer = null;
					String transTypeStr = logMap.get("");
					if(transTypeStr != null){
						transTypeBuffer = StringUtil.hexStr2Bytes(transTypeStr);
					}
					cardLog.setTransTypeInt(transTypeBuffer[0]);
					String byPassedMerchanrName = logMap.get("");
					// "00" pairs are removed from the hex text before the merchant name is
					// converted; if nothing remains, EMPTY_STRING is stored.
					byPassedMerchanrName = byPassedMerchanrName.replace("00", "");
					if(!StringUtil.isEmpty(byPassedMerchanrName)){
						cardLog.setMerchantName(new String(HexUtil.toBCD(byPassedMerchanrName),""));
					}else{
						cardLog.setMerchantName(EMPTY_STRING);
					}
					cardLogs.add(cardLog);
				}
			} catch (Exception e) {
				throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
			}
		}
		return cardLogs;
	}
	private Map<String, String> supportedTags = new HashMap<String, String>(){
		{
			put("31", "");
			put("00", "");
			put("03", "");
			put("60","");
			put("62","");
			put("63","");
			put("17","");
			put("28","");
		}
	};
	/**
	 * 结束交易
	 *
	 * @return true:成功
	 * @throws SDKException 命令执行失败时抛出此异常
	 */
	public boolean finishTransaction() throws SDKException {
		// Sends two zero bytes as its payload and returns true on an OK code; inProgress and the
		// pending flags are left as they are.
		byte[] command = {0x1C, 0x27};
		byte[] dataBuffer = new byte[2];
		
		TransferResponse response = Transfer.getInstance().translate(command, dataBuffer, 3000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			
			return true;
		}else {
			throw new SDKException(response.getRespCode());
		}
	}
}
