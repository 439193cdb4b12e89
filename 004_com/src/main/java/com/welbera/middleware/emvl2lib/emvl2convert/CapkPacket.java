/*
 * Writes an EmvCapk as TLV units using the tag numbers CapkConvert reads. The constructor adds the
 * identifier, index, expiry date, hash, both algorithm bytes and then two key tags whose contents
 * depend on the key type. packet() encodes the result.
 */
package com.welbera.middleware.emvl2lib.emvl2convert;

import com.welbera.middleware.emvl2lib.EmvCapk;
import com.welbera.middleware.emvl2lib.EmvPubkeyType;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;

public class CapkPacket {
    private Tlv tlv = null;
    public CapkPacket(EmvCapk capk) {
        TlvUnit unit = null;
        byte[] value = null;
        tlv = new Tlv();
        
        unit = new TlvUnit(40710, capk.getRid().length, capk.getRid());
        tlv.add(unit);
        
        value = new byte[1];
        value[0] = capk.getIndex();
        unit = new TlvUnit(40738, 1, value);
        tlv.add(unit);

        unit = new TlvUnit(57093, capk.getExpiredDate().length, capk.getExpiredDate());
        tlv.add(unit);

        unit = new TlvUnit(57091, capk.getHashValue().length, capk.getHashValue());
        tlv.add(unit);
        
        value = new byte[1];
        value[0] = capk.getPkAlgorithm();
        unit = new TlvUnit(57095, 1, value);
        tlv.add(unit);

        // Tag 57094 carries the hash algorithm, which CapkConvert does not read back.
        value = new byte[1];
        value[0] = capk.getHashAlgorithm();
        unit = new TlvUnit(57094, 1, value);
        tlv.add(unit);
        // Both key types share tags 57090 and 57092. For RSA they hold the modulus and exponent;
        // for any other type they hold the SM2 key XY and the ECC parameter flag. This mirrors
        // CapkConvert, which passes the same two tags to either key constructor.
        if (capk.getPubkey().getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            unit = new TlvUnit(57090, capk.getRsaModulus().length, capk.getRsaModulus());
            tlv.add(unit);
            unit = new TlvUnit(57092, capk.getRsaExp().length, capk.getRsaExp());
            tlv.add(unit);
        } else {
            unit = new TlvUnit(57090, capk.getSm2KeyXY().length, capk.getSm2KeyXY());
            tlv.add(unit);
            unit = new TlvUnit(57092, capk.getSm2EccParamFlag().length, capk.getSm2EccParamFlag());
            tlv.add(unit);
        }
    }

    public byte[] packet() {
        return tlv.packet();
    }
}
