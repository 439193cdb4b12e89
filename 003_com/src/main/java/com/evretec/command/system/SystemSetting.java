/*
 * Sends system-setting requests to the terminal through Transfer, using command byte 0x3F plus a
 * subcommand and a fixed timeout of 3000. Any non-OK response code becomes SDKException. The read
 * calls return one byte of the reply, while sendData builds a secure-input request and returns the
 * raw reply.
 */
package com.evretec.command.system;

import com.evretec.command.Transfer;
import com.evretec.command.BaseCommand;
import com.evretec.command.TransferResponse;
import com.evretec.exception.SDKException;

/**
 * 系统设置相关接口
 */
public class SystemSetting extends BaseCommand{
	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static SystemSetting instance = null;
	public static SystemSetting getInstance() {
		if (null == instance) {
			instance = new SystemSetting();
		}
		return instance;
	}

	/**
	 * 获取系统设置
	 * 
	 * @param type    设置类型
	 * @return	设置结果
	 * @throws SDKException
	 */
	public byte getSetting(byte type) throws SDKException {
		byte[] command = {0x3F,0x01};
		byte[] setType = new byte[1];
		setType[0] = type;
		TransferResponse response = Transfer.getInstance().translate(command, setType, 3000, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	
			byte[] data = response.getRespData();
			// -2 is returned when the reply has no data. A first byte of 2 means the value is in
			// the second byte, so [2, 7] returns 7 while [1] returns 1.
			byte result = -2 ;
			if(data != null && data.length > 0 ){
				result = data[0];
				if(result == 2){		//首字节为2时返回第二个字节
					return data[1];
				}
			}
			return result;
		}else{	
			throw new SDKException(response.getRespCode());		//命令执行失败
		}
	}
	
		/**
		 * 获取状态码
		 * @param systemStatus 		系统状态
		 * @param statusType 		状态类型
		 * @return					状态码，无返回数据时为254
		 * @throws SDKException 
		 */
		public int getStatusCode(byte systemStatus , byte statusType ) throws SDKException {
		byte[] command = {0x3F,0x02};
		byte[] setType = { systemStatus,statusType};
		TransferResponse response = Transfer.getInstance().translate(command, setType, 3000, 0);
		//检查返回码
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	
			byte[] data = response.getRespData();
			// 254 stands for an empty reply. data[0] is a signed byte widened to int, so a reply
			// byte 0xFF returns -1, not 255.
			int result = 254 ;
			if(data != null && data.length > 0 ){
				result = data[0];
			}
			return result;
		}else{	
			throw new SDKException(response.getRespCode());		//命令执行失败
		}
	}
		/**
		 * 安全输入接口
		 * @param buzzFlag 			蜂鸣标志
		 * @param dataType 			数据类型
		 * @param displayFalg 		显示标志
		 * @param mixLen 			输入长度的最小值，2字节
		 * @param maxLen 			输入长度的最大值，2字节
		 * @param inputTitle 		输入提示说明
		 * @return					终端返回的数据
		 * @throws SDKException 
		 */
		public byte[] sendData(byte buzzFlag, byte dataType,byte displayFalg,byte[] mixLen,byte[] maxLen,byte[] inputTitle) throws SDKException {
			byte[] command = new byte[]{0x3F,0x03};
			byte[] dataBuffer = null;
			int frombuffer = 0;
			int minLenBuffer = 2;
			int maxLenBuffer = 2;
			int titleBuffer  = (inputTitle == null ? 0 : inputTitle.length);
			// Payload order: buzz, data type and display flags, the two-byte minimum and maximum
			// lengths, then the title behind a two-byte length field.
			dataBuffer = new byte[minLenBuffer + maxLenBuffer + titleBuffer + 9];
			dataBuffer[frombuffer++] = buzzFlag;
			dataBuffer[frombuffer++] = dataType;
			dataBuffer[frombuffer++] = displayFalg;
			// Both length arrays must be exactly two bytes long; otherwise SDK_CMD_ERROR_PARAM is
			// thrown before anything is sent.
			if(mixLen != null && mixLen.length ==2){
			if(maxLen != null && maxLen.length ==2){
			// appandFIXEDBuffer returns the offset after the bytes it wrote, so each field starts
			// where the previous one ended.
			frombuffer = appandFIXEDBuffer(dataBuffer,frombuffer,mixLen);
			frombuffer = appandFIXEDBuffer(dataBuffer,frombuffer,maxLen);
			appendLLVARBuffer(dataBuffer, frombuffer, inputTitle);
			TransferResponse response = Transfer.getInstance().translate(command, dataBuffer, 3000, 0);
			//检查返回码
			if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){	
					return response.getRespData();
				}else{
					throw new SDKException(response.getRespCode());		//命令执行失败
				}
				}else{
					throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);		//参数错误
				}
			}else{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);		//参数错误
		}
	}
}
