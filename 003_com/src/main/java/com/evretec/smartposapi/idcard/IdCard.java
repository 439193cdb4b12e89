/*
 * A static entry point that forwards each call to the IdCardManager singleton. init returns
 * whether the ID-card activation check passed, and identifyIdCard's timeOut is passed on as the
 * search mode.
 */
package com.evretec.smartposapi.idcard;

import android.content.Context;

public class IdCard {

    public static boolean init(Context context){
        return IdCardManager.getInstance().init2(context);
    }

    public static void identifyIdCard(int timeOut, IdCardListener listener){
        IdCardManager.getInstance().identifyIdCard(timeOut,listener);
    }

    public static void stopCheckCard(){
        IdCardManager.getInstance().stopCheckCard();
    }

    public static void destroy(){
        IdCardManager.getInstance().destroy();
    }
}
