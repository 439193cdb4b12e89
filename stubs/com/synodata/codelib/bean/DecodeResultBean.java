/*
 * Stand-in for: the licensed barcode decoder library's decode result (decoded or not, symbology,
 * text, bytes).
 */
package com.synodata.codelib.bean;

public class DecodeResultBean {
    private final boolean bDecoded;
    private final String type;
    private final String result;
    private final byte[] resultBytes;

    public DecodeResultBean(boolean bDecoded, String type, String result, byte[] resultBytes) {
        this.bDecoded = bDecoded;
        this.type = type;
        this.result = result;
        this.resultBytes = resultBytes;
    }

    public boolean isbDecoded() {
        return bDecoded;
    }

    public String getType() {
        return type;
    }

    /** The decoded text, or the reason when nothing was decoded. */
    public String getResult() {
        return result;
    }

    public byte[] getResultBytes() {
        return resultBytes;
    }
}
