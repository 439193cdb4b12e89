package com.evretec.smartposapi.icc;

import com.evretec.command.emv.EmvCommand;
import com.evretec.command.icc.CmdIcc;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.InsertCardTimer;
import com.evretec.smartposapi.card.NonContactCardTimer;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.emv.emvflow.EMVL2;

/** 智能卡管理接口<br/>
 * 
 *
 */
public class Icc {
	
	/**
	 * Single shared instance, created lazily on the first getInstance call.
	 */
	private static Icc self = null;
	/** ic卡_0<br/>
	 * <b>备注:</b>传入卡槽类型的参数<br/*/
	public static final byte ICC_CARD_0 = (byte) 0;
	/** RFID<br/
	 * <b>备注:<b>传入卡槽类型的参数 */
	public static final byte ICC_CARD_1 = (byte) 0x01;
	/** sam1<br/>
	 * <b>备注:</b>传入卡槽类型的参数<br/*/
	public static final byte ICC_CARD_2 = (byte) 0x02;
	
	/** IC插卡<br/**/
	public static final byte IC_CARD = 0;
	/** 非接插卡<br/**/
	public static final byte RFID_CARD = 1;
	
	/** IC卡未插入 @see #checkCardOn(byte)<br/**/
	public static final byte IC_CARD_OFF = 0;
	/** IC卡已插入 @see #checkCardOn(byte)<br/**/
	public static final byte IC_CARD_ON = 1;
	/** IC卡已插入已上电 @see #checkCardOn(byte)<br/**/
	public static final byte IC_CARD_POWER_ON = 2;
	/** RF卡未感应 @see #checkCardOn(byte)<br/**/
	public static final byte RFID_CARD_OFF = 0x10;
	/** RF卡已感应 @see #checkCardOn(byte)<br/**/
	public static final byte RFID_CARD_ON = 0x11;
	
	/** 未定义类型 @see #checkCardOn(byte)<br/**/
	public static final byte TYPE_ERROR = (byte) 0x99;
			
	/** IC_INIT智能卡复位初始化<br/**/
	public static final byte INIT_TYEP_IC = 0;
	/**	PSAM1初始化<br/**/
	public static final byte INIT_TYEP_PSAM1 = 1;
	/**	PSAM2初始化<br/**/
	public static final byte INIT_TYEP_PSAM2 = 2;
	/**	PSAM3初始化<br/**/
	public static final byte INIT_TYEP_PSAM3 = 3;
	/**RF_INIT射频卡复位初始化**/
	public static final byte INIT_TYEP_RF = 4;
	
	
	/**
	 * 获取单例对象
	 * 
	 */
	public static Icc getInstance() {
		// Check and assignment are not synchronized, so only one instance results when two threads
		// do not make the first call at once.
		if (self == null) {
			self = new Icc();
		}
		return self;
	}
	
	/** 检测卡片状态<br/>
	 * @param t 卡槽号<br/>
	 * @return byte[] 卡片状态数据
	 * @throws SDKException 通道忙超过5秒时抛出超时异常<br/>
	 */
	public byte[] detection(byte t) throws SDKException {

		// Polls every 100 ms while an EMV command holds the channel. After more than 5000 ms of
		// waiting it throws a timeout and sends nothing to the card.
		long otime = System.currentTimeMillis();
		while (EmvCommand.inProgress) {
			try {
				Thread.sleep(100);// 延时100毫秒
				if (System.currentTimeMillis() - otime > 5 * 1000) {
					throw new SDKException(
							SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
				}
			} catch (InterruptedException e) {
				// An interrupt is only logged: the loop keeps polling and the 5 s deadline still
				// applies.
				e.printStackTrace();
			}
		}
		return CmdIcc.getInstance().detection(t,(byte)0x05);
	}
	
	
	/** 检测射频卡状态-byte<br/>
	 * @return 返回-1 ：射频卡不存在；返回4 ：射频卡存在
	 * @throws SDKException <br/>
	 */
	public byte checkRfc() throws SDKException {
		// While the EMV flow is running, INIT_TYEP_RF (4) is returned without waiting or querying
		// the reader.
		if(EMVL2.getInstance().getProcessState()) {
			return INIT_TYEP_RF;
		}
		// 获取状态没有返回则超时
		long otime = System.currentTimeMillis();
		while (EmvCommand.inProgress) {
			try {
				Thread.sleep(100);// 延时100毫秒
				if (System.currentTimeMillis() - otime > 5 * 1000) {
					throw new SDKException(
							SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Any non-null search result counts as a card present, and its content is not inspected.
		if(CmdMagcard.getInstance().getRFCardStatus()!=null )
			return INIT_TYEP_RF;
		
		return -1;
	}
	
	/** 检测卡片状态<br/>
	 * 
	 * @param t 卡槽号<br/>
	 * @return IC卡未插入 @see #IC_CARD_OFF<br/>
	 * 		IC卡已插入 @see #IC_CARD_ON<br/>
	 * 		IC卡已插入，已上电  @see #IC_CARD_POWER_ON /<br/>
	 * 		RF卡未感应 @see #RFID_CARD_OFF /<br/>
	 * 		RF卡已感应 @see #RFID_CARD_ON /
	 * 		
	 */
	public byte checkCardOn(byte t) {
		switch (t) {
		case IC_CARD:
			try {
				byte[] res = detection(ICC_CARD_0);
				// Only res[0] is read: 0 means not inserted, 1 means inserted, and any other value
				// is treated as powered on.
				if (res[0] == 0)
					return IC_CARD_OFF;
				else if (res[0] == 1)
					return IC_CARD_ON;
				else
					return IC_CARD_POWER_ON;
			} catch (SDKException e) {
				// The timeout is swallowed here; break leaves the switch, so TYPE_ERROR is
				// returned.
				e.printStackTrace();
				break;
			}
		case RFID_CARD:
			try {
				if (checkRfc() != -1)
					return RFID_CARD_ON;
				else
					return RFID_CARD_OFF;
			} catch (SDKException e) {
				// There is no break, so control falls into default and TYPE_ERROR is returned.
				e.printStackTrace();
			}
		default:
			break;
		}
		// Reached for unknown slot types and after any SDKException.
		return TYPE_ERROR;
	}
	
	/** 智能卡上电,并复位<br/>
	 * @see #INIT_TYEP_IC<br/>
	 * @see #INIT_TYEP_PSAM1<br/>
	 * @see #INIT_TYEP_PSAM2<br/>
	 * @see #INIT_TYEP_PSAM3<br/>
	 * @param t 类型INIT_TYEP_IC,INIT_TYEP_PSAM1,INIT_TYEP_PSAM2,INIT_TYEP_PSAM3<br/>
	 * @throws SDKException <br/>
	 */
	public byte[] init(byte t) throws SDKException {
		return CmdIcc.getInstance().init(t);
	}
	
	/** 智能卡上电,并复位<br/>
	 * @see #INIT_TYEP_IC<br/>
	 * @see #INIT_TYEP_PSAM1<br/>
	 * @see #INIT_TYEP_PSAM2<br/>
	 * @see #INIT_TYEP_PSAM3<br/>
	 * @param t 类型INIT_TYEP_IC,INIT_TYEP_PSAM1,INIT_TYEP_PSAM2,INIT_TYEP_PSAM3<br/>
	 * @throws SDKException <br/>
	 * @see Icc#init(byte t)
	 */
	public byte[] iccInit(byte t) throws SDKException {
		 byte[] res = null;
		 try{
			 res = CmdIcc.getInstance().init(t);
		 }catch (SDKException e) {
			// Only the first code of TERMINAL_CMD_RSP_CODE_ERR_OTHER is swallowed, and then the
			// method returns null. Every other code is rethrown, while init throws them all.
			if (SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER[0].equals(e.getErrCode())) {
				// 该错误码不抛出，返回null
			 }
			else {
				throw e;
			}
		}
		return res;
	}
	
	/** 智能卡下电<br/>
	 * @param t 类型 INIT_TYEP_IC,INIT_TYEP_PSAM1<br/>
	 * @return boolean 成功true <br/>
	 * @throws SDKException <br/>
	 */
	public boolean close(byte t) throws SDKException {
		// ICC_CARD_0 and INIT_TYEP_IC are both 0. Closing 0 stops the insert timer, closing 4
		// stops the contactless timer, and other types only close.
		if(t==ICC_CARD_0) {
			InsertCardTimer.stop();
		}
		else if(t==INIT_TYEP_RF) {
			NonContactCardTimer.stop();
		}
		return CmdIcc.getInstance().close(t);
	}
	
	/** 智能卡下发命令<br/>
	 * @param t 类型 INIT_TYEP_IC,INIT_TYEP_PSAM1,INIT_TYEP_RF <br/>
	 * @return byte[] 返回apdu结果<br/>
	 * @throws SDKException <br/>
	 *
	 */
	public byte[] IsoCommand(byte t, byte[] cmd) throws SDKException {
		// Each APDU restarts the three-minute timer of the contact (0) or RF (4) slot until close
		// stops it. Other types start no timer.
		if(t==ICC_CARD_0) {
			InsertCardTimer.start(InsertCardTimer.TIME_3_MINUTES);
		}
		else if(t==INIT_TYEP_RF) {
			NonContactCardTimer.start(NonContactCardTimer.TIME_3_MINUTES);
		}
		return CmdIcc.getInstance().IsoCommand(t,cmd);
	}
	
	/**
	 * 智能卡下发SAM命令<br />
	 * 
	 * @param t
	 *            类型 ICC_INIT_SAM1;ICC_INIT_SAM2;ICC_INIT_SAM3<br />
	 * @param cmd
	 *            命令 返回apdu结果<br />
	 * @return SAM命令返回值
	 * @throws SDKException
	 *             <br />
	 */
	public byte[] SAMCommond(byte t,byte apduType, byte[] cmd) throws SDKException {
		return CmdIcc.getInstance().SAMCommand(t,apduType, cmd);
	}
	
	/** 二维码读取，等待扫码命令<br/>
	 * @param code <br/>
	 * @return 扫码结果<br/>
	 * @throws SDKException <br/>
	*/
	public byte[] QRCode(byte code) throws SDKException {
		return CmdIcc.getInstance().qrcode(code);
	}

	/*
	 * 判断是否IC卡已插入
	 */
	public int Icc_Ready() throws SDKException {
		return CmdMagcard.getInstance().getInsertCardStatus();
	}

	/*
	 * 判断是否RF卡已感应
	 */
	public RFSearchResult RF_Ready() throws SDKException {
		return CmdMagcard.getInstance().getRFCardStatus();
	}
}
