/*
 * Wraps the safety-certification main-mode commands into frames sent through the shared
 * SSLTransfer singleton. Most methods build a two-byte command plus optional parameter bytes, call
 * translate with the shared timeout, and treat any response code other than the first
 * TERMINAL_CMD_RSP_CODE_OK entry as an SDKException. The K21 methods differ: they send raw frames
 * with sendToK21, and dealK21MainMode receives one message and routes it to the registered
 * callback. So setCallback should be called before dealK21MainMode.
 */
package com.evretec.command.safetycerti;

import android.util.Log;

import com.evretec.command.Command;
import com.evretec.command.sslcommand.SSLRespResult;
import com.evretec.command.sslcommand.SSLTransfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.safetycerti.SCSSLK21MainModeCallback;

/**
 * 安全认证-->主模式 命令封装类
 */
public class CmdSCSSL extends Command {

	/**
	 * Passed unchanged as the timeout argument of every translate call here; nothing in this class
	 * changes it.
	 */
	private int timeout = 10;

	/**
	 * Lazily created single instance, so the callback and timeout are shared by all callers of
	 * getInstance.
	 */
	private static CmdSCSSL self = null;
	private CmdSCSSL(){}
	public static CmdSCSSL getInstance(){
		if(self == null)
			self = new CmdSCSSL();
		return self;
	}
	
	/**
	 * Returns true only on the OK code; any other code throws, so false is never returned, and the
	 * other boolean methods here follow the same rule.
	 */
	public boolean sign() throws SDKException {
		byte[] cmd = {0x10,0x14}; 
		SSLRespResult resp = SSLTransfer.getInstance().translate(cmd, null, timeout);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			return true;
		}
		else{
			throw new SDKException(resp.getRespCode());
		}
	}
	
	public boolean consume(String xminfo) throws SDKException {
		byte[] cmd = {0x10,0x01};
		// The parameter size is the character count of xminfo, and exactly that many bytes are
		// copied from the default-charset encoding; for "AB12" the frame carries 4 bytes.
		byte[] param = new byte[xminfo.length()];
		System.arraycopy(xminfo.getBytes(), 0, param, 0, xminfo.length());
		SSLRespResult resp = SSLTransfer.getInstance().translate(cmd, param, timeout);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			return true;
		}
		else{
			throw new SDKException(resp.getRespCode());
		}
	}
	
	public byte[] getRandom(byte length) throws SDKException {
		byte[] cmd = {0x10,0x07};
		byte[] param = new byte[1];
		int index = 0;
		// The single parameter byte is the requested count, for example 16 sent as 0x10; the
		// response parameters are returned as they are.
		param[index++] = length;
		SSLRespResult resp = SSLTransfer.getInstance().translate(cmd, param, timeout);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			return resp.getParams();
		}
		else{
			throw new SDKException(resp.getRespCode());
		}
	}
	
	public byte[] getRandom2(int xmbyte) throws SDKException{
		byte[] cmd = {0x10,0x22};
		byte[] param = new byte[1];
		int index = 0;
		// Only the low eight bits are sent, so 300 becomes 0x2C (300 - 256 = 44).
		param[index++] = (byte)(xmbyte & 0xff);
		Log.i("xxx","timeout:"+timeout);
		SSLRespResult resp = SSLTransfer.getInstance().translate(cmd, param, timeout);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			return resp.getParams();
		}
		else{
			throw new SDKException(resp.getRespCode());
		}
	}
	
	
	public byte[] echo(byte[] param) throws SDKException {
		// Skips the response-code check and returns whatever translateForRespondTest yields for
		// the given bytes.
		return SSLTransfer.getInstance().translateForRespondTest(param,1);
	}
	
	public byte[] getAttacksta() throws SDKException { 
		byte[] cmd = {0x10,0x08};
		SSLRespResult resp = SSLTransfer.getInstance().translate(cmd, null, timeout);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			return resp.getParams();
		}
		else{
			throw new SDKException(resp.getRespCode());
		}
	}
	
	public byte[] clearAttacksta() throws SDKException {
		byte[] cmd = {0x10,0x19};
		SSLRespResult resp = SSLTransfer.getInstance().translate(cmd, null, timeout);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			return resp.getParams();
		}
		else{
			throw new SDKException(resp.getRespCode());
		}
	}
	
	public boolean passthroughToK21(byte[] passthroughService, byte[] param) throws SDKException {
		int paramLen = 0;
		if(param != null){
			paramLen = param.length;
		}
		byte[] tempParam = new byte[2+paramLen]; 
		int index = 0;
		// passthroughService must hold at least two bytes; the frame is those two bytes followed
		// by param, so a 3-byte param gives a 5-byte frame.
		tempParam[index++] = passthroughService[0];
		tempParam[index++] = passthroughService[1];
		if(param != null){
			System.arraycopy(param, 0, tempParam, index, paramLen);
		}
		// The boolean from sendToK21 is returned directly, with no response-code check.
		return SSLTransfer.getInstance().sendToK21(null, tempParam);
	}
	
	public boolean readyACKToK21() throws SDKException {
		// Sends two zero bytes as the acknowledgement frame.
		byte[] param = new byte[2]; 
		
		return SSLTransfer.getInstance().sendToK21(null, param);
	}
	
	/**
	 * While this is null, received main-mode messages are read and then dropped.
	 */
	public SCSSLK21MainModeCallback callback;
	public void setCallback(SCSSLK21MainModeCallback callback){
		this.callback = callback; 
	} 
	
	public void dealK21MainMode() throws SDKException {
		// Handles one message per call with a receive wait of 40, so callers loop to process a
		// sequence. Command 0x16 gets the raw frame through getOriData, 0x03 and 0x10 get only the
		// parameters, and other commands are ignored.
		SSLRespResult resp = SSLTransfer.getInstance().receiveFromK21(40);
		switch (resp.getRespCmd()) {
		case 0x03:
			if(callback != null){
				callback.onReqPwdCallback(resp.getParams());
			}
			break;
		case 0x10:
			if(callback != null){
				callback.onTransResultCallback(resp.getParams());
			}
			break;
		case 0x16:
			if(callback != null){
				callback.onPassthroughCallback(resp.getOriData()); 
			}
			break;
		default: 
			break;
		}
	}

	public boolean setPwdRequest(byte isrequest) throws SDKException {
		byte[] cmd = {0x10,0x17};
		byte[] param = new byte[1];
		int index = 0;
		param[index++] =  isrequest;
		SSLRespResult resp = SSLTransfer.getInstance().translate(cmd, param, timeout);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			return true;
		}
		else{
			throw new SDKException(resp.getRespCode());
		}
	}
	
	public boolean exitK21MainPro() throws SDKException {
		byte[] cmd = {0x10,0x41};
		SSLRespResult resp = SSLTransfer.getInstance().translate(cmd, null, timeout);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			return true;
		}
		else{
			throw new SDKException(resp.getRespCode());
		}
	}
	
	public boolean pinTest(String cardno) throws SDKException { 
		byte[] cmd = {0x10,0x21};
		byte[] param = new byte[1+cardno.length()];
		int index = 0;
		// The length prefix is cardno.length() cast to a byte; a 19-character number gives 0x13
		// followed by 19 bytes, 20 in all.
		param[index++] = (byte)cardno.length();
		System.arraycopy(cardno.getBytes(), 0, param, 1, cardno.length());
		SSLRespResult resp = SSLTransfer.getInstance().translate(cmd, param, timeout);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			return true;
		}
		else{
			throw new SDKException(resp.getRespCode());
		}
	}
}
