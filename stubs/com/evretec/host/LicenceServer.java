/*
 * Stand-in for: the HTTP licence server that InterfaceAuthClient posts its JSON request to
 * (POST /library/trans, body = InterfaceAuthRequest.toJson()). It runs on 127.0.0.1 on a free
 * port, records each request body and ALWAYS refuses: HTTP 200 with
 * {"code":"01","msg":"licence refused","authfile":""}. Another path answers 404, another method
 * 405. Point the client at it with InterfaceAuthClient.setServerUrl(server.getUrl()).
 */
package com.evretec.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LicenceServer {
    public static final String PATH = "/library/trans";
    public static final String REFUSAL_CODE = "01";
    public static final String REFUSAL_MSG = "licence refused";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final List<String> requests = new ArrayList<String>();
    private ServerSocket serverSocket;
    private volatile boolean running;

    /** Opens the socket on 127.0.0.1, port 0 (a free one), and serves on a daemon thread. */
    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        running = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "LicenceServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The address to give InterfaceAuthClient.setServerUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + PATH;
    }

    public synchronized void stop() throws IOException {
        running = false;
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    /** The bodies of the POSTs received on PATH, in arrival order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void serve() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                try {
                    handle(socket);
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        int length = 0;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().toLowerCase(Locale.ROOT).equals("content-length")) {
                length = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String path = parts.length > 1 ? parts[1] : "";
        OutputStream out = socket.getOutputStream();
        if (!PATH.equals(path)) {
            reply(out, "404 Not Found", "");
        } else if (!"POST".equals(method)) {
            reply(out, "405 Method Not Allowed", "");
        } else {
            synchronized (requests) {
                requests.add(new String(body, 0, read, UTF8));
            }
            reply(out, "200 OK", "{\"code\":\"" + REFUSAL_CODE + "\",\"msg\":\"" + REFUSAL_MSG
                    + "\",\"authfile\":\"\"}");
        }
    }

    private static void reply(OutputStream out, String status, String json) throws IOException {
        byte[] body = json.getBytes(UTF8);
        String head = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: application/json;charset=UTF-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(UTF8));
        out.write(body);
        out.flush();
    }

    /** One header line without its CRLF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), UTF8);
    }
}
