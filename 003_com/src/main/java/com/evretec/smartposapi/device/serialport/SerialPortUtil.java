package com.evretec.smartposapi.device.serialport;

import android.serialport.SerialPort;

import java.io.File;
import java.io.IOException;

/**
 * 串口管理
 */
public final class SerialPortUtil {
	/**
	 * 单例
	 */
	private static SerialPortUtil self = null;

	/**
	 * 串口设备
	 */
	private SerialPort mSerialPort;
	/**
	 * 写状态
	 */
	private boolean isWriting = false;
	/**
	 * 读状态
	 */
	private boolean isReading = false;
	/**
	 * 连接状态
	 */
	private boolean isConnecting = false;

	/**
	 * Lazy singleton; synchronized so the first calls from several threads share one instance.
	 */
	public static synchronized SerialPortUtil getIntance() {
		if (self == null) {
			self = new SerialPortUtil();
		}
		return self;
	}

	private SerialPortUtil() {
		mSerialPort = new SerialPort();
	}

	/**
	 * 连接
	 *
	 * @param device          设备路径
	 * @param baudrateInteger 波特率
	 * @return 是否成功
	 */
	public boolean connect(String device, int baudrateInteger) {
		// Connect is refused while connected or while a transfer flag is set.
		if (isConnecting || isWriting || isReading) {
			return false;
		}

		// The rate is passed through unchecked, unlike SerialPortManager which maps it through
		// getBaudrate.
		boolean flag = mSerialPort.openSerialPort(new File(device), baudrateInteger);
		if (flag) {
			isConnecting = true;
		}
		return flag;
	}

	/**
	 * 发送
	 *
	 * @param outData 数据
	 */
	public void send(byte[] outData) {
		// isWriting is cleared in finally, so a failed write does not block disConnect.
		isWriting = true;
		try {
			mSerialPort.write(outData);
		} finally {
			isWriting = false;
		}
	}

	/**
	 * 接收
	 *
	 * @param buffer 数据缓存
	 * @param bufferSize 要读取的字节
	 * @param delayTime
	 * @return 实际读取的字节
	 * @throws IOException
	 *             IOException
	 */
	public int recv(byte[] buffer, int bufferSize, long delayTime) throws IOException {
		// Zero means no delay limit and is turned into Long.MAX_VALUE.
		if (delayTime == 0) {
			delayTime = Long.MAX_VALUE;
		}
		// isReading is cleared in finally, so a failed read does not block disConnect.
		isReading = true;
		try {
			return mSerialPort.read(buffer, bufferSize, delayTime);
		} finally {
			isReading = false;
		}
	}
	/**
	 * 接收
	 *
	 * @param buffer 数据缓存
	 * @param bufferSize 要读取的字节
	 * @return 实际读取的字节
	 * @throws IOException
	 *             IOException
	 */
	public int recv(byte[] buffer, int bufferSize) throws IOException {
		isReading = true;
		try {
			return mSerialPort.read(buffer, bufferSize);
		} finally {
			isReading = false;
		}
	}


	/**
	 * 关闭设备
	 *
	 * @return 是否成功
	 */
	public boolean disConnect() {
		if (isReading || isWriting) {
			return false;
		}
		// Only isConnecting is cleared here; the read and write flags are already known to be
		// false.
		mSerialPort.closeSerialPort();
		isConnecting = false;
		return true;
	}

	/**
	 * 清理缓冲区
	 *
	 * @throws IOException
	 *             IOException
	 */
	public void clrBuffer() throws IOException {
		if (mSerialPort.getInputStream() != null) {
			while (mSerialPort.getInputStream().available() > 0) {
				mSerialPort.getInputStream().read();
			}
		}
		if (mSerialPort.getOutputStream() != null) {
			mSerialPort.getOutputStream().flush();
		}
	}

	/**
	 * 缓冲区是否有数据
	 *
	 * @param isRead 是否读取
	 * @return 是否为空
	 * @throws IOException
	 *             IOException
	 */
	public boolean isBufferEmpty(boolean isRead) throws IOException {
		// Only the receive side is checked; passing false always reports empty.
		if (isRead) {
			if (mSerialPort.getInputStream() != null) {
				if (mSerialPort.getInputStream().available() > 0) {
					return false;
				}
			}
		}
		return true;
	}

}
