/*
 * SM2 public key tagged EMV_PK_SM2 that can be built from separate X and Y coordinates or from
 * their concatenation X || Y, with the other form filled in on demand.
 */
package com.welbera.middleware.emvl2lib;

public class EmvSm2Pubkey extends EmvPubkey {
    private byte[] mX = null;                    //X坐标
    private byte[] mY = null;            //Y坐标
    private byte[] mEccParamFlag;        //椭圆曲线参数和标识
    private byte[] mXY;                        //X || Y

    /**
     * @param x             X坐标
     * @param y             Y坐标
     * @param eccParamFlag  椭圆曲线参数和标识
     */
    public EmvSm2Pubkey(byte[] x, byte[] y, byte[] eccParamFlag) {
        super(EmvPubkeyType.EMV_PK_SM2);
        mX = x;
        mY = y;
        mEccParamFlag = eccParamFlag;
        // mXY is still null here, so getXY joins mX and mY; x and y must both be non-null, or it
        // throws NullPointerException.
        mXY = getXY();
    }

    /**
     * @param xy X || Y
     * @param eccParamFlag  椭圆曲线参数和标识
     */
    public EmvSm2Pubkey(byte[] xy, byte[] eccParamFlag) {
        super(EmvPubkeyType.EMV_PK_SM2);
        mEccParamFlag = eccParamFlag;
        mXY = xy;
    }

    public byte[] getX() {
        // Copies the first half of mXY once and caches it; for a 64-byte mXY, X is bytes 0 to 31.
        // A missing mXY or an odd length leaves the result null.
        if (mX == null && mXY != null && mXY.length % 2 == 0) {
            byte[] result = new byte[mXY.length / 2];
            for (int i = 0; i < mXY.length / 2; i++) {
                result[i] = mXY[i];
            }
            mX = result;
        }
        return mX;
    }

    public byte[] getY() {
        if (mY == null && mXY != null && mXY.length % 2 == 0) {
            byte[] result = new byte[mXY.length / 2];
            for (int i = 0; i < mXY.length / 2; i++) {
                // This copies the second half: for 64 bytes, Y[0] is mXY[32].
                result[i] = mXY[i + (mXY.length / 2)];
            }
            mY = result;
        }
        return mY;
    }

    public byte[] getEccParamFlag() {
        return mEccParamFlag;
    }

    public byte[] getXY() {
        // 仅有拼接后的 X || Y 时直接返回
        if ((mX == null || mY == null) && mXY != null) {
            return mXY;
        }
        byte[] xy = new byte[mX.length + mY.length];
        int i = 0;

        for (; i < mX.length; i++) {
            xy[i] = mX[i];
        }
        // i carries on from mX.length, so with a 32-byte X and a 32-byte Y this loop fills
        // xy[32..63] from mY[0..31].
        for (; i < mY.length + mX.length; i++) {
            xy[i] = mY[i - mX.length];
        }
        return xy;
    }
}
