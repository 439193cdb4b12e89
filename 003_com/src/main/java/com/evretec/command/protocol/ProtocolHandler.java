/*
 * Builds and parses framed serial messages. buildRequest and buildRequestWithHeader wrap a command
 * code and parameters in STX, a two-byte length, an LRC and ETX. parseReply and parseResponse take
 * the part of a received frame that follows the length field and check its LRC. The class keeps no
 * state. The parsers report through the status of a ProtocolResponse (0 ok, -1 too short, -2 LRC
 * mismatch) rather than by throwing.
 */
package com.evretec.command.protocol;

import com.evretec.utils.Log;
import com.welbera.utils.LrcUtil;
import com.evretec.utils.StringUtil;

public class ProtocolHandler {
	public static final String TAG = "handleprotocol";

	private static final boolean DEBUG = false;


	/**通讯协议说明
	 *
	 * 			参数					字节长度
	 * 	起始标识(STX) 0x02 			1
	 * 	数据长度（L） 				2
	 * 	指示码 (CM) 					2
	 * 	参数域(data) 				N
	 * 	效验码（LRC） 				1
	 * 	终止标识（ETX） 0x03 			1
	 * 
	 */

	/**组建数据请求体
	 * @param cm 指示码
	 * @param params 请求参数
	 * @return 完整报文
	 */
	public byte[] buildRequest(byte[] cm, byte[] params){
		byte[] sendData;
		int offset = 0;
		
		int contentLength = 0;
		if (params != null && params.length > 0) {
			contentLength = params.length;
		}

		// Seven fixed bytes: STX, two length bytes, two command bytes, LRC and ETX. For example, 3
		// parameter bytes give a 10-byte frame.
		sendData = new byte[7 + contentLength];

		//STX
		sendData[offset++] = 0x02;
		//数据长度（2个长度传输）
		byte[] LEN = StringUtil.shortToByteArrayTwo((short)(2+contentLength));
		sendData[offset++] = LEN[0];
		sendData[offset++] = LEN[1];
		
		//指示码
		sendData[offset++] = cm[0];
		sendData[offset++] = cm[1];
		Log.i("rest", "test");

		if (contentLength > 0) {
			System.arraycopy(params, 0, sendData, offset, contentLength);
			offset = offset + contentLength;
		}
		//LRC
		byte[] lrcStr = new byte[2+contentLength];
		// The LRC covers index 3, the first command byte, through the last parameter byte; with 3
		// parameters that is indices 3 to 7.
		System.arraycopy(sendData, 3, lrcStr, 0, lrcStr.length);
		sendData[offset++] = LrcUtil.lrc_check(lrcStr);

		// ETX
		sendData[offset++] = 0x03;

		String packet = StringUtil.byte2HexStr(sendData);
		Log.d("handleProtocol", "请求报文:" + packet);
		return sendData;
	}

	
	/**
	 * Expects the bytes after the length field: command code and data, then LRC and ETX.
	 * Everything but the last two bytes becomes the data, command code included.
	 */
	public ProtocolResponse parseReply(byte[] returnData,byte[] cm) {
		int offset=0;
		ProtocolResponse result = new ProtocolResponse();
		int len = returnData.length - 2 - 0;
		byte[] tmpData = null;
		if (len > 0) {
			tmpData = new byte[len];
			System.arraycopy(returnData, offset, tmpData, 0, len);
			offset += len;
			result.setData(tmpData);

			// The byte right after the data span is the received LRC, compared with one computed
			// over that same span.
			byte lrc = returnData[offset++];// 取LRC
			tmpData = new byte[returnData.length
					-2];
			System.arraycopy(returnData, 0, tmpData, 0, tmpData.length);
			byte lcrByte = LrcUtil.lrc_check(tmpData);

			Log.d(TAG, "返回数据:" + StringUtil.byte2HexStr(result.getData()));

			// The return code is set to 00 even when the LRC check fails, so callers must test the
			// status.
			result.setRetCode("00");
			if (lrc != lcrByte) {
				result.setStatus(-2);
			} else {
				result.setStatus(0);
			}

		} else {
			result.setStatus(-1);
		}

		return result;
	}
	
	
	
	/**
	 * Takes the reply's command byte from index 1 (the second CM byte); the status is 0, -1 or -2
	 * from the length and LRC checks. Data starts at index 2, while the LRC still covers the body
	 * from index 0.
	 */
	public ProtocolResponse parseResponse(byte[] returnData) {
		int offset=1; //1-2 指示码 cm
		ProtocolResponse result = new ProtocolResponse();
		// returnData must hold at least two bytes, because index 1 is read before any length
		// check.
		result.setCmd(returnData[offset]);
		offset++;
		// Two bytes are dropped before the data (command code) and two after (LRC, ETX). A 7-byte
		// input yields 3 data bytes; 4 bytes or fewer gives status -1.
		int len = returnData.length - offset - 2;
		byte[] tmpData = null;
		if (len > 0) {
			tmpData = new byte[len];
			System.arraycopy(returnData, offset, tmpData, 0, len);
			offset += len;
			result.setData(tmpData);

			byte lrc = returnData[offset++];// 取LRC
			tmpData = new byte[returnData.length
					-2];
			System.arraycopy(returnData, 0, tmpData, 0, tmpData.length);
			byte lcrByte = LrcUtil.lrc_check(tmpData);

			Log.d(TAG, "返回数据:" + StringUtil.byte2HexStr(result.getData()));

			result.setRetCode("00");
			if (lrc != lcrByte) {
				result.setStatus(-2);
			} else {
				result.setStatus(0);
			}

		} else {
			result.setStatus(-1);
		}

		return result;
	}

	/**组建数据请求体,指示码为null时报文不带指示码
	 * @param cm 指示码,可为null
	 * @param params 请求参数
	 * @return 完整报文
	 */
	public byte[] buildRequestWithHeader(byte[] cm, byte[] params){
		byte[] sendData;
		int offset = 0;

		int contentLength = 0;
		if (params != null && params.length > 0) {
			contentLength = params.length;
		}
		// Without a command code the frame is two bytes shorter: STX, length, parameters, LRC,
		// ETX.
		int headerlen=5;
		if(cm!=null){
			headerlen=7;
		}

		sendData = new byte[headerlen + contentLength];
		//STX
		sendData[offset++] = 0x02;
		//数据长度（2个长度传输）
		byte[] LEN = StringUtil.shortToByteArrayTwo((short)(contentLength));
		if(cm!=null){
			LEN = StringUtil.shortToByteArrayTwo((short)(2+contentLength));
		}
		sendData[offset++] = LEN[0];
		sendData[offset++] = LEN[1];

		if(cm!=null){
			//指示码
			sendData[offset++] = cm[0];
			sendData[offset++] = cm[1];
		}

		Log.i("rest", "test");
		if (contentLength > 0) {
			System.arraycopy(params, 0, sendData, offset, contentLength);
			offset = offset + contentLength;
		}

		//LRC
		int lrcstrlen=contentLength;
		if(cm!=null){
			lrcstrlen=contentLength+2;
		}
		byte[] lrcStr = new byte[lrcstrlen];
		// Starting at index 3 fits both layouts, since the command code sits there when present.
		// For example, a null cm with 3 parameters checks indices 3 to 5 and gives an 8-byte
		// frame.
		System.arraycopy(sendData, 3, lrcStr, 0, lrcStr.length);
		sendData[offset++] = LrcUtil.lrc_check(lrcStr);

		// ETX
		sendData[offset++] = 0x03;

		String packet = StringUtil.byte2HexStr(sendData);
		Log.d("handleProtocol", "请求报文:" + packet);
		return sendData;
	}
}
