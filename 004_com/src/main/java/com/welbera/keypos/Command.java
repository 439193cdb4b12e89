/*
 * Serves as the base for every device command here. A subclass sets the header bytes cla, ins, p1
 * and p2, an optional data field, and an expected reply length le in its constructor. onSend turns
 * these into the outgoing frame, and onReceive checks the reply against le and splits off its
 * two-byte status word. parseInfo is a separate helper that decodes tag-length-value records from
 * a reply.
 */
package com.welbera.keypos;

import com.welbera.keypos.Util.LogUtil;
import com.welbera.keypos.Util.Util;
import com.welbera.keypos.exception.ContinueException;
import com.welbera.keypos.exception.InvalidFrameException;
import com.welbera.keypos.exception.MyCommandException;

import java.io.UnsupportedEncodingException;

public class Command {

	protected static final LogUtil mLog = new LogUtil(Command.class.getSimpleName(), true);

	public final int FRAME_INVALID = -1;
	public final int STA_SUCCESS = 0x9000;

	protected byte cla;
	protected byte ins;
	protected byte p1;
	protected byte p2;
	/**
	 * When this is null, both the data and its two-byte length are left out of the frame.
	 */
	protected byte[] sendData;
	/**
	 * A value of 0 or below skips the reply size check in validateFrame, and a negative value also
	 * leaves the trailing two le bytes out of the frame.
	 */
	protected int le;

	/**
	 * @brief 组装数据帧
	 */
	public byte[] onSend() {
		// 4个头字节+len2字节+data+le2字节
		int _len = 4;
		// A 3-byte data field with le 0 gives 4 + 2 + 3 + 2 = 11 bytes; with no data field the
		// frame is 6 bytes.
		if(null!=sendData) {
			_len += 2;
			_len += sendData.length;
		}
		if(le>=0) {
			_len += 2;
		}
		byte[] frame = new byte[_len];
		// 头字节
		frame[0] = cla;
		frame[1] = ins;
		frame[2] = p1;
		frame[3] = p2;

		if(null != sendData) {//注意非必填的域存入有可能为负数
			// The data length is written high byte first, unlike the low-first length that
			// BluetoothSend writes.
			frame[4] = Util.getNumHigh(sendData.length);
			frame[5] = Util.getNumLow(sendData.length);
			System.arraycopy(sendData, 0, frame, 6, sendData.length);
		}
		
		if(le>=0) {
			//不考虑le<0的情况
			frame[frame.length - 2] = Util.getNumHigh(le);
			frame[frame.length - 1] = Util.getNumLow(le);
		}
		mLog.i("onSend frame " + Util.BytesToString(frame));
		return frame;
	}

	/**
	 * @brief 去掉数据帧头尾，只保留中间的响应数据，底层返回的数据都是  命令数据+状态码，故其长度会比实际帧长两字节
	 * @throws MyCommandException
	 * @throws ContinueException
	 */
	public byte[] onReceive(byte[] frame) throws MyCommandException, ContinueException {
		mLog.i("onReceive frame " + Util.BytesToString(frame));
		if (!validateFrame(frame)) {
			throw new InvalidFrameException();
		}
		//去掉数据帧头尾，只保留中间的响应数据
		byte[] _data;
		// The status is the last two bytes with the first as the high byte, so 0x90 0x00 gives
		// 0x9000.
		int status = Util.getInteger(frame[frame.length - 2], frame[frame.length - 1]);
		// This check runs before the status comparison. A reply ending in 0x61 therefore reaches
		// the caller as a ContinueException holding the data so far and the remaining count,
		// rather than as a command error.
		if (frame[frame.length - 2] == 0x61){
			//返回数据+剩余返回长度(刷卡查询中的特殊情况)
			_data = new byte[frame.length - 2];
			System.arraycopy(frame, 0, _data, 0, _data.length);
			throw new ContinueException(_data,frame[frame.length - 1]);
		}else if (status != 0x9000) {
			throw new MyCommandException(status);
		}else {
			// A bare 0x9000 reply carries no data, so the caller receives null rather than an
			// empty array.
			if(frame.length - 2 == 0) {//有的指令返回9000,无其他返回内容
				return null;
			}
			_data = new byte[frame.length - 2];
			System.arraycopy(frame, 0, _data, 0, _data.length);
			return _data;
		}
	}

	/**
	 * @brief 帧数据校验
	 * @return boolean
	 */
	private boolean validateFrame(byte[] frame) {
		if (frame.length < 2) {//至少返回sta(2)
			return false;
		}
		//le≤0,无返回数据域情况应该存在,尤其是刷卡返回61,60时,因为多出了le字节
		if(le <= 0)
			return true;
		
		// With a positive le the reply must be exactly le data bytes plus the status, so le 8
		// needs a 10-byte reply.
		return frame.length == (2 + le);
	}
	
	/**
	 * 解析SE中数据
	 * 
	 * @param bytes
	 * @return
	 */
	public String[] parseInfo(byte[] bytes) {
		// Slots 0, 1 and 2 receive the GB2312 text of tags 0x01, 0x03 and 0x04. A tag that never
		// appears leaves its slot null, and other tags are skipped.
		String[] str = new String[3];
		byte _data[] = null;
		int length = 0;
		int len = 0;
		// temp与bytes为同一数组，每处理完一项就把剩余数据前移
		byte[] temp = bytes;
		byte[] data = bytes;
		// _len counts the bytes consumed (tag, length byte and value), and the loop ends once it
		// reaches the input length. Each record is shifted out of the front of the input array
		// itself.
		int _len = 0;
		len = bytes.length;
		while (_len < len) {
			switch (temp[0]) {
			// Example: 01 02 41 42 03 01 43 sets slot 0 to AB after 4 bytes and slot 1 to C after
			// 7, which ends the loop.
			case 0x01:
				length = temp[1];
				mLog.i("parseInfo " + length);
				_len += length + 2;
				mLog.i("parseInfo " + _len);
				mLog.i("parseInfo " + data.length);
				_data = null;
				_data = new byte[length];
				System.arraycopy(temp, 2, _data, 0, length);
				try {
					str[0] = new String(_data, "GB2312");
					mLog.i("parseInfo " + str[0]);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.arraycopy(temp, length + 2, temp, 0, data.length - length - 2);
				mLog.i("parseInfo " + Util.BytesToString(temp));
				break;

			case 0x03:
				length = temp[1];
				mLog.i("parseInfo " + length);
				_len += length + 2;
				mLog.i("parseInfo " + _len);
				_data = null;
				_data = new byte[length];
				System.arraycopy(temp, 2, _data, 0, length);
				try {
					str[1] = new String(_data, "GB2312");
					mLog.i("parseInfo " + str[1]);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.arraycopy(temp, length + 2, temp, 0, data.length - length - 2);
				mLog.i("parseInfo " + Util.BytesToString(temp));
				break;

			case 0x04:
				length = temp[1];
				mLog.i("parseInfo " + length);
				_len += length + 2;
				mLog.i("parseInfo " + _len);
				_data = null;
				_data = new byte[length];
				System.arraycopy(temp, 2, _data, 0, length);
				try {
					str[2] = new String(_data, "GB2312");
					mLog.i("parseInfo " + str[2]);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.arraycopy(temp, length + 2, temp, 0, data.length - length - 2);
				mLog.i("parseInfo " + Util.BytesToString(temp));
				break;

			default:
				length = temp[1];
				mLog.i("parseInfo " + length);
				_len += length + 2;
				mLog.i("parseInfo " + _len);
				System.arraycopy(temp, length + 2, temp, 0, data.length - length - 2);
				mLog.i("parseInfo " + Util.BytesToString(data));
				mLog.i("parseInfo " + Util.BytesToString(temp));
				break;
			}
		}
		return str;
	}

}
