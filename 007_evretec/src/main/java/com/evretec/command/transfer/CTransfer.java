/*
 * Groups the calls for exchanging byte data with a device whose support is tied to the MH1902T
 * security model: a support check, synchronized send-and-receive methods returning a
 * TransferResult, and baud-rate, connect and write controls.
 */
package com.evretec.command.transfer;

import android.content.Context;

import com.evretec.aidl.command.TransferResult;
import com.evretec.command.device.DeviceModel;

public class CTransfer {
    public static CTransfer getInstance(){
        return null;
    }

    public boolean isSupport() {
        // Support depends only on DeviceModel's MH1902T check, not on context or connection state.
        return DeviceModel.isSecurityModel("MH1902T");
    }

    public void setContext(Context ctx) {

    }


    /**
     * Shares this instance's lock with translateForEcho, so only one exchange runs at a time.
     */
    public synchronized TransferResult translate(byte[] send, byte[] recv,
                                                 int offset,
                                                 int timeout){
        return null;
    }

    public void setCustomBaudrateModel(){

    }

    public void setNormalBaudrateModel(){

    }

    public synchronized TransferResult translateForEcho(byte[] send, byte[] recv, int timeout){
        return null;
    }

    public boolean connectK21(int portParam){
        return false;
    }

    public boolean write(byte[] sendData){
        return false;
    }
}
