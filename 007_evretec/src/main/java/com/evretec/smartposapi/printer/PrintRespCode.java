package com.evretec.smartposapi.printer;

/**
 * 打印机状态/打印结果
 *
 * PrinterCommand maps the K21 printer status byte onto these values (0 success, bit 0x08 paper
 * out, 0x10 paper type, 0x20 too hot, 0x40 busy, 0x80 voltage too low); the others are set by the
 * SDK while building or sending a print job.
 */
public enum PrintRespCode {
	/** 打印成功/打印机正常 */
	Print_Success,
	/** 无打印内容 */
	Print_NO_CONTENT,
	/** 缺纸 */
	Printer_PaperLack,
	/** 纸张类型错误 */
	Printer_PaperTypeError,
	/** 打印机过热 */
	Printre_TooHot,
	/** 打印机忙 */
	Printer_Busy,
	/** 电压过低 */
	Printer_Vol_TooLow,
	/** 电压偏低警告 */
	Printer_Vol_LowWarning,
	/** 打印失败 */
	Printer_Fail,
	/** 字体文件不存在 */
	Printer_NO_TTF,
	/** 图片过宽 */
	Printer_Bitmap_TooWide,
	/** 未知状态 */
	print_Unknow
}
