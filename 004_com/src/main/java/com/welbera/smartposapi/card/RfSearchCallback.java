package com.welbera.smartposapi.card;

/**
 * RF卡回调
 */
public interface RfSearchCallback {

	// 成功搜索RF卡
	int RESULT_SUCCESS = 0;
	// 搜索超时
	int RESULT_TIMEOUT = 1;
	// 其他错误
	int RESULT_OTHER_ERROR = -1;

	// A卡
	int CARD_TYPE_A = 0x14;
	// B卡
	int CARD_TYPE_B = 0x24;
	// M1卡
	int CARD_TYPE_M1 = 0x44;
	// 未找到卡 探测过程有问题（卡的类型不知道）
	int CARD_TYPE_UNKNOWN = 0xFF;

	/**
	 * RF卡回调
	 * 
	 * @param result
	 *            搜索类型结果，{@linkplain #RESULT_SUCCESS} {@linkplain #RESULT_TIMEOUT}
	 *            {@linkplain #RESULT_OTHER_ERROR}
	 * @param cardType
	 *            卡类型，{@linkplain #CARD_TYPE_A} {@linkplain #CARD_TYPE_B}
	 *            {@linkplain #CARD_TYPE_M1}
	 *            {@linkplain #CARD_TYPE_UNKNOWN}
	 * @param id
	 *            卡序列号，如果搜索失败则为null
	 * @param select_rsp
	 *            基本信息，如果搜索失败则为null
	 */
	void onSearchResult(int result, int cardType, byte[] id, byte[] select_rsp);
}
