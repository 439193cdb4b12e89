/*
 * Empty result handlers for swipe, IC and RF searches; a subclass overrides those it needs.
 */
package com.evretec.smartposapi.card;

public class SearchCardListener {
	public void onSwipeCardFinish(int ret){
		
	}
	public void onFindICFinish(int ret){
		
	}
	public void onFindRFFinish(int ret,int cardType,byte[] SerialNumber){
		
	}
}
