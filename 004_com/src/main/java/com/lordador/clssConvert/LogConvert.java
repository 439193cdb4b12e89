/*
 * Extracts a transaction-log entry from a TLV record into a LogInfo. The constructor parses the
 * bytes once, looks up each log tag and fills the matching field, decoding BCD amounts with
 * bcd_to_long. getLogInfo returns the result.
 */
package com.lordador.clssConvert;

import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import com.evretec.utils.HexDump;

public class LogConvert {

    /**
     * Reads each byte as two decimal digits, high nibble first, so 00 00 00 01 23 45 gives 12345.
     * An empty array gives 0.
     */
    long bcd_to_long(byte[] hex){
        long value = 0;
        for(int i=0; i<hex.length; i++){
            value *= 10;
            value += ((hex[i] >> 4) & 0x0F);
            value *= 10;
            value += (hex[i] & 0x0F);
        }
        return value;
    }

    private LogInfo logInfo = null;
    public LogConvert(byte[] data){
        Tlv tlv = null;
        tlv = new Tlv();
        tlv.parse(data);

        // Tags that are absent leave their fields at the default, null or 0.
        logInfo = new LogInfo();
        TlvUnit tmp = tlv.find(0x009A);
        if(tmp != null){
            // Date and time are kept as the hex text of their BCD bytes and are not parsed.
            logInfo.setDate(HexDump.toHexString(tmp.getValue()));
        }

        tmp = tlv.find(0x9F21);
        if(tmp != null){
            logInfo.setTime(HexDump.toHexString(tmp.getValue()));
        }

        tmp = tlv.find(0x9F02);
        if(tmp != null){
            logInfo.setAmount(bcd_to_long(tmp.getValue()));
        }

        tmp = tlv.find(0x9F03);
        if(tmp != null){
            logInfo.setOtherAmount(bcd_to_long(tmp.getValue()));
        }

        tmp = tlv.find(0x9F1A);
        if(tmp != null){
            logInfo.setCountryCode(tmp.getValue());
        }

        tmp = tlv.find(0x5F2A);
        if(tmp != null){
            logInfo.setCurrencyCode(tmp.getValue());
        }

        tmp = tlv.find(0x009C);
        // Only the first byte of the transaction type is kept.
        if(tmp != null)
            logInfo.setTransType(tmp.getValue()[0]);

        tmp = tlv.find(0x9F36);
        if(tmp != null)
            logInfo.setATC(tmp.getValue());
    }

    public LogInfo getLogInfo(){
        return logInfo;
    }
}
