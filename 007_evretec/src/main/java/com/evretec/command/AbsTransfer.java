/*
 * Process-wide facade over three transports: SdkTransfer, CTransfer and a SerialTransfer fallback.
 * Every public operation first runs selectLibrary, which probes SdkTransfer, then CTransfer, and
 * records the choice in libraryMode. The call is then forwarded to that transport's matching
 * method. bindService should run first, because it sets the application context that selectLibrary
 * hands to CTransfer or SerialTransfer.
 */
package com.evretec.command;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evretec.aidl.command.TransferResult;
import com.evretec.command.transfer.CTransfer;
import com.evretec.command.transfer.SdkTransfer;
import com.evretec.command.transfer.SerialTransfer;
import com.evretec.exception.SDKException;

import java.io.IOException;

public class AbsTransfer
{
	private final String tag = "Transfer";
	private Context context;

    private AbsTransfer() {}

    private static AbsTransfer instance = null;

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;


    /**
     * The second null check inside the lock keeps two threads that both saw null from creating two
     * instances.
     */
    public static AbsTransfer getInstance() {

        if (instance == null) {
            synchronized (AbsTransfer.class) {
                if (instance == null) {
                    instance = new AbsTransfer();
                }
            }
        }

        return instance;
    }

    public Context getmContext() {
        return context;
    }

    @SuppressLint("WrongConstant")
    public void bindService(Context context) {
        // Keeps the application context rather than the caller's, and initializes SdkTransfer
        // before any probe uses it.
        this.context = context.getApplicationContext();
        SdkTransfer.getInstance().init(this.context);
    }
    
    /**
     * 当前使用哪个库
     */
    private static final int LIB_NONE = 0x00;
    private static final int LIB_EVRETEC = 0x01;
    private static final int LIB_CTRANSFER = 0x02;

    private int libraryMode = LIB_NONE;

    /**
     * Probing happens only while libraryMode is LIB_NONE. The serial branch never changes the
     * mode, so with no library support this re-runs on every call, and the forwarding code treats
     * LIB_NONE as serial.
     */
    private void selectLibrary() {
        if(libraryMode == LIB_NONE) {
            if(SdkTransfer.getInstance().isSupported()){
                libraryMode = LIB_EVRETEC;
            } else if(CTransfer.getInstance() != null && CTransfer.getInstance().isSupport()) {
                libraryMode = LIB_CTRANSFER;
                CTransfer.getInstance().setContext(context);
            } else {
                SerialTransfer.getInstance().setContext(context);
            }
        }
    }
    
    /**
     * Returns the installed package's versionCode, or -1 when the package is not found.
     */
    public int getVersionCode(Context context, String packageName)
    {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;

        try
        {
            info = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return info.versionCode;
        }catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return -1;
    }

    private final int RESULT_OK = 0;
    private final int RESULT_ERR_MINUS1 = -1;
    private final int RESULT_ERR_MINUS2 = -2;
    private final int RESULT_ERR_MINUS4 = -4;
    private final int RESULT_ERR_MINUS5 = -5;
    private final int RESULT_ERR_MINUS6 = -6;
    private final int RESULT_ERR_MINUS7 = -7;
    private final int RESULT_ERR_MINUS8 = -8;
    private final int RESULT_ERR_MINUS9 = -9;
    private final int RESULT_ERR_MINUS10 = -10;

    /**
     * synchronized so only one request/response exchange runs through this object at a time.
     */
    public synchronized TransferResult translate(byte[] buf, byte[] outBuf,
			int timeout, int id) throws SDKException {
            selectLibrary();
			return (this.libraryMode == LIB_EVRETEC)
					? SdkTransfer.getInstance().translate2(buf, outBuf, timeout, id)
					: (this.libraryMode == LIB_CTRANSFER)
					? CTransfer.getInstance().translate(buf, outBuf, timeout, id)
					: SerialTransfer.getInstance().translate(buf, outBuf, timeout, id);
	}
	
	public void setCustomBaudrateModel()
	{
            selectLibrary();
            if(this.libraryMode == LIB_EVRETEC) {
                SdkTransfer.getInstance().setCustomBaudrate();
            } else if (this.libraryMode == LIB_CTRANSFER) {
                CTransfer.getInstance().setCustomBaudrateModel();
            } else {
                SerialTransfer.getInstance().enableCustomBaudrateMode();
            }
	}
	
	public void setNormalBaudrateModel()
	{
            selectLibrary();
            if(this.libraryMode == LIB_EVRETEC) {
                SdkTransfer.getInstance().setNormalBaudrate();
            } else if (this.libraryMode == LIB_CTRANSFER) {
                CTransfer.getInstance().setNormalBaudrateModel();
            } else {
                SerialTransfer.getInstance().disableCustomBaudrateMode();
            }
	}
	
	public boolean connect(int timeout)
    {
        selectLibrary();
        return (this.libraryMode == LIB_EVRETEC)
                ? SdkTransfer.getInstance().connect(timeout)
                : (this.libraryMode == LIB_CTRANSFER)
                ? CTransfer.getInstance().connectK21(timeout)
                : SerialTransfer.getInstance().openDevice(timeout);
    }

	/**
	 * With the serial transport an IOException is only printed, so the caller gets no sign that
	 * the write failed.
	 */
	public void write(byte[] commandBuffer)
    {
        selectLibrary();
        if(this.libraryMode == LIB_EVRETEC) {
            SdkTransfer.getInstance().write3(commandBuffer);
        } else if (this.libraryMode == LIB_CTRANSFER) {
            CTransfer.getInstance().write(commandBuffer);
        } else {
            try {
                SerialTransfer.getInstance().write(commandBuffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same selection as translate but routed to each transport's echo path; on serial this is
     * sendAndReceive.
     */
    public synchronized TransferResult translateForEcho(byte[] buf, byte[] outBuf, int timeout) throws SDKException
    {
        selectLibrary();
        return (this.libraryMode == LIB_EVRETEC)
                ? SdkTransfer.getInstance().translateForEcho2(buf, outBuf, timeout)
                : (this.libraryMode == LIB_CTRANSFER)
                ? CTransfer.getInstance().translateForEcho(buf, outBuf, timeout)
                : SerialTransfer.getInstance().sendAndReceive(buf, outBuf, timeout);
    }

    public boolean getDeviceInfoForTestEcho() {
        boolean flag = true;

        try {
            // Sends the two bytes {0xF1, 1} with timeout 200 and no output buffer. An executeId of
            // 0 counts as a live device; any other id or any exception gives false.
            int id = translateForEcho(new byte[]{(byte)0xF1, 1}, null, 200).getExecuteId();

            if(id != 0) {
                flag = false;
            }

        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return flag;
    }

}
