/*
 * Holds the version string and serial string that GMAlgorithm.getGMVersion returns. Both are null
 * until set.
 */
package com.evretec.smartposapi.gmalgorithm;

public class GMInfo {
	private String gmVersion;
	private String gmSN;

	public String getGmVersion() {
		return gmVersion;
	}

	public void setGmVersion(String gmVersion) {
		this.gmVersion = gmVersion;
	}

	public String getGmSN() {
		return gmSN;
	}

	public void setGmSN(String gmSN) {
		this.gmSN = gmSN;
	}

}
