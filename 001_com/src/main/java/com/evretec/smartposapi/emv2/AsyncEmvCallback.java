/*
 * Declares the callbacks the host application implements to answer the EMV level 2 kernel during a
 * transaction. Every method except processResult receives, next to the data for its step, a
 * handler object typed for that step from EmvL2; processResult takes only an int result.
 */
package com.evretec.smartposapi.emv2;

import evretec.middleware.emvl2lib.EmvAidCandidate;

public interface AsyncEmvCallback{
		void panCofirm(byte[] data, EmvL2.PanConfirmHandler handler);
		void getPin(int type,int pinLimit, EmvL2.GetPinHandler handler);
		void aidSelect(EmvAidCandidate[] candidates, int count,EmvL2.AidSelectHandler handler);


		void termRiskManager(byte[] candidates, int count,EmvL2.TermRiskManageHandler handler);
		void issuerReference(byte[] candidates, EmvL2.IssuerReferenceHandler handler);
		void accountTypeSelect(EmvL2.AccountTypeSelectHandler handler);
		void certConfirm(int mode,byte[] candidates, EmvL2.CertConfirmHandler handler);
		void lcdMsg(byte[] data,byte[] mode,boolean isComfirm,int language, EmvL2.LcdMsgHandler handler);
		void confirmEC(EmvL2.ConfirmEcHandler handler);
		void confirmTransType(byte[] data,int length,EmvL2.ConfirmTransTypeHandler handler);
		void processResult(int result);

}
