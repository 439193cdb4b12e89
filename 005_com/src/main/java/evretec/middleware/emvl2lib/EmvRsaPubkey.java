/*
 * RSA key holding the modulus and exponent as given, with its type tag fixed to RSA so EmvCapk
 * records RSA with SHA-1.
 */
package evretec.middleware.emvl2lib;

/**
 * RSA密钥对
 */
public class EmvRsaPubkey extends EmvPubkey{

	private byte[] mPkModulus; //RSA模数
	private byte[] mPkExponent;//RSA指数

	public EmvRsaPubkey(byte[] pkModules,byte[] pkExp) {
		super(EmvPubkeyType.EMV_PK_RSA);

		mPkModulus = pkModules;
		mPkExponent = pkExp;

	}

	/**
	 * 获取RSA模数
	 * @return RSA模数
	 */
	public byte[] getPubkeyModulus(){
		return mPkModulus;
	}

	/**
	 * 获取RSA指数
	 * @return RSA指数
	 */
	public byte[] getPubkeyExp(){
		return mPkExponent;
	}
}
