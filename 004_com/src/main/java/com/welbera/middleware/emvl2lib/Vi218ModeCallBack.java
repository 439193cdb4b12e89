/*
 * Declares callbacks that an implementer supplies for PIN entry, choosing from a list of AIDs,
 * methods named for DES ECB and CBC, reading a magnetic card, and picking an encryption mode.
 */
package com.welbera.middleware.emvl2lib;

import com.evretec.smartposapi.magcard.CardInfo;

public interface Vi218ModeCallBack {
    EmvCallbackGetPinResult getPin(int pinMode, int pinLen, byte[] lRC);
    int aidSelect(String[] aidList);
    byte[] Crypt_DESECB(byte[] tLRC, byte[] pTLC);
    byte[] Crypt_DESCBC(byte[] tLRC, byte[] pLLC);
    CardInfo readMC();
    int getEncryptionMode(byte[] input);

}
