/*
 * Keeps one lazily created ICCardController and forwards each IC card slot operation to the
 * IdCardCommand singleton. Each method passes the slot as the CardType's value cast to a byte,
 * from 0 to 4. checkCard goes through transferRaw with a one-byte timeout, iccPowerUp through
 * readBlock and iccPowerDown through setSwitch. isoCommand goes through writeData, and its reply
 * is parsed into a TransferResponse. Failures reach the caller as SDKException from those calls.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.TransferResponse;
import com.evretec.command.idcard.IdCardCommand;
import com.evretec.exception.SDKException;

/**
 * 功能：IC卡贴卡检测，上电，下电，读写操作
 */
public class ICCardController {

	/**
	 * Shared by both getInstance overloads, so whichever runs first decides whether a Context is
	 * stored; after getInstance() a later getInstance(context) returns the same instance with a
	 * null context.
	 */
	private static ICCardController icCardController=null;
	
	private ICCardController(){
		
	}
	
	/**
	 * 获取IC卡控制器实例
	 */
	public static ICCardController getInstance() {
		if (icCardController == null) {
			synchronized (IDCardController.class) {
				if (icCardController == null) {
					icCardController = new ICCardController();
				}
			}
		}
		return icCardController;
	}
	
	/**
	 * 获取IC卡控制器实例
	 */	
	public static ICCardController getInstance(Context context) {
		if (icCardController == null) {
			synchronized (IDCardController.class) {
				if (icCardController == null) {
					icCardController = new ICCardController(context.getApplicationContext());
				}
			}
		}
		return icCardController;
	}

	/**
	 * Set only by the Context constructor, which receives the application context.
	 */
	private Context context = null;
	
	private ICCardController(Context context) {
		this.context = context;
	}
	

	
	
	/**
	 *
	 * ICC_CARD_0	(byte)(0)<br>
	 * ICC_CARD_1	(byte)(1)<br>
	 * ICC_CARD_2	(byte)(2)<br>
	 * ICC_CARD_3	(byte)(3)<br>
	 * ICC_CARD_NO	(byte)(4)<br>
	 *
	 */
	public static enum CardType {
		ICC_CARD_0((byte) (0)),
		ICC_CARD_1((byte)(1)),
		ICC_CARD_2((byte)(2)),
		ICC_CARD_3((byte)(3)),ICC_CARD_NO((byte)(4));
		
		private final int value;

		private CardType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static final int ICC_CARD_0  = 1;


	/**
	 * 检测卡座中是否有卡。
	 * @param cardType 卡座编号。
	 * @param timeout 超时时间，按一个字节传送。
	 * @return 检测结果数据。
	 * @throws SDKException
	 */
	public byte[] checkCard(CardType cardType,int timeout) throws SDKException {

		// The timeout keeps only its low eight bits, so 300 is sent as 44 and values from 128 to
		// 255 become negative bytes.
		return IdCardCommand.getInstance().transferRaw((byte) cardType.getValue(), (byte) timeout);
	}
	
	public void start (){

	}
	
	public void stop(){

	}

	/**
	 * 选通并打开指定卡座(自动打开)。
	 * @param deviceNo 卡座编号。
	 * @return
	 * @throws SDKException
	 */
	public byte[] iccPowerUp(CardType deviceNo) throws SDKException {
		return IdCardCommand.getInstance().readBlock((byte) deviceNo.getValue());
	}

	/**
	 * 关闭并断电指定卡座(自动下电)。
	 * @param deviceNo 卡座编号。
	 * @return
	 * @throws SDKException
	 */
	public boolean iccPowerDown(CardType deviceNo) throws SDKException {
		return IdCardCommand.getInstance().setSwitch((byte) deviceNo.getValue());
	}

	/**
	 * CPU卡数据交互。
	 * @param deviceNo 卡座编号。
	 * @param command APDU数据。
	 * @return
	 * 返回的应答报文，以TransferResponse形式输出。
	 * @throws SDKException
	 */
	public TransferResponse isoCommand(CardType deviceNo, byte[] command) throws SDKException {
		TransferResponse transferResponse = new TransferResponse();
		byte[] ret = IdCardCommand.getInstance().writeData((byte) deviceNo.getValue(),  command);
		// A null or empty reply returns the fresh, unparsed TransferResponse, so callers never
		// receive null here.
		if (ret != null && ret.length != 0) {
			transferResponse.parse(ret);
		}
		return transferResponse;
	}

}
