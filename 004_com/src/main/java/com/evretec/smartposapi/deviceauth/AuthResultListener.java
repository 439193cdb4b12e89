/*
 * Receives an authorization outcome: success, or a failure code with message.
 */
package com.evretec.smartposapi.deviceauth;

public interface AuthResultListener {
    void onSuccess();
    void onFailure(String code, String msg);
}
