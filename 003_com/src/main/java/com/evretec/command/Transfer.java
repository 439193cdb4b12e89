package com.evretec.command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evretec.exception.SDKException;

/**
 * The 003 commands' gateway to the K21. It hands every call to {@link TransferManager}, the one
 * link that DeviceMaster.init binds (SoSDKService command service, else the serial transfer), and
 * gives the reply back as a {@link TransferResponse}. TransferManager keeps this class's rules:
 * while the K21 update runs only TRANS_TYPE_SEND_READ_NOT_LOGIN goes through (others get "72"),
 * and a non-zero execute id is thrown as the matching SDKException.
 */
public class Transfer {
    private final String TAG = "Transfer";

    private Transfer() { }

    private static Transfer self = null;

    public static final int TRANS_TYPE_SEND_READ = 0;
    public static final int TRANS_TYPE_ONLY_SEND = 1;
    public static final int TRANS_TYPE_ONLY_READ = 2;
    public static final int TRANS_TYPE_SEND_READ_NOT_LOGIN = 3;
    public static final int TRANS_TYPE_ONLY_SEND_NOT_LOGIN = 4;

    public static final int TRANS_TYPE_ONLY_READ_NOT_LOGIN = 5;
    public static final int TRANS_TYPE_ONLY_SEND_2F_NOT_LOGIN = 6;
    public static final int TRANS_TYPE_ONLY_READ_2F_NOT_LOGIN = 7;

    /**
     * Double-checked creation under the class lock, so concurrent first calls share one instance.
     */
    public static Transfer getInstance() {
        if (self == null) {
            synchronized (Transfer.class) {
                if (self == null) {
                    self = new Transfer();
                }
            }
        }

        return self;
    }

    /**
     * The context that DeviceMaster.init gave the link.
     */
    public Context getmContext() {
        return TransferManager.getInstance().getContext();
    }

    /**
     * Binds the one link (TransferManager) to this context; DeviceMaster.init does the same.
     */
    public void bindService(Context context) {
        TransferManager.getInstance().bind(context);
    }

    /**
     * Returns -1 when the package is not installed.
     */
    public int getVersionCode(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            int versionCode = info.versionCode; // 获得版本号
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public TransferResponse translate(byte[] reqCmd, byte[] readParam, int needReadLength,
                                      int transType) throws SDKException {
        return toTransferResponse(TransferManager.getInstance().transceive(reqCmd, readParam, needReadLength, transType));
    }

    public void setCustomBaudrateModel() {
        TransferManager.getInstance().enableCustomBaudrate();
    }

    public void setNormalBaudrateModel() {
        TransferManager.getInstance().enableNormalBaudrate();
    }

    public boolean connect(int baudrate) {
        return TransferManager.getInstance().connect2(baudrate);
    }

    public void write(byte[] param) {
        TransferManager.getInstance().write2(param);
    }

    /**
     * Echo exchange: no K21 update check and no transfer type.
     */
    public TransferResponse translateForEcho(byte[] reqCmd, byte[] readParam, int needReadLength)
            throws SDKException {
        return toTransferResponse(TransferManager.getInstance().transceiveWithTimeout(reqCmd, readParam, needReadLength));
    }

    private TransferResponse toTransferResponse(CommandResponse rsp) {
        return new TransferResponse()
                .setExecuteId(rsp.getExecuteId())
                .setParams(rsp.getData())
                .setRespCmd(rsp.getCommand())
                .setRespCode(rsp.getRespCode());
    }
}
