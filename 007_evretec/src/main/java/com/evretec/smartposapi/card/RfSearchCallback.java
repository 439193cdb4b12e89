/*
 * Callback contract for RF card search results: result codes, card type codes equal to
 * RfSearchCardType's values, and the card's UID and info bytes.
 */
package com.evretec.smartposapi.card;

public interface RfSearchCallback {

    int RESULT_SUCCESS             = 0;
    int RESULT_TIMEOUT             = 1;
    int RESULT_OTHER_ERROR         = -1;

    int CARD_TYPE_A                = 0x14;
    int CARD_TYPE_B                = 0x24;
    int CARD_TYPE_M1               = 0x44;
    int CARD_TYPE_MULTI            = 0x84;
    int CARD_TYPE_UNKNOWN          = 0xff;

    void onSearchResult(int resultCode, int cardType, byte[] uid, byte[] cardInfo);
}
