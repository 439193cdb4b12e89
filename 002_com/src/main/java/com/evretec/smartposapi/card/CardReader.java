/*
 * Lets one shared instance wait for a magnetic swipe, an inserted IC card or a contactless card,
 * each chosen by one bit of a card-type mask. searchCard arms the chosen readers, giving each its
 * own start time and millisecond deadline, and starts one background thread that polls the armed
 * readers about every 100 ms. A reader that times out or throws is disarmed on its own and reports
 * through its callback. The first reader that finds a card clears every flag through endSearch and
 * reports its result, which ends the thread. The thread also exits once stopSearch or timeouts
 * leave no reader armed.
 */
package com.evretec.smartposapi.card;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;

/**
 * 此类用于读取磁条卡和智能卡,支持超时设置
 *
 */
public class CardReader {
	
	/**
	 * 查找卡操作超时标识.
	 */
	public static final int OVERTIME = 1;
	/**
	 * 查找卡操作成功标识.
	 */
	public static final int SUCCESS = 0;
	/**
	 * 查找卡操作失败标识.
	 */
	public static final int FAIL = -1;

	
	
	private boolean magcOpen = false; //Magnetic Card Reader Module is Opened
	private boolean icOpen = false; //IC Card Reader Module is Opened
	private boolean rfOpen = false; //RFID Card Reader Module is Opened
	/**
	 * Keeps the polling loop alive; it is cleared by the thread itself when no reader is armed, or
	 * by endSearch.
	 */
	private boolean isStartSearch = false;
    private long magTimeout = 0;
    private long icTimeout  = 0;
    private long rfTimeout  = 0;
    private long magStartTime = 0;
    private long icStartTime  = 0;
    private long rfStartTime  = 0;
    private SearchCardThread searchCardThread = null;
    /**
     * Used when the caller passes 0; the int overload multiplies it by 1000, while the long
     * overload uses it directly as milliseconds.
     */
    private final long MAX_TIMEOUT = 9999999;

    /**
     * Created lazily by getInstance; the private constructor keeps other classes from making
     * another instance.
     */
    private static CardReader self = null;
    private CardReader(){}
    /**
     * 判断磁条卡刷卡模块是否打开
     * @return	true:已打开			false:已关闭
     */
    public boolean isMagOpen(){
    	return magcOpen;
    }
    
	/**
	 * This method is used to get the instance of CardReader Class<br>
	 * 获得实例对象
	 */
	public static CardReader getInstance() {
		if (self == null) {
			self = new CardReader();
		}
		return self;
	}
    
    /**
     * 此方法用于打开一个或者多个界面用于读取磁条卡、IC卡、射频卡
     * @param cardType  卡类型,定义如下<br>
     * <li>MAGNETIC_CARD 			 1</li>
	 * <li>IC_CARD  				 2</li>
	 * <li>MAGNETIC_AND_IC_CARD	 	 3</li>
	 * <li>NON_CONTACT_CARD 		 4</li>
	 * <li>NON_CONTACT_AND_MAGNETIC_CARD 5</li>
	 * <li>NON_CONTACT_AND_IC_CARD	6</li>
	 * <li>NON_CONTACT_AND_MAGNETIC_AND_IC_CARD	7</li>
     * @param timeoutInSecond 超时时间,单位:秒;	0为无超时设定
     */
	public synchronized void searchCard(int cardType, int timeoutInSecond) {
		// Each bit is tested on its own, so 5 (4|1) arms the contactless and magnetic readers and
		// leaves IC alone; a reader whose bit is absent keeps whatever state it already had.
		if((cardType&CardReader.NON_CONTACT_CARD) == CardReader.NON_CONTACT_CARD){
			rfOpen = true;
			rfTimeout = (timeoutInSecond == 0 ? MAX_TIMEOUT : timeoutInSecond);
			// Seconds become milliseconds, so 30 gives 30000; 0 gives 9999999000, which fits
			// because the field is a long.
			rfTimeout *= 1000L;
			rfStartTime = System.currentTimeMillis();
		}
		if((cardType&CardReader.MAGNETIC_CARD) == CardReader.MAGNETIC_CARD){
			try {
				// If opening throws, the trace is printed and the magnetic reader is still marked
				// open and polled.
				CmdMagcard.getInstance().openMagCardReader();
			} catch (SDKException e) {
				e.printStackTrace();
			}
			magcOpen = true;
			magTimeout = (timeoutInSecond == 0 ? MAX_TIMEOUT : timeoutInSecond);
			magTimeout *= 1000L;
			magStartTime = System.currentTimeMillis();
		}
		if((cardType&CardReader.IC_CARD) == CardReader.IC_CARD){
			icOpen = true;
			icTimeout = (timeoutInSecond == 0 ? MAX_TIMEOUT : timeoutInSecond);
			icTimeout *= 1000L;
			icStartTime = System.currentTimeMillis();
		}
		// Only one thread is started; a call made during a running search just re-arms flags and
		// start times, which the running thread reads on its next pass.
		if(searchCardThread==null){
			isStartSearch = true;
			searchCardThread = new SearchCardThread();
			searchCardThread.start();
		}
		
	}
	
	/**
	 * Same as the int overload, except the timeout is used as milliseconds with no scaling, so 0
	 * maps to 9999999 ms. A literal such as 30 selects the seconds overload and 30L selects this
	 * one.
	 */
	public synchronized void searchCard(int cardType, long timeout){
		if((cardType&CardReader.NON_CONTACT_CARD) == CardReader.NON_CONTACT_CARD){
			rfOpen = true;
			rfTimeout = (timeout == 0L ? MAX_TIMEOUT : timeout);
			rfStartTime = System.currentTimeMillis();
		}
		if((cardType&CardReader.MAGNETIC_CARD) == CardReader.MAGNETIC_CARD){
			try {
				CmdMagcard.getInstance().openMagCardReader();
			} catch (SDKException e) {
				e.printStackTrace();
			}
			magcOpen = true;
			magTimeout = (timeout == 0L ? MAX_TIMEOUT : timeout);
			magStartTime = System.currentTimeMillis();
		}
		if((cardType&CardReader.IC_CARD) == CardReader.IC_CARD){
			icOpen = true;
			icTimeout = (timeout == 0L ? MAX_TIMEOUT : timeout);
			icStartTime = System.currentTimeMillis();
		}
		if(searchCardThread==null){
			isStartSearch = true;
			searchCardThread = new SearchCardThread();
			searchCardThread.start();
		}
	}
	
	/**
	 * True only during the first pass of a newly created thread.
	 */
	private boolean firstSearch = false;
	private class SearchCardThread extends Thread{
    	public SearchCardThread(){
    		firstSearch = true;
    	}
		public void run() {
			while(isStartSearch){
				// When every reader is closed the loop ends at once.
				synchronized (CardReader.this) {
					// Checked under the same lock that searchCard holds. A concurrent searchCard
					// therefore either arms a reader before this check, so the thread keeps
					// running, or finds the reference null and starts a new thread.
					if(!magcOpen && !icOpen && !rfOpen) {
						isStartSearch = false;
						searchCardThread = null;
						break;
					}
				}
				long currentTime = System.currentTimeMillis();
				// The search methods return true only after endSearch has cleared all state, so
				// breaking here ends the thread.
				if(rfOpen && searchRFCard(currentTime)){
					break;
				}
				// On the first pass only, the contactless reader is polled again ahead of the
				// magnetic and IC checks, up to three polls in that pass. Later passes poll it
				// once.
				if (magcOpen
						&&( (firstSearch && rfOpen && searchRFCard(currentTime)) 
								|| searchMagCard(currentTime))) {
					break;
				}
				if (icOpen
						&&( (firstSearch && rfOpen && searchRFCard(currentTime))
								|| searchInsertCard(currentTime))) {
					break;
				}
				firstSearch = false;
				try {
					// Sets the polling rate; an interrupt only prints its trace and the loop goes
					// on.
					Thread.sleep(100);//sleep 100ms
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
    }

	private boolean searchMagCard(long currentTimeMillis) {
		// The comparison is strict: with a start of 1000 and a timeout of 30000, a time of 31000
		// still polls and 31001 times out. Returning false lets the loop keep polling the other
		// armed readers.
		if(currentTimeMillis-magStartTime>magTimeout){
			try {
				CmdMagcard.getInstance().colsedMagCardReader();
			} catch (Exception e) {
				e.printStackTrace();
			}
			magcOpen = false;
			if(magCardSearchCallback!=null){
				magCardSearchCallback.onSearchResult(MagCardSearchCallback.RESULT_TIMEOUT);
			}
			return false;
		} else {
			try{
				int statu = CmdMagcard.getInstance().getSwipingCardStatus();
				// 0: swipe succeeded, 18: swipe finished with data error
				if (statu==0 || statu==18) {
					// Status 18 is passed to the callback unchanged, so listeners can receive 18
					// as well as RESULT_SUCCESS.
					CmdMagcard.getInstance().colsedMagCardReader();
					endSearch();
					if(magCardSearchCallback != null){
						magCardSearchCallback.onSearchResult(statu);
					} 
					return true;
				} else {
					return false;
				}
			} catch(Exception e){
				e.printStackTrace();
				// An exception disarms only the magnetic reader; any other armed reader keeps
				// being polled.
				magcOpen = false;
				if(magCardSearchCallback!=null){
					magCardSearchCallback
							.onSearchResult(MagCardSearchCallback.RESULT_OTHER_ERROR);
				}
				return false;
			}
		}
	}
	
	private boolean searchRFCard(long currentTimeMillis) {
		// Uses the same strict timeout rule as the magnetic search and clears only rfOpen.
		if(currentTimeMillis-rfStartTime>rfTimeout){
			rfOpen = false;
			if(rfSearchCallback!=null){
				rfSearchCallback.onSearchResult(RfSearchCallback.RESULT_TIMEOUT, 0, null, null);
			}
			return false;
		}
		else{
			try{
				RFSearchResult result = CmdMagcard.getInstance().getRFCardStatus();
				// A null result means no card yet, so the loop polls again on its next pass.
				if(result==null){
					return false;
				}else{
					// The magnetic reader is closed even though the card came from the contactless
					// reader. All flags are then cleared before the callback gets status 0, the
					// card type, the serial number and the ATQA.
					CmdMagcard.getInstance().colsedMagCardReader();
					byte type = result.getCaryType();
					endSearch();
					if(rfSearchCallback!=null){
						rfSearchCallback.onSearchResult(0, (int)type, result.getSNR(), result.getATQA());
					}
					return true;
				}
			}
			catch(Exception e){
				e.printStackTrace();
				rfOpen = false;
				if(rfSearchCallback!=null){
					rfSearchCallback.onSearchResult(RfSearchCallback.RESULT_OTHER_ERROR, 0, null, null);
				}
				return false;
			}
		}
	}
	
	private boolean searchInsertCard(long currentTimeMillis) {
		if(currentTimeMillis-icStartTime>icTimeout){
			icOpen = false;
			if(icCardSearchCallback!=null){
				icCardSearchCallback.onSearchResult(IcCardSearchCallback.RESULT_TIMEOUT);
			}
			return false;
		} else {
			try{
				int statu = CmdMagcard.getInstance().getInsertCardStatus();
				// 2: IC card found, 4: another kind of card found
				if (statu == 2) {
					CmdMagcard.getInstance().colsedMagCardReader();
					endSearch();
					if(icCardSearchCallback != null){
						icCardSearchCallback.onSearchResult(IcCardSearchCallback.RESULT_SUCCESS);
					} 
					return true;
				} else if(statu == 4){
					CmdMagcard.getInstance().colsedMagCardReader();
					endSearch();
					if(icCardSearchCallback != null){
						icCardSearchCallback.onSearchResult(IcCardSearchCallback.RESULT_FIND_UNKONW_CARD);
					}
					return true;
				} else {
					return false;
				}
			} catch(Exception e){
				e.printStackTrace();
				icOpen = false;
				if(icCardSearchCallback!=null){
					icCardSearchCallback
							.onSearchResult(IcCardSearchCallback.RESULT_OTHER_ERROR);
				}
				return false;
			}
		}
	}
    
	/**
	 * Runs on the search thread after a card is found; with the thread reference null, the next
	 * searchCard starts a fresh thread.
	 */
	private void endSearch(){
		icOpen = rfOpen = magcOpen = false;
		isStartSearch = false;
		searchCardThread = null;
	}
    /**
     * 此方法用于关闭之前打开的磁条卡、IC卡和射频卡刷卡界面<br>
     * @param cardtype 卡类型,定义如下<br>
     * <li>MAGNETIC_CARD 			 1</li>
	 * <li>IC_CARD  				 2</li>
	 * <li>MAGNETIC_AND_IC_CARD	 	 3</li>
	 * <li>NON_CONTACT_CARD 		 4</li>
	 * <li>NON_CONTACT_AND_MAGNETIC_CARD 5</li>
	 * <li>NON_CONTACT_AND_IC_CARD	6</li>
	 * <li>NON_CONTACT_AND_MAGNETIC_AND_IC_CARD	7</li>
     */
	public void stopSearch(int cardtype) {
		// Only clears flags, and the search thread sees them on its next pass, exiting once no
		// reader is armed. Only the magnetic bit also closes a device reader.
		if((cardtype&CardReader.MAGNETIC_CARD) == CardReader.MAGNETIC_CARD){
			magcOpen = false;
			try {
				CmdMagcard.getInstance().colsedMagCardReader();
			} catch (SDKException e) {
				e.printStackTrace();
			}
		}
		if((cardtype&CardReader.IC_CARD) == CardReader.IC_CARD){
			icOpen = false;
		}
		if((cardtype&CardReader.NON_CONTACT_CARD) == CardReader.NON_CONTACT_CARD){
			rfOpen = false;
		}
	}
	
	/**
	 * 彻底关闭磁条卡Driver
	 */
	public void closeCardReader(){
		// Acts on the device driver only and leaves this class's flags and search thread as they
		// are.
		try {
			CmdMagcard.getInstance().stopSearch();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each callback may be null and is then skipped. Results are delivered on the search thread,
	 * not on the caller's thread.
	 */
	private MagCardSearchCallback magCardSearchCallback = null;
	private IcCardSearchCallback icCardSearchCallback = null;
	private RfSearchCallback rfSearchCallback = null;
	
	public void setMagCardSearchCallback(MagCardSearchCallback callback){
		this.magCardSearchCallback = callback;
	}
	
	public void setIcCardSearchCallback(IcCardSearchCallback callback){
		this.icCardSearchCallback = callback;
	}

	public void setRfSearchCallback(RfSearchCallback rfSearchCallback) {
		this.rfSearchCallback = rfSearchCallback;
	}
	
	/**
     * 此类定义了磁条卡 
	 */
	public static final int MAGNETIC_CARD 					 = 1;
	/**
     * 此类定义了IC卡
	 */
	public static final int IC_CARD  						 = 2;
	/**
     * 此类定义了磁条卡和IC卡
	 */
	public static final int MAGNETIC_AND_IC_CARD	 		 = 3;
	/**
     * 此类定义了射频卡
	 */
	public static final int NON_CONTACT_CARD 				 = 4;
	/**
     * 此类定义了射频卡和磁条卡
	 */
	public static final int NON_CONTACT_AND_MAGNETIC_CARD 	 = 5;
	/**
     * 此类定义了射频卡和IC卡
	 */
	public static final int NON_CONTACT_AND_IC_CARD			 = 6;
	/**
     * 此类定义了所有类型的卡
	 */
	public static final int NON_CONTACT_AND_MAGNETIC_AND_IC_CARD = 7;

}
