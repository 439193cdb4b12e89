/*
 * Asynchronous EMV step callbacks. Each step method, except processResult, receives an EmvL2
 * handler object and returns nothing. The answer is therefore meant to go back through that
 * handler, possibly later, instead of through a return value. processResult only takes the final
 * integer result.
 */
package com.evretec.smartposapi.emv2;

import evretec.middleware.emvl2lib.EmvAidCandidate;

public interface AsyncEmvCallback {

    public void panCofirm(byte[] panBuf, EmvL2.PanConfirmHandler handler);

    /**
     * Unlike the synchronous version, this variant receives offline and remaining counts as
     * parameters.
     */
    public void getPin(final int offlineCount, int remainCount, EmvL2.GetPinHandler handler);

    public void aidSelect(EmvAidCandidate[] candidates, int canCount, EmvL2.AidSelectHandler handler);

    public void termRiskManager(byte[] pan, int panLen, EmvL2.TermRiskManageHandler handler);

    public void issuerReference(byte refDataIndex[], EmvL2.IssuerReferenceHandler handler);

    public void accountTypeSelect(EmvL2.AccountTypeSelectHandler handler);

    public void certConfirm(int type, byte[] certData, EmvL2.CertConfirmHandler handler);

    public void lcdMsg(byte[] msg, byte[] language, boolean showManual, int timeout, EmvL2.LcdMsgHandler handler);

    public void confirmEC(EmvL2.ConfirmEcHandler handler);

    /**
     * 处理结果
     *
     * @param result 结果
     */
    public void processResult(int result);
}
