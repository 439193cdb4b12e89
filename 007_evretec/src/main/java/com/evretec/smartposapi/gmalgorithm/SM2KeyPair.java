package com.evretec.smartposapi.gmalgorithm;

/**
 * SM2密钥对: 64-byte public key (X||Y) and 32-byte private key, as the K21 returns them.
 */
public class SM2KeyPair {

	private byte[] publicKey;

	private byte[] privateKey;

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(byte[] privateKey) {
		this.privateKey = privateKey;
	}
}
