package com.evretec.smartposapi.icc;

import com.evretec.command.emv.EmvCommand;
import com.evretec.command.idcard.IdCardCommand;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.InsertCardTimer;
import com.evretec.smartposapi.card.NonContactCardTimer;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.emv.emvflow.EMVL2;
import com.evretec.utils.Log;

/**
 *@category icc 消息
 */
public class Icc {
	
	private static Icc self = null;
	public static final byte ICC_CARD_0 = 0x00;
	public static final byte ICC_CARD_1 = 0x01;
	public static final  byte ICC_CARD_2 = 0x02;
	
	/**
	 * IC 卡
	 */
	public static final byte IC_CARD = 0x00;
	/**
	 * 非接卡
	 */
	public static final byte RFID_CARD = 0x01;
	
	/**
	 * 卡离开,未开启感应
	 */
	public static final byte IC_CARD_OFF = 0x00;
	/**
	 * IC卡插入,未开启感应
	 */
	public static final byte IC_CARD_ON = 0x01;
	
	/**
	 * IC卡有电阻隔,开启感应
	 */
	public static final byte IC_CARD_POWER_ON = 0x02;
	/**
	 * 卡离开,未开启感应
	 */
	public static final byte RFID_CARD_OFF = 0x10;
	
	/**
	 * 检测到卡,开启感应
	 */
	public static final byte RFID_CARD_ON= 0x11;
	/**
	 * 卡类型错误
	 */
	public static final byte TYPE_ERROR = -0x67;
	

	/**
	 * IC卡
	 */
	public static final byte INIT_TYEP_IC = 0x00;
	/**
	 * PSAM1卡
	 */
	public static final byte INIT_TYEP_PSAM1 = 0x01;
	/**
	 * PSAM2卡
	 */
	public static final byte INIT_TYEP_PSAM2 = 0x02;
	/**
	 * PSAM3卡
	 */
	public static final byte INIT_TYEP_PSAM3 = 0x03;
	
	/**
	 * 非接卡
	 */
	public static final byte INIT_TYEP_RF = 0x04;
	/**
	 * 再次上电或者软重启
	 */
	public static final byte INIT_MODE_RESTART = 0x01;

	/**
	 * 再次上电或者软重启
	 */
	public static final byte INIT_MODE_RESET = 0x02;
	
	/**
	 * @category 获取icc对象
	 * @return icc (icc对象)
	 */
	public static Icc getInstance() {
		if (self == null) {
			self = new Icc();
		}
		return self;
	}
	
	/**
	 * @category 卡类状态检测 apk内部循环判断
	 * @param cardType (卡类型  取值{@linkplain Icc#RFID_CARD}{@linkplain Icc#IC_CARD} )
	 * @return byte[] (IC卡状态(0x00:IC卡离开,未开启感应; 0x01: IC卡插入,未开启感应0x02:IC卡有点阻隔,开启感应) )
	 * @throws SDKException ,读IC控制器状态失败，查询具体错误码了解详情
	 */
	public byte[] detection(byte cardType) throws SDKException {
		
		long startTime = System.currentTimeMillis();
		long currentTime = 0;
		while(true){
			try{
				// Waits in 100 ms steps while an EMV command is in progress and gives up with a
				// timeout after 5 s. An interrupt is only logged and the loop keeps waiting.
				if(!EmvCommand.inProgress){
					break;
				}
				Thread.sleep(100);
				currentTime = System.currentTimeMillis();
				//5秒超时
				if(currentTime - startTime > 5000L){
					throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
				}
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		//icc=0x00 rfc=0x01
		return IdCardCommand.getInstance().transferRaw(cardType, 5);
	}

	/**
	 * @category 等待非接卡
	 * @return
	 * @throws SDKException  读IC控制器状态失败，查询具体错误码。
	 */
	public byte checkRfc() throws SDKException {
		long startTime = System.currentTimeMillis();
		long currentTime = 0;
		//如果EMV流程正在进行,则返回4
		if(EMVL2.getInstance().getProcessState()){
			return 0x04;
		}
		while(true){
			try{
				if(!EmvCommand.inProgress){
					break;
				}
				Thread.sleep(100);
				currentTime = System.currentTimeMillis();
				//5秒超时
				if(currentTime - startTime > 5000L){
					throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
				}
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Any non-null search result counts as a card present (0x04); null gives -1.
		if(CmdMagcard.getInstance().getRFCardStatus() != null)
			return 0x04;
		else
			return -1;
	}

	/**
	 * @category 检测IC/RFID卡状态
	 * @param cardType (卡类型  取值{@linkplain Icc#RFID_CARD}{@linkplain Icc#IC_CARD} )
	 * @return  ():  参考：{@linkplain Icc#IC_CARD_OFF}{@linkplain Icc#IC_CARD_ON}  {@linkplain Icc#IC_CARD_POWER_ON}{@linkplain Icc#RFID_CARD_OFF}{@linkplain Icc#RFID_CARD_ON}
	 */
	public byte checkCardOn(byte cardType) {
		byte[] res = null;
		switch (cardType) {

			case IC_CARD:
				res = null;
				try {
					res = this.detection(IC_CARD);
					// Any status byte other than 0x00 or 0x01 is reported as IC_CARD_POWER_ON.
					byte data = res[0];
					switch (data) {
						case IC_CARD_OFF:
							return IC_CARD_OFF;
						case IC_CARD_ON:
							return IC_CARD_ON;
						default:
							return IC_CARD_POWER_ON;
					}

				} catch (SDKException e1) {
					// A failed detection falls through to TYPE_ERROR, so callers cannot tell a
					// timeout from a wrong card type.
					e1.printStackTrace();
				}
				break;
			case RFID_CARD:
				try {
					byte flag = this.checkRfc();
					if(flag != -1)
						return RFID_CARD_ON;
					else
						return RFID_CARD_OFF;
					
				} catch (SDKException e) {
					e.printStackTrace();
				}
				break;

			default:
				return TYPE_ERROR;
		}
		return TYPE_ERROR;
	}


	/**
	 * @category IC卡 初始化
	 * @param type (IC_CARD:IC卡;PSAMX:PSAMX卡 )
	 * @return byte[] (IC卡复位返回数据类型;参考IccCommand)
	 * @throws SDKException  读IC控制器状态失败，查询具体错误码。
	 */
	public byte[] init(byte type) throws SDKException{
		Log.d("ICC", "init start");
		byte[] result = IdCardCommand.getInstance().queryBlock(type);
		Log.d("ICC", "init end");
		return result;
	}
	
	public byte[] iccInit(byte type) throws SDKException{
		try {
			return IdCardCommand.getInstance().queryBlock(type);
		} catch (SDKException e) {
			// Only the TERMINAL_CMD_RSP_CODE_ERR_OTHER error is turned into a null result; every
			// other error is rethrown.
			if(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER[0].equals(e.getErrCode())){
				return null;
			}else{
				throw e;
			}
		}
	}
	
	/**
	 * @category 关闭IC卡
	 * @param type (IC_CARD:IC卡;PSAMX:PSAMX卡)
	 * @return boolean(关闭IC卡结果)
	 * @throws SDKException 读IC控制器状态失败，查询具体错误码。
	 */
	public boolean close(byte type) throws SDKException {
		Log.d("ICC", "close start");
		// Stops the inactivity timer that IsoCommand starts for the same card type before
		// switching the card off.
		if(type == IC_CARD)
			InsertCardTimer.stop();
		else if(type == INIT_TYEP_RF)
			NonContactCardTimer.stop();
		boolean result = IdCardCommand.getInstance().setSwitch(type);
		Log.d("ICC", "close end");
		return result;
	}
	/**
	 * @category 交互数据
	 * @param type (IC_CARD:IC卡;PSAMX:PSAMX卡)
	 * @param data (APDU指令  需包含超时时间)
	 * @return byte[] (IC控制器应答数据 )
	 * @throws SDKException : 操作失败，失败原因看错误码
	 */
	public byte[] IsoCommand(byte type , byte[] data) throws SDKException{
		Log.d("ICC", "IsoCommand start");
		// Each exchange restarts a 3-minute timer for IC and RF cards; PSAM types start no timer.
		if(type == IC_CARD)
			InsertCardTimer.start(InsertCardTimer.TIME_3_MINUTES);
		else if(type == INIT_TYEP_RF)
			NonContactCardTimer.start(NonContactCardTimer.TIME_3_MINUTES);
		byte[] bs = IdCardCommand.getInstance().writeData(type, data);
		Log.d("ICC", "IsoCommand start");
		return bs;	
	}

	/**
	 * @category 读取二维码
	 * @param deviceNo (读卡器序号 默认：0x07)
	 * @return byte[] (二维码
	 * @throws SDKException //读二维码指令失败,查看具体错误码
	 */
	public byte[] QRCode(byte deviceNo) throws SDKException{
		return IdCardCommand.getInstance().readSector(deviceNo);
	}
	
	/**
	 * @category PSAM卡发送APDU指令
	 * @param PSAMType (PSAM1:  PSAM1卡  PSAM2: PSAM2卡)
	 * @param dataTimes(发送APDU时间，可省 PSAM_DEFAULT_TIME )
	 * @param data  (APDU指令)
	 * @return byte[] (PSAM卡应答数据)
	 * @throws SDKException  //向PSAM卡发送数据失败，查看具体错误码
	 */
	public byte[] SAMCommond(byte PSAMType,byte dataTimes,byte[] data) throws SDKException{
		return IdCardCommand.getInstance().writeDataWithTimeout(PSAMType, dataTimes, data);
	}

	/**
	 * @category 卡类状态检测
	 * @return0x00->无卡；0x01->有卡未上电；0x02->有卡已上电
	 * @throws SDKException  :操作失败 失败原因看错误码
	 */
	public int Icc_Ready() throws SDKException{
		return CmdMagcard.getInstance().getInsertCardStatus();
	}

	/**
	 * @category 等待非接卡
	 * @return
	 * @throws SDKException
	 */
	public RFSearchResult RF_Ready() throws SDKException{
		return CmdMagcard.getInstance().getRFCardStatus();
	}
	
	/**
	 * @category PSAM卡4400reset 主要用于psam卡的4400reset测试 
	 * @param slot (PSAM卡槽号，对应PSAMCMD的PSAM1:  PSAM1卡  PSAM2: PSAM2卡)
	 * @param value
	 * @return
	 * @throws SDKException
	 */
	public byte[] psamReset(byte slot, byte value) throws SDKException{
		return IdCardCommand.getInstance().readLlvarPair(slot, value);
	}

}
