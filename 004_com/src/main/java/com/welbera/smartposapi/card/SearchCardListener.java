/*
 * Holds three card-search result callbacks. Each is an empty method, so calling one does nothing.
 */
package com.welbera.smartposapi.card;


public class SearchCardListener {

	
	public void onSwipeCardFinish(int swipeResultState){
		
		
	}


	public void onFindICFinish(int icResultState){
		
		
	}
	

    public void onFindRFFinish(int nfcResultState,int cardType,byte[] atr){

    }

}
