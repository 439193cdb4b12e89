/*
 * Wraps a serial-port connection and forwards each request to the MainModeCommand singleton.
 * getInstance opens the port first and hands out the shared instance only when that open succeeds.
 * Many boolean methods send one command and call pollCallback on the same singleton only if the
 * command reports success. setCallback passes a callback to that same singleton. changeBaudrate is
 * static, so it can reopen the port with a custom rate without an instance.
 */
package com.evretec.smartposapi.safetycerti;

import com.evretec.command.protocol.SerialTransfer;
import com.evretec.command.security.MainModeCommand;
import com.evretec.exception.SDKException;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.HexUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

public class SCSSL {

	/**
	 * Created lazily by getInstance and kept even when a later open2 fails.
	 */
	private static SCSSL self = null;

	/**
	 * open2 runs on every call, not just the first. When it fails this returns null, so callers
	 * must check for null before use.
	 */
	public static SCSSL getInstance() {
		boolean flag = SerialTransfer.getInstance().open2();
		if (flag) {
			if (self == null) {
				self = new SCSSL();
			}
			return self;
		} else {
			return null;
		}
	}

	/**
	 * Returns false when initPinPad reports failure, and also when initPinPad or pollCallback
	 * throws SDKException. pollCallback runs only after initPinPad succeeds.
	 */
	public boolean sign(){
		try {
			boolean flag = MainModeCommand.getInstance().initPinPad();
			if(!flag)
				return false;
			MainModeCommand.getInstance().pollCallback();
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}




	public boolean consume(String pin){
		try {
			boolean flag = MainModeCommand.getInstance().setPin(pin);
			if(!flag)
				return false;
			MainModeCommand.getInstance().pollCallback();
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}




	public byte[] getRandom(byte type) throws SDKException{
		return MainModeCommand.getInstance().getKeyInfo(type);
	}




	public  byte[] getRandom2(int timeoutms) throws SDKException{
		Log.i("xx", StringUtil.byte2HexStr(ByteUtil.intToHexBytes(timeoutms)));
		byte[] data = MainModeCommand.getInstance().readWithTimeout(timeoutms);
		return data;
	}

	/**
	 * Returns null for text that StringUtil.isEmpty flags or that is longer than 50 chars. The
	 * limit counts chars, not bytes: getBytes uses the platform default charset, so 50 chars can
	 * become more than 50 bytes.
	 */
	public byte[] testK21SPOOM(String txt) throws SDKException {
		if(StringUtil.isEmpty(txt)){
			return null;
		}
		if(txt.length() > 50){
			return null;
		}
		byte[] txtbytes = txt.getBytes();
		byte[] out = MainModeCommand.getInstance().sendLongData(txtbytes);
		return out;
	}




	public byte[] echo(byte[] src) throws SDKException{
		return MainModeCommand.getInstance().transmit(src);
	}




	public byte[] getAttacksta() throws SDKException{
		byte[] attackstabytes = MainModeCommand.getInstance().readKeyData();
		return attackstabytes;
	}




	public byte[] clearAttacksta() throws SDKException{
		byte[] out = MainModeCommand.getInstance().readTerminalInfo();
		return out;
	}




	/**
	 * A null string returns false and sends nothing; otherwise the string goes through
	 * HexUtil.toBCD before sending. Unlike sign, this method lets SDKException propagate to the
	 * caller.
	 */
	public boolean passthroughToK21(String in, byte[] info) throws SDKException{
		if(in == null)
			return false;
		byte[] inbytes = HexUtil.toBCD(in);
		boolean flag = MainModeCommand.getInstance().sendPrefixedCommand(inbytes, info);
		if(flag){
			MainModeCommand.getInstance().pollCallback();
		}

		return flag;
	}




	public boolean setPwdRequest(byte mode) throws SDKException{
		boolean flag = MainModeCommand.getInstance().setMode(mode);
		if(flag){
			MainModeCommand.getInstance().pollCallback();
		}
		return flag;
	}




	public boolean exitK21MainPro() throws SDKException{
		return MainModeCommand.getInstance().confirm();
	}




	public boolean pinTest(String testPIN) throws SDKException{
		try {
			boolean flag = MainModeCommand.getInstance().writeText(testPIN);
			if(!flag)
				return false;
			MainModeCommand.getInstance().pollCallback();
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}




	public boolean readyACKToK21() throws SDKException{
		return MainModeCommand.getInstance().reset();
	}




	/**
	 * Always returns true; the only failure the caller sees is an SDKException from pollCallback.
	 */
	public boolean toDealK21MainMode() throws SDKException{
		MainModeCommand.getInstance().pollCallback();
		return true;
	}




	public void setCallback(SCSSLK21MainModeCallback callback){
		MainModeCommand.getInstance().setCallback(callback);
	}




	/**
	 * Returns null instead of throwing when selectKey raises SDKException.
	 */
	public String getTerminalInfo(byte infoType){
		try {
			byte[] info = MainModeCommand.getInstance().selectKey(infoType);
			return StringUtil.byteToStr(info);
		} catch (SDKException e) {
			e.printStackTrace();
			return null;
		}
	}




	/**
	 * The port is closed, then waits 150 ms, then both custom-rate fields are set before open2
	 * runs. An interrupt during the wait is only printed and the reopen still happens. The result
	 * of open2 is ignored.
	 */
	public static void changeBaudrate(int baudrate){
		SerialTransfer.getInstance().closeSerialPort();
		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		SerialTransfer.getInstance().useCustomBaudrate = true;
		SerialTransfer.getInstance().customBaudrate = baudrate;
		SerialTransfer.getInstance().open2();
	}


}
