package com.evretec.smartposapi.card.rf;

/**
 * Result of a contactless card search (NfcDriver): state is NfcDriver.SUCCESS or FAIL, then the
 * card type and the card's serial number, ATQA and extra info as the search reported them.
 */
public interface NfcSearchCallback {
	void onSearchResult(int state, int cardType, byte[] serialNumber, byte[] atqa, byte[] info);
}
