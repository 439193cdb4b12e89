/*
 * RSA public key tagged EMV_PK_RSA. Its modulus and exponent arrays are stored as given and
 * returned by reference, and EmvCapk reads them through getRsaModulus and getRsaExp after checking
 * the type.
 */
package com.welbera.middleware.emvl2lib;

/**
 *  <p>Title: EMV公共RSA密钥</p>
 */
public class EmvRsaPubkey extends EmvPubkey {
    private byte[] mPkModulus = null;        /**<  模值 */
    private byte[] mPkExponent = null;       /**<  指数 */

    /**
     * 构造函数
     *
     * @param modulus 模值
     * @param exponent 指数
     */

    public EmvRsaPubkey(byte[] modulus, byte[] exponent) {
        super(EmvPubkeyType.EMV_PK_RSA);
        mPkModulus = modulus;
        mPkExponent = exponent;
    }

    public byte[] getPubkeyModulus() {
        return mPkModulus;
    }

    public byte[] getPubkeyExp() {
        return mPkExponent;
    }
}
