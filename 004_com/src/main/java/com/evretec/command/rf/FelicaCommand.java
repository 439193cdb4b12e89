/*
 * Drives FeliCa polling by sending two-byte 4F xx commands through the shared Transfer singleton
 * and comparing the returned code with SDKException.TERMINAL_CMD_RSP_CODE_OK[0]. A code that is
 * not OK becomes an SDKException carrying that code. pollCards splits the reply into FelicaInfo
 * records, and exchangeData puts a two-byte length prefix from LengthUtil in front of its payload.
 */
package com.evretec.command.rf;

import com.evretec.command.Transfer;
import com.evretec.command.CommandBase;
import com.evretec.command.Response;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.rf.FelicaInfo;
import com.welbera.utils.LengthUtil;

import java.util.ArrayList;
import java.util.List;

public class FelicaCommand extends CommandBase{
	private static FelicaCommand instance=null;
	private FelicaCommand(){
		
	}
	/**
	 * Builds the instance on the first call and hands back that same object on each later call.
	 */
	public static FelicaCommand getInstance(){
		if(instance==null){
			instance=new FelicaCommand();
		}
		return instance;
	}
	
	/* 
	 * 4F 01
	 */
	public boolean startPolling() throws SDKException
	{
		byte[] cmdByte = new byte[] {0x4F, 0x01};
		Response res = Transfer.getInstance().translate( cmdByte, null, 2000, 0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getCode())){
			return true;
		}else{
			throw new SDKException(res.getCode());
		}
	}
	
	/*
	 * 4F 02
	 */
	public List<FelicaInfo> pollCards(byte systemCodeHigh, byte systemCodeLow, byte requestCode, byte timeSlot) throws SDKException{
		byte[] cmdByte = new byte[] {0x4F, 0x02};
		// The request body is exactly four bytes, in this order: system code high, system code
		// low, request code, time slot.
		byte[] data = new byte[4];
		data[0] = systemCodeHigh;
		data[1] = systemCodeLow;
		data[2] = requestCode;
		data[3] = timeSlot;
		Response res = Transfer.getInstance().translate( cmdByte, data, 2000, 0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getCode())){
			List<FelicaInfo> infos = new ArrayList<FelicaInfo>();
			byte rspCode = res.getData()[0];
			// Only a first reply byte of 0x02 or 0x84 leads to parsing; any other value returns an
			// empty list rather than throwing.
			if(rspCode == 0x02 || rspCode == (byte)0x84) {
				byte[] realData = this.getLLVARBuffer(res.getData(), 3).pos;
				// Each card takes a 20-byte record: 2 leading bytes skipped, 8 bytes IDm, 8 bytes
				// PMm, 2 trailing bytes. For example, a 45-byte buffer gives total 2, and its last
				// 5 bytes are ignored.
				int total = realData.length/20;
				for (int i = 0; i < total; i++) {
					byte[] IDm = new byte[8];
					byte[] PMm = new byte[8];
					byte[] reserve = new byte[2];
					FelicaInfo info = new FelicaInfo();
					
					System.arraycopy(realData, i*20 + 2, IDm, 0, 8);
					info.setIdm(IDm);
					
					System.arraycopy(realData, i*20 + 2 + 8, PMm, 0, 8);
					info.setpMm(PMm);
					
					System.arraycopy(realData, i*20 + 2 + 16, reserve, 0, 2);
					info.setResponseData(reserve);
					
					infos.add(info);
				}
			}
			return infos;
		}else{
			throw new SDKException(res.getCode());
		}
	}

	/* 
	 * 4F 03
	 */
	public byte[] exchangeData(byte[] data) throws SDKException
	{
		byte[] cmdByte = new byte[] {0x4F, 0x03};
		
		// Two bytes are reserved for the length prefix ahead of the payload, so a 10-byte payload
		// builds a 12-byte request.
		int length = 2;
		if (data != null) {
			length += data.length;
		}
		byte[] req = new byte[length];
		int idx = 0;
		if (data != null) {
			byte[] temp = LengthUtil.len2LLVAR(data.length);
			req[idx++]=temp[0];
			req[idx++]=temp[1];
			System.arraycopy(data, 0, req, idx, data.length);
		} else {
			// A null payload still sends a two-byte all-zero prefix, not an empty body.
			req[idx++]=0;
			req[idx++]=0;
		}

		Response res = Transfer.getInstance().translate( cmdByte, req, 5000, 0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getCode())){
			// An empty reply, or one whose first byte is not 0x00, yields null. Otherwise the
			// method returns the buffer that getLLVARBuffer reads from offset 1.
			if (hasData(res.getData())) {
				if (res.getData()[0] == 0x00) {
					return getLLVARBuffer(res.getData(), 1).pos;
				}else{
					return null;
				}
			}else{
				return null;
			}
		}else{
			throw new SDKException(res.getCode());
		}
	}
	
	/* 
	 * 4F 04
	 */
	public boolean stopPolling() throws SDKException
	{
		byte[] cmdByte = new byte[] {0x4F, 0x04};

		Response res = Transfer.getInstance().translate( cmdByte, null, 2000, 0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(res.getCode())){
			return true;
		}else{
			throw new SDKException(res.getCode());
		}
	}
	
	private boolean hasData(byte[] data)
	{
		return (data != null && data.length > 0);
	}
}
