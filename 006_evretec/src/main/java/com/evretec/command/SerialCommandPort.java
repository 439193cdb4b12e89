/*
 * Drives a command channel to a module over a serial device, picking the device path and baud rate
 * from Build.MODEL. One shared instance owns the port. sendCommand opens the port on demand
 * through ensurePortOpen; when the default rate fails, ensurePortOpen power-cycles the module
 * through K21GpioController and probes other rates until ConfigHolder reports the link configured.
 * Each request gets a sequence number from a static counter shared by sendCommand and sendFrame,
 * is built by FrameCodec and written, and readFrame reads the reply, whose status decides between
 * returning the Response and throwing an SDKException. A read timeout closes the port and clears
 * portReady, so the next sendCommand reopens it.
 */
package com.evretec.command;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.serialport.SerialPort;
import android.util.Log;

import com.evretec.command.config.ConfigHolder;
import com.evretec.command.protocol.FrameCodec;
import com.evretec.exception.SDKException;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.utils.StringUtil;
import com.evretec.utils.log4j.Log4jUtil;

import java.io.File;
import java.io.IOException;

/**
 * 串口通信处理类
 * @ClassName: SerialCommandPort
 * @Description: [串口通信处理类]
 */
public class SerialCommandPort extends SerialPort {
    // 日志标签
    private final String tag = "Transfer";// 日志标签
    // 串口波特率常量定义
    private final int lowBaudRate = 115200;   // 低波特率
    private final int midBaudRate = 1500000;  // 中波特率
    private final int highBaudRate = 3000000;  // 高波特率
    /**
     * Used twice: as the timeout for the second start-byte read in readFrame, and as the length of
     * the rate-probing window in ensurePortOpen.
     */
    private final long timeoutMillis = 1000;     // 超时时间(毫秒)
    /**
     * Set only after a port has opened and, outside custom mode, isConfigured has confirmed the
     * link. While it is true, ensurePortOpen returns at once. readFrame clears it on a timeout,
     * and enableCustomMode and disableCustomMode clear it so the next command opens the port
     * again.
     */
    private boolean portReady = false;         // 初始化标志
    // 设备型号常量定义
    private final String modelP990Xd = "P990-XD";        // P990型号
    private final String modelHi96 = "HI96";           // HI96型号
    private final String modelZwDt200 = "ZW-DT200";       // ZW-DT200型号
    private final String modelZwWt200 = "ZW-WT200";       // ZW-WT200型号
    private final String modelX990 = "X990";           // X990型号
    private final String modelA9 = "A9";             // A9型号
    private final String modelI80 = "i80";            // i80型号
    // 串口设备路径定义
    private final String pathTtyS1 = "/dev/ttyS1";     // S1串口路径
    private final String pathTtyHsl1 = "/dev/ttyHSL1";   // HSL1串口路径

    // 调试/自定义模式开关
    public boolean customMode = false;           // 自定义模式标志
    /**
     * Read only by ensurePortOpen, and only while customMode is true. The model-based rate and the
     * probing are then skipped entirely.
     */
    public int customBaudRate = lowBaudRate;                   // 自定义波特率
    private Context context = null;           // 上下文对象

    /**
     * 私有构造函数，实现单例模式
     */
    private SerialCommandPort() {
    }

    /**
     * 设置应用上下文
     *
     * @param context 应用上下文
     */
    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * 重置实例
     */
    public void resetInstance() {
        // Only drops the static reference. The next getInstance builds a new object whose flags
        // and codec start at their defaults.
        instance = null;
    }

    /**
     * 打开串口
     *
     * @param baudRate 波特率
     * @return 是否成功打开串口
     */
    public boolean openPort(int baudRate) {
        try {
            String s;
            // HI96 and both ZW models use /dev/ttyS1. Every other model, listed or not, falls
            // through to /dev/ttyHSL1.
            if (Build.MODEL.equalsIgnoreCase(modelHi96) || Build.MODEL.equalsIgnoreCase(modelZwWt200) || Build.MODEL.equalsIgnoreCase(modelZwDt200)) {
                s = pathTtyS1;
            } else if (Build.MODEL.equalsIgnoreCase(modelX990) || Build.MODEL.equalsIgnoreCase(modelA9) || Build.MODEL.equalsIgnoreCase(modelI80) || Build.MODEL.equalsIgnoreCase(modelP990Xd)) {
                s = pathTtyHsl1;
            } else {
                s = pathTtyHsl1;
            }
            // Security and IO failures while opening are reported as false rather than thrown, so
            // callers decide how to retry.
            return openSerialPort(new File(s), baudRate);
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static SerialCommandPort instance = null;

    /**
     * 获取单例实例
     *
     * @return SerialCommandPort实例
     */
    public static SerialCommandPort getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from creating two objects.
        if (instance == null) {
            synchronized (SerialCommandPort.class) {
                if (instance == null) {
                    instance = new SerialCommandPort();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so the numbering continues across resetInstance and is shared by sendCommand and
     * sendFrame.
     */
    private static int sequence = 0;           // 序列号

    /**
     * 帧编解码器
     */
    private FrameCodec codec = new FrameCodec();

    /**
     * 电源管理对象，用于保持设备唤醒状态
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 执行命令
     *
     * @param cla cla命令字
     * @param ins ins命令字
     * @param timeout 超时时间
     * @param commandMode 命令模式
     * @return 响应数据
     * @throws SDKException SDK异常
     */
    public synchronized Response sendCommand(byte[] cla, byte[] ins, int timeout, int commandMode) throws SDKException {

        // Mode 3 skips opening the port but otherwise takes the same write-then-read path as mode
        // 0.
        if (commandMode != 3) {
            ensurePortOpen();
        }

        // Keeps the number in 1..255 so it fits the byte cast below. For example, 255 increments
        // to 256 and is reset to 1, so 0 is never sent.
        sequence++;
        if (sequence > 255) {
            sequence = 1;
        }
        // Mode 1 only writes, mode 2 only reads, modes 0 and 3 write and then read, and any other
        // mode returns null without touching the port.
        if (commandMode != 0 && commandMode != 3) {
            if (commandMode == 1) {
                // 只发送，不等待响应
                byte[] bytes = codec.buildRawFrame((byte) sequence, cla, ins);
                try {
                    write(bytes);
                    Response response = new Response();
                    response.setStatus(0);
                    return response;
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
                }
            } else {
                if (commandMode == 2) {
                    // 只接收响应
                    try {
                        // Passes no command and format 1, so the reply is parsed without being
                        // matched against a request.
                        Response response = readFrame(null, timeout, 1);
                        int status = response.getStatus();
                        // Status 0 returns the response; -1 and -2 map to a command-echo error and
                        // an LRC error, and any other value maps to a generic error.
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
                } else {
                    return null;
                }
            }
        } else {
            byte[] sendFrame = codec.buildFrame((byte) sequence, cla, ins);
            try {
                write(sendFrame);
                // The cla bytes are handed to the parser with format 0, so the reply is checked
                // against the request that was just written.
                Response response = readFrame(cla, timeout, 0);
                int status = response.getStatus();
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
    }

    /**
     * 读取数据帧
     *
     * @param command 命令数据
     * @param timeout 超时时间
     * @param format 帧格式
     * @return 响应数据
     * @throws SDKException SDK异常
     * @throws IOException IO异常
     */
    private Response readFrame(byte[] command, int timeout, int format) throws SDKException, IOException {
        // Preset to a byte other than STX, so if read reports a result the switch does not handle,
        // the buffer fails the 0x02 test and an STX error is thrown.
        byte[] stx = new byte[]{0x33};
        // Enforces a floor of 300 ms on the wait for the first byte; for example, a timeout of 100
        // waits 300 ms.
        int result = read(stx, stx.length, timeout < 300 ? 300 : timeout);

        switch (result) {
            case 0:
                break;
            case 2:
                // The port is closed and marked not ready before the exception leaves, so the next
                // sendCommand goes through ensurePortOpen again.
                portReady = false;
                closeSerialPort();

                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            case 4:
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            case 3:
                throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
        }
        // One leading 0x00 byte is skipped by reading the next byte. A second zero is not skipped
        // and ends as an STX error.
        if (stx[0] == 0x00) {
            Log.d(tag, "stx 首字节读到0");
            result = read(stx, stx.length, timeoutMillis);
            switch (result) {
                case 0:
                    break;
                case 2:
                    portReady = false;
                    closeSerialPort();
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
                case 4:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
                case 3:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
            }
        }
        if (stx[0] == 0x02) {
            // Two bytes follow STX and carry the body length.
            int length = 2;
            byte[] buf = new byte[length];
            result = read(buf, buf.length, 2_000);
            if (result != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
            // The length is the decimal reading of the hex text. If the bytes give "0120", the
            // body is 120 bytes, not 0x120. Hex letters are reported as a communication error.
            try {
                length = Integer.valueOf(StringUtil.byte2HexStr(buf));
            } catch (NumberFormatException e) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            }
            // Two bytes beyond the stated length are read. For example, length bytes giving "0120"
            // lead to a 122-byte read.
            byte[] data = new byte[length + 2];
            result = read(data, data.length, 2_000);
            if (result != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
            // ETX is expected in the second-to-last byte, which leaves one trailing byte after it.
            if (data[data.length - 2] == 0x03) {
                if (format == 1) {
                    // Format 1 parses without a request to compare against; any other format
                    // passes the command to parseResponse.
                    Response response = new Response().copyFrom(codec.parseResponse(data));
                    return response;

                } else {
                    Response response = new Response().copyFrom(codec.parseResponse(data, command));

                    return response;
                }
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
            }
        } else {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
        }
    }

    /**
     * 确保串口已打开
     * 根据当前模式（自定义或自动检测）尝试打开串口
     *
     * @throws SDKException 串口操作异常
     */
    private synchronized void ensurePortOpen() throws SDKException {
        if (portReady) {
            return;
        }

        // Logging is configured again on every call that finds the port not ready.
        new Log4jUtil();
        Log4jUtil.configure();

        // Custom mode opens at customBaudRate without checking isConfigured and without a power
        // cycle. A failed open throws at once.
        if (customMode) {
            if (SerialCommandPort.getInstance().openPort(customBaudRate)) {
                portReady = true;
            }
            if (!portReady) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            }
            return;
        }
        // 首先尝试当前默认波特率
        if (SerialCommandPort.getInstance().openPort(getBaudRateForModel()) && isConfigured()) {
            portReady = true;
            return;
        }
        // 如果当前波特率失败，重启设备并尝试所有可用波特率
        new K21GpioController().K21PowerOff();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        new K21GpioController().K21PowerOn();
        //根据不同设备设置不同的等待时间
        if (Build.MODEL.equalsIgnoreCase(modelP990Xd) || Build.MODEL.equalsIgnoreCase(modelI80)) {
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
        //收不到数据，遍历串口波特率进行尝试。
        long tempTime = System.currentTimeMillis();
        // P990-XD tries 1500000 then 115200; HI96 and the ZW models try 1500000 then 3000000;
        // every other model tries only 3000000.
        int[] bauds = {highBaudRate};
        if (Build.MODEL.equalsIgnoreCase(modelP990Xd)) {
            bauds = new int[]{midBaudRate, lowBaudRate};
        } else if (Build.MODEL.equalsIgnoreCase(modelHi96) || Build.MODEL.equalsIgnoreCase(modelZwWt200) || Build.MODEL.equalsIgnoreCase(modelZwDt200)) {
            bauds = new int[]{midBaudRate, highBaudRate};
        }
        // The elapsed time is checked only between passes, so a pass that starts inside the window
        // always runs to its end.
        while (System.currentTimeMillis() - tempTime < timeoutMillis) {
            for (int bd : bauds) {
                if (!SerialCommandPort.getInstance().openPort(bd)) {
                    continue;
                }
                // An opened port that does not report configured is closed, with a 200 ms pause,
                // before the next rate is tried.
                portReady = isConfigured();
                if (!portReady) {
                    SerialCommandPort.getInstance().closeSerialPort();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            if (portReady) {
                break;
            }
        }
        // Running out of the window without a configured link is reported as a generic
        // communication error.
        if (!portReady) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
        }
    }

    /**
     * 根据设备型号获取对应的波特率
     *
     * @return 波特率值
     */
    public int getBaudRateForModel() {
        // HI96, P990-XD and both ZW models get 1500000; every other model, listed or not, gets
        // 3000000.
        int calculatedBaudRate = highBaudRate;

        if (Build.MODEL.equalsIgnoreCase(modelHi96) || Build.MODEL.equalsIgnoreCase(modelP990Xd) || Build.MODEL.equalsIgnoreCase(modelZwWt200) || Build.MODEL.equalsIgnoreCase(modelZwDt200)) {
            calculatedBaudRate = midBaudRate;
        } else if (Build.MODEL.equalsIgnoreCase(modelX990) || Build.MODEL.equalsIgnoreCase(modelA9) || Build.MODEL.equalsIgnoreCase(modelI80)) {
            calculatedBaudRate = highBaudRate;
        }

        return calculatedBaudRate;
    }

    /**
     * 启用自定义模式
     */
    public void enableCustomMode() {
        // Clearing portReady makes the next sendCommand reopen the port at customBaudRate.
        customMode = true;
        portReady = false;
    }

    /**
     * 禁用自定义模式
     */
    public void disableCustomMode() {
        customMode = false;
        // Clearing portReady makes the next sendCommand return to the model rate and the probing
        // path.
        portReady = false;
    }

    /**
     * 检查设备是否已配置
     *
     * @return 是否已配置
     */
    public boolean isConfigured() {
        // Both open paths in ensurePortOpen rely on this to decide whether an open port really
        // reaches the module.
        return ConfigHolder.getInstance().isConfigured();
    }

    /**
     * 发送数据帧并接收响应
     *
     * @param cla cla命令字
     * @param ins ins命令字
     * @param timeout 超时时间
     * @return 响应对象
     * @throws SDKException 通信异常
     */
    public synchronized Response sendFrame(byte[] cla, byte[] ins, int timeout) throws SDKException {
        // Unlike sendCommand, this never calls ensurePortOpen, so the port must already be open.
        sequence++;
        if (sequence > 255) {
            sequence = 1;
        }

        byte[] bytes = codec.buildFrame((byte) sequence, cla, ins);

        try {
            write(bytes);
            Response response = readFrame(cla, timeout, 0);

            int status = response.getStatus();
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

    /**
     * 获取设备电源管理锁，保持设备唤醒状态
     */
    public void acquireWakeLock() {
        // Does nothing until a context is set. Each call creates and acquires a new partial wake
        // lock and replaces the stored reference.
        if (context != null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DPA");
            wakeLock.acquire();
        }
    }

    /**
     * 释放设备电源管理锁
     */
    private void releaseWakeLock() {
        // Releases only a lock still held and then clears the reference, so calling it again does
        // nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
