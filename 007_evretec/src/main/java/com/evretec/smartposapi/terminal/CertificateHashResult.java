package com.evretec.smartposapi.terminal;

/**
 * Answer of the K21 certificate-hash query (7F 01): a status byte (-1 when the K21 returned no
 * data) and the hash value.
 */
public class CertificateHashResult {
    private byte status;
    private byte[] hashValue;

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte[] getHashValue() {
        return hashValue;
    }

    public void setHashValue(byte[] hashValue) {
        this.hashValue = hashValue;
    }
}
