/*
 * Owns one serial port connection to the terminal and exchanges framed commands over it. openPort
 * chooses a device path and baud rate from DeviceModel, applies an optional custom rate and opens
 * the port once, recording this in opened, which closeSerialPort clears. sendCommand encodes a
 * request with ProtocolHandler, writes it and reads one reply frame through readFrame;
 * readResponse reads a frame without sending, and sendWithoutResponse only writes. Both frame
 * readers expect a leading byte 2, two length bytes, then length plus 2 more bytes ending in 3,
 * and they map read statuses and parse codes to SDKException constants. The public transfer
 * methods are synchronized, so one exchange finishes before the next starts.
 */
package com.evretec.command.protocol;

import android.util.Log;

import com.evretec.command.device.DeviceModel;
import com.evretec.exception.SDKException;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.IOException;

import evretec.serialport.SerialPort;

public class SerialCommandPort extends SerialPort {
    /**
     * Filled only once, on the first openPort call, with the model-chosen path.
     */
    private String portPath = null;
    /**
     * Default rate; openPort replaces it with 1500000 for every model outside the ttyS1 group, and
     * with customBaudrate when that is enabled.
     */
    public int baudrate = 115200;
    public boolean opened = false;
    /**
     * Must be set before openPort succeeds, because once opened is true openPort returns before
     * the custom rate is applied.
     */
    public boolean customBaudrateEnabled = false;
    public int customBaudrate = 1500000;

    private SerialCommandPort() {
    }
    private static SerialCommandPort instance;

    /**
     * Clears only the static reference; this object's port and opened flag are untouched, and the
     * next getInstance builds a new object whose opened flag is false.
     */
    public void resetInstance() {
        instance = null;
    }

    public boolean openPort() {
        try {
            String serialPortPath = null;
            // Models HI96, ZW-DT200 and ZW-WT200 use /dev/ttyS1 and keep the current baudrate;
            // every other model gets /dev/ttyHSL1 at 1500000, since both inner branches set the
            // same values.
            if (!DeviceModel.isModel("HI96") && !DeviceModel.isModel("ZW-DT200") && !DeviceModel.isModel("ZW-WT200")) {
                if (!DeviceModel.isModel("X990") && !DeviceModel.isModel("P990-XD") && !DeviceModel.isModel("i80") && !DeviceModel.isModel("M60") && !DeviceModel.isModel("i50") && !DeviceModel.isModel("A9")) {
                    serialPortPath = "/dev/ttyHSL1";
                    baudrate = 1500000;
                } else {
                    serialPortPath = "/dev/ttyHSL1";
                    baudrate = 1500000;
                }
            } else {
                serialPortPath = "/dev/ttyS1";
            }
            if(portPath == null) {
                portPath = serialPortPath;
            }

            // Returning here skips both the custom rate and the open call, so a second openPort on
            // the same object reports success without reopening the device.
            if(opened) {
                return true;
            }

            if(customBaudrateEnabled) {
                baudrate = customBaudrate;
            }

            Log.i("SerialPort" , "isCustomBaudrate : " + customBaudrateEnabled);
            Log.i("SerialPort" , "customBaudrate : " + customBaudrate);
            // Only a true result marks the port opened; a false result, a SecurityException or an
            // IOException leaves opened false and makes the method return false.
            boolean f = openSerialPort(new File(serialPortPath), baudrate);
            if(f) {
                opened = true;
            }
            return f;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Clears opened after the base close, so a later openPort opens the device again instead of
     * returning early.
     */
    @Override
    public void closeSerialPort() {
        super.closeSerialPort();
        opened = false;
    }

    /**
     * Synchronized so that concurrent first calls still create just one object.
     */
    public static synchronized SerialCommandPort getInstance() {
        if (instance == null)
            instance = new SerialCommandPort();
        return instance;
    }

    /**
     * Builds the outgoing frames and parses the incoming ones for every send and read method on
     * this object.
     */
    private ProtocolHandler frameCodec = new ProtocolHandler();

    /**
     * After the write, readFrame matches the reply against cmd. Parse code 0 returns the response,
     * -1 maps to BACK_CMD_ERROR, -2 to LRC_ERROR and anything else to OTHER. Read failures inside
     * readFrame surface with their own SDKException codes, and an IOException from the write or
     * the read becomes IO_ERROR.
     */
    public synchronized ProtocolResponse sendCommand(byte[] cmd, byte[] data, int timeoutSecond) throws SDKException {
        byte[] sendBytes = frameCodec.buildRequest(cmd, data);

        try {
            write(sendBytes);
            ProtocolResponse response = readFrame(cmd, timeoutSecond);
            int code = response.getCode();
            if (code == 0) {
                return response;
            } else if(code == -1) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
            } else if(code == -2){
                throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
    }

    /**
     * Writes data without framing and reads back exactly data.length bytes, so 8 bytes written
     * wait for 8 bytes. The wait is (timeoutSecond + 2) * 1000 ms, so a timeoutSecond of 5 gives
     * 7000 ms. Read status 0 returns the buffer, 2 means timeout, 4 IO, 3 stop, and any other
     * status OTHER.
     */
    public synchronized byte[] sendRaw(byte[] data, int timeoutSecond) throws SDKException {
        try {
            write(data);
            byte[] result = new byte[data.length];
            int ret = read(result, (timeoutSecond + 2) * 1000);
            if(ret == 0) {
                return result;
            } else if(ret == 2) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            } else if(ret == 4) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            } else if(ret == 3) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
    }

    /**
     * Uses buildRequestWithHeader rather than buildRequest and reads nothing; a reply, if the
     * device sends one, can be picked up with readResponse. The method returns true as soon as the
     * write completes.
     */
    public synchronized boolean sendWithoutResponse(byte[] cmd, byte[] data) throws SDKException {

        byte[] sendBytes = frameCodec.buildRequestWithHeader(cmd, data);

        try {
            write(sendBytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
    }

    /**
     * Reads one frame through readMainModeResponse with no command to match, then maps its parse
     * code the same way sendCommand does.
     */
    public synchronized ProtocolResponse readResponse(int timoutSecond) throws SDKException {
        try {
            ProtocolResponse response = readMainModeResponse(null, timoutSecond);
            int code = response.getCode();
            if (code == 0) {
                return response;
            } else if(code == -1) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
            } else if(code == -2){
                throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
    }

    /**
     * Unlike readFrame, this parses with parseResponse, does not use cmd, and builds and logs the
     * raw frame only after a successful parse.
     */
    private ProtocolResponse readMainModeResponse(byte[] cmd, int timeoutSecond)
            throws SDKException, IOException {
        ProtocolResponse response;
        // A successful read overwrites the preset value; if read returns a status other than 0, 2,
        // 3 or 4, the preset stays and the frame is rejected below as an STX error.
        byte[] stxByte = {51};
        // The first byte waits for the caller's timeout plus 2 seconds; each later part of the
        // frame waits a fixed 2000 ms.
        int ret = read(stxByte, stxByte.length, (timeoutSecond + 2) * 1000);
        Log.i("SerialPort", "readDataK21MainMode stxRet:" + ret);
        if(ret != 0) {
            if(ret == 2) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            } else if(ret == 4) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            } else if(ret == 3) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
            }
        }

        if (stxByte[0] == 2) {
            byte[] lengthBytes = new byte[2];
            ret = read(lengthBytes, lengthBytes.length, 2000);
            if(ret != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }

            int length = ByteUtil.bytesToIntWhereByteLengthEquals2(lengthBytes);
            // The body is length + 2 bytes and its last byte must be 3. For example, a length of
            // 10 reads 12 more bytes, and the raw frame in tmp then holds 15 bytes.
            byte[] restBytes = new byte[length + 2];
            ret = read(restBytes, restBytes.length, 2000);
            if(ret != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
            // A last byte other than 3 rejects the frame as ETX_ERROR even though all its bytes
            // have already been consumed.
            if(restBytes[restBytes.length - 1] == 3) {
                response = frameCodec.parseResponse(restBytes);
                if(response.getCode() == 0) {
                    byte[] tmp = new byte[3 + restBytes.length];
                    tmp[0] = stxByte[0];
                    tmp[1] = lengthBytes[0];
                    tmp[2] = lengthBytes[1];
                    System.arraycopy(restBytes, 0, tmp, 3, restBytes.length);
                    response.setRawData(tmp);
                    Log.d("SerialPort", "原始接收数据:" + StringUtil.byte2HexStr(response.getRawData()));
                }
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
            }
        } else if(stxByte[0] == 0) {
            // A zero first byte is reported as an IO error rather than an STX error.
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        } else {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
        }

        return response;
    }

    private ProtocolResponse readFrame(byte[] cmd, int timeoutSecond) throws SDKException, IOException {
        ProtocolResponse response;
        byte[] stxByte = {51};
        int ret = read(stxByte, stxByte.length, (timeoutSecond + 2) * 1000);

        if(ret != 0) {
            if(ret == 2) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            } else if(ret == 4) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            } else if(ret == 3) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
            }
        }
        if (stxByte[0] == 2) {
            byte[] lengthBytes = new byte[2];
            ret = read(lengthBytes, lengthBytes.length, 2000);
            if(ret != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
            int length = ByteUtil.bytesToIntWhereByteLengthEquals2(lengthBytes);
            byte[] restBytes = new byte[length + 2];
            ret = read(restBytes, restBytes.length, 2000);
            if(ret != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }

            // The raw frame is assembled before the end-byte check, but it is attached to the
            // response only when parseReply returns code 0.
            byte[] tmp = new byte[3 + restBytes.length];
            tmp[0] = stxByte[0];
            tmp[1] = lengthBytes[0];
            tmp[2] = lengthBytes[1];
            System.arraycopy(restBytes, 0, tmp, 3, restBytes.length);

            if(restBytes[restBytes.length - 1] == 3) {
                // parseReply also receives the sent cmd, which the parseResponse call in
                // readMainModeResponse does not.
                response = frameCodec.parseReply(restBytes, cmd);
                if(response.getCode() == 0) {
                    response.setRawData(tmp);
                }
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
            }
        } else if(stxByte[0] == 0) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        } else {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
        }
        return response;
    }

    @Override
    public void write(byte[] data) throws IOException {
        super.write(data);
    }

    /**
     * Delegates to flushOut of the base SerialPort.
     */
    public void flushOutput() throws IOException {
        this.flushOut();
    }

    /**
     * Returns a status code rather than a byte count; callers treat 0 as success and 2, 3 and 4 as
     * timeout, stop and IO errors.
     */
    @Override
    public int read(byte[] buffer, long timeoutMiliSecond) throws IOException {
        return super.read(buffer, timeoutMiliSecond);
    }

    /**
     * The frame readers always pass the full buffer length as count, so each read fills its buffer
     * completely or fails with a nonzero status.
     */
    @Override
    public int read(byte[] buffer, int count, long timeoutMiliSecond) throws IOException {
        return super.read(buffer, count, timeoutMiliSecond);
    }
}
