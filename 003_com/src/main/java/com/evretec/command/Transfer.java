package com.evretec.command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.evretec.SoSDKManager;
import com.evretec.aidl.command.CommandTransfer;
import com.evretec.aidl.command.TransferResult;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.Log;

import java.io.IOException;

/**
 * Singleton gateway to the terminal command channel. Each call goes through the SoSDKService
 * command service when bindService found it supported, otherwise through CommandTransfer2.
 */
public class Transfer {
    private final String TAG = "Transfer";
    private SoSDKManager sdkManager = null;
    private Context mContext = null;

    private static final String SERVICE_NAME = "SoSDKService";// 服务名

    private Transfer() { }

    private boolean isSupport = false;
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

    public Context getmContext() {
        return mContext;
    }

    /**
     * Call before any transfer. Until it sets isSupport to true, every call goes to
     * CommandTransfer2.
     */
    public void bindService(Context context) {
        // Stored before the null check, so getmContext returns whatever was last passed, even
        // null.
        this.mContext = context;
        try {
            if (context == null) {
                return;
            }
            sdkManager = (SoSDKManager) context.getSystemService("SoSDKService");
            if (sdkManager == null) {
                return;
            }
            // The service version must have exactly three dot-separated parts to be compared with
            // 0.9.5.
            String soSDKApiVersion = sdkManager.getSoSDKApiVersion();
            int[] minSupportVersionNum = {0, 9, 5};
            String[] tempVersionNum = soSDKApiVersion.split("\\.");
            if (tempVersionNum.length != minSupportVersionNum.length) {//版本号格式不正确
                return;
            }
            // Versions 5 and 6 of this package force the CommandTransfer2 path whatever the
            // service version. A missing package gives -1, which does not force it.
            int versionCode = getVersionCode(mContext, "com.evretec.smartposcommanddriver");
            Log.d(TAG, "versionCode =" + versionCode);
            if (versionCode == 5 || versionCode == 6) { //如果是5或6  跳过
                this.isSupport = false;
                return;
            }
            // Compared part by part, left to right. The first part that differs decides. "1.0.0"
            // is supported, since 1 > 0. "0.9.4" is not, since 4 < 5. "0.9.5" also stays
            // unsupported, because only a strictly greater part sets true.
            this.isSupport = false;
            for (int i = 0; i < tempVersionNum.length; i++) {
                // A non-numeric part throws NumberFormatException, which the catch below handles,
                // leaving isSupport false.
                int i1 = Integer.valueOf(tempVersionNum[i]);
                int i2 = minSupportVersionNum[i];
                if (i1 > i2) {
                    this.isSupport = true;
                    break;
                } else {
                    if (i1 == i2) {//number equal, check next;
                        continue;
                    }
                    if (i1 < i2) {//number less than;
                        this.isSupport = false;
                        break;
                    }
                }
            }
            Log.d(TAG, "isSupport com.evretec.smartposcommanddriver:" + this.isSupport);
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    /**
     * Execute ids reported by both transports. -8, -9, -10 and any unlisted id are reported as
     * COMMUNICATE_ERROR_OTHER.
     */
    private final int EXECUTE_ID_SUCCESS = 0; //无错误
    private final int EXECUTE_ID_CMD_ERROR = -1; //返回的指令标识错误
    private final int EXECUTE_ID_LRC_ERROR = -2; //LRC校验错误；
    private final int EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR = -4; //通信错误,返回的ETX有问题;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR = -5; //通信错误,返回的STX有问题;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT = -6; //通信错误,通信超时;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR = -7; //串口读/写错误;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_OTHER_ERROR = -8; //其他错误;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_LOST_DATA = -9; //通信错误,丢包;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_LOGIN_FAIL = -10; //登录失败;

    /**
     * Synchronized so only one request/response exchange runs on the channel at a time. A non-zero
     * execute id throws SDKException. A RemoteException from the service path is not thrown: it
     * returns a response whose code is COMMUNICATE_ERROR_OTHER.
     */
    public synchronized TransferResponse translate(byte[] reqCmd, byte[] readParam, int needReadLength,
                                                   int transType) throws SDKException {
        // While the K21 update runs, only TRANS_TYPE_SEND_READ_NOT_LOGIN gets through. Every other
        // type returns response code "72" without touching the channel.
        if (TerminalManager.getInstance().isOnUpdateK21() && (transType != Transfer.TRANS_TYPE_SEND_READ_NOT_LOGIN)) {
            return new TransferResponse().setRespCode("72");
        }

        TransferResult transResult = null;
        try {
            // getCommandTransfer is called again for the request, so the service is fetched twice
            // here.
            if (getCommandTransfer() != null) {
                transResult = getCommandTransfer()
                        .translate(reqCmd, readParam, needReadLength, transType);
            } else {
                transResult =
                        CommandTransfer2.getInstance().sendCommand(reqCmd, readParam, needReadLength, transType);
            }

            // Errors become exceptions carrying the first entry of the matching SDKException code
            // array.
            if (transResult.getExecuteId() != EXECUTE_ID_SUCCESS) { //有异常
                String exception = SDKException.COMMUNICATE_ERROR_OTHER[0];
                switch (transResult.getExecuteId()) {
                    case EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR:
                        exception = SDKException.COMMUNICATE_ERROR_ETX_ERROR[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR:
                        exception = SDKException.COMMUNICATE_ERROR_STX_ERROR[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT:
                        exception = SDKException.COMMUNICATE_ERROR_TIMEOUT[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR:
                        exception = SDKException.COMMUNICATE_ERROR_IO_ERROR[0];
                        break;
                    case EXECUTE_ID_LRC_ERROR:
                        exception = SDKException.COMMUNICATE_ERROR_LRC_ERROR[0];
                        break;
                    case EXECUTE_ID_CMD_ERROR:
                        exception = SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0];
                        break;
                    default:
                        break;
                }
                throw new SDKException(exception);
            }
            TransferResponse transferResponse = new TransferResponse();
            transferResponse.setExecuteId(transResult.getExecuteId());
            transferResponse.setParams(transResult.getParams());
            transferResponse.setRespCmd(transResult.getRespCmd());
            transferResponse.setRespCode(transResult.getRespCode());
            return transferResponse;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only after a RemoteException.
        return new TransferResponse().setRespCode(SDKException.COMMUNICATE_ERROR_OTHER[0]);
    }

    /**
     * Without the service, this switches CommandTransfer2 into its test mode instead.
     */
    public void setCustomBaudrateModel() {
        if (getCommandTransfer() == null) {
            CommandTransfer2.getInstance().enableTestMode();
        } else {
            try {
                getCommandTransfer().setCustomBaudrateModel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without the service, this turns CommandTransfer2's test mode back off.
     */
    public void setNormalBaudrateModel() {
        if (getCommandTransfer() == null) {
            CommandTransfer2.getInstance().disableTestMode();
        } else {
            try {
                getCommandTransfer().setNormalBaudrateModel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the service call fails remotely.
     */
    public boolean connect(int baudrate) {
        if (getCommandTransfer() == null) {
            return CommandTransfer2.getInstance().openPortForModel(baudrate);
        } else {
            try {
                return getCommandTransfer().connectK21(baudrate);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * I/O and remote errors are only logged, so the caller gets no signal that a write failed.
     */
    public void write(byte[] param) {
        if (getCommandTransfer() == null) {
            try {
                CommandTransfer2.getInstance().write(param);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                getCommandTransfer().write(param);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when unsupported or when the service lookup fails remotely. Callers take null
     * as the signal to use CommandTransfer2.
     */
    private CommandTransfer getCommandTransfer() {
        if (isSupport) {
            try {
                return sdkManager.getK21CommandService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Echo exchange. Unlike translate, it has no K21 update check and no transfer type. It returns
     * null when the service call fails remotely, and throws SDKException on a non-zero execute id.
     */
    public synchronized TransferResponse translateForEcho(byte[] reqCmd, byte[] readParam, int needReadLength)
            throws SDKException {
        TransferResult transferRet = null;
        if (getCommandTransfer() == null) {
            transferRet = CommandTransfer2.getInstance().sendAndReceive(reqCmd, readParam, needReadLength);
        } else {
            try {
                transferRet = getCommandTransfer().translateForEcho(reqCmd, readParam, needReadLength);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (transferRet == null) {
            return null;
        }

        if (transferRet.getExecuteId() == EXECUTE_ID_SUCCESS) {
            TransferResponse transferResponse = new TransferResponse();
            transferResponse.setExecuteId(transferRet.getExecuteId());
            transferResponse.setParams(transferRet.getParams());
            transferResponse.setRespCmd(transferRet.getRespCmd());
            transferResponse.setRespCode(transferRet.getRespCode());
            return transferResponse;
        } else { //有异常
            String exception = SDKException.COMMUNICATE_ERROR_OTHER[0];
            switch (transferRet.getExecuteId()) {
                case EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR:
                    exception = SDKException.COMMUNICATE_ERROR_ETX_ERROR[0];
                    break;
                case EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR:
                    exception = SDKException.COMMUNICATE_ERROR_STX_ERROR[0];
                    break;
                case EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT:
                    exception = SDKException.COMMUNICATE_ERROR_TIMEOUT[0];
                    break;
                case EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR:
                    exception = SDKException.COMMUNICATE_ERROR_IO_ERROR[0];
                    break;
                case EXECUTE_ID_LRC_ERROR:
                    exception = SDKException.COMMUNICATE_ERROR_LRC_ERROR[0];
                    break;
                case EXECUTE_ID_CMD_ERROR:
                    exception = SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0];
                    break;
                default:
                    break;
            }
            throw new SDKException(exception);
        }
    }
}
