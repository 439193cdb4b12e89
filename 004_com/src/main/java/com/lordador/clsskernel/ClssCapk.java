/*
 * Describes a certification authority public key entry: RID, index, expiry date, hash value and
 * the key itself as a ClssPubkey. The constructors that take a key read its EMV type to fix the
 * algorithm pair: RSA goes with SHA-1, and any other type goes with SM2 and SM3. The typed
 * accessors check that type again and then cast. When the key is of the other kind they return
 * null, so callers test for null instead of catching a cast error.
 */
package com.lordador.clsskernel;

public class ClssCapk {
	private byte[] mExpiredDate = null;
	private byte[] mRid         = null;/*current capk rid*/
	private byte[] mHashValue;
	private byte   mIndex;
	private byte   mDisable;    /*capk status*/
	private byte   mPkAlgorithm; /*public key algorithm*/
	private byte   mHashAlgorithm; /*hash algorithm*/
	
	private ClssPubkey mPubkey;
	
	public static final int CAPK_PK_ALGORITHM_RSA  =  1;
	public static final int CAPK_PK_ALGORITHM_SM2 =  4;
	
	public static final int CAPK_HASH_ALGORITHM_SHA1 =  1;
	public static final int CAPK_HASH_ALGORITHM_SM3 =  7;
	
	/**
	 * Key-only form: RID, index, expiry and hash value stay null or 0, and pk must be non-null
	 * because its type is read at once.
	 */
	public ClssCapk(ClssPubkey pk) {
		this.mPubkey = pk;
		if (mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_RSA)) {
			mPkAlgorithm   = CAPK_PK_ALGORITHM_RSA;
			mHashAlgorithm = CAPK_HASH_ALGORITHM_SHA1;
		} else {
			mPkAlgorithm   = CAPK_PK_ALGORITHM_SM2;
			mHashAlgorithm = CAPK_HASH_ALGORITHM_SM3;
		}
	}
		
	/**
	 * Builds an entry without a key, so mPubkey stays null and both algorithm bytes stay 0. Every
	 * key accessor below reads mPubkey's type first, so those accessors need an instance made by
	 * one of the other constructors.
	 */
	public ClssCapk(byte[] expiredDate, byte[] rid, byte index,
			       byte[] hashValue) {
		this.mExpiredDate = expiredDate;
		this.mRid = rid;
		this.mIndex = index;
		this.mHashValue = hashValue;
	}
	
	public ClssCapk(byte[] expiredDate, byte[] rid, byte index, ClssPubkey pk,
		       byte[] hashValue) {
		this.mExpiredDate = expiredDate;
		this.mRid = rid;
		this.mIndex = index;
		this.mPubkey = pk;
		this.mHashValue = hashValue;
		
		// Any type other than EMV_PK_RSA falls to the SM2/SM3 pair, so a new key type would get
		// those codes here.
		if (mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_RSA)) {
			mPkAlgorithm   = CAPK_PK_ALGORITHM_RSA;
			mHashAlgorithm = CAPK_HASH_ALGORITHM_SHA1;
		} else {
			mPkAlgorithm   = CAPK_PK_ALGORITHM_SM2;
			mHashAlgorithm = CAPK_HASH_ALGORITHM_SM3;
		}
	}
	
	/**
	 * Returns the same object as getPubkey when it is RSA, and null for an SM2 key; getSm2Key
	 * mirrors this, so at most one of the two is non-null.
	 */
	public ClssRsaPubkey getRsaKey() {
		if (mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_RSA)) {
			return (ClssRsaPubkey) mPubkey;
		}
		else {
			return null;
		}
	}

	public byte[] getRsaModulus() {
		if (mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_RSA)) {
			return ((ClssRsaPubkey) mPubkey).getPubkeyModulus();
		}
		else {
			return null;
		}
	}

	public byte[] getRsaExp(){
		if (mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_RSA)) {
			return ((ClssRsaPubkey) mPubkey).getPubkeyExp();
		}
		else {
			return null;
		}
	}

	public ClssSm2Pubkey getSm2Key() {
		if (mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_SM2)) {
			return (ClssSm2Pubkey) mPubkey;
		}
		else {
			return null;
		}
	}
	
	public byte[] getSm2KeyX() {
		if (mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_SM2)) {
			return ((ClssSm2Pubkey) mPubkey).getX();
		}
		else {
			return null;
		}
	}

	public byte[] getSm2KeyY(){
		if (mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_SM2)) {
			return ((ClssSm2Pubkey) mPubkey).getY();
		}
		else {
			return null;
		}
	}
	
	public byte[] getSm2KeyXY() {
		if (mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_SM2)) {
			return ((ClssSm2Pubkey) mPubkey).getXY();
		}
		else {
			return null;
		}
	}
	
	public byte[] getSm2EccParamFlag() {
		if (mPubkey.getEmvType().equals(ClssPubkeyType.EMV_PK_SM2)) {
			return ((ClssSm2Pubkey) mPubkey).getEccParamFlag();
		}
		else {
			return null;
		}
	}
	
	public byte[] getRid() {
		return this.mRid;
	}
		
	public byte getIndex() {
		return this.mIndex;
	}
		
	public byte getDisable() {
		return this.mDisable;
	}
	
	/**
	 * Holds the code fixed in the constructor: 1 (with hash 1) for RSA, 4 (with hash 7) otherwise,
	 * and 0 for the key-less constructor.
	 */
	public byte getPkAlgorithm() {
		return this.mPkAlgorithm;
	}
	
	public byte getHashAlgorithm() {
		return this.mHashAlgorithm;
	}
	
	public byte[] getExpiredDate() {
		return this.mExpiredDate;
	}
	
	public byte[] getHashValue() {
		return this.mHashValue;
	}
	
	public ClssPubkey getPubkey() {
		return mPubkey;
	}
}
