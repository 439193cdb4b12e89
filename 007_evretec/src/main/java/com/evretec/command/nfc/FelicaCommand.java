/*
 * Runs a FeliCa card session on the terminal through one shared instance, using commands 0x4F 0x01
 * to 0x4F 0x04, each sent through the TransferManager singleton. Each method builds a small
 * payload, sends it with a fixed timeout and maps the reply. Any response code other than OK
 * becomes an SDKException carrying that code, so the boolean methods either return true or throw.
 * The class keeps no session state beyond the singleton and does not check the order in which
 * callers use the commands.
 */
package com.evretec.command.nfc;

import com.evretec.command.AbsCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.TransferManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.rf.FelicaInfo;
import com.welbera.utils.LengthUtil;

import java.util.ArrayList;
import java.util.List;

public class FelicaCommand extends AbsCommand {

	
	private FelicaCommand() {}
	/**
	 * Created lazily by getInstance on the first call and returned by every later call.
	 */
	private static FelicaCommand instance = null;

	public static FelicaCommand getInstance() {
		
		if(instance == null){
			instance = new FelicaCommand();
		}
		return instance;
	}
	
	public boolean enableRf() throws SDKException{
		byte[] CMD = new byte[] { (byte) 0x4f, (byte) 0x01 };
		// Sends no payload with a 2000 timeout. Every transfer in this document passes 0 as the
		// last argument.
		CommandResponse response = TransferManager.getInstance().transceive(CMD, null, 2000, 0);
        
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	return true;
        }
        throw new SDKException(response.getRespCode());
	}
	public List<FelicaInfo> polling(byte arg0,byte arg1, byte arg2, byte arg3) throws SDKException{
		byte[] CMD = new byte[] { (byte) 0x4f, (byte) 0x02 };
		byte[] args = new byte[4];
		// The four arguments go to the terminal unchanged and in order as the 4-byte payload.
		args[0] = arg0;
		args[1] = arg1;
		args[2] = arg2;
		args[3] = arg3;
		
		CommandResponse response = TransferManager.getInstance().transceive(CMD, args, 2000, 0);
        
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	List<FelicaInfo> results = new ArrayList<FelicaInfo>();
        	// The first reply byte selects the format. Only 0x02 or 0x84 carry card records; any
        	// other value gives an empty list rather than an exception.
        	byte tagInfo = response.getData()[0];
    		if(tagInfo == 0x02 || tagInfo == (byte)0x84){
    			// getLLVARBuffer reads the card records as a length-prefixed buffer starting at
    			// offset 3 of the reply.
    			byte[] UUIDOfDetectedCards = getLLVARBuffer(response.getData(), 3).data;
            	// each detected card takes 20 bytes: 2 bytes header, 8 bytes IDm, 8 bytes PMm, 2 bytes response data
            	for(int i = 0; i < UUIDOfDetectedCards.length / 20; i++){
            		// Integer division drops trailing bytes: a 45-byte buffer gives two cards, and
            		// its last 5 bytes are ignored.
            		byte[] idm = new byte[8];
        			byte[] pMm = new byte[8];
        			byte[] responseData = new byte[2];
        			FelicaInfo felicaInfo = new FelicaInfo();
        			// Offsets 2, 10 and 18 inside record i follow the layout in the loop comment;
        			// for the second card, the IDm starts at byte 22.
        			System.arraycopy(UUIDOfDetectedCards, i*20 + 2, idm, 0, 8);
        			felicaInfo.setIdm(idm);
        			System.arraycopy(UUIDOfDetectedCards, i*20 + 10, pMm, 0, 8);
        			felicaInfo.setpMm(pMm);
        			System.arraycopy(UUIDOfDetectedCards, i*20 + 18, responseData, 0, 2);
        			felicaInfo.setResponseData(responseData);
        			results.add(felicaInfo);
            	}
    		}
        	return results;
        }
        throw new SDKException(response.getRespCode());
	}
	
	public byte[] transceive(byte[] inData) throws SDKException{
		byte[] CMD = new byte[] { (byte) 0x4f, (byte) 0x03 };
		int transceiveApduLen;
		// The payload is a two-byte length taken from LengthUtil.len2LLVAR, followed by inData.
		// With 3 input bytes the payload is 5 bytes; a null inData sends just 0x00 0x00.
		transceiveApduLen = 2; // length flag field
		if (inData != null) {
			transceiveApduLen += inData.length;
		} 
		int indexFieldsTransceive = 0;
		byte[] transceiveApdu = new byte[transceiveApduLen];
		if (inData != null) {
			byte[] apdulen = LengthUtil.len2LLVAR(inData.length);
			transceiveApdu[indexFieldsTransceive++] = apdulen[0];
			transceiveApdu[indexFieldsTransceive++] = apdulen[1];
			System.arraycopy(inData, 0, transceiveApdu, indexFieldsTransceive, inData.length);
		} else {
			transceiveApdu[indexFieldsTransceive++] = (byte) 0x00;
			transceiveApdu[indexFieldsTransceive++] = (byte) 0x00;
		}
		
		// Uses a 5000 timeout, the longest in this class.
		CommandResponse response = TransferManager.getInstance().transceive(CMD, transceiveApdu, 5000, 0);
        
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	// A null or empty reply, or a first byte other than 0x00, returns null instead of
        	// throwing. Callers must therefore check for null even after an OK response code.
        	if(response.getData() != null && response.getData().length > 0){
            	if(response.getData()[0] == (byte)0x00){
                	return getLLVARBuffer(response.getData(), 1).data;
            	}
        	}
        	return null;
        }
        throw new SDKException(response.getRespCode());
	}
	
	public boolean disableRf() throws SDKException{
		// Same shape as enableRf, with sub-command 0x04.
		byte[] CMD = new byte[] { (byte) 0x4f, (byte) 0x04 };
		CommandResponse response = TransferManager.getInstance().transceive(CMD, null, 2000, 0);
        
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	return true;
        }
        throw new SDKException(response.getRespCode());
	}
	
	private boolean hasData(byte[] data) {
		if (data == null || data.length <= 0) { 
			return false; 
		}
		return true; 
	}
}
