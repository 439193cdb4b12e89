package com.welbera.middleware.emvl2lib;

/**
 * Card driver that the EMV kernel calls: power, presence and APDU exchange of the contact card
 * and the contactless card. Exchanges return the response length, other calls 0, on success;
 * negative codes on failure.
 */
public interface EmvDriverCallback {
    int ICCPowerDown();

    int ICCPowerOn();

    int ICCApduExchange(byte[] apduCmd, byte[] apduRsp);

    int RFApduExchange(byte[] apduCmd, byte[] apduRsp);

    int RFPowerDown();

    int RFPowerUp();

    /** 1 when a contact card is in the slot, else 0. */
    int ICCardPresent();

    /** 1 when a contactless card is in the field, else 0. */
    int PiccPresent();

    int PiccActivate();

    int PiccDeselect();
}
