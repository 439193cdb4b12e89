/*
 * Exchanges command frames with the device over a local serial node, as a process-wide singleton
 * built on SerialPort. translate is the main entry: it holds a partial wake lock for its duration,
 * passes the command to TemperatureMonitor and logs in lazily. Login opens the port at a
 * model-specific baud rate and pings with command F1 01; if that fails it resets the device over
 * GPIO and cycles candidate rates. translate then frames the command with FrameCodec, writes it
 * and parses the reply in readResponse. The login flag, baud rate and a static 1–255 sequence
 * number are shared by translate, sendAndReceive and login, and an IOException in translate closes
 * the port so the next call logs in again. setContext should be called first, since without a
 * context no wake lock is taken and the temperature monitor returns at once.
 */
package com.evretec.command.transfer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.evretec.aidl.command.TransferResult;
import com.evretec.command.device.DeviceModel;
import com.evretec.command.protocol.FrameCodec;
import com.evretec.k21gpio.K21GpioController;
import com.welbera.utils.ModifyProductXMLUtil;
import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import evretec.serialport.SerialPort;

/**
 * 使用串口操作设备
 *
 */
public class SerialTransfer extends SerialPort {

    /**
     * API日志标识
     */
    private final String LOG_TAG = "JavaTransfer";

    /**
     * 默认波特率
     */
    private final int BAUD_RATE_DEFAULT = 115200;

    /**
     * 1500K波特率
     */
    private final int BAUD_RATE_1500K = 1500000;

    /**
     * 3M波特率
     */
    private final int BAUD_RATE_3M = 3000000;

    /**
     * 读取响应超时毫秒数
     */
    private final long READ_TIMEOUT_MS = 1000L;

    /**
     * 是否登录标记
     */
    private boolean loggedIn = false;

    /**
     * 部分机型使用的串口
     */
    private final String TTY_S1_PATH = "/dev/ttyS1";

    /**
     * 默认使用的串口
     */
    private final String TTY_HSL1_PATH = "/dev/ttyHSL1";

    /**
     * Android上下文ApplicationContext
     */
    private Context context = null;

    /**
     * 自定义波特率控制标记
     */
    public boolean customBaudrateMode = false;

    /**
     * 当前串口波特率数值
     */
    public int baudRate = BAUD_RATE_DEFAULT;

    /**
     * 私有构造函数
     * @see SerialTransfer#getInstance()
     */
    private SerialTransfer() {
    }

    /**
     * 设置Context实例
     *
     * @param context Android上下文ApplicationContext
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 获取Context实例
     *
     * @return Android上下文ApplicationContext
     */
    public Context getContext() {
        return context;
    }

    /**
     * 打开指定波特率的串口设备
     *
     * @param baudrate 波特率
     * @return 成功true, 失败false
     */
    public boolean openDevice(int baudrate) {
        // Stores baudrate in the field before opening, even if the open fails, so after login's
        // retries the field holds the last rate tried. HI96, ZW-DT200 and ZW-WT200 use /dev/ttyS1
        // and all other models use /dev/ttyHSL1. SecurityException and IOException both yield
        // false.
        try {
            baudRate = baudrate;
            String buildModel = Build.MODEL;
            String serialPath = TTY_HSL1_PATH;
            if(DeviceModel.isModel("HI96") || DeviceModel.isModel("ZW-DT200") || DeviceModel.isModel("ZW-WT200")){
                serialPath = TTY_S1_PATH;
            }

            File device = new File(serialPath);
            return openSerialPort(device, baudrate);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // -------------------------------------------SINGLETON-------------------------------------------

    /**
     * SerialTransfer实例
     */
    private static SerialTransfer instance = null;

    /**
     * 双重锁单例
     *
     * @return SerialTransfer instance
     */
    public static SerialTransfer getInstance() {
        if (instance == null) {
            synchronized (SerialTransfer.class) {
                if (instance == null) {
                    instance = new SerialTransfer();
                }
            }
        }
        return instance;
    }

    // -------------------------------------------WAKE LOCK-------------------------------------------

    /**
     * PowerManager.WakeLock
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 保持CPU唤醒
     * <li>{@link PowerManager#newWakeLock} parameter PowerManager.PARTIAL_WAKE_LOCK
     */
    @SuppressLint("InvalidWakeLockTag")
    public void acquireWakeLock() {
        // Every call replaces the field with a new wake lock. Without a context nothing is
        // acquired, and releaseWakeLock then finds no lock.
        if (this.context != null) {
            PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
            wakeLock.acquire();
        }
    }

    /**
     * 释放唤醒锁
     */
    private void releaseWakeLock() {
        // The isHeld check keeps a lock that was never acquired, or was already released, from
        // being released again.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    // -------------------------------------------COMMAND-------------------------------------------

    /**
     * 数据包顺序号 1~255
     */
    private static int sequence = 0;

    /**
     * 数据包编码解码器
     */
    private FrameCodec frameBuilder = new FrameCodec();

    /**
     * 模式：写入命令、读取响应
     */
    private final int MODE_SEND_RECV = 0;

    /**
     * 模式：仅写入
     */
    private final int MODE_WRITE_ONLY = 1;

    /**
     * 模式：仅读取
     */
    private final int MODE_READ_ONLY = 2;

    /**
     * 模式：无需登录
     */
    private final int MODE_NO_LOGIN = 3;

    /**
     * 最后一帧
     */
    private byte[] lastFrame = null;

    /**
     * 透传命令
     *
     * @param command      指令
     * @param params       指令参数
     * @param millsTimeout 等待内部处理命令时间
     * @param mode         MODE_NO_LOGIN,MODE_READ_ONLY,MODE_WRITE_ONLY,MODE_SEND_RECV
     * @return 传输结果 TransferResult
     */
    public synchronized TransferResult translate(byte[] command, byte[] params, int millsTimeout, int mode) {
        Log.d(LOG_TAG, "send >>> cmd:" + StringUtil.byte2HexStr(command));
        Log.d(LOG_TAG, "send >>> params:" + StringUtil.byte2HexStr(params));

        // Adds 2000 ms to the caller's wait, so 500 becomes 2500. This is the timeout for the
        // first response byte in readResponse.
        millsTimeout += 2000;
        acquireWakeLock();
        // Runs before any mode or PCBA check, so the monitor sees every command, including
        // write-only ones and those refused below.
        TemperatureMonitor.onPacketReceived(this.context, command);

        // 1. If loggedIn not success, must login then respond
        TransferResult transferResult = new TransferResult();
        Log.d(LOG_TAG,"translate cmd:"+ StringUtil.byte2HexStr(command));
        // While ModifyProductXMLUtil.isPcbaTest() is true, nothing is sent, login is skipped and
        // the result carries EXEC_PCBA_TEST (-1).
        if (ModifyProductXMLUtil.isPcbaTest()) {
            Log.d(LOG_TAG,"isPcbaTest cmd:"+ StringUtil.byte2HexStr(command));
            transferResult.setExecuteId(EXEC_PCBA_TEST);
        } else {
            boolean isLogined = false;
            // MODE_NO_LOGIN skips login and writes on whatever port state exists. Every other mode
            // calls login, which returns at once when loggedIn is already set; its result is then
            // read back from the field.
            if (mode == MODE_NO_LOGIN) {
                isLogined = true;
            }
            if (!isLogined) {
                login();
                isLogined = loggedIn;
            }

            if (!isLogined) {
                Log.d(LOG_TAG,"isLogined=false cmd:"+ StringUtil.byte2HexStr(command));
                transferResult.setExecuteId(EXEC_NOT_LOGGED_IN);
            } else {
                // 2. Execute builds, send commands, get respond ...
                sequence++;
                // Wraps from 255 to 1, so 0 is only the starting value. The number is narrowed to
                // a byte for FrameCodec, so 200 becomes (byte) -56, bit pattern 0xC8.
                if (sequence > 255) {
                    sequence = 1;
                }

                // MODE_NO_LOGIN reads its reply as MODE_SEND_RECV, so the reply is parsed together
                // with the command. A mode outside the four constants sends nothing and returns
                // the fresh TransferResult.
                if (mode == MODE_SEND_RECV || mode == MODE_NO_LOGIN) {
                    // 2.1 Create frame
                    lastFrame = frameBuilder.buildFrame((byte) sequence, command, params);

                    // An IOException from the write or the read goes through resetLogin, which
                    // closes the port and clears loggedIn, so the next call that logs in reopens
                    // the port and pings.
                    try {
                        // 2.2 Send command
                        write(lastFrame);

                        // 2.3 Get respond
                        transferResult = readResponse(command, millsTimeout, MODE_SEND_RECV);

                    } catch (IOException e) {
                        Log.e(LOG_TAG, e.getMessage(), e);
                        resetLogin();
                        transferResult.setExecuteId(EXEC_IO_ERROR);
                    }
                } else if (mode == MODE_WRITE_ONLY) {
                    // 2.1 Create frame
                    lastFrame = frameBuilder.buildRawFrame((byte) sequence, command, params);

                    try {
                        // 2.2 Send command
                        write(lastFrame);
                        // Write-only mode reports EXEC_OK as soon as the write returns; no reply
                        // is read.
                        transferResult.setExecuteId(EXEC_OK);

                    } catch (IOException e) {
                        Log.e(LOG_TAG, e.getMessage(), e);
                        resetLogin();
                        transferResult.setExecuteId(EXEC_IO_ERROR);
                    }
                } else if (mode == MODE_READ_ONLY) {
                    // Read-only mode sends nothing and parses the next frame without a command to
                    // match against.
                    try {
                        transferResult = readResponse(null, millsTimeout, mode);

                    } catch (IOException e) {
                        Log.e(LOG_TAG, e.getMessage(), e);
                        resetLogin();
                        transferResult.setExecuteId(EXEC_IO_ERROR);
                    }
                }
            }
        }

        releaseWakeLock();
        Log.d(LOG_TAG, "TransferResult-->respCode:" + transferResult.getRespCode() + ",params:" + StringUtil.byte2HexStr(transferResult.getParams()));
        return transferResult;
    }

    /**
     * 重置登录(关闭当前串口、重置登录标识)
     */
    private void resetLogin() {
        // Clearing the flag makes the next translate go through login, which reopens the port
        // closed here.
        loggedIn = false;
        closeSerialPort();
        Log.d(LOG_TAG, "resetLogin()");
    }

    // -------------------------------------------信息指令执行码定义 START-------------------------------------------

    /**
     * 指令执行后，执行OK
     */
    private final int EXEC_OK = 0;

    /**
     * 指令执行后，PCBA测试中
     */
    private final int EXEC_PCBA_TEST = -1;

    /**
     * 指令执行后，错误-2
     */
    private final int EXEC_ERR_MINUS2 = -2;

    /**
     * 指令执行后，错误帧
     */
    private final int EXEC_BAD_FRAME = -4;

    /**
     * 指令执行后，错误帧头
     */
    private final int EXEC_BAD_HEADER = -5;

    /**
     * 指令执行后，短读取
     */
    private final int EXEC_SHORT_READ = -6;

    /**
     * 指令执行后，IO故障
     */
    private final int EXEC_IO_ERROR = -7;

    /**
     * 指令执行后，错误-8
     */
    private final int EXEC_ERR_MINUS8 = -8;

    /**
     * 指令执行后，错误-9
     */
    private final int EXEC_ERR_MINUS9 = -9;

    /**
     * 指令执行后，未登录
     */
    private final int EXEC_NOT_LOGGED_IN = -10;

    // -------------------------------------------信息指令执行码定义 END---------------------------------------------

    /**
     * 读取设备响应数据包
     *
     * @param command       指令
     * @param timeout       等待超时时间
     * @param readOnlyMode  是否仅读模式
     * @return 执行结果
     * @throws IOException
     */
    private TransferResult readResponse(byte[] command, int timeout, int readOnlyMode) throws IOException {
        // Reads one frame in pieces: an optional leading 0x00, the 0x02 header, two length bytes,
        // then length + 2 bytes ending in 0x03 plus one more byte. It then hands that tail to
        // FrameCodec. Any path that sets no other code leaves the execute id at -8.
        TransferResult transferResult = new TransferResult();

        // 1. 读取第一个字节
        StringBuffer sb = new StringBuffer();
        transferResult.setExecuteId(EXEC_ERR_MINUS8);
        // Starts as 0x33, which is neither 0x00 nor 0x02.
        byte[] type = new byte[]{0x33};
        int readCount;
        // The first byte gets the caller's timeout, but at least 300 ms; pingDevice's 200 becomes
        // 300. Later reads use fixed limits of 1000 or 2000 ms.
        readCount = read2(type, type.length, timeout < 300 ? 300 : timeout);
        sb.append(StringUtil.byte2HexStr(type));
        if (readCount < 0) {
            transferResult.setExecuteId(EXEC_IO_ERROR);
        } else if (readCount != type.length) {
            // Only a short read of the first byte drops the login. Later short reads and bad
            // frames just report their code.
            resetLogin();
            transferResult.setExecuteId(EXEC_SHORT_READ);
        } else {
            // 首字节为0时，再读取一个字节
            if (type[0] == 0) {
                // One 0x00 before the header is skipped by reading the next byte into the same
                // buffer. A second zero ends as EXEC_BAD_HEADER.
                readCount = read2(type, type.length, READ_TIMEOUT_MS);
                sb.append(StringUtil.byte2HexStr(type));
                if (readCount < 0) {
                    transferResult.setExecuteId(EXEC_IO_ERROR);
                    return transferResult;
                }
                if (readCount != type.length) {
                    transferResult.setExecuteId(EXEC_SHORT_READ);
                    return transferResult;
                }
            }
            if (type[0] != 0x02) {
                transferResult.setExecuteId(EXEC_BAD_HEADER);
            } else {
                // 2.2 读取长度字节
                byte[] lengthArray = new byte[2];
                readCount = read2(lengthArray, lengthArray.length, 2 * READ_TIMEOUT_MS);
                sb.append(StringUtil.byte2HexStr(lengthArray));
                if (readCount < 0) {
                    transferResult.setExecuteId(EXEC_IO_ERROR);
                    return transferResult;
                } else if (readCount != lengthArray.length) {
                    transferResult.setExecuteId(EXEC_SHORT_READ);
                    return transferResult;
                }
                // 2.3 计算长度，分配缓冲区
                String dataLengthString = StringUtil.byte2HexStr(lengthArray);
                int dataLength;
                try {
                    // The two length bytes are turned into hex text, and that text is parsed as a
                    // decimal number, so the length is read as BCD digits. 0x01 0x20 gives 120,
                    // while a byte with a hex digit A–F fails here and yields EXEC_BAD_FRAME.
                    dataLength = Integer.valueOf(dataLengthString);
                } catch (NumberFormatException e) {
                    transferResult.setExecuteId(EXEC_BAD_FRAME);
                    return transferResult;
                }
                // Holds the data, the 0x03 terminator and one trailing byte. For length 120 the
                // buffer is 122 bytes and the terminator must sit at index 120.
                byte[] respFrame = new byte[dataLength + 2];
                readCount = read2(respFrame, respFrame.length, 2 * READ_TIMEOUT_MS);
                sb.append(StringUtil.byte2HexStr(respFrame));

                if (readCount < 0) {
                    transferResult.setExecuteId(EXEC_IO_ERROR);
                    return transferResult;
                }
                if (readCount != respFrame.length) {
                    transferResult.setExecuteId(EXEC_SHORT_READ);
                    return transferResult;
                }
                // 2.4 处理帧结束符 03
                if (respFrame[respFrame.length - 2] != 0x03) {
                    transferResult.setExecuteId(EXEC_BAD_FRAME);
                } else {
                    // Only MODE_READ_ONLY parses without the command; every other caller passes
                    // MODE_SEND_RECV.
                    if (readOnlyMode == MODE_READ_ONLY) {
                        // 2.5 解析响应帧
                        transferResult = frameBuilder.parseResponse(respFrame);
                    } else {
                        // 2.5 解析响应帧
                        transferResult = frameBuilder.parseResponse(respFrame, command);
                    }
                }
            }
        }

        if (EXEC_OK != transferResult.getExecuteId()) {
        }
        return transferResult;
    }

    /**
     * 验证串口是否可以与设备进行通信连接
     */
    private synchronized boolean login() {
        // Trusts the flag alone; whether the port is still open is not checked.
        if (loggedIn) {
            return true;
        }

        // Custom mode tries only the stored rate and sends no ping. A successful open counts as
        // logged in; a failed open returns false with no reset or retry.
        if (customBaudrateMode) {
            if (SerialTransfer.getInstance().openDevice(baudRate)) {
                loggedIn = true;
            } else {
                return false;
            }
            return true;
        }

        // The first attempt uses chooseBaudRate's rate. If the open or the ping fails, the device
        // is reset through GPIO and given 3000 ms (P990-XD, i80, M70, S300) or 1000 ms to come
        // back.
        if (SerialTransfer.getInstance().openDevice(chooseBaudRate()) && verifyLink()) {
            loggedIn = true;
            return true;
        } else {
            // 连接失败时复位设备并等待
            resetDevice();
            if (DeviceModel.isModel("P990-XD") || DeviceModel.isModel("i80") || DeviceModel.isModel("M70") || DeviceModel.isModel("S300")) {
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
        }

        //无法进行连接的情况下，依次尝试候选波特率是否可以进行连接与通信
        int[] rates = new int[]{BAUD_RATE_3M};
        // Candidate rates: P990-XD and HI96 try 1500000, 115200 and 3000000 in that order;
        // ZW-WT200 and ZW-DT200 try only 1500000; all other models try only 3000000.
        if(DeviceModel.isModel("P990-XD") || DeviceModel.isModel("HI96")){
            rates = new int[]{BAUD_RATE_1500K,BAUD_RATE_DEFAULT,BAUD_RATE_3M};
        }else if(DeviceModel.isModel("ZW-WT200")|| DeviceModel.isModel("ZW-DT200")){
            rates = new int[]{BAUD_RATE_1500K};
        }
        long millsLimit = 1000L;
        long millsStart = SystemClock.elapsedRealtime();
        // Cycles the whole list until 1000 ms have passed since millsStart, checked after each
        // pass. The do-while guarantees at least one pass. A rate that opens but fails the ping
        // closes the port and waits 200 ms; a rate that fails to open moves on at once.
        do {
            for (int baudRate : rates) {
                // 1. 打开串口
                if (SerialTransfer.getInstance().openDevice(baudRate)) {
                    // 设置是成功登录验证可以连接
                    loggedIn = verifyLink();
                    // Returns with the port left open at the rate that answered the ping.
                    if (loggedIn) {
                        return true;
                    }
                    // 2. 关闭串口
                    SerialTransfer.getInstance().closeSerialPort();

                    // 3.延迟200毫秒
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } while (SystemClock.elapsedRealtime() - millsStart < millsLimit);
        return false;
    }

    /**
     * 按机型选择波特率
     *
     * @return 波特率数值
     */
    private int chooseBaudRate() {
        // HI96, P990-XD, ZW-DT200 and ZW-WT200 start at 1500000; every other model starts at
        // 3000000.
        int baudRate = BAUD_RATE_3M;

        if(DeviceModel.isModel("HI96") || DeviceModel.isModel("P990-XD") || DeviceModel.isModel("ZW-DT200") || DeviceModel.isModel("ZW-WT200")){
            baudRate = BAUD_RATE_1500K;
        }

        return baudRate;
    }

    /**
     * <pre>
     * 启用自定义波特率模式
     *
     * 通过该函数设定之后，APP只连接设定的波特率，可支持自定义波特率连接
     * </pre>
     */
    public void enableCustomBaudrateMode() {
        // Clearing loggedIn makes the next translate log in again under the new rule. The open
        // port is not closed here.
        customBaudrateMode = true;
        loggedIn = false;
    }

    /**
     * <pre>
     * 禁用自定义波特率模式
     *
     * 使用API默认处理方式
     * </pre>
     */
    public void disableCustomBaudrateMode() {
        customBaudrateMode = false;
        loggedIn = false;
    }

    private boolean verifyLink() {
        return pingDevice();
    }

    /**
     * Ping设备
     *
     * @return 登录成功与否
     */
    private boolean pingDevice() {
        try {
            // Sends F1 01 with no parameters and a 200 ms wait, which readResponse raises to 300
            // ms. Only EXEC_OK counts as reachable, and any exception counts as failure.
            TransferResult tr = sendAndReceive(new byte[]{(byte) 0xf1, 0x01}, null, 200);
            if (tr.getExecuteId() == EXEC_OK) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Send + Receive
     *
     * @param command       指令
     * @param params        指令数据域
     * @param timeout       命令等待超时时间
     * @return 设备响应
     */
    public synchronized TransferResult sendAndReceive(byte[] command, byte[] params, int timeout) {
        // Unlike translate, this does not log in, take a wake lock or reset the login on
        // IOException. Not logging in is what lets login ping through it without recursing. It
        // still advances the shared sequence number.
        sequence++;
        if (sequence > 255) {
            sequence = 1;
        }

        // 2.1 Create frame
        byte[] frame = frameBuilder.buildFrame((byte) sequence, command, params);
        TransferResult transferResult = new TransferResult();

        try {
            // 2.2 Send command
            write(frame);

            // 2.3 Get respond
            transferResult = readResponse(command, timeout, MODE_SEND_RECV);


        } catch (IOException e) {
            e.printStackTrace();
            transferResult.setExecuteId(EXEC_IO_ERROR);
        }

        return transferResult;
    }

    /**
     * 获取进程名称
     *
     * @param pid Process ID
     * @return 进程名称
     */
    private String findProcessName(int pid) {
        // Returns the name of the running process with the given pid, or "" when none matches.
        String processName = "";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.context.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                // The label is discarded, but if getApplicationInfo throws for that name, the
                // swallowed exception skips the assignment. So only a process whose name resolves
                // as an installed package is returned.
                if (info.pid == pid) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    /**
     * 重置设备
     * @return 总是true
     */
    public boolean resetDevice() {

        //通过GPIO 电平操纵断电再上电
        K21GpioController controller = new K21GpioController();
        // MH1902 and MH1902T security models are reset on GPIO 23 and all others on GPIO 95. The
        // pin is driven low for 100 ms, then high. The GPIO return codes are only logged, so true
        // is returned whatever they are.
        if (DeviceModel.isSecurityModel("MH1902") | DeviceModel.isSecurityModel("MH1902T")) {
            Log.d(LOG_TAG, "resetMH1902 | MH1902T");
            int result0 = controller.X990SetGpioValue(23, 0);
            Log.d(LOG_TAG, "Gpio23_0=" + result0);
            SystemClock.sleep(100);
            int result1 = controller.X990SetGpioValue(23, 1);
            Log.d(LOG_TAG, "Gpio23_1=" + result1);
            return true;
        } else {
            Log.d(LOG_TAG, "resetK21");
            int result0 = controller.X990SetGpioValue(95, 0);
            Log.d(LOG_TAG, "Gpio95_0=" + result0);
            SystemClock.sleep(100);
            int result1 = controller.X990SetGpioValue(95, 1);
            Log.d(LOG_TAG, "Gpio95_1=" + result1);
            return true;
        }
    }
}
