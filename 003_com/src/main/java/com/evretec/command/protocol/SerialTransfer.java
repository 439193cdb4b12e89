/*
 * Owns a single serial link and runs framed exchanges over it. open2 picks the device path and
 * baud rate from the device model and opens the port once, setting opened until closeSerialPort
 * clears it. sendCommand pairs a frame from ProtocolHandler.buildRequest with
 * readDataSecondaryMode. sendOnly and readResponse split sending from receiving, and readResponse
 * uses readDataMainMode. Bad parse statuses and port errors surface as SDKException, and the
 * exchange methods are synchronized on the one instance so two of them cannot interleave on the
 * port.
 */
package com.evretec.command.protocol;

import android.os.Build;

import com.evretec.exception.SDKException;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import evretec.serialport.SerialPort;

public class SerialTransfer extends SerialPort {

	private String mDevicePath = null;
	/**
	 * open2 overwrites this with 1500000 for every model outside the first group, and with
	 * customBaudrate when useCustomBaudrate is set.
	 */
	public int baudRate = 115200;
	public boolean opened = false;
	private final String TAG = "SSLTransfer";

	public boolean useCustomBaudrate = false;
	public int customBaudrate = 1500000;
	
	private SerialTransfer() {
	}
	
	private static SerialTransfer instance;
	
	/**
	 * Only drops the cached reference; the port is not closed, and the next getInstance builds a
	 * new object whose opened is false.
	 */
	public void resetInstance() {
		instance = null;
	}

	public boolean open2() {
		try {
			String devicePath;
			if (Build.MODEL.equalsIgnoreCase("HI96")
					|| Build.MODEL.equalsIgnoreCase("ZW-DT200")
					|| Build.MODEL.equalsIgnoreCase("ZW-WT200")) {
				// These three models keep the current baudRate. Every other model, listed or not,
				// gets /dev/ttyHSL1 at 1500000.
				devicePath = "/dev/ttyS1";
			} else if (Build.MODEL.equalsIgnoreCase("X990")
					|| Build.MODEL.equalsIgnoreCase("P990")
					|| Build.MODEL.equalsIgnoreCase("i80")
					|| Build.MODEL.equalsIgnoreCase("A9")) {
				devicePath = "/dev/ttyHSL1";
				baudRate = 1500000;
			} else {
				devicePath = "/dev/ttyHSL1";
				baudRate = 1500000;
			}
			
			// mDevicePath records only the first path chosen; the port is still opened with the
			// freshly computed devicePath.
			if (mDevicePath == null) {
				mDevicePath = devicePath;
			}
			// A call while already open returns true without reopening, though baudRate above may
			// already have been changed.
			if (opened == true) {
				return true;
			}
			// When enabled, the custom rate overrides the model-based choice.
			if (useCustomBaudrate) {
				baudRate = customBaudrate;
			}
			
			Log.i("SerialPort", "isCustomBaudrate : " + useCustomBaudrate);
			Log.i("SerialPort", "customBaudrate : " + customBaudrate);
			
			boolean ret = openSerialPort(new File(devicePath), baudRate);
			
			if (ret) {
				opened = true;
			}
			return ret;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 

		return false;
	}
	
	@Override
	public void closeSerialPort() {
		super.closeSerialPort();
		// Clearing the flag lets a later open2 actually reopen the port.
		opened = false;
	}

	public synchronized static SerialTransfer getInstance() {
		if (instance == null) {
			instance = new SerialTransfer();
		}
		return instance;
	}
	private ProtocolHandler protocol = new ProtocolHandler();
	/**
	 * The reply is read in secondary mode, so the response data still begins with the command
	 * code.
	 */
	public synchronized ProtocolResponse sendCommand(byte[] cmCode, byte[] data, int receiveTimeout) throws SDKException {
		byte[] stx = protocol.buildRequest(cmCode, data);// 构造报文
		try {
			write(stx);
			ProtocolResponse response = readDataSecondaryMode(cmCode,receiveTimeout);
			int status = response.getStatus();
			// Status -1 (reply too short) maps to the back-command error, -2 to the LRC error, and
			// any other non-zero status to COMMUNICATE_ERROR_OTHER.
			if(status != 0 ){
				if(status == -1){
					throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
				}else if (status == -2){
					throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
				}else {
					throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
				}

			}
			return response;
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
	}
	
	/**
	 * 直接发送数据，并接收与发送数据等长的数据
	 * @param data 发送的数据
	 * @param receiveTimeout 接收超时（秒）
	 * @return 接收到的数据
	 * @throws SDKException
	 */
	public synchronized byte[] sendRaw(byte[] data,int receiveTimeout) throws SDKException{
		try {
			write(data);
			byte[] reply = new byte[data.length];
			// read fills the buffer or returns a code: 0 success, 2 timeout, 3 stop, 4 I/O error.
			// The wait is receiveTimeout plus 2 seconds in milliseconds, so 3 gives 5000.
			int stxRet = read(reply, reply.length,
					(receiveTimeout + 2) * 1000L);
			if (0 == stxRet) {
				return reply;
			} else if (2 == stxRet) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
			} else if (4 == stxRet) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
			} else if (3 == stxRet) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
			} else {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
	}

	//只发送报文，不接收应答报文
	public synchronized boolean sendOnly(byte[] cmCode, byte[] data) throws SDKException {
		// The frame leaves out the command code when cmCode is null, and no reply is read.
		byte[] stx = protocol.buildRequestWithHeader(cmCode, data);// 构造报文
		try {
			write(stx);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
	}

	//只接收应答报文，不发送
	public synchronized ProtocolResponse readResponse(int receiveTimeout) throws SDKException {
		try {
			// Waits for a frame without writing first; its status is mapped to exceptions the same
			// way as in sendCommand.
			ProtocolResponse response = readDataMainMode(null,receiveTimeout);
			int status = response.getStatus();
			if(status != 0 ){
				if(status == -1){
					throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
				}else if (status == -2){
					throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
				}else {
					throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
				}
			}
			return response;
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		}
	}

	private ProtocolResponse readDataMainMode(byte[] cm,int receiveTimeout) throws SDKException, IOException {
		// Preset to 0x33, so if an unlisted read code leaves the byte untouched, it matches
		// neither 0x02 nor 0x00 and ends in the STX error.
		byte[] data1 = { 0x33 };
		int offset = 1;
		// 等待第一个字节数据
		int stxRet = read(data1, data1.length,
				(receiveTimeout + 2) * 1000L);
		Log.i("SerialPort", "readDataK21MainMode stxRet:" + stxRet);
		// In this mode the port's read codes apply: 0 means success. Any other code not listed
		// here continues on with whatever is in data1.
		if (0 == stxRet) {

		} else if (2 == stxRet) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
		} else if (4 == stxRet) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		} else if (3 == stxRet) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
		}

		if (data1[0] == 0x02) {
			byte[] stx = new byte[2];
			int seconds = 2;
			// After the start byte, the two length bytes and then the body each get a fixed
			// 2-second wait, whatever receiveTimeout is.
			if (read(stx, stx.length, seconds * 1000L) != 0) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
			}

			int bodyLength = ByteUtil.bytesToIntWhereByteLengthEquals2(stx);
			// The length counts the command code and data, so two more bytes are read for LRC and
			// ETX; a length of 5 reads 7 bytes.
			byte[] bodySrc = new byte[bodyLength + 2];
			if (read(bodySrc, bodySrc.length, seconds * 1000L) != 0) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
			}

			byte ETX = bodySrc[bodySrc.length - 1];
			if (ETX != 0x03) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
			}

			// parseResponse splits off the command byte, so in this mode the data excludes the
			// command code.
			ProtocolResponse response = protocol.parseResponse(bodySrc);
			if (response.getStatus() == 0){
				// The raw frame is rebuilt as STX, the two length bytes and the body, only when
				// parsing succeeded; 7 body bytes give 10.
				byte[] reply = new byte[3 + bodySrc.length] ;
				offset = 0 ;
				reply[offset ++] = data1[0];
				reply[offset++] = stx[0];
				reply[offset++] = stx[1];
				byte[] data = reply ;
				System.arraycopy(bodySrc, 0, data, offset, bodySrc.length);
				response.setRawData(data);
				Log.d("SerialPort", "原始接收数据:" + StringUtil.byte2HexStr(response.getRawData()));
			}
			return response;
		} else if (data1[0] == 0x00) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		} else {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
		}
	}

	private ProtocolResponse readDataSecondaryMode(byte[] cm,int receiveTimeout) throws SDKException, IOException {
		byte[] data1 = { 0x33 };
		int offset = 1;
		// 等待第一个字节数据
		int stxRet = readWithTimeout(data1, data1.length,
				(receiveTimeout + 2) * 1000);
		if (0 != stxRet) {
			if (-1 == stxRet) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
			}
			if (data1[0] == 0x02) {
				byte[] stx = new byte[2];
				int seconds = 2;
				if (readWithTimeout(stx, stx.length, seconds * 1000) == 0) {
					throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
				}

				int bodyLength = ByteUtil.bytesToIntWhereByteLengthEquals2(stx);
				byte[] bodySrc = new byte[bodyLength + 2];
				// Same layout as main mode: the length value plus LRC and ETX, with a 2-second
				// wait for each read.
				if (readWithTimeout(bodySrc, bodySrc.length, seconds * 1000) == 0) {
					throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
				}
				// The raw frame is assembled before the ETX check but attached only when the
				// status is 0.
				byte[] reply = new byte[3 + bodySrc.length] ;
				offset = 0 ;
				reply[offset ++] = data1[0];
				reply[offset++] = stx[0];
				reply[offset++] = stx[1];
				byte[] data = reply ;
				System.arraycopy(bodySrc, 0, data, offset, bodySrc.length);

				byte ETX = bodySrc[bodySrc.length - 1];
				if (ETX != 0x03) {
					throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
				}

				// parseReply keeps the command code inside the returned data, unlike main mode.
				ProtocolResponse response = protocol.parseReply(bodySrc,cm);
				if (response.getStatus() == 0) {
					response.setRawData(reply);
				}
				return response;
			} else if (data1[0] == 0x00) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
			} else {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
			}
		}
		throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
	}
	
	@Override
	public void write(byte[] buffer) throws IOException {
		super.write(buffer);
	}
	
	/**
	 * 刷新输出流
	 * @throws IOException
	 */
	public void flushOutput() throws IOException{
		this.getOutputStream().flush();
	}
	
	/**
	 * timeoutMs is in milliseconds; returns the number of bytes read (0 on timeout), as the
	 * secondary-mode reader expects. The main-mode reader and sendRaw use read's 0 / 2 codes.
	 */
	public int readWithTimeout(byte[] buffer,int size,long timeoutMs) throws IOException{

		return super.read2(buffer, size, timeoutMs);
	}

	@Override
	public InputStream getInputStream() {
		return super.getInputStream();
	}
	
}
