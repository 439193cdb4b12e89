/*
 * Encodes an EmvAid back into a BER-TLV byte block that AidParamConvert can read. The constructor
 * adds one unit per field to a Tlv in a fixed order, and packet() serializes the units in that
 * order. Identifier, version, action codes, floor limit, threshold and DDOL are read through
 * .length, so they must be non-null; the four optional limits are skipped when null.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.tlv.Tlv;
import evretec.middleware.tlv.TlvUnit;

public class AidParamPacket {
    private Tlv tlv = null;

    public AidParamPacket(EmvAid aid) {
        TlvUnit tlvUnit = null;

        tlv = new Tlv();
        tlvUnit = new TlvUnit(0x9F06, aid.getAid().length, aid.getAid());
        tlv.add(tlvUnit);
        // Single-byte fields are wrapped in a one-byte array so each unit carries a value array
        // whose length matches its declared length.
        byte[] buf = new byte[1];
        buf[0] = aid.getAppSelIndicator();
        tlvUnit = new TlvUnit(0xDF01, 1, buf);
        tlv.add(tlvUnit);         
        tlvUnit = new TlvUnit(0x9F09, 
                aid.getAppVer().length, aid.getAppVer());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(0xDF11, 
                aid.getTacDefault().length, aid.getTacDefault());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(0xDF12, 
                aid.getTacOnline().length, aid.getTacOnline());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(0xDF13, 
                aid.getTacDenial().length, aid.getTacDenial());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(0x9F1B, 
                aid.getFloorLimit().length, aid.getFloorLimit());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(0xDF15,
        		aid.getThresholdValue().length, aid.getThresholdValue());
        tlv.add(tlvUnit);
        // EC, contactless offline, contactless and CVM limits are optional; leaving their tags out
        // makes AidParamConvert read them back as null.
        if (aid.getEcLimit() != null) {
            tlvUnit = new TlvUnit(0x9F7B, 
                    aid.getEcLimit().length, aid.getEcLimit());
            tlv.add(tlvUnit);
        }
        if (aid.getClOfflineLimit() != null) {
        	tlvUnit = new TlvUnit(0xDF19, aid.getClOfflineLimit().length, aid.getClOfflineLimit());
            tlv.add(tlvUnit);
        }

        if (aid.getClLimit() != null) {
        	tlvUnit = new TlvUnit(0xDF20,aid.getClLimit().length, aid.getClLimit());
            tlv.add(tlvUnit);
        }
        
        if (aid.getCvmLimit() != null) {
            tlvUnit = new TlvUnit(0xDF21,
            		aid.getCvmLimit().length, aid.getCvmLimit());
            tlv.add(tlvUnit);
        }       
        
        tlvUnit = new TlvUnit(0xDF15,
				aid.getThresholdValue().length, aid.getThresholdValue());
        tlv.add(tlvUnit);
	    buf = new byte[1];
	    buf[0] = aid.getMaxTargetPercent();
	    tlvUnit = new TlvUnit(0xDF16, 1, buf);
	    tlv.add(tlvUnit);
	    buf = new byte[1];
	    buf[0] = aid.getTargetPerent();
	    tlvUnit = new TlvUnit(0xDF17, 1, buf);
	    tlv.add(tlvUnit);
	    
	    tlvUnit = new TlvUnit(0xDF14, aid.getDefaultDDOL().length, aid.getDefaultDDOL());
	    tlv.add(tlvUnit);
  
    }
    
    /**
     * Returns a new array holding every added unit in insertion order, or null if Tlv.packet fails
     * to write a unit.
     */
    public byte[] packet() {
        return tlv.packet();
    }
 
}
