/*
 * Implements the card-driver callbacks by forwarding each call to the Icc singleton. Contact-card
 * methods use slot byte 0, and the RF and Picc methods use slot byte 4. Power and activation calls
 * turn the boolean or null result into 0 on success and a negative code on failure. The APDU
 * exchanges copy the response into the caller's buffer and return its length. Each method logs its
 * name and catches SDKException, turning it into a negative result or "not present".
 */
package com.welbera.smartposapi.emv2;

import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.icc.Icc;
import com.welbera.middleware.emvl2lib.EmvDriverCallback;

public class NativeEmvDriverCallback implements EmvDriverCallback {
    private final static String TAG = "NativeEmvDriverCallback";

    public NativeEmvDriverCallback(){
    }

    @Override
    public int ICCPowerDown() {
        Log.d(TAG,"ICCPowerDown");
        try {
            // close returning false gives -2, while an exception gives -1, so callers can tell a
            // refused close from an SDK error.
            return Icc.getInstance().close((byte) 0)? 0 : -2;
        } catch (SDKException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int ICCPowerOn() {
        Log.d(TAG,"ICCPowerOn");
        try {
            return Icc.getInstance().init((byte) 0)!= null ? 0 : -2;
        } catch (SDKException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int ICCApduExchange(byte[] apduCmd, byte[] apduRsp) {
        Log.d(TAG,"ICCApduExchange");
        // -2 means bad buffers. A null or empty response gives -3, a response longer than apduRsp
        // gives -4, and an SDK error gives -5.
        if (apduRsp == null || apduCmd == null || apduCmd.length == 0 || apduRsp.length == 0) return -2;
        try {
            byte[] recv = Icc.getInstance().IsoCommand((byte) 0, apduCmd);
            if (recv == null) return -3;
            int recvlen = recv.length;
            int rsplen = apduRsp.length;
            Log.e("IsoCommand", "recvLen:"+recvlen);
            Log.e("IsoCommand", "rspLen:"+rsplen);
            if (rsplen < recvlen) {
                return -4;
            }
            // Only the first recvlen bytes of apduRsp are overwritten and the rest keep their old
            // contents. For example, a 2-byte reply into a 256-byte buffer returns 2.
            System.arraycopy(recv, 0, apduRsp, 0, (recvlen));
            return recvlen;
        } catch (SDKException e) {
            e.printStackTrace();
            return -5;
        }
    }

    @Override
    public int RFApduExchange(byte[] apduCmd, byte[] apduRsp) {
        Log.d(TAG,"RFApduExchange");
        if (apduRsp == null || apduCmd == null || apduCmd.length == 0 || apduRsp.length == 0) return -2;
        try {
            byte[] recv = Icc.getInstance().IsoCommand((byte) 4, apduCmd);
            if (recv == null) return -3;
            int recvlen = recv.length;
            // Same result codes and copy rule as the contact exchange, but through slot 4 and
            // without the length logging.
            if (apduRsp.length < recvlen)return -4;
            System.arraycopy(recv, 0, apduRsp, 0, recvlen);
            return recvlen;
        } catch (SDKException e) {
            e.printStackTrace();
            return -5;
        }
    }

    @Override
    public int RFPowerDown() {
        Log.d(TAG,"RFPowerDown");
        try {
            return Icc.getInstance().close((byte) 4)? 0 : -2;
        } catch (SDKException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int RFPowerUp() {
        Log.d(TAG,"RFPowerUp");
        try {
            return Icc.getInstance().init((byte) 4)!= null? 0 : -2;
        } catch (SDKException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int ICCardPresent() {
        Log.d(TAG,"ICCardPresent");
        try {
            int res = Icc.getInstance().Icc_Ready();
            Log.d(TAG,"Icc_Ready:" + res);
            // 2 and 8 both mean a card is in the slot
            if (res == 2 ||res == 8) {
                return 1;
            } else {
                return 0;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so an SDK error is reported as "no card" rather than as
        // an error.
        return 0;
    }

    @Override
    public int PiccPresent() {
        Log.d(TAG,"PiccPresent");
        try {
            RFSearchResult rfres = Icc.getInstance().RF_Ready();
            if (rfres == null) {
                return 0;
            }
            Log.d(TAG,"RF_Ready:"+ rfres.getCode());
            // Codes 4 and 0 both count as a card in the field, and a null result counts as absent.
            if (rfres.getCode() == 4 || rfres.getCode() == 0) {
                return 1;
            } else {
                return 0;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int PiccActivate() {
        Log.d(TAG,"PiccActivate");
        try {
            // Same init call as RFPowerUp, but a null result gives -1, so it cannot be told apart
            // from an exception.
            return Icc.getInstance().init((byte) 4)!= null ? 0 : -1;
        } catch (SDKException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int PiccDeselect() {
        Log.d(TAG,"PiccDeselect");
        try {
            // Same close as RFPowerDown, but failure is reported as -1 instead of -2.
            return Icc.getInstance().close((byte) 4)? 0 : -1;
        } catch (SDKException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
