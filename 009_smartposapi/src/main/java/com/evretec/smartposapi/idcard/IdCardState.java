package com.evretec.smartposapi.idcard;

/**
 * READING is sent before the data read. SUCCESS, or one of the error states, follows it.
 */
public enum IdCardState {
    SUCCESS,            //成功
    READING,            //正在读卡
    TIME_OUT,           //超时
    INVALID,            //无效
    ERROR,              //错误
    ERROR_DATA,         //数据码流错误
    ERROR_SERVICE,      //服务不可用
    ERROR_EXCEPTION;    //读取异常
}
