/*
 * Routes K21 commands either to a remote CommandTransfer service or, when none is bound, to the
 * local OldTransfer serial link. bindService looks up the SDK manager system service and fetches
 * the remote service only if that service's API version is newer than 0.9.5; until then every call
 * falls back to OldTransfer. Remote results are checked by execute id. Each one becomes either a
 * RespResult or an SDKException carrying the first entry of the matching error array, so callers
 * see the same types from both paths.
 */
package com.evretec.command;

import android.content.Context;
import android.os.RemoteException;

import com.evretec.SoSDKManager;
import com.evretec.aidl.command.CommandTransfer;
import com.evretec.aidl.command.TransferResult;
import com.evretec.exception.SDKException;

import java.io.IOException;

public class Transfer {
	
	private final String TAG = Transfer.class.getSimpleName();
	
	private SoSDKManager sdkManager = null;
	/**
	 * Stays null unless bindService finds a supported version. It is never cleared afterwards, so
	 * once set, all later calls go to the remote service.
	 */
	private CommandTransfer transfer = null;
	private Context mContext = null;
	private static final String SERVICE_NAME = "SoSDKService";
	private boolean isSupport = false;
	
	private Transfer() {
	}
	
	private static Transfer self = null;
	public static Transfer getInstance() {
		if(self==null) {
			synchronized (Transfer.class) {
				if(self==null) {
					self=new Transfer();
				}
			}
		}
		return self;
	}
	
	public void bindService(Context context) {
		mContext = context;
		try {
			if(context == null) {
				return;
			}
			sdkManager = (SoSDKManager)
					context.getSystemService(SERVICE_NAME);
			if(sdkManager == null) {
				return;
			}
			String apiVersion = sdkManager.getSoSDKApiVersion();
			// The version must have exactly three dot-separated parts and compare strictly above
			// 0.9.5, part by part from the left. So 0.9.6 and 0.10.0 pass, while 0.9.5 and 0.8.9
			// do not; 1.0 returns early with isSupport unchanged.
			int[] baseVersions = new int[]{0, 9, 5};
			String[] versions = apiVersion.split("\\.");
			if(versions.length != baseVersions.length) {
				return;
			}
			isSupport = false;
			for (int i = 0; i < versions.length; i++) {
				// A non-numeric part throws NumberFormatException, which the catch below prints,
				// leaving isSupport false and transfer unchanged.
				int version = Integer.valueOf(versions[i]);
				int baseVersion = baseVersions[i];
				if(version > baseVersion) {
					isSupport = true;
					break;
				} else if (version == baseVersion) {
					continue;
				} else {
					isSupport = false;
					break;
				}
			}
			if(isSupport) {
				// The remote service is fetched only once; later binds keep the first one.
				if(transfer == null) {
					transfer = sdkManager.getK21CommandService();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Execute ids reported by the remote service. translate and translateForEcho map each one to
	 * an SDKException message, and map any other nonzero id to the generic one.
	 */
	private final int EXECUTE_ID_SUCCESS = 0;
	private final int EXECUTE_ID_CMD_ERROR = -1;
	private final int EXECUTE_ID_LRC_ERROR = -2;
	private final int EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR = -4;
	private final int EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR = -5;
	private final int EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT = -6;
	private final int EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR = -7;
	
	/**
	 * Request kinds passed through to the backend: send then read, send only, read only, and send
	 * then read without login.
	 */
	public static final int TRANS_TYPE_SEND_READ = 0;
	public static final int TRANS_TYPE_ONLY_SEND = 1;
	public static final int TRANS_TYPE_ONLY_READ = 2;
	public static final int TRANS_TYPE_SEND_READ_NOT_LOGIN = 3;
	
	public synchronized RespResult translate(byte[] cmd, byte[] params, int timeout, int type) throws SDKException {
		// Without a remote service, the local serial path handles everything, including login.
		if(transfer == null) {
			return OldTransfer.getInstance().translate(cmd, params, timeout, type);
		} else {
			try {
				TransferResult transferResult = transfer.translate(cmd, params, timeout, type);
				// Example: an execute id of -6 becomes an SDKException with the first entry of the
				// timeout array, while -3 is not listed and yields the generic error.
				if(transferResult.getExecuteId() != EXECUTE_ID_SUCCESS) {
					String errorStr = SDKException.COMMUNICATE_ERROR_OTHER[0];
					switch (transferResult.getExecuteId()) {
					case EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR:
						errorStr = SDKException.COMMUNICATE_ERROR_IO_ERROR[0];
						break;
					case EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT:
						errorStr = SDKException.COMMUNICATE_ERROR_TIMEOUT[0];
						break;
					case EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR:
						errorStr = SDKException.COMMUNICATE_ERROR_STX_ERROR[0];
						break;
					case EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR:
						errorStr = SDKException.COMMUNICATE_ERROR_ETX_ERROR[0];
						break;
					case EXECUTE_ID_LRC_ERROR:
						errorStr = SDKException.COMMUNICATE_ERROR_LRC_ERROR[0];
						break;
					case EXECUTE_ID_CMD_ERROR:
						errorStr = SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0];
						break;
					}
					throw new SDKException(errorStr);
				}
				// Copies the remote result field by field into the local RespResult type.
				RespResult respResult = new RespResult();
				respResult.setExecuteId(transferResult.getExecuteId());
				respResult.setParams(transferResult.getParams());
				respResult.setRespCmd(transferResult.getRespCmd());
				respResult.setRespCode(transferResult.getRespCode());
				return respResult;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Reached after a RemoteException: instead of throwing, this returns a result carrying the
		// generic error code.
		return new RespResult().setRespCode(SDKException.COMMUNICATE_ERROR_OTHER[0]);
	}
	
	/**
	 * Forwards the mode switch to whichever backend is active; remote failures are only printed.
	 */
	public void setCustomBaudrateModel() {
		if(transfer == null) {
			OldTransfer.getInstance().setCustomBaudrateModel();
		} else {
			try {
				transfer.setCustomBaudrateModel();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setNormalBaudrateModel() {
		if(transfer == null) {
			OldTransfer.getInstance().setNormalBaudrateModel();
		} else {
			try {
				transfer.setNormalBaudrateModel();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens the link at the given baudrate on the active backend; the outcome is not returned to
	 * the caller.
	 */
	public void connect(int baudrate) {
		if(transfer == null) {
			OldTransfer.getInstance().connectK21(baudrate);
		} else {
			try {
				transfer.connectK21(baudrate);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes raw bytes without framing or reading a reply; I/O and remote errors are printed, not
	 * thrown.
	 */
	public void write(byte[] data) {
		if(transfer == null) {
			try {
				OldTransfer.getInstance().write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				transfer.write(data);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same routing and error mapping as translate, but for the echo exchange; after a
	 * RemoteException this returns null rather than an error result.
	 */
	public synchronized RespResult translateForEcho(byte[] cmd, byte[] params, int timeout) throws SDKException {
		if(transfer == null) {
			return OldTransfer.getInstance().translateForEcho(cmd, params, timeout);
		} else {
			try {
				TransferResult transferResult = transfer.translateForEcho(cmd, params, timeout);
				if(transferResult.getExecuteId() != EXECUTE_ID_SUCCESS) {
					String errorStr = SDKException.COMMUNICATE_ERROR_OTHER[0];
					switch (transferResult.getExecuteId()) {
					case EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR:
						errorStr = SDKException.COMMUNICATE_ERROR_IO_ERROR[0];
						break;
					case EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT:
						errorStr = SDKException.COMMUNICATE_ERROR_TIMEOUT[0];
						break;
					case EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR:
						errorStr = SDKException.COMMUNICATE_ERROR_STX_ERROR[0];
						break;
					case EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR:
						errorStr = SDKException.COMMUNICATE_ERROR_ETX_ERROR[0];
						break;
					case EXECUTE_ID_LRC_ERROR:
						errorStr = SDKException.COMMUNICATE_ERROR_LRC_ERROR[0];
						break;
					case EXECUTE_ID_CMD_ERROR:
						errorStr = SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0];
						break;
					}
					throw new SDKException(errorStr);
				}
				RespResult respResult = new RespResult();
				respResult.setExecuteId(transferResult.getExecuteId());
				respResult.setParams(transferResult.getParams());
				respResult.setRespCmd(transferResult.getRespCmd());
				respResult.setRespCode(transferResult.getRespCode());
				return respResult;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
}
