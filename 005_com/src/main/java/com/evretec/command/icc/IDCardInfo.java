/*
 * Holds the result of one identity card read as a serializable bean. Text items are strings, the
 * photo and fingerprint data are raw byte arrays, and there is an int read flag. Every field
 * starts as null (the flag as 0) and is set and read only through plain accessors, with no parsing
 * or checks here.
 */
package com.evretec.command.icc;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 身份证信息类
 * 
 */
public class IDCardInfo implements Serializable {
	/**
	 * The flag is stored as given with no range check, and getReadFalg returns it unchanged.
	 */
	public void setReadFlag(int value) {
		READ_FLAG = value;
	}

	public int getReadFalg() {
		return READ_FLAG;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to it show up in this object;
	 * the same holds for getPhoto.
	 */
	public byte[] getFingerInfo() {
		return fingerInfo;
	}

	public String getNewAddress() {
		return newAddress;
	}

	public String getAddress() {
		return address;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCardNum() {
		return cardNum;
	}

	public String getGender() {
		return gender;
	}

	public String getName() {
		return name;
	}

	public String getNation() {
		return nation;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public String getRegistInstitution() {
		return registInstitution;
	}

	public String getValidEndDate() {
		return validEndDate;
	}

	public String getValidStartDate() {
		return validStartDate;
	}

	public void setFingerInfo(byte[] value) {
		fingerInfo = value;
	}

	public void setNewAddress(String value) {
		newAddress = value;
	}

	public void setAddress(String value) {
		address = value;
	}

	public void setBirthday(String value) {
		birthday = value;
	}

	public void setCardNum(String value) {
		cardNum = value;
	}

	public void setGender(String value) {
		gender = value;
	}

	public void setName(String value) {
		name = value;
	}

	public void setNation(String value) {
		nation = value;
	}

	public void setPhoto(byte[] value) {
		photo = value;
	}

	public void setRegistInstitution(String value) {
		registInstitution = value;
	}

	public void setValidEndDate(String value) {
		validEndDate = value;
	}

	public void setValidStartDate(String value) {
		validStartDate = value;
	}

	@Override
	public String toString() {
		// Arrays.toString lists each byte as a signed decimal, so a large photo makes this string
		// very long; a null array prints as "null". READ_FLAG is not included.
		return "IDCardInfo [address=" + address + ", birthday=" + birthday
				+ ", cardNum=" + cardNum + ", gender=" + gender + ", name="
				+ name + ", nation=" + nation + ", photo="
				+ Arrays.toString(photo) + ", registInstitution="
				+ registInstitution + ", validEndDate=" + validEndDate
				+ ", validStartDate=" + validStartDate + ", newAddress="
				+ newAddress + ", fingerInfo=" + Arrays.toString(fingerInfo)
				+ "]";
	}

	private int READ_FLAG = 0;
	/**
	 * Fixes the identity of the serialized form; changing it makes instances serialized before the
	 * change fail to deserialize.
	 */
	private static final long serialVersionUID = -4060196510656321544L;

	private String address = null;
	private String birthday = null;
	private String cardNum = null;
	private String gender = null;
	private String name = null;
	private String nation = null;
	private byte[] photo = null;
	private String registInstitution = null;
	private String validEndDate = null;
	private String validStartDate = null;
	private String newAddress = null;
	private byte[] fingerInfo = null;

}
