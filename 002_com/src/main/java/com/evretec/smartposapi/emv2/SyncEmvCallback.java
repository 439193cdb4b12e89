/*
 * Blocking counterpart of AsyncEmvCallback. Each EMV step returns its answer directly, as an int
 * code or a result object, instead of through a handler. It adds onOnlineProc, which returns an
 * EmvOnlineResult and has no counterpart in the asynchronous interface.
 */
package com.evretec.smartposapi.emv2;

import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.middleware.emvl2lib.EmvRiskManageResult;

public interface SyncEmvCallback {

    public int panCofirm(byte[] panBuf);

    /**
     * Takes a cardType and firstPin instead of the offline and remaining counts that the
     * asynchronous getPin receives.
     */
    public EmvCallbackGetPinResult getPin(final int cardType, int firstPin);

    public int aidSelect(EmvAidCandidate[] candidates, int canCount);

    public EmvRiskManageResult termRiskManager(byte[] pan, int panLen);

    public int issuerReference(byte refDataIndex[]);

    public int accountTypeSelect();

    public int certConfirm(int type, byte[] certData);

    public int lcdMsg(byte[] msg, byte[] language, boolean showManual, int timeout);

    public int confirmEC();

    public EmvOnlineResult onOnlineProc();

    /**
     * 处理结果
     *
     * @param result 结果
     */
    public void processResult(int result);

}
