package com.evretec.smartposapi.systemupdate.tlv;

/**
 * 自定义annotation<br>
 * <p/>
 * 表示属性提醒用
 */
public @interface TlvReminder {

    String reminder() default "TLV";//reminder 提醒内容，默认值为"TLV"

}
