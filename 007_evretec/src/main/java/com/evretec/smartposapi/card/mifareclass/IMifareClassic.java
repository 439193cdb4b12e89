/*
 * Wraps the inherited native MIFARE Classic calls in one lazily created shared instance.
 * Status-returning methods pass the native int to throwErrIfRespCodeNotSuccessMifare and return
 * true only if that call returns normally. Increase, decrease and restore each run their native
 * step and then a transfer on the same block.
 */
package com.evretec.smartposapi.card.mifareclass;

import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.apiservice.card.mifare.AbsMifareNative;

public class IMifareClassic extends AbsMifareNative {
	private static IMifareClassic INSTANCE = null;

	private IMifareClassic() {

	}

	public static IMifareClassic getInstance() {
		if (INSTANCE == null) {
			synchronized (IMifareClassic.class) {
				if (INSTANCE == null) {
					INSTANCE = new IMifareClassic();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * A native status of 0 maps to true; any other value maps to false, and no exception is raised
	 * for it.
	 */
	public boolean init() throws SDKException {
		int result = MifareCommonInit();
		if (result == 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean certificationWithExternalKey(byte keyType, byte[] uid, byte keyBlock, byte[] key)
			throws SDKException, MifareDriverException {

		// The key, block and uid go to the native layer together with the uid's length cast to a
		// byte, so a null uid throws NullPointerException before any native call.
		int result = MifareClassicAuthenticate(keyType, keyBlock, key, uid, (byte) uid.length);
		throwErrIfRespCodeNotSuccessMifare(result);
		return true;
	}

	public byte[] read(byte block) throws SDKException, MifareDriverException {
		return MifareClassicRead(block);
	}

	public boolean write(byte block, byte[] data) throws SDKException, MifareDriverException {
		int result = MifareClassicWrite(block, data);
		throwErrIfRespCodeNotSuccessMifare(result);
		return true;
	}

	public boolean increase(byte block, byte[] data) throws SDKException, MifareDriverException {
		int result = MifareClassicIncrement(block, data);
		// The transfer runs only when the increment returns 0, so a failed increment's own code is
		// what gets checked.
		if (result == 0) {
			result = MifareClassicTransfer(block);
		}

		throwErrIfRespCodeNotSuccessMifare(result);
		return true;
	}

	public boolean decrease(byte block, byte[] data) throws SDKException, MifareDriverException {

		int result = MifareClassicDecrement(block, data);
		if (result == 0) {
			result = MifareClassicTransfer(block);
		}

		throwErrIfRespCodeNotSuccessMifare(result);
		return true;
	}

	public boolean backup(byte srcBlock, byte desBlock) throws SDKException, MifareDriverException {
		byte[] result = MifareClassicRead(srcBlock);
		// 0xFF is the status used when the source read returns null: the write is then skipped and
		// 0xFF goes to the check.
		int respCode = 0xFF;
		if (result != null) {
			respCode = MifareClassicWrite(desBlock, result);
		}

		throwErrIfRespCodeNotSuccessMifare(respCode);
		return true;
	}

	public boolean restore(byte block) throws SDKException, MifareDriverException {
		int result = MifareClassicRestore(block);
		if (result == 0) {
			result = MifareClassicTransfer(block);
		}

		throwErrIfRespCodeNotSuccessMifare(result);
		return true;
	}

	public boolean transfer(byte block) throws SDKException, MifareDriverException {
		int result = MifareClassicTransfer(block);
		throwErrIfRespCodeNotSuccessMifare(result);
		return true;
	}

}
