/*
 * Turns one TLV-encoded block of EMV application parameters, given as a hex string or raw bytes,
 * into an EmvAid that getData returns. AidParamConvertEx parses the block once into a Tlv. It
 * builds the EmvAid from tags 9F06, DF01 and 9F09, then passes the same Tlv to setLimit, setTac,
 * setRandomTransactionParam and setTermAbilities, which read their own tags and push them into
 * that object. The EmvAid must exist before those helpers run, because each of them calls a method
 * on the aid field.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import com.evretec.utils.HexUtil;
import com.evretec.utils.StringUtil;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.tlv.Tlv;
import evretec.middleware.tlv.TlvUnit;
import com.evretec.utils.HexDump;

public class AidParamConvert
{
    /**
     * Set only inside AidParamConvertEx, which both constructors call, so it is filled by the end
     * of construction unless parsing throws.
     */
    private EmvAid aid = null;

    public AidParamConvert(String aidparam)
    {
        byte[] param = HexDump.hexStringToByteArray(aidparam);
        AidParamConvertEx(param);
    }

    public AidParamConvert(byte[] bytes)
    {
        byte[] param = bytes;
        AidParamConvertEx(param);
    }

    public EmvAid getData()
    {
        return aid;
    }

    /**
     * A missing tag passes null. The locals are named differently from the tags they hold: DF01
     * holds 9F1B, DF02 holds 9F7B, DF11 holds DF19, DF03 holds DF20 and DF12 holds DF21. Because
     * of the argument order, DF20 is passed third and DF19 fourth.
     */
    private void setLimit(Tlv tlv)
    {
        byte[] DF01 = null;
        byte[] DF02 = null;
        byte[] DF03 = null;
        byte[] DF11 = null;
        byte[] DF12 = null;

        TlvUnit tu = tlv.find(0x9F1B);//4
        if (tu != null)
        {
            DF01 = tu.getValue();

        }

        tu = tlv.find(0x9F7B);//5
        if (tu != null)
        {
            DF02 = tu.getValue();
        }
        tu = tlv.find(0xDF19);//6
        if (tu != null)
        {
            DF11 = tu.getValue();
        }
        tu = tlv.find(0xDF20);//7
        if (tu != null)
        {
            DF03 = tu.getValue();
        }
        tu = tlv.find(0xDF21); //8
        if (tu != null)
        {
            DF12 = tu.getValue();
        }
        aid.setLimit(DF01,DF02,DF03,DF11,DF12);
    }

    /**
     * Passes the values of DF11, DF12 and DF13 in that order, with null for any tag that is
     * absent.
     */
    private void setTac(Tlv tlv)
    {
        byte[] DF21 = null;
        byte[] DF22 = null;
        byte[] DF23 = null;
        TlvUnit tu = tlv.find(0xDF11);
        if (tu != null){
            DF21 = tu.getValue();
        }
        tu = tlv.find(0xDF12);
        if (tu != null){
            DF22 = tu.getValue();
        }
        tu = tlv.find(0xDF13);
        if (tu != null){
            DF23 = tu.getValue();
        }
        aid.setTac(DF21,DF22,DF23);
    }

    /**
     * DF15 is passed as it is. DF16 and DF17 each use only their first byte, read as two BCD
     * digits and turned into a binary byte. For example, 0x25 gives "25", then 25, then hex "19",
     * then byte 0x19. An absent tag leaves 0.
     */
    private void setRandomTransactionParam(Tlv tlv)
    {
         byte[] DF25 = null;
         byte DF26 = 0;
         byte DF27 = 0;
        TlvUnit tu = tlv.find(0xDF15);
        if (tu != null){
            DF25 = tu.getValue();
        }
        tu = tlv.find(0xDF16);
        if (tu != null){
            DF26 = tu.getValue()[0];
            int bcd = Integer.valueOf(HexUtil.bcd2Str(new byte[]{DF26}));
            DF26 = StringUtil.hexStr2Bytes(Integer.toHexString(bcd))[0];
        }
        tu = tlv.find(0xDF17);
        if (tu != null){
            DF27 = tu.getValue()[0];
            int bcd = Integer.valueOf(HexUtil.bcd2Str(new byte[]{DF27}));
            DF27 = StringUtil.hexStr2Bytes(Integer.toHexString(bcd))[0];
        }
        aid.setRandomTransactionParam(DF25 , DF26 , DF27);
    }

    /**
     * Reads 5F2A, 9F1A, 9F33, 9F40, 9F35 and 9F66, with null for a missing array tag. 9F35
     * contributes only its first byte and stays 0 when absent.
     */
    private void setTermAbilities(Tlv tlv)
    {
        byte[] DF71 = null;
        byte[] DF72 = null;
        byte[] DF73 = null;
        byte[] DF74 = null;
        byte DF75 = 0;
        byte[] DF76 = null;
        TlvUnit tu = tlv.find(0x5F2A);
        if (tu != null){
            DF71 = tu.getValue();
        }
        tu = tlv.find(0x9F1A);
        if (tu != null){
            DF72 = tu.getValue();
        }
        tu = tlv.find(0x9F33);
        if (tu != null){
            DF73 = tu.getValue();
        }

        tu = tlv.find(0x9F40);
        if (tu != null){
            DF74 = tu.getValue();
        }

        tu = tlv.find(0x9F35);
        if (tu != null){
            DF75 = tu.getValue()[0];
        }

        tu = tlv.find(0x9F66);
        if (tu != null){
            DF76 = tu.getValue();
        }
        aid.setTermAbilities(DF71 ,DF72 ,DF73 ,DF74 ,DF75,DF76);
    }


    /**
     * Public, so it can be called again to replace aid with a fresh object built from another
     * block.
     */
    public void AidParamConvertEx(byte[] param)
    {
        byte[] DF05 = null;
        byte DF70 = 0;
        byte[] DF01 = new byte[]{0x00 ,0x00 ,0x00 ,0x10 ,0x00 ,0x00};
        byte[] acq = null;
        byte[] aids = null;
        byte[] ddol = null;
        byte[] defTdol = null;
        byte[] riskdata = null;
        byte isSpport = 1;

        Tlv tlv = new Tlv();

        tlv.parse(param);

        TlvUnit tu = tlv.find(0x9F06);
        if (tu != null){
            aids = tu.getValue();
        }
        tu = tlv.find(0xDF01);
        // The length check guards the first-byte read. An empty or missing DF01 leaves DF70 at 0.
        if (tu != null && tu.getLen() >= 1){
            DF70 = tu.getValue()[0];
        }
        tu = tlv.find(0x9F09);
        if (tu != null){
            DF05 = tu.getValue();
        }
        aid = new EmvAid(aids,DF70,DF05);


        setLimit(tlv);
        setTac(tlv);
        setRandomTransactionParam(tlv);
        setTermAbilities(tlv);
        // DDOL, risk data, TDOL and acquirer id are set only when their tag is present. Otherwise
        // EmvAid keeps whatever it holds by itself.
        tu = tlv.find(0xDF14);
        if (tu!= null){
            ddol = tu.getValue();
            aid.setDDOL(ddol);
        }

            // Unlike the optional tags around it, online PIN support is always set. It defaults to
            // 1 when DF18 is missing.
            tu = tlv.find(0xDF18);
            if (tu != null) {
                isSpport = tu.getValue()[0];
            }
            aid.setIsSupportOnlinePin(isSpport);

        tu = tlv.find(0x9F1D);
        if (tu != null){
            riskdata = tu.getValue();
            aid.setRiskManaData(riskdata);
        }

        tu = tlv.find(0x97);
        if (tu!= null){
            defTdol = tu.getValue();
            aid.setDefaultTDOL(defTdol);
        }
        tu = tlv.find(0x9F01);
        if (tu != null){
            acq = tu.getValue();
            aid.setAcq_id(acq);
        }
    }
}
