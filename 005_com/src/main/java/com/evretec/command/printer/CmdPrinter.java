/*
 * Builds printer commands that start with 0x1B plus a command byte and sends each, with optional
 * parameter bytes, through the shared Transfer singleton in a single round trip. Most methods
 * treat a reply code equal to SDKException.TERMINAL_CMD_RSP_CODE_OK[0] as accepted. The status,
 * print, barcode and black-mark calls then map the first reply byte to a PrintRespCode through
 * parsePrintRespCode, while the setting calls return true or fill a PrinterParameter. A reply code
 * that is not accepted is thrown as an SDKException carrying that code. Apart from the single
 * instance, no state is kept between calls.
 */
package com.evretec.command.printer;

import com.evretec.command.Command;
import com.evretec.command.RespResult;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.printer.PrinterParameter;
import com.welbera.utils.LengthUtil;

public class CmdPrinter extends Command {
	/**
	 * Created on the first getInstance call and returned on every later one.
	 */
	private static CmdPrinter self = null;
	public static CmdPrinter getInstance(){
		if(self == null)
			self = new CmdPrinter();
		return self;
	}
	
	/**
	 * Sends the bare 0x1B 0x49 command with no parameters; it returns true or throws, never false.
	 */
	public boolean initPrinter() throws SDKException{

		byte[] cmd = {0x1B,0x49};
		RespResult respResult = Transfer.getInstance().translate(cmd, null, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	/**
	 * Queries status with the single parameter byte 0x53; an accepted reply with no parameter
	 * bytes yields print_Unknow rather than an exception.
	 */
	public PrintRespCode getPrinterStatus() throws SDKException{
		byte[] cmd = {0x1B,0x47};
		byte[] params = new byte[]{0x53};
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			byte[] retParams = respResult .getParams();
			if (null != retParams && retParams.length > 0) {
				byte ret = retParams[0];
				return parsePrintRespCode(ret);
			} else {
				return PrintRespCode.print_Unknow;
			}
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	/**
	 * Sends the two caller bytes unchanged as parameters, takeTyep first, then takeDistance.
	 */
	public boolean takePaper(byte takeTyep,byte takeDistance) throws SDKException{
		byte[] cmd = {0x1B,0x46};
		byte[] params = new byte[]{takeTyep, takeDistance};
		RespResult respResult = Transfer.getInstance().translate(cmd,params, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	public boolean setFontLibrary(byte fontType) throws SDKException {
		byte[] cmd = {0x1B,0x53};
		byte[] params = new byte[]{fontType};
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	/**
	 * Parameters are laid out as type, algorithmID, keyIndex, a two-byte length plus keyOrMsg (or
	 * two zero bytes when it is null), MAC with no length prefix, then a two-byte length plus
	 * DATA. MAC and DATA are required, and a null for either throws SDK_CMD_ERROR_PARAM before
	 * anything is sent.
	 */
	public PrintRespCode print(byte type, byte algorithmID, byte keyIndex,
			byte[] keyOrMsg, byte[] MAC, byte[] DATA) throws SDKException {
		byte[] cmd = {0x1B,0x50};
		if(MAC == null || DATA == null)
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		// Both branches add 4 for the two length fields, because the key length is still written
		// as 00 00 when there is no key. For example, an 8-byte key, a 4-byte MAC and 20 bytes of
		// DATA give 3 + 8 + 4 + 20 + 4 = 39 bytes.
		int paramLen = 0;
		if(keyOrMsg!=null)
			paramLen = 3				///打印加密类型1 算法标识1 秘钥索引1
					+ keyOrMsg.length 	///秘钥或原始数据
					+ MAC.length 		///MAC
					+ DATA.length 		///打印数据
					+ 4;				///秘钥或原始数据长度2，打印数据长度2
		else
		paramLen = 3				///打印加密类型1 算法标识1 秘钥索引1

				+ MAC.length 		///MAC

				+ DATA.length 		///打印数据

				+ 4;
		byte[] params = new byte[paramLen];
		int pos = 0;
		params[pos++] = type;
		params[pos++] = algorithmID;
		params[pos++] = keyIndex;
		if(keyOrMsg!=null)
		{
			// The two length bytes are written high byte first, as the inline comments note,
			// directly before the copied key or message.
			byte[] len = LengthUtil.len2LLVAR(keyOrMsg.length);
			params[pos++] = len[0]; ///秘钥或原始长度 高位
			params[pos++] = len[1]; ///秘钥或原始长度 低位
			System.arraycopy(keyOrMsg, 0, params, pos, keyOrMsg.length);
			pos += keyOrMsg.length;
		}
		else
		{
			params[pos++] = 0x00; ///秘钥或原始长度 高位
			params[pos++] = 0x00; ///秘钥或原始长度 低位
		}
		
		System.arraycopy(MAC, 0, params, pos, MAC.length);
		pos += MAC.length;

		//data
		byte[] len = LengthUtil.len2LLVAR(DATA.length);
		// DATA gets the same two-byte length prefix. In the 39-byte example, pos reaches 3 + 2 + 8
		// + 4 + 2 = 19 here, and copying 20 bytes fills the array exactly.
		params[pos++] = len[0];
		params[pos++] = len[1];
		System.arraycopy(DATA, 0, params, pos, DATA.length);

		// Passes 10000 as the third translate argument, where the other printer commands pass
		// 5000.
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			byte[] retParams = respResult .getParams();
			if (null != retParams && retParams.length > 0) {
				byte ret = retParams[0];
				return parsePrintRespCode(ret);
			} else {
				return PrintRespCode.print_Unknow;
			}
		} else {
			throw new SDKException(respResult.getRespCode());
		}
		
	}
	/**
	 * Sends parameterType and parameterNumber, each narrowed to a byte, as the two parameters;
	 * setPrinterParam sends the same 0x1B 0x51 command with raw bytes.
	 */
	public boolean setConfig(PrinterParameter parameter) throws SDKException{
		byte[] cmd = {0x1B,0x51};
		byte[] params = new byte[]{(byte)parameter.parameterType,(byte)parameter.parameterNumber};
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	/**
	 * Sends only parameterType and stores the first reply byte into the caller's parameterNumber,
	 * so the result comes back through the argument. An empty reply leaves parameterNumber as it
	 * was.
	 */
	public void getConfig(PrinterParameter parameter) throws SDKException{
		byte[] cmd = {0x1B,0x52};
		byte[] params = new byte[]{(byte)parameter.parameterType};
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			if(respResult.getParams().length>0){
				parameter.parameterNumber = respResult.getParams()[0];
			}
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	public boolean setAlign(byte tpye) throws SDKException {
		byte[] cmd ={0x1B,0x54};
		byte[] params = new byte[]{tpye};
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	/**
	 * height must hold at least two bytes, which are copied as given. With data, the layout is
	 * type, algorithm, height[0], height[1], align, a two-byte length and the data; for example,
	 * 10 data bytes give 2 + 3 + 2 + 10 = 17 bytes. With null data, only the first five bytes are
	 * sent and there is no length field.
	 */
	public PrintRespCode printDimensionalBarCode(int type, int algorithm,
			byte[] height, int align, byte[] data) throws SDKException {
		byte[] params = null;
		if(data != null){
			params=new byte[2+3+2+data.length];
		}else{
			params=new byte[2+3];
		}
		int pos = 0;
		params[pos++]=(byte)type;//------------------------typ
		params[pos++]=(byte)algorithm;//-------------------算法
		params[pos++]=height[0];	//------------------------高
		params[pos++]=height[1];	//
		params[pos++]=(byte)align;	//-------------------------对齐
		if(data != null){
			byte[] dataLen=new byte[2];
			dataLen=LengthUtil.len2LLVAR(data.length);
			params[pos++]=dataLen[0];//---------data长度高位
			params[pos++]=dataLen[1];//---------data长度低位
			System.arraycopy(data, 0, params, pos, data.length);
		}
		
		byte[] cmd = {0x1B,0x57};
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
	
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(respResult.getRespCode())) {
			byte[] retParams = respResult.getParams();
			if (null != retParams && retParams.length > 0) {
				byte ret = retParams[0];
				return parsePrintRespCode(ret);
			} else {
				return PrintRespCode.print_Unknow;
			}
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	/**
	 * Uses the same command and two-byte layout as setConfig, for callers that already hold the
	 * raw parameter and value bytes.
	 */
	public boolean setPrinterParam(byte param, byte value) throws SDKException {
		byte[] cmd = {0x1B,0x51};
		byte[] params = new byte[2];
		params[0] = param;
		params[1] = value;
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}

	/**
	 * Sends 0x1B 0x55 with no parameters and maps the first reply byte the same way as
	 * getPrinterStatus.
	 */
	public PrintRespCode checkBlackmark() throws SDKException {
		byte[] cmd = {0x1B,0x55};
		RespResult respResult = Transfer.getInstance().translate(cmd, null, 7000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(respResult.getRespCode())) {
			byte[] retParams = respResult.getParams();
			if (null != retParams && retParams.length > 0) {
				byte ret = retParams[0];
				return parsePrintRespCode(ret);
			} else {
				return PrintRespCode.print_Unknow;
			}
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	/**
	 * Zero means success. Otherwise the bits are tested in a fixed order (0x08, 0x10, 0x20, 0x40,
	 * 0x80), and the first one found set decides the result. For example, 0x28 has both 0x08 and
	 * 0x20 set and maps to Printer_PaperLack, while 0x04 has none of the tested bits and maps to
	 * print_Unknow.
	 */
	private PrintRespCode parsePrintRespCode(byte ret) {
		PrintRespCode printRespCode = PrintRespCode.print_Unknow;
		if ((ret&0xFF) == 0x00) {
			printRespCode = PrintRespCode.Print_Success;
		} else if ((ret&0x08) == 0x08)	{
			printRespCode = PrintRespCode.Printer_PaperLack;
		} else if ((ret&0x10) == 0x10) {
			printRespCode = PrintRespCode.Printer_PaperTypeError;
		} else if ((ret&0x20) == 0x20) {
			printRespCode = PrintRespCode.Printre_TooHot;
		} else if ((ret&0x40) == 0x40) {
			printRespCode = PrintRespCode.Printer_Busy;
		} else if ((ret&0x80) == 0x80) {
			printRespCode = PrintRespCode.Printer_Vol_TooLow;
		} else {
			printRespCode = PrintRespCode.print_Unknow;
		}
		return printRespCode;
	}
}
