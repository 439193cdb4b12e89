/*
 * Drives the terminal's 0xE1 command group: contact IC card power-up, APDU exchange and
 * power-down, PSAM pass-through, QR code scanning, and ID card detection and reading. Most methods
 * build a two-byte command code and a parameter block, send it through the shared Transfer
 * singleton, and throw SDKException with the response code when it differs from the OK code.
 * Several responses carry LLVAR fields, which getLLVARBuffer unwraps. The non-blocking ID card
 * read passes its fixed-size record to decodeInfo, which splits the UTF-16LE text fields and can
 * decode the photo through the native IDCReaderSDK.
 */
package com.evretec.command.icc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.ivsign.android.IDCReader.IDCReaderSDK;
import com.evretec.command.Command;
import com.evretec.command.RespResult;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.utils.ByteUtil;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * IC卡、身份证及二维码相关命令封装; 调用指令发送与接收数据的方法, 公共静态方法调用getInstance()获取对象;
 * 
 */
public class CmdIcc extends Command {

	private CmdIcc() {
		
	}

	/**
	 * Created lazily by getInstance; the private constructor keeps callers on this one instance.
	 */
	private static CmdIcc self = null;

	/**
	 * 只支持单例模式;获取对象时使用;<br>
	 * 
	 * @return 返回CmdIcc<br>
	 */
	public static CmdIcc getInstance() {
		if (self == null) {
			self = new CmdIcc();
		}
		return self;
	}

	/**
	 * 寻卡
	 * 
	 * @param data
	 *            寻卡类型:0 检卡不等待 1 等待插卡 2 等待刷卡(只适用于K81、K90) 3 等待插卡或刷卡
	 * 
	 * @param timeout
	 *            超时, 单位秒
	 * @return 长度为1个字节, 返回寻卡结果 0 无卡 1 有触点卡 2 射频IC卡 3 未知结果, 如等待期间POS 报错断电或IC
	 *         卡坏灯灭等情况 4 超时,如无外设K81、K90 等待超时 11 IC 卡未复位（IC 卡自锁） 12 IC卡死卡 13 IC 卡拔出太快
	 * @throws SDKException
	 */
	public byte[] detection(byte data, int timeout) throws SDKException {
		byte[] cmd = new byte[] { (byte) 0xe1, (byte) 0x01 };
		// The timeout is given in seconds and converted to milliseconds for Transfer, so 10
		// becomes 10000. The raw parameter bytes are returned unchanged.
		RespResult result = Transfer.getInstance().translate(cmd,
				new byte[] { data }, timeout * 1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result
				.getRespCode())) {
			return result.getParams();
		} else {
			throw new SDKException(result.getRespCode());
		}
	}

	/**
	 * IC 卡复位(接触式IC卡)
	 * 
	 * @param data
	 *            卡槽号: 00 用户卡槽 01 cpu 卡槽(默认) 02 金融卡槽
	 * 
	 * @throws SDKException
	 * @return ATR 数据
	 */
	public byte[] init(byte data) throws SDKException {
		byte[] cmd = new byte[] { (byte) 0xe1, (byte) 0x03 };
		byte[] params = new byte[] { data };
		RespResult respResult = Transfer.getInstance().translate(cmd, params,
				5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
				.getRespCode())) {
			// The ATR comes back without its two-byte length prefix.
			DataWithOffset dataWithOffset = getLLVARBuffer(
					respResult.getParams(), 0);
			return dataWithOffset.buffer;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * IC 卡去电(接触式IC卡)
	 * 
	 * @param data
	 *            卡槽号: 00 用户卡槽 03 PBOC(默认) 04 T1
	 * 
	 * @throws SDKException
	 */
	public boolean close(byte data) throws SDKException {
		byte[] cmd = new byte[] { (byte) 0xe1, (byte) 0x04 };
		byte[] params = new byte[] { data };
		RespResult respResult = Transfer.getInstance().translate(cmd, params,
				5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
				.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * 交易模块 发送 APDU 指令数据到 IC 卡或非接IC卡模块（接触式IC 卡/ 非接IC 卡）
	 * 
	 * @param cardType
	 *            00 用户卡槽 03 PBOC 04 T1 10 射频IC 卡
	 * 
	 * @param requestAPDU
	 *            APDU 数据
	 * @throws SDKException
	 * @return 数据格式 SW1 SW2 Len data
	 */
	public byte[] IsoCommand(byte cardType, byte[] requestAPDU)
			throws SDKException {
		byte[] cmd = new byte[] { (byte) 0xe1, (byte) 0x05 };
		// One card-type byte plus two length bytes plus the APDU, so a 5-byte APDU gives 8 bytes.
		// A null APDU still sends an explicit zero length.
		int paramsLen = 3;
		if (requestAPDU != null) {
			paramsLen += requestAPDU.length;
		}
		byte[] params = new byte[paramsLen];
		int pos = 0;
		params[pos++] = cardType;
		if (requestAPDU != null) {
			byte[] sendLen = LengthUtil.len2LLVAR(requestAPDU.length);
			params[pos++] = sendLen[0];
			params[pos++] = sendLen[1];
			System.arraycopy(requestAPDU, 0, params, pos, requestAPDU.length);
		} else {
			params[pos++] = 0;
			params[pos++] = 0;
		}
		RespResult respResult = Transfer.getInstance().translate(cmd, params,
				5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
				.getRespCode())) {
			DataWithOffset dataWithOffset = getLLVARBuffer(
					respResult.getParams(), 0);
			return dataWithOffset.buffer;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * 安全PSAM 卡操作(将SPI 口生成的原始指令发送给SAM 卡，不更改报文，不增加原报文数据内在的逻辑处理)
	 * 
	 * @param operationMode
	 *            操作方式: 0 ISO+TPDU 1 逐字节根据T0 协议 2 逐字节根据T1 协议
	 * @param timeout
	 *            超时, 单位秒
	 * 
	 * @param requestAPDU
	 *            APDU 数据
	 * @throws SDKException
	 */
	public byte[] SAMCommand(byte operationMode, byte timeout,
			byte[] requestAPDU) throws SDKException {
		byte[] cmd = new byte[] { (byte) 0xe1, (byte) 0x07 };
		// Like IsoCommand, but with an extra timeout byte before the length. That same value, in
		// seconds, also bounds the wait: 5 gives 5000 ms.
		int paramsLen = 4;
		if (requestAPDU != null) {
			paramsLen += requestAPDU.length;
		}
		byte[] params = new byte[paramsLen];
		int pos = 0;
		params[pos++] = operationMode;
		params[pos++] = timeout;
		if (requestAPDU != null) {
			byte[] sendLen = LengthUtil.len2LLVAR(requestAPDU.length);
			params[pos++] = sendLen[0];
			params[pos++] = sendLen[1];
			System.arraycopy(requestAPDU, 0, params, pos, requestAPDU.length);
		} else {
			params[pos++] = 0;
			params[pos++] = 0;
		}
		RespResult respResult = Transfer.getInstance().translate(cmd, params,
				timeout * 1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
				.getRespCode())) {
			DataWithOffset dataWithOffset = getLLVARBuffer(
					respResult.getParams(), 0);
			return dataWithOffset.buffer;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * Sends the same command as init(byte), but waits 2000 ms and returns the raw parameters
	 * without removing any length prefix.
	 */
	public byte[] iccPowerUp(byte cardSlotFlag) throws SDKException {
		byte[] cmd = new byte[] { (byte) 0xe1, (byte) 0x03 };
		byte[] params = new byte[] { cardSlotFlag };
		RespResult respResult = Transfer.getInstance().translate(cmd, params,
				2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
				.getRespCode())) {
			return respResult.getParams();
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * Sends the same frame as IsoCommand with a 2000 ms wait. Instead of unwrapping an LLVAR
	 * field, it builds a new RespResult from the card-level status byte.
	 */
	public RespResult isoCommand(byte cardSlotFlag, byte[] apdu)
			throws SDKException {
		byte[] cmd = new byte[] { (byte) 0xe1, (byte) 0x05 };
		int paramsLen = 3;
		if (apdu != null) {
			paramsLen += apdu.length;
		}
		byte[] params = new byte[paramsLen];
		int pos = 0;
		params[pos++] = cardSlotFlag;
		if (apdu != null) {
			byte[] sendLen = LengthUtil.len2LLVAR(apdu.length);
			params[pos++] = sendLen[0];
			params[pos++] = sendLen[1];
			System.arraycopy(apdu, 0, params, pos, apdu.length);
		} else {
			params[pos++] = 0;
			params[pos++] = 0;
		}
		RespResult respResult = Transfer.getInstance().translate(cmd, params,
				2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
				.getRespCode())) {
			byte[] respParams = respResult.getParams();
			RespResult result = new RespResult();
			// The first byte becomes a decimal string, so 0xFF reads as "-1". For the payload
			// [0x00, 0x90, 0x00], the code is "0" and the params are [0x90, 0x00]. When the code
			// is not "0", no params are set.
			result.setRespCode(respParams[0] + "");
			if (result.getRespCode().equals("0")) { //成功取数据；
				byte[] respData = new byte[respParams.length-1];
				
				System.arraycopy(respParams, 1, respData, 0, respData.length);
				
				result.setParams(respData);
			}
			return result;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * The timeout byte is both sent to the terminal and used, multiplied by 1000, as the local
	 * wait in milliseconds.
	 */
	public byte[] qrcode(byte timeout) throws SDKException {
		byte[] cmd = new byte[] { (byte)0xE1, 0x08 };
		byte[] params = new byte[1];
		params[0] = timeout;
		RespResult respResult = Transfer.getInstance().translate(cmd, params,
				timeout * 1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult
				.getRespCode())) {
			DataWithOffset dataWithOffset = getLLVARBuffer(
					respResult.getParams(), 0);
			return dataWithOffset.buffer;
		} else {
			throw new SDKException(respResult.getRespCode());
		}

	}

	public IDCardInfo readIDCard(int timeout)  throws SDKException, IOException {
		byte[] cmd = new byte[] { (byte) 0xe1,(byte)0x06 };
		return null;
	}

	public boolean isPowerUpForIDCard() throws SDKException {
		byte[] cmd = {(byte)0xE1,0x09};
		RespResult respResult = Transfer.getInstance().translate(cmd, null, 5 * 1000, 0);
		// The terminal's first payload byte 0 means powered up. A missing payload is reported as
		// COMMUNICATE_ERR_RESULT_NULL rather than false.
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			if (respResult.getParams() == null) {
				throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
			}
			if (respResult.getParams()[0] == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * Turns a card record into an IDCardInfo, using the 256 text bytes that start 4 bytes into
	 * buffer. When decodePhoto is set, the whole buffer is also passed through the native photo
	 * decoder first.
	 */
	private IDCardInfo decodeInfo(byte[] buffer, boolean haveFinger, boolean decodePhoto) throws SDKException {
		
		IDCardInfo idCardInfo = new IDCardInfo();
		String temp = null;
		int nPtr = 4;
		
		if (ByteUtil.isNullOrZero(buffer)) {
			throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
		}

		byte[] text = new byte[256];
		System.arraycopy(buffer, nPtr, text, 0, 256);
		
		if(decodePhoto){
			// A 10-byte fixed header followed by the card record; with the 1285-byte record from
			// readIDCardNonBlock, this fills the 1295 bytes exactly.
			byte[] idCardData = new byte[1295];
			
			//取得头部；
			System.arraycopy(StringUtil.hexStr2Bytes("AAAAAA96690508000090"), 0, idCardData, 0, 0+10);
			//取得身份证图片数据；
			System.arraycopy(buffer, 0, idCardData, 10, buffer.length);
			Log.i("", "idCardData.length : "+ idCardData.length);
			Log.i("", "idCardData : "+ StringUtil.byte2HexStr(idCardData));
			try {
		         // The native decoder signals success with 0 from Init but with 1 from unpack; any
		         // other value raises COMMUNICATE_ERR_IMG_DECODE.
		         int ret = IDCReaderSDK.Init();
		            if (ret != 0) {
		               Log.i("", "2照片解码异常");
		               throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_DECODE);
		            }

		            byte wltdata[] = new byte[1384];
		            byte lpinfo[] = new byte[12];
		            lpinfo[0] =5;
		            lpinfo[2] =1;
		            lpinfo[4] =91;
		            lpinfo[5] =3;
		            lpinfo[6] =51;
		            lpinfo[7] =1;
		            lpinfo[8] =90;
		            lpinfo[9] =(byte) 179;
		            lpinfo[10] =30;
		            
		            
		            
		            // Only the first 1295 bytes are filled; the rest of the 1384-byte buffer stays
		            // zero.
		            for (int i = 0; i < 1295; i++) {
		                wltdata[i] = idCardData[i];
		            }

		          //对取到的wlt数据包进行解码；
		            
		            ret = IDCReaderSDK.unpack(wltdata, lpinfo);
		            if (ret != 1) {
		               Log.i("", "1照片解码异常");
		               throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_DECODE);
		            }

		            Log.i("", "读卡成功");
		            
		            try {
		               // unpack leaves its result as a bitmap file on external storage. The bitmap
		               // is read, re-encoded as a PNG at quality 100 into the photo field, and the
		               // file is deleted afterwards.
		               String URL = Environment.getExternalStorageDirectory()
		                        + "/wltlib/zp.bmp";
		               FileInputStream fis = new FileInputStream(URL);
		               Bitmap bmp = BitmapFactory.decodeStream(fis);
		               fis.close();
		               ByteArrayOutputStream output = new ByteArrayOutputStream();
		               bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		               //取图片；
		               bmp.recycle();
		               byte[] result = output.toByteArray();
		               output.close();
		               idCardInfo.setPhoto(result);
		               File file = new File(URL);
		               if (file.exists() && file.isFile()) {
		                  file.delete();
		               }
		            } catch (FileNotFoundException e) {
		               e.printStackTrace();
		               throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_DECODE_FILE_NOT_FOUND);
		            } catch (IOException e) {
		               e.printStackTrace();
		               throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
		            }
		         } 
			catch (Exception e) {
	            Log.i("", "3照片解码异常");
	            throw new SDKException(e.getMessage());
		         }
		}
		try {
			// Fixed UTF-16LE layout, two bytes per character. Name: 0–29. Sex: 30–31. Nation:
			// 32–35. Birthday: 36–51. Address: 52–121. ID number: 122–157 (18 characters). Issuer:
			// 158–187. Validity start: 188–203. Validity end: 204–219.
			temp = new String(text, 0, 30, "UTF-16LE").trim();// 姓名
			idCardInfo.setName(temp);
			temp = new String(text, 30, 2, "UTF-16LE");// 性别
			// Only the character "1" yields 男; every other value, including blanks, yields 女.
			if(temp.equals("1")){
			temp="男";
			}else{
				temp="女";
			}
			idCardInfo.setGender(temp);

			temp = new String(text, 32, 4, "UTF-16LE");// 民族
			try {
				// The two-character nation code is parsed as an integer. A non-numeric code leaves
				// the nation empty instead of failing the whole read.
				final int code = Integer.parseInt(temp.toString());
				final String nation = parseNation(code);
				temp = nation;
			} catch (Exception e) {
				temp = "";
			}
			idCardInfo.setNation(temp);
			

			temp = new String(text, 36, 16, "UTF-16LE").trim();// 生日
			idCardInfo.setBirthday(temp);

			
			temp = new String(text, 52, 70, "UTF-16LE").trim();// 住址
			idCardInfo.setAddress(temp);
			
			temp = new String(text, 122, 36, "UTF-16LE").trim();// 身份号码
			idCardInfo.setCardNum(temp);
			

			temp = new String(text, 158, 30, "UTF-16LE").trim();// 签发机关
			idCardInfo.setRegistInstitution(temp);

			temp = new String(text, 188, 16, "UTF-16LE").trim();// 有效起始日期
			idCardInfo.setValidStartDate(temp);

			temp = new String(text, 204, 16, "UTF-16LE").trim();// 有效终止日期
			idCardInfo.setValidEndDate(temp);
			
			
			return idCardInfo;
		} catch (UnsupportedEncodingException unsupportedEx) {
			unsupportedEx.printStackTrace();
		}
		
		return null;
	
	}
	/**
	 * 解析身份证民族；
	 * */
	private String parseNation(int i) {
		final String nation;
		switch (i) {
		case 01:
			nation = "汉";
			break;
		case 02:
			nation = "蒙古";
			break;
		case 03:
			nation = "回";
			break;
		case 04:
			nation = "藏";
			break;
		case 05:
			nation = "维吾尔";
			break;
		case 06:
			nation = "苗";
			break;
		case 07:
			nation = "彝";
			break;
		case 8:
			nation = "壮";
			break;
		case 9:
			nation = "布依";
			break;
		case 10:
			nation = "朝鲜";
			break;
		case 11:
			nation = "满";
			break;
		case 12:
			nation = "侗";
			break;
		case 13:
			nation = "瑶";
			break;
		case 14:
			nation = "白";
			break;
		case 15:
			nation = "土家";
			break;
		case 16:
			nation = "哈尼";
			break;
		case 17:
			nation = "哈萨克";
			break;
		case 18:
			nation = "傣";
			break;
		case 19:
			nation = "黎";
			break;
		case 20:
			nation = "傈僳";
			break;
		case 21:
			nation = "佤";
			break;
		case 22:
			nation = "畲";
			break;
		case 23:
			nation = "高山";
			break;
		case 24:
			nation = "拉祜";
			break;
		case 25:
			nation = "水";
			break;
		case 26:
			nation = "东乡";
			break;
		case 27:
			nation = "纳西";
			break;
		case 28:
			nation = "景颇";
			break;
		case 29:
			nation = "柯尔克孜";
			break;
		case 30:
			nation = "土";
			break;
		case 31:
			nation = "达斡尔";
			break;
		case 32:
			nation = "仫佬";
			break;
		case 33:
			nation = "羌";
			break;
		case 34:
			nation = "布朗";
			break;
		case 35:
			nation = "撒拉";
			break;
		case 36:
			nation = "毛南";
			break;
		case 37:
			nation = "仡佬";
			break;
		case 38:
			nation = "锡伯";
			break;
		case 39:
			nation = "阿昌";
			break;
		case 40:
			nation = "普米";
			break;
		case 41:
			nation = "塔吉克";
			break;
		case 42:
			nation = "怒";
			break;
		case 43:
			nation = "乌孜别克";
			break;
		case 44:
			nation = "俄罗斯";
			break;
		case 45:
			nation = "鄂温克";
			break;
		case 46:
			nation = "德昂";
			break;
		case 47:
			nation = "保安";
			break;
		case 48:
			nation = "裕固";
			break;
		case 49:
			nation = "京";
			break;
		case 50:
			nation = "塔塔尔";
			break;
		case 51:
			nation = "独龙";
			break;
		case 52:
			nation = "鄂伦春";
			break;
		case 53:
			nation = "赫哲";
			break;
		case 54:
			nation = "门巴";
			break;
		case 55:
			nation = "珞巴";
			break;
		case 56:
			nation = "基诺";
			break;
		// Codes 97 and 98 sit outside the 1–56 run; anything unlisted yields an empty string.
		case 97:
			nation = "其他";
			break;
		case 98:
			nation = "外国血统中国籍人士";
			break;
		default:
			nation = "";
			break;
		}
		return nation;
	}
	
	public byte detectIDCard() throws SDKException {
		byte[] cmd = new byte[] {(byte)0xE1,0x0A};
		RespResult respResult = Transfer.getInstance().translate(cmd, null, 5 * 1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			byte[] result = respResult.getParams();
			if(result!=null&&result.length>0){
				// Returns the terminal's first status byte, or -1 when the payload is empty.
				return result[0];
			}else{
				return -1;
			}
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	public IDCardInfo readIDCardNonBlock() throws SDKException {
		byte[] cmd = {(byte)0xE1,(byte)0x0B};
		RespResult respResult = Transfer.getInstance().translate(cmd, null, 5 * 1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			byte[] result = respResult.getParams();
			// The payload layout is a status byte, two LLVAR length bytes, then the record.
			// Anything shorter than 3 bytes means no card data.
			if(result.length<3){
				return null;
			}
			if(result[0]!=0){
				
				// Status 0x0F returns an otherwise empty IDCardInfo with readFlag 1. Any other
				// nonzero status returns null.
				if(result[0]==0x0f){
					System.out.println("---0x0F= "+ result[0]);
					IDCardInfo info = new IDCardInfo();
					info.setReadFlag(1);
					return info;
				}else{
					System.out.println("----result[0] = "+ result[0]);
					return null;
				}
			}
			int len = LengthUtil.llvar2Len(result[1], result[2]);
			System.out.println("len = "+ len);
			if(len<=0){
				return null;
			}
			// decodeInfo needs at least 1285 record bytes after the 3-byte header. Exactly that
			// many are copied out, and the photo is decoded.
			if(result.length - 3 < 1285){
				return null;
			}
			byte[] res = new byte[1285];
			System.arraycopy(result, 3, res, 0, res.length);
			
			IDCardInfo info = decodeInfo(res,false,true);
			return info;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
		
	}

	/**
	 * Same status-and-length layout as readIDCardNonBlock. Null is returned on a nonzero status, a
	 * non-positive length, or a length larger than the bytes received.
	 */
	public byte[] qrcodeNonblock() throws SDKException {
		byte[] cmd = {(byte)0xE1,(byte)0x0C};
		RespResult respResult = Transfer.getInstance().translate(cmd, null, 5 * 1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			byte[] result = respResult.getParams();
			if(result.length<3){
				return null;
			}
			if(result[0]!=0){
				System.out.println("result[0] = "+ result[0]);
				return null;
			}
			int len = LengthUtil.llvar2Len(result[1], result[2]);
			System.out.println("len = "+ len);
			if(len<=0){
				return null;
			}
			if(len > result.length - 3){
				return null;
			}
			// Copying starts at offset 1, so the two length bytes stay at the front. If
			// LengthUtil.llvar2Len yields 5, the result is 7 bytes: the length bytes and then 5
			// data bytes.
			byte[] res = new byte[len+2];
			System.arraycopy(result, 1, res, 0, res.length);
			return res;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	public boolean qrcodeNonblockClose() throws SDKException {
		// Ends a non-blocking scan started through qrcodeNonblock. It returns true on OK and
		// throws otherwise.
		byte[] cmd = {(byte)0xE1,(byte)0x0D};
		RespResult respResult = Transfer.getInstance().translate(cmd, null, 5 * 1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	
}
