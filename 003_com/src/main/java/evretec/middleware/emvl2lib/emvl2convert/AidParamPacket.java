/*
 * Builds a TLV byte record from an EmvAid, in the tag layout that AidParamConvert reads. The
 * constructor adds one TlvUnit per field, in a fixed order, into a single Tlv, and packet()
 * serializes that Tlv. Fields whose getter may return null are added only when they are present.
 * The other fields are read without a null check, so the EmvAid must already hold the AID,
 * version, all three TACs, floor limit, threshold and default DDOL.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import com.evretec.utils.HexUtil;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;

public class AidParamPacket {
	/**
	 * Filled only in the constructor; packet() just reads it.
	 */
	private Tlv tlv = null;

	public AidParamPacket(final EmvAid aid) {
		TlvUnit tv = null;

		this.tlv = new Tlv();
		// AID 9F06
		tv = new TlvUnit(0x9F06, aid.getAid().length, aid.getAid());
		tlv.add(tv);

		// AID 特征 DF01
		byte[] flag = new byte[1];
		// A single-byte field is wrapped in a one-byte array so it fits the same TlvUnit
		// constructor as the array fields.
		flag[0] = aid.getAppSelIndicator();
		tv = new TlvUnit(0xDF01, flag.length, flag);
		tlv.add(tv);

		// Terminal version 9F09
		tv = new TlvUnit(0x9F09, aid.getAppVer().length, aid.getAppVer());
		tlv.add(tv);
		// tac 默认DF11
		tv = new TlvUnit(0xDF11, aid.getTacDefault().length, aid.getTacDefault());
		tlv.add(tv);
		// tac 联机DF12
		tv = new TlvUnit(0xDF12, aid.getTacOnline().length, aid.getTacOnline());
		tlv.add(tv);

		// tac 拒绝DF13
		tv = new TlvUnit(0xDF13, aid.getTacDenial().length, aid.getTacDenial());
		tlv.add(tv);

		// 终端最低限额
		tv = new TlvUnit(0x9F1B, aid.getFloorLimit().length, aid.getFloorLimit());
		tlv.add(tv);

		// 阈值DF15
		tv = new TlvUnit(0xDF15, aid.getThresholdValue().length, aid.getThresholdValue());
		tlv.add(tv);

		// 终端支持的应用电子现金限额
		if (aid.getEcLimit() != null) {
			tv = new TlvUnit(0x9F7B, aid.getEcLimit().length, aid.getEcLimit());
			tlv.add(tv);
		}

		// 非接触脱机限额 DF19
		if (aid.getClOfflineLimit() != null) {
			tv = new TlvUnit(0xDF19, aid.getClOfflineLimit().length, aid.getClOfflineLimit());
			tlv.add(tv);
		}

		// 终端支持的应用非接触限额
		if (aid.getClLimit() != null) {
			tv = new TlvUnit(0xDF20, aid.getClLimit().length, aid.getClLimit());
			tlv.add(tv);
		}

		// 终端支持的应用非接触CVM 限额
		if (aid.getCvmLimit() != null) {
			tv = new TlvUnit(0xDF21, aid.getCvmLimit().length, aid.getCvmLimit());
			tlv.add(tv);
		}

		// 交易货币代码 5F2A
		if (aid.getTranscurrcode() != null) {
			tv = new TlvUnit(0x5F2A, aid.getTranscurrcode().length, aid.getTranscurrcode());
			tlv.add(tv);
		}

		// 终端国家代码 9F1A
		if (aid.getTermcountrycode() != null) {
			tv = new TlvUnit(0x9F1A, aid.getTermcountrycode().length, aid.getTermcountrycode());
			tlv.add(tv);
		}

		// 终端能力 9F33
		if (aid.getCap() != null) {
			tv = new TlvUnit(0x9F33, aid.getCap().length, aid.getCap());
			tlv.add(tv);
		}

		// 终端附加能力 9F40
		if (aid.getAddcap() != null) {
			tv = new TlvUnit(0x9F40, aid.getAddcap().length, aid.getAddcap());
			tlv.add(tv);
		}

		// 终端交易属性 9F66
		if (aid.gettermTTQ() != null) {
			tv = new TlvUnit(0x9F66, aid.gettermTTQ().length, aid.gettermTTQ());
			tlv.add(tv);
		}

		// 终端类型 9F35
		flag = new byte[1];
		flag[0] = aid.getType();
		tv = new TlvUnit(0x9F35, flag.length, flag);
		tlv.add(tv);

		// 阈值DF15 重复加了一次
		tv = new TlvUnit(0xDF15, aid.getThresholdValue().length, aid.getThresholdValue());
		tlv.add(tv);

		// 最大目标百分数DF16
		flag = new byte[1];
		// ByteToBcd is applied to reverse the binary form that AidParamConvert stored for this
		// percentage.
		flag[0] = HexUtil.ByteToBcd(aid.getMaxTargetPercent());
		tv = new TlvUnit(0xDF16, flag.length, flag);
		tlv.add(tv);

		// 目标百分数DF17
		flag = new byte[1];
		flag[0] = HexUtil.ByteToBcd(aid.getTargetPerent());
		tv = new TlvUnit(0xDF17, flag.length, flag);
		tlv.add(tv);

		// default ddol DF14
		tv = new TlvUnit(0xDF14, aid.getDefaultDDOL().length, aid.getDefaultDDOL());
		tlv.add(tv);

		// 支持联机PIN DF18
		flag = new byte[1];
		// Written without a check because AidParamConvert always sets this byte, to 1 when DF18
		// was absent.
		flag[0] = aid.getIsSupportOnlinePin();
		tv = new TlvUnit(0xDF18, flag.length, flag);
		tlv.add(tv);

		// 静态脱机认证和动态脱机认证的风险管理数据 9F1D
		if (aid.getRiskManaData() != null) {
			tv = new TlvUnit(0x9F1D, aid.getRiskManaData().length, aid.getRiskManaData());
			tlv.add(tv);
		}

		// 默认交易证书请求数据对象列表 TDOL 97
		if (aid.getDefaultTDOL() != null) {
			tv = new TlvUnit(0x97, aid.getDefaultTDOL().length, aid.getDefaultTDOL());
			tlv.add(tv);
		}

		// 收单行标识 9F01
		if (aid.getAcq_id() != null) {
			tv = new TlvUnit(0x9F01, aid.getAcq_id().length, aid.getAcq_id());
			tlv.add(tv);
		}
	}

	/**
	 * Serializes every unit added by the constructor, in the order it added them.
	 */
	public byte[] packet() {
		return tlv.packet();
	}
}
