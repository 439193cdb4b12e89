/*
 * Parses a TLV-encoded AID parameter record, given as bytes or as a hex string, into an EmvAid.
 * Both constructors run AidParamConvertEx, which parses the data once and builds the EmvAid from
 * tags 9F06, DF01 and 9F09. It then passes the same parsed Tlv to the private helpers that fill
 * limits, TACs, random-selection values and terminal capabilities, and finally applies the
 * remaining single tags. A missing tag reaches EmvAid as null or as a default byte, and the result
 * is read back through getData.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import com.evretec.utils.HexUtil;
import com.evretec.utils.StringUtil;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import com.evretec.utils.HexDump;

public class AidParamConvert {
	/**
	 * Null until AidParamConvertEx builds it; every private setter writes into it, so they can
	 * only run after that construction.
	 */
	private EmvAid aid = null;

	public EmvAid getData() {
		return aid;
	}

	// 解析限额参数
	private void setLimit(final Tlv tlv) {
		// 终端最低限额
		byte[] floorLimit = null;
		TlvUnit tv = tlv.find(0x9F1B);
		if (tv != null) {
			floorLimit = tv.getValue();
		}

		// 终端支持的应用电子现金限额--余额限额
		byte[] ecLimit = null;
		tv = tlv.find(0x9F7B);
		if (tv != null) {
			ecLimit = tv.getValue();
		}

		// 非接触脱机限额 DF19
		byte[] clOfflineLimit = null;
		tv = tlv.find(0xDF19);
		if (tv != null) {
			clOfflineLimit = tv.getValue();
		}

		// 终端支持的应用非接触限额
		byte[] clLimit = null;
		tv = tlv.find(0xDF20);
		if (tv != null) {
			clLimit = tv.getValue();
		}

		// 终端支持的应用非接触CVM 限额
		byte[] cvmLimit = null;
		tv = tlv.find(0xDF21);
		if (tv != null) {
			cvmLimit = tv.getValue();
		}

		// Tags that are absent go through as null; the argument order puts clLimit before
		// clOfflineLimit, which differs from the order in which they are read.
		aid.setLimit(floorLimit, ecLimit, clLimit, clOfflineLimit, cvmLimit);
	}

	// 解析TAC参数
	private void setTac(final Tlv tlv) {
		byte[] tacDefault = null;
		byte[] tacOnline = null;
		byte[] tacDenial = null;

		// TAC 默认DF11
		TlvUnit tv = tlv.find(0xDF11);
		if (tv != null) {
			tacDefault = tv.getValue();
		}

		// TAC 联机DF12
		tv = tlv.find(0xDF12);
		if (tv != null) {
			tacOnline = tv.getValue();
		}

		// TAC 拒绝DF13
		tv = tlv.find(0xDF13);
		if (tv != null) {
			tacDenial = tv.getValue();
		}

		aid.setTac(tacDefault, tacOnline, tacDenial);
	}

	// 解析随机交易参数
	private void setRandomTransactionParam(final Tlv tlv) {
		// 阀值DF15
		byte[] nThreshold = null;
		TlvUnit tv = null;

		tv = tlv.find(0xDF15);
		if (tv != null) {
			nThreshold = tv.getValue();
		}

		// 最大目标百分数DF16
		byte nMaxTargetPercent = 0x00;
		tv = tlv.find(0xDF16);
		if (tv != null) {
			nMaxTargetPercent = tv.getValue()[0];
			// 先转换BCD----》字符串-------》十进制----》转16进制
			int vv = Integer.valueOf(HexUtil.bcd2Str(new byte[] { nMaxTargetPercent }));
			nMaxTargetPercent = StringUtil.hexStr2Bytes(Integer.toHexString(vv))[0];
		}

		// 目标百分数DF17
		byte nTargetPerent = 0x00;
		tv = tlv.find(0xDF17);
		if (tv != null) {
			nTargetPerent = tv.getValue()[0];
			// 先转换BCD----》字符串-------》十进制----》转16进制
			int vv = Integer.valueOf(HexUtil.bcd2Str(new byte[] { nTargetPerent }));
			nTargetPerent = StringUtil.hexStr2Bytes(Integer.toHexString(vv))[0];
		}

		// Both percentages stay 0 when their tags are missing, while the threshold stays null.
		aid.setRandomTransactionParam(nThreshold, nMaxTargetPercent, nTargetPerent);
	}

	// 终端机具能力
	private void setTermAbilities(final Tlv tlv) {
		// 交易货币代码 5F2A
		byte[] transCurrCode = null;
		TlvUnit tv = tlv.find(0x5F2A);
		if (tv != null) {
			transCurrCode = tv.getValue();
		}

		// 终端国家代码 9F1A
		byte[] termCountryCode = null;
		tv = tlv.find(0x9F1A);
		if (tv != null) {
			termCountryCode = tv.getValue();
		}

		// 终端能力 9F33
		byte[] cap = null;
		tv = tlv.find(0x9F33);
		if (tv != null) {
			cap = tv.getValue();
		}

		// 终端附加能力 9F40
		byte[] addCap = null;
		tv = tlv.find(0x9F40);
		if (tv != null) {
			addCap = tv.getValue();
		}

		// 终端类型 9F35
		byte cType = 0x00;
		tv = tlv.find(0x9F35);
		if (tv != null) {
			// Only the first byte of 9F35 is kept, and it stays 0 when the tag is absent.
			cType = tv.getValue()[0];
		}

		// 终端交易属性 9F66
		byte[] termTTQ = null;
		tv = tlv.find(0x9F66);
		if (tv != null) {
			termTTQ = tv.getValue();
		}

		aid.setTermAbilities(transCurrCode, termCountryCode, cap, addCap, cType, termTTQ);
	}

	// 公有参数
	public void AidParamConvertEx(byte[] dataHex) {
		byte[] apprid5 = { (byte) 0x00, 0x00, 0x00, 0x10, 0x00, 0x00 };
		// This local holds the raw AID bytes and shadows the field of the same name, which is why
		// the field is reached as this.aid below.
		byte[] aid = null;
		byte[] ver = null;
		byte flag = 0x00;
		byte ONLPin = 0x01;

		Tlv tlv = new Tlv();
		tlv.parse(dataHex);

		// AID 9F06
		TlvUnit tv = tlv.find(0x9F06);
		if (tv != null) {
			aid = tv.getValue();
		}

		// AID 特征 DF01
		tv = tlv.find(0xDF01);
		// The length check keeps flag at 0 when DF01 is present but empty.
		if (tv != null && tv.getLen() >= 1) {
			flag = tv.getValue()[0];
		}

		// Terminal version 9F09
		tv = tlv.find(0x9F09);
		if (tv != null) {
			ver = tv.getValue();
		}

		// Must be created before the helper calls, since each of them writes into this.aid.
		this.aid = new EmvAid(aid, flag, ver);

		// 限额
		setLimit(tlv);

		// tac
		setTac(tlv);
		// 随机交易
		setRandomTransactionParam(tlv);
		// 终端机具能力
		setTermAbilities(tlv);

		// default ddol DF14
		tv = tlv.find(0xDF14);
		if (tv != null) {
			this.aid.setDDOL(tv.getValue());
		}

		// 支持联机PIN DF18
		tv = tlv.find(0xDF18);
		if (tv != null) {
			// ONLPin defaults to 1, so the setter below is always called, with 1 unless DF18
			// supplies another first byte.
			ONLPin = tv.getValue()[0];
		}
		this.aid.setIsSupportOnlinePin(ONLPin);

		// 静态脱机认证和动态脱机认证的风险管理数据 9F1D
		tv = tlv.find(0x9F1D);
		if (tv != null) {
			this.aid.setRiskManaData(tv.getValue());
		}

		// 默认交易证书请求数据对象列表 TDOL 97
		tv = tlv.find(0x97);
		if (tv != null) {
			this.aid.setDefaultTDOL(tv.getValue());
		}

		// 收单行标识 9F01
		tv = tlv.find(0x9F01);
		if (tv != null) {
			this.aid.setAcq_id(tv.getValue());
		}

	}

	public AidParamConvert(String dataHex) {
		// The hex text is turned into bytes and then parsed exactly as the byte constructor does.
		AidParamConvertEx(HexDump.hexStringToByteArray(dataHex));
	}

	public AidParamConvert(byte[] data) {
		AidParamConvertEx(data);
	}

	/**
	 * Runs the percentage conversion on 0x30 and prints each stage, then applies ByteToBcd to the
	 * result, the same step AidParamPacket uses on the way back.
	 */
	public static void main(String[] args) {
		byte[] vv={ 0x30};
		int v6=Integer.valueOf(HexUtil.bcd2Str(vv));
		System.out.println("vv ="+v6);
		vv[0]= StringUtil.hexStr2Bytes(Integer.toHexString(v6))[0];
		System.out.println("targetPerent ="+StringUtil.byte2HexStr(vv));
		byte bcb = HexUtil.ByteToBcd(vv[0]);
		System.out.println("bcb ="+bcb);
	}
}
