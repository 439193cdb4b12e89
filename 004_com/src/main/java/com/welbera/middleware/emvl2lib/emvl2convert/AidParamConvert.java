/*
 * Turns a TLV-encoded byte array or hex string of application parameters into an EmvAid. The entry
 * method parses the input once and creates the EmvAid from the identifier, selection indicator and
 * version. It then passes the same parsed Tlv to four private helpers, which look up more tags and
 * call setters on the shared aid field. DDOL and online-PIN support are set last. A tag that is
 * absent becomes a null array or a zero byte.
 */
package com.welbera.middleware.emvl2lib.emvl2convert;

import com.welbera.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import com.evretec.utils.HexDump;

public class AidParamConvert {
    /**
     * Null until AidParamConvertEx runs. Each run replaces it with a new EmvAid.
     */
    private EmvAid aid = null;

    public EmvAid getData() {
        return aid;
    }
    
    /**
     * Looks up five limit tags and passes them to EmvAid.setLimit, with null for any missing tag.
     * The argument order differs from the lookup order: the value from tag 57120 goes before the
     * one from tag 57113.
     */
    private void setLimit(final Tlv tlv) {
        byte[] FloorLimit = null;
        byte[] EclimitNeed = null;
        byte[] ClessOfflineLimitNeed = null;
        byte[] ClessTransLir = null;
        byte[] CdCvmlimit = null;
        TlvUnit unit = tlv.find(40731);
        if (unit !=null) {
            FloorLimit = unit.getValue();
        }
        unit = tlv.find(40827);
        if (unit !=null) {
            EclimitNeed = unit.getValue();
        }
    
        unit = tlv.find(57113);
        if (unit !=null) {
            ClessOfflineLimitNeed = unit.getValue();
        }
        
        unit = tlv.find(57120);
        if (unit !=null) {
            ClessTransLir = unit.getValue();
        }

        unit = tlv.find(57121);
        if (unit !=null) {
            CdCvmlimit = unit.getValue();
        }
        aid.setLimit(FloorLimit, EclimitNeed, ClessTransLir, ClessOfflineLimitNeed, CdCvmlimit);
    }

    /**
     * Each of the three TAC arrays is passed as found, or as null when its tag is absent.
     */
    private void setTac(final Tlv tlv) {
        byte[] tacDefault = null;
        byte[] tacOnline = null;
        byte[] tacDenial = null;
        TlvUnit unit = tlv.find(57105);
        if (unit !=null) {
            tacDefault = unit.getValue();
        }
        
        unit = tlv.find(57106);
        if (unit !=null) {
            tacOnline = unit.getValue();
        }
 
        unit = tlv.find(57107);
        if (unit !=null) {
            tacDenial = unit.getValue();
        }

        aid.setTac(tacDefault,tacOnline,tacDenial);
    }

    /**
     * The threshold is kept as a whole array. Each percentage is the first byte of its tag's value
     * and stays 0 when the tag is absent.
     */
    private void setRandomTransactionParam(final Tlv tlv) {
        byte[] thresholdValue = null;
        byte maxTargetPercent = 0;
        byte targetPercent = 0;
        TlvUnit unit = tlv.find(57109);
        if (unit !=null) {
            thresholdValue = unit.getValue();
        }
        
        unit = tlv.find(57110);
        if (unit !=null) {
            maxTargetPercent = unit.getValue()[0];
        }

        unit = tlv.find(57111);
        if (unit !=null) {
            targetPercent = unit.getValue()[0];
        }
        aid.setRandomTransactionParam(thresholdValue,maxTargetPercent,targetPercent);
    }

    /**
     * Terminal type is a single byte, the first of tag 40757's value, or 0 if the tag is absent.
     * The other six settings are whole arrays or null. All seven are passed by position, so
     * swapping two arguments would store a value under the wrong setting without any error.
     */
    private void setTermAbilities(final Tlv tlv) {
        byte[] transCurrencyCode = null;
        byte[] termCountryCode = null;
        byte[] cap = null;
        byte[] addCap = null;
        byte terminalType = 0;
        byte[] termTtq = null;
        byte[] terminalRiskData = null;
        TlvUnit unit = tlv.find(24362);
        if (unit !=null) {
            transCurrencyCode = unit.getValue();
        }
         
        unit = tlv.find(40730);
        if (unit !=null) {
            termCountryCode = unit.getValue();
        }
           
        unit = tlv.find(40755);
        if (unit !=null) {
            cap = unit.getValue();
        }
            
        unit = tlv.find(40768);
        if (unit !=null) {
            addCap = unit.getValue();
        }
        
        unit = tlv.find(40757);
        if (unit !=null) {
            terminalType = unit.getValue()[0];
        }

        unit = tlv.find(40806);
        if (unit !=null) {
            termTtq = unit.getValue();
        }
        unit = tlv.find(40733);
        if (unit !=null) {
            terminalRiskData = unit.getValue();
        }
        aid.setTermAbilities(transCurrencyCode,termCountryCode,cap,addCap,terminalType,termTtq,terminalRiskData);
    }

    /**
     * The whole conversion runs in the constructor, and getData returns the result.
     */
    public AidParamConvert(final byte[] aidarr) {
        AidParamConvertEx(aidarr);
    }

    /**
     * Public, so it can be called again on an existing instance. Each call parses a fresh Tlv and
     * replaces aid, so nothing from an earlier call is kept.
     */
    public void AidParamConvertEx(final byte[] aidarr) {
        byte[] aidBytes = null;
        byte[] appVersion = null;
        byte appSelIndicator = 0;
        // online PIN is supported unless the parameters say otherwise
        byte isSupportOnlinePin = 1;
        final Tlv tlv = new Tlv();
        tlv.parse(aidarr);
        TlvUnit unit = tlv.find(40710);
        if (unit !=null) {
           aidBytes = unit.getValue();
        }

        unit = tlv.find(57089);
        // This is the only single-byte tag whose length is checked. A zero-length value leaves the
        // indicator at 0.
        if (unit !=null && unit.getLen() >= 1) {
           appSelIndicator = unit.getValue()[0];
        }

        unit = tlv.find(40713);
        if (unit !=null) {
           appVersion = unit.getValue();
        }
        
        // Must come before the helper calls below, because each of them calls setters on aid.
        aid = new EmvAid(aidBytes,appSelIndicator,appVersion);
    
        setLimit(tlv);
        setTac(tlv);
        setRandomTransactionParam(tlv);
        setTermAbilities(tlv);
        
        // setDDOL is called only when tag 57108 is present, so an absent tag means the setter is
        // never called.
        unit = tlv.find(57108);
        if (unit !=null) {
           aid.setDDOL(unit.getValue());
        }
        
        unit = tlv.find(57112);
        if (unit !=null) {
           isSupportOnlinePin = unit.getValue()[0];
        }
        // Unlike setDDOL, this is always called: with 1 when tag 57112 is absent, or with the
        // tag's first byte when it is present.
        aid.setIsSupportOnlinePin(isSupportOnlinePin);
    }

    /**
     * Converts the hex text to bytes with HexDump, then follows the same path as the byte-array
     * constructor.
     */
    public AidParamConvert(final String aidStr) {
        final byte[] aidarr = HexDump.hexStringToByteArray(aidStr);
        AidParamConvertEx(aidarr);
    }
}
