/*
 * Two-way conversion between a string value and its wire bytes.
 */
package com.evretec.smartposapi.systemupdate.tlv;

public interface IPacker {
    public byte[] pack(String data);

    public String unpack(byte[] data);
}
