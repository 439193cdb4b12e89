/*
 * Drives a serial link to the K21 device from this process: it picks the device path from the
 * phone model, opens it at a baudrate, frames requests with FrameCodec and reads the replies back.
 * One shared instance comes from getInstance. translate first runs login, which opens the port
 * and, unless a custom baudrate is set, checks it with an echo command; if that fails it
 * power-cycles the device and probes several baudrates. readData turns serial read codes and frame
 * bytes into a RespResult or an SDKException. A timeout on the first byte clears the login state,
 * so the next call reconnects.
 */
package com.evretec.command;

import android.os.Build;
import android.serialport.SerialPort;

import com.evretec.command.terminal.CmdTerminal;
import com.evretec.command.protocol.FrameCodec;
import com.evretec.exception.SDKException;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.utils.StringUtil;
import com.evretec.utils.log4j.Log4jUtil;

import java.io.File;
import java.io.IOException;

public class OldTransfer extends SerialPort {
	
	private final String TAG = Transfer.class.getSimpleName();
	
	private final int BOAU_115200 = 115200;
	private final int BOAU_15 = 1500000;
	private final int BOAU_3M = 3000000;

	/**
	 * Milliseconds: login's probing loop compares it against System.currentTimeMillis, and
	 * readData uses it, or twice it, as read timeouts.
	 */
	private final long OVERTIME = 1000;
	
	/**
	 * Set once login has opened and accepted a port. A start-byte timeout clears it, and so do
	 * both baudrate-mode setters, which makes the next translate run login again.
	 */
	private boolean isLogined = false;
	
	private final String MODEL_P990 = "P990-XD";
	private final String MODEL_HI96 = "HI96";
	private final String MODEL_X990 = "X990";
	private final String MODEL_A9 = "A9";
	private final String MODEL_I80 = "i80";
	
	private final String PATH_HI96 = "/dev/ttyS1";
	private final String PATH_X990 = "/dev/ttyHSL1";
	
	private OldTransfer() {
	}
	
	/**
	 * Drops the shared instance so the next getInstance builds a new one with fresh login state.
	 */
	public void destroy() {
		self = null;
	}
	
	/**
	 * 连接串口
	 */
	public boolean connectK21(int baudrate) {
		try {
			// The model is compared case-insensitively. An unlisted model keeps the default path,
			// which equals PATH_X990, so only the HI96 constant selects a different device.
			String model = Build.MODEL;
			String path = "/dev/ttyHSL1";
			if(model.equalsIgnoreCase(MODEL_HI96)) {
				path = PATH_HI96;
			} else if(model.equalsIgnoreCase(MODEL_X990) || model.equalsIgnoreCase(MODEL_A9) || model.equalsIgnoreCase(MODEL_I80) || model.equalsIgnoreCase(MODEL_P990)) {
				path = PATH_X990;
			}
			// Returns what openSerialPort reports; security and I/O failures are printed and
			// turned into false rather than thrown.
			boolean isSucc = this.openSerialPort(new File(path), baudrate);
			return isSucc;
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static OldTransfer self = null;
	public static OldTransfer getInstance() {
		if(self==null) {
			synchronized (OldTransfer.class) {
				if(self==null) {
					self=new OldTransfer();
				}
			}
		}
		return self;
	}
	
	private FrameCodec handleProtocol = new FrameCodec();
	
	public boolean isCustomBaudrate = false;
	
	/**
	 * Static and shared by both translate methods. Each request takes the next value, cycling
	 * through 1 to 255 so it fits the byte cast; 0 is never used as an id.
	 */
	private static int packageId = 0;
	
	/**
	 * login reads this only while isCustomBaudrate is true, so set it before the next login.
	 */
	public int customBaudrate = BOAU_115200;
	
	public synchronized RespResult translate(byte[] cmd, byte[] params, int timeout, int type) throws SDKException {
		// Only TRANS_TYPE_SEND_READ_NOT_LOGIN skips login. Every other type, including send-only
		// and read-only, makes sure the port is open first.
		if(type != Transfer.TRANS_TYPE_SEND_READ_NOT_LOGIN) {
			this.login();
		}
		byte[] requestData;
		RespResult respResult;
		packageId++;
		// Example: after 255 the increment gives 256, which is reset to 1.
		if(packageId>255) {
			packageId = 1;
		}
		if(type==Transfer.TRANS_TYPE_SEND_READ || type == Transfer.TRANS_TYPE_SEND_READ_NOT_LOGIN) {//发送并读取
			requestData = handleProtocol.buildFrame((byte) packageId, cmd, params);
			try {
				write(requestData);
				// Passing type 0 makes the reply parse check the reply against cmd. Execute id 0
				// means success; -1 and -2 map to the command and LRC errors; anything else maps
				// to the generic error.
				respResult = readData(cmd, timeout, 0);
				int ret = respResult.getExecuteId();
				if(ret == 0) {
					return respResult;
				} else if(ret == -1) {
					throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
				} else if(ret == -2) {
					throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
				} else {
					throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
			}
		}else if(type==Transfer.TRANS_TYPE_ONLY_SEND) {//线程发送
			// Send-only requests use the raw frame builder and report success as soon as write
			// returns, without waiting for a reply.
			requestData = handleProtocol.buildRawFrame((byte) packageId, cmd, params);
			try {
				write(requestData);
				respResult = new RespResult();
				respResult.setExecuteId(0);
				return respResult;
			} catch (IOException e) {
				e.printStackTrace();
				throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
			}
		}else if(type==Transfer.TRANS_TYPE_ONLY_READ){//线程读取
			try {
				// No command is passed, and type 1 selects the parse that does not match against a
				// sent command, so this takes whatever frame arrives next.
				respResult = readData(null, timeout, 1);
				int ret = respResult.getExecuteId();
				if(ret == 0) {
					return respResult;
				} else if(ret == -1) {
					throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
				} else if(ret == -2) {
					throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
				} else {
					throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
			}
		}
		// Reached only for a type value that none of the branches above handle.
		return null;
	}
	
	private RespResult readData(byte[] cmd, int timeout, int type) throws SDKException, IOException {
		byte[] stxBuff = new byte[]{0x33};
		// The wait for the first byte is never shorter than 300: a timeout of 100 becomes 300,
		// while 500 stays 500.
		int stxRet = read(stxBuff, stxBuff.length, timeout<300?300:timeout);
		
		if(stxRet != 0){
			if(stxRet == 2){//超时
				// Only a timeout closes the port and clears the login flag, which makes the next
				// translate reconnect; I/O and stop errors leave the port as it is.
				isLogined = false;
				this.closeSerialPort();
				throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
			}else if(stxRet == 4){//IO
				throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
			}else if(stxRet == 3){//stop打断
				throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
			}
		}
		
		if(stxBuff[0]==0){//当立刻读到的是0x00时，说明K21的数据没准备好，继续读取。
			stxRet = read(stxBuff, stxBuff.length, OVERTIME);
			
			if(stxRet != 0){
				if(stxRet == 2){//超时
					isLogined = false;
					this.closeSerialPort();
					throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
				}else if(stxRet == 4){//IO
					throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
				}else if(stxRet == 3){//stop打断
					throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
				}
			}
		}
		
		// A first byte of 2 starts a frame. Any other value, including a second 0, ends in the STX
		// error at the bottom.
		if(stxBuff[0]==2) {
			byte [] dataLenBuff = new byte[2];
			int dataLenRet = read(dataLenBuff, dataLenBuff.length, OVERTIME*2);
			if(dataLenRet != 0){
				throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
			}
			// The length bytes are read as BCD: their hex text is parsed as decimal, e.g. 0x01
			// 0x23 gives "0123" and 123 data bytes. A non-decimal hex digit is reported as a
			// communication error.
			int dataLen;
			try {
				dataLen = Integer.valueOf(StringUtil.byte2HexStr(dataLenBuff));
			} catch (NumberFormatException e) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
			}
			// Two bytes beyond the stated length are read. For a length of 123 the buffer holds
			// 125 bytes, and index 123, the second-to-last, must be 3 or the ETX error is thrown.
			byte[] dataBuff = new byte[dataLen+2];
			int dataRet = read(dataBuff, dataBuff.length, OVERTIME*2);
			if(dataRet != 0){
				throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
			}
			if(dataBuff[dataBuff.length-2]==3) {
				RespResult result;
				// Type 1 comes from the read-only path and skips matching against cmd. Either
				// parsed result is copied into a new RespResult.
				if(type==1)
					result = new RespResult().copyFrom(handleProtocol.parseResponse(dataBuff));
				else
					result = new RespResult().copyFrom(handleProtocol.parseResponse(dataBuff, cmd));
				return result;
			}else {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
			}
		}
		throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
	}
	
	/**
	 * 连接并登陆
	 * @throws SDKException 
	 */
	private synchronized void login() throws SDKException {
		// Already logged in: nothing to do. The method is synchronized, so concurrent callers wait
		// instead of probing twice.
		if(isLogined) {
			return;
		}
		
		Log4jUtil logUtil = new Log4jUtil();
		logUtil.configure();
		
		// In custom mode, login only needs the port to open at customBaudrate. No echo test, power
		// cycle or probing follows, so a wrong baudrate is not caught here.
		if(isCustomBaudrate){
			boolean isSucc = OldTransfer.getInstance().connectK21(customBaudrate);
			if(isSucc){
				isLogined = true;
			}
			
			if (!isLogined)
				throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
			else{
				return;
			}
		}
		
		// Fast path: the model's default baudrate, accepted only if the echo test passes.
		if(OldTransfer.getInstance().connectK21(getDefaultBaudrate())) {
			if(testCommunicate()) {
				isLogined = true;
				return;
			}
		}
		
		// Otherwise the device is powered off for about 50 ms and on again. It then gets 3000 ms
		// to start on two models and 1000 ms on the rest before probing begins.
		new K21GpioController().K21PowerOff();
		
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		new K21GpioController().K21PowerOn();
		
		String model = Build.MODEL;
		if(model.equalsIgnoreCase(MODEL_P990) || model.equalsIgnoreCase(MODEL_I80)) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		long start = System.currentTimeMillis();
		
		// Baudrates are tried fastest first. On the model matching MODEL_P990 the order is
		// 1500000, then 115200, then 3000000.
		int[] baudrates = new int[]{
				BOAU_3M,
				BOAU_15,
				BOAU_115200
		};
		
		if(model.equalsIgnoreCase(MODEL_P990)) {
			baudrates = new int[]{
					BOAU_15,
					BOAU_115200,
					BOAU_3M,
			};
		}
		
		// The deadline is checked only before each full pass, so at least one pass over all three
		// rates always runs. Each failed rate costs a port close plus a 200 ms pause. The inner
		// break only ends the pass; the check below leaves the while loop.
		while (System.currentTimeMillis() - start < OVERTIME) {
			for (int i = 0, len = baudrates.length; i < len; i++) {
				if(OldTransfer.getInstance().connectK21(baudrates[i])) {
					isLogined = testCommunicate();
					if(!isLogined) {
						OldTransfer.getInstance().closeSerialPort();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						break;
					}
				}
			}
			if(isLogined) {
				break;
			}
		}
		
		// Still not logged in after the deadline, so the generic communication error is raised.
		if (!isLogined)
			throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
	}
	
	public int getDefaultBaudrate() {
		String model = Build.MODEL;
		int defaultBaudrate = BOAU_3M;
		// Two models default to 1500000; every other model, listed or not, gets 3000000.
		if(model.equalsIgnoreCase(MODEL_HI96) || model.equalsIgnoreCase(MODEL_P990)) {
			defaultBaudrate = BOAU_15;
		} else if(model.equalsIgnoreCase(MODEL_X990) || model.equalsIgnoreCase(MODEL_A9) || model.equalsIgnoreCase(MODEL_I80)) {
			defaultBaudrate = BOAU_3M;
		}
		return defaultBaudrate;
	}
	
	/**
	 * Clearing isLogined makes the next translate run login again under the new mode.
	 */
	public void setCustomBaudrateModel() {
		isCustomBaudrate = true;
		isLogined = false;
	}
	
	public void setNormalBaudrateModel() {
		isCustomBaudrate = false;
		isLogined = false;
	}
	
	/**
	 * 测试通信
	 */
	public boolean testCommunicate() {
		// login treats true as proof that the freshly opened baudrate works.
		return CmdTerminal.getInstance().getDeviceInfoForTestEcho();
	}
	
	/**
	 * Performs the same send-and-read exchange as translate's default path but never calls login,
	 * so it uses the port exactly as it is currently opened. It shares packageId and the instance
	 * lock with translate.
	 */
	public synchronized RespResult translateForEcho(byte[] cmd, byte[] params, int timeout) throws SDKException {
		byte[] requestData;
		RespResult respResult;
		packageId++;
		if(packageId>255) {
			packageId = 1;
		}
		requestData = handleProtocol.buildFrame((byte) packageId, cmd, params);
		try {
			write(requestData);
			respResult = readData(cmd, timeout, 0);
			int ret = respResult.getExecuteId();
			if(ret == 0) {
				return respResult;
			} else if(ret == -1) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
			} else if(ret == -2) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
			} else {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
	}
}
