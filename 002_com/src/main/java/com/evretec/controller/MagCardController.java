/*
 * Detects magnetic stripe, inserted IC and contactless cards and reads stripe tracks, through one
 * lazily created shared instance that delegates to CmdMagcard. search leaves the waiting to
 * CmdMagcard.searchCard, passing a type byte and a millisecond timeout. search2 polls in software
 * instead: it opens the stripe reader when requested, then checks each requested source in turn,
 * pausing 50 ms before each check, until one reports a card or the time runs out. It closes the
 * reader again on success or timeout.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.magcard.CardInfo;

/**
 * Mag卡控制类
 *
 */
public class MagCardController {

    private Context context = null;

    private static MagCardController magCardController = null;

    /***
     * 获取MagCardController类实例
     *
     * @return MagCardController
     */
    public static MagCardController getInstance() {
        if (magCardController == null) {
            synchronized (MagCardController.class) {
                if (magCardController == null) {
                    magCardController = new MagCardController();
                }
            }
        }
        return magCardController;
    }

    /***
     * 获取MagCardController类实例
     *
     * @param context 上下文
     * @return MagCardController
     */
    public static MagCardController getInstance(Context context) {
        // The first getInstance call decides the context; later calls return the existing instance
        // and ignore their argument.
        if (magCardController == null) {
            synchronized (MagCardController.class) {
                if (magCardController == null) {
                    magCardController = new MagCardController(context.getApplicationContext());
                }
            }
        }
        return magCardController;
    }

    private MagCardController(Context context) {
        this.context = context;
    }

    private MagCardController() {
    }

    /***
     * 卡检测，使用卡类型 1 进行检测。
     * 有卡就会有中断返回，否则就会超时，返回超时。
     *
     * @param timeoutInSecond 超时时间，单位为秒
     * @return 检测到的卡类型
     * @throws SDKException SDK异常
     */
    public int search(int timeoutInSecond) throws SDKException {
        return search(1, timeoutInSecond);
    }

    /***
     * 磁条卡和IC卡或NFC卡的检测。
     * 有卡就会有中断返回，否则就会超时，返回超时。
     *
     * @param type 卡状态，磁条卡为“1”，IC卡为“2”，NFC卡为“4”
     * @param timeoutInSecond 超时时间， 单位：秒
     * @return 检测到的卡类型
     * @throws SDKException SDK异常
     */
    public int search(int type, int timeoutInSecond) throws SDKException {
        // type is narrowed to a byte and the timeout is converted to milliseconds in int. The
        // result is element [1] of the array searchCard returns.
        return com.evretec.command.magcard.CmdMagcard.getInstance().searchCard((byte) type, timeoutInSecond * 1000)[1];
    }

    /***
     * 轮询检测磁条卡、IC卡和NFC卡
     *
     * @param type 检测的卡类型位掩码，磁条卡为0x01，IC卡为0x02，NFC卡为0x04
     * @param timeoutInSecond 超时时间，单位为秒
     * @return 1 代表磁条卡，IC卡返回插卡状态，NFC卡返回卡类型
     * @throws SDKException 超时或通信异常
     */
    public int search2(int type, int timeoutInSecond) throws SDKException {
        int cardType = 0;
        // int multiplication happens before widening: 10 seconds gives 10000 ms, while values
        // above 2147483 seconds wrap.
        long timeOut = timeoutInSecond * 1000;
        long lStart = System.currentTimeMillis();
        long lEnd = 0;
        int rtnCType;
        // Bit 0x01 is tested here and again at each exit, so the reader is opened and closed only
        // for searches that include stripe cards.
        if ((type & 0x01) == 0x01) {
            this.openMagCardReader();
        }

        do {
            lEnd = System.currentTimeMillis();
            // Tested once per round. A round with all three bits set (type 0x07) sleeps 150 ms
            // plus the status calls, so the actual wait can exceed the timeout by up to one round.
            if ((lEnd - lStart) >= timeOut) {
                System.out.println("超时啦" + cardType);
                if ((type & 0x01) == 0x01) {
                    this.colsedMagCardReader();
                }
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT);
            }

            if ((type & 0x01) == 0x01) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                cardType = this.getSwipingCardStatus();
                // A stripe status of 0 counts as a swiped card and is reported as 1.
                if (cardType == 0) {
                    rtnCType = 1;
                    break;
                }
            }

            if ((type & 0x02) == 0x02) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                cardType = this.getInsertCardStatus();
                // Only insert statuses 2 and 4 end the search and are returned unchanged; any
                // other value keeps polling.
                if (cardType == 2 || cardType == 4) {
                    rtnCType = cardType;
                    break;
                }
            }
            // Sources are checked stripe, then IC, then contactless, so when more than one has a
            // card in the same round, the earlier one is returned.
            if ((type & 0x04) == 0x04) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                cardType = this.getRFIDCardStatus();
                // The byte from getRFIDCardStatus is sign-extended into cardType; 0x14, 0x24 and
                // 0x44 stay positive and match as written.
                if (cardType == 0x14) {
                    rtnCType = cardType;
                    break;
                }
                if (cardType == 0x24) {
                    rtnCType = cardType;
                    break;
                }
                if (cardType == 0x44) {
                    rtnCType = cardType;
                    break;
                }
                // 卡类型为有符号byte，需按byte比较
                if (cardType == (byte)0x84) {
                    rtnCType = cardType;
                    break;
                }
            }
        } while (true);

        if ((type & 0x01) == 0x01) {
            this.colsedMagCardReader();
        }

        // rtnCType is always set here, since the loop is left only by a break right after
        // assigning it or by an exception.
        return rtnCType;
    }

    /***
     * 获取磁条卡信息
     *
     * @return
     * @throws SDKException
     */
    public CardInfo read() throws SDKException {
        // Calls readTrackUnEncrypt with false and returns its CardInfo directly.
        return CmdMagcard.getInstance().readTrackUnEncrypt(false);
    }

    /***
     * 读磁条卡打开
     *
     * @throws SDKException 通信异常
     */
    private void openMagCardReader() throws SDKException {
        CmdMagcard.getInstance().openMagCardReader();
    }

    /***
     * 读磁条卡关闭
     *
     * @throws SDKException
     */
    private void colsedMagCardReader() throws SDKException {
        CmdMagcard.getInstance().colsedMagCardReader();
    }

    /***
     * 读磁条卡状态
     *
     * @return
     * @throws SDKException
     */
    private int getSwipingCardStatus() throws SDKException {
        return CmdMagcard.getInstance().getSwipingCardStatus();
    }

    /***
     * 检查IC卡卡座插卡状态
     *
     * @return
     * @throws SDKException
     */
    private int getInsertCardStatus() throws SDKException {
        return CmdMagcard.getInstance().getInsertCardStatus();
    }

    private byte getRFIDCardStatus() throws SDKException {
        RFSearchResult cardIsExist = CmdMagcard.getInstance().getRFCardStatus();
        if (cardIsExist != null) {
            return cardIsExist.getCaryType();
        } else {
            // A null result maps to 0x00, which matches none of the four contactless codes in
            // search2, so polling continues.
            return 0x00;
        }

    }

}
