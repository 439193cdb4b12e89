/*
 * Decodes a BER-TLV block describing a certification authority public key into an EmvCapk. The
 * RID, index, expiry, hash, key value, exponent and algorithm tags are all required; if any is
 * missing, or the index or algorithm value is empty, conversion returns early and getCapk() yields
 * null.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvPubkey;
import evretec.middleware.emvl2lib.EmvRsaPubkey;
import evretec.middleware.emvl2lib.EmvSm2Pubkey;
import evretec.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import com.evretec.utils.HexDump;

public class CapkConvert {
    /**
     * Stays null until a complete record has been decoded.
     */
    private EmvCapk capk = null;

    public void CapkConvertEx(byte[] capkTlv) {       
        Tlv tlv = null; 

        tlv = new Tlv();
        tlv.parse(capkTlv);
        TlvUnit tlvRid = null;
        TlvUnit tlvIndex = null;
        TlvUnit tlvExpiredData = null;
        TlvUnit tlvHash = null;
        TlvUnit tlvModulus = null;
        TlvUnit tlvExp = null;
        TlvUnit tlvAlg = null;
        
        tlvRid = tlv.find(0x9F06);
        tlvIndex = tlv.find(0x9F22);
        tlvExpiredData = tlv.find(0xDF05);
        tlvHash = tlv.find(0xDF03);
        tlvModulus = tlv.find(0xDF02);
        tlvExp = tlv.find(0xDF04);
        tlvAlg = tlv.find(0xDF07);

        if (tlvRid == null || tlvIndex == null || tlvExpiredData == null || tlvHash == null
                || tlvModulus == null || tlvExp == null || tlvAlg == null
                || tlvIndex.getLen() < 1 || tlvAlg.getLen() < 1) {
            return;
        }
  
        EmvPubkey pk = null;
        // Algorithm byte 1 selects RSA; any other value builds an SM2 key from the same two
        // fields, DF02 and DF04.
        if (tlvAlg.getValue()[0] == 1) {
            pk = new EmvRsaPubkey(tlvModulus.getValue(), tlvExp.getValue());
        } else {
            pk = new EmvSm2Pubkey(tlvModulus.getValue(), tlvExp.getValue());
        }
        
        // Only the first byte of the 9F22 value is kept as the key index.
        capk = new EmvCapk(tlvExpiredData.getValue(), tlvRid.getValue(), tlvIndex.getValue()[0], pk, tlvHash.getValue());

    }

	public CapkConvert(String capkTlvStr) {
		byte[] capkTlv = HexDump.hexStringToByteArray(capkTlvStr);
    	CapkConvertEx(capkTlv);
    }
	
	public CapkConvert(byte[] capkTlv) {
    	CapkConvertEx(capkTlv);;
    }
	
    public EmvCapk getCapk() {
        return capk;
    }
}
