package com.welbera.smartposapi.emv2;

import com.evretec.smartposapi.emv2.EmvOnlineResult;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.middleware.emvl2lib.EmvRiskManageResult;

/**
 * emv回调接口
 */

public interface SyncEmvCallback {
    /**
     * IC卡申请PAN码时，上层要收集明文或密文，通过此接口实现
     *
     * @param pan-明文或密文
     * @return 结果
     */
    int panCofirm(byte[] pan);

    /**
     * IC卡持卡人密码输入
     *
     * @return pinblock for card.
     */
    public EmvCallbackGetPinResult getPin(int pinType, int remainTimes);

    /**
     * 对当前加载AID个数进行选择
     *
     * @return EMV_PARAM_ERR终止交易；0 选择AID列表中的第一个；1 AID列表的第二个
     */
    int aidSelect(String[] num);

    /**
     * 执行终端特定风险管理，返回风险管理结果
     */
    public EmvRiskManageResult termRiskManager(byte[] pCardNumber, int iCardNumberLen);

    /**
     * 查询发卡行收集PAN和IC卡数据
     */
    public int issuerReference(byte[] panBlock);

    /**
     * 选择账户类型
     */
    int accountTypeSelect();

    /**
     * 证书号确认
     */
    int certConfirm(byte[] certType, byte[] certNo);

    /**
     * 显示信息
     */
    int lcdMsg(byte[] msg1, byte[] msg2, boolean bBeep, int iDuration);

    /**
     * 电子现金余额确认
     */
    int confirmEC();

    /**
     * 联机GAC处理，返回联机结果
     */
    public EmvOnlineResult onOnlineProc();

    /**
     * 交易过程结果通知
     */
    void processResult(int result);

}
