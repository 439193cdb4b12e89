package com.evretec.smartposapi.ped;

/**
 * One key of the app-drawn PIN keyboard given to SafetyPed.initPed: its id, its kind and its
 * screen rectangle (x1,y1 top left, x2,y2 bottom right).
 */
public class KeyCoorInfo {

	/** 数字键 */
	public static final int TYPE_NUMBER = 0;
	/** 确认键 */
	public static final int TYPE_ENTER = 1;
	/** 取消键 */
	public static final int TYPE_CANCEL = 2;
	/** 退格键 */
	public static final int TYPE_BACKSPACE = 3;
	/** 清除键 */
	public static final int TYPE_CLEAR = 4;

	private String keyId;
	private int type;
	private int x1;
	private int y1;
	private int x2;
	private int y2;

	public KeyCoorInfo(String keyId, int type, int x1, int y1, int x2, int y2) {
		this.keyId = keyId;
		this.type = type;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public String getKeyId() {
		return keyId;
	}

	public int getType() {
		return type;
	}

	public int getX1() {
		return x1;
	}

	public int getY1() {
		return y1;
	}

	public int getX2() {
		return x2;
	}

	public int getY2() {
		return y2;
	}
}
