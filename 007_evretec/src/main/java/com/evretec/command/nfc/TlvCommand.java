/*
 * Wraps an APDU in a TLV map and exchanges it with the terminal through commands 0x9F 0x01 and
 * 0x9F 0x02, using the translate and buffer helpers inherited from AbsCommand. Each request is
 * built as a map of hex strings keyed by tag, turned into bytes by TlvUtil.mapToTlv, and given a
 * length prefix. Each reply is parsed back into a tag map. DF35 holds a result code that
 * throwErrIfTLVRespCodeNotSuccess checks, and DF08 holds the response APDU returned to the caller.
 * Failures surface as SDKException at two levels: first the reply status, then the TLV result
 * code.
 */
package com.evretec.command.nfc;

import android.text.TextUtils;

import com.evretec.command.AbsCommand;
import com.evretec.exception.SDKException;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class TlvCommand extends AbsCommand{

	/**
	 * Created lazily by getInstance on the first call and reused afterwards.
	 */
	private static TlvCommand instance = null;

	public static TlvCommand getInstance() {
		if(instance == null){
			instance = new TlvCommand();
		}
		return instance;
	}
	private TlvCommand() {}

	public static byte TYPE_0 = 0x00;
	public static byte TYPE_1 = 0x01;
	public static byte TYPE_2 = 0x02;
	public static byte TYPE_3 = 0x03;
	/**
	 * 发送TLV指令
	 *    <TLV begin tag=”FF09”><TLV len>
				<TLV tag=”DF08”><len><apdu>
				<TLV tag=”DF09”><len><value1>
				<TLV tag=”DF0A”><len><value2>
				<TLV tag=”DF0B”><len><value3>
			</TLV>
	 * @param content
	 * @param checkType
	 * @return 返回<TLV begin tag=”FF09”><TLV len>
					<TLV tag=”DF35”><len><TLV返回码>
					<TLV tag=”DF08”><len><response apdu>
				</TLV>
	 * @throws SDKException 
	 */
	public  byte[] sendTlvCommand(byte[] content,byte checkType) throws SDKException {
		String apdu;
		byte[] CMD = new byte[] {(byte) 0x9f, (byte) 0x01};
		
		// Tags are filled as hex strings: DF08 with the APDU, DF0A with checkType, and DF0B with a
		// fixed four-byte field of zeros. DF09 is put with a null value, so how it is encoded is
		// left to TlvUtil.mapToTlv.
		Map<String,String> map = new HashMap<String,String>();
		map.put("DF08", StringUtil.byte2HexStr(content));
		map.put("DF09", null);
		map.put("DF0A", StringUtil.byte2HexStr(checkType));
		map.put("DF0B", "00000000");
		
		byte[] mapToTlv = TlvUtil.mapToTlv(map);
		// Two extra bytes are reserved at the front for the length that appendLLVARBuffer writes
		// at offset 0.
		byte[] apduBm = new byte[mapToTlv.length + 2];
		appendLLVARBuffer(apduBm, 0, mapToTlv);
		
		ResponseBuffer re = translate(CMD, apduBm);
		// The first reply byte is a status. String.valueOf on a signed byte makes the exception
		// message decimal, so a status of 0x8A becomes "-118".
		byte errorCode = re.data[0];
		byte[] data;
		if(errorCode != 0x00){
			throw new SDKException(String.valueOf(errorCode));
		}else{
			// The status byte is dropped, then cutOffLLVARLength removes the length prefix and the
			// rest is parsed as TLV.
			data = new byte[re.data.length - 1];
			System.arraycopy(re.data, 1, data, 0, data.length);
		}
		
		byte[] src = cutOffLLVARLength(data);
		Map<String, String> tlvToMap = TlvUtil.tlvToMap(StringUtil.byte2HexStr(src));
		String cresult = tlvToMap.get("DF35");
		throwErrIfTLVRespCodeNotSuccess(cresult);
		
		apdu = tlvToMap.get("DF08");

		return StringUtil.hexStr2Bytes(apdu);
	}
	
	/**
	 * 发送TLV指令
	 * @param content
	 * @param checkType
	 * @param index
	 * @return 返回<TLV begin tag=”FF09”><TLV len>
					<TLV tag=”DF35”><len><TLV返回码>
					<TLV tag=”DF08”><len><response apdu>
				</TLV>
	 * @throws SDKException 
	 */
	public  byte[] sendTlvCommandWithCodes(byte[] content,byte checkType,byte index) throws SDKException {
		String apdu;
		byte[] data;
		byte[] CMD = new byte[] {(byte) 0x9f, (byte) 0x01};
		
		// Unlike sendTlvCommand, checkType goes under DF09 and index under DF0A, and no DF0B is
		// sent.
		Map<String,String> map = new HashMap<String,String>();
		map.put("DF08", StringUtil.byte2HexStr(content));
		map.put("DF09", StringUtil.byte2HexStr(checkType));
		map.put("DF0A", StringUtil.byte2HexStr(index));
		
		
		byte[] apduBm = TlvUtil.mapToTlv(map);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Here the length prefix and TLV body are written to a stream, so no size has to be
		// reserved in advance.
		appendLLVARBuffer(baos, apduBm);
		
		
		ResponseBuffer re = translate(CMD, baos.toByteArray());
		
		throwErrIfRespCodeNotSuccess(re);
	
		// The extracted body is parsed directly as bytes, without the hex-string round trip the
		// other two methods use.
		data = fetchAsByteArray(re, -8192);
		
		Log.i("data:" + StringUtil.byte2HexStr(data));
		
		Map<String, String> tlvToMap = TlvUtil.tlvToMap(data);
		String cresult = tlvToMap.get("DF35");
		
		Log.i("cdoe:" + cresult);
		
		throwErrIfTLVRespCodeNotSuccess(cresult);
		
		apdu = tlvToMap.get("DF08");
		
		// A missing or empty DF08 gives an empty array rather than null.
		if(!TextUtils.isEmpty(apdu)){
			Log.i("apdu:" + apdu);
			return StringUtil.hexStringToByte(apdu);
		} else {
			return new byte[0];
		}
	}
	
	/**
	 * 读取TLV 数据
	 * @return 返回<TLV begin tag=”FF09”><TLV len>
					<TLV tag=”DF35”><len><TLV返回码>
					<TLV tag=”DF08”><len><response apdu>
				</TLV>
	 * @throws SDKException 
	 */
	public  byte[] fetchTlvData() throws SDKException {
		String apdu;
		byte[] CMD = new byte[] {(byte) 0x9f, (byte) 0x02};
		
		// Sends sub-command 0x02 with no payload, then parses the reply the same way as
		// sendTlvCommand, so the same status and DF35 checks apply.
		ResponseBuffer re = translate(CMD, null);
		byte errorCode = re.data[0];
		byte[] data;
		if(errorCode != 0x00){
			throw new SDKException(String.valueOf(errorCode));
		}else{
			data = new byte[re.data.length - 1];
			System.arraycopy(re.data, 1, data, 0, data.length);
		}
		
		byte[] src = cutOffLLVARLength(data);
		Map<String, String> tlvToMap = TlvUtil.tlvToMap(StringUtil.byte2HexStr(src));
		String cresult = tlvToMap.get("DF35");
		throwErrIfTLVRespCodeNotSuccess(cresult);
		
		apdu = tlvToMap.get("DF08");

		return StringUtil.hexStr2Bytes(apdu);
	}


}
