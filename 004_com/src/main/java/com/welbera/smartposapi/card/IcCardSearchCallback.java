package com.welbera.smartposapi.card;

/**
 * IC卡回调
 */
public interface IcCardSearchCallback {

	// 搜索成功
	int RESULT_SUCCESS = 0;
	// 搜索超时
	int RESULT_TIMEOUT = 1;
	// 搜索到的不是指定卡
	int RESULT_FIND_UNKONW_CARD = 2;
	// 其他错误
	int RESULT_OTHER_ERROR = -1;

	/**
	 * IC卡回调
	 * 
	 * @param result
	 *            搜索卡结果 {@linkplain #RESULT_SUCCESS,}
	 *            {@linkplain #RESULT_TIMEOUT,}
	 *            {@linkplain #RESULT_FIND_UNKONW_CARD}， {@linkplain #RESULT_OTHER_ERROR}
	 */
	void onSearchResult(int result);
}
