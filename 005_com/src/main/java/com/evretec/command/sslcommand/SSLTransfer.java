/*
 * Drives a serial link to the K21 side through a lazily created singleton built on SerialPort.
 * connectK21 picks the device node and baud rate from Build.MODEL and opens the port once.
 * translate frames a request with SSLHandleProtocol, writes it and blocks for the framed reply.
 * sendToK21 and receiveFromK21 split that same exchange into a separate write and read. The read
 * paths wait for STX, a two-byte length, then the body with LRC and ETX, and report failures as
 * SDKException communication codes. The exchange methods are synchronized on the shared instance,
 * so only one of them uses the port at a time.
 */
package com.evretec.command.sslcommand;

import android.os.Build;
import android.serialport.SerialPort;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 串口操作类。
 */
public class SSLTransfer extends SerialPort {
    /**
     * Recorded on the first connectK21 call only; later calls leave it as it is.
     */
    private String mPath = null;
    /**
     * The HI96 branch keeps whatever value this holds. connectK21 overwrites it with 1500000 for
     * every other model, and with customBaudrate when isCustomBaudrate is set.
     */
    public int mBaudrate = 115200;
    /**
     * Set only after openSerialPort succeeds and cleared by closeSerialPort. While it is true,
     * connectK21 returns at once without reopening.
     */
    public boolean isOpen = false;
    private final String TAG = "SSLTransfer";
    /**
     * Must be set before connectK21 for customBaudrate to take effect.
     */
    public boolean isCustomBaudrate = false;
    public int customBaudrate = 1500000;

    private static SSLTransfer self;

    private SSLTransfer() {
    }


    /**
     * Drops the singleton reference so that the next getInstance builds a new object. It touches
     * no port state, so isOpen and the open port belong to the old object.
     */
    public void destroy() {
        self = null;
    }

    /**
     * HI96 uses /dev/ttyS1 at the current mBaudrate, and every other model uses /dev/ttyHSL1 at
     * 1500000. Returns false when opening fails or throws SecurityException or IOException.
     */
    public boolean connectK21() {
        try {
            String model = Build.MODEL;
            String path = null;
            if (model.equalsIgnoreCase("HI96")) {
                path = "/dev/ttyS1";
            } else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("P990") || model.equalsIgnoreCase(
                    "i80") || model.equalsIgnoreCase("A9")) {
                path = "/dev/ttyHSL1";
                mBaudrate = 1500000;
            } else {
                path = "/dev/ttyHSL1";
                mBaudrate = 1500000;
            }
            if (mPath == null) {
                mPath = path;
            }
            boolean isSucc = false;
            // The model branch above has already rewritten mBaudrate even when this early return
            // is taken.
            if (isOpen) {
                return true;
            }
            // A custom rate replaces the model's choice. For example, HI96 opens at
            // customBaudrate, 1500000 by default, once isCustomBaudrate is true.
            if (isCustomBaudrate) {
                mBaudrate = customBaudrate;
            }
            Log.i("SerialPort", "isCustomBaudrate : " + isCustomBaudrate);
            Log.i("SerialPort", "customBaudrate : " + customBaudrate);

            // Opens the freshly chosen path, not mPath.
            isSucc = openSerialPort(new File(path), mBaudrate);
            if (isSucc) {
                isOpen = true;
            }
            return isSucc;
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
        // Clearing isOpen lets a later connectK21 open the port again.
        super.closeSerialPort();
        isOpen = false;

    }

    /**
     * Synchronized so that concurrent first calls share one instance, which lives until destroy.
     */
    public static synchronized SSLTransfer getInstance() {
        if (self == null) {
            self = new SSLTransfer();
        }
        return self;
    }

    /**
     * One stateless protocol helper per instance, used by every framing and parsing call.
     */
    private SSLHandleProtocol handleProtocol = new SSLHandleProtocol();

    /**
     * Packs data as the two command bytes followed by params, writes the frame and waits for the
     * reply. An execute_id of -1 becomes COMMUNICATE_ERROR_BACK_CMD_ERROR, -2 becomes
     * COMMUNICATE_ERROR_LRC_ERROR, and any other non-zero value becomes COMMUNICATE_ERROR_OTHER. A
     * returned result therefore always has execute_id 0.
     */
    public synchronized SSLRespResult translate(byte[] data, byte[] params, int timeout) throws SDKException {
        byte[] requestData = handleProtocol.packProtocol(data, params);
        try {
            write(requestData);
            SSLRespResult result = readData(data, timeout);
            int ret = result.getExecute_id();

            if (ret != 0) {
                if (ret == -1) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
                } else if (ret == -2) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
                } else {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
                }
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);

        }
    }

    /**
     * Writes data as-is with no framing and reads back exactly data.length bytes. The wait passed
     * to read is (timeout + 2) * 1000, so a timeout of 3 passes 5000.
     */
    public synchronized byte[] translateForRespondTest(byte[] data, int timeout) throws SDKException {
        try {
            write(data);
            byte[] recvData = new byte[data.length];
            int stxRet = read(recvData, (timeout + 2) * 1000);

            // read returns 0 on success. Codes 2, 4 and 3 map to the timeout, IO and stop errors,
            // and any other code maps to COMMUNICATE_ERROR_OTHER.
            if (stxRet != 0) {
                if (stxRet == 2) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
                } else if (stxRet == 4) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
                } else if (stxRet == 3) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
                } else {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
                }
            }
            return recvData;
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
    }

    /**
     * Writes one frame without waiting for a reply; a null data sends a frame with no command
     * bytes. It returns true or throws, never false, and receiveFromK21 collects the answer.
     */
    public synchronized boolean sendToK21(byte[] data, byte[] params) throws SDKException {
        byte[] requestData = handleProtocol.packProtocolK21MainMode(data, params);
        try {
            write(requestData);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);

        }
    }

    /**
     * Reads one reply frame and applies the same execute_id mapping as translate. A returned
     * result therefore has execute_id 0 and carries respCmd and oriData.
     */
    public synchronized SSLRespResult receiveFromK21(int timeout) throws SDKException {
        try {
            SSLRespResult result = readDataK21MainMode(null, timeout);
            int ret = result.getExecute_id();

            if (ret != 0) {
                if (ret == -1) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
                } else if (ret == -2) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
                } else {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
                }
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);

        }
    }

    /**
     * Reads STX, then two length bytes, then length plus two more bytes holding the body, LRC and
     * ETX. Example: a length field of 5 reads 7 body bytes and rebuilds a 10-byte oriData.
     */
    private SSLRespResult readDataK21MainMode(byte[] data, int timeout) throws SDKException, IOException {
        // The start value is neither 0x02 nor 0. If read leaves the buffer untouched, the method
        // ends in COMMUNICATE_ERROR_STX_ERROR.
        byte[] STXBuff = {51};
        int stxRet = read(STXBuff, STXBuff.length, (timeout + 2) * 1000);

        Log.i("SerialPort", "readDataK21MainMode stxRet:" + stxRet);
        // Return codes other than 2, 3 and 4 are not thrown here; the byte check below decides
        // instead.
        if (stxRet != 0) {
            if (stxRet == 2) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            } else if (stxRet == 4) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            } else if (stxRet == 3) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
            }
        }
        if (STXBuff[0] == 0x02) {
            byte[] DataLenBuff = new byte[2];
            // After STX, the length and the body each get a fixed wait of 2000 that does not
            // depend on timeout. Any non-zero return is treated as a timeout.
            int dataLenRet = read(DataLenBuff, DataLenBuff.length, 2000);
            if (dataLenRet != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
            int dataLen = ByteUtil.bytesToIntWhereByteLengthEquals2(DataLenBuff);
            byte[] dataBuff = new byte[dataLen + 2];
            int dataRet = read(dataBuff, dataBuff.length, 2000);
            if (dataRet != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
            byte lastByte = dataBuff[dataBuff.length - 1];
            // The last body byte must be ETX before parsing starts; otherwise
            // COMMUNICATE_ERROR_ETX_ERROR is thrown.
            if (lastByte == 0x03) {
                SSLRespResult result = handleProtocol.unpackageProtocolK21MainMode(dataBuff);
                // oriData reassembles STX, the length bytes and the body. It is attached only when
                // the LRC matched.
                if (result.getExecute_id() == 0) {
                    byte[] oriData = new byte[3 + dataBuff.length];
                    oriData[0] = STXBuff[0];
                    oriData[1] = DataLenBuff[0];
                    oriData[2] = DataLenBuff[1];
                    System.arraycopy(dataBuff, 0, oriData, 3, dataBuff.length);
                    result.setOriData(oriData);
                    Log.d("SerialPort", "原始接收数据:" + StringUtil.byte2HexStr(result.getOriData()));
                }
                return result;
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
            }
        } else if (STXBuff[0] == 0) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        } else {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
        }
    }

    /**
     * Follows the same read sequence as readDataK21MainMode but parses with unpackageProtocol. As
     * a result, params include the command bytes and respCmd stays unset.
     */
    private SSLRespResult readData(byte[] data, int timeout) throws SDKException, IOException {
        byte[] STXBuff = {51};
        int stxRet = read(STXBuff, STXBuff.length, (timeout + 2) * 1000);

        if (stxRet != 0) {
            if (stxRet == 2) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            } else if (stxRet == 4) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            } else if (stxRet == 3) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
            }
        }
        if (STXBuff[0] == 0x02) {
            byte[] DataLenBuff = new byte[2];
            int dataLenRet = read(DataLenBuff, DataLenBuff.length, 2000);
            if (dataLenRet != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
            int dataLen = ByteUtil.bytesToIntWhereByteLengthEquals2(DataLenBuff);
            byte[] dataBuff = new byte[dataLen + 2];
            int dataRet = read(dataBuff, dataBuff.length, 2000);
            if (dataRet != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
            // oriData is built before the ETX check, but as in the K21 path it is attached only
            // when execute_id is 0.
            byte[] oriData = new byte[3 + dataBuff.length];
            oriData[0] = STXBuff[0];
            oriData[1] = DataLenBuff[0];
            oriData[2] = DataLenBuff[1];
            System.arraycopy(dataBuff, 0, oriData, 3, dataBuff.length);
            byte lastByte = dataBuff[dataBuff.length - 1];
            if (lastByte == 0x03) {
                SSLRespResult result = handleProtocol.unpackageProtocol(dataBuff, data);
                if (result.getExecute_id() == 0) {
                    result.setOriData(oriData);
                }
                return result;
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
            }
        } else if (STXBuff[0] == 0) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        } else {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
        }
    }

    @Override
    public void write(byte[] data) throws IOException {
        super.write(data);
    }

    /**
     * Flushes the underlying output stream; none of the exchange methods here call it themselves.
     */
    public void flush() throws IOException {
        getOutputStream().flush();
    }

    @Override
    public int read(byte[] recvBuf, int recvLen, long waitTime) throws IOException {
        return super.read(recvBuf, recvLen, waitTime);
    }

    @Override
    public int read(byte[] recvBuf, long waitTime) throws IOException {
        return super.read(recvBuf, waitTime);
    }

    @Override
    public InputStream getInputStream() {
        return super.getInputStream();
    }

}
