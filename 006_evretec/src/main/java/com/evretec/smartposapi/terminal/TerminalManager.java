/*
 * Exposes a payment terminal's configuration, beeper, indicator light, battery, lock and update
 * functions through one shared instance. Most public methods pass their arguments to the object
 * from ConfigHolder.get() and return its result, letting SDKException propagate. Beep helpers turn
 * a mode constant into count, frequency, duration and gap values, then play them either on the
 * terminal or locally through Beeper with a Context. The K21 firmware update buffers the input and
 * makes up to 15 attempts. Each attempt power-cycles the module over GPIO, checks it reports a
 * "Boot." firmware version, streams the file, waits on flags set by a callback, then probes the
 * serial port. The update flags and the GPIO controller are instance state shared by these steps.
 */
package com.evretec.smartposapi.terminal;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.evretec.command.Transfer;
import com.evretec.command.SerialCommandPort;
import com.evretec.command.terminal.ConfigHolder;
import com.evretec.exception.SDKException;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.smartposapi.device.Beeper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 获取T21终端信息
 *
 */
public class TerminalManager {

    /**
     * Tag for the update and retry log lines; the class keeps a single instance through
     * getInstance, so this behaves like a class-wide tag.
     */
    private final String TAG = TerminalManager.class.getSimpleName();

    private static TerminalManager self = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares its update flags and GPIO controller.
     */
    public static TerminalManager getInstance() {
        if (self == null) {
            self = new TerminalManager();
        }
        return self;
    }

    /**
     * Mode values accepted by both beep overloads; any other value makes them return without
     * producing a sound or throwing.
     */
    public static final int BEEP_MODE_NORMAL = 0;
    public static final int BEEP_MODE_SUCCESS = 1;
    public static final int BEEP_MODE_FAILURE = 2;
    public static final int BEEP_MODE_INTERVAL = 3;
    public static final int BEEP_MODE_ERROR = 4;

    /**
     * Colour codes are single bits (1, 2, 4, 8) and are passed unchanged to setIndicatorLight
     * together with one of the operation codes 0, 1 or 2.
     */
    public static final byte INDICATOR_LIGHT_COLOR_BULE = 0x01;
    public static final byte INDICATOR_LIGHT_COLOR_GREEN = 0x02;
    public static final byte INDICATOR_LIGHT_COLOR_YELLOW = 0x04;
    public static final byte INDICATOR_LIGHT_COLOR_RED = 0x08;
    public static final byte INDICATOR_LIGHT_OPERATION_CLOSE = 0x00;
    public static final byte INDICATOR_LIGHT_OPERATION_OPEN = 0x01;
    public static final byte INDICATOR_LIGHT_OPERATION_TWINKLE = 0x02;

    /**
     * Private so that instances come only from getInstance.
     */
    private TerminalManager() {
    }

    public String getSN() throws SDKException {
        // Reads the same product field that getProductCmd(PRODUCT_SN) reads, even though
        // setProductCmd refuses to write it.
        return ConfigHolder.get().readProduct(PRODUCT_SN);
    }

    public byte[] getHardwareInfo() throws SDKException {
        return ConfigHolder.get().readHardwareInfo();
    }

    public boolean setHardwareInfo (byte[] data) throws SDKException {
        // The byte array goes to writeHardwareInfo unchanged; the returned flag reports the
        // terminal's answer.
        return ConfigHolder.get().writeHardwareInfo(data);
    }

    /**
     * 设置蜂鸣,需T21隐藏APP获取手机音频权限
     *
     * @param count     鸣叫次数
     * @param frequency 鸣叫频率
     * @param time      鸣叫时长
     * @param interval  鸣叫间隔
     */
    public void beepCustom(int count, int frequency, int time, int interval) throws SDKException {
        // Plays on the terminal, with arguments in the order count, frequency, time, interval; the
        // Context overload below hands them to Beeper in a different order.
        ConfigHolder.get().beep(count, frequency, time, interval);
    }

    /**
     * 设置蜂鸣(成功,失败...),需T21隐藏APP获取手机音频权限
     *
     * @param mode 模式 如下
     */
    public void beep(int mode) throws SDKException {
        // Defaults cover BEEP_MODE_NORMAL, which keeps frequency 4800; for example,
        // BEEP_MODE_FAILURE becomes three 200-unit beeps at 2730 with 200-unit gaps.
        int count = 1, frequency = 4800, time = 100, interval = 0;
        switch (mode) {
            case BEEP_MODE_NORMAL:
                count = 1;
                time = 100;
                interval = 0;
                break;

            case BEEP_MODE_SUCCESS:
                count = 1;
                frequency = 2730;
                time = 300;
                interval = 0;
                break;

            case BEEP_MODE_FAILURE:
                count = 3;
                frequency = 2730;
                time = 200;
                interval = 200;
                break;

            case BEEP_MODE_INTERVAL:
                count = 2;
                frequency = 2730;
                time = 200;
                interval = 200;
                break;

            case BEEP_MODE_ERROR:
                count = 1;
                frequency = 4000;
                time = 3000;
                interval = 100;
                break;
            default:
                // An unknown mode leaves before contacting the terminal, so the caller gets no
                // error and no sound.
                return;
        }
        ConfigHolder.get().beep(count, frequency, time, interval);
    }

    /**
     * 设置蜂鸣,需自身app获取手机音频权限
     *
     * @param count     鸣叫次数
     * @param frequency 鸣叫频率
     * @param time      鸣叫时长
     * @param interval  鸣叫间隔
     */
    public void beepCustom(Context context, int count, int frequency, int time, int interval) throws SDKException {
        // Beeper.startBeep takes frequency before count, so the two are swapped relative to this
        // method's parameter order.
        Beeper.getInstance().startBeep(context, frequency, count, time, interval);
    }

    /**
     * 设置蜂鸣(成功,失败...),需自身app获取手机音频权限
     *
     * @param mode 模式 如下
     */
    public void beep(Context context, int mode) throws SDKException {
        // Local playback uses 3000 for every mode except BEEP_MODE_ERROR, which uses 4000 with one
        // 3000-unit tone.
        int count = 1, frequency = 3000, time = 100, interval = 0;
        switch (mode) {
            case BEEP_MODE_NORMAL:
                count = 1;
                time = 100;
                interval = 0;
                break;

            case BEEP_MODE_SUCCESS:
                count = 1;
                frequency = 3000;
                time = 300;
                interval = 0;
                break;

            case BEEP_MODE_FAILURE:
                count = 3;
                frequency = 3000;
                time = 200;
                interval = 200;
                break;

            case BEEP_MODE_INTERVAL:
                count = 2;
                frequency = 3000;
                time = 200;
                interval = 200;
                break;

            case BEEP_MODE_ERROR:
                count = 1;
                frequency = 4000;
                time = 3000;
                interval = 100;
                break;
            default:
                // As in the terminal overload, an unrecognised mode returns silently without
                // calling Beeper.
                return;
        }
        Beeper.getInstance().startBeep(context, frequency, count, time, interval);
    }

    /**
     * 设置指示灯 (在IOT型号上无效)
     *
     * @param color     指定指示灯颜色 值如下
     * @param operation 指示灯操作 值如下
     *
     * @value: TerminalManager.INDICATOR_LIGHT_COLOR_BULE
     */
    public boolean indicatorLight(byte color, byte operation) throws SDKException {
        // Both bytes are forwarded untouched; the return value is whatever setIndicatorLight
        // reports.
        return ConfigHolder.get().setIndicatorLight(color, operation);
    }


    /**
     * Static flag shared by the worker thread of startBeep(long) and stopBeep; the worker clears
     * it itself when its loop ends.
     */
    private static boolean isBeep = false;

    public void startBeep(long longTime) {

        final int hz = 3000;
        final int m_ms = 100;  // 单次响时间
        final int interval = 100;   // 间隔时间
        // Each cycle is 100 of tone plus 100 of gap, so the count is longTime / 200; for example,
        // 1000 gives 5 beeps, and anything under 200 gives 0, so the thread does nothing.
        int count = (int) (longTime / (m_ms * 2));

        // Set before the thread starts so the first iteration sees true; clearing it stops the
        // loop at its next check, but not a beep already requested.
        isBeep = true;
        // Runs on its own thread so the caller is not blocked while the beeps are sent one after
        // another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < count; i++) {
                    if (isBeep) {
                        try {
                            ConfigHolder.get().beep(1, hz, m_ms, interval);
                        } catch (SDKException e) {
                            // A failed beep is only printed, and the loop goes on with the next
                            // one.
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
                // Reset after a natural finish too, so a later stopBeep or startBeep starts from a
                // known value.
                isBeep = false;
            }
        }).start();
    }

    public void startBeep(Context context, long longTime) {

        final int hz = 2730;
        final int m_ms = 100;
        final int interval = 100;
        // Same count formula as the terminal version, but all beeps are handed to Beeper in one
        // call instead of being looped here; for example, 900 gives 4.
        int count = (int) (longTime / (2 * m_ms));

        // Logs with an empty tag, so this line does not carry the class tag.
        Log.d("",  " context "+context+ " hz "+hz + " count "+count + " time "+m_ms + "   interval "+interval);
        Beeper.getInstance().startBeep(context, hz, count, m_ms, interval);
    }
    public void stopBeep() {
        // Clears the terminal-loop flag and then stops local playback, so one call ends beeping
        // started by either startBeep overload.
        isBeep = false;
        Beeper.getInstance().stopBeep();
    }

    /*
    获取纽扣电池电压
     */
    public String buttonBatteryVoltage() throws SDKException {
        // Index 0 selects the button cell; lithiumBatteryVoltage uses index 1 with the same call.
        return ConfigHolder.get().readBatteryVoltage(0);
    }

    /**
     * 获取锂电池电压
     *
     * @return
     * @throws SDKException
     */
    public String lithiumBatteryVoltage() throws SDKException {
        return ConfigHolder.get().readBatteryVoltage(1);
    }

    /**
     * 获取T21信息
     *
     * @throws SDKException
     */
    public DeviceInfo getDeviceInfo() throws SDKException {
        Log.d("TerminalManager.class", "getDeviceInfo()-----------------------------");
        // Used again by updateK21APPorSys to read the firmware version after the module has been
        // power-cycled.
        return ConfigHolder.get().readDeviceInfo();
    }

    /**
     * 更新App
     *
     * @param filePath 文件输入流
     */
    public void updateApp(InputStream filePath, OnUpdateCallback callback) {
        // The callback's onError or onEndUpdate is what ends the wait loop in updateK21APPorSys,
        // which calls this method.
        ConfigHolder.get().updateApp(filePath, callback);
    }

    /**
     * 下载文件
     *
     * @param filePath 文件输入流
     */
    public void downloadFile(String name, InputStream filePath, OnUpdateCallback callback) {
        // Forwards the name, stream and callback as they are; progress and completion are reported
        // only through the callback.
        ConfigHolder.get().downloadFile(name, filePath, callback);
    }

    /**
     * 控制T21重启 更新系统
     *
     * @return 返回码
     * @throws SDKException
     */
    public int updateSystem() throws SDKException {
        // Returns the terminal's return code unchanged.
        return ConfigHolder.get().updateSystem();
    }

    /**
     * 控制T21重新开机
     *
     * @return 返回码
     * @throws SDKException
     */
    public boolean reset() throws SDKException {
        // Returns the flag reported by the terminal for the restart request.
        return ConfigHolder.get().reset();
    }

    /**
     * 终端清空
     */
    public void cleanSafe() throws SDKException {
        // No result is returned; failure can only surface as SDKException.
        ConfigHolder.get().cleanSafe();
    }

    public String getCheckNumber() throws SDKException {
        return ConfigHolder.get().readCheckNumber();
    }

    /**
     * 锁机 云端认证发
     *
     * @param input 加密字符串
     * @return 返回结果
     * @throws SDKException
     */
    public String check(String input) throws SDKException {
        // Passes the input string through and returns the terminal's reply string.
        return ConfigHolder.get().check(input);
    }

    /**
     * 锁机 (使用用户算法)
     *
     * @param input 加密字符串
     * @return 返回码
     * @throws SDKException
     */
    public String lockOnline(byte[] input) throws SDKException {
        return ConfigHolder.get().lockOnline(input);
    }

    /**
     * @param input 加密字符串
     * @return 返回结果
     */
    public byte[] k21Encrypt(byte[] input) throws SDKException {
        // Returns the terminal's output bytes for the given input.
        return ConfigHolder.get().encrypt(input);
    }

    /**
     * 读SN和ESN
     *
     * @return <"SN",[]><"ESN",[]>
     * @throws SDKException
     * @throws IOException
     */
    public Map<String, byte[]> getInfo1(String step1, String step2) throws SDKException, IOException {
        // The returned map is documented as keyed "SN" and "ESN" with their byte values.
        return ConfigHolder.get().readInfo1(step1, step2);
    }

    /**
     * 解锁T21机器
     *
     * @param step1
     * @param step2
     * @return 操作得到的字符串
     */
    public String veriyUnLock(byte[] step1, byte[] step2) throws SDKException, IOException {
        return ConfigHolder.get().verifyUnlock(step1, step2);
    }
    /**
     * 解锁T21机器
     *
     * @param step1
     * @param step2
     * @return 操作得到的字符串
     */
    public String veriyUnLockForAlg(byte[] step1, byte[] step2, byte alg) throws SDKException, IOException {
        // Same as veriyUnLock, with the extra alg byte passed through.
        return ConfigHolder.get().verifyUnlockForAlg(step1,step2,alg);
    }

    /**
     * 不透传
     *
     * @param step
     * @return
     * @throws SDKException
     * @throws IOException
     */
    public byte[] transmission(byte[] step) throws SDKException, IOException {
        // Sends the bytes as one command and returns the reply bytes.
        return ConfigHolder.get().transmit(step);
    }


    /**
     * Each product field is one bit of a byte, from 0x01 to 0x80.
     */
    public static final byte PRODUCT_SN = 0x01;
    public static final byte PRODUCT_PN = 0x02;
    public static final byte PRODUCT_CSN = 0x04;
    public static final byte PRODUCT_RFU = 0x08;
    public static final byte PRODUCT_KSN = 0x10;
    public static final byte PRODUCT_KSN1 = 0x20;
    public static final byte PRODUCT_KSN2 = 0x40;
    /**
     * 0x80 is 128, above Java's byte maximum of 127, so the cast is required and the stored value
     * is -128.
     */
    public static final byte PRODUCT_KSN3 = (byte) 0x80;

    /**
     * 写PN,CSN,RFU
     *
     * @param cmd
     * @param result
     * @return
     * @throws SDKException
     */
    public boolean setProductCmd(byte cmd, String result) throws SDKException {
        // Writing PRODUCT_SN is refused locally with false, without contacting the terminal; any
        // other byte value is forwarded.
        if (cmd == PRODUCT_SN) {
            return false;
        }
        return ConfigHolder.get().writeProduct(cmd, result);
    }

    /**
     * 读产品信息
     *
     * @param cmd
     * @return
     * @throws SDKException
     */
    public String getProductCmd(byte cmd) throws SDKException {
        return ConfigHolder.get().readProduct(cmd);
    }

    /**
     * 切换波特率
     *
     * @return
     * @throws SDKException
     */
    public boolean changeRTS_Test() throws SDKException {
        // Returns the flag reported by toggleRtsTest.
        return ConfigHolder.get().toggleRtsTest();
    }

    /**
     * 设置自检信息
     *
     * @param selfInfo (0:不自检,1:自检)
     */
    public boolean setAutoRunCheckself(int selfInfo) throws SDKException {
        // Expects 0 or 1 as documented; the value is forwarded unchecked.
        return ConfigHolder.get().setAutoRunCheckself(selfInfo);
    }

    /**
     * 设置开机启动
     *
     * @param appSetAutoRun (0:不自动启动,1:自动启动)
     */
    public boolean setAutoRunApp(int appSetAutoRun) throws SDKException {
        // Expects 0 or 1 as documented; the value is forwarded unchecked.
        return ConfigHolder.get().setAutoRunApp(appSetAutoRun);
    }

    /**
     * 格式化文件系统
     *
     * @return bool
     * @throws SDKException
     */
    public boolean formatSystemFile() throws SDKException {
        return ConfigHolder.get().formatSystemFile();
    }

    /**
     * 查询安全模式的致灾因素
     * @return 安全模式的致灾因素
     * @throws SDKException
     */
    public String getSafeMode() throws SDKException {

        // Codes 0 to 3 map to the SAFEMODE_* strings below; any other byte, including negative
        // ones, gives SAFEMODE_UNKNOWN_STATE.
        byte flag = ConfigHolder.get().getSafeModeState();
        switch (flag) {
            case 0:
                return TerminalManager.SAFEMODE_NO_SECURITY_ATTACK;
            case 1:
                return TerminalManager.SAFEMODE_HARDWARE_SECURITY_ATTACK;
            case 2:
                return TerminalManager.SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK;
            case 3:
                return TerminalManager.SAFEMODE_FILE_CHECK_ATTACK;
            default:
                return TerminalManager.SAFEMODE_UNKNOWN_STATE;
        }
    }

    public static final String SAFEMODE_NO_SECURITY_ATTACK = "No security attack";
    public static final String SAFEMODE_HARDWARE_SECURITY_ATTACK = "Hardware security attack";
    public static final String SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK = "Security register value error";
    public static final String SAFEMODE_FILE_CHECK_ATTACK = "File check error";
    public static final String SAFEMODE_UNKNOWN_STATE = "Unknown state";

    /**
     * onUpdateK21 is true while an update transfer is running; updating and updateResult are
     * written by the update callback and read by the polling loop in updateK21APPorSys.
     */
    private boolean onUpdateK21 = false;
    private boolean updating = true;
    private boolean updateResult = false;

    /**
     * Lets callers see whether oneStepUpdateK21 is currently transferring; it is cleared in that
     * method's finally block.
     */
    public boolean isOnUpdateK21() {
        return onUpdateK21;
    }

    /**
     * 把byte转换成输入流
     *
     * @param b 字节数组
     */
    public static final InputStream byte2Input(byte[] b) {
        // Wraps the array without reading it, so each call returns a new stream positioned at the
        // start.
        return new ByteArrayInputStream(b);
    }

    /**
     * 把输入流转换成byte
     *
     * @param inStream 输入流
     */
    public final static byte[] input2byte(InputStream inStream) throws IOException {
        // Reads in 100-byte chunks until read returns -1; for example, a 250-byte stream is copied
        // as 100, 100 and 50 bytes. The input stream is not closed here.
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        return swapStream.toByteArray();
    }


    public boolean oneStepUpdateK21(InputStream inputStream) {
        // A null stream returns false before any power cycling.
        if (inputStream == null) {
            return false;
        }
        boolean result = false;
        byte[] b = null;
        try {
            // The whole input is buffered so that each retry can replay it through a fresh
            // ByteArrayInputStream; a consumed stream could not be read again.
            b = input2byte(inputStream);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            // Attempts are numbered 0 to 14, and the loop stops at the first success;
            // updateK21APPorSys treats index 14 as the last attempt and only then leaves update
            // mode after a failure.
            for (int i = 0; i < 15; i++) {
                if (updateK21APPorSys(byte2Input(b), i)) {
                    result = true;
                    break;
                }
                Log.i(TAG, "update failed-- times  i:" + i);
            }
            Log.d(TAG, "update result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared on every exit path, including success, failure and exceptions.
            onUpdateK21 = false;
        }
        return result;
    }

    /**
     * time is the attempt index from oneStepUpdateK21; it only decides whether a failure should
     * restore normal mode.
     */
    private boolean updateK21APPorSys(InputStream inputStream, int time) {
        try {
            Log.d(TAG, "升级开始:" + System.currentTimeMillis());
            // The module must be in boot mode before transfer; a firmware version starting with
            // "Boot." is the only sign this code accepts.
            enterIntoUpdateModel();
            boolean isEdit = false;
            try {
                String firmwareVersion = TerminalManager.getInstance().getDeviceInfo().getFirmwareVersion();
                if(firmwareVersion.startsWith("Boot.")){
                    isEdit = true;
                }else{
                    Log.e("TerminalManager","切换失败，没有进入蓝灯模式");
                    // On earlier attempts the module is left as it is, because the next attempt
                    // power-cycles it again; only the last attempt calls exitUpdateModel.
                    if (time == 14) {
                        exitUpdateModel();
                    }
                    return false;
                }
            } catch (SDKException e) {
                e.printStackTrace();
                Log.e("TerminalManager","切换失败，没有进入蓝灯模式:");
                if (time == 14) {
                    exitUpdateModel();
                }
                return false;
            }

            if (isEdit) {
                // Reset before each transfer so the wait loop starts with updating true and no
                // result from a previous attempt leaks in.
                onUpdateK21 = true;
                updating = true;
                updateResult = false;

                updateApp(inputStream, new OnUpdateCallback() {

                    @Override
                    public void onProgress(int progress) {
                        Log.d(TAG, "升级进度:" + progress);
                    }

                    @Override
                    public void onError(String error, String info) {
                        Log.e(TAG, "升级应用出现错误");
                        updateResult = false;
                        updating = false;
                    }

                    @Override
                    public void onEndUpdate(boolean result) {
                        if (result) {
                            // On success exitUpdateModel runs inside the callback, before updating
                            // is cleared, so the waiting thread resumes only after that power
                            // cycle and baud reset, about four seconds of sleeps.
                            exitUpdateModel();
                        }
                        updateResult = result;
                        updating = false;
                        Log.d(TAG, "文件传输结果:" + result);
                    }
                });
                // Polls every 500 ms; there is no time limit, so the loop ends only when onError
                // or onEndUpdate clears updating.
                while (updating) {
                    SystemClock.sleep(500);
                    Log.d(TAG, "updating。。。。。。。。。。");
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A failed or errored transfer ends the attempt here; readK21Info is reached only
                // after a successful transfer.
                if (!updateResult) {
                    if (time == 14) {
                        exitUpdateModel();
                    }
                    return false;
                }
                // A successful transfer still counts as failed unless the serial port reports
                // configured within readK21Info's ten probes.
                updateResult = readK21Info();
                Log.d(TAG, "xx:" + updateResult);
                Log.d(TAG, "升级结束:" + System.currentTimeMillis());
                return updateResult;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception ends this attempt with false, and oneStepUpdateK21 moves on to
            // the next attempt.
            Log.e(TAG, "更新K21发生异常", e);
        }
        return false;
    }

    private void resetModel() {
        Transfer.getInstance().setNormalBaudrateModel();
        K21GpioController mGpio = new K21GpioController();
        mGpio.K21PowerOff();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        mGpio.K21PowerOn();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes up to 10 probes with a 1 s pause after each failure; for example, success on the third
     * probe returns after about 2 s of sleeping, and total failure after about 10 s.
     */
    private boolean readK21Info() {
        for (int i = 0; i < 10; i++) {
            boolean k21Info = getDeviceInfoTest();
            Log.d(TAG, "读取到K21信息:" + k21Info + " j:" + i);
            if (k21Info) {
                Log.d(TAG, "成功读取到k21信息");
                return true;
            }else{
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private boolean getDeviceInfoTest() {

        // Reconnects at the model's baud rate taken from SerialCommandPort; the result is only
        // SerialCommandPort's configured state, and no device data is read.
        Transfer.getInstance().connect( SerialCommandPort.getInstance().getBaudRateForModel() );

        if(SerialCommandPort.getInstance().isConfigured())
            return true;
        else
            return false;
    }

    /**
     * Created on first use in enterIntoUpdateModel and reused; exitUpdateModel dereferences it
     * directly, so enterIntoUpdateModel must have run on this instance first.
     */
    private K21GpioController mGpio = null;

    public void enterIntoUpdateModel() {
        if (mGpio == null) {
            mGpio = new K21GpioController();
        }
        // Powers the module off for 1 s and back on, then connects at 1500000 baud before sending
        // the byte sequence.
        mGpio.K21PowerOff();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        mGpio.K21PowerOn();
        Transfer.getInstance().connect( 1500000 );
        // Sends "SUDO" ten times, 20 ms apart; a write failure is printed and the remaining sends
        // still happen.
        for (int i = 0; i < 10; i++) {
            byte[] utf8 = "SUDO".getBytes();
            try {
                Transfer.getInstance().write( utf8);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            // Waits 3 s after sending so that the getDeviceInfo call that follows sees the
            // module's new state.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Total wait is about 4 s: 1 s, power off, 1 s, power on, 2 s, then the serial link returns to
     * its normal baud mode.
     */
    public void exitUpdateModel() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        mGpio.K21PowerOff();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        mGpio.K21PowerOn();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Transfer.getInstance().setNormalBaudrateModel();
    }


    /*
    客户端版本
     */

    public static final byte CLIENT_VERSION_ICBC = 0x01;
    /**
     * Client version codes documented for getAppClientVersion; CLIENT_VERSION_DEFAULT's cast of
     * 0xFF stores -1 as a byte.
     */
    public static final byte CLIENT_VERSION_RCC = 0x02;
    public static final byte CLIENT_VERSION_LKL = 0x03;
    public static final byte CLIENT_VERSION_CCB = 0x04;

    /**
     * 客户端版本 - 默认
     */
    public static final byte CLIENT_VERSION_DEFAULT = (byte) 0xFF;

    /**
     * 查询K21-App客户版本
     *
     * @return 客户端版本, 取值为 CLIENT_VERSION_* 常量之一
     * @throws SDKException
     */
    public byte getAppClientVersion() throws SDKException {
        // Returns the raw byte from the terminal with no mapping or range check.
        return ConfigHolder.get().getAppClientVersion();
    }

    /**
     * 设置K21-App客户版本
     *
     * @return 是否设置成功
     */
    public boolean setAppClientVersion(byte version) {
        try {
            // Unlike most setters here, this one catches SDKException, prints it and returns false
            // instead of propagating it.
            return ConfigHolder.get().setAppClientVersion(version);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置终端的系统时间
     *
     * @param time 系统时间
     * @return 设置是否成功
     * @throws SDKException
     */
    public boolean setSystemTime(String time) throws SDKException {
        // The time string is passed through unchanged; its format is decided by setSystemTime.
        return ConfigHolder.get().setSystemTime(time);
    }

    /**
     * 获取终端的系统时间
     *
     * @return 终端系统时间
     * @throws SDKException
     */
    public String getSystemTime() throws SDKException {
        return ConfigHolder.get().getSystemTime();
    }

    /**
     * 查询安全GPIO值
     *
     * @return
     * @throws SDKException
     */
    public String getSafeGpioValue() throws SDKException {
        // Returns the terminal's string as is.
        return ConfigHolder.get().getSafeGpioValue();
    }

    /**
     * 查询模式
     *
     * @return
     * @throws SDKException
     */
    public byte isSafeMode() throws SDKException {
        // Returns the raw byte from ConfigHolder's getSafeMode; the string-returning getSafeMode
        // above reads a different call, getSafeModeState.
        return ConfigHolder.get().getSafeMode();
    }

    /**
     * 配置 T21 Server 波特率
     *
     * @return
     * @throws SDKException
     */
    public boolean setBaudrate(int baudrate) throws SDKException {
        // Forwards the baud rate unchecked and returns the terminal's success flag.
        return ConfigHolder.get().setBaudrate(baudrate);
    }


    /**
     * Mode codes 1 and 2 are not referenced elsewhere in this class.
     */
    public static final int MODEOPEN = 0x1;// T21切换到透传模式
    public static final int MODECLOSE = 0x2;// T21切换到指令模式

    /**
     * 应答K21 数据1
     *
     * @param input
     * @return
     * @throws SDKException
     */
    public byte[] echo1(byte[] input) throws SDKException {
        return ConfigHolder.get().echo1(input);
    }

    /**
     * 应答K21 数据2
     *
     * @param b
     * @return
     * @throws SDKException
     */
    public byte[] echo2(byte b) throws SDKException {
        // Sends a single byte and returns the reply bytes.
        return ConfigHolder.get().echo2(b);
    }

    /**
     * 应答K21 数据
     *
     * @param data
     * @return
     * @throws SDKException
     */
    public byte[] penetrate(byte[] data) throws SDKException {
        // Forwards the data bytes and returns the reply bytes.
        return ConfigHolder.get().penetrate(data);
    }

    /**
     * Codes 1 and 0 are not referenced elsewhere in this class.
     */
    public static final int OPENSAFEMODE = 0x1;// 安全模式开机
    public static final int CLOSESAFEMODE = 0x0;// 回到普通模式

    /**
     * 获取代理证书H值
     *
     * @return 代理证书H值
     */
    public byte[] getAgencyCertificateHashValue() throws SDKException {
        // Returns the hash value bytes reported by the terminal.
        return ConfigHolder.get().getAgencyCertificateHashValue();
    }

    /**
     * 替换BOOT
     */
    public void updateBoot(int type, InputStream filePath, OnUpdateCallback callback) {
        // The type code, stream and callback are forwarded as they are; results come only through
        // the callback.
        ConfigHolder.get().updateBoot(type, filePath, callback);
    }

}
