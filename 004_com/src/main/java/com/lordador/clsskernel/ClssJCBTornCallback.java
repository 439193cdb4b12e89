package com.lordador.clsskernel;

/**
 * JCB torn file,需要由打包集成,实现将成功的交易放入文件
 */
public abstract class ClssJCBTornCallback {

    /**
     * 清空所有记录
     */
    public abstract void clearAll();

    /**
     * 添加一条记录
     * @param data 要添加的数据
     * @return true or false
     */
    public abstract boolean add(byte[] data);

    /**
     * 获取记录内所有有效数据
     * @return 数据
     */
    public abstract byte[] read();
}
