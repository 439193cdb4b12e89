package com.evretec.command;

import com.welbera.utils.LengthUtil;

/**
 * Helpers for packing and unpacking command buffers made of fixed-length fields and LLVAR fields,
 * each a two-byte length prefix followed by data.
 */
public abstract class CommandBuffer {
	protected final String TAG = "Command";

	protected CommandBuffer() {

	}

	/**
	 * 
	 * @param orgBuf
	 *            目标缓冲区
	 * @param offset
	 *            当前写入起始偏移
	 * @param fixedDate
	 *            要插入的值
	 * @return 插入后，下一个写入的偏移量
	 */
	protected int appandFIXEDBuffer(byte[] orgBuf, int offset, byte[] fixedDate) {

		if (fixedDate == null) {
			return offset;
		}

		System.arraycopy(fixedDate, 0, orgBuf, offset, fixedDate.length);
		offset += fixedDate.length;

		return offset;
	}

	/**
	 * 
	 * @param orgBuf
	 *            目标缓冲区
	 * @param offset
	 *            当前写入起始偏移
	 * @param llvarData
	 *            要插入的值
	 * @return 插入后，下一个写入的偏移量
	 */
	protected int appendLLVARBuffer(byte[] orgBuf, int offset, byte[] llvarData) {

		// A null value is encoded as a zero length with no data, so it takes two bytes; a 5-byte
		// value advances the offset by 7.
		if (llvarData != null) {
			byte[] mLength = LengthUtil.len2LLVAR(llvarData.length);
			orgBuf[offset++] = mLength[0];
			orgBuf[offset++] = mLength[1];

			System.arraycopy(llvarData, 0, orgBuf, offset, llvarData.length);
			offset += llvarData.length;
		} else {
			orgBuf[offset++] = 0;
			orgBuf[offset++] = 0;
		}

		return offset;
	}

	/**
	 * 除去 llvar 长度标示
	 */
	protected byte[] cutOffLLVARLength(byte[] llvarBuffer) {
		byte[] outBuffer;
		if (llvarBuffer != null) {
			// Expects the two length bytes at positions 0 and 1, with the data starting at
			// position 2.
			outBuffer = new byte[LengthUtil.llvar2Len(llvarBuffer[0], llvarBuffer[1])];
			System.arraycopy(llvarBuffer, 2, outBuffer, 0, outBuffer.length);
		} else {
			outBuffer = null;
		}
		return outBuffer;
	}

	/**
	 * 从一个缓冲区截取llvar 数据
	 * 
	 * @param orgBuf
	 *            原缓冲区
	 * @param offset
	 *            当前读取偏移
	 * @return 一个 BufferSegment 对象，包含 offset 以及 去掉llvar长度的 缓冲区
	 */
	protected BufferSegment getLLVARBuffer(byte[] orgBuf, int offset) {

		// Both length bytes are read before the data is copied, so the returned offset points just
		// past the field, two bytes plus its length.
		int bufferLength = LengthUtil.llvar2Len(orgBuf[offset++], orgBuf[offset++]);

		BufferSegment bufferSegment = new BufferSegment();

		byte[] subBuf = new byte[bufferLength];
		System.arraycopy(orgBuf, offset, subBuf, 0, subBuf.length);
		offset += subBuf.length;
		bufferSegment.offset = offset;
		bufferSegment.data = subBuf;

		return bufferSegment;
	}

	/**
	 * 从一个缓冲区提取 Fixed 数据区域
	 */
	protected BufferSegment getFIXBuffer(byte[] orgBuf, int fixedLength, int offset) {

		BufferSegment mBufferSegment = new BufferSegment();

		byte[] subBuf = new byte[fixedLength];
		System.arraycopy(orgBuf, offset, subBuf, 0, subBuf.length);
		offset += subBuf.length;
		mBufferSegment.offset = offset;
		mBufferSegment.data = subBuf;

		return mBufferSegment;
	}

	/**
	 * 抽象出一个从缓冲区读取 Fixed 和 llvar 数据个的类，支持 java 多返回值模仿
	 * 
	 */
	protected class BufferSegment {
		public int offset = 0;
		public byte[] data = new byte[0];
	}

}
