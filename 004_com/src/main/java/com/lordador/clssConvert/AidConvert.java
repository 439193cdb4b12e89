/*
 * Turns a TLV-encoded contactless AID record, given as bytes or a hex string, into a ClssConfig
 * that getAid returns. AidConvertEx parses the record, copies each known tag into the ClssConfig
 * or a ClssConfigData, and deletes that tag, so the tags that remain are packed back as the kernel
 * config. A two-byte config-bits value is expanded into six boolean flags. AidPacket reverses the
 * mapping.
 */
package com.lordador.clssConvert;

import com.lordador.clsskernel.ClssConfig;
import com.lordador.clsskernel.ClssConfigData;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import com.evretec.utils.HexDump;

/**
 * 用于二进制形式的AID转换
 */
public class AidConvert{
	/**
	 * Null until AidConvertEx finishes. Both constructors run it, and a later call replaces it.
	 */
	private ClssConfig aid = null;

	/**
	 * 提供AID数据到AID SDK内部标准数据结构的对象转换
	 * @param data 输入的AID数据
	 */
	public void AidConvertEx(byte[] data)
	{
		ClssConfig config = new ClssConfig();
		ClssConfigData configData = new ClssConfigData();
		Tlv tlv = new Tlv();
		int bits=0;

		tlv.parse(data);

		TlvUnit tlvUnit = null;
		tlvUnit = tlv.find(ClssConfigTags.TAG_PARAM_AID_AID);
		if (tlvUnit != null && tlvUnit.getLen() > 0){
			config.setAid(tlvUnit.getValue());
			// Deleting each consumed tag keeps it out of the kernel config that is built from the
			// leftover tags at the end.
			tlv.deleteFirstTag(ClssConfigTags.TAG_PARAM_AID_AID);
		}
		tlvUnit = tlv.find(ClssConfigTags.TAG_PARAM_AID_KERNEL_ID);
		if (tlvUnit != null && tlvUnit.getLen() > 0){
			config.setKernelID(getKernelID(tlvUnit.getValue()));
			tlv.deleteFirstTag(ClssConfigTags.TAG_PARAM_AID_KERNEL_ID);
		}
		tlvUnit = tlv.find(ClssConfigTags.TAG_PARAM_AID_PARTIAL_MATCH);
		if (tlvUnit != null && tlvUnit.getLen() > 0){
			// A nonzero first byte sets partial match to true, matching AidPacket, which writes
			// 0x01 for true.
			config.setPartialMatch(tlvUnit.getValue()[0] != 0x00);
			tlv.deleteFirstTag(ClssConfigTags.TAG_PARAM_AID_PARTIAL_MATCH);
		}

		// 配置位为两字节小端
		tlvUnit = tlv.find(ClssConfigTags.TAG_PARAM_AID_CONFIG_BITS);
		// Only an exactly two-byte value is used and removed. Any other length leaves bits at 0,
		// and the tag stays among the leftovers.
		if (tlvUnit != null && tlvUnit.getLen() == 2){
			// The value is little-endian: bytes 01 02 give 0x0201, which later sets the
			// status-check-present (0x1) and extended-selection-present (0x200) flags.
			bits = (tlvUnit.getValue()[0] & 0xFF) | ((tlvUnit.getValue()[1] & 0xFF) << 8);
			tlv.deleteFirstTag(ClssConfigTags.TAG_PARAM_AID_CONFIG_BITS);
		}

		tlvUnit = tlv.find(ClssConfigTags.TAG_PARAM_AID_TERM_FLOOR_LIMIT);
		if (tlvUnit != null && tlvUnit.getLen() > 0){
			configData.setTermFloorLimit(tlvUnit.getValue());
			tlv.deleteFirstTag(ClssConfigTags.TAG_PARAM_AID_TERM_FLOOR_LIMIT);
		}

		tlvUnit = tlv.find(ClssConfigTags.TAG_PARAM_AID_CL_TRANS_LIMIT);
		if (tlvUnit != null && tlvUnit.getLen() > 0){
			configData.setClssTransLimit(tlvUnit.getValue());
			tlv.deleteFirstTag(ClssConfigTags.TAG_PARAM_AID_CL_TRANS_LIMIT);
		}

		tlvUnit = tlv.find(ClssConfigTags.TAG_PARAM_AID_CL_FLOOR_LIMIT);
		if (tlvUnit != null && tlvUnit.getLen() > 0){
			configData.setClssFloorLimit(tlvUnit.getValue());
			tlv.deleteFirstTag(ClssConfigTags.TAG_PARAM_AID_CL_FLOOR_LIMIT);
		}

		tlvUnit = tlv.find(ClssConfigTags.TAG_PARAM_AID_CVM_LIMIT);
		if (tlvUnit != null && tlvUnit.getLen() > 0){
			configData.setCvmRequiredLimit(tlvUnit.getValue());
			tlv.deleteFirstTag(ClssConfigTags.TAG_PARAM_AID_CVM_LIMIT);
		}

		tlvUnit = tlv.find(ClssConfigTags.TAG_PARAM_AID_TTQ);
		if (tlvUnit != null && tlvUnit.getLen() > 0){
			configData.setTTQ(tlvUnit.getValue());
			tlv.deleteFirstTag(ClssConfigTags.TAG_PARAM_AID_TTQ);
		}

		// Only these six bits become flags, and any other set bits are dropped. Flags are only
		// ever set to true here, never cleared.
		if ((bits & ClssConfigTags.CLSS_EP_STATUS_CHECK_PRESENT_BIT) != 0)
			configData.setStatusCheckPresent(true);
		if ((bits & ClssConfigTags.CLSS_EP_STATUS_CHECK_SUPPORT_BIT) != 0)
			configData.setStatusCheckSupport(true);
		if ((bits & ClssConfigTags.CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT) != 0)
			configData.setZeroAmountAllowedPresent(true);
		if ((bits & ClssConfigTags.CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT) != 0)
			configData.setZeroAmountAllowedSupport(true);
		if ((bits & ClssConfigTags.CLSS_EP_EXTENDED_SELECTION_PRESENT_BIT) != 0)
			configData.setExtendedSelectionPresent(true);
		if ((bits & ClssConfigTags.CLSS_EP_EXTENDED_SELECTION_SUPPORT_BIT) != 0)
			configData.setExtendedSelectionSupport(true);

		// The same ClssConfigData is passed for indexes 0 to 3. AidPacket reads only index 0.
		for (int i=0; i<4; i++){
			config.setConfigData(i, configData);
		}
		// Re-encodes whatever tags were not consumed above.
		config.setKernelConfig(tlv.packet());

		this.aid = config;
	}
	
	private int getKernelID(byte[] kernelID){
		// If the first byte has neither 0x40 nor 0x10 set, that byte alone is the ID, so 03 gives
		// 3. Otherwise three bytes are needed, and fewer give 0. For example, 50 00 01 gives
		// 0x500001, and any bytes after the third are ignored.
		if ((kernelID[0] & 0x50) == 0)
			return kernelID[0];
		if (kernelID.length < 3)
			return 0;
		// Bytes are masked to unsigned values before shifting.
		return (kernelID[0] & 0xFF) << 16 | (kernelID[1] & 0xFF) << 8 | (kernelID[2] & 0xFF);
	}

	/**
	 * 提供AID数据到AID SDK内部标准数据结构的对象转换
	 * @param data 输入的AID数据
	 */
	public AidConvert(byte[] data){
		AidConvertEx(data);
	}

	/**
	 * 提供AID数据到AID SDK内部标准数据结构的对象转换
	 * @param data 输入的AID数据（十六进制字符串）
	 */
	public AidConvert(String data){
		byte[] hex = HexDump.hexStringToByteArray(data);
		AidConvertEx(hex);
	}

	/**
	 * 获取转换后的结果
	 * @return	ClssConfig
	 */
	public ClssConfig getAid()
	{
		return this.aid;
	}

}
