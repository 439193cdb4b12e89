/*
 * Wraps a serial device opened by a native library and exposes the single descriptor it returns as
 * an input and an output stream. write pulses a GPIO line to wake the device after idle periods
 * and drains unread input before sending. read2 then collects a reply by polling until the buffer
 * fills, a timeout passes or stopRead is set.
 */
package evretec.serialport;

import android.os.Build;
import android.os.SystemClock;

import com.evretec.k21gpio.K21GpioController;
import com.evretec.utils.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

	private static final String TAG = "SerialPort";
	private static final boolean D = true;

	static {
		// Runs once at class load; if the library cannot be found, the class fails to load.
		System.loadLibrary("evretec_serial_port");
	}

	private FileDescriptor mFd;
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;
	private K21GpioController gpioController =null;
	private String model = Build.MODEL;
	/**
	 * read2 checks this on each pass and returns what it has so far; nothing in this class resets
	 * it.
	 */
	public boolean stopRead = false;
	public SerialPort(){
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
		// The Java streams are closed before the native close releases the device.
		close();
	}

	public boolean openSerialPort(File device,int baudrate) throws SecurityException, IOException {
		mFd = open(device.getAbsolutePath(), baudrate);
		// A null descriptor from the native open is reported as an IOException, so callers never
		// get a true result without working streams.
		if (mFd == null) {
			Log.e(TAG, "native open returns null");
			throw new IOException();
		}
		// Both streams share one descriptor, so closing either affects the other.
		mFileInputStream = new FileInputStream(mFd);
		mFileOutputStream = new FileOutputStream(mFd);
		return true;
	}

	public native void close();

	private static native FileDescriptor open(String path, int baudrate);

	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	public void setmFileInputStream(FileInputStream inputStream){
		this.mFileInputStream = inputStream;
	}
	
	public void setmFileOutputStream(FileOutputStream outputStream){
		this.mFileOutputStream = outputStream;
	}
	/**
	 * Zero means nothing has been written yet, which forces a wake pulse on the first write.
	 */
	private long wakeTime=0;
	public void write(byte[] buffer) throws IOException {
		long currentTime = SystemClock.elapsedRealtime();
		// wake the device up if nothing was written for two minutes
		if(wakeTime==0 || currentTime-wakeTime>2*60*1000){
			wakeUp();
		}
		wakeTime = currentTime;
		// drop any stale input before sending
		if(mFileInputStream!=null){
			// Draining leftovers means the next read2 sees only bytes that arrive after this
			// write.
			while (mFileInputStream.available()>0){
				mFileInputStream.read();
			}
		}

		if(mFileOutputStream!=null){
			mFileOutputStream.write(buffer);
		}
	}

	/**
	 * Reads up to bufferSize bytes, stopping when the buffer is full,
	 * the timeout has passed or stopRead is set.
	 *
	 * @param buffer destination buffer
	 * @param bufferSize number of bytes wanted
	 * @param paramInt timeout in milliseconds
	 * @return number of bytes read, or -1 if the port is not open
	 * @throws IOException on read failure
	 */
	public int read2(byte[] buffer,int bufferSize,long paramInt) throws IOException {
		long startTime = System.currentTimeMillis();
		int readCount = 0;
		long timeSpend = 0;
		if(mFileInputStream==null){
			return -1;
		}
		while(true){
			if (stopRead){
				Log.d("TAG","is stop read");
				return readCount;
			}

			int availableBytes = mFileInputStream.available();
			if(availableBytes>0){
				// Reads at offset readCount and never more than the remaining room, so earlier
				// bytes are kept.
				int readed= mFileInputStream.read(buffer, readCount, bufferSize-readCount);
				if (readed>0){
					readCount+=readed;
					if(bufferSize==readCount){
						break;
					}
				}
			}
			try {
				Thread.sleep(1);
				// The timeout is checked only after a read attempt and a sleep, so even a zero
				// timeout tries once.
				timeSpend = System.currentTimeMillis() - startTime;
				if (timeSpend > paramInt){
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return readCount;
	}

	private void wakeUp() {
		if(gpioController==null){
			gpioController = new K21GpioController();
		}
		// Pulses pin 92 high then low; only on the X970 model is it held high for 10 ms.
		gpioController.X990SetGpioValue(92,1);
		if("X970".equals(model)){
			SystemClock.sleep(10);
		}
		gpioController.X990SetGpioValue(92,0);
	}
}
