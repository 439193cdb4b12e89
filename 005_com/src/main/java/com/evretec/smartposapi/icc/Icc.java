package com.evretec.smartposapi.icc;

import com.evretec.command.emv.emvl2.CmdEMVL2;
import com.evretec.command.icc.CmdIcc;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;

/**
 * 
 * IC卡接口，用于对接触卡操作，包括检测卡片到位，初始化，APDU指令运算，ATR指令
 * IC卡接触式复位检测到位，上电
 */
public class Icc {
	/**
	 * Lazily created on the first call to getInstance.
	 */
	private static Icc self = null;
	/**
	 * Card type codes passed to init, close and the CmdIcc calls.
	 */
	public static final int INIT_TYEP_IC = 0;
	public static final int INIT_TYEP_PSAM1 = 1;
	public static final int INIT_TYEP_PSAM2 = 2;
	public static final int INIT_TYEP_PSAM3 = 3;
	public static final int INIT_TYEP_RF = 4;

	/**
	 * 获取IC卡接口实例对象
	 * 
	 * @return Icc
	 */
	public static Icc getInstance() {
		if (self == null) {
			self = new Icc();
		}
		return self;
	}

	/**
	 * ICC卡检测，EMV L2流程进行中时最多等待5秒
	 * @param type 卡类型
	 * @return 返回执行状态
	 * @throws SDKException 等待超时
	 */
	public byte[] detection(byte type) throws SDKException {
		long lBeginTime = System.currentTimeMillis();
		long lCurrentTime = 0;
		for (;;) {
			try {
				if (!CmdEMVL2.inEmvl2) {
					// The detection runs only after the EMV L2 flag has cleared.
					return CmdIcc.getInstance().detection(type,5);
				}
				Thread.sleep(100);
				lCurrentTime = System.currentTimeMillis();
				if (lCurrentTime - lBeginTime > 5000) {
					throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 用于检测射频卡（不负责循环检测，只管检查状态位）
	 * 
	 * @return -1：表示射频卡不在位 4：表示射频卡在位
	 * @throws SDKException
	 */
	public  byte checkRfc() throws SDKException {
		long lBeginTime = System.currentTimeMillis();
		long lCurrentTime = 0;
		for (;;) {
			try {
				if (!CmdEMVL2.inEmvl2) {
					RFSearchResult rfCardStatus = CmdMagcard.getInstance().getRFCardStatus();
					if (rfCardStatus != null) {
						return 4;
					}
					return -1;
				}
				Thread.sleep(100);
				lCurrentTime = System.currentTimeMillis();
				if (lCurrentTime - lBeginTime > 5000) {
					throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 检测IC卡和非接触卡是否在位(用于检测各个种类的IC卡/RFC）
	 * 
	 * @param iccType
	 *            卡种类 0：IC卡 1：非接卡
	 * @return
	 * <ul>
	 * <tr><td>0</td><td>表示 IC卡在位 </td></tr>
	 * <tr><td>1</td><td>表示 IC卡不在位</td></tr>
	 * <tr><td>2</td><td>表示 卡槽不存在或卡槽故障</td></tr>
	 * <tr><td>16</td><td>表示 RFC不在位</td></tr>
	 * <tr><td>17</td><td>表示 RFC在位</td></tr>
	 * <tr><td>-103</td><td>表示 检测失败或卡种类不支持</td></tr>
	 * </ul>
	 */
	public byte checkCardOn(byte iccType) {
		byte cardStatus = -103;
		switch (iccType) {
		case INIT_TYEP_IC:
			try {
				byte[] ret = detection((byte) 0);
				// Only 0 and 1 pass through. Any other first byte is reported as 2.
				if (ret[0] == 0) {
					return (byte) 0;
				} else if (ret[0] == 1) {
					return (byte) 1;
				} else {
					return (byte) 2;
				}
			} catch (SDKException e1) {
				e1.printStackTrace();
			}
			break;
		case 1:
			try {
				byte ret = checkRfc();
				// 0x11 is 17, card present. 0x10 is 16, card absent.
				if (ret != -1) {
					return (byte) 0x11;
				} else {
					return (byte) 0x10;
				}

			} catch (SDKException e) {
				e.printStackTrace();
			}
			return cardStatus;
		default:
		}
		return cardStatus;
	}
	
	
	
	/**
	 * IC卡上电
	 * @param type 卡类型，见INIT_TYEP_*
	 * @return 返回执行状态码(包含IC卡ATR)
	 * @throws SDKException
	 */
	public byte[] init(byte type) throws SDKException {
		return CmdIcc.getInstance().init(type);
	}

	/**
	 * IC卡下电(取消复位)
	 * 
	 * @param type
	 *            卡类型，见INIT_TYEP_*
	 * @return true代表下电成功
	 * @throws SDKException
	 */
	public boolean close(byte type) throws SDKException {
		return CmdIcc.getInstance().close(type);
	}

	/**
	 * IC运算
	 * 
	 * @param cardType
	 *            卡类型
	 * @param apduSend
	 *            APDU命令
	 * @return 返回APDU指令执行的状态及IC卡返回的数据
	 * @throws SDKException
	 */
	public byte[] IsoCommand(byte cardType, byte[] apduSend) throws SDKException {
		return CmdIcc.getInstance().IsoCommand(cardType, apduSend);
	}

	/**
	 * 二维码扫描控制(2D扫码)
	 * 
	 * @param timeout
	 *            超时时间
	 * @return 返回二维码扫描结果
	 * @throws SDKException
	 */
	public byte[] QRCode(byte timeout) throws SDKException {
		return CmdIcc.getInstance().qrcode(timeout);
	}

	/**
	 * SAM卡APDU命令传送
	 * 
	 * @param cardType
	 *          SAM卡类型
	 * @param timeout
	 *          超时时间
	 * @param apduSend
	 *          APDU命令
	 * @return 返回执行状态及APDU命令携带返回的数据
	 * @throws SDKException
	 */
	public byte[] SAMCommond(byte cardType, byte timeout, byte[] apduSend) throws SDKException {
		return CmdIcc.getInstance().SAMCommand(cardType, timeout, apduSend);
	}

	/**
	 * 检测IC卡状态
	 * 
	 * @return
	 * <ul>
	 * <tr><td>0</td><td>表示 IC卡在位 </td></tr>
	 * <tr><td>1</td><td>表示 IC卡不在位</td></tr>
	 * <tr><td>2</td><td>表示 卡槽不存在或卡槽故障</td></tr>
	 * </ul>
	 * @throws SDKException
	 */
	public int Icc_Ready() throws SDKException {
		return CmdMagcard.getInstance().getInsertCardStatus();
	}

	/**
	 * 检测RFID卡状态
	 * 
	 * @return 射频卡检测结果
	 * @throws SDKException
	 */
	public RFSearchResult RF_Ready() throws SDKException {
		return CmdMagcard.getInstance().getRFCardStatus();
	}

}
