/*
 * Reports a licence download's outcome: success, or error code and message.
 */
package com.evretec.smartposapi.remoteauth;

public interface RemoteDownloadCallback {
    void loadSuccessful();

    void loadFailed(String errCode, String msg);
}
