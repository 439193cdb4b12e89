package com.evretec.smartposapi.ped;

public interface OperationPedListener {
    public void onInput(int currentKeyCodeIndex,int showFullKeyCodeView);

    /**
     * isOnline tells whether pinData is for an online PIN rather than an offline one.
     */
    public void onConfirm(byte[] pinData, boolean isOnline);
    public void onCancel();
    public void onError(int errorCode);
}
