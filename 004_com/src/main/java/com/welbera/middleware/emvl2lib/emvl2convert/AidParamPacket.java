/*
 * Does the reverse of AidParamConvert: reads the fields of an EmvAid and writes them as TLV units
 * under the same tag numbers that AidParamConvert looks up. The constructor builds the whole Tlv,
 * and packet() only encodes it. Fields written unconditionally are read for their length, so the
 * aid, version, TAC, floor limit, threshold and default DDOL arrays must be non-null. The optional
 * limit and capability fields are skipped when null.
 */
package com.welbera.middleware.emvl2lib.emvl2convert;

import com.welbera.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;

public class AidParamPacket {
    /**
     * Built once in the constructor and read by packet().
     */
    private Tlv tlv = null;
    public AidParamPacket(final EmvAid aid) {
        TlvUnit unit = null;
        byte[] value = null;

        tlv = new Tlv();
        
        unit = new TlvUnit(40710, aid.getAid().length, aid.getAid());
        tlv.add(unit);

        // A byte field is wrapped in a new one-element array with an explicit length of 1. For
        // example, a selection indicator of 0 becomes tag 57089 with length 1 and value {0}.
        value = new byte[1];
        value[0] = aid.getAppSelIndicator();
        unit = new TlvUnit(57089, 1, value);
        tlv.add(unit);

        unit = new TlvUnit(40713, aid.getAppVer().length, aid.getAppVer());
        tlv.add(unit);

        unit = new TlvUnit(57105, aid.getTacDefault().length, aid.getTacDefault());
        tlv.add(unit);

        unit = new TlvUnit(57106, aid.getTacOnline().length, aid.getTacOnline());
        tlv.add(unit);
        
        unit = new TlvUnit(57107, aid.getTacDenial().length, aid.getTacDenial());
        tlv.add(unit);
        
        unit = new TlvUnit(40731, aid.getFloorLimit().length, aid.getFloorLimit());
        tlv.add(unit);
    
        unit = new TlvUnit(57109, aid.getThresholdValue().length, aid.getThresholdValue());
        tlv.add(unit);
        
        // From here on, each limit and terminal-capability array is added only when its getter
        // returns non-null. This matches AidParamConvert, which leaves these fields null when
        // their tags are absent.
        if (aid.getEcLimit() != null) {
            unit = new TlvUnit(40827, aid.getEcLimit().length, aid.getEcLimit());
            tlv.add(unit);
        }
        
        if (aid.getClOfflineLimit() != null) {
            unit = new TlvUnit(57113, aid.getClOfflineLimit().length, aid.getClOfflineLimit());
            tlv.add(unit);
        }

        if (aid.getClLimit() != null) {
            unit = new TlvUnit(57120, aid.getClLimit().length, aid.getClLimit());
            tlv.add(unit);
        }

        if (aid.getCvmLimit() != null) {
            unit = new TlvUnit(57121, aid.getCvmLimit().length, aid.getCvmLimit());
            tlv.add(unit);
        }

        if (aid.getTranscurrcode() != null) {
            unit = new TlvUnit(24362, aid.getTranscurrcode().length, aid.getTranscurrcode());
            tlv.add(unit);
        }

        if (aid.getTermcountrycode() != null) {
            unit = new TlvUnit(40730, aid.getTermcountrycode().length, aid.getTermcountrycode());
            tlv.add(unit);
        }
        
        if (aid.getCap() != null) {
            unit = new TlvUnit(40755, aid.getCap().length, aid.getCap());
            tlv.add(unit);
        }

        if (aid.getAddcap() != null) {
            unit = new TlvUnit(40768, aid.getAddcap().length, aid.getAddcap());
            tlv.add(unit);
        }

        if (aid.gettermTTQ() != null) {
            unit = new TlvUnit(40806, aid.gettermTTQ().length, aid.gettermTTQ());
            tlv.add(unit);
        }
        
        // Terminal type, both percentages and the online-PIN flag are always written, even when 0.
        // AidParamConvert reads back only the first byte of each of these tags.
        value = new byte[1];
        value[0] = aid.getType();
        unit = new TlvUnit(40757, value.length, value);
        tlv.add(unit);

        unit = new TlvUnit(57109, aid.getThresholdValue().length, aid.getThresholdValue());
        tlv.add(unit);

        value = new byte[1];
        value[0] = aid.getMaxTargetPercent();
        unit = new TlvUnit(57110, 1, value);
        tlv.add(unit);

        value = new byte[1];
        value[0] = aid.getTargetPercent();
        unit = new TlvUnit(57111, 1, value);
        tlv.add(unit);

        // getDefaultDDOL must return non-null here, unlike the optional fields above.
        unit = new TlvUnit(57108, aid.getDefaultDDOL().length, aid.getDefaultDDOL());
        tlv.add(unit);

        value = new byte[1];
        value[0] = aid.getIsSupportOnlinePin();
        unit = new TlvUnit(57112, 1, value);
        tlv.add(unit);

        // Terminal risk data is optional and is added last.
        if (aid.getTermRiskManager() != null) {
            unit = new TlvUnit(40733, aid.getTermRiskManager().length, aid.getTermRiskManager());
            tlv.add(unit);
        }
    }

    /**
     * Hands encoding to Tlv.packet over the units added in the constructor.
     */
    public byte[] packet() {
        return tlv.packet();
    }
}
