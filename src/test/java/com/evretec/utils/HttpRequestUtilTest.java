package com.evretec.utils;

import static org.junit.Assert.assertEquals;

import com.evretec.host.HttpEchoServer;
import com.evretec.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

/** 007 HTTPRequestUtil against a local HTTP stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestUtilTest {

    private static final String FAIL = "{\"status\":-1,\"msg\":\"网络无法连接\"}";

    @Test
    public void getPostAndFailedAnswers() throws Exception {
        HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        try (HttpEchoServer server = new HttpEchoServer()) {
            server.put("/version", "2.2.6");
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sn", "N6 123");
            form.put("op", "query");

            assertEquals("2.2.6", HTTPRequestUtil.httpGetInfo(server.url() + "/version", 2000, 2000));
            assertEquals("sn=N6+123&op=query", HTTPRequestUtil.httpPostInfo(server.url() + "/post", form));
            assertEquals("{\"a\":1}", HTTPRequestUtil.httpPostJson(server.url() + "/json", "{\"a\":1}"));
            assertEquals(FAIL, HTTPRequestUtil.httpGetInfo(server.url() + "/missing", 2000, 2000));
            assertEquals(FAIL, HTTPRequestUtil.httpGetInfo("http://127.0.0.1:" + closedPort() + "/x", 500, 500));
        }
    }

    /** A port on 127.0.0.1 that was just free: bound, noted and closed again. */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
