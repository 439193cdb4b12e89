/*
 * Holds the eight byte-array parts of an RSA key pair; createRSAKeyPair returns one, and
 * RSAPrivateKeyComputationCTR sends every part of it to the device. The fields are public, and the
 * accessors return and store the same array references, so changing an array a getter returned
 * also changes the pair.
 */
package com.evretec.smartposapi.gmalgorithm;

import java.util.Arrays;

/**
 * Rsa密钥对
 * 
 */
public class RSAKeyPair {

	/**
	 * RSA公钥幂指数
	 */
	public byte[] publicKeyExponent;

	/**
	 * RSA公钥数据
	 */
	public byte[] publicKey;

	/**
	 * RSA 私钥数据
	 */
	public byte[] privateKey;

	/**
	 * RSA 私钥数据因子1
	 */
	public byte[] privateKeyFactor1;

	/**
	 * RSA 私钥数据因子2
	 */
	public byte[] privateKeyFactor2;

	/**
	 * RSA 私钥数据因子指数1
	 */
	public byte[] privateKeyExponent1;

	/**
	 * RSA 私钥数据因子指数2
	 */
	public byte[] privateKeyExponent2;

	/**
	 * RSA 私钥数据因子系数
	 */
	public byte[] CRTCoefficient;

	public byte[] getPublicKeyExponent() {
		return publicKeyExponent;
	}

	public void setPublicKeyExponent(byte[] publicKeyExponent) {
		this.publicKeyExponent = publicKeyExponent;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * RSAPrivateKeyComputationCTR rejects a pair whose private key is null. Otherwise it
	 * multiplies this array's length by 8 to get the bit length it sends: a 128-byte key gives
	 * "1024", written as four ASCII bytes.
	 */
	public byte[] getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(byte[] privateKey) {
		this.privateKey = privateKey;
	}

	public byte[] getPrivateKeyFactor1() {
		return privateKeyFactor1;
	}

	public void setPrivateKeyFactor1(byte[] privateKeyFactor1) {
		this.privateKeyFactor1 = privateKeyFactor1;
	}

	public byte[] getPrivateKeyFactor2() {
		return privateKeyFactor2;
	}

	public void setPrivateKeyFactor2(byte[] privateKeyFactor2) {
		this.privateKeyFactor2 = privateKeyFactor2;
	}

	public byte[] getPrivateKeyExponent1() {
		return privateKeyExponent1;
	}

	public void setPrivateKeyExponent1(byte[] privateKeyExponent1) {
		this.privateKeyExponent1 = privateKeyExponent1;
	}

	public byte[] getPrivateKeyExponent2() {
		return privateKeyExponent2;
	}

	public void setPrivateKeyExponent2(byte[] privateKeyExponent2) {
		this.privateKeyExponent2 = privateKeyExponent2;
	}

	public byte[] getCRTCoefficient() {
		return CRTCoefficient;
	}

	public void setCRTCoefficient(byte[] cRTCoefficient) {
		CRTCoefficient = cRTCoefficient;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each array as a bracketed list of signed decimal bytes, or "null"
		// when the field is unset. All eight parts appear, the private ones included.
		return "RSAKeyPair [publicKeyExponent="
				+ Arrays.toString(publicKeyExponent) + ", publicKey="
				+ Arrays.toString(publicKey) + ", privateKey="
				+ Arrays.toString(privateKey) + ", privateKeyFactor1="
				+ Arrays.toString(privateKeyFactor1) + ", privateKeyFactor2="
				+ Arrays.toString(privateKeyFactor2) + ", privateKeyExponent1="
				+ Arrays.toString(privateKeyExponent1)
				+ ", privateKeyExponent2="
				+ Arrays.toString(privateKeyExponent2) + ", CRTCoefficient="
				+ Arrays.toString(CRTCoefficient) + "]";
	}

}
