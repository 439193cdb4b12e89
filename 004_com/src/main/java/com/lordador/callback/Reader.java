package com.lordador.callback;

/**
 * Callback surface the kernel drives for card I/O; error codes are offsets below
 * EMVCO_ERROR_BASE_READER, so each sits in the -40000 range.
 */
public interface Reader {

//	EMVCO错误：
    static final int EMVCO_ERROR_BASE_READER = -40000;
    /**
     * Offsets are not in numeric order; -1 and -5 are not defined here, so new codes must avoid
     * the listed offsets.
     */
    static final int EMVCO_ERROR_READER_TIMEOUT = (EMVCO_ERROR_BASE_READER - 3);
    static final int EMVCO_ERROR_READER_IMPLEMENT = (EMVCO_ERROR_BASE_READER - 7);
    static final int EMVCO_ERROR_READER_MORE_RF_CARD = (EMVCO_ERROR_BASE_READER - 2);
    static final int EMVCO_ERROR_READER_USER_CANCEL = (EMVCO_ERROR_BASE_READER - 4);
    static final int EMVCO_ERROR_READER_INVALID_LENGTH = (EMVCO_ERROR_BASE_READER - 6);


    /**
     * 卡传输数据回调
     * @param chCmd: 发送的数据
     * @param chRsp；读卡器返回的数据，要求底层模块 进行填充
     * @param nChannelType： 通道类型  0：接触卡  1：非接卡
     */
    public abstract int transmit(byte[] chCmd, byte[] chRsp, byte nChannelType);
    /**
     * 卡激活回调，IC/I2C卡自行实现激活逻辑。
     * @return <0:失败, =0成功
     */
    public abstract int active();
    /**
     * 卡失活回调，IC/I2C卡自行完成失活逻辑。
     * @return <0:失败, =0成功
     */
    public abstract int deactive();
    /**
     * 寻卡回调，非接卡自行进行寻卡逻辑。
     * AS的SDK，AS设备底层已经实现
     * @return <0:失败, =0成功
     */
    public abstract int poll(int cardTypeFlg);
    /**
     * 取消支付，为SDK调用取消后，标记此变量
     * AS的SDK，对此方法进行空实现
     */
    public abstract void cancel();
}
