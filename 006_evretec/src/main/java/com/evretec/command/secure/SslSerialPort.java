/*
 * Carries SSL protocol frames to and from a module over a serial device picked from Build.MODEL,
 * through one lazily created shared instance. openPort records an open port in portOpened, which
 * closeSerialPort clears, so repeated opens are skipped until a close. sendFrame is a full round
 * trip packed by SSLHandleProtocol and parsed by readFrame. sendRawFrame only writes a main-mode
 * frame, and receiveFrame reads a reply separately through readFrameK21. Both readers expect STX
 * 0x02, a two-byte length, and a body plus two bytes ending in 0x03, and they turn read results
 * and execute ids into SDKException codes.
 */
package com.evretec.command.secure;

import android.os.Build;
import android.serialport.SerialPort;
import android.util.Log;

import com.evretec.command.sslcommand.SSLHandleProtocol;
import com.evretec.command.sslcommand.SSLRespResult;
import com.evretec.exception.SDKException;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SslSerialPort extends SerialPort {

    private String devicePath = null;
    /**
     * Starts at 115200. openPort overwrites it with 1500000 for /dev/ttyHSL1 models, or with
     * customBaudRate when customBaudEnabled is set.
     */
    public int baudRate = 115200;
    public boolean portOpened = false;//串口已打开标志
    private final String sslLogTag = "SSLTransfer";
    public boolean customBaudEnabled = false;
    public int customBaudRate = 1500000;

    private SslSerialPort() {
    }

    public void resetInstance() {
        mSslSerialPort = null;
    }

    public boolean openPort() {
        try {
            String s;

            // The ttyS1 models keep whatever baudRate already holds. Every other model is forced
            // to 1500000 on /dev/ttyHSL1.
            if (Build.MODEL.equalsIgnoreCase("HI96") || Build.MODEL.equalsIgnoreCase("ZW-DT200")
                    || Build.MODEL.equalsIgnoreCase("ZW-WT200")) {
                s = "/dev/ttyS1";
            } else if (Build.MODEL.equalsIgnoreCase("X990") || Build.MODEL.equalsIgnoreCase("P990")
                    || Build.MODEL.equalsIgnoreCase("i80") || Build.MODEL.equalsIgnoreCase("A9")) {
                s = "/dev/ttyHSL1";
                baudRate = 1500000;
            } else {
                s = "/dev/ttyHSL1";
                baudRate = 1500000;
            }

            // Only the path from the first call is recorded. The open below always uses the path
            // chosen in this call.
            if (devicePath == null) {
                devicePath = s;
            }

            // 串口已打开则直接返回true
            if (portOpened) {
                return true;
            }

            // The custom rate overrides the model rate only for this open.
            if (customBaudEnabled) {
                baudRate = customBaudRate;
            }

            Log.i("SerialPort", "isCustomBaudrate : " + customBaudEnabled);
            Log.i("SerialPort", "customBaudrate : " + customBaudRate);
            // portOpened is set only when the open succeeds; exceptions are reported as false.
            boolean success = openSerialPort(new File(s), baudRate);
            if (success) {
                portOpened = true;
            }

            return success;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void closeSerialPort() {
        super.closeSerialPort();
        // Clearing the flag lets the next openPort really open the device again.
        portOpened = false;
    }

    private static SslSerialPort mSslSerialPort;

    /**
     * Synchronized on the class, so concurrent first calls share one instance.
     */
    public static synchronized SslSerialPort getInstance() {
        if (mSslSerialPort == null) {
            mSslSerialPort = new SslSerialPort();
        }
        return mSslSerialPort;
    }

    private SSLHandleProtocol codec = new SSLHandleProtocol();

    public synchronized SSLRespResult sendFrame(byte[] cla, byte[] ins, int timeout) throws SDKException {
        byte[] bytes = codec.packProtocol(cla, ins);

        try {
            write(bytes);
            SSLRespResult response = readFrame(cla, timeout);

            // Execute id 0 returns the result; -1 and -2 map to a command-echo error and an LRC
            // error, and any other value maps to a generic error.
            int status = response.getExecute_id();
            switch (status) {
                case 0:
                    return response;
                case -1:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
                case -2:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
                default:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
    }

    public synchronized byte[] readRaw(byte[] data, int timeout) throws SDKException {
        try {
            write(data);

            // The reply is expected to be exactly as long as the data written.
            byte[] buffer = new byte[data.length];
            // The timeout is scaled by 1000 after adding 2. For example, a timeout of 3 passes
            // 5000 to read.
            int re = read(buffer, (timeout + 2) * 1000);
            switch (re) {
                case 0:
                    return buffer;
                case 2:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
                case 4:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
                case 3:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
                default:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
    }

    /**
     * Writes only and returns true; any reply is left for receiveFrame to read.
     */
    public synchronized boolean sendRawFrame(byte[] oid, byte[] data) throws SDKException {
        byte[] bytes = codec.packProtocolK21MainMode(oid, data);

        try {
            write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
    }

    public synchronized SSLRespResult receiveFrame(int timeout) throws SDKException {
        try {
            // Reads without writing first, with no request passed for matching.
            SSLRespResult response = readFrameK21(null, timeout);

            int status = response.getExecute_id();
            switch (status) {
                case 0:
                    return response;
                case -1:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
                case -2:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
                default:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
    }

    private SSLRespResult readFrameK21(byte[] command, int wt) throws SDKException, IOException {
        SSLRespResult response = null;

        // Preset to a byte other than STX, so an unhandled read result falls through and ends as
        // an STX error.
        byte stx[] = new byte[]{0x33};
        int re = read(stx, stx.length, (wt + 2) * 1000);
        Log.i("SerialPort", "readDataK21MainMode stxRet:" + re);
        switch (re) {
            case 0:
                break;
            case 2:
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            case 4:
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            case 3:
                throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
        }

        if (stx[0] == 0x02) {
            byte len[] = new byte[2];
            re = read(len, len.length, 2_000);
            if (re != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }

            // The length comes from a two-byte integer conversion, and two more bytes than that
            // are read as the body.
            int lenInt = ByteUtil.bytesToIntWhereByteLengthEquals2(len);
            byte data[] = new byte[lenInt + 2];
            re = read(data, data.length, 2_000);
            if (re != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
            // ETX must be the final byte here.
            if (data[data.length - 1] == 0x03) {
                response = codec.unpackageProtocolK21MainMode(data);
                // Only a successful result gets the raw frame (STX, then the length bytes, then
                // the body) attached as its original data.
                if (response.getExecute_id() == 0) {
                    byte originalResponse[] = new byte[1 + 2 + data.length];
                    System.arraycopy(stx, 0, originalResponse, 0, stx.length);
                    System.arraycopy(len, 0, originalResponse, 1, len.length);
                    System.arraycopy(data, 0, originalResponse, 3, data.length);
                    response.setOriData(originalResponse);
                    Log.d("SerialPort", "原始接收数据:" + StringUtil.byte2HexStr(response.getOriData()));
                }

                return response;

            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
            }
        } else if (stx[0] == 0x00) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        } else {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
        }
    }

    private SSLRespResult readFrame(byte[] command, int wt) throws SDKException, IOException {
        SSLRespResult response = null;

        byte stx[] = new byte[]{0x33};
        int re = read(stx, stx.length, (wt + 2) * 1000);
        switch (re) {
            case 0:
                break;
            case 2:
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            case 4:
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            case 3:
                throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
        }

        if (stx[0] == 0x02) {
            byte len[] = new byte[2];
            re = read(len, len.length, 2_000);
            if (re != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
            int lenInt = ByteUtil.bytesToIntWhereByteLengthEquals2(len);
            byte data[] = new byte[lenInt + 2];
            re = read(data, data.length, 2_000);
            if (re != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
            // The raw frame is assembled before the ETX check but attached only when the execute
            // id is 0.
            byte originalResponse[] = new byte[1 + 2 + data.length];
            System.arraycopy(stx, 0, originalResponse, 0, stx.length);
            System.arraycopy(len, 0, originalResponse, 1, len.length);
            System.arraycopy(data, 0, originalResponse, 3, data.length);
            if (data[data.length - 1] == 0x03) {
                // The request bytes are passed so the parser can check the reply against them.
                response = codec.unpackageProtocol(data, command);
                if (response.getExecute_id() == 0) {
                    response.setOriData(originalResponse);
                }
                return response;
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
            }
        } else if (stx[0] == 0x00) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        } else {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
        }
    }

    /**
     * Flushes the output stream that write sends to.
     */
    public void flushOutput() throws IOException {
        getOutputStream().flush();
    }

    @Override
    public int read(byte[] buffer, int size, long timeout) throws IOException {
        return super.read(buffer, size, timeout);
    }

    @Override
    public int read(byte[] buffer, long timeout) throws IOException {
        return super.read(buffer, timeout);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        super.write(buffer);
    }

    @Override
    public InputStream getInputStream() {
        return super.getInputStream();
    }

}
