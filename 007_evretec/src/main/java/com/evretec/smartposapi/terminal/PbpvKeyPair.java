package com.evretec.smartposapi.terminal;

/**
 * 非对称密钥对: the public half of a key pair held in K21, as SafetyCertification.getKeyPair
 * reads it (status, public exponent, modulus length in bits, public key / modulus).
 */
public class PbpvKeyPair {

	private byte status;

	private byte[] publicKeyExponent;

	private int publicKeyModelLength;

	private byte[] publicKey;

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public byte[] getPublicKeyExponent() {
		return publicKeyExponent;
	}

	public void setPublicKeyExponent(byte[] publicKeyExponent) {
		this.publicKeyExponent = publicKeyExponent;
	}

	public int getPublicKeyModelLength() {
		return publicKeyModelLength;
	}

	public void setPublicKeyModelLength(int publicKeyModelLength) {
		this.publicKeyModelLength = publicKeyModelLength;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}
}
