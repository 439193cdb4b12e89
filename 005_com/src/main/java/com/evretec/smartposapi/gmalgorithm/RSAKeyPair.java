/*
 * Holds the components of an RSA key pair as raw byte arrays, each set and read through its own
 * getter and setter pair, with no links or checks between fields. toString renders all eight
 * components, private ones included, in a single line.
 */
package com.evretec.smartposapi.gmalgorithm;

import java.util.Arrays;

/**
 * @hide
 */
public class RSAKeyPair {
	/**
	 * Each field stays null until its setter is called, and nothing checks that the components
	 * belong to the same key.
	 */
	private byte[] publicKeyExponent;
	private byte[] publicKey;
	private byte[] privateKey;
	private byte[] privateKeyFactor1;
	private byte[] privateKeyFactor2;
	private byte[] privateKeyExponent1;
	private byte[] privateKeyExponent2;
	private byte[] CRTCoefficient;
	
	public byte[] getPublicKeyExponent() {
		return publicKeyExponent;
	}
	/**
	 * Setters store the caller's array reference without copying, so later changes to that array
	 * show through the matching getter.
	 */
	public void setPublicKeyExponent(byte[] publicKeyExponent) {
		this.publicKeyExponent = publicKeyExponent;
	}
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
	/**
	 * The parameter differs from the field only in letter case, so the plain assignment targets
	 * the field.
	 */
	public void setCRTCoefficient(byte[] cRTCoefficient) {
		CRTCoefficient = cRTCoefficient;
	}
	
	@Override
	public String toString() {
		// Arrays.toString prints each byte as a signed decimal, so 0xFF appears as -1, and an
		// unset field appears as null.
		return "RSAKeyPair [publicKeyExponent="
				+ Arrays.toString(publicKeyExponent) + ", publicKey="
				+ Arrays.toString(publicKey) + ", privateKey="
				+ Arrays.toString(privateKey) + ", privateKeyFactor1="
				+ Arrays.toString(privateKeyFactor1)
				+ ", privateKeyFactor2="
				+ Arrays.toString(privateKeyFactor2)
				+ ", privateKeyExponent1="
				+ Arrays.toString(privateKeyExponent1)
				+ ", privateKeyExponent2="
				+ Arrays.toString(privateKeyExponent2) + ", CRTCoefficient="
				+ Arrays.toString(CRTCoefficient) + "]";
	}
}
