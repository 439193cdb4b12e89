package com.lordador.clsskernel;

/**
 * Host stand-in: an RSA CA public key, modulus and exponent.
 */
public class ClssRsaPubkey extends ClssPubkey {
	private byte[] mPkModulus;
	private byte[] mPkExponent;

	public ClssRsaPubkey(byte[] pkModulus, byte[] pkExp) {
		super(ClssPubkeyType.EMV_PK_RSA);
		mPkModulus = pkModulus;
		mPkExponent = pkExp;
	}

	public byte[] getPubkeyModulus() {
		return mPkModulus;
	}

	public byte[] getPubkeyExp() {
		return mPkExponent;
	}
}
