/*
 * Drives a serial link to the K21 co-processor. Callers go through sendCommand, which logs in on
 * demand through connect, builds a frame with FrameCodec, writes it and reads back one framed
 * reply with readResponse. Logging in means opening the model's tty at a model-dependent baud and
 * getting an answer to a ping. If that fails, the chip is power-cycled through the GPIO controller
 * and a list of baud rates is probed for about a second. The singleton instance, the logined flag
 * and the static sequence counter are shared by every caller, and the synchronized send methods
 * keep one exchange on the line at a time. An I/O failure in sendCommand closes the port and
 * clears logined, so the next send logs in again.
 */
package com.evretec.command;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.evretec.command.device.DeviceModels;
import com.evretec.command.protocol.FrameCodec;
import com.evretec.exception.SDKException;
import com.evretec.k21gpio.K21GpioController;
import com.welbera.utils.ModifyProductXMLUtil;
import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import evretec.serialport.SerialPort;

/**
 * Serial transport to the K21 co-processor: it frames requests with FrameCodec, reads one framed
 * response, and power-cycles the chip and re-probes baud rates when a login cannot be made.
 */
public class LegacyTransfer extends SerialPort {

    private final String TAG = "CommandOldTransfer";

    private final int defaultBaud = 115200;
    private final int fastBaud = 1500000;
    private final int turboBaud = 3000000;

    //超时时间
    private final long shortTimeout = 1000;

    /**
     * True once a port is open and, outside manual mode, has answered a ping; sendCommand skips
     * login while it holds, and disconnect and both manual-mode toggles clear it.
     */
    private boolean logined = false;
    private final String ttyS1Path = "/dev/ttyS1";
    private final String ttyHslPath = "/dev/ttyHSL1";
    private Context context = null;

    /**
     * When set, connect opens the port at baudRate as it stands and counts that as logged in, with
     * no ping and no power cycle.
     */
    public boolean manualMode = false;
    /**
     * Baud of the last openPort call, and the rate manual mode opens with.
     */
    public int baudRate = defaultBaud;

    private K21GpioController gpioController = null;

    private LegacyTransfer() {
        // Initialize GPIO controller
        gpioController = new K21GpioController();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Picks the tty node by device model (ttyS1 for three models, ttyHSL1 for every other model,
     * the middle branch only restating the default), stores baud and opens the port; security and
     * I/O errors are printed and become false instead of propagating.
     */
    public boolean openPort(int baud) {
        try {
            this.baudRate = baud;
            
            String ttyPath = ttyHslPath;
            if (DeviceModels.isModel("HI96") ||
                DeviceModels.isModel("ZW-DT200") ||
                DeviceModels.isModel("ZW-WT200")) {
                ttyPath = ttyS1Path;
            } else if (DeviceModels.isModel("X990") ||
                       DeviceModels.isModel("A9") ||
                       DeviceModels.isModel("i80") ||
                       DeviceModels.isModel("i50") ||
                       DeviceModels.isModel("M60") ||
                       DeviceModels.isModel("S300") ||
                       DeviceModels.isModel("P990-XD")) {
                ttyPath = ttyHslPath;
            } else {
                ttyPath = ttyHslPath;
            }

            File device = new File(ttyPath);
            boolean ok = openSerialPort(device, baud);
            return ok;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static LegacyTransfer instance = null;

    /**
     * Lazily creates the shared instance; the lock is taken only while it is still null.
     */
    public static LegacyTransfer getInstance() {
        if (null == instance) {
            synchronized (Transfer.class) {
                if (null == instance) {
                    instance = new LegacyTransfer();
                }
            }
        }
        return instance;
    }

    /**
     * Frame sequence number shared by every send path; it is bumped before each frame and wraps
     * from 255 back to 1, so 0 appears only before the first send.
     */
    private static int sequence = 0;

    private FrameCodec codec = new FrameCodec();

    // send a request and wait for its response
    private final int modeRequest = 0x00;
    // send a request without waiting for a response
    private final int modeSendOnly = 0x01;
    // only read a pending response
    private final int modeReceiveOnly = 0x02;
    // send and wait without logging in first
    private final int modeNoLogin = 0x03;

    /**
     * Mode picks one of the four paths above, and timeout is lengthened by 2000 ms before it is
     * used for the first reply byte; an unknown mode fails with TERMINAL_CMD_RSP_CODE_ERR_OTHER,
     * but only after login and after a sequence number is used.
     */
    public synchronized Response sendCommand(byte[] cmd, byte[] params, int timeout, int mode) throws SDKException {
        Log.d(TAG, "send >>> cmd:" + StringUtil.byte2HexStr(cmd));
        Log.d(TAG, "send >>> params:" + StringUtil.byte2HexStr(params));
        timeout = 2000 + timeout;

        Log.d(TAG, "translate cmd:" + StringUtil.byte2HexStr(cmd));
        // When ModifyProductXMLUtil.isPcbaTest() is true, every command is refused before any
        // login or I/O.
        if (ModifyProductXMLUtil.isPcbaTest()) {
            Log.d(TAG, "isPcbaTest cmd:" + StringUtil.byte2HexStr(cmd));
            throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
        }

        boolean connected = true;
        // modeNoLogin skips connect, so the port must already be open.
        if (mode != modeNoLogin) {
            connect();
            connected = logined;
            if (!connected) {
                Log.d(TAG, "isLogined=false cmd:" + StringUtil.byte2HexStr(cmd));
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            }
        }

        // A number is used up even in receive-only mode, which writes no frame.
        sequence++;
        if (sequence > 0xFF) {
            sequence = 0x01;
        }

        if (mode == modeSendOnly) {
            // Send-only frames use buildRawFrame instead of buildFrame, and result 0 is reported
            // as soon as write returns; nothing is read back.
            lastFrame = codec.buildRawFrame((byte) sequence, cmd, params);
            try {
                write(lastFrame);
                Response resp = new Response();
                resp.setResult(0);
                return resp;
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                disconnect();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            }
        }

        if (mode == modeReceiveOnly) {
            try {
                // No frame is written; cmd is passed as null, so the reply is parsed without a
                // command to match.
                return readResponse(null, timeout, modeReceiveOnly);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                disconnect();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            }
        }

        if (mode == modeRequest || mode == modeNoLogin) {
            lastFrame = codec.buildFrame((byte) sequence, cmd, params);
            try {
                write(lastFrame);
                // modeNoLogin is read back as modeRequest, so the reply is parsed against cmd.
                return readResponse(cmd, timeout, modeRequest);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                disconnect();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            }
        } else {
            throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
        }
    }

    private byte[] lastFrame = null;

    /**
     * Clearing logined together with the close makes the next sendCommand go through connect
     * again.
     */
    private void disconnect() {
        logined = false;
        closeSerialPort();
    }

    private final int statusZero = 0x00;
    private final int statusMinusOne = -1;
    private final int statusMinusTwo = -2;
    private final int statusMinusFour = -4;
    private final int statusMinusFive = -5;
    private final int statusMinusSix = -6;
    private final int statusMinusSeven = -7;
    private final int statusMinusEight = -8;
    private final int statusMinusNine = -9;
    private final int statusMinusTen = -10;

    /**
     * Reads one frame field by field: an STX byte, a two-byte length, then length+2 bytes whose
     * second-last must be ETX 0x03. A negative read count means an I/O error and a short read
     * means a timeout; only a timeout on the very first byte also disconnects.
     */
    private Response readResponse(byte[] cmd, int timeout, int mode) throws IOException, SDKException {
        StringBuffer sb = new StringBuffer();
        byte[] stx = new byte[]{0x33};

        // The first byte waits the caller's timeout but never less than 300 ms, so the 200 ms ping
        // waits 300 ms.
        int readBytes = read2(stx, stx.length, timeout < 300 ? 300L : timeout);
        sb.append(StringUtil.byte2HexStr(stx));
        if (readBytes < 0) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
        if (readBytes != stx.length) {
            disconnect();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
        }

        // One leading 0x00 byte is skipped by reading another byte with the 1 s short timeout; two
        // zero bytes in a row still end in STX_ERROR.
        if (stx[0] == 0x00) {
            readBytes = read2(stx, stx.length, shortTimeout);
            sb.append(StringUtil.byte2HexStr(stx));
            if (readBytes < 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            }
            if (readBytes != stx.length) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
        }

        if (stx[0] != 0x02) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
        }

        byte[] lenByte = new byte[2];
        readBytes = read2(lenByte, lenByte.length, 2000L);
        sb.append(StringUtil.byte2HexStr(lenByte));
        if (readBytes < 0) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
        if (readBytes != lenByte.length) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
        }

        int packetLen;
        try {
            // The length is the hex text of the two bytes read as a decimal number, so each nibble
            // must be 0 to 9: with two hex digits per byte, 0x01 0x23 gives 123 and a 125-byte
            // read below, while a nibble from A to F throws NumberFormatException, reported as
            // COMMUNICATE_ERROR_OTHER.
            packetLen = Integer.valueOf(StringUtil.byte2HexStr(lenByte));
        } catch (NumberFormatException e) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
        }
        // Two bytes beyond the stated length are read, the ETX checked below and one final byte,
        // and the whole buffer goes to the codec.
        byte[] infoBuf = new byte[packetLen + 2];
        readBytes = read2(infoBuf, infoBuf.length, 2000L);
        sb.append(StringUtil.byte2HexStr(infoBuf));
        if (readBytes < 0) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
        if (readBytes != infoBuf.length) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
        }

        if (infoBuf[infoBuf.length - 2] == 0x03) {
            // Receive-only replies are parsed without a command, since none was sent to match.
            if (mode == modeReceiveOnly) {
                return new Response().copyFrom(codec.parseResponse(infoBuf));
            }
            return new Response().copyFrom(codec.parseResponse(infoBuf, cmd));
        } else {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
        }
    }

    /**
     * Returns at once when already logged in. Otherwise it tries the model's usual baud with a
     * ping, and power-cycles the co-processor and probes baud rates only when that fails; in
     * manual mode a failed open returns false with no power cycle.
     */
    private synchronized boolean connect() {
        if (logined) {
            return true;
        }

        if (manualMode) {
            if (openPort(baudRate)) {
                logined = true;
                return true;
            }
            return false;
        } else {
            if (openPort(baudRateForModel())) {
                if (verifyConnection()) {
                    logined = true;
                    return true;
                }
            }
        }

        // Power stays off for 50 ms, then the chip gets 3 s to boot on the five models listed
        // below and 1 s on the rest before probing starts.
        gpioController.K21PowerOff();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        gpioController.K21PowerOn();

        if (DeviceModels.isModel("P990-XD") ||
            DeviceModels.isModel("i80") ||
            DeviceModels.isModel("M60") ||
            DeviceModels.isModel("i50") ||
            DeviceModels.isModel("S300")) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        long startTime = SystemClock.elapsedRealtime();
        // Two models try three rates in the order 1.5 Mbaud, 115200, 3 Mbaud; two others try only
        // 1.5 Mbaud; all remaining models try only 3 Mbaud.
        int[] bauds = {turboBaud};
        if (DeviceModels.isModel("P990-XD") || DeviceModels.isModel("HI96")) {
            bauds = new int[]{fastBaud, defaultBaud, turboBaud};
        } else if (DeviceModels.isModel("ZW-WT200") || DeviceModels.isModel("ZW-DT200")) {
            bauds = new int[]{fastBaud};
        }

        // The 1 s limit is checked only between full passes, so a pass that has started finishes
        // even past it; a port that fails to open is skipped at once, while a failed ping closes
        // the port and waits 200 ms before the next rate.
        while (SystemClock.elapsedRealtime() - startTime < 1000) {
            for (int i = 0; i < bauds.length; i++) {
                if (openPort(bauds[i])) {
                    logined = verifyConnection();
                    if (logined) {
                        return true;
                    }
                    closeSerialPort();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (logined) {
                break;
            }
        }
        return false;
    }

    /**
     * Four models default to 1.5 Mbaud and every other model, listed or not, gets 3 Mbaud, so the
     * second branch only restates the default.
     */
    public int baudRateForModel() {
        int target = turboBaud;
        if (DeviceModels.isModel("HI96") ||
            DeviceModels.isModel("P990-XD") ||
            DeviceModels.isModel("ZW-DT200") ||
            DeviceModels.isModel("ZW-WT200")) {
            target = fastBaud;
        } else if (DeviceModels.isModel("X990") ||
                   DeviceModels.isModel("i80") ||
                   DeviceModels.isModel("M60") ||
                   DeviceModels.isModel("i50") ||
                   DeviceModels.isModel("A9") ||
                   DeviceModels.isModel("S300")) {
            target = turboBaud;
        }
        return target;
    }

    /**
     * Clearing logined makes the next send run connect again under the new mode.
     */
    public void enableManualMode() {
        this.manualMode = true;
        logined = false;
    }

    public void disableManualMode() {
        this.manualMode = false;
        logined = false;
    }

    public boolean verifyConnection() {
        return pingDevice();
    }

    /**
     * Sends command F1 01 with a 200 ms timeout; any exception or a non-zero result counts as no
     * link.
     */
    private boolean pingDevice() {
        try {
            byte[] pingCmd = new byte[]{(byte) 0xF1, 0x01};
            Response response = sendCommandWithTimeout(pingCmd, null, 200);
            if (response.getResult() != 0) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Unlike sendCommand it neither logs in nor adds 2000 ms to timeout, and an IOException does
     * not close the port, which lets connect use it for pings while logined is still false.
     */
    public synchronized Response sendCommandWithTimeout(byte[] cmd, byte[] params, int timeout) throws SDKException {
        sequence++;
        if (sequence > 0xFF) {
            sequence = 0x01;
        }

        byte[] requestFrame = codec.buildFrame((byte) sequence, cmd, params);
        try {
            write(requestFrame);
            return readResponse(cmd, timeout, modeRequest);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        }
    }

    private String getProcessNameByPid(int pid) {
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Iterator<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses().iterator();
        PackageManager pm = context.getPackageManager();

        while (processList.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = processList.next();
            try {
                if (info.pid == pid) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }
}
