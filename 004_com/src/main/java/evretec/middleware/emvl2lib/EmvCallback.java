package evretec.middleware.emvl2lib;

import com.welbera.middleware.emvl2lib.EmvRiskManageResult;

/**
 * EMV L2 applications need to be implemented by callback functions
 */
public interface EmvCallback {
    //持卡人验证键盘输入类型
    int EMV_OFFLINEPIN = 0x01;         //脱机密码输入
    /**
     * Keypad input types run from 1 to 6. Each names whether the PIN is offline, online or
     * electronic-cash online, and whether offline chip verification uses ciphertext or plaintext.
     */
    int EMV_OFFLINE_ONLY  =0x02;    //离线密码输入
    int EMV_ONLINEPIN = 0X03;            //联机密码输入
    int EMV_EC_ONLINEPIN  =0X04;        //电子现金联机密码输入
    int EMV_OFFLINE_CHIPER_PIN = 0x05;  //EMV IC卡离线密码验证(密文)
    int EMV_OFFLINE_PLAIN_PIN  = 0x06;  //EMV IC卡离线密码验证(明文)

    //账户类型选择
    int EMV_ACCOUNT_TYPE_DEFAULT = 1;        //默认账号类型
    /**
     * Account types start at 1, while certificate types below start at 0, so the two numberings
     * must not be mixed.
     */
    int EMV_ACCOUNT_TYPE_SAVINGS = 2;        //储蓄卡类型
    int EMV_ACCOUNT_TYPE_CHEQUE_DEBIG = 3;   //存款卡类型
    int EMV_ACCOUNT_TYPE_CREDIT = 4;         //信用卡类型

    //证件类型
    int EMV_CERT_TYPE_ID_CARD = 0;               //身份证
    /**
     * These values match the certificate type list given for certConfirm, which also expects a
     * number of 5 to 20 bytes.
     */
    int EMV_CERT_TYPE_OFFICERS = 1;              //军官证
    int EMV_CERT_TYPE_PASSPORT = 2;              //护照
    int EMV_CERT_TYPE_ARRIVAL_CARD = 3;          //入境证
    int EMV_CERT_TYPE_INTERIM_ID = 4;            //临时身份证
    int EMV_CERT_TYPE_OTHERS = 5;                //其他

    //屏幕显示消息
    int EMV_LCD_MSG_OK = 0x01;
    /**
     * OK is 1 and CANCEL is 0, so a zero result from lcdMsg reads as cancel.
     */
    int EMV_LCD_MSG_CANCEL = 0x00;


    /*
        PIN输入
     */

    EmvCallbackGetPinResult getPin(int isOnlinePIN, int remainTime);

    /**
     * Issuer Country ? International Select
     * 发卡行国内/国际选择
     */
    int issuerReference(byte[] remainTime);

    /**
     * Account Type Select
     * 账户类型选择
     */
    int accountTypeSelect();


    /**
     * Certificate confirm
     * 证件确认
     * <p>
     * Certificate Type:
     * EMV_CERT_TYPE_ID_CARD            0		身份证
     * EMV_CERT_TYPE_OFFICERS           1		军官证
     * EMV_CERT_TYPE_PASSPORT           2		护照
     * EMV_CERT_TYPE_ARRIVAL_CARD       3       入境证
     * EMV_CERT_TYPE_INTERIM_ID         4       临时身份证
     * EMV_CERT_TYPE_OTHERS             5       其他
     * <p>
     * Certificate Number: minimum of 5 bytes, maximum of 20 bytes
     */
    int certConfirm(int certType, byte[] certNumber);

	/*
		AID Confirm

		需要完成的功能：
			1. 应用选择
		输出参数：
			EmvAidCandidate: 选择后的候选AID
	*/

    /**
     * AID Confirm
     * 应用确认
     */
    int aidSelect(EmvAidCandidate candidates[], int candidateNum);

    /*
    Emv Lcd message
     */
    int lcdMsg(byte[] line1, byte[] line2, boolean clear, int waitTime);

    /*
    Emv Risk Management
    */
    EmvRiskManageResult termRiskManage(byte[] rids, int SetStatusPrintLine);

    /**
     * Pan Confirm
     */
    int panConfirm(byte pan[]);

    int confirmEC();

    /**
     * The single array argument is passed through unchanged to the implementation.
     */
    int deleteOfflineFailRec(byte[] Acridrids);

    /*回调函数:
    *功能：显示交易类型，并允许用户确认或取消交易
    *参数：
    *   transTypeText  CHAR 型指针：输出参数，返回交易类型文字描述
    *   lanid           INT  型：输入参数，界面对应的语言ID
    *返回：
    *   ret  如果用户取消交易，返回EMV_CANCEL；否则返回EMV_SUCCESS
    */
    int ConfirmTransType(byte[] transTypeText, int lanid);

    /*
    *回调函数:
    *功能：验证脱机密码
    *参数：
    *	inPIN  下位库传入的密码标志，是联机还是脱机密码（=0表示联机密码，=1表示脱机密码）
    *	emvPK  证书信息
    *	rmLen  密码剩余次数
    *返回：
    *	ret  EMV_SUCCESS或EMV_CANCEL
    */
    int VerifyOfflinePin(int inPIN, EmvRsaPubkey emvPK, int rmLen);

}
