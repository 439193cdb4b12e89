/*
 * Sends licence requests to a remote server over HTTP and passes the parsed reply to a callback.
 * One shared instance is handed out, but the server choice lives in static state. An address set
 * through setServerUrl wins. Otherwise a marker file on external storage that reads exactly "true"
 * selects the test server, and anything else selects the product server. sendRequest blocks the
 * calling thread through the connect, write and read, so callers run it off the main thread.
 */
package com.evretec.smartposapi.remoteauth;

import com.evretec.utils.FileUtils;
import com.evretec.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InterfaceAuthClient {

    private static final String PRODUCT_URL = "http://lib.authserver.example/library/trans";
    private static final String TEST_URL = "http://192.168.100.55:8081/library/trans";

    /**
     * Created lazily by getInstance. The object has no fields of its own, so every caller shares
     * the same static server choice.
     */
    private static InterfaceAuthClient instance;

    // When set, requests go to this address instead of the product or test one.
    private static String serverUrl;


    private InterfaceAuthClient() {

    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized InterfaceAuthClient getInstance() {
        if (instance == null) {
            instance = new InterfaceAuthClient();
        }
        return instance;
    }

    /**
     * Points the client at another licence server, e.g. one on this machine; null restores the
     * product/test choice.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * Serialises the request's parameter map to JSON and delegates. A null request throws before
     * any connection is opened.
     */
    public void sendRequest(InterfaceAuthRequest request, ResponseCallback callback) {
        sendRequest(request.toJson(), callback);
    }

    /**
     * Posts a JSON request body to the licence server and hands the reply (or an A0/A1 failure)
     * to the callback.
     */
    public void sendRequest(String sendJson, ResponseCallback callback) {
        OutputStream os = null;
        BufferedReader br = null;
        try {
            String url;
            String fileName = "/sdcard/downloadTest.tt";
            // The marker is read on every call, so creating or deleting the file switches servers
            // without a restart. Any content other than exactly "true", including a null result,
            // selects the product URL.
            String test = FileUtils.readFile2String(fileName, "UTF-8");
            if (test != null && "true".equals(test)) {
                Log.d("downloadAuthFile", "test url");
                url = TEST_URL;
            } else {
                Log.d("downloadAuthFile", "product url");
                url = PRODUCT_URL;
            }
            // Checked after the marker so that an explicit override beats both built-in addresses.
            if (serverUrl != null) {
                url = serverUrl;
            }
            URL murl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) murl.openConnection();
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestMethod("POST");
            // Each timeout is 30 000 ms. A connect or read that takes longer throws an IOException
            // and ends in the A1 reply.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();
            os = conn.getOutputStream();
            Log.d("downloadAuthFile", "requestJson =" + sendJson);
            // The body must be fully written before getResponseCode, because that call completes
            // the request and waits for the status line.
            os.write(sendJson.getBytes());

            int responseCode = conn.getResponseCode();
            // Only status 200 is parsed. Any other status, for example 404, becomes an A0 reply
            // that carries the status number. An empty 200 body makes fromJson throw
            // IllegalArgumentException, which is not caught here and propagates to the caller.
            if (responseCode == 200) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String receivedJson = readResponse(br);
                Log.d("downloadAuthFile", "receivedJson =" + receivedJson);
                callback.onResponse(InterfaceAuthResponse.fromJson(receivedJson));
            } else {
                callback.onResponse(InterfaceAuthResponse.create("A0", "网络请求失败:" + conn.getResponseCode()));
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Network and stream failures, timeouts included, are reported as A1 instead of being
            // thrown, so the callback still fires.
            callback.onResponse(InterfaceAuthResponse.create("A1", "网络请求IO异常"));
        } finally {
            // Both streams are closed even after a failure. A close error is only printed and does
            // not trigger a second callback.
            try {
                if (os != null) {
                    os.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Joins every line of the body with no separators, so a reply spread over several lines still
     * parses as one JSON document.
     */
    private static String readResponse(BufferedReader br) throws IOException {
        final StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = br.readLine()) !=null){
            sb.append(line);
        }
        return sb.toString();
    }


    /**
     * Invoked on the thread that called sendRequest, with either the server's parsed reply or a
     * locally built A0/A1 failure.
     */
    public interface ResponseCallback {

        void onResponse(InterfaceAuthResponse response);
    }
}
