/*
 * Converts strings to bytes and back using the platform default charset both ways.
 */
package com.evretec.smartposapi.systemupdate.tlv;

public class AscPacker implements IPacker {

    @Override
    public byte[] pack(String data) {
        return data.getBytes();
    }

    @Override
    public String unpack(byte[] data) {
        return new String(data);
    }

}
