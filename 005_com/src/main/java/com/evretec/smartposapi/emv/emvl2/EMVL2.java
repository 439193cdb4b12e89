/*
 * Provides a singleton front end over the CmdEMVL2 command channel for running PBOC/EMV level-2
 * card transactions and managing kernel data. The transaction entry points (startPBOC, startQPBOC,
 * beginExecuteProcess, simplifyExecuteProcess) each turn a PBOCData into a map of EMV tag to hex
 * value, serialise it with TlvUtil and send it to the kernel. The synchronous flows decode the
 * returned TLV and read the DF75 result code. The callback-driven flows are answered step by step
 * through chooseAid, cardNoCheck, inputPin, identityCheck and riskManage. twiceAuthorization
 * passes a host reply back to the kernel, endPBOC closes the standard flow, and
 * searchAndReadCardInfo chains a card search, a flow and endPBOC in one call; the remaining
 * methods handle AID/RID lists, tags, logs and electronic-cash balances.
 */
package com.evretec.smartposapi.emv.emvl2;

import android.os.Bundle;
import android.util.Log;

import com.evretec.command.emv.emvl2.CmdEMVL2;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.smartposapi.magcard.Magcard;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.DateUtil;
import com.evretec.utils.HexUtil;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * EMV L2 交易接口
 */
public class EMVL2 {
	/**
	 * Single shared instance, created lazily by getInstance on its first call and then returned by
	 * every later call.
	 */
	private static EMVL2 self = null;

	private static final String TAG = "EMVL2";

	/**
	 * Two-character hex result codes as the kernel reports them under tag DF75; startPBOC,
	 * startQPBOC and getECBalance compare the decoded DF75 value against these, and
	 * twiceAuthorization hands it to the caller unchanged.
	 */
	public static final String RESULT_CODE_SUCCESS = "00"; // 成功结果码
	public static final String RESULT_CODE_ACCEPT = "01"; // 联机结果 承兑成功
	public static final String RESULT_CODE_REFUSE = "02"; // 联机结果 承兑失败
	public static final String RESULT_CODE_IC_ONLINE = "03"; // IC卡联机
	public static final String RESULT_CODE_AAC = "04"; // AAC 拒绝
	public static final String RESULT_CODE_SUCCESS_CARDLOG = "09"; // 获取交易日志成功
	public static final String RESULT_CODE_SUCCESS_IC_BALANCE = "0C"; // 接触式电子现金余额
	public static final String RESULT_CODE_SUCCESS_RF_BALANCE = "11"; // 非接电子现金余额
	public static final String RESULT_CODE_SUCCESS_EC_OFFLINE_ACCEPT = "0D"; // IC电子现金脱机消费承兑成功
																				// 结果码
	public static final String RESULT_CODE_SUCCESS_EC_OFFLINE_REFUSE = "0E"; // IC电子现金脱机消费拒绝成功
																				// 结果码
	public static final String RESULT_CODE_RF_QPBOC_ONLINE = "0F";
	/**
	 * Unlike the other online codes, only RESULT_CODE_IC_ONLINE (startPBOC) and
	 * RESULT_CODE_RF_QPBOC_ONLINE (startQPBOC) cause card data to be extracted in this class; this
	 * code is only declared here.
	 */
	public static final String RESULT_CODE_RF_PBOC_ONLINE = "0A";
	public static final String RESULT_CODE_GPO_FAIL = "F0";
	public static final String RESULT_CODE_SCRIPT_FAIL = "F1";
	public static final String RESULT_CODE_ARPC_FAIL = "F2";
	public static final String RESULT_CODE_CVM_FAIL = "F3";
	public static final String RESULT_CODE_APP_EXPIRED = "F4"; // 应用过期
	public static final String RESULT_CODE_APP_INEFFECT = "F5"; // 应用未生效
	public static final String RESULT_CODE_AUTH_FAIL = "F6";
	public static final String RESULT_CODE_APP_BLOCK = "F7"; // 应用已锁定
	public static final String RESULT_CODE_CANDIDATELIST_EMPTY = "F8";
	public static final String RESULT_CODE_PARA_ERR = "F9";
	public static final String RESULT_CODE_CARD_BLOCK = "FA"; // 卡片锁定
	public static final String RESULT_CODE_COMMAND_FAIL = "FB"; // 命令失败
	public static final String RESULT_CODE_CANCEL = "FC"; // 取消
	public static final String RESULT_CODE_CARD_REMOVED = "FD"; // 卡被移除
	public static final String RESULT_CODE_OTHER_INTERFACE = "FE"; // 使用其它接口
	public static final String RESULT_CODE_FAILD = "FF"; // 失败

	/**
	 * Values of respType delivered to an EMVL2Callback; simplifyExecuteProcess dispatches on
	 * exactly these six and treats any other value as a failure, forwarding it to the caller as
	 * -1.
	 */
	public static final int CALLBACKRESULT_CODE_FIRST_RESULT = 0; // 结束EMV交易，终止流程
	public static final int CALLBACKRESULT_CODE_CHOOSE_AID = 1; // 选择应用回调code
	public static final int CALLBACKRESULT_CODE_CARDNO_CHECK = 2; // 卡号确认回调code
	public static final int CALLBACKRESULT_CODE_INPUT_PIN = 3; // 输入Pin回调code
	public static final int CALLBACKRESULT_CODE_ID_CHECK = 4; // 身份确认回调code
	public static final int CALLBACKRESULT_CODE_RISK_MANAGE = 5; // 风险管理回调code
	public static final int CALLBACKRESULT_CODE_GET_CARDLOG = 6; // 获取交易日志回调code

	// 以下为回调key
	public static final String KEY_RESP_TPYE = "key_resp_type"; // 回调类型
	/**
	 * These keys, together with KEY_RESP_TPYE above, name entries in the Bundle passed to
	 * callbacks; simplifyExecuteProcess reads KEY_CARDNO_CHECK, KEY_PIN_TYPE and KEY_RISK_MANAGE,
	 * and adds its own "F55" entry.
	 */
	public static final String KEY_CHOOSE_APP = "key_choose_app"; // 应用选择
	public static final String KEY_IS_FIRST = "key_is_first"; // 首错或者末次
	public static final String KEY_CARDNO_CHECK = "key_cardno_check"; // 卡号选择
	public static final String KEY_PIN_TYPE = "key_pin_type"; // 输入pin 类型
	public static final String KEY_LEFT_TIME = "key_left_times"; // 输入pin 剩余次数
	public static final String KEY_PIN_TIMEOUT = "key_pin_timeout"; // 输入pin 是否超时
	public static final String KEY_ID_CHECK = "key_id_check"; // 身份确认核对数据
	public static final String KEY_RISK_MANAGE = "key_risk_manage"; // 风险管理回填数据
	public static final String KEY_FIRST_RESULT = "key_first_result"; // 返回处理结果
	public static final String KEY_GET_CARDLOG = "key_get_cardlog"; // 获取交易日志

	// pin类型
	public static final String PINTYPE_CODE_OFFLINE = "01"; // 脱机
	/**
	 * PIN-type values as they appear under KEY_PIN_TYPE in the callback Bundle;
	 * simplifyExecuteProcess forwards every one of them to the caller without inspecting it.
	 */
	public static final String PINTYPE_CODE_LASTOFFLINE = "02"; // 脱机并且末次
	public static final String PINTYPE_CODE_ONLINE = "03"; // 联机
	public static final String PINTYPE_CODE_EC_ONLINE = "04"; // 电子现金联机

	private EMVL2() {
	}

	/**
	 * 获取EMVL2实例
	 * 
	 * @return
	 */
	public static EMVL2 getInstance() {
		// Creates the instance on first use; later calls reuse the same object, so all callers
		// share the kernel session state held behind CmdEMVL2.
		if (self == null) {
			self = new EMVL2();
		}
		return self;
	}

	/**
	 * 获取支持AID接触式IC卡参数版本 <br>
	 * 
	 * 采用统一模式版本号。<br>
	 * <p>
	 * 
	 * @return 参数版本号，返回"1.0.0"
	 */
	public String getContactIcCardParamsVersion() {
		// Fixed string, not read from the kernel, so it does not change when AIDs are added or
		// removed through operateAID.
		return "1.0.0";
	}

	/**
	 * 获取支持AID非接触式IC卡参数版本 <br>
	 * 
	 * 采用统一模式版本号。<br>
	 * <p>
	 * 
	 * @return 参数版本号，返回"1.0.0"
	 */
	public String getContactlessIcCardParamsVersion() {
		return "1.0.0";
	}

	/**
	 * 获取公钥参数版本 <br>
	 * <p>
	 * 
	 * @return 参数版本号，返回"1.0.0"
	 */
	public String getCapkCardParamsVersion() {
		return "1.0.0";
	}

	/**
	 * 寻卡并读取卡信息（磁条卡、接触式IC卡、非接IC卡）
	 * 
	 * <p>
	 * 
	 * @param type
	 *            寻卡类型
	 * @param amount
	 *            交易金额
	 * @param mKeyIndex
	 *            主密钥索引
	 * @return CardReadInfo CardReadInfo是所有寻卡结果，可能含CardInfo磁条卡信息或者IC卡信息
	 * @throws SDKException
	 */
	public CardReadInfo searchAndReadCardInfo(byte type, int amount, byte mKeyIndex) throws SDKException {
		// Search result codes used below: 1 magnetic stripe, 2 contact IC, 4 contactless IC; any
		// other value leaves both card fields unset and only the input type recorded.
		CardReadInfo cardReadInfo = new CardReadInfo();
		// The search limit is passed as 30000; the raw return value is stored as the input type
		// before branching so the caller can tell which path ran.
		int ret = Magcard.getInstance().search(type, 30000);
		cardReadInfo.setInputType(ret);
		if (ret == 1) { // 磁条卡
			CardInfo cardInfo = Magcard.getInstance().read(mKeyIndex);
			cardReadInfo.setCardInfo(cardInfo);
		} else if (ret == 2 || ret == 4) { // 接触式Ic卡或者非接IC卡
			// The IC flows here always run with online forced, electronic cash off and the current
			// device date and time, whatever the caller intends; only the amount comes from the
			// arguments.
			PBOCData pbocData = new PBOCData();
			pbocData.setAmount(amount);
			pbocData.setMandatoryOnline(true);
			pbocData.setTradeDate(DateUtil.getCurDateStr("yyyyMMdd"));
			pbocData.setTradeTime(DateUtil.getCurDateStr("HHmmss"));
			pbocData.setSupportEC(false);
			// Placeholder only: the ret==2 and ret==4 branches below are the only ways in, so one
			// of them always replaces it.
			PBOCResult pbocResult = new PBOCResult();
			if (ret == 2) {
				pbocResult = getInstance().startPBOC(pbocData);
			} else if (ret == 4) {
				pbocResult = getInstance().startQPBOC(pbocData);
			}
			cardReadInfo.setPbocResult(pbocResult);
			// Ends the kernel flow once the result is captured, so the card session is not left
			// open after this combined call returns.
			getInstance().endPBOC();
		}
		return cardReadInfo;
	}

	/**
	 * 
	 * 启动标准PBOC交易流程
	 * <p>
	 * 
	 * @param pbocData
	 *            标准PBOC交易流程数据
	 * @return PBOCResult 标准PBOC交易流程结果
	 * @throws SDKException
	 */
	public PBOCResult startPBOC(PBOCData pbocData) throws SDKException {
		if (pbocData == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Tag-to-hex-value map; TlvUtil.mapToTlv turns it into the TLV byte stream the kernel
		// expects, so every value must already be a hex string.
		Map<String, String> map = new HashMap<String, String>();

		// Amounts are zero-padded to 12 decimal digits, e.g. an amount of 100 becomes
		// "000000000100".
		String str9F02 = String.format("%012d", pbocData.getAmount());
		String str9F03 = String.format("%012d", pbocData.getOtherAmount());

		map.put("9F02", str9F02);
		map.put("9F03", str9F03);
		String isSupportEC = pbocData.isSupportEC() ? "01" : "00";
		String isMandatoryOnline = pbocData.isMandatoryOnline() ? "01" : "00";

		map.put("9C", "00");
		// The kernel control tags in this block are fixed for the contact flow (DF73 "00", DF70
		// "00"), whereas startQPBOC uses "02" and "01".
		map.put("DF7C", "00");
		map.put("DF18", isSupportEC); // 是否支持电子现金，=0x00,不支持 !=0x00表支持
		map.put("DF72", isMandatoryOnline);// 是否强制联机，0x01表示强制联机
		map.put("DF73", "00");
		map.put("DF70", "00");
		map.put("9A", pbocData.getTradeDate()); // 交易日期
		map.put("9F21", pbocData.getTradeTime()); // 交易时间
		String merchantName;
		String MerchantId;
		String TerminalId;
		// Missing merchant name, merchant id or terminal id are replaced with fixed sample values
		// so the kernel always receives all three tags.
		if (pbocData.getMerchantName() == null) {
			merchantName = "PBOCMerchantName";
		} else {
			merchantName = pbocData.getMerchantName();
		}
		if (pbocData.getMerchantId() == null) {
			MerchantId = "123456789012345";
		} else {
			MerchantId = pbocData.getMerchantId();
		}
		if (pbocData.getTerminalId() == null) {
			TerminalId = "12345678";
		} else {
			TerminalId = pbocData.getTerminalId();
		}
		// Text values are GBK-encoded and then hex-encoded, e.g. "12345678" becomes
		// "3132333435363738".
		map.put("9F13", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(merchantName)));
		map.put("9F16", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(MerchantId)));
		map.put("9F1C", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(TerminalId)));
		// The serial number goes into tag 9F61 here, while beginExecuteProcess and
		// simplifyExecuteProcess put it into 9F41.
		String str9F61 = String.format("%012d", pbocData.getSerialNumber());
		map.put("9F61", str9F61);
		// 写死取值TLV 必须取值列表
		String tlvList = "9F269F279F109F379F36959A9C9F025F2A829F1A9F039F339F349F359F1E849F099F41575A5f245f34";
		map.put("DF35", tlvList);

		byte[] sendTlv = TlvUtil.mapToTlv(map);
		// Blocks on the kernel's standard contact flow, passing 30 with the request; the reply is
		// a TLV byte stream decoded into a map next.
		byte[] tlv = CmdEMVL2.getInstance().executeStandardProcess(30, sendTlv);

		PBOCResult pbocResult = new PBOCResult();
		Map<String, String> dataMap = TlvUtil.tlvToMap(tlv);
		// DF75 is recorded in every case, so callers can tell approval, refusal and failure codes
		// apart even when no card data is filled in.
		String executeResult = dataMap.get("DF75");
		pbocResult.setExecuteResult(executeResult);

		// Card data is extracted only when the kernel asks to go online; for every other result
		// the PBOCResult carries just the execute result.
		if (RESULT_CODE_IC_ONLINE.equals(executeResult)) {
			// df35
			String df35Str = dataMap.get("DF35");
			Map<String, String> df35Map = TlvUtil.tlvToMap(df35Str);
			// set tk2
			pbocResult.setTk2(df35Map.get("57"));
			// set car seq
			pbocResult.setCarSeq(df35Map.get("5F34"));
			// set card no
			pbocResult.setCardNo(df35Map.get("5A"));
			// Track 2 equivalent data separates the card number from the expiry with 'D'; the four
			// characters after it are taken, e.g. "6222...D2512101..." gives "2512".
			int index = pbocResult.getTk2().indexOf("D");
			if (index != -1) {
				pbocResult.setValidDate(pbocResult.getTk2().substring(index + 1, index + 5));
			}
			// ic params
			Map<String, String> nMap = new HashMap<String, String>();
			nMap.put("9F26", df35Map.get("9F26"));
			nMap.put("9F27", df35Map.get("9F27"));
			nMap.put("9F10", df35Map.get("9F10"));
			nMap.put("9F37", df35Map.get("9F37"));
			nMap.put("9F36", df35Map.get("9F36"));
			nMap.put("95", df35Map.get("95"));
			nMap.put("9A", df35Map.get("9A"));
			nMap.put("9C", df35Map.get("9C"));
			nMap.put("9F02", df35Map.get("9F02"));
			nMap.put("5F2A", df35Map.get("5F2A"));
			nMap.put("82", df35Map.get("82"));
			nMap.put("9F1A", df35Map.get("9F1A"));
			nMap.put("9F03", df35Map.get("9F03"));
			nMap.put("9F33", df35Map.get("9F33"));
			nMap.put("9F34", df35Map.get("9F34"));
			nMap.put("9F35", df35Map.get("9F35"));
			nMap.put("9F1E", df35Map.get("9F1E"));
			nMap.put("84", df35Map.get("84"));
			nMap.put("9F09", df35Map.get("9F09"));
			nMap.put("9F41", df35Map.get("9F41"));
			nMap.put("8A", df35Map.get("8A"));
			nMap.put("9F74", df35Map.get("9F74"));
			// Stored as a hex string, so the caller can place it directly into an online message
			// without further encoding.
			pbocResult.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(nMap)));
		}
		return pbocResult;
	}

	/**
	 * <p>
	 * 启动标准QPBOC交易流程
	 * <p>
	 * 
	 * @param pbocData
	 *            标准PBOC交易流程数据
	 * @return PBOCResult 标准QPBOC交易流程结果
	 * @throws SDKException
	 */
	public PBOCResult startQPBOC(PBOCData pbocData) throws SDKException {
		// Mirrors startPBOC except for the fixed control tags, the contactless kernel command and
		// the online result code it reacts to.
		if (pbocData == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		Map<String, String> map = new HashMap<String, String>();

		String str9F02 = String.format("%012d", pbocData.getAmount());
		String str9F03 = String.format("%012d", pbocData.getOtherAmount());

		map.put("9F02", str9F02);
		map.put("9F03", str9F03);
		String isSupportEC = pbocData.isSupportEC() ? "01" : "00";
		String isMandatoryOnline = pbocData.isMandatoryOnline() ? "01" : "00";

		map.put("9C", "00");
		map.put("DF7C", "00");
		map.put("DF18", isSupportEC); // 是否支持电子现金，=0x00,不支持 !=0x00表支持
		map.put("DF72", isMandatoryOnline);// 是否强制联机，0x01表示强制联机
		// Contactless settings: DF73 "02" and DF70 "01", against "00" and "00" in the contact
		// flow.
		map.put("DF73", "02");
		map.put("DF70", "01"); // 非接卡为01
		map.put("9A", pbocData.getTradeDate()); // 交易日期
		map.put("9F21", pbocData.getTradeTime()); // 交易时间
		String merchantName;
		String MerchantId;
		String TerminalId;
		if (pbocData.getMerchantName() == null) {
			merchantName = "PBOCMerchantName";
		} else {
			merchantName = pbocData.getMerchantName();
		}
		if (pbocData.getMerchantId() == null) {
			MerchantId = "123456789012345";
		} else {
			MerchantId = pbocData.getMerchantId();
		}
		if (pbocData.getTerminalId() == null) {
			TerminalId = "12345678";
		} else {
			TerminalId = pbocData.getTerminalId();
		}
		map.put("9F13", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(merchantName)));
		map.put("9F16", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(MerchantId)));
		map.put("9F1C", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(TerminalId)));
		String str9F61 = String.format("%012d", pbocData.getSerialNumber());
		map.put("9F61", str9F61);
		// 写死取值TLV 必须取值列表
		String tlvList = "9F269F279F109F379F36959A9C9F025F2A829F1A9F039F339F349F359F1E849F099F41575A5f245f34";
		map.put("DF35", tlvList);

		byte[] sendTlv = TlvUtil.mapToTlv(map);
		// Runs the contactless (QPBOC) kernel process instead of the contact one; the request
		// layout is otherwise the same.
		byte[] tlv = CmdEMVL2.getInstance().executeQPBOCStandardProcess(30, sendTlv);

		PBOCResult pbocResult = new PBOCResult();
		Map<String, String> dataMap = TlvUtil.tlvToMap(tlv);
		String executeResult = dataMap.get("DF75");
		pbocResult.setExecuteResult(executeResult);

		// Only RESULT_CODE_RF_QPBOC_ONLINE ("0F") triggers extraction; RESULT_CODE_RF_PBOC_ONLINE
		// ("0A") is returned with just the execute result.
		if (RESULT_CODE_RF_QPBOC_ONLINE.equals(executeResult)) {
			String df35Str = dataMap.get("DF35"); // 二磁道、卡序列号等卡片数据
			Map<String, String> df35Map = TlvUtil.tlvToMap(df35Str);
			// set tk2
			pbocResult.setTk2(df35Map.get("57"));
			// set car seq
			pbocResult.setCarSeq(df35Map.get("5F34"));
			// set card no
			pbocResult.setCardNo(df35Map.get("5A"));
			int index = pbocResult.getTk2().indexOf("D");
			if (index != -1) {
				pbocResult.setValidDate(pbocResult.getTk2().substring(index + 1, index + 5));
			}

			// ic params
			Map<String, String> nMap = new HashMap<String, String>();
			nMap.put("9F26", df35Map.get("9F26"));
			nMap.put("9F27", df35Map.get("9F27"));
			nMap.put("9F10", df35Map.get("9F10"));
			nMap.put("9F37", df35Map.get("9F37"));
			nMap.put("9F36", df35Map.get("9F36"));
			nMap.put("95", df35Map.get("95"));
			nMap.put("9A", df35Map.get("9A"));
			nMap.put("9C", df35Map.get("9C"));
			nMap.put("9F02", df35Map.get("9F02"));
			nMap.put("5F2A", df35Map.get("5F2A"));
			nMap.put("82", df35Map.get("82"));
			nMap.put("9F1A", df35Map.get("9F1A"));
			nMap.put("9F03", df35Map.get("9F03"));
			nMap.put("9F33", df35Map.get("9F33"));
			nMap.put("9F34", df35Map.get("9F34"));
			nMap.put("9F35", df35Map.get("9F35"));
			nMap.put("9F1E", df35Map.get("9F1E"));
			nMap.put("84", df35Map.get("84"));
			nMap.put("9F09", df35Map.get("9F09"));
			nMap.put("9F41", df35Map.get("9F41"));
			nMap.put("8A", df35Map.get("8A"));
			nMap.put("9F74", df35Map.get("9F74"));
			pbocResult.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(nMap)));
		}

		return pbocResult;
	}

	/**
	 * 操作交易AID
	 * 
	 * <p>
	 * 
	 * @param type
	 *            操作类型
	 * @param AIDData
	 *            AID参数字符串
	 * @return true 成功 false 失败
	 * @throws SDKException
	 */
	public boolean operateAID(byte type, String AIDData) throws SDKException {
		// Non-empty data is required only for operation type 0x02; any other type is sent even
		// with empty data, which toBCD converts to bytes before sending.
		if (type == (byte) 0x02 && StringUtil.isEmpty(AIDData)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		return CmdEMVL2.getInstance().operateAID(type, HexUtil.toBCD(AIDData));
	}

	/**
	 * 获取终端中存在的AID
	 * 
	 * <p>
	 * 
	 * @return AID列表，无数据时返回null
	 * @throws SDKException
	 */
	public String[] getAID() throws SDKException {

		String aid = CmdEMVL2.getInstance().getAID();
		if (aid != null) {
			// The kernel returns one '|'-separated string; e.g. "A000000333|A000000004" yields two
			// entries, and trailing empty entries are dropped by String.split.
			return aid.split("\\|");
		}
		return null;

	}

	/**
	 * 获取终端中存在的RID
	 * 
	 * <p>
	 * 
	 * @return RID列表，无数据时返回null
	 * @throws SDKException
	 */
	public String[] getRID() throws SDKException {

		String rid = CmdEMVL2.getInstance().getRID();
		if (rid != null) {
			// Same splitting rule as getAID; a null reply from the kernel is passed on as null
			// rather than an empty array.
			return rid.split("\\|");
		}
		return null;
	}

	/**
	 * 操作交易RID
	 * 
	 * <p>
	 * 
	 * @param type
	 *            操作类型
	 * @param RIDData
	 *            RID参数字符串
	 * @return true 成功 false 失败
	 * @throws SDKException
	 */
	public boolean operateRID(byte type, String RIDData) throws SDKException {
		// Same rule as operateAID: only type 0x02 requires non-empty RID data.
		if (type == (byte) 0x02 && StringUtil.isEmpty(RIDData)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		return CmdEMVL2.getInstance().operateRID(type, HexUtil.toBCD(RIDData));
	}

	/**
	 * 二次授权处理
	 * 
	 * <p>
	 * 
	 * @param respCode
	 *            应答码，以GBK编码写入8A
	 * @param tlv
	 *            联机处理时服务器返回的数据，TLV格式
	 * @return TwiceAuthorResult 返回结果
	 * @throws Exception
	 */
	public TwiceAuthorResult twiceAuthorization(String respCode, String tlv) throws Exception {
		Map<String, String> respMap = null;
		// With no host data the request carries only the response code; otherwise the host's tags
		// are kept and 8A is added to or replaces them.
		if (StringUtil.isEmpty(tlv)) {
			respMap = new HashMap<String, String>();
		} else {
			respMap = TlvUtil.tlvToMap(tlv);
		}
		byte[] codebytes;
		try {
			// The response code is stored as GBK bytes in hex, e.g. "00" becomes "3030"; if GBK is
			// unavailable 8A is left unset and the request still goes out.
			codebytes = respCode.getBytes("GBK");
			respMap.put("8A", StringUtil.byte2HexStr(codebytes));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] result = CmdEMVL2.getInstance().twiceAuthorization(TlvUtil.mapToTlv(respMap));

		TwiceAuthorResult authorResponse = new TwiceAuthorResult();
		Map<String, String> secondMap = TlvUtil.tlvToMap(result);

		// DF75 becomes the status as-is; this method does not map it to success or failure.
		String executeResult = secondMap.get("DF75");

		// Only these seven tags are copied back for the caller; tags missing from the kernel reply
		// are put as null values.
		Map<String, String> elements = new HashMap<String, String>();
		elements.put("9B", secondMap.get("9B"));
		elements.put("DF31", secondMap.get("DF31"));
		elements.put("50", secondMap.get("50"));
		elements.put("9F26", secondMap.get("9F26"));
		elements.put("9F36", secondMap.get("9F36"));
		elements.put("9F37", secondMap.get("9F37"));
		elements.put("95", secondMap.get("95"));

		authorResponse.setStatus(executeResult);
		authorResponse.setTlv(TlvUtil.mapToTlvStr(elements));
		return authorResponse;
	}

	/**
	 * 结束交易流程
	 * 
	 * <p>
	 * 
	 * @throws SDKException
	 */
	public void endPBOC() throws SDKException {
		// Closes the kernel's standard flow; searchAndReadCardInfo calls it after startPBOC or
		// startQPBOC.
		CmdEMVL2.getInstance().endStandardProcess();
	}

	/**
	 * 一站式EMV流程
	 *
	 * <p>
	 * 流程中的各步骤通过回调通知调用方
	 * <p>
	 * 
	 * @param pbocData
	 *            交易流程数据
	 * @param emvl2Callback
	 *            Callback结果
	 * @return 布尔类型 is successful ?
	 * @throws SDKException
	 */
	public boolean beginExecuteProcess(PBOCData pbocData, EMVL2Callback emvl2Callback) throws SDKException {
		// A null input returns false instead of throwing, unlike startPBOC and startQPBOC.
		if (pbocData == null) {
			return false;
		}
		Map<String, String> map = new HashMap<String, String>();

		String str9F02 = String.format("%012d", pbocData.getAmount());
		String str9F03 = String.format("%012d", pbocData.getOtherAmount());

		map.put("9F02", str9F02);
		map.put("9F03", str9F03);
		String isSupportEC = pbocData.isSupportEC() ? "01" : "00";
		String isMandatoryOnline = pbocData.isMandatoryOnline() ? "01" : "00";

		// The transaction type byte becomes two hex characters, e.g. 0x31 gives "31".
		map.put("9C", StringUtil.byte2HexStr(new byte[] { pbocData.getTransType() }));
		map.put("DF7C", "00");
		map.put("DF18", isSupportEC); // 是否支持电子现金，=0x00,不支持 !=0x00表支持
		map.put("DF72", isMandatoryOnline);// 是否强制联机，0x01表示强制联机
		// The flow number is prefixed with "0", so a single-digit value yields a two-character
		// field, e.g. 2 gives "02".
		map.put("DF73", "0" + pbocData.getTransFlow());
		// Input type 4 (contactless, as in searchAndReadCardInfo) selects "01"; every other input
		// type is sent as contact "00".
		map.put("DF70", pbocData.getInputType() == 4 ? "01" : "00"); // 非接卡为01
		map.put("DF7B", pbocData.isSupportGM() ? "01" : "00");// 是否存在国密标识 01为有，00为无
		// The key index is narrowed to one byte and hex-encoded, e.g. 3 gives "03".
		map.put("DF74", StringUtil.byte2HexStr(new byte[] { (byte) pbocData.getmKeyIdx() }));
		map.put("9A", pbocData.getTradeDate());
		map.put("9F21", pbocData.getTradeTime());
		// Unlike startPBOC, no defaults are substituted here: the merchant name goes into 9F4E and
		// all three values are taken from pbocData as they are.
		map.put("9F4E", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pbocData.getMerchantName())));
		map.put("9F16", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pbocData.getMerchantId())));
		map.put("9F1C", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pbocData.getTerminalId())));
		String str9F41 = null;
		// If formatting the serial number throws, a fixed counter of 111 ("000000000111") is used
		// so the request can still be built.
		try {
			str9F41 = String.format("%012d", pbocData.getSerialNumber());
		} catch (Exception e) {
			e.printStackTrace();
			str9F41 = String.format("%012d", 111);
		}
		map.put("9F41", str9F41);
		byte[] sendTlv = TlvUtil.mapToTlv(map);
		// Returns once the process is started; the kernel then reports each step through the given
		// callback, and the caller answers with chooseAid, cardNoCheck, inputPin, identityCheck or
		// riskManage.
		return CmdEMVL2.getInstance().beginExecuteProcess(3, sendTlv, emvl2Callback);
	}

	/**
	 * 简化EMV流程，应用选择、卡号确认、身份确认和风险管理在内部自动处理
	 */
	public boolean simplifyExecuteProcess(PBOCData pbocData, final EMVL2Callback emvl2Callback) throws SDKException {
		if (pbocData == null) {
			return false;
		}
		// Final copy of the caller's callback so the anonymous callback below can forward results
		// to it.
		final EMVL2Callback callback = emvl2Callback;
		Map<String, String> map = new HashMap<String, String>();

		String str9F02 = String.format("%012d", pbocData.getAmount());

		map.put("9F02", str9F02);
		// The other amount is always zero in this flow; getOtherAmount is not consulted.
		map.put("9F03", "000000000000");
		String isSupportEC = pbocData.isSupportEC() ? "01" : "00";
		String isMandatoryOnline = pbocData.isMandatoryOnline() ? "01" : "00";

		map.put("9C", StringUtil.byte2HexStr(new byte[] { pbocData.getTransType() }));
		map.put("DF7C", "00");
		map.put("DF18", isSupportEC); // 是否支持电子现金，=0x00,不支持 !=0x00表支持
		map.put("DF72", isMandatoryOnline);// 是否强制联机，0x01表示强制联机
		map.put("DF73", "0" + pbocData.getTransFlow());
		map.put("DF70", pbocData.getInputType() == 4 ? "01" : "00"); // 非接卡为01
		map.put("DF74", StringUtil.byte2HexStr(new byte[] { (byte) pbocData.getmKeyIdx() }));
		map.put("9A", pbocData.getTradeDate());
		map.put("9F21", pbocData.getTradeTime());
		map.put("9F4E", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pbocData.getMerchantName())));
		map.put("9F16", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pbocData.getMerchantId())));
		map.put("9F1C", StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pbocData.getTerminalId())));
		String str9F41 = String.format("%012d", pbocData.getSerialNumber());
		map.put("9F41", str9F41);
		byte[] sendTlv = TlvUtil.mapToTlv(map);
		// This internal callback answers the kernel's prompts itself. Only the final result,
		// PIN requests and failures reach the caller's callback.
		return CmdEMVL2.getInstance().beginExecuteProcess(3, sendTlv, new EMVL2Callback() {
			@Override
			public void callback(int respType, Bundle bundle) {
				try {
					Log.d("emv", "回调结果:" + respType);
					if (respType == EMVL2.CALLBACKRESULT_CODE_FIRST_RESULT) { // 首次交互结果
						/*
						 * 联机后结果 需要外送55域，先组装DF35域，再调用接口getTLVData，
						 * 得到的返回数据以key "F55" 填入bundle
						 */
						Map<String, String> map = new HashMap<String, String>();

						// 写死取值TLV 必须取值列表
						String tlvList = "9F269F279F109F379F36959A9C9F025F2A829F1A9F039F339F349F359F1E849F099F41575A5f245f"
								+ "34df74df7e9F178F9F74DF3DDF3E";
						map.put("DF35", tlvList);
						byte[] sendF55Data = null;
						// Runs inside the callback, so the kernel must still hold the transaction
						// data when the first result arrives.
						sendF55Data = getTLVData(TlvUtil.mapToTlv(map));
						bundle.putString("F55", StringUtil.byte2HexStr(sendF55Data));
						callback.callback(EMVL2.CALLBACKRESULT_CODE_FIRST_RESULT, bundle); // 结束
					} else if (EMVL2.CALLBACKRESULT_CODE_CHOOSE_AID == respType) { // 回调说明需要选应用
						Log.d("EMVL2", "执行应用选择");
						// Answers the application prompt automatically with operation result 1 and
						// list index 1, so the caller is never asked to choose.
						chooseAid((byte) 1, 1);
					} else if (EMVL2.CALLBACKRESULT_CODE_CARDNO_CHECK == respType) { // 卡号选择
						String str = bundle.getString(EMVL2.KEY_CARDNO_CHECK);
						Log.d("EMVL2", "执行卡号确认-----------");
						// The card number is confirmed automatically with 0; the value read from
						// the Bundle is not used for the decision.
						cardNoCheck((byte) 0); // 卡号确认0=确认，1=不确认
					} else if (EMVL2.CALLBACKRESULT_CODE_INPUT_PIN == respType) { // 输入Pin
						String pinType = bundle.getString(EMVL2.KEY_PIN_TYPE);
						Log.d("EMVL2", "执行输入pin   pinType：" + pinType);

						// Every PIN type, offline (including the last-attempt case) or online, is handed
						// to the caller.
						callback.callback(EMVL2.CALLBACKRESULT_CODE_INPUT_PIN, bundle);
					} else if (EMVL2.CALLBACKRESULT_CODE_ID_CHECK == respType) { // 身份确认
						Log.d("EMVL2", "执行身份确认----------");
						// Identity confirmation is always accepted with 0.
						identityCheck((byte) 0);
					} else if (EMVL2.CALLBACKRESULT_CODE_RISK_MANAGE == respType) {
						String str = bundle.getString(EMVL2.KEY_RISK_MANAGE);
						Log.d("EMVL2", "执行风险管理---------");
						// Risk management is confirmed with 0 and an amount of 0, which riskManage
						// sends as 9F03 "000000000000".
						riskManage((byte) 0, 0); // 0=确认，1=不确认
					} else { // 双离线或其它失败，终止交易
						// Any unlisted response type resets the terminal before the caller is
						// told, so the next transaction starts from a clean device state.
						TerminalManager.getInstance().reset();
						callback.callback(-1, bundle);
					}

				} catch (Exception e) {
					// Any exception in the steps above also resets the terminal and reports -1,
					// but with a null Bundle, so callers must not assume a Bundle on -1.
					try {
						TerminalManager.getInstance().reset();
						callback.callback(-1, null);
					} catch (SDKException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 设置EMV参数
	 *
	 * <p>
	 * 
	 * @param param
	 *            数据TLV格式
	 * @return 布尔类型 is successful ?
	 * @throws SDKException
	 */
	public boolean setParam(byte[] param) throws SDKException {
		// The parameters are passed through unchanged; the caller supplies the complete TLV byte
		// stream.
		return CmdEMVL2.getInstance().setParam(param);
	}

	/**
	 * 获取内核TLV数据，可用于组装55域
	 *
	 * <p>
	 * 
	 * @param tlv
	 *            结构
	 * @return 返回的TLV数据
	 * @throws SDKException
	 */

	public byte[] getTLVData(byte[] tlv) throws SDKException {
		// The argument is a TLV block whose DF35 value lists the tags wanted, as built in
		// simplifyExecuteProcess.
		return CmdEMVL2.getInstance().getTLVData(tlv);
	}

	/**
	 * 获取电子现金余额参数
	 *
	 * <p>
	 * 结果码不符或9F51、9F79为空时返回null
	 * 
	 * @param type
	 *            ：0-->接触 1-->非接
	 * @return 电子现金余额参数
	 * @throws SDKException
	 */
	public Map<String, String> getECBalance(byte type) throws SDKException {
		byte[] amByte = CmdEMVL2.getInstance().getECBalance(type);
		if (amByte != null) {
			// The kernel reply is converted to hex and decoded as TLV, and the full map is
			// returned so callers also get tags beyond 9F51 and 9F79.
			Map<String, String> amMap = TlvUtil.tlvToMap(StringUtil.byte2HexStr(amByte));
			String retCodeString = amMap.get("DF75");

			// Accepts only matching pairs: type 0 with "0C" or type 1 with "11". For example, type
			// 0 with "11" makes both clauses true and returns null.
			if ((!(RESULT_CODE_SUCCESS_IC_BALANCE.equals(retCodeString)) || type != 0) && (!(RESULT_CODE_SUCCESS_RF_BALANCE.equals(retCodeString)) || type != 1)) {
				return null;
			}
			// Both 9F51 and 9F79 must be present and non-empty; otherwise the balance is treated
			// as unavailable.
			if (StringUtil.isEmpty(amMap.get("9F51")) || StringUtil.isEmpty(amMap.get("9F79"))) {
				return null;
			}
			return amMap;
		}
		return null;
	}

	/**
	 * 获取交易日志
	 * 
	 * <p>
	 * 
	 * @param type
	 *            ：0-->接触 1-->非接
	 * @param index
	 *            日志索引
	 * @param max
	 *            最多读取的日志条数
	 * @param callback
	 *            回调
	 * @return true 成功 false 失败
	 * @throws SDKException
	 */
	public boolean getTranLog(byte type, byte index, byte max, final EMVL2Callback callback) throws SDKException {
		// Log records arrive through the given callback, presumably with
		// CALLBACKRESULT_CODE_GET_CARDLOG and KEY_GET_CARDLOG.
		return CmdEMVL2.getInstance().getTranLog(type, index, max, callback);
	}

	/**
	 * 清空所有日志
	 * 
	 * @return true 成功 false 失败
	 * @throws SDKException
	 */
	public boolean clearLog() throws SDKException {
		return CmdEMVL2.getInstance().clearLog();
	}

	/**
	 * 应用选择确认
	 * <p>
	 * 
	 * @param opResult
	 *            操作结果
	 * @param index
	 *            支持AID列表索引
	 * @return true 成功 false 失败
	 * @throws SDKException
	 */
	public boolean chooseAid(byte opResult, int index) throws SDKException {
		// Answers the kernel's application-selection prompt; simplifyExecuteProcess calls it with
		// (1, 1).
		return CmdEMVL2.getInstance().chooseAid(opResult, index);
	}

	/**
	 * 卡号确认
	 * <p>
	 * 
	 * @param result
	 *            操作结果 0=确认 1=不确认
	 * @return true 成功 false 失败
	 * @throws SDKException
	 */
	public boolean cardNoCheck(byte result) throws SDKException {
		// Answers the card-number prompt: 0 confirms, 1 rejects.
		return CmdEMVL2.getInstance().cardNoCheck(result);
	}

	/**
	 * 输入密码PIN
	 * <p>
	 * 
	 * @param opResult
	 *            操作结果
	 * @return true 成功 false 失败
	 * @throws SDKException
	 */
	public boolean inputPin(byte keyIndex, byte type, byte accIndicator, String cardNo, String pin, byte opResult)
			throws SDKException {
		// Convenience overload that sends no random data; it delegates with random set to null.
		return inputPin(keyIndex, type, accIndicator, cardNo, pin, opResult, null);

	}

	/**
	 * 输入密码PIN
	 * <p>
	 * 
	 * @param opResult
	 *            操作结果
	 * @return true 成功 false 失败
	 * @throws SDKException
	 */
	public boolean inputPin(byte keyIndex, byte type, byte accIndicator, String cardNo, String pin, byte opResult,
			byte[] random) throws SDKException {
		// Answers the kernel's PIN prompt; in simplifyExecuteProcess the caller must make this
		// call after receiving CALLBACKRESULT_CODE_INPUT_PIN, since that prompt is not answered
		// internally.
		return CmdEMVL2.getInstance().inputPin(keyIndex, type, accIndicator, cardNo, pin, opResult, random);

	}

	/**
	 * 身份确认
	 * <p>
	 * 
	 * @param result
	 *            操作结果
	 * @return true 成功 false 失败
	 * @throws SDKException
	 */
	public boolean identityCheck(byte result) throws SDKException {
		// Answers the identity-check prompt; simplifyExecuteProcess always sends 0.
		return CmdEMVL2.getInstance().identityCheck(result);
	}

	/**
	 * 风险管理
	 * <p>
	 * 
	 * @param opResult
	 *            操作结果
	 * @return true 成功 false 失败
	 * @throws SDKException
	 */
	public boolean riskManage(byte opResult, long amount) throws SDKException {
		Map<String, String> map = new HashMap<String, String>();
		// The amount travels as 9F03 zero-padded to 12 digits, e.g. 2500 gives "000000002500".
		map.put("9F03", String.format("%012d", amount));
		return CmdEMVL2.getInstance().riskManage(opResult, TlvUtil.mapToTlv(map));
	}

	/**
	 * 获取内核标签值
	 * <p>
	 * 
	 * @param tag
	 *            标签
	 * @param type
	 *            类型
	 * @return 标签值
	 * @throws SDKException
	 */
	public byte[] getTag(byte[] tag, int type) throws SDKException {
		// The int type is narrowed to a byte, so only its low eight bits reach the kernel.
		return CmdEMVL2.getInstance().getTag(tag, (byte) type);
	}

	/**
	 * 修改内核标签值
	 * <p>
	 * param tag 标签
	 * 
	 * @return true 成功 false 失败
	 * @throws SDKException
	 */
	public boolean setTag(byte[] tag, byte[] value) throws SDKException {
		Map<String, String> map = new HashMap<String, String>();
		// Builds a one-tag TLV from hex, e.g. tag {0x9F,0x1A} with value {0x01,0x56} gives key
		// "9F1A" and value "0156".
		map.put(StringUtil.byte2HexStr(tag), StringUtil.byte2HexStr(value));
		return CmdEMVL2.getInstance().setTag(TlvUtil.mapToTlv(map));
	}

	/**
	 * 设置回调
	 * <p>
	 * 
	 * @param callback
	 *            回调
	 */
	public void setCallback(final EMVL2Callback callback) {
		// Registers the callback on the shared command channel, so it applies to every caller of
		// this singleton.
		CmdEMVL2.getInstance().setCallback(callback);
	}
}
