package com.evretec.smartposapi.card.mifareplus;

import com.evretec.command.nfc.NfcCardCommand;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.apiservice.card.mifare.AbsMifareNative;
import com.evretec.smartposapi.card.rf.RFSearchResultInfo;

/**
 * Mifare Plus over the smartpos service's native card engine (IMifareNative), the native path of
 * command.nfc.MifarePlusDriver. The key type, key number and mode of the last authentication are
 * kept and used by the block and value operations that follow it, as the card's session is.
 */
public class IMifarePlus extends AbsMifareNative {
	/** Status the card search reports when a card is in the field. */
	private static final byte DETECTED_CARD = 0x04;

	private static IMifarePlus INSTANCE = null;

	private byte keyType;
	private byte keyNo;
	private byte authMode;
	private int block;

	private IMifarePlus() {
	}

	public static IMifarePlus getInstance() {
		if (INSTANCE == null) {
			synchronized (IMifarePlus.class) {
				if (INSTANCE == null) {
					INSTANCE = new IMifarePlus();
				}
			}
		}
		return INSTANCE;
	}

	public boolean init() throws MifareDriverException {
		throwErrIfRespCodeNotSuccessMifare(MifareCommonInit());
		return true;
	}

	/** The card in the field, or null when there is none. */
	public RFSearchResultInfo checkCard() throws SDKException {
		RFSearchResultInfo info = NfcCardCommand.getInstance().queryCardStatus((byte) 0, (byte) 1, true);
		return info != null && info.getCardStatus() == DETECTED_CARD ? info : null;
	}

	/** Activates the card (ISO 14443-4) and returns its answer. */
	public byte[] active() throws SDKException {
		return NfcCardCommand.getInstance().readCardApdu();
	}

	/**
	 * The card is the one selected by checkCard (snr is not sent again); PCDModeMF goes as the
	 * command and its first byte as the mode. The engine answers the rows status, PCD
	 * capabilities 1, PCD capabilities 2 and KMF; null when it gives no answer.
	 */
	public IMifarePlusAuthInfo authenticate(byte block, byte keyNo, byte keyType, byte[] snr, byte[] keyV,
			byte[] keyInfo, byte[] PCDModeMF) {
		byte mode = PCDModeMF == null || PCDModeMF.length == 0 ? 0 : PCDModeMF[0];
		byte[][] rows = MifarePlusAuthenticate(keyType, keyNo, mode, block & 0xFF, keyV, keyInfo, PCDModeMF);
		if (rows == null || rows.length == 0 || rows[0] == null || rows[0].length == 0) {
			return null;
		}
		this.keyType = keyType;
		this.keyNo = keyNo;
		this.authMode = mode;
		this.block = block & 0xFF;
		return new IMifarePlusAuthInfo(rows[0][0], row(rows, 1), row(rows, 2), row(rows, 3));
	}

	private static byte[] row(byte[][] rows, int i) {
		return rows.length > i ? rows[i] : null;
	}

	public boolean writeKey(byte blockNo, byte[] infoKey, byte[] value) throws MifareDriverException {
		byte number = infoKey == null || infoKey.length == 0 ? 0 : infoKey[0];
		throwErrIfRespCodeNotSuccessMifare(MifarePlusWritePerso(number, blockNo & 0xFF, value));
		return true;
	}

	public boolean finishWriteKey(byte blockNo) throws MifareDriverException {
		throwErrIfRespCodeNotSuccessMifare(MifarePlusCommitPerso(blockNo));
		return true;
	}

	/**
	 * Mifare Plus SL3 command codes: write 0xA0 and read 0x30, plus 0x01 for a MAC on the answer
	 * and 0x02 for plain (not encrypted) data.
	 */
	private static byte code(int base, boolean cmac, boolean encod) {
		return (byte) (base | (cmac ? 0x01 : 0) | (encod ? 0 : 0x02));
	}

	public boolean write(boolean cmac, boolean encod, boolean padding, byte[] key, byte index, byte[] data)
			throws MifareDriverException {
		throwErrIfRespCodeNotSuccessMifare(
				MifarePlusWrite(keyType, keyNo, authMode, block + index, code(0xA0, cmac, encod), data));
		return true;
	}

	/** Status byte, then the block data. */
	public byte[] read(boolean cmac, boolean encod, boolean padding, byte[] key, byte index) {
		return MifarePlusRead(keyType, keyNo, authMode, block + index, code(0x30, cmac, encod));
	}

	/** Mifare Plus increment (0xB0 plain / 0xB1 encrypted), then transfer to the same block. */
	public boolean increase(boolean encod, byte[] key, byte[] data) throws MifareDriverException {
		byte cmd = (byte) (encod ? 0xB1 : 0xB0);
		int result = MifarePlusIncrement(cmd, block, data);
		if (result == 0) {
			result = MifarePlusTransfer(cmd, block);
		}
		throwErrIfRespCodeNotSuccessMifare(result);
		return true;
	}

	/** Mifare Plus decrement (0xB2 plain / 0xB3 encrypted), then transfer to the same block. */
	public boolean decrease(boolean encod, byte[] key, byte[] data) throws MifareDriverException {
		byte cmd = (byte) (encod ? 0xB3 : 0xB2);
		int result = MifarePlusDecrement(cmd, block, data);
		if (result == 0) {
			result = MifarePlusTransfer(cmd, block);
		}
		throwErrIfRespCodeNotSuccessMifare(result);
		return true;
	}

	/** From the engine's version answer: card type, then security level; null without an answer. */
	public IMifarePlusCardStatus getCardStatus() {
		byte[] version = MifareCommonGetVersion();
		if (version == null || version.length < 2) {
			return null;
		}
		return new IMifarePlusCardStatus(version[0], version[1]);
	}
}
