/*
 * Base class with helpers for building and parsing command parameter buffers made of fixed-length
 * fields and LLVAR fields, whose two length bytes LengthUtil encodes and decodes. The append
 * methods write into an array the caller has already sized and return the next write position. The
 * get methods return a DataWithOffset holding the extracted bytes and the position to read from
 * next.
 */
package com.evretec.command;

import com.welbera.utils.LengthUtil;

public abstract class Command {
    protected final String TAG = "Command";

    protected Command() {

    }

    /**
     * 添加固定长度数据到参数中
     */
    protected int appandFIXEDBuffer(byte[] params, int pos, byte[] data) {
        // Returns the position after the copied data, e.g. pos 3 with 4 bytes returns 7; null data
        // writes nothing and returns pos unchanged.
        if (data == null) {
            return pos;
        }
        System.arraycopy(data, 0, params, pos, data.length);
        return pos += data.length;
    }

    /**
     * 添加2位数据长度+数据到参数中
     */
    protected int appendLLVARBuffer(byte[] params, int pos, byte[] data) {
        // Every call advances pos by two length bytes plus the data: pos 0 with 5 bytes returns 7,
        // and null writes two zero bytes and returns 2.
        if (data != null) {
            byte[] sendLen = LengthUtil.len2LLVAR(data.length);
            params[pos++] = sendLen[0];
            params[pos++] = sendLen[1];
            System.arraycopy(data, 0, params, pos, data.length);
            return pos += data.length;
        } else {
            params[pos++] = (byte) 0x00;
            params[pos++] = (byte) 0x00;
            return pos;
        }
    }

    /**
     * 去除TLV数据前包含的2个长度字节
     */
    protected byte[] cutOffLLVARLength(byte[] result) {
        byte[] _tlv = null;
        // Null comes back for input shorter than two bytes or a declared length that runs past the
        // end; bytes after the declared length are dropped.
        if (result != null && result.length >= 2) {
            int len = LengthUtil.llvar2Len(result[0], result[1]);
            if (len < 0 || len > result.length - 2) {
                return null;
            }
            _tlv = new byte[len];
            System.arraycopy(result, 2, _tlv, 0, _tlv.length);
        }
        return _tlv;
    }

    /**
     * LLVAR格式下拆分协议数据
     *
     */
    protected class DataWithOffset {
        public int offset = 0;
        public byte[] buffer = new byte[] {};
    }

    /**
     * 获取2位长度数据块
     */
    protected DataWithOffset getLLVARBuffer(byte[] params, int offset) {
        DataWithOffset lenBuff = new DataWithOffset();
        if (params == null || offset < 0 || params.length - offset < 2) {
            // On bad input the offset jumps to the end of params, or stays put when params is
            // null, and the buffer stays empty, so a caller looping while offset is below the
            // length stops.
            lenBuff.offset = params == null ? offset : params.length;
            return lenBuff;
        }
        // 获取数据长度
        int dataLen = LengthUtil.llvar2Len(params[offset++], params[offset++]);
        if (dataLen < 0 || dataLen > params.length - offset) {
            lenBuff.offset = params.length;
            return lenBuff;
        }
        byte[] data = new byte[dataLen];
        System.arraycopy(params, offset, data, 0, dataLen);

        offset += dataLen;
        lenBuff.offset = offset;
        lenBuff.buffer = data;

        return lenBuff;
    }

    /**
     * 获取固定长度数据块
     */
    protected DataWithOffset getFIXBuffer(byte[] params, int len, int offset) {
        DataWithOffset dataWithOffset = new DataWithOffset();
        if (params == null || offset < 0 || len < 0 || offset > params.length
                || len > params.length - offset) {
            // Same failure rule as getLLVARBuffer: empty buffer and offset at the end.
            dataWithOffset.offset = params == null ? offset : params.length;
            return dataWithOffset;
        }

        byte[] data = new byte[len];
        System.arraycopy(params, offset, data, 0, len);

        offset += len;
        dataWithOffset.offset = offset;
        dataWithOffset.buffer = data;

        return dataWithOffset;
    }

}
