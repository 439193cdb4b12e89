/*
 * Lists the outcomes an ID-card read can report through ReadCallback, with helpers that return
 * every constant or look one up by name.
 */
package com.evretec.smartposapi.reader;

public enum ReadStatus {
    /**
     * 身份证阅读成功
     */
    SUCCESS,
    /**
     * 准备中，如：开机、扫描端口、激活流程校验等
     */
    READING,
    /**
     * 寻找身份证超时，待机
     */
    TIME_OUT,
    /**
     * 卡无效
     */
    INVALID,
    /**
     * 阅读失败，包括不支持的、不是身份证、没有识别到身份证/护照等
     */
    ERROR,
    /**
     * 错误的数据格式
     */
    ERROR_DATA,
    /**
     * 服务调用异常
     */
    ERROR_SERVICE,
    /**
     * 调用异常
     */
    ERROR_EXCEPTION,
    /**
     * 未激活
     */
    NOT_ACTIVITED;

    /**
     * 返回标签列表
     */
    public static ReadStatus[] getAll() {
        // Returns a new array of all constants in declaration order.
        return ReadStatus.class.getEnumConstants();
    }

    /**
     * 根据枚举名得到枚举标签
     */
    public static ReadStatus fromName(String Name) {
        // Needs the exact constant name; an unknown name throws IllegalArgumentException.
        return Enum.valueOf(ReadStatus.class, Name);
    }
}
