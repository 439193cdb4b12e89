/*
 * Exposes CPU card slot operations through one lazily created shared instance: checking a slot,
 * powering its card up or down, and exchanging APDU commands. Each method turns the CardType into
 * its int value, narrows it to a byte and hands it to a.a(). checkCard, iccPowerUp and
 * iccPowerDown return that result as is, while isoCommand wraps a non-empty response into a d_2
 * object.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.d.a;
import com.evretec.command.d_2;
import com.evretec.exception.SDKException;

public class ICCardController {//CPU卡

    private Context context = null;

    private static ICCardController icCardController = null;
    public final static int ICC_CARD_0 = 1;

    /***
     * 获取ICCardController类实例
     *
     * @return ICCardController
     */
    public static ICCardController getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner one stops two threads that both saw null from each building one. The lock taken is
        // IDCardController.class, the same monitor IDCardController.getInstance uses.
        if (icCardController == null) {
            synchronized (IDCardController.class) {
                if (icCardController == null) {
                    icCardController = new ICCardController();
                }
            }
        }
        return icCardController;
    }

    /***
     * 获取ICCardController类实例
     *
     * @param context
     *
     * @return ICCardController
     */
    public static ICCardController getInstance(Context context) {
        // Whichever getInstance runs first fixes the context. If the no-argument version created
        // the instance, this call returns it with a null context and ignores its argument.
        if (icCardController == null) {
            synchronized (IDCardController.class) {
                if (icCardController == null) {
                    icCardController = new ICCardController(context.getApplicationContext());
                }
            }
        }
        return icCardController;
    }

    public void start() {
    }

    public void stop() {
    }

    private ICCardController(Context context) {
        this.context = context;
    }

    private ICCardController() {
    }

    /***
     * CPU卡的类型
     *
     */
    public enum CardType {
        /** 负压电子卡插槽 */
        ICC_CARD_0(0),
        /** 航空盒子电子卡插槽 */
        ICC_CARD_1(1),
        /** 负压SAM卡插槽1 */
        ICC_CARD_2(2),
        /** 负压SAM卡插槽2 */
        ICC_CARD_3(3),
        /** 非法插槽 */
        ICC_CARD_NO(4);
        /**
         * Slot number sent to the device; checkCard, iccPowerUp, iccPowerDown and isoCommand cast
         * it to a byte, e.g. ICC_CARD_2 goes out as 2.
         */
        private final int value;

        private CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /***
     * 检查卡座卡的存在状态(电子卡)
     *
     * @param CType
     *
     * @return byte[]    设备返回的卡状态数据
     */
    public byte[] checkCard(ICCardController.CardType CType, int cardIndex) throws SDKException {
        // cardIndex is narrowed to a byte as well, so 200 is sent as -56.
        byte[] b = a.a().a((byte) CType.getValue(), (byte) cardIndex);
        return b;
    }

    /***
     * 电子卡上电
     *
     * @param CType
     *
     * @return byte[]    卡返回的ATR
     * @throws SDKException
     */
    public byte[] iccPowerUp(ICCardController.CardType CType) throws SDKException {

        byte[] b = a.a().b((byte) CType.getValue());
        return b;
    }

    /***
     * 电子卡下电
     *
     * @param CType
     *
     * @return boolean  true:成功  false:失败
     * @throws SDKException
     */
    public boolean iccPowerDown(ICCardController.CardType CType) throws SDKException {
        return a.a().a_3((byte) CType.getValue());
    }

    /***
     * 电子卡发送APDU指令，接收返回的数据
     *
     * @param CType
     * @param inDate 发送的APDU指令
     *
     * @return APDURspData 卡返回的数据
     * @throws SDKException
     */
    public d_2 isoCommand(ICCardController.CardType CType,
                          byte[] inDate) throws SDKException {

        // Created before the call so that a null or zero-length response still returns a non-null
        // d_2 to which a(...) was never applied.
        d_2 apduRspData = new d_2();
        byte[] rsp = a.a().a((byte) CType.getValue(), inDate);

        if ((rsp == null) || (rsp.length == 0)) {
            return apduRspData;
        }

        apduRspData.a(rsp);

        return  apduRspData;
    }
}
