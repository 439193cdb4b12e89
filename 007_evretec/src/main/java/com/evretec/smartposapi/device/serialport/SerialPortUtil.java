/*
 * Singleton serial wrapper with the same busy flags, but it passes the baud rate to openSerialPort
 * unchanged and lets IOExceptions from the port propagate as thrown. Its recv calls
 * SerialPort.read rather than read2.
 */
package com.evretec.smartposapi.device.serialport;

import java.io.File;
import java.io.IOException;

import evretec.serialport.SerialPort;

public final class SerialPortUtil {

	private SerialPort mSerialPort;

	private boolean isWriting = false;
	private boolean isReading = false;
	private boolean isConnecting = false;

	private static SerialPortUtil self = null;

	private SerialPortUtil() {
		mSerialPort = new SerialPort();
	}

	public static synchronized SerialPortUtil getIntance() {
		if (self == null)
			self = new SerialPortUtil();
		return self;
	}

	public boolean connect(String path, int baudrate) throws SecurityException,
			IOException {
		if (isConnecting || isWriting || isReading) {
			return false;
		}
		boolean ret = mSerialPort.openSerialPort(new File(path), baudrate);

		if (ret == true) {
			isConnecting = true;
		}
		return ret;
	}

	public void send(byte[] buff) throws IOException {
		isWriting = true;
		try {
			mSerialPort.write(buff);
		} finally {
			isWriting = false;
		}
	}

	public int recv(byte[] buff, int len, long timeout) throws IOException {
		// As in the manager class, 0 means wait with no limit.
		if (timeout == 0) {
			timeout = Long.MAX_VALUE;
		}
		isReading = true;
		int readLen = 0;
		try {
			readLen = mSerialPort.read(buff, len, timeout);
		} finally {
			isReading = false;
		}
		return readLen;
	}

	/**
	 * Passes no timeout to read, so how long it waits depends on SerialPort.read(buff, len).
	 */
	public int recv(byte[] buff, int len) throws IOException {
		isReading = true;
		int readLen = 0;
		try {
			readLen = mSerialPort.read(buff, len);
		} finally {
			isReading = false;
		}
		return readLen;
	}

	/**
	 * Closes the port whenever no transfer is flagged, whether or not connect ever succeeded.
	 */
	public boolean disConnect() {
		if (isReading || isWriting) {
			return false;
		}
		mSerialPort.closeSerialPort();
		isConnecting = false;
		return true;
	}

	public void clrBuffer() throws IOException {
		mSerialPort.clearBuffer();
	}

	public boolean isBufferEmpty(boolean isRead) throws IOException{
		boolean isEmpty = true;
		// Passing false skips the check and always reports empty.
		if(isRead){
			int avalLen = mSerialPort.availableIn();
			if(avalLen > 0){
				isEmpty = false;
			}
		}
		return isEmpty;
	}
}
