/*
 * Describes one key entry for EMV: the RID and index that identify it, an expiry date, a hash
 * value and an EmvPubkey holding the key itself. The two key-taking constructors derive the
 * algorithm codes from the key type. RSA gives code 1 with SHA-1 code 1, and every other type
 * gives SM2 code 4 with SM3 code 7. The typed getters return the RSA or SM2 parts of the key, or
 * null when the key is of the other kind.
 */
package evretec.middleware.emvl2lib;

import java.util.Arrays;

public class EmvCapk {
	public static final int CAPK_PK_ALGORITHM_RSA = 1;
	public static final int CAPK_PK_ALGORITHM_SM2 = 4;

	public static final int CAPK_HASH_ALGORITHM_SHA1 = 1;
	public static final int CAPK_HASH_ALGORITHM_SM3 =  7;

	private byte[] mExpiredDate = null;     //期限，6字节BCD格式的年月日信息
	private byte[] mRid = null;             //RID
	private byte mIndex;                    //公钥索引
	private byte mPkAlgorithm;              //公钥算法
	private byte mHashAlgorithm;            //哈希算法
	private byte mDisable;                  //应用是否可用
	private byte[] mHashValue;              //哈希值
	private EmvPubkey mPubkey;		        //公钥数据

	public EmvCapk(EmvPubkey pubKey) {
		mPubkey = pubKey;

		// Any type other than RSA falls into the SM2 branch, so an unrecognised type is still
		// labelled SM2 with SM3 hashing.
		if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
			mPkAlgorithm = CAPK_PK_ALGORITHM_RSA;
			mHashAlgorithm = CAPK_HASH_ALGORITHM_SHA1;
		} else {
			mPkAlgorithm = CAPK_PK_ALGORITHM_SM2;
			mHashAlgorithm = CAPK_HASH_ALGORITHM_SM3;
		}
	}

	public EmvCapk(byte[] expiredDate, byte[] rid, int index, EmvPubkey pubKey, byte[] hashValue) {
		mExpiredDate = expiredDate;
		mRid = rid;
		// The cast keeps only the low 8 bits: index 0x92 (146) is stored as byte -110, and 0x192
		// also becomes -110.
		mIndex = (byte)index;
		mPubkey = pubKey;
		mHashValue = hashValue;

		if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)) {
			mPkAlgorithm = CAPK_PK_ALGORITHM_RSA;
			mHashAlgorithm = CAPK_HASH_ALGORITHM_SHA1;
		} else {
			mPkAlgorithm = CAPK_PK_ALGORITHM_SM2;
			mHashAlgorithm = CAPK_HASH_ALGORITHM_SM3;
		}
	}

	/**
	 * No key is set here, so mPubkey stays null and both algorithm bytes stay 0. The key getters
	 * below call mPubkey.getEmvType() and would throw NullPointerException on such an instance.
	 */
	public EmvCapk(byte[] expiredDate, byte[] rid, byte index, byte[] hashValue) {
		mExpiredDate = expiredDate;
		mRid = rid;
		mIndex = index;
		mHashValue = hashValue;
	}

    public EmvRsaPubkey getRsaKey() {
		// The type is checked before the cast, so an SM2 key yields null instead of a
		// ClassCastException, and callers must handle that null.
		if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA))
			return (EmvRsaPubkey) mPubkey;
		else
			return null;
	}

	public byte[] getRsaModulus() {
		if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA))
			return ((EmvRsaPubkey) mPubkey).getPubkeyModulus();
		else
			return null;
	}

	public byte[] getRsaExp() {
		if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA))
			return ((EmvRsaPubkey) mPubkey).getPubkeyExp();
		else
			return null;
	}

	public EmvSm2Pubkey getSm2Key() {
		if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2))
			return (EmvSm2Pubkey) mPubkey;
		else
			return null;
	}

	public byte[] getSm2KeyX() {
		if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2))
			return ((EmvSm2Pubkey) mPubkey).getX();
		else
			return null;
	}

	public byte[] getSm2KeyY() {
		if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2))
			return ((EmvSm2Pubkey) mPubkey).getY();
		else
			return null;
	}

	public byte[] getSm2KeyXY() {
		if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2))
			return ((EmvSm2Pubkey) mPubkey).getXY();
		else
			return null;
	}

	public byte[] getSm2EccParamFlag() {
		if (mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2))
			return ((EmvSm2Pubkey) mPubkey).getEccParamFlag();
		else
			return null;
	}

	public byte[] getRid() {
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

	public byte[] getExpiredDate() {
		return mExpiredDate;
	}

	public byte[] getHashValue() {
		return mHashValue;
	}

	public EmvPubkey getPubkey() {
		return mPubkey;
	}

	@Override
	public String toString() {
		// The nested key is printed through its own toString, and a null key or array appears as
		// the word null.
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
