/*
 * Stand-in for: the terminal firmware's system service "VfSDKService" (class com.evretec.VfSDKManager),
 * which com.evretec.smartposapi.SoSDKManager prefers over SoSDKService when the firmware has it.
 * It keeps the system switches that its setters set. Only the members that the project calls; unlike
 * SoSDKService its calls declare no RemoteException (the wrapper calls them outside any try).
 */
package com.evretec;

public class VfSDKManager {

    private String apiVersion = SoSDKManager.DEFAULT_API_VERSION;
    private boolean statusbarEnabled = true;
    private boolean keyRecentEnabled = true;
    private boolean keyHomeEnabled = true;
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

    public VfSDKManager() {
    }

    // ------------------------------------------------------------ firmware API

    public synchronized String getSoSDKApiVersion() {
        return apiVersion;
    }

    public synchronized boolean getStatusbarState() {
        return statusbarEnabled;
    }

    public synchronized void setStatusbarState(boolean enabled) {
        statusbarEnabled = enabled;
    }

    public synchronized boolean getKeyRecentState() {
        return keyRecentEnabled;
    }

    public synchronized void setKeyRecentState(boolean enabled) {
        keyRecentEnabled = enabled;
    }

    public synchronized boolean getKeyHomeState() {
        return keyHomeEnabled;
    }

    public synchronized void setKeyHomeState(boolean enabled) {
        keyHomeEnabled = enabled;
    }

    public synchronized boolean getKeyPowerState() {
        return keyPowerEnabled;
    }

    public synchronized void setKeyPowerState(boolean enabled) {
        keyPowerEnabled = enabled;
    }

    public synchronized boolean getPowerLedRedState() {
        return powerLedRed;
    }

    public synchronized void setPowerLedRedState(boolean on) {
        powerLedRed = on;
    }

    public synchronized boolean getPowerLedGreenState() {
        return powerLedGreen;
    }

    public synchronized void setPowerLedGreenState(boolean on) {
        powerLedGreen = on;
    }

    public synchronized String getIMEI() {
        return imei;
    }

    public synchronized String getMEID() {
        return meid;
    }

    public synchronized void setK21PowerUp(boolean up) {
        k21PoweredUp = up;
    }

    public synchronized boolean getK21PowerUpState() {
        return k21PoweredUp;
    }

    /** Routes the touch panel to the K21 (true) or to Android (false); 0 on success. */
    public synchronized int setK21UsingTP(boolean enable) {
        k21UsingTP = enable;
        return 0;
    }

    public synchronized boolean getK21UsingTPState() {
        return k21UsingTP;
    }

    public synchronized boolean getK21SecurityStatus() {
        return k21SecurityStatus;
    }

    public synchronized boolean wakeUpK21() {
        k21WakeUps++;
        k21PoweredUp = true;
        return true;
    }

    public synchronized boolean resetSecIC() {
        secICResets++;
        k21PoweredUp = true;
        return true;
    }

    public synchronized boolean resetSecICWithoutVoltage() {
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

    public synchronized int getSecICResetCount() {
        return secICResets;
    }

    public synchronized int getK21WakeUpCount() {
        return k21WakeUps;
    }
}
