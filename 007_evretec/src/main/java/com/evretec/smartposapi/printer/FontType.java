package com.evretec.smartposapi.printer;

/**
 * 打印字体：各值对应 Printer2 中 system/fonts 下的一个字体文件；DEFAULT 为系统默认字体，
 * APP_SELF_DEFINE 为 APP 通过 setFontsDefineByApp 设置的字体。
 */
public enum FontType {
	DEFAULT, SIMSUM, SIMKAI, FZZDX, MSYH, MSGOTHIC, IMPACT_REGULAR, AVENIR_NEXT_CONDENSED_BLOD, APP_SELF_DEFINE
}
