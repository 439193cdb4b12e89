/*
 * Builds and parses the serial frames exchanged with the K21 side: STX 0x02, a two-byte length, an
 * optional two-byte command, parameter bytes, an LRC byte and ETX 0x03. The two pack methods lay
 * out a complete request. The two unpack methods receive only the bytes after the length field, as
 * SSLTransfer reads them, and split those into payload, LRC and ETX. Both unpack methods recompute
 * the LRC with LrcUtil and record the outcome in execute_id. The class keeps no per-call state, so
 * one instance can serve every exchange.
 */
package com.evretec.command.sslcommand;

import android.util.Log;

import com.welbera.utils.LrcUtil;
import com.evretec.utils.StringUtil;

public class SSLHandleProtocol {
    private static final boolean D = false;

    public static final String TAG = "handleprotocol";

    /**
     * The frame length is always the 7 fixed bytes plus the parameters. The length field counts
     * the two command bytes plus the parameters, so it leaves out STX, the length itself, LRC and
     * ETX. cmd must hold at least two bytes. Example: three params give a 10-byte frame with
     * length field 5, and the LRC covers indices 3 to 7.
     */
    public byte[] packProtocol(byte[] cmd, byte[] params) {
        final int len = 7;
        int paramLen = 0;
        // Null and empty params both produce a frame that carries only the command.
        if (params != null && params.length > 0) {
            paramLen = params.length;
        }
        int pos = 0;
        byte[] requestData = new byte[len + paramLen];
        requestData[pos++] = (byte) 0x02;// stx
        byte[] dataLen = StringUtil.shortToByteArrayTwo((short) (paramLen + 2));// 2的意思：除了STX，ETX,LRC,数据长度以外的长度
        requestData[pos++] = dataLen[0];
        requestData[pos++] = dataLen[1];

        requestData[pos++] = cmd[0];
        requestData[pos++] = cmd[1];
        Log.i("rest", "test");

        if (paramLen > 0) {
            System.arraycopy(params, 0, requestData, pos, paramLen);
            pos += paramLen;
        }

        byte[] calcLrcData = new byte[2 + paramLen];
        // Offset 3 skips STX and the two length bytes, so the LRC covers exactly the command and
        // the parameters.
        System.arraycopy(requestData, 3, calcLrcData, 0, calcLrcData.length);
        requestData[pos++] = LrcUtil.lrc_check(calcLrcData);// 校验位

        requestData[pos++] = (byte) 0x03;// ETX
        String str = StringUtil.byte2HexStr(requestData);
        android.util.Log.d("handleProtocol", "请求报文:" + str);

        return requestData;
    }

    /**
     * src is the body after STX and length, and it ends in LRC and ETX. params keeps everything
     * before the LRC, command bytes included, and cmd is not read. Example: a 7-byte src gives 5
     * bytes of params, the LRC at index 5 and ETX at index 6.
     */
    public SSLRespResult unpackageProtocol(byte[] src, byte[] cmd) {
        SSLRespResult respResult = new SSLRespResult();

        int pos = 0;
        int paramLen = src.length - 2;
        // Two bytes or fewer means there is no body beyond LRC and ETX. This is reported as -1,
        // and params stays null.
        if (paramLen > 0) {
            byte[] params = new byte[paramLen];
            System.arraycopy(src, pos, params, 0, paramLen);
            pos += paramLen;
            respResult.setParams(params);

            byte lrc = src[pos++];

            // The recomputed LRC covers exactly the same bytes as params.
            byte[] calcLrcData = new byte[src.length - 2];
            System.arraycopy(src, 0, calcLrcData, 0, calcLrcData.length);
            byte calLrc = LrcUtil.lrc_check(calcLrcData);// 计算出的LRC校验值

            Log.d(TAG, "返回数据:" + StringUtil.byte2HexStr(respResult.getParams()));

            // respCode becomes "00" whether or not the LRC matches, so only execute_id tells the
            // outcome.
            respResult.setRespCode("00");

            if (lrc != calLrc) {
                respResult.setExecute_id(-2);// LRC校验出错
            } else {
                respResult.setExecute_id(0);// 一切正常的情况
            }
        } else {
            respResult.setExecute_id(-1);// 返回数据命令错误
        }
        return respResult;
    }

    /**
     * Uses the same body layout as unpackageProtocol, but takes the first two bytes as the
     * command. respCmd gets the second of them, and params starts at index 2. src needs at least
     * two bytes because index 1 is read before any length check. Example: an 8-byte src gives
     * params at indices 2 to 5, the LRC at 6 and ETX at 7.
     */
    public SSLRespResult unpackageProtocolK21MainMode(byte[] src) {
        SSLRespResult respResult = new SSLRespResult();

        int pos = 0;
        byte src_cmd = src[1];
        respResult.setRespCmd(src_cmd);
        pos += 2;

        int paramLen = src.length - 4;
        if (paramLen > 0) {
            byte[] params = new byte[paramLen];
            System.arraycopy(src, pos, params, 0, paramLen);
            pos += paramLen;
            respResult.setParams(params);

            byte lrc = src[pos++];

            // Unlike params, the LRC input starts at index 0, so it includes the two command
            // bytes.
            byte[] calcLrcData = new byte[src.length - 2];
            System.arraycopy(src, 0, calcLrcData, 0, calcLrcData.length);
            byte calLrc = LrcUtil.lrc_check(calcLrcData);// 计算出的LRC校验值

            Log.d(TAG, "返回数据:" + StringUtil.byte2HexStr(respResult.getParams()));

            respResult.setRespCode("00");

            if (lrc != calLrc) {
                respResult.setExecute_id(-2);// LRC校验出错
            } else {
                respResult.setExecute_id(0);// 一切正常的情况
            }
        } else {
            respResult.setExecute_id(-1);// 返回数据命令错误
        }
        return respResult;
    }

    /**
     * A null cmd drops the two command bytes. The fixed part shrinks to 5, the length field counts
     * only the parameters, and the LRC covers only them. Example: a null cmd with four params
     * yields a 9-byte frame with length field 4 and an LRC over indices 3 to 6.
     */
    public byte[] packProtocolK21MainMode(byte[] cmd, byte[] params) {
        final int len = cmd != null ? 7 : 5;
        int paramLen = 0;
        if (params != null && params.length > 0) {
            paramLen = params.length;
        }
        int pos = 0;
        byte[] requestData = new byte[len + paramLen];
        requestData[pos++] = (byte) 0x02;// stx
        byte[] dataLen = StringUtil.shortToByteArrayTwo((short) paramLen);
        if (cmd != null) {
            dataLen = StringUtil.shortToByteArrayTwo((short) (paramLen + 2));// 2的意思：除了STX，ETX,LRC,数据长度以外的长度
        }
        requestData[pos++] = dataLen[0];
        requestData[pos++] = dataLen[1];

        if (cmd != null) {
            requestData[pos++] = cmd[0];
            requestData[pos++] = cmd[1];
        }
        Log.i("rest", "test");

        if (paramLen > 0) {
            System.arraycopy(params, 0, requestData, pos, paramLen);
            pos += paramLen;
        }

        int calcLrcDataLen = cmd != null ? 2 + paramLen : paramLen;
        byte[] calcLrcData = new byte[calcLrcDataLen];
        System.arraycopy(requestData, 3, calcLrcData, 0, calcLrcData.length);
        requestData[pos++] = LrcUtil.lrc_check(calcLrcData);// 校验位

        requestData[pos++] = (byte) 0x03;// ETX
        String str = StringUtil.byte2HexStr(requestData);
        android.util.Log.d("handleProtocol", "请求报文:" + str);

        return requestData;
    }
}
