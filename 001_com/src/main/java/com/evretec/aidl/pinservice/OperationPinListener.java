/*
 * Deprecated callback interface with four events: key input, confirmation carrying a byte block
 * and flag, cancellation, error.
 */
package com.evretec.aidl.pinservice;

@Deprecated
public interface OperationPinListener {
    @Deprecated
    void onInput(int length, int key);

    @Deprecated
    void onConfirm(byte[] pinBlock, boolean isNonePin);

    @Deprecated
    void onCancel();

    @Deprecated
    void onError(int errorCode);
}
