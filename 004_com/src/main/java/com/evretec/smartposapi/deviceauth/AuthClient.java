package com.evretec.smartposapi.deviceauth;

import com.evretec.smartposapi.remoteauth.InterfaceAuthClient;
import com.evretec.smartposapi.remoteauth.InterfaceAuthResponse;

/**
 * Sends a DeviceInfo2 request to the licence server. The server and its JSON protocol (reply
 * code/msg/authfile) are those of {@link InterfaceAuthClient}, which does the HTTP POST.
 */
public class AuthClient {

    private static AuthClient instance;

    public static synchronized AuthClient getInstance() {
        if (instance == null) {
            instance = new AuthClient();
        }
        return instance;
    }

    /**
     * Blocks on the network; the reply, or an A0/A1 failure, comes to the listener on the
     * calling thread.
     */
    public void requestAuthorization(DeviceInfo2 info, final ResponseListener listener) {
        InterfaceAuthClient.getInstance().sendRequest(info.toJson(), new InterfaceAuthClient.ResponseCallback() {
            @Override
            public void onResponse(InterfaceAuthResponse response) {
                AuthResponse authResponse = AuthResponse.create(response.getCode(), response.getMsg());
                authResponse.setAuthFile(response.getAuthFile());
                listener.onResponse(authResponse);
            }
        });
    }

    public interface ResponseListener {
        void onResponse(AuthResponse authResponse);
    }
}
