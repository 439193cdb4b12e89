package com.lordador.clsskernel;

import com.lordador.callback.Reader;

/**
 * Host stand-in for the contactless kernel's JNI face, which the tree lacks. Like a native method
 * on the host, every call returns its type's default (null, 0, false). A test may install a
 * subclass through setInstance to play the kernel's part.
 */
public class ClssKernelApi {

	private static ClssKernelApi instance = new ClssKernelApi();

	protected ClssKernelApi() {
	}

	public static ClssKernelApi getInstance() {
		return instance;
	}

	/** Host hook: replaces the kernel stand-in that getInstance returns. */
	public static void setInstance(ClssKernelApi api) {
		instance = api;
	}

	public ClssKernelContext ClssKernelInit(String aidFile, String capkFile, String crlFile, String cardBlkFile) { return null; }
	public ClssKernelContext ClssKernelInitEx(byte[][] aids, String capkFile, String crlFile, String cardBlkFile) { return null; }
	public void ClssKernelDeinit(ClssKernelContext context) { }
	public ClssKernelResult ClssKernelPreProcess(ClssKernelContext context, ClssTransParam transParam) { return null; }
	public ClssKernelResult ClssKernelActive(ClssKernelContext context, ClssTermParam termParam, ClssTransParam transParam,
			ClssTransHistoryParam historyParam, Reader reader) { return null; }
	public ClssKernelResult ClssKernelContinue(ClssKernelContext context, int onlineResult, byte[] field55Data, Reader reader) { return null; }
	public ClssKernelResult ClssKernelIusserUpdateProcessing(ClssKernelContext context, Reader reader) { return null; }
	public ClssProcessTypeInfo ClssGetProcessType(ClssKernelContext context) { return null; }
	public ClssOfflineBalance ClssKernelUnionOfflineBalance(Reader reader, int number) { return null; }
	public byte[][] ClssKernelUnionOfflineLog(Reader reader, int logType) { return null; }
	public byte[] ClssGetKernelData(ClssKernelContext context, int[] tagList) { return null; }
	public byte[] ClssGetCardData(ClssKernelContext context, Reader reader, int tag) { return null; }
	public boolean ClssKernelRegistKernelAID(ClssKernelContext context, byte[] aid, int kernelID) { return false; }
	public int ClssKernelSetDrlFile(ClssKernelContext context, String drlFile) { return 0; }

	public int AidWrite(String filename, ClssConfig config) { return 0; }
	public int AidWrite(String filename, byte[] tlvData) { return 0; }
	public int AidWrite(String filename, String tlvData) { return 0; }
	public int AidClear(String filename) { return 0; }
	public int AidDelete(String filename, byte[] aid, int kernelID) { return 0; }
	public ClssConfig AidRead(String filename, int kernelID, byte[] aid) { return null; }
	public byte[] AidReadPacketByteArray(String filename, int kernelID, byte[] aid) { return null; }
	public String AidReadPacketString(String filename, int kernelID, byte[] aid) { return null; }
	public String[] AidReadPacketStringAll(String filename) { return null; }

	public int CapkWrite(String filename, ClssCapk capk) { return 0; }
	public int CapkWrite(String filename, byte[] tlvData) { return 0; }
	public int CapkWrite(String filename, String tlvData) { return 0; }
	public int CapkClear(String filename) { return 0; }
	public int CapkDelete(String filename, byte[] rid, int index) { return 0; }
	public ClssCapk CapkRead(String filename, byte[] rid, int index) { return null; }
	public byte[] CapkReadPackByteArray(String filename, byte[] rid, int index) { return null; }
	public String CapkReadPackString(String filename, byte[] rid, int index) { return null; }
	public String[] CapkReadPacketStringAll(String filename) { return null; }

	public int CRLWrite(String filename, ClssCRLData crlData) { return 0; }
	public ClssCRLData[] CRLRead(String filename) { return null; }
	public int CRLClear(String filename) { return 0; }
	public int CardBlkWrite(String filename, ClssCardBlkData blkData) { return 0; }
	public ClssCardBlkData[] CardBlkRead(String filename) { return null; }
	public int CardBlkClear(String filename) { return 0; }
	public int DRLWrite(String filename, ClssDRLData drlData) { return 0; }
	public ClssDRLData[] DRLRead(String filename) { return null; }
	public int DRLClear(String filename) { return 0; }

	public String ClssKernelVersion() { return null; }
	public String ClssKernelGetChangeLog() { return null; }
	public String ClssKernelModuleVersion(int kernelID) { return null; }
	public String ClssKernelMouleCompileTime() { return null; }
	public void ClssKernelLogSwitch(int logCtrl) { }

	public ClssRupayServiceReleatedData ClssKernelRupayServiceReleatedData(String aidFile, Reader reader,
			ClssRupayServiceCombi serviceCombi) { return null; }
	public ClssRupayServiceReleatedData ClssKernelRupayServiceReleatedDataEx(byte[][] aids, Reader reader,
			ClssRupayServiceCombi serviceCombi) { return null; }
}
