/*
 * Sends MIFARE Plus commands, with class byte 0x5F and sub-codes 0x01 to 0x0A, to the terminal
 * through the shared Transfer singleton, using one lazily created instance of this driver. Each
 * method packs its request from single bytes, fixed fields and length-prefixed fields using the
 * CommandBase helpers, then sends it. If the terminal response code is anything but the first OK
 * code, the method throws SDKException carrying that code. On OK, the first data byte is the card
 * status: the byte-returning methods hand it back (or 0xff when there is no data), while the
 * object-returning methods store it as respCode and parse the fields after it only when it is
 * 0x00.
 */
package com.evretec.command.rf;

import com.evretec.command.CommandBase;
import com.evretec.command.Response;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.rf.MifarePlusCommInfo;

public class MifarePlusDriver extends CommandBase {
	private final String tag = "CmdMifarePlusDriver";
	/**
	 * Created lazily by getInstance; the private constructor keeps other code from creating
	 * further instances.
	 */
	private static MifarePlusDriver instance = null;
	private MifarePlusDriver() {}
	
	/**
	 * 获取接口调用的单例
	 * @return MifarePlusDriver
	 */
	public static MifarePlusDriver getInstance(){
		// The outer null check avoids taking the lock once the instance exists; the inner check,
		// made under the class lock, stops two threads that both saw null from each creating one.
		if (null == instance) { 
			synchronized (MifarePlusDriver.class) { 
				if (null == instance) { 
					instance = new MifarePlusDriver(); 
				} 
			}
		}
		return instance;
	}
	
	/**
	 * 获取Mifare Plus状态命令 标识5F 01
	 * @return 响应首字节状态信息，无数据时返回-1
	 */
	public byte getStatus() throws SDKException {
		byte[] packCmd = { (byte)0x5F, ((byte)0x01)};
		Response response = Transfer.getInstance().translate(packCmd, null, 2000, 0);  //查询
		byte dataBackByte = (byte)0xff;
		// Success means the reply code equals the first entry of TERMINAL_CMD_RSP_CODE_OK; any
		// other code is rethrown as SDKException with that code.
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			byte[] databack = response.getData();
			if(hasData(databack)) {
				dataBackByte = databack[0];
				return dataBackByte;
			}
			// As a signed byte, (byte)0xff is -1, which is the value the javadoc gives for a reply
			// with no data.
			return (byte)0xff;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}
	
	/**
	 * 获取MifarePlus状态下卡片信息的命令 标识5F 02
	 * @return MifarePlusCommInfo 卡片信息对象
	 */
	public MifarePlusCommInfo getCardInfo() throws SDKException {
		byte[] packCmd = { (byte)0x5F, ((byte)0x02)};
		MifarePlusCommInfo mifarePlusCommInfo = new MifarePlusCommInfo();
		Response response = Transfer.getInstance().translate(packCmd, null, 2000, 0);  //查询
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			byte[] databack = response.getData();
			if(hasData(databack)) {
				int nPos = 0;
				// Fields follow only when the status byte is 0x00. Each read starts at the nextPos
				// of the one before, so the order serial, ATQA, SAK must match the reply layout.
				if(databack[nPos] == (byte)0x00) {
					BufferSlice serial = getLLVARBuffer(databack, ++nPos);
					mifarePlusCommInfo.setSnr(serial.data);
					BufferSlice ATQA = getLLVARBuffer(databack, serial.nextPos);
					mifarePlusCommInfo.setAtqa(ATQA.data);
					BufferSlice SAK = getLLVARBuffer(databack, ATQA.nextPos);
					mifarePlusCommInfo.setSak(SAK.data);
				}
			}
			// The status is stored whether or not parsing ran, so a nonzero status leaves snr,
			// atqa and sak unset while respCode still carries it.
			mifarePlusCommInfo.setRespCode(databack[0]);
		} else {
			throw new SDKException(response.getRespCode());
		}
		return mifarePlusCommInfo;
	}
	
	/**
	 * 获取ATS的命令 标识5F 03
	 * @return MifarePlusCommInfo ats指令执行情况
	 */
	public MifarePlusCommInfo getAts() throws SDKException { 
		byte[] packCmd = { (byte)0x5F, ((byte)0x03)};
		MifarePlusCommInfo mifarePlusCommInfo = new MifarePlusCommInfo();
		Response response = Transfer.getInstance().translate(packCmd, null, 2000, 0);  //ATS
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())){
			byte[] databack = response.getData();
			if(hasData(databack)) {
				int nPos = 0;
				if(databack[nPos] == (byte)0x00) {
					// The ATS field starts right after the status byte, at position 1.
					BufferSlice ats = getLLVARBuffer(databack, ++nPos);
					mifarePlusCommInfo.setAts(ats.data);
				}
			}
			mifarePlusCommInfo.setRespCode(databack[0]);
		} else {
			throw new SDKException(response.getRespCode());
		}
		return mifarePlusCommInfo;
	}
	
	/**
	 * 获取PcdCaps的命令 标识5F 04
	 * @param Level 级别
	 * @param CardType 卡类型
	 * @param BitRate 比特率
	 * @param uid 卡片序列号
	 * @param PcdCap1 PcdCap1数据
	 * @param PcdCap2 PcdCap2数据
	 * @param PcdCap3 PcdCap3数据
	 * @return MifarePlusCommInfo PcdCaps执行情况
	 */
	 public MifarePlusCommInfo getPcdCaps(byte Level, byte CardType, byte BitRate, byte[] uid,
                                         byte[] PcdCap1, byte[] PcdCap2,
                                         byte[] PcdCap3) throws SDKException {
		byte[] packCmd = { (byte)0x5F, ((byte)0x04)};
		// Reserves 3 bytes for Level, CardType and BitRate, plus 8 more for uid and the framing of
		// the three caps. Each cap's own bytes are added below, and a null cap counts as 0.
		int iLen = 3 + 8; //长度
		iLen += null == PcdCap1 ? 0 : PcdCap1.length;
		iLen += null == PcdCap2 ? 0 : PcdCap2.length;
		iLen += null == PcdCap3 ? 0 : PcdCap3.length;
		 byte[] requestData = new byte[iLen]; //数据域
		 int nPos = 0;
		 requestData[nPos] = Level;
		 requestData[++nPos] = CardType;
		 requestData[++nPos] = BitRate;
		 // The pre-increments leave nPos on the last byte written (2 after BitRate), so this step
		 // moves it to 3, where uid begins.
		 ++nPos;
		 // Each append helper returns the position just past what it wrote, and that position
		 // becomes the start of the next field.
		 nPos = appandFIXEDBuffer(requestData, nPos, uid);
		 nPos = appendLLVARBuffer(requestData, nPos, PcdCap1);
		 nPos = appendLLVARBuffer(requestData, nPos, PcdCap2);
		 nPos = appendLLVARBuffer(requestData, nPos, PcdCap3);
		 //执行命令
		 MifarePlusCommInfo mifarePlusCommInfo = new MifarePlusCommInfo();
		 Response response = Transfer.getInstance().translate(packCmd, requestData, 2000, 0);
		 if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			byte[] databack = response.getData();
			if(hasData(databack)) {
				nPos = 0;
				// On status 0x00 the reply carries, in order, PCD caps 1, PCD caps 2 and kmf, each
				// chained from the previous nextPos.
				if(databack[nPos] == (byte)0x00) {
					 BufferSlice pcdCaps1 = getLLVARBuffer(databack, ++nPos);
					 mifarePlusCommInfo.setPcdCaps1(pcdCaps1.data);
					 BufferSlice pcdCaps2 = getLLVARBuffer(databack, pcdCaps1.nextPos);
					 mifarePlusCommInfo.setPcdCaps2(pcdCaps2.data);
					 BufferSlice kmf = getLLVARBuffer(databack, pcdCaps2.nextPos);
					 mifarePlusCommInfo.setKmf(kmf.data);
				}
			}
			mifarePlusCommInfo.setRespCode(databack[0]);
		 } else {
			throw new SDKException(response.getRespCode());
		}
		return mifarePlusCommInfo;
	}
	 
	/**
	 * 写数据的命令 标识5F 05
	 * @param level 级别
	 * @param Block BlockNo
	 * @param Data wdata
	 * @return byte 响应首字节，无数据时返回-1
	 */
	 public byte writeValue(byte level, byte[] Block, byte[] Data) throws SDKException {
		 byte[] packCmd = { (byte)0x5F, ((byte)0x05)};
		 // Sized as one level byte, four bytes for Block and Data's framing, then Data itself.
		 // Data must not be null, because its length is read here.
		 byte[] requestData = new byte[1 + 3 + 1 + Data.length]; //数据域
		 int nPos = 0;
		 requestData[nPos] = level;
		 // Pre-increment moves past level, so Block starts at position 1.
		 nPos = appandFIXEDBuffer(requestData, ++nPos, Block);
		 nPos = appendLLVARBuffer(requestData, nPos, Data);
		 //执行命令
		 Response response = Transfer.getInstance().translate(packCmd, requestData, 2000, 0);
		 if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			byte[] databack = response.getData();
			if(hasData(databack)) {
				return databack[0];
			}
		 } else {
			 throw new SDKException(response.getRespCode());
		 }
		// Reached only when the terminal answers OK but sends no data.
		return (byte)0xff; // 失败
	}
	
	/**
	 * 设置模式的命令 标识5F 06
	 * @param Mode 模式
	 * @return byte 响应首字节，无数据时返回-1
	 */
	public byte setMode(byte Mode) throws SDKException {
		byte[] packCmd = { (byte)0x5F, ((byte)0x06)};
		byte[] requestData = { Mode };
		Response response = Transfer.getInstance().translate(packCmd, requestData, 2000, 0);
		 if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			byte[] databack = response.getData();
			if(hasData(databack)) {
				return databack[0];
			}
		 } else {
			 throw new SDKException(response.getRespCode());
		 }
		return (byte)0xff; // 失败
	}
	
	/**
	 * 读取数据的命令 标识5F 07
	 * @param level 级别，为0时返回读取的数据
	 * @param Block BlockNo
	 * @param KeyType KeyType
	 * @param Key key
	 * @param uid 读的卡片对应的序列号
	 * @param Options RF选项
	 * @param extra 额外的数据
	 * @return MifarePlusCommInfo 
	 */
	 public MifarePlusCommInfo readBlock(byte level, byte Block, byte KeyType,
                                        byte Key, byte[] uid, byte Options,
                                        byte[] extra) throws SDKException {
		 byte[] packCmd = { (byte)0x5F, ((byte)0x07)};
		 MifarePlusCommInfo mifarePlusCommInfo = new MifarePlusCommInfo();
		 // Seven single bytes, level through Options, fill positions 0 to 6, and extra's field
		 // starts at 7. That leaves two bytes before extra's content: 7 + 2 + extra.length = 9 +
		 // extra.length. uid needs at least two bytes, and extra must not be null.
		 byte[] requestData = new byte[9 + extra.length]; //数据域
		 int nPos = 0;
		 requestData[nPos] = level;
		 requestData[++nPos] = Block;
		 requestData[++nPos] = KeyType;
		 requestData[++nPos] = Key;
		 // Only the first two uid bytes go into the request.
		 requestData[++nPos] = uid[0];
		 requestData[++nPos] = uid[1];
		 requestData[++nPos] = Options;
		 nPos = appendLLVARBuffer(requestData, ++nPos, extra);
		 //执行命令
		 Response response = Transfer.getInstance().translate(packCmd, requestData, 2000, 0);
		 if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			byte[] databack = response.getData();
			if(hasData(databack)) {
				// Read data is kept only for level 0 with status 0x00. It is everything after the
				// status byte; for example, a 17-byte reply yields 16 bytes.
				if(level == (byte)0x00) {
					if(databack[0] == (byte)0x00) {
						byte[] readbackdata = new byte[databack.length - 1];
						System.arraycopy(databack, 1, readbackdata, 0, readbackdata.length);
						mifarePlusCommInfo.setReadData(readbackdata);
					}
				}
			}
			mifarePlusCommInfo.setRespCode(databack[0]);
		 } else {
			 throw new SDKException(response.getRespCode());
		 }
		return mifarePlusCommInfo;
	}
	 
	 /***
	  * 发送写数据命令 标识5F 08
	  * @param level 类型
	  * @param Block BlockNo
	  * @param uid 卡片id
	  * @param Data write 数据
	  * @return 响应首字节，无数据时返回-1
	  */
	 public byte writeBlock(byte level, byte Block, byte[] uid, byte[] Data) throws SDKException {
		 byte[] packCmd = { (byte)0x5F, ((byte)0x08)};
		 // level, Block and the two uid bytes fill positions 0 to 3, and Data's field starts at 4.
		 // So 6 + Data.length leaves two bytes ahead of Data's content.
		 byte[] requestData = new byte[6 + Data.length]; //数据域
		 int nPos = 0;
		 requestData[nPos] = level;
		 requestData[++nPos] = Block;
		 requestData[++nPos] = uid[0];
		 requestData[++nPos] = uid[1];
		 nPos = appendLLVARBuffer(requestData, ++nPos, Data);
		Response response = Transfer.getInstance().translate(packCmd, requestData, 2000, 0);
		 if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			byte[] databack = response.getData();
			if(hasData(databack)) {
				return databack[0];
			}
		 } else {
			 throw new SDKException(response.getRespCode());
		 }
		 return (byte)0xff;
	}
	
	/**
	* 获取卡片类型和卡片级别的命令 标识5F 09
	* @return MifarePlus对象
	*/
	public MifarePlusCommInfo getCardTypeInfo() throws SDKException {
		byte[] packCmd = { (byte)0x5F, ((byte)0x09)};
		MifarePlusCommInfo mifarePlusCommInfo = new MifarePlusCommInfo();
		Response response = Transfer.getInstance().translate(packCmd, null, 2000, 0);  //查询
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			byte[] databack = response.getData();
			if(hasData(databack)) {
				int nPos = 0;
				if(databack[nPos] == (byte)0x00) {
					// The card type is a one-byte fixed field at position 1, directly after the
					// status byte; the level byte comes after it.
					BufferSlice cardType = getFIXBuffer(databack, ++nPos, 1);
					mifarePlusCommInfo.setCardType(cardType.data[0]);
					BufferSlice level = getFIXBuffer(databack, 1, cardType.nextPos);
					mifarePlusCommInfo.setCardLevel(level.data[0]);
				}
			}
			mifarePlusCommInfo.setRespCode(databack[0]);
		 } else {
			 throw new SDKException(response.getRespCode());
		 }
		 return mifarePlusCommInfo;
	}
	
	/**
	 * 请求复位的命令 标识5F 0A
	 * @return byte 响应首字节，无数据时返回-1
	 */
	public byte reset() throws SDKException {
		byte[] packCmd = { (byte)0x5F, ((byte)0x0A)};
		Response response = Transfer.getInstance().translate(packCmd, null, 2000, 0);
		 if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
			byte[] databack = response.getData();
			if(hasData(databack)) {
				return databack[0];
			}
		 } else {
			 throw new SDKException(response.getRespCode());
		 }
		return (byte)0xff;
	}
	
	/**
	 * True for a non-null array of at least one byte. The byte-returning methods call it before
	 * reading databack[0].
	 */
	private boolean hasData(byte[] databack) {
		if(null != databack && databack.length > 0) {
			return true;
		}
		return false;
	}
}
