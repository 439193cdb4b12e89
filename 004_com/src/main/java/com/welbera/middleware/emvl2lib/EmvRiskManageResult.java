/*
 * Immutable result pairing a logged amount with an int blacklist status; the constructor takes
 * logAmount before isInBlack, the opposite of the field order.
 */
package com.welbera.middleware.emvl2lib;

/**
 * <p>Title: EMV风险管理结果</p>
 */
public class EmvRiskManageResult {
    private int isInBlack;
    private long logAmount;

    public EmvRiskManageResult(long logAmount, int isInBlack)
    {
        super();
        this.isInBlack = isInBlack;
        this.logAmount = logAmount;
    }

    public long getLogAmount() {
        return logAmount;
    }

    /**
     * 返回是否命中黑名单
     * @return 返回状态
     */
    public int isInBlack() {
        return this.isInBlack;
    }
}
