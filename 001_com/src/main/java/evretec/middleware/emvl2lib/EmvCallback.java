/*
 * Declares the callbacks through which the caller asks the implementer for PIN entry, account
 * type, certificate, application and PAN confirmation, risk management, screen messages and
 * similar decisions. It also groups integer codes as PIN type, account type, certificate type and
 * LCD message result. It holds no state of its own.
 */
package evretec.middleware.emvl2lib;

public interface EmvCallback {
	//pin type
	public final static int EMV_OFFLINEPIN 		= 1;
	public final static int EMV_OFFLINE_ONLY 		= 2;
	public final static int EMV_ONLINEPIN 		= 3;
	public final static int EMV_EC_ONLINEPIN 		= 4;
	
	//accounttype
	public final static int EMV_ACCOUNT_TYPE_DEFAULT= 1;
	public final static int EMV_ACCOUNT_TYPE_SAVINGS= 2;
	public final static int EMV_ACCOUNT_TYPE_CHEQUE_DEBIG= 3;
	public final static int EMV_ACCOUNT_TYPE_CREDIT= 4;
	
	//certtype
	public final static int EMV_CERT_TYPE_ID_CARD= 0;
	public final static int EMV_CERT_TYPE_OFFICERS= 1;
	public final static int EMV_CERT_TYPE_PASSPORT= 2;
	public final static int EMV_CERT_TYPE_ARRIVAL_CARD= 3;
	public final static int EMV_CERT_TYPE_INTERIM_ID= 4;
	public final static int EMV_CERT_TYPE_OTHERS= 5;
	
	//LCDMSG
	public final static int EMV_LCD_MSG_OK= 1;
	public final static int EMV_LCD_MSG_CANCEL= 0;
	
	/**
	 * This method and termRiskManage return result objects; the other nine methods return a bare
	 * int.
	 */
	public EmvCallbackGetPinResult getPin(int pinType, int pinTryTimes);
	public int issuerReference(byte[] argData);
	public int accountTypeSelect();
	public int certConfirm(int certType, byte[] certNo);
	/**
	 * Nothing in the signature ties listNum to candiateList.length, so implementers should not
	 * assume they match.
	 */
	public int aidSelect(EmvAidCandidate[] candiateList, int listNum);
	public int lcdMsg(byte[] string1, byte[] string2, boolean if_beep, int timeout);
	public EmvRiskManageResult termRiskManage(byte[] argData, int transType);
	public int panConfirm(byte[] panInfo);
	public int confirmEC();
	public int deleteOfflineFailRec(byte[] panbuf);
	public int ConfirmTransType(byte[] pinBuf, int enPinFlag);
	
}
