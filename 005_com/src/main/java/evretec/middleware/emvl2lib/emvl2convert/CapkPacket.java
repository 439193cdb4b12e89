/*
 * Encodes an EmvCapk into a BER-TLV byte block carrying the tags CapkConvert reads, plus a hash
 * algorithm byte under DF06. The constructor adds units in a fixed order and packet() serializes
 * them in that order.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvPubkeyType;
import evretec.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;

public class CapkPacket {
    private Tlv tlv = null;

    public CapkPacket(final EmvCapk capk) {
        TlvUnit tlvUnit = null;

        tlv = new Tlv();
        tlvUnit = new TlvUnit(0x9F06, capk.getRid().length, capk.getRid());
        tlv.add(tlvUnit);
        // Index and both algorithm identifiers are single bytes, each wrapped in its own one-byte
        // array.
        byte[] buf = new byte[1];
        buf[0] = capk.getIndex();
        tlvUnit = new TlvUnit(0x9F22, 1, buf);
        tlv.add(tlvUnit);         
        tlvUnit = new TlvUnit(0xDF05, 
                capk.getExpiredDate().length, capk.getExpiredDate());
        tlv.add(tlvUnit);

        tlvUnit = new TlvUnit(0xDF03, 
                capk.getHashValue().length, capk.getHashValue());
        tlv.add(tlvUnit);
        buf = new byte[1];
        buf[0] = capk.getPkAlgorithm();
        tlvUnit = new TlvUnit(0xDF07, 1, buf);
        tlv.add(tlvUnit);                
        buf = new byte[1];
        buf[0] = capk.getHashAlgorithm();
        tlvUnit = new TlvUnit(0xDF06, 1, buf);
        tlv.add(tlvUnit);                

        // The key's type, not the algorithm byte, chooses what goes under DF02 and DF04: modulus
        // and exponent for RSA, otherwise the SM2 point and parameter flag under the same two
        // tags.
        if (capk.getPubkey().getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            tlvUnit = new TlvUnit(0xDF02,
                    capk.getRsaModulus().length, capk.getRsaModulus());
            tlv.add(tlvUnit);
            tlvUnit = new TlvUnit(0xDF04, capk.getRsaExp().length, capk.getRsaExp());
            tlv.add(tlvUnit);
        } else {
            tlvUnit = new TlvUnit(0xDF02,
                    capk.getSm2KeyXY().length, capk.getSm2KeyXY());
            tlv.add(tlvUnit);
            tlvUnit = new TlvUnit(0xDF04, capk.getSm2EccParamFlag().length, capk.getSm2EccParamFlag());
            tlv.add(tlvUnit);
        }
    }
    
    public byte[] packet() {
        return tlv.packet();
    }
}
