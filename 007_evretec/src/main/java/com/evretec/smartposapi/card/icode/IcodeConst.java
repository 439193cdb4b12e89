package com.evretec.smartposapi.card.icode;

/**
 * Constant holder; the private constructor stops instances.
 */
public final class IcodeConst {
	private IcodeConst() {

	}

	/**
	 * This class define the coding type.
	 *
	 */
	public static final class CodingType {
		// 1:4
		public static final byte ISO15693_CODING_1_4 = 0x00;
		// 1:256
		public static final byte ISO15693_CODING_1_256 = 0x01;
	}

	/**
	 * This class define the modulation type.
	 *
	 */
	public static final class ModulationType {
		// 10%
		public static final byte ISO15693_MODULATION_PERCENT_10 = 0x00;
		// 14%
		public static final byte ISO15693_MODULATION_PERCENT_14 = 0x01;
		// 20%
		public static final byte ISO15693_MODULATION_PERCENT_20 = 0x02;
		// 30%
		public static final byte ISO15693_MODULATION_PERCENT_30 = 0x03;
		// 100%
		public static final byte ISO15693_MODULATION_OOK = 0x04;
	}

	// The max slot counts
	static final byte SLOTCNT_16 = (byte) 0x16;
	// The min slot counts
	static final byte SLOTCNT_1 = (byte) 0x01;
}
