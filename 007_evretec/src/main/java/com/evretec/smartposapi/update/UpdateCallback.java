/*
 * Receives progress text and the final result of an updateDriver run.
 */
package com.evretec.smartposapi.update;

public interface UpdateCallback {
    void onProgress(String msg);
    void onEndUpdate(boolean resO, String respMsg);
}
