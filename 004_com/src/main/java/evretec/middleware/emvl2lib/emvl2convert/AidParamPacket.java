/*
 * Builds a TLV parameter block from one EmvAid. The constructor reads each field of the aid and
 * appends it as a tagged unit to a single Tlv, in the order the calls are written. packet() then
 * returns that Tlv's encoding. Fields guarded by null checks are left out when absent, and every
 * other field is always written.
 */
package evretec.middleware.emvl2lib.emvl2convert;

import com.evretec.utils.HexUtil;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.tlv.Tlv;
import evretec.middleware.tlv.TlvUnit;

public class AidParamPacket {
	
	/**
	 * Filled once by the constructor and read by packet(); never replaced afterwards.
	 */
	private Tlv tlv = null;
	
	/**
	 * aid must be non-null. getAid, getAppVer, the three TAC getters, getFloorLimit,
	 * getThresholdValue, getDefaultDDOL and getRiskManaData must also return non-null arrays,
	 * because their length is read unguarded and a null throws NullPointerException. Each unit's
	 * length is taken from its own array, so values of any size pass through unchanged.
	 */
	public AidParamPacket(EmvAid aid){
		
		// Scratch buffer for the single-byte fields; a fresh array is made for each of them, so no
		// two units are given the same array.
		byte[] temp = null;
		tlv = new Tlv();
		
		TlvUnit aidUnit = new TlvUnit(0x9F06, aid.getAid().length, aid.getAid()); 
		tlv.add(aidUnit);
		
		temp = new byte[1];
		temp[0] = aid.getAppSelIndicator();
		TlvUnit appSelIndicatorUnit = new TlvUnit(0xDF01, 1, temp);
		tlv.add(appSelIndicatorUnit);
		
		TlvUnit appVerUnit = new TlvUnit(0x9F09, aid.getAppVer().length, aid.getAppVer());
		tlv.add(appVerUnit);
		
		TlvUnit tacDefaultUnit = new TlvUnit(0xDF11, aid.getTacDefault().length, aid.getTacDefault());
		tlv.add(tacDefaultUnit);
		
		TlvUnit tacOnlineUnit = new TlvUnit(0xDF12, aid.getTacOnline().length, aid.getTacOnline());
		tlv.add(tacOnlineUnit);
		
		TlvUnit tacDenialUnit = new TlvUnit(0xDF13, aid.getTacDenial().length, aid.getTacDenial());
		tlv.add(tacDenialUnit);
		
		TlvUnit floorLimitUnit = new TlvUnit(0x9F1B, aid.getFloorLimit().length, aid.getFloorLimit());
		tlv.add(floorLimitUnit);
		
		TlvUnit thresholdValueUnit = new TlvUnit(0xDF15, aid.getThresholdValue().length, aid.getThresholdValue());
		tlv.add(thresholdValueUnit);

		// From here through the terminal TTQ, each field is added only when its getter returns
		// non-null; a missing value produces no unit at all rather than an empty one.
		if(aid.getEcLimit()!=null){
			TlvUnit ecLimitUnit = new TlvUnit(0x9F7B, aid.getEcLimit().length, aid.getEcLimit());
			tlv.add(ecLimitUnit);
		}
		
		if(aid.getClOfflineLimit()!=null){
			TlvUnit clOfflineLimitUnit = new TlvUnit(0xDF19,aid.getClOfflineLimit().length,aid.getClOfflineLimit());
			tlv.add(clOfflineLimitUnit);
		}
		
		if(aid.getClLimit()!=null){
			TlvUnit clLimitUnit = new TlvUnit(0xDF20,aid.getClLimit().length,aid.getClLimit());
			tlv.add(clLimitUnit);
		}

		if(aid.getCvmLimit()!=null){
			TlvUnit cvmLimitUnit = new TlvUnit(0xDF21,aid.getCvmLimit().length,aid.getCvmLimit());
			tlv.add(cvmLimitUnit);
		}
		
		if(aid.getTranscurrcode()!=null){
			TlvUnit transCurrencyCodeUnit = new TlvUnit(0x5F2A,aid.getTranscurrcode().length,aid.getTranscurrcode());
			tlv.add(transCurrencyCodeUnit);
		}
		
		if(aid.getTermcountrycode()!=null){
			TlvUnit termCountryCodeUnit = new TlvUnit(0x9F1A,aid.getTermcountrycode().length,aid.getTermcountrycode());
			tlv.add(termCountryCodeUnit);
		}
		
		if(aid.getCap()!=null){
			TlvUnit capUnit = new TlvUnit(0x9F33,aid.getCap().length,aid.getCap());
			tlv.add(capUnit);
		}
	
		if(aid.getAddcap()!=null){
			TlvUnit addCapUnit = new TlvUnit(0x9F40,aid.getAddcap().length,aid.getAddcap());
			tlv.add(addCapUnit);
		}
		
		if(aid.gettermTTQ()!=null){
			TlvUnit termTtqUnit = new TlvUnit(0x9F66,aid.gettermTTQ().length,aid.gettermTTQ());
			tlv.add(termTtqUnit);
		}
		
		temp = new byte[1];
		temp[0] = aid.getType();
		TlvUnit typeUnit = new TlvUnit(0x9F35,temp.length,temp);
		tlv.add(typeUnit);
		
		TlvUnit thresholdValueUnit2 = new TlvUnit(0xDF15,aid.getThresholdValue().length,aid.getThresholdValue());
		tlv.add(thresholdValueUnit2);
		
		// Both percentages pass through HexUtil.ByteToBcd and are stored as one byte, with the
		// length fixed at 1.
		temp = new byte[1];
		temp[0] = HexUtil.ByteToBcd(aid.getMaxTargetPercent());
		TlvUnit maxTargetPercentUnit = new TlvUnit(0xDF16,1,temp);
		tlv.add(maxTargetPercentUnit);
		
		temp = new byte[1];
		temp[0] = HexUtil.ByteToBcd(aid.getTargetPerent());
		TlvUnit targetPercentUnit = new TlvUnit(0xDF17,1,temp);
		tlv.add(targetPercentUnit);

		TlvUnit ddolUnit = new TlvUnit(0xDF14,aid.getDefaultDDOL().length,aid.getDefaultDDOL());
		tlv.add(ddolUnit);
		
		temp = new byte[1];
		temp[0] = aid.getIsSupportOnlinePin();
		TlvUnit onlinePinUnit = new TlvUnit(0xDF18,1,temp);
		tlv.add(onlinePinUnit);
		
		TlvUnit riskManaDataUnit = new TlvUnit(0x9F1D, aid.getRiskManaData().length, aid.getRiskManaData());
		tlv.add(riskManaDataUnit);
		
	}
	
	/**
	 * Returns the encoding of the Tlv built in the constructor; nothing is reread from the aid
	 * here.
	 */
	public byte[] packet(){
		
		return tlv.packet();
	}
}
