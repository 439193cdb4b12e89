package com.evretec.smartposapi.authorization;

/**
 * Kinds of licensed library. The type code is the library type sent to the licence server
 * ("libtype") and the value the licence file holds under tag FF9020.
 */
public enum AuthType {
	QRCODE("1"), ID_CARD("2"), FACE("3"), PLATE("4"), TEXT("5");

	private final String type;

	AuthType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
