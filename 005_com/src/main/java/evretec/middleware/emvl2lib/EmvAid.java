/*
 * Carries the configuration of one EMV application ID as a mutable holder: the constructor sets
 * the identifier, selection indicator and version, and four setters fill related groups of values
 * afterwards. Arrays are stored and returned by reference, so changing a caller's array later
 * changes this object too. Fields whose setter never runs stay null or zero. EmvApi passes
 * instances to addAid and returns them from readFirstAid, readNextAid and getAid.
 */
package evretec.middleware.emvl2lib;

import java.util.Arrays;

/**
 * AID
 */
public class EmvAid {


	/////////////////////////////////////////////////////////////////
	// 参数
	/////////////////////////////////////////////////////////////////
	private byte[] aid;
	private byte appSelIndicator;
	private byte[] appVer;
	private byte[] tacDefault;
	private byte[] tacOnline;
	private byte[] tacDenial;
	private byte[] floorLimit;
	private byte[] thresholdValue;
	private byte maxTargetPercent;
	private byte targetPerent;
	private byte[] defaultDDOL;
	private byte[] ecLimit;
	private byte[] clLimit;
	private byte[] clOfflineLimit;
	private byte[] cvmLimit;

	/**
	 * Only these three values are required; every other field stays null or zero until its setter
	 * runs.
	 */
	public EmvAid(byte[] aid, byte appSelIndicator , byte[] appVer) {
		this.aid = aid;
		this.appSelIndicator = appSelIndicator;
		this.appVer = appVer;
	}

	/**
	 * 设置TAC
	 */
	public void setTac(byte[] tacDefault, byte[] tacOnline, byte[] tacDenial) {
		// All three action codes are replaced together, so passing null for one clears a value set
		// earlier.
		this.tacDefault = tacDefault;
		this.tacOnline = tacOnline;
		this.tacDenial = tacDenial;
	}

	/**
	 * 设置限额
	 */
	public void setLimit(byte[] floorLimit, byte[] ecLimit, byte[] clLimit, byte[] clOfflineLimit, byte[] cvmLimit) {
		// Each call overwrites all five limits, so one limit cannot be set without supplying the
		// other four.
		this.floorLimit = floorLimit;
		this.ecLimit = ecLimit;
		this.clLimit = clLimit;
		this.clOfflineLimit = clOfflineLimit;
		this.cvmLimit = cvmLimit;
	}

	/**
	 * 设置默认DDOL
	 */
	public void setDDOL(byte[] defaultDDOL) {
		this.defaultDDOL = defaultDDOL;
	}
	
	/**
	 * 设置随机交易参数
	 */
	public void setRandomTransactionParam(byte[] thresholdValue, byte maxTargetPercent, byte targetPerent) {
		// The two percentage values are stored as signed bytes, so a value above 127 reads back
		// negative from the getters.
		this.thresholdValue = thresholdValue;
		this.maxTargetPercent = maxTargetPercent;
		this.targetPerent = targetPerent;
	}

	


	// -------------------------------------------------- ------------
	// 访问函数定义
	// -------------------------------------------------- ------------

	public byte[] getAid() {
		return aid;
	}

	public byte getAppSelIndicator() {
		return appSelIndicator;
	}

	public byte getMaxTargetPercent() {
		return maxTargetPercent;
	}

	public byte getTargetPerent() {
		return targetPerent;
	}

	public byte[] getAppVer() {
		return appVer;
	}

	public byte[] getClLimit() {
		return clLimit;
	}

	public byte[] getDefaultDDOL() {
		return defaultDDOL;
	}

	public byte[] getEcLimit() {
		return ecLimit;
	}

	public byte[] getClOfflineLimit() {
		return clOfflineLimit;
	}

	public byte[] getCvmLimit() {
		return cvmLimit;
	}

	public byte[] getFloorLimit() {
		return floorLimit;
	}

	public byte[] getTacDefault() {
		return tacDefault;
	}

	public byte[] getTacDenial() {
		return tacDenial;
	}

	public byte[] getTacOnline() {
		return tacOnline;
	}

	public byte[] getThresholdValue() {
		return thresholdValue;
	}

	@Override
	public String toString() {
		// Arrays.toString prints unset arrays as null and bytes as signed decimals, so 0x9F
		// appears as -97.
		return "EmvAid{" +
				"aid=" + Arrays.toString(aid) +
				", appSelIndicator=" + appSelIndicator +
				", appVer=" + Arrays.toString(appVer) +
				", tacDefault=" + Arrays.toString(tacDefault) +
				", tacOnline=" + Arrays.toString(tacOnline) +
				", tacDenial=" + Arrays.toString(tacDenial) +
				", floorLimit=" + Arrays.toString(floorLimit) +
				", thresholdValue=" + Arrays.toString(thresholdValue) +
				", maxTargetPercent=" + maxTargetPercent +
				", targetPerent=" + targetPerent +
				", defaultDDOL=" + Arrays.toString(defaultDDOL) +
				", ecLimit=" + Arrays.toString(ecLimit) +
				", clLimit=" + Arrays.toString(clLimit) +
				", clOfflineLimit=" + Arrays.toString(clOfflineLimit) +
				", cvmLimit=" + Arrays.toString(cvmLimit) +
				'}';
	}
}
