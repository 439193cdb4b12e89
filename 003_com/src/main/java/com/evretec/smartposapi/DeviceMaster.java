/*
 * Reports the condition of a terminal's peripherals as DeviceState objects, each carrying a type,
 * a two-character code and a message, and exposes RAM and flash size queries. One shared instance
 * is created on the first getInstance call. init should be called with a Context first, because it
 * binds the command service and the SD card check reads the stored Context. getDeviceState maps
 * each type constant to a private check, and getAllDeviceStates runs ten checks in a fixed order.
 * Some checks return fixed values, while the camera, SD card and printer checks query the camera
 * count, available storage or printer status.
 */
package com.evretec.smartposapi;

import android.content.Context;
import android.hardware.Camera;

import com.evretec.command.Transfer;
import com.evretec.command.device.DeviceCommand;
import com.evretec.command.printer.PrinterCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.utils.Log;
import com.evretec.utils.SdcardUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceMaster {

    private final String TAG = DeviceState.class.getSimpleName();
    /**
     * Type constants accepted by getDeviceState and copied into setStateType. Values that share
     * the high hex digit belong to the same kind, such as 0x21 and 0x22 for the two IC card slots.
     */
    public static final int PRINTER = 0x11;
    public static final int ICCARDREADER_SLOT1 = 0x21;
    public static final int ICCARDREADER_SLOT2 = 0x22;
    public static final int RFCARDREADER = 0x31;
    public static final int SAMCARDREADER_SLOT1 = 0x41;
    public static final int SAMCARDREADER_SLOT2 = 0x42;
    public static final int PINPAD = 0x51;
    public static final int CAMERA_FRONT = 0x61;
    public static final int CAMERA_REAR = 0x62;
    public static final int SDCARD = 0x71;

    /**
     * Set by init and null until then; while it is null, getSdcardState returns null.
     */
    private Context mContext = null;

    private DeviceMaster() {

    }
    private static DeviceMaster self = null;

    /**
     * Lazily creates the single instance, checking again inside the class lock so that two threads
     * racing on the first call do not both construct one.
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

    public String getApiVersionName() {
        return "V1.0.1";
    }

    public int getApiVersionCode() {
        return 1;
    }

    /**
     * device manage init
     *
     * @return true
     */
    public boolean init(Context context) {
        // Kept for getContext and for the SD card check, which reads storage through it.
        mContext = context;
        // 绑定服务
        Transfer.getInstance().bindService(context);

        // Returns true without checking the outcome of the service binding.
        return true;

    }

    public Context getContext() {
        return mContext;
    }

    //get all device state list
    public List<DeviceState> getAllDeviceStates(){

        // Holds ten entries in a fixed order, SD card first. An entry is null when its check
        // returns null, as the SD card check does before init.
        List<DeviceState> dslist = new ArrayList<DeviceState>();

        dslist.add(getInstance().getDeviceState(DeviceMaster.SDCARD));
        dslist.add(getInstance().getDeviceState(DeviceMaster.PINPAD));
        dslist.add(getInstance().getDeviceState(DeviceMaster.CAMERA_FRONT));
        dslist.add(getInstance().getDeviceState(DeviceMaster.CAMERA_REAR));

        dslist.add(getInstance().getDeviceState(DeviceMaster.PRINTER));
        dslist.add(getInstance().getDeviceState(DeviceMaster.ICCARDREADER_SLOT1));
        dslist.add(getInstance().getDeviceState(DeviceMaster.ICCARDREADER_SLOT2));
        dslist.add(getInstance().getDeviceState(DeviceMaster.RFCARDREADER));
        dslist.add(getInstance().getDeviceState(DeviceMaster.SAMCARDREADER_SLOT1));
        dslist.add(getInstance().getDeviceState(DeviceMaster.SAMCARDREADER_SLOT2));

        return dslist;
    }

    //get device state By Type
    public DeviceState getDeviceState(int type) {
        // A type that matches no case leaves deviceState null, and it is returned as null without
        // a type being set.
        DeviceState deviceState = null;
        switch (type) {
            case CAMERA_FRONT:
                deviceState = getCameraFrontState();
                break;
            case CAMERA_REAR:
                deviceState = getCameraRearState();
                break;
            case RFCARDREADER:
                deviceState = getRfCardReaderState();
                break;
            case SDCARD:
                deviceState = getSdcardState();
                break;
            case PRINTER:
                deviceState = getPrinterState();
                break;

            case ICCARDREADER_SLOT1:
                deviceState = getIcCardReaderState(1);
                break;
            case ICCARDREADER_SLOT2:
                deviceState = getIcCardReaderState(2);
                break;
            case SAMCARDREADER_SLOT1:
                deviceState = getSamCard1ReaderState();
                break;
            case SAMCARDREADER_SLOT2:
                deviceState = getSamCard2ReaderState();
                break;
            case PINPAD:
                deviceState = getPinpadState();
                break;
        }
        if (deviceState != null) {
            deviceState.setStateType(type);
        }
        return deviceState;
    }

    private DeviceState getSamCard2ReaderState() {
        DeviceState deviceState = new DeviceState();
        deviceState.setStateCode("00");
        deviceState.setStateMsg("设备正常");
        return deviceState;
    }

    private DeviceState getSamCard1ReaderState() {
        DeviceState deviceState = new DeviceState();
        deviceState.setStateCode("00");
        deviceState.setStateMsg("设备正常");
        return deviceState;
    }


    private DeviceState getPinpadState() {
        DeviceState deviceState = new DeviceState();
        deviceState.setStateCode("00");
        deviceState.setStateMsg("设备正常");
        return deviceState;
    }

    private DeviceState getRfCardReaderState() {
        DeviceState deviceState = new DeviceState();
        deviceState.setStateCode("00");
        deviceState.setStateMsg("设备正常");
        return deviceState;
    }

    /**
     * Slot 1 reports "00", and any other slot number, including 2 from ICCARDREADER_SLOT2, reports
     * "80".
     */
    private DeviceState getIcCardReaderState(int slotNo) {
        DeviceState deviceState = null;
        if (slotNo == 1) {
            deviceState = new DeviceState();
            deviceState.setStateCode("00");
            deviceState.setStateMsg("设备正常");
        } else {
            deviceState = new DeviceState();
            deviceState.setStateCode("80");
            deviceState.setStateMsg("设备异常");
        }

        return deviceState;
    }

    private DeviceState getCameraFrontState() {
        DeviceState deviceState = new DeviceState();
        // The front camera counts as present only when there is more than one camera, while the
        // rear check needs at least one. A single-camera device therefore reports "80" for the
        // front and "00" for the rear.
        if (Camera.getNumberOfCameras() > 1) {
            deviceState.setStateCode("00");
            deviceState.setStateMsg("设备正常");
        } else {
            deviceState.setStateCode("80");
            deviceState.setStateMsg("设备异常");
        }
        return deviceState;
    }

    private DeviceState getCameraRearState() {
        DeviceState deviceState = new DeviceState();
        if (Camera.getNumberOfCameras() == 0) {
            deviceState.setStateCode("80");
            deviceState.setStateMsg("设备异常");
        } else {
            deviceState.setStateCode("00");
            deviceState.setStateMsg("设备正常");
        }
        return deviceState;
    }

    private DeviceState getSdcardState() {

        DeviceState deviceState = null;
        if (mContext != null) {
            deviceState = new DeviceState();
            long l = SdcardUtil.getSDAvailableSizeNumber(mContext);
            // The available size is divided by 1024*1024 and truncated to an int, then compared
            // with 300 and 100. For example, l = 250 * 1048576 gives m = 250, which is below 300
            // but at least 100, so the code is "51".
            int m = (int) (l / (1024 * 1024));
            Log.d(TAG, "getSDAvailableSizeNumber = " + l);
            Log.d(TAG, "m = " + m);
            if (m >= 300) {
                deviceState.setStateCode("00");
                deviceState.setStateMsg("设备正常");
            } else if (m >= 100) {
                deviceState.setStateCode("51");
                deviceState.setStateMsg("SD卡剩余空间不足");
            } else {
                deviceState.setStateCode("81");
                deviceState.setStateMsg("SD卡剩余空间已满");
            }
        }
        return deviceState;
    }

    private DeviceState getPrinterState() {
        // 测试打印机是否正常
        DeviceState deviceState = new DeviceState();
        // Starts as "80", so a thrown SDKException, or a status with no case below, leaves the
        // printer reported with that code.
        deviceState.setStateCode("80");
        deviceState.setStateMsg("设备异常");
        try {

            PrintRespCode pcode = PrinterCommand.getInstance().getPrintStatus();
            // Only four status values change the code: success gives "00", overheating "43", paper
            // out "41" and low voltage "44".
            switch (pcode) {
                case Print_Success:
                    deviceState.setStateCode("00");
                    deviceState.setStateMsg("设备正常");
                    break;

                case Printre_TooHot:
                    deviceState.setStateCode("43");
                    deviceState.setStateMsg("打印机过热");
                    break;
                case Printer_PaperLack:
                    deviceState.setStateCode("41");
                    deviceState.setStateMsg("打印机缺纸");
                    break;

                case Printer_Vol_TooLow:
                    deviceState.setStateCode("44");
                    deviceState.setStateMsg("打印机低电压");
                    break;
            }
        } catch (SDKException e) {
            e.printStackTrace();

        }
        return deviceState;
    }

    /**
     * 获取RAM大小
     * @return 运行内存大小
     */
    public String get_RAM_status(){
        // Returns the string that the device command layer reports, unchanged; get_storage_space
        // below does the same for the flash size.
        return DeviceCommand.getInstance().getRamSize();
    }

    public String get_storage_space(){
        return DeviceCommand.getInstance().getFlashSize();
    }
}
