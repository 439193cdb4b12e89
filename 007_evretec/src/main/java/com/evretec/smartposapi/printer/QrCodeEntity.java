package com.evretec.smartposapi.printer;

/**
 * 二维码参数：内容、宽高（像素）、左偏移（像素）、纠错级别（0~3 对应 L/M/Q/H）。
 */
public class QrCodeEntity {
	/** 二维码内容 */
	public String barcode;
	/** 宽度（像素） */
	public int width;
	/** 高度（像素） */
	public int height;
	/** 左边距（像素） */
	public int leftOffset;
	/** 纠错级别 */
	public int errorCorrectionLevel;
}
