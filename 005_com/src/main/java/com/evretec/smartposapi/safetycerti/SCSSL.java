/*
 * Wraps the K21 secure-module commands of CmdSCSSL behind one instance that exists only once the
 * serial link to the K21 is connected. Several operations (sign, consume, passthrough, password
 * setting, PIN test) send a command and, if it succeeds, run dealK21MainMode before returning
 * true. The callback set through setCallback is handed to the same CmdSCSSL instance.
 * changeBaudrate reopens the shared SSLTransfer port with a custom rate.
 */
package com.evretec.smartposapi.safetycerti;

import android.util.Log;

import com.evretec.command.safetycerti.CmdSCSSL;
import com.evretec.command.sslcommand.SSLTransfer;
import com.evretec.exception.SDKException;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.HexUtil;
import com.evretec.utils.StringUtil;

public class SCSSL {
	
	private static SCSSL self = null;
	
	/**
	 * Returns null whenever connectK21 fails, even if an instance was created earlier, so every
	 * caller must check for null; the instance is built lazily only after a successful connection.
	 */
	public static SCSSL getInstance() {

		if(SSLTransfer.getInstance().connectK21()) {
			
			if(self == null) {
				self = new SCSSL();
			}
			
			return self;
		}
		
		return null;
		
	}
	
	/**
	 * An SDKException is swallowed and reported as false, so the caller cannot tell a device error
	 * from a refused command.
	 */
	public boolean sign()
	{
		try {
			if(CmdSCSSL.getInstance().sign()) {
				CmdSCSSL.getInstance().dealK21MainMode();
				return true;
			}
			
		} catch (SDKException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public boolean consume(String buy)
	{
		try {
			if(CmdSCSSL.getInstance().consume(buy)) {
				CmdSCSSL.getInstance().dealK21MainMode();
				return true;
			}
			
		} catch (SDKException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public byte[] getRandom(byte seedLen) throws SDKException
	{
		return CmdSCSSL.getInstance().getRandom(seedLen);
	}
	
	/**
	 * The hex conversion of seedLen feeds only the log line; the command itself receives the plain
	 * int.
	 */
	public byte[] getRandom2(int  seedLen) throws SDKException
	{
		byte[] bb = ByteUtil.intToHexBytes(seedLen);
		Log.i("xx", StringUtil.byte2HexStr(bb));
		
		return CmdSCSSL.getInstance().getRandom2(seedLen);
	}
	
	public byte[] echo(byte[] data) throws SDKException
	{
		return CmdSCSSL.getInstance().echo(data);
	}
	
	public byte[] getAttacksta() throws SDKException
	{
		return CmdSCSSL.getInstance().getAttacksta();
	}
	
	public byte[] clearAttacksta() throws SDKException
	{
		return CmdSCSSL.getInstance().clearAttacksta();
	}
	
	/**
	 * A null mac returns false without contacting the device; otherwise the mac string is
	 * converted to BCD bytes, and exceptions propagate instead of being swallowed.
	 */
	public boolean passthroughToK21(String mac, byte[] data) throws SDKException {
		if(mac == null) {
			return false;
		}
		
		byte[] mac_data = HexUtil.toBCD(mac);
		
		if(CmdSCSSL.getInstance().passthroughToK21(mac_data, data)) {
			CmdSCSSL.getInstance().dealK21MainMode();
			return true;
		}
		
		return false;
		
	}
	
	public boolean setPwdRequest(byte setting) throws SDKException {
		if(CmdSCSSL.getInstance().setPwdRequest(setting)) {
			CmdSCSSL.getInstance().dealK21MainMode();
			return true;
		}
		
		return false;
	}
	
	public boolean exitK21MainPro() throws SDKException {
		return CmdSCSSL.getInstance().exitK21MainPro();
	}
	
	public boolean pinTest(String pan) throws SDKException {
		try {
			if(CmdSCSSL.getInstance().pinTest(pan)) {
				CmdSCSSL.getInstance().dealK21MainMode();
				return true;
			}
			
		} catch (SDKException e) {
			e.printStackTrace();
		}
		
		return false;
		
	}
	
	public boolean readyACKToK21() throws SDKException {
		return CmdSCSSL.getInstance().readyACKToK21();
	}
	
	/**
	 * Always returns true; a failure can surface only as an SDKException.
	 */
	public boolean toDealK21MainMode() throws SDKException {
		CmdSCSSL.getInstance().dealK21MainMode();
		
		return true;
	}
	
	public void setCallback(SCSSLK21MainModeCallback callback) {
		CmdSCSSL.getInstance().setCallback(callback);
	}
	
	/**
	 * The port is closed, then the thread waits 150 ms before reopening. An interrupt during that
	 * wait only prints the trace, and the reconnect still runs. The flag and rate are set on the
	 * shared transfer before connectK21, and that call's result is ignored.
	 */
	public static void changeBaudrate(int baudrate) {
		SSLTransfer.getInstance().closeSerialPort();
		
		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		SSLTransfer.getInstance().isCustomBaudrate = true;
		SSLTransfer.getInstance().customBaudrate = baudrate;
		
		SSLTransfer.getInstance().connectK21();
		
	}
	
}
