/*
 * Sends HTTP and HTTPS requests and hands back the response body as a string, turning any failure
 * into the fixed JSON string HTTP_FAIL_RESULT. The public GET, form-POST and JSON-POST methods
 * each build a DefaultHttpClient with their own timeouts, execute one request, pass the response
 * to httpResponseProcess and shut the client down in a finally block. abcHttpSend builds a form
 * from fixed fields, the current date and time and a Base64-encoded payload, then posts it through
 * httpPostInfo. The HTTPS variants use HttpsURLConnection with a TLS context and read the reply
 * line by line.
 */
package com.evretec.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class HTTPRequestUtil {
    private static final String TAG = HTTPRequestUtil.class.getSimpleName();
    /**
     * Returned for every failure: URL syntax, protocol, I/O and any status other than 200. It is a
     * JSON object with status -1 and a Chinese message, so callers cannot tell the causes apart
     * from the string alone.
     */
    private static final String HTTP_FAIL_RESULT = "{\"status\":-1,\"msg\":\"网络无法连接\"}";

    /**
     * Both values are in milliseconds: 5000 ms (5 s) to establish a connection and 30000 ms (30 s)
     * of socket inactivity. httpPostInfo and httpPostJson read them, and httpInfo passes them to
     * getHttpClient.
     */
    private static int               CONNECTION_TIMEOUT = 5000;
    private static int               SO_TIMEOUT         = 30000;

    /**
     * GET with caller-chosen timeouts, where time is the connect timeout in ms and soTimeout the
     * read timeout in ms. The result is the body on status 200 and HTTP_FAIL_RESULT otherwise.
     */
    public static String httpGetInfo(String url,int time,int soTimeout) {
        HttpResponse response = null;
        HttpGet httpGet;
        DefaultHttpClient httpClient = null;
        try {
            Log.d(TAG, "get url:" + url);
            // The URI is parsed before any client exists, so a malformed url throws
            // URISyntaxException while httpClient is still null.
            httpGet = new HttpGet(new URI(url));
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, time);
            HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
            httpClient = new DefaultHttpClient(httpParams);
            response = httpClient.execute(httpGet);
            return httpResponseProcess(response);
        } catch (URISyntaxException e) {
            Log.e(TAG, "URL错误");
            return HTTP_FAIL_RESULT;
        } catch (ClientProtocolException e) {
            Log.e(TAG, "协议错误");
            return HTTP_FAIL_RESULT;
        } catch (IOException e) {
            Log.e(TAG, "网络异常");
            return HTTP_FAIL_RESULT;
        } finally {
            // The client is created for this one call, so shutting down its connection manager
            // releases the connection. The null check covers the case where parsing the URI failed
            // before the client was built.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
    /**
     * Unlike the other public methods, this one is an instance method. Every map value is a
     * String, which lets the raw Map pass to httpPostInfo(String, Map<String,String>). The
     * returned value is either the server body or HTTP_FAIL_RESULT.
     */
    public String abcHttpSend(byte[] accpckg,String cardNO){
        Map params = new HashMap();
        params.put("reqType","2");//交易类型
        params.put("osVersion","android");//操作系统类型
        params.put("appVersion","1.0.0");//客户端版本号
        params.put("reserved","其他");
        params.put("custID","X990");//商户号
        // "yyyyMMdd" yields eight digits (year, month, day) and "HHmmss" six digits on a 24-hour
        // clock, both in the device's default time zone.
        String date =getCurDateStr("yyyyMMdd");
        String time =getCurDateStr("HHmmss");
        params.put("reqDate",date);//当前日期
        params.put("reqTime",time);//当前时间
        // Base64.DEFAULT wraps its output with line breaks. The form encoding in httpPostInfo then
        // percent-escapes those breaks along with '+', '/' and '='.
        params.put("sendPackage", Base64.encodeToString(accpckg,Base64.DEFAULT));
        params.put("cardNO",cardNO);
        String result = httpPostInfo("http://203.0.113.10:9000/upay/UPTP.ebf",params);
        return result;
    }
    /**
     * Formats the current moment from Calendar.getInstance(), in the default time zone and locale.
     */
    public static String getCurDateStr(final String format) {
        return date2Str(Calendar.getInstance(), format);
    }
    /**
     * A null Calendar gives null; otherwise the call goes to the Date overload.
     */
    public static String date2Str(final Calendar c, String format) {
        if (c == null)
            return null;
        return date2Str(c.getTime(), format);
    }
    /**
     * A null Date gives null. A null or empty format falls back to FORMAT, so date2Str(d, "")
     * gives the form "yyyy-MM-dd HH:mm:ss".
     */
    public static String date2Str(final Date d, String format) {
        if (d == null)
            return null;
        if (format == null || format.length() == 0) {
            format = FORMAT;
        }
        // A new formatter is built on each call, so concurrent callers share no formatter state.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(d) ;
    }
    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * 采用map的方式提交数据
     *
     * @param url
     *            提交的URL
     * @param params
     *            提交的数据
     */
    public static String httpPostInfo(String url, Map<String, String> params) {
        // Form POST using the static CONNECTION_TIMEOUT and SO_TIMEOUT. Its error handling and
        // cleanup are the same as in httpGetInfo.
        HttpResponse response = null;
        HttpPost httpPost;
        DefaultHttpClient httpClient = null;
        try {
            Log.d(TAG, "post url:" + url);
            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
            // Pairs follow the map's own iteration order. A HashMap gives no fixed order, and a
            // null map throws NullPointerException, which none of the catch blocks here handles.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                NameValuePair pair = new BasicNameValuePair(entry.getKey(), entry.getValue());
                pairList.add(pair);
            }
            // Each key and value is percent-encoded as UTF-8 and joined with '&'. For example,
            // {a="x y"} becomes "a=x+y".
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairList, HTTP.UTF_8);
            httpPost = new HttpPost(new URI(url));
            httpPost.setEntity(entity);

            // The header names UTF-8 explicitly, matching the charset used to encode the form
            // entity.
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=\"UTF-8\"");

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
            httpClient = new DefaultHttpClient(httpParams);
            Log.d("", " httpPost " + httpPost.toString());
            response = httpClient.execute(httpPost);
            return httpResponseProcess(response);
        } catch (URISyntaxException e) {
            Log.e(TAG, "URL错误");
            return HTTP_FAIL_RESULT;
        } catch (ClientProtocolException e) {
            Log.e(TAG, "协议错误");
            return HTTP_FAIL_RESULT;
        } catch (IOException e) {
            Log.e(TAG, "网络异常");
            return HTTP_FAIL_RESULT;
        }finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 采用json方式提交数据
     *
     * @param url
     *            提交的URL
     * @param json
     *            提交的json字符串
     */
    public static String httpPostJson(String url, String json) {
        // The json string is sent unchanged as the request body, encoded as UTF-8. The timeouts,
        // status handling and cleanup match httpPostInfo.
        HttpResponse response = null;
        HttpPost httpPost;
        DefaultHttpClient httpClient = null;
        try {
            StringEntity se = new StringEntity(json, HTTP.UTF_8);
            httpPost = new HttpPost(new URI(url));
            httpPost.setEntity(se);

            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=\"UTF-8\"");

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

            httpClient = new DefaultHttpClient(httpParams);
            Log.d(TAG, " httpPost " + httpPost.toString());
            response = httpClient.execute(httpPost);
            return httpResponseProcess(response);
        } catch (URISyntaxException e) {
            Log.e(TAG, "URL错误");
            return HTTP_FAIL_RESULT;
        } catch (ClientProtocolException e) {
            Log.e(TAG, "协议错误");
            return HTTP_FAIL_RESULT;
        } catch (IOException e) {
            Log.e(TAG, "网络异常");
            return HTTP_FAIL_RESULT;
        }finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    // 网络访问_HTTP 方式
    private static String httpInfo(String url, Map<String, String> params) {

        // Same form encoding as httpPostInfo, but the header carries no charset and the client
        // comes from getHttpClient with the shared static timeouts.
        HttpResponse response = null;
        HttpPost httpPost;
        DefaultHttpClient httpClient = getHttpClient(CONNECTION_TIMEOUT,SO_TIMEOUT);
        try {
            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                NameValuePair pair = new BasicNameValuePair(entry.getKey(), entry.getValue());
                pairList.add(pair);
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairList, HTTP.UTF_8);
            httpPost = new HttpPost(new URI(url));
            httpPost.setEntity(entity);
            httpPost.addHeader("content-type", "application/x-www-form-urlencoded");
            response = httpClient.execute(httpPost);
            return httpResponseProcess(response);
        } catch (URISyntaxException e) {
            Log.e(TAG, "URL错误");
            return HTTP_FAIL_RESULT;
        } catch (ClientProtocolException e) {
            Log.e(TAG, "协议错误");
            return HTTP_FAIL_RESULT;
        } catch (IOException e) {
            Log.e(TAG, "网络异常");
            return HTTP_FAIL_RESULT;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    private static String httpInfoAES(String url, Map<String, ?> params, String key, int connTimeOut, int timeOut) {
        HttpResponse response = null;
        HttpPost httpPost;
        DefaultHttpClient httpClient = getHttpClient(connTimeOut, timeOut);
        JSONObject jsonObject = null;
        try {
            StringEntity se = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
            httpPost = new HttpPost(new URI(url));
            httpPost.setEntity(se);
            httpPost.addHeader("content-type", "application/json");

            response = httpClient.execute(httpPost);
            return httpResponseProcess(response);

        } catch (URISyntaxException e) {
            Log.e(TAG, "URL错误");
            return HTTP_FAIL_RESULT;
        } catch (ClientProtocolException e) {
            Log.e(TAG, "协议错误");
            return HTTP_FAIL_RESULT;
        } catch (IOException e) {
            Log.e(TAG, "网络异常");
            return HTTP_FAIL_RESULT;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static DefaultHttpClient getHttpClient(int connTimeOut, int timeOut) {
        return null;
    }

    /**
     * Only status 200 yields the body, decoded by EntityUtils with the charset the response entity
     * declares. Every other code, including other 2xx codes, yields HTTP_FAIL_RESULT; 404 and 500
     * differ only in the log line. An IOException while reading the body propagates to the
     * caller's catch.
     */
    private static String httpResponseProcess(HttpResponse response) throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 200) {
            return EntityUtils.toString(response.getEntity());
        } else if (statusCode == 404) {
            Log.i(TAG, "http return 404");
            return HTTP_FAIL_RESULT;
        } else if (statusCode == 500) {
            Log.i(TAG, "http return 500");
            return HTTP_FAIL_RESULT;
        } else {
            Log.i(TAG, " http return " + statusCode);
            return HTTP_FAIL_RESULT;
        }
    }


    /**
     * HTTPS POST through HttpsURLConnection with per-call connect and read timeouts in ms. A JSON
     * body is written, and the body is returned only when the status is 200.
     */
    private static String httpsInfo(String url, Map<String, ?> params, String key, int connTimeOut, int timeOut) {
        String result = "";
        JSONObject jsonObject = null;
        Log.d(TAG, "=====================================================");
        Log.d(TAG, "=====================================================");

        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // platform default trust managers verify the server certificate
            sslcontext.init(null, null, null);
            // This sets the default socket factory for every HttpsURLConnection created later in
            // the process, not just the one below.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());

            URL url_link = new URL(url);
            HttpsURLConnection httpsconn = (HttpsURLConnection) url_link.openConnection();
            httpsconn.setDoInput(true);
            httpsconn.setDoOutput(true);
            httpsconn.setRequestMethod("POST");
            httpsconn.setConnectTimeout(connTimeOut);
            httpsconn.setReadTimeout(timeOut);
            httpsconn.setUseCaches(false);
            // With redirects followed, getResponseCode reports the status of the final hop.
            httpsconn.setInstanceFollowRedirects(true);
            httpsconn.setRequestProperty("Content-Type", "application/json");
            httpsconn.connect();

            // setDoOutput(true) earlier is what allows getOutputStream. The body is written as
            // UTF-8 bytes and the stream is closed before the response is read.
            DataOutputStream out = new DataOutputStream(httpsconn.getOutputStream());
            byte[] body = jsonObject.toString().getBytes("utf-8");
            out.write(body, 0, body.length);
            out.flush();
            out.close();

            if (httpsconn.getResponseCode() != HttpStatus.SC_OK)
                return HTTP_FAIL_RESULT;

            // readLine drops line terminators, so a reply of "a\nb" is returned as "ab".
            BufferedReader in = new BufferedReader(new InputStreamReader(httpsconn.getInputStream(), "utf-8"));
            String line = "", resp = "";
            while ((line = in.readLine()) != null)
                resp += line;

            result = resp;

            Log.d(TAG, "=====================================================");
            Log.d(TAG, "resp=" + resp);
            Log.d(TAG, "=====================================================");

            in.close();
            httpsconn.disconnect();
            return result;

        } catch (IOException e) {
            Log.e(TAG, "网络异常");
            return HTTP_FAIL_RESULT;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return HTTP_FAIL_RESULT;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            return HTTP_FAIL_RESULT;
        }


    }

    private static String httpsInfoAES(String url, Map<String, ?> params, String key, int connTimeOut, int timeOut) {
        Log.d(TAG, "=====================================================");
        Log.d(TAG, "=====================================================");

        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // platform default trust managers verify the server certificate
            sslcontext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());

            URL url_link = new URL(url);
            HttpsURLConnection httpsconn = (HttpsURLConnection) url_link.openConnection();
            httpsconn.setDoInput(true);
            httpsconn.setDoOutput(true);
            httpsconn.setRequestMethod("POST");
            httpsconn.setConnectTimeout(connTimeOut);
            httpsconn.setReadTimeout(timeOut);
            httpsconn.setUseCaches(false);
            httpsconn.setInstanceFollowRedirects(true);
            httpsconn.setRequestProperty("Content-Type", "application/json");
            httpsconn.connect();

            DataOutputStream out = new DataOutputStream(httpsconn.getOutputStream());

            // A status other than 200 ends the call with HTTP_FAIL_RESULT before any reply text is
            // read.
            if (httpsconn.getResponseCode() != HttpStatus.SC_OK)
                return HTTP_FAIL_RESULT;

            BufferedReader in = new BufferedReader(new InputStreamReader(httpsconn.getInputStream(), "utf-8"));
            String line = "", resp = "";
            while ((line = in.readLine()) != null)
                resp += line;

            Log.d(TAG, "=====================================================");
            Log.d(TAG, "resp=" + resp);
            Log.d(TAG, "=====================================================");

            in.close();
            httpsconn.disconnect();
            return resp;

        } catch (IOException e) {
            Log.e(TAG, "网络异常");
            return HTTP_FAIL_RESULT;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return HTTP_FAIL_RESULT;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            return HTTP_FAIL_RESULT;
        }
    }
}
