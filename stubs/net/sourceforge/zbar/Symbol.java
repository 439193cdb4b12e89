/*
 * Stand-in for: the zbar barcode library's Symbol (one decoded barcode: its symbology and data).
 * The symbology ids are the ones ImageScanner can enable and report.
 */
package net.sourceforge.zbar;

public class Symbol {
    public static final int EAN8 = 8;
    public static final int UPCE = 9;
    public static final int UPCA = 12;
    public static final int EAN13 = 13;
    public static final int I25 = 25;
    public static final int DATABAR = 34;
    public static final int DATABAR_EXP = 35;
    public static final int CODABAR = 38;
    public static final int CODE39 = 39;
    public static final int QRCODE = 64;
    public static final int CODE93 = 93;
    public static final int CODE128 = 128;

    private final int type;
    private final String data;
    private final byte[] dataBytes;

    Symbol(int type, String data, byte[] dataBytes) {
        this.type = type;
        this.data = data;
        this.dataBytes = dataBytes;
    }

    /** The symbology id (one of the constants above). */
    public int getType() {
        return type;
    }

    /** The decoded data as text. */
    public String getData() {
        return data;
    }

    /** The decoded data as bytes (the text in UTF-8). */
    public byte[] getDataBytes() {
        return dataBytes.clone();
    }
}
