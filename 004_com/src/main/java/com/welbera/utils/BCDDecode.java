/*
 * Converts between packed two-digits-per-byte arrays and digit strings. bcd2Str writes the high
 * nibble then the low nibble of each byte and drops one leading zero. str2Bcd pads odd-length
 * input with a leading "0" and packs character pairs into bytes.
 */
package com.welbera.utils;

public class BCDDecode {
    public static String bcd2Str(byte[] bytes) {
        StringBuffer temp = new StringBuffer(bytes.length * 2);
        int i;
        for (i = 0; i < bytes.length; i++) {
            // Each nibble is appended as its decimal value, so a nibble above 9 adds two
            // characters.
            temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
            temp.append((byte) (bytes[i] & 0x0f));
        }
        // Only one leading zero is removed. For example, {0x01,0x23} gives "0123" and then "123".
        if(temp.toString().substring(0, 1).equalsIgnoreCase("0")){
            return temp.toString().substring(1);
        }else{
            return temp.toString();
        }
    }

    public static byte[] str2Bcd(String asc) {
        int len = asc.length();
        int mod = len % 2;
        // Padding makes "123" become "0123", which packs to {0x01,0x23}.
        if (mod != 0) {
            asc = "0" + asc;
            len = asc.length();
        }
        byte ret[] = new byte[len / 2];
        byte tmp[] = asc.getBytes();
        for (int i = 0; i < asc.length() / 2; i++) {
            int parCH;
            if (tmp[2 * i] >= '0' && tmp[2 * i] <= '9') {
                parCH = tmp[2 * i] - '0';
            } else if (tmp[2 * i] >= 'a' && tmp[2 * i] <= 'z') {
                parCH = tmp[2 * i] - 'a' + 10;
            } else {
                // Characters that are neither digits nor lowercase letters are treated as
                // uppercase letters, so 'A' gives 10.
                parCH = tmp[2 * i] - 'A' + 10;
            }
            int parCL;
            if (tmp[2 * i + 1] >= '0' && tmp[2 * i + 1] <= '9') {
                parCL = tmp[2 * i + 1] - '0';
            } else if (tmp[2 * i + 1] >= 'a' && tmp[2 * i + 1] <= 'z') {
                parCL = tmp[2 * i + 1] - 'a' + 10;
            } else {
                parCL = tmp[2 * i + 1] - 'A' + 10;
            }
            ret[i] = (byte) ((parCH << 4) + parCL);

        }
        return ret;
    }

}
