/*
 * Holds a licence server reply: a result code, a message and the licence file text. fromJson fills
 * these from a reply body, while create builds local failures that carry no licence file.
 */
package com.evretec.smartposapi.remoteauth;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InterfaceAuthResponse {

    private static final String CODE = "code";
    private static final String MSG = "msg";
    private static final String AUTHFILE = "authfile";

    private String code;

    private String msg;

    private String authFile;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAuthFile() {
        return authFile;
    }

    public void setAuthFile(String authFile) {
        this.authFile = authFile;
    }

    public InterfaceAuthResponse(String code, String msg) {

        this.code = code;
        this.msg = msg;
    }

    /**
     * Empty or null input throws IllegalArgumentException. Keys are read in the order code, msg,
     * authfile. A missing key or malformed JSON throws JSONException, which is caught, so later
     * fields keep "" or null. For example, {"code":"00","msg":"ok"} yields code "00" with a null
     * authFile.
     */
    public static InterfaceAuthResponse fromJson(String json) throws IllegalArgumentException {
        if (TextUtils.isEmpty(json)) {
            throw new IllegalArgumentException("The json string is null!");
        }
        InterfaceAuthResponse response = new InterfaceAuthResponse("", "");
        try {
            final JSONObject jo = new JSONObject(json);
            response.setCode(jo.getString(CODE));
            response.setMsg(jo.getString(MSG));
            response.setAuthFile(jo.getString(AUTHFILE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }



    /**
     * authFile stays null on replies built this way.
     */
    public  static InterfaceAuthResponse create(String code, String msg){
        return new InterfaceAuthResponse(code, msg);
    }

    @Override
    public String toString() {
        return "InterfaceAuthResponse{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", authFile='" + authFile + '\'' +
                '}';
    }
}
