package com.evretec.command.emv.emvl2;

import android.os.Bundle;

import com.evretec.command.AbsCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.TransferManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.CommonUtil;
import com.evretec.utils.HexUtil;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CmdEMVL2 extends AbsCommand {

	private static CmdEMVL2 self = null;
	private static final String TAG = "";
	
	public static CmdEMVL2 getInstance() {

		if (self == null) {
			self = new CmdEMVL2();
		}
		return self;
	}
	
	/**
	 * Sends the given LLVAR parameter block to the terminal.
	 * @param param parameter data
	 * @return true on success
	 * @throws SDKException on an error response code
	 */
	public boolean setParam(byte [] param) throws SDKException{
		byte []cmd = new byte[]{0x1C,0x11};
		byte [] data = null;
		if(param != null){
			int i = 0;
			data = new byte[2 + param.length];
			appendLLVARBuffer(data, i, param);
		}
		CommandResponse response = TransferManager.getInstance().transceive(cmd, data, 3000, 0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())){
			return true;
		}else{
			throw new SDKException(response.getRetCode());
		}
	}
	
	/**
	 * @param opt operation byte
	 * @param aid aid data, may be null
	 * @return false if the terminal answers with status FF
	 * @throws SDKException on an error response code
	 */
	public boolean operateAID(byte opt,byte[] aid) throws SDKException{
		byte []cmd = new byte[]{0x1C,0x12};
		byte []data = null;
		int i = 0;
		if(aid == null){
			data = new byte[3];
			data[i++] = opt;
		}else{
			data = new byte[3 + aid.length];
			data[i++] = opt;
			appendLLVARBuffer(data, i, aid);
		}
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd, data, 3000, 0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode())){
			String status = StringUtil.byte2HexStr(rsp.getData()).substring(0, 2);
			if("FF".equals(status)){
				return false;
			}else{
				return true;
			}
		}else{
			throw new SDKException(rsp.getRetCode());
		}
	}
	
	/**
	 * @param opt operation byte
	 * @param rid rid data, may be null
	 * @return false if the terminal answers with status FF
	 * @throws SDKException on an error response code
	 */
	public boolean operateRID(byte opt,byte[] rid) throws SDKException{
		byte []cmd = new byte[]{0x1C,0x13};
		byte []data = null;
		int i = 0;
		if(rid == null){
			data = new byte[3];
			data[i++] = opt;
		}else{
			data = new byte[3 + rid.length];
			data[i++] = opt;
			appendLLVARBuffer(data, i, rid);
		}
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd, data, 3000, 0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode())){
			String status = StringUtil.byte2HexStr(rsp.getData()).substring(0, 2);
			if("FF".equals(status)){
				return false;
			}else{
				return true;
			}
		}else{
			throw new SDKException(rsp.getRetCode());
		}
	}
	
	/**
	 * @return all records as hex strings separated by "|"
	 * @throws SDKException on an error response code
	 */
	public String getAID() throws SDKException{
		byte []cmdData = new byte[]{0x1C,0x12};
		byte []cmd = new byte[]{0x04};
		return getRecursionData(cmdData, cmd, 3);
	}
	
	/**
	 * @return all records as hex strings separated by "|"
	 * @throws SDKException on an error response code
	 */
	public String getRID()throws SDKException{
		byte []cmdData = new byte[]{0x1C,0x13};
		byte []cmd = new byte[]{0x04};
		return getRecursionData(cmdData, cmd, 3);
	}
	
	
	// Reads records until the terminal flags the last one (0x01); a flag of 0x00 means more follow.
	private String getRecursionData(byte []cmdData,byte []cmd,int sendType) throws SDKException{
		CommandResponse rsp = TransferManager.getInstance().transceive(cmdData, cmd, 3000, sendType);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode())){
			 byte flag = rsp.getData()[0];
			 int length = rsp.getData().length;
			 byte []data = new byte[length-1-2];
			 System.arraycopy(rsp.getData(), 3, data, 0, data.length);
			 if(0x01 == flag){
				  return StringUtil.byte2HexStr(data);
			 }else if(0x00 == flag){
				  return StringUtil.byte2HexStr(data) + "|" + getRecursionData(cmdData, cmd,sendType);
			 }
		}else{
			throw new SDKException(rsp.getRetCode());
		}
		return null;
	}
	
	/**
	 * @param tags requested tags, sent as LLVAR
	 * @return response data without its LLVAR length
	 * @throws SDKException on an error response code
	 */
	public byte[] getTLVData(byte[] tags) throws SDKException {
		byte[] cmd = new byte[] { 0x1C, 0x21 };
		byte[] cmdData = null;
		if (tags != null) {
			int i = 0;
			cmdData = new byte[tags.length + 2];
			appendLLVARBuffer(cmdData, i, tags);
		}
		CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 3000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
			return cutOffLLVARLength(response.getData());
		} else {
			throw new SDKException(response.getRetCode());
		}
	}
	
	/**
	 * @throws SDKException on an error response code
	 */
	public void endStandardProcess() throws SDKException {
		byte[] cmd = new byte[] { 0x1C, 0x28 };
		CommandResponse response = TransferManager.getInstance().transceive(cmd, null, 3000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
			return;
		} else {
			throw new SDKException(response.getRetCode());
		}
	}
	
	/**
	 * @param tags tag data, sent as LLVAR
	 * @return response data without its LLVAR length
	 * @throws SDKException on an error response code
	 */
	public byte[] twiceAuthorization(byte []tags) throws SDKException {
		byte[] cmd = new byte[] { 0x1C, 0x22 };
		byte[] cmdData = null;
		if (tags != null) {
			int i = 0;
			cmdData = new byte[tags.length + 2];
			appendLLVARBuffer(cmdData, i, tags);
		}
		CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 3000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
			return cutOffLLVARLength(response.getData());
		} else {
			throw new SDKException(response.getRetCode());
		}
	}
	
	/**
	 * @param timeout timeout in seconds
	 * @param tags tag data, sent as LLVAR
	 * @return response data without its LLVAR length
	 * @throws SDKException on an error response code
	 */
	public byte[] executeQPBOCStandardProcess(int timeout,byte[] tags) throws SDKException {
		byte[] cmd = new byte[] { 0x1C, 0x08 };
		byte[] cmdData = null;
		if (tags != null) {
			int i = 0;
			cmdData = new byte[tags.length + 2];
			appendLLVARBuffer(cmdData, i, tags);
		}
		CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, timeout*1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
			return cutOffLLVARLength(response.getData());
		} else {
			throw new SDKException(response.getRetCode());
		}
	}

	/**
	 * @param timeout timeout in seconds
	 * @param tags tag data, sent as LLVAR
	 * @return response data without its LLVAR length
	 * @throws SDKException on an error response code
	 */
	public byte[] executeStandardProcess(int timeout,byte []tags) throws SDKException{
		byte []cmd = new byte[]{0x1C,0x05};
		byte []cmdData = null;
		if(tags != null) {
			int i = 0;
			cmdData = new byte[tags.length + 2];
			appendLLVARBuffer(cmdData, i, tags);
		}
		CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, timeout*1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())){
			return cutOffLLVARLength(response.getData());
		}else{
			throw new SDKException(response.getRetCode());
		}
	}
	
	// Each flag is set while the terminal waits for the matching reply.
	private boolean aidSelectStep = false;
	private boolean panConfirmStep = false;
	private boolean getPinStep = false;
	private boolean risk_manageStep = false;
	private boolean id_checkStep = false;
	// callback
	private static EMVL2Callback callback;
	
	public static boolean inEmvl2 = false;
	
	/**
	 * Starts the EMV L2 process and listens for the terminal's steps.
	 * @param timeout timeout in seconds
	 * @param tags tag data, sent as LLVAR; must not be null
	 * @param icCallback receives the process steps
	 * @throws SDKException on a null parameter or an error response code
	 */
	public boolean beginExecuteProcess(final int timeout,byte []tags,final EMVL2Callback icCallback) throws SDKException{
		aidSelectStep = false;
		panConfirmStep = false;
		getPinStep = false;
		risk_manageStep = false;
		id_checkStep = false;
		inEmvl2 = true;
		TerminalManager.getInstance().reset();
		byte []cmd = new byte[]{0x1C,0x14};
		byte []cmdData = null;
		int i = 0;
		if(tags == null){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		} else {
			cmdData = new byte[tags.length + 2];
			appendLLVARBuffer(cmdData, i, tags);
		}
		CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, timeout*1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())){
			callback = icCallback;
			startListenIn();
			return true;
		}else{
			throw new SDKException(response.getRetCode());
		}
	}
	
	/**
	 * @param type balance type byte
	 * @return response data without its LLVAR length
	 * @throws SDKException on an error response code
	 */
	public byte[] getECBalance(byte type) throws SDKException {
		byte[] cmd = new byte[] { 0x1C, 0x23 };
		byte[] cmdData = new byte[] { type };
		CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 3000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
			return cutOffLLVARLength(response.getData());
		} else {
			throw new SDKException(response.getRetCode());
		}
	}
	
	/**
	 * Requests the transaction log; the result arrives through the callback.
	 * @param tranType log type
	 * @param index start index
	 * @param max maximum number of records
	 * @throws SDKException on an error response code
	 */
	public boolean getTranLog(byte tranType, byte index, byte max,EMVL2Callback logCallback) throws SDKException {
		byte[] cmd = new byte[] { 0x1C, 0x24 };
		byte[] cmdData = new byte[] { tranType, index, max };
		inEmvl2 = true;
		CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 3000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
			callback = logCallback;
			startListenIn();
			return true;
		} else {
			throw new SDKException(response.getRetCode());
		}
	}
	
	// Waits on a background thread for the terminal's next EMV step and forwards it to the callback.
	private void startListenIn() throws SDKException{
		new Thread() {
			@Override
			public void run() {
				try {
					CommandResponse response = TransferManager.getInstance().transceive(null, null, 8000, 2);
					String hex = "";
					Bundle b = new Bundle();
					switch (response.getCmdType()) {
						case 21:
							inEmvl2 = false;
							aidSelectStep = true;
							hex = StringUtil.bytesToHexString(cutOffLLVARLength(response.getData()));
							String result = "";
							if (!StringUtil.isEmpty(hex) && hex.length() > 2) {
								// Each entry is tag 84, a length byte and that many data bytes.
								for (int p = 0; p + 4 <= hex.length(); ) {
									int len = Integer.parseInt(hex.substring(p + 2, p + 4), 16);
									result += new String(HexUtil.toBCD(hex.substring(p + 4, p + 4 + len * 2))) + "|";
									p += 4 + len * 2;
								}
							}
							b.putString("key_choose_app", result.isEmpty() ? result : result.substring(0, result.length() - 1));
							b.putBoolean("key_is_first", true);
							callback.callback(1, b);
							break;
						case 22:
							inEmvl2 = false;
							panConfirmStep = true;
							hex = StringUtil.bytesToHexString(cutOffLLVARLength(response.getData()));
							Map<String, String> map = TlvUtil.tlvToMap(hex);
							b.putString("key_cardno_check",map == null ? null: map.get("").replace("", ""));
							callback.callback(2, b);
							break;
						case 23:
							getPinStep = true;
							hex = StringUtil.bytesToHexString(response.getData());
							b.putString("key_pin_type",hex.substring(0, 2));
							b.putInt("key_left_times",Integer.parseInt(hex.substring(2, 4), 16));
							b.putInt("key_pin_timeout",Integer.parseInt(hex.substring(4, 6), 16));
							callback.callback(3, b);
							inEmvl2 = false;
							break;
						case 24:
							id_checkStep = true;
							b.putString("key_id_check",StringUtil.bytesToHexString(cutOffLLVARLength(response.getData())));
							callback.callback(4, b);
							inEmvl2 = false;
							break;
						case 25:
							inEmvl2 = false;
							risk_manageStep = true;
							b.putString("key_risk_manage",StringUtil.bytesToHexString(cutOffLLVARLength(response.getData())));
							callback.callback(5, b);
							break;
						case 32:
							inEmvl2 = false;
							b.putString("key_first_result",StringUtil.bytesToHexString(cutOffLLVARLength(response.getData())));
							callback.callback(0, b);
							break;
						case 38:
							inEmvl2 = false;
							hex = StringUtil.bytesToHexString(cutOffLLVARLength(response.getData()));
							Map<String, String> tlvMap = TlvUtil.tlvToMap(hex);
							String type = tlvMap.get("");
							if ("09".equals(type)) {
								List<ICCardLog> logs = new ArrayList<ICCardLog>();
								b.putSerializable("key_get_cardlog",(Serializable) parseLog(tlvMap.get("")));
							}
							b.putString("key_resp_type", type);
							callback.callback(6, b);
							break;
						default:
							inEmvl2 = false;
							TerminalManager.getInstance().reset();
							callback.callback(-1, null);
							break;
					}
				} catch (SDKException e) {
					Log.e(TAG, "emv error:" + e.toString());
					e.printStackTrace();
					try {
						TerminalManager.getInstance().reset();
					} catch (SDKException e1) {
						e1.printStackTrace();
					}
					inEmvl2 = false;
					callback.callback(-1, null);
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * Answers the application selection step.
	 * @param index selected application index
	 * @param next next-step byte
	 * @return false if sending failed; true if sent or no selection is pending
	 * @throws SDKException
	 */
	public boolean chooseAid(byte index,int next) throws SDKException{
		if(aidSelectStep){
			aidSelectStep = false;
			inEmvl2 = true;
			byte[] cmd = new byte[] { 0x1C, 0x15 };
			byte[] cmdData = new byte[] { index, (byte) next };
			CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 3, 1);
			if (response.getStatus() == 0) {
				startListenIn();
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Answers the card number confirmation step.
	 * @param next confirmation byte
	 * @return false if sending failed; true if sent or no confirmation is pending
	 * @throws SDKException
	 */
	public boolean cardNoCheck(byte next) throws SDKException{
		if(panConfirmStep){
			inEmvl2 = true;
			panConfirmStep = false;
			byte[] cmd = new byte[] { 0x1C, 0x16 };
			byte[] cmdData = new byte[] { next };
			CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 5, 1);
			if (response.getStatus() == 0) {
				startListenIn();
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/*
	 * Answers the PIN step. Data layout: pin type, times, timeout, pan,
	 * verify flag, LLVAR pin data, LLVAR extra data.
	 */
	public boolean inputPin(byte pinType, byte times,byte timeout, String pan, String clearPin,byte pinVerify, byte[] extraPIN)throws SDKException {
		if (getPinStep) {
			inEmvl2 = true;
			getPinStep = false;
			byte[] cmd = new byte[] { 0x1C, 0x17 };
			int i = 0;
			int len = 3+20+5;
			if(StringUtil.isEmpty(pan) || clearPin == null){
				clearPin = "";
			}
			if (pan == null) {
				pan = "";
			}
			byte[] pinBuffer = HexUtil.toByte(clearPin);
			len += pinBuffer == null ? 0 : pinBuffer.length;
			len += extraPIN == null ? 0 : extraPIN.length;
			byte[] cmdData = new byte[len];
			cmdData[i++] = pinType;
			cmdData[i++] = times;
			cmdData[i++] = timeout;
			int comp = 20 - pan.length();
			if (comp > 0) {
				String temp = "";
				for (int j = 0; j < comp; j++) {
					pan += temp;
				}
			}
			System.arraycopy(HexUtil.toByte(pan), 0, cmdData, i, pan.length());
			i += pan.length();
			cmdData[i++] = pinVerify;
			i = appendLLVARBuffer(cmdData, i, pinBuffer);
			appendLLVARBuffer(cmdData, i, extraPIN);
			
			CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 5, 1);
			if (response.getStatus() == 0) {
				startListenIn();
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Answers the identity check step.
	 * @param next answer byte
	 * @return false if sending failed; true if sent or no check is pending
	 * @throws SDKException
	 */
	public boolean identityCheck(byte next) throws SDKException{
		if(id_checkStep){
			inEmvl2 = true;
			id_checkStep = false;
			byte[] cmd = new byte[] { 0x1C, 0x18 };
			byte[] cmdData = new byte[] { next };
			CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 5, 1);
			if (response.getStatus() == 0) {
				startListenIn();
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Answers the risk management step.
	 * @param next answer byte
	 * @param inData TLV data, sent as LLVAR
	 * @return false if sending failed; true if sent or no step is pending
	 * @throws SDKException
	 */
	public boolean riskManage(byte next,byte []inData)throws SDKException{
		if(risk_manageStep){
			inEmvl2 = true;
			risk_manageStep = false;
			byte[] cmd = new byte[] { 0x1C, 0x19 };
			int i = 0;
			byte[] cmdData = new byte[3 + (inData == null ? 0 : inData.length)]; 
			cmdData[i++] = next;
			appendLLVARBuffer(cmdData, i, inData);
			CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 5, 1);
			if (response.getStatus() == 0) {
				startListenIn();
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @param tag requested tags, sent as LLVAR
	 * @param dataSource data source byte
	 * @return the tag data, or null if the terminal reports a non-zero status
	 * @throws SDKException on an error response code
	 */
	public byte[] getTag(byte[] tag,byte dataSource) throws SDKException{
		byte[] cmd = new byte[] { 0x1C, 0x25 };
		int total = 0;
		byte[] cmdData = null;
		if (tag != null) {
			total = tag.length + 4;
			cmdData = new byte[total];
			int i = 0;
			cmdData[i++] = 0x01; // read
			cmdData[i++] = dataSource;
			appendLLVARBuffer(cmdData, i, tag);
		}
		CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
			if(response.getData()[0] == 0){
				byte[] data = new byte[response.getData().length - 1];
				System.arraycopy(response.getData(), 1, data, 0, response.getData().length - 1);
				return cutOffLLVARLength(data);
			}else{
				return null;
			}
		} else {
			throw new SDKException(response.getRetCode());
		}
	}
	
	/**
	 * @param tags TLV data, sent as LLVAR
	 * @return true if the terminal reports status 0
	 * @throws SDKException on an error response code
	 */
	public boolean setTag(byte[] tags) throws SDKException{
		byte[] cmd = new byte[] { 0x1C, 0x25 };
		int total = 0;
		byte[] cmdData = null;
		if (tags != null) {
			total = tags.length + 4;
			cmdData = new byte[total];
			int i = 0;
			cmdData[i++] = 0x00; // write
			cmdData[i++] = (byte) 0xFF;
			appendLLVARBuffer(cmdData, i, tags);
		}
		CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
			if(response.getData()[0] == 0){
				return true;
			}else{
				return false;
			}
		} else {
			throw new SDKException(response.getRetCode());
		}
	}
	
	/**** callback set ****/
	public static void setCallback(EMVL2Callback backCallback) {
		callback = backCallback;
	}

	// Splits the record string and parses each TLV record into an ICCardLog.
	private List<ICCardLog> parseLog(String recordStrs) throws SDKException {
		if (!StringUtil.isEmpty(recordStrs)) {
			List<ICCardLog> recordList = new ArrayList<ICCardLog>();
			try {
				String[] tlvs = recordStrs.split("");
				String logStr = null;
				for (int i = 0; i < tlvs.length; i++) {
					ICCardLog cardLog = new ICCardLog();
					logStr = tlvs[i];
					Map<String, String> logTlvnMap = new HashMap<String, String>();
					logTlvnMap = TlvUtil.tlvToMap(logStr);
					cardLog.setTransAmount(CommonUtil.unformatAmount(logTlvnMap.get("")));
					cardLog.setOtherAmount(CommonUtil.unformatAmount(logTlvnMap.get("")));
					cardLog.setTransDate(logTlvnMap.get(""));
					cardLog.setTransTime(logTlvnMap.get(""));
					cardLog.setTermCountryCode(logTlvnMap.get(""));
					cardLog.setTransCurrencyCode(logTlvnMap.get(""));
					cardLog.setTransCount(logTlvnMap.get(""));
					String transTypeStr = logTlvnMap.get("");
					byte[] transBytes = null;
					if (transTypeStr != null) {
						transBytes = StringUtil.hexStr2Bytes(transTypeStr);
					}
					cardLog.setTransTypeInt(transBytes[0]);
					String merchantStr = logTlvnMap.get("");
					merchantStr = merchantStr.replace("00", "");// drop 00 padding
					if (!StringUtil.isEmpty(merchantStr)) {
						merchantStr = new String(HexUtil.toBCD(merchantStr),"");
						cardLog.setMerchantName(merchantStr);
					} else {
						cardLog.setMerchantName("");
					}
					recordList.add(cardLog);
				}
				return recordList;
			} catch (Exception e) {
				throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
			}
		}
		return new ArrayList<ICCardLog>();
	}
	
	private Map<String,String> typeMap = new HashMap<String,String>(){{
		put("31", "");
		put("00", "");
		put("03", "");
		put("60", "");
		put("62", "");
		put("63", "");
		put("17", "");
		put("28", "");
	}}; 
	
	/**
	 * @return true on success
	 * @throws SDKException on an error response code
	 */
	public boolean clearLog() throws SDKException{
		byte[] cmd = new byte[] { 0x1C, 0x27 };
		byte[] cmdData = new byte[2];
		CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 3000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
			return true;
		}else{
			throw new SDKException(response.getRetCode());
		}
	}
	
	/**
	 * @param keyIndex key index
	 * @param pinBlock pin block
	 * @param next additional data, sent as LLVAR; may be null
	 * @return the two bytes following the status byte
	 * @throws SDKException on an error response code or a non-zero status byte
	 */
	public byte[] verifyOffLinePIN(byte keyIndex, byte []pinBlock,byte []next)throws SDKException{
		byte[] cmd = new byte[] { (byte) 0x8F, (byte) 0x01 };
		byte[] cmdData = new byte[(next == null ? 1+pinBlock.length+2 : 1+pinBlock.length+2+next.length)];
		int i = 0;
		cmdData[i++] = keyIndex;
		System.arraycopy(pinBlock, 0, cmdData, i, pinBlock.length);
		i += pinBlock.length;
		byte[] len = LengthUtil.len2LLVAR(next == null ? 0 : next.length);
		System.arraycopy(len, 0, cmdData, i, len.length);
		i += len.length;
		if(next != null){
			System.arraycopy(next, 0, cmdData, i, next.length);
		}
		CommandResponse response = TransferManager.getInstance().transceive(cmd, cmdData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRetCode())) {
			byte []recData = response.getData();
			if(recData[0] != 0){
				throw new SDKException(""+recData[0], ""+recData[0]);
			}else{
				byte []rspData = new byte[2];
				System.arraycopy(recData, 1,rspData , 0,2);
				return rspData;
			}
		}else{
			throw new SDKException(response.getRetCode());
		}
	}
	
}
