package com.evretec.command.nfc;

import com.evretec.command.AbsCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.TransferManager;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.mifareplus.IMifarePlus;
import com.evretec.smartposapi.card.mifareplus.IMifarePlusAuthInfo;
import com.evretec.smartposapi.card.mifareplus.IMifarePlusCardStatus;
import com.evretec.smartposapi.card.rf.MifarePlusCommInfo;
import com.evretec.smartposapi.card.rf.RFSearchResultInfo;
import com.evretec.smartposapi.icc.Icc;

/**
 * Singleton wrapper for the MifarePlus card commands. Each public method first tries the native
 * IMifarePlus path and otherwise sends a 0x5F-class command through TransferManager. Status codes:
 * 0x00 means success, 0x01 comes from the native paths, and 0xFF means the reply carried no data.
 */
public class MifarePlusDriver extends AbsCommand {
	// Debug TAG
	private final String tag = "CmdMifarePlusDriver";

	private static MifarePlusDriver instance = null;

	/**
	 * Returns the shared MifarePlusDriver instance.
	 * 
	 * @return the singleton instance
	 */
	public static MifarePlusDriver getInstance() {
		// Double-checked lazy initialisation. The second null check inside the lock stops two
		// threads that both saw null from each building their own instance.
		if (instance == null) {
			synchronized (MifarePlusDriver.class) {
				if (instance == null) {
					instance = new MifarePlusDriver();
				}
			}
		}
		return instance;
	}

	/**
	 * MifarePlusDriver directory constructor.<br>
	 * Specify this constructor as private to protect the construction of
	 * MifarePlusDriver class.
	 */
	private MifarePlusDriver() {
	}

	/**
	 * MifarePlus initial device
	 * 
	 * @return
	 *         <ul>
	 *         <li>0x00: operation is well done
	 *         <li>0x01: operation is failed
	 *         </ul>
	 * @throws SDKException
	 */
	public byte init2() throws SDKException {

		// if sypport native method
		if (IMifarePlus.getInstance().isSupportedNative()) {

			try {
				// On the native path, a boolean result is mapped onto the same 0/1 status byte the
				// command path returns. Driver exceptions are rethrown as SDKException carrying
				// the driver's error code.
				boolean b = IMifarePlus.getInstance().init();
				return b ? (byte) 0 : (byte) 1;

			} catch (MifareDriverException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}

		}

		// else @method
		byte cmd[] = { 0x5F, 0x01 };
		byte vin[] = null;

		// Every command path uses a 2000 timeout and passes 0 as the final transceive argument. A
		// non-OK terminal response code is always turned into an SDKException, not a status byte.
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,
				vin, 2000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(rsp.getResponseCode())) {
			/* check response validity */
			byte[] vbfRsp = rsp.getData();
			// The first data byte is the card-level status. An empty or null reply is reported as
			// 0xFF, not by throwing.
			if (isValidResponse(vbfRsp)) {
				return vbfRsp[0];
			} else {

				return (byte) 0xFF;
			}
		} else {
			/* command execute failure */
			throw new SDKException(rsp.getResponseCode());
		}
	}

	/**
	 * MifarePlus check card
	 * <p>
	 * Detect the Mifare PLUS card position in the space
	 * 
	 * @return MifarePlusCommInfo object whose response code is 0x00 when the
	 *         operation is well done
	 * @throws SDKException
	 */
	public MifarePlusCommInfo checkCard2() throws SDKException {

		// if sypport native method
		if (IMifarePlus.getInstance().isSupportedNative()) {
			// A null search result means no card was found. It is reported as status 1, and snr,
			// atqa and sak are left unset.
			RFSearchResultInfo info = IMifarePlus.getInstance().checkCard();
			MifarePlusCommInfo result = new MifarePlusCommInfo();

			if (info != null) {
				result.setAtqa(info.getATQA());
				result.setSnr(info.getSerialNumber());
				result.setSak(info.getInfo());
				result.setRespCode((byte) 0);
			} else {
				result.setRespCode((byte) 1);
			}

			return result;
		} 
		
		// else @method
		byte cmd[] = { 0x5F, 0x02 };
		MifarePlusCommInfo result = new MifarePlusCommInfo();
		byte vin[] = null;

		/* Forward the apdu to Nfc layer */
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,
				vin, 2000, 0);

		/* parse the response information */
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(rsp.getResponseCode())) {
			/* Parse the response string */
			byte[] vbfRsp = rsp.getData();
			if (isValidResponse(vbfRsp)) {
				// After the status byte the reply holds three length-prefixed fields in a fixed
				// order: serial number, ATQA, then SAK. Each read starts at the previous field's
				// nextOffset, so their order must match the sender's.
				if (vbfRsp[0] == 0x00) {
					int offset = 1;
					ParsedBuffer pb = null;

					/* Get data element */
					pb = getLLVARBuffer(vbfRsp, offset);
					result.setSnr(pb.data);

					pb = getLLVARBuffer(vbfRsp, pb.nextOffset);
					result.setAtqa(pb.data);

					pb = getLLVARBuffer(vbfRsp, pb.nextOffset);
					result.setSak(pb.data);
				}
			}
			// The status byte is copied even when it is non-zero, so callers can see the card's
			// own error code. In that case the card fields stay unset.
			result.setRespCode(vbfRsp[0]);
			return result;
		} else {
			/* command execute failure */
			throw new SDKException(rsp.getResponseCode());
		}
	}

	/**
	 * MifarePlus active
	 * 
	 * @return MifarePlusCommInfo object whose response code is 0x00 when the
	 *         operation is well done
	 * @throws SDKException
	 */
	public MifarePlusCommInfo active2() throws SDKException {

		// if sypport native method
		if (IMifarePlus.getInstance().isSupportedNative()) {

			byte[] ats = IMifarePlus.getInstance().active();
			MifarePlusCommInfo result = new MifarePlusCommInfo();

			// A null ATS from the native driver is the only failure signal here, and it is
			// reported as status 1.
			if (ats != null) {
				result.setRespCode((byte) 0);
				result.setAts(ats);
			} else {
				result.setRespCode((byte) 1);
			}

			return result;

		}

		// else @method
		byte cmd[] = { 0x5F, 0x03 };
		MifarePlusCommInfo result = new MifarePlusCommInfo();
		byte vin[] = null;

		/* Forward the apdu to Nfc layer */
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,
				vin, 2000, 0);

		/* parse the response information */
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(rsp.getResponseCode())) {
			/* Parse the response string */
			byte[] vbfRsp = rsp.getData();
			if (isValidResponse(vbfRsp)) {
				// On success the reply carries one length-prefixed field, the ATS, right after the
				// status byte.
				if (vbfRsp[0] == 0x00) {
					int offset = 1;
					ParsedBuffer pb = null;

					/* Get data element */
					pb = getLLVARBuffer(vbfRsp, offset);
					result.setAts(pb.data);
				}
			}
			result.setRespCode(vbfRsp[0]);
			return result;
		} else {
			/* command execute failure */
			throw new SDKException(rsp.getResponseCode());
		}
	}

	/**
	 * MifarePlus authenticate
	 * 
	 * @return MifarePlusCommInfo object whose response code is 0x00 when the
	 *         operation is well done
	 * @throws SDKException
	 */
	public MifarePlusCommInfo authenticate2(byte block, byte keyNo,
			byte keyType, byte[] snr, byte[] keyV, byte[] keyInfo,
			byte[] PCDModeMF) throws SDKException {

		// if sypport native method
		if (IMifarePlus.getInstance().isSupportedNative()) {
			IMifarePlusAuthInfo info = IMifarePlus.getInstance()
					.authenticate(block, keyNo, keyType, snr, keyV, keyInfo,
							PCDModeMF);
			MifarePlusCommInfo result = new MifarePlusCommInfo();

			if (info != null) {
				// On the native path the status comes from the auth info itself, so a non-zero
				// code can arrive together with the capability and kmf fields.
				result.setRespCode(info.getCode());
				result.setPcdCaps1(info.getPdCaps1());
				result.setPcdCaps2(info.getPdCaps2());
				result.setKmf(info.getKmf());
			} else {
				result.setRespCode((byte) 1);
			}

			return result;
		}

		// else @method
		int offset = 0;

		byte cmd[] = { 0x5F, 0x04 };

		// The buffer is sized up front. The constant covers the three single bytes, the fixed-size
		// serial number and the length prefixes of the three variable fields. A null variable
		// field adds only its prefix. If any field's encoding changes, this constant must change
		// with it.
		byte[] vin = new byte[11 + (null == keyV ? 0 : keyV.length)
				+ (null == keyInfo ? 0 : keyInfo.length)
				+ (null == PCDModeMF ? 0 : PCDModeMF.length)];

		vin[offset++] = block;
		vin[offset++] = keyNo;
		vin[offset++] = keyType;

		// Field order is block, keyNo, keyType, serial number, then keyV, keyInfo and PCDModeMF as
		// length-prefixed fields. The receiver parses positionally.
		offset = appandFIXEDBuffer(vin, offset, snr);

		offset = appendLLVARBuffer(vin, offset, keyV);

		offset = appendLLVARBuffer(vin, offset, keyInfo);

		offset = appendLLVARBuffer(vin, offset, PCDModeMF);

		MifarePlusCommInfo result = new MifarePlusCommInfo();

		/* Forward the apdu to Nfc layer */
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,
				vin, 2000, 0);

		/* parse the response information */
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(rsp.getResponseCode())) {
			/* Parse the response string */
			byte[] vbfRsp = rsp.getData();
			if (isValidResponse(vbfRsp)) {
				if (vbfRsp[0] == 0x00) {
					offset = 1;
					ParsedBuffer pb = null;

					/* Get data element */
					pb = getLLVARBuffer(vbfRsp, offset);
					result.setPcdCaps1(pb.data);

					pb = getLLVARBuffer(vbfRsp, pb.nextOffset);
					result.setPcdCaps2(pb.data);

					pb = getLLVARBuffer(vbfRsp, pb.nextOffset);
					result.setKmf(pb.data);
				}
			}

			result.setRespCode(vbfRsp[0]);
			return result;
		} else {
			/* command execute failure */
			throw new SDKException(rsp.getResponseCode());
		}
	}

	/**
	 * MifarePlus write key
	 * 
	 * @return
	 *         <ul>
	 *         <li>0x00: operation is well done
	 *         <li>others: operation is failed
	 *         </ul>
	 * @throws SDKException
	 */
	public byte writeKey2(byte blockNo, byte[] infoKey, byte[] value)
			throws SDKException {

		// if sypport native method
		if (IMifarePlus.getInstance().isSupportedNative()) {

			try {
				boolean b = IMifarePlus.getInstance().writeKey(blockNo, infoKey,
						value);
				return b ? (byte) 0 : (byte) 1;

			} catch (MifareDriverException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}

		}

		// else @method
		int offset = 0;

		byte cmd[] = { 0x5F, 0x05 };

		// The constant covers the block byte, the fixed infoKey bytes and value's length prefix.
		// value must not be null here, because its length is read directly.
		byte[] vin = new byte[5 + value.length];

		vin[offset++] = blockNo;
		// infoKey is written as fixed-size bytes with no length prefix, so the receiver relies on
		// its known size.
		offset = appandFIXEDBuffer(vin, offset, infoKey);
		offset = appendLLVARBuffer(vin, offset, value);

		/* Forward the apdu to Nfc layer */
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,
				vin, 2000, 0);

		/* parse the response information */
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(rsp.getResponseCode())) {
			/* check response validity */
			byte[] vbfRsp = rsp.getData();
			if (isValidResponse(vbfRsp)) {
				return vbfRsp[0];
			} else {

				return (byte) 0xFF;
			}
		} else {
			/* command execute failure */
			throw new SDKException(rsp.getResponseCode());
		}
	}

	/**
	 * MifarePlus finish write key
	 * 
	 * @return
	 *         <ul>
	 *         <li>0x00: operation is well done
	 *         <li>others: operation is failed
	 *         </ul>
	 * @throws SDKException
	 */
	public byte finishWriteKey2(byte blockNo) throws SDKException {

		// if sypport native method
		if (IMifarePlus.getInstance().isSupportedNative()) {

			try {
				boolean b = IMifarePlus.getInstance().finishWriteKey(blockNo);
				return b ? (byte) 0 : (byte) 1;

			} catch (MifareDriverException e) {
				e.printStackTrace();
				throw new SDKException(e.getErrCode());
			}

		}

		// else @method
		byte cmd[] = { 0x5F, 0x06 };

		// The only payload is the block number, one byte.
		byte[] vin = new byte[1];

		vin[0] = blockNo;

		/* Forward the apdu to Nfc layer */
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,
				vin, 2000, 0);

		/* parse the response information */
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(rsp.getResponseCode())) {
			/* check response validity */
			byte[] vbfRsp = rsp.getData();
			if (isValidResponse(vbfRsp)) {
				return vbfRsp[0];
			} else {

				return (byte) 0xFF;
			}
		} else {
			/* command execute failure */
			throw new SDKException(rsp.getResponseCode());
		}
	}

	/**
	 * MifarePlus API
	 * 
	 * @return MifarePlusCommInfo object whose response code is 0x00 when the
	 *         operation is well done
	 * @throws SDKException
	 */
	public MifarePlusCommInfo accessData(byte ReadWriteOper, byte CMAC,
			byte Encod, byte Padding, byte[] comEncodKey, byte index,
			byte[] data) throws SDKException {

		// if sypport native method
		if (IMifarePlus.getInstance().isSupportedNative()) {

			// if op is write
			if (ReadWriteOper == 0x00) {
				try {
					boolean b = IMifarePlus.getInstance().write(
							CMAC == 0x01 ? true : false,
							Encod == 0x01 ? true : false,
							Padding == 0x01 ? true : false, comEncodKey,
							index, data);
					MifarePlusCommInfo result = new MifarePlusCommInfo();
					result.setRespCode(b ? (byte) 0 : (byte) 1);
					return result;

				} catch (MifareDriverException e) {
					e.printStackTrace();
					throw new SDKException(e.getErrCode());
				}
			}

			// else if op is read
			else if (ReadWriteOper == 0x01) {
				byte[] b = IMifarePlus.getInstance().read(
						CMAC == 0x01 ? true : false,
						Encod == 0x01 ? true : false,
						Padding == 0x01 ? true : false, comEncodKey, index);
				MifarePlusCommInfo result = new MifarePlusCommInfo();

				// response info valid
				if (isValidResponse(b)) {
					// The first byte of the native read result is the status, and the rest is the
					// block data. For example, a 17-byte result gives status b[0] and 16 data
					// bytes.
					data = new byte[b.length - 1];
					System.arraycopy(b, 1, data, 0, data.length);
					result.setReadData(data);
					result.setRespCode(b[0]);
				} else {
					result.setRespCode((byte) 1);
				}

				return result;
			} else {
				// Any operation byte other than 0x00 or 0x01 is rejected before touching the card.
				throw new SDKException(
						SDKException.SDK_CMD_ERROR_PARAM);
			}

		}

		// else @method
		byte cmd[] = { 0x5F, 0x07 };
		MifarePlusCommInfo result = new MifarePlusCommInfo();

		// Seven fixed bytes occupy indexes 0 to 6, and data's length prefix starts at index 7. 9 +
		// data.length therefore leaves two bytes for the prefix. For example, 16 data bytes give a
		// 25-byte buffer. data must not be null, and comEncodKey must hold at least two bytes.
		byte[] vin = new byte[9 + data.length];

		vin[0] = ReadWriteOper;
		vin[1] = CMAC;
		vin[2] = Encod;
		vin[3] = Padding;
		vin[4] = comEncodKey[0];
		vin[5] = comEncodKey[1];
		vin[6] = index;
		// The return value of appendLLVARBuffer is not needed, because data is the last field.
		appendLLVARBuffer(vin, 7, data);

		/* Forward the apdu to Nfc layer */
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,
				vin, 2000, 0);

		/* parse the response information */
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(rsp.getResponseCode())) {
			/* Parse the response string */
			byte[] vbfRsp = rsp.getData();

			// if response valid
			if (isValidResponse(vbfRsp)) {

				// copy the returned data when the operation byte is 0x00
				if (ReadWriteOper == 0x00) {
					// if op is successful
					if (vbfRsp[0] == 0x00) {
						// Everything after the status byte is returned as read data, and only when
						// the status is 0x00.
						data = new byte[vbfRsp.length - 1];
						System.arraycopy(vbfRsp, 1, data, 0, data.length);
						result.setReadData(data);
					}

				}
			}

			result.setRespCode(vbfRsp[0]);
			return result;
		} else {
			/* command execute failure */
			throw new SDKException(rsp.getResponseCode());
		}
	}

	/**
	 * MifarePlus API
	 * 
	 * 
	 * @return
	 *         <ul>
	 *         <li>0: operation is well done
	 *         <li>1: operation is failed
	 *         <li>0xff: operation is failed
	 *         </ul>
	 * @throws SDKException
	 */
	public byte updateValue(byte addOrSub, byte Encod, byte[] comEncodKey,
			byte[] data) throws SDKException {

		// if sypport native method
		if (IMifarePlus.getInstance().isSupportedNative()) {

			// if op is add
			if (addOrSub == 0x00) {
				try {
					// Only the Encod flag and key are passed; there is no CMAC or padding flag for
					// value updates.
					boolean b = IMifarePlus.getInstance().increase(
							Encod == 0x01 ? true : false, comEncodKey, data);
					return b ? (byte) 0 : (byte) 1;

				} catch (MifareDriverException e) {
					e.printStackTrace();
					throw new SDKException(e.getErrCode());
				}
			}

			// else if op is sub
			else if (addOrSub == 0x01) {
				try {
					boolean b = IMifarePlus.getInstance().decrease(
							Encod == 0x01 ? true : false, comEncodKey, data);
					return b ? (byte) 0 : (byte) 1;

				} catch (MifareDriverException e) {
					e.printStackTrace();
					throw new SDKException(e.getErrCode());
				}
			}

			else {
				throw new SDKException(
						SDKException.SDK_CMD_ERROR_PARAM);
			}

		}

		// else @method
		byte cmd[] = { 0x5F, 0x08 };

		// Four fixed bytes are followed by data's length prefix at index 4. 6 + data.length leaves
		// two bytes for that prefix. For example, 4 data bytes give a 10-byte buffer.
		byte[] vin = new byte[6 + data.length];

		vin[0] = addOrSub;
		vin[1] = Encod;
		vin[2] = comEncodKey[0];
		vin[3] = comEncodKey[1];
		appendLLVARBuffer(vin, 4, data);

		/* Forward the apdu to Nfc layer */
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,
				vin, 2000, 0);

		/* parse the response information */
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(rsp.getResponseCode())) {
			/* Parse the response string */
			byte[] vbfRsp = rsp.getData();

			// if response valid
			if (isValidResponse(vbfRsp)) {
				return vbfRsp[0];
			} else {

				return (byte) 0xFF;
			}
		} else {
			/* command execute failure */
			throw new SDKException(rsp.getResponseCode());
		}
	}

	/**
	 * MifarePlus get cardType and cardLevel info
	 * 
	 * @return MifarePlusCommInfo object whose response code is 0x00 when the
	 *         operation is well done
	 * @throws SDKException
	 */
	public MifarePlusCommInfo getCardStatus2() throws SDKException {

		// if sypport native method
		if (IMifarePlus.getInstance().isSupportedNative()) {

			IMifarePlusCardStatus info = IMifarePlus.getInstance()
					.getCardStatus();
			MifarePlusCommInfo result = new MifarePlusCommInfo();

			if (info != null) {
				result.setCardType(info.getCardType());
				result.setCardLevel(info.getSecurityLevel());
				result.setRespCode((byte) 0x00);
			} else {
				result.setRespCode((byte) 0x01);
			}

			return result;
		}

		// else @method
		byte cmd[] = { 0x5F, 0x09 };
		MifarePlusCommInfo result = new MifarePlusCommInfo();
		byte vin[] = null;

		/* Forward the apdu to Nfc layer */
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,
				vin, 2000, 0);

		/* parse the response information */
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(rsp.getResponseCode())) {
			/* Parse the response string */
			byte[] vbfRsp = rsp.getData();
			if (isValidResponse(vbfRsp)) {
				if (vbfRsp[0] == 0x00) {
					int offset = 1;
					ParsedBuffer pb = null;

					/* Get data element */
					pb = getFIXBuffer(vbfRsp, 1, offset);
					// Card type and security level are one fixed byte each, right after the status
					// byte.
					result.setCardType(pb.data[0]);

					pb = getFIXBuffer(vbfRsp, 1, pb.nextOffset);
					result.setCardLevel(pb.data[0]);
				}
			}

			result.setRespCode(vbfRsp[0]);
			return result;
		} else {
			/* command execute failure */
			throw new SDKException(rsp.getResponseCode());
		}
	}

	/**
	 * MifarePlus close device.
	 * 
	 * @return
	 *         <ul>
	 *         <li>0x00: operation is well done
	 *         <li>0x01: operation is failed
	 *         </ul>
	 * @throws SDKException
	 */
	public byte closeIcc() throws SDKException {

		// if sypport native method
		if (IMifarePlus.getInstance().isSupportedNative()) {

			// The native close goes through Icc with slot 4 instead of through IMifarePlus.
			boolean b = Icc.getInstance().close((byte) 4);
			return b ? (byte) 0 : (byte) 1;
		}

		// else method
		byte cmd[] = { 0x5F, 0x0A };
		byte vin[] = null;

		/* Forward the apdu to Nfc layer */
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,
				vin, 2000, 0);

		/* parse the response information */
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(rsp.getResponseCode())) {
			/* Parse the response string */
			byte[] vbfRsp = rsp.getData();

			// if response valid
			if (isValidResponse(vbfRsp)) {
				return vbfRsp[0];
			} else {

				return (byte) 0xFF;
			}
		} else {
			/* command execute failure */
			throw new SDKException(rsp.getResponseCode());
		}
	}

	/**
	 * This function tests whether the response is valid.<br>
	 * 
	 * @param res
	 *            response data.
	 * @return true if valid, false if not valid
	 */
	private boolean isValidResponse(byte[] res) {
		// A reply is treated as valid only when it has at least one byte, the status. Null and
		// zero-length replies are invalid.
		return (null == res || res.length <= 0) ? false : true;
	}

}
