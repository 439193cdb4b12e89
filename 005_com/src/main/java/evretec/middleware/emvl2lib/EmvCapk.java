/*
 * Describes one certification authority public key by RID, index, expiry date, hash and key
 * object. The constructors that take a key derive the algorithm bytes from its type: RSA gives
 * algorithm 1 with hash 1, and any other type gives 4 with hash 7. The typed getters check the key
 * type first and return null for the other kind, so callers can try either without casting.
 */
package evretec.middleware.emvl2lib;

/**
 * CAPK
 */
public class EmvCapk {

	public static final int CAPK_PK_ALGORITHM_RSA = 1;
	public static final int CAPK_PK_ALGORITHM_SM2 = 4;

	public static final int CAPK_HASH_ALGORITHM_SHA1 = 1;
	public static final int CAPK_HASH_ALGORITHM_SM3 = 7;

	private byte mIndex;
	private byte mDisable;
	private byte mPkAlgorithm;
	private byte mHashAlgorithm;
	private byte[] mExpiredDate = null;
	private byte[] mRid = null;
	private byte[] mHashValue;
	private EmvPubkey mPubkey;


	/**
	 * Leaves RID, index, expiry date and hash unset; only the key and derived algorithm codes are
	 * filled.
	 */
	public EmvCapk(EmvPubkey pubkey){
		mPubkey = pubkey;

		//获取非对称密钥类型对应的值
		if(mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)){
			mPkAlgorithm = CAPK_PK_ALGORITHM_RSA;
			mHashAlgorithm = CAPK_HASH_ALGORITHM_SHA1;
		}else{
			// Any non-RSA type lands here, including an unknown one, so it is recorded as SM2 with
			// SM3.
			mPkAlgorithm = CAPK_PK_ALGORITHM_SM2;
			mHashAlgorithm = CAPK_HASH_ALGORITHM_SM3;
		}
	}

	/**
	 * Sets no key, so both algorithm bytes stay 0 and getPubkey returns null.
	 */
	public EmvCapk(byte[] expiredDate, byte[] rid, byte index, byte[] hashValue){
		mExpiredDate = expiredDate;
		mRid = rid;
		mIndex = index;
		mHashValue = hashValue;
	}

	/**
	 * CAPK构造函数
	 * @param expiredDate 密钥过期时间
	 * @param rid  发卡行注册ID
	 * @param index  密钥索引
	 * @param pubkey  密钥公钥
	 * @param hashValue hash值校验码
	 */
	public EmvCapk(byte[] expiredDate, byte[] rid, byte index, EmvPubkey pubkey, byte[] hashValue){
		mExpiredDate = expiredDate;
		mRid = rid;
		mIndex = index;
		mPubkey = pubkey;
		mHashValue = hashValue;

		//获取非对称密钥类型对应的值
		if(mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)){
			mPkAlgorithm = CAPK_PK_ALGORITHM_RSA;
			mHashAlgorithm = CAPK_HASH_ALGORITHM_SHA1;
		}else{
			mPkAlgorithm = CAPK_PK_ALGORITHM_SM2;
			mHashAlgorithm = CAPK_HASH_ALGORITHM_SM3;
		}
	}

	/**
	 * 获取RSA非对称密钥信息
	 */
	public EmvRsaPubkey getRsaKey(){
		// Requires a key; the type tag decides, so an SM2 key yields null rather than a cast.
		if(mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)){
			return (EmvRsaPubkey) mPubkey;
		}
		return null;
	}
	public byte[] getRsaModulus(){
		if(mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)){
			return ((EmvRsaPubkey)mPubkey).getPubkeyModulus();
		}
		return null;
	}
	public byte[] getRsaExp(){
		if(mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_RSA)){
			return ((EmvRsaPubkey)mPubkey).getPubkeyExp();
		}
		return null;
	}

	/**
	 * 获取SM2密钥信息
	 */
	public EmvSm2Pubkey getSm2Key(){
		if(mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2)){
			return (EmvSm2Pubkey) mPubkey;
		}
		return null;
	}
	public byte[] getSm2KeyX(){
		// For a key built from a joined value, getX splits it, so a 64-byte XY yields bytes 0 to
		// 31.
		if(mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2)){
			return ((EmvSm2Pubkey)mPubkey).getX();
		}
		return null;
	}
	public byte[] getSm2KeyY(){
		if(mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2)){
			return ((EmvSm2Pubkey)mPubkey).getY();
		}
		return null;
	}
	public byte[] getSm2KeyXY(){
		if(mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2)){
			// Returns the key's stored joined value or, when X and Y are both held, a fresh
			// concatenation.
			return ((EmvSm2Pubkey)mPubkey).getXY();
		}
		return null;
	}
	public byte[] getSm2EccParamFlag(){
		if(mPubkey.getEmvType().equals(EmvPubkeyType.EMV_PK_SM2)){
			return ((EmvSm2Pubkey)mPubkey).getEccParamFlag();
		}
		return null;
	}

	/////////////////////////////////////////////////////////////////
	// 访问函数
	/////////////////////////////////////////////////////////////////

	/**
	 * 获取字段：rid
	 */
	public byte[] getRid() {
		return mRid;
	}

	/**
	 * 获取字段：索引值
	 */
	public byte getIndex() {
		return mIndex;
	}

	/**
	 * 获取字段：禁用标志
	 */
	public byte getDisable() {
		return mDisable;
	}

	/**
	 * 获取字段：证书算法
	 */
	public byte getPkAlgorithm() {
		return mPkAlgorithm;
	}

	/**
	 * 获取字段：HASH算法
	 */
	public byte getHashAlgorithm() {
		return mHashAlgorithm;
	}

	/**
	 * 获取字段：过期日期
	 */
	public byte[] getExpiredDate() {
		return mExpiredDate;
	}

	/**
	 * 获取字段：校验和
	 */
	public byte[] getHashValue() {
		return mHashValue;
	}

	/**
	 * 获取字段：公钥
	 */
	public EmvPubkey getPubkey() {
		// Null when the object came from the constructor that takes no key.
		return mPubkey;
	}

}
