/*
 * Holds a reply from the authorization server: a result code, a message and the license file text.
 * It is created either directly from a code and message, or by parsing a JSON object with the keys
 * code, msg and authfile.
 */
package com.evretec.smartposapi.deviceauth;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponse {
    private String code;
    private String msg;
    private String authFile;

    private static final String CODE_KEY = "code";
    private static final String MSG_KEY = "msg";
    private static final String AUTHFILE_KEY = "authfile";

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

    public AuthResponse(String code, String msg){
        this.code = code;
        this.msg = msg;
    }

    /**
     * Empty or null input throws; any other input returns a response. Keys are read in the order
     * code, msg, authfile, and a JSONException stops at the first missing key or bad syntax. So
     * for {"code":"00","msg":"ok"} the code and msg are set and authFile stays null, while
     * unparseable text leaves code and msg as "".
     */
    public static AuthResponse fromJson(String json) throws IllegalArgumentException {
        if(TextUtils.isEmpty(json))
            throw new IllegalArgumentException("The json string is null!");

        AuthResponse resp = new AuthResponse("", "");

        JSONObject object = null;
        try {
            object = new JSONObject(json);
            resp.setCode(object.getString(CODE_KEY));
            resp.setMsg(object.getString(MSG_KEY));
            resp.setAuthFile(object.getString(AUTHFILE_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resp;
    }


    public static AuthResponse create(String code, String msg){
        return new AuthResponse(code, msg);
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
