/*
 * Describes one certification authority public key: RID, index, expiry date, hash value and an
 * EmvPubkey that is either an EmvRsaPubkey or an EmvSm2Pubkey. The constructors that take a key
 * derive the algorithm bytes from its type, and the typed accessors check that type before
 * casting, returning null on a mismatch. EmvApi.addCapk takes an instance, and readFirstCapk,
 * readNextCapk and getCapk return one.
 */
package com.welbera.middleware.emvl2lib;

import java.util.Arrays;

/**
 * <p>Title: Emv参数：Ca公钥</p>
 */
public class EmvCapk {
    private byte[] mExpiredDate = null;    /**<  CA公钥失效日期 */
    private byte[] mRid = null;            /**<  应用唯一标识 */
    private byte mIndex;                   /**<  CA公钥索引 */
    private byte mPkAlgorithm;             /**<  CA公钥算法 1：RSA  4：SM2 */
    private byte mHashAlgorithm;           /**<  Hash算法 1：SHA1  7：SM3 */
    private byte mDisable;                 /**<  CA公钥是否可用，暂未使用*/
    private byte[] mHashValue;             /**<  CA公钥证书Hash值 */

    //Pubkey有两种，SM2Pubkey和RsaPubkey 里面包括公钥的相关信息
    private EmvPubkey mPubkey;

    public static final int CAPK_PK_ALGORITHM_RSA = 0x01;                                      //!< 非对称算法 RSA
    public static final int CAPK_PK_ALGORITHM_SM2 = 0x04;                                      //!< 非对称算法 SM2
    public static final int CAPK_HASH_ALGORITHM_SHA1 = 0x01;                                   //!< Hash算法 SHA1
    public static final int CAPK_HASH_ALGORITHM_SM3 = 0x07;                                    //!< Hash算法 SM3


    /**
     * Only the key and the algorithm bytes are set; expiry, RID and hash stay null and index stays
     * 0. An RSA key yields 0x01 and 0x01, while SM2 or any other type, including EMV_PK_UNKNOW,
     * yields 0x04 and 0x07. The key must be non-null because its type is read at once.
     */
    public EmvCapk(EmvPubkey emvPubkey) {
        mPubkey = emvPubkey;
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            mPkAlgorithm = (byte) CAPK_PK_ALGORITHM_RSA;
            mHashAlgorithm = (byte) CAPK_HASH_ALGORITHM_SHA1;
        } else {
            mPkAlgorithm = (byte) CAPK_PK_ALGORITHM_SM2;
            mHashAlgorithm = (byte) CAPK_HASH_ALGORITHM_SM3;
        }
    }

    /**
     * No key is stored, so mPubkey stays null and both algorithm bytes stay 0; the key accessors
     * below read mPubkey's type and so need a key to be set.
     */
    public EmvCapk(byte []expiredDate, byte []rid, byte index, byte []hash) {
        super();
        mExpiredDate = expiredDate;
        mRid = rid;
        mIndex = index;
        mHashValue = hash;
    }

    /**
     * Uses the same algorithm choice as the key-only constructor, applied after the other fields
     * are stored.
     */
    public EmvCapk(byte []expiredDate, byte []rid, byte index, EmvPubkey pubkey, byte[] hash) {
        super();
        mExpiredDate = expiredDate;
        mRid = rid;
        mIndex = index;
        mPubkey = pubkey;
        mHashValue = hash;
        if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
            mPkAlgorithm = (byte) CAPK_PK_ALGORITHM_RSA;
            mHashAlgorithm = (byte) CAPK_HASH_ALGORITHM_SHA1;
        } else {
            mPkAlgorithm = (byte) CAPK_PK_ALGORITHM_SM2;
            mHashAlgorithm = (byte) CAPK_HASH_ALGORITHM_SM3;
        }
    }

    /**
     * For an RSA key this returns the same object cast to EmvRsaPubkey; for SM2 it returns null
     * rather than throwing ClassCastException.
     */
    public EmvRsaPubkey getRsaKey() {
        return mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA) ? (EmvRsaPubkey) mPubkey : null;
    }

    public byte []getRsaModulus() {
        return mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA) ? ((EmvRsaPubkey) mPubkey).getPubkeyModulus() : null;
    }

    public byte []getRsaExp() {
        return mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA) ? ((EmvRsaPubkey) mPubkey).getPubkeyExp() : null;
    }

    public EmvSm2Pubkey getSm2Key() {
        return mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2) ? (EmvSm2Pubkey) mPubkey : null;
    }

    public byte []getSm2KeyX() {
        return mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2) ? ((EmvSm2Pubkey) mPubkey).getX() : null;
    }

    public byte []getSm2KeyY() {
        return mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2) ? ((EmvSm2Pubkey) mPubkey).getY() : null;
    }

    /**
     * Returns X || Y from the SM2 key. For a key built from separate coordinates, each call
     * returns a newly joined array.
     */
    public byte []getSm2KeyXY() {
        return mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2) ? ((EmvSm2Pubkey) mPubkey).getXY() : null;
    }
    public byte []getSm2EccParamFlag() {
        return mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2) ? ((EmvSm2Pubkey) mPubkey).getEccParamFlag() : null;
    }


    public byte []getRid() {
        return mRid;
    }

    public byte getIndex() {
        return mIndex;
    }

    public byte getDisable() {
        return mDisable;
    }

    public byte getPkAlgorithm() {
        return mPkAlgorithm;
    }

    public byte getHashAlgorithm() {
        return mHashAlgorithm;
    }

    public byte []getExpiredDate() {
        return mExpiredDate;
    }

    public byte []getHashValue() {
        return mHashValue;
    }

    public EmvPubkey getPubkey() {
        return mPubkey;
    }

    /**
     * Arrays.toString prints the array contents, but mPubkey prints through Object.toString, since
     * neither EmvPubkey nor its two subclasses override it.
     */
    @Override
    public String toString() {
        return "EmvCapk{" +
                "mExpiredDate=" + Arrays.toString(mExpiredDate) +
                ", mRid=" + Arrays.toString(mRid) +
                ", mIndex=" + mIndex +
                ", mPkAlgorithm=" + mPkAlgorithm +
                ", mHashAlgorithm=" + mHashAlgorithm +
                ", mDisable=" + mDisable +
                ", mHashValue=" + Arrays.toString(mHashValue) +
                ", mPubkey=" + mPubkey +
                '}';
    }
}
