/*
 * Wraps a payload in TLV tags and sends it with 9F 01, or reads one back with 9F 02, through
 * CommandBase.translate. Both replies must start with byte 0. The remaining bytes then have their
 * length prefix cut off, are parsed into a tag map, checked through DF35, and the DF08 value is
 * returned as bytes.
 */
package com.evretec.command.rf;

import com.evretec.command.CommandBase;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.util.HashMap;
import java.util.Map;

public class TlvCommand extends CommandBase{
	private static TlvCommand instance=null;
	public static TlvCommand getInstance(){
		if(instance==null){
			instance=new TlvCommand();
		}
		return instance;
	}
	private TlvCommand(){
	}
	
	/**
	 * Candidate values for writeData's mode argument, which is sent as tag DF0A.
	 */
	public static byte MODE_0 = 0x00;
	public static byte MODE_1 = 0x01;
	public static byte MODE_2 = 0x02;
	public static byte MODE_3 = (byte)0x03;

	/*
	 * 9F 01
	 */
	public byte[] writeData(byte[] data, byte mode) 
			throws SDKException
	{
		byte[] cmd = new byte[]{(byte)0x9F, 0x01};
		
		Map<String, String> tlv = new HashMap<String, String>();
		// The payload is hex-encoded into DF08, DF09 is put with a null value, DF0B carries a
		// fixed string, and TlvUtil.mapToTlv turns the map into bytes.
		tlv.put("DF08", StringUtil.byte2HexStr(data));
		tlv.put("DF09", null);
		tlv.put("DF0A", StringUtil.byte2HexStr(mode));
		tlv.put("DF0B", "00000000");
		data = TlvUtil.mapToTlv(tlv);

		// Two extra bytes make room for the length prefix that appendLLVARBuffer writes in front
		// of the TLV bytes.
		byte[] temp = new byte[data.length + 2];
		appendLLVARBuffer(temp, 0, data);
		
		ResponseBuffer rspBuf = translate(cmd, temp);
		// A nonzero status byte is thrown as its signed decimal text, so byte 0x0A gives "10" and
		// 0x81 gives "-127".
		if(rspBuf.data[0]!=0){
			throw new SDKException(String.valueOf(rspBuf.data[0]));
		}else{
			// Drops the status byte so cutOffLLVARLength sees the length-prefixed TLV block from
			// its start.
			byte[] buf = new byte[rspBuf.data.length-1];
			System.arraycopy(rspBuf.data, 1, buf, 0, buf.length);
			tlv = TlvUtil.tlvToMap(StringUtil.byte2HexStr(cutOffLLVARLength(buf)));
			
			String errCode = tlv.get("DF35");
			throwErrIfTLVRespCodeNotSuccess(errCode);
			data = StringUtil.hexStr2Bytes(tlv.get("DF08"));
		}
		return data;
	}
	
	/*
	 * 9F 02
	 */
	public byte[] readData() throws SDKException
	{
		ResponseBuffer rspBuf = translate(new byte[]{(byte)0x9F, 0x02}, null);
		if(rspBuf.data[0]!=0){
			throw new SDKException(String.valueOf(rspBuf.data[0]));
		}else{
			// Same status check and one-byte strip as writeData; no request body is sent for 9F
			// 02.
			byte[] buf = new byte[rspBuf.data.length - 1];
			System.arraycopy(rspBuf.data, 1, buf, 0, buf.length);
			Map<String, String> tlv = TlvUtil.tlvToMap(StringUtil.byte2HexStr(cutOffLLVARLength(buf)));

			String errCode = tlv.get("DF35");
			throwErrIfTLVRespCodeNotSuccess(errCode);
			return StringUtil.hexStr2Bytes(tlv.get("DF08"));
		}
	}
}
