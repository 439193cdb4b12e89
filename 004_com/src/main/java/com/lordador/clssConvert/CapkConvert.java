/*
 * Decodes a TLV CAPK record, given as bytes or a hex string, into a ClssCapk that getCapk returns.
 * CapkConvertEx looks up the RID, index, expiry, hash and key tags. It builds an RSA or SM2 public
 * key from them and wraps everything in one ClssCapk. CapkPacket produces the matching layout.
 */
package com.lordador.clssConvert;

import com.lordador.clsskernel.ClssCapk;
import com.lordador.clsskernel.ClssPubkey;
import com.lordador.clsskernel.ClssRsaPubkey;
import com.lordador.clsskernel.ClssSm2Pubkey;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import com.evretec.utils.HexDump;

/**
 * 用于二进制形式的CAPK转换
 */
public class CapkConvert{
	private ClssCapk capk = null;

	/**
	 * 提供CAPK数据到CAPK SDK内部标准数据结构的对象转换
	 * @param data 输入的CAPK数据
	 */
	public void CapkConvertEx(byte[] data)
	{
		Tlv tlv = null;

		tlv = new Tlv();
		tlv.parse(data);

		// Every tag found here is used without a null check, so the input is expected to carry all
		// of them.
		TlvUnit rid = tlv.find(ClssConfigTags.TAG_PARAM_CAPK_RID);
		TlvUnit index = tlv.find(ClssConfigTags.TAG_PARAM_CAPK_INDEX);
		TlvUnit expiredData = tlv.find(ClssConfigTags.TAG_PARAM_CAPK_EXPIRED_DATE);
		TlvUnit hash = tlv.find(ClssConfigTags.TAG_PARAM_CAPK_PK_VALUE2);
		TlvUnit modulus = tlv.find(ClssConfigTags.TAG_PARAM_CAPK_PK_VALUE1);
		TlvUnit exp = tlv.find(0xDF04);
		TlvUnit alg = tlv.find(ClssConfigTags.TAG_PARAM_CAPK_PK_ALG);

		ClssPubkey pk = null;
		// Algorithm byte 1 selects RSA, and any other value is treated as SM2. In both cases
		// 0xDF04 supplies the second key component.
		if (alg.getValue()[0] == 1)
			pk = new ClssRsaPubkey(modulus.getValue(), exp.getValue());
		else
			pk = new ClssSm2Pubkey(modulus.getValue(), exp.getValue());

		// Only the first byte of the index tag is kept.
		this.capk = new ClssCapk(expiredData.getValue(), rid.getValue(), index.getValue()[0], pk, hash.getValue());
	}

	/**
	 * 提供CAPK数据到CAPK SDK内部标准数据结构的对象转换
	 * @param data 输入的CAPK数据
	 */
	public CapkConvert(byte[] data){
		CapkConvertEx(data);
	}

	/**
	 * 提供CAPK数据到CAPK SDK内部标准数据结构的对象转换
	 * @param data 输入的CAPK数据（十六进制字符串）
	 */
	public CapkConvert(String data){
		byte[] hex = HexDump.hexStringToByteArray(data);
		CapkConvertEx(hex);
	}

	/**
	 * 获取转换后的结果
	 * @return	ClssCapk
	 */
	public ClssCapk getCapk()
	{
		return this.capk;
	}

}
