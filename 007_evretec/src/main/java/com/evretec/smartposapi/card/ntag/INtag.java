/*
 * Offers NTAG card operations through one lazily created shared instance. Every method forwards
 * its arguments to a like-named routine inherited from AbsMifareNative and returns that routine's
 * result unchanged.
 */
package com.evretec.smartposapi.card.ntag;

import com.evretec.smartposapi.apiservice.card.mifare.AbsMifareNative;

public class INtag extends AbsMifareNative {

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private INtag() {
    }

    private static INtag INSTANCE = null;

    /**
     * Double-checked locking: the outer test avoids the lock after creation, and the inner test
     * stops two racing threads from both creating an instance.
     */
    public static INtag getInstance() {
        if (INSTANCE == null) {
            synchronized (INtag.class) {
                if (INSTANCE == null) {
                    INSTANCE = new INtag();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化Ntag
     */
    public int init() {
        // Shares the common init routine with IMifareUltralight.init and returns its status code
        // as is.
        return MifareCommonInit();
    }

    /**
     * 获取版本
     */
    public byte[] getVersion() {
        return NtagGetVersion();
    }

    /**
     * 读数据
     */
    public byte[] read(byte blockIndex) {
        return NtagRead(blockIndex);
    }

    /**
     * 快速读
     */
    public byte[] fastRead(byte start, byte end) {
        return NtagFastRead(start, end);
    }

    /**
     * 写数据
     *
     * @param blockIndex 页地址
     * @param buffer     写入的数据
     */
    public int write(byte blockIndex, byte[] buffer) {
        return NtagWrite(blockIndex, buffer);
    }

    /**
     * 兼容写
     *
     * @param blockIndex 页地址
     * @param buffer     数据
     */
    public int compatibiliyWrite(byte blockIndex, byte[] buffer) {
        return NtagCompatibiliyWrite(blockIndex, buffer);
    }

    /**
     * 读计数器。
     */
    public byte[] readCnt() {
        return NtagReadCnt();
    }

    /**
     * 密码验证。
     *
     * @param pwd 密码
     */
    public int pwdAuth(byte[] pwd) {
        return NtagPwdAuth(pwd);
    }

    /**
     * 读签名。
     */
    public byte[] readSig() {
        return NtagReadSig();
    }
}
