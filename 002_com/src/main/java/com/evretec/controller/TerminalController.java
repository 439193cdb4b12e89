/*
 * Provides terminal-wide operations through a lazily created singleton. Each method passes its
 * arguments unchanged to the object from b.a() and returns its result. The operations include
 * reset, indicator and beeper control, voltage and device or product information, update streams,
 * startup flags, baud rate and file-system formatting. Unlike the other controllers, the Context
 * is held in a static field.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.k.b;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.OnUpdateCallback;

import java.io.InputStream;

public class TerminalController {

    private static TerminalController terminalController = null;

    /**
     * Static, so it is shared at class level. The private constructor sets it only when
     * getInstance(Context) creates the instance first, and it stays null if the no-argument
     * overload ran first.
     */
    private static Context context = null;

    public static TerminalController getInstance() {
        if (terminalController == null) {
            synchronized (TerminalController.class) {
                if (terminalController == null) {
                    terminalController = new TerminalController();
                }
            }
        }
        return terminalController;
    }

    private TerminalController() {
    }

    /**
     * Passes the application Context so the static field does not hold an Activity. context must
     * be non-null when this call creates the instance.
     */
    public static TerminalController getInstance(Context context) {

        if (terminalController == null) {
            synchronized (TerminalController.class) {
                if (terminalController == null) {
                    terminalController = new TerminalController(context.getApplicationContext());
                }
            }
        }

        return terminalController;
    }

    private TerminalController(Context context) {

        TerminalController.context = context;
    }

    public boolean reset() throws SDKException {
        return b.a().b();
    }

    /**
     * Values for the mode argument of indicatorLight.
     */
    public static final int MODEOPEN = 0x01;
    public static final int MODECLOSE = 0x02;

    public boolean indicatorLight(byte led, byte mode) throws SDKException {
        return b.a().a(led, mode);
    }


    public String getVolt(int type) throws SDKException {

        return b.a().a(type);

    }


    /**
     * Declares no SDKException and returns nothing, so the caller learns of progress or outcome
     * only through whatever reaches callBack.
     */
    public void updateApp(InputStream inputStream, OnUpdateCallback callBack) {

        b.a().b(inputStream, callBack);
    }


    /**
     * All four ints are passed unchanged, in this order.
     */
    public boolean setBeep(int Fre, int timing, int vol, int tinterval) throws SDKException {
        return b.a().b(Fre, timing, vol, tinterval);
    }

    /**
     * Follows the same pattern as updateApp, with the target filename passed along.
     */
    public void updateFile(String filename, InputStream inputStream, OnUpdateCallback callBack) {

        b.a().a(filename, inputStream, callBack);
    }

    public int updateSystem() throws SDKException {
        return b.a().c();
    }

    public DeviceInfo getDeviceInfo() throws SDKException {
        return b.a().a_3();
    }


    public boolean setProductCmd(byte type, String infValue) throws SDKException {

        return b.a().a(type, infValue);
    }

    public String getProductCmd(byte type) throws SDKException {
        return b.a().a(type);
    }

    public boolean setBaudrate(int baudRate) throws SDKException {

        return b.a().d(baudRate);
    }

    public boolean setAutoRunCheckself(int flag) throws SDKException {
        return b.a().a_12(flag);
    }

    public boolean setAutoRunApp(int flag) throws SDKException {
        return b.a().b(flag);
    }

    public boolean formatSystemFile() throws SDKException {
        return b.a().d();
    }

    public byte[] getDevA2(String len) throws SDKException {

        return b.a().a_18(len);
    }

    /**
     * Each PRODUCT_ code is a distinct single bit, from 0x01 to 0x10.
     */
    public static final byte PRODUCT_SN = 0x01;
    public static final byte PRODUCT_PN = 0x02;
    public static final byte PRODUCT_CSN = 0x04;
    public static final byte PRODUCT_RFU = 0x08;
    public static final byte PRODUCT_KSN = 0x10;

    public String getSnKey() throws SDKException {

        return b.a().d_4();
    }


}
