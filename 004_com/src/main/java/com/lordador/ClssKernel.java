package com.lordador;

import android.util.Log;

import com.lordador.callback.Reader;
import com.lordador.clsskernel.ClssCRLData;
import com.lordador.clsskernel.ClssCapk;
import com.lordador.clsskernel.ClssCardBlkData;
import com.lordador.clsskernel.ClssConfig;
import com.lordador.clsskernel.ClssDRLData;
import com.lordador.clsskernel.ClssKernelApi;
import com.lordador.clsskernel.ClssKernelContext;
import com.lordador.clsskernel.ClssKernelResult;
import com.lordador.clsskernel.ClssOfflineBalance;
import com.lordador.clsskernel.ClssProcessTypeInfo;
import com.lordador.clsskernel.ClssRupayServiceCombi;
import com.lordador.clsskernel.ClssRupayServiceReleatedData;
import com.lordador.clsskernel.ClssTermParam;
import com.lordador.clsskernel.ClssTransHistoryParam;
import com.lordador.clsskernel.ClssTransParam;
import com.lordador.implement.ClssJCBTornRecordStorage;
import com.lordador.implement.ClssPaypassTornRecordStorage;
import com.lordador.implement.RfReader;
import com.welbera.middleware.tlv.Tlv;
import com.evretec.utils.HexDump;

import java.util.List;

/**
 * Wraps one native kernel context. Every flow method returns result code 0 with error -200000 when
 * init has not succeeded or deinit has been called.
 */
public class ClssKernel {

	/**
	 * Stays null until an init succeeds and is reset to null by deinit, which is the state every
	 * null check below tests.
	 */
	private ClssKernelContext context = null;
	private ClssKernelCallback callback = null;
	/**
	 * Defaults to the shared RfReader; setReader replaces it for all later card calls.
	 */
	private Reader reader = RfReader.getInstance();
	private ClssTransHistoryParam historyParam = ClssTransHistoryParam.getInstance();
	private static String TAG = "SmartKernel";
	
	
	/**
	 * Initialize ClssKernel
	 * @param aidFile the file path to store AIDs.
	 * @param capkFile the file path to store CAPKs.
	 * @param crlFile the file path to store CRLs.
	 * @param cardBlkFile the file path to store card block list.
	 * @param callback ClssKernelCallback implementation reference.
	 * @return true: succ, false: failed.
	 */
	public boolean init(String aidFile, String capkFile, String crlFile, String cardBlkFile, ClssKernelCallback callback) {
		// Any existing context is released before a new one is created, so calling init again does
		// not leak the old kernel. If the new init fails, the context is left null.
		if (this.context != null) {
			ClssKernelApi.getInstance().ClssKernelDeinit(this.context);
			this.context = null;
		}
		this.context = ClssKernelApi.getInstance().ClssKernelInit(aidFile, capkFile, crlFile, cardBlkFile);
		this.callback = callback;
		return this.context != null;
	}
	
	/**
	 * Initialize ClssKernel with AIDs given as byte arrays.
	 * @param aids the array of AID byte arrays.
	 * @param capkFile the file path to store CAPKs.
	 * @param crlFile the file path to store CRLs.
	 * @param cardBlkFile the file path to store card block list.
	 * @param callback ClssKernelCallback implementation reference.
	 * @return true: succ, false: failed.
	 */
 public boolean init(byte[][] aids, String capkFile, String crlFile, String cardBlkFile, ClssKernelCallback callback) {
		if (this.context != null) {
			ClssKernelApi.getInstance().ClssKernelDeinit(this.context);
			this.context = null;
		}
		this.context = ClssKernelApi.getInstance().ClssKernelInitEx(aids, capkFile, crlFile, cardBlkFile);
		this.callback = callback;
		return this.context != null;
	}
	
	/**
	 * Initialize ClssKernel without event callback.
	 * @param aidFile the file path to store AIDs.
	 * @param capkFile the file path to store CAPKs.
	 * @param crlFile the file path to store CRLs.
	 * @param cardBlkFile the file path to store card block list.
	 * @return true: succ, false: failed.
	 */
	public boolean init(String aidFile, String capkFile, String crlFile, String cardBlkFile) {
		if (this.context != null) {
			ClssKernelApi.getInstance().ClssKernelDeinit(this.context);
			this.context = null;
		}
		this.context = ClssKernelApi.getInstance().ClssKernelInit(aidFile, capkFile, crlFile, cardBlkFile);
		// This overload clears any earlier callback, which disables PAN confirmation and PIN entry
		// in startFlow.
		this.callback = null;
		return this.context != null;
	}
	
	/**
	 * Initialize ClssKernel without event callback, with AIDs given as byte arrays.
	 * @param aids the array of AID byte arrays.
	 * @param capkFile the file path to store CAPKs.
	 * @param crlFile the file path to store CRLs.
	 * @param cardBlkFile the file path to store card block list.
	 * @return true: succ, false: failed.
	 */
	   public boolean init(byte[][] aids, String capkFile, String crlFile, String cardBlkFile) {
		if (this.context != null) {
			ClssKernelApi.getInstance().ClssKernelDeinit(this.context);
			this.context = null;
		}
		this.context = ClssKernelApi.getInstance().ClssKernelInitEx(aids, capkFile, crlFile, cardBlkFile);
		this.callback = null;
		return this.context != null;
	}
	
	/**
	 * Start Pre-Process.
	 * @param transParam transaction parameters.
	 * @return ClssKernelResult object reference. Contains flow running result.
	 */
	public ClssKernelResult preProcess(ClssTransParam transParam) {
		if(this.context == null) {
			// Result code 0 with error -200000 signals "not initialized". No native call is made.
			return new ClssKernelResult(0, -200000, 0);
		}
		return ClssKernelApi.getInstance().ClssKernelPreProcess(this.context, transParam);
	}
	
	/**
	 * Start running flow.
	 * @param termParam terminal parameters.
	 * @param transParam transaction parameters.
	 * @return ClssKernelResult object reference. Contains flow running result.
	 */
	public ClssKernelResult startFlow(ClssTermParam termParam, ClssTransParam transParam) {
		ClssKernelResult result;
		
		// The torn-record storages are attached before the context check, so they are set even
		// when the kernel is not initialized.
		historyParam.setPaypassTornCallback(ClssPaypassTornRecordStorage.getInstance());
		historyParam.setJCBTornCallback(ClssJCBTornRecordStorage.getInstance());
		if(this.context == null) {
			return new ClssKernelResult(0, -200000, 0);
		}
		// The context and the history parameters must carry these transaction parameters before
		// activation, because later continue calls receive only the context.
		this.context.setTransParam(transParam);
		this.context.setHistoryParam(historyParam);
		result = ClssKernelApi.getInstance().ClssKernelActive(this.context, termParam, transParam, historyParam, reader);
		// Return code 10 means the kernel paused after activation, so it is resumed at once with
		// online result 0 and no host data to continue into GPO.
		if(result != null && result.getRetCode() == 10) {
			//start  gpo
			result = ClssKernelApi.getInstance().ClssKernelContinue(this.context, 0, null, this.reader);
		}
		// The module compile times are logged on every flow, whatever the result.
		Log.i(TAG, getAllModuleCompileTime());
		// Only return codes 1 and 3 trigger the PAN confirmation step, and this dereference
		// assumes the kernel never returned null above, since the null check only guards the
		// continue call.
		if (result.getRetCode() == 1
			|| result.getRetCode() == 3) {
			// PAN confirm
			StringBuffer panString = new StringBuffer();
			String tmp = null;
			// Tag 5A holds the PAN and is tried first; tag 57 (track 2 equivalent data) is the
			// fallback. The first two bytes of the returned buffer are skipped as the tag header,
			// so a 10-byte buffer yields 16 hex characters.
			byte[] data = getKernelData(new int[]{0x5A});
			byte[] track2Data = getKernelData(new int[]{0x57});
			if (data != null) {
				tmp = HexDump.toHexString(data, 2, data.length - 2);
			}
			else if (track2Data != null) {
				tmp = HexDump.toHexString(track2Data, 2, track2Data.length - 2);
			}
			else {
				// With neither tag present, track 2 data is read from tag 9F6B, but only when the
				// process type is 1 and the kernel ID is 2.
				ClssProcessTypeInfo processTypeInfo = ClssKernelApi.getInstance().ClssGetProcessType(this.context);
				if (processTypeInfo != null && processTypeInfo.getProcessType() == 1 && processTypeInfo.getKernelID() == 2) {
					track2Data = getKernelData(new int[]{0x9F6B});
					if (track2Data != null) {
						// Tag 9F6B is a two-byte tag, so three header bytes are skipped here
						// instead of two.
						tmp = HexDump.toHexString(track2Data, 3, track2Data.length - 3);
					}
				}
			}
			// Hex digits are copied until the first 'F' pad nibble or 'D' field separator, so
			// "4761739001010119D22..." yields "4761739001010119". An empty result skips
			// confirmation altogether.
			if (tmp != null) {
				for (int i=0; i<tmp.length(); i++) {
					if (tmp.charAt(i) == 'F' || tmp.charAt(i) == 'D')
						break;
					panString.append(tmp.charAt(i));
				}
			}
			// Confirmation runs only when a callback was registered; the no-callback init
			// overloads therefore go straight on with the kernel result.
			if (panString.toString().length() > 0 && this.callback != null) {
				int panConfirmResult = callback.panConfirm(panString.toString());
				if (panConfirmResult != ClssKernelCallback.CLSS_CALLBACK_SUCC) {
					// A cancel from the callback maps to result 101 with -90032, and any other
					// non-success value, timeout included, maps to 102 with -90043.
					return new ClssKernelResult(panConfirmResult == ClssKernelCallback.CLSS_CALLBACK_CANCLE ? 101 : 102, 
							panConfirmResult == ClssKernelCallback.CLSS_CALLBACK_CANCLE ? -90032 : -90043, 
							0);
				}
			}
		}
		
		// The PIN is requested only for return code 3 with CVM 1, and only after the PAN has been
		// confirmed. Its failure mapping matches the PAN confirmation above.
		if(result.getRetCode() == 3 && result.getCvm() == 1 && callback != null) {
			int getPINResult = callback.getPIN();
			if (getPINResult != ClssKernelCallback.CLSS_CALLBACK_SUCC) {
				return new ClssKernelResult(getPINResult == ClssKernelCallback.CLSS_CALLBACK_CANCLE ? 101 : 102, 
						getPINResult == ClssKernelCallback.CLSS_CALLBACK_CANCLE ? -90032 : -90043, 
						0);
			}
		}
		return result;
	}
	
	/**
	 * Continue running flow.
	 * @param onlineResult the result of transaction online.
	 * @param field55Data host response information.
	 * @return ClssKernelResult object reference. Contains flow running result.
	 */
	public ClssKernelResult onlinePostProcessing(int onlineResult, byte[] field55Data) {
		if (this.context == null) {
			return new ClssKernelResult(0, -200000, 0);
		}
		// This must follow a startFlow that returned an online request on the same context. The
		// online result and field 55 data are passed to the kernel unchanged.
		return ClssKernelApi.getInstance().ClssKernelContinue(this.context, onlineResult, field55Data, reader);
	}
	
	/**
	 * Issuer update processing.
	 * @return ClssKernelResult object reference. Contains flow running result.
	 */
	public ClssKernelResult issuerUpdateProcessing() {
		if (this.context == null) {
			return new ClssKernelResult(0, -200000, 0);
		}
		return ClssKernelApi.getInstance().ClssKernelIusserUpdateProcessing(this.context, this.reader);
	}
	
	/**
	 * get Union Pay offline balance.
	 * @return Return ClssOfflineBalance object if succ, otherwise it will return null.
	 */
	public ClssOfflineBalance getUnionBalance(int number) {
		// These calls use only the reader and need no initialized context.
		return ClssKernelApi.getInstance().ClssKernelUnionOfflineBalance(reader, number);
	}
	
	/**
	 * get Union Pay offline log.
	 * @return the offline log records.
	 */
	public byte[][] getUnionOfflineLog(int logType) {
		return ClssKernelApi.getInstance().ClssKernelUnionOfflineLog(reader, logType);
	}
	
	/**
	 * Stop ClssKernel
	 */
	public void deinit() {
		if (this.context == null)
			return;
		ClssKernelApi.getInstance().ClssKernelDeinit(this.context);
		this.context = null;
	}
	
	/**
	 * Get Kernel Data
	 * @param tagList the array of int.
	 * @return the kernel data, or null if the kernel is not initialized.
	 */
	public byte[] getKernelData(int[] tagList) {
		if (this.context == null) {
			return null;
		}
		// Null is returned without a native call when the kernel is not initialized, which
		// startFlow relies on for missing tags.
		return ClssKernelApi.getInstance().ClssGetKernelData(this.context, tagList);
	}
	
	/**
	 * Get Kernel Data
	 * @param tagList the byte array.
	 * @return the kernel data, or null if the kernel is not initialized.
	 */
	public byte[] getKernelData(byte[] tagList) {
		if (this.context == null) {
			return null;
		}
		// The byte form is parsed into tag numbers first, so both overloads reach the same native
		// query.
		List<Integer> tags = Tlv.getAllTag(tagList);
		int[] tagArray = new int[tags.size()];
		for (int i = 0; i < tagArray.length; i++) {
			tagArray[i] = tags.get(i);
		}
		return ClssKernelApi.getInstance().ClssGetKernelData(this.context, tagArray);
	}
	/**
	 * @deprecated 
	 * Add Reader AID parameter.
	 * @param filename the file path.
	 * @param config structure data of AID parameter.
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	@Deprecated
	public int addAID(String filename, ClssConfig config) {
		return ClssKernelApi.getInstance().AidWrite(filename, config);
	}
	
	/**
	 * @deprecated 
	 * Add Reader CAPK parameter.
	 * @param filename the file path.
	 * @param capk structure data of CAPK parameter.
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	@Deprecated
	public int addCAPK(String filename, ClssCapk capk) {
		return ClssKernelApi.getInstance().CapkWrite(filename, capk);
	}
	
	/**
	 * Clear up AID parameter file
	 * @param filename parameter file path
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int clearAIDs(String filename) {
	    return ClssKernelApi.getInstance().AidClear(filename);
	}
	
	/**
     * Clear up CAPK parameter file
     * @param filename parameter file path
     * @return 0: succ, Other failed,Reference ClssErrCode.
     */
    public int clearCAPKs(String filename) {
        return ClssKernelApi.getInstance().CapkClear(filename);
    }
	
	/**
	 * @deprecated 
	 * Read AID data
	 * @param filename parameter file path
	 * @param kernelID kernel ID
	 * @param aid Index value
	 * @return Return ClssConfig object if succ, otherwise it will return null.
	 */
	@Deprecated
	public ClssConfig readAID(String filename, int kernelID, byte[] aid) {
		return ClssKernelApi.getInstance().AidRead(filename, kernelID, aid);
	}
	
	/**
	 * @deprecated 
	 * Read AID data
	 * @param filename parameter file path
	 * @param kernelID kernel ID
	 * @param aid Index value
	 * @return Return byte[] array if succ, otherwise it will return null.
	 */
	@Deprecated
	public byte[] readAIDByteArray(String filename, int kernelID, byte[] aid) {
		return ClssKernelApi.getInstance().AidReadPacketByteArray(filename, kernelID, aid);
	}
	
	/**
	 * @deprecated 
	 * Read AID data,get hexString format
	 * @param filename parameter file path
	 * @param kernelID kernel ID
	 * @param aid Index value
	 * @return Return hexString format if succ, otherwise it will return null.
	 */
	@Deprecated
	public String readAIDString(String filename, int kernelID, byte[] aid) {
		return ClssKernelApi.getInstance().AidReadPacketString(filename, kernelID, aid);
	}
	
	/**
	 *  Read all AID data ,get  hexString format
	 * @param filename parameter file path
	 * @return Return String[] array if succ, otherwise it will return null.
	 */
	public  String[] readAIDStringAll(String filename) {
	    return ClssKernelApi.getInstance().AidReadPacketStringAll(filename);
	}
	/**
	 * @deprecated 
	 * Read CAPK data
	 * @param filename parameter file path
	 * @param rid AID rid
	 * @param index Index value
	 * @return Return ClssCapk object if succ, otherwise it will return null.
	 */
	@Deprecated
	public ClssCapk readCAPK(String filename, byte[] rid, int index) {
		return ClssKernelApi.getInstance().CapkRead(filename, rid, index);
	}
	
	/**
	 * @deprecated 
	 * Read CAPK data
	 * @param filename parameter file path
	 * @param rid AID rid
	 * @param index Index value
	 * @return Return byte[] array if succ, otherwise it will return null.
	 */
	@Deprecated
	public byte[] readCAPKByteArray(String filename, byte[] rid, int index) {
		return ClssKernelApi.getInstance().CapkReadPackByteArray(filename, rid, index);
	}
	
	/**
	 * @deprecated 
	 * Read CAPK data,get hexString format
	 * @param filename parameter file path
	 * @param rid AID rid
	 * @param index Index value
	 * @return Return hexString format if succ, otherwise it will return null.
	 */
	@Deprecated
	public String readCAPKString(String filename, byte[] rid, int index) {
		return ClssKernelApi.getInstance().CapkReadPackString(filename, rid, index);
	}
	public String[] readCAPKStringAll(String filename) {
	    return ClssKernelApi.getInstance().CapkReadPacketStringAll(filename);
	}
	/**
	 * Delete AID data
	 * @param filename parameter file path
	 * @param aid Index value
	 * @param kernelID kernel ID
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int delAID(String filename, byte[] aid, int kernelID) {
		return  ClssKernelApi.getInstance().AidDelete(filename, aid, kernelID);
	
	}
	
	/**
	 * Delete CAPK data
	 * @param filename parameter file path
	 * @param rid AID rid
	 * @param index Index value
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int delCAPK(String filename, byte[] rid, int index) {
		return ClssKernelApi.getInstance().CapkDelete(filename, rid, index);
	}
	
	/**
	 * Add AID parameter.
	 * @param filename the file path.
	 * @param tlvData the tlv data.
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int addAID(String filename, byte[] tlvData) {
		return ClssKernelApi.getInstance().AidWrite(filename, tlvData);
	}
	
	/**
	 * Add CAPK parameter.
	 * @param filename the file path.
	 * @param tlvData tlv data.
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int addCAPK(String filename, byte[] tlvData) {
		return ClssKernelApi.getInstance().CapkWrite(filename, tlvData);
	}

	
	/**
	 * Add AID parameter.
	 * @param filename the file path.
	 * @param tlvData the tlv data.
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int addAID(String filename, String tlvData) {
		return ClssKernelApi.getInstance().AidWrite(filename, tlvData);
	}
	
	/**
	 * Add CAPK parameter.
	 * @param filename the file path.
	 * @param tlvData tlv data.
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int addCAPK(String filename, String tlvData) {
		return ClssKernelApi.getInstance().CapkWrite(filename, tlvData);
	}
	
	/**
	 * Add CRL.
	 * @param filename the file path.
	 * @param CRLData CRL data.
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int addCRL(String filename, ClssCRLData CRLData) {
		return ClssKernelApi.getInstance().CRLWrite(filename, CRLData);
	}
	
	/**
	 * Read CRL.
	 * @param filename the file path.
	 * @return CRL reference.
	 */
	public ClssCRLData[] readCRL(String filename) {
		return ClssKernelApi.getInstance().CRLRead(filename);
	}
	
	/**
	 * Clear CRL list.
	 * @param filename the file path.
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int clearCRL(String filename) {
		return ClssKernelApi.getInstance().CRLClear(filename);
	}
	
	/**
	 * Add CardBlkData.
	 * @param filename the file path.
	 * @param blkdata CardBlkData data.
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int addCardBlk(String filename, ClssCardBlkData blkdata) {
		return ClssKernelApi.getInstance().CardBlkWrite(filename, blkdata);
	}
	
	/**
	 * Read CardBlk.
	 * @param filename the file path.
	 * @return CardBlk reference.
	 */
	public ClssCardBlkData[] readCardBlk(String filename) {
		return ClssKernelApi.getInstance().CardBlkRead(filename);
	}
	
	/**
	 * Clear CardBlk list.
	 * @param filename the file path.
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int clearCardBlk(String filename) {
		return ClssKernelApi.getInstance().CardBlkClear(filename);
	}
	
	/**
	 * Add DRL list.
	 * @param filename the file path.
	 * @param drldata DRL data.
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int addDrl(String filename, ClssDRLData drldata) {
		return ClssKernelApi.getInstance().DRLWrite(filename, drldata);
	}
	
	/**
	 * Read DRL list.
	 * @param filename the file path.
	 * @return DRL reference.
	 */
	public ClssDRLData[] readDrl(String filename) {
		return ClssKernelApi.getInstance().DRLRead(filename);
	}
	
	/**
	 * Clear DRL list.
	 * @param filename the file path.
	 * @return 0: succ, Other failed,Reference ClssErrCode.
	 */
	public int clearDrl(String filename) {
		return ClssKernelApi.getInstance().DRLClear(filename);
	}
	
	/**
	 * Get SmartKernel Version
	 * @return Version string.
	 */
	public String getVersionInfo() {
		return "SmartKernel JAR Version:3.00 Release | " + ClssKernelApi.getInstance().ClssKernelVersion();
	}
	
	/**
	 * Get SmartKernel change log
	 * @return ChangeLog string.
	 */
	public String getChangeLog() {
		return "SmartKernel JAR Change Log:"
				+ "\r\n[SmartKernel JAR Version:3.00 Release]"
				+ "\r\n1.Add jcb"
				+ "\r\n[SmartKernel JAR Version:2.00 Release]"
				+ "\r\n1.Add discover"
				+ "\r\n[SmartKernel JAR Version:1.00 Release]"
				+ "\r\n1.The first version.\r\n"
				+ ClssKernelApi.getInstance().ClssKernelGetChangeLog();
	}
	
	/***
	 * Set Reader Module Info,Callback Reader Interface Info 
	 * @param reader  Reader
	 */
	public void setReader(Reader reader) {
		this.reader = reader;
	}
	
	/**
	 * Clear up all torn log data
	 */
	public void clearTornRecord() {
		// Both PayPass and JCB torn-record stores are cleared together; the stores are singletons
		// shared with every ClssKernel instance.
		ClssPaypassTornRecordStorage.getInstance().clearAll();
		ClssJCBTornRecordStorage.getInstance().clearAll();
	}
	
	/**
	 * Register a Reader AID for the given kernel
	 * @param aid Reader AID
	 * @param kernelID Kernel ID
	 * @return true: Succ, false: failed
	 */
	public boolean registKernelAID(byte[] aid, int kernelID) {
		if (this.context == null) {
			return false;
		}
		return ClssKernelApi.getInstance().ClssKernelRegistKernelAID(this.context, aid, kernelID);
	}
	/**
	 * Set the Drl file path during the running flow
	 * @param drlFile  DRL file path
	 * @return true: Succ, false: failed
	 */
	public boolean setDrlFile(String drlFile) {
		if (this.context == null) {
			return false;
		}
		// The native call reports 0 on success; any other value becomes false.
		return 0 == ClssKernelApi.getInstance().ClssKernelSetDrlFile(this.context, drlFile);
	}
	/**
	 * Get current Kernel process info
	 * @return Object
	 */
	public ClssProcessTypeInfo getProcessTypeInfo() {
		if (this.context == null) {
			return null;
		}
		return ClssKernelApi.getInstance().ClssGetProcessType(this.context);
	}
	/**
	 * Get the specified Kernel module version  
	 * @param kernelID  kernel ID
	 * @return String
	 */
	
	
	public String getKernelVersionInfo(int kernelID) {
		return  ClssKernelApi.getInstance().ClssKernelModuleVersion(kernelID);
	}
	/**
	 *  Get compile time of all module
	 * @return String
	 */
	public String getAllModuleCompileTime() {
		// The jar build stamp is a fixed string, and module times are appended from the native
		// layer.
		return "SmartKernel jar ( Jan 28 2021 08:59:58 )"+"\r\n"
				 + ClssKernelApi.getInstance().ClssKernelMouleCompileTime()
				 + "\r\n";
	}
	/**
	 * Debug Log switch logCtrl  0: close, 1: open
	 */
	public void debugLogSwitch(boolean val) {
		// The boolean is converted to the 0 or 1 switch value the native layer expects.
		ClssKernelApi.getInstance().ClssKernelLogSwitch(val==true ? 1 : 0);
	}
	/**
	 * get card data
	 * @param tag card data ID
	 * @return byte[]
	 */
	public byte[] getCardData(int tag) {
		if (this.context == null) {
			return null;
		}
		return ClssKernelApi.getInstance().ClssGetCardData(this.context, reader, tag);
	}
	/**
	 * get RupayServiceReleatedData data using the AID file.
	 * @param aidFile the AID file path
	 * @param servicecombi  the ClssRupayServiceCombi Object
	 * @return ClssRupayServiceReleatedData
	 */
	public ClssRupayServiceReleatedData getRupayServiceReleatedData(String aidFile, ClssRupayServiceCombi servicecombi) {
		// The AID file variant works without an initialized context and reads through the current
		// reader.
		return ClssKernelApi.getInstance().ClssKernelRupayServiceReleatedData(aidFile, this.reader,servicecombi);
	}
	/**
	 * get RupayServiceReleatedData data,Direct processing with AID list.
	 * @param aids The array of AID byte arrays.
	 * @param servicecombi  the ClssRupayServiceCombi Object
	 * @return ClssRupayServiceReleatedData
	 */
	public ClssRupayServiceReleatedData getRupayServiceReleatedData(byte[][] aids, ClssRupayServiceCombi servicecombi) {
		return ClssKernelApi.getInstance().ClssKernelRupayServiceReleatedDataEx(aids, this.reader,servicecombi);
	}
}
