package com.welbera.smartposapi.card;

/**
 * 磁条卡回调
 */
public interface MagCardSearchCallback {

	// 刷卡搜索成功
	int RESULT_SUCCESS = 0;
	// 搜索超时
	int RESULT_TIMEOUT = 1;
	// 其他错误
	int RESULT_OTHER_ERROR = -1;

	/**
	 * 磁条卡回调
	 * 
	 * @param result
	 *            搜索卡结果，{@linkplain #RESULT_SUCCESS,}
	 *            {@linkplain #RESULT_TIMEOUT}，{@linkplain #RESULT_OTHER_ERROR}
	 */
	void onSearchResult(int result);
}
