/*
 * Mutable holder for the parameters of a key load that carries TR-31 data: the key system, a slot
 * index, type, algorithm and usage bytes, an optional KSN, an extents flag and the raw TR-31
 * block. No field is checked or defaulted, so unset object fields stay null and unset bytes stay
 * 0. Every accessor reads or writes its field directly, and the two array fields hold the caller's
 * own arrays.
 */
package com.evretec.smartposapi.ped.entity;

public class TR31KeyParams {
    private KeySystemEnum keySystem;
    private byte keyIndex;
    private byte keyType;
    private byte keyAlgorithm;
    private byte keyUsage;
    /**
     * Holds null until setKsn is called; its length is never checked.
     */
    private byte[] ksn;
    private ExtentsTypeEnum extentsType;
    private byte[] tr31Data;

    public KeySystemEnum getKeySystem() {
        return keySystem;
    }

    public void setKeySystem(KeySystemEnum keySystem) {
        this.keySystem = keySystem;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public byte getKeyType() {
        return keyType;
    }

    public void setKeyType(byte keyType) {
        this.keyType = keyType;
    }

    public byte getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public void setKeyAlgorithm(byte keyAlgorithm) {
        this.keyAlgorithm = keyAlgorithm;
    }

    public byte getKeyUsage() {
        return keyUsage;
    }

    public void setKeyUsage(byte keyUsage) {
        this.keyUsage = keyUsage;
    }

    public byte[] getKsn() {
        return ksn;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * getKsn.
     */
    public void setKsn(byte[] ksn) {
        this.ksn = ksn;
    }

    public ExtentsTypeEnum getExtentsType() {
        return extentsType;
    }

    public void setExtentsType(ExtentsTypeEnum extentsType) {
        this.extentsType = extentsType;
    }

    public byte[] getTr31Data() {
        return tr31Data;
    }

    /**
     * Keeps a reference to the given array, like setKsn, so the caller must not reuse it while
     * this object is in use.
     */
    public void setTr31Data(byte[] tr31Data) {
        this.tr31Data = tr31Data;
    }

}
