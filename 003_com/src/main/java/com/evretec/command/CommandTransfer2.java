/*
 * Drives a request/response protocol with a K21 coprocessor over a serial port, using one shared
 * instance that extends SerialPort. Callers go through sendCommand. It holds a partial wake lock,
 * makes sure the link is up, builds a frame with a rolling sequence number through FrameCodec,
 * writes it, and parses the reply in readResponse. ensureConnected opens the model's device node
 * and pings with sendAndReceive; if that fails, it power-cycles the K21 through GPIO and tries a
 * list of baud rates. The connected flag is shared state: I/O errors and test-mode switches clear
 * it, so the next command reconnects. Failed reads are logged with the sent and received bytes,
 * and a background thread then appends the kernel serial driver log.
 */
package com.evretec.command;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import com.evretec.aidl.command.TransferResult;
import com.evretec.command.protocol.FrameCodec;
import com.evretec.k21gpio.K21GpioController;
import com.welbera.utils.ModifyProductXMLUtil;
import com.evretec.utils.StringUtil;
import com.evretec.utils.log4j.Log4jUtil;
import org.apache.log4j.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import evretec.serialport.SerialPort;

public class CommandTransfer2 extends SerialPort {

	private final String wakeLockTag = "CommandServiceTransfer";
	private final int defaultBaudRate = 115200;
	private final int baudRate1500000 = 1500000;
	private final int baudRate3000000 = 3000000;
	/**
	 * Used as the overall retry window for the baud-rate scan in ensureConnected, and as the
	 * timeout for the extra byte read after a leading zero in readResponse.
	 */
	private final long timeoutMillis = 1000;// 等待超时时间（毫秒）
	/**
	 * Cleared by resetPort, enableTestMode and disableTestMode; sendCommand only writes when it is
	 * true, except in skip-check mode.
	 */
	private boolean connected = false;// 连接标记

	private final String modelP990XD = "P990-XD";
	private final String modelHi96 = "HI96";
	private final String modelX990 = "X990";
	private final String modelA9 = "A9";
	private final String modelI80 = "i80";
	private final String modelZwDt200 = "ZW-DT200";
	private final String modelZwWt200 = "ZW-WT200";

	private final String devTtyS1Path = "/dev/ttyS1";
	private final String devTtyHsl1Path = "/dev/ttyHSL1";

	private Context context = null;
	public boolean testMode = false;

	/**
	 * Updated by every openPortForModel call, so after a successful connection it holds the rate
	 * that worked; test mode reopens at this rate.
	 */
	public int baudRate = defaultBaudRate;// 串口波特率

	private K21GpioController gpioController = null;
	/**
	 * Private so that getInstance is the only way to obtain an object; the GPIO controller is
	 * needed for the K21 power cycle in ensureConnected.
	 */
	private CommandTransfer2() {
		gpioController = new K21GpioController();
	}

	// 初始化日志系统
	private void initLogger() {
		new Log4jUtil();
		Log4jUtil.configure();
	}

	// 设置上下文
	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	// 打开串口
	public boolean openPortForModel(int baudRate) {
		try {
			this.baudRate = baudRate;
			String devPath = null;
			String model = Build.MODEL;
			if(model.equalsIgnoreCase(modelHi96) || model.equalsIgnoreCase(modelZwDt200) || model.equalsIgnoreCase(modelZwWt200)){
				devPath=devTtyS1Path;
			}else if(model.equalsIgnoreCase(modelX990)||model.equalsIgnoreCase(modelA9)||model.equalsIgnoreCase(modelI80)||model.equalsIgnoreCase(modelP990XD)){
				devPath=devTtyHsl1Path;
			}else{
				// 其他机型默认使用ttyHSL1串口
				devPath=devTtyHsl1Path;
			}
			  
			return this.openSerialPort( new File(devPath),baudRate);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static CommandTransfer2 instance = null;

	/**
	 * Lazily created singleton with double-checked locking; ensureConnected also calls through
	 * getInstance, which yields this same object.
	 */
	public static CommandTransfer2 getInstance() {
		if (instance == null) {
			synchronized (Transfer.class) {
				if (instance == null) {
					instance = new CommandTransfer2();
				}
			}
		}
		return instance;
	}

	private PowerManager.WakeLock wakeLock;

	/**
	 * Creates a new partial wake lock on each call so the CPU stays awake during a command; with
	 * no context set nothing is acquired and sendCommand still proceeds.
	 */
	public void acquireWakeLock() {
		if (context != null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
			wakeLock.acquire(); // 获取唤醒锁
		}
	}

	/**
	 * Only releases a lock that is held, so a call after a null-context acquire does nothing.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release(); // 释放唤醒锁
			wakeLock = null;
		}
	}

	/**
	 * Static, so the sequence is shared by sendCommand and sendAndReceive; it runs 1 to 255 and
	 * wraps from 256 back to 1, so 0 is sent only before the first command.
	 */
	private static int executeSeq = 0;

	private FrameCodec frameCodec = new FrameCodec();

	/**
	 * Skip-check mode sends like mode 0 but bypasses ensureConnected, and its reply is still
	 * matched against cmd.
	 */
	private final int modeSendAndRead = 0; // 发送并且读取结果
	private final int modeSendOnly = 1; // 仅仅发送不读取结果
	private final int modeReadOnly = 2; // 仅仅读取不发送结果
	private final int modeSkipCheck = 3; // 不判断是否连接,发送并且读取结果

	/**
	 * Read by the failure log in readResponse; sendAndReceive leaves it unchanged.
	 */
	private byte[] lastSentFrame = null;// 最后一次发送的数据帧(用于失败日志打印)

	/**
	 * 发送命令
	 * 
	 * @param cmd 命令还包含参数的CMD+P
	 * @param data 数据
	 * @param timeout 超时毫秒
	 * @param mode 发送/读取模式
	 * */
	public synchronized TransferResult sendCommand(byte[] cmd, byte[] data, int timeout, int mode) {
		// The wake lock is taken before any early return and released on every return path below.
		// In PCBA test mode the port is never touched and the result carries errorPcbaTest.
		acquireWakeLock();
		TransferResult result = new TransferResult();
		if(ModifyProductXMLUtil.isPcbaTest()){
			result.setExecuteId(errorPcbaTest);
		}else{
			// A failed connection attempt returns errorNotConnected without consuming a sequence
			// number.
			if (modeSkipCheck != mode) {
				ensureConnected();
				if (!connected) {
					result.setExecuteId(errorNotConnected);
					releaseWakeLock();
					return result;
				}
			}
			
			// 自增生成帧序号
			++executeSeq;
			// 超过最大值后从1重新开始
			if (executeSeq > 0xFF) {
				executeSeq = 1;
			}
	
	
			// Skip-check mode is read as mode 0, so the reply is matched against cmd. Any
			// IOException closes the port and clears connected, so the next call goes through
			// ensureConnected again.
			if ((modeSendAndRead == mode) || (modeSkipCheck == mode)) {
				// 发送数据帧
				lastSentFrame = frameCodec.buildFrame((byte) executeSeq, cmd, data);
				try {
					write(lastSentFrame);
					result = readResponse(cmd, timeout, modeSendAndRead);
				} catch (IOException e) {
					e.printStackTrace();
					resetPort();
					result.setExecuteId(errorIo);
				}
			} else if (modeSendOnly == mode) {
				// Send-only uses the raw frame builder and reports success as soon as write
				// returns; no reply is awaited.
				lastSentFrame = frameCodec.buildRawFrame((byte) executeSeq, cmd, data);
				try {
					write(lastSentFrame);
					result.setExecuteId(successCode);
					
				} catch (IOException e) {
					e.printStackTrace();
					resetPort();
					result.setExecuteId(errorIo);
				}
			} else if (modeReadOnly == mode) { // 仅读不发
				try {
					// With no command given, the reply is parsed without matching it to a command.
					result = readResponse(null, timeout, modeReadOnly);
				} catch (IOException e) {
					e.printStackTrace();
					resetPort();
					result.setExecuteId(errorIo);
				}
			}
		}
		releaseWakeLock();
		return result;
	}

	// 重置串口
	private void resetPort() {
		// Closing the port and clearing connected together make the next sendCommand reopen and
		// re-ping rather than write to a closed port.
		connected = false;
		closeSerialPort();
	}

	/* 错误码(帧编解码错误码) */
	private final int successCode = 0;
	/**
	 * Negative codes are error results; successCode 0 is the only value that readResponse's
	 * logging and pingDevice treat as success.
	 */
	private final int errorPcbaTest = -1;
	private final int errorParam = -2;
	private final int errorBadHeader = -4;
	private final int errorBadType = -5;
	private final int errorLengthMismatch = -6;
	private final int errorIo = -7;
	private final int errorNoResponse = -8;
	private final int errorReserved = -9;
	private final int errorNotConnected = -10;

	// 读取响应
	private TransferResult readResponse(byte[] cmd, int timeout, int mode) throws IOException {
		// Reads a frame in steps: one start byte (skipping one leading zero), which must be 2;
		// then two length bytes; then length plus two bytes, whose second-to-last must be the end
		// marker 3. The result starts as errorNoResponse, and each failed step sets its own code
		// inside the labelled block, so only a complete frame reaches FrameCodec.
		byte[] buffer = null;
		int returnNum = 0;
		TransferResult result = new TransferResult();
		int lenDataPart = 0;
		byte[] dataPart = null;
		StringBuffer sb = new StringBuffer();
		result.setExecuteId(errorNoResponse);
		// 读取帧头字节
		buffer = new byte[] { 51 };
		// The first wait is at least 300 ms, so a timeout of 200, as pingDevice passes, becomes
		// 300. A short read here also resets the port.
		returnNum = this.read2(buffer, buffer.length, timeout < 300 ? 300L : timeout);
		sb.append(StringUtil.byte2HexStr(buffer));
		check: {
			if (returnNum < 0) {// 数据读取错误
				result.setExecuteId(errorIo);
			} else if (returnNum != buffer.length) {// 长度不匹配
				resetPort();
				result.setExecuteId(errorLengthMismatch);
			} else {
				// One zero before the start byte is tolerated; a second zero fails the type check
				// below.
				if (buffer[0] == 0) { // 帧头为0时再读取一个字节
					returnNum = this.read2(buffer, buffer.length, timeoutMillis);
					sb.append(StringUtil.byte2HexStr(buffer));
					if (returnNum < 0) {// 数据读取错误
						result.setExecuteId(errorIo);
						break check;
					}
					if (returnNum != buffer.length) {// 长度不匹配
						result.setExecuteId(errorLengthMismatch);
						break check;
					}
				}
				if (buffer[0] != 2) {// 开始帧字节值错误
					result.setExecuteId(errorBadType);
				} else { // 帧类型正确
					buffer = new byte[2]; // 帧长度
					returnNum = this.read2(buffer, buffer.length, 2000L);
					sb.append(StringUtil.byte2HexStr(buffer));
					if (returnNum < 0) {// 数据读取错误
						result.setExecuteId(errorIo);
					} else if (returnNum != buffer.length) {// 长度不匹配
						result.setExecuteId(errorLengthMismatch);
					} else {
						// 获得长度
						try {
							// The two length bytes become a hex string that is parsed as decimal,
							// so each byte carries two decimal digits: if byte2HexStr gives
							// "0123", the data part is 123 bytes. Any hex letter makes parsing
							// fail with errorLengthMismatch.
							lenDataPart = Integer.valueOf(StringUtil.byte2HexStr(buffer));
						} catch (NumberFormatException e) {
							result.setExecuteId(errorLengthMismatch);
							break check;
						}
						// For example, length 123 gives a 125-byte read; index 123 must hold 3,
						// and index 124 is one more trailing byte handed to the parser with the
						// rest.
						dataPart = new byte[lenDataPart + 2]; // 多读两字节(含结束标识)
						returnNum = this.read2(dataPart, dataPart.length, 2000L);
						sb.append(StringUtil.byte2HexStr(dataPart));
						if (returnNum < 0) {// 数据读取错误
							result.setExecuteId(errorIo);
						} else if (returnNum != dataPart.length) {// 长度不匹配
							result.setExecuteId(errorLengthMismatch);
						} else if (dataPart[dataPart.length - 2] != 3) { // 结束标识(0x03)不存在
							result.setExecuteId(errorBadHeader);
						} else { // 结束标识存在，开始解析
							if (mode == modeReadOnly) {
								result = frameCodec.parseResponse(dataPart);
							} else {
								result = frameCodec.parseResponse(dataPart, cmd);
							}
						}
					}
				}
			}
		}
		
		// On any failure, the sent frame and every byte received so far are logged. The kernel
		// serial log is then dumped on another thread, so this call does not wait for it.
		if (successCode != result.getExecuteId()) {
			StringBuffer message = new StringBuffer();
			message.append("=========================================================\n");
			message.append("错误码:" + result.getExecuteId() + "\n");
			message.append("发送数据:[" + StringUtil.byte2HexStr(lastSentFrame) + "]\n");
			message.append("接收数据:[" + sb.toString() + "]");
			Logger LOG = Logger.getLogger(com.evretec.command.Transfer.class);
			LOG.debug(message.toString());
				
			dumpSerialLog(LOG);
		}
		return result;
	}

	// 确保连接
	private synchronized boolean ensureConnected() {

		// Order matters: a cheap check of the flag, then test mode, then the model's own baud rate
		// with a ping, and only then a K21 power cycle and a baud-rate scan. Test mode opens at
		// the current baudRate and counts as connected without a ping.
		if (connected) {
			return true;
		}

		if (testMode) {
			if (getInstance().openPortForModel(baudRate)) {
				connected = true;
				return true;
			} else {
				return false;
			}
		}

		// ⑴ 按机型波特率打开串口并检测连接
		if (getInstance().openPortForModel(getModelBaudRate())) {
			// Pinging uses sendAndReceive rather than sendCommand, so it does not re-enter
			// ensureConnected.
			if (checkConnection()) {
				connected = true;
				return true;
			}
		}

		// ⑵ K21断电后重新上电
		gpioController.K21PowerOff();
		try {
			Thread.sleep(50);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		gpioController.K21PowerOn();
		
		// 等待上电完成
		if (Build.MODEL.equalsIgnoreCase(modelP990XD) || Build.MODEL.equalsIgnoreCase(modelI80)) {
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

		// ⑶ 获取当前时间（毫秒）
		long startTime = System.currentTimeMillis();
		// ⑷ 依次打开串口, 获取对应的波特率或者失败
		int[] baudRates = { baudRate3000000 };
		if (Build.MODEL.equalsIgnoreCase(modelP990XD) || Build.MODEL.equalsIgnoreCase(modelHi96)) {
			baudRates = new int[] { baudRate1500000,defaultBaudRate,baudRate3000000 };
		}else if(Build.MODEL.equalsIgnoreCase(modelZwWt200) || Build.MODEL.equalsIgnoreCase(modelZwDt200)){
			baudRates = new int[] { baudRate1500000 };
		}
		// 当前时间 - 开始时间 < 超时时间,则总循环
		while (System.currentTimeMillis() - startTime < timeoutMillis) {
			// 依次测试波特率
			for (int i = 0; i < baudRates.length; i++) {
				// 打开串口
				if (getInstance().openPortForModel(baudRates[i])) {
					connected = checkConnection();
					if (connected) {
						return true;
					}
				} else {
					continue;
				}
				// 失败,则关闭串口继续下一个波特率
				getInstance().closeSerialPort();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (connected) {
				break;
			}
		}
		return false;
	}

	public int getModelBaudRate() {
		// HI96, P990-XD and both ZW models use 1500000; every other model gets 3000000.
		int baudRate = baudRate3000000;
		if (Build.MODEL.equalsIgnoreCase(modelHi96)||Build.MODEL.equalsIgnoreCase(modelP990XD)||Build.MODEL.equalsIgnoreCase(modelZwDt200)||Build.MODEL.equalsIgnoreCase(modelZwWt200)) {
			baudRate = baudRate1500000;
		} else if (Build.MODEL.equalsIgnoreCase(modelX990) || Build.MODEL.equalsIgnoreCase(modelA9) || Build.MODEL.equalsIgnoreCase(modelI80)) {
			baudRate = baudRate3000000;
		} 
		return baudRate;
	}

	/**
	 * 强制开启测试模式
	 */
	public void enableTestMode() {
		// Clearing connected forces ensureConnected to reopen the port on the next command.
		testMode = true;
		connected = false;
	}

	/**
	 * 退出测试模式
	 */
	public void disableTestMode() {
		testMode = false;
		connected = false;
	}
	
	public boolean checkConnection() {
		return pingDevice();
	}
	
	/**
	 * 发送检测命令确认设备是否响应
	 * 
	 * @return 设备响应成功返回true
	 */
	private boolean pingDevice() {
		try {
			// The ping is the two-byte command 0xF1 0x01 with no data and a 200 ms timeout, raised
			// to 300 ms for the first byte; any non-zero result code or any exception counts as no
			// response.
			TransferResult result = sendAndReceive(new byte[] { (byte) 0xf1, 1 }, null, 200); // timeout
			if (result.getExecuteId() != successCode) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	// 发送命令并读取响应
	public synchronized TransferResult sendAndReceive(byte[] cmd, byte[] data, int timeout){
		// 自增生成帧序号
		++executeSeq;
		// 超过最大值后从1重新开始
		if (executeSeq > 0xFF) {
			executeSeq = 1;
		}
		// 发送数据帧
		byte[] sendData = frameCodec.buildFrame((byte) executeSeq, cmd, data);
		TransferResult result = new TransferResult();
		try {
			write(sendData);
			result = readResponse(cmd, timeout, modeSendAndRead);
		} catch (IOException e) {
			e.printStackTrace();
			result.setExecuteId(errorIo);
		}
		return result;
	}

	// 获取程序名
	private String getProcessNameByPid(int pid) {
		// Returns the name of the running app process whose pid matches, or an empty string if
		// none does; a process whose package lookup throws is passed over. Requires context to be
		// set.
		String processName = "";
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Iterator<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses().iterator();
		PackageManager pm = context.getPackageManager();
		while (processes.hasNext()) {
			ActivityManager.RunningAppProcessInfo process = processes.next();
			try {
				if (process.pid == pid) {
					CharSequence c = pm.getApplicationLabel(
							pm.getApplicationInfo(process.processName, PackageManager.GET_META_DATA));
					processName = process.processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	// Dump串口日志
	private void dumpSerialLog(Logger logger) {
		try {
			// Runs on a new thread so that reading the kernel log does not hold up the
			// synchronized command path.
			new Thread() {
				@Override
				public void run() {
					readKernelSerialLog(logger);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读取内核日志
	public static boolean readKernelSerialLog(Logger logger) {
		// Logs the serial driver's debug IPC log by running cat.
		return runCommandAndLog(logger, "cat sys/kernel/debug/ipc_logging/msm_serial_hs/log");
	}

	// 执行命令并且记录日志
	private static boolean runCommandAndLog(Logger logger, String command) {
		Process process = null;
		try {
			// Each stdout line is logged at info level between two debug markers; a read error
			// returns false, otherwise the method returns true once the stream ends.
			process = Runtime.getRuntime().exec(command);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		InputStream is = process.getInputStream();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		logger.debug("doCmdGetLog begin--------------");
		InputStream errorStream = process.getErrorStream();
		try {
			while ((line = bufferedReader.readLine()) != null) {
				logger.info(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			logger.debug("doCmdGetLog over--------------");
			try {
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
