package com.evretec.command.protocol;

import android.util.Log;

import com.evretec.aidl.command.TransferResult;
import com.welbera.utils.LrcUtil;
import com.evretec.utils.StringUtil;

/**
 * 基于LRC的规定格式
 */
public class FrameCodec {
    public final static String TAG = "handleprotocol";
    private final static boolean DEBUG = false;

    /**
     * 组帧
     */
    public byte[] buildFrame(byte[] cmd, byte[] params) {
        int j = 0;
        int nSendLen = params == null || params.length <= 0 ? 0 : params.length; // 指令长度
        // STX, two length bytes, two command bytes, the params, then LRC and the end byte; 4
        // params give a 10-byte frame.
        byte[] buf = new byte[1 + 2 + 2 + nSendLen + 1 + 1]; // + STX + LEN + CMD + LRC + SYN
        buf[j++] = 2; // stx
        // The length counts the command bytes as well as the params, e.g. 4 params give 6.
        byte[] sDataLen = StringUtil.shortToByteArrayTwo((short) (nSendLen + 2));
        buf[j++] = sDataLen[0]; // length
        buf[j++] = sDataLen[1]; // leng long
        buf[j++] = cmd[0]; // cmd
        buf[j++] = cmd[1];
        Log.i("rest", "test");
        if (nSendLen > 0) { // params
            System.arraycopy(params, 0, buf, j, nSendLen);
            j += nSendLen;
        }
        byte[] lrcBytes = new byte[nSendLen + 2];
        // The LRC covers the command bytes and params, starting after STX and the two length
        // bytes.
        System.arraycopy(buf, 3, lrcBytes, 0, lrcBytes.length);

        byte lrc = LrcUtil.lrc_check(lrcBytes);
        buf[j++] = lrc; // lrc
        buf[j++] = 3; // syn
        String bufStr = StringUtil.byte2HexStr(buf);
        Log.d("handleProtocol", "请求报文:" + bufStr);
        return buf;
    }

    /**
     * 解析报文
     */
    public ProtocolResult parseReply(byte[] cmd, byte[] receiveMsg) {
        ProtocolResult result = new ProtocolResult();
        int i = 0;
        // Input is taken as params followed by LRC and one trailing byte, so it must hold at least
        // three bytes to yield params.
        int nReceiveLen = cmd.length - 2;
        if (nReceiveLen > 0) { // 计算帧长
            byte[] param = new byte[nReceiveLen];
            System.arraycopy(cmd, i, param, 0, nReceiveLen);
            i += nReceiveLen;
            result.setParams(param);
            // 校验和 判断LRC
            byte lrc = cmd[i++];
            // The check spans the same bytes as the params here, so the LRC byte itself is
            // excluded.
            byte[] lrcdata = new byte[cmd.length - 2]; // lrcdata
            System.arraycopy(cmd, 0, lrcdata, 0, lrcdata.length);
            byte lrc_check = LrcUtil.lrc_check(lrcdata);
            String respCode_hex = StringUtil.byte2HexStr(result.getParams());
            Log.d(TAG, "返回数据:" + respCode_hex);
            String respCode = "00";
            result.setRespCode(respCode);
            if (lrc != lrc_check) {
                result.setExecuteId(-2);
            } else {
                result.setExecuteId(0);
            }
        } else {
            result.setExecuteId(-1);
        }
        return result;
    }

    /**
     * 拆包
     */
    public ProtocolResult parseFrame(byte[] reply) {
        ProtocolResult result = new ProtocolResult();
        int i = 0;

        result.setRespCmd(reply[1]);
        i += 2;
        // The first two bytes are header, with reply[1] as the command; the last two are LRC and a
        // trailing byte.
        int nParams = reply.length - 4;
        if (nParams > 0) {
            // 获取参数
            byte[] params = new byte[nParams];
            System.arraycopy(reply, i, params, 0, nParams);
            i += nParams;
            result.setParams(params);
            // 获得lrc
            byte lrc = reply[i++];
            // 计算lrc
            byte[] lrcdata = new byte[reply.length - 2];
            System.arraycopy(reply, 0, lrcdata, 0, lrcdata.length);
            byte lrc_check = LrcUtil.lrc_check(lrcdata);
            String respCode_hex = StringUtil.byte2HexStr(result.getParams());
            Log.d(TAG, "返回数据:" + respCode_hex);
            String respCode = "00";
            result.setRespCode(respCode);
            if (lrc != lrc_check) {
                result.setExecuteId(-2);
            } else {
                result.setExecuteId(0);
            }
        } else {
            result.setExecuteId(-1);
        }
        return result;
    }

    /**
     * 组帧，cmd 为空时不带命令字
     */
    public byte[] buildFrameWithHeader(byte[] cmd, byte[] params) {
        // Without command bytes the frame is STX, length, params, LRC and end byte: five bytes of
        // overhead, or seven with them.
        int defOffset = cmd == null ? 5 : 7;
        int nSendLen = params == null || params.length <= 0 ? 0 : params.length; // 指令长度
        byte[] buf = new byte[defOffset + nSendLen]; // + STX + LEN + CMD + LRC + SYN
        int j = 0;
        buf[j++] = 2; // stx
        byte[] sDataLen = StringUtil.shortToByteArrayTwo((short) nSendLen);
        if (cmd != null)
            sDataLen = StringUtil.shortToByteArrayTwo((short) (nSendLen + 2));
        buf[j++] = sDataLen[0]; // length
        buf[j++] = sDataLen[1]; // leng long
        if (cmd != null) {
            buf[j++] = cmd[0]; // cmd
            buf[j++] = cmd[1];
        }
        Log.i("rest", "test");
        if (nSendLen > 0) { // params
            System.arraycopy(params, 0, buf, j, nSendLen);
            j += nSendLen;
        }
        // The LRC range starts at offset 3 in both cases, so without a command it begins at the
        // first param.
        byte[] lrcBytes = new byte[cmd == null ? nSendLen : nSendLen + 2];
        System.arraycopy(buf, 3, lrcBytes, 0, lrcBytes.length);

        byte lrc = LrcUtil.lrc_check(lrcBytes);
        buf[j++] = lrc; // lrc
        buf[j++] = 3; // syn
        String bufStr = StringUtil.byte2HexStr(buf);
        Log.d("handleProtocol", "请求报文:" + bufStr);
        return buf;
    }

    // ---- K21 link frames, which carry a sequence number (SerialTransfer, CommandOldTransfer) ----

    /**
     * K21 request frame: STX 0x02, the body length as two BCD bytes (e.g. 0x00 0x12 for 12), the
     * body (sequence number, two command bytes, params), ETX 0x03, then the LRC (XOR of the body
     * and ETX).
     */
    public byte[] buildFrame(byte sequence, byte[] cmd, byte[] params) {
        int nParams = params == null ? 0 : params.length;
        int bodyLen = 1 + 2 + nParams;
        byte[] buf = new byte[1 + 2 + bodyLen + 2];
        int j = 0;
        buf[j++] = 2;
        buf[j++] = (byte) ((bodyLen / 1000 % 10) << 4 | (bodyLen / 100 % 10));
        buf[j++] = (byte) ((bodyLen / 10 % 10) << 4 | (bodyLen % 10));
        buf[j++] = sequence;
        buf[j++] = cmd[0];
        buf[j++] = cmd[1];
        if (nParams > 0) {
            System.arraycopy(params, 0, buf, j, nParams);
            j += nParams;
        }
        buf[j++] = 3;
        byte[] lrcBytes = new byte[bodyLen + 1];
        System.arraycopy(buf, 3, lrcBytes, 0, lrcBytes.length);
        buf[j] = LrcUtil.lrc_check(lrcBytes);
        return buf;
    }

    /**
     * Frame of a command sent without waiting for a reply; it has the same layout as buildFrame.
     */
    public byte[] buildRawFrame(byte sequence, byte[] cmd, byte[] params) {
        return buildFrame(sequence, cmd, params);
    }

    /**
     * Parses a K21 reply without checking its command (read-only mode).
     */
    public TransferResult parseResponse(byte[] frame) {
        return parseResponse(frame, null);
    }

    /**
     * Parses what follows STX and the length of a K21 reply: the body (sequence number, two
     * command bytes, two response-code characters such as "00", params), ETX and LRC. The execute
     * id is 0, or -1 when the body is too short or its command is not cmd, or -2 when the LRC does
     * not match; respCmd is the second command byte.
     */
    public TransferResult parseResponse(byte[] frame, byte[] cmd) {
        TransferResult result = new TransferResult();
        int bodyLen = frame.length - 2;
        if (bodyLen < 5 || (cmd != null && (frame[1] != cmd[0] || frame[2] != cmd[1]))) {
            result.setExecuteId(-1);
            return result;
        }
        result.setRespCmd(frame[2]);
        result.setRespCode(new String(frame, 3, 2));
        if (bodyLen > 5) {
            byte[] params = new byte[bodyLen - 5];
            System.arraycopy(frame, 5, params, 0, params.length);
            result.setParams(params);
        }
        byte[] lrcBytes = new byte[bodyLen + 1];
        System.arraycopy(frame, 0, lrcBytes, 0, lrcBytes.length);
        result.setExecuteId(LrcUtil.lrc_check(lrcBytes) == frame[frame.length - 1] ? 0 : -2);
        return result;
    }
}
