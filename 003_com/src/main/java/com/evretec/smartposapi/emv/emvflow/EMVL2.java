/*
 * Wraps a singleton EMV level-2 kernel object (EmvL2) for a payment terminal: init loads it,
 * operateAID and operateRID edit its application and CA key lists, and setParam or setTermConfig
 * change the terminal configuration and then run init again. beginExecuteProcess starts an
 * asynchronous card transaction. Each kernel callback stores the handler it receives in a field
 * and reports to the caller's EMVL2Callback with a Bundle. The caller answers through chooseAid,
 * cardNoCheck, inputPin, identityCheck, riskManage, confirmEC or confirmTransType, and each of
 * these passes the answer to the stored handler and clears it. endPBOC, or a new
 * beginExecuteProcess during a running flow, answers every pending handler with a refusal. The
 * kernel reset, and any queued restart, happen when processResult arrives. Card logs and
 * electronic-cash balance use separate kernel processes with their own callbacks.
 */
package com.evretec.smartposapi.emv.emvflow;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.NonContactCardTimer;
import com.evretec.smartposapi.emv.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.smartposapi.emv.emvl2.PBOCData;
import com.evretec.smartposapi.emv.emvl2.TwiceAuthorResult;
import com.evretec.smartposapi.emv2.AsyncEmvCallback;
import com.evretec.smartposapi.emv2.EmvL2;
import com.evretec.smartposapi.emv2.EmvL2.AccountTypeSelectHandler;
import com.evretec.smartposapi.emv2.EmvL2.AidSelectHandler;
import com.evretec.smartposapi.emv2.EmvL2.CertConfirmHandler;
import com.evretec.smartposapi.emv2.EmvL2.ConfirmEcHandler;
import com.evretec.smartposapi.emv2.EmvL2.ConfirmTransTypeHandler;
import com.evretec.smartposapi.emv2.EmvL2.GetPinHandler;
import com.evretec.smartposapi.emv2.EmvL2.IssuerReferenceHandler;
import com.evretec.smartposapi.emv2.EmvL2.LcdMsgHandler;
import com.evretec.smartposapi.emv2.EmvL2.PanConfirmHandler;
import com.evretec.smartposapi.emv2.EmvL2.TermRiskManageHandler;
import com.evretec.smartposapi.emv2.EmvOnlineResult;
import com.evretec.smartposapi.emv2.SyncEmvCallback;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.CommonUtil;
import com.evretec.utils.FileUtils;
import com.evretec.utils.HexUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvApi;
import evretec.middleware.emvl2lib.EmvCallbackGetPinResult;
import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvCardBlkData;
import com.welbera.middleware.emvl2lib.EmvRiskManageResult;
import evretec.middleware.emvl2lib.EmvStartProcessParam;
import evretec.middleware.emvl2lib.EmvTermConfig;
import evretec.middleware.emvl2lib.emvl2convert.AidParamConvert;
import evretec.middleware.emvl2lib.emvl2convert.AidParamPacket;
import evretec.middleware.emvl2lib.emvl2convert.CapkConvert;
import evretec.middleware.emvl2lib.emvl2convert.CapkPacket;
import evretec.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;

public class EMVL2 {
	/**
	 * Created lazily by getInstance. Because there is only this one instance, every handler and
	 * flag field below is shared by all callers.
	 */
	private static EMVL2 self = null;
	private static final String TAG = EMVL2.class.getSimpleName();
	/**
	 * Stays null until init runs. Most public methods check for null and return null, false or -1.
	 * addCardBlk, delCardBlk, readCardBlk, getECBalance, getTranLog and getTransferenceLog call it
	 * without that check, so init must come first.
	 */
	private static EmvL2 mEmvL2 = null;
	
	/**
	 * 联机交易成功
	 */
	public static final String RESULT_CODE_SUCCESS = "00";
	/**
	 * ICC卡脱机接受交易
	 */
	public static final String RESULT_CODE_ACCEPT = "01";
	/**
	 * 拒绝交易
	 */
	public static final String RESULT_CODE_REFUSE = "02";
	/**
	 * ICC卡联机
	 */
	public static final String RESULT_CODE_IC_ONLINE = "03";
	/**
	 * AAC
	 */
	public static final String RESULT_CODE_AAC = "04";
	/**
	 * 联机交易成功--返回交易成功流水
	 */
	public static final String RESULT_CODE_SUCCESS_CARDLOG = "09";
	/**
	 * IC/CL卡电子现金脱机交易--获取IC卡余额
	 */
	public static final String RESULT_CODE_SUCCESS_IC_BALANCE = "0C";
	/**
	 * IC/CL卡电子现金脱机交易--获取非接卡余额
	 */
	public static final String RESULT_CODE_SUCCESS_RF_BALANCE = "11";
	/**
	 * IC卡电子现金脱机交易--接受交易
	 */
	public static final String RESULT_CODE_SUCCESS_EC_OFFLINE_ACCEPT = "0D";
	/**
	 * IC卡电子现金脱机交易--拒绝交易
	 */
	public static final String RESULT_CODE_SUCCESS_EC_OFFLINE_REFUSE = "0E";
	/**
	 * CL卡quickpass联机
	 */
	public static final String RESULT_CODE_RF_QPBOC_ONLINE = "0F";
	/**
	 * CL卡PBOC联机
	 */
	public static final String RESULT_CODE_RF_PBOC_ONLINE = "0A";
	/**
	 * GPO失败
	 */
	public static final String RESULT_CODE_GPO_FAIL = "F0";
	/**
	 * 脚本失败
	 */
	public static final String RESULT_CODE_SCRIPT_FAIL = "F1";
	/**
	 * ARPC失败
	 */
	public static final String RESULT_CODE_ARPC_FAIL = "F2";
	/**
	 * CVM失败
	 */
	public static final String RESULT_CODE_CVM_FAIL = "F3";
	/**
	 * App已过期
	 */
	public static final String RESULT_CODE_APP_EXPIRED = "F4";
	/**
	 * App未生效
	 */
	public static final String RESULT_CODE_APP_INEFFECT = "F5";
	/**
	 * 认证失败
	 */
	public static final String RESULT_CODE_AUTH_FAIL = "F6";
	/**
	 * 应用已锁定
	 */
	public static final String RESULT_CODE_APP_BLOCK = "F7";
	/**
	 * 候选应用为空
	 */
	public static final String RESULT_CODE_CANDIDATELIST_EMPTY = "F8";
	/**
	 * 输入参数错误
	 */
	public static final String RESULT_CODE_PARA_ERR = "F9";
	/**
	 * IC卡已锁定
	 */
	public static final String RESULT_CODE_CARD_BLOCK = "FA";
	/**
	 * 与卡通信错误
	 */
	public static final String RESULT_CODE_COMMAND_FAIL = "FB";
	/**
	 * 用户取消操作/取消交易/输入密码超时
	 */
	public static final String RESULT_CODE_CANCEL = "FC";
	/**
	 * 非接触式卡收回
	 */
	public static final String RESULT_CODE_CARD_REMOVED = "FD";
	/**
	 * 其他界面--跳转到其他界面
	 */
	public static final String RESULT_CODE_OTHER_INTERFACE = "FE";
	/**
	 * 失败(超时，无法连接到PBOC)
	 */
	public static final String RESULT_CODE_FAILD = "FF";
	/**
	 * 组件调用顺序错误
	 */
	public static final String RESULT_INVALID_SEQ = "E1";

	/**
	 * 交易第一阶段结果返回值
	 */
	public static final int CALLBACKRESULT_CODE_FIRST_RESULT = 0;
	/**
	 * 选择应用页面返回值
	 */
	public static final int CALLBACKRESULT_CODE_CHOOSE_AID = 1;
	/**
	 * 卡号校验页面返回值
	 */
	public static final int CALLBACKRESULT_CODE_CARDNO_CHECK = 2;
	/**
	 * 输入PIN页面返回值
	 */
	public static final int CALLBACKRESULT_CODE_INPUT_PIN = 3;
	/**
	 * 持卡人证件页面返回值
	 */
	public static final int CALLBACKRESULT_CODE_ID_CHECK = 4;
	/**
	 * 终端风险管理页面返回值
	 */
	public static final int CALLBACKRESULT_CODE_RISK_MANAGE = 5;
	/**
	 * 获取IC卡交易流水返回值
	 */
	public static final int CALLBACKRESULT_CODE_GET_CARDLOG = 6;

    /**
     * Sent from the confirmEC callback when the transaction's PBOCData asks for the
     * electronic-cash choice to go to the caller. The answer comes back through
     * confirmEC(boolean).
     */
    public static final int CALLBACKRESULT_CODE_USE_EC = 7;
    /**
     * Sent from the confirmTransType callback when PBOCData asks for it. The answer comes back
     * through confirmTransType(int).
     */
    public static final int CALLBACKRESULT_CODE_CONFIRM_TRANS_TYPE = 8;

	/**
	 * BUNDLE KEY值
	 */
	public static final String KEY_RESP_TPYE = "key_resp_type";
	/**
	 * Holds the display names of the enabled candidates, each followed by '|'. For example, two
	 * applications named "A" and "B" give "A|B|".
	 */
	public static final String KEY_CHOOSE_APP = "key_choose_app";
	/**
	 * The AID, label and preferred-name lists under these three keys are parallel hex-string
	 * lists, one entry per enabled candidate.
	 */
	public static final String KEY_CHOOSE_APP_AID = "key_choose_app_aid";
	public static final String KEY_CHOOSE_APP_LABEL = "key_choose_app_label";
	public static final String KEY_CHOOSE_APP_PREFER_NAME = "key_choose_app_prefer_name";
	/**
	 * KEY_CHOOSE_APP_ENABLE is not put in any Bundle built in this class.
	 */
	public static final String KEY_CHOOSE_APP_ENABLE = "key_choose_app_enable";
	/**
	 * Set to true when the kernel's selectType is 0, and false otherwise.
	 */
	public static final String KEY_IS_FIRST = "key_is_first";
	public static final String KEY_CARDNO_CHECK = "key_cardno_check";
	public static final String KEY_PIN_TYPE = "key_pin_type";
	/**
	 * Carries the kernel's state value from the getPin callback without change.
	 */
	public static final String KEY_LEFT_TIME = "key_left_times";
	public static final String KEY_PIN_TIMEOUT = "key_pin_timeout";
	public static final String KEY_ID_CHECK = "key_id_check";
	public static final String KEY_RISK_MANAGE = "key_risk_manage";
	/**
	 * A TLV string holding DF75 (the escaped status), DF36 (the encrypted online PIN, when one was
	 * produced) and 5F34 (when the kernel holds it).
	 */
	public static final String KEY_FIRST_RESULT = "key_first_result";
	/**
	 * The raw kernel result code that was passed to escape().
	 */
	public static final String KEY_FIRST_RESULT_NUMBER = "key_first_result_number";
	public static final String KEY_GET_CARDLOG = "key_get_cardlog";
	/**
	 * Used with KEY_AID in the confirm-transaction-type Bundle. KEY_AID carries the kernel's raw
	 * transType TLV bytes.
	 */
	public static final String KEY_DEFAULT_TRANS_TYPE = "key_default_transtype";
	public static final String KEY_AID = "key_aid";

	/**
	 * 一些枚举值
	 */
	/**
	 * PinType:为offlinePin
	 */
	public static final String PINTYPE_CODE_OFFLINE = "01";
	/**
	 * PinType:为LastOfflinePin
	 */
	public static final String PINTYPE_CODE_LASTOFFLINE = "02";
	/**
	 * PinType:为onlinePin
	 */
	public static final String PINTYPE_CODE_ONLINE = "03";
	/**
	 * PinType:为EC_onlinePin
	 */
	public static final String PINTYPE_CODE_EC_ONLINE = "04";

	private EMVL2() {
	}

	/**
	 * Not synchronised. Concurrent first calls could each create an instance before self is
	 * assigned.
	 */
	public static EMVL2 getInstance() {
		if (self == null) {
			self = new EMVL2();
		}
		return self;
	}

	/**
	 * Saved by init so that operateAID, setParam and setTermConfig can run init again later. When
	 * either is null, those methods return false or -1.
	 */
	private String packageName = null;
	private Context context = null;
	/**
	 * Copied from the current PBOCData. The confirmEC callback uses it to answer the kernel itself
	 * when the choice is not passed to the caller.
	 */
	private boolean mIsSupportEC;

	//初始化
	public int init(Context context, String packageName) {
		this.packageName = packageName;
		this.context = context;
        // Moves the kernel files before EmvL2 is obtained and initialised, so the files are in
        // their new place when init runs.
        copyAbc(packageName);
		mEmvL2 = EmvL2.getInstance(context, packageName);
		// Returns the kernel's init code. Every caller in this class treats 0 as success.
		return mEmvL2.init();
	}

	// 将ca.pk和kernel_52.app移到packageName目录下，复制成功后删除源文件
	private void copyAbc(String packageName) {
        // The source path is packageName joined to the file name with no separator, and the
        // destination inserts a '/'. For example, packageName "/data/x" copies "/data/xca.pk" to
        // "/data/x/ca.pk". The source is deleted only when the copy succeeds, so after a failed
        // copy the next init tries again.
        String caSource = packageName + "ca.pk";
        if (FileUtils.isFileExists(caSource)) {
            if (FileUtils.copyFile(caSource, packageName + "/ca.pk")) {
                FileUtils.deleteFile(caSource);
            }
        }
        String kernelSource = packageName + "kernel_52.app";
        if (FileUtils.isFileExists(kernelSource)) {
            if (FileUtils.copyFile(kernelSource, packageName + "/kernel_52.app")) {
                FileUtils.deleteFile(kernelSource);
            }
        }
	}

	/**
	 * 获取EmvApi对象
	 * 
	 * @return
	 */
	public EmvApi getEmvApi() {
		// Returns null before init. Callers such as setTag dereference the result directly.
		if (mEmvL2 != null) {
			return mEmvL2.getEmvApi();
		} else {
			return null;
		}
	}

	/**
	 * AID操作
	 * 
	 * @param operatorType
	 * @param aid
	 * @return
	 * @throws SDKException
	 */
	public boolean operateAID(byte operatorType, String aid) throws SDKException {
		// operatorType 1 clears all AIDs. Type 2 adds one AID parsed from a TLV hex string by
		// AidParamConvert. Type 3 deletes one AID given as a hex string. Any other value gives -1,
		// which is returned as false.
		if (mEmvL2 == null) {
			return false;
		}

		// Adding with an empty string throws. Deleting with an empty string returns false at the
		// type 3 branch instead.
		if (operatorType == 2 && StringUtil.isEmpty(aid)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		int ret = -1;
		switch (operatorType) {
		case 1:
			ret = mEmvL2.clearAids();
			break;
		case 2:
			AidParamConvert aidParamConvert = new AidParamConvert(aid);
			EmvAid emvAid = aidParamConvert.getData();
			ret = mEmvL2.addAid(emvAid);
			break;
		case 3:
			if (StringUtil.isEmpty(aid)) {
				return false;
			}
			byte[] input = StringUtil.hexStr2Bytes(aid);
			ret = mEmvL2.getEmvApi().deleteAid(input);
			break;
		default:
			ret = -1;
			break;
		}
		// After a successful change the kernel is initialised again and that result is returned.
		// If context or packageName was never set, the method returns false even though the AID
		// list has already changed.
		if (ret == 0) {
			if (context == null || packageName == null) {
				return false;
			}
			ret = init(context, packageName);
		}
		return ret == 0 ? true : false;
	}

	/**
	 * 获取AID
	 * 
	 * @return
	 * @throws SDKException
	 */
	public String[] getAID() throws SDKException {
		if (mEmvL2 == null) {
			return null;
		}

		// Each stored AID is packed back into TLV bytes and returned as a hex string in kernel
		// index order. The method returns null, not an empty array, when no AIDs are stored.
		int aidNum = mEmvL2.getEmvApi().getAidsNum();
		String[] data = null;
		if (aidNum > 0) {
			data = new String[aidNum];
			for (int i = 0; i < aidNum; i++) {
				EmvAid aid = mEmvL2.getEmvApi().getAid(i);
				AidParamPacket aidParamPacket = new AidParamPacket(aid);
				byte[] tlv = aidParamPacket.packet();
				data[i] = StringUtil.byte2HexStr(tlv);
			}
		}
		return data;
	}

	/**
	 * 获取当前RID
	 * 
	 * @return
	 * @throws SDKException
	 */
	public String[] getRID() throws SDKException {
		if (mEmvL2 == null) {
			return null;
		}

		String[] data = null;
		// Works like getAID, but packs each stored CA public key with CapkPacket. Returns null
		// when the count is 0.
		int capkNum = mEmvL2.getEmvApi().getCapksNum();
		if (capkNum > 0) {
			data = new String[capkNum];
			for (int i = 0; i < capkNum; i++) {
				EmvCapk emvCapk = mEmvL2.getEmvApi().getCapk(i);
				CapkPacket capkPacket = new CapkPacket(emvCapk);
				byte[] tlv = capkPacket.packet();
				data[i] = StringUtil.byte2HexStr(tlv);
			}
		}
		return data;
	}

	/**
	 * RID操作
	 * 
	 * @param operatorType
	 * @param rid
	 * @return
	 * @throws SDKException
	 */
	public boolean operateRID(byte operatorType, String rid) throws SDKException {
		// Same operatorType scheme as operateAID (1 clear, 2 add, 3 delete). Unlike operateAID, it
		// does not run init again after a change.
		if (mEmvL2 == null) {
			return false;
		}

		if (operatorType == 2 && StringUtil.isEmpty(rid)) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		CapkConvert capkConvert;
		EmvCapk capk;

		int ret = -1;
		switch (operatorType) {
		case 1:
			ret = mEmvL2.clearCapks();
			break;
		case 2:
			capkConvert = new CapkConvert(rid);
			capk = capkConvert.getCapk();
			ret = mEmvL2.addCapk(capk);
			break;
		case 3:
			if (StringUtil.isEmpty(rid)) {
				return false;
			}
			// A delete expects a TLV string that holds both 9F06 and 9F22. If either is missing or
			// empty, the method returns false without calling the kernel.
			Map<String, String> params = TlvUtil.tlvToMap(rid);
			String rid9F06 = params.get("9F06");
			String capkIndex9F22 = params.get("9F22");
			if (TextUtils.isEmpty(rid9F06) || TextUtils.isEmpty(capkIndex9F22)) {
				return false;
			}
			byte[] bb = StringUtil.hexStr2Bytes(rid9F06);
			// The 9F22 hex value is turned into bytes and then into an int index. For example,
			// "01" gives 1.
			int capkIndex = StringUtil.byteToInt(StringUtil.hexStr2Bytes(capkIndex9F22));

			ret = mEmvL2.getEmvApi().deleteCapk(bb, capkIndex);
			break;
		default:
			ret = -1;
			break;
		}
		return ret == 0 ? true : false;
	}

	/**
	 * 二次授权，金融交易成功后请调用endPBOC方法清除参数
	 * 
	 * @param responseCode
	 *            主机返回码： 00：授权成功； 01：二次授权； FFFF：授权失败
	 * @param tlv
	 *            主机返回数据域取得的RPC, EC结果等
	 * 
	 * @return 二次授权结果
	 */
	public TwiceAuthorResult twiceAuthorization(String responseCode, String tlv) throws Exception {
		// Turns the host response code into the kernel's authResult: "00" gives 1, "01" gives 3,
		// "FFFF" gives 0, and any other code gives 2. responseCode must not be null, because
		// getBytes below dereferences it.
		if (mEmvL2 == null) {
			return null;
		}

		int authResult = 2;
		if ("00".equals(responseCode)) {
			authResult = 1;
		}

		else if ("01".equals(responseCode)) {
			authResult = 3;
		}

		else if ("FFFF".equals(responseCode)) {
			authResult = 0;
		}

		Map<String, String> tlvMap = new HashMap<String, String>();
		// An empty tlv gives an empty map, so the kernel then receives only the 8A entry added
		// below.
		if (StringUtil.isEmpty(tlv)) {
			tlvMap = new HashMap<String, String>();
		} else {
			tlvMap = TlvUtil.tlvToMap(tlv);
		}
		byte[] codes = new byte[] {};
		try {
			// 8A holds the response code's characters as bytes, not the code itself. "00" becomes
			// bytes 0x30 0x30, stored as "3030". Because the map is keyed by tag, this overwrites
			// any 8A that came in tlv.
			codes = responseCode.getBytes("GBK");
			tlvMap.put("8A", StringUtil.byte2HexStr(codes));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] inputData = TlvUtil.mapToTlv(tlvMap);
		// The raw return code is kept as the result, and escape() turns it into the status string.
		// For example, 0 gives "00" and 3 gives "03".
		int ret = mEmvL2.getEmvApi().onlineProcess(authResult, inputData);
		byte[] outputData = null;
		// A fixed, concatenated hex list of tags. After the online step it is read back from the
		// kernel with mode 1, and the kernel's TLV reply becomes the result's tlv.
		String tags = "9F33959F379F1E9F109F269F3682DF319F1A9A5F344F9B9F79509F129F279C9F025F2A9F039F359F34849F098A9F74917172";
		outputData = getTag(StringUtil.hexStr2Bytes(tags), 1);
		TwiceAuthorResult entity = new TwiceAuthorResult();
		entity.setResult(ret);
		String status = escape(ret);
		entity.setStatus(status);
		entity.setTlv(StringUtil.byte2HexStr(outputData));
		return entity;
	}

	/**
	 * Set only by resetPboc(). processResult checks it to choose the reset path, where the kernel
	 * is reset and the caller receives no first-result callback.
	 */
	private boolean resetPboc = false;

	/**
	 * 结束EMV交易
	 * 
	 * @return
	 * @throws SDKException
	 */
	public boolean endPBOC() throws SDKException {
		if (mEmvL2 == null) {
			return false;
		}

		// While a flow is running, the pending handlers are cancelled and the kernel reset is left
		// to processResult. When idle, the kernel is reset and the card reader is closed at once.
		// The method returns true whenever init has run.
		if (inProcess) {
			resetPboc();
		} else {
			inProcess = false;
			mEmvL2.resetProcess();
			Icc.getInstance().close((byte) 0x04);
		}
		return true;
	}

	/**
	 * Answers every handler still waiting with a refusal value and drops it, so a later user reply
	 * finds nothing pending. Most handlers get -1. The PIN handler gets -7, the same value
	 * inputPin sends on timeout.
	 */
	private void resetPboc() {
		Log.d(TAG, "resetPboc");
		resetPboc = true;
		if (panConfirmHandler != null) {
			panConfirmHandler.onPanConfirm(-1);
			panConfirmHandler = null;
		}

		if (getPinHandler != null) {
			getPinHandler.onGetPin(-7, null);
			getPinHandler = null;
		}

		if (aidSelectHandler != null) {
			aidSelectHandler.onAidSelect(-1);
			aidSelectHandler = null;
		}

		if (accountTypeSelectHandler != null) {
			accountTypeSelectHandler.onAccountType(-1);
			accountTypeSelectHandler = null;
		}

		if (issuerReferenceHandler != null) {
			issuerReferenceHandler.onIssuerReference(-1);
			issuerReferenceHandler = null;
		}

		if (confirmEcHandler != null) {
			confirmEcHandler.onConfirmEc(-1);
			confirmEcHandler = null;
		}

		if (certConfirmHandler != null) {
			certConfirmHandler.onCertConfirm(-1);
			certConfirmHandler = null;
		}

		if (termRiskManageHandler != null) {
			// The risk-management handler receives data 0 and result -1, in the same argument
			// order that riskManage uses.
			termRiskManageHandler.onTermRiskManager(0, -1);
			termRiskManageHandler = null;
		}

        // The transaction-type handler receives the kernel's own default, saved in oldTransType,
        // rather than a refusal. The saved default is then cleared to -1.
        if (confirmTransTypeHandler != null) {
            confirmTransTypeHandler.onConfirmTransType(oldTransType);
            oldTransType = -1;
            confirmTransTypeHandler = null;
        }
	}

	/**
	 * Each handler field is filled by its kernel callback in startNewProcess and cleared once
	 * answered. A null field means nothing is pending, so the matching reply method does nothing
	 * and still returns true.
	 */
	private PanConfirmHandler panConfirmHandler = null;
	private GetPinHandler getPinHandler = null;
	private AidSelectHandler aidSelectHandler = null;
	private TermRiskManageHandler termRiskManageHandler = null;
	private LcdMsgHandler lcdMsgHandler = null;
	private CertConfirmHandler certConfirmHandler = null;
	private AccountTypeSelectHandler accountTypeSelectHandler = null;
	private IssuerReferenceHandler issuerReferenceHandler = null;
	private ConfirmEcHandler confirmEcHandler = null;
    private ConfirmTransTypeHandler confirmTransTypeHandler = null;
	/**
	 * Set when the kernel asks for pinType 0x03. It decides whether inputPin encrypts or stores
	 * the PIN block. Only startNewProcess resets it.
	 */
	private boolean onlinePin = false;// 默认为脱机密码
	/**
	 * The PIN block kept for the DF36 entry of the first-result TLV. It is written only on the
	 * online-PIN path of inputPin.
	 */
	private String encryptPin = null;
	/**
	 * True from startNewProcess until processResult. setParam and beginExecuteProcess defer their
	 * work while it is set.
	 */
	private boolean inProcess = false;
	/**
	 * tempPbocdata, tempEmvl2Callback and tempProcess queue one transaction requested during a
	 * running flow. A second request overwrites the first, and processResult starts the queued one
	 * after the reset.
	 */
	private PBOCData tempPbocdata = null;
	private EMVL2Callback tempEmvl2Callback = null;
	private boolean tempProcess = false;
    private boolean callBackEC = false;
    private boolean callbackConfirmTransType = false;
    /**
     * The kernel's default transaction type from the last confirmTransType callback, or -1 when
     * none is pending.
     */
    private int oldTransType = -1;

	public boolean getProcessState() {
		return inProcess;
	}

	/**
	 * Throws RuntimeException for a null pbocData. When init has not run, it only logs and
	 * returns. During a running flow the new request is queued and the current flow is cancelled,
	 * and processResult starts the queued transaction once the kernel finishes.
	 */
	public void beginExecuteProcess(PBOCData pbocData, EMVL2Callback emvl2Callback) throws SDKException {
		if (mEmvL2 == null) {
			Log.e(TAG, "beginExecuteProcess mEmvL2 not inited");
			return;
		}
		if (pbocData == null) {
			throw new RuntimeException("pbocData not null");
		}
		Log.d(TAG, "beginExecuteProcess inProcess=" + inProcess);
		if (inProcess) {
			this.tempPbocdata = pbocData;
			this.tempEmvl2Callback = emvl2Callback;
			tempProcess = true;
            resetPboc();
		} else {
			// Cleared so that a flag left from an earlier cancel cannot suppress this flow's
			// result.
			resetPboc = false;
			startNewProcess(pbocData, emvl2Callback);
		}
	}

	private void startNewProcess(final PBOCData pbocData, final EMVL2Callback callback) {
		// Clears all per-transaction state before the kernel starts, so values from the previous
		// card do not leak into this one.
		inProcess = true;
		onlinePin = false;
		encryptPin = null;
        callBackEC = false;
        callbackConfirmTransType = false;
        oldTransType = -1;
		Log.d(TAG, "startNewProcess resetPboc = " + resetPboc);
		Log.d(TAG, "startNewProcess");
		Log.d(TAG, "isSupportEC:" + pbocData.isSupportEC());
		Log.d(TAG, "mTransAmt:" + pbocData.getAmount());
		Log.d(TAG, "mTransType:" + pbocData.getProcessType());
		Log.d(TAG, "mTag9CValue:" + pbocData.getTransType());

		EmvStartProcessParam emvStartProcessParam = new EmvStartProcessParam();
		emvStartProcessParam.mCashbackAmt = pbocData.getOtherAmount();
		// inputType 2 selects channel 0x00, and any other input type selects 0x01. The same
		// inputType test decides below whether the contactless timer check runs.
		emvStartProcessParam.mChannelType = pbocData.getInputType() == 2 ? (byte) 0x00 : (byte) 0x01;
		emvStartProcessParam.mIsQpbocForceOnline = pbocData.isMandatoryOnline();
		emvStartProcessParam.mIsSupportEC = pbocData.isSupportEC();
		emvStartProcessParam.mProcType = pbocData.getTransFlow();
		emvStartProcessParam.mTransAmt = pbocData.getAmount();
		emvStartProcessParam.mTransDate = StringUtil.hexStr2Bytes(pbocData.getTradeDate());
		emvStartProcessParam.mTransTime = StringUtil.hexStr2Bytes(pbocData.getTradeTime());
		emvStartProcessParam.mTransType = pbocData.getProcessType();
		emvStartProcessParam.mTag9CValue = pbocData.getTransType();
		emvStartProcessParam.mSeqNo = pbocData.getSerialNumber();
		emvStartProcessParam.mSupportSM = pbocData.isSupportGM() ? (byte) 0x01 : (byte) 0x0;
		emvStartProcessParam.mIsPbocForceOnline = pbocData.isPbocForceOnline();
		emvStartProcessParam.mIfdSerialNum = pbocData.getIfdSerialNum();
        callBackEC = pbocData.isCallbackEC();
        callbackConfirmTransType = pbocData.isCallbackConfirmTransType();

		// A snapshot saved by the last setParam overrides these five terminal fields. Only its
		// non-empty entries are applied, and a field missing from the snapshot is left unset
		// rather than taken from PBOCData. The snapshot is used once and then dropped, so later
		// transactions use the PBOCData values.
		if (keepMap != null && !keepMap.isEmpty()) {
			Log.d(TAG, "keepMap no empty");
			String value = "";
			// n 3 Transaction Currency
			// Code
			value = keepMap.get("5F2A");
			if (!TextUtils.isEmpty(value)) {
				emvStartProcessParam.mTransCurrCode = StringUtil.hexStr2Bytes(value);
			}
			// n 3 Terminal Country Code
			value = keepMap.get("9F1A");
			if (!TextUtils.isEmpty(value)) {
				emvStartProcessParam.mTermCountryCode = StringUtil.hexStr2Bytes(value);
			}
			// b 3 Terminal Capabilities
			value = keepMap.get("9F33");
			if (!TextUtils.isEmpty(value)) {
				emvStartProcessParam.mCap = StringUtil.hexStr2Bytes(value);
			}
			// b 5 Additional Terminal
			// Capabilities
			value = keepMap.get("9F40");
			if (!TextUtils.isEmpty(value)) {
				emvStartProcessParam.mAddCap = StringUtil.hexStr2Bytes(value);
			}
			// n 2 Terminal Type
			value = keepMap.get("9F35");
			if (!TextUtils.isEmpty(value)) {
				emvStartProcessParam.mType = StringUtil.hexStr2Bytes(value);
			}
			keepMap = null;
		} else {
			emvStartProcessParam.mTransCurrCode = pbocData.getmTransCurrCode();
			emvStartProcessParam.mTermCountryCode = pbocData.getmTermCountryCode();
			emvStartProcessParam.mCap = pbocData.getmCap();
			emvStartProcessParam.mAddCap = pbocData.getmAddCap();
			emvStartProcessParam.mType = pbocData.getmType();
		}

        mIsSupportEC = pbocData.isSupportEC();
		mEmvL2.startProcess(emvStartProcessParam, new AsyncEmvCallback() {

			@Override
			public void panCofirm(byte[] pan, PanConfirmHandler panConfirmHandler) {
				EMVL2.this.panConfirmHandler = panConfirmHandler;

				if (pbocData.getInputType() != 2) {
                    try {
                        byte[] value = getTag(StringUtil.hexStr2Bytes("FF68"), 1);
                        Log.d("emv", "value = " + StringUtil.byte2HexStr(value));
                        if (value != null && "FF680402FF0000".equalsIgnoreCase(StringUtil.byte2HexStr(value))) {
                            NonContactCardTimer.start(NonContactCardTimer.TIME_30_SECOND);
                        }
                    } catch (SDKException e) {
                        e.printStackTrace();
                    }
				}

				if (callback != null) {
					Bundle bundle = new Bundle();
					String ucPan = "";
					if (pan != null) {
						// 卡号中的F为填充，显示时去掉
						ucPan = StringUtil.byte2HexStr(pan).replace("F", "");
					}
					bundle.putString(EMVL2.KEY_CARDNO_CHECK, ucPan);
					callback.callback(EMVL2.CALLBACKRESULT_CODE_CARDNO_CHECK, bundle);
				}
			}

			@Override
			public void getPin(int pinType, int state, final GetPinHandler getPinHandler) {
				EMVL2.this.getPinHandler = getPinHandler;
				if (callback != null) {
					// This check sits inside the callback null test, so without a callback an
					// online PIN request does not set onlinePin.
					if (pinType == 0x03) {
						onlinePin = true;
					}

					Bundle bundle = new Bundle();
					bundle.putString(EMVL2.KEY_PIN_TYPE, String.format(Locale.US, "%02d", pinType));
					bundle.putInt(EMVL2.KEY_PIN_TIMEOUT, 60);// 使用默认60s
					bundle.putInt(EMVL2.KEY_LEFT_TIME, state);
					callback.callback(EMVL2.CALLBACKRESULT_CODE_INPUT_PIN, bundle);
				}
			}

			@Override
			public void aidSelect(EmvAidCandidate[] candidateList, int selectType, AidSelectHandler aidSelectHandler) {
				EMVL2.this.aidSelectHandler = aidSelectHandler;
				if (callback != null) {
					Bundle bundle = new Bundle();
					StringBuffer content = new StringBuffer();
					List<String> dataAid = new ArrayList<String>();
					List<String> dataLabel = new ArrayList<String>();
					List<String> datePreName = new ArrayList<String>();
					List<Byte> dataEnable = new ArrayList<Byte>();
					// Only candidates with mEnable equal to 1 are listed. The display name is the
					// preferred name if present, otherwise the label, otherwise the AID bytes as
					// text. The hex lists add one entry per listed candidate, in the same order.
					for (int i = 0; i < candidateList.length; i++) {
						if (candidateList[i].mEnable == 1) {
							if (candidateList[i].mPreferredName != null) {
								content.append(new String(candidateList[i].mPreferredName) + "|");
							} else if (candidateList[i].mLabel != null) {
								content.append(new String(candidateList[i].mLabel) + "|");
							} else if (candidateList[i].mAid != null) {
								content.append(new String(candidateList[i].mAid) + "|");
							}
							dataAid.add(StringUtil.byte2HexStr(candidateList[i].mAid));
							dataLabel.add(StringUtil.byte2HexStr(candidateList[i].mLabel));
							datePreName.add(StringUtil.byte2HexStr(candidateList[i].mPreferredName));
							dataEnable.add(candidateList[i].mEnable);
						}
					}
					bundle.putStringArrayList(EMVL2.KEY_CHOOSE_APP_AID, (ArrayList<String>) dataAid);
					bundle.putStringArrayList(EMVL2.KEY_CHOOSE_APP_LABEL, (ArrayList<String>) dataLabel);
					bundle.putStringArrayList(EMVL2.KEY_CHOOSE_APP_PREFER_NAME, (ArrayList<String>) datePreName);
					bundle.putString(EMVL2.KEY_CHOOSE_APP, content.toString());
					if (selectType == 0) {
						bundle.putBoolean(EMVL2.KEY_IS_FIRST, true);
					} else {
						bundle.putBoolean(EMVL2.KEY_IS_FIRST, false);
					}
					callback.callback(EMVL2.CALLBACKRESULT_CODE_CHOOSE_AID, bundle);
				}
			}

			@Override
			public void termRiskManager(byte[] panSquNo, int state, TermRiskManageHandler termRiskManageHandler) {
				EMVL2.this.termRiskManageHandler = termRiskManageHandler;
				if (callback != null) {
					Bundle bundle = new Bundle();
					Map<String, String> map = new HashMap<String, String>();
					map.put("5A", StringUtil.byte2HexStr(panSquNo));
					if (state >= 0) {
						map.put("5F34", String.format(Locale.US, "%02d", state));
					}
					bundle.putString(EMVL2.KEY_RISK_MANAGE, TlvUtil.mapToTlvStr(map));
					callback.callback(EMVL2.CALLBACKRESULT_CODE_RISK_MANAGE, bundle);
				}
			}

			@Override
			public void issuerReference(byte[] termTag, IssuerReferenceHandler issuerReferenceHandler) {
				EMVL2.this.issuerReferenceHandler = issuerReferenceHandler;
				// Issuer referral is never passed to the caller. The handler is answered with 1 as
				// soon as the kernel asks.
				EMVL2.this.issuerReferenceHandler.onIssuerReference(1);
			}

			@Override
			public void accountTypeSelect(AccountTypeSelectHandler accountTypeSelectHandler) {
				EMVL2.this.accountTypeSelectHandler = accountTypeSelectHandler;
				// Account type selection is likewise answered with 1 at once, without the caller.
				EMVL2.this.accountTypeSelectHandler.onAccountType(1);
			}

			@Override
			public void certConfirm(int certType, byte[] certNo, CertConfirmHandler certConfirmHandler) {
				EMVL2.this.certConfirmHandler = certConfirmHandler;
				if (callback != null) {
					Bundle bundle = new Bundle();
					Map<String, String> map = new HashMap<String, String>();
					// 9F62 holds certType as a decimal string, and 9F61 holds the certificate
					// number as hex. identityCheck sends the answer.
					map.put("9F62", certType + "");
					map.put("9F61", StringUtil.byte2HexStr(certNo));
					bundle.putString(EMVL2.KEY_ID_CHECK, TlvUtil.mapToTlvStr(map));
					callback.callback(EMVL2.CALLBACKRESULT_CODE_ID_CHECK, bundle);
				}
			}

			@Override
			public void lcdMsg(byte[] lCDType, byte[] errMsg, boolean isRunning, int state, LcdMsgHandler lcdMsgHandler) {
				EMVL2.this.lcdMsgHandler = lcdMsgHandler;
				// LCD messages are acknowledged with 1 straight away. Their type and text are not
				// shown to the caller.
				EMVL2.this.lcdMsgHandler.onLcdMsg(1);
			}

			@Override
			public void confirmEC(ConfirmEcHandler confirmEcHandler) {
                EMVL2.this.confirmEcHandler = confirmEcHandler;
                // When PBOCData asks for the callback, the caller decides through
                // confirmEC(boolean). Otherwise the kernel is answered at once with 0 if EC is
                // supported and 1 if not, the same mapping confirmEC(boolean) uses.
                if (callBackEC) {
                    Bundle bundle = new Bundle();
                    callback.callback(EMVL2.CALLBACKRESULT_CODE_USE_EC, bundle);
                } else {
                    EMVL2.this.confirmEcHandler.onConfirmEc(mIsSupportEC ? 0 : 1);
                    EMVL2.this.confirmEcHandler = null;
                }
			}

			@Override
			public void confirmTransType(byte[] transTypeTlv, int defaultTransType, ConfirmTransTypeHandler confirmTransTypeHandler) {
                // Saved before any callback, so that resetPboc can answer a pending confirmation
                // with this default.
                oldTransType = defaultTransType;
                EMVL2.this.confirmTransTypeHandler = confirmTransTypeHandler;
                if (callbackConfirmTransType) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(KEY_DEFAULT_TRANS_TYPE, defaultTransType);
                    bundle.putByteArray(KEY_AID, transTypeTlv);
                    callback.callback(EMVL2.CALLBACKRESULT_CODE_CONFIRM_TRANS_TYPE, bundle);
                } else {
                    EMVL2.this.confirmTransTypeHandler.onConfirmTransType(defaultTransType);
                    EMVL2.this.confirmTransTypeHandler = null;
                }
            }

			@Override
			public void processResult(int ret) {
				// Clears inProcess first. On the reset path this lets setParam apply tempParam at
				// once instead of deferring it again, and lets the queued start begin a new flow.
				Log.d(TAG, "processResult,inProcess：" + inProcess);
				Log.d(TAG, "processResult,tempProcess：" + tempProcess);
				Log.d(TAG, "processResult,resetPboc：" + resetPboc);
				inProcess = false;
				// Reset path, reached after endPBOC or a queued beginExecuteProcess: reset the
				// kernel, close the reader, then start the queued transaction if one exists. The
				// caller of the cancelled flow gets no result callback.
				if (resetPboc) {
					resetPboc = false;
					mEmvL2.resetProcess();
					try {
						Icc.getInstance().close((byte) 0x04);
					} catch (SDKException e) {
						e.printStackTrace();
					}
					if (tempProcess) {
						// tempParam is read only here, when a queued transaction restarts. It is
						// not cleared afterwards.
						if (tempParam != null) {
							try {
								setParam(tempParam);
							} catch (SDKException e) {
								e.printStackTrace();
							}
						}
						startNewProcess(tempPbocdata, tempEmvl2Callback);
						tempProcess = false;
					}
				} else {
					Log.d(TAG, "processResult-ret:" + ret);
					// Normal path. The result code is escaped into DF75, so 3 gives "03" and 12
					// gives "0C". The raw code also goes under KEY_FIRST_RESULT_NUMBER.
					String status = escape(ret);
					Bundle bundle = new Bundle();
					Map<String, String> map = new HashMap<String, String>();
					map.put("DF75", status);
					if (encryptPin != null) {
						map.put("DF36", encryptPin);
					}
					try {
						// 5F34 is read back from the kernel as TLV and copied only when it has a
						// non-empty value. A read failure is logged and the result is still sent.
						byte[] tlv5F34 = getTag(StringUtil.hexStr2Bytes("5F34"), 1);
						if (tlv5F34 != null) {
							Map<String, String> params = TlvUtil.tlvToMap(tlv5F34);
							String value5F34 = params.get("5F34");
							if (!TextUtils.isEmpty(value5F34)) {
								map.put("5F34", value5F34);
							}
						}
					} catch (SDKException e) {
						e.printStackTrace();
					}
					bundle.putString(EMVL2.KEY_FIRST_RESULT, TlvUtil.mapToTlvStr(map));
					bundle.putInt(EMVL2.KEY_FIRST_RESULT_NUMBER, ret);

					callback.callback(EMVL2.CALLBACKRESULT_CODE_FIRST_RESULT, bundle);
				}
			}
		});
	}

	/**
	 * Maps kernel return codes to the status constants above. Several different negative codes
	 * collapse to RESULT_CODE_CANCEL "FC", among them -7, the value resetPboc and a PIN timeout
	 * give the PIN handler. Any code not listed, and -1, give RESULT_CODE_FAILD "FF". For example,
	 * 17 gives "11" and 13 gives "0D".
	 */
	private String escape(int ret) {
		String status = RESULT_CODE_FAILD;
		switch (ret) {
		case 0:
			status = RESULT_CODE_SUCCESS;
			break;
		case 1:
			status = RESULT_CODE_ACCEPT;
			break;
		case 2:
			status = RESULT_CODE_REFUSE;
			break;
		case 3:
			status = RESULT_CODE_IC_ONLINE;
			break;
		case -3310:
			status = RESULT_CODE_CANCEL;
			break;
		case -1326:
			status = RESULT_CODE_CANCEL;
			break;
		case -1328:
			status = RESULT_CODE_CANDIDATELIST_EMPTY;
			break;
		// 取消操作/取消交易/输入密码超时
		case -13:
			status = RESULT_CODE_CANCEL;
			break;
		case -14:
			status = RESULT_CODE_OTHER_INTERFACE;
			break;
		case -3:
			status = RESULT_CODE_PARA_ERR;
			break;
		case -1:
			status = RESULT_CODE_FAILD;
			break;
		case -7:
			status = RESULT_CODE_CANCEL;
			break;
		case -1904:
			status = RESULT_CODE_SCRIPT_FAIL;
			break;
		case -1333:
			status = RESULT_CODE_APP_BLOCK;
			break;
		case -1444:
			status = RESULT_CODE_GPO_FAIL;
			break;
		case -1504:
			status = RESULT_CODE_COMMAND_FAIL;
			break;
		case -1321:
			status = RESULT_CODE_CARD_REMOVED;
			break;
		case -1332:
			status = RESULT_CODE_CARD_BLOCK;
			break;
		case -2105:
			status = RESULT_CODE_OTHER_INTERFACE;
			break;
		case -1322:
			status = RESULT_CODE_CANDIDATELIST_EMPTY;
			break;
		case 17:
			status = RESULT_CODE_SUCCESS_RF_BALANCE;
			break;
		case 12:
			status = RESULT_CODE_SUCCESS_IC_BALANCE;
			break;
		case 13:
			status = RESULT_CODE_SUCCESS_EC_OFFLINE_ACCEPT;
			break;
		case 14:
			status = RESULT_CODE_SUCCESS_EC_OFFLINE_REFUSE;
			break;
        case -1703:
            status = RESULT_CODE_CANCEL;
            break;
		case 9:
			status = RESULT_CODE_SUCCESS_CARDLOG;
			break;
		case 15:
			status = RESULT_CODE_RF_QPBOC_ONLINE;
			break;
		case -3312:
			status = RESULT_INVALID_SEQ;
			break;
		default:
			break;
		}
		return status;
	}

	private byte[] tempParam = null;

	/**
	 * 设置EMV参数
	 *
	 * @param emvTermConfig
	 * @return
	 */
	public int setTermConfig(EmvTermConfig emvTermConfig) {
		// Sets the configuration object directly and then runs init again, returning init's code.
		// Unlike setParam, it is not deferred during a running flow and does not update the
		// snapshot used by startNewProcess.
		if (mEmvL2 == null) {
			Log.e(TAG, "setParam mEmvL2 not inined");
			return -1;
		}

		mEmvL2.setTermConfig(emvTermConfig);
		if (context == null || packageName == null) {
			return -1;
		}
		return init(context, packageName);
	}

	/**
	 * 获取EMV参数
	 *
	 * @return
	 */
	public EmvTermConfig getTermConfig() {
		if (mEmvL2 == null) {
			Log.e(TAG, "setParam mEmvL2 not inined");
			return null;
		}
		return mEmvL2.getTermConfig();
	}

	/**
	 * 设置EMV参数
	 * 
	 * @param param
	 * @return
	 * @throws SDKException
	 */
	public boolean setParam(byte[] param) throws SDKException {
		// During a flow the bytes are only stored in tempParam and true is returned; processResult
		// applies them only before a queued restart. Otherwise the five start-process tags are
		// snapshotted, the terminal configuration is rebuilt from the TLV, and the kernel is
		// initialised again.
		if (mEmvL2 == null) {
			Log.e(TAG, "setParam mEmvL2 not inined");
			return false;
		}

		if (param == null) {
			return false;
		}

		if (inProcess) {
			tempParam = param;
			return true;
		} else {
			keepParam(param);
		}

		Map<String, String> tlvMap = TlvUtil.tlvToMap(param);
		EmvTermConfig emvTermConfig = mEmvL2.getTermConfig();
		// 9F33, 9F15, 9F3C, 5F2A, 9F1A and 9F40 are converted and set whether or not they are
		// present. 9F16, 9F4E, 9F1C, 9F35, 9F3D and 5F36 are set only when non-empty.
		emvTermConfig.setCapability(StringUtil.hexStr2Bytes(tlvMap.get("9F33")));
		emvTermConfig.setMerchCateCode(StringUtil.hexStr2Bytes(tlvMap.get("9F15")));
		String str9F16 = tlvMap.get("9F16");
		if (!TextUtils.isEmpty(str9F16)) {
			emvTermConfig.setMerchId(StringUtil.hexStr2Bytes(str9F16));
		}
		String str9F4E = tlvMap.get("9F4E");
		if (!TextUtils.isEmpty(str9F4E)) {
			emvTermConfig.setMerchName(StringUtil.hexStr2Bytes(str9F4E));
		}
		String str9F1C = tlvMap.get("9F1C");
		if (!TextUtils.isEmpty(str9F1C)) {
			emvTermConfig.setTermId(StringUtil.hexStr2Bytes(str9F1C));
		}
		String str9F35 = tlvMap.get("9F35");
		byte[] termType = StringUtil.hexStr2Bytes(str9F35);
		if (!TextUtils.isEmpty(str9F35)) {
			// Only the first byte of 9F35 becomes the terminal type.
			emvTermConfig.setTermType(termType[0]);
		}
		emvTermConfig.setReferCurrCode(StringUtil.hexStr2Bytes(tlvMap.get("9F3C")));
		String str9F3D = tlvMap.get("9F3D");
		if (!TextUtils.isEmpty(str9F3D)) {
			// The exponent is parsed as a decimal string, so "02" gives 2, while a value such as
			// "0A" would throw NumberFormatException.
			emvTermConfig.setReferCurrExp(Integer.valueOf(str9F3D));
		}
		emvTermConfig.setTransCurrCode(StringUtil.hexStr2Bytes(tlvMap.get("5F2A")));
		String str5F36 = tlvMap.get("5F36");
		if (!TextUtils.isEmpty(str5F36)) {
			emvTermConfig.setTransCurrExp(Integer.valueOf(str5F36));
		}
		emvTermConfig.setCountryCode(StringUtil.hexStr2Bytes(tlvMap.get("9F1A")));
		emvTermConfig.setExtCapability(StringUtil.hexStr2Bytes(tlvMap.get("9F40")));
		Log.d("EMVL2", "setTermConfig:" + emvTermConfig.toString());

		mEmvL2.setTermConfig(emvTermConfig);

		int ret = -1;
		if (context == null || packageName == null) {
			return false;
		}
		// Returns true only when init returns 0.
		ret = init(context, packageName);
		return ret == 0 ? true : false;
	}

	private Map<String, String> keepMap = null;

	/**
	 * Drops the snapshot, so the next startNewProcess takes the five terminal fields from
	 * PBOCData.
	 */
	public void cleanTempParam() {
		keepMap = null;
	}

	private void keepParam(byte[] param) {
		// Replaces any earlier snapshot with a new map that holds only the non-empty values of
		// 9F35, 9F33, 9F40, 5F2A and 9F1A.
		Map<String, String> tlvMap = TlvUtil.tlvToMap(param);
		keepMap = new HashMap<String, String>();
		setMapValue(tlvMap, keepMap, "9F35");
		setMapValue(tlvMap, keepMap, "9F33");
		setMapValue(tlvMap, keepMap, "9F40");
		setMapValue(tlvMap, keepMap, "5F2A");
		setMapValue(tlvMap, keepMap, "9F1A");

	}

	private void setMapValue(Map<String, String> map, Map<String, String> keepMap, String key) {
		String v = map.get(key);
		if (!TextUtils.isEmpty(v)) {
			keepMap.put(key, v);
		}
	}

	/**
	 * 获取终端数据
	 * 
	 * @param tlv
	 * @return
	 * @throws SDKException
	 */
	public byte[] getTLVData(byte[] tlv) throws SDKException {
		// The input TLV must carry the wanted tag list as the value of DF35. The tags are then
		// read from the kernel, mode 1 of getTag.
		Map<String, String> inputMap = TlvUtil.tlvToMap(tlv);
		byte[] input = StringUtil.hexStr2Bytes(inputMap.get("DF35"));
		return getTag(input, 1);
	}

	/**
	 * 选择应用
	 * 
	 * @param chooseAppResult
	 * @param choose
	 * @return
	 * @throws SDKException
	 */
	public boolean chooseAid(byte chooseAppResult, int choose) throws SDKException {
		// A chooseAppResult of 1 passes choose to the kernel, and any other value sends -1. With
		// no selection pending the call does nothing, and it always returns true.
		if (aidSelectHandler != null) {
			if (chooseAppResult == 1) {
				aidSelectHandler.onAidSelect(choose);
			} else {
				aidSelectHandler.onAidSelect(-1);
			}
			aidSelectHandler = null;
		}
		return true;
	}

	/**
	 * 卡号校验
	 * 
	 * @param pci
	 * @return
	 * @throws SDKException
	 */
	public boolean cardNoCheck(byte pci) throws SDKException {
		// pci is passed to the kernel unchanged, then the handler is cleared so a repeated call
		// does nothing.
		if (panConfirmHandler != null) {
			panConfirmHandler.onPanConfirm(pci);
			panConfirmHandler = null;
		}
		return true;
	}

    /**
     * 电子现金确定返回
     *
     * @param useEC
     * @return
     */
    public boolean confirmEC(boolean useEC) {
        // true sends 0 (use EC) and false sends 1.
        if (confirmEcHandler != null) {
            confirmEcHandler.onConfirmEc(useEC ? 0 : 1);
            confirmEcHandler = null;
        }
        return true;
    }

    /**
     * 交易类型确定返回
     *
     * @param transType
     * @return
     */
    public boolean confirmTransType(int transType) {
        // Passes the chosen type to the kernel. resetPboc sends the saved default instead when a
        // flow is cancelled.
        if (confirmTransTypeHandler != null) {
            confirmTransTypeHandler.onConfirmTransType(transType);
            confirmTransTypeHandler = null;
        }
        return true;
    }

	/**
	 * 输入密码
	 * 
	 * @param pinType
	 * @param argFlag
	 * @param digit
	 * @param pan
	 * @param encryptPin
	 * @param status
	 * @return
	 * @throws SDKException
	 */
	public boolean inputPin(byte pinType, byte argFlag, byte digit, String pan, String encryptPin, byte status) throws SDKException {
		// A digit outside 0 to 9 returns false and leaves the PIN handler waiting. Status 1 with
		// an empty PIN gives -2, and with a PIN gives 0. Status 2 gives -2. Status 3, and any
		// other status, give -7.
		if (digit < 0 || digit > 9) {
			return false;
		}
		int res = -7;
		if (getPinHandler != null) {
			switch (status) {
			case 0x01:// 正常输入密码
				if (TextUtils.isEmpty(encryptPin)) {// 输入了无密
					res = -2;
				} else {
					res = 0;
					// Only for online PINs: digit 8 stores nothing, digit 9 keeps the given block
					// as is, and 0 to 7 encrypt it through Ped with the PAN bytes. A
					// PINPADException is only logged, and the result code stays 0.
					if ((onlinePin)) {// 联机密码需要再计算
						if (digit == 8) {// 无法对内容进行加密
							res = 0;
						} else if (digit == 9) {// 无需对内容进行加密
							// this.encryptPin is the field read into DF36. The bare name
							// encryptPin is the parameter.
							this.encryptPin = encryptPin;
						} else {
							try {
								this.encryptPin = Ped.getInstance().encryptPIN(pinType, argFlag, digit, pan.getBytes(), encryptPin);
							} catch (PINPADException e) {
								e.printStackTrace();
							}
						}
					} else {
						res = 0;
					}
				}

				break;
			case 0x02:// 取消输入密码
				res = -2;
				break;
			case 0x03:// 密码输入超时
				res = -7;
				break;
			}
			// The kernel receives the caller's encryptPin parameter as GBK bytes, not the Ped
			// output stored in the field.
			getPinHandler.onGetPin(res, StringUtil.str2bytesGBK(encryptPin));
			getPinHandler = null;
		}
		return true;
	}

	/**
	 * 认证
	 * 
	 * @param identity
	 * @return
	 * @throws SDKException
	 */
	public boolean identityCheck(byte identity) throws SDKException {
		if (certConfirmHandler != null) {
			// An identity value of 0 is sent to the kernel as 1. Every other value is passed
			// unchanged.
			if (identity == 0) {
				certConfirmHandler.onCertConfirm(1);
			} else {
				certConfirmHandler.onCertConfirm(identity);
			}
			certConfirmHandler = null;
		}
		return true;
	}

	/**
	 * 添加终端风险管理数据
	 * 
	 * @param result
	 * @param riskManageData
	 * @return
	 * @throws SDKException
	 */
	public boolean riskManage(byte result, long riskManageData) throws SDKException {
		if (termRiskManageHandler != null) {
			// The handler takes the data first and the result byte second, the reverse of this
			// method's parameters.
			termRiskManageHandler.onTermRiskManager(riskManageData, result);
			termRiskManageHandler = null;
		}
		return true;
	}

	/**
	 * 获取交易数据
	 * 
	 * @param inputTagList
	 *            需要获取的tag
	 * @param isTlvFormat
	 *            获取方式：0 从卡片读取，1 从内核读取，2 读取终端配置
	 * @return
	 * @throws SDKException
	 */
	public byte[] getTag(byte[] inputTagList, int isTlvFormat) throws SDKException {
		// Mode 0 reads each tag from the card one by one and joins the non-null replies as TLV.
		// Mode 1 asks the kernel for all tags at once, passing 1024 as the size argument. Mode 2
		// answers from the terminal configuration. Any other mode returns null.
		if (mEmvL2 == null) {
			Log.e(TAG, "getTag mEmvL2 not inited");
			return null;
		}

		if (inputTagList == null) {
			return null;
		}
		List<Integer> taglist = Tlv.getAllTag(inputTagList);

		byte[] result = null;
		if (isTlvFormat == 0) {
			for (int i = 0; i < taglist.size(); i++) {
				Tlv tlv = new Tlv();
				int tag = taglist.get(i);
				byte[] tagValue = mEmvL2.getEmvApi().getDataFromIcc(tag);
				if (tagValue != null) {
					tlv.add(new TlvUnit(tag, tagValue.length, tagValue));
					byte[] data = tlv.packet();
					result = ByteUtil.append(result, data);
				}
			}
		} else if (isTlvFormat == 1) {
			int[] tags = new int[taglist.size()];
			for (int i = 0; i < taglist.size(); i++) {
				tags[i] = taglist.get(i);
			}
			result = mEmvL2.getEmvApi().getKernelData(tags, 1024);
		} else if (isTlvFormat == 2) {
			// Mode 2 matches the whole input against one tag name, so a list of several tags gets
			// null.
			byte[] termConfig = getTermConfig(inputTagList);
			if (termConfig != null) {
				return termConfig;
			}
		}
		return result;
	}

	/**
	 * The input bytes are turned into one hex string, so {0x9F, 0x33} becomes "9F33", and then
	 * compared case-insensitively with each supported tag. The first match with a non-empty value
	 * is returned as a one-entry TLV. No match returns null.
	 */
	private byte[] getTermConfig(byte[] inputTagList) {
		if (mEmvL2 == null) {
			Log.e(TAG, "mEmvL2 not inited");
			return null;
		}

		EmvTermConfig emvTermConfig = mEmvL2.getEmvApi().getTermConfig();
		String configTag = StringUtil.byte2HexStr(inputTagList);
		Map<String, String> map = new HashMap<String, String>();
		Log.d("EMVL2", "getTermConfig:" + emvTermConfig.toString());
		Log.d("EMVL2", "configTag:" + configTag);
		if (emvTermConfig != null) {
			if ("9F33".equalsIgnoreCase(configTag)) {
				byte[] capability = emvTermConfig.getCapability();
				if (capability != null) {
					String capabilityStr = StringUtil.byte2HexStr(capability);
					if (!TextUtils.isEmpty(capabilityStr)) {
						map.put("9F33", capabilityStr);
						return TlvUtil.mapToTlv(map);
					}
				}
			}
			if ("9F15".equalsIgnoreCase(configTag)) {
				byte[] merchCateCode = emvTermConfig.getMerchCateCode();
				if (merchCateCode != null) {
					String merchCateCodeStr = StringUtil.byte2HexStr(merchCateCode);
					if (!TextUtils.isEmpty(merchCateCodeStr)) {
						map.put("9F15", merchCateCodeStr);
						return TlvUtil.mapToTlv(map);
					}
				}
			}
			if ("9F16".equalsIgnoreCase(configTag)) {
				byte[] merchId = emvTermConfig.getMerchId();
				if (merchId != null) {
					String merchIdStr = StringUtil.byte2HexStr(merchId);
					if (!TextUtils.isEmpty(merchIdStr)) {
						map.put("9F16", merchIdStr);
						return TlvUtil.mapToTlv(map);
					}
				}
			}
			if ("9F4E".equalsIgnoreCase(configTag)) {
				byte[] merchName = emvTermConfig.getMerchName();
				if (merchName != null) {
					String merchNameStr = StringUtil.byte2HexStr(merchName);
					if (!TextUtils.isEmpty(merchNameStr)) {
						map.put("9F4E", merchNameStr);
						return TlvUtil.mapToTlv(map);
					}
				}
			}
			if ("9F1C".equalsIgnoreCase(configTag)) {
				byte[] termId = emvTermConfig.getTermId();
				if (termId != null) {
					String termIdStr = StringUtil.byte2HexStr(termId);
					if (!TextUtils.isEmpty(termIdStr)) {
						map.put("9F1C", termIdStr);
						return TlvUtil.mapToTlv(map);
					}
				}
			}
			if ("9F35".equalsIgnoreCase(configTag)) {
				// The integer fields 9F35, 9F3D and 5F36 are written with Integer.toHexString, so
				// an exponent of 2 becomes "2", without zero padding.
				String termType = Integer.toHexString(emvTermConfig.getTermType());
				if (!TextUtils.isEmpty(termType)) {
					map.put("9F35", termType);
					return TlvUtil.mapToTlv(map);
				}
			}
			if ("9F3C".equalsIgnoreCase(configTag)) {
				byte[] referCurrCode = emvTermConfig.getReferCurrCode();
				if (referCurrCode != null) {
					String referCurrCodeStr = StringUtil.byte2HexStr(referCurrCode);
					if (!TextUtils.isEmpty(referCurrCodeStr)) {
						map.put("9F3C", referCurrCodeStr);
						return TlvUtil.mapToTlv(map);
					}
				}
			}
			if ("9F3D".equalsIgnoreCase(configTag)) {
				String referCurrExp = Integer.toHexString(emvTermConfig.getReferCurrExp());
				if (!TextUtils.isEmpty(referCurrExp)) {
					map.put("9F3D", referCurrExp);
					return TlvUtil.mapToTlv(map);
				}
			}
			if ("5F2A".equalsIgnoreCase(configTag)) {
				byte[] transCurrCode = emvTermConfig.getTransCurrCode();
				if (transCurrCode != null) {
					String transCurrCodeStr = StringUtil.byte2HexStr(transCurrCode);
					if (!TextUtils.isEmpty(transCurrCodeStr)) {
						map.put("5F2A", transCurrCodeStr);
						return TlvUtil.mapToTlv(map);
					}
				}
			}
			if ("5F36".equalsIgnoreCase(configTag)) {
				String transCurrExp = Integer.toHexString(emvTermConfig.getTransCurrExp());
				if (!TextUtils.isEmpty(transCurrExp)) {
					map.put("5F36", transCurrExp);
					return TlvUtil.mapToTlv(map);
				}
			}
			if ("9F1A".equalsIgnoreCase(configTag)) {
				byte[] countryCode = emvTermConfig.getCountryCode();
				if (countryCode != null) {
					String countryCodeStr = StringUtil.byte2HexStr(countryCode);
					if (!TextUtils.isEmpty(countryCodeStr)) {
						map.put("9F1A", countryCodeStr);
						return TlvUtil.mapToTlv(map);
					}
				}
			}
			if ("9F40".equalsIgnoreCase(configTag)) {
				byte[] extCapability = emvTermConfig.getExtCapability();
				if (extCapability != null) {
					String extCapabilityStr = StringUtil.byte2HexStr(extCapability);
					if (!TextUtils.isEmpty(extCapabilityStr)) {
						map.put("9F40", extCapabilityStr);
						return TlvUtil.mapToTlv(map);
					}
				}
			}
		}
		return null;
	}

	/**
	 * 设置交易数据
	 * 
	 * @param tags
	 * @param value
	 * @return
	 * @throws SDKException
	 */
	public boolean setTag(byte[] tags, byte[] value) throws SDKException {
		// Writes the same value to every tag in the list and stops at the first non-zero return.
		// An empty list leaves ret at -1 and returns false.
		List<Integer> taglist = Tlv.getAllTag(tags);
		if (taglist == null) {
			return false;
		}

		int ret = -1;
		for (int i = 0; i < taglist.size(); i++) {
			ret = getEmvApi().setKernelData(taglist.get(i), value);
			if (ret != 0) {
				break;
			}
		}
		return ret == 0 ? true : false;
	}

	public void setCallback(final EMVL2Callback callback) {

	}

	/**
	 * 清除IC 卡交易流水
	 * 
	 * @return
	 * @throws SDKException
	 */
	public boolean clearLog() throws SDKException {
		return true;
	}

	/**
	 * DEBUG模式开关
	 * 
	 * @param isOpen
	 */
	public void setDebugFlag(byte isOpen) {
		// Forwards the flag to the kernel. Before init it only logs.
		if (mEmvL2 == null) {
			Log.e(TAG, "mEmvL2 not inited");
			return;
		}
		mEmvL2.setDebugFlag(isOpen);
	}

	/**
	 * 获取IC卡交易流水数量
	 * 
	 * @param logFormat
	 * @return
	 */
	public int getIccLogNumber(int logFormat) {
		if (mEmvL2 == null) {
			Log.e(TAG, "mEmvL2 not inited");
			return -1;
		}
		// Returns -1 before init, otherwise the kernel's count for that log format.
		return mEmvL2.getIccLogNumber(logFormat);
	}

	/**
	 * 获取IC卡交易流水 ICCardLog 解析出来的数据
	 * 
	 * @param isTlvFormat
	 * @param index
	 *            流水索引
	 * @return ICCardLog 解析出来的数据
	 */
	public ICCardLog getICCardMedelWithIndex(int isTlvFormat, int index) {
		if (mEmvL2 == null) {
			Log.e(TAG, "mEmvL2 not inited");
			return null;
		}
		return mEmvL2.getICCardMedelWithIndex(isTlvFormat, index);
	}

	/**
	 * Filled by the balance query's processResult and returned by getECBalance.
	 */
	private Map<String, String> balanceMap = null;

	/**
	 * Runs the kernel's balance query with a callback that accepts each prompt with 0 or null. It
	 * returns whatever processResult has left in balanceMap by the time the start call returns,
	 * which is null when nothing was found.
	 */
	public Map<String, String> getECBalance(byte pci) throws SDKException {
		balanceMap = null;
		mEmvL2.startQueryECBalanceProcess(pci, new SyncEmvCallback() {
			@Override
			public int panCofirm(byte[] pan) {
				return 0;
			}

			@Override
			public EmvCallbackGetPinResult getPin(int pinType, int leftTimes) {
				return null;
			}

			@Override
			public int aidSelect(EmvAidCandidate[] candidateList, int selectType) {
				return 0;
			}

			@Override
			public EmvRiskManageResult termRiskManager(byte[] panSquNo, int state) {
				return null;
			}

			@Override
			public int issuerReference(byte[] termTag) {
				return 0;
			}

			@Override
			public int accountTypeSelect() {
				return 0;
			}

			@Override
			public int certConfirm(int certType, byte[] certNo) {
				return 0;
			}

			@Override
			public int lcdMsg(byte[] lcdType, byte[] errMsg, boolean isRunning, int state) {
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
				// 0x11 and 0x0C are the codes escape maps to the contactless and contact balance
				// results. A balance below 0 means that purse is absent.
				if (ret == 0x11 || ret == 0x0C) {// 电子现金查询余额
					balanceMap = new HashMap<String, String>();
					long emvBalance = mEmvL2.getECBalance(false);
					if (emvBalance >= 0) {
						byte[] currency = mEmvL2.getCurrencyCode(false);
						// Balances are zero-padded to 12 digits, so 1500 becomes "000000001500".
						// 9F79/9F51 hold the first purse and DF79/DF71 the second.
						String formatstr = String.format(Locale.US, "%012d", emvBalance);
						balanceMap.put("9F79", formatstr);
						balanceMap.put("9F51", StringUtil.byte2HexStr(currency));
					} else {
						Log.d("", "第一电子现金不存在");
					}
					long emvBalance1 = mEmvL2.getECBalance(true);
					if (emvBalance1 >= 0) {
						String formatstr1 = String.format(Locale.US, "%012d", emvBalance1);
						byte[] currency1 = mEmvL2.getCurrencyCode(true);
						balanceMap.put("DF79", formatstr1);
						balanceMap.put("DF71", StringUtil.byte2HexStr(currency1));
					} else {
						Log.d("", "第二电子现金不存在");
					}
				}
				// A query that found neither purse returns null, not an empty map.
				if (balanceMap != null && balanceMap.isEmpty()) {
					balanceMap = null;
				}
			}
		});
		return balanceMap;
	}

	/**
	 * 获取金融交易流水
	 * 
	 * @param tranlogType
	 *            获取类型
	 * @param pci
	 *            取证评估值
	 * @param callback
	 * @return
	 */
	public boolean getTranLog(int tranlogType, byte pci, final EMVL2Callback callback) {
		// Returns false only for a null callback. Otherwise it returns true at once, and the logs
		// arrive later through CALLBACKRESULT_CODE_GET_CARDLOG.
		if (callback == null) {
			return false;
		}
		mEmvL2.startGetIccLogProcess(tranlogType, 2, new AsyncEmvCallback() {

			@Override
			public void termRiskManager(byte[] panSquNo, int state,
					TermRiskManageHandler termRiskManageHandler) {
			}

			@Override
			public void processResult(int ret) {
				Bundle bundle = new Bundle();
				bundle.putString(EMVL2.KEY_RESP_TPYE, escape(ret));
				// On result 0x09, which escape maps to "09", every log in format 10 is read by
				// index and parsed. On other results the Bundle holds only the status.
				if (ret == 0x09) {
					int number = mEmvL2.getIccLogNumber(10);
					List<ICCardLog> logList = new ArrayList<ICCardLog>();
					for (int i = 0; i < number; i++) {
						byte[] logData = mEmvL2.getIccLogWithIndex(10, i);
						ICCardLog iccCardLog = parseLog(logData);
						logList.add(iccCardLog);
					}
					bundle.putSerializable(EMVL2.KEY_GET_CARDLOG, (Serializable) logList);
				}
				callback.callback(EMVL2.CALLBACKRESULT_CODE_GET_CARDLOG, bundle);
			}

			@Override
			public void panCofirm(byte[] pan, PanConfirmHandler panConfirmHandler) {
			}

			@Override
			public void lcdMsg(byte[] errTag, byte[] errMsg, boolean isRunning,
					int methodId, LcdMsgHandler handler) {
			}

			@Override
			public void issuerReference(byte[] termTag, IssuerReferenceHandler issuerReferenceHandler) {
			}

			@Override
			public void getPin(int pinType, int wversion, GetPinHandler getPinHandler) {
			}

			@Override
			public void confirmEC(ConfirmEcHandler confirmEcHandler) {
				// Electronic cash is declined and the default transaction type is accepted,
				// without asking the caller.
				confirmEcHandler.onConfirmEc(-1);
			}

            @Override
            public void confirmTransType(byte[] transTypeTlv, int defaultTransType, ConfirmTransTypeHandler confirmTransTypeHandler) {
                confirmTransTypeHandler.onConfirmTransType(defaultTransType);
            }

            @Override
			public void certConfirm(int cType, byte[] cNo, CertConfirmHandler certConfirmHandler) {
			}

			@Override
			public void aidSelect(EmvAidCandidate[] candidateList, int selectType, AidSelectHandler aidSelectHandler) {
				// Stores the handler in the shared field, so chooseAid answers this log flow as
				// well. Unlike the transaction flow, every candidate is listed whether enabled or
				// not, and no hex lists are added.
				EMVL2.this.aidSelectHandler = aidSelectHandler;
				Bundle bundle = new Bundle();
				StringBuffer content = new StringBuffer();
				for (int i = 0; i < candidateList.length; i++) {
					if (candidateList[i].mPreferredName != null) {
						content.append(new String(candidateList[i].mPreferredName)+"|");
					} else if (candidateList[i].mLabel != null) {
						content.append(new String(candidateList[i].mLabel)+"|");
					} else if (candidateList[i].mAid != null) {
						content.append(new String(candidateList[i].mAid)+"|");
					}
				}
				bundle.putString(EMVL2.KEY_CHOOSE_APP, content.toString());
				if (selectType == 0) {
					bundle.putBoolean(EMVL2.KEY_IS_FIRST, true);
				} else {
					bundle.putBoolean(EMVL2.KEY_IS_FIRST, false);
				}
				callback.callback(EMVL2.CALLBACKRESULT_CODE_CHOOSE_AID, bundle);
			}

			@Override
			public void accountTypeSelect(final AccountTypeSelectHandler accountTypeSelectHandler) {
			}

		});
		return true;

	}

	/**
	 * 解析金融交易流水
	 * 
	 * @param tlvList
	 * @return
	 */
	private ICCardLog parseLog(byte[] tlvList) {
		// Turns one log record's TLV into an ICCardLog. The amounts go through
		// CommonUtil.unformatAmount, and the transaction type is the first byte of 9C.
		ICCardLog iccCardLog = new ICCardLog();
		Map<String, String> map = new HashMap<String, String>();

		map = TlvUtil.tlvToMap(tlvList);
		// n 12 Amount, Authorised
		iccCardLog.setTransAmount(CommonUtil.unformatAmount(map.get("9F02")));
		// n 12 Amount, Other
		iccCardLog.setOtherAmount(CommonUtil.unformatAmount(map.get("9F03")));
		// n 6 Transaction Date
		iccCardLog.setTransDate(map.get("9A"));
		// n 6 Transaction Time
		iccCardLog.setTransTime(map.get("9F21"));
		// n 3 Terminal Country Code
		iccCardLog.setTermCountryCode(map.get("9F1A"));
		// n 3 Transaction Currency
		// Code
		iccCardLog.setTransCurrencyCode(map.get("5F2A"));
		// b 2 Application Transaction Counter
		iccCardLog.setTransCount(map.get("9F36"));
		// n 2 Transaction Type
		String strTransType = map.get("9C");
		byte[] transTypeByte = null;
		if (strTransType != null) {
			transTypeByte = StringUtil.hexStr2Bytes(strTransType);
		}
		if (transTypeByte != null && transTypeByte.length > 0) {
			iccCardLog.setTransTypeInt(transTypeByte[0]);
		}
		String strName = map.get("9F4E");
		// Every "00" in the hex merchant name is removed before it is decoded as GBK. For example,
		// "41420000" becomes "4142". A missing name gives an empty merchant name.
		strName = strName == null ? "" : strName.replace("00", "");
		String transName = "";
		if (!StringUtil.isEmpty(strName)) {
			transName = StringUtil.byteToGBK(HexUtil.toBCD(strName));
			iccCardLog.setMerchantName(transName);
		} else {
			iccCardLog.setMerchantName("");
		}
		return iccCardLog;
	}

	/**
	 * 获取圈存流水
	 * 
	 * @param tag8c
	 * @param logFormat
	 * @return
	 * @throws SDKException
	 */
	public boolean getTransferenceLog(byte tag8c, byte logFormat, final EMVL2Callback callback) throws SDKException {
		// Like getTranLog, but it starts process type 3 with tag8c and reads logs in format 39.
		// The application is chosen as index 0 without asking the caller.
		if (callback == null) {
			return false;
		}
		mEmvL2.startGetIccLogProcess(tag8c, 3, new AsyncEmvCallback() {

            @Override
            public void termRiskManager(byte[] panSquNo, int state, TermRiskManageHandler termRiskManageHandler) {
            }

			@Override
			public void processResult(int ret) {
				Bundle bundle = new Bundle();
				// The status is the raw result's low byte in hex, not escape(): 9 gives "09" and
				// -1 gives "FF".
				bundle.putString(EMVL2.KEY_RESP_TPYE, StringUtil.byte2HexStr(new byte[] { (byte) ret }));
				if (ret == 0x09) {
					int len = mEmvL2.getIccLogNumber(39);
					List<ICCardLog> logList = new ArrayList<ICCardLog>();
					for (int i = 0; i < len; i++) {
						byte[] logData = mEmvL2.getIccLogWithIndex(39, i);
						ICCardLog iccCardLog = parseLog(logData);
						logList.add(iccCardLog);
					}
					bundle.putSerializable(EMVL2.KEY_GET_CARDLOG, (Serializable) logList);
				}
				callback.callback(EMVL2.CALLBACKRESULT_CODE_GET_CARDLOG, bundle);
			}

			@Override
			public void panCofirm(byte[] pan, PanConfirmHandler panConfirmHandler) {
			}

			@Override
			public void lcdMsg(byte[] errTag, byte[] errMsg, boolean isRunning,
					int methodId, LcdMsgHandler handler) {
			}

			@Override
			public void issuerReference(byte[] termTag, IssuerReferenceHandler issuerReferenceHandler) {
			}

			@Override
			public void getPin(int pinType, int wversion, GetPinHandler getPinHandler) {
			}

			@Override
			public void confirmEC(ConfirmEcHandler confirmEcHandler) {
				confirmEcHandler.onConfirmEc(-1);
			}

            @Override
            public void confirmTransType(byte[] transTypeTlv, int defaultTransType, ConfirmTransTypeHandler confirmTransTypeHandler) {
                confirmTransTypeHandler.onConfirmTransType(defaultTransType);
            }

            @Override
			public void certConfirm(int cType, byte[] cNo, CertConfirmHandler certConfirmHandler) {
			}

			@Override
			public void aidSelect(EmvAidCandidate[] candidateList, int selectType, AidSelectHandler aidSelectHandler) {
				aidSelectHandler.onAidSelect(0);
			}

			@Override
			public void accountTypeSelect(final AccountTypeSelectHandler accountTypeSelectHandler) {
			}

		});
		return true;
	}

	/**
	 * Each timeout setter below passes its value to the kernel once init has run, and does nothing
	 * before that.
	 */
	public void setIssuerReferenceTime(int timeout) {
		if (mEmvL2 != null) {
			mEmvL2.setIssuerReferenceTime(timeout);
		}
	}

	public void setAccountTypeSelectTime(int timeout) {
		if (mEmvL2 != null) {
			mEmvL2.setAccountTypeSelectTime(timeout);
		}
	}

	public void setCertConfirmTime(int timeout) {
		if (mEmvL2 != null) {
			mEmvL2.setCertConfirmTime(timeout);
		}
	}

	public void setAidSelectTime(int timeout) {
		if (mEmvL2 != null) {
			mEmvL2.setAidSelectTime(timeout);
		}
	}

	public void setLcdMsgTime(int timeout) {
		if (mEmvL2 != null) {
			mEmvL2.setLcdMsgTime(timeout);
		}
	}

	public void setTermRiskManageTime(int timeout) {
		if (mEmvL2 != null) {
			mEmvL2.setTermRiskManageTime(timeout);
		}
	}

	public void setPanConfirmTime(int timeout) {
		if (mEmvL2 != null) {
			mEmvL2.setPanConfirmTime(timeout);
		}
	}

	public void setConfirmEcTime(int timeout) {
		if (mEmvL2 != null) {
			mEmvL2.setConfirmEcTime(timeout);
		}
	}

    public void setConfirmTransTypeTime(int timeout) {
        if (mEmvL2 != null) {
            mEmvL2.setConfirmTransTypeTime(timeout);
        }
    }

	/**
	 * Returns null before init.
	 */
	public String getKernelVersion() {
		if (mEmvL2 != null) {
			return mEmvL2.getKernelVersion();
		} else {
			return null;
		}
	}
	
    /**
     * 增加kernel的黑名单
     * @param data
     * @return
     */
	public int addCardBlk(EmvCardBlkData data) {
		// The three blacklist methods call the kernel directly and need init to have run first.
		return mEmvL2.addCardBlk(data);
	}

    /**
     * 删除kernel黑名单
     * @param data
     * @return
     */
	public int delCardBlk(EmvCardBlkData data) {
		return mEmvL2.delCardBlk(data);
	}

    /**
     * @return 获取当前kernel的黑名单数据
     */
	public EmvCardBlkData[] readCardBlk() {
		return mEmvL2.readCardBlk();
	}

}
