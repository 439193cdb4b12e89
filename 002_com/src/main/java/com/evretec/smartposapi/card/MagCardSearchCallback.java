package com.evretec.smartposapi.card;

public interface MagCardSearchCallback {
	/**
	 * Besides these values, onSearchResult can also receive the raw swipe status 18 for a swipe
	 * that finished with a data error.
	 */
	public static final int RESULT_SUCCESS 		= 0; 	//查找磁条卡成功
	public static final int RESULT_TIMEOUT 		= 1; 	//查找磁条卡超时
	public static final int RESULT_OTHER_ERROR  = -1;
	
	/**
	 * 找到卡结果的回调方法
	 * @param state 找卡结果状态值<br/> 
	 * RESULT_SUCCESS 成功找磁条卡. <br />
	 * RESULT_TIMEOUT 超时.  <br />
	 * -1 其他异常.  <br />
	 */
	public void onSearchResult(int state);
}
