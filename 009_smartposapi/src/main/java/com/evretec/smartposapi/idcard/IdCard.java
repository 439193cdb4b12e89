package com.evretec.smartposapi.idcard;

import android.content.Context;
import android.os.Handler;

/**
 * Static facade over the IdCardManager singleton. Call init first, then authorization, then
 * identifyIdCard.
 */
public class IdCard {

    /**
     * sdk初始化，sdk中所有接口的调用都必须在调用该接口获取授权后进行调用，否则调用无效。
     * 
     * @param context  上下文对象
     */
    public static void init(Context context) {
        IdCardManager.getIntance().init(context);
    }

    /**
     * sdk 授权，sdk中所有接口的调用都必须在调用该接口获取授权后进行调用，否则调用无效。
     * 
     * @param mHander
     * @param appKey   应用标识
     * @param appSecret 私钥
     */
    public static boolean authorization(Handler mHander, String appKey, String appSecret) {
        //sdk授权，sdk中所有接口调用都必须在成功授权后调用，否则无效
        return IdCardManager.getIntance().authorization(mHander, appKey, appSecret);
    }

    /**
     * 身份证识别<br>
     * 
     * 需要sdk成功授权后才可以调用该接口，否则接口调用无效
     * 
     * @param listener
     */
    public static void identifyIdCard(IdCardListener listener) {
        IdCardManager.getIntance().identifyIdCard(listener);
    }
    
	/**
	 * Only drops the manager singleton. The next call creates a fresh one that needs init and
	 * authorization again.
	 */
	public static void destroy() {
		IdCardManager.getIntance().destroy();
	}
}
