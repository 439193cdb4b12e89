/*
 * Mutable holder for a PAN byte array, a one-byte PAN sequence number and a flag for ignoring that
 * sequence number; the defaults are null, 0 and false.
 */
package com.welbera.middleware.emvl2lib;

/**
 * <p>Title: EMV黑名单</p>
 */
public class EmvExcept {
    private byte[] pan = null;
    private byte panSn;
    private boolean isIgnorePanSn;

    public byte[] getPan() {
        return pan;
    }
    public void setPan(byte[] pan) {
        this.pan = pan;
    }
    public byte getPanSn() {
        return panSn;
    }
    public void setPanSn(byte panSn) {
        this.panSn = panSn;
    }
    public boolean isIgnorePanSn() {
        return isIgnorePanSn;
    }
    public void setIgnorePanSn(boolean isIgnorePanSn) {
        this.isIgnorePanSn = isIgnorePanSn;
    }


}
