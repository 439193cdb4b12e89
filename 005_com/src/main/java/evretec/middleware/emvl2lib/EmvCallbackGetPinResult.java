/*
 * Pairs a PIN entry status code with its result bytes; the constants name the status codes, and
 * the constructor stores both values unchecked for the two getters.
 */
package evretec.middleware.emvl2lib;

public class EmvCallbackGetPinResult {
    ////////////////////////////////////////////////////////////
    //定义:输入PIN错误返回值
    ////////////////////////////////////////////////////////////
    //整个PIN入流程过程中的返回值正常的在0、-2、-3、-5、-7这5个值中
    //0:有输入PIN，且需要返回密文PIN
    //-2:绕过无输PIN
    //-3:超时无密码
    //-5:密码过长
    //-7:取消无密码

    public static final int CV_PIN_SUCC = 0;                           //输入成功
    public static final int CV_PIN_BYPASS = -2;                    //旁路
    public static final int CV_PIN_TIMEOUT = -3;                    //超时
    /**
     * Not among the five values the block above lists as normal outcomes.
     */
    public static final int CV_PIN_FAIL = -4;                       //失败
    public static final int CV_PIN_OUTLIMIT = -5;                   //密码超过限制
    public static final int CV_PIN_CANCLE = -7;                        //取消输入
    
    private int mErrCode;
    /**
     * Returned as the same array reference, not a copy; may be null.
     */
    private byte[] mResult;

    public EmvCallbackGetPinResult(int errcode,byte[] result){
        mErrCode = errcode;
        mResult = result;
    }

    public int getErrorCode(){
        return mErrCode;
    }

    public byte[] getResult(){
        return mResult;
    }
}
