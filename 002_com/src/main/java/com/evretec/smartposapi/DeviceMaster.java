package com.evretec.smartposapi;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.evretec.command.Transfer;
import com.evretec.command.f.a;
import com.evretec.command.k.b;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.utils.SdcardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理中心
 * 包括设备列表、设备状态、设备信息描述
 */

public class DeviceMaster {
    private final String TAG = DeviceState.class.getSimpleName();
    /**
     * 获取设备状态-设备列表枚举定义<br/>
     * 定义当前版本支持的所有设备列表,调用getDeviceState()的入参，
     * 用于指定查询指定的设备，如调用
     * getDeviceState(DeviceMaster.PRINTER)<br/>
     * 如调用getDeviceState(DeviceMaster.SDCARD)<br/>
     * 表示查询SD卡
     */
    public static final int PRINTER = 0x11; // 打印机
    /**
     * High nibble groups the device kind and low nibble the slot or position, e.g. 0x21 and 0x22
     * are IC card slots 1 and 2.
     */
    public static final int ICCARDREADER_SLOT1 = 0x21; // 接触式IC卡1
    public static final int ICCARDREADER_SLOT2 = 0x22; // 接触式IC卡2
    public static final int RFCARDREADER = 0x31; // 非接卡
    public static final int SAMCARDREADER_SLOT1 = 0x41; // 安全模块1
    public static final int SAMCARDREADER_SLOT2 = 0x42; // 安全模块2
    public static final int PINPAD = 0x51; // 密码键盘
    public static final int CAMERA_FRONT = 0x61; // 前置摄像头
    public static final int CAMERA_REAR = 0x62; // 后置摄像头
    public static final int SDCARD = 0x71; // SD卡

    private Context mContext = null;

    /**
     * 单例模式 Singleton
     */
    private DeviceMaster() {

    }

    private static DeviceMaster self = null;

    /**
     * Lazily creates the single shared instance; the lock is taken only while self is still null.
     */
    public static DeviceMaster getInstance() {

        if (self == null) {
            synchronized (DeviceMaster.class) {
                if (self == null) {
                    self = new DeviceMaster();
                }
            }
        }
        return self;
    }

    /**
     * 获取api版本号(名称)
     *
     * @return API版本号(名称)
     */
    public String getApiVersionName() {
        return "V1.0.1";
    }

    /**
     * 获取api版本号
     *
     * @return API版本号
     */
    public int getApiVersionCode() {
        return 1;
    }

    /**
     * 绑定底层服务
     *
     * @param context 上下文
     * @return true：成功
     */
    public boolean init(Context context) {
        // The context is kept because getSdcardState needs it; before init the SD card state comes
        // back null.
        this.mContext = context;
        // Binds the lower-level service through the shared Transfer instance; always reports true.
        Transfer.getInstance().bindService(context);
        return true;
    }

    /**
     * 查询所有支持设备的状态 <br/>
     *
     * @return 设备状态列表
     */
    public List<DeviceState> getAllDeviceStates() {

        // Fixed order of ten entries, starting with SDCARD; an entry can be null, e.g. SDCARD
        // before init.
        List<DeviceState> list = new ArrayList<DeviceState>();
        list.add(getInstance().getDeviceState(DeviceMaster.SDCARD));
        list.add(getInstance().getDeviceState(DeviceMaster.PINPAD));
        list.add(getInstance().getDeviceState(DeviceMaster.CAMERA_FRONT));
        list.add(getInstance().getDeviceState(DeviceMaster.CAMERA_REAR));
        list.add(getInstance().getDeviceState(DeviceMaster.PRINTER));
        list.add(getInstance().getDeviceState(DeviceMaster.ICCARDREADER_SLOT1));
        list.add(getInstance().getDeviceState(DeviceMaster.ICCARDREADER_SLOT2));
        list.add(getInstance().getDeviceState(DeviceMaster.RFCARDREADER));
        list.add(getInstance().getDeviceState(DeviceMaster.SAMCARDREADER_SLOT1));
        list.add(getInstance().getDeviceState(DeviceMaster.SAMCARDREADER_SLOT2));
        return list;

    }

    /**
     * 设备状态查询: <br>
     * 参数stateType指定想要查询哪个设备状态, 如要查询SD卡， 则stateType=DeviceMaster.SDCARD
     * 提示：摄像头仅能查询是否存在 <br/>
     *
     * @param stateType
     * @return null - 查询失败
     */
    public DeviceState getDeviceState(int stateType) {
        // Stays null for any stateType not in the device list, so callers must null-check.
        DeviceState state = null;

        switch (stateType) {
            case PRINTER:
                state = getPrinterState();
                break;
            case RFCARDREADER:
                state = getRfCardReaderState();
                break;
            case ICCARDREADER_SLOT1:
                state = getIcCardReaderState(1);
                break;
            case ICCARDREADER_SLOT2:
                state = getIcCardReaderState(2);
                break;
            case SAMCARDREADER_SLOT1:
                state = getSamCard1ReaderState();
                break;
            case SAMCARDREADER_SLOT2:
                state = getSamCard2ReaderState();
                break;
            case PINPAD:
                state = getPinpadState();
                break;
            case CAMERA_FRONT:
                state = getCameraFrontState();
                break;
            case CAMERA_REAR:
                state = getCameraRearState();
                break;
            case SDCARD:
                state = getSdcardState();
                break;
            default:
                break;
        }
        // stateType is stamped here once, so the per-device helpers leave it unset.
        if (state != null) {
            state.setStateType(stateType);
        }
        return state;
    }

    private DeviceState getSamCard2ReaderState() {
        return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
    }

    private DeviceState getSamCard1ReaderState() {
        return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
    }

    private DeviceState getPinpadState() {
        return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(
                DeviceState.MESSAGE_NORMAL);
    }

    private DeviceState getRfCardReaderState() {
        return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
    }

    /**
     * The argument is the slot number; only slot 1 reports normal, any other slot reports
     * abnormal.
     */
    private DeviceState getIcCardReaderState(int state) {
        if (state == 1) {
            return new DeviceState().setStateCode(DeviceState.CODE_NORMAL)
                    .setStateMsg(DeviceState.MESSAGE_NORMAL);
        } else {
            return new DeviceState().setStateCode(DeviceState.CODE_ABNORMAL)
                    .setStateMsg(DeviceState.MESSAGE_ABNORMAL);
        }
    }

    /**
     * 获取前置摄像头的状态
     */
    private DeviceState getCameraFrontState() {
        DeviceState deviceState = new DeviceState();
        // Front camera counts as present only with at least two cameras, so a single camera is
        // treated as rear only.
        if (Camera.getNumberOfCameras() <= 1) {
            deviceState.setStateCode(DeviceState.CODE_ABNORMAL);
            deviceState.setStateMsg(DeviceState.MESSAGE_ABNORMAL);
        } else {
            deviceState.setStateCode(DeviceState.CODE_NORMAL);
            deviceState.setStateMsg(DeviceState.MESSAGE_NORMAL);
        }
        return deviceState;
    }

    /**
     * 获取后置摄像头的状态
     */
    private DeviceState getCameraRearState() {
        DeviceState deviceState = new DeviceState();
        // Rear camera counts as present whenever any camera exists.
        if (Camera.getNumberOfCameras() == 0) {
            deviceState.setStateCode(DeviceState.CODE_ABNORMAL);
            deviceState.setStateMsg(DeviceState.MESSAGE_ABNORMAL);
        } else {
            deviceState.setStateCode(DeviceState.CODE_NORMAL);
            deviceState.setStateMsg(DeviceState.MESSAGE_NORMAL);
        }
        return deviceState;
    }

    /**
     * Returns null when init has not supplied a context.
     */
    private DeviceState getSdcardState() {
        DeviceState state = null;
        int m;
        if (mContext != null) {
            state = new DeviceState();
            long size = SdcardUtil.getSDAvailableSizeNumber(mContext);
            // Bytes to whole MiB, rounded down, e.g. 314572800 bytes gives 300 (normal) while
            // 313524224 gives 299 (warning).
            m = (int) (size / 1024 / 1024);
            Log.d(TAG, "getSDAvailableSizeNumber = " + size);
            Log.d(TAG, "m = " + m);
            // Bands are at least 300 MiB normal, 100 to 299 low-space warning, below 100 full.
            if (m >= 300) {
                state.setStateCode(DeviceState.CODE_NORMAL);
                state.setStateMsg(DeviceState.MESSAGE_NORMAL);
            } else if (m >= 100) { // SD卡剩余空间100-300M， 给出预警

                state.setStateCode(DeviceState.CODE_SDCARD_NO_SPACE);
                state.setStateMsg(DeviceState.MESSAGE_SDCARD_NO_SPACE);
            } else { // SD卡剩余空间不足100M

                state.setStateCode(DeviceState.CODE_SDCARD_FULL);
                state.setStateMsg(DeviceState.MESSAGE_SDCARD_FULL);
            }

        }
        return state;
    }

    /**
     * 从底层获取打印机的状态
     *
     * @return 打印机状态
     */
    private DeviceState getPrinterState() {
        // Preset to abnormal so an SDKException or an unmapped printer code leaves the state
        // abnormal.
        DeviceState state = new DeviceState();
        state.setStateCode(DeviceState.CODE_ABNORMAL);
        state.setStateMsg(DeviceState.MESSAGE_ABNORMAL);
        try {
            PrintRespCode printerState = a.a().a_4();
            switch (printerState) {
                case Print_Success:
                    state.setStateCode(DeviceState.CODE_NORMAL);
                    state.setStateMsg(DeviceState.MESSAGE_NORMAL);
                    break;
                case Printer_PaperLack:
                    state.setStateCode(DeviceState.CODE_PRINTER_PAPER_OUT);
                    state.setStateMsg(DeviceState.MESSAGE_PRINTER_PAPER_OUT);
                    break;
                case Printre_TooHot:
                    state.setStateCode(DeviceState.CODE_PRINTER_HOT);
                    state.setStateMsg(DeviceState.MESSAGE_PRINTER_HOT);
                    break;
                case Printer_Vol_TooLow:
                    state.setStateCode(DeviceState.CODE_PRINTER_VOL_LOW);
                    state.setStateMsg(DeviceState.MESSAGE_PRINTER_VOL_LOW);
                    break;
                default:
                    break;
            }
        } catch (SDKException e) {
            // The exception is only logged; the abnormal preset is returned.
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 获取系统RAM的状态信息
     */
    public String get_RAM_status() {
        // Returns whatever string the b helper supplies, unchanged.
        return b.a().e();
    }

    /**
     * 获取系统存储空间的信息
     */
    public String get_storage_space() {
        return b.a().f();
    }

}
