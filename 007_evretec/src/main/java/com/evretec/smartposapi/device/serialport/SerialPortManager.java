/*
 * Wraps one SerialPort in a process-wide singleton and keeps busy flags for connecting, sending
 * and receiving. connect refuses while already connected or while a transfer is flagged, maps the
 * baud rate through getBaudrate, and marks the port connected only when the open succeeds. send
 * and recv raise their flag for the length of the call, clear it in finally, and rethrow failures
 * as a bare IOException. disConnect refuses during a transfer, while reset clears every flag
 * unconditionally and calls SerialPort.close.
 */
package com.evretec.smartposapi.device.serialport;

import java.io.File;
import java.io.IOException;

import evretec.serialport.SerialPort;

public class SerialPortManager {
	private SerialPort mSerialPort;
	private boolean isWriting = false;
	private boolean isReading = false;
	private boolean isConnecting = false;
	private static SerialPortManager self = null;
	private String path = null;
	private int baudrate = 0;

	private SerialPortManager() {
		mSerialPort = new SerialPort();
	}

	public static synchronized SerialPortManager getIntance() {
		if (self == null)
			self = new SerialPortManager();
		return self;
	}

	public boolean connect(String path, int baudrate)
			throws SecurityException, IOException {
		if (isConnecting || isWriting || isReading) {
			return false;
		} else {
			// The caller's values are kept as given, even when getBaudrate maps the rate to 9600.
			this.path = path;
			this.baudrate = baudrate;

			boolean ret = mSerialPort.openSerialPort(new File(path), getBaudrate(baudrate));

			if (ret == true) {
				isConnecting = true;
			}
			return ret;
		}
	}

	public void send(byte[] buff) throws IOException {
		isWriting = true;
		try {
			mSerialPort.write(buff);
		} catch (IOException e) {
			e.printStackTrace();
			// The caught exception is only printed; callers get a new IOException with no message
			// or cause.
			throw new IOException();
		} finally {
			isWriting = false;
		}
	}

	public int recv(byte[] buff, int len, long timeout) throws IOException {
		// A timeout of 0 means no limit, so Long.MAX_VALUE is passed to read2.
		if (timeout == 0) {
			timeout = Long.MAX_VALUE;
		}
		isReading = true;
		int readLen = 0;
		try {
			readLen = mSerialPort.read2(buff, len, timeout);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		} finally {
			isReading = false;
		}
		return readLen;
	}

	/**
	 * Unlike disConnect, reset does not check the busy flags and does not require a connection
	 * first.
	 */
	public void reset() {
		isConnecting = false;
		isReading = false;
		isWriting = false;
		if (mSerialPort != null) {
			mSerialPort.close();
		}
	}

	/**
	 * Returns true when idle even if nothing was connected; closeSerialPort runs only when the
	 * port is marked connected.
	 */
	public boolean disConnect() {
		if (isReading || isWriting) {
			return false;
		} else {
			if (isConnecting) {
				mSerialPort.closeSerialPort();
				isConnecting = false;
				isReading = false;
				isWriting = false;
			}
			return true;
		}
	}

	public void clrBuffer() throws IOException {
		mSerialPort.clearBuffer();
	}

	public boolean isBufferEmpty(boolean isRead) throws IOException{
		boolean isEmpty = true;
		// Only the input side is checked, so passing false always reports empty.
		if(isRead){
			int avalLen = mSerialPort.availableIn();
			if(avalLen > 0){
				isEmpty = false;
			}
		}
		return isEmpty;
	}

	/**
	 * Every rate in the table maps to itself, including 0; any other value falls back to 9600, so
	 * 14400 becomes 9600.
	 */
	public int getBaudrate(int baudrate) {
		int ret = 9600;
		switch (baudrate) {
		case 921600:
			ret = 921600;
			break;
		case 460800:
			ret = 460800;
			break;
		case 230400:
			ret = 230400;
			break;
		case 115200:
			ret = 115200;
			break;
		case 57600:
			ret = 57600;
			break;
		case 38400:
			ret = 38400;
			break;
		case 19200:
			ret = 19200;
			break;
		case 9600:
			ret = 9600;
			break;
		case 4800:
			ret = 4800;
			break;
		case 2400:
			ret = 2400;
			break;
		case 1200:
			ret = 1200;
			break;
		case 200:
			ret = 200;
			break;
		case 150:
			ret = 150;
			break;
		case 134:
			ret = 134;
			break;
		case 110:
			ret = 110;
			break;
		case 75:
			ret = 75;
			break;
		case 50:
			ret = 50;
			break;

		case 1152000:
			ret = 1152000;
			break;
		case 576000:
			ret = 576000;
			break;
		case 500000:
			ret = 500000;
			break;
		case 1000000:
			ret = 1000000;
			break;
		case 1500000:
			ret = 1500000;
			break;
		case 2000000:
			ret = 2000000;
			break;
		case 2500000:
			ret = 2500000;
			break;
		case 3000000:
			ret = 3000000;
			break;
		case 3500000:
			ret = 3500000;
			break;
		case 4000000:
			ret = 4000000;
			break;
		case 600:
			ret = 600;
			break;
		case 1800:
			ret = 1800;
			break;
		case 0:
			ret = 0;
			break;
		case 300:
			ret = 300;
			break;

		default:
			ret = 9600;
			break;
		}
		return ret;
	}
}
