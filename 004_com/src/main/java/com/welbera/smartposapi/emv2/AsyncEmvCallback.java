/*
 * Declares the prompts an EMV transaction raises for card data, PIN, AID choice, risk checks,
 * certificates, messages and account type. Each prompt passes its data with a handler from EmvL2,
 * so the implementer answers through that handler instead of a return value. processResult only
 * reports a final integer.
 */
package com.welbera.smartposapi.emv2;

/**
 * emv异步回调接口
 */
public interface AsyncEmvCallback {

    public void panConfirm(byte[] panBlock, EmvL2.PanConfirmHandler handler);

    public void getPin(int pinMode, int pinTryNum, EmvL2.GetPinHandler handler);

    public void aidSelect(String[] aidList, EmvL2.AidSelectHandler handler);

    public void termRiskManager(byte[] pCardNumber, int iCardNumberLen, EmvL2.TermRiskManageHandler handler);

    public void issuerReference(byte[] pCardNumber, EmvL2.IssuerReferenceHandler handler);

    public void accountTypeSelect(EmvL2.AccountTypeSelectHandler handler);

    public void certConfirm(byte[] certType, byte[] certNo, EmvL2.CertConfirmHandler handler);

    public void lcdMsg(byte[] msg1, byte[] msg2, boolean bBeep, int iDuration, EmvL2.LcdMsgHandler handler);

    public void confirmEC(EmvL2.ConfirmEcHandler handler);

    /**
     * Unlike the other methods, no handler is passed, so nothing is expected back.
     */
    public void processResult(int result);

}
