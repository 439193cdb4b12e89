/*
 * Drives a serial link to the K21 module. It picks the device node by model, opens it at a baud
 * rate, and marks the link as logged in once a probe command gets a clean reply. transceive is the
 * entry point: it connects on demand, numbers and frames the command with FrameCodec, writes it,
 * and reads back one STX/length/body/ETX frame, turning each failure into an SDKException. When
 * the default rate fails, connect power-cycles the module over GPIO and tries several baud rates.
 * The shared state is the logined flag, the open port and the one-byte sequence counter, all
 * changed inside synchronized methods of the single instance.
 */
package com.evretec.command;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.evretec.aidl.command.TransferResult;
import com.evretec.command.device.DeviceModel;
import com.evretec.command.protocol.FrameCodec;
import com.evretec.exception.SDKException;
import com.evretec.k21gpio.K21GpioController;
import com.welbera.utils.ModifyProductXMLUtil;
import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import evretec.serialport.SerialPort;

public class CommandOldTransfer extends SerialPort {
	
	private final String tag = "CommandOldTransfer";

	private final int defaultBaudRate = 115200;
	private final int midBaudRate = 1500000;
	private final int highBaudRate = 3000000;
	/**
	 * Base wait: 1 s for the second start-byte read, doubled to 2 s for the length and body reads,
	 * and the time budget of the baud-rate retry loop in connect.
	 */
	private final long waitMillis = 1000;
	
	/**
	 * True once connect has opened the port and, unless a custom rate is set, the probe has
	 * passed. resetConnection and both baud-rate mode switches clear it, which makes the next
	 * transceive reconnect.
	 */
	private boolean logined = false;

	private final String ttyS1Path = "/dev/ttyS1";
	private final String ttyHsl1Path = "/dev/ttyHSL1";

	private Context context = null; 
	public void setContext(Context c){
		context = c;
	}
	public Context getContext(){
		return context;
	}

	/**
	 * Opens /dev/ttyS1 on HI96, ZW-DT200 and ZW-WT200 and /dev/ttyHSL1 on every other model. It
	 * records the requested rate in the public baudRate field before opening. A SecurityException
	 * or IOException while opening gives false instead of an exception.
	 */
	public boolean openPort(
			int baudRate) {
		boolean open = false;
		try {
			this.baudRate = baudRate;
			String path = ttyHsl1Path;
			if(DeviceModel.isModel("HI96") || DeviceModel.isModel("ZW-DT200") || DeviceModel.isModel("ZW-WT200") ){
				path = ttyS1Path;
			} 
			else if(DeviceModel.isModel("X990") || DeviceModel.isModel("A9") || DeviceModel.isModel("i80")|| DeviceModel.isModel("i50") || DeviceModel.isModel("M60")|| DeviceModel.isModel("S300") || DeviceModel.isModel("P990-XD")){
					path = ttyHsl1Path;
			}
			open = openSerialPort(new File(path), baudRate);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return open;
	}

	private K21GpioController gpioController = null;
	private CommandOldTransfer(){
		gpioController = new K21GpioController();
	}

	private static CommandOldTransfer instance = null;  

	/**
	 * Lazily creates the single instance with double-checked locking. The constructor also creates
	 * the GPIO controller that connect uses for power-cycling.
	 */
	public static CommandOldTransfer getInstance() {
		if (instance == null) {
			synchronized (com.evretec.command.TransferManager.class) {
				if (instance == null) {
					instance = new CommandOldTransfer();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Frame sequence number shared by transceive and transceiveWithTimeout. Each send increments
	 * it and wraps from 255 back to 1 so it fits the byte cast, e.g. 255 becomes 256 and is reset
	 * to 1.
	 */
	private static int sequence = 0;
	private FrameCodec packer = new FrameCodec();
	
	/**
	 * Modes for transceive: request writes a frame and waits for the matching reply, write-only
	 * sends a raw frame and returns at once, read-only only waits for a frame, and no-login works
	 * like request but skips connect.
	 */
	private final int modeRequest = 0;
	private final int modeWriteOnly = 1;
	private final int modeReadOnly = 2;
	private final int modeNoLogin = 3;//发送指令，不检查是否登录
	
	private byte[] lastFrame = null;
	public synchronized CommandResponse transceive(byte[] cmd, byte[] params,
			int timeout /*ms*/, int mode) throws SDKException {
		Log.d(tag, "send >>> cmd:" + StringUtil.byte2HexStr(cmd));
		Log.d(tag, "send >>> params:" + StringUtil.byte2HexStr(params));

		// Two seconds are added to every caller timeout, e.g. 3000 ms becomes 5000 ms for the
		// first-byte read in receiveFrame.
		timeout += 2000;
		Log.d(tag, "translate cmd:" + StringUtil.byte2HexStr(cmd));
		if(ModifyProductXMLUtil.isPcbaTest()){
			Log.d(tag, "isPcbaTest cmd:" + StringUtil.byte2HexStr(cmd));
			throw new SDKException(
					SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
		}
		
		// Every mode except no-login needs the link up. connect can take seconds when it has to
		// power-cycle the module, and a failed connect leaves logined false, which is reported as
		// an IO error.
		if (mode != modeNoLogin) {
			connect();
			if (!logined) {
				Log.d(tag, "isLogined=false cmd:" + StringUtil.byte2HexStr(cmd));
				throw new SDKException(
						SDKException.COMMUNICATE_ERROR_IO_ERROR);
			}
		} 
		
		sequence++;
		
		if (sequence > 255) {
			sequence = 1;
		}
		try {
			if (mode == modeRequest || mode == modeNoLogin) {
				lastFrame = packer.buildFrame((byte) sequence, cmd, params);
				write(lastFrame);
				// No-login requests are parsed as ordinary requests, so the reply must still match
				// cmd.
				return receiveFrame(cmd, timeout, modeRequest);
			} 
			if (mode == modeWriteOnly) {
				lastFrame = packer.buildRawFrame((byte) sequence, cmd, params);
				write(lastFrame);
				// Success here only means the bytes were written; no reply is read.
				CommandResponse rsp = new CommandResponse();
				rsp.setExecuteId(errorNone);
				return rsp;
			} 
			if (mode == modeReadOnly) {
				return receiveFrame(null, timeout, modeReadOnly);
			} 
		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
			// An IO failure drops the login and closes the port so the next call reconnects from
			// scratch.
			resetConnection();
			throw new SDKException(
					SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
		// Reached only for a mode value outside the four known ones.
		throw new SDKException(
				SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
	}

	private CommandResponse toResponse(TransferResult result) {
		return new CommandResponse().setExecuteId(result.getExecuteId()).setParams(result.getParams())
				.setRespCmd(result.getRespCmd()).setRespCode(result.getRespCode());
	}

	private void resetConnection() {
		logined = false;
		closeSerialPort();
	}

	/**
	 * Execute-id codes with the same values TransferManager maps to SDKException types. Only
	 * errorNone is set in this class, by write-only sends.
	 */
	private final int errorNone = 0;
	private final int errorBackCmd = -1;
	private final int errorLrc = -2;
	private final int errorEtx = -4;
	private final int errorStx = -5;
	private final int errorTimeout = -6;
	private final int errorIo = -7;
	private final int errorOther = -8;
	private final int errorCode9 = -9;
	private final int errorCode10 = -10;
	
	/**
	 * Reads one reply frame in stages, each with its own timeout: a start byte (at least 300 ms),
	 * one more byte if the first was 0x00, two length bytes, then the body. A short first read
	 * resets the connection and reports a timeout. Later short reads report a timeout without a
	 * reset. A negative read count is an IO error.
	 */
	private CommandResponse receiveFrame(byte[] inCmd, int timeout, int mode)
			throws IOException, SDKException {
		StringBuffer sb = new StringBuffer();
		byte[] buffer = new byte[] { 51 };
		int readFromPort = read2(buffer, buffer.length, Math.max(timeout, 300));
		sb.append(StringUtil.byte2HexStr(buffer));
		if (readFromPort < 0) {
			throw new SDKException(
					SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
		if (readFromPort != buffer.length) {
			resetConnection();
			throw new SDKException(
					SDKException.COMMUNICATE_ERROR_TIMEOUT);
		}
		// A single leading 0x00 is skipped by reading one more byte; a second 0x00 then fails the
		// STX check below.
		if (buffer[0] == 0) {
			readFromPort = read2(buffer, buffer.length, waitMillis);
			sb.append(StringUtil.byte2HexStr(buffer));
			if (readFromPort < 0) {
				throw new SDKException(
						SDKException.COMMUNICATE_ERROR_IO_ERROR);
			}
			if (readFromPort != buffer.length) {
				throw new SDKException(
						SDKException.COMMUNICATE_ERROR_TIMEOUT);
			}
		}
		if (buffer[0] != 0x02) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
		}
		byte[] bodyLen = new byte[2];
		readFromPort = read2(bodyLen, bodyLen.length, 2 * waitMillis);
		sb.append(StringUtil.byte2HexStr(bodyLen));
		if (readFromPort < 0) {
			throw new SDKException(
					SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
		if (readFromPort != bodyLen.length) {
			throw new SDKException(
					SDKException.COMMUNICATE_ERROR_TIMEOUT);
		}
		// The length bytes are read as decimal digits of their hex text, so bytes 0x01 0x23 give
		// 123 and the array holds 125 bytes. A length byte with hex letters is reported as a
		// communication error.
		int frameLen;
		try {
			frameLen = Integer.valueOf(StringUtil.byte2HexStr(bodyLen));
		} catch (NumberFormatException e) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
		}
		// The body read covers frameLen bytes plus ETX and one final byte, so ETX must sit second
		// from the end. For length 123 the array holds 125 bytes and frame[123] must be 0x03.
		byte[] frame = new byte[frameLen + 2];
		readFromPort = read2(frame, frame.length, 2 * waitMillis);
		sb.append(StringUtil.byte2HexStr(frame));
		if (readFromPort < 0) {
			throw new SDKException(
					SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
		if (readFromPort != frame.length) {
			throw new SDKException(
					SDKException.COMMUNICATE_ERROR_TIMEOUT);
		}
		if (!(frame[frame.length - 2] == 0x03)) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
		}
		// Read-only mode has no command to match, so the reply is parsed without one.
		if (mode == modeReadOnly) {
			return toResponse(packer.parseResponse(frame));
		}
		return toResponse(packer.parseResponse(frame, inCmd));
	}
	
	/**
	 * Returns at once if already logged in. With a custom rate it only opens the port at baudRate,
	 * without probing. Otherwise it tries the default rate plus a probe, then power-cycles the K21
	 * and cycles through model-specific rates. After each failed probe it closes the port and
	 * pauses 200 ms.
	 */
	private synchronized boolean connect() {
		if(logined){
			return true;
		}
		if (customBaudrateEnabled) {
			if (openPort(baudRate)) {
				logined = true;
				return true;
			}
			return false;
		}
		if (openPort(getDefaultBaudRate()) && verifyLink()) {
			logined = true;
			return true;
		}
			
			
			// power-cycle the K21 and retry the link at the candidate baud rates
			gpioController.K21PowerOff();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			gpioController.K21PowerOn();
			// These models get 3 s after power-on before the first attempt; all others get 1 s.
			if (DeviceModel.isModel("P990-XD") || DeviceModel.isModel("i80") || DeviceModel.isModel("M60") || DeviceModel.isModel("i50") || DeviceModel.isModel("S300")) {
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
			
			long beginMills = SystemClock.elapsedRealtime();
			// The high rate only, except P990-XD and HI96, which try mid, default and high in that
			// order, and the two ZW models, which try mid only.
			int[] bauds = new int[] { highBaudRate };
			if (DeviceModel.isModel("P990-XD") || DeviceModel.isModel("HI96")) {
				bauds = new int[] { midBaudRate, defaultBaudRate, highBaudRate };
			} else if (DeviceModel.isModel("ZW-WT200") || DeviceModel.isModel("ZW-DT200")) {
				bauds = new int[] { midBaudRate };
			}
			// No new pass starts after waitMillis, but a pass already begun runs to its end, so at
			// least one full pass is made.
			while (SystemClock.elapsedRealtime() - beginMills < waitMillis) {
				for (int i = 0; i < bauds.length; i++) {
					if (openPort(bauds[i])) {
						logined = verifyLink();
						if(logined){
							return true;
						}
						closeSerialPort();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					}
				}
				if (logined) {
					break;
				}
			}
			return false;
	}

	/**
	 * Mid rate (1500000) for HI96, P990-XD and the two ZW models; high rate (3000000) for all
	 * others.
	 */
	public int getDefaultBaudRate() {
		int baudRate = highBaudRate;
		if(DeviceModel.isModel("HI96") || DeviceModel.isModel("P990-XD") || DeviceModel.isModel("ZW-DT200") || DeviceModel.isModel("ZW-WT200")){
			baudRate = midBaudRate;
		}
		else if (DeviceModel.isModel("X990") || DeviceModel.isModel("i80") || DeviceModel.isModel("M60") || DeviceModel.isModel("i50") || DeviceModel.isModel("A9") || DeviceModel.isModel("S300")) {
			baudRate = highBaudRate;
		} 
		return baudRate;
	}

	/**
	 * When set, connect opens at baudRate as it is and skips the link probe.
	 */
	public boolean customBaudrateEnabled = false;
	public int baudRate = defaultBaudRate;

	/**
	 * 支持外部自行配置波特率， 不使用时必须置为false
	 */
	public void enableCustomBaudrate(){
		this.customBaudrateEnabled = true;
		logined = false;
	}
	/**
	 * 取消外部配置波特率
	 */
	public void disableCustomBaudrate(){
		this.customBaudrateEnabled = false;
		logined = false;
	}

	/**
	 * Probes through transceiveWithTimeout, which does not call connect, so calling this from
	 * inside connect does not recurse.
	 */
	public boolean verifyLink(){
		return probeDevice();
	}

	// 检验命令
	private boolean probeDevice() {
		try {
			CommandResponse rsp = transceiveWithTimeout(new byte[] {
					(byte) 0xF1, (byte) 0x01 }, null, 200);
			if (rsp.getExecuteId() != 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Frames, writes and reads one request without checking login state and without the two-second
	 * extension that transceive adds. An IOException caught here does not reset the connection as
	 * it does in transceive.
	 */
	public synchronized CommandResponse transceiveWithTimeout(byte[] cmd,
															  byte[] params, int timeout /*ms*/) throws SDKException {

		sequence++;
		if (sequence > 255) {
			sequence = 1;
		}
		byte[] frame = packer.buildFrame((byte) sequence, cmd, params);
		try {
			write(frame);
			return receiveFrame(cmd, timeout, modeRequest);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
	}

	/**
	 * Scans running processes for pid and returns its process name, using the Context from
	 * setContext. It returns an empty string when no process matches or the package lookup throws.
	 */
	private String getProcessName(int pid) {
		String processName = "";
		ActivityManager am = (ActivityManager) context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		PackageManager pm = context.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i
					.next();
			try {
				if (info.pid == pid) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
				}
			} catch (Exception e) {

			}
		}
		return processName;
	}
}
