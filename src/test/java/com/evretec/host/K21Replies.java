package com.evretec.host;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** Builders of the K21 reply data that several tests queue on the K21 stand-in. */
public final class K21Replies {

    private static final Charset GBK = Charset.forName("GBK");

    private K21Replies() {
    }

    /** The bytes of a hex string, e.g. "0A1B" → {0x0A, 0x1B}. */
    public static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** The parts joined in order. */
    public static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /** LLVAR as the K21 sends a string: its length as 4 BCD digits in 2 bytes (12 → 00 12), then the text (GBK). */
    public static byte[] llvar(String text) {
        byte[] data = text.getBytes(GBK);
        return cat(hex(String.format("%04d", data.length)), data);
    }

    /** Device-info reply (F1 01): SN@0, app version@13, firmware@40, empty CSN/KSN/ids/produce SN, boot LLVAR. */
    public static byte[] deviceInfo(String sn, String appVersion, String firmware, String boot) {
        byte[] fixed = new byte[12 + 1 + 16 + 10 + 1 + 64 + 2 + 2 + 2 + 2 + 2];
        put(sn, fixed, 0);
        put(appVersion, fixed, 13);
        put(firmware, fixed, 40);
        return cat(fixed, llvar(boot));
    }

    private static void put(String text, byte[] into, int at) {
        byte[] b = text.getBytes(GBK);
        System.arraycopy(b, 0, into, at, b.length);
    }
}
