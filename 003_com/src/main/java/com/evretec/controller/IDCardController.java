/*
 * Reads second-generation ID cards by forwarding each call to the shared IdCardCommand instance,
 * rethrowing any failure as a new SDKException. When the cause is already an SDKException, its
 * error code is kept; otherwise its message is kept. readIDCard2 runs the full cycle against one
 * deadline: power on, poll isReady, poll searchCard, and then always power off. The controller
 * itself is a lazily created singleton, and whichever getInstance overload runs first decides
 * whether context is set.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.idcard.IdCardCommand;
import com.evretec.command.icc.IDCardInfo;
import com.evretec.exception.SDKException;

/**
 * 用于控制二代证读取的对象
 */
public class IDCardController {
	/**
	 * Shared by both getInstance overloads. Once it is set, every later call returns it unchanged.
	 */
	private static IDCardController idCardController = null;
	public Context context;
	public static IDCardController getInstance(){
		if (idCardController == null) {
            synchronized (IDCardController.class) {
                if (idCardController == null) {
                	idCardController = new IDCardController();
                }
            }
        }
		return idCardController;
	}

	private IDCardController(){

	}

	/**
	 * If the no-argument overload created the instance first, the context given here is ignored
	 * and the field stays null.
	 */
	public static IDCardController getInstance(Context context){
		if(idCardController==null){
			synchronized (IDCardController.class){
				if(idCardController==null){
					idCardController=new IDCardController(context);
				}
			}
		}
		return idCardController;
	}

	private IDCardController(Context context){
		this.context=context;
	}

	

	
	
	/**
	 * 读取二代证卡信息
	 * @param timeout    超时时间
	 * @return           IdCardInfo类对象
	 * @throws SDKException
	 */
	public IDCardInfo readIDCard(int timeout) throws SDKException{
		try {
			return IdCardCommand.getInstance().readPhoto(timeout);
		} catch (Exception e) {
			// The wrapper is rebuilt from the error code alone, so only the code is carried
			// forward. Every public delegating method below repeats this pattern.
			if(e instanceof SDKException){
				throw new SDKException(((SDKException)e).getErrCode());
			}else {
				throw new SDKException(e.getMessage());
			}
		}
		
	}
	
	/**
	 * 检测连接是否上电
	 * @return 上电状态
	 * @throws SDKException
	 */
	public boolean isPowerUpForIDCard() throws SDKException{
		try {
			return IdCardCommand.getInstance().isCardPresent();
		} catch (Exception e) {
			if(e instanceof SDKException){
				throw new SDKException(((SDKException)e).getErrCode());
			}else {
				throw new SDKException(e.getMessage());
			}
		}
	}
	
	
	/**
	 * 二代证卡连接并检测是否上电
	 * @param timeout
	 * @return
	 * @throws SDKException
	 */
	private int detectIDCardWhile(long timeout) throws SDKException {
		// Power-up runs before the first readiness check, and its boolean result is not inspected.
		powerOn();
		long startTime = 0L;
		long currTime = 0L;
		
		startTime = System.currentTimeMillis();
		// The timeout is checked before each sleep, so isReady is polled about every 50 ms. An
		// interrupt only prints a stack trace and polling continues. Any SDKException from isReady
		// ends the loop at once.
		do {
			currTime = System.currentTimeMillis();
			long heartBeatTime = currTime - startTime;
			if (heartBeatTime >= timeout) {
				System.out.println("超时啦");
				throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0]);
			}
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}while (isReady() == false);
		
		// Reaching this line means isReady returned true, so the value is always 1.
		return 1;
	}
	
	/**
	 * 读取二代证信息
	 * @param timeout
	 * @return
	 * @throws SDKException
	 */
	private IDCardInfo readIDcardInfoWhile(long timeout) throws SDKException {
		long startTime = 0L;
		long currTime = 0L;
		
		startTime = System.currentTimeMillis();
		IDCardInfo info = null;
		do {
			currTime = System.currentTimeMillis();
			long heartBeatTime = currTime - startTime;
			if (heartBeatTime >= timeout) {
				System.out.println("超时啦");
				throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0]);
			}
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A null result from searchCard means no card data yet, so the loop polls again.
			info  = searchCard();
		} while (info == null);

		return info;
	}
	
	
	/**
	 * 读二代证卡2.0接口
	 * @param timeout
	 * @return
	 * @throws SDKException
	 */
	
	public IDCardInfo readIDCard2(int timeout) throws SDKException{
		try{
			// The caller gives seconds, and both polling loops use milliseconds. For example, an
			// argument of 5 becomes 5000.
			long timeout2 = 1000 * timeout;
			long startTime1 = 0L;
			startTime1 = System.currentTimeMillis();
			long currTime1 = System.currentTimeMillis();
			// Almost no time has passed since startTime1, so this check fires in practice only
			// when timeout2 is zero or negative.
			long heartBeatTime = currTime1 - startTime1;
			if (heartBeatTime >= timeout2) {
				System.out.println("超时啦1");
				throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0]);
			}
			// Only the unused part of the budget is passed on. The result is always 1 when the
			// call returns.
			int res = detectIDCardWhile( (timeout2-(currTime1 - startTime1)));
			if (res == 1) {
			}
			long currTime2 = System.currentTimeMillis();
			long heartBeatTime2 = currTime2 - startTime1;
			if (heartBeatTime2 >= timeout2) {
				System.out.println("超时啦2");
				throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0]);
			}
			// The read loop gets what remains of the same deadline. With 5000 ms in total and 1200
			// ms spent detecting, it receives 3800 ms.
			IDCardInfo ret = readIDcardInfoWhile(timeout2-(currTime2 - startTime1));
			if (ret == null){
				return null;
			}
			return ret;
		} catch (Exception e) {
			if(e instanceof SDKException){
				throw new SDKException(((SDKException)e).getErrCode());
			}else {
				throw new SDKException(e.getMessage());
			}
		}finally{
			// Runs on success and on every failure. If powerOff itself throws, its exception
			// replaces the returned value or the earlier exception.
			powerOff(); 
		}
	}
	
	/**
	 * 二代证卡连接上电
	 * @return
	 * @throws SDKException
	 */
	public boolean powerOn() throws SDKException{
		try {
			// Power-up is done through resetDevice.
			return IdCardCommand.getInstance().resetDevice();
		} catch (Exception e) {
			if(e instanceof SDKException){
				throw new SDKException(((SDKException)e).getErrCode());
			}else {
				throw new SDKException(e.getMessage());
			}
		}
	}
	
	/**
	 * 二代证卡下电
	 * @return
	 * @throws SDKException
	 */
	public boolean powerOff() throws SDKException{
		try {
			// Power-down is done through checkDevice.
			return IdCardCommand.getInstance().checkDevice();
		} catch (Exception e) {
			if(e instanceof SDKException){
				throw new SDKException(((SDKException)e).getErrCode());
			}else {
				throw new SDKException(e.getMessage());
			}
		}
	}
	
	/**
	 * 二代证卡检测是否就绪
	 * @return
	 * @throws SDKException
	 */
	public boolean isReady() throws SDKException{
		try {
			return IdCardCommand.getInstance().isReady();
		} catch (Exception e) {
			if(e instanceof SDKException){
				throw new SDKException(((SDKException)e).getErrCode());
			}else {
				throw new SDKException(e.getMessage());
			}
		}
	}
	
	
	/**
	 * 二代证读取信息非接口
	 * @return
	 * @throws SDKException
	 */
	public IDCardInfo searchCard() throws SDKException{
		try {
			return IdCardCommand.getInstance().readIdCard();
		} catch (Exception e) {
			if(e instanceof SDKException){
				throw new SDKException(((SDKException)e).getErrCode());
			}else {
				throw new SDKException(e.getMessage());
			}
		}
	}

	/**
	 * 与CPU卡或SAM卡交互，发送指令
	 * @param cardType
	 * @param sam
	 * @param data
	 * @return
	 * @throws SDKException
     */
	public byte[] SAMCommond(ICCardController.CardType cardType, byte sam, byte[] data) throws SDKException {
		// Unlike the other methods, exceptions here are not rewrapped. The card type value is
		// narrowed to a byte before it is sent.
		return IdCardCommand.getInstance().writeDataWithTimeout((byte)cardType.getValue(), sam, data);
	}
}
