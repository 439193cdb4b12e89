/*
 * Serial port wrapper with two possible back ends. The native open gives a FileDescriptor wrapped
 * in file streams, and a SerialPortService is used instead when that call returns null. Each read,
 * available and write method tries the file streams first, then the service, and read, availableIn
 * and flushOut throw IOException when neither is set. openSerialPort first closes any previous
 * port, records the path and powers up the DEVICE_FINGER line before opening. closeSerialPort
 * reverses this: it powers down, closes the streams, makes the native close call and closes the
 * service.
 */
package evretec.serialport;

import android.os.SystemClock;
import android.util.Log;

import com.evretec.k21gpio.K21GpioController;
import com.evretec.smartposapi.apiservice.serialport.SerialPortService;
import com.evretec.smartposapi.apiservice.serialport.SerialPortWrapper;
import com.evretec.utils.CloseUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort extends SerialPortWrapper
{

    public static final String DEVICE_USB="/dev/ttyGS0";
    public static final String DEVICE_FINGER="/dev/ttyHSL0";

    /**
     * Gates the debug logging in openSerialPort, powerOn and powerOff.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "SerialPort";
    private SerialPortService mSerialPort;

    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    public boolean stopRead = false;

    /**
     * Kept by open and close. closeSerialPort only does work while it is true.
     */
    private boolean isOpened;
    private String path;
    private K21GpioController mK21GpioController = new K21GpioController();

    public SerialPort() {

    }

    /**
     * When the service back end exists, its own state is reported instead of this field.
     */
    public boolean isOpened() {
        if(mSerialPort!=null){
            return  mSerialPort.isOpened();
        }
        return isOpened;
    }

    public int availableIn() throws IOException {
        if(mFileInputStream != null){
            return mFileInputStream.available();
        }else if(mSerialPort !=null){
            return mSerialPort.availableIn();
        }else {
            throw new IOException("The serial port is not open");
        }
    }




    /**
     * Flushes every back end that is present, and throws only when neither the file stream nor the
     * service exists.
     */
    public void flushOut() throws IOException {
        if(mFileOutputStream != null){
            mFileOutputStream.flush();
        }
        if(mSerialPort !=null){
            mSerialPort.flushOut();
        }else if(mFileOutputStream == null){
            throw new IOException("The serial port is not open");
        }
    }

    @Override
    public int read() throws IOException {
        if(mFileInputStream != null){
            return mFileInputStream.read();
        }else if(mSerialPort !=null){
            return mSerialPort.read();
        }else {
            throw new IOException("The serial port is not open");
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        if(mFileInputStream != null){
            return mFileInputStream.read(b);
        }else if(mSerialPort !=null){
            return mSerialPort.read(b);
        }else {
            throw new IOException("The serial port is not open");
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if(mFileInputStream != null){
           return mFileInputStream.read(b,off,len);
        }else if(mSerialPort !=null){
            return mSerialPort.read(b,off,len);
        }else {
            throw new IOException("The serial port is not open");
        }
    }

    /**
     * Drains input one byte at a time until available() reports 0, then flushes output. With
     * nothing open it returns quietly instead of throwing.
     */
    @Override
    public void clearBuffer() throws IOException {
        if(mFileInputStream != null){
            while (mFileInputStream.available() > 0) {
                mFileInputStream.read();
            }
        }
        if(mFileOutputStream != null){
            mFileOutputStream.flush();
        }
        if(mSerialPort !=null){
            mSerialPort.clearBuffer();
        }
    }

    /**
     * Returns false instead of throwing when no back end is open. It writes without flushing.
     */
    public boolean writeOnly(byte[] b) throws IOException {
        boolean flag = false;
        if(mFileOutputStream != null){
            mFileOutputStream.write(b);
            flag = true;
        }else if(mSerialPort !=null){
            mSerialPort.writeOnly(b);
            flag = true;
        }
        return flag;
    }


    // JNI
    private static native FileDescriptor open(String path, int baudrate);

    public native void close();

    static {
        // Loads the native library when the class is initialized, so open and close are bound
        // before any use. If the library is missing, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("evretec_serial_port");
    }

    @Override
    public void closeSerialPort() {
        if (  isOpened  ) {
            isOpened = false;
            powerOff();

            CloseUtils.closeIO(mFileInputStream);
            CloseUtils.closeIO(mFileOutputStream);
            mFileInputStream = null;
            mFileOutputStream = null;
            // Errors from the native close are swallowed so that service teardown below still
            // runs.
            try {
                close();
            } catch (Exception|Error  e) {

            }

            if (mSerialPort != null) {
                mSerialPort.closeSerialPort();
                mSerialPort = null;
            }
        }

    }

    /**
     * Acts only for the DEVICE_FINGER path. It drives GPIO 89 high and waits 100 ms so the device
     * is powered before the open that follows.
     */
    private void powerOn() {
        if (DEVICE_FINGER.equals(path)){
            if (DEBUG)
                Log.d(TAG, "税控上电");
            mK21GpioController.X990SetGpioValue(89,1);
            SystemClock.sleep(100);;
        }

    }
    private void powerOff() {
        if (DEVICE_FINGER.equals(path)){
            if (DEBUG)
                Log.d(TAG, "税控下电");
            mK21GpioController.X990SetGpioValue(89,0);
        }
    }

    @Override
    public boolean openSerialPort(File device,int buadRate) throws SecurityException, IOException {
        if(DEBUG) {
            Log.d(TAG, "path" + device.getPath());
        }

        // Runs before path is overwritten, so powerOff still sees the previous device's path.
        closeSerialPort();

        path = device.getPath();

        powerOn();

        // The absolute path goes to native code, while the path field keeps getPath() for the
        // DEVICE_FINGER comparison.
        mFd = open(device.getAbsolutePath(), buadRate);

        if (mFd == null) {
            Log.e(TAG, "native open returns null");
        }

        if(mFd == null){
            try {
                mSerialPort = new SerialPortService(path);
                mSerialPort.openSerialPort(device,buadRate);
                isOpened = mSerialPort.isOpened();
                return isOpened;
            }catch (Error | Exception e1){
                // Any failure in the service back end is rethrown as a bare IOException, and the
                // cause is dropped.
                throw new IOException();
            }
        }else {
            // Both streams share the single native descriptor.
            mFileInputStream = new FileInputStream(mFd);
            mFileOutputStream = new FileOutputStream(mFd);
            isOpened = true;
            return true;
        }
    }

    // Getters and setters
    public InputStream getInputStream() {
        // Null when the service back end is in use or the port is closed.
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    /**
     * Because the I/O methods prefer non-null file streams, setting one sends those calls to it
     * instead of the service.
     */
    public void setmFileInputStream(FileInputStream mFileInputStream) {
        this.mFileInputStream = mFileInputStream;
    }

    public void setmFileOutputStream(FileOutputStream mFileOutputStream) {
        this.mFileOutputStream = mFileOutputStream;
    }
}
