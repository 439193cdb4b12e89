/*
 * Carries a MAC value and its KSN as two strings, each stored and returned as given; toString
 * joins both for logging.
 */
package com.evretec.smartposapi.ped;

/**
 * MAC计算结果
 */
public class MACResult {
	private String MAC;
	private String KSN;
	public String getMAC() {
		return MAC;
	}
	public void setMAC(String mAC) {
		MAC = mAC;
	}
	public String getKSN() {
		return KSN;
	}
	public void setKSN(String kSN) {
		KSN = kSN;
	}
	@Override
	public String toString() {
		return "MACResult [MAC=" + MAC + ", KSN=" + KSN + "]";
	}
	
	
}
