/*
 * Stand-in for: the reader of the vendor ID-card reader library (cn.com.keshengxuanyi.mobilereader),
 * which Maven Central lacks. Only the members that the project calls. The real library reads a
 * card only once its vendor service has authorised the appId / appKey; that authorisation ALWAYS
 * refuses here: each read reports the refusal as a progress message (what 1000, as the SDK's
 * handler expects) and returns null, and nothing is parsed or decoded.
 */
package cn.com.keshengxuanyi.mobilereader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.evretec.mtdapos.aidl.card.rfcard.AidlRFCard;

public class NFCReaderHelper {
    /** Progress message code that the SDK's handlers read. */
    public static final int MSG_PROGRESS = 1000;
    public static final String REFUSED = "reader not authorised";

    private final Handler handler;

    public NFCReaderHelper(Context context, Handler handler, String appId, String appKey) {
        this.handler = handler;
    }

    private String refuse() {
        if (handler != null) {
            handler.obtainMessage(MSG_PROGRESS, REFUSED).sendToTarget();
        }
        return null;
    }

    public String readCardWithIntent(AidlRFCard rfCard) {
        return refuse();
    }

    public String readCardUUId(AidlRFCard rfCard) {
        return refuse();
    }

    public UserInfo parsePersonInfo(String cardInfo) {
        return null;
    }

    public Bitmap decodeImagexxx(String cardInfo) {
        return null;
    }

    public byte[] decodeImageByte(String cardInfo) {
        return null;
    }
}
