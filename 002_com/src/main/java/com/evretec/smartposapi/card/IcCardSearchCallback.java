package com.evretec.smartposapi.card;

public interface IcCardSearchCallback {

	/**
	 * Values passed to onSearchResult when searching for an IC card; 0 and 2 both end the search.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_TIMEOUT = 1;
	public static final int RESULT_FIND_UNKONW_CARD = 2;
	public static final int RESULT_OTHER_ERROR = -1;
	
	/**
	 *  找卡结果回调方法
	 * @param state <br /> 
	 * RESULT_SUCCESS 成功寻找IC卡,卡片在读卡器内. <br />
	 * RESULT_TIMEOUT 超时.  <br />
	 * RESULT_FIND_UNKONW_CARD 找到其他类型的卡.  <br />
	 * -1 其他异常.  <br /> 
	 */
	public void onSearchResult(int state);
}
