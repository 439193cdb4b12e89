package com.evretec.smartposapi.printer;

/**
 * 打印机参数：参数类型与参数值（如 0x07 打印浓度/灰度）。
 * PrinterCommand 读写时两者各取一个字节。
 */
public class PrinterParameter {
	/** 参数类型 */
	public int parameterType;
	/** 参数值/参数序号 */
	public int parameterNumber;
}
