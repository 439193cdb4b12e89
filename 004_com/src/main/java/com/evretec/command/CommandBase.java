package com.evretec.command;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.systemupdate.util.BytesUtil;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.ByteArrayOutputStream;

/**
 * 指令(组装请求&解析响应)基类
 * 该类不可手动实例化，必须使用继承类实例化
 * 1. 请使用 translate(request, fileData) 向设备发送请求
 * 2. 组装请求 request 得到返回结果 response
 * 3. 请使用 fetchXX() 系列方法简化解析 response 的工作量
 * 4. fetchXX() 系列方法会自动: 将 response@ResponseBuffer.pos 移动指定长度, 返回正确的数据和格式
 */
public abstract class CommandBase {
    /**
     * LOG TAG
     */
    protected final String TAG = "Command";

    /**
     * 调用时请使用继承类
     */
    protected CommandBase() {

    }

    protected int appandFIXEDBuffer(byte[] buffer, int offset, byte[] data) {
        // A null body leaves the buffer untouched and returns offset unchanged; the overload at
        // 195 throws on null instead.
        if (data == null) {

            return offset;
        }
        System.arraycopy(data, 0, buffer, offset, data.length);
        return offset + data.length;
    }

    protected int appendLLVARBuffer(byte[] buffer, int offset, byte[] data) {
        // 无数据 只存长度
        if (data == null) {
            // 变长(0长度)
            buffer[offset++] = 0x00;
            buffer[offset++] = 0x00;
            return offset;
        }
        // 有数据
        byte[] LLVAR = LengthUtil.len2LLVAR(data.length);
        // The two prefix bytes are written before the body, so buffer must have room for
        // data.length + 2 bytes from offset.
        buffer[offset++] = LLVAR[0];
        buffer[offset++] = LLVAR[1];
        System.arraycopy(data, 0, buffer, offset, data.length);
        return offset + data.length;
    }

    protected byte[] cutOffLLVARLength(byte[] data) {
        if (data == null) return null;

        // Expects data to start with a two-byte length prefix and to hold at least that many bytes
        // after it.
        byte[] result = new byte[LengthUtil.llvar2Len(data[0], data[1])];
        System.arraycopy(data, 2, result, 0, result.length);

        return result;
    }

    protected class BufferSlice {
        public int nextPos = 0;
        /**
         * The empty default keeps data non-null even before a slice is filled.
         */
        public byte[] data = {};
    }

    protected BufferSlice getLLVARBuffer(byte[] buffer, int pos) {
        // The two length bytes are consumed first, so pos points at the body when it is copied and
        // nextPos lands after it.
        int len = LengthUtil.llvar2Len(buffer[pos++], buffer[pos++]);
        BufferSlice bs = new BufferSlice();
        byte[] temp = new byte[len];
        System.arraycopy(buffer, pos, temp, 0, len);
        bs.nextPos = pos + len;
        bs.data = temp;
        return bs;
    }

    protected BufferSlice getFIXBuffer(byte[] buffer, int len, int pos) {
        BufferSlice bs = new BufferSlice();
        byte[] temp = new byte[len];
        System.arraycopy(buffer, pos, temp, 0, len);
        bs.nextPos = pos + len;
        bs.data = temp;
        return bs;
    }

    // === TLV ===
    protected static final byte[] CMD_SEARCH_CARD = new byte[]{0x2e, 0x04};
    protected static final byte[] CMD_GET_RF_CARD_STATUS = new byte[]{(byte) 0xd1, 0x0a};
    protected static final byte[] CMD_COMMUNICATE = new byte[]{0x2e, 0x02};

    // ====================
    // ERR DEAL
    // ====================
    /**
     * @param t 返回结果
     * @return 无错误返回0x00
     * @throws SDKException 有错误抛异常(错误码中带有接口返回的错误码信息)
     * @Title 处理TLV方式返回的错误码
     */
    protected byte throwErrIfTLVRespCodeNotSuccess(String t) throws SDKException {
        // Success is only the exact string "00000000"; any other value, including null, is thrown
        // as the error code.
        if (!"00000000".equals(t)) {
            Log.e("错误码：" + t);
            throw new SDKException(t);
        }
        return 0x00;
    }

    /**
     * @param t 返回结果, 从当前位置读取一个字节的错误码
     * @return 无错误返回0x00
     * @throws SDKException 错误码不为"00"时抛出
     */
    protected byte throwErrIfRespCodeNotSuccess(ResponseBuffer t) throws SDKException {
        // Reading the code byte moves the cursor by one, so the following fetches start after it.
        String errcode = fetchAsHexStr(t, 1);
        if (!"00".equals(errcode)) {
            Log.e("错误码：" + errcode);
            throw new SDKException(errcode);
        }
        return 0x00;
    }

    // === Common ===

    /**
     * @param request 请求内容
     * @return 以ResponseBuffer的形式返回, 可以直接通过ResponseBuffer中的data和pos变量来解析
     * @throws SDKException 返回码不为成功时抛出
     * @Title 发送请求并接收返回结果
     */
    protected ResponseBuffer translate(byte[] request) throws SDKException {
        return translate(request, null);
    }

    /**
     * @param request 请求内容
     * @param opt     附加数据
     * @return 以ResponseBuffer的形式返回, 可以直接通过ResponseBuffer中的data和pos变量来解析
     * @throws SDKException 返回码不为成功时抛出
     * @Title 发送请求并接收返回结果
     */
    protected ResponseBuffer translate(byte[] request, byte[] opt) throws SDKException {
        // The default timeout is 5000 ms.
        return translate(request, opt, 5000);
    }

    /**
     * @param request 请求内容
     * @param opt     附加数据
     * @param timeout 超时时间 ms
     * @return 以ResponseBuffer的形式返回, 可以直接通过ResponseBuffer中的data和pos变量来解析
     * @throws SDKException 返回码不为成功时抛出
     * @Title 发送请求并接收返回结果
     */
    protected ResponseBuffer translate(byte[] request, byte[] opt, int timeout) throws SDKException {
        // Mode 0 is the default send mode.
        return translate(request, opt, timeout, 0);
    }

    /**
     * @param request 请求内容
     * @param opt     附加数据
     * @param timeout 超时时间 ms
     * @param mode    发送模式
     * @return 以ResponseBuffer的形式返回, 可以直接通过ResponseBuffer中的data和pos变量来解析
     * @throws SDKException 返回码不为成功时抛出
     */
    protected ResponseBuffer translate(byte[] request, byte[] opt, int timeout, int mode) throws SDKException {
        // Every overload ends here; the response code is checked before any data reaches the
        // caller.
        return checkRespResult(Transfer.getInstance().translate(request, opt, timeout, mode));
    }

    // === Append data to request Buffer ===
    protected void appendFIXEDBuffer(ByteArrayOutputStream request, byte[] data) throws SDKException {
        if (data == null) {
            // Fixed fields are mandatory here, so a null body is reported as a parameter error.
            throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM);
        }
        request.write(data, 0, data.length);
    }

    protected void appendLLVARBuffer(ByteArrayOutputStream request, byte[] data) {
        // 无数据 只存长度
        if (data == null) {
            // 变长(0长度)
            request.write(new byte[]{0x00, 0x00}, 0, 2);
            return;
        }
        // 有数据
        byte[] LLVAR = LengthUtil.len2LLVAR(data.length);
        request.write(LLVAR, 0, LLVAR.length);
        request.write(data, 0, data.length);
    }

    protected int appendFIXEDBuffer(byte[] buffer, int offset, byte[] data) throws SDKException {
        if (data == null) {
            throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM);
        }
        System.arraycopy(data, 0, buffer, offset, data.length);
        return offset + data.length;
    }

    // === Fetch(extract) data from response Buffer ===

    /**
     * @param response 等待提取的数据区
     * @param len      为负数时, 长度从数据区当前位置的两字节长度区取出
     * @return 响应中读取到的数据
     * @throws SDKException
     * @Title 从解析后的数据区提取对应的数据（以字节数据的形式）
     * @Description 越界或提取失败时返回null, 并不抛出异常
     */
    protected byte[] fetchAsByteArray(ResponseBuffer response, int len) throws SDKException {
        return fetchAsByteArray(response, len, false);
    }

    /**
     * @param response 等待提取的数据区
     * @param len      为负数时, 长度从数据区当前位置的两字节长度区取出
     * @param ToL      是否加上"0"字符 true则添加 false则不添加
     * @return 响应中读取到的数据
     * @throws SDKException
     * @Title 从解析后的数据区提取对应的数据（以字节数据的形式）
     * @Description 越界或提取失败时返回null, 并不抛出异常
     */
    protected byte[] fetchAsByteArray(ResponseBuffer response, int len, boolean ToL) throws SDKException {

        if (len == 0) return new byte[]{};
        // A cursor already past the last byte yields null without moving pos; len 0 is handled
        // first and returns an empty array even at the end.
        if (response.pos > response.data.length - 1)
            return null;// 越界 返回空
        try {
            if (len < 0) {
                // A negative len means the length is read from a two-byte prefix: the prefix bytes
                // are rendered as hex digits and parsed as a decimal number, so bytes 0x01 0x23
                // give length 123. The magnitude of len is only a limit that gets logged when
                // exceeded; the read still uses the prefix length.
                int L = Integer.valueOf(StringUtil.byte2HexStr(
                        new byte[]{response.data[response.pos], response.data[response.pos + 1]}
                ), 10);
                if (L > -len)
                    Log.e("可变数据长度超限(" + -len + "): " + L);
                // for llvar
                len = L;
                // The cursor moves past the two prefix bytes before the body is copied, so the
                // copy starts at the first data byte.
                response.pos += 2;
            }

            byte[] data = new byte[len];
            System.arraycopy(response.data, response.pos, data, 0, len);
            // The cursor advances only after a complete copy, so the next fetch starts right after
            // this field.
            response.pos += len;

            if (!ToL)
                return data;
            else
                return StringUtil.formatWithZero(data);

        } catch (Exception e) {
            // Any failure here, including an overrun of data or an unparsable prefix, is swallowed
            // and turns into a null result. pos may already have moved past the prefix by then.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param response response
     * @return 一个字节形式的数据
     */
    protected byte fetchAsByte(ResponseBuffer response) throws SDKException {
        // A null from fetchAsByteArray, such as reading past the end, surfaces here as a
        // NullPointerException rather than an SDKException.
        return fetchAsByteArray(response, 1)[0];
    }

    /**
     * @param response 等待提取的数据区
     * @param len      为负数时, 长度从数据区当前位置的两字节长度区取出
     * @return 响应中读取到的数据
     * @throws SDKException
     * @Title 从解析后的数据区提取对应的数据（以字符串的形式）
     * @Description 提取不到数据时返回空字符串
     */
    protected String fetchAsStr(ResponseBuffer response, int len) throws SDKException {
        return fetchAsStr(response, len, "");
    }

    protected String fetchAsStr(ResponseBuffer response, int len, String defaultVal) throws SDKException {
        return fetchAsStr(response, len, false, defaultVal);
    }

    /**
     * @param response 等待提取的数据区
     * @param len      为负数时, 长度从数据区当前位置的两字节长度区取出
     * @param ToL      是否加上"0"字符 true则添加 false则不添加
     * @return 响应中读取到的数据
     * @throws SDKException
     * @Title 从解析后的数据区提取对应的数据（以字符串的形式）
     */
    protected String fetchAsStr(ResponseBuffer response, int len, boolean ToL, String defaultVal) throws SDKException {
        byte[] value = fetchAsByteArray(response, len, ToL);
        // Both null and zero-length results map to defaultVal, so callers cannot tell an empty
        // field from a failed read.
        if (isEmpty(value)) return defaultVal;
        return StringUtil.byteToStr(value);
    }

    /**
     * @param response 等待提取的数据区
     * @param len      为负数时, 长度从数据区当前位置的两字节长度区取出
     * @return 响应中读取到的数据
     * @throws SDKException
     * @Title 从解析后的数据区提取对应的数据（以16进制字符串的形式）
     */
    protected String fetchAsHexStr(ResponseBuffer response, int len) throws SDKException {
        return fetchAsHexStr(response, len, "");
    }

    protected String fetchAsHexStr(ResponseBuffer response, int len, String defaultVal) throws SDKException {
        return fetchAsHexStr(response, len, false, defaultVal);
    }

    /**
     * @param response 等待提取的数据区
     * @param len      为负数时, 长度从数据区当前位置的两字节长度区取出
     * @param ToL      是否加上"0"字符 true则添加 false则不添加
     * @return 响应中读取到的数据
     * @throws SDKException
     * @Title 从解析后的数据区提取对应的数据（以16进制字符串的形式）
     */
    protected String fetchAsHexStr(ResponseBuffer response, int len, boolean ToL, String defaultVal) throws SDKException {
        byte[] value = fetchAsByteArray(response, len, ToL);
        if (isEmpty(value)) return defaultVal;
        return StringUtil.byte2HexStr(value);
    }


    /**
     * @param response 等待提取的数据区
     * @param len      为负数时, 长度从数据区当前位置的两字节长度区取出
     * @return 响应中读取到的数据
     * @throws SDKException
     * @Title 从解析后的数据区提取对应的数据（以BCD字符串的形式）
     */
    protected String fetchAsBcdStr(ResponseBuffer response, int len) throws SDKException {
        return fetchAsBcdStr(response, len, "");
    }

    protected String fetchAsBcdStr(ResponseBuffer response, int len, String defaultVal) throws SDKException {
        return fetchAsBcdStr(response, len, false, defaultVal);
    }

    /**
     * @param response 等待提取的数据区
     * @param len      为负数时, 长度从数据区当前位置的两字节长度区取出
     * @param ToL      是否加上"0"字符 true则添加 false则不添加
     * @return 响应中读取到的数据
     * @throws SDKException
     * @Title 从解析后的数据区提取对应的数据（以BCD字符串的形式）
     */
    protected String fetchAsBcdStr(ResponseBuffer response, int len, boolean ToL, String defaultVal) throws SDKException {
        byte[] value = fetchAsByteArray(response, len, ToL);
        if (isEmpty(value)) return defaultVal;
        return BytesUtil.bcd2str(value);
    }

    /**
     * @param response 等待提取的数据区
     * @param len      为负数时, 长度从数据区当前位置的两字节长度区取出
     * @return 响应中读取到的数据
     * @throws SDKException
     * @Title 从解析后的数据区提取对应的数据（以中文(gbk)格式的形式）
     */
    protected String fetchAsAscii(ResponseBuffer response, int len) throws SDKException {
        return fetchAsAscii(response, len, "");
    }

    protected String fetchAsAscii(ResponseBuffer response, int len, String defaultVal) throws SDKException {
        return fetchAsAscii(response, len, false, defaultVal);
    }

    /**
     * @param response 等待提取的数据区
     * @param len      为负数时, 长度从数据区当前位置的两字节长度区取出
     * @param ToL      是否加上"0"字符 true则添加 false则不添加
     * @return 响应中读取到的数据
     * @throws SDKException
     * @Title 从解析后的数据区提取对应的数据（以中文(gbk)格式的形式）
     */
    protected String fetchAsAscii(ResponseBuffer response, int len, boolean ToL, String defaultVal) throws SDKException {
        byte[] value = fetchAsByteArray(response, len, ToL);
        if (isEmpty(value)) return defaultVal;
        return StringUtil.byteToGBK(value);
    }

    protected boolean isEmpty(byte[] value) {
        return value == null || value.length == 0;
    }

    /**
     * @param response 接口返回的结果
     * @return 以ResponseBuffer形式返回接口结果
     * @throws SDKException 返回码不为成功时抛出, 携带返回码
     * @Title 验证返回结果，并返回ResponseBuffer格式数据
     */
    private ResponseBuffer checkRespResult(Response response) throws SDKException {
        // Only the first entry of the OK code table counts as success; any other response code is
        // thrown unchanged.
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            throw new SDKException(response.getRespCode());
        }
        // The new buffer starts at pos 0, so the first fetch reads from the beginning of the
        // response data.
        return new ResponseBuffer(response.getData());
    }

    /**
     * 响应数据及下一个待读取位置, 由 fetchXX() 系列方法读取并前移 pos
     */
    public static class ResponseBuffer {
        /**
         * 数据段
         */
        public byte[] data;
        /**
         * 下一个待读取元素位置(从几开始读 0 / 1 / 2 ...)
         */
        public int pos;

        public ResponseBuffer(byte[] data) {
            this.data = data;
            this.pos = 0;
        }

        public ResponseBuffer() {
        }
    }
}
