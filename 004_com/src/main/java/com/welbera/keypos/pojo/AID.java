/*
 * Builds byte payloads that add or delete one terminal application entry, from configuration held
 * as hex strings. Callers fill the fields through the setters and then call one of the builders.
 * Each builder checks the hex lengths, packs the fields in a fixed order into a new array and
 * returns it. On failure it returns null and leaves a reason for getErrorMessage. The two add
 * builders expect different widths for threshold, targetPer and maxTargetPer (22, 6 and 6 hex
 * digits versus 8, 2 and 2), so one set of values cannot pass both.
 */
package com.welbera.keypos.pojo;

import com.welbera.keypos.Util.Util;

/**
 *  
 * @ClassName: AID 
 * @Description: 终端应用标识信息
 */
public class AID {
	/**
	 * 应用 AID 
	 * ANS,16BYTE
	 */
	private String aid = "";

	/**
	 * Application Selection Flag
	 * BYTE
	 */
	private byte selFlag = 0;
	
	/**
	 * Default DDOL value
	 * BYTE*16
	 */
	private String defaultDDOL = "";
	
	/**
	 * Default TDOL value
	 * BYTE*16
	 */
	private String defaultTDOL = "9f3704";
	
	/**
	 * Terminal Application Version
	 * B
	 */
	private String terminalAIDVersion ="";
	
	/**
	 * Terminal Floor Limit
	 * n*8
	 */
	private String terminalFloorLimit = "00000001";
	
	/**
	 * Biased Random Selection Threshold Value
	 * n*8以内
	 */
	private String threshold = "";
	
	/**
	 * Target Percentage to be Used for Random Selection
	 * n*2以内
	 */
	private String targetPer = "";
	
	/**
	 * Maximum Target Percentage for Biased Random Selection
	 * n*2以内
	 */
	private String maxTargetPer = "";
	
	/**
	 * Terminal Action Code-Denial
	 * B*5
	 */
	private String TACDENIAL = "";
	
	/**
	 * Terminal Action Code-Online
	 * B*5
	 */
	private String TACONLINE = "";
	
	/**
	 * Terminal Action Code-Default
	 * B*5
	 */
	private String TACDEF = "";
	
	/**
	 * Terminal Type
	 * n2*B
	 */
	private byte terminalType = 0;
	
	/**
	 * 终端能力
	 * B*3
	 */
	private String terminalCapability = "";
	
	/**
	 * 终端额外能力
	 * B*5
	 */
	private String additionalTerminalCapability = "";
	
	/**
	 * CVM Limit
	 * B*6
	 */
	private String CVMLimit = "000001000000";
	/**
	 * Like CVMLimit and transactionLimit, this default is 12 hex digits, so it already passes the
	 * length check in toAddAnAIDData without a setter call.
	 */
	private String contactlessFloorLimit = "000001000000";// 无接触底线限额 n*12 HEX
	/**
	 * Checked for 12 hex digits and packed as 6 bytes after contactlessFloorLimit in
	 * toAddAnAIDData; toAddAnAIDDataOld does not use it.
	 */
	private String transactionLimit = "000005000000";
	
	/**
	 * Terminal Transaction Qualifiers
	 * B*4
	 */
	private String terminalTransactionQualifiers = "";
	
	/**
	 * 错误信息
	 */
	private String errorMessage = "";

	/**
	 * 设置应用AID
	 */
	public void setAID(String aid) {
		// Stored unchecked; the non-empty, even-length rule is applied only when a builder runs,
		// which then returns null with "aid length error".
		this.aid = aid;
	}

	/**
	 * 设置选择应用标志
	 */
	public void setSelFlag(byte selFlag) {
		// Copied as one raw byte straight after the AID bytes in both add payloads.
		this.selFlag = selFlag;
	}
	
	/**
	 * 设置DefaultDDOL
	 */
	public void setDefaultDDOL(String defaultDDOL) {
		// Must be set before either add builder runs, because the empty default fails their
		// non-empty check.
		this.defaultDDOL = defaultDDOL;
	}
	
	/**
	 * 设置终端类型
	 */
	public void setTerminalType(byte terminalType) {
		// Used only by toAddAnAIDData, where it sits between the selection flag and the DDOL.
		this.terminalType = terminalType;
	}

	/**
	 * 设置终端能力
	 */
	public void setTerminalCapability(String terminalCapability) {
		// Both add builders require exactly 6 hex digits here, packed as 3 bytes.
		this.terminalCapability = terminalCapability;
	}

	/**
	 * 设置额外终端能力
	 */
	public void setAdditionalTerminalCapability(
			String additionalTerminalCapability) {
		// Both add builders require exactly 10 hex digits here, packed as 5 bytes.
		this.additionalTerminalCapability = additionalTerminalCapability;
	}

	/**
	 * 设置AID版本
	 */
	public void setTerminalAIDVersion(String terminalAIDVersion) {
		// Both add builders require exactly 4 hex digits here, packed as 2 bytes.
		this.terminalAIDVersion = terminalAIDVersion;
	}

	/**
	 * 设置TerminalFloorLimit（0x9F1B）
	 */
	public void setTerminalFloorLimit(String terminalFloorLimit) {
		// Checked for 8 hex digits only by toAddAnAIDData; the default already has 8.
		this.terminalFloorLimit = terminalFloorLimit;
	}
	
	/**
	 * 设置TransactionLimit
	 */
	public void setTransactionLimit(String transactionLimit) {
		this.transactionLimit = transactionLimit;
	}
	
	/**
	 * 设置CVMLimit
	 */
	public void setCVMLimit(String CVMLimit) {
		this.CVMLimit = CVMLimit;
	}
	
	/**
	 * 设置contactlessFloorLimit
	 */
	public void setContactlessFloorLimit(String contactlessFloorLimit) {
		this.contactlessFloorLimit = contactlessFloorLimit;
	}
	
	/**
	 * 设置阈值值
	 */
	public void setThreshold(String threshold) {
		// The width depends on the builder: 22 hex digits for toAddAnAIDDataOld and 8 for
		// toAddAnAIDData. The empty default fails both.
		this.threshold = threshold;
	}

	/**
	 * 设置目标百分比
	 */
	public void setTargetPer(String targetPer) {
		// 2 hex digits for toAddAnAIDData and 6 for toAddAnAIDDataOld; the empty default fails
		// both, and the same applies to maxTargetPer.
		this.targetPer = targetPer;
	}
	
	/**
	 * 设置最大目标百分比
	 */
	public void setMaxTargetPer(String maxTargetPer) {
		this.maxTargetPer = maxTargetPer;
	}
	
	/**
	 * 设置终端行为代码拒绝
	 */
	public void setTACDENIAL(String TACDENIAL){
		// Each of the three TAC strings must be 10 hex digits (5 bytes) for either add builder;
		// their empty defaults fail both.
		this.TACDENIAL = TACDENIAL;
	}
	
	/**
	 * 设置终端行为代码联机
	 */
	public void setTACONLINE(String TACONLINE){
		this.TACONLINE = TACONLINE;
	}

	/**
	 * 设置终端行为代码缺省
	 */
	public void setTACDEF(String TACDEF){
		this.TACDEF = TACDEF;
	}
	
	/**
	 * 设置终端交易辅助界定符 9F66
	 */
	public void setTerminalTransactionQualifiers(String terminalTransactionQualifiers){
		// Required only by toAddAnAIDData, as 8 hex digits (4 bytes); unlike the limit fields, its
		// empty default fails there.
		this.terminalTransactionQualifiers = terminalTransactionQualifiers;
	}
	
	/**
	 * 增加AID(V1版本)
	 */
	public byte[] toAddAnAIDDataOld() {
		/*
		 * 长度为
		 * aid长度+aid+
		 * 选择标志1+
		 * defaultDDOL长度+defaultDDOL+
		 * TerminalCapability+
		 * ADD Terminal Capability+
		 * TerminalAIDVersion+
		 * BiasedRandomSelectionThresholdValue+
		 * TargetPercentageusedforRandomSelecti+
		 * MaximumTargetPercentageforBiasedRan+
		 * TerminalActionCodeDenial+
		 * TerminalActionCodeOnline+
		 * TerminalActionCodeDefault
		 */
		int dataLength = 45 + aid.length() / 2 + defaultDDOL.length() / 2;

		// The 45 fixed bytes are the AID and DDOL length prefixes plus the selection flag (3),
		// capability 3, additional capability 5, version 2, threshold 11, two percentages of 3
		// each and three TACs of 15. A 7-byte AID with a 3-byte DDOL gives 45+7+3=55. The array is
		// sized before the checks, and the checks are what make these widths hold.
		byte[] data = new byte[dataLength];

		// An empty or odd digit count is rejected because every field is packed two hex characters
		// per byte, as the /2 lengths throughout show.
		if (aid.length() == 0 || aid.length() % 2 == 1) {
			errorMessage = "aid length error";
			return null;
		}

		if (defaultDDOL.length() == 0 || defaultDDOL.length() % 2 == 1) {
			errorMessage = "default DDOL length error";
			return null;
		}

		if (this.terminalCapability.length() != 6) {
			errorMessage = "terminal capability length should be 6";
			return null;
		}

		if (this.additionalTerminalCapability.length() != 10) {
			errorMessage = "additional terminal capability length should be 10";
			return null;
		}

		if (this.terminalAIDVersion.length() != 4) {
			errorMessage = "terminal AID version length should be 4";
			return null;
		}

		// This builder wants 22 hex digits (11 bytes) here, unlike the 8 that toAddAnAIDData
		// requires.
		if (this.threshold.length() != 22) {
			errorMessage = "biased random selection threshold value length should be 22";
			return null;
		}

		if (this.targetPer.length() != 6) {
			errorMessage = "target percentage length should be 6";
			return null;
		}

		if (this.maxTargetPer.length() != 6) {
			errorMessage = "maximum target percentage length should be 6";
			return null;
		}

		if (this.TACDENIAL.length() != 10) {
			errorMessage = "terminal TAC-DENIAL length should be 10";
			return null;
		}

		if (this.TACONLINE.length() != 10) {
			errorMessage = "terminal TAC-ONLINE legnth should be 10";
			return null;
		}

		if (this.TACDEF.length() != 10) {
			errorMessage = "terminal TAC-DEFAULT length should be 10";
			return null;
		}

		// From here on, index is the write position; each field is copied in the layout order
		// above and index advances by its byte count.
		int index = 0;

		// A one-byte length prefix, built by Util.getNumLow from the AID byte count, comes before
		// the AID bytes.
		data[index++] = Util.getNumLow(aid.length() / 2);

		System.arraycopy(Util.StringToBytes(aid), 0, data, index, aid.length()/2);
		index += aid.length() / 2;

		data[index++] = this.selFlag;

		// The DDOL also carries its own one-byte length prefix; the fixed-width fields after it
		// carry none.
		data[index++] = Util.getNumLow(defaultDDOL.length() / 2);
		System.arraycopy(Util.StringToBytes(defaultDDOL), 0, data, index,
				defaultDDOL.length()/2);
		index += defaultDDOL.length() / 2;

		System.arraycopy(Util.StringToBytes(terminalCapability), 0,
				data, index, terminalCapability.length()/2);
		index += terminalCapability.length() / 2;

		System.arraycopy(
				Util.StringToBytes(additionalTerminalCapability), 0,
				data, index, additionalTerminalCapability.length()/2);
		index += additionalTerminalCapability.length() / 2;

		System.arraycopy(Util.StringToBytes(terminalAIDVersion), 0,
				data, index, terminalAIDVersion.length()/2);
		index += terminalAIDVersion.length() / 2;

		System.arraycopy(Util.StringToBytes(threshold), 0, data, index,
				threshold.length()/2);
		index += threshold.length() / 2;

		System.arraycopy(Util.StringToBytes(targetPer), 0, data, index,
				targetPer.length()/2);
		index += targetPer.length() / 2;

		System.arraycopy(Util.StringToBytes(maxTargetPer), 0, data, index,
				maxTargetPer.length()/2);
		index += maxTargetPer.length() / 2;
				
		System.arraycopy(Util.StringToBytes(TACDENIAL), 0, data, index,
				TACDENIAL.length()/2);
		index += TACDENIAL.length() / 2;
		
		System.arraycopy(Util.StringToBytes(TACONLINE), 0, data, index,
				TACONLINE.length()/2);
		index += TACONLINE.length() / 2;
		
		System.arraycopy(Util.StringToBytes(TACDEF), 0, data, index,
				TACDEF.length()/2);
		index += TACDEF.length() / 2;
		
		// Cross-checks the written count against the size computed from the 45-byte constant. A
		// field added to the writes but not to that constant, or the other way round, fails here
		// with "data length error".
		if (index != dataLength) {
			errorMessage = "data length error";
			return null;
		}

		return data;
	}
	
	/**
	 * 增加AID(V1版本新版)
	 */
	public byte[] toAddAnAIDData() {
		/*
		 * 长度为
		 * aid长度+aid+
		 * 选择标志1+
		 * 终端类型1+
		 * defaultDDOL长度+defaultDDOL+
		 * defaultTDOL长度+defaultTDOL+
		 * TerminalAIDVersion+
		 * TerminalFloorLimit+
		 * BiasedRandomSelectionThresholdValue+
		 * TargetPercentageusedforRandomSelecti+
		 * MaximumTargetPercentageforBiasedRan+
		 * TerminalActionCodeDenial+
		 * TerminalActionCodeOnline+
		 * TerminalActionCodeDefault+
		 * TerminalCapability+
		 * ADD Terminal Capability+
		 * CVMLimit+
		 * ContactlessFloorLimit+
		 * TransactionLimit+
		 * TerminalTransactionQualifiers
		 */
		int dataLength = 62 + aid.length() / 2 + defaultDDOL.length() / 2
				+ defaultTDOL.length() / 2;

		// The 62 fixed bytes are three length prefixes plus the selection flag and terminal type
		// (5), version 2, floor limit 4, threshold 4, two percentages of 1 each, three TACs of 15,
		// capability 3, additional capability 5, three limits of 6 each and qualifiers 4.
		// defaultTDOL has no setter, so it keeps its 6-digit default and always adds 3 bytes. A
		// 7-byte AID with a 3-byte DDOL gives 62+7+3+3=75.
		byte[] data = new byte[dataLength];

		if (aid.length() == 0 || aid.length() % 2 == 1) {
			errorMessage = "aid length error";
			return null;
		}

		if (defaultDDOL.length() == 0 || defaultDDOL.length() % 2 == 1) {
			errorMessage = "default DDOL length error";
			return null;
		}

		if (this.terminalCapability.length() != 6) {
			errorMessage = "terminal capability length should be 6";
			return null;
		}

		if (this.additionalTerminalCapability.length() != 10) {
			errorMessage = "additional terminal capability length should be 10";
			return null;
		}

		if (this.terminalAIDVersion.length() != 4) {
			errorMessage = "terminal AID version length should be 4";
			return null;
		}

		// Here the threshold is 8 hex digits and each percentage is 2, a narrower layout than
		// toAddAnAIDDataOld uses.
		if (this.threshold.length() != 8) {
			errorMessage = "biased random selection threshold value length should be 8";
			return null;
		}

		if (this.targetPer.length() != 2) {
			errorMessage = "target percentage length should be 2";
			return null;
		}

		if (this.maxTargetPer.length() != 2) {
			errorMessage = "maximum target percentage length should be 2";
			return null;
		}

		if (this.TACDENIAL.length() != 10) {
			errorMessage = "terminal TAC-DENIAL length should be 10";
			return null;
		}

		if (this.TACONLINE.length() != 10) {
			errorMessage = "terminal TAC-ONLINE legnth should be 10";
			return null;
		}

		if (this.TACDEF.length() != 10) {
			errorMessage = "terminal TAC-DEFAULT length should be 10";
			return null;
		}

		// The three limit fields and the floor limit start with defaults of the right width, so
		// these checks fail only after a setter stores a different length.
		if (this.terminalFloorLimit.length() != 8) {
			errorMessage = "terminal Floor Limit length should be 8";
			return null;
		}

		if (this.transactionLimit.length() != 12) {
			errorMessage = "Contactless Transaction Limit length should be 12";
			return null;
		}

		if (this.contactlessFloorLimit.length() != 12) {
			errorMessage = "Contactless Floor Limit length should be 12";
			return null;
		}

		if (this.CVMLimit.length() != 12) {
			errorMessage = "CVM Limit length should be 12";
			return null;
		}

		if (this.terminalTransactionQualifiers.length() != 8) {
			errorMessage = "Terminal Transaction Qualifiers length should be 8";
			return null;
		}

		int index = 0;

		data[index++] = Util.getNumLow(aid.length() / 2);

		System.arraycopy(Util.StringToBytes(aid), 0, data, index,
				aid.length() / 2);
		index += aid.length() / 2;

		data[index++] = this.selFlag;

		// The terminal type byte has no counterpart in toAddAnAIDDataOld, which shifts every later
		// field by one.
		data[index++] = this.terminalType;

		data[index++] = Util.getNumLow(defaultDDOL.length() / 2);
		System.arraycopy(Util.StringToBytes(defaultDDOL), 0, data, index,
				defaultDDOL.length() / 2);
		index += defaultDDOL.length() / 2;

		// The TDOL gets the same one-byte length prefix as the DDOL.
		data[index++] = Util.getNumLow(defaultTDOL.length() / 2);
		System.arraycopy(Util.StringToBytes(defaultTDOL), 0, data, index,
				defaultTDOL.length() / 2);
		index += defaultTDOL.length() / 2;

		System.arraycopy(Util.StringToBytes(terminalAIDVersion), 0, data,
				index, terminalAIDVersion.length() / 2);
		index += terminalAIDVersion.length() / 2;

		System.arraycopy(Util.StringToBytes(terminalFloorLimit), 0, data,
				index, terminalFloorLimit.length() / 2);
		index += terminalFloorLimit.length() / 2;

		System.arraycopy(Util.StringToBytes(threshold), 0, data, index,
				threshold.length() / 2);
		index += threshold.length() / 2;

		System.arraycopy(Util.StringToBytes(targetPer), 0, data, index,
				targetPer.length() / 2);
		index += targetPer.length() / 2;

		System.arraycopy(Util.StringToBytes(maxTargetPer), 0, data, index,
				maxTargetPer.length() / 2);
		index += maxTargetPer.length() / 2;

		System.arraycopy(Util.StringToBytes(TACDENIAL), 0, data, index,
				TACDENIAL.length() / 2);
		index += TACDENIAL.length() / 2;

		System.arraycopy(Util.StringToBytes(TACONLINE), 0, data, index,
				TACONLINE.length() / 2);
		index += TACONLINE.length() / 2;

		System.arraycopy(Util.StringToBytes(TACDEF), 0, data, index,
				TACDEF.length() / 2);
		index += TACDEF.length() / 2;
		
		// Unlike in toAddAnAIDDataOld, the two capability fields come after the TACs here.
		System
				.arraycopy(Util.StringToBytes(terminalCapability), 0, data,
						index, terminalCapability.length() / 2);
		index += terminalCapability.length() / 2;

		System.arraycopy(Util
				.StringToBytes(additionalTerminalCapability), 0, data, index,
				additionalTerminalCapability.length() / 2);
		index += additionalTerminalCapability.length() / 2;
		
		System.arraycopy(Util.StringToBytes(CVMLimit), 0, data, index,
				CVMLimit.length() / 2);
		index += CVMLimit.length() / 2;
		
		System.arraycopy(Util.StringToBytes(contactlessFloorLimit),
				0, data, index, contactlessFloorLimit.length() / 2);
		index += contactlessFloorLimit.length() / 2;
		
		System.arraycopy(Util.StringToBytes(transactionLimit), 0,
				data, index, transactionLimit.length() / 2);
		index += transactionLimit.length() / 2;

		// The 4 qualifier bytes are the last field and fill the array's final 4 positions.
		System.arraycopy(Util.StringToBytes(terminalTransactionQualifiers), 0,
				data, index, terminalTransactionQualifiers.length() / 2);
		index += transactionLimit.length() / 2;

		return data;
	}

	/**
	 * 删除应用AID数据格式 数据长度1+AID长度+AID
	 */
	public byte[] toDeleteAnAIDData() {
		// The payload is a one-byte AID length prefix followed by the AID, so a 7-byte AID gives 8
		// bytes; no other field is used.
		int dataLength = 1 + aid.length() / 2;

		byte[] data = new byte[dataLength];

		if (aid.length() == 0 || aid.length() % 2 == 1) {
			errorMessage = "aid length error";
			return null;
		}

		int index = 0;

		data[index++] = Util.getNumLow(aid.length() / 2);

		System.arraycopy(Util.StringToBytes(aid), 0, data, index, aid.length()/2);
		index += aid.length() / 2;

		if (index != dataLength) {
			errorMessage = "data length error";
			return null;
		}

		return data;
	}

	/**
	 * 获取错误信息
	 */
	public String getErrorMessage() {
		// Holds the reason for the most recent null that a builder returned; the success paths do
		// not assign it.
		return this.errorMessage;
	}
}
