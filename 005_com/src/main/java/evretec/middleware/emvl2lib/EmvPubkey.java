/*
 * Base key type holding only a type tag, which subclasses fix and callers branch on.
 */
package evretec.middleware.emvl2lib;

/**
 * emv 非对称密钥
 */
public class EmvPubkey {
	private EmvPubkeyType mType = EmvPubkeyType.EMV_PK_UNKNOW;

	public EmvPubkey(EmvPubkeyType type){
		mType = type;
	}

	/**
	 *  获取密钥类型
	 * @return 密钥类型
	 */
	public EmvPubkeyType getEmvType(){
		return mType;
	}
}
