/*
 * Wraps a serial device opened through the native serial_port library. openSerialPort gets a file
 * descriptor from native open and builds the input and output streams that the read methods and
 * write share; until an open succeeds, reads return an error code and write sends nothing. Each
 * read method polls available() every 10 ms until the requested bytes arrive or the wait time
 * passes. write pulses GPIO 92, drains pending input, then sends the data.
 */
package android.serialport;

import android.util.Log;

import com.evretec.k21gpio.K21GpioController;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

	private static final String TAG = "SerialPort";
	private FileDescriptor mFd;
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;
	/**
	 * Created in the constructor and recreated in write if null; it is used only to toggle pin 92
	 * before each write.
	 */
	private K21GpioController gpioController = null;

	private static final boolean D = true;

	public SerialPort() {
		gpioController = new K21GpioController();
	}

	public void closeSerialPort() {
		try {
			if (mFileInputStream != null)
				mFileInputStream.close();
			if (mFileOutputStream != null)
				mFileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The native close still runs when closing a stream throws, because the IOException is
		// caught above.
		close();
	}

	public boolean openSerialPort(File device, int baudrate) throws SecurityException, IOException {
		/* Open the serial port */
		Log.d(TAG, "openSerialPort   path = " + device.getPath() + " baudrate = " + baudrate);

		mFd = open(device.getAbsolutePath(), baudrate);
		// A null descriptor means the native open failed; no streams are built and the caller gets
		// an IOException instead of true.
		if (mFd == null) {
			Log.e(TAG, "native open returns null");
			throw new IOException();
		}
		mFileInputStream = new FileInputStream(mFd);
		mFileOutputStream = new FileOutputStream(mFd);

		return true;
	}

	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	public void setmFileInputStream(FileInputStream mFileInputStream) {
		this.mFileInputStream = mFileInputStream;
	}

	public void setmFileOutputStream(FileOutputStream mFileOutputStream) {
		this.mFileOutputStream = mFileOutputStream;
	}

	/**
	 * Fills recvBuf from index 0 and returns 0 once exactly recvLen bytes are in, 2 on timeout
	 * (partial data may already sit in the buffer), or 4 if the port is not open. Example: with
	 * waitTime 100 and only 3 of 8 bytes arriving, the loop sleeps about ten times for 10 ms and
	 * returns 2 once more than 100 ms have passed.
	 */
	public int read(byte[] recvBuf, int recvLen, long waitTime) throws IOException {
		long lBeginTime = System.currentTimeMillis();
		long lCurrentTime = 0;
		int nRet = 0;
		int nReadedSize = 0;

		/* 校验参数 */
		if (mFileInputStream == null) {
			return 4;
		}

		while (true) {
			/* 1、判断是否有数据可读 */
			if (mFileInputStream.available() > 0) {
				/* 2、获取已接收到的串口数据 */
				nRet = mFileInputStream.read(recvBuf, nReadedSize, recvLen - nReadedSize);

				/* 3、判断是否获取成功 */
				if (nRet > 0) {
					/* 4、若获取成功，则判断是否已完成 数据接收 */
					nReadedSize += nRet;

					if (recvLen == nReadedSize) {
						return 0;
					}
				}
			}

			/* 5、判断是否有超时情况 */
			try {
				// Sleeping between polls keeps the loop from spinning; elapsed time is checked
				// only after each sleep, so the real wait can run about one 10 ms step past
				// waitTime.
				Thread.sleep(10);
				lCurrentTime = System.currentTimeMillis();

				if ((lCurrentTime - lBeginTime) > waitTime) {
					return 2;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 从串口读取数据，直到填满缓冲区或超时
	 *
	 * @param recvData
	 *            存放接收数据的缓冲区
	 * @param waitTime
	 *            超时时间（毫秒）
	 * @return 成功返回0，超时返回2，串口未打开返回4
	 */
	public int read(byte[] recvData, long waitTime) throws IOException {
		long lBeginTime = System.currentTimeMillis();
		long lCurrentTime = 0;
		int nRet = 0;
		int nReadedSize = 0;
		// The target count is the whole array length; otherwise the loop matches the
		// three-argument read.
		int recvLen = recvData.length;

		/* 校验参数 */
		if (mFileInputStream == null) {
			return 4;
		}

		while (true) {
			/* 1、判断是否有数据可读 */
			if (mFileInputStream.available() > 0) {
				/* 2、获取已接收到的串口数据 */
				nRet = mFileInputStream.read(recvData, nReadedSize, recvLen - nReadedSize);

				/* 3、判断是否获取成功 */
				if (nRet > 0) {
					/* 4、若获取成功，则判断是否已完成 数据接收 */
					nReadedSize += nRet;

					if (recvLen == nReadedSize) {
						return 0;
					}
				}
			}

			/* 5、判断是否有超时情况 */
			try {
				Thread.sleep(10);
				lCurrentTime = System.currentTimeMillis();

				if ((lCurrentTime - lBeginTime) > waitTime) {
					return 2;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void write(byte[] data) throws IOException {

		if(gpioController == null)
			gpioController = new K21GpioController();


		gpioController.X990SetGpioValue(92,1);

		gpioController.X990SetGpioValue(92,0);


		//清空串口数据
		if(mFileInputStream != null){
			// Reads and discards every byte already waiting, so a read after this write sees only
			// data that arrives later.
			while(mFileInputStream.available() > 0){
				mFileInputStream.read();
			}
		}



		if(mFileOutputStream != null )
			mFileOutputStream.write(data);


	}

	 /**
	  * Unlike read, returns the number of bytes actually received: recvLen on completion, the
	  * partial count (possibly 0) on timeout, or -1 when the port is not open.
	  */
	 public int read2(byte[] recvBuf, int recvLen, long waitTime)  throws IOException{

		 long lBeginTime = System.currentTimeMillis();
		 long lCurrentTime = 0;
		 int nRet = 0;
		 int nReadedSize = 0;

		 /* 校验参数 */
		 if (mFileInputStream == null) {
			 return -1;
		 }

		 while (true) {
			 /* 1、判断是否有数据可读 */
			 if (mFileInputStream.available() > 0) {
				 /* 2、获取已接收到的串口数据 */
				 nRet = mFileInputStream.read(recvBuf, nReadedSize,
						 recvLen - nReadedSize);

				 /* 3、判断是否获取成功 */
				 if (nRet > 0) {
					 /* 4、若获取成功，则判断是否已完成 数据接收 */
					 nReadedSize += nRet;

					 if (recvLen == nReadedSize) {
						 return nReadedSize;
					 }
				 }
			 }

			 /* 5、判断是否有超时情况 */
			 try {
				 Thread.sleep(10);
				 lCurrentTime = System.currentTimeMillis();

				 if ((lCurrentTime - lBeginTime) > waitTime) {
					 return nReadedSize;
				 }
			 } catch (InterruptedException e) {
				 e.printStackTrace();
			 }
		 }
	 }


	private native FileDescriptor open(String path, int baudrate);

	private native void close();

	static {
		// Loads the native library when the class is initialised, before open or close can be
		// called.
		System.loadLibrary("serial_port");
	}
}
