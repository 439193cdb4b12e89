/*
 * Stand-in for: an HTTP server that the SDK's HTTPRequestUtil talks to (the payment and platform
 * servers the terminal reaches over HTTP). It listens on 127.0.0.1 on a free port, serves the
 * documents put under a path for GET, answers POST with the request body it received (so the
 * caller sees what it sent), and answers 404 for any other path.
 */
package com.evretec.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpEchoServer implements AutoCloseable {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final ServerSocket server;
    private final Map<String, String> documents = new ConcurrentHashMap<String, String>();
    private final Thread acceptor;

    public HttpEchoServer() throws IOException {
        server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "HttpEchoServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Base URL, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    /** Makes GET path answer 200 with this body. */
    public void put(String path, String body) {
        documents.put(path, body);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                handle(s);
            } catch (IOException e) {
                // closed, or a client gone: go on with the next one
            }
        }
    }

    private void handle(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        int length = 0;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        int n = 0;
        while (n < length) {
            int r = in.read(body, n, length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String path = parts.length > 1 ? parts[1] : "/";
        int status = 404;
        byte[] answer = "not found".getBytes(UTF8);
        if ("POST".equals(method)) {
            status = 200;
            answer = body;
        } else if ("GET".equals(method) && documents.containsKey(path)) {
            status = 200;
            answer = documents.get(path).getBytes(UTF8);
        }
        OutputStream out = s.getOutputStream();
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n"
                + "Content-Length: " + answer.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(UTF8));
        out.write(answer);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buf.write(c);
            }
        }
        if (c < 0 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), UTF8);
    }
}
