package com.evretec.smartposapi.printer;

/**
 * 字体点阵大小（像素高度），如 TWENTY_FOUR 为 24 点。
 */
public enum FontLattice {
	EIGHT, SIXTEEN, EIGHTEEN, TWENTY, TWENTY_TWO, TWENTY_FOUR, TWENTY_SIX, TWENTY_EIGHT,
	THIRTY, THIRTY_TWO, THIRTY_SIX, FORTY, FORTY_FOUR, FORTY_EIGHT
}
