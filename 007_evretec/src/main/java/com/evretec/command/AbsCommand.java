/*
 * Base for device commands. It builds request bytes from fixed fields and LLVAR fields, which
 * carry a length prefix before the data. It sends them through TransferManager.transceive and
 * rejects any response whose code is not the OK code. The payload is wrapped in a ResponseBuffer
 * whose offset acts as a read cursor. The fetch methods read consecutive fields from that cursor,
 * so callers must fetch in the response's field order. ParsedBuffer does the same for plain arrays
 * by returning the next offset.
 */
package com.evretec.command;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.systemupdate.util.BytesUtil;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.ByteArrayOutputStream;

public abstract class AbsCommand
{
	protected final String TAG = "Command";

	protected AbsCommand()
	{
	}

	/**
	 * Shared cursor: each fetch reads at offset and advances it past the bytes consumed.
	 */
	public static class ResponseBuffer
	{
		public byte[] data;
		public int offset;

		public ResponseBuffer(byte[] data)
		{
			this.data = data;
			this.offset = 0;
		}

		public ResponseBuffer()
		{
		}
	}

	/**
	 * Result of array-based parsing; nextOffset is where the next field starts, so calls can be
	 * chained.
	 */
	protected class ParsedBuffer
	{
		public int nextOffset = 0;
		public byte[] data = new byte[0];
	}

	/**
	 * 所有的需要返回 tlv 格式的指令的 返回码0000 0000 表示成功
	 */
	protected byte throwErrIfTLVRespCodeNotSuccess(String respCode)
			throws SDKException
	{
		// Success is exactly the eight-character string "00000000"; any other value, including
		// null, is logged and thrown as the exception's code.
		if (!"00000000".equals(respCode))
		{
			Log.e("错误码：" + respCode);
			throw new SDKException(respCode);
		}

		return 0;
	}

	/**
	 * 读取首字节作为返回码，不是 00 时抛出异常
	 */
	protected byte throwErrIfRespCodeNotSuccess(ResponseBuffer responseBuffer)
			throws SDKException
	{
		// Consumes one byte, so after success the cursor sits on the first payload byte.
		String respCode = fetchAsHexStr(responseBuffer, 1);

		if (!"00".equals(respCode))
		{
			Log.e("错误码：" + respCode);
			throw new SDKException(respCode);
		}

		return 0;
	}

	protected ResponseBuffer translate(byte[] commandBuffer)
			throws SDKException
	{
		return translate(commandBuffer, null);
	}

	protected ResponseBuffer translate(byte[] commandBuffer, byte[] outBuf)
					throws SDKException
	{
		// Each shorter overload fills in a default and delegates: timeout 5000 here, then id 0.
		return translate(commandBuffer, outBuf, 5000);
	}
	
	protected ResponseBuffer translate(byte[] commandBuffer, byte[] outBuf, int timeout)
                    throws SDKException
    {
        return translate(commandBuffer, outBuf, timeout, 0);
    }
	
	protected ResponseBuffer translate(byte[] commandBuffer, byte[] outBuf, int timeout, int id) throws SDKException
	{
		// checkRespResult throws on a non-OK response code, so callers only ever see a buffer with
		// the cursor at 0.
		return checkRespResult(TransferManager.getInstance().transceive(commandBuffer, outBuf, timeout, id));
	}

	protected void appendFIXEDBuffer(ByteArrayOutputStream buf, byte[] data)
					throws SDKException
	{
		// A fixed field has no length prefix to express absence, so null is rejected as a
		// parameter error.
		if (data == null)
		{
			throw new SDKException(
					SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM);
		}

		buf.write(data, 0, data.length);
	}

	protected void appendLLVARBuffer(ByteArrayOutputStream buf, byte[] data)
	{
		if (data != null)
		{
			// On the null branch two zero bytes are written, which reads back as a zero-length
			// field.
			byte[] len = LengthUtil.len2LLVAR(data.length);
			buf.write(len, 0, len.length);
			buf.write(data, 0, data.length);
		} else
		{
			byte[] zero = new byte[2];

			buf.write(zero, 0, 2);
		}
	}

	protected int appendFIXEDBuffer(byte[] buf, int offset, byte[] data)
			throws SDKException
	{
		if (data == null)
		{
			throw new SDKException(
					SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM);
		}

		// buf must have room for data at offset, or arraycopy throws; the returned end offset
		// chains appends, for example offset 4 plus 3 bytes gives 7.
		System.arraycopy(data, 0, buf, offset, data.length);

		return offset + data.length;
	}

	protected int appandFIXEDBuffer(byte[] buf, int offset, byte[] data)
	{
		// Unlike appendFIXEDBuffer, null is tolerated here and leaves the offset unchanged.
		if (data == null)
		{
			return offset;
		}

		System.arraycopy(data, 0, buf, offset, data.length);

		return offset + data.length;
	}

	protected int appendLLVARBuffer(byte[] buf, int offset, byte[] data)
	{
		if (data != null)
		{
			byte[] len = LengthUtil.len2LLVAR(data.length);
			// Only the first two bytes of the prefix are copied, so a two-byte length format is
			// assumed.
			buf[offset++] = len[0];
			buf[offset++] = len[1];
			System.arraycopy(data, 0, buf, offset, data.length);
			offset += data.length;
		} else
		{
			buf[offset++] = 0;
			buf[offset++] = 0;
		}
		return offset;
	}

	/* 从responseBtye中获取LLVAR的数据 */
	protected byte[] cutOffLLVARLength(byte[] data)
	{
		if (data != null)
		{
			// The first two bytes give the payload length, and the payload is copied from index 2.
			byte[] respData = new byte[LengthUtil.llvar2Len(data[0], data[1])];

			System.arraycopy(data, 2, respData, 0, respData.length);

			return respData;
		}

		return null;
	}

	/* 读取 offset 处两字节长度及其后的数据 */
	protected ParsedBuffer getLLVARBuffer(byte[] buf, int offset)
	{
		// Java evaluates the arguments left to right, so this reads buf[offset] then buf[offset+1]
		// and leaves offset on the payload.
		int length = LengthUtil.llvar2Len(buf[offset++], buf[offset++]);
		ParsedBuffer parsedBuffer = new ParsedBuffer();
		byte[] respData = new byte[length];

		System.arraycopy(buf, offset, respData, 0, length);
		parsedBuffer.nextOffset = offset + length;
		parsedBuffer.data = respData;

		return parsedBuffer;
	}

	protected ParsedBuffer getFIXBuffer(byte[] buf, int length, int offset)
	{
		ParsedBuffer parsedBuffer = new ParsedBuffer();
		byte[] respData = new byte[length];

		System.arraycopy(buf, offset, respData, 0, length);
		parsedBuffer.nextOffset = offset + length;
		parsedBuffer.data = respData;

		return parsedBuffer;
	}

	protected byte[] fetchAsByteArray(ResponseBuffer responseBuffer, int length)
					throws SDKException
	{
		return fetchAsByteArray(responseBuffer, length, false);
	}
	
	/* length 为负数时，先读取两字节长度，-length 为其上限 */
	protected byte[] fetchAsByteArray(ResponseBuffer responseBuffer,
            int length, boolean bool) throws SDKException
    {
		// A zero length returns an empty array without moving the cursor, even when the buffer is
		// exhausted.
		if (length == 0)
        {
            return new byte[0];
        }

		// A cursor past the last byte yields null, which the string fetchers turn into their
		// default value.
		if (responseBuffer.offset > responseBuffer.data.length - 1)
		{
			return null;
		}

		try
		{
			if (length < 0)
			{
				byte[] bt = new byte[2];
				bt[0] = responseBuffer.data[responseBuffer.offset];
				bt[1] = responseBuffer.data[responseBuffer.offset + 1];

				// The two length bytes are turned into a string and parsed as a decimal number. If
				// that string does not parse, the exception is caught below and null is returned,
				// with the cursor already moved by two.
				int len = Integer.valueOf(StringUtil.byte2HexStr(bt));

				// Exceeding the -length limit is only logged; the full length is still read.
				if (len > -length)
				{
					Log.e("可变数据长度超限(" + (-length) + "): " + len);
				}

				responseBuffer.offset += 2;

				length = len;
			}

			byte[] respData = new byte[length];

			System.arraycopy(responseBuffer.data, responseBuffer.offset,
					respData, 0, length);
			responseBuffer.offset += length;
			
			// When bool is set, the bytes are passed through StringUtil.formatWithZero before
			// being returned.
			return !bool ? respData : StringUtil.formatWithZero(respData);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	protected byte fetchAsByte(ResponseBuffer responseBuffer)
			throws SDKException
	{
		byte[] respData = fetchAsByteArray(responseBuffer, 1);

		// Requires at least one unread byte; at the end of the buffer the fetch returns null, and
		// indexing it throws.
		return respData[0];
	}

	protected String fetchAsStr(ResponseBuffer responseBuffer, int length)
					throws SDKException
	{
		return fetchAsStr(responseBuffer, length, "");
	}

	protected String fetchAsStr(ResponseBuffer responseBuffer, int length,
					String defaultValue) throws SDKException
	{
		return fetchAsStr(responseBuffer, length, false, defaultValue);
	}

	protected String fetchAsStr(ResponseBuffer responseBuffer, int length,
					boolean bool, String defaultValue) throws SDKException
	{
		byte[] data = fetchAsByteArray(responseBuffer, length, bool);

		// Null (cursor at end or read failed) and empty (length 0) both give defaultValue, which
		// is "" in the shorter overloads.
		if (isEmpty(data))
		{
			return defaultValue;
		} else
		{
			return StringUtil.byteToStr(data);
		}
	}

	protected String fetchAsHexStr(ResponseBuffer responseBuffer, int length)
					throws SDKException
	{
		return fetchAsHexStr(responseBuffer, length, "");
	}

	protected String fetchAsHexStr(ResponseBuffer responseBuffer, int length,
					String defaultValue) throws SDKException
	{
		return fetchAsHexStr(responseBuffer, length, false, defaultValue);
	}

	protected String fetchAsHexStr(ResponseBuffer responseBuffer, int length,
					boolean bool, String defaultValue) throws SDKException
	{
		byte[] data = fetchAsByteArray(responseBuffer, length, bool);

		if (isEmpty(data))
		{
			return defaultValue;
		} else
		{
			return StringUtil.byte2HexStr(data);
		}
	}

	protected String fetchAsBcdStr(ResponseBuffer responseBuffer, int length)
					throws SDKException
	{
		return fetchAsBcdStr(responseBuffer, length, "");
	}

	protected String fetchAsBcdStr(ResponseBuffer responseBuffer, int length,
					String defaultValue) throws SDKException
	{
		return fetchAsBcdStr(responseBuffer, length, false, defaultValue);
	}

	protected String fetchAsBcdStr(ResponseBuffer responseBuffer, int length, boolean bool,
					String defaultValue) throws SDKException
	{
		byte[] data = fetchAsByteArray(responseBuffer, length, bool);

		if (isEmpty(data))
		{
			return defaultValue;
		} else
		{
			return BytesUtil.bcd2str(data);
		}
	}

    protected String fetchAsAscii(ResponseBuffer responseBuffer, int length) throws SDKException {
        return fetchAsAscii(responseBuffer, length, "");
    }

    protected String fetchAsAscii(ResponseBuffer responseBuffer, int length, String defaultValue) throws SDKException {
        return fetchAsAscii(responseBuffer, length, false, defaultValue);
    }

    protected String fetchAsAscii(ResponseBuffer responseBuffer, int length, boolean bool, String defaultValue) throws SDKException
    {
        byte[] data = fetchAsByteArray(responseBuffer, length, bool);

        if (isEmpty(data))
        {
            return defaultValue;
        }

        return StringUtil.byteToGBK(data);
    }

	protected boolean isEmpty(byte[] data)
	{
		if (data == null)
		{
			return true;
		} else if (data.length == 0)
		{
			return true;
		} else
		{
			return false;
		}
	}


	private ResponseBuffer checkRespResult(CommandResponse commandResponse)
					throws SDKException
	{
		// Only the first entry of the OK code array counts as success; any other code is thrown
		// with that code.
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(commandResponse.getRespCode()))
		{
			throw new SDKException(commandResponse.getRespCode());
		}

		return new ResponseBuffer(commandResponse.getData());
	}

	protected static final byte[] CMD_SEARCH_CARD = { (byte) 0x2E, (byte) 0x04 };
	protected static final byte[] CMD_GET_RF_CARD_STATUS = { (byte) 0xD1,
					(byte) 0x0A };
	protected static final byte[] CMD_COMMUNICATE = { (byte) 0x2E, (byte) 0x02 };
}
