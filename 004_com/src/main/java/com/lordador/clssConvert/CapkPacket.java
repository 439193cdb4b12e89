/*
 * Encodes a ClssCapk as TLV, the inverse of CapkConvert. The constructor adds the RID, index,
 * expiry, hash value, public-key algorithm and hash algorithm, then the key material in the layout
 * of the key's type. packet encodes the list in that order.
 */
package com.lordador.clssConvert;

import com.lordador.clsskernel.ClssCapk;
import com.lordador.clsskernel.ClssPubkeyType;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;

public class CapkPacket
{

	private Tlv tlv = null;
	public CapkPacket(ClssCapk capk)
	{

		TlvUnit tlvUnit = null;

		tlv = new Tlv();

		tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_CAPK_RID, capk.getRid().length, capk.getRid());
		tlv.add(tlvUnit);

		// The index and both algorithm identifiers are each written as a single byte.
		byte[] buf = new byte[1];
		buf[0] = capk.getIndex();
		tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_CAPK_INDEX, buf.length, buf);
		tlv.add(tlvUnit);

		tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_CAPK_EXPIRED_DATE, capk.getExpiredDate().length, capk.getExpiredDate());
		tlv.add(tlvUnit);

		tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_CAPK_PK_VALUE2, capk.getHashValue().length, capk.getHashValue());
		tlv.add(tlvUnit);

		buf = new byte[1];
		buf[0] = capk.getPkAlgorithm();
		tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_CAPK_PK_ALG, buf.length, buf);
		tlv.add(tlvUnit);

		buf = new byte[1];
		buf[0] = capk.getHashAlgorithm();
		tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_CAPK_HASH_ALG, buf.length, buf);
		tlv.add(tlvUnit);

		// For RSA, 0xDF02 holds the modulus and 0xDF04 the exponent. For any other type they hold
		// the SM2 key XY and its ECC parameter flag, the same pair that CapkConvert passes to
		// ClssSm2Pubkey.
		if (capk.getPubkey().getEmvType().equals(ClssPubkeyType.EMV_PK_RSA)) {
			tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_CAPK_PK_VALUE1, capk.getRsaModulus().length, capk.getRsaModulus());
			tlv.add(tlvUnit);

			tlvUnit = new TlvUnit(0xDF04, capk.getRsaExp().length, capk.getRsaExp());
			tlv.add(tlvUnit);
		}else{
			tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_CAPK_PK_VALUE1, capk.getSm2KeyXY().length, capk.getSm2KeyXY());
			tlv.add(tlvUnit);

			tlvUnit = new TlvUnit(0xDF04, capk.getSm2EccParamFlag().length, capk.getSm2EccParamFlag());
			tlv.add(tlvUnit);
		}
	}
	
	public byte[] packet(){
		return tlv.packet();
	}

}
