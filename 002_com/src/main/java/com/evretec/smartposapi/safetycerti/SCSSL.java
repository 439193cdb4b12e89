package com.evretec.smartposapi.safetycerti;

import android.util.Log;

import com.evretec.command.h.a;
import com.evretec.command.j.c;
import com.evretec.exception.SDKException;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.HexUtil;
import com.evretec.utils.StringUtil;

public class SCSSL {
    private static SCSSL self = null;

    /**
     * Returns null, not an instance, whenever c.a_4().a_3() is false, so callers must check for
     * null. The same check runs on every call, even once the instance exists.
     */
    public static SCSSL getInstance() {
        if (c.a_4().a_3()) {
            if (self == null) {
                self = new SCSSL();
            }
            return self;
        }
        return null;
    }

    /**
     * 主机切换波特率
     */
    public static void changeBaudrate(int brateNew) {
        // The port is closed, then after a pause the new rate is stored and a_3() is called again,
        // so the new rate is only in place for that later call.
        c.a_4().closeSerialPort();

        try {
            // A 150 ms gap between closing and reopening. If interrupted, the trace is printed and
            // the switch goes on without the full pause.
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Both fields are set before a_3() runs so that call already sees the new rate.
        c.a_4().b_3 = true;
        c.a_4().b_5 = brateNew;
        c.a_4().a_3();
    }

    /**
     * 请求K21签名认证，成功后进入K21主机控制模式处理。
     *
     * @return true:签名成功 false:签名失败
     */
    public boolean sign() {
        // An SDKException here is caught and turned into false, unlike the methods further down
        // that pass it on to the caller.
        try {
            if (!a.a().a_3()) {
                return false;
            }

            // a_5() is reached only after the request returned true; on false the method returns
            // without it.
            a.a().a_5();
            return true;
        } catch (SDKException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 刷卡命令。K21收到该指令后，发送后续三磁道接口回调命令
     *
     * @param strTimeInHex:超时时间 传二字节超时时间（单位：秒 Hex格式发送）
     * @return true:发送成功 false:发送失败
     */
    public boolean consume(String strTimeInHex) {
        try {
            if (!a.a().a(strTimeInHex)) {
                return false;
            }

            // Same pattern as sign(): a_5() is reached only after the request was accepted.
            a.a().a_5();
            return true;
        } catch (SDKException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param strRandomByteNum 随机数长度 传一字节长度
     * @return K21返回的随机数
     * @throws SDKException
     */
    public byte[] getRandom(byte strRandomByteNum) throws SDKException {
        return a.a().a(strRandomByteNum);
    }

    /**
     * Generate random number
     * @param strRandomNum 随机数长度 传两字节长度
     * @return
     * @throws SDKException
     */
    public byte[] getRandom2(int strRandomNum) throws SDKException {
        // The converted bytes are only logged; the call below is given the int itself.
        byte[] byRandomNum = ByteUtil.intToHexBytes(strRandomNum);
        Log.i("xx", StringUtil.byte2HexStr(byRandomNum));
        return a.a().a(strRandomNum);
    }

    /**
     * 双向认证
     * @param strToAut 双方约定传送内容
     * @return
     * @throws SDKException
     */
    public byte[] testK21SPOOM(String strToAut) throws SDKException {
        // Null, empty or longer than 50 characters returns null without any call. The limit counts
        // chars, while getBytes() below uses the platform default charset, so the byte length can
        // be larger.
        if (StringUtil.isEmpty(strToAut) || strToAut.length() > 50) {
            return null;
        }

        byte[] byToAut = strToAut.getBytes();

        return a.a().a(byToAut);
    }

    /**
     * sends data to K21，K21 receives the data and returns it. 
     * 
     * @param strToEcho the data to send to K21
     * @return
     * @throws SDKException 
     */
    public byte[] echo(byte[] strToEcho) throws SDKException {
        return a.a().b(strToEcho);
    }

    /**
     * 获取攻击状态 
     * 
     * @return K21返回的攻击状态数据
     * @throws SDKException 
     */
    public byte[] getAttacksta() throws SDKException {
        return a.a().a_4();
    }

    /**
     * 清除攻击状态
     * 
     * @return K21返回的数据
     * @throws SDKException 
     */
    public byte[] clearAttacksta() throws SDKException {
        return a.a().b();
    }


    /**
     * 透传至K21
     *
     * @param byStrToK21:待透传数据（HEX格式发送）
     * @param byStrToK21Ack:K21收到指令后立即回复传来的相同数据（格式同上）
     * @return
     */
    public boolean passthroughToK21(String byStrToK21, byte[] byStrToK21Ack) throws SDKException {
        // A null string returns false; any other input is converted by HexUtil.toBCD before
        // sending.
        if (null == byStrToK21) {
            return false;
        }

        byte[] data = HexUtil.toBCD(byStrToK21);

        // a_5() is reached only when the call returns true.
        if (a.a().a(data, byStrToK21Ack)) {
            a.a().a_5();
            return true;
        }
        return false;
    }

    /**
     * 向K21请求PIN输入
     * 
     * @param strTimeInHex:超时时间（单位：秒）
     * @return
     */
    public boolean setPwdRequest(byte strTimeInHex) throws SDKException {
        // Any SDKException is passed on to the caller, not caught as in sign() and pinTest().
        if (a.a().a_7(strTimeInHex)) {
            a.a().a_5();
            return true;
        }
        return false;
    }

    /**
     * 退出K21内置主处理逻辑
     * 
     * @return
     * @throws SDKException 
     */
    public boolean exitK21MainPro() throws SDKException {
        return a.a().c();
    }

    /**
     * 将输入的密码发送至K21
     *
     * @param strPwd : 输入的密码
     * @return true:发送成功 false:发送失败
     * @throws SDKException
     */
    public boolean pinTest(String strPwd) throws SDKException {
        // An exception becomes false here, so callers cannot tell a rejected PIN from a transport
        // error.
        try {
            if (!a.a().b(strPwd)) {
                return false;
            }

            a.a().a_5();
            return true;
        } catch (SDKException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 进入K21主机控制模式后，告知k21，主机即将退出k21主机控制模式，准备接收k21返回的数据。
     * 
     * @return
     * @throws SDKException
     */
    public boolean readyACKToK21() throws SDKException {
        return a.a().b_3();
    }

    /**
     * 进入K21主机控制模式后，发送此指令，用于处理刷卡结果。
     * 
     * @return
     * @throws SDKException 
     */
    public boolean toDealK21MainMode() throws SDKException {
        // Always returns true; the result of a_5() is not checked, and only an SDKException
        // reports failure.
        a.a().a_5();
        return true;
    }

    /**
     * 主机接收处理透传信息
     * 
     * @param callback
     */
    public void setCallback(SCSSLK21MainModeCallback callback) {
        a.a().a(callback);
    }
}
