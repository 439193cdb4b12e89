package com.evretec.smartposapi.printer;

/**
 **************************************************
 * @说明 排版方式
 **************************************************
 */
public enum Align {
    /**
     * 居左
     */
    LEFT,

    /**
     * 居中
     */
    CENTER,

    /**
     * 居右
     */
    RIGHT,

    /**
     * 顶部对齐
     */
    TOP,

    /**
     * 底部对齐
     */
    BOTTOM
}
