/*
 * Provides a process-wide singleton that reports status for the terminal's peripherals and
 * forwards RAM and flash size queries. init must run first: it stores the application context and
 * initializes TransferManager, ApiServiceFactory and SystemSettings with it. The SD card check
 * returns null while that context is unset. getDeviceState maps one of the integer device
 * constants to a private checker, which builds a DeviceState with a code and message; the
 * requested constant is then stamped on it as its type. Several checkers return a fixed normal
 * state, while the camera, SD card and printer checks query the system or the printer.
 */
package com.evretec.smartposapi;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.evretec.command.control.TerminalCommand;
import com.evretec.command.printer.PrinterCommand;
import com.evretec.command.TransferManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.aidl.ApiServiceFactory;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.system.SystemSettings;
import com.evretec.utils.SdcardUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceMaster {
    private  final String TAG = DeviceState.class.getSimpleName();
    /**
     * Device type codes passed to getDeviceState and stored as DeviceState's stateType. Values
     * sharing a high nibble name slots of one kind of reader, e.g. 0x21 and 0x22 for the two IC
     * card slots.
     */
    public static final int PRINTER = 0x11;// 热敏打印机
    public static final int ICCARDREADER_SLOT1 = 0x21;// IC卡
    public static final int ICCARDREADER_SLOT2 = 0x22;
    public static final int RFCARDREADER = 0x31;// 射频卡
    public static final int SAMCARDREADER_SLOT1 = 0x41;// SAM卡
    public static final int SAMCARDREADER_SLOT2 = 0x42;
    public static final int PINPAD = 0x51;// 键盘
    public static final int CAMERA_FRONT = 0x61;// 前摄像头
    public static final int CAMERA_REAR = 0x62;// 后摄像头
    public static final int SDCARD = 0x71;// 外存

    /**
     * Application context set by init; it stays null until then, which makes getSdcardState return
     * null.
     */
    private Context mContext = null;

    private DeviceMaster() {
    }

    private static DeviceMaster self = null;

    /**
     * Lazily creates the single instance, checking again inside the class lock so that two threads
     * racing on first use create only one.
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
     * 得到SDK版本名字
     *
     * @return String
     */
    public String getApiVersionName() {
        return "V2.2.6";
    }

    /**
     * 得到SDK版本号
     *
     * @return int
     */
    public int getApiVersionCode() {
        return 2;
    }

    /**
     * 初始化参数
     *
     * @param context the context
     */
    public boolean init(Context context) {
        // Keeps the application context rather than the caller's so that no activity is held. The
        // three services below are initialized with it in this order, and the method returns true
        // unless one of them throws.
        mContext = context.getApplicationContext();

        TransferManager.getInstance().bind(mContext);

        ApiServiceFactory.getInstance().init(mContext);

        SystemSettings.getInstance().init(mContext);

        return true;
    }

    /**
     * Get Application Context
     *
     * @return the application context.
     */
    public Context getContext() {
        return mContext;
    }


    /**
     * get all device's state
     *
     * @return List of device's state
     */
    public List<DeviceState> getAllDeviceStates() {
        // Builds ten entries in a fixed order that differs from the order of the constants. An
        // entry can be null, e.g. the SD card entry before init.
        List<DeviceState> ls = new ArrayList<DeviceState>();
        ls.add(getInstance().getDeviceState(SDCARD));
        ls.add(getInstance().getDeviceState(PINPAD));
        ls.add(getInstance().getDeviceState(CAMERA_FRONT));
        ls.add(getInstance().getDeviceState(CAMERA_REAR));
        ls.add(getInstance().getDeviceState(PRINTER));
        ls.add(getInstance().getDeviceState(ICCARDREADER_SLOT1));
        ls.add(getInstance().getDeviceState(ICCARDREADER_SLOT2));
        ls.add(getInstance().getDeviceState(RFCARDREADER));
        ls.add(getInstance().getDeviceState(SAMCARDREADER_SLOT1));
        ls.add(getInstance().getDeviceState(SAMCARDREADER_SLOT2));
        return ls;

    }


    /**
     * get device state
     *
     * @param stateType
     * @return object of device state
     */
    public DeviceState getDeviceState(int stateType) {
        // Unknown codes fall to default and leave null, so callers get null rather than an
        // exception; the type is stamped only on a non-null result.
        DeviceState deviceState = null;
        switch (stateType) {
            case SDCARD://外存
                deviceState = getSdcardState();
                break;
            case PRINTER://热敏打印机
                deviceState = getPrinterState();
                break;
            case ICCARDREADER_SLOT1://IC卡
                deviceState = getIcCardReaderState(1);
                break;
            case ICCARDREADER_SLOT2://IC卡
                deviceState = getIcCardReaderState(2);
                break;
            case RFCARDREADER://射频卡
                deviceState = getRfCardReaderState();
                break;
            case SAMCARDREADER_SLOT1://SAM卡
                deviceState = getSamCard1ReaderState();
                break;
            case SAMCARDREADER_SLOT2://SAM卡
                deviceState = getSamCard2ReaderState();
                break;
            case CAMERA_FRONT://前摄像头
                deviceState = getCameraFrontState();
                break;
            case PINPAD://键盘
                deviceState = getPinpadState();
                break;
            case CAMERA_REAR://后摄像头
                deviceState = getCameraRearState();
                break;
            default:
                break;
        }

        if (deviceState != null) deviceState.setStateType(stateType);

        return deviceState;
    }

    private DeviceState getSamCard2ReaderState() {

        return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
    }

    private DeviceState getSamCard1ReaderState() {

        return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
    }

    private DeviceState getPinpadState() {
        return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
    }

    /**
     * 射频卡状态获取
     *
     * @return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
     */
    private DeviceState getRfCardReaderState() {

        return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
    }

    /**
     * IC卡状态获取; slot 1 is normal, any other slot is abnormal
     */
    private DeviceState getIcCardReaderState(int slotNum) {
        if (slotNum == 1) {
            return new DeviceState().setStateCode(DeviceState.CODE_NORMAL).setStateMsg(DeviceState.MESSAGE_NORMAL);
        } else {
            return new DeviceState().setStateCode(DeviceState.CODE_ABNORMAL).setStateMsg(DeviceState.MESSAGE_ABNORMAL);
        }
    }

    /**
     * 获取第一个摄像头状态
     */
    private DeviceState getCameraFrontState() {
        DeviceState deviceState = new DeviceState();
        // The front check needs at least two cameras, so with exactly one camera the front state
        // is abnormal while getCameraRearState reports normal.
        if (Camera.getNumberOfCameras() <= 1) {
            deviceState.setStateCode(DeviceState.CODE_ABNORMAL);
            deviceState.setStateMsg(DeviceState.MESSAGE_ABNORMAL);
        }else{
            deviceState.setStateCode(DeviceState.CODE_NORMAL);
            deviceState.setStateMsg(DeviceState.MESSAGE_NORMAL);
        }
        return deviceState;
    }

    /**
     * 获取第二个摄像头状态
     */
    private DeviceState getCameraRearState() {
        DeviceState deviceState = new DeviceState();
        // Rear is abnormal only when the device reports no camera at all.
        if (Camera.getNumberOfCameras() == 0) {
            deviceState.setStateCode(DeviceState.CODE_ABNORMAL);
            deviceState.setStateMsg(DeviceState.MESSAGE_ABNORMAL);
        }else{
            deviceState.setStateCode(DeviceState.CODE_NORMAL);
            deviceState.setStateMsg(DeviceState.MESSAGE_NORMAL);
        }
        return deviceState;
    }


    /**
     * 获取SDCARD剩余空间
     */
    private DeviceState getSdcardState() {
        DeviceState pObject = null;

        if (mContext != null) {
            pObject = new DeviceState();

            // free space in MB: >= 300 normal, >= 100 low, otherwise full
            long l = SdcardUtil.getSDAvailableSizeNumber(mContext);
            // Integer division truncates. For example, 314572800 bytes gives 300 and the normal
            // state, 209715200 gives 200 and the no-space state, and anything under 104857600
            // gives the full state.
            int m = (int) (l / 1024 / 1024);

            Log.d(TAG, "getSDAvailableSizeNumber = " + l);
            Log.d(TAG, "m = " + m);
            if (m >= 300) {
                pObject.setStateCode(DeviceState.CODE_NORMAL);
                pObject.setStateMsg(DeviceState.MESSAGE_NORMAL);
            } else if (m >= 100) {
                pObject.setStateCode(DeviceState.CODE_SDCARD_NO_SPACE);
                pObject.setStateMsg(DeviceState.MESSAGE_SDCARD_NO_SPACE);
            } else {
                pObject.setStateCode(DeviceState.CODE_SDCARD_FULL);
                pObject.setStateMsg(DeviceState.MESSAGE_SDCARD_FULL);
            }

        }

        return pObject;
    }


    /**
     * 获取打印机状态
     *
     * @return 打印机对象
     */
    private DeviceState getPrinterState() {

        // Starts as abnormal, so an SDKException, or any print status not listed below, leaves the
        // abnormal state in place.
        DeviceState pObject = new DeviceState();
        pObject.setStateCode(DeviceState.CODE_ABNORMAL);
        pObject.setStateMsg(DeviceState.MESSAGE_ABNORMAL);

        try {
            PrintRespCode pr = PrinterCommand.getInstance().getPrintStatus();
            switch (pr) {
                case Print_Success://打印机正常
                    pObject.setStateCode(DeviceState.CODE_NORMAL);
                    pObject.setStateMsg(DeviceState.MESSAGE_NORMAL);
                    break;
                case Printer_PaperLack: //缺纸
                    pObject.setStateCode(DeviceState.CODE_PRINTER_PAPER_OUT);
                    pObject.setStateMsg(DeviceState.MESSAGE_PRINTER_PAPER_OUT);
                    break;
                case Printer_Vol_TooLow: //电压过低
                    pObject.setStateCode(DeviceState.CODE_PRINTER_VOL_LOW);
                    pObject.setStateMsg(DeviceState.MESSAGE_PRINTER_VOL_LOW);
                    break;
                case Printre_TooHot: //过热
                    pObject.setStateCode(DeviceState.CODE_PRINTER_HOT);
                    pObject.setStateMsg(DeviceState.MESSAGE_PRINTER_HOT);
                    break;
                default:
                    break;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return pObject;
    }

    /**
     * 设备内存又称设备RAM
     */
    public String get_RAM_status() {
        // Returns TerminalCommand's string as is, with no parsing or unit conversion here.
        return TerminalCommand.getInstance().getRamSize();
    }

    /**
     * 手持设备存储空间
     */
    public String get_storage_space() {

        // Flash size string straight from TerminalCommand, in whatever form it reports.
        return TerminalCommand.getInstance().getFlashSize();
    }

}
