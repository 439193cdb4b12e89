/*
 * Implements Reader on SDK card channel 0x04: poll searches for a card, active initialises it,
 * transmit exchanges one command and response, and deactive closes the channel. A cancel flag set
 * by cancel() is checked around the blocking SDK calls. When the flag is seen, it is cleared and
 * the call returns -40004. Failures come back as negative codes, mostly -40007.
 */
package com.lordador.implement;

import android.util.Log;

import com.lordador.callback.Reader;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.smartposapi.magcard.Magcard;
import com.evretec.smartposapi.magcard.SearchResult;

public class RfReader implements Reader {

    private boolean cancel = false;
	private String TAG = "RfReader";

    /**
     * Static, so the gap logged as PCD time spans instances. It is updated after each successful
     * poll, active or exchange.
     */
    private static long lastTime = 0;

    // 静态工程方法
    private static volatile RfReader instance = null;

    public static RfReader getInstance() {
        synchronized (RfReader.class) {
            if (instance == null) {
                instance = new RfReader();
            }
        }
        return instance;
    }

    @Override
    public int transmit(byte[] cmd, byte[] rsp, byte flag) {
        int ret = -1;
        // A cancel pending before the exchange is discarded here, so only a cancel arriving while
        // IsoCommand runs aborts it.
        if (cancel) {
            cancel = false;
        }
        if (rsp != null && cmd != null && cmd.length != 0 && rsp.length != 0) {
            try {
                long t = System.currentTimeMillis();
                if (lastTime != 0) {
                    Log.i(TAG, "PCD time:" + (t - lastTime) + "ms");
                }
                byte[] recv = Icc.getInstance().IsoCommand((byte) 0x04, cmd);//entryMode
                lastTime = System.currentTimeMillis();
                Log.i(TAG, "Transmit time:" + (System.currentTimeMillis() - t));
                if (cancel) {
                    cancel = false;
                    return -40004;
                }
                if (recv == null) {
                	ret = -40007;
                } else {
                    int recvLen = recv.length;
                    int rspLen = rsp.length;
                    // A 256-byte rsp with a 258-byte reply gives -40006 and copies nothing.
                    // Otherwise the reply is copied to the front of rsp and its length returned.
                    if (rspLen < recvLen)
                    {
                    	ret = -40006;
                    } else {
                        System.arraycopy(recv, 0, rsp, 0, recvLen);
                        ret = recvLen;
                    }
                }
            } catch (SDKException e) {
                e.printStackTrace();
                ret = -40007;
            }
        } else {
        	ret = -40007;
        }
        Log.e("", "RFApduExchange ret =" + ret);
        return ret;
    }


    @Override
    public int active() {
        // Stays -40007 only when init throws; a null reply gives -2 and a non-null one gives 0.
        int ret = -40007;
        if (cancel) {
            cancel = false;
            return -40004;
        }
        try {
            byte[] recv = Icc.getInstance().init((byte) 0x04);
            if (cancel) {
                cancel = false;
                return -40004;
            }
            if (recv != null) {
                lastTime = System.currentTimeMillis();
            }
            ret = recv != null ? 0
                    : -2;
        } catch (SDKException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public int deactive() {
        try {
            Icc.getInstance().close((byte) 0x04);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        // Returns 0 even when close throws.
        return 0;
    }

    @Override
    public int poll(int timeout) {
        int ret = -40007;
        if (cancel) {
            cancel = false;
            return -40004;
        }
        try {

            SearchResult result = Magcard.getInstance()
                    .searchCard((byte) 0x04 //轮询卡通道
                            , timeout//超时时间
                    );
            if (cancel) {
                cancel = false;
                return -40004;
            }
            // Only 0x14 yields 0 and only 0x84 yields -40002; any other code, or an exception,
            // leaves -40007.
            if (result.getSearchRespCode() == 0x14) {
                lastTime = System.currentTimeMillis();
                return 0;
            } else if (result.getSearchRespCode() == 0x84) {
                return -40002;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void cancel() {
        // Only sets the flag; a running SDK call is not interrupted, and the flag is acted on when
        // the next check is reached.
        cancel = true;
    }
}
