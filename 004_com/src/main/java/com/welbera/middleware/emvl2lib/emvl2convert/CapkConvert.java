/*
 * Parses a TLV-encoded byte array or hex string describing a certification authority public key
 * into an EmvCapk. It looks up seven tags and chooses the public key class from the first byte of
 * the algorithm tag. It then builds the EmvCapk from the remaining values, which getCapk returns.
 */
package com.welbera.middleware.emvl2lib.emvl2convert;

import com.welbera.middleware.emvl2lib.EmvCapk;
import com.welbera.middleware.emvl2lib.EmvPubkey;
import com.welbera.middleware.emvl2lib.EmvRsaPubkey;
import com.welbera.middleware.emvl2lib.EmvSm2Pubkey;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import com.evretec.utils.HexDump;

public class CapkConvert {
    private EmvCapk capk = null;

    /**
     * All seven tags are looked up before the algorithm check, and their values are read without
     * null checks, so each tag must be present in data.
     */
    public void CapkConvertEx(final byte[] data) {
        EmvPubkey pubkey = null;
        final Tlv tlv = new Tlv();
        tlv.parse(data);
        final TlvUnit rid = tlv.find(40710);
        final TlvUnit index = tlv.find(40738);
        final TlvUnit expiredDate = tlv.find(57093);
        final TlvUnit hashValue = tlv.find(57091);
        final TlvUnit modulus = tlv.find(57090);
        final TlvUnit exponent = tlv.find(57092);
        final TlvUnit pkAlgorithm = tlv.find(57095);
        // 1 = RSA, 4 = SM2; any other algorithm leaves capk unset
        if (pkAlgorithm.getValue()[0] == 1) {
            pubkey = new EmvRsaPubkey(modulus.getValue(), exponent.getValue());
        } else if (pkAlgorithm.getValue()[0] == 4) {
            pubkey = new EmvSm2Pubkey(modulus.getValue(), exponent.getValue());
        } else {
            return;
        }
        // Only the first byte of the index tag's value is used.
        capk = new EmvCapk(expiredDate.getValue(), rid.getValue(), index.getValue()[0], pubkey, hashValue.getValue());
    }

    public CapkConvert(final byte[] data) {
        CapkConvertEx(data);
    }

    /**
     * Converts the hex text with HexDump, then follows the byte-array path.
     */
    public CapkConvert(final String data) {
        final byte[] temp = HexDump.hexStringToByteArray(data);
        CapkConvertEx(temp);
    }

    /**
     * Returns null when the algorithm byte was neither 1 nor 4.
     */
    public EmvCapk getCapk() {
        return capk;
    }
}
