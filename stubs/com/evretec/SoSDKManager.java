/*
 * Stand-in for: the terminal firmware's system service "SoSDKService" (class com.evretec.SoSDKManager),
 * obtained with context.getSystemService("SoSDKService"). It hands out the K21 command service and
 * the K21's PIN pad (the PinPad of com.evretec.host.PinService: each PIN request is answered with
 * the outcome queued on that service, a confirmed PIN encrypted by the K21), and keeps the system
 * switches (status bar, Recent/Home/Back/Power keys, power LEDs, K21 power and touch-panel
 * routing) that its setters set. Only the members that the project calls.
 */
package com.evretec;

import android.os.RemoteException;

import com.evretec.aidl.command.CommandTransfer;
import com.evretec.aidl.pinservice.PinPad;
import com.evretec.host.PinService;

public class SoSDKManager {

    /** Above 1.0.1, so SdkTransfer (needs > 0.9.5, three parts) and SystemSettings take the service path. */
    public static final String DEFAULT_API_VERSION = "1.0.2";

    private final CommandTransfer k21;
    private final PinService k21PinPad = new PinService();
    private String apiVersion = DEFAULT_API_VERSION;
    private boolean statusbarEnabled = true;
    private boolean keyRecentEnabled = true;
    private boolean keyHomeEnabled = true;
    private boolean keyBackEnabled = true;
    private boolean keyPowerEnabled = true;
    private boolean powerLedRed = false;
    private boolean powerLedGreen = false;
    private boolean k21PoweredUp = true;
    private boolean k21UsingTP = false;
    private boolean k21SecurityStatus = true;
    private String imei = "";
    private String meid = "";
    private int secICResets = 0;
    private int k21WakeUps = 0;

    /** @param k21 the K21 command service that getK21CommandService hands out (may be null) */
    public SoSDKManager(CommandTransfer k21) {
        this.k21 = k21;
    }

    // ------------------------------------------------------------ firmware API

    public synchronized String getSoSDKApiVersion() throws RemoteException {
        return apiVersion;
    }

    public CommandTransfer getK21CommandService() throws RemoteException {
        return k21;
    }

    public PinPad getK21PinpadService() throws RemoteException {
        return k21PinPad.getPinPad();
    }

    public synchronized boolean getStatusbarState() throws RemoteException {
        return statusbarEnabled;
    }

    public synchronized void setStatusbarState(boolean enabled) throws RemoteException {
        statusbarEnabled = enabled;
    }

    public synchronized boolean getKeyRecentState() throws RemoteException {
        return keyRecentEnabled;
    }

    public synchronized void setKeyRecentState(boolean enabled) throws RemoteException {
        keyRecentEnabled = enabled;
    }

    public synchronized boolean getKeyHomeState() throws RemoteException {
        return keyHomeEnabled;
    }

    public synchronized void setKeyHomeState(boolean enabled) throws RemoteException {
        keyHomeEnabled = enabled;
    }

    public synchronized boolean getKeyBackState() throws RemoteException {
        return keyBackEnabled;
    }

    public synchronized void setKeyBackState(boolean enabled) throws RemoteException {
        keyBackEnabled = enabled;
    }

    public synchronized boolean getKeyPowerState() throws RemoteException {
        return keyPowerEnabled;
    }

    public synchronized void setKeyPowerState(boolean enabled) throws RemoteException {
        keyPowerEnabled = enabled;
    }

    public synchronized boolean getPowerLedRedState() throws RemoteException {
        return powerLedRed;
    }

    public synchronized void setPowerLedRedState(boolean on) throws RemoteException {
        powerLedRed = on;
    }

    public synchronized boolean getPowerLedGreenState() throws RemoteException {
        return powerLedGreen;
    }

    public synchronized void setPowerLedGreenState(boolean on) throws RemoteException {
        powerLedGreen = on;
    }

    public synchronized String getIMEI() throws RemoteException {
        return imei;
    }

    public synchronized String getMEID() throws RemoteException {
        return meid;
    }

    public synchronized void setK21PowerUp(boolean up) throws RemoteException {
        k21PoweredUp = up;
    }

    public synchronized boolean getK21PowerUpState() throws RemoteException {
        return k21PoweredUp;
    }

    /** Routes the touch panel to the K21 (true) or to Android (false); 0 on success. */
    public synchronized int setK21UsingTP(boolean enable) throws RemoteException {
        k21UsingTP = enable;
        return 0;
    }

    public synchronized boolean getK21UsingTPState() throws RemoteException {
        return k21UsingTP;
    }

    public synchronized boolean getK21SecurityStatus() throws RemoteException {
        return k21SecurityStatus;
    }

    /** Wakes the K21: it is powered up afterwards. */
    public synchronized boolean wakeUpK21() throws RemoteException {
        k21WakeUps++;
        k21PoweredUp = true;
        return true;
    }

    /** Resets the secure IC by a power cycle: it is powered up afterwards. */
    public synchronized boolean resetSecIC() throws RemoteException {
        secICResets++;
        k21PoweredUp = true;
        return true;
    }

    /** Resets the secure IC without a power cycle; the power state is left as it is. */
    public synchronized boolean resetSecICWithoutVoltage() throws RemoteException {
        secICResets++;
        return k21PoweredUp;
    }

    // ------------------------------------------------------------ host side (tests, example)

    public synchronized void setSoSDKApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public synchronized void setIMEI(String imei) {
        this.imei = imei;
    }

    public synchronized void setMEID(String meid) {
        this.meid = meid;
    }

    public synchronized void setK21SecurityStatus(boolean secure) {
        this.k21SecurityStatus = secure;
    }

    /** Number of resetSecIC / resetSecICWithoutVoltage calls so far. */
    public synchronized int getSecICResetCount() {
        return secICResets;
    }

    /** Number of wakeUpK21 calls so far. */
    public synchronized int getK21WakeUpCount() {
        return k21WakeUps;
    }
}
