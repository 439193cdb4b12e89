package com.evretec.smartposapi.card;

/**
 * This callback class handles the operation callback of 
 * searching the card. It can be used to find magnetic, IC and
 * contactless cards.
 * 用于寻卡操作的回调，可以用于寻找磁条卡和IC卡
 * 和非接触卡的回调处理
 */
public class SearchCardListener {

	/**
	 * Magnetic card found completed callback, 
	 * 磁条卡找卡完成的回调函数
	 * @param result	the operating result of the 
	 * magnetic card search operation, 磁条卡寻找操作的操作结果
	 */
	public void onSwipeCardFinish(int result) {
	}

	/**
	 * After IC card is found, callback function with 
	 * insert status,
	 * 寻找到IC卡后，回调函数带有插卡情况
	 * @param result  	result插卡情况
	 */
	public void onFindICFinish(int result) {

	}

	/**
	 * 寻找到非接触卡后，回调函数带有操作结果和卡片信息
	 * After finding a contactless card, the callback function
	 * has the operation result and the card information
	 * @param result	the operating result of the 
	 * non-contact card search
	 * 非接触卡的操作结果
	 * @param cardType	the type of the card that is found.
	 * @param cardSN	找到卡的序列号
	 */
	public void onFindRFFinish(int result,int cardType,byte[] cardSN) {
	}
}
