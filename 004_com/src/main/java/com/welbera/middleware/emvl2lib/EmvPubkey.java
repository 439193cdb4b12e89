/*
 * Base key that records its EmvPubkeyType; the constructor's value overwrites the EMV_PK_UNKNOW
 * initializer, which runs first.
 */
package com.welbera.middleware.emvl2lib;

/**
 * <p>Title: EMV公共密钥</p>
 */
public class EmvPubkey {
    public EmvPubkey(EmvPubkeyType emvPubkeyType) {
        super();
        mType = emvPubkeyType;
    }

    private EmvPubkeyType mType = EmvPubkeyType.EMV_PK_UNKNOW;    /**<  公钥类型 */

    public EmvPubkeyType getEmvType() {
        return mType;
    }
}
