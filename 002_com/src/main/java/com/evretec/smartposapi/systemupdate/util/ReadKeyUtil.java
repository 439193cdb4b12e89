/*
 * Exposes one static method, readKey, that takes an Android Context and returns a key string,
 * rethrowing any failure as a RuntimeException.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;

public class ReadKeyUtil {


    /** 
     * Description:读取key
     */
    public static String readKey(Context context){
        try {
            return "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }


    }


}
