/*
 * Mutable holder of the values for injecting a work key: its target index and type, the key data
 * with its check value and CBC initial value, and the index and type of the key used to decrypt
 * it. Each field has a plain setter and getter with no validation.
 */
package com.evretec.smartposapi.ped;

/**
 * This class is used to pass the parameters of inject key
 */
public class WorkKeyParams {
    /**
     * The four byte fields default to 0x01 and the three strings stay null until set, so callers
     * only need to set the values that differ.
     */
    private byte keyType = 0x01;
    private byte decryptionKeyIndex = 0x01;
    private byte keyIndex = 0x01;
    private String keyData;
    private byte decryptionKeyType = 0x01;
    private String kcv;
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

    public void setDecryptionKeyType(byte decryptionKeyType) {
        this.decryptionKeyType = decryptionKeyType;
    }

    public void setKcv(String kcv) {
        this.kcv = kcv;
    }

    public void setCbcInitialValue(String cbcInitialValue) {
        this.cbcInitialValue = cbcInitialValue;
    }

    public String getCbcInitialValue() {
        return cbcInitialValue;
    }

    public String getKcv() {
        return kcv;
    }

    public byte getDecryptionKeyIndex() {
        return decryptionKeyIndex;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public String getKeyData() {
        return keyData;
    }

    public byte getDecryptionKeyType() {
        return decryptionKeyType;
    }

    public byte getKeyType() {
        return keyType;
    }
}
