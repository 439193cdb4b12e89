/*
 * DUKPT key operations through one shared instance. Loading, existence checks and deletion pass
 * straight to a.a(). The MAC, encrypted track read and PIN encryption methods first run their
 * operation, then read the current KSN in a second call and attach it as a hex string to the
 * returned object. Any SDKException or PINPADException propagates to the caller.
 */
package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.e.a;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.smartposapi.ped.MACResult;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

public class Dukpt {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static Dukpt self = null;

    public static Dukpt getInstance() {
        if (self == null) {
            self = new Dukpt();
        }
        return self;
    }

    /**
     * 装载DUKPT密钥
     */
   public byte[] loadDukptKey(byte keyIndex, byte keyType, byte encType, byte[] enckKey, byte[] checkValue,byte[] initKSN) throws SDKException, PINPADException {
        return a.a().a(keyIndex,keyType,encType,enckKey,checkValue,initKSN);
    }

    /**
     * 获取当前DUKPT ksn
     */
    private byte[] getCurrentukptKsn() throws SDKException, PINPADException {
        // Private, so the only callers are the three methods that attach a KSN to their results.
        return a.a().b();
    }

    /**
     * 使用DUKPT 密钥 计算MAC，并附上当前ksn
     */
    public MACResult calculateMAC(byte keyIndex,byte subIdx, String data, byte[] checkValue, byte mode,byte[] initData ,byte type) throws SDKException, PINPADException {
        // The hex string data is converted to bytes first. The fixed byte arguments are passed as
        // they stand for every call.
        MACResult macResult = a.a().a(keyIndex, (byte)1, subIdx, (byte) 3,StringUtil.hexStr2Bytes(data),checkValue,mode,initData,type);
        // The KSN is read only after the MAC call returns. If this read throws, the MAC already
        // computed is not returned.
        macResult.setKSN(StringUtil.byte2HexStr(getCurrentukptKsn()));
        return macResult;
    }

    /**
     * 获取加密磁道数据和当前ksn
     *
     * @param extras 其他数据
     */
    public CardInfo readTrackDataWithEncrypted(byte timeout,byte[] extras,byte trackFlag, byte trackEncType, byte[] iniData,byte[] keyIndex,byte keyType,byte[] display,boolean isCheckMacCard) throws SDKException, PINPADException {
        // Passes a fixed first argument of 1 ahead of the caller's parameters to CmdMagcard's
        // reader.
        CardInfo cardInfo = CmdMagcard.getInstance().readTrackDataWithEncrypted((byte) 1, timeout, extras, trackFlag, trackEncType, iniData, keyIndex, keyType, display, isCheckMacCard);
        // The same read-after pattern as calculateMAC: the KSN is fetched after the track read and
        // stored on the CardInfo.
        cardInfo.setDupktKSN(StringUtil.byte2HexStr(getCurrentukptKsn()));
        return cardInfo;
    }

    /**
     * 加密PIN，并附上当前ksn
     *
     * @param cardNo    卡号
     * @param extras    其他数据
     * @param desMode 加密模式
     * @return PinResult
     */
    public PinResult encryptPIN(int keyIndex, int panFlag, byte[] lengths, String cardNo, byte[] extras, byte desMode) throws SDKException, PINPADException {
        // Logs the key index, panFlag and desMode only, not the card number or the PIN data.
        Log.d("TAG","mKeyIdx:"+keyIndex+"  panFlag:"+panFlag+"   desType:"+desMode);
        // keyIndex and panFlag are cast to byte, so only their low 8 bits are kept. For example,
        // 300 becomes 44.
        String[] result = a.a().a((byte) keyIndex, (byte) 1, (byte) panFlag, lengths, cardNo, extras, desMode);
        // Only the first element of the returned array is used. It is paired with the KSN read
        // after the encryption.
        return new PinResult(result[0], StringUtil.byte2HexStr(getCurrentukptKsn()));
    }

    /**
     * 检查DUKPT密钥是否存在
     */
    public boolean isDukptKeyExist(byte keyIndex) throws SDKException, PINPADException {
        return a.a().b(keyIndex);
    }

    /**
     * 删除DUKPT密钥
     */
    public void delDukptKey(byte keyIndex) throws SDKException, PINPADException {
        a.a().a_8(keyIndex);
    }
}
