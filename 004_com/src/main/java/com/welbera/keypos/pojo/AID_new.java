/*
 * Holds one application entry as raw bytes in public fields and packs it into an add payload; it
 * also builds delete and get payloads from an AID passed in. Each variable-length array (AID 16
 * bytes, DDOL and TDOL 20 bytes) has a separate length field. The matching setter copies that many
 * bytes, so setAid_len, setDefaultDDOLLen and setDefaultTDOLLen must be called before their
 * content setters. Add_AID reads the same length fields to decide how much of each array to emit.
 */
package com.welbera.keypos.pojo;

import com.welbera.keypos.Util.Util;

/**
 * @ClassName: AID_new
 * @Description: AID管理
 */
public class AID_new {
	public byte Aid_len;
	public byte[] Aid = new byte[0x10];
	public byte bAppSelIndicator;
	public byte DefaultDDOLLen;
	public byte[] DefaultDDOL = new byte[0x14];
	public byte DefaultTDOLLen;
	public byte[] DefaultTDOL = new byte[0x14];
	public byte[] TerminalApplVersion = new byte[0x2];
	public byte[] TerminalFloorLimit = new byte[0x04];
	public byte[] ThresholdValue = new byte[0x04];
	public byte TargetPercentage;
	public byte MaxTargetPercentage;
	public byte[] TAC_Denial = new byte[0x5];
	public byte[] TAC_Online = new byte[0x5];
	public byte[] TAC_Default = new byte[0x5];

	public byte getAid_len() {
		return Aid_len;
	}

	/**
	 * Returns the internal array itself, so writes through it change this entry; the same holds
	 * for every array getter here.
	 */
	public byte[] getAid() {
		return Aid;
	}

	public byte getbAppSelIndicator() {
		return bAppSelIndicator;
	}

	public byte getDefaultDDOLLen() {
		return DefaultDDOLLen;
	}

	public byte[] getDefaultDDOL() {
		return DefaultDDOL;
	}

	public byte getDefaultTDOLLen() {
		return DefaultTDOLLen;
	}

	public byte[] getDefaultTDOL() {
		return DefaultTDOL;
	}

	public byte[] getTerminalApplVersion() {
		return TerminalApplVersion;
	}

	public byte[] getTerminalFloorLimit() {
		return TerminalFloorLimit;
	}

	public byte[] getThresholdValue() {
		return ThresholdValue;
	}

	public byte getTargetPercentage() {
		return TargetPercentage;
	}

	public byte getMaxTargetPercentage() {
		return MaxTargetPercentage;
	}

	public byte[] getTAC_Denial() {
		return TAC_Denial;
	}

	public byte[] getTAC_Online() {
		return TAC_Online;
	}

	public byte[] getTAC_Default() {
		return TAC_Default;
	}

	public void setAid_len(byte aid_len) {
		Aid_len = aid_len;
	}

	public void setAid(byte[] aid) {
		// Copies exactly Aid_len bytes; a length above 16, a negative byte or a source shorter
		// than the length makes System.arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(aid, 0, Aid, 0, Aid_len);
	}

	public void setbAppSelIndicator(byte bAppSelIndicator) {
		this.bAppSelIndicator = bAppSelIndicator;
	}

	public void setDefaultDDOLLen(byte defaultDDOLLen) {
		DefaultDDOLLen = defaultDDOLLen;
	}

	public void setDefaultDDOL(byte[] defaultDDOL) {
		System.arraycopy(defaultDDOL, 0, this.DefaultDDOL, 0, this.DefaultDDOLLen);
	}

	public void setDefaultTDOLLen(byte defaultTDOLLen) {
		DefaultTDOLLen = defaultTDOLLen;
	}

	public void setDefaultTDOL(byte[] defaultTDOL) {
		System.arraycopy(defaultTDOL, 0, DefaultTDOL, 0, DefaultTDOLLen);
	}

	public void setTerminalApplVersion(byte[] terminalApplVersion) {
		// The fixed-width setters copy their set count (2, 4 or 5 bytes) whatever the source's
		// length, so a shorter source throws.
		System.arraycopy(terminalApplVersion, 0, this.TerminalApplVersion, 0, 2);
	}

	public void setTerminalFloorLimit(byte[] terminalFloorLimit) {
		System.arraycopy(terminalFloorLimit, 0, TerminalFloorLimit, 0, 4);
	}

	public void setThresholdValue(byte[] thresholdValue) {
		System.arraycopy(thresholdValue, 0, this.ThresholdValue, 0, 4);
	}

	public void setTargetPercentage(byte targetPercentage) {
		TargetPercentage = targetPercentage;
	}

	public void setMaxTargetPercentage(byte maxTargetPercentage) {
		MaxTargetPercentage = maxTargetPercentage;
	}

	public void setTAC_Denial(byte[] tAC_Denial) {
		System.arraycopy(tAC_Denial, 0, TAC_Denial, 0, 5);
	}

	public void setTAC_Online(byte[] tAC_Online) {
		System.arraycopy(tAC_Online, 0, TAC_Online, 0, 5);

	}

	public void setTAC_Default(byte[] tAC_Default) {
		System.arraycopy(tAC_Default, 0, TAC_Default, 0, 5);
	}

	/**
	 * 
	 * @Title: Add_AID
	 * @Description: 添加AID
	 * @return byte[]
	 */
	public byte[] Add_AID() {
		// Writes into an oversized scratch buffer, then trims it to the bytes written. The output
		// is 59 fixed bytes plus Aid_len, DefaultDDOLLen and DefaultTDOLLen, so for example
		// 59+7+3+3=72.
		byte[] data = new byte[500];
		int index = 0;
		data[index++] = Aid_len;
		System.arraycopy(Aid, 0, data, index, Aid_len);
		index += Aid_len;
		data[index++] = bAppSelIndicator;
		data[index++] = DefaultDDOLLen;
		System.arraycopy(DefaultDDOL, 0, data, index, DefaultDDOLLen);
		index += DefaultDDOLLen;
		data[index++] = DefaultTDOLLen;
		System.arraycopy(DefaultTDOL, 0, data, index, DefaultTDOLLen);
		index += DefaultTDOLLen;
		System.arraycopy(TerminalApplVersion, 0, data, index, 2);
		index += 2;
		System.arraycopy(TerminalFloorLimit, 0, data, index, 4);
		index += 4;
		System.arraycopy(ThresholdValue, 0, data, index, 4);
		index += 4;
		data[index++] = TargetPercentage;
		data[index++] = MaxTargetPercentage;
		System.arraycopy(TAC_Denial, 0, data, index, 5);
		index += 5;
		System.arraycopy(TAC_Online, 0, data, index, 5);
		index += 5;
		System.arraycopy(TAC_Default, 0, data, index, 5);
		index += 5;
		// The last 28 bytes come from no field: 4 bytes from the eight-digit zero string, then the
		// same 6 bytes from the twelve-digit string written four times.
		System.arraycopy(Util.StringToBytes("00000000"), 0, data, index, 4);
		index += 4;

		byte[] temp = Util.StringToBytes("000000000000");
		System.arraycopy(temp, 0, data, index, 6);
		index += 6;
		System.arraycopy(temp, 0, data, index, 6);
		index += 6;
		System.arraycopy(temp, 0, data, index, 6);
		index += 6;
		System.arraycopy(temp, 0, data, index, 6);
		index += 6;

		byte[] str = new byte[index];
		System.arraycopy(data, 0, str, 0, index);
		return str;
	}

	/**
	 * 
	 * @Title: Del_AID
	 * @Description: 删除AID
	 * @return byte[]
	 */
	public byte[] Del_AID(byte AID_Length, byte[] AID) {
		// Builds a length byte followed by AID_Length bytes of the given AID and ignores this
		// object's fields; a negative AID_Length throws NegativeArraySizeException.
		byte[] str = new byte[1 + AID_Length];
		str[0] = AID_Length;
		System.arraycopy(AID, 0, str, 1, AID_Length);
		return str;
	}

	/**
	 * 
	 * @Title: Get_AID
	 * @Description: 获取AID
	 * @return byte[]
	 */
	public byte[] Get_AID(byte AID_Length, byte[] AID) {
		// Same layout and same exceptions as Del_AID.
		byte[] str = new byte[1 + AID_Length];
		str[0] = AID_Length;
		System.arraycopy(AID, 0, str, 1, AID_Length);
		return str;
	}

}
