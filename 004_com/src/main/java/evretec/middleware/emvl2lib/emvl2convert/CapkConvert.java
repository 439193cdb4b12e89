/*
 * Builds an EmvCapk from a TLV-encoded CA public key record. It takes the RID from 9F06, the index
 * from 9F22, the modulus from DF02 and the exponent from DF04. The first byte of DF07 picks an RSA
 * or SM2 key. Any other value leaves capk null.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import com.evretec.utils.ByteUtil;

import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvPubkey;
import evretec.middleware.emvl2lib.EmvRsaPubkey;
import evretec.middleware.emvl2lib.EmvSm2Pubkey;
import evretec.middleware.tlv.Tlv;
import evretec.middleware.tlv.TlvUnit;
import com.evretec.utils.HexDump;

public class CapkConvert
{
    /**
     * Remains null when the algorithm byte is neither 1 nor 4.
     */
    private EmvCapk capk = null;

    public CapkConvert(byte[] param)
    {
        CapkConvertEx(param);
    }

    public CapkConvert(String param)
    {
        byte[] capkByte = HexDump.hexStringToByteArray(param);
        CapkConvertEx(capkByte);
    }

    public EmvCapk getCapk()
    {
        return capk;
    }

    public void CapkConvertEx(byte[] param)
    {
        Tlv tlv = new Tlv();
        tlv.parse(param);

        TlvUnit ridUnit = tlv.find(0x9F06);
        TlvUnit indexUnit = tlv.find(0x9F22);
        TlvUnit expDateUnit = tlv.find(0xDF05);
        TlvUnit chksumUnit = tlv.find(0xDF03);
        TlvUnit modulUnit = tlv.find(0xDF02);
        TlvUnit expoUnit = tlv.find(0xDF04);
        TlvUnit algrthmUnit = tlv.find(0xDF07);

        EmvPubkey pk;
        // The early return below skips building EmvCapk, so getCapk returns null for unsupported
        // algorithms.
        if (algrthmUnit.getValue()[0] == 1) { //1 RSA , 4 SM2
            pk = new EmvRsaPubkey(modulUnit.getValue(), expoUnit.getValue());
        }
        else if(algrthmUnit.getValue()[0] == 4){
            pk = new EmvSm2Pubkey(modulUnit.getValue(), expoUnit.getValue());
        }
        else {
            return;
        }
        // Only the first byte of the 9F22 value is used as the index, converted to int through
        // ByteUtil.byteToInt.
        capk = new EmvCapk(expDateUnit.getValue(), ridUnit.getValue(),
                ByteUtil.byteToInt(indexUnit.getValue()[0]), pk, chksumUnit.getValue());
    }

}
