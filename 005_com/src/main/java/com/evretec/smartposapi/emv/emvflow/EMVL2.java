/*
 * Connects a card-payment SDK interface to the EmvL2 kernel wrapper held in a shared static field,
 * which init creates and every other kernel-touching method dereferences, so init must run first.
 * beginExecuteProcess turns PBOCData into start parameters and starts an asynchronous kernel
 * process. Each kernel prompt is either answered at once with a fixed value or stored as a pending
 * handler and reported to EMVL2Callback as a Bundle. The application later answers through
 * chooseAid, cardNoCheck, inputPin, identityCheck or riskManage, each of which consumes its stored
 * handler once. The parameter, AID and CAPK methods change kernel data, then call init again with
 * the saved context and tag.
 */
package com.evretec.smartposapi.emv.emvflow;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evretec.command.emv.emvl2.CmdEMVL2;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emv.emvl2.PBOCData;
import com.evretec.smartposapi.emv.emvl2.TwiceAuthorResult;
import com.evretec.smartposapi.emv2.AsyncEmvCallback;
import com.evretec.smartposapi.emv2.EmvL2;
import com.evretec.smartposapi.emv2.EmvOnlineResult;
import com.evretec.smartposapi.emv2.SyncEmvCallback;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvApi;
import evretec.middleware.emvl2lib.EmvCallbackGetPinResult;
import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvRiskManageResult;
import evretec.middleware.emvl2lib.EmvStartProcessParam;
import evretec.middleware.emvl2lib.EmvTermConfig;
import evretec.middleware.emvl2lib.emvl2convert.AidParamConvert;
import evretec.middleware.emvl2lib.emvl2convert.AidParamPacket;
import evretec.middleware.emvl2lib.emvl2convert.CapkConvert;
import evretec.middleware.emvl2lib.emvl2convert.CapkPacket;
import evretec.middleware.tlv.Tlv;

/**
 * Single shared instance; getInstance creates it lazily on the first call and returns that same
 * object on every later call.
 */
public class EMVL2 {

	/**
	 * 实例对象
	 */
	private static EMVL2 self = null;

	/**
	 * TAG
	 */
	private static final String TAG = "EMVL2";

	/**
	 * Static, so every caller shares one kernel wrapper; it stays null until init runs, and any
	 * call before then fails with a NullPointerException.
	 */
	private static EmvL2 mEmvL2 = null;

	private EMVL2() {

	}

	public static EMVL2 getInstance() {
		if (self == null) {
			self = new EMVL2();
		}
		return self;
	}

	/**
	 * Saved by init so that setParam, operateAID and operateRID can call init again after changing
	 * kernel data; while these are null, those methods report false.
	 */
	private String packageName = null;
	private Context context = null;

	/**
	 * Saves the arguments, takes the EmvL2 instance for this context and tag, and returns that
	 * wrapper's own init code; the callers here treat 0 as success.
	 */
	public int init(Context context, String echoTag) {
		packageName = echoTag;
		this.context = context;
		mEmvL2 = EmvL2.getInstance(context, echoTag);

		return mEmvL2.init();
	}

	public EmvApi getEmvApi() {
		return mEmvL2.getEmvApi();
	}

	/**
	 * EMV流程完成处理结果
	 */

	/**
	 * 交易成功（脱机）
	 */
	public static final String RESULT_CODE_SUCCESS = "00";
	/**
	 * 交易成功（联机）
	 */
	public static final String RESULT_CODE_ACCEPT = "01";
	/**
	 * 交易拒绝
	 */
	public static final String RESULT_CODE_REFUSE = "02";
	/**
	 * ICC数据联机完成（不表示交易结果）
	 */
	public static final String RESULT_CODE_IC_ONLINE = "03";
	/**
	 * 脱机交易拒绝
	 */
	public static final String RESULT_CODE_AAC = "04";
	/**
	 * 交易成功，交易日志已读取
	 */
	public static final String RESULT_CODE_SUCCESS_CARDLOG = "09";
	/**
	 * 交易成功，接触式余额查询成功
	 */
	public static final String RESULT_CODE_SUCCESS_IC_BALANCE = "0C";
	/**
	 * 交易成功，非接余额查询成功
	 */
	public static final String RESULT_CODE_SUCCESS_RF_BALANCE = "11";

	/**
	 * 电子现金交易成功（脱机成功）
	 */
	public static final String RESULT_CODE_SUCCESS_EC_OFFLINE_ACCEPT = "0D";

	/**
	 * 电子现金交易拒绝（脱机失败）
	 */
	public static final String RESULT_CODE_SUCCESS_EC_OFFLINE_REFUSE = "0E";

	/**
	 * 非接触式EMV（qPBOC）交易成功 ,进入联机处理流程
	 */
	public static final String RESULT_CODE_RF_QPBOC_ONLINE = "0F";
	/**
	 * 非接触式EMV（PBOC）交易成功，进入联机处理流程
	 */
	public static final String RESULT_CODE_RF_PBOC_ONLINE = "0A";

	/**
	 * 交易终止，GPO失败
	 */
	public static final String RESULT_CODE_GPO_FAIL = "F0";
	/**
	 * 交易终止，脚本执行失败
	 */
	public static final String RESULT_CODE_SCRIPT_FAIL = "F1";
	/**
	 * 交易终止，ARPC错误
	 */
	public static final String RESULT_CODE_ARPC_FAIL = "F2";
	/**
	 * 交易终止，CVM错误
	 */
	public static final String RESULT_CODE_CVM_FAIL = "F3";
	/**
	 * 交易终止，应用过期
	 */
	public static final String RESULT_CODE_APP_EXPIRED = "F4";
	/**
	 * 交易终止，应用未生效
	 */
	public static final String RESULT_CODE_APP_INEFFECT = "F5";
	/**
	 * 交易终止，终端行为分析失败
	 */
	public static final String RESULT_CODE_AUTH_FAIL = "F6";
	/**
	 * 交易终止，APP.block
	 */
	public static final String RESULT_CODE_APP_BLOCK = "F7";
	/**
	 * 交易终止，候选列表为空
	 */
	public static final String RESULT_CODE_CANDIDATELIST_EMPTY = "F8";
	/**
	 * 交易终止，参数输入错误
	 */
	public static final String RESULT_CODE_PARA_ERR = "F9";
	/**
	 * 交易终止，卡片锁定
	 */
	public static final String RESULT_CODE_CARD_BLOCK = "FA";
	/**
	 * 交易终止，命令帧不能识别
	 */
	public static final String RESULT_CODE_COMMAND_FAIL = "FB";
	/**
	 * 用户取消
	 */
	public static final String RESULT_CODE_CANCEL = "FC";
	/**
	 * 卡片移除
	 */
	public static final String RESULT_CODE_CARD_REMOVED = "FD";
	/**
	 * 转其他接口交易
	 */
	public static final String RESULT_CODE_OTHER_INTERFACE = "FE";
	/**
	 * EMV流程中断（未知错误）
	 */
	public static final String RESULT_CODE_FAILD = "FF";

	/**
	 * 交易Callback结果类型
	 */
	public static final int CALLBACKRESULT_CODE_FIRST_RESULT = 0;
	/**
	 * Each code below is the first argument passed to EMVL2Callback.callback, and it tells the
	 * receiver which Bundle key holds the data; code 0 is sent from processResult with
	 * KEY_FIRST_RESULT.
	 */
	public static final int CALLBACKRESULT_CODE_CHOOSE_AID = 1;
	public static final int CALLBACKRESULT_CODE_CARDNO_CHECK = 2;
	public static final int CALLBACKRESULT_CODE_INPUT_PIN = 3;
	public static final int CALLBACKRESULT_CODE_ID_CHECK = 4;
	public static final int CALLBACKRESULT_CODE_RISK_MANAGE = 5;
	public static final int CALLBACKRESULT_CODE_GET_CARDLOG = 6;

	/**
	 * bundle key
	 */

	public static final String KEY_RESP_TPYE = "key_resp_type";
	/**
	 * AID选择 key
	 */
	public static final String KEY_CHOOSE_APP = "key_choose_app";
	/**
	 * Set true only when the kernel's selection count is 0, meaning this is the first time the
	 * list is offered.
	 */
	public static final String KEY_IS_FIRST = "key_is_first";
	/**
	 * 卡号校验 key
	 */
	public static final String KEY_CARDNO_CHECK = "key_cardno_check";
	/**
	 * pin输入 key
	 */
	public static final String KEY_PIN_TYPE = "key_pin_type";
	/**
	 * KEY_LEFT_TIME carries the kernel's retry count, and getPin always puts 60 under
	 * KEY_PIN_TIMEOUT.
	 */
	public static final String KEY_LEFT_TIME = "key_left_times";
	public static final String KEY_PIN_TIMEOUT = "key_pin_timeout";
	/**
	 * 证件校验 key
	 */
	public static final String KEY_ID_CHECK = "key_id_check";
	/**
	 * 风险管理 key
	 */
	public static final String KEY_RISK_MANAGE = "key_risk_manage";
	/**
	 * 终端第一次交易返回结果 key
	 */
	public static final String KEY_FIRST_RESULT = "key_first_result";
	/**
	 * 交易日志获取 key
	 */
	public static final String KEY_GET_CARDLOG = "key_get_cardlog";

	/**
	 * 脱机输入pin
	 */
	public static final String PINTYPE_CODE_OFFLINE = "01";
	/**
	 * 最后一次脱机输入pin
	 */
	public static final String PINTYPE_CODE_LASTOFFLINE = "02";
	/**
	 * 联机输入pin
	 */
	public static final String PINTYPE_CODE_ONLINE = "03";
	/**
	 * 电子现金联机输入pin
	 */
	public static final String PINTYPE_CODE_EC_ONLINE = "04";

	/**
	 * Returns as soon as the kernel process is started; all results arrive later through
	 * emvl2Callback, and pending prompts wait for this class's reply methods. A null pbocData
	 * starts nothing and throws an unchecked exception.
	 */
	public void beginExecuteProcess(final PBOCData pbocData,
			final EMVL2Callback emvl2Callback) throws SDKException {
		if (pbocData != null) {
			EmvStartProcessParam param = new EmvStartProcessParam();
			param.mCashbackAmt = pbocData.getOtherAmount();
			// An input type of 2 selects channel 0; any other value selects channel 1.
			param.mChannelType = pbocData.getInputType() == 2 ? (byte) 0
					: (byte) 0x01;
			param.mIsQpbocForceOnline = pbocData.isMandatoryOnline();
			param.mIsSupportEC = pbocData.isSupportEC();
			// The mapping is crosswise: mProcType takes transFlow, mTransType takes processType,
			// and tag 9C takes transType. Keep these pairs as they are when editing.
			param.mProcType = pbocData.getTransFlow();
			param.mTransAmt = pbocData.getAmount();
			param.mTransDate = StringUtil
					.hexStr2Bytes(pbocData.getTradeDate());
			param.mTransTime = StringUtil
					.hexStr2Bytes(pbocData.getTradeTime());
			param.mTransType = pbocData.getProcessType();
			param.mTag9CValue = pbocData.getTransType();
			param.mSeqNo = pbocData.getSerialNumber();

			mEmvL2.startProcess(param, new AsyncEmvCallback() {

				@Override
				public void panCofirm(byte[] pan, EmvL2.PanConfirmHandler handler) {
					// The handler is kept so that cardNoCheck can answer later. If emvl2Callback
					// is null, the handler is still stored but nobody is told to answer.
					panConfirmHandler = handler;
					if (emvl2Callback != null) {
						Bundle bundle = new Bundle();
						bundle.putString(KEY_CARDNO_CHECK,
								StringUtil.byte2HexStr(pan));
						emvl2Callback.callback(CALLBACKRESULT_CODE_CARDNO_CHECK,
								bundle);
					}

				}

				@Override
				public void getPin(int type, int retryTimes, EmvL2.GetPinHandler handler) {
					getPinHandler = handler;
					if (emvl2Callback != null) {
						Bundle bundle = new Bundle();
						// Formats the type as two decimal digits to match the PINTYPE_CODE_*
						// strings, for example 3 becomes "03".
						bundle.putString(KEY_PIN_TYPE,
								String.format("%02d", type));
						bundle.putInt(KEY_PIN_TIMEOUT, 60);
						bundle.putInt(KEY_LEFT_TIME, retryTimes);
						emvl2Callback.callback(CALLBACKRESULT_CODE_INPUT_PIN,
								bundle);
					}
				}

				@Override
				public void aidSelect(EmvAidCandidate[] aids, int times,
						EmvL2.AidSelectHandler handler) {
					aidSelectHandler = handler;
					if (emvl2Callback != null) {
						Bundle bundle = new Bundle();
						StringBuffer buffer = new StringBuffer();
						// Builds a pipe-terminated list, using the preferred name first, then the
						// label, then the raw AID, for example "A|B|". A candidate with all three
						// null adds nothing, so a position in the string then differs from its
						// index in aids. The byte arrays are decoded with the platform default
						// charset.
						for (int i = 0; i < aids.length; i++) {
							if (aids[i].mPreferredName != null) {
								buffer.append(new String(aids[i].mPreferredName)
										+ "|");
							} else if (aids[i].mLabel != null) {
								buffer.append(new String(aids[i].mLabel) + "|");
							} else if (aids[i].mAid != null) {
								buffer.append(new String(aids[i].mAid) + "|");
							}
						}
						bundle.putString(KEY_CHOOSE_APP, buffer.toString());
						if (times == 0) {
							bundle.putBoolean(KEY_IS_FIRST, true);
						} else {
							bundle.putBoolean(KEY_IS_FIRST, false);
						}

						emvl2Callback.callback(CALLBACKRESULT_CODE_CHOOSE_AID,
								bundle);
					}
				}

				@Override
				public void termRiskManager(byte[] pan, int panSn,
						EmvL2.TermRiskManageHandler handler) {
					termRiskManageHandler = handler;
					if (emvl2Callback != null) {
						Bundle bundle = new Bundle();
						// Sends a TLV string holding the PAN under 5A and the PAN sequence number
						// under 5F34 as two decimal digits, for example 1 becomes "01".
						Map<String, String> requeMap = new HashMap<String, String>();
						requeMap.put("5A", StringUtil.byte2HexStr(pan));
						requeMap.put("5F34", String.format("%02d", panSn));
						bundle.putString(KEY_RISK_MANAGE,
								TlvUtil.mapToTlvStr(requeMap));
						emvl2Callback.callback(CALLBACKRESULT_CODE_RISK_MANAGE,
								bundle);
					}
				}

				@Override
				public void issuerReference(byte[] pan,
						EmvL2.IssuerReferenceHandler handler) {
					issuerReferenceHandler = handler;
					// Answered at once with 0; the application is never asked.
					issuerReferenceHandler.onIssuerReference(0);
				}

				@Override
				public void accountTypeSelect(EmvL2.AccountTypeSelectHandler handler) {
					accountTypeSelectHandler = handler;
					// Account type 1 is chosen automatically, with no prompt.
					accountTypeSelectHandler.onAccountType(1);
				}

				@Override
				public void certConfirm(int type, byte[] certNum,
						EmvL2.CertConfirmHandler handler) {
					certConfirmHandler = handler;
					if (emvl2Callback != null) {
						Bundle bundle = new Bundle();
						Map<String, String> requeMap = new HashMap<String, String>();
						// The certificate type goes under 9F62 as a plain decimal string, and the
						// certificate number goes under 9F61 in hex.
						requeMap.put("9F62", type + "");
						requeMap.put("9F61", StringUtil.byte2HexStr(certNum));
						bundle.putString(KEY_ID_CHECK,
								TlvUtil.mapToTlvStr(requeMap));
						emvl2Callback.callback(CALLBACKRESULT_CODE_ID_CHECK,
								bundle);
					}
				}

				@Override
				public void lcdMsg(byte[] title, byte[] msg, boolean isYesNo,
						int timeout, EmvL2.LcdMsgHandler handler) {
					lcdMsgHandler = handler;
					// The message is not forwarded; the kernel gets 1 at once, and title, msg,
					// isYesNo and timeout are ignored.
					lcdMsgHandler.onLcdMsg(1);
				}

				@Override
				public void confirmEC(EmvL2.ConfirmEcHandler handler) {
					confirmEcHandler = handler;
					// The electronic-cash confirmation is answered with 0 automatically.
					confirmEcHandler.onConfirmEc(0);
				}

				@Override
				public void processResult(int ret) {
					// 将内核结果码转换为DF75结果码
					String df75 = RESULT_CODE_FAILD;
					// Turns kernel return codes into DF75 result codes. Listed codes map to named
					// constants, for example 3 becomes RESULT_CODE_IC_ONLINE. -1 and unlisted
					// codes are converted from their low byte, so -16 becomes byte 0xF0 before
					// byte2HexStr.
					switch (ret) {
					case 1:
						df75 = RESULT_CODE_ACCEPT;
						break;
					case 2:
						df75 = RESULT_CODE_REFUSE;
						break;
					case 3:
						df75 = RESULT_CODE_IC_ONLINE;
						break;
					case 12:
						df75 = RESULT_CODE_SUCCESS_IC_BALANCE;
						break;
					case 13:
						df75 = RESULT_CODE_SUCCESS_EC_OFFLINE_ACCEPT;
						break;
					case 14:
						df75 = RESULT_CODE_SUCCESS_EC_OFFLINE_REFUSE;
						break;
					case 15:
						df75 = RESULT_CODE_RF_QPBOC_ONLINE;
						break;
					case 17:
						df75 = RESULT_CODE_SUCCESS_RF_BALANCE;
						break;
					case -1:
						df75 = StringUtil.byte2HexStr(new byte[] { -1 });
						break;
					case -14:
						df75 = RESULT_CODE_OTHER_INTERFACE;
						break;
					default:
						df75 = StringUtil.byte2HexStr(new byte[] { (byte) ret });
						break;
					}
					final String tlvData;
					Bundle bundle = new Bundle();
					Map<String, String> requeMap = new HashMap<String, String>();
					requeMap.put("DF75", df75);
					tlvData = TlvUtil.mapToTlvStr(requeMap);
					bundle.putString(KEY_FIRST_RESULT,tlvData);
					// The TLV is built even with no callback, but it is only delivered when
					// emvl2Callback is non-null.
					if (emvl2Callback != null) {
						emvl2Callback.callback(CALLBACKRESULT_CODE_FIRST_RESULT,
								bundle);
					}
				}

			});
		} else {
			throw new RuntimeException("pbocData not null");
		}
	}

	/**
	 * Reads terminal settings from TLV tags into EmvTermConfig, applies them, then calls init
	 * again. It returns true only if that init returns 0, so it reports false when init was never
	 * called, even though the config was already set.
	 */
	public boolean setParam(byte[] param) throws SDKException {

		if (param == null) {
			return false;
		}
		Map<String, String> paramMap = TlvUtil.tlvToMap(param);
		EmvTermConfig config = new EmvTermConfig();
		config.setCapability(StringUtil.hexStr2Bytes(paramMap.get("9F33")));
		config.setMerchCateCode(StringUtil.hexStr2Bytes(paramMap.get("9F15")));
		config.setMerchId(StringUtil.hexStr2Bytes(paramMap.get("9F16")));
		config.setMerchName(StringUtil.hexStr2Bytes(paramMap.get("9F4E")));
		config.setTermId(StringUtil.hexStr2Bytes(paramMap.get("9F1C")));
		// 9F35 and 9F3D are parsed as decimal, so "22" gives 22. If either tag is missing,
		// Integer.valueOf(null) throws NumberFormatException.
		config.setTermType(Integer.valueOf(paramMap.get("9F35")));
		config.setTransCurrCode(StringUtil.hexStr2Bytes(paramMap.get("9F3C")));
		config.setTransCurrExp(Integer.valueOf(paramMap.get("9F3D")));
		config.setCountryCode(StringUtil.hexStr2Bytes(paramMap.get("9F1A")));
		config.setExtCapability(StringUtil.hexStr2Bytes(paramMap.get("9F40")));
		mEmvL2.setTermConfig(config);
		int ret = -1;
		if (context != null && packageName != null) {
			ret = init(context, packageName);
		}
		if (ret == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The value of DF35 in the input is itself a list of tags, and their values are read from the
	 * kernel through getTag type 1.
	 */
	public byte[] getTLVData(byte[] tlv) throws SDKException {
		Map<String, String> map = TlvUtil.tlvToMap(tlv);
		return getTag(StringUtil.hexStr2Bytes(map.get("DF35")), 1);
	}

	/**
	 * Type 1 clears all AIDs, type 2 adds the parsed AIDData, and type 3 deletes the AID given in
	 * hex. Any other type returns false and changes nothing. An empty AIDData with type 2 throws,
	 * while with type 3 it only returns false.
	 */
	public boolean operateAID(byte type, String AIDData) throws SDKException {
		if (type == 2 && StringUtil.isEmpty(AIDData)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		} else {
			int ret = -1;
			switch (type) {
			case 1:// 删除全部AID
				ret = mEmvL2.clearAids();

				break;
			case 2:// 添加AID
				EmvAid aid = new AidParamConvert(AIDData).getData();

				ret = mEmvL2.addAid(aid);
				break;
			case 3:// 删除某个AID
				if (StringUtil.isEmpty(AIDData)) {
					return false;
				}
				ret = mEmvL2.getEmvApi().deleteAid(
						StringUtil.hexStr2Bytes(AIDData));
				break;
			default:
				return false;
			}

			// A kernel change that succeeded is followed by init. Without a saved context the
			// method returns false even though the change has already been applied.
			if (ret == 0) {
				if (context != null && packageName != null) {
					ret = init(context, packageName);
				} else {
					return false;
				}
			}

			if (ret == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns null, not an empty array, when no AIDs are stored. Each entry is the hex of that
	 * AID's AidParamPacket, in kernel index order.
	 */
	public String[] getAID() throws SDKException {
		// 查询AID列表
		int num = mEmvL2.getEmvApi().getAidsNum();
		String aids[] = null;
		if (num > 0) {
			aids = new String[num];
			for (int i = 0; i < num; i++) {
				EmvAid aid = mEmvL2.getEmvApi().getAid(i);
				AidParamPacket packet = new AidParamPacket(aid);
				byte recv[] = packet.packet();
				aids[i] = StringUtil.byte2HexStr(recv);
			}
		}
		return aids;
	}

	/**
	 * Works like getAID for CAPKs: null when there are none, otherwise one hex-packed CapkPacket
	 * per kernel index.
	 */
	public String[] getRID() throws SDKException {
		// 查询CAPK列表
		int num = mEmvL2.getEmvApi().getCapksNum();
		String capks[] = null;
		if (num > 0) {
			capks = new String[num];
			for (int i = 0; i < num; i++) {
				EmvCapk capk = mEmvL2.getEmvApi().getCapk(i);
				CapkPacket packet = new CapkPacket(capk);
				byte p[] = packet.packet();
				capks[i] = StringUtil.byte2HexStr(p);
			}
		}

		return capks;
	}

	/**
	 * Works like operateAID, except that an unknown type falls through with ret still -1 and so
	 * returns false. For type 3, RIDData is TLV carrying the RID under 9F06 and the key index
	 * under 9F22.
	 */
	public boolean operateRID(byte type, String RIDData) throws SDKException {
		if (type == 2 && StringUtil.isEmpty(RIDData)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		} else {
			int ret = -1;
			switch (type) {
			case 1:// 删除全部RID
				ret = mEmvL2.clearCapks();
				break;
			case 2:// 添加RID
				EmvCapk capk = new CapkConvert(RIDData).getCapk();
				ret = mEmvL2.addCapk(capk);
				break;
			case 3:// 根据9F06和9F22删除某个RID
				if (StringUtil.isEmpty(RIDData)) {
					return false;
				}
				Map<String, String> destMap = TlvUtil.tlvToMap(RIDData);
				String ridStr = destMap.get("9F06");
				String indexStr = destMap.get("9F22");
				if (TextUtils.isEmpty(ridStr) || TextUtils.isEmpty(indexStr)) {
					return false;
				}
				byte[] rid = StringUtil.hexStr2Bytes(ridStr);
				// The index is parsed as decimal, so "01" gives 1.
				int index = Integer.valueOf(indexStr);
				ret = mEmvL2.getEmvApi().deleteCapk(rid, index);
				break;
			default:
				break;
			}
			if (ret == 0) {
				if (context != null && packageName != null) {
					ret = init(context, packageName);
				} else {
					return false;
				}
			}
			if (ret == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Maps the host response code to a kernel online result: "00" gives 1, "01" gives 3, and
	 * anything else, including null, gives 2. It passes the issuer TLV to onlineProcess, then
	 * returns the kernel status byte as hex along with a fixed set of kernel tags.
	 */
	public TwiceAuthorResult twiceAuthorization(String respCode, String tlv)
			throws Exception {
		int ret = 2;
		if ("00".equals(respCode)) {
			ret = 1;
		} else if ("01".equals(respCode)) {
			ret = 3;
		}

		// A null tlv becomes an empty array, so onlineProcess always receives non-null data.
		byte[] field55Data = new byte[0];
		if (tlv != null) {
			field55Data = StringUtil.hexStr2Bytes(tlv);
		}
		int recv = mEmvL2.getEmvApi().onlineProcess(ret, field55Data);
		// The tags are written back to back in hex, and getTag splits them with Tlv.getAllTag.
		String tag = "9F33959F379F1E9F109F269F3682DF319F1A9A5F344F9B9F79509F129F279C9F025F2A9F039F359F34849F098A9F74917172";
		byte[] getTlv = getTag(StringUtil.hexStr2Bytes(tag), 1);
		TwiceAuthorResult authorResult = new TwiceAuthorResult();
		authorResult.setStatus(StringUtil.byte2HexStr(new byte[] { (byte) recv }));
		authorResult.setTlv(StringUtil.byte2HexStr(getTlv));
		return authorResult;
	}

	/**
	 * Splits a concatenated tag list. Type 0 reads each tag from the card one at a time and joins
	 * the values. Any other type asks the kernel once, passing 1024 as the size argument. A null
	 * tag returns null.
	 */
	public byte[] getTag(byte[] tag, int type) throws SDKException {
		if (tag == null) {
			return null;
		} else {

			List<Integer> taglist = Tlv.getAllTag(tag);
			byte[] result = null;
			if (type == 0) {
				for (int i = 0; i < taglist.size(); i++) {
					byte[] value = mEmvL2.getEmvApi().getDataFromIcc(
							taglist.get(i));
					result = ByteUtil.append(result, value);
				}
			} else {
				int tags[] = new int[taglist.size()];
				for (int i = 0; i < taglist.size(); i++) {
					tags[i] = taglist.get(i);
				}
				result = mEmvL2.getEmvApi().getKernelData(tags, 1024);
			}
			return result;
		}
	}

	public boolean setTag(byte[] tag, byte[] value) throws SDKException {
		return true;
	}

	public void setCallback(EMVL2Callback emvl2Callback) {
	}

	/**
	 * Resets the kernel process and reports true whatever the kernel does.
	 */
	public boolean endPBOC() throws SDKException {
		mEmvL2.getEmvApi().restProcess();

		return true;
	}

	/**
	 * Each handler is stored by its kernel callback in beginExecuteProcess and used once by the
	 * matching reply method. The reply method then clears it, so a second reply, or a reply with
	 * nothing pending, does nothing but still returns true.
	 */
	private EmvL2.PanConfirmHandler panConfirmHandler = null;
	private EmvL2.GetPinHandler getPinHandler = null;
	private EmvL2.AidSelectHandler aidSelectHandler = null;
	private EmvL2.TermRiskManageHandler termRiskManageHandler = null;
	private EmvL2.LcdMsgHandler lcdMsgHandler = null;
	private EmvL2.AccountTypeSelectHandler accountTypeSelectHandler = null;
	private EmvL2.IssuerReferenceHandler issuerReferenceHandler = null;
	private EmvL2.ConfirmEcHandler confirmEcHandler = null;

	/**
	 * An opResult of 1 selects the given index; any other value sends -1 to the kernel.
	 */
	public boolean chooseAid(byte opResult, final int index)
			throws SDKException {
		if (aidSelectHandler != null) {
			if (opResult == 1) {
				aidSelectHandler.onAidSelect(index);
			} else {
				aidSelectHandler.onAidSelect(-1);
			}
			aidSelectHandler = null;
		}
		return true;
	}

	/**
	 * Forwards the application's PAN confirmation byte unchanged to the waiting kernel handler.
	 */
	public boolean cardNoCheck(byte result) throws SDKException {
		if (panConfirmHandler != null) {
			panConfirmHandler.onPanConfirm(result);
			panConfirmHandler = null;
		}
		return true;
	}

	/**
	 * An accIndicator outside 0..8 returns false before any handler is touched. An opResult of 1
	 * sends 0, 2 sends -2, and any other value sends -7, along with the PIN encoded as GBK bytes.
	 */
	public boolean inputPin(byte keyIndex, byte type, byte accIndicator,
			String cardNo, String pin, byte opResult) throws SDKException {
		if (accIndicator < (byte) 0 || accIndicator > (byte) 8) {
			return false;
		} else {
			if (getPinHandler != null) {
				int ret = -7;
				switch (opResult) {
				case 1:
					ret = 0;
					break;
				case 2:
					ret = -2;
					break;
				}
				getPinHandler.onGetPin(ret, StringUtil.str2bytesGBK(pin));
				getPinHandler = null;
			}

			return true;
		}
	}

	/**
	 * A result of 0 is sent to the kernel as 1; any other value is forwarded unchanged.
	 */
	public boolean identityCheck(byte result) throws SDKException {
		if (certConfirmHandler != null) {
			if(result==0){
				certConfirmHandler.onCertConfirm(1);
			}else{
				certConfirmHandler.onCertConfirm(result);
			}
			certConfirmHandler = null;
		}

		return true;
	}

	/**
	 * Sends the application's amount and decision byte to the kernel's pending risk-management
	 * handler.
	 */
	public boolean riskManage(byte opResult, long amount) throws SDKException {
		if (termRiskManageHandler != null) {
			termRiskManageHandler.onTermRiskManager(amount, opResult);
			termRiskManageHandler = null;
		}

		return true;
	}

	/**
	 * Stored by certConfirm in beginExecuteProcess and consumed by identityCheck.
	 */
	private EmvL2.CertConfirmHandler certConfirmHandler = null;

	public boolean clearLog() throws SDKException {
		return true;
	}

	/**
	 * Passes the flag straight to the kernel wrapper, so it needs init first.
	 */
	public void setDebugFlag(byte debugFlag) {
		mEmvL2.setDebugFlag(debugFlag);
	}

	/**
	 * 电子现金余额查询
	 * 
	 * @param selectAID
	 * @return
	 * @throws SDKException
	 */
	public Map<String, String> getECBalance(byte selectAID) throws SDKException {
		// 余额
		mEmvL2.startQueryECBalanceProcess(selectAID, new SyncEmvCallback() {
			@Override
			public int panCofirm(byte[] pan) {
				return 0;
			}

			@Override
			public EmvCallbackGetPinResult getPin(int type, int retryTimes) {
				return null;
			}

			@Override
			public int aidSelect(EmvAidCandidate[] aids, int times) {
				return 0;
			}

			@Override
			public EmvRiskManageResult termRiskManager(byte[] pan, int panSn) {
				return null;
			}

			@Override
			public int issuerReference(byte[] pan) {
				return 0;
			}

			@Override
			public int accountTypeSelect() {
				return 0;
			}

			@Override
			public int certConfirm(int type, byte[] certNum) {
				return 0;
			}

			@Override
			public int lcdMsg(byte[] title, byte[] msg, boolean isYesNo,
					int timeout) {
				return 0;
			}

			@Override
			public int confirmEC() {
				return 0;
			}

			@Override
			public EmvOnlineResult onOnlineProc() {
				return null;
			}

			@Override
			public void processResult(int ret) {

			}
		});
		return null;
	}

	/**
	 * Starts the kernel's card-log read, then returns whatever CmdEMVL2's getTranLog returns, and
	 * that method receives the callback.
	 */
	public boolean getTranLog(byte type, byte tradeCount,
			EMVL2Callback emvl2Callback) throws SDKException {
		mEmvL2.getEmvApi().startGetIccLog(10);

		return CmdEMVL2.getInstance()
				.getTranLog(type, tradeCount, emvl2Callback);
	}
}
