/*
 * Drives a printer through command frames: each public method builds a two-byte command and an
 * optional parameter block, sends them with TransferManager's transceive, and compares the
 * response return code with the first entry of SDKException's OK codes. Any other code is thrown
 * as an SDKException carrying that code, so every boolean method either returns true or throws.
 * Methods returning PrintRespCode translate the first response data byte through toRespCode.
 * printFields and printRaster prefix variable-length fields with the two bytes from
 * LengthUtil.len2LLVAR. One shared instance is created on the first getInstance call.
 */
package com.evretec.command.printer;

import com.evretec.command.AbsCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.TransferManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.printer.PrinterParameter;
import com.welbera.utils.LengthUtil;

public class PrinterCommand extends AbsCommand {
	private static PrinterCommand instance = null;
	public static PrinterCommand getInstance()
	{
		if( null == instance )
		{
			instance = new PrinterCommand();
		}
		return instance;
	}
	/**
	 * 检测打印机是否正常
	 * @return boolean true 成功
	 * @throws SDKException 通讯失败
	 */
	public boolean checkStatus() throws SDKException
	{
		// Only a placeholder: the method returns true on the OK code and throws otherwise, so it
		// never returns false.
		boolean ret = false;
		byte[] cmd = {0x1B,0x49};
		// The third transceive argument is 5000 here and in most methods, 10000 in printFields and
		// 7000 in both wait methods; the fourth is 0 in every call.
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,null,5000,0);
		if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode()) )
		{
			ret = true;
		}
		else
		{
			throw new SDKException(rsp.getRetCode());
		}
		return ret;
	}
	/**
	 * 查询打印状态
	 * @throws SDKException
	 */
	public PrintRespCode getPrintStatus() throws SDKException
	{
		PrintRespCode ret = PrintRespCode.print_Unknow;
		byte[] cmd = {0x1B,0x47};
		byte[] p = {0x53};
		
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,p,5000,0);
		if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode()) )
		{
			byte[] rtnData = rsp.getData();
			// An OK response without data yields print_Unknow here, whereas getStatusByte throws
			// COMMUNICATE_ERR_RESULT_NULL in the same case.
			if( null != rtnData && rtnData.length > 0 )
			{
				ret = toRespCode(rtnData[0]);
			}
			
		}
		else
		{
			throw new SDKException(rsp.getRetCode());
		}
		
		return ret;
	}

	/**
	 * 查询打印结果
	 * @return 状态值 
	 * @throws SDKException
	 */
	public byte getStatusByte() throws SDKException
	{
		// Sends the same command and parameter as getPrintStatus but hands back the untranslated
		// first data byte.
		byte[] cmd = {0x1B,0x47};
		byte[] param = {0x53};
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,param,5000,0);
		if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode()) )
		{
			byte[] rtnData = rsp.getData();
			if( null != rtnData && rtnData.length > 0 )
			{
				return rtnData[0];
			}
			else
			{
				throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL[0]);
			}
		}
		else
		{
			throw new SDKException(rsp.getRetCode());
		}
	}
	
	/**
	 * 修改打印机参数
	 * @param paramType 参数类型
	 * @param paramValue 参数值
	 * @return
	 * @throws SDKException 通讯错误
	 */
	public boolean setParameter(byte paramType, byte paramValue) throws SDKException
	{
		 // Sends type then value as a two-byte block; writeParameter and saveParameter send a
		 // block of the same shape under a different command code.
		 byte[] cmd = {0x1B, 0x46};
		byte[] param = {paramType,paramValue};
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,param,5000,0);
		if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode()) )
		{
			return true;
		}
		throw new SDKException(rsp.getRetCode());
	}
	
	/**
	 * 打印模式设置
	 * @param mode 参数值
	 * @return boolean 成功失败
	 * @throws SDKException 通讯错误
	 */
	public boolean setMode(byte mode) throws SDKException
	{
		byte[] cmd = {0x1B, 0x53};
		byte[] param = {mode};
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd,param,5000,0);
		if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode()) )
		{
			return true;
		}
		throw new SDKException(rsp.getRetCode());
	}
	
	/**
	 *  指定buff起始位置打印字符串
	 * @param lineSpacing 行间距（单位：点）
	 * @param align 对齐方式
	 * @param wordStyle 字型类型
	 * @param buff 待打印数据信息和扩展字型信息，可为空（LLVAR 格式发送）
	 * @param gdata1 1号对齐模式下打印的数据
	 * @param gdata2 2号对齐模式下打印的数据
	 * @return 返回值 状态码
	 * @throws SDKException
	 */
	public PrintRespCode printFields(byte lineSpacing, byte align,
			byte wordStyle, byte[] buff, byte[] gdata1, 
			byte[] gdata2) throws SDKException
	{
		// Block layout: lineSpacing, align, wordStyle, a two-byte buff length, buff, gdata1 with
		// no length prefix, a two-byte gdata2 length, then gdata2; the array size adds 4 for the
		// two length fields. Example: buff of 10, gdata1 of 4 and gdata2 of 6 bytes give
		// 3+10+4+6+4 = 27 bytes, with buff at offsets 5-14, gdata1 at 15-18, the gdata2 length at
		// 19-20 and gdata2 at 21-26.
		PrintRespCode ret = PrintRespCode.print_Unknow;
		byte[] cmd = {0x1B,0x50};
		// Both gdata arrays must be non-null, otherwise SDK_CMD_ERROR_PARAM is thrown and nothing
		// is sent; buff alone may be null.
		if( gdata1!=null && gdata2!=null )
		{
			byte[] param;
			int len = 3;
			if(buff != null)
			{
				param = new byte[len + buff.length + gdata1.length + gdata2.length + 4];
			}
			else
			{
				param = new byte[len + gdata1.length + gdata2.length + 4];
			}
			int i = 0;
			param[i++] = lineSpacing;
			param[i++] = align;
			param[i++] = wordStyle;
			if(buff != null)
			{
				byte[] llvarLen = LengthUtil.len2LLVAR(buff.length);
				param[i++] = llvarLen[0];
				param[i++] = llvarLen[1];
				System.arraycopy(buff, 0, param, i, buff.length);
				i = i + buff.length;
			}
			else
			{
				// A null buff goes out as a length field of two zero bytes with no data after it,
				// which keeps gdata1 at offset 5.
				param[i++] = 0;
				param[i++] = 0;
			}
			System.arraycopy(gdata1, 0, param, i, gdata1.length);
			i = i + gdata1.length;
			byte[] llvarGdata2 = LengthUtil.len2LLVAR(gdata2.length);
			param[i++] = llvarGdata2[0];
			param[i++] = llvarGdata2[1];
			System.arraycopy(gdata2, 0, param, i, gdata2.length);
			CommandResponse rsp = TransferManager.getInstance().transceive(cmd,param,10000,0);
			if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode() ) )
			{
				byte[] rtnData = rsp.getData();
				if( null != rtnData && rtnData.length > 0 )
				{
					ret = toRespCode(rtnData[0]);
				}
			}
			else
			{
				throw new SDKException(rsp.getRetCode());
			}
		}
		else
		{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);	
		}
		return ret;
	}
	
	/**
	 *  保存打印机参数
	 * @param printerParameter 待保存的打印参数
	 * @return boolean 成功失败
	 * @throws SDKException
	 */
	public boolean saveParameter(PrinterParameter printerParameter) throws SDKException
	{
		byte[] cmd={0x1b,0x51};
		// The casts keep only the low eight bits of each field.
		byte[] param={(byte) printerParameter.parameterType, (byte)printerParameter.parameterNumber};
		CommandResponse rsp = TransferManager.getInstance(). transceive(cmd,param,5000,0);
		if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals( rsp.getRetCode() ))
		{
		   return true;
		}
		throw new SDKException(rsp.getRetCode());
	}
	
	/**
	 * 读取打印机参数
	 * @param printerParameter 传入需要读取的参数的类型，返回需要读取的参数序号
	 * @throws SDKException
	 */
	public void readParameter(PrinterParameter printerParameter) throws SDKException
	{
		byte[] cmd={0x1b,0x52};
		// Only the type is sent; the first response data byte is written back into the same
		// object's parameterNumber, which stays unchanged when the response carries no data.
		byte[] param={(byte) printerParameter.parameterType};
		CommandResponse rsp = TransferManager.getInstance(). transceive(cmd,param,5000,0);
		if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode()) )
		{
			if( rsp.getData().length >0 )
			{
				printerParameter.parameterNumber = rsp.getData()[0];
			}
		}
		else
		{
			throw new SDKException(rsp.getRetCode());
		}
		
	}
	
	/**
	 * 复位提示音
	 * @param nums 鸣叫次数
	 * @return boolean 成功，失败
	 * @throws SDKException
	 */
	public boolean setTone(byte nums) throws SDKException
	{
		byte[] cmd = {0x1B,0x54};
		byte[] param = {nums};
		CommandResponse rsp = TransferManager.getInstance(). transceive(cmd,param,5000,0);
		if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode()) )
		{
			return true;
		}
		throw new SDKException(rsp.getRetCode());
	}
	
	/**
	 *  打印点阵图形或者二维码
	 * @param startX  图片起始坐标
	 * @param startY  图片起始坐标
	 * @param pictureParam  图片参数（取前两个字节）
	 * @param data_index  buff区的索引值
	 * @param data 图像数据信息
	 * @return 返回值 状态码
	 * @throws SDKException
	 */
	public PrintRespCode printRaster(int startX, int startY, byte[] pictureParam,
			int data_index, byte[] data) throws SDKException
	{
		PrintRespCode ret = PrintRespCode.print_Unknow;
		byte[] cmd = {0x1B,0x57};
		byte[] param;
		if(data != null)
		{
			// Block layout: startX, startY, the first two pictureParam bytes and data_index, then,
			// when data is present, a two-byte length and the data itself; for 100 data bytes that
			// is 5+2+100 = 107 bytes. pictureParam needs at least two elements.
			param = new byte[5+2+data.length];
		}
		else
		{
			param = new byte[5];
		}
		int i=0;
		// Coordinates and index are cut to one byte each, so a startX of 300 goes out as 300 - 256
		// = 44.
		param[i++] = (byte) startX;
		param[i++] = (byte) startY;
		param[i++] = pictureParam[0];
		param[i++] = pictureParam[1];
		param[i++] = (byte) data_index;
		if(data != null)
		{
			byte[] llvarData = LengthUtil.len2LLVAR(data.length);
			param[i++] = llvarData[0];
			param[i++] = llvarData[1];
			System.arraycopy(data, 0, param, i, data.length);
		}
		CommandResponse rsp = TransferManager.getInstance(). transceive(cmd,param,5000,0);
		if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(rsp.getRetCode()) )
		{
			byte[] rtnData = rsp.getData();
			if( null != rtnData && rtnData.length > 0 )
			{
				ret = toRespCode(rtnData[0]);
			}
		}
		else
		{
			throw new SDKException(rsp.getRetCode());
		}
		return ret;
	}
	
	/**
	 * 更改打印机参数
	 * @param paramType 参数类型
	 * @param paramNum 参数序号
	 * @return boolean 成功失败
	 * @throws SDKException 通讯错误
	 */
	public boolean writeParameter(byte paramType, byte paramNum) throws SDKException{
		// Same command code and block shape as saveParameter, but takes raw bytes instead of a
		// PrinterParameter.
		byte[] cmd = {0x1B, 0x51};
		byte[] param={paramType, paramNum};
		CommandResponse rsp = TransferManager.getInstance(). transceive(cmd,param,5000,0);
		if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode()) )
		{
			return true;
		}
		throw new SDKException(rsp.getRetCode());
	}

	/**
	 * 等待打印
	 * @return 打印状态
	 */
	public PrintRespCode waitPrintDone() throws SDKException
	{
		// Returns the translated first data byte, or print_Unknow when the OK response carries no
		// data.
		PrintRespCode ret = PrintRespCode.print_Unknow;
		byte[] cmd = {0x1B,0x55};
		CommandResponse rsp = TransferManager.getInstance(). transceive(cmd,null,7000,0);
		if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(rsp.getRetCode()) )
		{
			byte[] rtnData = rsp.getData();
			if( null != rtnData && rtnData.length > 0 )
			{
				ret = toRespCode(rtnData[0]);
			}
		}
		else
		{
			throw new SDKException(rsp.getRetCode());
		}
		return ret;
	}
	
	/**
	 * Raw-byte form of waitPrintDone: the first data byte is returned without translation.
	 */
	public byte waitPrintDoneByte() throws SDKException
	{
		byte ret = 0x00;
		byte[] cmd = {0x1B,0x55};
		CommandResponse rsp = TransferManager.getInstance().transceive(cmd, null, 7000, 0);
		if( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rsp.getRetCode()) )
		{
			ret = rsp.getData()[0];
		}
		else
		{
			throw new SDKException(rsp.getRetCode());
		}
		
		return ret;
	}
	
	/**
	 * Tests the bits in a fixed order, so the first match wins: a zero byte means Print_Success,
	 * then 0x08, 0x10, 0x20, 0x40 and 0x80 are tried in turn, and a byte with only bits 0x01-0x04
	 * set gives print_Unknow. Example: 0x48 has both 0x40 and 0x08 set and maps to
	 * Printer_PaperLack, because 0x08 is checked first.
	 */
	private PrintRespCode toRespCode(byte status)
	{
		PrintRespCode ret = PrintRespCode.print_Unknow;
		// Masking with 0x00ff makes this true only for a zero byte, even though a byte such as
		// (byte)0x80 sign-extends to a negative int; the later masks still see its low eight bits
		// unchanged.
		if( (status & 0x00ff) == 0)
		{
			ret = PrintRespCode.Print_Success;
		}
		else if( (status & 0x0008) == 0x0008 )
		{
			ret = PrintRespCode.Printer_PaperLack;
		}
		else if( (status & 0x0010) == 0x0010 )
		{
			ret = PrintRespCode.Printer_PaperTypeError;
		}
		else if( (status & 0x0020) == 0x0020 )
		{
			ret = PrintRespCode.Printre_TooHot;
		}
		else if( (status & 0x0040) == 0x0040 )
		{
			ret = PrintRespCode.Printer_Busy;
		}
		else if( (status & 0x0080) == 0x0080 )
		{
			ret = PrintRespCode.Printer_Vol_TooLow;
		}
		else
		{
			ret = PrintRespCode.print_Unknow;
		}
		return ret;
	}
}
