package com.evretec.smartposapi.safetycerti;

/**
 * 数据收发器抽象接口
 * 
 */
public interface IDataTransceiver {

    /**
     * 发送数据
     * 
     * @param data 数据
     * @return true成功，false失败
     */
    boolean send(byte[] data);

    /**
     * 读取数据
     * 
     * @param buffer 指定数据存放的byte buffer
     * @param offset buffer偏移
     * @param msTimeout 超时
     * @return >0读取的字节数；0没有读取到数据；-1通道已关闭
     */
    int read(byte[] buffer, int offset, long msTimeout);
}
