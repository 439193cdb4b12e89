package com.evretec.smartposapi.card;

public interface RfSearchCallback {
	/**
	 * Values for the result argument; on a timeout or error, cardType is 0 and sn and atqa are
	 * null.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_TIMEOUT = 1;
	public static final int RESULT_OTHER_ERROR = -1;

	/**
	 * After the search card is completed, this callback method is called <br />
	 * @param result <br /> search result <br /> RfSearchCallback.RESULT_SUCCESS successfully found the radio frequency card, <br />
	 * RfSearchCallback.RESULT_TIMEOUT timeout. <br /> -1 other exceptions. <br /> 
	 * @param cardType <br /> The type of the radio frequency card found, e.g. CARD_TYPE_A, CARD_TYPE_B, 
	 * CARD_TYPE_M1 or CARD_TYPE_UNKNOWN. <br />
	 * @param sn radio frequency card serial number. <br />
	 * @param atqa card ATQA
	 */
	public void onSearchResult(int result,int cardType,byte[] sn,byte[] atqa);
	
	/**
	 * Possible cardType values; CardReader passes the card type byte after sign extension, so 0xFF
	 * would arrive as -1.
	 */
	public final static int CARD_TYPE_A = 0x14;
	public final static int CARD_TYPE_B = 0x24;
	public final static int CARD_TYPE_M1 = 0x44;
	public final static int CARD_TYPE_UNKNOWN = 0xFF;
	
}
