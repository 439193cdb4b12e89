/*
 * Exposes MIFARE Ultralight card operations through one shared instance. getInstance creates that
 * instance lazily. searchCard hands card detection to the NFC search thread with card type 1 and
 * reports the outcome through the callback. Every other method passes its arguments straight to a
 * like-named routine inherited from AbsMifareNative and returns that routine's result unchanged,
 * so the meaning of status codes, byte arrays and MifareDriverException is set by those inherited
 * routines.
 */
package com.evretec.smartposapi.card.mifareultralight;

import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.apiservice.card.mifare.AbsMifareNative;
import com.evretec.smartposapi.card.CardReader2;
import com.evretec.smartposapi.card.nfc.INfcCard;

/**
 * <p>
 * 提供对MIFARE ULTRALIGHT的操作
 */
public class IMifareUltralight extends AbsMifareNative {
    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private IMifareUltralight() {
    }

    private static IMifareUltralight INSTANCE = null;

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static IMifareUltralight getInstance() {
        if (INSTANCE == null) {
            synchronized (IMifareUltralight.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IMifareUltralight();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * <p>
     * 初始化ULTRALIGHT
     *
     * @throws SDKException if any other error occurred during the execution of this command.
     */
    public int init() throws SDKException {
        // Uses the same common initialisation routine as INtag.init and returns its status code
        // unchanged.
        return MifareCommonInit();
    }

    public void searchCard(long timeOut, CardReader2.OnRfCardSearchCallback mSearchCardCallback) {
        // Returns at once because the search runs on INfcCard's thread. If that thread is already
        // running, this request is dropped and mSearchCardCallback is never called.
        INfcCard.getInstance().searchCard((byte) 1, timeOut, mSearchCardCallback);
    }

    public byte chkTearingEvent(byte blockIndex) throws MifareDriverException {
        return MifareMfulChkTearingEvent(blockIndex);
    }

    public int compatibilityWrite(byte blockIndex, byte[] buffer) throws MifareDriverException {
        return MifareMfulCompatibilityWrite(blockIndex, buffer);
    }

    /**
     * Both indexes go to the inherited routine unchanged; the length of the returned array is
     * decided there, not here.
     */
    public byte[] fastRead(byte startBlockIndex, byte endBlockIndex) throws MifareDriverException {
        return MifareMfulFastRead(startBlockIndex, endBlockIndex);
    }

    /**
     * <p>
     * 块写
     */
    public int fastWrite(byte[] buffer) throws MifareDriverException {
        return MifareMfulFastWrite(buffer);
    }

    /**
     * <p>
     * 获得版本
     */
    public byte[] getVersion() throws MifareDriverException {
        return MifareMfulGetVersion();
    }

    /**
     * <p>
     * 数值增加指令
     */
    public int incrCnt(byte blockIndex, byte[] buffer) throws MifareDriverException {
        return MifareMfulIncrCnt(blockIndex, buffer);
    }

    public int lockSign(byte mode) throws MifareDriverException {
        return MifareMfulLockSign(mode);
    }

    /**
     * <p/>
     * 密码认证
     */
    public byte[] pwdAuth(byte[] password) throws MifareDriverException {
        return MifareMfulPwdAuth(password);
    }

    /**
     * <p>
     * 读块
     */
    public byte[] read(byte blockIndex) throws MifareDriverException {
        return MifareMfulRead(blockIndex);
    }

    /**
     * <p/>
     * 读数值
     */
    public byte[] readCnt(byte counterIndex) throws MifareDriverException {
        return MifareMfulReadCnt(counterIndex);
    }

    public byte[] readSign(byte mode) throws MifareDriverException {
        return MifareMfulReadSign(mode);
    }

    public byte[] readTTStatus(byte counterIndex) throws MifareDriverException {
        return MifareMfulReadTTStatus(counterIndex);
    }

    public int sectorSelect(byte sector) throws MifareDriverException {
        return MifareMfulSectorSelect(sector);
    }

    /**
     * <p/>
     * Ultralight_C 认证
     */
    public int ulcAuthenticate(byte[] key) throws MifareDriverException {
        return MifareMfulUlcAuthenticate(key);
    }

    public byte virtualCardSelect(byte[] randomId, byte authLimit) throws MifareDriverException {
        return MifareMfulVirtualCardSelect(randomId, authLimit);
    }

    /**
     * <p>
     * 写块
     */
    public int write(byte blockIndex, byte[] buffer) throws MifareDriverException {
        return MifareMfulWrite(blockIndex, buffer);
    }

    public int writeSign(byte blockIndex, byte[] password) throws MifareDriverException {
        return MifareMfulWriteSign(blockIndex, password);
    }
}
