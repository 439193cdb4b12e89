/*
 * Drives the identity card reader through one lazily created shared instance, and also sends
 * commands to SAM card slots. Most public methods call one a.a() method and turn any exception
 * into a new SDKException carrying either the original error code or the message. readIDCard2
 * builds a full read from the others: powerOn, then polling isReady every 50 ms until it reports a
 * card, then polling searchCard every 50 ms until it returns non-null, then powerOff in a finally
 * block. Both polling phases share a single time budget.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.d.a;
import com.evretec.command.d.b;
import com.evretec.exception.SDKException;

import java.io.IOException;

/***
 * 身份证阅读器和卡座控制类
 */
public class IDCardController {

    /**
     * getInstance(Context) stores the passed context as given, unlike the other controllers, which
     * store its application context.
     */
    public Context context;

    private static IDCardController idCardController = null;


    /***
     * 获取idCardController类实例
     *
     * @return IDCardController
     */
    public static IDCardController getInstance() {
        if (idCardController == null) {
            synchronized (IDCardController.class) {
                if (idCardController == null) {
                    idCardController = new IDCardController();
                }
            }
        }
        return idCardController;
    }
    /***
     * 获取idCardController类实例
     *
     * @param context 上下文
     * @return IDCardController
     */
    public static IDCardController getInstance(Context context) {
        // As in getInstance(), the first caller wins: once the instance exists, the context
        // argument has no effect.
        if (idCardController == null) {
            synchronized (IDCardController.class) {
                if (idCardController == null) {
                    idCardController = new IDCardController(context);
                }
            }
        }
        return idCardController;
    }

    private IDCardController(Context context) {
        this.context = context;
    }

    private IDCardController() {

    }
    /***
     * 读取身份证信息
     *
     * @param timeOutSeconds 超时时间, 为0.方法阻塞, 直到读取到数据, 若不为0, 超时时间内一直阻塞, 超时后返回为null
     * @return IDCardData 读取到数据
     * @throws SDKException
     */
    public b readIDCard(int timeOutSeconds) throws SDKException, IOException {

        try {

            return a.a().a(timeOutSeconds);
        } catch (Exception e) {
            // The replacement exception is built only from the error code or message, so callers
            // always receive SDKException but not the original cause or stack trace.
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        }
    }

    /***
     * 询问模块是否上电
     *
     * @return 返回是否上电状态
     * @throws SDKException
     *
     */
    public boolean isPowerUpForIDCard() throws SDKException {

        try {
            return a.a().a_5();
        } catch (Exception e) {
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        }
    }

    /***
     * 上电后轮询，直到检测到身份证
     * @param timeOutms    超时时间，单位毫秒，超时抛出SDKException
     * @return 1 表示检测到卡
     */
    private int detectIDCardWhile(long timeOutms) throws SDKException {
        // Power-on runs before the timer starts, so its own duration is not counted against
        // timeOutms.
        powerOn();
        long l_start = System.currentTimeMillis();
        long l_end = System.currentTimeMillis();

        do {
            l_end = System.currentTimeMillis();
            // Checked before each sleep, so a timeOutms of 0 or less throws on the first pass
            // without polling. With 1000 ms the card is polled about 20 times, fewer when isReady
            // is slow.
            if (l_end - l_start >= timeOutms) {
                System.out.println("超时啦");
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0]);
            }
            try {

                // An interrupt is printed and the loop goes on, so only a detected card, a timeout
                // or an exception from isReady ends the wait. Catching InterruptedException also
                // clears the thread's interrupt flag.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();// 输出异常信息
            }

            if (isReady() == true) {
                return 1;
            }
        } while (true);
    }

    /***
     * 轮询查卡，直到读取到身份证信息
     *
     * @param timeOutms    超时时间，单位毫秒，超时抛出SDKException
     * @return 读取到的身份证信息
     */

    private b readIDcardInfoWhile(long timeOutms)
            throws SDKException {
        long l_start = System.currentTimeMillis();
        long l_end = System.currentTimeMillis();

        do {
            l_end = System.currentTimeMillis();
            if (l_end - l_start >= timeOutms) {
                System.out.println("超时啦");
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0]);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // An SDKException from searchCard leaves the loop at once rather than being retried;
            // only a null result keeps polling.
            b tempInfo = searchCard();
            if (tempInfo != null) {
                return tempInfo;
            }

        } while (true);
    }

    /***
     * 读二代证接口（阻塞，不可中断）
     *
     * @param timeOutSeconds    超时时间
     * @return 读取到的身份证信息
     * @throws SDKException
     */
    public b readIDCard2(int timeOutSeconds) throws SDKException {
        try {
            b tempInfo = null;
            try {
                // Multiplied in int before widening, so 5 seconds gives 5000 ms, but values above
                // 2147483 seconds wrap around.
                long timeout = 1000 * timeOutSeconds;
                //一：打开身份证阅读器，检测是否有卡
                long l_start = System.currentTimeMillis();
                long l_end = System.currentTimeMillis();
                l_end = System.currentTimeMillis();
                // l_start and l_end are read back to back, so this check fires only when the
                // budget is 0 or negative, e.g. timeOutSeconds 0 throws at once.
                if (l_end - l_start >= timeout) {
                    System.out.println("超时啦1");
                    throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0]);
                }

                int cardStatus = detectIDCardWhile(timeout - (l_end - l_start));

                //二：误码返回，直接返回
                if (cardStatus != 1) {
                    return tempInfo;
                }
                //三：检测到有卡，读取卡信息
                l_end = System.currentTimeMillis();
                if (l_end - l_start >= timeout) {
                    System.out.println("超时啦2");
                    throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0]);
                }
                // Each phase gets only what is left: with a 5000 ms budget and detection ending
                // after 1200 ms, readIDcardInfoWhile is given 3800 ms.
                tempInfo = readIDcardInfoWhile(timeout - (l_end - l_start));
                //四：读取成功
                if (tempInfo != null) {
                    return tempInfo;
                }
                return tempInfo;
            } catch (Exception e) {
                // Timeout exceptions thrown above are caught here too and rebuilt from their error
                // code.
                if (e instanceof SDKException) {
                    throw new SDKException(((SDKException) e).getErrCode());
                } else {
                    throw new SDKException(e.getMessage());
                }
            }
        }finally {
            // powerOff runs on every exit, including timeouts. If it throws, its exception
            // replaces the one already in flight.
            powerOff();
        }
    }

    /***
     * 上电
     *
     * @return boolean
     * true为上电成功
     * @throws SDKException
     */
    public boolean powerOn() throws SDKException {
        try {
            return a.a().c();
        } catch (Exception e) {
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        }
    }

    /***
     * 下电
     *
     * @return boolean
     * true为下电成功
     * @throws SDKException
     */
    public boolean powerOff() throws SDKException {
        try {
            return a.a().e();
        } catch (Exception e) {
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        }
    }

    /***
     * 查卡
     *
     * @return boolean
     * 有卡：true， 无卡：false
     * @throws SDKException
     * 通讯失败
     */
    public boolean isReady() throws SDKException {

        try {

            return a.a().d();
        } catch (Exception e) {
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        }
    }

    /***
     * 查卡并读取卡信息
     * @return 卡的信息
     */
    public b searchCard() throws SDKException {
        try {
            return a.a().b_3();
        } catch (Exception e) {
            if (e instanceof SDKException) {
                throw new SDKException(((SDKException) e).getErrCode());
            } else {
                throw new SDKException(e.getMessage());
            }
        }
    }

    /***
     * 发送命令
     *
     * @param CType 卡类型
     * @param cardID 卡ID
     * @param idata  要发送的命令
     * @return 卡的返回数据
     */
    public byte[] SAMCommond(ICCardController.CardType CType, byte cardID, byte[] idata)
            throws SDKException {
        // Unlike the methods above, this call's exceptions are not rewrapped. Both the slot value
        // and cardID are passed as bytes.
        byte[] b = a.a().a((byte) CType.getValue(), cardID, idata);
        return b;
    }
}
