/*
 * Opens a serial device through a native library, wraps the returned file descriptor in input and
 * output streams, and offers writes plus a polling read with a timeout. openSerialPort must
 * succeed before write or read2 do any I/O: until then both streams are null, so write only pulses
 * the wake pin and read2 returns -1. Each write first pulses a GPIO line through wakeUp, then
 * drains bytes already waiting in the input stream, so a following read2 sees only data that
 * arrives after the write. closeSerialPort closes both streams and then calls the native close.
 */
package android.serialport;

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

/**
 * @class SerialPort
 * @brief 串口类
 */
public class SerialPort {

    private static final boolean D = true;
    private static final String TAG = "SerialPort";

    //严格访问控制不允许外部修改
    private FileDescriptor mFd;
    /**
     * Both streams wrap the same descriptor mFd, so closing either one affects the shared device;
     * the setters below can replace each stream on its own.
     */
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    /**
     * Created in the constructor; wakeUp creates it again if it is ever null.
     */
    private K21GpioController gpioController=null;
    /**
     * Read once per instance; wakeUp compares it with one model string to decide whether to hold
     * the pin high for 50 ms.
     */
    private String model = Build.MODEL;

    /**
     *     @brief 串口初始化
     */
    public SerialPort() {
        gpioController=new K21GpioController();
    }

    //JNI
    private native FileDescriptor open(String path, int baudrate);
    private native void close();
    static {
        // Runs when the class is first initialised, so the native open and close are bound before
        // any instance can call them; if the library cannot be found, class initialisation fails
        // with UnsatisfiedLinkError.
        System.loadLibrary("serial_port");
    }

    /**
     *     @brief 关闭串口
     */
    public void closeSerialPort() {
        // If closing the input stream throws, the output stream is not closed in this call, but
        // the native close below still runs because the catch does not rethrow.
        try {
            if (mFileInputStream != null) {
                mFileInputStream.close();
            }

            if (mFileOutputStream != null) {
                mFileOutputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        close();
    }

    /**
     *     @brief 打开串口
     */
    public boolean openSerialPort(File device, int baudRate) throws SecurityException, IOException {

        Log.d(TAG, "openSerialPort   path = " + device.getPath() + " baudrate = " + baudRate);
        // A null descriptor from native open is turned into an IOException with no message, so
        // callers see failure as an exception rather than a false return.
        mFd = open(device.getAbsolutePath(), baudRate);
        if (mFd == null) {
            Log.e(TAG, "native open returns null");
            throw new IOException();
        }
        mFileInputStream = new FileInputStream(mFd);
        mFileOutputStream = new FileOutputStream(mFd);
        return true;
    }
    /**
     *     @brief 获取串口输入流
     */
    public InputStream getInputStream() {
        return mFileInputStream;
    }
    /**
     *     @brief 获取串口输出流
     */
    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }


    public  void setmFileInputStream(FileInputStream mfis){
        mFileInputStream=mfis;
    }

    public void setmFileOutputStream(FileOutputStream outputStream){
        mFileOutputStream=outputStream;
    }

    /**
     *     @brief 串口写数据
     */
    public void write(byte[] send) throws IOException {

        wakeUp();

        // 丢弃输入缓冲中的残留数据
        if(null!=mFileInputStream){
            // Reads byte by byte until available() reports 0, so reply bytes left from an earlier
            // exchange are thrown away before the new request is sent.
            while (mFileInputStream.available() > 0) {
                mFileInputStream.read();
            }
        }

        if (null!=mFileOutputStream){
            mFileOutputStream.write(send);
        }
    }

    /**
     * @brief 串口读数据
     */
    public int read2(byte[] buffer, int length, long timeout) throws IOException {

        // Returns how many bytes were read into buffer[0..length), which can be fewer than length
        // when the timeout passes first. Example: length 8 and timeout 100, with 5 bytes arriving
        // at once and nothing after that, returns 5 after about 100 ms. The buffer must hold at
        // least length bytes.
        long startTime = System.currentTimeMillis();
        long endTime = 0;
        int totalCnt = 0;
        int readCnt = 0;

        if (mFileInputStream == null) {
            return -1;
        }

        while (true) {

            if (mFileInputStream.available() > 0) {
                // Each read fills buffer from offset totalCnt and asks only for the bytes still
                // missing, so a partial read never overwrites earlier data.
                readCnt = mFileInputStream.read(buffer, totalCnt, (length - totalCnt));
                if (readCnt > 0) {
                    totalCnt += readCnt;
                    if (length == totalCnt) {
                        break;
                    }
                }
            }

            try {
                Thread.sleep(1);

                endTime = System.currentTimeMillis();
                // The elapsed time is checked only after the 1 ms sleep, so even a timeout of 0
                // makes one availability check before returning.
                if ((endTime - startTime) > timeout) {
                    break;
                }
            } catch (InterruptedException e) {
                // An interrupt is printed and the loop goes on; the timeout check for that pass is
                // skipped, and the next pass checks it again.
                e.printStackTrace();
            }
        }

        return totalCnt;
    }

    private  void wakeUp(){
        if(null==gpioController){
            gpioController=new K21GpioController();
        }

        gpioController.X990SetGpioValue(92,1);
        System.out.println("sleep1"+model);
        if("X970".equals(model)){
            SystemClock.sleep(50);
        }
        gpioController.X990SetGpioValue(92,0);
    }
}
