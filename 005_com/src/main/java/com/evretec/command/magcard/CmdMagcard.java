/*
 * Drives magnetic stripe reading and card searching on a terminal. Each method sends a two-byte
 * command code with packed parameter bytes through the Transfer singleton and unpacks the reply.
 * Every method follows the same path: build the code and parameters, call translate (with a 1000
 * wait in all but searchCard), check the reply code against TERMINAL_CMD_RSP_CODE_OK[0], and then
 * either return data parsed from the reply parameters or throw an SDKException carrying the reply
 * code. The read methods walk the reply with a running offset through fixed-width and two-byte
 * length-prefixed fields, so each step relies on the steps before it consuming exactly the right
 * count. The only shared state is the lazily created instance.
 */
package com.evretec.command.magcard;

import android.os.Build;
import android.util.Log;

import com.evretec.command.Command;
import com.evretec.command.RespResult;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.utils.BinaryUtils;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

/**
 * 刷卡模块
 * 
 */
public class CmdMagcard extends Command {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static CmdMagcard self = null;

	public static CmdMagcard getInstance() {
		if (self == null) {
			self = new CmdMagcard();
		}

		return self;
	}

	/**
	 * 寻卡
	 * 
	 * @param cardMode
	 * @param timeout
	 * @throws SDKException
	 *             ,如果有异常则抛出异常类
	 */
	public byte[] searchCard(byte cardMode, int timeout) throws SDKException {
		// The six-byte parameter array is sent whole, card mode first and the timeout after it;
		// any bytes the timeout does not fill stay zero.
		byte[] usCmd = new byte[] { (byte) 0xD1, 0x01 };
		byte[] btTime = StringUtil.intToBytes2(timeout);
		byte[] params = new byte[6];
		int idx = 0;
		// 卡类型
		params[idx++] = cardMode;
		// P990-XD用1个字节表示超时时间
		String model = Build.MODEL;
		// On these two models the timeout goes as one byte of whole seconds: 5000 becomes 5 and
		// 999 becomes 0. Above 255999 the value wraps, because the cast keeps only the low eight
		// bits (256000 gives 256, which is sent as 0).
		if ("P990-XD".equals(model) || "P990".equals(model)) {
			int tmp = timeout;
			tmp = tmp / 1000;
			params[idx++] = (byte) tmp;
		} else {
			idx = appandFIXEDBuffer(params, idx, btTime);
		}

		// This runs after the parameters are packed, so the terminal still receives 0, while the
		// wait passed to translate becomes Integer.MAX_VALUE.
		if (timeout == 0) {
			timeout = Integer.MAX_VALUE;
		}

		RespResult respResult = Transfer.getInstance().translate(usCmd, params,
		    timeout, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
		    .getRespCode())) {
			// The reply parameters are handed back raw, without parsing.
			return respResult.getParams();
		} else {
			throw new SDKException(respResult.getRespCode());
		}

	}

	/**
	 * 停止寻卡
	 * 
	 * @throws SDKException
	 *             ,如果有异常则抛出异常类
	 */
	public boolean stopSearch() throws SDKException {
		// No parameters are sent; the method returns true on success and throws otherwise, so it
		// never returns false.
		byte[] cmd = new byte[] { (byte) 0xD1, 0x02 };
		RespResult respResult = Transfer.getInstance().translate(cmd, null,
		    1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
		    .getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}

	}

	/**
	 * 打开磁条卡
	 * 
	 * @throws SDKException
	 *             ,如果有异常则抛出异常类
	 */
	public void openMagCardReader() throws SDKException {
		// Uses the same command code as colsedMagCardReader; the single parameter byte selects the
		// action, 0 here and 1 there.
		byte[] usCmd = new byte[] { (byte) 0xD1, 0x07 };
		byte[] params = new byte[1];
		params[0] = (byte) 0;
		RespResult respResult = Transfer.getInstance().translate(usCmd, params,
		    1000, 0);
		if (!respResult.getRespCode().equals(
		    SDKException.TERMINAL_CMD_RSP_CODE_OK[0])) {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * 关闭磁条卡
	 * 
	 * @throws SDKException
	 *             ,如果有异常则抛出异常类
	 */
	public void colsedMagCardReader() throws SDKException {
		byte[] usCmd = new byte[] { (byte) 0xD1, 0x07 };
		byte[] params = new byte[1];
		params[0] = (byte) 1;
		RespResult respResult = Transfer.getInstance().translate(usCmd, params,
		    1000, 0);
		if (!respResult.getRespCode().equals(
		    SDKException.TERMINAL_CMD_RSP_CODE_OK[0])) {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * 查接触磁条卡状态
	 * 
	 * @return
	 * @throws SDKException
	 *             ,如果有异常则抛出异常类
	 */
	public int getSwipingCardStatus() throws SDKException {
		// The first reply byte is widened as a signed byte, so a reply of 0xFF comes back as -1,
		// not 255.
		byte[] usCmd = new byte[] { (byte) 0xD1, 0x08 };

		// 发起请求
		RespResult respResult = Transfer.getInstance().translate(usCmd, null,
		    1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
		    .getRespCode())) {
			byte[] ret = respResult.getParams();
			return ret[0];
		} else {
			throw new SDKException(respResult.getRespCode());
		}

	}

	/**
	 * 查卡座中是否插卡
	 * 
	 * @return
	 * @throws SDKException
	 *             ,如果有异常则抛出异常类
	 */
	public int getInsertCardStatus() throws SDKException {
		// The reply is handled as in getSwipingCardStatus: only the first byte is returned,
		// sign-extended.
		byte[] usCmd = new byte[] { (byte) 0xD1, 0x09 };

		// 发起请求
		RespResult respResult = Transfer.getInstance().translate(usCmd, null,
		    1000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
		    .getRespCode())) {
			byte[] ret = respResult.getParams();
			return ret[0];
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * 检测是否有非接卡进入射频场
	 * 
	 * @throws SDKException
	 *             ,如果有异常则抛出异常类
	 */
	public RFSearchResult getRFCardStatus() throws SDKException {
		byte[] usCmd = new byte[] { (byte) 0xD1, 0x0A };

		// 发起请求
		RespResult respResult = Transfer.getInstance().translate(usCmd, null,
		    1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
		    .getRespCode())) {
			byte[] ret = respResult.getParams();
			int offset = 0;

			// A null reply, or a first byte other than 0x04, yields null rather than an exception.
			if (ret == null || ret[offset++] != 0x04) {
				return null;
			}
			RFSearchResult rsr = new RFSearchResult();
			// After the marker come a card type byte and a length-prefixed SNR; getLLVARBuffer
			// hands back both the bytes and the offset just past them.
			rsr.setCaryType(ret[offset++]);
			DataWithOffset data = getLLVARBuffer(ret, offset);
			rsr.setSNR(data.buffer);
			offset = data.offset;
			// ATQA is optional: when the SNR ends the reply, the result is returned with ATQA left
			// unset.
			if (offset >= ret.length) {
				return rsr;
			}
			data = getLLVARBuffer(ret, offset);
			rsr.setATQA(data.buffer);
			return rsr;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * 读明文磁道信息
	 * 
	 * @param bJudgeTK2
	 * @return
	 * @throws SDKException
	 *             ,如果有异常则抛出异常类
	 */
	public CardInfo readTrackUnEncrypt(boolean bJudgeTK2) throws SDKException {
		byte[] usCmd = new byte[] { (byte) 0xD1, 0x04 };
		byte btJudgeTK2 = bJudgeTK2 ? (byte) 0x01 : (byte) 0x00;

		byte[] params = new byte[2];
		params[0] = (byte) 0x07;
		params[1] = btJudgeTK2;

		// 发起请求
		RespResult respResult = Transfer.getInstance().translate(usCmd, params,
		    1000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(respResult
		    .getRespCode())) {
			CardInfo cardInfo = new CardInfo();

			// Reply layout walked below: one mode byte (skipped), ten bytes of masked PAN, twenty
			// bytes (skipped), one track-count byte (skipped), three length-prefixed tracks and
			// one validity byte. A reply shorter than this ends in an index-out-of-bounds
			// exception.
			byte[] result = respResult.getParams();
			int nPos = 0;
			// 读卡模式
			nPos++;

			byte[] bMaskPan = new byte[10];
			System.arraycopy(result, nPos, bMaskPan, 0, 10);
			nPos += 10;
			// The masked PAN is rendered as hex text and every "F" character is removed, which
			// strips F padding but also any F inside the data.
			String sCardNo = StringUtil.byte2HexStr(bMaskPan).replace("F", "");
			cardInfo.setCardNo(sCardNo);

			byte[] bShaVal = new byte[20];
			System.arraycopy(result, nPos, bShaVal, 0, bShaVal.length);
			nPos += bShaVal.length;

			// 磁道数
			nPos++;

			// 磁道1信息
			int nTk1len = LengthUtil.llvar2Len(result[nPos++], result[nPos++]);
			if (nTk1len > 0) {
				byte[] tk1 = new byte[nTk1len];
				System.arraycopy(result, nPos, tk1, 0, nTk1len);
				nPos += nTk1len;
				cardInfo.setTk1(StringUtil.byteToStr(tk1));
			}

			// 磁道2域信息
			int nTk2len = LengthUtil.llvar2Len(result[nPos++], result[nPos++]);

			if (nTk2len > 0) {
				byte[] tk2 = new byte[nTk2len];
				System.arraycopy(result, nPos, tk2, 0, nTk2len);
				nPos += nTk2len;
				cardInfo.setTk2(StringUtil.byteToStr(tk2));
			}

			// 磁道3域信息
			int nTk3len = LengthUtil.llvar2Len(result[nPos++], result[nPos++]);

			if (nTk3len > 0) {
				byte[] tk3 = new byte[nTk3len];
				System.arraycopy(result, nPos, tk3, 0, nTk3len);
				nPos += nTk3len;

				cardInfo.setTk3(StringUtil.byteToStr(tk3));
			}

			// 有效性标志位
			byte btVivalResult = result[nPos++];
			// A byte of 0xFF marks all three tracks 2 and a byte of 0x00 marks them all 0; any
			// other value is read bit by bit below.
			if (btVivalResult == (byte) 0xFF) {
				cardInfo.setTk1ValidResult(2);
				cardInfo.setTk2ValidResult(2);
				cardInfo.setTk3ValidResult(2);
			} else if (btVivalResult == (byte) 0x00) {
				cardInfo.setTk1ValidResult(0);
				cardInfo.setTk2ValidResult(0);
				cardInfo.setTk3ValidResult(0);
			} else {
				// Characters 7, 6 and 5 of the binary string decide tracks 1, 2 and 3. For
				// "00000101", tracks 1 and 3 become 1 and track 2 stays 0.
				String sBuf = BinaryUtils.bytes2BinaryStr(new byte[] { btVivalResult });

				cardInfo.setTk1ValidResult(0);
				cardInfo.setTk2ValidResult(0);
				cardInfo.setTk3ValidResult(0);

				if (sBuf.charAt(7) == '1') {
					cardInfo.setTk1ValidResult(1);
				}
				if (sBuf.charAt(6) == '1') {
					cardInfo.setTk2ValidResult(1);
				}
				if (sBuf.charAt(5) == '1') {
					cardInfo.setTk3ValidResult(1);
				}
			}

			return cardInfo;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * 读加密磁条卡信息
	 * 
	 * @param keyModel
	 * @param TKMode
	 * @param PAN_ShieldingRules
	 * @param encryptAlgorithm
	 * @param mKeyIndex
	 * @param random
	 * @param serialNumber
	 * @param algorithmModel
	 * @param extras
	 * @param bJudgeTK2
	 * @return
	 * @throws SDKException
	 *             ,如果有异常则抛出异常类
	 */
	public CardInfo readTrackDataWithEncrypted(byte keyModel, byte TKMode,
	    byte[] PAN_ShieldingRules, byte encryptAlgorithm, byte mKeyIndex,
	    byte[] random, byte[] serialNumber, byte algorithmModel, byte[] extras,
	    boolean bJudgeTK2) throws SDKException {

		byte[] usCmd = new byte[] { (byte) 0xD1, 0x05 };

		// 检查参数合法性。
		if (PAN_ShieldingRules == null || random == null
		    || serialNumber == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// The sizes are fixed at ten bytes of PAN rules, eight of random and twelve of serial;
		// anything else fails before any bytes are sent.
		if (PAN_ShieldingRules.length != 10 || random.length != 8
		    || serialNumber.length != 12) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// Extras count only when encryptAlgorithm is 0x07; with any other algorithm they are
		// ignored even if supplied.
		int nExtrasLen = 0;
		if (extras != null && encryptAlgorithm == 0x07) {
			nExtrasLen += extras.length;
		}

		byte[] params = null;
		// For other algorithms the eight single bytes are keyModel, TKMode, encryptAlgorithm,
		// mKeyIndex, algorithmModel, two zero length bytes and the TK2 flag, giving 8 + 30 = 38
		// bytes in all.
		if (encryptAlgorithm != 0x07) {
			params = new byte[8 + PAN_ShieldingRules.length + random.length
			    + serialNumber.length + nExtrasLen];
		} else {
			params = new byte[10 + PAN_ShieldingRules.length + random.length
			    + serialNumber.length + nExtrasLen];
		}

		int nPos = 0;
		params[nPos++] = keyModel;
		params[nPos++] = TKMode;
		System.arraycopy(PAN_ShieldingRules, 0, params, nPos,
		    PAN_ShieldingRules.length);
		nPos += PAN_ShieldingRules.length;
		params[nPos++] = encryptAlgorithm;
		params[nPos++] = mKeyIndex;
		System.arraycopy(random, 0, params, nPos, random.length);
		nPos += random.length;
		System.arraycopy(serialNumber, 0, params, nPos, serialNumber.length);
		nPos += serialNumber.length;
		params[nPos++] = algorithmModel;

		// With extras, a length prefix from len2LLVAR comes before them. Without extras, including
		// algorithm 0x07 with null extras, two zero bytes stand for an empty field.
		if (extras != null && encryptAlgorithm == 0x07) {
			byte[] bcdExtras = LengthUtil.len2LLVAR(extras.length);
			System.arraycopy(bcdExtras, 0, params, nPos, bcdExtras.length);
			nPos += bcdExtras.length;
			System.arraycopy(extras, 0, params, nPos, extras.length);
			nPos += extras.length;
		} else {
			params[nPos++] = 0x00;
			params[nPos++] = 0x00;
		}

		byte btJudgeTK2 = bJudgeTK2 ? (byte) 0x01 : (byte) 0x00;
		params[nPos++] = btJudgeTK2;

		// 发起请求
		RespResult respResult = Transfer.getInstance().translate(usCmd, params,
		    1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(respResult
		    .getRespCode())) {
			CardInfo cardInfo = new CardInfo();

			byte[] result = respResult.getParams();
			Log.d("Command", "result:" + StringUtil.byte2HexStr(result));
			// Parsed like readTrackUnEncrypt up to the tracks, but the tracks are stored through
			// the encrypted setters and no validity byte is read; seven bytes follow instead.
			nPos = 0;
			// 读卡模式
			nPos++;

			byte[] bMaskPan = new byte[10];
			System.arraycopy(result, nPos, bMaskPan, 0, 10);
			nPos += 10;
			String sCardNo = StringUtil.byte2HexStr(bMaskPan).replace("F", "");
			cardInfo.setCardNo(sCardNo);

			byte[] bShaVal = new byte[20];
			System.arraycopy(result, nPos, bShaVal, 0, bShaVal.length);
			nPos += bShaVal.length;

			// 磁道数
			nPos++;

			// 磁道1信息
			int nTk1len = LengthUtil.llvar2Len(result[nPos++], result[nPos++]);
			Log.d("Command", "oneLen:" + nTk1len);
			if (nTk1len > 0) {
				byte[] tk1 = new byte[nTk1len];
				System.arraycopy(result, nPos, tk1, 0, nTk1len);
				nPos += nTk1len;
				cardInfo.setEncryptedTk1(StringUtil.byteToStr(tk1));
			}

			// 磁道2域信息
			int nTk2len = LengthUtil.llvar2Len(result[nPos++], result[nPos++]);

			if (nTk2len > 0) {
				byte[] tk2 = new byte[nTk2len];
				System.arraycopy(result, nPos, tk2, 0, nTk2len);
				nPos += nTk2len;
				cardInfo.setEncryptedTk2(StringUtil.byteToStr(tk2));
			}

			// 磁道3域信息
			int nTk3len = LengthUtil.llvar2Len(result[nPos++], result[nPos++]);
			if (nTk3len > 0) {
				byte[] tk3 = new byte[nTk3len];
				System.arraycopy(result, nPos, tk3, 0, nTk3len);
				nPos += nTk3len;

				cardInfo.setEncryptedTk3(StringUtil.byteToStr(tk3));
			}

			// Of these seven bytes, the first four go to validDate and the last three to
			// serviceCode, each converted to text.
			byte[] bServiceCodeAndManageMisc = new byte[7];
			System.arraycopy(result, nPos, bServiceCodeAndManageMisc, 0,
			    bServiceCodeAndManageMisc.length);
			nPos += bServiceCodeAndManageMisc.length;

			byte[] bManageMisc = new byte[4];
			System.arraycopy(bServiceCodeAndManageMisc, 0, bManageMisc, 0, 4);

			cardInfo.setValidDate(StringUtil.byteToStr(bManageMisc));

			byte[] bServiceCode = new byte[3];
			System.arraycopy(bServiceCodeAndManageMisc, 4, bServiceCode, 0, 3);

			cardInfo.setServiceCode(StringUtil.byteToStr(bServiceCode));

			// The ten-byte field and the trailing length-prefixed extras are read only to advance
			// the position; the returned CardInfo carries neither of them.
			byte[] bKSN = new byte[10];
			System.arraycopy(result, nPos, bKSN, 0, bKSN.length);
			nPos += bKSN.length;

			int nExtraslen = LengthUtil
			    .llvar2Len(result[nPos++], result[nPos++]);
			if (nExtraslen > 0) {
				byte[] extra = new byte[nExtraslen];
				System.arraycopy(result, nPos, extra, 0, nExtraslen);
				nPos += nExtraslen;
			}

			return cardInfo;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * 设置是否检查LRC
	 * 
	 * @param bValid
	 * @throws SDKException
	 *             ,如果有异常则抛出异常类
	 */
	public void setCheckLrc(boolean bValid) throws SDKException {
		// Sends one parameter byte: 1 turns the check on and 0 turns it off.
		byte[] usCmd = new byte[] { (byte) 0xD1, 0x06 };
		int nValid = bValid ? 1 : 0;
		byte[] params = new byte[1];
		params[0] = (byte) nValid;

		// 发起请求
		RespResult respResult = Transfer.getInstance().translate(usCmd, params,
		    1000, 0);

		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
		    .getRespCode())) {
			throw new SDKException(respResult.getRespCode());
		}
	}
}
