/*
 * Decodes a BER-TLV block of application parameters, given as raw bytes or a hex string, into an
 * EmvAid. Each constructor runs AidParamConvertEx, which parses the block once and builds the
 * EmvAid from the identifier (9F06), selection indicator (DF01) and version (9F09). It then fills
 * limits, action codes, random-selection settings and the DDOL from the same parsed Tlv. A tag
 * absent from the input leaves its setting null, or zero for single-byte settings, so partial
 * input still yields an object.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.tlv.Tlv;
import evretec.middleware.tlv.TlvUnit;
import com.evretec.utils.HexDump;

public class AidParamConvert {
    /**
     * Created anew by every AidParamConvertEx call; the set helpers write into it, so they can
     * only run after it exists.
     */
    private EmvAid aid = null;
     public EmvAid getData() {
         return aid;
     }
    /**
     * Each of the five limits is looked up independently, so a missing tag passes null for that
     * limit alone.
     */
    private void setLimit(Tlv tlv) {
        byte[] floorLimit = null;
        byte[] ecLimit = null;
        byte[] clLimit = null;
        byte[] clOfflineLimit = null;
        byte[] cvmLimit = null;
        TlvUnit unit;
        unit = tlv.find(0x9F1B);
        if (unit != null) {
            floorLimit = unit.getValue();
        }
        unit = tlv.find(0x9F7B);
        if (unit != null) {
            ecLimit = unit.getValue();
        }
        unit = tlv.find(0xDF19);
        if (unit != null) {
            clOfflineLimit = unit.getValue();
        }
        unit = tlv.find(0xDF20);
        if (unit != null) {
        	clLimit = unit.getValue();
        }
        unit = tlv.find(0xDF21);
        if (unit != null) {
        	cvmLimit = unit.getValue();
        }
        aid.setLimit(floorLimit, ecLimit, clLimit, clOfflineLimit, cvmLimit);
    }
    private void setTac(Tlv tlv) {
        byte[] tacDefault = null;
        byte[] tacOnline = null;
        byte[] tacDenial = null;        
        TlvUnit unit;
        unit = tlv.find(0xDF11);
        if (unit != null) {
        	tacDefault = unit.getValue();
        }
        unit = tlv.find(0xDF12);
        if (unit != null) {
        	tacOnline = unit.getValue();
        }
        unit = tlv.find(0xDF13);
        if (unit != null) {
        	tacDenial = unit.getValue();
        }
        aid.setTac(tacDefault, tacOnline, tacDenial);
    }
    private void setRandomTransactionParam(Tlv tlv) {
	    byte[] thresholdValue = null;
	    byte maxTargetPercent = 0;
	    byte targetPerent = 0;
        TlvUnit unit;

        unit = tlv.find(0xDF15);
        if (unit != null) { 
        	thresholdValue = unit.getValue();
        }
        unit = tlv.find(0xDF16);
        // Only the first byte of the value is used; a present but empty DF16 or DF17 leaves the
        // percentage at zero.
        if (unit != null && unit.getLen() >= 1) { 
        	maxTargetPercent = unit.getValue()[0];
        }
        unit = tlv.find(0xDF17);
        if (unit != null && unit.getLen() >= 1) { 
        	targetPerent = unit.getValue()[0];
        }
        aid.setRandomTransactionParam(thresholdValue, maxTargetPercent, targetPerent);
    }
    public void AidParamConvertEx(byte[] aidTlv) {
        Tlv tlv = null;
        byte []limit = {0x00, 0x00, 0x00, 0x10, 0x00, 0x00};
        byte []aidStr = null;
        byte []appVer = null;
        byte appSelIndicator = 0;
        
        tlv = new Tlv();
        // Parsing stops at the first unit that fails to decode, so any tags after it are treated
        // as absent below.
        tlv.parse(aidTlv);
        TlvUnit unit;

        unit = tlv.find(0x9F06);
        if (unit != null) {
            aidStr = unit.getValue();
        }
        unit = tlv.find(0xDF01);
        if (unit != null) { 
            if (unit.getLen() >= 1) {
            	appSelIndicator = unit.getValue()[0];
            }            
        }
        
        unit = tlv.find(0x9F09);
        if (unit != null) {
        	appVer = unit.getValue();
        }
        // Built before the helpers below because each of them calls setters on this object.
        aid = new EmvAid(aidStr, appSelIndicator, appVer );
        
        setLimit(tlv);
        setTac(tlv);
        setRandomTransactionParam(tlv);        
 
        unit = tlv.find(0xDF14);
        if (unit != null) {
            aid.setDDOL(unit.getValue());
        }

    }
	public AidParamConvert(String aidStr) {
		byte[] aidTlv = HexDump.hexStringToByteArray(aidStr);
    	AidParamConvertEx(aidTlv);
    }
	
	public AidParamConvert(byte[] aidTlv) {
    	AidParamConvertEx(aidTlv);
    }
}
