package com.evretec.smartposapi.ped;

public interface OperationPedListener {
    public void onInput(int currentKeyCodeIndex,int showFullKeyCodeView);

    /**
     * pinData is the PIN block (or the plain PIN when not encrypting), ksn the second value the
     * PIN encryption returns (null for a plain PIN), and isNonePin tells that no PIN was entered.
     */
    public void onConfirm(byte[] pinData, String ksn, boolean isNonePin);
    public void onCancel();
    public void onError(int errorCode);
}
