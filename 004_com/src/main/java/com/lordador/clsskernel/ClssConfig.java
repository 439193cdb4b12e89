/*
 * Groups the settings for one AID: the AID bytes, a kernel ID, the partial-match flag, raw kernel
 * configuration bytes and up to four ClssConfigData slots addressed by an int type. The fields are
 * plain get/set; only the slot array has extra rules.
 */
package com.lordador.clsskernel;

public class ClssConfig {
	private byte[] aid;
	private ClssConfigData[] configData;
	private int kernelID;
	private boolean partialMatch;
	private byte[] kernelConfig;
	
	public byte[] getAid() {
		return aid;
	}
	/**
	 * Requires setConfigData to have run once, because that call creates the array. A type of 0 to
	 * 3 returns that slot (null if unfilled), and 4 or more returns null.
	 */
	public ClssConfigData getConfigData(int type) {
		if (type < configData.length) {
			return configData[type];
		} else {
			return null;
		}
	}
	public int getKernelID() {
		return kernelID;
	}
	
	public boolean getPartialMatch(){
		return partialMatch;
	}

	public void setAid(byte[] aid) {
		this.aid = aid;
	}
	public void setConfigData(int type, ClssConfigData configData) {
		//保证数组存在
		if (this.configData == null) {
			this.configData = new ClssConfigData[4];
		}
		//只有四个合法位置
		if (type >= 4) {
			// A type of 4 or more is dropped without notice, but by this point the array has
			// already been created.
			return; 
		}
		this.configData[type] = configData;
	}
	
	public void setKernelID(int kernelID) {
		this.kernelID = kernelID;
	}
	
	public void setPartialMatch(boolean partialMatch){
		this.partialMatch = partialMatch;
	}
	
	public byte[] getKernelConfig() {
		return kernelConfig;
	}
	
	public void setKernelConfig(byte[] kernelConfig) {
		this.kernelConfig = kernelConfig;
	}
}
