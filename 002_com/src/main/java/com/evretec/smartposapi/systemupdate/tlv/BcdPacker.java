/*
 * Converts strings to BCD bytes and back by delegating to the BytesUtil BCD helpers.
 */
package com.evretec.smartposapi.systemupdate.tlv;

import com.evretec.smartposapi.systemupdate.util.BytesUtil;

public class BcdPacker implements IPacker {

    @Override
    public byte[] pack(String data) {
        return BytesUtil.str2Bcd(data);
    }

    @Override
    public String unpack(byte[] data) {
        return BytesUtil.bcd2str(data);
    }

}
