/*
 * Exposes tag operations through one lazily created shared instance, and each method passes its
 * arguments straight to a native call inherited from AbsMifareNative, returning that call's raw
 * int status or byte array unchanged. Only initialize runs the common native setup, so it comes
 * before the other calls.
 */
package com.evretec.smartposapi.card.icode;

import com.evretec.smartposapi.apiservice.card.mifare.AbsMifareNative;

public class IIcode extends AbsMifareNative {
	private static IIcode INSTANCE = null;

	private IIcode() {

	}

	/**
	 * The lock is taken only while INSTANCE is still null, and the inner re-check stops two
	 * threads that both passed the outer check from each creating an instance.
	 */
	public static IIcode getInstance() {
		if (INSTANCE == null) {
			synchronized (IIcode.class) {
				if (INSTANCE == null) {
					INSTANCE = new IIcode();
				}
			}
		}
		return INSTANCE;
	}

	public int initialize(byte type1, byte type2) {
		// The common setup's return value is discarded; only the status from MifareIcodeInitialize
		// reaches the caller.
		MifareCommonInit();
		return MifareIcodeInitialize(type1, type2);
	}

	public int deinitialize(byte type) {
		return MifareIcodeDeinitialize(type);
	}

	public byte[] inventory(byte flags, byte slotCount, byte[] mask, byte maskLength) {
		return MifareIcodeInventory(flags, slotCount, mask, maskLength);
	}

	public int sendStayQuiet(byte[] uid) {
		return MifareIcodeSendStayQuiet(uid);
	}

	public int selectPicc(byte[] uid) {
		return MifareIcodeSelectPicc(uid);
	}

	public byte[] getPiccSystemInformation(byte[] uid) {
		return MifareIcodeGetPiccSystemInformation(uid);
	}

	public byte[] readSingleBlock(byte[] request) {
		return MifareIcodeReadSingleBlock(request);
	}

	public byte[] readMultipleBlocks(byte[] uid, byte firstBlock, byte blockCount) {
		return MifareIcodeReadMultipleBlocks(uid, firstBlock, blockCount);
	}

	public int writeSingleBlock(byte[] uid, byte block, byte[] data) {
		return MifareIcodeWriteSingleBlock(uid, block, data);
	}

}
