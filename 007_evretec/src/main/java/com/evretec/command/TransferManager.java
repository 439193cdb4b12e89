/*
 * Forwards command exchanges to the AbsTransfer singleton once bind has given it a Context, and
 * turns each TransferResult into a CommandResponse or an SDKException. transceive and
 * transceiveWithTimeout replace non-positive timeouts with 5000 ms and map negative execute ids to
 * exception types. transceive also returns early while TerminalManager reports a K21 update. The
 * remaining methods pass baud-rate mode changes, raw connects and raw writes straight through.
 */
package com.evretec.command;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evretec.aidl.command.TransferResult;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;

public class TransferManager {
	
	private final String tag = "Transfer";
	
	private TransferManager(){
	}
	
	private static TransferManager instance = null;
	/**
	 * Lazily creates the single instance with double-checked locking on this class.
	 */
	public static TransferManager getInstance() {
		if (instance == null) {
			synchronized (com.evretec.command.TransferManager.class) {
				if (instance == null) {
					instance = new TransferManager();
				}
			}
		}
		return instance;
	}

	public static  final int CODE_0 = 0;
	public static  final int CODE_1 = 1;
	public static  final int CODE_2 = 2;
	public static  final int CODE_3 = 3;
	public static  final int CODE_4 = 4;
	public static  final int CODE_5 = 5;
	public static  final int CODE_6 = 6;
	public static  final int CODE_7 = 7;
	
	private Context context;
	public Context getContext(){
		return context;
	}
	@SuppressLint("WrongConstant")
	public void bind(Context c) {
		context = c;
        AbsTransfer.getInstance().bindService(c);
	}
    /**
     * Returns the installed versionCode of packageName, or -1 when the package is not found.
     */
    public int getAppVersionCode(Context ctx, String packageName) {
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }


	/**
	 * Execute-id codes as returned in TransferResult. -8, -9 and -10 have no case in the switches
	 * below and end up as COMMUNICATE_ERROR_OTHER.
	 */
	private final int errorNone = 0;
	private final int errorBackCmd = -1;
	private final int errorLrc = -2;
	private final int errorEtx = -4;
	private final int errorStx = -5;
	private final int errorTimeout = -6;
	private final int errorIo = -7;
	private final int errorOther = -8;
	private final int errorCode9 = -9;
	private final int errorCode10 = -10;
	
	public synchronized CommandResponse transceive(byte[] cmd, byte[] params,
			int timeout /*ms*/, int mode) throws SDKException {
		// During a K21 update only mode 3 (no-login) goes through. Any other mode returns response
		// code "72" without touching the link.
		if(TerminalManager.getInstance().isOnUpdateK21()){
			if(mode != 3){
				return new CommandResponse().setRespCode("72");
			}
		}
		if(timeout <= 0){
			timeout = 5000;
		}
		TransferResult result = AbsTransfer.getInstance().translate(cmd, params, timeout, mode);
		if(result.getExecuteId() == 0){
			CommandResponse rsp = new CommandResponse();
			rsp.setExecuteId(result.getExecuteId());
			rsp.setParams(result.getParams());
			rsp.setRespCmd(result.getRespCmd());
			rsp.setRespCode(result.getRespCode());
			return rsp;
		}
		// Each SDKException constant is an array, and its first element is the type passed on. Any
		// execute id without a case, such as -8, keeps COMMUNICATE_ERROR_OTHER, while -6 becomes
		// COMMUNICATE_ERROR_TIMEOUT.
		String type = SDKException.COMMUNICATE_ERROR_OTHER[0];
		switch (result.getExecuteId()){
			case errorIo:
				type = SDKException.COMMUNICATE_ERROR_IO_ERROR[0];
				break;
			case errorTimeout:
				type = SDKException.COMMUNICATE_ERROR_TIMEOUT[0];
				break;
			case errorStx:
				type = SDKException.COMMUNICATE_ERROR_STX_ERROR[0];
				break;
			case errorEtx:
				type = SDKException.COMMUNICATE_ERROR_ETX_ERROR[0];
				break;
			case errorLrc:
				type = SDKException.COMMUNICATE_ERROR_LRC_ERROR[0];
				break;
			case errorBackCmd:
				type = SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0];
				break;
		}
		throw new SDKException(type);
	}

    public void enableCustomBaudrate(){
        AbsTransfer.getInstance().setCustomBaudrateModel();
    }

    public void enableNormalBaudrate(){
        AbsTransfer.getInstance().setNormalBaudrateModel();
    }

	public boolean connect2(int baudRate){
		return AbsTransfer.getInstance().connect(baudRate);
	}

	public void write2(byte[] data){
		AbsTransfer.getInstance().write(data);
	}

	/**
	 * Same conversion as transceive, but through translateForEcho and without the K21 update
	 * check.
	 */
	public synchronized CommandResponse transceiveWithTimeout(byte[] cmd, byte[] params, int timeout /*ms*/) throws SDKException {
		if(timeout <= 0){
			timeout = 5000;
		}

		TransferResult result = AbsTransfer.getInstance().translateForEcho(cmd, params, timeout);
		if(result.getExecuteId() == 0){
			CommandResponse rsp = new CommandResponse();
			rsp.setExecuteId(result.getExecuteId());
			rsp.setParams(result.getParams());
			rsp.setRespCmd(result.getRespCmd());
			rsp.setRespCode(result.getRespCode());
			return rsp;
		}
		String type = SDKException.COMMUNICATE_ERROR_OTHER[0];
		switch (result.getExecuteId()){
			case errorIo:
				type = SDKException.COMMUNICATE_ERROR_IO_ERROR[0];
				break;
			case errorTimeout:
				type = SDKException.COMMUNICATE_ERROR_TIMEOUT[0];
				break;
			case errorStx:
				type = SDKException.COMMUNICATE_ERROR_STX_ERROR[0];
				break;
			case errorEtx:
				type = SDKException.COMMUNICATE_ERROR_ETX_ERROR[0];
				break;
			case errorLrc:
				type = SDKException.COMMUNICATE_ERROR_LRC_ERROR[0];
				break;
			case errorBackCmd:
				type = SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0];
				break;
		}
		throw new SDKException(type);
	}

	/**
	 * Probes with command F1 01 and a 200 ms timeout. Any return that does not throw already has
	 * execute id 0, so this is true exactly when the call does not throw.
	 */
	public boolean verifyLink(){
		try {
			CommandResponse rsp = transceiveWithTimeout(new byte[] {
					(byte) 0xF1, (byte) 0x01 }, null, 200);
			if (rsp.getExecuteId() != 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
