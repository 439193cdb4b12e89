package com.welbera.middleware.emvl2lib;

/**
 * 回调接口
 */
public interface EmvCallback {
    /**离线 PIN 码**/
    public final static int EMV_OFFLINEPIN = 0x01;
    /*仅 EC*/
    public final static int EMV_OFFLINE_ONLY = 0x02;
    /*联机 PIN 码*/
    public final static int EMV_ONLINEPIN = 0x03;
    /*联机 PIN 电子现金专用(AID==A000000333 时 内核前 4 位要求传 99)*/
    public final static int EMV_EC_ONLINEPIN = 0x04;
    //仅 qPBOC
    public final  static int EMV_OFFLINEPIN_ENCRYPT = 0x05;



    /**
     * Account type codes start at 0x01, unlike the certificate types below, so 0 is not one of
     * them.
     */
    public final static int EMV_ACCOUNT_TYPE_DEFAULT = 0x01;
    public final static int EMV_ACCOUNT_TYPE_SAVINGS  = 0x02;
    public final static int EMV_ACCOUNT_TYPE_CHEQUE_DEBIG = 0x03;
    public final static int EMV_ACCOUNT_TYPE_CREDIT = 0x04;



    /**
     * Certificate type codes start at 0x00, so zero is a valid type (ID card) and cannot stand for
     * "none".
     */
    public final static int EMV_CERT_TYPE_ID_CARD = 0x00;
    public final static int EMV_CERT_TYPE_OFFICERS = 0x01;
    public final static int EMV_CERT_TYPE_PASSPORT = 0x02;
    public final static int EMV_CERT_TYPE_ARRIVAL_CARD = 0x03;
    public final static int EMV_CERT_TYPE_INTERIM_ID = 0x04;
    public final static int  EMV_CERT_TYPE_OTHERS = 0x05;



    /**
     * OK is 1 and cancel is 0, so a zero value here means cancel rather than success.
     */
    public final static int EMV_LCD_MSG_OK = 0x00000001;
    public final static int EMV_LCD_MSG_CANCEL = 0x00000000;


    /**
     * 获取PIN码
     * @return
     */
    EmvCallbackGetPinResult getPin(int pinType, int retryTime);

    int issuerReference(byte[] refer);

    /**
     * 选择账户类型
     */
    int accountTypeSelect();

    /**
     * 证件确认
     * @param type 证件类型
     */
    int certConfirm(byte[] type, byte[] certNumber);

    /**
     * 进行候选列表选择
     *
     * @param aidList 候选列表
     */
    int aidSelect(String[] aidList);

    /**
     * 应用自定义lcd显示
     * @param msg
     * @param wait
     * @param timeout
     * @return
     */
    int lcdMsg(byte[] msg, byte[] disFlag, boolean wait, int timeout);


    /**
     * 应用进行脱机充值黑名单管理
     * @return
     */
    EmvRiskManageResult termRiskManage(byte[] blackListData, int updateFlag);

    /**
     * 卡号确认
     * @param panSnQr
     * @return
     */
    int panConfirm(byte[] panSnQr);

    /**
     * 电子现金确认
     * @return
     */
    int confirmEC();

    /**
     * 删除脱机交易失败的现金充值证书
     * @return
     */
    int deleteOfflineFailRec(byte[] cardNum);
}
