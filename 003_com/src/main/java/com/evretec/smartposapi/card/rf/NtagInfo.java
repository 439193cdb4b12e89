package com.evretec.smartposapi.card.rf;

/**
 * Answer of one NtagManager operation: the status tag (0x0a success, 0x0c driver exception,
 * 0x0d / 0x0e a nonzero card code, else the card's own status byte) and the data read, or the
 * card code that failed.
 */
public class NtagInfo {
    private byte tag;
    private byte[] data;

    public byte getTag() {
        return tag;
    }

    public void setTag(byte tag) {
        this.tag = tag;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
