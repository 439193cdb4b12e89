/*
 * Mutable holder for the parameters of one master key load: the key's type and target index, the
 * type and index of the key used to decrypt it, the key data and check value as strings, a TMS
 * flag and a CBC initial value. Setters store values as given with no checks, and getters return
 * them unchanged.
 */
package com.evretec.smartposapi.ped;

public class MasterKeyParams {

	/**
	 * Both types and both indices default to 1 when their setter is never called.
	 */
	private byte keyType = (byte)0x01;
	private byte kekType = (byte)0x01;
	private byte keyIndex = 1;
	private byte decryptionKeyIndex = 1;
	/**
	 * keyData, kcv and cbcInitialValue stay null until set, so readers must allow for null.
	 */
	private String keyData;
	private String kcv;

	private boolean isTmsKey = false;
	private String cbcInitialValue;

	public void setKeyType(byte keyType) {
		this.keyType = keyType;
	}

	public void setDecryptionKeyIndex(byte decryptionKeyIndex) {
		this.decryptionKeyIndex = decryptionKeyIndex;
	}

	public void setKeyIndex(byte keyIndex) {
		this.keyIndex = keyIndex;
	}

	public void setKeyData(String keyData) {
		this.keyData = keyData;
	}

	public void setKcv(String kcv) {
		this.kcv = kcv;
	}

	public void setCbcInitialValue(String cbcInitialValue) {
		this.cbcInitialValue = cbcInitialValue;
	}

	public void setKekType(byte kekType) {
		this.kekType = kekType;
	}

	public void setTmsKey(boolean isTmsKey) {
		this.isTmsKey = isTmsKey;
	}

	public byte getKekType() {
		return this.kekType;
	}

	public boolean isTmsKey() {
		return this.isTmsKey;
	}

	public String getCbcInitialValue() {
		return this.cbcInitialValue;
	}
	
	public String getKcv() {
		return this.kcv;
	}
	
	public byte getDecryptionKeyIndex() {
		return this.decryptionKeyIndex;
	}
	
	public byte getKeyIndex() {
		return this.keyIndex;
	}
	
	public String getKeyData() {
		return this.keyData;
	}
	
	public byte getKeyType() {
		return this.keyType;
	}
	
}
