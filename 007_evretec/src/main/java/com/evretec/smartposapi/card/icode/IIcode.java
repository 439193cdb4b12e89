package com.evretec.smartposapi.card.icode;

import com.evretec.smartposapi.apiservice.card.mifare.AbsMifareNative;

/**
 * Singleton wrapper that forwards each ISO 15693 call straight to the native methods of
 * AbsMifareNative, with no checks of its own.
 */
public class IIcode extends AbsMifareNative {
	private static IIcode INSTANCE = null;

	private IIcode() {

	}

	public static IIcode getInstance() {
		// Double-checked locking; INSTANCE is not volatile, so only the synchronized block
		// guarantees a single construction.
		if (INSTANCE == null) {
			synchronized (IIcode.class) {
				if (INSTANCE == null) {
					INSTANCE = new IIcode();
				}
			}
		}
		return INSTANCE;
	}

	@Override
	public int initialize(byte type1, byte type2) {
		// The common init runs on every initialize call, before the ICODE-specific init with the
		// two type bytes.
		MifareCommonInit();
		return MifareIcodeInitialize(type1, type2);
	}

	@Override
	public int deinitialize(byte type) {
		return MifareIcodeDeinitialize(type);
	}

	@Override
	public byte[] inventory(byte flags, byte slotCount, byte[] mask, byte maskLength) {
		return MifareIcodeInventory(flags, slotCount, mask, maskLength);
	}

	@Override
	public int sendStayQuiet(byte[] uid) {
		return MifareIcodeSendStayQuiet(uid);
	}

	@Override
	public int selectPicc(byte[] uid) {
		return MifareIcodeSelectPicc(uid);
	}

	@Override
	public byte[] getPiccSystemInformation(byte[] uid) {
		return MifareIcodeGetPiccSystemInformation(uid);
	}

	@Override
	public byte[] readSingleBlock(byte[] request) {
		return MifareIcodeReadSingleBlock(request);
	}

	@Override
	public byte[] readMultipleBlocks(byte[] uid, byte firstBlock, byte blockCount) {
		return MifareIcodeReadMultipleBlocks(uid, firstBlock, blockCount);
	}

	@Override
	public int writeSingleBlock(byte[] uid, byte block, byte[] data) {
		return MifareIcodeWriteSingleBlock(uid, block, data);
	}

}
